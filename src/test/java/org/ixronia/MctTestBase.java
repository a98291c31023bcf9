package org.ixronia;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.ixronia.event.DBLoadedEvent;
import org.junit.BeforeClass;

/**
 * Starts the database in a fresh data/ folder of the working folder (each test class runs in a
 * JVM of its own) and records what MCT tells the screens through Message. The threads MCT starts
 * are waited for by the events they send last.
 */
public abstract class MctTestBase {
	protected static MCT mct;
	protected static String meddraPath;
	protected static final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
	protected static final BlockingQueue<String> dictsLoaded = new LinkedBlockingQueue<String>();
	protected static final BlockingQueue<String[]> dictLists = new LinkedBlockingQueue<String[]>();
	protected static final BlockingQueue<DBLoadedEvent> dbsLoaded = new LinkedBlockingQueue<DBLoadedEvent>();
	protected static final BlockingQueue<String> recordsShown = new LinkedBlockingQueue<String>();
	protected static final BlockingQueue<Boolean> inputAccepted = new LinkedBlockingQueue<Boolean>();

	@BeforeClass
	public static void startDatabase() throws Exception {
		delete(new File("data"));
		meddraPath = new File(MctTestBase.class.getResource("/meddra/soc.asc").toURI()).getParent();
		Message.startLogging();
		Database.init();
		mct = MCT.getInstance();
		Message.addMessgeListener((title, msg, type) -> messages.add(msg));
		Message.addErrorListener((title, msg) -> messages.add(msg));
		Message.addDictLoadedListener((name, count) -> dictsLoaded.add(name + "|" + count));
		Message.addDictListListener((defaultDict, list) -> dictLists.add(list));
		Message.addDBLoadedListener(event -> dbsLoaded.add(event));
		Message.addDataRecordListener((txt, encoded, skip, info, code, pos, inDict) -> recordsShown.add(pos + " " + txt + (encoded ? " coded" : "") + (inDict ? " inDict" : "")));
		Message.addAcceptInputListener(accept -> inputAccepted.add(accept));
	}

	protected static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	/**
	 * The next event of a kind, waiting at most ten seconds for it.
	 */
	protected static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		T event = queue.poll(10, TimeUnit.SECONDS);
		assertNotNull("no event within 10 s", event);
		return event;
	}

	protected static void clearEvents() {
		messages.clear();
		dictsLoaded.clear();
		dictLists.clear();
		dbsLoaded.clear();
		recordsShown.clear();
		inputAccepted.clear();
	}

	/**
	 * Imports the test release as English of the given version; returns the dictionary loaded.
	 */
	protected static String importVersion(String version) throws InterruptedException {
		clearEvents();
		mct.importDB(meddraPath, version, "English");
		return next(dictsLoaded);
	}

	protected static Importer loadRecords(String path) throws Exception {
		Importer importer = mct.getFileImporter(path, null, null, false);
		clearEvents();
		mct.loadFile(importer, true);
		next(recordsShown);
		return importer;
	}

	protected static String text(String key, Object... args) {
		return Configuration.getInstance().getLocalization(key, args);
	}

	protected static String resource(String name) throws Exception {
		return new File(MctTestBase.class.getResource(name).toURI()).getPath();
	}
}
