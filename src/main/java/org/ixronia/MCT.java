package org.ixronia;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.ixronia.event.DBLoadedEvent;
import org.ixronia.gui.GUI;
import org.ixronia.gui.SplashScreen;

/**
 * Singleton that drives startup, MedDRA version and dictionary handling, and record navigation.
 * State changes reach the GUI through Message events, not through direct calls.
 */
public class MCT {

	public final static String VERSION = "2.0.0";
	public final static boolean DEBUG = false;
	public static boolean dictEnabled = false;

	private static MCT instance = null;
	private FileIO fileIO;
	private GUI mctGui;
	private Configuration conf;

	/**
	 * Order matters: preload puts the SWT jar on the classpath before init builds the GUI, and
	 * shutdown runs only after run returns.
	 */
	public static void main(String[] args) {
		MCT mct = getInstance();
		mct.preload();
		mct.init();
		mct.run();
		mct.shutdown();
	}

	private MCT() {
		this.conf = Configuration.getInstance();
		this.fileIO = FileIO.getInstance();
	}

	/**
	 * The instance is created lazily without synchronization. The first call comes from main
	 * before any worker thread starts.
	 */
	public static MCT getInstance() {
		if (instance == null) {
			instance = new MCT();
		}
		return instance;
	}

	/**
	 * A failure to add the jar is only reported, so startup goes on to init regardless.
	 */
	private void preload() {
		Message.startLogging();
		String path = "lib/swt";
		File swtVersion = new File(Preloader.getArchFilename(path));
		Message.log("Appearently running in: " + Preloader.getJVMonOS());
		Message.log("Choosing " + Preloader.getArchFilename(path) + " as SWT library package for your system");
		try {
			Preloader.addJarToClasspath(swtVersion);
		} catch (Exception e) {
			Message.error(e);
		}
	}

	private void init() {
		System.out.println("MedDRA Coding Tool\nVersion: " + VERSION + "\nAuthors: Anna Beispiel, Bernd Muster, Clara Probe, David Vorlage");
		SplashScreen splash = new SplashScreen();
		Database.init();
		mctGui = new GUI();
		mctGui.createSShell(); // Must be created first
		fireDBList(); // Request databases from db and fill queue
		fireDBLoaded(); // Request current db from db and fill queue
		fireDictList(); // Request dicts from db and fill queue
		fireDictLoaded(); // Request current dict from db and fill queue
		splash.close(); // Close the splash screen
	}

	/**
	 * The leftover session is settled before input is accepted. waitUntilDisposed blocks until the
	 * main window is closed.
	 */
	private void run() {
		continueSession(); // Ask user, if he wants to continue the last session
		Message.fireAcceptInput(true); // Now accept user inputs
		mctGui.open(); // Open main window, processing of messages starts
		mctGui.waitUntilDisposed();
	}

	private void shutdown() {
		if (Database.isMeddraLoaded()) // A dict only exists with loaded MedDRA data
			FileIO.saveDict(); // Safe current dict
		Database.shutdown();
	}

	/**
	 * Names must be one or more letters, digits, '.', ',', '-' or spaces, so an empty name is
	 * rejected. The old dict is saved before the name switches, because saveDict writes the dict
	 * under the current name.
	 */
	public void createNewDict(String dictName) {
		if (!dictName.matches(FileIO.filenameRegEx)) {
			Message.fireMessage(conf.getLocalization("NewDictionary"), conf.getLocalization("DictionaryInvalidCharacters"), SWT.ICON_ERROR);
			return;
		}
		if (Database.dictExists(dictName)) {
			Message.fireMessage(conf.getLocalization("NewDictionary"), conf.getLocalization("DictionaryExists"), SWT.ICON_ERROR);
			return;
		}
		Database.createDict(dictName);
		FileIO.saveDict(); // Safe old dict
		Database.setDictName(dictName);
		Database.clearDict(); // Create empty dict
		FileIO.saveDict(); // Safe the new empty dict
		fireDictList();
		fireDictLoaded();
	}

