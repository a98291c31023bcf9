package org.ixronia.listener;

import org.ixronia.event.DBLoadedEvent;

/**
 * Listener which listens to the {@link LookupDB} if its loaded, and to the event that indicates it.
 * 
 * @project MCT
 */
public interface DBLoadedListener {

	/**
	 * Gets called by the {@link LookupDB} and gives the {@link Iterator}
	 * which lists the ids of the encoded RLE strings / of the {@link DataRecord}
	 *  which are stored already in the {@link LookupDB}.
	 * 
	 * @param appEvent The event describing the loaded db.
	 */
	public void dbLoaded(DBLoadedEvent appEvent);
}
