package org.ixronia.listener;

public interface DataRecordListener {
	
	/**
	 * Passes a record's cleaned text, its encoded and skip flags, its id information, its codes
	 * (null when it has none), its position and whether its text is in the dictionary.
	 */
	public void showDataRecord(String investTxt, boolean isEncoded, 
			boolean skipEncoded, String recordInfo, int[] code,
			int pos, boolean isInDict);

}
