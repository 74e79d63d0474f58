// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (no
// registry serves it): the device's Play services are taken to be present.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/**
	 * The push service of this stand-in is the one in com.google.android.gms.gcm, which is always
	 * on the device, so the answer is SUCCESS.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
