/*
 * Asks the user for one line of text in a modal SWT dialog with a title and message supplied by
 * the caller. Callers set the title and message and then call open(), which builds the widgets,
 * runs the event loop until the shell is disposed and returns the input field. Only OK copies the
 * text box into input and clears canceled.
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

public class InputBox extends Dialog {

	/**
	 * Kept so that createSShell can attach the new shell to the parent given to the constructor.
	 */
	Shell parent = null;

	private Shell sShell = null;

	private Label label = null;

	private Text text = null;

	private Button btnOk = null;

	private Button btnCancel = null;

	private String title = null;
	private String message = null;
	/**
	 * Written only by the OK handler, and open returns it as it stands.
	 */
	private String input = null;
	private boolean canceled;

	public InputBox(Shell parent) {
		super(parent);
		this.parent = parent;
	}

	private void createSShell() {
		// Every open starts as canceled; closing through Cancel or the window frame leaves it
		// true.
		canceled = true;
		Configuration config = Configuration.getInstance();
		sShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// title and message go straight to SWT setText, which rejects null, so setTitle and
		// setMessage must be called before open.
		sShell.setText(title);
		label = new Label(sShell, SWT.NONE);
		label.setText(message);
		text = new Text(sShell, SWT.BORDER);
		btnOk = new Button(sShell, SWT.NONE);
		btnOk.setText(config.getLocalization("OK"));
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				input = text.getText();
				canceled = false;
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
		sShell.setDefaultButton(btnOk);
		setLayout();
		sShell.pack();
	}

	private void setLayout() {
		GridLayout gridLayout = new GridLayout();
		// The label and text box span both columns at 200 pixels. OK grabs the spare width and
		// aligns right in the first column, so it sits next to Cancel in the second.
		gridLayout.numColumns = 2;
		sShell.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.widthHint = 200;
		label.setLayoutData(gridData);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.widthHint = 200;
		text.setLayoutData(gridData);
		gridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 90;
		btnOk.setLayoutData(gridData);
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.widthHint = 90;
		btnCancel.setLayoutData(gridData);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public String open() {
		createSShell();
		sShell.open();
		// Blocks here until a button handler or the window frame closes and disposes the shell.
		while (!sShell.isDisposed()) {
			if (!sShell.getDisplay().readAndDispatch()) {
				sShell.getDisplay().sleep();
			}
		}
		sShell.dispose();
		return input;
	}
}
