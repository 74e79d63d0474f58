// Stand-in for the Adlib ad SDK's com.mocoplex.adlib.AdlibAdViewContainer (no registry serves it):
// the ad bar, a view showing the HTML of the ad AdlibManager loads into it.
package com.mocoplex.adlib;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdlibAdViewContainer extends FrameLayout {

	/** Ads for this bar are asked for as house ads (AdLoader.houseAd). */
	final boolean houseAd;

	private WebView webView = null;

	public AdlibAdViewContainer(Context context, boolean houseAd) {
		super(context);
		this.houseAd = houseAd;
	}

	void showAd(String html, String bgColor) {
		if (webView == null) {
			webView = new WebView(getContext());
			addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		showHtml(webView, html, bgColor);
	}

	void onPause() {
		if (webView != null) {
			webView.onPause();
		}
	}

	void onResume() {
		if (webView != null) {
			webView.onResume();
		}
	}

	void destroy() {
		if (webView != null) {
			removeView(webView);
			webView.destroy();
			webView = null;
		}
	}

	/** Loads an ad's HTML into the view, on the ad's background colour when it names a valid one. */
	static void showHtml(WebView view, String html, String bgColor) {
		if (bgColor != null) {
			try {
				view.setBackgroundColor(Color.parseColor(bgColor));
			} catch (IllegalArgumentException e) {
			}
		}
		view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
