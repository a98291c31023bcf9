/*
 * Builds the panel where a user picks, imports and deletes terminology databases and manages
 * dictionaries, then keeps that panel in step with events from the application core. The
 * constructor creates four groups plus a logo canvas and lays them out with a form layout. Button
 * and double-click handlers read the tree and list selections and pass requests to the MCT
 * singleton. Changes come back through listeners registered with Message, each of which queues its
 * widget updates onto the display thread with asyncExec. The dictionary widgets start disabled and
 * are enabled only when input is accepted and a database is loaded.
 */
package org.ixronia.gui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.ixronia.Configuration;
import org.ixronia.Database;
import org.ixronia.MCT;
import org.ixronia.Message;
import org.ixronia.event.DBLoadedEvent;
import org.ixronia.listener.AcceptInputListener;
import org.ixronia.listener.DBListListener;
import org.ixronia.listener.DBLoadedListener;
import org.ixronia.listener.DictListListener;
import org.ixronia.listener.DictLoadedListener;

public class VersionComposite extends Composite {
	
	/**
	 * Shared application core; every user action on this panel ends in a call on it.
	 */
	private MCT mct;
	private final Display display;
	/**
	 * Parent shell for every dialog and message box, and the holder of the default button that the
	 * focus listeners switch.
	 */
	private Shell sShell;
	/**
	 * Source of every localized caption and message text shown by this panel.
	 */
	private Configuration conf;
	
	//Objects
	private Image logo = null;
	
	//Swt objects
	private Canvas canvas = null;
	
	/**
	 * Used to show error and info messages.
	 */
	private final GUI gui;

	//Groups
	private Group grpDatabases = null;
	private Group grpDictionaries = null;
	private Group grpNewDb = null;
	/**
	 * Shows the per-level entry counts of the loaded database and the entry count of the loaded
	 * dictionary.
	 */
	private Group grpDbInfo = null;
	
	//Group Databases
	private Tree treeMeddraVer = null;
	/**
	 * Becomes the shell's default button while the version tree has focus, so Enter loads the
	 * selected version.
	 */
	private Button btnChangeDb = null;
	private Button btnDelDb = null;
	
	//Group DB import
	private Button btnChangePath = null;
	/**
	 * Default button while any of the three import text fields has focus.
	 */
	private Button btnImportDb = null;
	/**
	 * Prefilled with a relative directory; the import handler rejects it only when it is exactly
	 * empty, without trimming.
	 */
	private Text txtImportPath = null;
	private Text txtVersion = null;
	private Text txtLang = null;
	
	//Group dict info
	private Label lblMeddraVer = null;
	private Label lblSelectedDict = null;
	private Label lblVersion = null;
	private Label lblLang = null;
	/**
	 * Labels without the 2 suffix hold localized captions; the matching labels ending in 2 hold
	 * the values written by the database-loaded and dictionary-loaded listeners.
	 */
	private Label lblSocCount = null;
	private Label lblHlgtCount = null;
	private Label lblHltCount = null;
	private Label lblPtCount = null;
	private Label lblLltCount = null;
	private Label lblDictCount = null;
	private Label lblSocCount2 = null;
	private Label lblHlgtCount2 = null;
	private Label lblHltCount2 = null;
	private Label lblPtCount2 = null;
	private Label lblLltCount2 = null;
	private Label lblDictCount2 = null;
	
	//Group Dicts
	private List listDict = null;
	/**
	 * The list and all seven dictionary buttons are switched on or off together by enableDictGui.
	 */
	private Button btnChangeDict = null;
	private Button btnNewDict = null;
	private Button btnRenameDict = null;
	private Button btnImportDict = null;
	private Button btnEditDict = null;
	private Button btnDefaultDict = null;
	private Button btnDelDict = null;
	
