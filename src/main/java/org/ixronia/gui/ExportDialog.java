/*
 * Builds and runs a modal SWT dialog that collects an output file name, which of the HLT, HLGT and
 * SOC layers to include, and one of three export formats, then returns a matching Exporter. open()
 * resets the result state, calls createSShell() to build the widgets and their listeners, and runs
 * the event loop until the shell is disposed. The OK listener copies widget values into plain
 * fields before closing, because the widgets are disposed afterwards, and open() builds the
 * exporter from those fields. The format radio listeners show or hide the CSV options group and
 * call setLayout() to re-attach the widgets and re-pack the shell.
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.ixronia.CSVExporter;
import org.ixronia.Configuration;
import org.ixronia.Exporter;
import org.ixronia.XMLExporter;
import org.ixronia.dataformat.DataType;

/**
 * Shows an export dialog in which the user can choose
 * the parameters for the export.
 *
 */
public class ExportDialog extends Dialog {
	
	/**
	 * STD has no writer of its own: open() maps it to a CSVExporter with a fixed "|" separator.
	 */
	private enum ExportFormat {STD, CSV, XML}
	private Shell sShell = null;
	private Text txtFilename = null;
	private Button btnBrowse = null;
	
	private Group grpExportFormat = null;
	private Button rbtnSTD = null;
	private Button rbtnCSV = null;
	private Button rbtnXML = null;
	private Group grpExportData = null;
	private Button cbHLT = null;
	private Button cbHLGT = null;
	private Button cbSOC = null;
	private Group grpCSVOptions = null;
	private Button cbHeader = null;
	private Label lblSeparator = null;
	private Combo cmbSeparator = null;
	private Button cbDelimiter = null;
	private Combo cmbDelimiter = null;
	private Button btnOK = null;
	private Button btnCancel = null;
	
	/**
	 * Set to true at the start of each open() and cleared only by the OK listener after its checks
	 * pass, so closing through Cancel or the window frame leaves it true.
	 */
	private boolean canceled;
	
	
	/**
	 * The fields from here down are copied from the widgets by the OK listener; separator,
	 * useDelimiter, delimiter and saveHeader are only used for the CSV format.
	 */
	private ExportFormat exportFormat;
	private String filename;
	private boolean saveSOC;
	private boolean saveHLGT;
	private boolean saveHLT;
	
	private boolean saveHeader;
	private String separator;
	private boolean useDelimiter;
	private String delimiter;

	/**
	 * Constructor
	 * @param parent Shell
	 */
	public ExportDialog(Shell parent) {
		super(parent);
	}
	