	public void renameDict(String oldDictName, String newDictName) {
		if (!newDictName.matches(FileIO.filenameRegEx)) {
			Message.fireMessage(conf.getLocalization("NewDictionary"), conf.getLocalization("DictionaryInvalidCharacters"), SWT.ICON_ERROR);
			return;
		}
		if (Database.dictExists(newDictName)) {
			Message.fireMessage(conf.getLocalization("RenameDictionary"), conf.getLocalization("DictionaryAlreadyExists"), SWT.ICON_ERROR);
			return;
		}
		if (fileIO.renameDict(oldDictName, newDictName)) {
			Database.renameDict(oldDictName, newDictName);
			if (oldDictName.equals(Database.getDictName())) {
				Database.setDictName(newDictName);
				fireDictLoaded();
			}
		} else {
			Message.fireMessage(conf.getLocalization("RenameDictionary"), conf.getLocalization("DictionaryNotRenamed"), SWT.ICON_ERROR);
		}
		fireDictList();
	}

	/**
	 * Validation runs synchronously and the import runs on its own thread. A true result only
	 * means the thread was started, not that the import succeeded.
	 */
	public boolean importDict(final String path, final String dictName) {
		if (!dictName.matches(FileIO.filenameRegEx)) {
			Message.fireMessage(conf.getLocalization("NewDictionary"), conf.getLocalization("DictionaryInvalidCharacters"), SWT.ICON_ERROR);
			return false;
		}
		if (Database.dictExists(dictName)) {
			Message.fireMessage(conf.getLocalization("ImportDictionary"), conf.getLocalization("DictionaryAlreadyExists"), SWT.ICON_ERROR);
			return false;
		}
		new Thread() {
			public void run() {
				Database.createDict(dictName);
				FileIO.saveDict(); // Safe old dict
				Database.setDictName(dictName);
				Database.clearDict(); // Create empty dict
				// A true result from importDict leads to the warning that some entries were not
				// adopted.
				if (fileIO.importDict(path)) { // Import new dict
					Message.fireMessage(conf.getLocalization("ImportDictionary"), conf.getLocalization("SomeDictionaryEntriesNotAdopted"), SWT.ICON_INFORMATION);
				}
				FileIO.saveDict(); // Safe imported dict
				fireDictList();
				fireDictLoaded();
			}
		}.start();
		return true;
	}

	public void setDefaultDict(String dictName) {
		Database.setDefaultDict(dictName);
		fireDictList();
	}

	public void changeMeddraVersion(final int versionId) { // Read data from disk into database
		new Thread() {
			public void run() {
				fileIO.loadMeddraFromFile(versionId);
				fireDBLoaded(); // Inform gui
				fireDictList(); // Update list
				fireDictLoaded(); // Update loaded dict
			}
		}.start();
	}

	/**
	 * The loaded version has its tables cleared first, so the GUI reports nothing
	 * loaded. Files are deleted whether or not the version was loaded.
	 */
	public void deleteMeddraVersion(int versionId) {
		if (versionId == Database.getMeddraVersionId()) {
			Message.log("Version ist geladen");
			Message.log(conf.getLocalization("DeleteDatabaseAction", Database.getMeddraVersionStr(), Database.getMeddraVersionLang())); // Log database deletion
			Database.resetMeddraTables(); // Delete Meddra terms from database
			Database.setMeddraLoaded(false); // Update GUI state - nothing loaded anymore
			fireDBLoaded();
			fireDictList();
			fireDictLoaded();
		}
		fileIO.delVersion(versionId); // Delete files physically from hard-drive
		fireDBList(); // Fire new versions list to GUI
		Message.fireAcceptInput(true);
	}

	/**
	 * The default dict cannot be deleted. When the current dict is deleted, the default dict of
	 * the loaded version is loaded in its place.
	 */
	public void deleteDict(String dictName) {
		if (Database.isDefaultDict(dictName)) {
			Message.fireMessage(conf.getLocalization("DeleteDictionary"), conf.getLocalization("CannotDeleteDefaultDictionary"), SWT.ICON_ERROR);
			return;
		}
		Message.log(conf.getLocalization("DeleteDictionaryAction", dictName)); // Log dict deletion
		fileIO.delDict(dictName); // Delete the file physically from hard drive
		Database.delDict(dictName); // Delete dict from database
		if (dictName.equals(Database.getDictName())) {
			Database.setDictName(Database.getDefaultDict(Database.getMeddraVersionId()));
			Database.clearDict(); // Create empty dict
			fileIO.loadDict(); // Load default dict
			fireDictLoaded();
		}
		fireDictList();
	}

