/*
 * Covers the life of MedDRA versions: refused and failed imports, a successful import with its
 * Default dictionary, switching between versions, deleting them and cancelling an import. The
 * tests run in name order on one data folder: b_ imports 26.0, c_ adds 27.0, d_ deletes both, and
 * e_ starts from an empty database.
 */
package org.ixronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.ixronia.event.DBLoadedEvent;
import org.ixronia.listener.ProgressListener;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Import, load and delete MedDRA versions, cancel an import.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VersionTest extends MctTestBase {

	@Test
	public void a_importRefusesBadNamesAndMissingFiles() throws Exception {
		clearEvents();
		mct.importDB(meddraPath, "26/0", "English");
		// Version and language are refused when they contain a slash or are empty.
		assertEquals(text("VersionOrLanguageInvalidCharacters"), next(messages));
		mct.importDB(meddraPath, "26.0", "");
		assertEquals(text("VersionOrLanguageInvalidCharacters"), next(messages));

		// The parent of the release folder lacks the import files; the failed import first reports
		// the NoValue dictionary with no entries, then the missing-file message, and registers
		// nothing.
		mct.importDB(new File(meddraPath).getParent(), "25.0", "English");
		assertEquals(text("NoValue") + "|0", next(dictsLoaded));
		assertEquals(text("ImportFileMissing"), next(messages));
		assertEquals(Database.NOVERSION, Database.getMeddraVersionId("25.0", "English"));
		assertFalse(new File("data/English_25.0.meddra").exists());
	}

	@Test
	public void b_importFillsTablesAndCreatesDefaultDictionary() throws Exception {
		assertEquals("Default|0", importVersion("26.0"));
		DBLoadedEvent event = next(dbsLoaded);
		assertEquals("26.0 English", event.meddraVersion + " " + event.meddraLang);
		// Counts of the SOC, HLGT, HLT, PT and LLT rows in the test release.
		assertEquals("3 3 4 5 9", event.socCount + " " + event.hlgtCount + " " + event.hltCount + " " + event.ptCount + " " + event.lltCount);
		assertEquals("Default", next(dictLists)[0]);
		assertTrue(new File("data/English_26.0.meddra").exists());
		assertTrue(new File("data/English_26.0_Default.dict").exists());

		clearEvents();
		mct.importDB(meddraPath, "26.0", "english");
		// Language is compared without case, so english repeats the English import.
		assertEquals(text("DatabaseAlreadyExists"), next(messages));
	}

	@Test
	public void c_loadAnotherVersionReloadsTablesAndDictionary() throws Exception {
		mct.addDictEntry("cephalgia", 10000112);
		importVersion("27.0");
		// Importing 27.0 loads it with its own empty Default, so the 26.0 entry is not found.
		assertEquals(0, Database.searchDictTerm("cephalgia"));

		clearEvents();
		mct.changeMeddraVersion(Database.getMeddraVersionId("26.0", "English"));
		assertEquals("Default|1", next(dictsLoaded));
		assertEquals("26.0", Database.getMeddraVersionStr());
		assertEquals(10000112, Database.searchDictTerm("cephalgia"));
		// Index 4 is the LLT count, 9 as the import reported.
		assertEquals(9, Database.getDbInfo()[4]);
		assertEquals(10000120, Database.getLltCodeByName("head pain"));
	}

	@Test
	public void d_deleteVersionsRemovesTheirFiles() throws Exception {
		// Deleting a version that is not loaded leaves the loaded one in place.
		mct.deleteMeddraVersion(Database.getMeddraVersionId("27.0", "English"));
		assertFalse(new File("data/English_27.0.meddra").exists());
		assertFalse(new File("data/English_27.0_Default.dict").exists());
		assertTrue(Database.isMeddraLoaded());

		mct.createNewDict("Study A");
		assertTrue(new File("data/English_26.0_Study A.dict").exists());
		clearEvents();
		// Deleting the loaded version unloads it and removes all of its dictionary files, Study A
		// too.
		mct.deleteMeddraVersion(Database.getMeddraVersionId("26.0", "English"));
		assertFalse(Database.isMeddraLoaded());
		assertFalse(next(dbsLoaded).isLoaded);
		assertEquals(0, next(dictLists).length);
		assertEquals(0, Database.getMeddraVersionsCount());
		assertEquals(0, new File("data").list((dir, name) -> name.startsWith("English_")).length);
	}

	@Test
	public void e_cancelStopsImportAndRollsItBack() throws Exception {
		Message.addProgressListener(new ProgressListener() {
			public void actionStringChanged(String action) {
				// Stops FileIO once the import reaches its HLT step; the listener stays registered
				// for the rest of the class, so any later import would be stopped too.
				if (text("LoadDataAction", "HLT").equals(action))
					FileIO.getInstance().stop();
			}

			public void progressChanged(int percent) {
			}

			public void progressReset() {
			}
		});
		// importVersion still receives a dictionary event; afterwards the import must have left no
		// version, no file and no loaded database, and must have logged the cancellation.
		importVersion("28.0");
		assertEquals(Database.NOVERSION, Database.getMeddraVersionId("28.0", "English"));
		assertFalse(new File("data/English_28.0.meddra").exists());
		assertFalse(Database.isMeddraLoaded());
		assertTrue(new String(Files.readAllBytes(Paths.get("mct.log"))).contains(text("ImportCanceled")));
	}
}
