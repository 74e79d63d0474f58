// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (no registry
// serves it): only the result code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {

	/** The device's Play services are present and usable. */
	public static final int SUCCESS = 0;
}
