// Stand-in for the Adlib ad SDK's com.mocoplex.adlib.AdlibManager (no registry serves it): loads
// the ad bar and the full-screen interstitial through the project's own AdLoader (exad), asking
// the primary ad URL first and the secondary after a failure, and reports to the app's Handler.
package com.mocoplex.adlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mocoplex.adlib.exad.AdListener;
import com.mocoplex.adlib.exad.AdLoader;
import com.mocoplex.adlib.platform.PlatformManager;

public class AdlibManager {

	/** Handler codes: an ad is shown (obj the URL that gave it). */
	private static final int AD_RECEIVED = 1;
	/** One ad URL gave no ad (obj AdLoader's failure code). */
	private static final int AD_FAILED = -1;
	/** Both ad URLs failed for the ad bar (obj the last failure code). */
	private static final int BANNER_FAILED = -2;
	/** Both ad URLs failed for the interstitial (obj the last failure code). */
	private static final int INTERSTITIAL_ALL_FAILED = 8526;
	/** The interstitial was closed. */
	private static final int INTERSTITIAL_CLOSED = 8527;

	/** AdLoader's prod: which kind of ad is asked for. */
	private static final int PROD_BANNER = 1;
	private static final int PROD_INTERSTITIAL = 2;

	public interface AdlibVersionCheckingListener {
	}

	private final String adlibKey;
	private Activity activity = null;
	private Handler adsHandler = null;
	private AdlibAdViewContainer container = null;

	public AdlibManager(String adlibKey) {
		this.adlibKey = adlibKey;
	}

	public void onCreate(Activity activity) {
		this.activity = activity;
		PlatformManager.getInstance().initConfig(AdlibConfig.getInstance());
	}

	/** Each return to the screen loads a new ad into the bound bar. */
	public void onResume(Activity activity) {
		if (container != null) {
			container.onResume();
			loadBanner(container);
		}
	}

	public void onPause(Activity activity) {
		if (container != null) {
			container.onPause();
		}
	}

	public void setAdsHandler(Handler handler) {
		adsHandler = handler;
	}

	public void setAdsContainer(int resource) {
		bindAdsContainer((AdlibAdViewContainer) activity.findViewById(resource));
	}

	public void bindAdsContainer(AdlibAdViewContainer container) {
		this.container = container;
	}

	public void destroyAdsContainer() {
		if (container != null) {
			container.destroy();
			container = null;
		}
	}

	public void setVersionCheckingListner(AdlibVersionCheckingListener listener) {
	}

	public void loadFullInterstitialAd(Activity activity) {
		loadFullInterstitialAd(activity, null);
	}

	public void loadFullInterstitialAd(final Activity activity, final Handler handler) {
		new AdRequest(activity, handler, PROD_INTERSTITIAL, false, INTERSTITIAL_ALL_FAILED) {
			void show(String html, String bgColor) {
				showInterstitial(activity, html, bgColor, handler);
			}
		}.send();
	}

	private void loadBanner(final AdlibAdViewContainer bar) {
		new AdRequest(activity, adsHandler, PROD_BANNER, bar.houseAd, BANNER_FAILED) {
			void show(String html, String bgColor) {
				bar.showAd(html, bgColor);
			}
		}.send();
	}

	/** A full-screen window with the ad and a close button; closing it reports INTERSTITIAL_CLOSED. */
	private static void showInterstitial(Activity activity, String html, String bgColor, final Handler handler) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout layout = new FrameLayout(activity);
		WebView webView = new WebView(activity);
		AdlibAdViewContainer.showHtml(webView, html, bgColor);
		layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				report(handler, INTERSTITIAL_CLOSED, null);
			}
		});
		dialog.show();
	}

	private static void report(Handler handler, int what, String obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	/**
	 * One ad through AdLoader (called on a thread with a Looper): AdLoader's adType 0 (primary URL)
	 * first, adType 1 (secondary URL) after a failure.
	 */
	private abstract class AdRequest implements AdListener {

		private final Context context;
		private final Handler handler;
		private final int prod;
		private final boolean houseAd;
		private final int allFailed;
		private int adType = 0;

		AdRequest(Context context, Handler handler, int prod, boolean houseAd, int allFailed) {
			this.context = context;
			this.handler = handler;
			this.prod = prod;
			this.houseAd = houseAd;
			this.allFailed = allFailed;
		}

		abstract void show(String html, String bgColor);

		void send() {
			AdLoader loader = new AdLoader(context);
			loader.mediaKey = adlibKey;
			loader.adListener = this;
			loader.adType = adType;
			loader.houseAd = houseAd;
			loader.loadAd(prod);
		}

		public void onReceiveAd(String html, String bgColor) {
			show(html, bgColor);
			PlatformManager.UrlConfig urls = PlatformManager.getInstance().urlConfig;
			report(handler, AD_RECEIVED, adType == 0 ? urls.getPrimaryAdUrl() : urls.getSecondaryAdUrl());
		}

		public void onFailedToReceiveAd(int code) {
			report(handler, AD_FAILED, String.valueOf(code));
			if (adType == 0) {
				adType = 1;
				send();
			} else {
				report(handler, allFailed, String.valueOf(code));
			}
		}
	}
}
