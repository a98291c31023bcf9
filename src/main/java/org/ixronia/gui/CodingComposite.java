/*
 * Builds the coding panel: a fixed-width left column for loading a file, auto-coding, editing the
 * current record's four text fields and showing the five read-only hierarchy codes, and a right
 * column with a five-row path tree above the full hierarchy tree. User actions go straight to the
 * MCT singleton (load, autoencode, search, record navigation, save). Results come back as events
 * registered through Message in addListener, and each handler updates the widgets inside
 * display.asyncExec. Listeners write the shared flags and counters (meddraDBLoaded, fileLoaded,
 * dataRecordCount, isInDict, dictLlt), and button handlers and enableCodingGui read them. Tree
 * items carry "layer" (a DataType) and "code" (an Integer), and the code treats a layer's ordinal
 * as its depth below a SOC root item.
 */
package org.ixronia.gui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.ixronia.Configuration;
import org.ixronia.Importer;
import org.ixronia.MCT;
import org.ixronia.Message;
import org.ixronia.dataformat.DataType;
import org.ixronia.event.DBLoadedEvent;
import org.ixronia.listener.AcceptInputListener;
import org.ixronia.listener.DBLoadedListener;
import org.ixronia.listener.DataRecordListener;
import org.ixronia.listener.DictLoadedListener;
import org.ixronia.listener.EncodedCountListener;
import org.ixronia.listener.FileLoadedListener;
import org.ixronia.listener.SearchListener;

public class CodingComposite extends Composite {

	/**
	 * Controller singleton that receives every user action; its results come back through the
	 * Message listeners registered in addListener.
	 */
	private final MCT mct;
	/**
	 * Written only by the EncodedCountListener runnable; zero makes auto-coding show an error and
	 * makes Reset do nothing.
	 */
	private int dataRecordCount = 0;
	private int dataRecordEncoded = 0;
	/**
	 * Assigned directly on the thread raising the DB-loaded event, before any runnable is posted,
	 * and read by enableCodingGui to decide which controls may be enabled.
	 */
	private boolean meddraDBLoaded = false;
	private boolean fileLoaded = false;
	/**
	 * Set for every shown record; dictLlt is only refreshed when the record is in the dictionary,
	 * and saveDataRecord only reads it while isInDict is true.
	 */
	private boolean isInDict = false;
	private int dictLlt;
	private final Display display;
	/**
	 * Parent for the file, import and question dialogs, target of the default-button switching,
	 * and owner of the title set when a file loads.
	 */
	private Shell sShell;
	private final GUI gui;
	private Configuration conf;
	private Composite cmpCodingOptions = null;
	private Composite cmpMeddraTree = null;
	private Group grpLoadFile = null;
	private Group grpDataRecord = null;
	private Group grpCodes = null;
	/**
	 * Full hierarchy or search-result tree; tree1 below is the short tree that shows only the path
	 * to the current selection.
	 */
	private MeddraTree tree = null;
	private Tree tree1 = null;
	private Button btnEncode = null;
	private Button btnDictEncode = null;
	private Button btnSaveCode = null;
	private Button btnNext = null;
	private Button btnPrev = null;
	private Button btnSearch = null;
	private Button btnLoadFile = null;
	private Button btnResetInvTxt = null;
	private Button btnClearInvTxt = null;
	private Button cbConvertUmlauts = null;
	private Button cbAllowDictEncode = null;
	private Button cbSkipSaved = null;
	private Text txtInvestTxt1 = null;
	private Text txtInvestTxt2 = null;
	private Text txtInvestTxt3 = null;
	private Text txtInvestTxt4 = null;
	private Text txtSocCode = null;
	private Text txtHlgtCode = null;
	private Text txtHltCode = null;
	private Text txtLltCode = null;
	private Text txtPtCode = null;
	private Label lblRecordInfo = null;
	private Label lblInvestText = null;
	private Label lblSavedInfo = null;
	private Label lblPtCode = null;
	private Label lblLltCode = null;
	private Label lblSocCode = null;
	private Label lblHlgtCode = null;
	private Label lblHltCode = null;
	private Label lblMeddraVersion = null;
	private Label lblDictionary = null;
	private Label lblSeperator = null;

