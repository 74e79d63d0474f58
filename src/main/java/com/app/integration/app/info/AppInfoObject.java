package com.app.integration.app.info;

import com.google.gson.annotations.SerializedName;

/**
 * The server's app notice, as Gson maps it from the app info JSON. A missing key leaves a String
 * null and viewCnt 0.
 */
public class AppInfoObject {
	@SerializedName("updateYn") private String updateYn;		// "Y": show the update notice
	@SerializedName("viewCnt") private int viewCnt;			// times a day the update notice shows (every 24 / viewCnt hours)
	@SerializedName("versionMsg") private String versionMsg;	// update notice text
	@SerializedName("closeYn") private String closeYn;		// "Y": forced update, confirming leaves the app
	@SerializedName("url") private String url;				// where the update notice leads
	@SerializedName("endUpdateYn") private String endUpdateYn;	// "Y": show the end-of-service notice on exit
	@SerializedName("endViewCnt") private String endViewCnt;	// "Y": end notice once a day, else on every exit
	@SerializedName("endMsg") private String endMsg;			// end notice text
	@SerializedName("endUrl") private String endUrl;			// where the end notice leads

	public String toString() {
		String s = "{ updateYn = " + updateYn + "\n";
		s += " , viewCnt = " + viewCnt + "\n";
		s += " , versionMsg = " + versionMsg + "\n";
		s += " , closeYn = " + closeYn + "\n";
		s += " , url = " + url + "\n";
		s += " , endUpdateYn = " + endUpdateYn + "\n";
		s += " , endViewCnt = " + endViewCnt + "\n";
		s += " , endMsg = " + endMsg + "\n";
		s += " , endUrl = " + endUrl + " }";
		return s;
	}

	public String getUpdateYn() {
		return updateYn;
	}

	public int getViewCnt() {
		return viewCnt;
	}

	public String getVersionMsg() {
		return versionMsg;
	}

	public String getCloseYn() {
		return closeYn;
	}

	public String getUrl() {
		return url;
	}

	public String getEndUpdateYn() {
		return endUpdateYn;
	}

	public String getEndViewCnt() {
		return endViewCnt;
	}

	public String getEndMsg() {
		return endMsg;
	}

	public String getEndUrl() {
		return endUrl;
	}
}
