package org.ixronia.listener;

/**
 * Simple listener which gets called if a file is loaded / written before the data load / export.
 *  
 * @project ModularCompressionTool
 * @package listener
 */
public interface FileLoadedListener {
	
	/**
	 * Simple method to get called when a file is loaded.
	 * 
	 * @param fileName The loaded file (null means no filename).
	 * @param success True if file successful loaded, false otherwise.
	 */
	public void fileLoaded(String fileName, boolean success);

}
