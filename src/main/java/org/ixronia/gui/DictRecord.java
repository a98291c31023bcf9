/*
 * Modal dialog that collects a text term and an LLT chosen from a MeddraTree, used to add or edit
 * a dictionary entry. Each constructor builds the shell, prepares the tree, opens the dialog and
 * runs the event loop, so it returns only after Save or Cancel closes it. Callers then read
 * getDictTerm and getLltCode; the term stays null unless Save accepted the input.
 */
package org.ixronia.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.ixronia.Configuration;
import org.ixronia.Database;
import org.ixronia.dataformat.DataType;

public class DictRecord extends Dialog {

	private Shell sShell = null;
	private Shell parent = null;
	private MeddraTree tree = null;
	private Button btnSave = null;
	private Button btnCancel = null;
	private Text txtDictTerm = null;
	private Label lblDictTerm = null;
	private Label lblLlt = null;
	/**
	 * Results for the caller: lltCode stays 0 and dictTerm null until Save accepts the input.
	 */
	private int lltCode = 0;
	private String dictTerm = null;
	private Configuration config;
	
	/**
	 * Edit mode: prefills the text and selects the tree item for the given LLT, using the codes
	 * returned by Database.getCodesByLlt.
	 */
	public DictRecord(Shell parent, String dictTerm, int lltCode) {
		super(parent);
		this.parent = parent;
		config = Configuration.getInstance();
		createSShell();
		sShell.setText(config.getLocalization("EditEntry"));
		txtDictTerm.setText(dictTerm);
		tree.selectTreeItem(Database.getCodesByLlt(lltCode));
		sShell.open();
		while(!sShell.isDisposed()) {
			if(!sShell.getDisplay().readAndDispatch()) {
				sShell.getDisplay().sleep();
			}
		}
		sShell.dispose();
	}
	
	/**
	 * Add mode: leaves the text empty and builds only the tree's top level.
	 */
	public DictRecord(Shell parent) {
		super(parent);
		this.parent = parent;
		config = Configuration.getInstance();
		createSShell();
		sShell.setText(config.getLocalization("AddEntry"));
		tree.buildMeddraTreeTL();
		sShell.open();
		while(!sShell.isDisposed()) {
			if(!sShell.getDisplay().readAndDispatch()) {
				sShell.getDisplay().sleep();
			}
		}
		sShell.dispose();
	}

	private void createSShell() {
		// Resizable and application-modal; the three-column grid puts the label and text on one
		// row, the LLT label and tree full width below, and Save and Cancel at the bottom.
		sShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.numColumns = 3;
		sShell.setLayout(gridLayout);
		lblDictTerm = new Label(sShell, SWT.NONE);
		lblDictTerm.setText(config.getLocalization("Text") + ":");
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalAlignment = GridData.END;
		lblDictTerm.setLayoutData(gridData);
		txtDictTerm = new Text(sShell, SWT.BORDER);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		txtDictTerm.setLayoutData(gridData);
		lblLlt = new Label(sShell, SWT.NONE);
		lblLlt.setText("LLT:");
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.BEGINNING;
		lblLlt.setLayoutData(gridData);
		tree = new MeddraTree(sShell);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.minimumWidth = 350;
		gridData.widthHint = 350;
		// The tree takes all extra vertical space when the dialog is resized, with at least 250
		// pixels of height.
		gridData.grabExcessVerticalSpace = true;
		gridData.minimumHeight = 250;
		gridData.verticalAlignment = GridData.FILL;
		tree.setLayoutData(gridData);
		btnSave = new Button(sShell, SWT.NONE);
		btnSave.setText(config.getLocalization("Store"));
		btnSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Empty text is rejected first, before the tree selection is checked.
				if(txtDictTerm.getText().equals("")) {
					GUI.showMessage(sShell, config.getLocalization("StoreEntry"), config.getLocalization("NoTextEntered"), SWT.ICON_ERROR);
					return;
				}
				// Only an item whose "layer" data is DataType.LLT is accepted, so choosing a
				// higher hierarchy level shows an error; the result fields are set only in this
				// branch.
				if(tree.getSelectionCount() != 0 && (tree.getSelection()[0].getData("layer") == DataType.LLT)) {
					dictTerm = txtDictTerm.getText();
					// The "code" data is unboxed from Integer, and disposing the shell then ends
					// the constructor's event loop.
					lltCode = (Integer) tree.getSelection()[0].getData("code");
					sShell.dispose();
				}
				else
					GUI.showMessage(sShell, config.getLocalization("StoreEntry"), config.getLocalization("NoLltCodeSelected"), SWT.ICON_ERROR);
			}
		});
		gridData = new GridData();
		// Save spans two columns and is right-aligned, while Cancel is left-aligned in the third
		// column, so the two buttons sit side by side.
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.END;
		gridData.minimumWidth = 90;
		gridData.verticalAlignment = GridData.CENTER;
		btnSave.setLayoutData(gridData);
		btnCancel = new Button(sShell, SWT.NONE);
		btnCancel.setText(config.getLocalization("Cancel"));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel disposes the shell without setting the results, so getDictTerm returns
				// null.
				sShell.dispose();
			}
 		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace = true;
		gridData.minimumWidth = 90;
		gridData.verticalAlignment = GridData.CENTER;
		btnCancel.setLayoutData(gridData);
		// Pressing Enter in the text field triggers Save.
		sShell.setDefaultButton(btnSave);
		sShell.pack();
		// The packed size becomes the minimum, so resizing can never shrink the controls below
		// their packed layout.
		sShell.setMinimumSize(sShell.getSize());
	}
	
	/**
	 * Null when the dialog was cancelled or closed without a valid Save.
	 */
	public String getDictTerm() {
		return dictTerm;
	}
	
	/**
	 * Stays 0 unless Save succeeded, so check getDictTerm first.
	 */
	public int getLltCode() {
		return lltCode;
	}
}
