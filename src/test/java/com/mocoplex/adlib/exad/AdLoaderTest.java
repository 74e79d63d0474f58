package com.mocoplex.adlib.exad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.health.walking.host.Host;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.platform.PlatformManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import walkingserver.Server;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest implements AdListener {

	private final List<Integer> codes = new ArrayList<>();
	private Server server;

	@Before
	public void setUp() throws Exception {
		// Clearing the shared instance keeps an earlier test's cached answers out of this test.
		AdManager.instance = null;
		// PlatformManager marks the config as bound here; AdLoader sends no request before that.
		PlatformManager.getInstance().initConfig(AdlibConfig.getInstance());
		server = Server.start();
	}

	@After
	public void tearDown() {
		// A test that stopped the server itself has already set the field to null.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void noAdIsRememberedForTheServersIntervalAndAnUnknownKeyNot() throws Exception {
		// An empty ad id makes AdModule answer result 0 with count 0, which the test expects to be
		// reported as 200.
		server.set("ads.primary.1", "");
		assertEquals(200, loadAndAwait("YOUR_ADLIB_API_KEY"));
		assertEquals(200, loadAtOnce("YOUR_ADLIB_API_KEY")); // within the 60 s, from the cache
		assertEquals(1, server.requests("/ad/primary").size());

		age(61);
		assertEquals(200, loadAndAwait("YOUR_ADLIB_API_KEY"));
		assertEquals(2, server.requests("/ad/primary").size());

		// result other than 0: no interval, so the next request goes out again
		assertEquals(200, loadAndAwait("OTHER_KEY"));
		Thread.sleep(5);
		assertEquals(200, loadAndAwait("OTHER_KEY"));
		// Four requests: two for the first key, plus two for OTHER_KEY, because AdModule answers
		// result 1 for a key that is not in ad_keys.
		assertEquals(4, server.requests("/ad/primary").size());
	}

	@Test
	public void networkErrorsWaitTenThenThirtyThenSixtySeconds() throws Exception {
		// With the server gone, every request fails at the network, and the test expects code 300.
		server.stop();
		server = null;
		assertEquals(300, loadAndAwait("YOUR_ADLIB_API_KEY"));
		assertEquals(0, entry().retryIndex);
		assertEquals(300, loadAtOnce("YOUR_ADLIB_API_KEY"));

		// Trace: the first error waits NETWORK_INTERVAL[0] of 10 s. After 11 s the request goes
		// out again and retryIndex becomes 1 (30 s). At 22 s it is still cached. At 42 s it goes
		// out and the index becomes 2. After 61 s more, it wraps to 0.
		age(11);
		assertEquals(300, loadAndAwait("YOUR_ADLIB_API_KEY"));
		assertEquals(1, entry().retryIndex);
		age(11);
		assertEquals(300, loadAtOnce("YOUR_ADLIB_API_KEY")); // still within 30 s

		age(20);
		loadAndAwait("YOUR_ADLIB_API_KEY");
		assertEquals(2, entry().retryIndex);
		age(61);
		loadAndAwait("YOUR_ADLIB_API_KEY");
		assertEquals(0, entry().retryIndex);
	}

	@Test
	public void failureCodes() throws Exception {
		AdLoader loader = loader(null);
		loader.adType = 3; // no URL for it
		loader.loadAd(1);
		assertEquals(List.of(0), codes);

		codes.clear();
		loader(null).loadAd(1); // no media key
		assertEquals(List.of(100), codes);

		// A blank ad_interval makes AdModule send a null interval, and the test expects 400.
		server.set("ad_interval", "");
		assertEquals(400, loadAndAwait("YOUR_ADLIB_API_KEY"));
	}

	@Test
	public void adjustHtmlAddsWhatTheAdLacksUnlessConverted() {
		String page = AdManager.adjustHtml("<div>ad</div>", false);
		assertTrue(page.contains("<body>\n  <div>ad</div>\n </body>"));
		assertTrue(page.contains("http-equiv=\"Content-Type\""));
		assertTrue(page.contains("no-cache, no-store, must-revalidate"));
		assertTrue(page.contains("name=\"viewport\""));
		assertTrue(page.contains("margin:0;padding:0;"));

		String withCharset = AdManager.adjustHtml("<head><meta charset=\"utf-8\"></head><p>ad</p>", false);
		assertFalse(withCharset.contains("Content-Type"));
		assertTrue(withCharset.contains("name=\"viewport\""));

		assertEquals("<p>ad</p>", AdManager.adjustHtml("<p>ad</p>", true));
	}

	@Override
	public void onReceiveAd(String html, String bgColor) {
		codes.add(1);
	}

	@Override
	public void onFailedToReceiveAd(int code) {
		codes.add(code);
	}

	private AdLoader loader(String key) {
		AdLoader loader = new AdLoader(RuntimeEnvironment.getApplication());
		loader.mediaKey = key;
		loader.adListener = this;
		return loader;
	}

	/** The code of a request that went to the network. */
	private int loadAndAwait(String key) throws Exception {
		codes.clear();
		loader(key).loadAd(1);
		assertTrue("answered from the cache", codes.isEmpty());
		// HttpRequestTask answers from its own thread through a Handler, so the looper must turn
		// until a code arrives.
		assertTrue(Host.idleUntil(() -> !codes.isEmpty(), 20000));
		return codes.get(0);
	}

	/** The code of a request the cache answered without the network. */
	private int loadAtOnce(String key) {
		codes.clear();
		loader(key).loadAd(1);
		assertEquals(1, codes.size());
		return codes.get(0);
	}

	private static CacheEntry entry() {
		assertEquals(1, AdManager.getInstance().cache.size());
		return AdManager.getInstance().cache.values().iterator().next();
	}

	/** The cached answer as if it was stored seconds earlier. */
	private static void age(int seconds) {
		CacheEntry entry = entry();
		// The long literal keeps seconds times 1000 from overflowing an int.
		entry.createdAt = new Date(entry.createdAt.getTime() - seconds * 1000L);
	}
}
