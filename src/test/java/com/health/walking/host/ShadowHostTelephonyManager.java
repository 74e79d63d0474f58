package com.health.walking.host;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The device's part: its SIM's phone number and its device id, there before the Application starts.
 * A test may still set others through ShadowTelephonyManager.
 */
@Implements(TelephonyManager.class)
public class ShadowHostTelephonyManager extends ShadowTelephonyManager {

	public static final String LINE1_NUMBER = "+821012345678";
	public static final String DEVICE_ID = "358240051111110";

	@Implementation
	@Override
	protected String getLine1Number() {
		String number = super.getLine1Number();
		return number != null ? number : LINE1_NUMBER;
	}

	@Implementation
	@Override
	protected String getDeviceId() {
		String id = super.getDeviceId();
		return id != null ? id : DEVICE_ID;
	}
}
