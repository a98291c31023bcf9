package org.ixronia.listener;

public interface DictListListener {
	
	/**
	 * Receives the values of the dictionary named dictName as a string array.
	 */
	public void dictList(String dictName, String[] dictList);
}
