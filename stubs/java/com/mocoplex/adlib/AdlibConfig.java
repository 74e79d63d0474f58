// Stand-in for the Adlib ad SDK's com.mocoplex.adlib.AdlibConfig (no registry serves it): the app's
// ad config, the platforms it binds. This stand-in loads every ad through the project's AdLoader,
// so nothing uses the bound view classes.
package com.mocoplex.adlib;

public class AdlibConfig {

	private static AdlibConfig instance = null;

	public static synchronized AdlibConfig getInstance() {
		if (instance == null) {
			instance = new AdlibConfig();
		}
		return instance;
	}

	public void bindPlatform(String platform, String viewClassName) {
	}
}
