package org.ixronia.listener;

public interface SearchListener {
	
	/**
	 * Announces a new search; findings for searched strings are reported through lltFound and
	 * ptFound.
	 */
	public void newSearch();

	/**
	 * Gives back the find positions of the value previously given.
	 * 
	 * @param valueString The value that was found.
	 * @param direction Must be LookupDB.LEFT, LookupDB.RIGHT, LookupDB.UPPER or LookupDB.LOWER.
	 */
	public void lltFound(String valueString, int direction);
	
	/**
	 * Gives back the find positions of the longes possible substring of the given
	 * string which can be found in the db.
	 * 
	 * @param longestSubstringString The longest substring that was found.
	 * @param direction The direction in which it was found.
	 */
	public void ptFound(String longestSubstringString,
			int direction);

}
