package org.ixronia.listener;

/**
 * Listener which listens to the loading of a dictionary.
 * 
 * @project MCT
 */
public interface DictLoadedListener {

	/**
	 * Gets called when a dictionary is loaded, and when its number of entries changes.
	 * 
	 *  @param dictName Name of the dict which is loaded
	 *  @param valueCount Number of values in the loaded dict
	 */
	public void dictLoaded(String dictName, int valueCount);
}
