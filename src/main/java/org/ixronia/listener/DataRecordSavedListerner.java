/*
 * Callback interface whose single method hands implementers a DataRecord to update their view of
 * it.
 */
package org.ixronia.listener;

import org.ixronia.DataRecord;

public interface DataRecordSavedListerner {
	
	public void updateDataRecord(DataRecord dataRecord);

}
