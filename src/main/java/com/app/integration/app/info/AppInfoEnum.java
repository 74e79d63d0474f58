package com.app.integration.app.info;

/**
 * Holds the app notice last read from the server, for the whole process. Null until IntroActivity
 * has read it.
 */
public enum AppInfoEnum {
	INSTANCE;

	private AppInfoObject appInfoObject;

	public AppInfoObject getAppInfoObject() {
		return appInfoObject;
	}

	public void setAppInfoObject(AppInfoObject appInfoObject) {
		this.appInfoObject = appInfoObject;
	}

	@Override
	public String toString() {
		return String.valueOf(appInfoObject);
	}
}