	/**
	 * Needs gui to have a shell already, because sShell is read here and used by every dialog. The
	 * groups must be built in this order: the info group's form data attaches to both the
	 * new-database group and the dictionaries group, and the canvas attaches below the info group.
	 * The dictionary controls are disabled before the listeners are registered.
	 */
	public VersionComposite(GUI gui, Composite parent) {
		super(parent,SWT.NONE);
		
		mct = MCT.getInstance();
		this.display = Display.getDefault();
		this.sShell = gui.getShell();
		this.gui = gui;
		conf = Configuration.getInstance();
		
		// Loaded from the classpath; the image width later sets the canvas width.
		logo = new Image(display, this.getClass().getResourceAsStream("/images/logo.png"));
		this.setVisible(true);
		this.setEnabled(true);
				
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 5;
		formLayout.marginHeight = 5;
		this.setLayout(formLayout);
		
		FormData formData;
		
		lblMeddraVer = new Label(this, SWT.CENTER);
		// This font is created here rather than borrowed, so the dispose listener below releases
		// it together with the logo.
		lblMeddraVer.setFont(new Font(Display.getDefault(), "Tahoma", 14, SWT.NORMAL));		
		// The logo and the heading's font are freed with the composite.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				logo.dispose();
				lblMeddraVer.getFont().dispose();
			}
		});
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.top = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		lblMeddraVer.setLayoutData(formData);
		
		lblSelectedDict = new Label(this, SWT.CENTER);
		formData = new FormData();
		formData.left = new FormAttachment(0);
		// Stacks the selected-dictionary line under the version heading; both span the full width.
		formData.top = new FormAttachment(lblMeddraVer);
		formData.right = new FormAttachment(100);
		lblSelectedDict.setLayoutData(formData);
		
		createGrpDatabases();
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.top = new FormAttachment(lblSelectedDict, 5);
		// Databases take the left half and dictionaries the rest, with a 5-pixel gap between them.
		formData.right = new FormAttachment(50);
		grpDatabases.setLayoutData(formData);
		
		createGrpDictionaries();
		formData = new FormData();
		formData.left = new FormAttachment(grpDatabases, 5);
		formData.top = new FormAttachment(lblSelectedDict, 5);
		formData.right = new FormAttachment(100);
		grpDictionaries.setLayoutData(formData);
		
		createGrpNewDb();
		formData = new FormData();
		formData.left = new FormAttachment(0);
		// The new-database group sits under the databases group, and the info group sits under the
		// dictionaries group.
		formData.top = new FormAttachment(grpDatabases, 5);
		formData.right = new FormAttachment(50);
		grpNewDb.setLayoutData(formData);
		
		createGrpDbInfo();
		formData = new FormData();
		formData.left = new FormAttachment(grpNewDb, 5);
		formData.top = new FormAttachment(grpDictionaries, 5);
		formData.right = new FormAttachment(100);
		grpDbInfo.setLayoutData(formData);
		
		createCanvas();
		formData = new FormData();
		formData.width = logo.getImageData().width;
		// Centres the canvas: the left edge is offset from the middle by half the logo width, so a
		// 200-pixel logo starts 100 pixels left of centre.
		formData.left = new FormAttachment(50, -formData.width/2);
		formData.top = new FormAttachment(grpDbInfo, 2);
		formData.bottom = new FormAttachment(100,0);
		canvas.setLayoutData(formData);
		
		// The dictionary controls start disabled; the accept-input listener enables them once
		// input is accepted and a database is loaded.
		enableDictGui(false);
		
		addListener();
	}
	
	/**
	 * Clears the canvas's top attachment, leaving only the bottom edge tied to the form, so the
	 * logo no longer hangs under the info group.
	 */
	public void attachLogoToBottom() {
		((FormData)canvas.getLayoutData()).top = null;
	}

	/**
	 * Only version items carry data, an Integer version id set by the database-list listener.
	 * Language nodes have none, so selecting one does nothing here. The id round-trips through
	 * toString and Integer.valueOf.
	 */
	private void changeVersion() {
		if (treeMeddraVer.getSelectionCount() > 0) {
			TreeItem tiSel = treeMeddraVer.getSelection()[0];
			if (tiSel.getData() != null) {
				mct.changeMeddraVersion(Integer.valueOf(tiSel.getData().toString()));
			}
		}
	}
	
	/**
	 * Acts only when exactly one entry is selected; the default marker is stripped so the core
	 * receives the plain name.
	 */
	private void changeDict() {
		if (listDict.getSelectionCount() == 1) {
			mct.changeDict(extractDictName(listDict.getSelection()[0]));
		}
	}
	
	// Strips the " *" marker that flags the default dictionary in the list
	private String extractDictName(String dictName) {
		// Drops the last two characters, the space and the star that the dictionary-list listener
		// appends, so "Main *" becomes "Main".
		if (dictName.endsWith("*"))
			return dictName.substring(0, dictName.length()-2);
		else
			return dictName;
	}
	
	/**
	 * Called by the constructor and by the accept-input listener.
	 */
	public void enableDictGui(boolean enabled) {
		listDict.setEnabled(enabled);
		btnChangeDict.setEnabled(enabled);
		btnNewDict.setEnabled(enabled);
		btnRenameDict.setEnabled(enabled);
		btnImportDict.setEnabled(enabled);
		btnEditDict.setEnabled(enabled);
		btnDefaultDict.setEnabled(enabled);
		btnDelDict.setEnabled(enabled);
	}

	/**
	 * Five-column grid: the directory button plus a path field spanning four columns, then a
	 * centred row of version and language fields across all five columns, then the import button
	 * across all five.
	 */
	private void createGrpNewDb() {
		grpNewDb = new Group(this, SWT.NONE);
		grpNewDb.setLayout(null);
		grpNewDb.setText(conf.getLocalization("NewDatabase"));
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.numColumns = 5;
		grpNewDb.setLayout(gridLayout);
		
		btnChangePath = new Button(grpNewDb, SWT.NONE);
		btnChangePath.setText(conf.getLocalization("SelectDirectory") + "...");
		btnChangePath.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(sShell);
				// The dialog returns null when cancelled, and the path field is then left
				// unchanged.
				String path = dirDialog.open();
				if (path != null)
					txtImportPath.setText(path);
			}
		});
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.verticalAlignment = GridData.CENTER;
		btnChangePath.setLayoutData(gridData);
		
		// One listener is shared by the path, version and language fields, so Enter in any of them
		// triggers the import. Losing focus clears the default button again.
		FocusListener fl = new FocusListener() {
			public void focusGained(FocusEvent e) {
				sShell.setDefaultButton(btnImportDb);
			}
			public void focusLost(FocusEvent e) {
				sShell.setDefaultButton(null);
			}
		};
		
		txtImportPath = new Text(grpNewDb, SWT.BORDER);
		txtImportPath.setText("import/");
		txtImportPath.addFocusListener(fl);
		gridData = new GridData();
		gridData.horizontalSpan = 4;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		txtImportPath.setLayoutData(gridData);
		
		Composite cmpVersionLang = new Composite(grpNewDb, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.center = true;
		rowLayout.spacing = 5;
		cmpVersionLang.setLayout(rowLayout);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalSpan = 5;
		gridData.grabExcessHorizontalSpace = true;
		cmpVersionLang.setLayoutData(gridData);
		lblVersion = new Label(cmpVersionLang, SWT.NONE);
		lblVersion.setText(conf.getLocalization("Version"));
		txtVersion = new Text(cmpVersionLang, SWT.BORDER);
		// The version field accepts at most 8 characters and the language field at most 20.
		txtVersion.setTextLimit(8);
		txtVersion.addFocusListener(fl);
		lblLang = new Label(cmpVersionLang, SWT.NONE);
		lblLang.setText(conf.getLocalization("Language"));
		txtLang = new Text(cmpVersionLang, SWT.BORDER);
		txtLang.setTextLimit(20);
		txtLang.addFocusListener(fl);
		
		btnImportDb = new Button(grpNewDb, SWT.NONE);
		btnImportDb.setText(conf.getLocalization("ImportDatabase"));
		btnImportDb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// Version and language are trimmed before checking, so whitespace-only input
				// counts as missing, but the path is checked as typed. The path is tested first,
				// so an empty path reports only that error.
				String versionStr = txtVersion.getText().trim();
				String langStr = txtLang.getText().trim();
				String path = txtImportPath.getText(); 
				if (path.equals("")) {
					gui.showMessage(conf.getLocalization("ImportDatabase"),
							conf.getLocalization("NoDirectorySelected"), SWT.ICON_ERROR);
					return;
				} else if (versionStr.equals("") || langStr.equals("")){
					gui.showMessage(conf.getLocalization("ImportDatabase"),
							conf.getLocalization("NoVersionOrLanguageSelected"), SWT.ICON_ERROR);
					return;
				}
				mct.importDB(path, versionStr, langStr);
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalSpan = 5;
		btnImportDb.setLayoutData(gridData);
	}
	
	private void createGrpDbInfo() {
		grpDbInfo = new Group(this, SWT.NONE);
		grpDbInfo.setText(conf.getLocalization("DatabaseInfo"));
		
		// Four columns hold two caption/value pairs per row: SOC with PT, HLGT with LLT, and HLT
		// with the dictionary count. Value labels are right-aligned and fill the rest of their
		// column.
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		gridLayout.horizontalSpacing = 15;
		grpDbInfo.setLayout(gridLayout);
		
		lblSocCount = new Label(grpDbInfo, SWT.NONE);
		lblSocCount.setText(conf.getLocalization("Entries", "SOC"));
		lblSocCount2 = new Label(grpDbInfo, SWT.RIGHT);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		lblSocCount2.setLayoutData(gridData);
		lblPtCount = new Label(grpDbInfo, SWT.NONE);
		lblPtCount.setText(conf.getLocalization("Entries", "PT"));
		lblPtCount2 = new Label(grpDbInfo, SWT.RIGHT);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		lblPtCount2.setLayoutData(gridData);
		lblHlgtCount = new Label(grpDbInfo, SWT.NONE);
		lblHlgtCount.setText(conf.getLocalization("Entries", "HLGT"));
		lblHlgtCount2 = new Label(grpDbInfo, SWT.RIGHT);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		lblHlgtCount2.setLayoutData(gridData);
		lblLltCount = new Label(grpDbInfo, SWT.NONE);
		lblLltCount.setText(conf.getLocalization("Entries", "LLT"));
		lblLltCount2 = new Label(grpDbInfo, SWT.RIGHT);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		lblLltCount2.setLayoutData(gridData);
		lblHltCount = new Label(grpDbInfo, SWT.NONE);
		lblHltCount.setText(conf.getLocalization("Entries", "HLT"));
		lblHltCount2 = new Label(grpDbInfo, SWT.RIGHT);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		lblHltCount2.setLayoutData(gridData);
		lblDictCount = new Label(grpDbInfo, SWT.NONE);
		// The dictionary caption passes the localized word for dictionary as the argument of the
		// Entries pattern, while the other rows pass the level abbreviation.
		lblDictCount.setText(conf.getLocalization("Entries", conf.getLocalization("Dictionary")));
		lblDictCount2 = new Label(grpDbInfo, SWT.RIGHT);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		lblDictCount2.setLayoutData(gridData);
	}
	
	/**
	 * Two-column grid: the version tree fills the left column across two rows, and the select and
	 * delete buttons stack on the right.
	 */
	private void createGrpDatabases() {
		grpDatabases = new Group(this, SWT.NONE);
		grpDatabases.setText(conf.getLocalization("Databases"));
				
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = false;
		grpDatabases.setLayout(gridLayout);
		
		treeMeddraVer = new Tree(grpDatabases, SWT.BORDER);
		treeMeddraVer.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				changeVersion();
			}
		});
		treeMeddraVer.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				sShell.setDefaultButton(btnChangeDb);
			}
			public void focusLost(FocusEvent e) {
				sShell.setDefaultButton(null);
			}
		});
		GridData gridData = new GridData();
		gridData.verticalSpan = 2;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		// Keeps the tree at least 150 by 150 pixels while still taking any extra space.
		gridData.minimumHeight = 150;
		gridData.minimumWidth = 150;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		treeMeddraVer.setLayoutData(gridData);
		
		btnChangeDb = new Button(grpDatabases, SWT.NONE);
		btnChangeDb.setText(conf.getLocalization("Select"));
		btnChangeDb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// Shows the error when nothing is selected or a language node is selected;
				// changeVersion then finds no version id and does nothing.
				if (treeMeddraVer.getSelectionCount() == 0 || treeMeddraVer.getSelection()[0].getData() == null)
					gui.showMessage(conf.getLocalization("LoadDatabase"), conf.getLocalization("NoDatabaseSelected"), SWT.ICON_ERROR);
				changeVersion();
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = 90;
		btnChangeDb.setLayoutData(gridData);
		
		btnDelDb = new Button(grpDatabases, SWT.NONE);
		btnDelDb.setText(conf.getLocalization("Delete"));
		btnDelDb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				Object version;
				// Assigns the selected item's data inside the condition, so deletion goes ahead
				// only for a version item. The id is passed to the core only after the user
				// answers yes.
				if (treeMeddraVer.getSelectionCount() > 0 && (version = treeMeddraVer.getSelection()[0].getData()) != null) {
					MessageBox mb = new MessageBox(sShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					mb.setText(conf.getLocalization("DeleteDatabase"));
					mb.setMessage(conf.getLocalization("DeleteDatabaseQuestion"));
					if (mb.open() == SWT.NO)
						return;
					int versionId = Integer.valueOf(version.toString());
					mct.deleteMeddraVersion(versionId);
				}
				else {
					gui.showMessage(conf.getLocalization("DeleteDatabase"), conf.getLocalization("NoDatabaseSelected"), SWT.ICON_ERROR);
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = 90;
		btnDelDb.setLayoutData(gridData);

	}
	
	/**
	 * Same two-column pattern as the databases group, with the list spanning the seven button rows
	 * on the right.
	 */
	private void createGrpDictionaries() {
		grpDictionaries = new Group(this, SWT.NONE);
		grpDictionaries.setText(conf.getLocalization("Dictionaries"));
				
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = false;
		grpDatabases.setLayout(gridLayout);
		grpDictionaries.setLayout(gridLayout);
		
		listDict = new List(grpDictionaries, SWT.BORDER);
		listDict.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				sShell.setDefaultButton(btnChangeDict);
			}
			public void focusLost(FocusEvent e) {
				sShell.setDefaultButton(null);
			}
		});
		listDict.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				changeDict();
			}
		});
		GridData gridData = new GridData();
		// Matches the seven buttons stacked in the right column.
		gridData.verticalSpan = 7;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		gridData.minimumHeight = 150;
		gridData.minimumWidth = 150;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		listDict.setLayoutData(gridData);
		
		btnChangeDict = new Button(grpDictionaries, SWT.NONE);
		btnChangeDict.setText(conf.getLocalization("Select"));
		btnChangeDict.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (listDict.getSelectionCount() > 0)
					changeDict();
				else
					gui.showMessage(conf.getLocalization("LoadDictionary"), conf.getLocalization("NoDictionarySelected"), SWT.ICON_ERROR);
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = 90;
		btnChangeDict.setLayoutData(gridData);
		
		btnNewDict = new Button(grpDictionaries, SWT.NONE);
		btnNewDict.setText(conf.getLocalization("New"));
		btnNewDict.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// A null result is treated as cancel and nothing happens; a name that trims to
				// empty shows an error instead of creating a dictionary.
				InputBox ib = new InputBox(sShell);
				ib.setTitle(conf.getLocalization("NewDictionary"));
				ib.setMessage(conf.getLocalization("DictionaryName"));
				String dictName = ib.open();
				if (dictName != null) {
					dictName = dictName.trim();
					if (dictName.equals(""))
						gui.showMessage(conf.getLocalization("NewDictionary"), conf.getLocalization("NoNameEntered"), SWT.ICON_ERROR);
					else
						mct.createNewDict(dictName);
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = 90;
		btnNewDict.setLayoutData(gridData);
		
		btnRenameDict = new Button(grpDictionaries, SWT.NONE);
		btnRenameDict.setText(conf.getLocalization("Rename"));
		btnRenameDict.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// The old name has the default marker stripped, while the new name is only
				// trimmed.
				if (listDict.getSelectionCount() == 1) {
					InputBox ib = new InputBox(sShell);
					ib.setTitle(conf.getLocalization("RenameDictionary"));
					ib.setMessage(conf.getLocalization("NewDictionaryName"));
					String newDictName = ib.open();
					if (newDictName != null) {
						newDictName = newDictName.trim();
						if (newDictName.equals("")) {
							gui.showMessage(conf.getLocalization("RenameDictionary"), conf.getLocalization("NoNameEntered"), SWT.ICON_ERROR);
						} else {
							String oldDictName = extractDictName(listDict.getSelection()[0]);
							mct.renameDict(oldDictName, newDictName);
						}
					}
				} else {
					gui.showMessage(conf.getLocalization("RenameDictionary"), conf.getLocalization("NoDictionarySelected"), SWT.ICON_ERROR);
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = 90;
		btnRenameDict.setLayoutData(gridData);
		
		btnImportDict = new Button(grpDictionaries, SWT.NONE);
		btnImportDict.setText(conf.getLocalization("Import"));
		btnImportDict.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(sShell, SWT.OPEN);
				String path = fileDialog.open();
				if (path != null) {
					// An unreadable file is rejected before any name is asked for.
					if (!new File(path).canRead()) {
						gui.showMessage(conf.getLocalization("ImportDictionary"), conf.getLocalization("FileCannotBeRead"), SWT.ICON_ERROR);
						return;
					}
					
					// Keeps asking for a name until importDict reports success or the input box is
					// cancelled. An empty name and a failed import both lead back to the prompt.
					boolean validDictName = false;
					InputBox ib = new InputBox(sShell);
					ib.setTitle(conf.getLocalization("ImportDictionary"));
					ib.setMessage(conf.getLocalization("DictionaryName"));
					do {
						String dictNameTmp = ib.open();
						if (ib.isCanceled())
							return;
						if (dictNameTmp != null) {
							String dictName = dictNameTmp.trim(); 
							if (dictName.equals(""))
								gui.showMessage(conf.getLocalization("NewDictionary"), conf.getLocalization("NoNameEntered"), SWT.ICON_ERROR);
							
							// A trimmed empty name gets the error message and is not passed to
							// importDict.
							else if (!ib.isCanceled())
								validDictName = mct.importDict(path, dictName);
						}
					} while (!validDictName && !ib.isCanceled());
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = 90;
		btnImportDict.setLayoutData(gridData);
		
		btnEditDict = new Button(grpDictionaries, SWT.NONE);
		btnEditDict.setEnabled(true);
		btnEditDict.setText(conf.getLocalization("Edit"));
		btnEditDict.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// With one entry selected, that dictionary is loaded first. Otherwise the user is
				// told the current dictionary is used. In both cases a Dict window is then built
				// on the shell and saveDict is called.
				if (listDict.getSelectionCount() == 1)
					changeDict();
				else
					gui.showMessage(conf.getLocalization("EditDictionary"),
						conf.getLocalization("NoDictionarySelected") + " " + conf.getLocalization("CurrentDictionaryWillBeUsed"), SWT.ICON_INFORMATION);
				new Dict(sShell);
				mct.saveDict();
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = 90;
		btnEditDict.setLayoutData(gridData);
		
		btnDefaultDict = new Button(grpDictionaries, SWT.NONE);
		btnDefaultDict.setText(conf.getLocalization("Default"));
		btnDefaultDict.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// The marker is stripped so the core gets the plain name; the list listener will
				// place the star on the new default.
				if (listDict.getSelectionCount() == 1)
					mct.setDefaultDict(extractDictName(listDict.getSelection()[0]));
				else
					gui.showMessage(conf.getLocalization("DefaultDictionary"),
							conf.getLocalization("NoDictionarySelected"), SWT.ICON_ERROR);
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = 90;
		btnDefaultDict.setLayoutData(gridData);
		
		btnDelDict = new Button(grpDictionaries, SWT.NONE);
		btnDelDict.setText(conf.getLocalization("Delete"));
		btnDelDict.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (listDict.getSelectionCount() == 1) {
					// Reads the single selected entry by index, strips the marker and passes the
					// name to the core only after a yes.
					String dictName = extractDictName(listDict.getItem(listDict.getSelectionIndex()));
					MessageBox mb = new MessageBox(sShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					mb.setText(conf.getLocalization("DeleteDictionary"));
					mb.setMessage(conf.getLocalization("DeleteDictionaryQuestion"));
					if (mb.open() == SWT.NO)
						return;
					mct.deleteDict(dictName);
				}
				else {
					gui.showMessage(conf.getLocalization("DeleteDictionary"), conf.getLocalization("NoDictionarySelected"), SWT.ICON_ERROR);
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = 90;
		btnDelDict.setLayoutData(gridData);

	}
	
	/**
	 * The canvas only paints the logo at its top-left corner; its size comes from the form data
	 * set in the constructor.
	 */
	private void createCanvas() {
		canvas = new Canvas(this, SWT.NONE);
		
		// addPaintListener adds a listener to a list of paint listeners.
		// The anonymous Inner Class provides the method.
		// The PaintEvent will be injected into your paint method.
		canvas.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				e.gc.drawImage(logo, 0, 0);
			}
		});
	}
	
	/**
	 * Queues the enable or disable onto the display thread, so it can be called from any thread.
	 * The import controls and the version tree controls change together.
	 */
	public void enableVersionGui(final boolean enabled) {
		display.asyncExec(new Runnable() {
			public void run() {
				btnImportDb.setEnabled(enabled);
				txtImportPath.setEnabled(enabled);
				btnChangePath.setEnabled(enabled);
				txtVersion.setEnabled(enabled);
				txtLang.setEnabled(enabled);
				
				treeMeddraVer.setEnabled(enabled);
				btnChangeDb.setEnabled(enabled);
				btnDelDb.setEnabled(enabled);
			}
		});
	}
	
	private void addListener() {
		// When input is accepted, the dictionary controls are enabled only if a database is also
		// loaded. When it is refused, both sets are disabled. Each listener below checks that the
		// display still exists before queuing its work.
		Message.addAcceptInputListener(new AcceptInputListener() {
			public void acceptInput(final boolean accept) {
				if (!display.isDisposed()) {
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							enableVersionGui(accept);
							enableDictGui(accept && Database.isMeddraLoaded());
						}
					});
				}
			}
		});
		Message.addDBListListener(new DBListListener() {
			// Each row holds language, version text and numeric id. Rows are grouped under a
			// language node, and a new node starts whenever the language differs from the previous
			// row. For example, rows (en, 24.0, 3), (en, 25.0, 5), (de, 25.0, 6) give en with two
			// versions and de with one. A language that reappears after another one gets a second
			// node.
			public void dbList(final String[][] dbList) {
				if (!display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							treeMeddraVer.removeAll();
							if (dbList.length > 0) {
								String aktLang = dbList[0][0]; 
								TreeItem tiLang = new TreeItem(treeMeddraVer, SWT.NONE);
								tiLang.setText(dbList[0][0]);
								for (int i=0; i<dbList.length; i++) {
									if (!aktLang.equals(dbList[i][0])) {
										tiLang.setExpanded(true);
										aktLang = dbList[i][0];
										tiLang = new TreeItem(treeMeddraVer, SWT.NONE);
										tiLang.setText(dbList[i][0]);
									}
									TreeItem tiVer = new TreeItem(tiLang, SWT.NONE);
									tiVer.setText(dbList[i][1]);
									// Column 2 must parse as an integer, otherwise Integer.valueOf
									// throws. The stored id is what changeVersion and the delete
									// handler read back.
									tiVer.setData(Integer.valueOf(dbList[i][2]));
								}
								// Expands the last language node, which the loop only closes when
								// a new language starts.
								tiLang.setExpanded(true);
							}
						}
					});
				}
			}
		});
		Message.addDBLoadedListener(new DBLoadedListener() {
			public void dbLoaded(final DBLoadedEvent dbLoadedEvent) {
				if (!display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							// The counts arrive as strings and are shown as given. When nothing is
							// loaded, the heading shows the localized no-value text and every
							// count shows 0. The dictionary count is left to the dictionary
							// listener.
							if (dbLoadedEvent.isLoaded) {
								lblMeddraVer.setText(conf.getLocalization("MeddraVersionAttribute", dbLoadedEvent.meddraVersion + " " + dbLoadedEvent.meddraLang));
								lblSocCount2.setText(dbLoadedEvent.socCount);
								lblHlgtCount2.setText(dbLoadedEvent.hlgtCount);
								lblHltCount2.setText(dbLoadedEvent.hltCount);
								lblPtCount2.setText(dbLoadedEvent.ptCount);
								lblLltCount2.setText(dbLoadedEvent.lltCount);
							} else {
								lblMeddraVer.setText(conf.getLocalization("MeddraVersionAttribute", conf.getLocalization("NoValue")));
								lblSocCount2.setText("0");
								lblHlgtCount2.setText("0");
								lblHltCount2.setText("0");
								lblPtCount2.setText("0");
								lblLltCount2.setText("0");
							}
						}
					});
				}
			}
		});
		Message.addDictListListener(new DictListListener() {
			public void dictList(final String defaultDict, final String[] dictList) {
				if (!display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							listDict.removeAll();
							for (int i=0; i<dictList.length; i++) {
								// Marks the default dictionary by appending " *", which
								// extractDictName removes before a name is sent back to the core.
								listDict.add(dictList[i] + (dictList[i].equals(defaultDict)?" *":""));
							}
						}
					});
				}
			}
		});
		Message.addDictLoadedListener(new DictLoadedListener() {
			public void dictLoaded(final String dictName, final int entryCount) {
				if (!display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							// Shows the loaded dictionary's name in the heading line and its entry
							// count in the info group.
							lblDictCount2.setText(String.valueOf(entryCount));
							lblSelectedDict.setText(conf.getLocalization("DictionaryAttribute", dictName));
						}
					});
				}
			}
		});
	}
	
}
