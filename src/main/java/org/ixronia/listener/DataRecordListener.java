package org.ixronia.listener;

public interface DataRecordListener {
	
	/**
	 * Passes a record's name, enabled flags, information text, encoded values and bucket.
	 */
	public void showDataRecord(String name, boolean addnNewEnabled, 
			boolean finalizeEnabled, String information, int[] encodedValues,
			int bucket, boolean buckedState);

}
