package org.ixronia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.ixronia.dataformat.DataType;
import org.ixronia.dataformat.DictClass;
import org.ixronia.dataformat.HlgtClass;
import org.ixronia.dataformat.HlgtHltClass;
import org.ixronia.dataformat.HltClass;
import org.ixronia.dataformat.HltPtClass;
import org.ixronia.dataformat.LltClass;
import org.ixronia.dataformat.MdhierClass;
import org.ixronia.dataformat.PtClass;
import org.ixronia.dataformat.SocClass;
import org.ixronia.dataformat.SocHlgtClass;

/**
 * Contains all IO functions of the {@link MCT}. Especially the import of Meddra files and user dictionaries is managed here.
 */
public class FileIO {

	private static FileIO instance;
	/**
	 * One or more Unicode letters, decimal digits, '.', ',', '-' or spaces, with no path
	 * separators.
	 */
	public final static String filenameRegEx = "[\\p{L}\\p{Nd}.,\\- ]+";
	private boolean cancel;

	/**
	 * Private constructor for singleton pattern.
	 */
	private FileIO() {

	}

	/**
	 * This method ensures the Singleton pattern for {@link FileIO}.
	 *
	 * @return The single instance of the class
	 */
	public static FileIO getInstance() {
		// The instance is created on the first call and reused after that.
		if (instance == null) {
			instance = new FileIO();
		}
		return instance;
	}

	/**
	 * A factory method that returns the suitable {@link Importer} for the provided file path.
	 *
	 * @param fn The path to the file to be imported
	 * @param separator The field delimiter that should be used in case of a CSV file. If <tt>separator=null</tt> the file is checked to be an XML file first.
	 * @param delimiter The text delimiter that should be used in case of a CSV file
	 * @param csvSaveHeader The flag indicating if the header line is needed (true) or not (false)
	 * @return The suitable <tt>Importer</tt> object or null if the file could not be opened
	 */
	public Importer getFileImporter(String fn, Character separator, Character delimiter, boolean csvSaveHeader) {
		// With no separator, the file is tried as XML first. If that fails, it is tried as CSV
		// with '|' as field separator, no text delimiter and the header kept.
		if (separator == null) {
			Importer importer = new XMLImporter();
			if (importer.openFile(new File(fn))) {
				return importer;
			} else {
				importer = new CSVImporter('|', null, true);
				if (importer.openFile(new File(fn))) {
					return importer;
				}
			}
		} else {
			Importer importer = new CSVImporter(separator, delimiter, csvSaveHeader);
			if (importer.openFile(new File(fn))) {
				return importer;
			}
		}
		return null;
	}

	/**
	 * Loads the the structure of the given importer into the in-memory table <tt>temp</tt>.
	 *
	 * @param importer The {@link Importer} instance that holds the imported structure
	 * @param convertUmlauts The flag indicating if umlauts should be converted (true) or not (false)
	 * @return true if the file is loaded successfully or false if the import was cancelled (e.g. by pressing the <tt>Stop</tt> button) or a record could not be stored
	 */
	public boolean loadIntoDb(Importer importer, boolean convertUmlauts) {
		cancel = false;
		Configuration config = Configuration.getInstance();

		// temp is cleared first so rows from a previous import are not mixed with this one. If the
		// import is cancelled or stops at a row that can't be stored, the rows read so far stay in
		// temp.
		Database.clearTemp();

		Message.setActionStr(config.getLocalization("LoadAction", importer.getFile().getName()));
		Message.setActionProgressMax(100);
		Message.log(config.getLocalization("LoadAction", importer.getFile().getAbsoluteFile()));

		// Field names are stored before any rows. saveToFile later splits them on '|' and expects
		// at least four.
		Database.saveFieldNames(importer.getFieldNames());

		for (DataRecord record : importer) {
			if (cancel) {
				return false;
			}
			Message.setActionProgress(importer.getProgress());
			// Files that already carry MedDRA codes keep them. Otherwise only ids and text are
			// inserted and the codes stay empty, which is what autoEncode later selects on.
			boolean stored;
			if(importer.isFileEncoded()) {
				stored = Database.insertIntoTempTable(convertUmlauts,
						record.id1,
						record.id2,
						record.id3,
						record.investTxt,
						record.meddraVersion,
						record.lltCode,
						record.ptCode,
						record.hltCode,
						record.hlgtCode,
						record.socCode);
			} else {
				stored = Database.insertIntoTempTable(convertUmlauts,
						record.id1,
						record.id2,
						record.id3,
						record.investTxt);
			}
			// A row that the table can't hold would leave a gap in tmp_id, which the record
			// numbers 1 to the count rest on, so the load stops there.
			if (!stored) {
				return false;
			}
		}
		Message.log(config.getLocalization("FileLoaded"));
		return true;
	}

