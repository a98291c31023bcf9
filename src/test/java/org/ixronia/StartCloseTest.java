/*
 * Checks that shutting MCT down writes the logs and the settings into the working folder and saves
 * the current dictionary, and that opening the database again restores the version and its
 * entries.
 */
package org.ixronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.ixronia.dataformat.DictClass;
import org.junit.Test;

/**
 * Closing saves the current dictionary and shuts the database down; the logs and
 * the settings lie in the working folder.
 */
public class StartCloseTest extends MctTestBase {

	@Test
	public void closingSavesDictionaryAndNextStartHasIt() throws Exception {
		importVersion("26.0");
		mct.addDictEntry("sore head", 10000120);
		Method shutdown = MCT.class.getDeclaredMethod("shutdown");
		shutdown.setAccessible(true);
		// shutdown is reached by reflection.
		shutdown.invoke(mct);

		List<String> log = Files.readAllLines(Paths.get("mct.log"));
		assertTrue(log.get(0).endsWith("MedDRA Coding Tool 2.0.0 started"));
		assertTrue(log.get(log.size() - 1).endsWith(text("DatabaseShutdown")));
		assertTrue(Files.exists(Paths.get("error.log")));
		assertTrue(new String(Files.readAllBytes(Paths.get("config.xml"))).contains("<entry key=\"language\">english</entry>"));
		// The dictionary file holds serialized DictClass objects; the first one read is the single
		// entry added.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("data/English_26.0_Default.dict"))) {
			DictClass entry = (DictClass) in.readObject();
			assertEquals("sore head 10000120", entry.term + " " + entry.lltCode);
		}

		// A second init reads the data folder again and loads the saved default dictionary.
		Database.init();
		assertTrue(Database.isMeddraLoaded());
		assertEquals("Default", Database.getDictName());
		assertEquals(10000120, Database.searchDictTerm("sore head"));
	}
}
