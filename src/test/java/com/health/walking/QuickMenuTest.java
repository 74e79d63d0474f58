/*
 * Tests the quick menu opened from the home screen's top-left button and the settings popups it
 * leads to. openMenu reuses one home controller per test and pauses it while the menu covers it.
 * choose opens a popup from a menu row, picks a choice, backs out and resumes home, so the tab
 * redraws with the new setting. Each setting is checked in the App statics and preferences and in
 * the tab's and the statistics graph's texts. @After stops the services each test started.
 */
package com.health.walking;

import static com.health.walking.PedometerScreens.click;
import static com.health.walking.PedometerScreens.follow;
import static com.health.walking.PedometerScreens.message;
import static com.health.walking.PedometerScreens.settle;
import static com.health.walking.PedometerScreens.text;
import static com.health.walking.PedometerTabTest.saveSteps;
import static com.health.walking.StatisticsTabTest.saveWeight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.elrotec.android.util.DateUtil;
import com.health.walking.db.DBManager;
import com.health.walking.db.DBPassometerManager;
import com.health.walking.host.Accelerometer;
import com.health.walking.host.Host;
import com.health.walking.service.PassometerService;
import com.health.walking2015.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The quick menu of the home screen and the settings popups it opens. */
@RunWith(RobolectricTestRunner.class)
public class QuickMenuTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Made by openMenu on first use, or set by a test that seeds rows first, so every openMenu in
	 * a test reuses it.
	 */
	private ActivityController<HomeFragmentActivity> home;

	@After
	public void stopServices() {
		Host.stopServices();
	}

	private QuickMenuActivity openMenu() throws Exception {
		if (home == null) {
			home = PedometerScreens.openHome();
		}
		click(home.get(), R.id.activity_home_top_left_imagebutton);
		// Paused as Android would pause it under the menu; choose and the tests resume it
		// afterwards.
		home.pause();
		return follow(home.get(), QuickMenuActivity.class).get();
	}

	/** Taps a row of a list, as the user does, once the screen is drawn. */
	private static void tapRow(Activity screen, int listId, int position) {
		// Settled first, since an unlaid ListView has no child views to click.
		settle(screen);
		ListView list = screen.findViewById(listId);
		// getChildAt takes a child index, which equals the position only while the list starts at
		// its first row.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** Opens the quick menu's popup in row menuRow, picks choice, and comes back to the home screen. */
	private void choose(int menuRow, Class<? extends Activity> popup, int choice) throws Exception {
		QuickMenuActivity menu = openMenu();
		tapRow(menu, R.id.activity_setup_listview, menuRow);
		Activity shown = follow(menu, popup).get();
		tapRow(shown, R.id.activity_setup_top_popup_listview, choice);
		// The popup closes itself once a choice is made.
		assertTrue(shown.isFinishing());
		click(menu, R.id.activity_setup_top_back_imagebutton);
		// Home comes back to the front and redraws with the new setting.
		home.resume();
		settle(home.get());
	}

	@Test
	public void sensitivityChoiceSetsTheStepThreshold() throws Exception {
		// Swings of 17 m/s² every 400 ms are a speed of about 425: under the threshold of the
		// lowest sensitivity (520), over that of the highest (340).
		choose(1, PopupSensitivityActivity.class, 6);
		// Row 6 is the lowest sensitivity: threshold 520, stored as position 6.
		assertEquals(520, App.SHAKE_THRESHOLD);
		assertEquals(6, app.getSharedPreferences(App.PREFERENCE_NAME, 0).getInt(App.PREFERENCE_KEY_SENSITIVITY, -1));
		Accelerometer.walk(4, 17f, 400);
		assertEquals(0, PassometerService.getWalkStep());

		choose(1, PopupSensitivityActivity.class, 0);
		assertEquals(340, App.SHAKE_THRESHOLD);
		Accelerometer.walk(4, 17f, 400);
		// Of four readings the first is only a baseline, so at least three count.
		assertTrue(PassometerService.getWalkStep() >= 3);
	}

	@Test
	public void distanceUnitChoiceTurnsTabAndGraphToMiles() throws Exception {
		PedometerScreens.device();
		// 2000 steps over 1800000 ms, half an hour: 1.00 km at a speed of 2.00 km/h in kilometres.
		saveSteps(DateUtil.getDateHyphen(), 2000, 1800000);
		home = PedometerScreens.openHome();
		choose(2, PopupDistanceActivity.class, 1);

		assertEquals(1, app.getSharedPreferences(App.PREFERENCE_NAME, 0).getInt(App.PREFERENCE_KEY_DISTANCE, -1));
		assertEquals("mi", text(home.get(), R.id.view_pedometer_top_distance_km_textview));
		assertEquals("0.62", text(home.get(), R.id.view_pedometer_top_km_textview));
		assertEquals("mi/h", text(home.get(), R.id.view_pedometer_top_distance_kmh_textview));
		assertEquals("1.25", text(home.get(), R.id.view_pedometer_top_kmh_textview));
		((TabHost) home.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		settle(home.get());
		assertEquals("mi/h", text(home.get(), R.id.view_statis_passometer_avg_speed_distance_textview));
		assertEquals("1.25", text(home.get(), R.id.view_statis_passometer_avg_speed_textview));
	}

	@Test
	public void weightUnitChoiceTurnsTabAndGraphToPounds() throws Exception {
		PedometerScreens.device();
		// 70 kg is expected as 154.3 lb, since 70 × 2.2046 ≈ 154.32.
		saveWeight(DateUtil.getDateHyphen(), 70f);
		home = PedometerScreens.openHome();
		choose(3, PopupWeightActivity.class, 1);

		assertEquals(1, app.getSharedPreferences(App.PREFERENCE_NAME, 0).getInt(App.PREFERENCE_KEY_WEIGHT, -1));
		assertEquals("lb", text(home.get(), R.id.view_pedometer_bottom_distance_kg_textview));
		assertEquals("154.3", text(home.get(), R.id.view_pedometer_bottom_kg_edittext));
		((TabHost) home.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		settle(home.get());
		// The weight graph has its own tab button on the statistics tab.
		click(home.get(), R.id.fragment_statis_graph_tab_weight_imagebutton);
		settle(home.get());
		assertEquals("lb", text(home.get(), R.id.view_statis_weight_unit_textview1));
		assertEquals("154.3", text(home.get(), R.id.view_statis_weight_target_textview));
	}

	@Test
	public void myInfoOpensLoginOrAccountByLoginState() throws Exception {
		QuickMenuActivity menu = openMenu();
		tapRow(menu, R.id.activity_setup_listview, 0);
		// Without a login the row opens AccountActivity.
		assertEquals(AccountActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// With a login value set, the same row opens the account info screen instead.
		App.setLogin("CK_NickIdx=7");
		menu = openMenu();
		tapRow(menu, R.id.activity_setup_listview, 0);
		assertEquals(AccountInfoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetAllStopsThePedometerAndEmptiesTheRecords() throws Exception {
		PedometerScreens.device();
		saveSteps(DateUtil.getDateHyphen(), 2000, 1800000);
		saveWeight(DateUtil.getDateHyphen(), 70f);
		QuickMenuActivity menu = openMenu();
		// A file in the picture folder shows that the reset empties the folder but keeps the
		// folder itself.
		File picture = new File(App.getDirPicturePath(), "me.jpg");
		assertTrue(picture.createNewFile());

		tapRow(menu, R.id.activity_setup_listview, 4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.string_message_today_all_reset), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reset finishes asynchronously; its completion toast is awaited for up to 10 s.
		assertTrue(Host.idleUntil(() -> "초기화 되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Carries out the pedometer stop the reset queued.
		Host.runServiceRequests();

		assertNull(Host.service(PassometerService.class));
		assertFalse(App.isPassometerOn);
		// Opened with a null month only to list the diary's tables.
		DBManager diary = new DBManager(app, null);
		assertTrue(diary.getDiaryTableNames().isEmpty());
		diary.close();
		assertEquals(0, DBPassometerManager.getInstance(app).selectWorkingRowCount(DateUtil.getDateHyphen()));
		assertFalse(picture.exists());
		assertTrue(new File(App.getDirPicturePath()).isDirectory());
		assertTrue(new File(App.getDirTempPath()).isDirectory());

		home.resume();
		settle(home.get());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.view_pedometer_bottom_start_imagebutton).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.view_pedometer_bottom_stop_imagebutton).getVisibility());
		// Starting again after the reset counts from zero: 21 readings make 20 steps.
		click(home.get(), R.id.view_pedometer_bottom_start_imagebutton);
		Host.runServiceRequests();
		Accelerometer.walk(21, 100f, 150);
		settle(home.get());
		assertEquals("20", text(home.get(), R.id.view_pedometer_step_textview));
	}

	@Test
	public void shareOpensAChooser() throws Exception {
		QuickMenuActivity menu = openMenu();
		// Row 5 is the share entry.
		tapRow(menu, R.id.activity_setup_listview, 5);

		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Shared text is message 21, a newline and the share URL.
		assertEquals(message(21) + "\n" + app.getString(R.string.url_share_setting),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