	/**
	 * This method stores the currently selected dictionary to file.
	 *
	 * @see org.ixronia.dataformat.DictClass
	 */
	public static void saveDict() {

		// The file name depends on the loaded MedDRA version, so without one there is nothing to
		// save and no name to save it under.
		if (!Database.isMeddraLoaded()) {
			return;
		}

		Configuration config = Configuration.getInstance();
		Message.log(config.getLocalization("StoreDictionary"));
		Message.debug("saveDict(): data/" + Database.getMeddraVersionLang() + "_" + Database.getMeddraVersionStr() + "_" + Database.getDictName() + ".dict");
		// Dictionary files are named data/<language>_<version>_<dictionary name>.dict.
		// loadDict, renameDict, delDict and delDicts must build the same name.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("data/" + Database.getMeddraVersionLang() + "_" + Database.getMeddraVersionStr() + "_" + Database.getDictName() + ".dict"))) {
			Message.setActionStr(config.getLocalization("StoreDictionaryAction", Database.getDictName()));
			Message.setActionProgressMax(Database.getDictCount());
			// Read table from DB and collect data
			ResultSet rs = Database.query(Database.getStatement(), "SELECT * FROM dict");
			int i = 0;
			while (rs.next()) {
				Message.setActionProgress(i++);
				// Column 1 of dict is read as the term and column 2 as the LLT code, matching the
				// DictClass constructor arguments.
				oos.writeObject(new DictClass(rs.getString(1), rs.getInt(2)));
			}
		} catch (Exception e) {
			Message.error(e, config.getLocalization("StoreDictionary"), config.getLocalization("DictionaryStoreError"));
		}
		Message.clearAction();
	}

	/**
	 * This method loads an external dictionary file specified as parameter and adds its encodings to the currently selected dictionary. Terms that
	 * already exist as LLT names are ignored.
	 *
	 * @param file The path to the dictionary file that should be imported
	 * @return True if the dictionary file contains a term that already exists as an LLT name and was therefore ignored. False otherwise.
	 */
	public boolean importDict(String file) {
		boolean termsIgnored = false;
		cancel = false;
		Configuration config = Configuration.getInstance();
		Message.debug("importDict(): " + file);
		Message.log(config.getLocalization("DictionaryImportStarted", file));
		File f;
		if ((f = new File(file)).exists()) {
			try (FileInputStream fis = new FileInputStream(f)) {
				Message.setActionProgressMax((int) f.length());
				ObjectInputStream ois = openDictStream(fis);
				Object o = null;
				if (!cancel) {
					Message.setActionStr(config.getLocalization("ImportDictionaryAction"));
				}
				if (fis.available() > 0) {
					o = ois.readObject();
					Statement st = Database.getStatement();
					// The loop stops at the first object that is not a DictClass, and stops on
					// cancel. It checks available() after each record so it does not read past the
					// end of the file.
					for (; o.getClass() == DictClass.class && !cancel; o = ois.readObject()) {
						Message.setActionProgress((int) fis.getChannel().position());
						DictClass dictData = (DictClass) o;

						// A term that already exists as an LLT name is not added to the
						// dictionary. It only sets the return flag and is logged.
						ResultSet rs = Database.query(st, "SELECT llt_code FROM meddra_llt WHERE llt_name = '" + Database.checkSqlStr(dictData.term) + "'");

						if (!rs.next()) {
							Database.insertDictTerm(dictData.term, dictData.lltCode);
						} else {
							termsIgnored = true;
							Message.log(config.getLocalization("DictionaryImportTermFound", dictData.term));
						}
						if (fis.available() <= 0) {
							break;
						}
					}
				}
				ois.close();
			} catch (Exception e) {
				Message.error(e, config.getLocalization("ImportDictionary"), config.getLocalization("DictionaryImportError"));
			}
		}
		Message.log(config.getLocalization("ImportFinished"));
		Message.clearAction();
		return termsIgnored;
	}

	/**
	 * Loads the existing dictionary file and writes it into the database table <tt>dict</tt>. If there is no dictionary file available, nothing is loaded.
	 */
	public void loadDict() {
		// Check if dataset exists
		Configuration config = Configuration.getInstance();
		Message.debug("loadDict(): data/" + Database.getMeddraVersionLang() + "_" + Database.getMeddraVersionStr() + "_" + Database.getDictName() + ".dict");
		Message.log(config.getLocalization("LoadDictionaryAction", Database.getDictName()));
		File f;
		if ((f = new File("data/" + Database.getMeddraVersionLang() + "_" + Database.getMeddraVersionStr() + "_" + Database.getDictName() + ".dict")).exists()) {
			try (FileInputStream fis = new FileInputStream(f)) {
				ObjectInputStream ois = openDictStream(fis);
				Object o = null;
				if (!cancel) {
					Message.setActionStr(config.getLocalization("LoadDictionaryAction", Database.getDictName()));
				}
				if (fis.available() > 0) {
					o = ois.readObject();
					// This loop does not check cancel; a started dictionary load always runs to
					// the end of the file or to an error.
					for (; o.getClass() == DictClass.class; o = ois.readObject()) {
						DictClass dictData = (DictClass) o;
						Database.insertDictTerm(dictData.term, dictData.lltCode);
						if (fis.available() <= 0) {
							break;
						}
					}
				}
				ois.close();
			} catch (Exception e) {
				Message.error(e, config.getLocalization("LoadDictionary"), config.getLocalization("DictionaryLoadError"));
			}
		}
		Message.clearAction();
	}

	/**
	 * This method renames the specified dictionary file.
	 *
	 * @param dictName The name of the dictionary (not the name of the dictionary file) to be renamed
	 * @param newDictName The new name of the dictionary
	 * @return True if the dictionary file has been successfully renamed
	 */
	public boolean renameDict(String dictName, String newDictName) {

		return new File("data/" + Database.getMeddraVersionLang() + "_" + Database.getMeddraVersionStr() + "_" + dictName + ".dict").renameTo(new File("data/"
				+ Database.getMeddraVersionLang() + "_" + Database.getMeddraVersionStr() + "_" + newDictName + ".dict"));
	}

	/**
	 * Deletes the dictionary specified by its name.
	 *
	 * @param dictName The name of the dictionary to be deleted
	 * @return True if the deletion was successful
	 */
	public boolean delDict(String dictName) {

		return new File("data/" + Database.getMeddraVersionLang() + "_" + Database.getMeddraVersionStr() + "_" + dictName + ".dict").delete();
	}

	/**
	 * Deletes all dictionaries assigned to a MedDRA version ID.
	 *
	 * @param versionId The version ID to be deleted.
	 */
	public void delDicts(int versionId) {
		// The files are deleted before the rows in meddra_dicts, because the file names are read
		// from those rows.
		ResultSet rs = Database.query(Database.getStatement(), "SELECT dict_str FROM meddra_dicts WHERE version_id = " + versionId);
		try {
			while (rs.next()) {
				new File("data/" + Database.getMeddraVersionLang(versionId) + "_" + Database.getMeddraVersionStr(versionId) + "_" + rs.getString(1) + ".dict").delete();
			}
		} catch (SQLException e) {
			Message.error(e);
		}

		Database.update(Database.getStatement(), "DELETE FROM meddra_dicts WHERE version_id = " + versionId);
	}

	/**
	 * Imports a new version of the MedDRA code system in a proprietary data format. The Meddra data files are specified by their path. If there is an existing MedDRA code system already loaded into the database the existing
	 * dictionary is saved first, since the tables will be reset for the new version. The MedDRA import procedure then writes the provided MedDRA files into the database tables. Besides, while
	 * iterating through the files the new file format is written to disk. On success a default dictionary is created and saved for the new version.
	 * If the import was cancelled or failed, the new version and its file are removed and the MedDRA tables are reset.
	 *
	 * @param version The MedDRA ASCII version
	 * @param lang The MedDRA language
	 * @param soc_file The path to the SOC file
	 * @param hlgt_file The path to the HLGT file
	 * @param hlt_file The path to the HLT file
	 * @param pt_file The path to the PT file
	 * @param llt_file The path to the LLT file
	 * @param soc_hlgt_file The path to the SOC-HLGT file
	 * @param hlgt_hlt_file The path to the HLGT-HLT file
	 * @param hlt_pt_file The path to the HLT-PT file
	 * @param mdhier_file The path to the MDHIER file
	 */
	public void loadMeddraToDb(String version, String lang, String soc_file, String hlgt_file, String hlt_file, String pt_file, String llt_file, String soc_hlgt_file, String hlgt_hlt_file, String hlt_pt_file, String mdhier_file) {
		String line = null;
		int complSize = 0;
		cancel = false;
		boolean error = false;
		Configuration config = Configuration.getInstance();
		Message.log(config.getLocalization("MeddraImportStarted", version, lang));

		// The current dictionary is saved before the new version is registered and the tables are
		// reset. Its file name is built from the currently loaded version, and its contents would
		// be lost once the tables are reset.
		if (Database.isMeddraLoaded()) {
			// Save dictionary
			saveDict();
		}

		// Register the new version and load the files into the database
		int versionId = Database.addNewVersion(version, lang);
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("data/" + lang + "_" + version + ".meddra"))) {
			Database.resetMeddraTables();

			// Calculate total file size
			long totalSize = 0;
			totalSize += (new File(soc_file)).length();
			totalSize += (new File(hlgt_file)).length();
			totalSize += (new File(hlt_file)).length();
			totalSize += (new File(pt_file)).length();
			totalSize += (new File(llt_file)).length();
			totalSize += (new File(soc_hlgt_file)).length();
			totalSize += (new File(hlgt_hlt_file)).length();
			totalSize += (new File(hlt_pt_file)).length();
			totalSize += (new File(mdhier_file)).length();
			Message.setActionProgressMax((int) (totalSize / 1000));

			RandomAccessFile f = new RandomAccessFile(soc_file, "r");
			Message.setActionStr(config.getLocalization("LoadDataAction", "SOC"));
			// After a cancel every remaining loop exits at once, and the else branch below removes
			// the new version and its .meddra file.
			while ((line = f.readLine()) != null && !cancel) {
				// Progress is counted in thousands of bytes so it fits the int progress bar. The
				// cast binds before the division, so this is the current file position divided by
				// 1000. For example, after a 250,000-byte SOC file complSize is 250, and at byte
				// 12,500 of the HLGT file the progress is 250 + 12 = 262.
				Message.setActionProgress(complSize + (int) (f.getFilePointer()) / 1000);
				String[] tmp = line.split("\\$");
				Database.insertIntoMeddraTables(DataType.SOC, tmp);
				oos.writeObject(new SocClass(tmp[0], tmp[1]));
			}
			// Adds the finished file's size in thousands of bytes, so the next file's progress
			// starts where this one ended.
			complSize += (int) new File(soc_file).length() / 1000;
			f.close();
			f = new RandomAccessFile(hlgt_file, "r");
			Message.setActionStr(config.getLocalization("LoadDataAction", "HLGT"));
			while ((line = f.readLine()) != null && !cancel) {
				Message.setActionProgress(complSize + (int) (f.getFilePointer()) / 1000);
				String[] tmp = line.split("\\$");
				Database.insertIntoMeddraTables(DataType.HLGT, tmp);
				oos.writeObject(new HlgtClass(tmp[0], tmp[1]));
			}
			complSize += (int) new File(hlgt_file).length() / 1000;
			f.close();
			f = new RandomAccessFile(hlt_file, "r");
			Message.setActionStr(config.getLocalization("LoadDataAction", "HLT"));
			while ((line = f.readLine()) != null && !cancel) {
				Message.setActionProgress(complSize + (int) (f.getFilePointer()) / 1000);
				String[] tmp = line.split("\\$");
				Database.insertIntoMeddraTables(DataType.HLT, tmp);
				oos.writeObject(new HltClass(tmp[0], tmp[1]));
			}
			complSize += (int) new File(hlt_file).length() / 1000;
			f.close();
			f = new RandomAccessFile(pt_file, "r");
			Message.setActionStr(config.getLocalization("LoadDataAction", "PT"));
			while ((line = f.readLine()) != null && !cancel) {
				Message.setActionProgress(complSize + (int) (f.getFilePointer()) / 1000);
				String[] tmp = line.split("\\$");
				Database.insertIntoMeddraTables(DataType.PT, tmp);
				oos.writeObject(new PtClass(tmp[0], tmp[1]));
			}
			complSize += (int) new File(pt_file).length() / 1000;
			f.close();
			f = new RandomAccessFile(llt_file, "r");
			Message.setActionStr(config.getLocalization("LoadDataAction", "LLT"));
			while ((line = f.readLine()) != null && !cancel) {
				Message.setActionProgress(complSize + (int) (f.getFilePointer()) / 1000);
				String[] tmp = line.split("\\$");
				// The fourth field is overwritten with the currency flag from the tenth field, "Y"
				// in any case giving "true", so both the database insert and LltClass see a
				// boolean string. The line needs at least ten '$'-separated fields. String.split
				// drops trailing empty fields, so empty trailing columns shorten the array.
				tmp[3] = tmp[9].equalsIgnoreCase("Y") ? "true" : "false";
				Database.insertIntoMeddraTables(DataType.LLT, tmp);
				oos.writeObject(new LltClass(tmp[0], tmp[1], tmp[2], tmp[3]));
			}
			complSize += (int) new File(llt_file).length() / 1000;
			f.close();
			f = new RandomAccessFile(soc_hlgt_file, "r");
			Message.setActionStr(config.getLocalization("LoadReferencesAction", "SOC-HLGT"));
			while ((line = f.readLine()) != null && !cancel) {
				Message.setActionProgress(complSize + (int) (f.getFilePointer()) / 1000);
				String[] tmp = line.split("\\$");
				Database.insertIntoMeddraTables(DataType.SOC_HLGT, tmp);
				oos.writeObject(new SocHlgtClass(tmp[0], tmp[1]));
			}
			complSize += (int) new File(soc_hlgt_file).length() / 1000;
			f.close();
			f = new RandomAccessFile(hlgt_hlt_file, "r");
			Message.setActionStr(config.getLocalization("LoadReferencesAction", "HLGT-HLT"));
			while ((line = f.readLine()) != null && !cancel) {
				Message.setActionProgress(complSize + (int) (f.getFilePointer()) / 1000);
				String[] tmp = line.split("\\$");
				Database.insertIntoMeddraTables(DataType.HLGT_HLT, tmp);
				oos.writeObject(new HlgtHltClass(tmp[0], tmp[1]));
			}
			complSize += (int) new File(hlgt_hlt_file).length() / 1000;
			f.close();
			f = new RandomAccessFile(hlt_pt_file, "r");
			Message.setActionStr(config.getLocalization("LoadReferencesAction", "HLT-PT"));
			while ((line = f.readLine()) != null && !cancel) {
				Message.setActionProgress(complSize + (int) (f.getFilePointer()) / 1000);
				String[] tmp = line.split("\\$");
				Database.insertIntoMeddraTables(DataType.HLT_PT, tmp);
				oos.writeObject(new HltPtClass(tmp[0], tmp[1]));
			}
			complSize += (int) new File(hlt_pt_file).length() / 1000;
			f.close();
			f = new RandomAccessFile(mdhier_file, "r");
			Message.setActionStr(config.getLocalization("LoadDataAction", config.getLocalization("Hierarchy")));
			while ((line = f.readLine()) != null && !cancel) {
				Message.setActionProgress(complSize + (int) (f.getFilePointer()) / 1000);
				String[] tmp = line.split("\\$");
				// The fifth field is overwritten with "true" or "false" from the twelfth field, so
				// each hierarchy line needs at least twelve fields after split drops trailing
				// empty ones.
				tmp[4] = tmp[11].equalsIgnoreCase("Y") ? "true" : "false";
				Database.insertIntoMeddraTables(DataType.MDHIER, tmp);
				oos.writeObject(new MdhierClass(tmp[0], tmp[1], tmp[2], tmp[3], tmp[4]));
			}
			complSize += (int) new File(mdhier_file).length() / 1000;
			f.close();

			oos.close();
		} catch (FileNotFoundException e) {
			error = true;
			Message.error(e, config.getLocalization("ImportDatabase"), config.getLocalization("ImportFileMissing"));

		} catch (IOException e) {
			error = true;
			Message.error(e, config.getLocalization("ImportDatabase"), config.getLocalization("ImportErrorMessage"));
		}
		// The new version becomes the loaded one only after every file was read without cancel or
		// I/O error. A default dictionary is created and written to disk right away so the version
		// always has a .dict file.
		if (!cancel && !error) {
			Database.setMeddraVersionLoaded(versionId);
			Database.setMeddraLoaded(true);
			Database.createDict(config.getLocalization("Default"));
			Database.setDictName(config.getLocalization("Default"));
			Database.setDefaultDict(config.getLocalization("Default"));
			saveDict();
			Database.save();
			Message.log(config.getLocalization("ImportFinished"));
		} else {
			// Rollback: the version row, the half-written .meddra file and the partially filled
			// tables are all removed. The file is deleted only after oos has been closed.
			Database.delVersion(versionId);
			Message.debug(config.getLocalization("Delete") + ": data/" + lang + "_" + version + ".meddra");
			(new File("data/" + lang + "_" + version + ".meddra")).delete();
			Database.setMeddraLoaded(false);
			Database.resetMeddraTables();
			Message.log(config.getLocalization("ImportCanceled"));

		}

	}

	/**
	 * Deletes a version with all its dictionaries.
	 *
	 * @param versionId The version ID to be deleted.
	 */
	public void delVersion(int versionId) {
		// The path is built before Database.delVersion removes the row that the language and
		// version string are read from.
		String path = "data/" + Database.getMeddraVersionLang(versionId) + "_" + Database.getMeddraVersionStr(versionId);
		(new File(path + ".meddra")).delete();
		Message.debug("Delete: " + path + ".meddra");
		delDicts(versionId);
		Database.delVersion(versionId);
	}

	/**
	 * Reads the MedDRA codes structure from file and saves it into the in-memory database.
	 *
	 * @param versionId The version that is to be loaded from file and saved into the database
	 */
	public void loadMeddraFromFile(int versionId) {
		boolean error = false;
		cancel = false;
		Configuration config = Configuration.getInstance();
		if (Database.isMeddraLoaded()) {
			// Save dictionary
			saveDict();
		}
		Database.resetMeddraTables();
		// This must come before the file path is built below, since the path uses the language and
		// version string of the loaded version.
		Database.setMeddraVersionLoaded(versionId);
		// The dictionary name is set before loadDict at the end, which reads the file named after
		// it.
		Database.setDictName(Database.getDefaultDict(versionId));
		Message.log(config.getLocalization("LoadMeddraDatabaseAction", Database.getMeddraVersionStr(), Database.getMeddraVersionLang()));
		try (FileInputStream fis = new FileInputStream("data/" + Database.getMeddraVersionLang() + "_" + Database.getMeddraVersionStr() + ".meddra")) {
			// Read data until file-io errors occur or all MedDRA entries are read
			ObjectInputStream ois = new ObjectInputStream(fis);
			Message.setActionProgressMax((int) (new File("data/" + Database.getMeddraVersionLang() + "_" + Database.getMeddraVersionStr() + ".meddra").length()));
			Object o = ois.readObject();
			if (!cancel) {
				Message.setActionStr(config.getLocalization("LoadDataAction", "SOC"));
			}
			// The loops must run in the order loadMeddraToDb writes the records: SOC, HLGT, HLT,
			// PT, LLT, SOC-HLGT, HLGT-HLT, HLT-PT, MDHIER. Each loop ends when the next object has
			// a different class, and that object is carried into the next loop. An empty section
			// is skipped because its loop condition is false at once.
			for (; o.getClass() == SocClass.class && !cancel; o = ois.readObject()) {
				Message.setActionProgress((int) fis.getChannel().position());
				SocClass socData = (SocClass) o;
				String[] values = { String.valueOf(socData.soc_code), socData.soc_name };
				Database.insertIntoMeddraTables(DataType.SOC, values);
			}
			if (!cancel) {
				Message.setActionStr(config.getLocalization("LoadDataAction", "HLGT"));
			}
			for (; o.getClass() == HlgtClass.class && !cancel; o = ois.readObject()) {
				Message.setActionProgress((int) fis.getChannel().position());
				HlgtClass hlgtData = (HlgtClass) o;
				String[] values = { String.valueOf(hlgtData.hlgt_code), hlgtData.hlgt_name };
				Database.insertIntoMeddraTables(DataType.HLGT, values);
			}
			if (!cancel) {
				Message.setActionStr(config.getLocalization("LoadDataAction", "HLT"));
			}
			for (; o.getClass() == HltClass.class && !cancel; o = ois.readObject()) {
				Message.setActionProgress((int) fis.getChannel().position());
				HltClass hltData = (HltClass) o;
				String[] values = { String.valueOf(hltData.hlt_code), hltData.hlt_name };
				Database.insertIntoMeddraTables(DataType.HLT, values);
			}
			if (!cancel) {
				Message.setActionStr(config.getLocalization("LoadDataAction", "PT"));
			}
			for (; o.getClass() == PtClass.class && !cancel; o = ois.readObject()) {
				Message.setActionProgress((int) fis.getChannel().position());
				PtClass ptData = (PtClass) o;
				String[] values = { String.valueOf(ptData.pt_code), ptData.pt_name };
				Database.insertIntoMeddraTables(DataType.PT, values);
			}
			if (!cancel) {
				Message.setActionStr(config.getLocalization("LoadDataAction", "LLT"));
			}
			for (; o.getClass() == LltClass.class && !cancel; o = ois.readObject()) {
				Message.setActionProgress((int) fis.getChannel().position());
				LltClass lltData = (LltClass) o;
				String[] values = { String.valueOf(lltData.llt_code), lltData.llt_name, String.valueOf(lltData.pt_code), String.valueOf(lltData.llt_currency) };
				Database.insertIntoMeddraTables(DataType.LLT, values);
			}
			if (!cancel) {
				Message.setActionStr(config.getLocalization("LoadReferencesAction", "SOC-HLGT"));
			}
			for (; o.getClass() == SocHlgtClass.class && !cancel; o = ois.readObject()) {
				Message.setActionProgress((int) fis.getChannel().position());
				SocHlgtClass socHlgtData = (SocHlgtClass) o;
				String[] values = { String.valueOf(socHlgtData.soc_code), String.valueOf(socHlgtData.hlgt_code) };
				Database.insertIntoMeddraTables(DataType.SOC_HLGT, values);
			}
			if (!cancel) {
				Message.setActionStr(config.getLocalization("LoadReferencesAction", "HLGT-HLT"));
			}
			for (; o.getClass() == HlgtHltClass.class && !cancel; o = ois.readObject()) {
				Message.setActionProgress((int) fis.getChannel().position());
				HlgtHltClass hlgtHltData = (HlgtHltClass) o;
				String[] values = { String.valueOf(hlgtHltData.hlgt_code), String.valueOf(hlgtHltData.hlt_code) };
				Database.insertIntoMeddraTables(DataType.HLGT_HLT, values);
			}
			if (!cancel) {
				Message.setActionStr(config.getLocalization("LoadReferencesAction", "HLT-PT"));
			}
			for (; o.getClass() == HltPtClass.class && !cancel; o = ois.readObject()) {
				Message.setActionProgress((int) fis.getChannel().position());
				HltPtClass hltPtData = (HltPtClass) o;
				String[] values = { String.valueOf(hltPtData.hlt_code), String.valueOf(hltPtData.pt_code) };
				Database.insertIntoMeddraTables(DataType.HLT_PT, values);
			}
			if (!cancel) {
				Message.setActionStr(config.getLocalization("LoadDataAction", config.getLocalization("Hierarchy")));
			}
			// Only this final section checks available() before reading again. The file must
			// therefore end with at least one MdhierClass record. Otherwise readObject reads past
			// the end, throws, and the load is treated as failed.
			for (; o.getClass() == MdhierClass.class && !cancel; o = ois.readObject()) {
				Message.setActionProgress((int) fis.getChannel().position());
				MdhierClass mdhierData = (MdhierClass) o;
				String[] values = { String.valueOf(mdhierData.pt_code), String.valueOf(mdhierData.hlt_code), String.valueOf(mdhierData.hlgt_code),
						String.valueOf(mdhierData.soc_code), String.valueOf(mdhierData.primary) };
				Database.insertIntoMeddraTables(DataType.MDHIER, values);
				if (fis.available() <= 0) {
					break;
				}
			}
			ois.close();
		} catch (Exception e) {
			error = true;
			Message.error(e, config.getLocalization("LoadDatabase"), config.getLocalization("DatabaseLoadError"));
		}
		if (!cancel && !error) {
			Database.setMeddraLoaded(true);
			Message.log(config.getLocalization("DatabaseLoaded"));
			loadDict();
		} else {
			// On cancel or error the partly filled tables are cleared, and no dictionary is
			// loaded.
			Database.resetMeddraTables();
			Database.setMeddraLoaded(false);
			Message.log(config.getLocalization("DatabaseNotLoaded"));
		}
		Message.clearAction();
	}

	/**
	 * This method carries out the automatic encoding with the provided query string. The table <tt>temp</tt> is iterated and for each
	 * unencoded term the query is applied. The query string must be constructed in the following way:
	 *
	 * <pre>
	 * SELECT soc.soc_code,
	 *         hlgt.hlgt_code,
	 *         hlt.hlt_code,
	 *         pt.pt_code,
	 *         llt.llt_code,
	 *         llt.llt_name,
	 *         pt.pt_name,
	 *         hlt.hlt_name,
	 *         hlgt.hlgt_name,
	 *         soc.soc_name
	 *    FROM meddra_soc soc
	 *         INNER JOIN mdhier h
	 *         ...
	 * </pre>
	 *
	 * The query must take the term text as its single input parameter, defined by '<tt>?</tt>'.
	 *
	 * @param meddraCodesForTerm The specified query as described above
	 * @return The number of coded terms automatically
	 */
	public int autoEncode(String meddraCodesForTerm) {
		int i = 1;
		int counter = 0;
		cancel = false;
		Configuration config = Configuration.getInstance();
		Message.setActionStr(config.getLocalization("AutoCodingAction"));
		Message.log(config.getLocalization("AutoCodingStarted"));
		ResultSet rsTerms = Database
				.query(Database.getStatement(),
						"SELECT tmp_id, invest_txt_clean_1, invest_txt_clean_2, invest_txt_clean_3 ,invest_txt FROM temp WHERE llt_code IS NULL");
		ResultSet rsCount = Database.query(Database.getStatement(), "SELECT COUNT(*) FROM temp WHERE llt_code IS NULL");
		try {
			rsCount.next();
			Message.setActionProgressMax(rsCount.getInt(1));
			PreparedStatement psMeddraCodesForTerm = Database.prepareStatement(meddraCodesForTerm);
			PreparedStatement psSetMeddraCodes = Database
					.prepareStatement("UPDATE temp SET llt_code = ?, pt_code = ?, hlt_code = ?, hlgt_code = ?, soc_code = ?, meddra_version = ? WHERE tmp_id = ?");
			while (rsTerms.next() && !cancel) {
				Message.setActionProgress(i++);
				String term1 = rsTerms.getString("invest_txt_clean_1");
				String term2 = rsTerms.getString("invest_txt_clean_2");
				String term3 = rsTerms.getString("invest_txt_clean_3");

				// The lookup text is the cleaned parts joined by single spaces, skipping null
				// parts. For example, "head", null and "pain" become "head pain". The first part
				// must not be null.
				StringBuilder term = new StringBuilder(term1);

				if (term2 != null) {
					term.append(" " + term2);
				}
				if (term3 != null) {
					term.append(" " + term3);
				}

				psMeddraCodesForTerm.setString(1, term.toString());
				ResultSet rsLlt = psMeddraCodesForTerm.executeQuery();
				// Only the first matching row is used. The query's columns 1 to 5 (SOC to LLT) are
				// written in reverse order into the update's parameters 1 to 5 (LLT to SOC).
				if (rsLlt.next()) {
					psSetMeddraCodes.setInt(1, rsLlt.getInt(5));
					psSetMeddraCodes.setInt(2, rsLlt.getInt(4));
					psSetMeddraCodes.setInt(3, rsLlt.getInt(3));
					psSetMeddraCodes.setInt(4, rsLlt.getInt(2));
					psSetMeddraCodes.setInt(5, rsLlt.getInt(1));
					// The version is stored as "<version string> <language>".
					psSetMeddraCodes.setString(6, Database.getMeddraVersionStr() + " " + Database.getMeddraVersionLang());
					// Matches the tmp_id of the current term row, so only that row of temp is
					// updated.
					psSetMeddraCodes.setInt(7, rsTerms.getInt(1));
					psSetMeddraCodes.executeUpdate();
					Message.fireUpdateDataRecord(new DataRecord(rsTerms.getInt(1), rsTerms.getString(5), true, "", "", "", rsLlt.getInt(5), rsLlt.getString(6), rsLlt.getString(7)));
					counter++;
				}
			}
		} catch (SQLException e) {
			Message.error(e, config.getLocalization("AutoCoding"), config.getLocalization("DatabaseError"));
		}
		Message.log(config.getLocalization("AutoCodingFinished"));
		return counter;
	}

	/**
	 * This method carries out the export procedure of the current <tt>temp</tt> table to a file in the specified file format.
	 *
	 * @param exp The {@link Exporter} object that is responsible for saving the pairs to disk
	 */
	public void saveToFile(Exporter exp) {
		cancel = false;
		Configuration config = Configuration.getInstance();
		try {
			Statement st = Database.getStatement();
			ResultSet rs = Database.query(st, "SELECT COUNT(*) FROM temp");
			int progress = 0;
			try {
				// A failure to count rows is only reported; the export still runs, just without a
				// progress maximum.
				rs.next();
				Message.setActionStr(config.getLocalization("ExportAction"));
				Message.setActionProgressMax(rs.getInt(1));
			} catch (SQLException e) {
				Message.error(e, config.getLocalization("Export"), config.getLocalization("DatabaseError"));
			}
			// The stored field names are the '|'-joined header. Their first four become the export
			// headers.
			String[] tmpFieldNamesAr = Database.getFieldNames().split("\\|");
			exp.prepareFile(tmpFieldNamesAr[0], tmpFieldNamesAr[1], tmpFieldNamesAr[2], tmpFieldNamesAr[3]);
			rs = Database
					.query(
							st,
							"SELECT temp.id1, temp.id2, temp.id3, temp.invest_txt, temp.meddra_version, llt.llt_code, pt.pt_code, hlt.hlt_code, hlgt.hlgt_code, soc.soc_code, llt.llt_name, pt.pt_name, hlt.hlt_name, hlgt.hlgt_name, soc.soc_name FROM temp"
									+ " LEFT OUTER JOIN meddra_llt llt ON temp.llt_code = llt.llt_code" + " LEFT OUTER JOIN meddra_pt pt ON temp.pt_code = pt.pt_code"
									+ " LEFT OUTER JOIN meddra_hlt hlt ON temp.hlt_code = hlt.hlt_code" + " LEFT OUTER JOIN meddra_hlgt hlgt ON temp.hlgt_code = hlgt.hlgt_code"
									+ " LEFT OUTER JOIN meddra_soc soc ON temp.soc_code = soc.soc_code");
			try {
				while (rs.next() && !cancel) {
					progress++;
					Message.setActionProgress(progress);
					// The fifteen columns are passed in query order: ids, text, version, the five
					// codes from LLT up to SOC, then the five names in the same order. The LEFT
					// OUTER JOINs keep uncoded rows, whose codes and names come back null.
					exp.writeDataRecord(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8),
							rs.getString(9), rs.getString(10), rs.getString(11), rs.getString(12), rs.getString(13), rs.getString(14), rs.getString(15));
				}
			} catch (SQLException e) {
				Message.error(e, config.getLocalization("Export"), config.getLocalization("DatabaseError"));
			} finally {
				exp.closeFile();
			}
		} catch (IOException e) {
			Message.error(e, config.getLocalization("Export"), config.getLocalization("FileWriteError"));
		}
		Message.clearAction();

	}

	/**
	 * Sets the flag polled by the long-running loops. Every operation except loadDict clears it
	 * when it starts.
	 */
	public void stop() {
		Message.debug("cancel -> true");
		cancel = true;
	}

	/**
	 * Opens an object stream on a dictionary file that only resolves the classes making up {@link DictClass}.
	 */
	private static ObjectInputStream openDictStream(InputStream in) throws IOException {
		// Each class descriptor in the stream passes through resolveClass before it is loaded, so
		// a dictionary file naming any other class fails with InvalidClassException. The catch
		// block in the caller then reports it as an import or load error.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isDictClassType(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in dictionary file");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Accepts a class name only if it is DictClass, one of its superclasses, or the declared type
	 * of a field in any of those classes, or a superclass of such a type. Field types are not
	 * followed any further, so a class reachable only through a field's own fields is not
	 * accepted.
	 */
	private static boolean isDictClassType(String name) {
		for (Class<?> c = DictClass.class; c != null; c = c.getSuperclass()) {
			if (c.getName().equals(name)) {
				return true;
			}
			for (Field field : c.getDeclaredFields()) {
				for (Class<?> t = field.getType(); t != null; t = t.getSuperclass()) {
					if (t.getName().equals(name)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