	/**
	 * Construction order matters: both column composites must exist before the create methods
	 * parent their groups to cmpCodingOptions, setLayout needs every widget to exist to attach
	 * layout data, and addListener comes last so events only reach finished widgets.
	 */
	public CodingComposite(GUI gui, Composite parent) {
		super(parent, SWT.NONE);
		this.display = Display.getDefault();
		this.sShell = gui.getShell();
		this.gui = gui;
		this.mct = MCT.getInstance();
		conf = Configuration.getInstance();
		cmpCodingOptions = new Composite(this, SWT.NONE);
		cmpMeddraTree = new Composite(this, SWT.NONE);
		createGrpLoadFile();
		createGrpDataRecord();
		createGrpCodes();

		lblMeddraVersion = new Label(cmpMeddraTree, SWT.NONE);
		lblSeperator = new Label(cmpMeddraTree, SWT.NONE);
		lblSeperator.setText("\u2022");
		lblDictionary = new Label(cmpMeddraTree, SWT.NONE);

		// NO_SCROLL works because setLayout sizes this tree to exactly five rows, one per layer
		// from SOC down to LLT.
		tree1 = new Tree(cmpMeddraTree,
				SWT.BORDER | SWT.NO_SCROLL);
		// Double-clicking a node in the short tree selects the same path in the full tree, for
		// example an item with layer ordinal 3 yields four codes, root first.
		tree1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {

				if (tree1.getSelectionCount() > 0) {
					TreeItem ti = tree1.getSelection()[0];
					int layerNumber = ((DataType) ti.getData("layer"))
							.ordinal();
					int[] codes = new int[layerNumber + 1];
					// Fills the array from the deepest index back to 0 because each getParentItem
					// step moves one layer up, ending at the SOC root.
					for (int i = layerNumber; i >= 0; i--) {
						codes[i] = (Integer) ti.getData("code");
						ti = ti.getParentItem();
					}
					// After the path is handed to the full tree, the code fields are refilled from
					// whatever the full tree now has selected.
					tree.selectTreeItem(codes);
					fillCodeFields();

				}

			}
		});

		tree = new MeddraTree(cmpMeddraTree);
		// A single selection refreshes both the code fields and the short path tree.
		tree.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				treeSelectionChanged();
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				fillCodeFields();
			}
		});
		// All three menu items share one listener that dispatches on the item text, so a menu
		// label change needs the matching string comparison below changed too.
		Menu popupMenu = new Menu(tree);
		MenuItem newItem1 = new MenuItem(popupMenu, SWT.CASCADE);
		MenuItem newItem2 = new MenuItem(popupMenu, SWT.CASCADE);
		MenuItem newItem3 = new MenuItem(popupMenu, SWT.CASCADE);

		newItem1.setText("Copy Name");
		newItem2.setText("Copy Code");
		newItem3.setText("Show More");
		tree.setMenu(popupMenu);

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				MenuItem item = (MenuItem) event.widget;
				String string = item.getText();
				// Nothing to copy or show without a selection; this guard also protects the
				// getSelection()[0] calls in every branch.
				if (tree.getSelectionCount() == 0)
					return;
			
				// Opens a new GUI for the selected node, passing its code as text and its layer
				// ordinal.
				if (string.equals("Show More")) {
					try {
						TreeItem ti = tree.getSelection()[0];				
						try {
							//get layerNumber SOC,HLGT,HLT,PT,Lowest Level Term
							int layerNumber = ((DataType) ti.getData("layer"))
									.ordinal();
							// get the selected Code
							String number = String.valueOf(ti.getData("code"));
							// send layerNumber and code to GUI
							new GUI(number, layerNumber);


						} catch (Exception e) {
							// Any failure reading the item data or building the window is reported
							// through Message instead of escaping the menu handler.
							Message.error(e);
						}

					} catch (SWTException e2) {
						Message.error(e2);
					}

				}if (string.equals("Copy Name")) {

					// The name stays empty if reading the item text throws, so the clipboard then
					// receives an empty string.
					String name = "";
					TreeItem ti = tree.getSelection()[0];

					try {
						name = ti.getText();
					} catch (Exception e) {
					}

					// A fresh Clipboard is created for each copy and disposed right after, because
					// it holds a native resource.
					Clipboard clipboard = new Clipboard(display);
					clipboard.setContents(new Object[] { name },
							new Transfer[] { TextTransfer.getInstance() });
					clipboard.dispose();
				}
				if (string.equals("Copy Code")) {

					// The code is copied as text, with String.valueOf turning the stored Integer
					// into its decimal digits.
					String number = "";
					TreeItem ti = tree.getSelection()[0];

					try {
						number = String.valueOf(ti.getData("code"));
					} catch (Exception e) {
					}

					Clipboard clipboard = new Clipboard(display);
					clipboard.setContents(new Object[] { number },
							new Transfer[] { TextTransfer.getInstance() });
					clipboard.dispose();
				}
			}
		};

		newItem1.addListener(SWT.Selection, listener);
		newItem2.addListener(SWT.Selection, listener);
		newItem3.addListener(SWT.Selection, listener);

		// Runs only now because both steps refer to widgets that all create methods above have
		// built.
		setLayout();
		addListener();

	}

	/**
	 * The panel is a left column 320 pixels wide and a tree column filling the rest; groups are
	 * stacked top to bottom with form attachments, and inside the record group a column of
	 * 100-pixel buttons sits to the right of the four text fields.
	 */
	private void setLayout() {
		FormData formData;
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 5;
		formLayout.marginHeight = 5;
		this.setLayout(formLayout);

		formLayout = new FormLayout();
		cmpCodingOptions.setLayout(formLayout);

		formLayout = new FormLayout();
		cmpMeddraTree.setLayout(formLayout);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		// Two columns, so the load group's widgets pair up in creation order: umlaut box with
		// Open, auto-coding alone, then the dictionary box with the dictionary button.
		grpLoadFile.setLayout(gridLayout);

		formLayout = new FormLayout();
		formLayout.marginWidth = 5;
		formLayout.marginHeight = 5;
		grpDataRecord.setLayout(formLayout);

		// Four columns give label, field, label, field per row; with creation order SOC, PT, HLGT,
		// LLT, HLT the left pair holds SOC, HLGT and HLT, and the right pair holds PT and LLT.
		gridLayout = new GridLayout(4, false);
		gridLayout.marginWidth = 10;
		grpCodes.setLayout(gridLayout);

		// layout: composite options
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.top = new FormAttachment(0);
		formData.bottom = new FormAttachment(100);
		formData.width = 320;
		cmpCodingOptions.setLayoutData(formData);

		// layout: composite meddra tree
		formData = new FormData();
		formData.left = new FormAttachment(cmpCodingOptions, 5);
		formData.top = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(100);
		cmpMeddraTree.setLayoutData(formData);

		// layout group grpLoadFile
		formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		grpLoadFile.setLayoutData(formData);
		GridData gridData;

		gridData = new GridData();

		gridData.horizontalAlignment = SWT.FILL;
		// Spanning both columns puts the auto-coding button on its own full-width row.
		gridData.horizontalSpan = 2;
		btnEncode.setLayoutData(gridData);

		// layout data record group
		formData = new FormData();
		// Attaching the top to grpLoadFile stacks the record group directly below the load group;
		// grpCodes does the same below the record group.
		formData.top = new FormAttachment(grpLoadFile);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		grpDataRecord.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		lblRecordInfo.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lblRecordInfo, 2);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		lblInvestText.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lblInvestText, 2);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		lblSavedInfo.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lblSavedInfo, 3);
		formData.left = new FormAttachment(0);
		btnPrev.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lblSavedInfo, 3);
		formData.left = new FormAttachment(btnPrev, 5);
		btnNext.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lblSavedInfo, 4);
		formData.right = new FormAttachment(100);
		cbSkipSaved.setLayoutData(formData);

		formData = new FormData();
		// The button column starts below the navigation row, level with the first text field,
		// which also attaches to btnPrev.
		formData.top = new FormAttachment(btnPrev, 3);
		formData.right = new FormAttachment(100);
		formData.width = 100;
		btnSearch.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(btnSearch, 3);
		formData.right = new FormAttachment(100);
		formData.width = 100;
		btnSaveCode.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(btnSaveCode, 3);
		formData.right = new FormAttachment(100);
		formData.width = 100;
		btnResetInvTxt.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(btnResetInvTxt, 3);
		formData.right = new FormAttachment(100);
		formData.width = 100;
		btnClearInvTxt.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(btnPrev, 5);
		formData.left = new FormAttachment(0);
		// Each text field stretches from the left edge to 5 pixels before the button column, so
		// the fields take all width the 100-pixel buttons leave.
		formData.right = new FormAttachment(btnSaveCode, -5);
		txtInvestTxt1.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(txtInvestTxt1, 5);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(btnSaveCode, -5);
		txtInvestTxt2.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(txtInvestTxt2, 5);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(btnSaveCode, -5);
		txtInvestTxt3.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(txtInvestTxt3, 5);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(btnSaveCode, -5);
		txtInvestTxt4.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(grpDataRecord);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		grpCodes.setLayoutData(formData);

		// GRAB_HORIZONTAL on the first-row cells lets the grid columns absorb extra width.
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		lblSocCode.setLayoutData(gridData);

		GC gc = new GC(txtSocCode);
		FontMetrics fm = gc.getFontMetrics();
		// Width for nine average characters plus a border on each side, for example 7-pixel
		// characters and 1-pixel borders give 65; the same width is used for all five code fields.
		// The GC is disposed at once because it holds a native resource.
		int width = 9 * fm.getAverageCharWidth() + 2 * txtSocCode.getBorderWidth();
		gc.dispose();

		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.widthHint = width;
		txtSocCode.setLayoutData(gridData);

		gridData = new GridData();
		gridData.widthHint = width;
		txtHlgtCode.setLayoutData(gridData);

		gridData = new GridData();
		gridData.widthHint = width;
		txtHltCode.setLayoutData(gridData);

		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.widthHint = width;
		txtPtCode.setLayoutData(gridData);

		gridData = new GridData();
		gridData.widthHint = width;
		txtLltCode.setLayoutData(gridData);

		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		lblPtCode.setLayoutData(gridData);

		formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		lblMeddraVersion.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(lblMeddraVersion, 3);
		lblSeperator.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(lblSeperator, 3);
		lblDictionary.setLayoutData(formData);

		// layout tree 1
		formData = new FormData();

		formData.top = new FormAttachment(lblMeddraVersion, 2);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		// Height is five item rows plus the top and bottom border, for example 18-pixel items and
		// a 2-pixel border give 94, enough for SOC through LLT without scrolling.
		formData.height = ((tree1.getItemHeight() * 5) + (2 * tree1
				.getBorderWidth()));
		tree1.setLayoutData(formData);

		// layout tree 2
		formData = new FormData();

		// The full tree takes all remaining height below the short tree.
		formData.top = new FormAttachment(tree1, 2);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(100);
		tree.setLayoutData(formData);

	}

	/**
	 * This method initializes grpLoadFile
	 * 
	 */
	private void createGrpLoadFile() {
		grpLoadFile = new Group(cmpCodingOptions, SWT.NONE);
		// This null layout is replaced by the grid layout in setLayout, which runs after all
		// groups exist.
		grpLoadFile.setLayout(null);
		grpLoadFile.setText(conf.getLocalization("LoadFile"));
		cbConvertUmlauts = new Button(grpLoadFile, SWT.CHECK);
		cbConvertUmlauts.setText(conf.getLocalization("ConvertUmlauts"));
		// Conversion starts enabled; its state is read only when a file is loaded and is passed to
		// loadFile.
		cbConvertUmlauts.setSelection(true);

		btnLoadFile = new Button(grpLoadFile, SWT.NONE);
		btnLoadFile.setText(conf.getLocalization("Open") + "...");
		btnLoadFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(sShell, SWT.OPEN);
				fileDialog.setText(conf.getLocalization("LoadFile"));
				// The first filter joins three extensions with semicolons into one choice; the
				// second shows every file.
				fileDialog.setFilterExtensions(new String[] { "*.csv;*.txt;*.xml", "*" });
				fileDialog.setFilterNames(new String[] { "*.csv, *.txt, *.xml",
						conf.getLocalization("AllFiles") });
				String path = fileDialog.open();
				// A null path means the dialog was cancelled.
				if (path == null) {
					return;
				} else {
					// An importer from the controller goes straight to loadFile; only one picked
					// in ImportDialog is opened here, and a failed open shows an invalid-format
					// error, logs it and stops before loading.
					Importer importer = mct.getFileImporter(path, null, null, false);
					if (importer == null) {
						ImportDialog importDlg = new ImportDialog(sShell);
						importer = importDlg.open();
						if (importer == null) {
							return;
						} else {
							if (!importer.openFile(new File(path))) {
								Message.fireError(conf.getLocalization("LoadFile"), conf.getLocalization("InvalidFileFormat"));
								Message.log(conf.getLocalization("FileNotLoaded"));
								return;
							}
						}
					}
					mct.loadFile(importer, cbConvertUmlauts.getSelection());
				}
			}
		});

		btnEncode = new Button(grpLoadFile, SWT.NONE);
		btnEncode.setText(conf.getLocalization("AutoCoding"));
		btnEncode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// dataRecordCount is 0 until the controller reports a record count, so coding
				// without records shows an error instead.
				if (dataRecordCount == 0) {
					gui.showMessage(conf.getLocalization("AutoCoding"), conf.getLocalization("NoFileOpenedLong"), SWT.ICON_ERROR);
					return;
				} else {
					// Both auto-coding buttons call the same autoencode; the static
					// MCT.dictEnabled flag, set just before the call, selects whether the
					// dictionary is used.
					MCT.dictEnabled = false;
					mct.autoencode();
				}
			}
		});

		cbAllowDictEncode = new Button(grpLoadFile, SWT.CHECK);
		cbAllowDictEncode.setText(conf.getLocalization("AllowDictionary"));
		cbAllowDictEncode.setSelection(false);
		cbAllowDictEncode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dictionary auto-coding button is usable only while this box is ticked;
				// enableCodingGui applies the same rule when it re-enables controls.
				if (cbAllowDictEncode.getSelection()) {
					btnDictEncode.setEnabled(true);
				} else {
					btnDictEncode.setEnabled(false);
				}
			}
		});

		btnDictEncode = new Button(grpLoadFile, SWT.NONE);
		btnDictEncode.setText(conf.getLocalization("DictAutoCoding"));
		btnDictEncode.setEnabled(false);
		btnDictEncode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (dataRecordCount == 0) {
					gui.showMessage(conf.getLocalization("DictAutoCoding"), conf.getLocalization("NoFileOpenedLong"), SWT.ICON_ERROR);
					return;
				} else {
					MCT.dictEnabled = true;
					mct.autoencode();
				}
			}
		});
	}

	/**
	 * Builds the five read-only code fields that fillCodeFields fills from the tree selection.
	 */
	private void createGrpCodes() {
		grpCodes = new Group(cmpCodingOptions, SWT.NONE);
		grpCodes.setLayout(null);
		grpCodes.setText(conf.getLocalization("Codes"));
		lblSocCode = new Label(grpCodes, SWT.NONE);
		lblSocCode.setText("SOC");

		txtSocCode = new Text(grpCodes, SWT.BORDER);
		txtSocCode.setEditable(false);

		lblPtCode = new Label(grpCodes, SWT.NONE);
		lblPtCode.setText("PT");

		txtPtCode = new Text(grpCodes, SWT.BORDER);
		txtPtCode.setEditable(false);

		lblHlgtCode = new Label(grpCodes, SWT.NONE);
		lblHlgtCode.setText("HLGT");

		txtHlgtCode = new Text(grpCodes, SWT.BORDER);
		txtHlgtCode.setEditable(false);

		lblLltCode = new Label(grpCodes, SWT.NONE);
		lblLltCode.setText("LLT");

		txtLltCode = new Text(grpCodes, SWT.BORDER);
		txtLltCode.setEditable(false);

		lblHltCode = new Label(grpCodes, SWT.NONE);
		lblHltCode.setText("HLT");

		txtHltCode = new Text(grpCodes, SWT.BORDER);
		txtHltCode.setEditable(false);

		// Tab order follows the hierarchy from SOC down to LLT rather than the two-column grid
		// order.
		grpCodes.setTabList(new Control[] { txtSocCode, txtHlgtCode, txtHltCode, txtPtCode, txtLltCode });

	}

	/**
	 * Runs its body on the display thread; controls needing only a loaded database (Open, text
	 * fields, Clear, both trees) and those also needing a loaded file (navigation, Save, Reset,
	 * auto-coding, skip box) use the two flags, Find also needs isSearchAllowed, and the code
	 * fields follow only the enabled argument.
	 */
	private void enableCodingGui(final boolean enabled) {
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				// The runnable can run after the window has closed, so disposed widgets are not
				// touched.
				if (sShell.isDisposed()) return;
				cbConvertUmlauts.setEnabled(enabled && meddraDBLoaded);
				cbAllowDictEncode.setEnabled(enabled && meddraDBLoaded && fileLoaded);
				btnLoadFile.setEnabled(enabled && meddraDBLoaded);
				btnEncode.setEnabled(enabled && meddraDBLoaded && fileLoaded);
				btnDictEncode.setEnabled(enabled && meddraDBLoaded && fileLoaded && cbAllowDictEncode.getSelection());
				txtInvestTxt1.setEnabled(enabled && meddraDBLoaded);
				txtInvestTxt2.setEnabled(enabled && meddraDBLoaded);
				txtInvestTxt3.setEnabled(enabled && meddraDBLoaded);
				txtInvestTxt4.setEnabled(enabled && meddraDBLoaded);
				btnSaveCode.setEnabled(enabled && meddraDBLoaded && fileLoaded);
				btnNext.setEnabled(enabled && meddraDBLoaded && fileLoaded);
				btnPrev.setEnabled(enabled && meddraDBLoaded && fileLoaded);
				btnResetInvTxt.setEnabled(enabled && meddraDBLoaded && fileLoaded);
				btnClearInvTxt.setEnabled(enabled && meddraDBLoaded);
				btnSearch.setEnabled(enabled && meddraDBLoaded && isSearchAllowed());
				cbSkipSaved.setEnabled(enabled && meddraDBLoaded && fileLoaded);
				txtSocCode.setEnabled(enabled);
				txtHlgtCode.setEnabled(enabled);
				txtHltCode.setEnabled(enabled);
				txtPtCode.setEnabled(enabled);
				txtLltCode.setEnabled(enabled);
				tree.setEnabled(enabled && meddraDBLoaded);
				tree1.setEnabled(enabled && meddraDBLoaded);
			}
		});

	}

	/**
	 * This method initializes grpDataRecord
	 * 
	 */
	private void createGrpDataRecord() {
		grpDataRecord = new Group(cmpCodingOptions, SWT.NONE);
		grpDataRecord.setLayout(null);
		grpDataRecord.setText(conf.getLocalization("DataRecord"));
		// While the group or one of the text fields has focus, Find is the shell's default button,
		// so Enter starts a search; losing focus removes the default again.
		grpDataRecord.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				sShell.setDefaultButton(btnSearch);

			}

			@Override
			public void focusLost(FocusEvent e) {
				sShell.setDefaultButton(null);
			}
		});

		lblRecordInfo = new Label(grpDataRecord, SWT.NONE);
		lblRecordInfo.setText(conf.getLocalization("NoDataLoaded"));

		lblInvestText = new Label(grpDataRecord, SWT.NONE);
		lblInvestText.setText(conf.getLocalization("TextAttribute",""));

		lblSavedInfo = new Label(grpDataRecord, SWT.NONE);
		// Red text for the notice that the current record is already stored; it is shown only for
		// encoded records.
		lblSavedInfo.setForeground(new Color(Display.getCurrent(), 240, 0, 0));
		lblSavedInfo.setVisible(false);
		lblSavedInfo.setText(conf.getLocalization("AlreadyStored"));
		
		txtInvestTxt1 = new Text(grpDataRecord, SWT.BORDER);
		// Each of the four fields re-checks isSearchAllowed on every edit, so Find enables as soon
		// as any field holds two characters.
		txtInvestTxt1.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				btnSearch.setEnabled(isSearchAllowed());
			}
		});
		FocusListener fl = new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				sShell.setDefaultButton(btnSearch);

			}

			@Override
			public void focusLost(FocusEvent e) {
				sShell.setDefaultButton(null);
			}
		};
		txtInvestTxt1.addFocusListener(fl);

		txtInvestTxt2 = new Text(grpDataRecord, SWT.BORDER);
		txtInvestTxt2.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				btnSearch.setEnabled(isSearchAllowed());
			}
		});
		txtInvestTxt2.addFocusListener(fl);
		txtInvestTxt3 = new Text(grpDataRecord, SWT.BORDER);
		txtInvestTxt3.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				btnSearch.setEnabled(isSearchAllowed());
			}
		});
		txtInvestTxt3.addFocusListener(fl);
		txtInvestTxt4 = new Text(grpDataRecord, SWT.BORDER);
		txtInvestTxt4.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				btnSearch.setEnabled(isSearchAllowed());
			}
		});
		txtInvestTxt4.addFocusListener(fl);

		btnSearch = new Button(grpDataRecord, SWT.NONE);
		btnSearch.setText(conf.getLocalization("Find"));
		btnSearch.setEnabled(false);
		btnSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Searches with the four field texts exactly as typed.
				mct.search(txtInvestTxt1.getText(), txtInvestTxt2.getText(), txtInvestTxt3.getText(), txtInvestTxt4.getText());
			}
		});

		btnSaveCode = new Button(grpDataRecord, SWT.NONE);
		btnSaveCode.setSelection(false);
		btnSaveCode.setText(conf.getLocalization("Save"));
		btnSaveCode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveDataRecord();
			}
		});

		btnResetInvTxt = new Button(grpDataRecord, SWT.NONE);
		btnResetInvTxt.setText(conf.getLocalization("Reset"));
		btnResetInvTxt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reset restores the split terms that showDataRecord stored with setData; before
				// any record the data is null and setText rejects null, hence the guard.
				if (dataRecordCount == 0) {
					return;
				} else {
					txtInvestTxt1.setText((String) txtInvestTxt1.getData());
					txtInvestTxt2.setText((String) txtInvestTxt2.getData());
					txtInvestTxt3.setText((String) txtInvestTxt3.getData());
					txtInvestTxt4.setText((String) txtInvestTxt4.getData());
				}
			}
		});

		btnClearInvTxt = new Button(grpDataRecord, SWT.NONE);
		btnClearInvTxt.setText(conf.getLocalization("Clear"));
		btnClearInvTxt.addSelectionListener((new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtInvestTxt1.setText("");
				txtInvestTxt2.setText("");
				txtInvestTxt3.setText("");
				txtInvestTxt4.setText("");
			}
		}));

		btnPrev = new Button(grpDataRecord, SWT.NONE);
		// The ampersand marks the following character as the button's mnemonic.
		btnPrev.setText("&<<");
		btnPrev.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The skip box is read at click time, so navigation honours its current state.
				mct.nextDataRecord(cbSkipSaved.getSelection(), MCT.MODE_BACKWARD);
			}
		});
		btnNext = new Button(grpDataRecord, SWT.NONE);
		btnNext.setText("&>>");
		btnNext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mct.nextDataRecord(cbSkipSaved.getSelection(), MCT.MODE_FORWARD);
			}
		});
		cbSkipSaved = new Button(grpDataRecord, SWT.CHECK);
		// Enabled by default, but each shown record overwrites it with the controller's
		// skipEncoded value.
		cbSkipSaved.setSelection(true);
		cbSkipSaved.setText(conf.getLocalization("SkipStoredRecords"));
	}

	/**
	 * Refreshes both views that depend on the full tree's selection.
	 */
	private void treeSelectionChanged() {
		fillCodeFields();
		buildMeddraShortTree();
	}

	/**
	 * Clears all five fields, then walks up from the selected item with deliberate case
	 * fall-through, for example a PT item fills PT, HLT, HLGT and SOC and leaves LLT empty.
	 */
	private void fillCodeFields() {
		txtLltCode.setText("");
		txtPtCode.setText("");
		txtHltCode.setText("");
		txtHlgtCode.setText("");
		txtSocCode.setText("");
		if (tree.getSelectionCount() > 0) {
			TreeItem ti = tree.getSelection()[0];
			// Search results put count header items without layer data at the root, so a search
			// view leaves the fields empty.
			if (ti == null || tree.getItem(0).getData("layer") == null)
				return;
			switch ((DataType) ti.getData("layer")) {
			
			case LLT:
				txtLltCode.setText(ti.getData("code").toString());
				ti = ti.getParentItem();
			case PT:
				txtPtCode.setText(ti.getData("code").toString());
				ti = ti.getParentItem();
			case HLT:
				txtHltCode.setText(ti.getData("code").toString());
				ti = ti.getParentItem();
			case HLGT:
				txtHlgtCode.setText(ti.getData("code").toString());
				ti = ti.getParentItem();
			case SOC:
				txtSocCode.setText(ti.getData("code").toString());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * True when any field has at least two characters, for example "a" in all four gives false and
	 * "ab" in one gives true.
	 */
	private boolean isSearchAllowed() {
		return (txtInvestTxt1.getText().length() > 1 || txtInvestTxt2.getText().length() > 1
				|| txtInvestTxt3.getText().length() > 1 || txtInvestTxt4
				.getText().length() > 1);
	}

	/**
	 * Hit counters for the current search; newSearch resets both, and they are shown in the header
	 * item labels.
	 */
	int CounterLLTFound=0;
	int counterPtFound=0;
	/**
	 * Adds the value to the counter rather than replacing it; the search listener passes 1 per
	 * hit.
	 */
	public void setCounterLLT(int value){
		CounterLLTFound=CounterLLTFound+value;
	}
	public int getCounterLLT(){
		return CounterLLTFound;
	}
	public void resetCounterLLT_PT(){
		CounterLLTFound=0;
		counterPtFound=0;
	}
	
	/**
	 * Always clears the short tree first, so an empty selection or a search view leaves it empty;
	 * otherwise it rebuilds one expanded chain from SOC down to the selected item.
	 */
	private void buildMeddraShortTree() {

		tree1.removeAll();
		if (tree.getSelectionCount() == 0)
			return;

		TreeItem selection = tree.getSelection()[0];

		// Skipped for the search-result view, whose root header items have no layer data.
		if (tree.getItem(0).getData("layer") != null) {
			DataType dt = (DataType) selection.getData("layer");
			if (dt == null)
				return;

			// One slot per layer down to the selection, for example an item with ordinal 2 gives
			// three slots: SOC, HLGT, HLT.
			String[] names = new String[dt.ordinal() + 1];
			int[] codes = new int[dt.ordinal() + 1];
			for (int i = dt.ordinal(); i >= 0; i--) {
				names[i] = selection.getText();
				codes[i] = (Integer) selection.getData("code");
				selection = selection.getParentItem();
			}

			TreeItem nti = new TreeItem(tree1, SWT.NONE);
			nti.setText(names[0]);
			nti.setData("code", codes[0]);
			nti.setData("layer", DataType.SOC);
			nti.setImage(GUI.layerIcons[0]);
			// Each new item is nested in the previous one, and its layer and icon come from its
			// depth i.
			for (int i = 1; i < names.length; i++) {
				nti = new TreeItem(nti, SWT.NONE);
				nti.setText(names[i]);
				nti.setData("code", codes[i]);
				nti.setData("layer", DataType.values()[i]);
				nti.setImage(GUI.layerIcons[i]);
				// Expands each parent as its child is added so the whole chain is visible without
				// user clicks.
				nti.getParentItem().setExpanded(true);
			}
		}
	}

	

	/**
	 * Picks the LLT to store: the selected full-tree item if its layer is LLT, otherwise the code
	 * whose name equals the joined text fields. It then decides whether the dictionary is updated,
	 * and calls safeDataRecord.
	 */
	private void saveDataRecord() {
		int llt;
		TreeItem selection;
		if (tree.getSelectionCount() > 0
				&& (selection = tree.getSelection()[0]).getData("layer") == DataType.LLT)
			llt = (Integer) selection.getData("code");
		else {
			// Joins the fields with single spaces, skipping empty ones, for example "", "head",
			// "", "ache" gives " head ache".
			String invTxt = txtInvestTxt1.getText();
			if (!txtInvestTxt2.getText().equals(""))
				invTxt += " " + txtInvestTxt2.getText();
			if (!txtInvestTxt3.getText().equals(""))
				invTxt += " " + txtInvestTxt3.getText();
			if (!txtInvestTxt4.getText().equals(""))
				invTxt += " " + txtInvestTxt4.getText();
			// Removes the leading space left when the first field is empty, so the example above
			// looks up "head ache".
			while (invTxt.startsWith(" ")) {
				invTxt = invTxt.substring(1);
			}
			llt = mct.getLltCodeByName(invTxt);
			// A positive code means the typed text names an LLT; answering No sets -1, which falls
			// through to the error below.
			if (llt > 0) {
				MessageBox mb = new MessageBox(sShell, SWT.NO | SWT.YES
						| SWT.ICON_QUESTION);
				mb.setText(conf.getLocalization("Store"));
				mb.setMessage(conf.getLocalization("StoreUpdatedTermQuestion"));
				if (mb.open() == SWT.NO)
					llt = -1;
			}
		}
		// The dictionary question depends on the current record: already in the dictionary with
		// the same LLT means no question and no insert; a different LLT asks about updating; no
		// entry asks about inserting.
		if (llt > 0) {

			boolean insertIntoDict = false;

			if (isInDict) {// LLT is in the dictionary

				if (llt != dictLlt) {// the LLT of the dictionary is not the one
										// the user wants to save
					MessageBox mb = new MessageBox(sShell, SWT.NO | SWT.YES
							| SWT.ICON_QUESTION);
					mb.setText(conf.getLocalization("Dictionary"));
					mb.setMessage(conf.getLocalization("UpdateDictionaryEntryQuestion"));
					insertIntoDict = (mb.open() == SWT.YES);
				}
			} else {// LLT is not in the dictionary
				MessageBox mb = new MessageBox(sShell, SWT.NO | SWT.YES
						| SWT.ICON_QUESTION);
				mb.setText(conf.getLocalization("Dictionary"));
				mb.setMessage(conf.getLocalization("DictionaryInsertTermQuestion"));
				insertIntoDict = (mb.open() == SWT.YES);

			}
			// The skip box state is passed on with the chosen code and the dictionary decision.
			mct.safeDataRecord(llt, insertIntoDict, cbSkipSaved.getSelection());

		} else
			gui.showMessage(conf.getLocalization("Store"), conf.getLocalization("NoLltCodeSelected"), SWT.ICON_ERROR);
	}

	/**
	 * Registers the listeners for application events.
	 */
	private void addListener() {

		// Every handler below does its widget work inside display.asyncExec, so updates run on the
		// display thread whatever thread raises the event, and each first returns if the display
		// is gone.
		Message.addDictLoadedListener(new DictLoadedListener() {

			@Override
			public void dictLoaded(final String dictName, int entryCount) {
				if (display.isDisposed())
					return;
				display.asyncExec(new Runnable() {
					@Override
					public void run() {

						// Shows the dictionary name and re-lays out the tree column so the label
						// is resized.
						lblDictionary.setText(conf.getLocalization("DictionaryAttribute", dictName));
						cmpMeddraTree.layout();
					}
				});
			}
		});

		Message.addDBLoadedListener(new DBLoadedListener() {

			@Override
			public void dbLoaded(final DBLoadedEvent dbLoadedEvent) {
				// The flag is set before the disposed check and outside the runnable, so
				// enableCodingGui already sees the new state.
				meddraDBLoaded = dbLoadedEvent.isLoaded;
				if (display.isDisposed())
					return;
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						if (dbLoadedEvent.isLoaded) {

							lblMeddraVersion.setText(conf.getLocalization("MeddraVersionAttribute", dbLoadedEvent.meddraVersion + " " + dbLoadedEvent.meddraLang));
							// On a successful load the full tree is rebuilt from the top level;
							// the code fields are cleared in both cases since they may refer to
							// the previous database.
							tree.buildMeddraTreeTL();
							
						} else {

							lblMeddraVersion.setText(conf.getLocalization("MeddraVersionAttribute", conf.getLocalization("NoValue")));
						}
						cmpMeddraTree.layout();
						txtLltCode.setText("");
						txtPtCode.setText("");
						txtHltCode.setText("");
						txtHlgtCode.setText("");
						txtSocCode.setText("");

					}
				});
			}
		});

		Message.addAcceptInputListener(new AcceptInputListener() {
			public void acceptInput(final boolean accept) {
				if (display.isDisposed())
					return;
				// enableCodingGui posts its own runnable, so the controls change two posts after
				// the event.
				display.asyncExec(new Runnable() {
					public void run() {
						enableCodingGui(accept);
					}
				});
			}
		});
		// This listeners returns all hits from the database ( llt, pt )
		
		Message.addSearchedListener(new SearchListener() {
			// TreeItem to store pt and lowest level term
			private TreeItem tiPt;
			private TreeItem tiLlt;

			// tiPt and tiLlt are root header items of the full tree, created on the first hit of
			// their kind and reused; hits are added as their children and the header text shows
			// the running count.
			@Override
			public void lltFound(final String lltName, final int lltCode) {
				if (display.isDisposed())
					return;
				display.asyncExec(new Runnable() {
					public void run() {
						// newSearch removes all items from the tree, so a cached header may be
						// disposed and must be recreated.
						if (tiLlt == null || tiLlt.isDisposed()) {
							tiLlt = new TreeItem(tree, SWT.NONE);
							tiLlt.setImage(GUI.layerIcons[4]);
						}
						// The count is raised before the label is set, so the first hit shows (1).
						setCounterLLT(1);
						tiLlt.setText("Lowest Level Term ("+String.valueOf(getCounterLLT())+")");
						TreeItem ti = new TreeItem(tiLlt, SWT.NONE);
						ti.setText(lltName);
						ti.setData("code", lltCode);
						ti.setData("layer", DataType.LLT);
						ti.setImage(GUI.layerIcons[4]);
					}
				});
			}

			@Override
			public void newSearch() {
				if (display.isDisposed())
					return;
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// Posted runnables run in posting order, so when newSearch is raised
						// before the hits, the trees are cleared and the counters reset before any
						// hit arrives.
						resetCounterLLT_PT();
						// clear all old selections
						txtLltCode.setText("");
						txtPtCode.setText("");
						txtHltCode.setText("");
						txtHlgtCode.setText("");
						txtSocCode.setText("");
						tree.removeAll();
						tree1.removeAll();

						// removeAll has already disposed both headers; the isDisposed checks keep
						// these calls from acting on disposed items.
						if (tiPt != null && !tiPt.isDisposed())
							tiPt.dispose();
						if (tiLlt != null && !tiLlt.isDisposed())
							tiLlt.dispose();
					}
				});
			}

			@Override
			public void ptFound(final String ptName, final int ptCode) {
				if (display.isDisposed())
					return;
				display.asyncExec(new Runnable() {
					public void run() {
						if (tiPt == null || tiPt.isDisposed()) {
							tiPt = new TreeItem(tree, SWT.NONE);
							tiPt.setImage(GUI.layerIcons[3]);
						}
						
						// Unlike the LLT count, the PT count is updated directly on the field.
						counterPtFound++;
						tiPt.setText("Prefered Term ("+String.valueOf(counterPtFound)+")");
						TreeItem ti = new TreeItem(tiPt, SWT.NONE);
						ti.setText(ptName);
						ti.setData("code", ptCode);
						ti.setData("layer", DataType.PT);
						ti.setImage(GUI.layerIcons[3]);
					}
				});

			}

		});

		Message.addFileLoadedListener(new FileLoadedListener() {
			@Override
			public void fileLoaded(final String fileName, boolean loaded) {
				// Assigned immediately, like meddraDBLoaded, and the record widgets below are
				// reset whether or not the load succeeded.
				fileLoaded = loaded;
				if (display.isDisposed())
					return;
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// The title shows only the file's name, not its directory.
						sShell.setText(conf.getLocalization("TitleBar", new File(fileName).getName()));
						txtInvestTxt1.setText("");
						txtInvestTxt2.setText("");
						txtInvestTxt3.setText("");
						txtInvestTxt4.setText("");
						lblRecordInfo.setText(conf.getLocalization("NoDataLoaded"));
						lblRecordInfo.setToolTipText("");
						lblInvestText.setText(conf.getLocalization("TextAttribute",""));
						lblSavedInfo.setVisible(false);
						grpDataRecord.setText(conf.getLocalization("Record"));
					}
				});
			}
		});
		Message.addEncodedCountListener(new EncodedCountListener() {

			@Override
			public void encodedCount(final int encodedCount, final int count) {
				if (display.isDisposed())
					return;
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// Stored on the display thread; the record group title in showDataRecord
						// reads these values, so it shows the last counts processed before it.
						dataRecordCount = count;
						dataRecordEncoded = encodedCount;
					}
				});
			}
		});

		Message.addDataRecordListener(new DataRecordListener() {
			public void showDataRecord(final String investTxt,
					final boolean isEncoded, final boolean skipEncoded,
					final String recordInfo, final int[] code,
					final int pos, final boolean inDict) {
				if (display.isDisposed())
					return;
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						// code is indexed by layer, so code[4] is the record's stored LLT, kept
						// for comparison in saveDataRecord.
						isInDict = inDict;
						if (inDict)
							dictLlt = code[4];
						cbSkipSaved.setSelection(skipEncoded);
						lblRecordInfo.setText(recordInfo);
						lblRecordInfo.setToolTipText(recordInfo);

						lblInvestText.setText(conf.getLocalization("TextAttribute", investTxt));
						// if the delimiter is in investTxt it must be
						// replaced before using split
						String term = investTxt.replaceAll("[-,]", " ");
						while (term.contains("  ")) {
							term = term.replace("  ", " ");
						}
						String[] investTxtTmp = term.split(" ", 4);
						// A fixed four-slot array so fields without a part get an empty string
						// instead of stale text.
						String[] investTxt1 = { "", "", "", "" };

						// The title shows the position, then the record count, then the encoded
						// count.
						grpDataRecord.setText(conf.getLocalization("DataRecord") + " (" + pos + "/"
								+ dataRecordCount + ")  " + conf.getLocalization("EncodedAttribute", dataRecordEncoded));
						if (investTxtTmp.length > 0)
							investTxt1[0] = investTxtTmp[0];
						if (investTxtTmp.length > 1)
							investTxt1[1] = investTxtTmp[1];
						if (investTxtTmp.length > 2)
							investTxt1[2] = investTxtTmp[2];
						if (investTxtTmp.length > 3)
							investTxt1[3] = investTxtTmp[3];
						txtInvestTxt1.setText(investTxt1[0]);
						// Each field's initial term is kept as widget data for the Reset button.
						txtInvestTxt1.setData(investTxt1[0]);
						txtInvestTxt2.setText(investTxt1[1]);
						txtInvestTxt2.setData(investTxt1[1]);
						txtInvestTxt3.setText(investTxt1[2]);
						txtInvestTxt3.setData(investTxt1[2]);
						txtInvestTxt4.setText(investTxt1[3]);
						txtInvestTxt4.setData(investTxt1[3]);

						lblSavedInfo.setVisible(isEncoded);
						// A stored code path selects that path in the full tree; otherwise the
						// tree is rebuilt at top level, and both code views then follow whatever
						// the tree now selects.
						if (code != null)
							tree.selectTreeItem(code);
						else {
							tree.buildMeddraTreeTL();
						}
						fillCodeFields();
						buildMeddraShortTree();
					}
				});
			}
		});
	}
}
