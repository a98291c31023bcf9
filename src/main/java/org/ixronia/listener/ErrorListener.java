package org.ixronia.listener;

/**
 * Simple Listener for errors.
 * 
 * @project ModularCompressionTool
 * @package listener
 */
public interface ErrorListener {
	
	/**
	 * Simple method to get called on errors.
	 * 
	 * @param errorTitle String
	 * @param errorMessage String
	 */
	public void errorOccured(String errorTitle, String errorMessage);

}