	/**
	 * The path must not be empty, since its last character is read. For example, "data" becomes
	 * "data/", while "data/" and "data\" stay as they are.
	 */
	public void importDB(final String path, final String version, final String lang) {
		if (!version.matches(FileIO.filenameRegEx) || !lang.matches(FileIO.filenameRegEx)) {
			Message.fireMessage(conf.getLocalization("ImportDatabase"), conf.getLocalization("VersionOrLanguageInvalidCharacters"), SWT.ICON_ERROR);
			return;
		}
		if (Database.getMeddraVersionId(version, lang) != Database.NOVERSION) {
			Message.fireMessage(conf.getLocalization("ImportDatabase"), conf.getLocalization("DatabaseAlreadyExists"), SWT.ICON_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				Message.fireAcceptInput(false); // This action will lock everything, therefore ignore all GUI inputs
				String checkedPath = path;
				if (checkedPath.charAt(checkedPath.length() - 1) != '/' && checkedPath.charAt(checkedPath.length() - 1) != '\\') {
					checkedPath += "/";
				}
				fileIO.loadMeddraToDb(version, lang, checkedPath + "soc.asc", // SOC table
					checkedPath + "hlgt.asc", // HLGT table
					checkedPath + "hlt.asc", // HLT table
					checkedPath + "pt.asc", // PT table
					checkedPath + "llt.asc", // LLT table
					checkedPath + "soc_hlgt.asc", // SOC_HLGT table (n to m)
					checkedPath + "hlgt_hlt.asc", // HLGT_HLT table (n to m)
					checkedPath + "hlt_pt.asc", // HLT_PT table (n to m)
					checkedPath + "mdhier.asc"); // MDHIER table (n to m)
				Message.clearAction();
				fireDBList();
				fireDictList();
				MCT.this.fireDBLoaded();
				MCT.this.fireDictLoaded();
				Message.fireAcceptInput(true);
			}
		}.start();
	}

	/**
	 * Saves before renaming, so the outgoing dict is written under its own name, then clears and
	 * loads the new one.
	 */
	public void changeDict(String dictName) {
		FileIO.saveDict(); // Save current dict
		Database.setDictName(dictName);
		Database.clearDict(); // Create empty dict
		fileIO.loadDict();
		fireDictLoaded();
	}

	public void export(final Exporter exp) {
		new Thread() {
			public void run() {
				Message.fireAcceptInput(false);
				fileIO.saveToFile(exp);
				Message.fireAcceptInput(true);
			}
		}.start();
	}

	/**
	 * fireNewSearch resets the result list. PT hits are sent before LLT hits.
	 */
	public void search(String invTxt1, String invTxt2, String invTxt3, String invTxt4) {
		try {
			Message.fireNewSearch();
			ResultSet rs = Database.searchPt(invTxt1, invTxt2, invTxt3, invTxt4); // Search for PT
			while (rs.next())
				Message.firePtFound(rs.getString("pt_name"), rs.getInt("pt_code"));
			rs = Database.searchLlt(invTxt1, invTxt2, invTxt3, invTxt4); // Search for LLT
			while (rs.next())
				Message.fireLltFound(rs.getString("llt_name"), rs.getInt("llt_code"));
		} catch (SQLException e) {
			Message.error(e);
		}
	}

	public Importer getFileImporter(String fn, Character separator, Character delimiter, boolean csvSaveHeader) {
		return fileIO.getFileImporter(fn, separator, delimiter, csvSaveHeader);
	}

	/**
	 * The "no file" state is shown first, so a failed load leaves the GUI without a file. Record
	 * ids start at 1.
	 */
	public void loadFile(final Importer importer, final boolean convertUmlauts) {
		new Thread() {
			public void run() {
				Message.fireFileLoaded("[" + conf.getLocalization("NoFileOpened") + "]", false);
				if (fileIO.loadIntoDb(importer, convertUmlauts)) { // Load data from file into db
					Message.fireFileLoaded(importer.getFile().getAbsolutePath(), true);
					recordCount = Database.getTempCount();
					unencodedRecordCount = Database.getUnencodedCount();
					currentRecordId = 1;
					currentRecord = Database.getDataRecord(currentRecordId);
					fireEncodedCount();
					fireShowDataRecord(true);
				} else {
					recordCount = 0;
					unencodedRecordCount = 0;
					currentRecord = null;
				}
				importer.closeFile();
				Message.clearAction();
			}
		}.start();
	}

