/*
 * Checks what the application does as it starts: folders and this month's diary table on external
 * storage, push registration sent to the test server's GCM module, settings read from preferences,
 * and whether leaving keeps the pedometer running. Robolectric creates the manifest's App before
 * each test, so the server is started once for the class, before any App exists, and shared by all
 * tests. Tests that change the line number, the stored settings or the diary version call onCreate
 * again to run start-up a second time over that state.
 */
package com.health.walking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.health.walking.db.DBManager;
import com.health.walking.host.Host;
import com.health.walking.host.ShadowHostTelephonyManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import walkingserver.GcmModule;
import walkingserver.Server;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Static because the BeforeClass and AfterClass methods that start and stop it are static.
	 */
	private static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		// up before the manifest's App is created: it registers for push as it starts
		server = Server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void startMakesFoldersAndThisMonthsDiaryAndRegistersForPush() throws Exception {
		File appDir = new File(Environment.getExternalStorageDirectory(), App.APP_NAME);
		assertTrue(new File(appDir, "picture").isDirectory());
		assertTrue(new File(appDir, "tmp").isDirectory());

		// The diary keeps a table per month, named by year and month as six digits in yyyyMM form.
		String month = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
		// Opened read-only and closed in the finally, so the check leaves the app's file as it was
		// even when the assertion fails.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(appDir, "db/diary.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor table = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {month})) {
			assertEquals(1, table.getCount());
		} finally {
			db.close();
		}

		GcmModule gcm = server.module(GcmModule.class);
		Context app = RuntimeEnvironment.getApplication();
		// Registration counts as done once the GCM module holds a device under the registration ID
		// the app stored in its preferences; the wait gives up after 10000.
		assertTrue(Host.idleUntil(() -> gcm.devices.containsKey(app.getSharedPreferences(App.PREFERENCE_NAME, 0)
				.getString(App.PREFERENCE_KEY_GCM_PROPERTY_REG_ID, "")), 10000));
		// Takes the first registered device as the one this start sent.
		GcmModule.Device device = gcm.devices.values().iterator().next();
		assertEquals(ShadowHostTelephonyManager.DEVICE_ID, device.deviceId);
		// the SIM's +821012345678 as the app writes it, sent encrypted
		assertEquals("01012345678", device.phoneNum);
		assertEquals(App.CURRENT_MARKET, device.market);
	}

	@Test
	public void aLineNumberOfUnderTenDigitsIsSentWithItsLeadingZero() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		// An eight-digit line number with no country prefix must arrive as "012345678", the same
		// leading zero the SIM number above gets in "01012345678".
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("12345678");
		app.onCreate(); // the process starting again
		GcmModule gcm = server.module(GcmModule.class);
		assertTrue(Host.idleUntil(() -> gcm.devices.values().stream().anyMatch(d -> "012345678".equals(d.phoneNum)), 10000));
	}

	@Test
	public void leavingAFreshInstallKeepsThePedometerCounting() {
		assertTrue(App.isPassometerOn); // no setting stored: on, so start started the step service
		// With no stored setting the pedometer is on, so exit leaves it on and the process alive,
		// where the ads tests turn it off and see the process killed.
		App.exit();
		assertTrue(App.isPassometerOn);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void startReadsTheStoredSettings() {
		App app = (App) RuntimeEnvironment.getApplication();
		// commit writes synchronously, so onCreate below reads these values rather than the
		// defaults.
		app.getSharedPreferences(App.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putInt(App.PREFERENCE_KEY_SENSITIVITY, 5)
				.putInt(App.PREFERENCE_KEY_DISTANCE, 1)
				.putInt(App.PREFERENCE_KEY_WEIGHT, 1)
				.putBoolean(App.PREFERENCE_KEY_PASSOMETER_WALK_ONOFF, false)
				.putBoolean(App.PREFERENCE_KEY_PASSOMETER_ONOFF, false)
				.commit();

		app.onCreate(); // the process starting again

		// Sensitivity 5 is expected to give 490, written as 430 + 2 * 30.
		assertEquals(430 + 2 * 30, App.SHAKE_THRESHOLD);
		// Stored index 1 selects the second entry of each unit array: miles and pounds.
		assertEquals("mi", App.DISTANCE_DATA[App.DISTANCE_POSITION]);
		assertEquals("lb", App.WEIGHT_DATA[App.WEIGHT_POSITION]);
		// Both stored false flags come back as the walking and pedometer switches being off.
		assertFalse(App.isWalking);
		assertFalse(App.isPassometerOn);
	}

	@Test
	public void startOverADiaryOfANewerVersionBeginsAFreshDiary() {
		App app = (App) RuntimeEnvironment.getApplication();
		File diary = new File(Environment.getExternalStorageDirectory(), App.APP_NAME + "/db/" + DBManager.DB_FILE_NAME);
		SQLiteDatabase newer = SQLiteDatabase.openDatabase(diary.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Marks the diary as written by a database version one above the app's own.
		newer.setVersion(DBManager.DB_VERSION + 1);
		newer.close();

		app.onCreate(); // the process starting again, after the app went back to this version

		String month = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
		DBManager db = new DBManager(app, month);
		// Start-up over the newer file leaves a diary at the app's version holding only this
		// month's table.
		assertEquals(DBManager.DB_VERSION, db.getVersion());
		assertEquals(Collections.singletonList(month), db.getDiaryTableNames());
		db.close();
	}
}
