/*
 * Shows a modal SWT dialog that asks how a CSV file should be split when its format was not
 * detected, and turns the choices into a CSVImporter. open() marks the result as canceled, builds
 * the widgets through createSShell and setLayout, then pumps the display loop until the shell is
 * disposed. Only the OK handler clears the canceled flag and stores the importer, so closing the
 * dialog any other way makes open return null.
 */
package org.ixronia.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixronia.CSVImporter;
import org.ixronia.Configuration;
import org.ixronia.Importer;

public class ImportDialog extends Dialog {

	/**
	 * Stays true from the start of open() until OK accepts the input; isCanceled reports it after
	 * open returns.
	 */
	private boolean canceled;
	private Importer importer;
	private Shell sShell;
	private Button btnOk;
	private Button btnCancel;
	private Label lblInfo;
	private Button cbLoadHeader;
	private Label lblSeparator;
	private Combo cmbSeparator;
	private Button cbDelimiter;
	private Combo cmbDelimiter;

	public ImportDialog(Shell parent) {
		super(parent);
	}

	private void createSShell() {
		Configuration config = Configuration.getInstance();
		sShell = new Shell(super.getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sShell.setText(config.getLocalization("FileOptions"));
		lblInfo = new Label(sShell, SWT.WRAP);
		lblInfo.setText(config.getLocalization("FileFormatNotDetected"));
		cbLoadHeader = new Button(sShell, SWT.CHECK);
		cbLoadHeader.setText(config.getLocalization("LoadFieldNames"));
		lblSeparator = new Label(sShell, SWT.NONE);
		lblSeparator.setText(config.getLocalization("Separator"));
		cmbSeparator = new Combo(sShell, SWT.NONE);
		// The bracketed entries stand for whitespace characters that cannot be shown in the list,
		// and the OK handler maps them back. The combo is editable, so typed text is also
		// accepted.
		cmbSeparator.setItems(new String[] { ",", ";", ":", "|", "[Tab]", "[Space]" });
		cmbSeparator.setText(",");
		cbDelimiter = new Button(sShell, SWT.CHECK);
		cbDelimiter.setText(config.getLocalization("TextDelimiter"));
		cbDelimiter.setSelection(true);
		cmbDelimiter = new Combo(sShell, SWT.NONE);
		// Limits the delimiter to one character, which matches the charAt(0) read in the OK
		// handler.
		cmbDelimiter.setTextLimit(1);
		cmbDelimiter.setItems(new String[] { "\"", "'" });
		cmbDelimiter.setText("\"");
		btnOk = new Button(sShell, SWT.NONE);
		btnOk.setText(config.getLocalization("OK"));
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// With an empty separator the dialog stays open and canceled stays unchanged, so
				// OK does nothing until a separator is entered.
				if (cmbSeparator.getText().length() == 0) {
					return;
				}
				canceled = false;
				char separator;
				if (cmbSeparator.getText().equals("[Tab]")) {
					separator = '\t';
				} else if (cmbSeparator.getText().equals("[Space]")) {
					separator = ' ';
				} else {
					// Any other entry uses only its first character; for example, typed ";x" gives
					// ';'.
					separator = cmbSeparator.getText().charAt(0);
				}
				// null is passed to CSVImporter when the text-delimiter box is unchecked or its
				// combo is empty.
				Character delimiter = null;
				if (cbDelimiter.getSelection() && cmbDelimiter.getText().length() > 0)
					delimiter = cmbDelimiter.getText().charAt(0);
				importer = new CSVImporter(separator, delimiter, cbLoadHeader.getSelection());
				sShell.close();
			}
		});
		btnCancel = new Button(sShell, SWT.NONE);
		btnCancel.setText(config.getLocalization("Cancel"));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				sShell.close();
			}
		});
		// Pressing Enter in the dialog triggers OK.
		sShell.setDefaultButton(btnOk);
		setLayout();
		sShell.pack();
	}

	private void setLayout() {
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 5;
		formLayout.marginHeight = 5;
		formLayout.spacing = 5;
		sShell.setLayout(formLayout);
		FormData formData = new FormData();
		// The fixed width lets the SWT.WRAP info text break into lines instead of widening the
		// dialog.
		formData.width = 250;
		formData.left = new FormAttachment(0);
		formData.top = new FormAttachment(0);
		lblInfo.setLayoutData(formData);
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.top = new FormAttachment(lblInfo, 5);
		cbLoadHeader.setLayoutData(formData);
		formData = new FormData();
		// Each combo is pinned to the right edge at 100 pixels wide and stacked under the row
		// above. Its label or checkbox fills the space to its left and is centred vertically on
		// it.
		formData.right = new FormAttachment(100);
		formData.width = 100;
		formData.top = new FormAttachment(cbLoadHeader);
		cmbSeparator.setLayoutData(formData);
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(cmbSeparator);
		formData.top = new FormAttachment(cmbSeparator, 0, SWT.CENTER);
		lblSeparator.setLayoutData(formData);
		formData = new FormData();
		formData.right = new FormAttachment(100);
		formData.width = 100;
		formData.top = new FormAttachment(cmbSeparator);
		cmbDelimiter.setLayoutData(formData);
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(cmbDelimiter);
		formData.top = new FormAttachment(cmbDelimiter, 0, SWT.CENTER);
		cbDelimiter.setLayoutData(formData);
		formData = new FormData();
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(cmbDelimiter, 5);
		btnCancel.setLayoutData(formData);
		formData = new FormData();
		// OK sits directly to the left of Cancel, and both are right-aligned under the delimiter
		// row.
		formData.right = new FormAttachment(btnCancel);
		formData.top = new FormAttachment(cmbDelimiter, 5);
		btnOk.setLayoutData(formData);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public Importer open() {
		// This is reset on every call, so a dialog reused after an earlier OK starts out canceled
		// again.
		canceled = true;
		createSShell();
		sShell.open();
		// Standard SWT modal loop: it ends once close() in a button handler, or the title-bar
		// close, disposes the shell.
		while (!sShell.isDisposed()) {
			if (!sShell.getDisplay().readAndDispatch()) {
				sShell.getDisplay().sleep();
			}
		}
		// importer is returned only when OK ran during this call; otherwise the result is null.
		if (!canceled) {
			return importer;
		} else {
			return null;
		}
	}

}
