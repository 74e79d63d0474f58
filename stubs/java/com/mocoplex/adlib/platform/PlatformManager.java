// Stand-in for the Adlib ad SDK's com.mocoplex.adlib.platform.PlatformManager (no registry serves
// it): the ad URLs, the app's ad config and the parameters every ad request carries.
package com.mocoplex.adlib.platform;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlatformManager {

	private static PlatformManager instance = null;

	public final UrlConfig urlConfig = new UrlConfig();
	/** Set once the app's ad config is bound; AdLoader sends no request before. */
	public boolean configInitialized = false;
	public AdlibConfig appConfig = null;

	public static synchronized PlatformManager getInstance() {
		if (instance == null) {
			instance = new PlatformManager();
		}
		return instance;
	}

	public void initConfig(AdlibConfig config) {
		appConfig = config;
		configInitialized = true;
	}

	/** The app's package name (app) and version code (ver). The list is new and may be added to. */
	public List<NameValuePair> getDefaultParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app", context.getPackageName()));
		try {
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			params.add(new BasicNameValuePair("ver", String.valueOf(versionCode)));
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
		return params;
	}

	/** The MD5 of the text in hex: a short key for the request it names. */
	public static String createKey(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder key = new StringBuilder();
		for (byte b : digest) {
			key.append(String.format("%02x", b & 0xff));
		}
		return key.toString();
	}

	public static class UrlConfig {

		public String getPrimaryAdUrl() {
			return NetworkConstants.PRIMARY_AD_URL;
		}

		public String getSecondaryAdUrl() {
			return NetworkConstants.SECONDARY_AD_URL;
		}
	}
}