	/**
	 * The temp table survives between runs, so a non-empty table means a previous session can be
	 * resumed.
	 */
	public void continueSession() {
		if (Database.getTempCount() == 0) {
			Message.fireFileLoaded("[" + conf.getLocalization("NoFileOpened") + "]", false);
			return; // No records, no continuing session
		}
		int answer = mctGui.showMessage(conf.getLocalization("ContinueSession"), conf.getLocalization("ContinueSessionQuestion"), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		if (answer != SWT.YES) {
			Database.clearTemp(); // Clear temporary table. Remove all invest. terms from last session
			Message.fireFileLoaded("[" + conf.getLocalization("NoFileOpened") + "]", false);
			Message.clearAction();
		} else {
			Message.fireFileLoaded("[" + conf.getLocalization("ContinuedSession") + "]", true);
			recordCount = Database.getTempCount();
			unencodedRecordCount = Database.getUnencodedCount();
			currentRecordId = 1;
			currentRecord = Database.getDataRecord(currentRecordId);
			fireEncodedCount();
			fireShowDataRecord(true);
			mctGui.switchTab(1);
		}
	}

	public void saveDict() {
		FileIO.saveDict(); // Save current dict
	}

	/**
	 * With dictEnabled, records are matched against dict terms. Otherwise they are matched against
	 * LLT names. Both queries keep only rows with mdhier.p and a current LLT.
	 */
	public void autoencode() {
		new Thread() {
			public void run() {
				Message.fireAcceptInput(false); // This action will lock parts of the interface, therefore ignore all GUI inputs
				int encodedCount = 0;
				if (dictEnabled) { // Use a sort of dictionary
					encodedCount = fileIO.autoEncode(
						" SELECT mdhier.soc_code, " +
								"mdhier.hlgt_code, " +
								"mdhier.hlt_code, " +
								"mdhier.pt_code, " +
								"llt.llt_code, " +
								"llt.llt_name, " +
								"pt.pt_name, " +
								"dict.dict_term " +
								" FROM meddra_llt llt" +
								" INNER JOIN dict ON llt.llt_code = dict.llt_code" +
								" INNER JOIN meddra_mdhier mdhier ON mdhier.pt_code = llt.pt_code" +
								" INNER JOIN meddra_pt pt ON llt.pt_code = pt.pt_code" +
								" WHERE dict.dict_term = ?" +
								" AND mdhier.p = true" +
								" AND llt_currency = true");
				} else {
					encodedCount = fileIO.autoEncode("SELECT mdhier.soc_code, " +
							"mdhier.hlgt_code, " +
							"mdhier.hlt_code, " +
							"mdhier.pt_code, " +
							"llt.llt_code, " +
							"llt.llt_name, " +
							"pt.pt_name" +
							" FROM meddra_llt llt" +
							" INNER JOIN meddra_mdhier mdhier ON mdhier.pt_code = llt.pt_code" +
							" INNER JOIN meddra_pt pt ON llt.pt_code = pt.pt_code" +
							" WHERE llt_name = ?" +
							" AND mdhier.p = true" +
							" AND llt_currency = true");
				}
				// For example, 10 unencoded records with 4 auto-encoded leaves 6.
				unencodedRecordCount = unencodedRecordCount - encodedCount;
				fireEncodedCount();
				Message.clearAction();
				nextDataRecord(true, MODE_FORWARD); // Update invest. txt.
			}
		}.start();
	}

	/**
	 * Record ids run from 1 to recordCount. unencodedRecordCount is kept in step by hand, not
	 * reread from the database.
	 */
	private int recordCount;
	private int unencodedRecordCount;
	private int currentRecordId;
	private DataRecord currentRecord;

	/**
	 * Iterates over existing datarecords. MODEs:
	 * 0: forwards, wrapping from the last to the first record
	 * 1: backwards, wrapping from the first to the last record
	 */
	public static final int MODE_FORWARD = 0;
	public static final int MODE_BACKWARD = 1;
	private int mode = MODE_FORWARD;

	/**
	 * The mode is stored, so later private calls from safeDataRecord keep the same direction.
	 */
	public void nextDataRecord(boolean skipEncoded, int mode) {
		this.mode = mode;
		nextDataRecord(skipEncoded);
	}

	private void nextDataRecord(boolean skipEncoded) {
		if (recordCount == 0) {
			Message.fireMessage(conf.getLocalization("DataRecord"), conf.getLocalization("NoDataRecords"), SWT.ICON_ERROR);
			return;
		}
		// Without this, skipping would loop forever because no record would stop the loop.
		if (unencodedRecordCount == 0) // If all are encoded, no need to skip anything
			skipEncoded = false;
		// Wrapping example with 5 records: forward from 5 goes to 1, and backward from 1 goes to
		// 5.
		do {
			switch (mode) {
				case MODE_FORWARD:
					currentRecordId++;
					// Wrap around to the first record
					if (currentRecordId > recordCount)
						currentRecordId = 1;
					break;
				case MODE_BACKWARD:
					currentRecordId--;
					// Wrap around to the last record
					if (currentRecordId < 1)
						currentRecordId = recordCount;
					break;
			}
			currentRecord = Database.getDataRecord(currentRecordId);
		} while (skipEncoded ? currentRecord.encoded : false);
		fireShowDataRecord(skipEncoded);
	}

	/**
	 * Does not get the next but the record with ID recordId.
	 */
	public void gotoDataRecord(int recordId) {
		// recordId is not checked against 1..recordCount.
		currentRecordId = recordId;
		currentRecord = Database.getDataRecord(currentRecordId);
		fireShowDataRecord(false);
	}

	public int getLltCodeByName(String invTxt) {
		return Database.getLltCodeByName(invTxt);
	}

	public int[] getCodesByLlt(int lltCode) {
		return Database.getCodesByLlt(lltCode);
	}

	public void safeDataRecord(int llt, boolean insertIntoDict, boolean skipEncoded) {
		if (insertIntoDict) { // User wants to update dictionary
			if (Database.searchDictTerm(currentRecord.investTxt) == 0) {
				Database.insertDictTerm(currentRecord.investTxt, llt);
			} else {
				Database.updateDictTerm(currentRecord.investTxt, llt);
			}
			fireDictLoaded();
		}
		int[] codes = Database.getCodesByLlt(llt);
		// The four codes are passed in reverse array order, from index 3 down to 0.
		Database.setCodes(currentRecord.tmpId, llt, codes[3], codes[2], codes[1], codes[0]);
		// Only decrement, if there was actually an unencoded record
		if (!currentRecord.encoded)
			unencodedRecordCount--;
		currentRecord.encoded = true; // It must be encoded now
		currentRecord.lltName = Database.getLltName(llt);
		currentRecord.ptName = Database.getPtName(llt);
		Message.fireUpdateDataRecord(currentRecord); // Update invTxt in history
		fireEncodedCount();
		nextDataRecord(skipEncoded);
	}

	/**
	 * Edits an entry in dict.
	 */
	public boolean editDictEntry(String oldTerm, String newTerm, int llt) {
		// If investTxt was not changed, update llt_code.
		// Else insert a new one with new investTxt and delete the old one
		if (oldTerm.equalsIgnoreCase(newTerm)) {
			Database.updateDictTerm(oldTerm, llt);
			return true;
		} else {
			if (Database.searchDictTerm(newTerm) != 0)
				return false; // newTerm exists, inconsistent data, error.
			Database.insertDictTerm(newTerm, llt);
			Database.deleteDictTerm(oldTerm);
			return true;
		}
	}

	/**
	 * Adds an entry to dict.
	 */
	public boolean addDictEntry(String term, int llt) {
		// A non-zero result from searchDictTerm means the term already has an entry.
		if (Database.searchDictTerm(term) != 0)
			return false; // term exists, inconsistent data, error.
		Database.insertDictTerm(term, llt);
		fireDictLoaded();
		return true;
	}

	/**
	 * Removes an entry from dict
	 */
	public void removeDictEntry(String term) {
		Database.deleteDictTerm(term);
		fireDictLoaded();
	}

	private void fireDictList() {
		// The array is sized from the count for the loaded version. With no dicts, the GUI gets a
		// null default and an empty list.
		int n = Database.getDictsCount(Database.getMeddraVersionId());
		if (n > 0) {
			String[] dictList = new String[n];
			try {
				ResultSet rs = Database.getDicts();
				int i = 0;
				while (rs.next()) {
					dictList[i++] = rs.getString(1);
				}
				Message.fireDictList(Database.getDefaultDict(Database.getMeddraVersionId()), dictList);
			} catch (SQLException e) {
				Message.error(e);
			}
		} else {
			Message.fireDictList(null, new String[0]);
		}
	}

	private void fireDictLoaded() {
		Message.fireDictLoaded(Database.getDictName() != null ? Database.getDictName() : conf.getLocalization("NoValue"), Database.getDictCount());
	}

	private void fireDBList() {
		try {
			// Each row holds the first three columns of a version entry.
			String[][] dbList = new String[Database.getMeddraVersionsCount()][3];
			ResultSet rsDBList = Database.getMeddraVersions();
			int i = 0;
			while (rsDBList.next()) {
				dbList[i][0] = rsDBList.getString(1);
				dbList[i][1] = rsDBList.getString(2);
				dbList[i][2] = rsDBList.getString(3);
				i++;
			}
			Message.fireDBList(dbList);
		} catch (SQLException e) {
			Message.error(e);
		}
	}

	private void fireDBLoaded() {
		if (Database.isMeddraLoaded()) {
			int[] info = Database.getDbInfo();
			Message.fireDBLoaded(new DBLoadedEvent(Database.getMeddraVersionStr(), Database.getMeddraVersionLang(), String.valueOf(info[0]), String.valueOf(info[1]), String.valueOf(info[2]), String.valueOf(info[3]), String.valueOf(info[4])));
		} else {
			Message.fireDBLoaded(new DBLoadedEvent());
		}
	}

	private void fireEncodedCount() {
		// For example, 20 records with 5 unencoded reports 15 of 20.
		Message.fireEncodedCount(recordCount - unencodedRecordCount, recordCount);
	}

	private void fireShowDataRecord(boolean skipEncoded) {
		// Field names are '|'-separated. Empty ids are left out: names "A|B|C" with ids "7", ""
		// and "x" give "A:7  C:x".
		String[] fieldnames = (Database.getFieldNames()).split("\\|");
		Message.debug(Database.getFieldNames());
		String recordInfo =
				(!currentRecord.id1.equals("") ? fieldnames[0] + ":" + currentRecord.id1 + "  " : "") +
						(!currentRecord.id2.equals("") ? fieldnames[1] + ":" + currentRecord.id2 + "  " : "") +
						(!currentRecord.id3.equals("") ? fieldnames[2] + ":" + currentRecord.id3 : "");
		int lltCode = 0;
		boolean isInDict = false;
		// Encoded records take their LLT from the stored codes. Unencoded ones are only looked up
		// in the dict, and a hit is flagged with isInDict.
		if (currentRecord.encoded) {
			lltCode = Database.getLltCodeByTmpId(currentRecord.tmpId);
		} else {
			lltCode = Database.searchDictTerm(currentRecord.investTxt);
			isInDict = (lltCode > 0);
		}
		int[] code;
		// code stays null when no LLT code above 0 was found.
		if (lltCode > 0) {
			code = Database.getCodesByLlt(lltCode);
		} else {
			code = null;
		}
		// investTxtClean must have at least one element. Up to three parts are joined with single
		// spaces.
		StringBuilder cleanTxt = new StringBuilder(currentRecord.investTxtClean[0]);
		if (currentRecord.investTxtClean.length > 1) {
			cleanTxt.append(' ' + currentRecord.investTxtClean[1]);
		}
		if (currentRecord.investTxtClean.length > 2) {
			cleanTxt.append(' ' + currentRecord.investTxtClean[2]);
		}

		Message.fireShowDataRecord(cleanTxt.toString(), currentRecord.encoded, skipEncoded, recordInfo, code, currentRecordId, isInDict);
	}
}
