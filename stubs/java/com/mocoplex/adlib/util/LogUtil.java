// Stand-in for the Adlib ad SDK's com.mocoplex.adlib.util.LogUtil (no registry serves it): the
// SDK's logger, writing to android.util.Log under the SDK's tag.
package com.mocoplex.adlib.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "ADLIB_SDK";

	private static LogUtil instance = null;

	public static synchronized LogUtil getInstance() {
		if (instance == null) {
			instance = new LogUtil();
		}
		return instance;
	}

	public void debug(Class<?> cls, String message) {
		Log.d(TAG, cls.getName() + " " + message);
	}

	public void error(Class<?> cls, String message) {
		Log.e(TAG, cls.getName() + " " + message);
	}

	public void printException(Class<?> cls, Exception e) {
		Log.e(TAG, cls.getName(), e);
	}
}