	private void createSShell() {
		Configuration config = Configuration.getInstance();
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		sShell = new Shell(super.getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sShell.setText(config.getLocalization("Export"));		
		txtFilename = new Text(sShell, SWT.BORDER);
		
		btnBrowse = new Button(sShell, SWT.NONE);
		btnBrowse.setText(config.getLocalization("Browse"));
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(
						sShell, SWT.SAVE);			
				// FileDialog.open() returns null when the user cancels, so in that case the typed
				// file name is kept.
				String filename = fileDialog.open();
				if(filename != null) {
					txtFilename.setText(filename);
				}
			}
		});
		
		grpExportData = new Group(sShell, SWT.NONE);
		grpExportData.setText(config.getLocalization("DataToExport"));

		cbHLT = new Button(grpExportData, SWT.CHECK);
		cbHLT.setSelection(true);
		// The icon array is indexed by the DataType ordinal, so its order has to follow the enum's
		// order.
		cbHLT.setImage(GUI.layerIcons[DataType.HLT.ordinal()]);
		cbHLT.setToolTipText("HLT");
		
		cbHLGT = new Button(grpExportData, SWT.CHECK);
		cbHLGT.setSelection(true);
		cbHLGT.setImage(GUI.layerIcons[DataType.HLGT.ordinal()]);
		cbHLGT.setToolTipText("HLGT");

		cbSOC = new Button(grpExportData, SWT.CHECK);
		cbSOC.setSelection(true);
		cbSOC.setImage(GUI.layerIcons[DataType.SOC.ordinal()]);
		cbSOC.setToolTipText("SOC");
	
		grpExportFormat = new Group(sShell, SWT.NONE);
		grpExportFormat.setText(config.getLocalization("ExportFormat"));
		
		rbtnSTD = new Button(grpExportFormat, SWT.RADIO);
		rbtnSTD.setText(config.getLocalization("STD"));
		rbtnSTD.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				exportFormat = ExportFormat.STD;
				// grpCSVOptions is created further down in this method, but the listener only runs
				// from the event loop, after createSShell() has finished.
				grpCSVOptions.setVisible(false);
				setLayout(false);
				sShell.pack();
			}
		});
		// Matches the STD default set in open(); setSelection does not fire the selection
		// listener, so the CSV group stays hidden.
		rbtnSTD.setSelection(true);
		
		rbtnCSV = new Button(grpExportFormat, SWT.RADIO);
		rbtnCSV.setText(config.getLocalization("CSV"));
		rbtnCSV.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				exportFormat = ExportFormat.CSV;
				grpCSVOptions.setVisible(true);
				setLayout(true);
				sShell.pack();
			}
		});
		
		rbtnXML = new Button(grpExportFormat, SWT.RADIO);
		rbtnXML.setText(config.getLocalization("XML"));
		rbtnXML.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				exportFormat = ExportFormat.XML;
				grpCSVOptions.setVisible(false);
				setLayout(false);
				sShell.pack();
			}
		});
	
		grpCSVOptions = new Group(sShell, SWT.NONE);
		grpCSVOptions.setText(config.getLocalization("Options"));
		// Hidden at first because STD is the initial format.
		grpCSVOptions.setVisible(false);
		
		cbHeader = new Button(grpCSVOptions, SWT.CHECK);
		cbHeader.setText(config.getLocalization("SaveFieldNames"));
		
		lblSeparator = new Label(grpCSVOptions, SWT.NONE);
		lblSeparator.setText(config.getLocalization("Separator"));
		
		cmbSeparator = new Combo(grpCSVOptions, SWT.NONE);
		// The combo is editable, so any text can be typed; "[Tab]" and "[Space]" are display names
		// that the OK listener turns into the real characters.
		cmbSeparator.setItems(new String[] {",", ";", ":", "|","[Tab]", "[Space]"});
		cmbSeparator.setText(",");
		
		cbDelimiter = new Button(grpCSVOptions, SWT.CHECK);
		cbDelimiter.setText(config.getLocalization("UseDelimiter"));
		cbDelimiter.setSelection(true);
		
		cmbDelimiter = new Combo(grpCSVOptions, SWT.NONE);
		// Limits a typed delimiter to a single character.
		cmbDelimiter.setTextLimit(1);
		cmbDelimiter.setItems(new String[] {"\"", "'"});
		cmbDelimiter.setText("\"");
		
		btnOK = new Button(sShell, SWT.NONE);
		btnOK.setText(config.getLocalization("OK"));		
		btnOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				// An empty file name or separator makes OK do nothing; the dialog stays open and
				// shows no message.
				if(txtFilename.getText().length() == 0
						|| cmbSeparator.getText().length() == 0) {
					return;
				}
				
				canceled = false;
				filename = txtFilename.getText();
				saveHLT = cbHLT.getSelection();
				saveHLGT = cbHLGT.getSelection();
				saveSOC = cbSOC.getSelection();
				saveHeader = cbHeader.getSelection();
				if(cmbSeparator.getText().equals("[Tab]")) {
					separator = "\t";
				} else if (cmbSeparator.getText().equals("[Space]")) {
					separator = " ";
				} else {
					// Any other entry is cut to its first character, e.g. "; " becomes ";"; the
					// check above guarantees at least one character.
					separator = cmbSeparator.getText().substring(0,1);
				}
				useDelimiter = cbDelimiter.getSelection();
				delimiter = cmbDelimiter.getText();
				// Closing disposes the shell, which ends the event loop in open().
				sShell.close();
			}
		});
		
		btnCancel = new Button(sShell, SWT.NONE);
		btnCancel.setText(config.getLocalization("Cancel"));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sShell.close();
			}
		});
		
		// Pressing Enter in the dialog triggers OK.
		sShell.setDefaultButton(btnOK);
		
		// Starts with the layout for STD, with the CSV options collapsed.
		setLayout(false);
		sShell.pack();
	}
	
	/**
	 * Rebuilds every FormData on each call. With csvOptions the CSV group sits below the format
	 * group and OK/Cancel attach below it; otherwise the group is given zero size and the buttons
	 * attach to the format group. The same FormLayout instance, with its 5-pixel margins and
	 * spacing, is used for the shell and all three groups.
	 */
	private void setLayout(boolean csvOptions) {
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 5;
		formLayout.marginWidth = 5;
		formLayout.spacing = 5;
		
		FormData formData;
		sShell.setLayout(formLayout);
		formData = new FormData();
		// The no-argument FormAttachment is numerator 0 with offset 0, so this pins the edge to
		// the top or left of the parent.
		formData.top = new FormAttachment();
		formData.right = new FormAttachment(100);
		btnBrowse.setLayoutData(formData);
		
		formData = new FormData();
		// Centers the text field vertically on the Browse button and stretches it up to the
		// button's left edge.
		formData.top = new FormAttachment(btnBrowse, 0, SWT.CENTER);
		formData.left = new FormAttachment();
		formData.right = new FormAttachment(btnBrowse);
		// This preferred width sets how wide the dialog is after pack().
		formData.width = 350;
		txtFilename.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment();
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(btnBrowse);
		grpExportData.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment();
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(grpExportData);
		grpExportFormat.setLayoutData(formData);
		
		if(csvOptions) {
			formData = new FormData();
			formData.top = new FormAttachment(grpExportFormat);
			formData.left = new FormAttachment();
			formData.right = new FormAttachment(100);
			grpCSVOptions.setLayoutData(formData);
		} else {
			// collapse the hidden CSV options group so it takes no space
			formData = new FormData();
			// Zero size at the origin, together with setVisible(false) in the listeners, keeps the
			// group out of sight and out of the packed size.
			formData.top = new FormAttachment(0);
			formData.left = new FormAttachment(0);
			formData.height = 0;
			formData.width = 0;
			grpCSVOptions.setLayoutData(formData);
		}
		
		
		grpExportData.setLayout(formLayout);
		formData = new FormData();
		formData.left = new FormAttachment();
		cbHLT.setLayoutData(formData);
		formData = new FormData();
		formData.left = new FormAttachment(cbHLT);
		cbHLGT.setLayoutData(formData);
		formData = new FormData();
		formData.left = new FormAttachment(cbHLGT);
		cbSOC.setLayoutData(formData);
		
		grpExportFormat.setLayout(formLayout);
		formData = new FormData();
		formData.left = new FormAttachment();
		rbtnSTD.setLayoutData(formData);
		formData = new FormData();
		formData.left = new FormAttachment(rbtnSTD);
		rbtnCSV.setLayoutData(formData);
		formData = new FormData();
		formData.left = new FormAttachment(rbtnCSV);
		rbtnXML.setLayoutData(formData);
		
		grpCSVOptions.setLayout(formLayout);
		formData = new FormData();
		formData.left = new FormAttachment();
		formData.top = new FormAttachment();
		cbHeader.setLayoutData(formData);
		formData = new FormData();
		formData.width = 100;
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(cbHeader);
		// The combos are right-aligned at 100 pixels wide, and their labels or checkboxes are
		// centered on them at the left.
		cmbSeparator.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(cmbSeparator, 0, SWT.CENTER);
		formData.left = new FormAttachment();
		lblSeparator.setLayoutData(formData);
		formData = new FormData();
		formData.width = 100;
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(cmbSeparator);
		cmbDelimiter.setLayoutData(formData);
		formData = new FormData();
		formData.left = new FormAttachment();
		formData.top = new FormAttachment(cmbDelimiter, 0, SWT.CENTER);
		cbDelimiter.setLayoutData(formData);
		
		formData = new FormData();
		if(csvOptions){
			// The offset of 10 adds extra space above the buttons beyond the layout spacing.
			formData.top = new FormAttachment(grpCSVOptions, 10);	
		} else {
			formData.top = new FormAttachment(grpExportFormat, 10);
		}
		formData.right = new FormAttachment(100);
		btnCancel.setLayoutData(formData);
		
		formData = new FormData();
		if(csvOptions){
			formData.top = new FormAttachment(grpCSVOptions, 10);	
		} else {
			formData.top = new FormAttachment(grpExportFormat, 10);
		}
		// Places OK directly to the left of Cancel.
		formData.right = new FormAttachment(btnCancel);
		btnOK.setLayoutData(formData);
	}
	
	/**
	 * Is the dialog cancelled
	 * @return boolean
	 */
	public boolean isCanceled() {
		// Meaningful once open() has returned; before that it holds the value from the previous
		// run, or false if open() was never called.
		return canceled;
	}
	
	/**
	 * Opens the dialog
	 * @return An exporter
	 */
	public Exporter open() {
		// Reset on every call so a reused dialog starts as canceled with the STD format.
		canceled = true;
		exportFormat = ExportFormat.STD;
		createSShell();
		sShell.open();
		// Blocks the caller until the shell is disposed by OK, Cancel or the window frame.
		while (!sShell.isDisposed()) {
			if (!sShell.getDisplay().readAndDispatch()) {
				sShell.getDisplay().sleep();
			}
		}
		
		if(!canceled) {
			Exporter exp;
			switch(exportFormat) {
			case STD:
				// STD uses the six-argument constructor with a fixed "|" separator instead of the
				// values from the CSV options.
				exp = new CSVExporter(
						filename, saveHLT, saveHLGT, saveSOC,
						"|", true);
				break;
			case CSV:
				exp = new CSVExporter(
						filename, saveHLT, saveHLGT, saveSOC,
						separator, useDelimiter, delimiter, saveHeader);
				break;
			case XML:
				exp = new XMLExporter(filename, saveHLT, saveHLGT, saveSOC);
				break;
			// With all three formats handled above, this runs only if a format is added without
			// its own case.
			default:
				exp = null;
			}
			return exp;
		}
		
		// A canceled dialog yields null, so callers must check for null or call isCanceled().
		return null;
	}
		
}
