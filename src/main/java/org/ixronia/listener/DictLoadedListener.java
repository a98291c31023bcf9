package org.ixronia.listener;

/**
 * Listener which listens to the {@link LookupDB} if its loaded, and to the event that indicates it.
 * 
 * @project MCT
 */
public interface DictLoadedListener {

	/**
	 * Gets called by the {@link LookupDB} when all of his stored {@link Dictionary}s
	 * are loaded into the {@link LookupDB}. The Map containing the {@link Dictionary}s
	 * can be asked. And this listener should be removed too.
	 * 
	 *  @param dictName Name of the dict which is loaded
	 *  @param valueCount Number of values in the loaded dict
	 */
	public void dictLoaded(String dictName, int valueCount);
}
