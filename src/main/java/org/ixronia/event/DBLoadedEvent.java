/*
 * Immutable event describing the database state: the no-argument form marks nothing as loaded and
 * leaves every other field null, while the full form sets isLoaded and carries version, language
 * and per-level counts.
 */
package org.ixronia.event;

public class DBLoadedEvent {
	public final boolean isLoaded;
	public final String meddraVersion;
	public final String meddraLang;
	/**
	 * Counts are kept as text exactly as passed in, not as numbers.
	 */
	public final String socCount;
	public final String hlgtCount;
	public final String hltCount;
	public final String ptCount;
	public final String lltCount;
	
	public DBLoadedEvent() {
		this.isLoaded = false;
		this.meddraLang = null;
		this.meddraVersion = null;
		this.socCount = null;
		this.hlgtCount = null;
		this.hltCount = null;
		this.ptCount = null;
		this.lltCount = null;
	}
	
	public DBLoadedEvent(String meddraVersion, String meddraLang, 
			String socCount, String hlgtCount, String hltCount, String ptCount, 
			String lltCount) {
		this.isLoaded = true;
		this.meddraLang = meddraLang;
		this.meddraVersion = meddraVersion;
		this.socCount = socCount;
		this.hlgtCount = hlgtCount;
		this.hltCount = hltCount;
		this.ptCount = ptCount;
		this.lltCount = lltCount;
	}
}
