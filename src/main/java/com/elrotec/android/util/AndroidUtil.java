/*
 * Reads device and app facts on demand: the telephony device ID and line number, the active
 * network's type and state, the app's version name, version code and package name, and the device
 * model. Each static method stands alone and shares no state; all but getModel need a non-null
 * Context to reach a system service or the PackageManager. The telephony and network methods
 * depend on the permissions listed in the comment below.
 */
package com.elrotec.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AndroidUtil {
	// AndroidManifest.xml에 아래 퍼미션 등록 필요
	// <uses-permission
	// android:name="android.permission.READ_PHONE_STATE"></uses-permission>
	// <uses-permission
	// android:name="android.permission.ACCESS_NETWORK_STATE"></uses-permission>

	public static String getDeviceId(Context mContext) {
		// Returned only if the lookup throws, for example a SecurityException without
		// READ_PHONE_STATE; any Throwable is logged and swallowed, while a null from getDeviceId
		// itself is passed through.
		String device_id = "device_id is null.";
		try {
			TelephonyManager systemService = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			device_id = systemService.getDeviceId();
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		return device_id;
	}

	public static String getPhoneNum(Context mContext) {
		TelephonyManager systemService = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can yield null, which becomes "" below; an empty or one-character string
		// skips the reshaping and is returned as is.
		String phoneNum = systemService.getLine1Number();

		if (phoneNum == null)
			phoneNum = "";
		// Keeps the last ten characters (all of a shorter number), then ensures a leading zero:
		// "+821012345678" becomes "1012345678", then "01012345678".
		if (phoneNum.length() > 1) {
			int startIndex = Math.max(0, phoneNum.length() - 10);
			phoneNum = phoneNum.substring(startIndex, phoneNum.length());
			if (!phoneNum.substring(0, 1).equals("0"))
				phoneNum = "0" + phoneNum;
			// A number starting "02" is cut to its last nine characters (all of a shorter one) plus a
			// leading zero, so an eleven-character result becomes ten.
			if (phoneNum.substring(0, 2).equals("02")) {
				startIndex = Math.max(0, phoneNum.length() - 9);
				phoneNum = "0" + phoneNum.substring(startIndex, phoneNum.length());
			}
		}
		return phoneNum;
	}

	public static int getNetworkType(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network yields -1; otherwise the ConnectivityManager type constant, such as
		// TYPE_WIFI or TYPE_MOBILE.
		if (ni == null) {
			// 존재하지 않음
			return -1;
		} else {
			// Type_WIFI   Type_MOBILE
			return ni.getType();
		}
		
	}

	public static NetworkInfo.State getNetworkState(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// UNKNOWN here means no active network rather than a state reported by the system.
		if (ni == null) {
			// 존재하지 않음
			return NetworkInfo.State.UNKNOWN;
		} else {
			return cm.getActiveNetworkInfo().getState();
		}

	}

	public static String getPackageVersion(Context mContext) {
		// The version name is read from this app's own PackageInfo; "" is returned if the package
		// lookup fails.
		String version = "";
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			version = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static int getPackageVersionCode(Context mContext) {
		// 0 is returned when the package lookup fails.
		int packageVersionCode = 0;
		PackageInfo packageInfo;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			packageVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageVersionCode;

	}

	public static String getModel() {
		// Needs no Context; the value comes from the Build constants.
		return Build.MODEL;
	}

	public static String getPackagePkgName(Context mContext) {
		// The name comes back from the PackageInfo of the app's own package; "" is returned if the
		// lookup fails.
		String pkgnames = "";
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);

			pkgnames = packageInfo.packageName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return pkgnames;
	}
	
}
