package org.ixronia.listener;

import org.ixronia.event.DBLoadedEvent;

/**
 * Listener which listens to the loading of a MedDRA version, and to the event that describes it.
 * 
 * @project MCT
 */
public interface DBLoadedListener {

	/**
	 * Gets called when a MedDRA version is loaded or none is loaded any more.
	 * 
	 * @param dbLoadedEvent The event describing the loaded db.
	 */
	public void dbLoaded(DBLoadedEvent dbLoadedEvent);
}
