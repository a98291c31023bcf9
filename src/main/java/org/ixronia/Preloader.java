package org.ixronia;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.util.jar.JarFile;

/**
 * Chooses the SWT package that fits this system and puts it on the class path before the GUI is
 * built. The jar's manifest names this class as Launcher-Agent-Class, so "java -jar" hands it the
 * Instrumentation before main runs.
 */
public class Preloader {
	private static Instrumentation instrumentation;

	public static void agentmain(String args, Instrumentation inst) {
		instrumentation = inst;
	}

	/**
	 * For example, "lib/swt" on 64-bit Linux gives "lib/swt/org.eclipse.swt.gtk.linux.x86_64.jar".
	 */
	public static String getArchFilename(String path) {
		String os = System.getProperty("os.name").toLowerCase();
		String arch = System.getProperty("os.arch").toLowerCase();
		String ws;
		if (os.startsWith("windows")) {
			ws = "win32.win32";
		} else if (os.startsWith("mac")) {
			ws = "cocoa.macosx";
		} else {
			ws = "gtk.linux";
		}
		arch = (arch.equals("aarch64") || arch.equals("arm64")) ? "aarch64" : "x86_64";
		return path + "/org.eclipse.swt." + ws + "." + arch + ".jar";
	}

	public static String getJVMonOS() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + "), "
				+ System.getProperty("java.vm.name") + " " + System.getProperty("java.version");
	}

	public static void addJarToClasspath(File file) throws IOException {
		if (instrumentation == null) {
			throw new IOException("Cannot add " + file + " to the class path: not started with java -jar");
		}
		instrumentation.appendToSystemClassLoaderSearch(new JarFile(file));
	}
}
