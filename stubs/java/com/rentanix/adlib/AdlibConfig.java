// Stand-in for the Adlib ad SDK's com.rentanix.adlib.AdlibConfig (no registry serves it): the app's
// ad config, the platforms it binds. This stand-in loads every ad through the project's AdLoader,
// so the bound view classes are only kept.
package com.rentanix.adlib;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdlibConfig {

	private static AdlibConfig instance = null;

	private final Map<String, String> platforms = new LinkedHashMap<String, String>();

	public static synchronized AdlibConfig getInstance() {
		if (instance == null) {
			instance = new AdlibConfig();
		}
		return instance;
	}

	public void bindPlatform(String platform, String viewClassName) {
		platforms.put(platform, viewClassName);
	}
}
