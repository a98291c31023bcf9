/*
 * Callback interface whose single method hands implementers a two-dimensional string array of
 * database entries.
 */
package org.ixronia.listener;

public interface DBListListener {
	
	public void dbList(String[][] dbList);
}
