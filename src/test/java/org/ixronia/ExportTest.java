/*
 * Codes the five records of records.txt by LLT name, which leaves records 2 and 4 open, writes
 * them out as STD, CSV and XML, and then loads each file back. a_ must run first because b_ to d_
 * each load one of the files it writes and check the codes read back from the temp table.
 */
package org.ixronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Export the coded records as STD, CSV and XML, and load each export back with its codes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExportTest extends MctTestBase {

	@BeforeClass
	public static void codeRecords() throws Exception {
		importVersion("26.0");
		loadRecords(resource("/records.txt"));
		clearEvents();
		MCT.dictEnabled = false;
		mct.autoencode();
		// Waits until autoencode has shown a record, so coding is finished before any test runs.
		next(recordsShown);
	}

	private static List<String> export(Exporter exporter, String file) throws Exception {
		clearEvents();
		mct.export(exporter);
		// The export thread ends by accepting input twice: once when the file is closed, once last.
		for (int accepted = 0; accepted < 2;)
			if (next(inputAccepted))
				accepted++;
		// Reads the file named by the caller; the exporter built that name from the base name
		// export.
		return Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
	}

	/**
	 * Joins the version and the five codes of one record; SQL NULL prints as null, so an uncoded
	 * record reads as " null null null null null".
	 */
	private static String codes(int tmpId) throws Exception {
		ResultSet rs = Database.query(Database.getStatement(), "SELECT meddra_version, llt_code, pt_code, hlt_code, hlgt_code, soc_code FROM temp WHERE tmp_id = " + tmpId);
		rs.next();
		return rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5) + " " + rs.getString(6);
	}

	@Test
	public void a_exportStdCsvAndXml() throws Exception {
		List<String> std = export(new CSVExporter("export", true, true, true, "|", true), "export.txt");
		// One header line plus one line per record.
		assertEquals(6, std.size());
		assertEquals("patient|visit|event|term|m_version|llt_code|pt_code|hlt_code|hlgt_code|soc_code|llt_name|pt_name|hlt_name|hlgt_name|soc_name", std.get(0));
		assertEquals("P1|V1|1|Head pain|26.0 English|10000120|10000112|10000111|10000110|10000100|Head pain|Headache|Headaches NEC|Headaches|Nervous system disorders", std.get(1));
		// An uncoded record keeps its four fields and leaves all eleven code and name columns
		// empty.
		assertEquals("P1|V1|2|Übelkeit|||||||||||", std.get(2));

		List<String> csv = export(new CSVExporter("export", true, true, false, ";", true, "\"", true), "export.csv");
		// With a quote character, every field is quoted, empty ones too.
		assertEquals("\"P2\";\"V1\";\"1\";\"stomach ache\";\"26.0 English\";\"10000221\";\"10000215\";\"10000212\";\"10000210\";\"\";"
				+ "\"Stomach ache\";\"Abdominal pain\";\"Gastrointestinal and abdominal pains\";\"Gastrointestinal signs and symptoms\";\"\"", csv.get(3));

		String xml = String.join("\n", export(new XMLExporter("export", false, false, false), "export.xml"));
		assertTrue(xml.contains("<fieldName4>term</fieldName4>"));
		// With these flags an entry carries no HLT, HLGT or SOC elements.
		assertTrue(xml.contains("<entry><field1>P3</field1><field2>V1</field2><field3>1</field3><field4>feeling sick</field4><meddraVersion>26.0 English</meddraVersion>"
				+ "<lltCode>10000220</lltCode><ptCode>10000213</ptCode><lltName>Feeling sick</lltName><ptName>Nausea</ptName></entry>"));
	}

	@Test
	public void b_stdExportLoadsBackCoded() throws Exception {
		Importer importer = loadRecords("export.txt");
		// The fifteen columns make the file count as coded; the first four header names become the
		// field names.
		assertTrue(importer.isFileEncoded());
		assertEquals("patient|visit|event|term", Database.getFieldNames());
		assertEquals("26.0 English 10000120 10000112 10000111 10000110 10000100", codes(1));
		// Record 2 was exported uncoded, so it loads back without codes.
		assertEquals(" null null null null null", codes(2));
		assertEquals(2, Database.getUnencodedCount());
		mct.nextDataRecord(false, MCT.MODE_FORWARD);
		assertEquals("2 übelkeit", next(recordsShown));
	}

	@Test
	public void c_csvExportLoadsBackCoded() throws Exception {
		Importer importer = mct.getFileImporter("export.csv", ';', '"', true);
		assertTrue(importer.isFileEncoded());
		clearEvents();
		// Loading with false shows record 1 first, even though it is coded.
		mct.loadFile(importer, false);
		assertEquals("1 head pain coded", next(recordsShown));
		assertEquals("26.0 English 10000221 10000215 10000212 10000210 null", codes(3));
		assertEquals(2, Database.getUnencodedCount());
	}

	@Test
	public void d_xmlExportLoadsBackCoded() throws Exception {
		Importer importer = loadRecords("export.xml");
		assertTrue(importer instanceof XMLImporter);
		// Only the LLT and PT codes were written to XML, so the other three come back null.
		assertEquals("26.0 English 10000220 10000213 null null null", codes(5));
		assertEquals(2, Database.getUnencodedCount());
	}
}
