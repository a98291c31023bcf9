/*
 * Modal dialog that lists dictionary entries, each mapping free text to an LLT code, and lets the
 * user edit, add or delete them. The constructor builds the shell, opens it, fills the table from
 * Database.getDictData and then runs the event loop, so it returns only after the dialog is
 * closed. Edit and Add open a DictRecord, which also blocks, then pass its result to the MCT
 * instance and reload the table on success. Delete calls MCT and then drops the row locally
 * instead of reloading.
 */
package org.ixronia.gui;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.ixronia.Configuration;
import org.ixronia.Database;
import org.ixronia.MCT;
import org.ixronia.Message;
import org.ixronia.dataformat.DictClass;

public class Dict extends Dialog {

	private Shell sShell = null;
	private Shell parent = null;
	private ScrolledComposite scrolledComposite = null;
	private Table table = null;
	private Button btnEdit = null;
	private Button btnAdd = null;
	private Button btnDelete = null;
	private Button btnClose = null;
	/**
	 * Both singletons are fetched in the constructor before createSShell runs, because building
	 * the widgets needs config for the localized labels.
	 */
	private Configuration config;
	private MCT mct;

	/**
	 * Builds the table inside a scrolled composite; the expand flags let the table grow to fill
	 * the composite, and the localized column header requires config to be set already.
	 */
	private void createScrolledComposite() {
		scrolledComposite = new ScrolledComposite(sShell, SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setEnabled(true);
		table = new Table(scrolledComposite, SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Double-click or Enter on a row only logs the row text and the DictClass stored on it;
		// nothing is edited.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				Message.debug(table.getSelection()[0].getText(0) + " " + table.getSelection()[0].getText(1) + "|"
						  + ((DictClass)table.getSelection()[0].getData()).term + " " + ((DictClass)table.getSelection()[0].getData()).lltCode);
			}
		});
		// Column 0 shows the dictionary term and column 1 the LLT text; the numeric code lives
		// only in the row's data.
		TableColumn tcDictTerm = new TableColumn(table, SWT.NONE);
		tcDictTerm.setWidth(280);
		tcDictTerm.setText(config.getLocalization("DictionaryEntry"));
		TableColumn tcMeddraTerm = new TableColumn(table, SWT.NONE);
		tcMeddraTerm.setWidth(280);
		tcMeddraTerm.setText("LLT");
		scrolledComposite.setContent(table);
	}

	public Dict(Shell parent) {
		super(parent);
		this.parent = parent;
		mct = MCT.getInstance();
		config = Configuration.getInstance();
		// The shell and table must exist before loadDictToTable can fill them, so this order is
		// required.
		createSShell();
		sShell.open();
		loadDictToTable();
		// Blocking event loop: the constructor returns only once Close or the window's close box
		// disposes the shell.
		while(!sShell.isDisposed()) {
			if(!sShell.getDisplay().readAndDispatch()) {
				sShell.getDisplay().sleep();
			}
		}
		sShell.dispose();
	}
	
	/**
	 * Rebuilds every row from the result set: column 1 is the term, column 2 the displayed LLT,
	 * and column 3 the integer LLT code kept in a DictClass for edit and delete. On SQLException
	 * the error is reported and the rows read so far stay.
	 */
	private void loadDictToTable() {
		table.removeAll();
		ResultSet rs = Database.getDictData();
		try {
			while(rs.next()) {
				TableItem ti = new TableItem(table, SWT.NONE);
				ti.setText(new String[]{rs.getString(1), rs.getString(2)});
				ti.setData(new DictClass(rs.getString(1), rs.getInt(3)));
			}
		}
		catch(SQLException e) {
			Message.error(e);
		}
	}

	private void createSShell() {
		// Application-modal, so the parent window takes no input while this dialog is open.
		sShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sShell.setText(config.getLocalization("DictionaryTitleBar", Database.getDictName()));
		// The null layout is temporary: setLayout installs a grid once all buttons exist, and pack
		// then replaces the 740x450 size with the computed one.
		sShell.setLayout(null);
		sShell.setSize(new Point(740, 450));
		createScrolledComposite();
		btnEdit = new Button(sShell, SWT.NONE);
		btnEdit.setText(config.getLocalization("Edit"));
		btnEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Edit needs a selection, and only the first selected row is used.
				if(table.getSelectionCount() > 0) {
					DictClass data = (DictClass)table.getSelection()[0].getData();
					// DictRecord blocks until it closes; a null term means it was cancelled, so
					// nothing changes.
					DictRecord editGui = new DictRecord(sShell, data.term, data.lltCode);
					if(editGui.getDictTerm() != null) {
						// A false return from editDictEntry is shown as the entry already
						// existing; on success the whole table is reloaded so the row shows the
						// new term and LLT.
						if(!mct.editDictEntry(data.term, editGui.getDictTerm(), editGui.getLltCode()))
							GUI.showMessage(sShell, config.getLocalization("EditEntry"), config.getLocalization("EntryAlreadyExists2"), SWT.ICON_ERROR);
						else {
							loadDictToTable();
						}
					}
				}
				else
					GUI.showMessage(sShell, config.getLocalization("EditEntry"), config.getLocalization("NoEntrySelected"), SWT.ICON_ERROR);
			}
		});
		btnAdd = new Button(sShell, SWT.NONE);
		btnAdd.setText(config.getLocalization("Add"));
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Add mode opens an empty DictRecord whose tree starts at the top level.
				DictRecord editGui = new DictRecord(sShell);
				if(editGui.getDictTerm() != null) {
					// A false return means the term already exists; otherwise the reload shows the
					// new row.
					if(!mct.addDictEntry(editGui.getDictTerm(), editGui.getLltCode()))
						GUI.showMessage(sShell, config.getLocalization("AddEntry"), config.getLocalization("EntryAlreadyExists"), SWT.ICON_ERROR);
					else {
						loadDictToTable();
					}
				}
			}
		});
		btnDelete = new Button(sShell, SWT.NONE);
		btnDelete.setText(config.getLocalization("Delete"));
		btnDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(table.getSelectionCount() > 0) {
					MessageBox mb = new MessageBox(sShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					mb.setText(config.getLocalization("DeleteEntry"));
					mb.setMessage(config.getLocalization("DeleteDictionaryEntryQuestion"));
					// Only YES proceeds: the entry is removed by its term, and the row is then
					// dropped locally without rereading the database.
					if(mb.open() == SWT.YES) {
						mct.removeDictEntry(((DictClass)table.getSelection()[0].getData()).term);
						table.remove(table.getSelectionIndex());
					}
				}
				else
					GUI.showMessage(sShell, config.getLocalization("DeleteEntry"), config.getLocalization("NoEntrySelected"), SWT.ICON_ERROR);
			}
		});
		btnClose = new Button(sShell, SWT.NONE);
		btnClose.setText(config.getLocalization("Close"));
		btnClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sShell.dispose();
			}
 		});
		setLayout();
		sShell.pack();
	}
	
	/**
	 * Two-column grid: the scrolled table fills column 0 across four rows, and the four buttons
	 * stack in column 1.
	 */
	private void setLayout() {
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		sShell.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.widthHint = 570;
		gridData.heightHint = 400;
		// A vertical span of 4 matches the four buttons, so together they share the table's
		// height.
		gridData.verticalSpan = 4;
		scrolledComposite.setLayoutData(gridData);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The width hint makes column 1 at least 90 pixels wide, and the other buttons fill
		// horizontally to the same width.
		gridData.widthHint = 90;
		btnEdit.setLayoutData(gridData);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		btnAdd.setLayoutData(gridData);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		btnDelete.setLayoutData(gridData);
		// Close is aligned to the bottom of its row, apart from the other buttons.
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
		btnClose.setLayoutData(gridData);
	}

}
