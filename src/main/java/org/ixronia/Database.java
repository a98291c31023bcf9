package org.ixronia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.ixronia.dataformat.DataType;
import org.ixronia.event.DBLoadedEvent;

/**
 * Static access to the one embedded HSQLDB connection and every table of the program. Methods
 * report SQLException through Message.error instead of throwing, and return a fallback value such
 * as null, 0, -1, NOVERSION or false.
 */
public class Database {
	/** Name der Datenbank */
	public static final String DBNAME = "mctdb";

	/** Versionsnummer f&uuml;r "keine Version" */
	public static final int NOVERSION = -1;

	/** Verbindungsobjekt */
	private static Connection conn;

	/** Merker, ob die Datenbank MedDRA-Daten enth&auml;lt */
	private static boolean meddraLoaded;

	/** aktive Sprache */
	private static String version_lang;

	/** aktive Version */
	private static String version_str;

	/** Name des ausgew&auml;hlten W&ouml;rterbuchs f&uuml;r den automatischen Dekodierer */
	private static String dictName;

	/**
	 * Vorbereitete, wiederverwendbare PreparedStatements f&uuml;r Insert in MedDRA-Tabellen (zus&auml;tzlich zu den
	 * "normalen" Statements der Tabellen <code>dict</code>, <code>config</code> und
	 * <code>temp</code>, die nicht vorbereitet werden).
	 */
	private static PreparedStatement[] psInsertMeddraData;

	/**
	 * Vorbereitetes, wiederverwendbares PreparedStatement f&uuml;r Insert in <code>temp</code> f&uuml;r
	 * Datens&auml;tze ohne LLT-Zuordnung
	 */
	private static PreparedStatement psInsertUncodedData;

	/**
	 * Vorbereitetes, wiederverwendbares PreparedStatement f&uuml;r Insert in <code>temp</code> f&uuml;r
	 * Datens&auml;tze mit LLT-Zuordnung.
	 */
	private static PreparedStatement psInsertPartialCodedData;

	// Verhindert die Instanziierung der Klasse
	private Database() {
	}

	/**
	 * Setzt die aktive Version auf die &uuml;bergebene ID.
	 * 
	 * @param versionId
	 *            die ID der aktiven MedDRA-Version
	 */
	public static void setMeddraVersionLoaded(int versionId) {
		// The ID is written to config first, then the cached version string and language are
		// reloaded from meddra_versions. getMeddraVersionId() without arguments relies on those
		// cached values.
		Statement st = getStatement();

		// Aktive Version in DB speichern
		update(st, "UPDATE config SET value = '" + versionId + "' WHERE option = 'selected_version'");

		// aktive Version verlinken
		version_str = getMeddraVersionStr(versionId);
		version_lang = getMeddraVersionLang(versionId);

		Message.debug(version_str + " " + version_lang);
	}

	/**
	 * Liefert den String der MedDRA-Sprache der aktiven Version.
	 * 
	 * @return MedDRA-Sprache der aktiven Version
	 */
	public static String getMeddraVersionLang() {
		return version_lang;
	}

