package org.ixronia.listener;

/**
 * Simple Listener for progress changes.
 * 
 * @project ModularCompressionTool
 * @package listener
 */
public interface ProgressListener {
	
	/**
	 * Simple method to get called by progress changes. Parameter percent includes the percentage (from 0 to 100).
	 * 
	 * @param percent How much percentage the process has done already.
	 */
	public void progressChanged(int percent);
	
	/**
	 * Tells the progress listener that there should be a new, begin with 0 %.
	 */
	public void progressReset();
	
	/**
	 * Option to append a string for status messages.
	 * 
	 *  @param actionString The String that should get appended. Given as {@link String}.
	 */
	public void actionStringChanged(String actionString);

}
