/*
 * Robolectric tests of the launch path, where IntroActivity, started as the launcher would start
 * it against a local test server, ends at HomeFragmentActivity, at an update notice or at an
 * offline dialog. Each test gets a new Server in @Before and stops it in @After, so values changed
 * with server.set apply to that test only. A test starts the intro with Host.launch and then waits
 * for what it leads to, with Host.awaitStarted for a started activity or nextDialog for a dialog.
 * It then checks what the server recorded, the App statics the intro filled and whether the
 * process was killed.
 */
package com.health.walking;

import static com.health.walking.PedometerScreens.nextDialog;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import walkingserver.AppModule;
import walkingserver.Server;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	/**
	 * The Application Robolectric built from the manifest; the first test asserts it is App.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Server server;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
		// Granted before any launch, so the intro runs with the manifest's permissions already
		// given.
		Host.grantManifestPermissions();
	}

	@After
	public void stopServer() {
		// Runs after a failing test too, so every test's server is stopped.
		server.stop();
	}

	@Test
	public void launcherOpensIntroUnderTheManifestsAppWhichLogsTheDeviceTakesTheBannersAndGoesHome() throws Exception {
		assertTrue(app instanceof App);
		assertSame(app, App.context);
		// Host.launch returns the launched activity; it is kept so the test can check that it
		// finishes after handing over to home.
		IntroActivity intro = (IntroActivity) Host.launch();

		// awaitStarted waits up to 10000 ms for the next started activity's intent.
		assertEquals(HomeFragmentActivity.class.getName(), Host.awaitStarted(10000).getComponent().getClassName());
		assertTrue(intro.isFinishing());
		// The device log reaches the server asynchronously, so the list is polled for up to 5 s;
		// reading it at once could find it empty.
		assertTrue(Host.idleUntil(() -> !server.module(AppModule.class).deviceIds.isEmpty(), 5000));
		// Exactly one entry, the shadow telephony manager's id, so the device is logged once per
		// launch.
		assertEquals(List.of(ShadowHostTelephonyManager.DEVICE_ID), server.module(AppModule.class).deviceIds);
		assertEquals("1", App.introBanner.getBannerId());
		assertEquals("2", App.introBanner.getBtype());
		assertEquals("http://app.walking.example/images/banner_bottom.png", App.bottomBanner.getImgUrl());
	}

	@Test
	public void updateNoticeShowsAgainOnlyAfterItsHoursPass() throws Exception {
		// A latest version code of 2 makes the intro show the update notice, as the next lines
		// assert.
		server.set("latest_version_code", "2");
		Host.launch();
		// nextDialog also resets ShadowAlertDialog, so a later getLatestAlertDialog sees only
		// dialogs raised after this one.
		AlertDialog notice = nextDialog();
		assertEquals(server.value("versionMsg"), shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(HomeFragmentActivity.class.getName(), Host.awaitStarted(10000).getComponent().getClassName());

		Host.launch(); // again within viewCnt 2's twelve hours
		assertEquals(HomeFragmentActivity.class.getName(), Host.awaitStarted(10000).getComponent().getClassName());
		// Null here means no dialog at all since the reset in nextDialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Worked example: a run at 09:30 stores the previous day's date and "2030", thirteen hours
		// back.
		Calendar shown = Calendar.getInstance();
		shown.add(Calendar.HOUR_OF_DAY, -13); // the notice was shown more than twelve hours ago
		// commit writes synchronously, so the next launch already reads the moved time.
		app.getSharedPreferences("PREFERENCE_NAME_INTRO", 0).edit()
				.putString("PREFERENCE_KEY_INTRO_ALERT_DATE", new SimpleDateFormat("yyyyMMdd", Locale.US).format(shown.getTime()))
				.putString("PREFERENCE_KEY_INTRO_ALERT_TIME", new SimpleDateFormat("HHmm", Locale.US).format(shown.getTime())).commit();
		Host.launch();
		assertEquals(server.value("versionMsg"), shadowOf(nextDialog()).getMessage());
	}

	@Test
	public void anUpdateWithoutANoticeTextGoesHome() throws Exception {
		server.set("latest_version_code", "2");
		// A null notice text: the update is known but no dialog is shown.
		server.set("versionMsg", null);
		Host.launch();
		assertEquals(HomeFragmentActivity.class.getName(), Host.awaitStarted(10000).getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void confirmingAForcedUpdateOpensItsUrlAndExits() throws Exception {
		App.setPedometerONOFF(false); // the pedometer stopped, so leaving ends the process
		server.set("latest_version_code", "2");
		// "Y" marks the update as forced, so confirming leaves the app.
		server.set("closeYn", "Y");
		IntroActivity intro = (IntroActivity) Host.launch();
		nextDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent store = Host.awaitStarted(10000);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(server.value("url"), store.getDataString());
		// The store intent is the only start; no home screen follows it.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(intro.isFinishing());
		// ShadowProcess only records killProcess, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void withoutANetworkOnlyLeavingIsOffered() throws Exception {
		App.setPedometerONOFF(false); // the pedometer stopped, so leaving ends the process
		// A null active network is how the shadow ConnectivityManager reports no connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Host.launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.network_unknown), shadowOf(dialog).getMessage());
		// Not cancelable, so the dialog's button is the only way out.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The kill may come after the click, so the main looper is idled for up to 1 s; the next
		// line holds the assertion.
		Host.idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 1000);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// No banner request was made, so the intro stopped before contacting the server.
		assertTrue(server.requests("/api/app/banner_list.asp").isEmpty());
	}
}
