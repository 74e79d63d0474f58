// Stand-in for the Adlib ad SDK's com.mocoplex.adlib.AdlibActivity (no registry serves it): an
// Activity that shows a full-screen interstitial ad through its own AdlibManager.
package com.mocoplex.adlib;

import android.app.Activity;
import android.os.Handler;

public class AdlibActivity extends Activity {

	private AdlibManager adlibManager = null;

	public void setAdlibKey(String adlibKey) {
		adlibManager = new AdlibManager(adlibKey);
		adlibManager.onCreate(this);
	}

	/** setAdlibKey must come first. The handler gets AdlibManager's interstitial codes. */
	public void loadFullInterstitialAd(Handler handler) {
		adlibManager.loadFullInterstitialAd(this, handler);
	}
}
