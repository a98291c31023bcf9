/*
 * Checks the rules that need no database: how verbatim text is cleaned, which CSV and XML lines
 * become records and with which codes, how texts are filled from the localization, and which SWT
 * jar name Preloader builds. Each record is turned into a slash-joined string, so a whole file can
 * be compared in one assertion.
 */
package org.ixronia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules that loading and coding rest on: cleaning the verbatim text, the CSV and XML record
 * formats, the texts and the choice of the SWT package. No database is needed.
 */
public class RulesTest {

	private static File file(String content) throws Exception {
		// A temporary file, written as UTF-8 and removed when the JVM exits.
		File f = File.createTempFile("records", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static List<String> records(Importer importer, String content) throws Exception {
		assertTrue(importer.openFile(file(content)));
		List<String> records = new ArrayList<String>();
		for (DataRecord r : importer)
			records.add(r.id1 + "/" + r.id2 + "/" + r.id3 + "/" + r.investTxt + (r.lltCode != -1 ? "/" + r.meddraVersion + "/" + r.lltCode + "/" + r.ptCode + "/" + r.socCode : ""));
		return records;
	}

	@Test
	public void cleanInvestTextSplitsIntoAtMostThreeParts() {
		// Text is lower-cased and split at brackets and the slash into at most three parts; with
		// true, ü becomes ue, and with false it stays.
		assertArrayEquals(new String[] {"kopf", "schmerz", "uebelkeit"}, Database.cleanInvestText("  Kopf(schmerz) /  Übelkeit ", true));
		assertArrayEquals(new String[] {"kopf", "schmerz", "übelkeit"}, Database.cleanInvestText("Kopf(schmerz) / Übelkeit", false));
		// The underscore splits as well; the third part keeps the rest, with the quotes dropped
		// and the double space reduced to one.
		assertArrayEquals(new String[] {"head-ache,", "bad", "and worse"}, Database.cleanInvestText("Head-ache, bad_and  \"\"worse", false));
		// Text of only brackets and spaces gives one empty part, not an empty array.
		assertArrayEquals(new String[] {""}, Database.cleanInvestText(" ( ) ", false));
	}

	@Test
	public void csvUnencodedLinesWithAndWithoutHeader() throws Exception {
		Importer importer = new CSVImporter(';', null, true);
		// The first line is the header. Separators after the third stay in the text; a line with
		// empty text or fewer than four fields is skipped, while empty ids are kept.
		assertEquals("[1/2/3/pain; head, 4///sick]", records(importer, "a;b;c;d\n1;2;3;pain; head\n1;2;3;\nno fields\n4;;;sick\n").toString());
		assertEquals("a|b|c|d", importer.getFieldNames());
		assertFalse(importer.isFileEncoded());

		importer = new CSVImporter(';', null, false);
		assertEquals("[1/2/3/pain]", records(importer, "1;2;3;pain\n").toString());
		// Without a header the field names are id_1, id_2, id_3 and invest_txt.
		assertEquals("id_1|id_2|id_3|invest_txt", importer.getFieldNames());

		importer = new CSVImporter(',', '"', true);
		// With a quote character, a comma inside quotes is text and a doubled quote stands for
		// one; the unquoted line is skipped.
		assertEquals("[1/2/3/head, pain, 4/5/6/a \"big\" head]", records(importer, "\"a\",\"b\",\"c\",\"d\"\n\"1\",\"2\",\"3\",\"head, pain\"\n1,2,3,bare\n\"4\",\"5\",\"6\",\"a \"\"big\"\" head\"\n").toString());

		// openFile fails when no line gives a record: a single field, or a header alone.
		assertFalse(new CSVImporter('|', null, true).openFile(file("one field only\n")));
		assertFalse(new CSVImporter('|', null, true).openFile(file("a|b|c|d\n")));
	}

	@Test
	public void csvCodedLinesKeepTheirCodes() throws Exception {
		String header = "a|b|c|d|m_version|llt_code|pt_code|hlt_code|hlgt_code|soc_code|llt_name|pt_name|hlt_name|hlgt_name|soc_name\n";
		Importer importer = new CSVImporter('|', null, true);
		// The line with the unparsable LLT code 1000x is dropped; the line with empty code columns
		// is kept as uncoded.
		assertEquals("[1/2/3/Head pain/26.0 English/10000120/10000112/10000100, 4/5/6/Nausea]", records(importer, header
				+ "1|2|3|Head pain|26.0 English|10000120|10000112|10000111|10000110|10000100|Head pain|Headache|Headaches NEC|Headaches|Nervous system disorders\n"
				+ "7|8|9|Bad code|26.0 English|1000x|||||||||\n"
				+ "4|5|6|Nausea|||||||||||\n").toString());
		assertTrue(importer.isFileEncoded());
		assertEquals("a|b|c|d", importer.getFieldNames());
	}

	@Test
	public void xmlRecordsWithAndWithoutCodes() throws Exception {
		Importer importer = new XMLImporter();
		// Missing codes read as -1; the entry without field2 and field3 is dropped, and the entry
		// with an LLT code but no meddraVersion counts as uncoded.
		assertEquals("[1/2/3/Head pain/26.0 English/10000120/-1/-1, 4/5/6/Nausea]", records(importer, "<adverseEvents version=\"1.0\">"
				+ "<metaData><fieldName1>a</fieldName1><fieldName2>b</fieldName2><fieldName3>c</fieldName3><fieldName4>d</fieldName4></metaData>"
				+ "<entry><field1>1</field1><field2>2</field2><field3>3</field3><field4>Head pain</field4><meddraVersion>26.0 English</meddraVersion><lltCode>10000120</lltCode></entry>"
				+ "<entry><field1>7</field1><field4>no ids</field4></entry>"
				+ "<entry><field1>4</field1><field2>5</field2><field3>6</field3><field4>Nausea</field4><lltCode>10000213</lltCode></entry>"
				+ "</adverseEvents>").toString());
		assertEquals("a|b|c|d", importer.getFieldNames());

		importer = new XMLImporter();
		assertTrue(importer.openFile(file("<adverseEvents><entry><field1/><field2/><field3/><field4>x</field4></entry></adverseEvents>")));
		// Without metaData there are no field names.
		assertNull(importer.getFieldNames());
		// openFile fails for another root element, for a file whose only entry lacks its ids, and
		// for CSV text.
		assertFalse(importer.openFile(file("<events><entry/></events>")));
		assertFalse(importer.openFile(file("<adverseEvents><entry><field4>x</field4></entry></adverseEvents>")));
		assertFalse(importer.openFile(file("a|b|c|d\n1|2|3|x\n")));
	}

	@Test
	public void localizationFillsArgumentsOrNamesTheKey() {
		Configuration conf = Configuration.getInstance();
		assertEquals("Deleting MedDRA version 26.0 English", conf.getLocalization("DeleteDatabaseAction", "26.0", "English"));
		// With too few arguments, or for an unknown key, the result is the key in square brackets.
		assertEquals("[DeleteDatabaseAction]", conf.getLocalization("DeleteDatabaseAction", "26.0"));
		assertEquals("[NoSuchKey]", conf.getLocalization("NoSuchKey"));
	}

	@Test
	public void preloaderNamesTheSwtJarTheBuildCopies() {
		// The expected name comes from the swt.artifactId system property given to the test JVM,
		// so it follows the OS and architecture the tests run on.
		assertEquals("lib/swt/" + System.getProperty("swt.artifactId") + ".jar", Preloader.getArchFilename("lib/swt"));
	}
}
