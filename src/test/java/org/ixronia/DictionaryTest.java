/*
 * Exercises creating, switching, renaming, deleting, importing and editing the dictionaries of the
 * loaded MedDRA version. The tests run in name order and share state: a_ leaves Default with one
 * entry beside Study A, b_ turns Study A into Study B and deletes it, c_ creates Imported and
 * leaves it loaded for d_, and e_ imports version 25.0 last. Each dictionary lives in a file
 * data/<language>_<version>_<name>.dict.
 */
package org.ixronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Manage, import and edit dictionaries of the loaded version.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DictionaryTest extends MctTestBase {

	@BeforeClass
	public static void importMeddra() throws Exception {
		importVersion("26.0");
	}

	@Test
	public void a_newDictionaryChecksTheNameAndSwitchesToIt() throws Exception {
		// This entry goes into Default, the dictionary that the import loaded.
		mct.addDictEntry("sore head", 10000120);
		clearEvents();
		mct.createNewDict("Study/A");
		// A name with a slash is refused, and so is an existing name, each with its own message.
		assertEquals(text("DictionaryInvalidCharacters"), next(messages));
		mct.createNewDict("Default");
		assertEquals(text("DictionaryExists"), next(messages));

		mct.createNewDict("Study A");
		assertEquals("[Default, Study A]", Arrays.toString(next(dictLists)));
		// Creating a dictionary also loads it, empty.
		assertEquals("Study A|0", next(dictsLoaded));
		assertEquals("Study A", Database.getDictName());
		assertTrue(new File("data/English_26.0_Study A.dict").exists());

		clearEvents();
		mct.changeDict("Default");
		assertEquals("Default|1", next(dictsLoaded));
		// Dictionary lookups ignore case.
		assertEquals(10000120, Database.searchDictTerm("Sore Head"));
	}

	@Test
	public void b_renameDefaultAndDeleteDictionaries() throws Exception {
		mct.changeDict("Study A");
		clearEvents();
		mct.renameDict("Study A", "Default");
		// Renaming onto an existing name reports a different message key than creating one does.
		assertEquals(text("DictionaryAlreadyExists"), next(messages));
		mct.renameDict("Study A", "Study B");
		assertEquals("Study B|0", next(dictsLoaded));
		assertEquals("[Default, Study B]", Arrays.toString(next(dictLists)));
		assertTrue(new File("data/English_26.0_Study B.dict").exists());
		assertFalse(new File("data/English_26.0_Study A.dict").exists());

		mct.setDefaultDict("Study B");
		assertTrue(Database.isDefaultDict("Study B"));
		clearEvents();
		mct.deleteDict("Study B");
		// The default dictionary cannot be deleted; once Default is the default again, deleting
		// Study B loads Default.
		assertEquals(text("CannotDeleteDefaultDictionary"), next(messages));
		mct.setDefaultDict("Default");
		mct.deleteDict("Study B");
		assertEquals("Default|1", next(dictsLoaded));
		assertFalse(new File("data/English_26.0_Study B.dict").exists());
		assertFalse(Database.dictExists("Study B"));
	}

	@Test
	public void c_importSkipsLltNames() throws Exception {
		mct.addDictEntry("Head Pain", 10000120);
		// The two saves with a rename between them leave a copy of Default holding sore head and
		// Head Pain, and a fresh Default file with the same entries.
		mct.saveDict();
		File copy = new File("default-copy.dict");
		copy.delete();
		new File("data/English_26.0_Default.dict").renameTo(copy);
		mct.saveDict();

		clearEvents();
		FileIO.getInstance().stop();
		// Importing under an existing dictionary name is refused.
		assertFalse(mct.importDict(copy.getPath(), "Default"));
		assertEquals(text("DictionaryAlreadyExists"), next(messages));
		assertTrue(mct.importDict(copy.getPath(), "Imported"));
		// Head Pain matches an LLT name, so it is dropped with a warning and only sore head is
		// adopted.
		assertEquals(text("SomeDictionaryEntriesNotAdopted"), next(messages));
		assertEquals("Imported|1", next(dictsLoaded));
		assertEquals(10000120, Database.searchDictTerm("sore head"));
		assertEquals(0, Database.searchDictTerm("head pain"));
	}

	@Test
	public void d_addEditAndRemoveEntries() throws Exception {
		assertTrue(mct.addDictEntry("Tummy ache", 10000221));
		// Terms clash regardless of case, so the second add fails; editing a term into another
		// case of itself succeeds.
		assertFalse(mct.addDictEntry("tummy ache", 10000215));
		assertTrue(mct.editDictEntry("tummy ache", "Tummy Ache", 10000215));
		assertEquals(10000215, Database.searchDictTerm("tummy ache"));

		assertTrue(mct.addDictEntry("bellyache", 10000221));
		// Editing to a term that another entry already holds fails.
		assertFalse(mct.editDictEntry("tummy ache", "bellyache", 10000215));
		assertTrue(mct.editDictEntry("tummy ache", "stomach cramps", 10000215));
		assertEquals(0, Database.searchDictTerm("tummy ache"));
		assertEquals(10000215, Database.searchDictTerm("stomach cramps"));

		clearEvents();
		mct.removeDictEntry("stomach cramps");
		assertEquals(0, Database.searchDictTerm("stomach cramps"));
		// Two entries remain: sore head and bellyache.
		assertEquals("Imported|2", next(dictsLoaded));
	}

	@Test
	public void e_renameKeepsTheSameNameInOtherVersions() throws Exception {
		importVersion("25.0");
		// The rename touches only the loaded version 25.0; version 26.0 keeps its Default.
		mct.renameDict("Default", "Main");
		assertEquals("Main", Database.getDefaultDict(Database.getMeddraVersionId()));
		assertEquals("Default", Database.getDefaultDict(Database.getMeddraVersionId("26.0", "English")));
	}
}
