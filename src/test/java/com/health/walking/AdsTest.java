/*
 * Runs the Home activity and the finish interstitial activity under Robolectric against a local
 * test server started fresh for each test, checking the ad requests the app sends, what each
 * screen shows and how the app leaves. Each test builds its activity, then polls with
 * Host.idleUntil until the ad shows in the log, a dialog appears or the activity finishes, before
 * reading the requests the server recorded.
 */
package com.health.walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.health.walking.host.Host;
import com.health.walking2015.R;
import com.mocoplex.adlib.exad.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Map;

import walkingserver.Server;

/** The ad bar under Home's tabs and the finish interstitial, loaded from the server's ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private Server server;

	@Before
	public void startServer() throws Exception {
		// Static state outlives a test in the same JVM, so the ad manager and the intro banner are
		// cleared before each test builds its own.
		AdManager.instance = null;
		App.introBanner = null;
		server = Server.start();
		Host.grantManifestPermissions();
	}

	@After
	public void stopServer() {
		server.stop();
		Host.stopServices();
	}

	@Test
	public void adBarShowsTheServersAdOnTheBmiTabAndReportsItToHome() throws Exception {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		// The bar's load is seen only through the log line naming the primary ad URL, with the
		// wait giving up after 10000; the request it made must carry prod "1", where the finish
		// screen sends "2".
		assertTrue(Host.idleUntil(() -> logged("ADLIBronReceiveAd http://app.walking.example/ad/primary"), 10000));
		Map<String, String> sent = server.requests("/ad/primary").get(0).params;
		assertEquals("1", sent.get("prod"));
		assertEquals("Y", sent.get("house"));
		assertEquals(HomeFragmentActivity.ADLIB_API_KEY, sent.get("key"));

		View bar = home.findViewById(R.id.maincontainer);
		// Hidden while the first tab shows; it appears only after switching to tab 1.
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // tab 1 draws its graph after 300 ms
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Runs the queued tab-switch work so the bar's visibility reflects tab 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());

		// The ad WebView sits as the first child of the bar's first child.
		WebView ad = (WebView) ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(0);
		String html = shadowOf(ad).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Walk 10,000 steps a day"));
		assertTrue(html.contains("name=\"viewport\""));
		// The WebView background must be the server's colour for ad 1, parsed the same way.
		assertEquals(Color.parseColor(server.value("ad.1.bgcolor")), shadowOf(ad).getBackgroundColor());
	}

	@Test
	public void finishInterstitialShowsTheAdAndLeavesTheAppOnClose() throws Exception {
		App.setPedometerONOFF(false); // the pedometer stopped, so leaving ends the process
		AdlibFullBannerFinishActivity finish = Robolectric.buildActivity(AdlibFullBannerFinishActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
		assertEquals("2", server.requests("/ad/primary").get(0).params.get("prod"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's content holds a page whose first child is the ad WebView and whose second
		// is the close control clicked below.
		ViewGroup page = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The interstitial loads the server's ad 2 markup exactly as served.
		assertEquals(server.value("ad.2.adm"), shadowOf((WebView) page.getChildAt(0)).getLastLoadDataWithBaseURL().data);
		assertFalse(finish.isFinishing());

		page.getChildAt(1).performClick();
		assertTrue(Host.idleUntil(finish::isFinishing, 5000));
		// With the pedometer off, closing finishes the activity and kills the process, which
		// ShadowProcess records instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void finishInterstitialLeavesTheAppWhenNoAdComes() throws Exception {
		App.setPedometerONOFF(false); // the pedometer stopped, so leaving ends the process
		// With the server holding only another app's key the primary ad does not come; the app
		// then asks the secondary ad URL once and, with nothing there either, finishes without
		// ever showing a dialog.
		server.set("ad_keys", "ANOTHER_APPS_KEY");
		AdlibFullBannerFinishActivity finish = Robolectric.buildActivity(AdlibFullBannerFinishActivity.class).setup().get();
		assertTrue(Host.idleUntil(finish::isFinishing, 10000));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(1, server.requests("/ad/secondary").size());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * True when any captured log message contains the text; entries with no message are skipped.
	 */
	private static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.contains(text));
	}
}
