// Stand-in for the Adlib ad SDK's com.mocoplex.adlib.platform.NetworkConstants (no registry serves
// it): the ad endpoints on the app's backend and the waits after network errors.
package com.mocoplex.adlib.platform;

public class NetworkConstants {

	/** Where AdLoader asks for an ad first. */
	public static final String PRIMARY_AD_URL = "http://app.walking.example/ad/primary";
	/** Where an ad is asked for after the primary URL gave none. */
	public static final String SECONDARY_AD_URL = "http://app.walking.example/ad/secondary";

	/** Seconds a request waits after the 1st, 2nd and 3rd network error in a row (then again 1st). */
	public static final int[] NETWORK_INTERVAL = { 10, 30, 60 };
}
