package com.health.walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;

import com.health.walking.host.Host;
import com.health.walking.host.ShadowHostTelephonyManager;
import com.health.walking2015.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import walkingserver.AppModule;
import walkingserver.Server;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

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
	}

	@Test
	public void introLogsTheDeviceTakesTheBannersAndGoesHome() throws Exception {
		IntroActivity intro = launch();

		assertEquals(HomeFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(intro.isFinishing());
		assertTrue(Host.idleUntil(() -> !server.module(AppModule.class).deviceIds.isEmpty(), 5000));
		assertEquals(List.of(ShadowHostTelephonyManager.DEVICE_ID), server.module(AppModule.class).deviceIds);
		assertEquals("1", App.introBanner.getBannerId());
		assertEquals("2", App.introBanner.getBtype());
		assertEquals("http://app.walking.example/images/banner_bottom.png", App.bottomBanner.getImgUrl());
	}

	@Test
	public void updateNoticeShowsThenNotAgainBeforeItsHoursPass() throws Exception {
		server.set("latest_version_code", "2");
		launch();
		AlertDialog notice = awaitDialog();
		assertEquals(server.value("versionMsg"), shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(HomeFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());

		launch(); // again within viewCnt 2's twelve hours
		assertEquals(HomeFragmentActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void confirmingAForcedUpdateOpensItsUrlAndExits() throws Exception {
		server.set("latest_version_code", "2");
		server.set("closeYn", "Y");
		IntroActivity intro = launch();
		awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent store = awaitStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(server.value("url"), store.getDataString());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(intro.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void withoutANetworkOnlyLeavingIsOffered() throws Exception {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.network_unknown), shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 1000);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(server.requests("/api/app/banner_list.asp").isEmpty());
	}

	private IntroActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
	}

	private Intent awaitStarted() throws Exception {
		assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		return shadowOf(app).getNextStartedActivity();
	}

	private AlertDialog awaitDialog() throws Exception {
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
