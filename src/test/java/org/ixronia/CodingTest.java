/*
 * Drives the coding workflow end to end on the five records of records.txt against the imported
 * 26.0 English test release. The methods run in name order and share one database, so each step
 * starts from what the one before left: b_ codes three records by LLT name and one through the
 * dictionary, c_ moves over the result, and e_ stores the last open record. Work that MCT does on
 * its own threads is waited for through the event queues of MctTestBase, which are cleared before
 * each action so that next() sees only the events that action sends.
 */
package org.ixronia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.ixronia.listener.SearchListener;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Load records, auto-code, move, search, store, review.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CodingTest extends MctTestBase {

	/**
	 * JUnit runs the base class's startDatabase first, so the database and the listeners exist
	 * when the version is imported.
	 */
	@BeforeClass
	public static void importMeddra() throws Exception {
		importVersion("26.0");
	}

	@Test
	public void a_loadRecordsWithHeaderAndUmlauts() throws Exception {
		clearEvents();
		// With nothing loaded yet, a move only produces the NoDataRecords message.
		mct.nextDataRecord(true, MCT.MODE_FORWARD);
		assertEquals(text("NoDataRecords"), next(messages));
		Importer importer = loadRecords(resource("/records.txt"));
		assertTrue(importer instanceof CSVImporter);
		assertFalse(importer.isFileEncoded());
		assertEquals("patient|visit|event|term", Database.getFieldNames());
		assertEquals(5, Database.getTempCount());
		assertEquals(5, Database.getUnencodedCount());
		while (!next(inputAccepted));
		// Needs Linux's /proc, where each open descriptor of this JVM shows up as a link to its
		// file.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse("records.txt left open", fd.getCanonicalPath().endsWith("records.txt"));
		ResultSet rs = Database.query(Database.getStatement(), "SELECT invest_txt_clean_1 FROM temp WHERE tmp_id = 2");
		rs.next();
		// Record 2 holds Übelkeit; its cleaned text is lower case with ü written as ue.
		assertEquals("uebelkeit", rs.getString(1));
	}

	@Test
	public void b_autoCodingByLltNamesThenByDictionary() throws Exception {
		clearEvents();
		// With the dictionary off, only exact LLT names code a record: records 2 and 4 stay open,
		// and the first of them is shown.
		MCT.dictEnabled = false;
		mct.autoencode();
		assertEquals("2 übelkeit", next(recordsShown));
		assertEquals(2, Database.getUnencodedCount());
		// The five codes of record 1 come back ordered SOC, HLGT, HLT, PT, LLT, the reverse of the
		// column order in which ExportTest's export lists them for Head pain.
		assertArrayEquals(new int[] {10000100, 10000110, 10000111, 10000112, 10000120}, Database.getCodesByLlt(Database.getLltCodeByTmpId(1)));

		mct.addDictEntry("migraine severe", 10000113);
		clearEvents();
		MCT.dictEnabled = true;
		// A second pass with the dictionary on codes record 4 through the new entry and leaves
		// only record 2 open.
		mct.autoencode();
		assertEquals("2 übelkeit", next(recordsShown));
		assertEquals(1, Database.getUnencodedCount());
		assertEquals(10000113, Database.getLltCodeByTmpId(4));
	}

	@Test
	public void c_moveWrapsAroundAndSkipsStoredRecords() throws Exception {
		clearEvents();
		mct.nextDataRecord(true, MCT.MODE_FORWARD);
		assertEquals("2 übelkeit", next(recordsShown));
		mct.nextDataRecord(false, MCT.MODE_FORWARD);
		assertEquals("3 stomach ache coded", next(recordsShown));
		// The first backward move shows record 2 and the second shows record 1; one more backward
		// move from record 1 wraps round to record 5.
		mct.nextDataRecord(false, MCT.MODE_BACKWARD);
		mct.nextDataRecord(false, MCT.MODE_BACKWARD);
		assertEquals("2 übelkeit", next(recordsShown));
		assertEquals("1 head pain coded", next(recordsShown));
		mct.nextDataRecord(false, MCT.MODE_BACKWARD);
		assertEquals("5 feeling sick coded", next(recordsShown));
		// The record is chosen by its position and shown even though it is coded.
		mct.gotoDataRecord(4);
		assertEquals("4 migraine severe coded", next(recordsShown));
	}

	@Test
	public void d_searchListsPtsThenCurrentLlts() throws Exception {
		final List<String> hits = new ArrayList<String>();
		// The listener stays registered for the rest of the class; newSearch empties the list so
		// that each search is checked on its own.
		Message.addSearchedListener(new SearchListener() {
			public void newSearch() {
				hits.clear();
			}

			public void lltFound(String name, int code) {
				hits.add("LLT " + name);
			}

			public void ptFound(String name, int code) {
				hits.add("PT " + name);
			}
		});
		mct.search("HEAD", "", "", "");
		// Matching ignores case, and matching PTs are reported before LLTs.
		assertEquals("[PT Headache, LLT Head pain, LLT Headache]", hits.toString());
		mct.search("ach", "sto", "", "");
		assertEquals("[LLT Stomach ache]", hits.toString());
		assertTrue(Database.getHLTBool(10000113));
		assertFalse(Database.getHLTBool(10000120));
	}

	@Test
	public void e_storeCodeWithDictionaryAndReview() throws Exception {
		final List<String> order = new ArrayList<String>();
		Message.addEncodedCountListener((encoded, all) -> order.add("Coded: " + encoded + "/" + all));
		Message.addDataRecordListener((txt, encoded, skip, info, code, pos, inDict) -> order.add("shown " + pos));
		mct.gotoDataRecord(2);
		clearEvents();
		order.clear();
		// Storing the last open record first reports 5 of 5 coded and then shows the next record;
		// the dictionary now holds two entries, migraine severe and the one for Übelkeit.
		mct.safeDataRecord(10000220, true, true);
		assertEquals("1 head pain coded", next(recordsShown)); // backwards, as the last move went
		assertEquals("[Coded: 5/5, shown 1]", order.toString());
		assertTrue(next(dictsLoaded).endsWith("|2"));
		assertEquals(0, Database.getUnencodedCount());
		assertArrayEquals(new int[] {10000200, 10000210, 10000211, 10000213, 10000220}, Database.getCodesByLlt(Database.getLltCodeByTmpId(2)));
		assertEquals(10000220, Database.searchDictTerm("Übelkeit"));

		List<String> review = new ArrayList<String>();
		for (DataRecord record : Database.getDataRecords("llt_name", true))
			review.add(record.lltName + " / " + record.ptName);
		// Sorted by llt_name with true, the rows come back in descending order.
		assertEquals("[Stomach ache / Abdominal pain, Migraine / Migraine, Head pain / Headache, Feeling sick / Nausea, Feeling sick / Nausea]", review.toString());
	}

	@Test
	public void f_loadStopsAtATextTooLongToStore() throws Exception {
		File file = new File("long.txt");
		// The fourth field is 300 characters long; the load fails on it and the valid second line
		// is not kept either.
		Files.write(file.toPath(), ("patient|visit|event|term\nP1|V1|1|" + "pain ".repeat(60) + "\nP1|V1|2|nausea\n").getBytes());
		clearEvents();
		mct.loadFile(mct.getFileImporter(file.getPath(), null, null, false), true);
		while (!next(inputAccepted));
		assertEquals(0, Database.getTempCount());
	}
}
