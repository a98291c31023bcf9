package org.ixronia.listener;

public interface DictListListener {
	
	/**
	 * Receives the names of the loaded version's dictionaries and the name of its default one.
	 */
	public void dictList(String defaultDict, String[] dictList);
}
