package org.ixronia.listener;

public interface SearchListener {
	
	/**
	 * Announces a new search; findings for searched strings are reported through lltFound and
	 * ptFound.
	 */
	public void newSearch();

	/**
	 * Gives back a current LLT whose name holds all the searched words.
	 * 
	 * @param lltName The name of the LLT that was found.
	 * @param lltCode The code of the LLT that was found.
	 */
	public void lltFound(String lltName, int lltCode);
	
	/**
	 * Gives back a PT whose name holds all the searched words.
	 * 
	 * @param ptName The name of the PT that was found.
	 * @param ptCode The code of the PT that was found.
	 */
	public void ptFound(String ptName,
			int ptCode);

}
