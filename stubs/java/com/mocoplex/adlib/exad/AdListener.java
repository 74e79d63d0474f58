// Stand-in for the Adlib ad SDK's com.mocoplex.adlib.exad.AdListener (no registry serves it): what
// AdLoader reports an ad request to.
package com.mocoplex.adlib.exad;

public interface AdListener {

	/** html is the ad's page; bgColor its background (#rrggbb) or null. */
	void onReceiveAd(String html, String bgColor);

	/** code as AdLoader documents it: 0, 100, 200, 300 or 400. */
	void onFailedToReceiveAd(int code);
}