	/**
	 * Liefert den String der MedDRA-Sprache der Version, die der &uuml;bergebenen ID entspricht.
	 * 
	 * @param versionId
	 *            ID der MedDRA-Version
	 * @return MedDRA-Sprache der Version
	 */
	public static String getMeddraVersionLang(int versionId) {
		// If no version has this ID, reading the column fails, the error is logged and null is
		// returned.
		ResultSet rs = query(getStatement(), "SELECT version_lang FROM meddra_versions WHERE version_id = " + versionId);
		try {
			rs.next();
			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return null;
	}

	/**
	 * Liefert den String der MedDRA-Version der aktiven Version.
	 * 
	 * @return MedDRA-Version der aktiven Version
	 */
	public static String getMeddraVersionStr() {
		return version_str;
	}

	/**
	 * Liefert den String der MedDRA-Version, die der &uuml;bergebenen ID entspricht.
	 * 
	 * @param versionId
	 *            die ID der gew&uuml;nschten MedDRA-Version
	 * @return String der gew&uuml;nschten MedDRA-Version
	 */
	public static String getMeddraVersionStr(int versionId) {
		ResultSet rs = query(getStatement(), "SELECT version_str FROM meddra_versions WHERE version_id = " + versionId);
		try {
			rs.next();
			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return null;
	}

	/**
	 * Liefert den Name des aktiven W&ouml;rterbuchs.
	 * 
	 * @return Name des aktiven W&ouml;rterbuchs oder <code>null</code>, falls kein W&ouml;rterbuch vorhanden
	 */
	public static String getDictName() {
		return dictName;
	}

	/**
	 * Setzt den Namen des aktiven W&ouml;rterbuchs.
	 * 
	 * @param dictName
	 *            der Name des aktiven W&ouml;rterbuchs
	 */
	public static void setDictName(String dictName) {
		// The field and the persisted selected_dict always change together; null is stored as ''.
		Database.dictName = dictName;
		setSelectedDict(dictName);
	}

	/**
	 * Fragt den Namen des Standard-W&ouml;rterbuchs ab, das der &uuml;bergebenen Version des MedDRA-W&ouml;rterbuchs
	 * zugeordnet ist.
	 * 
	 * @param versionId
	 *            die ID der MedDRA-Version, deren Standard-W&ouml;rterbuch ermittelt werden soll
	 * @return der Name des Standard-W&ouml;rterbuchs
	 */
	public static String getDefaultDict(int versionId) {
		// Joins on dict_default. If the version has no default dictionary, there is no row, the
		// error is logged and null is returned.
		ResultSet rs =
				query(getStatement(), "SELECT dict_str FROM meddra_dicts d, meddra_versions v WHERE v.version_id = d.version_id AND v.version_id = "
						+ versionId
						+ " AND d.dict_id = v.dict_default");
		try {
			rs.next();
			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return null;
	}

	/**
	 * Setzt das &uuml;bergebene W&ouml;rterbuch als Standard-W&ouml;rterbuch der aktiven MedDRA-Version.
	 * 
	 * @param dictName
	 *            der Name des W&ouml;rterbuchs
	 */
	public static void setDefaultDict(String dictName) {
		ResultSet rs =
				query(getStatement(), "SELECT dict_id FROM meddra_dicts WHERE version_id = " + getMeddraVersionId()
						+ " AND dict_str = '"
						+ checkSqlStr(dictName) + "'");
		try {
			// For an unknown dictionary name there is no row, so getInt throws. The error is
			// logged and dict_default stays unchanged.
			rs.next();
			int dictId = rs.getInt(1);
			update(getStatement(), "UPDATE meddra_versions SET dict_default = " + dictId + " WHERE version_id = "
					+ getMeddraVersionId());
		}
		catch (SQLException e) {
			Message.error(e);
		}
	}

	/**
	 * Erstellt ein neues W&ouml;rterbuch.
	 * 
	 * @param dictName
	 *            der Name des neuen W&ouml;rterbuchs
	 */
	public static void createDict(String dictName) {
		Statement st = getStatement();
		// The dictionary is attached to the active MedDRA version; with none loaded, version_id is
		// NOVERSION (-1).
		update(st, "INSERT INTO meddra_dicts (dict_str, version_id) VALUES ('" + checkSqlStr(dictName) + "', "
				+ getMeddraVersionId() + ")");
	}

	/**
	 * L&ouml;scht das angegebene W&ouml;rterbuch.
	 * 
	 * @param dictName
	 *            der Name des W&ouml;rterbuchs
	 */
	public static void delDict(String dictName) {
		update(getStatement(), "DELETE FROM meddra_dicts WHERE version_id = " + getMeddraVersionId()
				+ " AND dict_str = '" + checkSqlStr(dictName) + "'");
	}

	/**
	 * Benennt das W&ouml;rterbuch um.
	 * 
	 * @param dictName
	 *            der alte Name des W&ouml;rterbuchs
	 * @param newDictName
	 *            der neue Name des W&ouml;rterbuchs
	 */
	public static void renameDict(String dictName, String newDictName) {
		update(getStatement(), "UPDATE meddra_dicts SET dict_str = '" + checkSqlStr(newDictName) + "' WHERE version_id = " + getMeddraVersionId()
				+ " AND dict_str = '" + checkSqlStr(dictName) + "'");
	}

	/**
	 * Setzt, welches W&ouml;rterbuch beim n&auml;chsten Start des Programms zuerst geladen wird
	 * 
	 * @param dictName
	 *            Name des W&ouml;rterbuchs in der Datenbank
	 */
	public static void setSelectedDict(String dictName) {
		// Persisted so that init can reselect this dictionary on the next start.
		update(getStatement(), "UPDATE config SET value = '" + checkSqlStr(dictName)
				+ "' WHERE option = 'selected_dict'");
	}

	/**
	 * Fragt ab, ob das &uuml;bergebene W&ouml;rterbuch das Standard-W&ouml;rterbuch der aktiven MedDRA-Version ist.
	 * 
	 * @param dictName
	 *            Name des W&ouml;rterbuchs
	 * @return <code>true</code>, falls es ein Standard-W&ouml;rterbuch ist
	 */
	public static boolean isDefaultDict(String dictName) {
		ResultSet rs =
				query(getStatement(), "SELECT COUNT(*) FROM meddra_versions v, meddra_dicts d WHERE v.version_id = d.version_id AND v.version_id = "
						+ getMeddraVersionId()
						+ " AND d.dict_str = '" + checkSqlStr(dictName) + "' AND v.dict_default = d.dict_id");
		try {
			rs.next();
			// COUNT(*) always yields one row. The result is true only if the name is the default
			// of the active version.
			if (rs.getInt(1) > 0) {
				Message.debug("isDefaultDict(): true");
				return true;
			}
			Message.debug("isDefaultDict(): false");
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return false;
	}

	/**
	 * Pr&uuml;ft, ob das W&ouml;rterbuch bereits existiert.
	 * 
	 * @param dictName
	 *            Name des W&ouml;rterbuchs
	 * @return <code>true</code>, falls das W&ouml;rterbuch bereits existiert
	 */
	public static boolean dictExists(String dictName) {
		ResultSet rs =
				query(getStatement(), "SELECT COUNT(*) FROM meddra_dicts WHERE version_id = " + getMeddraVersionId()
						+ " AND dict_str = '" + checkSqlStr(dictName) + "'");
		try {
			rs.next();
			if (rs.getInt(1) > 0) {
				Message.debug("dictExists(): true");
				return true;
			}
			Message.debug("dictExists(): false");
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return false;
	}

	/**
	 * Liefert ein von {@link #conn} erzeugtes Objekt vom Typ {@link java.sql.Statement}.
	 * 
	 * @return das Objekt vom Typ {@link java.sql.Statement}
	 */
	public static Statement getStatement() {
		// Each call creates a new Statement on the shared connection.
		try {
			return conn.createStatement();
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return null;
	}

	/**
	 * Liefert ein von {@link #conn} erzeugtes Objekt vom Typ {@link java.sql.PreparedStatement}.
	 * 
	 * @return das Objekt vom Typ {@link java.sql.PreparedStatement}
	 */
	public static PreparedStatement prepareStatement(String sql) {
		try {
			return conn.prepareStatement(sql);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return null;
	}

	/**
	 * F&uuml;hrt die &uuml;bergebene Query aus und liefert das Ergebnis.
	 * 
	 * @param st
	 *            das Statement, das ausgef&uuml;hrt werden soll
	 * @param sql
	 *            die auszuf&uuml;hrende Query
	 * @return das Abfrage-Ergebnis
	 */
	public static ResultSet query(Statement st, String sql) {
		// Returns null when the query fails; the error has already gone to Message.error.
		try {
			return st.executeQuery(sql);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return null;
	}

	/**
	 * F&uuml;hrt das &uuml;bergebene update-Statement aus und liefert das Ergebnis.
	 * 
	 * @param st
	 *            das Statement, das ausgef&uuml;hrt werden soll
	 * @param sql
	 *            das auszuf&uuml;hrende update-Statement
	 * @return das Abfrage-Ergebnis
	 */
	public static int update(Statement st, String sql) {
		// Returns 0 on failure, the same value as an update that matched no rows.
		try {
			return st.executeUpdate(sql);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return 0;
	}

	/**
	 * L&ouml;scht alle bisher importierten Daten und setzt die ID-Z&auml;hlung auf 1 zur&uuml;ck.
	 */
	public static void clearTemp() {
		Message.setActionStr(Configuration.getInstance().getLocalization("DeleteTemporaryDataAction"));
		Statement st = getStatement();
		update(st, "DELETE FROM temp");
		// Runs after the DELETE, so the next imported row gets tmp_id 1 again. insertIntoTempTable
		// reads the new row's ID with MAX(tmp_id).
		update(st, "ALTER TABLE temp ALTER COLUMN tmp_id RESTART WITH 1");
	}

	/**
	 * Initialisiert die Datenbank-Verbindung und erstellt die Tabellen bei Bedarf.
	 */
	public static void init() {
		Configuration config = Configuration.getInstance();
		Message.debug("db.init()");
		try {
			Class.forName("org.hsqldb.jdbcDriver");
			// Embedded HSQLDB database at data/mctdb relative to the working directory, user sa
			// with an empty password.
			conn = DriverManager.getConnection("jdbc:hsqldb:data/" + DBNAME, "sa", "");
		}
		catch (SQLException e) {
			// Fehler wegen doppelter DB-Verbindung
			MessageBox mb = new MessageBox(new Shell(SWT.MIN), SWT.ICON_ERROR);
			// Shown for every SQLException from getConnection; the program then ends with exit
			// status 0.
			mb.setText(config.getLocalization("Error"));
			mb.setMessage(config.getLocalization("AlreadyRunning"));
			mb.open();

			System.exit(0);
		}
		catch (ClassNotFoundException e) {
			Message.error(e);
		}

		Message.setActionStr(config.getLocalization("CreateTablesAction"));
		Statement st = getStatement();

		// Tabelle, die die Daten enth&auml;lt, die importiert wurden
		update(st, "CREATE TABLE temp (" +
				"tmp_id INT IDENTITY NOT NULL, " +
				"id1 VARCHAR(25) NOT NULL, " +
				"id2 VARCHAR(25) NOT NULL, " +
				"id3 VARCHAR(25) NOT NULL, " +
				"invest_txt VARCHAR(255) NOT NULL, " +
				"invest_txt_clean_1 VARCHAR(255) NOT NULL, " +
				"invest_txt_clean_2 VARCHAR(255), " +
				"invest_txt_clean_3 VARCHAR(255), " +
				"meddra_version VARCHAR(25), " +
				"llt_code INT, " +
				"pt_code INT, " +
				"hlt_code INT, " +
				"hlgt_code INT, " +
				"soc_code INT" +
				") ");
		update(st, "CREATE INDEX idx_llt_code ON temp(llt_code)");
		update(st, "CREATE INDEX idx_pt_code ON temp(pt_code)");

		// Tabelle, die Infos zu den installierten MedDRA-Versionen enth&auml;lt
		update(st, "CREATE TABLE meddra_versions (" +
				"version_id INT  IDENTITY NOT NULL, " +
				"version_str VARCHAR(8) NOT NULL, " +
				"version_lang VARCHAR(20) NOT NULL, " +
				"dict_default INT" +
				") ");

		// Tabelle, die Infos zu den W&ouml;rterb&uuml;chern enth&auml;lt
		update(st, "CREATE TABLE meddra_dicts (" +
				"dict_id INT IDENTITY NOT NULL, " +
				"version_id INT, " +
				"dict_str VARCHAR(50) NOT NULL" +
				") ");
		update(st, "CREATE INDEX version_id ON meddra_dicts(version_id)");

		// Tabelle, die Konfigurationsdaten enth&auml;lt
		update(st, "CREATE TABLE config (option VARCHAR(20) NOT NULL, value VARCHAR(1024) NOT NULL, PRIMARY KEY (option))");

		// Struktur der MedDRA-Daten erzeugen
		createMeddraTables();

		ResultSet rs = query(getStatement(), "SELECT value FROM config WHERE option = 'selected_version'");

		try {
			// selected_version must be read and applied before selected_dict.
			// setMeddraLoaded(true) fires DBLoadedEvent with the version string and language, and
			// the dictionary block below only acts once meddraLoaded is true.
			if (rs.next()) {
				if (rs.getInt(1) > NOVERSION) {
					// The value column is VARCHAR, so getInt converts the stored text. NOVERSION
					// is kept as '-1', and only a stored ID above -1 marks MedDRA data as loaded.
					setMeddraVersionLoaded(rs.getInt(1));
					setMeddraLoaded(true);
				}
			}
			else {
				// On first start the option row is created, so later UPDATEs on selected_version
				// have a row to change. The primary key on option would reject a second row.
				update(getStatement(), "INSERT INTO config (option, value) VALUES ('selected_version', '" + NOVERSION
						+ "')");
			}
		}
		catch (SQLException e) {
			Message.error(e);
		}

		rs = query(getStatement(), "SELECT value FROM config WHERE option = 'selected_dict'");

		try {
			if (rs.next()) {
				if (meddraLoaded) {
					Message.debug("selected_dict: " + rs.getString(1));
					// setDictName also writes the name back into config, which rewrites the value
					// just read.
					setDictName(rs.getString(1));
				}
			}
			else {
				// Stored as an empty string because value is NOT NULL. setSelectedDict turns a
				// null name into '' as well.
				update(getStatement(), "INSERT INTO config (option, value) VALUES ('selected_dict', '')");
			}
		}
		catch (SQLException e) {
			Message.error(e);
		}

		rs = query(getStatement(), "SELECT COUNT(*) FROM config WHERE option = 'fieldnames'");
		try {
			rs.next();
			// COUNT(*) always returns one row, so the count is tested rather than next(). The
			// empty value lets saveFieldNames use a plain UPDATE.
			if (rs.getInt(1) == 0) {
				update(getStatement(), "INSERT INTO config (option, value) VALUES ('fieldnames', '')");
			}
		}
		catch (SQLException e) {
			Message.error(e);
		}
	}

	/**
	 * Erstellt die f&uuml;r die Speicherung der MedDRA-Daten notwendigen Tabellen.
	 */
	public static void createMeddraTables() {
		Statement st = getStatement();

		// Tabelle, die die SOC-Daten enth&auml;lt
		update(st, "CREATE TABLE meddra_soc (" +
				"soc_code INT NOT NULL, " +
				"soc_name VARCHAR(255) NOT NULL, " +
				"PRIMARY KEY (soc_code)" +
				")");

		// Tabelle, die die HLGT-Daten enth&auml;lt
		update(st, "CREATE TABLE meddra_hlgt (" +
				"hlgt_code INT NOT NULL, " +
				"hlgt_name VARCHAR(255) NOT NULL, " +
				"PRIMARY KEY (hlgt_code)" +
				")");

		// Tabelle, die die HLT-Daten enth&auml;lt
		update(st, "CREATE TABLE meddra_hlt (" +
				"hlt_code INT NOT NULL, " +
				"hlt_name VARCHAR(255) NOT NULL, " +
				"PRIMARY KEY (hlt_code)" +
				")");

		// Tabelle, die die PT-Daten enth&auml;lt
		update(st, "CREATE TABLE meddra_pt (" +
				"pt_code INT NOT NULL, " +
				"pt_name VARCHAR(255) NOT NULL, " +
				"PRIMARY KEY (pt_code)" +
				")");
		update(st, "CREATE INDEX ptcode ON meddra_pt(pt_code)");

		// Tabelle, die die LLT-Daten enth&auml;lt
		update(st, "CREATE TABLE meddra_llt (" +
				"llt_code INT NOT NULL, " +
				"llt_name VARCHAR_IGNORECASE(255) NOT NULL, " +
				"pt_code INT NOT NULL, " +
				"llt_currency BOOLEAN NOT NULL, " +
				"PRIMARY KEY (llt_code)" +
				")");
		update(st, "CREATE INDEX pt_code ON meddra_llt(pt_code)");
		update(st, "CREATE INDEX llt_code ON meddra_llt(llt_code)");
		update(st, "CREATE INDEX llt_name ON meddra_llt(llt_name)");

		// Tabellen f&uuml;r die Verlinkung der Hierarchieebenen
		update(st, "CREATE TABLE meddra_soc_hlgt (" +
				"soc_code INT NOT NULL, " +
				"hlgt_code INT NOT NULL, " +
				"PRIMARY KEY (soc_code, hlgt_code))");
		update(st, "CREATE TABLE meddra_hlgt_hlt (" +
				"hlgt_code INT NOT NULL, " +
				"hlt_code INT NOT NULL, " +
				"PRIMARY KEY (hlgt_code, hlt_code))");
		update(st, "CREATE TABLE meddra_hlt_pt (" +
				"hlt_code INT NOT NULL, " +
				"pt_code INT NOT NULL, " +
				"PRIMARY KEY (hlt_code, pt_code))");

		// Verlinkungsdaten der MedDRA-Hierarchie
		update(st, "CREATE TABLE meddra_mdhier (" +
				"id INT IDENTITY NOT NULL, " +
				"pt_code INT NOT NULL, " +
				"hlt_code INT, " +
				"hlgt_code INT, " +
				"soc_code INT, " +
				"p BOOLEAN" +
				") ");
		update(st, "CREATE INDEX ptp ON meddra_mdhier(pt_code, p)");
		update(st, "CREATE INDEX p ON meddra_mdhier(p)");

		// Tabelle mit den W&ouml;rterbuch-Eintr&auml;gen
		update(st, "CREATE TABLE dict (" +
				"dict_term VARCHAR(255) NOT NULL, " +
				"llt_code INT NOT NULL, " +
				"PRIMARY KEY (dict_term)" +
				")");
	}

	/**
	 * L&ouml;scht alle Tabellen.
	 */
	@Deprecated
	public static void reset() {
		// The MedDRA tables go first through delMeddraTables, then the version, dictionary, temp
		// and config tables.
		delMeddraTables();

		Statement st = getStatement();

		update(st, "DROP TABLE meddra_versions");
		update(st, "DROP TABLE meddra_dicts");
		update(st, "DROP TABLE temp");
		update(st, "DROP TABLE config");
	}

	/**
	 * L&ouml;scht alle Tabellen mit den MedDRA-Daten.
	 */
	public static void delMeddraTables() {
		String[] tables =
		{
				"meddra_hlgt",
				"meddra_hlgt_hlt",
				"meddra_hlt",
				"meddra_hlt_pt",
				"meddra_llt",
				"meddra_pt",
				"meddra_soc",
				"meddra_soc_hlgt",
				"meddra_mdhier",
				"dict"
		};

		Statement st = getStatement();

		for (int i = 0; i < tables.length; i++) {
			// Each DROP runs on its own, so a missing table is logged and the loop still drops the
			// others. dict is dropped too, so its entries are lost.
			update(st, "DROP TABLE " + tables[i]);
		}
	}

	/**
	 * L&ouml;scht alle W&ouml;rterb&uuml;cher für die &uuml;bergebene Version des MedDRA-W&ouml;rterbuchs.
	 * 
	 * @param versionId
	 *            die ID des MedDRA-W&ouml;rterbuchs, dessen W&ouml;rterb&uuml;cher gel&ouml;scht werden sollen
	 */
	public static void delDicts(int versionId) {
		update(getStatement(), "DELETE FROM meddra_dicts WHERE version_id = " + versionId);
	}

	/**
	 * L&ouml;scht den Inhalt der Tabelle <code>dict</code>.
	 */
	public static void clearDict() {
		update(getStatement(), "DELETE FROM dict");
	}

	/**
	 * L&ouml;scht alle Tabellen mit MedDRA-Daten und erstellt sie neu.
	 */
	public static void resetMeddraTables() {
		// Drops and recreates the MedDRA tables empty, dict included.
		delMeddraTables();
		createMeddraTables();
	}

	/**
	 * Liefert die installierten MedDRA-Versionen in der &uuml;bergebenen Sprache.
	 * 
	 * @param lang
	 *            die Sprache, f&uuml;r die die Versionen geliefert werden (oder <code>null</code>)
	 * @return alle installierten MedDRA-Versionen in der &uuml;bergebenen Sprache
	 */
	public static ResultSet getMeddraVersions(String lang) {
		Statement st = getStatement();

		// A null language drops the WHERE clause, so versions of every language are listed.
		String whereCond = lang == null ? "" : " WHERE version_lang = '" + checkSqlStr(lang) + "'";

		ResultSet rs =
				query(st, "SELECT version_id, version_str FROM meddra_versions" + whereCond
						+ " ORDER BY version_str ASC");
		return rs;
	}

	/**
	 * Liefert alle installierten MedDRA-Versionen in allen installierten Sprachen.
	 * 
	 * @return alle installierten MedDRA-Versionen
	 */
	public static ResultSet getMeddraVersions() {
		Statement st = getStatement();
		String sql =
				"SELECT version_lang, version_str, version_id FROM meddra_versions ORDER BY version_lang ASC, version_str ASC";
		return query(st, sql);
	}

	/**
	 * Liefert Anzahl installierter MedDRA-Versionen
	 * 
	 * @return Anzahl installierter MedDRA-Versionen
	 */
	public static int getMeddraVersionsCount() {
		Statement st = getStatement();
		String sql = "SELECT COUNT(*) FROM meddra_versions";

		ResultSet rs = query(st, sql);
		try {
			rs.next();
			return rs.getInt(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return 0;
	}

	/**
	 * Liefert die installierten Sprachen
	 * 
	 * @return alle installierten Sprachen der MedDRA-Versionen
	 */
	public static ResultSet getMeddraLanguages() {
		Statement st = getStatement();
		ResultSet rs = query(st, "SELECT DISTINCT version_lang FROM meddra_versions ORDER BY version_lang ASC");
		return rs;
	}

	/**
	 * Liefert die installierten W&ouml;rterb&uuml;cher der aktuellen Version des MedDRA-W&ouml;rterbuchs.
	 * 
	 * @return alle installierten W&ouml;rterb&uuml;cher
	 */
	public static ResultSet getDicts() {
		Statement st = getStatement();

		ResultSet rs =
				query(st, "SELECT dict_str FROM meddra_dicts WHERE version_id = " + getMeddraVersionId()
						+ " ORDER BY dict_str ASC");
		return rs;
	}

	/**
	 * Liefert die ID der aktiven MedDRA-Version
	 * 
	 * @return die ID der aktiven MedDRA-Version
	 */
	public static int getMeddraVersionId() {
		// The ID is looked up again from the cached version string and language on every call.
		// Without loaded data it is NOVERSION (-1), and dictionary queries then filter on
		// version_id = -1.
		if (isMeddraLoaded()) {
			return getMeddraVersionId(getMeddraVersionStr(), getMeddraVersionLang());
		}
		else {
			return NOVERSION;
		}
	}

	/**
	 * Liefert die ID der Version mit dem &uuml;bergebenen Namen und der &uuml;bergebenen Sprache.
	 * 
	 * @param versionStr
	 *            Name der MedDRA-Version
	 * @param langStr
	 *            Sprache der MedDRA-Version
	 * @return die ID der Version mit dem &uuml;bergebenen Namen und der &uuml;bergebenen Sprache oder
	 *         {@link #NOVERSION} bei Fehler
	 */
	public static int getMeddraVersionId(String versionStr, String langStr) {
		Statement st = getStatement();

		// Both sides are lowered, so the match ignores case. checkSqlStr runs before toLowerCase,
		// so a null argument becomes '' instead of throwing. If several rows match, the first one
		// returned is used.
		ResultSet rs =
				query(st, "SELECT version_id FROM meddra_versions WHERE LOWER(version_str) = '"
						+ checkSqlStr(versionStr).toLowerCase() + "' AND LOWER(version_lang) = '"
						+ checkSqlStr(langStr).toLowerCase()
						+ "'");
		try {
			if (!rs.next()) {
				return NOVERSION;
			}
			return rs.getInt(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}

		return NOVERSION;
	}

	/**
	 * Gibt an, ob sich in der Datenbank MedDRA-Daten befinden
	 * 
	 * @param meddraLoaded
	 *            Wenn <code>true</code>, wird ein {@link DBLoadedEvent} mit den Informationen zur Datenbank
	 *            ausgel&ouml;st; sonst wird die aktive Version zur&uuml;ckgesetzt.
	 */
	public static void setMeddraLoaded(boolean meddraLoaded) {
		Database.meddraLoaded = meddraLoaded;
		if (!meddraLoaded) {
			// Unloading resets selected_version to NOVERSION. It also clears selected_dict,
			// because setDictName writes through setSelectedDict.
			update(getStatement(), "UPDATE config SET value = '" + NOVERSION
					+ "' WHERE option = 'selected_version'");
			version_str = null;
			version_lang = null;
			setDictName(null);
			Message.fireDBLoaded(new DBLoadedEvent());
		}
		else {
			int[] info = getDbInfo();
			// Passes the first five counts (SOC, HLGT, HLT, PT, LLT); info[5] is not part of the
			// event. The version string and language must already be cached, as init and
			// setMeddraVersionLoaded ensure.
			Message.fireDBLoaded(new DBLoadedEvent(getMeddraVersionStr(), getMeddraVersionLang(),
					String.valueOf(info[0]), String.valueOf(info[1]), String.valueOf(info[2]),
					String.valueOf(info[3]), String.valueOf(info[4])));
		}
	}

	/**
	 * Fragt ab, ob sich in der Datenbank MedDRA-Daten befinden
	 * 
	 * @return <code>true</code>, wenn sich in der Datenbank MedDRA-Daten befinden
	 */
	public static boolean isMeddraLoaded() {
		return meddraLoaded;
	}

	/**
	 * Liefert alle MedDRA-Items der gew&uuml;nschten Art, die zum &uuml;bergebenen Item der n&auml;chsth&ouml;heren
	 * Ebene geh&ouml;rt.
	 * 
	 * @param dt
	 *            die Ebene, deren Items geliefert werden sollen
	 * @param parentCode
	 *            der Code des ausgew&auml;hlten Items der n&auml;chsth&ouml;heren Ebene
	 * @return alle MedDRA-Items der gew&uuml;nschten Art, die zum &uuml;bergebenen Item der n&auml;chsth&ouml;heren
	 *         Ebene geh&ouml;ren
	 */
	public static ResultSet getMeddraItems(DataType dt, int parentCode) {
		String layerName = null;
		String parentLayerName = null;
		String sql = null;

		layerName = dt.toString();

		Statement st = getStatement();

		if (dt.ordinal() > DataType.SOC.ordinal()) {
			// The parent layer is the DataType whose ordinal is one lower. The order SOC, HLGT,
			// HLT, PT, LLT in DataType is therefore what ties each level to its parent.
			parentLayerName = DataType.values()[dt.ordinal() - 1].toString();
		}

		if (dt.ordinal() == DataType.SOC.ordinal()) {
			// The top level has no parent, so parentCode is ignored for SOC.
			sql = "SELECT * FROM meddra_" + layerName;
		}
		else if (dt.ordinal() == DataType.LLT.ordinal()) {
			// LLT rows carry their pt_code directly, so no link table is joined. Only current LLTs
			// (llt_currency = true) are returned.
			sql =
					"SELECT * FROM meddra_" + layerName + " WHERE " + parentLayerName + "_code = " + parentCode
							+ " AND llt_currency = true ORDER BY " + layerName + "_name";
		}
		else {
			// Middle levels are reached through the link table named parent_layer. For HLT and
			// parent code c this is "SELECT * FROM meddra_hlt a, meddra_hlgt_hlt ref WHERE
			// a.hlt_code = ref.hlt_code AND hlgt_code = c ORDER BY hlt_name".
			sql =
					"SELECT * FROM meddra_" + layerName + " a, meddra_" + parentLayerName + "_" + layerName
							+ " ref WHERE a."
							+ layerName + "_code = ref." + layerName + "_code AND " + parentLayerName + "_code = "
							+ parentCode + " ORDER BY " + layerName + "_name";
		}

		ResultSet rs = query(st, sql);
		return rs;
	}

	/**
	 * Liefert einen DataRecord, der aus der Datenbank mit der &uuml;bergebenen ID ermittelt wird.
	 * 
	 * @param id
	 *            die ID des gew&uuml;nschten Datensatzes
	 * @return ein DataRecord mit dem Datensatz mit der &uuml;bergebenen ID
	 */
	public static DataRecord getDataRecord(int id) {
		String sql = "SELECT invest_txt, id1, id2, id3, llt_code FROM temp WHERE tmp_id = " + id;
		Statement st = getStatement();

		ResultSet rs = query(st, sql);
		DataRecord record = null;

		try {
			rs.next();
			// getInt returns 0 for a NULL llt_code, so lltCode > 0 separates coded from uncoded
			// rows.
			int lltCode = rs.getInt(5);
			record =
					new DataRecord(id, rs.getString(1), lltCode > 0, rs.getString(2), rs.getString(3),
							rs.getString(4), lltCode);
		}
		catch (SQLException e) {
			Message.error(e);
		}

		return record;
	}

	/**
	 * Liefert alle DataRecords, die als Ergebnis der Abfrage auf <code>temp</code> geliefert werden.
	 * 
	 * @param orderBy
	 *            das Feld, nach dem die DataRecords sortiert werden sollen; Wenn null, wird die Reihenfolge
	 *            der Datensätze in der Datenbank verwendet. Mögliche Werte: <code>invest_txt</code>, <code>id1</code>,
	 *            <code>id2</code>, <code>id3</code>, <code>pt_name</code>, <code>llt_name</code>
	 * @param descendingOrder
	 *            wenn <code>true</code>, wird absteigend sortiert
	 * @return ein ArrayList mit den DataRecords
	 */
	public static ArrayList<DataRecord> getDataRecords(String orderBy, boolean descendingOrder) {
		// The LEFT JOINs keep uncoded rows; their llt_name and pt_name come back as null.
		StringBuilder sql =
				new StringBuilder(
						"SELECT tmp_id, invest_txt, id1, id2, id3, llt_code,llt_name, pt_name FROM temp LEFT JOIN meddra_llt llt ON (llt.llt_code = temp.llt_code) LEFT JOIN meddra_pt pt ON (pt.pt_code = temp.pt_code)");
		if (orderBy != null) {
			sql.append(" ORDER BY ");
			// orderBy is appended as SQL text without quoting, so it must be one of the column
			// names listed in the Javadoc.
			sql.append(orderBy);
			if (descendingOrder)
				sql.append(" DESC");
		}

		Statement st = getStatement();

		ResultSet rs = query(st, sql.toString());
		ArrayList<DataRecord> records = new ArrayList<DataRecord>();

		try {
			while (rs.next()) {
				// A NULL llt_code reads as 0, and the record is then marked as uncoded.
				int lltCode = rs.getInt(6);
				records.add(new DataRecord(rs.getInt(1), rs.getString(2), lltCode > 0, rs.getString(3), rs.getString(4),
						rs.getString(5), lltCode, rs.getString(7), rs.getString(8)));
			}
		}
		catch (SQLException e) {
			Message.error(e);
		}

		return records;
	}

	/**
	 * &Auml;ndert einen Datensatz mit der &uuml;bergebenen ID, setzt also die &uuml;bergebene LLT.
	 * 
	 * @param id
	 *            die ID des zu ändernden Datensatzes
	 * @param llt
	 *            die LLT, die zugeordnet werden soll (<code>llt_code</code>)
	 */
	public static void setLltCode(int id, int llt) {
		String sql = "UPDATE temp SET llt_code = " + llt + " WHERE tmp_id = " + id;
		Statement st = getStatement();

		update(st, sql);
	}

	/**
	 * &Auml;ndert einen Datensatz mit der &uuml;bergebenen ID, setzt also die &uuml;bergebenen Codes.
	 * 
	 * @param id
	 *            die ID des zu ändernden Datensatzes
	 * @param llt
	 *            die LLT, die zugeordnet wurde
	 * @param pt
	 *            der PT, der zugeordnet wurde
	 * @param hlt
	 *            der HLT, der zugeordnet wurde
	 * @param hlgt
	 *            der HLGT, der zugeordnet wurde
	 * @param soc
	 *            der SOC, der zugeordnet wurde
	 */
	public static void setCodes(int id, int llt, int pt, int hlt, int hlgt, int soc) {
		// meddra_version is stored as the version string and language joined by one space, so V
		// and L give "V L". The active version must be set.
		String sql =
				"UPDATE temp SET llt_code = " + llt + ", pt_code = " + pt + ", hlt_code = " + hlt + ", hlgt_code = "
								+ hlgt + ", soc_code = " + soc + ", meddra_version = '" + getMeddraVersionStr() + " "
								+ getMeddraVersionLang()
								+ "' WHERE tmp_id = " + id;
		Statement st = getStatement();

		update(st, sql);
	}

	/**
	 * Liefert den <code>llt_code</code> der LLT mit der LLT-Bezeichnung <code>lltStr</code>.
	 * 
	 * @param lltStr
	 *            der <code>llt_name</code> der LLT
	 * @return der <code>llt_code</code> der LLT mit der LLT-Bezeichnung <code>lltStr</code> oder <code>0</code>, wenn
	 *         keine LLT mit der entsprechenden LLT-Bezeichnung gefunden wurde
	 */
	public static int getLltCodeByName(String lltStr) {
		// llt_name is VARCHAR_IGNORECASE, so this equality ignores case. 0 means no LLT has this
		// name.
		ResultSet rs =
				query(getStatement(), "SELECT llt_code FROM meddra_llt WHERE llt_name = '" + checkSqlStr(lltStr) + "'");

		try {
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		}
		catch (SQLException e) {
			Message.error(e);
			return 0;
		}

	}

	/**
	 * Liefert die <code>llt_code</code> der LLT, die dem Eintrag <code>tmpId</code> zugeordnet ist oder <code>0</code>,
	 * wenn kein <code>llt_code</code> definiert ist.
	 * 
	 * @param tmpId
	 *            die <code>tmp_id</code> des Datensatzes in der Tabelle <code>temp</code>
	 * @return der <code>llt_code</code> der LLT, die dem Eintrag <code>tmpId</code> zugeordnet ist
	 */
	public static int getLltCodeByTmpId(int tmpId) {
		ResultSet rs = query(getStatement(), "SELECT llt_code FROM temp WHERE tmp_id = '" + tmpId + "'");

		try {
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		}
		catch (SQLException e) {
			Message.error(e);
			return 0;
		}
	}

	/**
	 * Sucht in den aktuellen LLT anhand der übergebenen Parameter. Es wird ein <code>ResultSet</code> mit allen
	 * Feldern der Tabelle <code>meddra_llt</code> geliefert. Die so gewählten LLT sind im Ergebnisset alphabetisch
	 * sortiert.
	 * 
	 * @param term1
	 *            das zu suchende Wort
	 * @param term2
	 *            ein zusätzliches Suchwort
	 * @param term3
	 *            ein zusätzliches Suchwort
	 * @param term4
	 *            ein zusätzliches Suchwort
	 * @return alle LLT-Items, die zu den übergebenen Parametern passen
	 */
	public static ResultSet searchLlt(String term1, String term2, String term3, String term4) {
		term1 = checkSqlStr(term1);
		term2 = checkSqlStr(term2);
		term3 = checkSqlStr(term3);
		term4 = checkSqlStr(term4);

		// term1 is always applied, so an empty term1 gives LIKE '%%' and matches every name.
		// Further non-empty terms are combined with AND, all compared in lower case. % and _ in a
		// term act as LIKE wildcards.
		String sql = "SELECT * FROM meddra_llt WHERE LOWER(llt_name) LIKE '%" + term1.toLowerCase() + "%'";
		if (!term2.equals(""))
			sql += " AND LOWER(llt_name) LIKE '%" + term2.toLowerCase() + "%'";
		if (!term3.equals(""))
			sql += " AND LOWER(llt_name) LIKE '%" + term3.toLowerCase() + "%'";
		if (!term4.equals(""))
			sql += " AND LOWER(llt_name) LIKE '%" + term4.toLowerCase() + "%'";
		// Unlike the PT, HLT and HLGT searches, this one returns only current LLTs.
		sql += " AND llt_currency = true ORDER BY llt_name";

		Statement st = getStatement();
		ResultSet rs = query(st, sql);
		return rs;
	}

	/**
	 * Sucht in den PT anhand der übergebenen Parameter. Es wird ein <code>ResultSet</code> mit allen Feldern der
	 * Tabelle <code>meddra_pt</code> geliefert. Die so gewählten PT sind im Ergebnisset alphabetisch sortiert.
	 * 
	 * @param term1
	 *            das zu suchende Wort
	 * @param term2
	 *            ein zusätzliches Suchwort
	 * @param term3
	 *            ein zusätzliches Suchwort
	 * @param term4
	 *            ein zusätzliches Suchwort
	 * @return alle PT, die zu den übergebenen Parametern passen
	 */
	public static ResultSet searchPt(String term1, String term2, String term3, String term4) {
		term1 = checkSqlStr(term1);
		term2 = checkSqlStr(term2);
		term3 = checkSqlStr(term3);
		term4 = checkSqlStr(term4);

		String sql = "SELECT * FROM meddra_pt WHERE LOWER(pt_name) LIKE '%" + term1.toLowerCase() + "%'";
		if (!term2.equals(""))
			sql += " AND LOWER(pt_name) LIKE '%" + term2.toLowerCase() + "%'";
		if (!term3.equals(""))
			sql += " AND LOWER(pt_name) LIKE '%" + term3.toLowerCase() + "%'";
		if (!term4.equals(""))
			sql += " AND LOWER(pt_name) LIKE '%" + term4.toLowerCase() + "%'";
		sql += " ORDER BY pt_name";

		Statement st = getStatement();
		ResultSet rs = query(st, sql);
		return rs;
	}

	/**
	 * Sucht in den HLT anhand der übergebenen Parameter. Es wird ein <code>ResultSet</code> mit allen Feldern der
	 * Tabelle <code>meddra_hlt</code> geliefert. Die so gewählten HLT sind im Ergebnisset alphabetisch sortiert.
	 * 
	 * @param term1
	 *            das zu suchende Wort
	 * @param term2
	 *            ein zusätzliches Suchwort
	 * @param term3
	 *            ein zusätzliches Suchwort
	 * @param term4
	 *            ein zusätzliches Suchwort
	 * @return alle HLT, die zu den übergebenen Parametern passen
	 */
	public static ResultSet searchHlt(String term1, String term2, String term3, String term4) {
		term1 = checkSqlStr(term1);
		term2 = checkSqlStr(term2);
		term3 = checkSqlStr(term3);
		term4 = checkSqlStr(term4);

		String sql = "SELECT * FROM meddra_hlt WHERE LOWER(hlt_name) LIKE '%" + term1.toLowerCase() + "%'";
		if (!term2.equals(""))
			sql += " AND LOWER(hlt_name) LIKE '%" + term2.toLowerCase() + "%'";
		if (!term3.equals(""))
			sql += " AND LOWER(hlt_name) LIKE '%" + term3.toLowerCase() + "%'";
		if (!term4.equals(""))
			sql += " AND LOWER(hlt_name) LIKE '%" + term4.toLowerCase() + "%'";
		sql += " ORDER BY hlt_name";

		Statement st = getStatement();
		ResultSet rs = query(st, sql);
		return rs;
	}

	/**
	 * Sucht in den HLGT anhand der übergebenen Parameter. Es wird ein <code>ResultSet</code> mit allen Feldern der
	 * Tabelle <code>meddra_hlgt</code> geliefert. Die so gewählten HLGT sind im Ergebnisset alphabetisch sortiert.
	 * 
	 * @param term1
	 *            das zu suchende Wort
	 * @param term2
	 *            ein zusätzliches Suchwort
	 * @param term3
	 *            ein zusätzliches Suchwort
	 * @param term4
	 *            ein zusätzliches Suchwort
	 * @return alle HLGT, die zu den übergebenen Parametern passen
	 */
	public static ResultSet searchHlgt(String term1, String term2, String term3, String term4) {
		term1 = checkSqlStr(term1);
		term2 = checkSqlStr(term2);
		term3 = checkSqlStr(term3);
		term4 = checkSqlStr(term4);

		String sql = "SELECT * FROM meddra_hlgt WHERE LOWER(hlgt_name) LIKE '%" + term1.toLowerCase() + "%'";
		if (!term2.equals(""))
			sql += " AND LOWER(hlgt_name) LIKE '%" + term2.toLowerCase() + "%'";
		if (!term3.equals(""))
			sql += " AND LOWER(hlgt_name) LIKE '%" + term3.toLowerCase() + "%'";
		if (!term4.equals(""))
			sql += " AND LOWER(hlgt_name) LIKE '%" + term4.toLowerCase() + "%'";
		sql += " ORDER BY hlgt_name";

		Statement st = getStatement();
		ResultSet rs = query(st, sql);
		return rs;
	}

	/**
	 * Liefert die Codes für SOC, HLGT, HLT, und PT anhand des übergebenen PT-Code.
	 * 
	 * @param ptCode
	 *            der <code>pt_code</code>, für den die Codes der anderen Ebenen geliefert werden sollen
	 * @return die Codes der übergeordneten Ebenen in dieser Reihenfolge: index 0 = <code>soc_code</code>, 1 =
	 *         <code>hlgt_code</code>, 2 = <code>hlt_code</code>, 3 = <code>pt_code</code>
	 */
	public static int[] getCodesByPt(int ptCode) {
		int[] codes = {0,0,0,0};

		// Walks the link tables HLT-PT, HLGT-HLT and SOC-HLGT. A PT with several parents yields
		// several rows, and only the first is read.
		String sql =
				"SELECT soc_code, hlgt_hlt.hlgt_code, hlgt_hlt.hlt_code, hlt_pt.pt_code FROM meddra_hlt_pt hlt_pt " +
						" INNER JOIN meddra_hlgt_hlt hlgt_hlt ON hlgt_hlt.hlt_code = hlt_pt.hlt_code " +
						"INNER JOIN meddra_soc_hlgt soc_hlgt ON soc_hlgt.hlgt_code = hlgt_hlt.hlgt_code " +
						"WHERE pt_code = " + ptCode;
		Statement st = getStatement();

		ResultSet rs = query(st, sql);

		try {
			rs.next();
			codes[0] = rs.getInt(1);
			codes[1] = rs.getInt(2);
			codes[2] = rs.getInt(3);
			codes[3] = rs.getInt(4);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return codes;
	}

	/**
	 * Liefert die Codes für SOC, HLGT, HLT und PT anhand des übergebenen LLT-Code.
	 * 
	 * @param lltCode
	 *            der <code>llt_code</code>, für den die Codes der anderen Ebenen geliefert werden sollen
	 * @return die Codes der übergeordneten Ebenen in dieser Reihenfolge: index 0 = <code>soc_code</code>, 1 =
	 *         <code>hlgt_code</code>, 2 = <code>hlt_code</code>, 3 = <code>pt_code</code>, 4 = <code>llt_code</code>
	 */
	public static int[] getCodesByLlt(int lltCode) {
		int[] codes = {0,0,0,0,0};

		// Joins through the LLT's pt_code and keeps only the meddra_mdhier row with p = 1. For an
		// unknown code next() returns false, getInt fails, the error is logged and the array stays
		// at zeros.
		String sql =
				"SELECT mdhier.soc_code, mdhier.hlgt_code, mdhier.hlt_code, mdhier.pt_code, llt.llt_code " +
						"FROM meddra_mdhier mdhier " +
						"INNER JOIN meddra_llt llt " +
						"ON llt.pt_code = mdhier.pt_code " +
						"WHERE llt.llt_code = " + lltCode + " AND mdhier.p = 1";

		Statement st = getStatement();

		ResultSet rs = query(st, sql);

		try {
			rs.next();
			codes[0] = rs.getInt(1);
			codes[1] = rs.getInt(2);
			codes[2] = rs.getInt(3);
			codes[3] = rs.getInt(4);
			codes[4] = rs.getInt(5);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return codes;

	}

	public static int[] getCodesByPT(int ptcode) {
		int[] codes = {0,0,0,0};

		// Reads meddra_mdhier without the p filter, so for a PT with several rows the first one
		// returned is used.
		String sql =
				"SELECT mdhier.soc_code, mdhier.hlgt_code, mdhier.hlt_code, mdhier.pt_code " +
						"FROM meddra_mdhier mdhier " +
						"WHERE mdhier.pt_code = " + ptcode;

		Statement st = getStatement();

		ResultSet rs = query(st, sql);

		try {
			rs.next();
			codes[0] = rs.getInt(1);
			codes[1] = rs.getInt(2);
			codes[2] = rs.getInt(3);
			codes[3] = rs.getInt(4);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return codes;
	}

	public static ResultSet getHLTByPT(int ptcode) {
		String sql = "SELECT mdhier.hlt_code FROM meddra_mdhier mdhier WHERE mdhier.pt_code = " + ptcode;
		Statement st = getStatement();
		ResultSet rs = query(st, sql);

		try {
			// Returns the ResultSet already moved to its first row. Callers must read the current
			// row before calling next(), or that row is skipped.
			rs.next();
			return rs;
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return rs;
	}

	public static Boolean getHLTBool(int ptcode) {
		String sql = "SELECT mdhier.p FROM meddra_mdhier mdhier WHERE mdhier.pt_code = " + ptcode + " AND mdhier.p = 1";
		Statement st = getStatement();
		ResultSet rs = query(st, sql);

		try {
			return rs.next();
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return false;
	}

	public static ResultSet getAllVarbyPT(int ptcode) {
		String sql = "SELECT mdhier.hlt_code,mdhier.hlgt_code,mdhier.soc_code,mdhier.p FROM meddra_mdhier mdhier WHERE mdhier.pt_code = " + ptcode;
		Statement st = getStatement();
		ResultSet rs = query(st, sql);

		return rs;
	}

	public static int getPTbyLLT(int lltcode) {
		String sql = "SELECT tblllt.pt_code FROM meddra_llt tblllt WHERE tblllt.llt_code = " + lltcode;
		Statement st = getStatement();
		ResultSet rs = query(st, sql);

		try {
			rs.next();
			return rs.getInt(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return 0;
	}

	public static ResultSet getHLGTByHLT(int hltcode) {
		String sql = "SELECT mdhier.hlgt_code FROM meddra_mdhier mdhier WHERE mdhier.hlt_code = " + hltcode;
		Statement st = getStatement();
		ResultSet rs = query(st, sql);

		try {
			// Returned already positioned on the first row, as in getHLTByPT.
			rs.next();
			return rs;
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return rs;
	}

	public static ResultSet getSOCbyHLGTT(int hlgtcode) {
		String sql = "SELECT mdhier.soc_code FROM meddra_mdhier mdhier  WHERE mdhier.hlgt_code = " + hlgtcode;
		Statement st = getStatement();
		ResultSet rs = query(st, sql);

		try {
			// Returned already positioned on the first row, as in getHLTByPT.
			rs.next();
			return rs;
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return rs;
	}

	public static String getHLTNamebyCode(int hltcode) {

		String sql = "SELECT hlt_name FROM meddra_hlt  WHERE meddra_hlt.hlt_code = " + hltcode;
		Statement st = getStatement();
		ResultSet rs = query(st, sql);

		try {
			rs.next();

			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return "";
	}

	public static String getHLGTNamebyCode(int hlgtcode) {

		String sql = "SELECT hlgt_name FROM meddra_hlgt  WHERE meddra_hlgt.hlgt_code = " + hlgtcode;
		Statement st = getStatement();
		ResultSet rs = query(st, sql);

		try {
			rs.next();

			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return "";
	}

	public static String getBoolCode(int hlgtcode) {

		String sql = "SELECT hlgt_name FROM meddra_hlgt  WHERE meddra_hlgt.hlgt_code = " + hlgtcode;
		Statement st = getStatement();
		ResultSet rs = query(st, sql);

		try {
			rs.next();

			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return "";
	}

	public static String getSOCNamebyCode(int soccode) {

		String sql = "SELECT soc_name FROM meddra_soc  WHERE meddra_soc.soc_code = " + soccode;
		Statement st = getStatement();
		ResultSet rs = query(st, sql);

		try {
			rs.next();

			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return "";
	}

	public static int[] getCodesByLlt(int lltCode, boolean status) {
		int[] codes = {0,0,0,0,0};

		// Same join without the p filter. Where a PT has several meddra_mdhier rows, the codes
		// come from the first row returned.
		String sql =
				"SELECT mdhier.soc_code, mdhier.hlgt_code, mdhier.hlt_code, mdhier.pt_code, llt.llt_code " +
						"FROM meddra_mdhier mdhier " +
						"INNER JOIN meddra_llt llt " +
						"ON llt.pt_code = mdhier.pt_code " +
						"WHERE llt.llt_code = " + lltCode;

		Statement st = getStatement();

		ResultSet rs = query(st, sql);

		try {
			rs.next();
			codes[0] = rs.getInt(1);
			codes[1] = rs.getInt(2);
			codes[2] = rs.getInt(3);
			codes[3] = rs.getInt(4);
			codes[4] = rs.getInt(5);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return codes;

	}

	/**
	 * Sucht in den LLT anhand des übergebenen LLT-Code. Es wird ein <code>ResultSet</code> mit dem Feld
	 * <code>llt_name</code> geliefert.
	 * 
	 * @param lltCode
	 *            der LLT-Code
	 * @return das LLT-Item, das zum übergebenen LLT-Code passt, oder <code>null</code>, wenn kein passender LLT
	 *         gefunden wurde
	 */
	public static ResultSet getLltName(int lltCode, boolean check) {
		String sql = "SELECT llt_name FROM meddra_llt WHERE llt_code = " + lltCode;

		ResultSet rs = query(getStatement(), sql);

		try {
			// On success the ResultSet is returned positioned on the matching row, ready for
			// getString.
			if (!rs.next()) {
				return null;
			}
			return rs;
		}
		catch (SQLException e) {
			Message.error(e);
			return null;
		}
	}

	/**
	 * Sucht in den LLT anhand des übergebenen LLT-Code. Es wird der <code>llt_name</code> als String geliefert.
	 * 
	 * @param lltCode
	 *            der LLT-Code
	 * @return der <code>llt_name</code> des LLT, der zum übergebenen LLT-Code passt, oder <code>null</code>, wenn kein
	 *         passender LLT gefunden wurde
	 */
	public static String getLltName(int lltCode) {
		String sql = "SELECT llt_name FROM meddra_llt WHERE llt_code = " + lltCode;
		ResultSet rs = query(getStatement(), sql);

		try {
			if (!rs.next()) {
				return null;
			}
			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
			return null;
		}
	}

	/**
	 * Sucht zu einem LLT-Code den zugeordneten PT-Namen
	 * 
	 * @param lltCode
	 *            der LLT-Code
	 * @return der <code>pt_name</code> des PT, der zum übergebenen LLT-Code passt, oder <code>null</code>, wenn kein
	 *         passender LLT gefunden wurde
	 */
	public static String getPtName(int lltCode) {
		String sql = "SELECT pt_name FROM meddra_pt pt JOIN meddra_llt llt ON (llt.pt_code = pt.pt_code)"
				+ "WHERE llt_code = " + lltCode;
		ResultSet rs = query(getStatement(), sql);

		try {
			if (!rs.next()) {
				return null;
			}
			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
			return null;
		}
	}

	/**
	 * Läd einen MedDRA-String (Bezeichnung) anhand des Codes
	 * 
	 * @param code
	 *            der Code, der eine MedDRA-Ebene bezeichnet
	 * @param layer
	 *            die Ebenennummer, aus der der MedDRA-String benötigt wird
	 * @return der zum Code passende String, <code>null</code>, wenn Daten fehlerhaft
	 */
	public static String getMeddraStr(int code, int layer) {
		// layer is an ordinal index into DataType.values(), and its toString() names the table.
		// The PT ordinal, for example, queries pt_name from meddra_pt by pt_code.
		String layerStr = DataType.values()[layer].toString();

		String sql = "SELECT " + layerStr + "_name FROM meddra_" + layerStr + " WHERE " + layerStr + "_code = " + code;

		ResultSet rs = query(getStatement(), sql);

		try {
			if (!rs.next()) {
				return null;
			}
			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
			return null;
		}
	}

	/**
	 * Liefert ein {@link ResultSet} mit dem Inhalt des W&ouml;rterbuchs.
	 * 
	 * @return ein {@link ResultSet} mit dem Inhalt des W&ouml;rterbuchs
	 */
	public static ResultSet getDictData() {
		return query(getStatement(), "SELECT dict.dict_term, meddra_llt.llt_name, dict.llt_code " +
				"FROM dict INNER JOIN meddra_llt ON dict.llt_code = meddra_llt.llt_code " +
				"ORDER BY dict.dict_term ASC");
	}

	/**
	 * Fügt einen Eintrag in das W&ouml;rterbuch ein.
	 * 
	 * @param term
	 *            der Eintrag, der eingefügt wird
	 * @param llt
	 *            der LLT-Code (<code>llt_code</code>), der dem Eintrag zugeordnet wird
	 */
	public static void insertDictTerm(String term, int llt) {
		// Terms are stored in lower case. dict_term is the primary key, so inserting an existing
		// term fails and update() only logs the error.
		update(getStatement(), "INSERT INTO dict (dict_term, llt_code) " +
				"VALUES ('" + checkSqlStr(term).toLowerCase() + "', " + llt + ")");
	}

	/**
	 * L&ouml;scht einen Eintrag aus dem W&ouml;rterbuch.
	 * 
	 * @param term
	 *            der Eintrag, der gel&ouml;scht werden soll
	 */
	public static void deleteDictTerm(String term) {
		update(getStatement(), "DELETE FROM dict WHERE dict_term = '" + checkSqlStr(term) + "'");
	}

	/**
	 * Aktualisiert einen Eintrag im W&ouml;rterbuch.
	 * 
	 * @param term
	 *            der Eintrag, der gesucht wird
	 * @param llt
	 *            der LLT-Code (<code>llt_code</code>), der dem Eintrag zugeordnet wird
	 */
	public static void updateDictTerm(String term, int llt) {
		// Only llt_code changes; the term is matched ignoring case.
		update(getStatement(), "UPDATE dict SET llt_code = " + llt + " WHERE LOWER(dict_term) = '"
				+ checkSqlStr(term.toLowerCase()) + "'");
	}

	/**
	 * Fragt im W&ouml;rterbuch nach einem Begriff.
	 * 
	 * @param term
	 *            das gesuchte Wort
	 * @return der LLT-Code (<code>llt_code</code>), wenn ein Eintrag gefunden wurde, andernfalls <code>0</code>.
	 */
	public static int searchDictTerm(String term) {
		// Matches case-insensitively through LOWER on both sides; 0 means the term is not in the
		// dictionary.
		ResultSet rs = query(getStatement(), "SELECT llt_code FROM dict WHERE LOWER(dict_term) = '"
				+ checkSqlStr(term.toLowerCase()) + "'");
		try {
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}

		return 0;
	}

	/**
	 * Führt <code>CHECKPOINT</code> aus, um gemachte Änderungen in die Datenbank zu schreiben. Wird blockiert, bis der
	 * Speichervorgang abgeschlossen ist.
	 */
	public static void save() {
		// CHECKPOINT makes HSQLDB write its changes to the database files.
		update(getStatement(), "CHECKPOINT");
	}

	/**
	 * Löscht den Eintrag in der Tabelle <code>meddra_versions</code>, der der &uuml;bergebenen ID entspricht.
	 * 
	 * @param versionId
	 *            ID der zu l&ouml;schenden MedDRA-Version
	 */
	public static void delVersion(int versionId) {
		update(getStatement(), "DELETE FROM meddra_versions WHERE version_id = " + versionId);
	}

	/**
	 * Liefert Informationen über die Datenbank zurück.
	 * 
	 * @return Array mit der Anzahl der Einträge in den Tabellen SOC, HLGT, HLT, PT, LLT und <code>dict</code>
	 */
	public static int[] getDbInfo() {
		// Index order is 0 SOC, 1 HLGT, 2 HLT, 3 PT, 4 LLT, 5 dict. If a count fails, it and all
		// later entries stay 0.
		int[] info = {0,0,0,0,0,0};
		Statement st = getStatement();

		try {
			// One Statement serves all six queries. Each executeQuery closes the previous
			// ResultSet, which has already been read by then.
			ResultSet rs = query(st, "SELECT COUNT(*) FROM meddra_soc");
			rs.next();
			info[0] = rs.getInt(1);

			rs = query(st, "SELECT COUNT(*) FROM meddra_hlgt");
			rs.next();
			info[1] = rs.getInt(1);

			rs = query(st, "SELECT COUNT(*) FROM meddra_hlt");
			rs.next();
			info[2] = rs.getInt(1);

			rs = query(st, "SELECT COUNT(*) FROM meddra_pt");
			rs.next();
			info[3] = rs.getInt(1);

			rs = query(st, "SELECT COUNT(*) FROM meddra_llt");
			rs.next();
			info[4] = rs.getInt(1);

			rs = query(st, "SELECT COUNT(*) FROM dict");
			rs.next();
			info[5] = rs.getInt(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}

		return info;
	}

	/**
	 * F&uuml;gt Daten ohne LLT-Code in die Tabelle <code>temp</code> ein.
	 * 
	 * @param convertUmlauts
	 *            ob Umlaute zu ae, oe, ue umgewandelt werden sollen
	 * @param id1
	 *            erste ID
	 * @param id2
	 *            zweite ID
	 * @param id3
	 *            dritte ID
	 * @param investText
	 *            Freitext
	 * @return <code>false</code>, if the row could not be stored, e.g. a text longer than 255 characters
	 */
	public static boolean insertIntoTempTable(boolean convertUmlauts, String id1, String id2, String id3,
			String investText) {
		// PreparedStatement vorbereiten
		if (psInsertUncodedData == null) {
			// Prepared on the first call and reused; all seven parameters are set again on each
			// call.
			psInsertUncodedData =
					prepareStatement("INSERT INTO temp (id1, id2, id3, invest_txt, invest_txt_clean_1, invest_txt_clean_2, invest_txt_clean_3) "
							+ "VALUES (?, ?, ?, ?, ?, ?, ?)");
		}

		try {
			// Übergebene Strings bereinigen
			String[] cleanTxt = cleanInvestText(investText, convertUmlauts);

			psInsertUncodedData.setString(1, id1);
			psInsertUncodedData.setString(2, id2);
			psInsertUncodedData.setString(3, id3);
			psInsertUncodedData.setString(4, investText);
			psInsertUncodedData.setString(5, cleanTxt[0]);

			// cleanTxt has one to three entries. Missing parts are bound as SQL NULL, so the
			// reused statement never keeps a value from the previous row.
			if (cleanTxt.length > 1) {
				psInsertUncodedData.setString(6, cleanTxt[1]);
			}
			else {
				psInsertUncodedData.setNull(6, Types.VARCHAR);
			}

			if (cleanTxt.length > 2) {
				psInsertUncodedData.setString(7, cleanTxt[2]);
			}
			else {
				psInsertUncodedData.setNull(7, Types.VARCHAR);
			}

			// Daten einfügen
			psInsertUncodedData.executeUpdate();

			// Merken der Datensatz-ID
			ResultSet rese = query(getStatement(), "SELECT MAX(tmp_id) FROM temp");
			// MAX(tmp_id) is taken as the ID of the row just inserted. tmp_id is an IDENTITY
			// column that counts upward, and clearTemp restarts it at 1 only after deleting every
			// row.
			rese.next();

			Message.fireUpdateDataRecord(new DataRecord(rese.getInt(1), investText, false, id1, id2, id3, 0));
			return true;
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return false;
	}

	/**
	 * F&uuml;gt Daten mit LLT-codes in die Tabelle <code>temp</code> ein.
	 * 
	 * @param convertUmlauts
	 *            ob Umlaute zu ae, oe, ue umgewandelt werden sollen
	 * @param id1
	 *            erste ID
	 * @param id2
	 *            zweite ID
	 * @param id3
	 *            dritte ID
	 * @param investText
	 *            Freitext
	 * @param meddraVersion
	 *            MedDRA-Version, mit der die Daten kodiert sind
	 * @param llt_code
	 *            Code der LLT
	 * @param pt_code
	 *            Code des PT
	 * @param hlt_code
	 *            Code des HLT
	 * @param hlgt_code
	 *            Code des HLGT
	 * @param soc_code
	 *            Code des SOC
	 * @return <code>false</code>, if the row could not be stored, e.g. a text longer than 255 characters
	 */
	public static boolean insertIntoTempTable(boolean convertUmlauts, String id1, String id2, String id3,
			String investText, String meddraVersion, int llt_code, int pt_code, int hlt_code, int hlgt_code,
			int soc_code) {
		// PreparedStatement vorbereiten
		if (psInsertPartialCodedData == null) {
			// Prepared on the first call and reused; all thirteen parameters are assigned on every
			// call.
			psInsertPartialCodedData =
					prepareStatement("INSERT INTO temp (id1, id2, id3, invest_txt, invest_txt_clean_1, invest_txt_clean_2, invest_txt_clean_3, meddra_version, llt_code, pt_code, hlt_code, hlgt_code, soc_code) "
							+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		}

		try {
			// Übergebene Strings bereinigen
			String[] cleanTxt = cleanInvestText(investText, convertUmlauts);

			psInsertPartialCodedData.setString(1, id1);
			psInsertPartialCodedData.setString(2, id2);
			psInsertPartialCodedData.setString(3, id3);
			psInsertPartialCodedData.setString(4, investText);
			psInsertPartialCodedData.setString(5, cleanTxt[0]);

			if (cleanTxt.length > 1) {
				psInsertPartialCodedData.setString(6, cleanTxt[1]);
			}
			else {
				psInsertPartialCodedData.setNull(6, Types.VARCHAR);
			}

			if (cleanTxt.length > 2) {
				psInsertPartialCodedData.setString(7, cleanTxt[2]);
			}
			else {
				psInsertPartialCodedData.setNull(7, Types.VARCHAR);
			}

			psInsertPartialCodedData.setString(8, meddraVersion);

			// Negative codes are stored as NULL, while 0 and positive codes are stored as given.
			// The record counts as coded only when llt_code > 0.
			if (llt_code < 0) {
				psInsertPartialCodedData.setNull(9, Types.INTEGER);
			}
			else {
				psInsertPartialCodedData.setInt(9, llt_code);
			}

			if (pt_code < 0) {
				psInsertPartialCodedData.setNull(10, Types.INTEGER);
			}
			else {
				psInsertPartialCodedData.setInt(10, pt_code);
			}

			if (hlt_code < 0) {
				psInsertPartialCodedData.setNull(11, Types.INTEGER);
			}
			else {
				psInsertPartialCodedData.setInt(11, hlt_code);
			}

			if (hlgt_code < 0) {
				psInsertPartialCodedData.setNull(12, Types.INTEGER);
			}
			else {
				psInsertPartialCodedData.setInt(12, hlgt_code);
			}

			if (soc_code < 0) {
				psInsertPartialCodedData.setNull(13, Types.INTEGER);
			}
			else {
				psInsertPartialCodedData.setInt(13, soc_code);
			}

			// Daten einfügen
			psInsertPartialCodedData.executeUpdate();

			// Merken der Datensatz-ID
			ResultSet rese = query(getStatement(), "SELECT MAX(tmp_id) FROM temp");
			rese.next();

			// LLT and PT names are looked up only for a positive llt_code; otherwise empty strings
			// are passed.
			Message.fireUpdateDataRecord(new DataRecord(rese.getInt(1), investText, llt_code > 0, id1, id2, id3,
					llt_code, (llt_code > 0) ? getLltName(llt_code) : "", (llt_code > 0) ? getPtName(llt_code) : ""));
			return true;
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return false;
	}

	/**
	 * Ersetzt Sonderzeichen im Freitext durch Leerzeichen und formt dann zu Kleinbuchstaben um. Schneidet alle
	 * Leerzeichen am Anfang und am Ende ab und ersetzt mehrfache Leerzeichen durch eines. Trennt den Text dann an den
	 * Leerzeichen in h&ouml;chstens drei Teile auf.
	 * 
	 * @param investText
	 *            der Freitext
	 * @param convertUmlauts
	 *            ob Umlaute ersetzt werden sollen
	 * @return die Zerlegung des Textes am Leerzeichen als Array
	 */
	public static String[] cleanInvestText(String investText, boolean convertUmlauts) {
		// Only the characters ( ) / _ + and " become spaces. Other punctuation, such as commas and
		// hyphens, stays in the text.
		String regExp = "[()/_+\"]";
		String cleanStr = investText.replaceAll(regExp, " ");

		// In Kleinschreibung umwandeln
		cleanStr = cleanStr.toLowerCase();

		// Runs after lowercasing, so upper-case umlauts are converted too. Example: "
		// Kopf(schmerz) / Übelkeit " becomes "kopf schmerz uebelkeit" and splits into ["kopf",
		// "schmerz", "uebelkeit"].
		if (convertUmlauts) {
			cleanStr = cleanStr.replace("ä", "ae");
			cleanStr = cleanStr.replace("ö", "oe");
			cleanStr = cleanStr.replace("ü", "ue");
			cleanStr = cleanStr.replace("ß", "ss");
		}

		// Leerzeichen am Anfang entfernen
		while (cleanStr.startsWith(" ")) {
			// Only the space character is trimmed; tabs and line breaks stay.
			cleanStr = cleanStr.substring(1);
		}

		// Leerzeichen am Ende entfernen
		while (cleanStr.endsWith(" ")) {
			cleanStr = cleanStr.substring(0, cleanStr.length() - 1);
		}

		// Doppelte Leerzeichen durch 1 ersetzen; wird so oft wiederholt, bis keine doppelten Leerzeichen mehr
		// gefunden werden.
		while (cleanStr.contains("  ")) {
			// Each pass roughly halves a run of spaces: five spaces become three, then two, then
			// one.
			cleanStr = cleanStr.replace("  ", " ");
		}

		Message.debug("cleanInvestText(): " + investText + " -> " + cleanStr);

		// The text is split into at most three parts, and the third keeps the rest: "a b c d"
		// gives ["a", "b", "c d"]. An empty or all-space text gives [""], so cleanTxt[0] always
		// exists.
		return cleanStr.split(" ", 3);
	}

	/**
	 * F&uuml;gt eine neue Version des MedDRA-W&ouml;rterbuchs in die Tabelle <code>meddra_versions</code> ein.
	 * 
	 * @param version
	 *            die Version des MedDRA-W&ouml;rterbuchs
	 * @param lang
	 *            die Sprache des MedDRA-W&ouml;rterbuchs
	 * @return die ID der neuen Version des MedDRA-W&ouml;rterbuchs
	 */
	public static int addNewVersion(String version, String lang) {
		Statement st = getStatement();

		String sql =
				"INSERT INTO meddra_versions (version_str, version_lang) " +
						"VALUES ('" + Database.checkSqlStr(version) + "', '" + Database.checkSqlStr(lang) + "')";
		update(st, sql);

		// The new ID is found again by version and language, ignoring case. dict_default stays
		// NULL until setDefaultDict is called.
		return getMeddraVersionId(version, lang);
	}

	/**
	 * Fügt Daten in die MedDRA-Tabellen ein
	 * 
	 * @param dt
	 *            die Ebene des MedDRA-Systems, in die die Daten gehören
	 * @param values
	 *            ein String[] mit den (bereinigten) Daten, die eingefügt werden sollen
	 */
	public static void insertIntoMeddraTables(DataType dt, String[] values) {
		// The statements are prepared on the first call only and reused for every later row. The
		// array is indexed by DataType ordinal, so each case below must use the slot of its own
		// type.
		if (psInsertMeddraData == null) {
			// PreparedStatements einrichten
			psInsertMeddraData = new PreparedStatement[DataType.values().length];
			// Assumes SOC, HLGT, HLT and PT have consecutive ordinals and that each toString()
			// gives the table and column prefix. HLT, for example, yields "INSERT INTO meddra_hlt
			// (hlt_code, hlt_name) VALUES (?, ?)".
			for (int i = DataType.SOC.ordinal(); i <= DataType.PT.ordinal(); i++) {
				psInsertMeddraData[i] =
						prepareStatement(
								"INSERT INTO meddra_" + DataType.values()[i] + " (" + DataType.values()[i]
										+ "_code, " + DataType.values()[i] + "_name) "
										+ "VALUES (?, ?)");
			}

			// LLT
			psInsertMeddraData[DataType.LLT.ordinal()] =
					prepareStatement("INSERT INTO meddra_llt (llt_code, llt_name, pt_code, llt_currency) " +
							"VALUES (?, ?, ?, ?)");

			// Hierarchie SOC-HLGT, HLGT-HLT, HLT-PT
			for (int i = DataType.SOC.ordinal(); i <= DataType.HLT.ordinal(); i++) {
				// Slot SOC_HLGT.ordinal() + i lands on SOC_HLGT, HLGT_HLT and HLT_PT only while
				// SOC has ordinal 0 and those three link types follow each other in DataType. For
				// i = SOC.ordinal() this builds the insert into meddra_soc_hlgt (soc_code,
				// hlgt_code).
				psInsertMeddraData[DataType.SOC_HLGT.ordinal() + i] =
						prepareStatement("INSERT INTO meddra_" + DataType.values()[i] + "_"
								+ DataType.values()[i + 1] + " (" + DataType.values()[i]
								+ "_code, " + DataType.values()[i + 1] + "_code) VALUES (?, ?)");
			}

			// Normalisierte Werte
			psInsertMeddraData[DataType.MDHIER.ordinal()] =
					prepareStatement("INSERT INTO meddra_mdhier" +
							"(pt_code, hlt_code, hlgt_code, soc_code, p)" +
							"VALUES (?, ?, ?, ?, ?)");
		}

		try {
			// Parameter in Array eintragen
			switch (dt) {
				case SOC:
				case HLGT:
				case HLT:
				case PT:
					// Integer.valueOf throws NumberFormatException for non-numeric text. Only
					// SQLException is caught here, so that exception reaches the caller and the
					// row is not inserted.
					psInsertMeddraData[dt.ordinal()].setInt(1, Integer.valueOf(values[0]));
					psInsertMeddraData[dt.ordinal()].setString(2, values[1]);
					break;
				case LLT:
					psInsertMeddraData[dt.ordinal()].setInt(1, Integer.valueOf(values[0]));
					psInsertMeddraData[dt.ordinal()].setString(2, values[1]);
					psInsertMeddraData[dt.ordinal()].setInt(3, Integer.valueOf(values[2]));
					// Boolean.valueOf yields true only for "true" in any letter case. Every other
					// value, including null, stores false.
					psInsertMeddraData[dt.ordinal()].setBoolean(4, Boolean.valueOf(values[3]));
					break;
				case SOC_HLGT:
				case HLGT_HLT:
				case HLT_PT:
					psInsertMeddraData[dt.ordinal()].setInt(1, Integer.valueOf(values[0]));
					psInsertMeddraData[dt.ordinal()].setInt(2, Integer.valueOf(values[1]));
					break;
				case MDHIER:
					psInsertMeddraData[dt.ordinal()].setInt(1, Integer.valueOf(values[0]));
					psInsertMeddraData[dt.ordinal()].setInt(2, Integer.valueOf(values[1]));
					psInsertMeddraData[dt.ordinal()].setInt(3, Integer.valueOf(values[2]));
					psInsertMeddraData[dt.ordinal()].setInt(4, Integer.valueOf(values[3]));
					psInsertMeddraData[dt.ordinal()].setBoolean(5, Boolean.valueOf(values[4]));
					break;
				default:
					break;
			}

			psInsertMeddraData[dt.ordinal()].executeUpdate();
		}
		catch (SQLException e) {
			Message.error(e);
		}
	}

	/**
	 * Führt <code>SHUTDOWN</code> aus, um Änderungen zu schreiben und die Datenbank herunterzufahren. Wird blockiert,
	 * bis der Speichervorgang abgeschlossen ist.
	 */
	public static void shutdown() {
		Statement st = getStatement();
		// After SHUTDOWN the database is closed, and conn can run no further statements.
		update(st, "SHUTDOWN");

		Message.log(Configuration.getInstance().getLocalization("DatabaseShutdown"));
	}

	/**
	 * Fragt die Anzahl der Eintr&auml;ge in <code>temp</code> ab.
	 * 
	 * @return die Anzahl der Datens&auml;tze in <code>temp</code>
	 */
	public static int getTempCount() {
		Statement st = getStatement();
		ResultSet rs = query(st, "SELECT COUNT(*) FROM temp");

		try {
			rs.next();
			return rs.getInt(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		// -1 marks a failed count.
		return -1;
	}

	/**
	 * Fragt die Anzahl der Eintr&auml;ge in <code>temp</code> ab, f&uuml;r die kein <code>llt_code</code>
	 * definiert ist.
	 * 
	 * @return die Anzahl der Datens&auml;tze ohne <code>llt_code</code>
	 */
	public static int getUnencodedCount() {
		Statement st = getStatement();
		// Counts only NULL codes; a row stored with llt_code 0 is not counted here.
		ResultSet rs = query(st, "SELECT COUNT (*) FROM temp WHERE llt_code IS NULL");

		try {
			rs.next();
			return rs.getInt(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}
		return -1;
	}

	/**
	 * Fragt ab, wie viele W&ouml;rterb&uuml;cher zur &uuml;bergebenen MedDRA-Version vorhanden sind.
	 * 
	 * @param versionId
	 *            die ID der gew&uuml;nschten MedDRA-Version
	 * @return die Anzahl der W&ouml;rterb&uuml;cher zur MedDRA-Version
	 */
	public static int getDictsCount(int versionId) {
		ResultSet rs = query(getStatement(), "SELECT COUNT(*) FROM meddra_dicts WHERE version_id = " + versionId);
		try {
			rs.next();
			return rs.getInt(1);
		}
		catch (SQLException e) {
			// A failed count returns 0 without logging.
			return 0;
		}
	}

	/**
	 * Fragt ab, wie viele Einträge in der Tabelle <code>dict</code> vorhanden sind.
	 * 
	 * @return die Anzahl der Einträge in der Tabelle <code>dict</code>
	 */
	public static int getDictCount() {
		ResultSet rs = query(getStatement(), "SELECT COUNT(*) FROM dict");
		try {
			rs.next();
			return rs.getInt(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}

		return -1;
	}

	/**
	 * Speichert die &uuml;bergebenen Spaltennamen in der Datenbank.
	 * 
	 * @param fieldNames
	 *            die Spaltennamen
	 */
	public static void saveFieldNames(String fieldNames) {
		update(getStatement(), "UPDATE config SET value = '" + checkSqlStr(fieldNames) + "' WHERE option = 'fieldnames'");
	}

	/**
	 * Liefert die gespeicherten Spaltennamen.
	 * 
	 * @return die gespeicherten Spaltennamen
	 */
	public static String getFieldNames() {
		// Returns '' until saveFieldNames stores names, since init inserts an empty value.
		ResultSet rs = query(getStatement(), "SELECT value FROM config WHERE option = 'fieldnames'");
		try {
			rs.next();
			return rs.getString(1);
		}
		catch (SQLException e) {
			Message.error(e);
		}

		return null;
	}

	/**
	 * Pr&uuml;ft, ob in einem String Apostrophe enthalten sind. Wenn ja, werden diese verdoppelt, damit
	 * der String ohne Fehler in SQL-Statements verwendet werden kann.
	 * 
	 * @param str
	 *            der zu pr&uuml;fende String
	 * @return der &uuml;bergebene String mit doppeltem Apostroph, oder ein leerer String bei <code>null</code>
	 */
	public static String checkSqlStr(String str) {
		if (str == null)
			return "";
		// Doubles single quotes so the value fits inside a quoted SQL literal: it's becomes it''s.
		// null becomes the empty string, so callers can chain toLowerCase() on the result.
		return str.replace("'", "''");
	}
}
