// Stand-in for the Adlib ad SDK's com.mocoplex.adlib.exad.CacheEntry (no registry serves it): one
// remembered answer in AdManager's cache.
package com.mocoplex.adlib.exad;

import java.util.Date;

public class CacheEntry {

	boolean hasData = false;
	int status = 0;
	String data = null;
	Date createdAt = null;
	/** Seconds the entry answers for a status other than 300. */
	int interval = 0;
	/** Seconds the entry's data stays valid. */
	int dataInterval = 0;
	/** Slot of NetworkConstants.NETWORK_INTERVAL a 300 entry waits for. */
	int retryIndex = 0;
}
