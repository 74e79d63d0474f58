/*
 * Robolectric tests of Home's tab host, its intro banner shown as a popup or a full-screen
 * activity, the banner click log, and the back key. Each test gets a new walking server, and
 * server.set changes its values before Home launches, which picks the banner type, the update
 * notice or the end-of-service notice. The tab helper switches tabs and idles the main looper so
 * the switch completes before any check. assertClicked waits for AdModule's click log, then
 * requires it to hold exactly one banner id.
 */
package com.health.walking;

import static com.health.walking.PedometerScreens.click;
import static com.health.walking.PedometerScreens.launchHome;
import static com.health.walking.PedometerScreens.nextDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.health.walking.host.Host;
import com.health.walking2015.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import walkingserver.AdModule;
import walkingserver.Server;

/** Home's five tabs, its intro banner (popup or full screen) and click log, and the back key's way out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The package the server's default banner points to, as its market URL and launch component
	 * show.
	 */
	private static final String PARTNER = "com.example.walkingpartner";

	private final Application app = RuntimeEnvironment.getApplication();
	private Server server;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
		Host.grantManifestPermissions();
	}

	@After
	public void stopServer() {
		server.stop();
		Host.stopServices();
	}

	/**
	 * The popup banner image is 300 pixels wide. The banner hides on tab 1 and shows again on tab
	 * 0 until its close button is tapped; after that it stays hidden.
	 */
	@Test
	public void popupBannerShowsOverTab1AndComesBackThereUntilClosed() throws Exception {
		HomeFragmentActivity home = launchHome().get();
		View popup = home.findViewById(R.id.popbanner_layout);
		assertTrue(Host.idleUntil(() -> popup.getVisibility() == View.VISIBLE, 10000));
		ImageView image = home.findViewById(R.id.activity_popbanner_imageview);
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		tab(home, 1);
		assertEquals(View.GONE, popup.getVisibility());
		tab(home, 0);
		assertEquals(View.VISIBLE, popup.getVisibility());

		click(home, R.id.activity_popbanner_close_imageview);
		assertEquals(View.GONE, popup.getVisibility());
		tab(home, 1);
		tab(home, 0);
		assertEquals(View.GONE, popup.getVisibility());
	}

	/**
	 * Tapping the image hides the popup, opens the partner's store page and logs banner 1's click.
	 */
	@Test
	public void tappingThePopupBannerLogsItsClickAndOpensItsStorePage() throws Exception {
		HomeFragmentActivity home = launchHome().get();
		View popup = home.findViewById(R.id.popbanner_layout);
		assertTrue(Host.idleUntil(() -> popup.getVisibility() == View.VISIBLE, 10000));

		click(home, R.id.activity_popbanner_imageview);
		assertEquals(View.GONE, popup.getVisibility());
		assertEquals("market://details?id=" + PARTNER, shadowOf(app).getNextStartedActivity().getDataString());
		assertClicked("1");
	}

	/**
	 * With btype "1", Home starts BannerFullActivity instead, and awaitStarted waits up to 10000
	 * ms for it. Without the partner app, a tap opens its store page. Once a launcher activity is
	 * registered for the partner, a tap starts that component. The close button finishes the
	 * banner and starts nothing.
	 */
	@Test
	public void fullScreenBannerShowsItsImageLogsTheTapAndLaunchesItsAppOrStorePage() throws Exception {
		server.set("banner.1.btype", "1");
		launchHome();
		Intent shown = Host.awaitStarted(10000);
		assertEquals(BannerFullActivity.class.getName(), shown.getComponent().getClassName());

		BannerFullActivity banner = Robolectric.buildActivity(BannerFullActivity.class, shown).setup().get();
		ImageView image = banner.findViewById(R.id.activity_fullscreen_banner_imageview);
		assertTrue(Host.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
		image.performClick();
		assertEquals("market://details?id=" + PARTNER, shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(banner.isFinishing());
		assertClicked("1");

		ComponentName partner = new ComponentName(PARTNER, PARTNER + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(partner);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(partner, launcher);
		banner = Robolectric.buildActivity(BannerFullActivity.class, shown).setup().get();
		click(banner, R.id.activity_fullscreen_banner_imageview);
		assertEquals(partner, shadowOf(app).getNextStartedActivity().getComponent());

		banner = Robolectric.buildActivity(BannerFullActivity.class, shown).setup().get();
		click(banner, R.id.activity_fullscreen_banner_close_imagebutton);
		assertTrue(banner.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * A latest version code of 2 and an update-type banner lead to the update dialog; confirming
	 * it logs banner 1's click.
	 */
	@Test
	public void confirmingTheUpdateNoticeLogsTheUpdateBannersClick() throws Exception {
		server.set("latest_version_code", "2");
		server.set("banner.1.btype", "3");
		Host.launch();
		nextDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertClicked("1");
	}

	/**
	 * The tab titles match the tab_menu array. Back on tab 1 returns to tab 0. On tab 0, the first
	 * back shows a toast. Pause and resume reset the count, so the next back toasts again instead
	 * of leaving. Only the back after that finishes Home and starts AdlibFullBannerFinishActivity.
	 */
	@Test
	public void fiveTabsThenBackReturnsToTab1AsksOnceMoreAndLeaves() throws Exception {
		ActivityController<HomeFragmentActivity> controller = launchHome();
		HomeFragmentActivity home = controller.get();
		TabWidget tabs = ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getTabWidget();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabTitleText)).getText().toString());
		}
		assertEquals(List.of(app.getResources().getStringArray(R.array.tab_menu)), titles);
		tab(home, 1);
		home.onBackPressed();
		assertEquals(0, ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());

		home.onBackPressed();
		assertEquals(app.getString(R.string.message_more_backkey_finish), ShadowToast.getTextOfLatestToast());
		controller.pause().resume(); // back on Home the count starts again
		home.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertEquals(AdlibFullBannerFinishActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With endUpdateYn Y, the first back shows endMsg, and its negative button opens endUrl while
	 * Home stays. A second back the same day shows only the toast. After a past date is written to
	 * the stored alert date, back shows a new notice, whose positive button finishes Home.
	 */
	@Test
	public void endOfServiceNoticeShowsOnTheFirstBackOfADay() throws Exception {
		server.set("endUpdateYn", "Y");
		HomeFragmentActivity home = launchHome().get();
		home.onBackPressed();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server.value("endMsg"), shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server.value("endUrl"), shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(home.isFinishing());

		home.onBackPressed(); // the same day: the toast
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, ShadowToast.shownToastCount());

		app.getSharedPreferences("PREFERENCE_NAME_TERMINATE", 0).edit()
				.putString("PREFERENCE_KEY_TERMINATE_ALERT_DATE", "20000101").commit();
		home.onBackPressed(); // another day
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(notice, again);
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertEquals(AdlibFullBannerFinishActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With endViewCnt N, the notice comes back on every back press and no toast is shown.
	 */
	@Test
	public void endOfServiceNoticeShowsOnEveryBackUnlessOnceADay() throws Exception {
		server.set("endUpdateYn", "Y");
		server.set("endViewCnt", "N");
		HomeFragmentActivity home = launchHome().get();
		home.onBackPressed();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		notice.dismiss();
		home.onBackPressed();
		assertNotSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	private static void tab(HomeFragmentActivity home, int tab) {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits up to 5000 ms for the first click to reach AdModule, then requires the log to hold
	 * exactly that one id.
	 */
	private void assertClicked(String bannerId) throws Exception {
		List<String> clicks = server.module(AdModule.class).bannerClicks;
		assertTrue(Host.idleUntil(() -> !clicks.isEmpty(), 5000));
		assertEquals(List.of(bannerId), clicks);
	}
}
