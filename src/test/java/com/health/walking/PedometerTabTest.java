/*
 * Tests tab 1 of the home screen together with the PassometerService behind it, with steps seeded
 * through saveSteps or made by Accelerometer.walk. Screens open through PedometerScreens.openHome,
 * which runs the intro's hand-over to home. settle runs delayed view rebuilds and lays out and
 * draws the window, and each test calls it before reading any text. Each expected figure is
 * derived from the seeded rows: in walk mode 2000 steps show 57.60 calories and 1.00 km, in run
 * mode 87.40 and 2.00. @After stops the services, so a running pedometer does not carry into the
 * next test.
 */
package com.health.walking;

import static com.health.walking.PedometerScreens.click;
import static com.health.walking.PedometerScreens.message;
import static com.health.walking.PedometerScreens.settle;
import static com.health.walking.PedometerScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elrotec.android.util.DateUtil;
import com.health.walking.db.DBDiaryRowKind;
import com.health.walking.db.DBManager;
import com.health.walking.db.DBPassometerManager;
import com.health.walking.host.Accelerometer;
import com.health.walking.host.Host;
import com.health.walking.object.DBDiaryRowObject;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Tab 1: the pedometer screen and the step service behind it. */
@RunWith(RobolectricTestRunner.class)
public class PedometerTabTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void stopServices() {
		Host.stopServices();
	}

	/**
	 * Shared with the other test classes; writes one passometer row for a date in the yyyy-MM-dd
	 * form DateUtil.getDateHyphen gives.
	 */
	static void saveSteps(String date, int steps, long millis) {
		DBDiaryRowObject row = new DBDiaryRowObject();
		row.setRegName("만보계");
		row.setRegKind(DBDiaryRowKind.TYPE_PASSOMETER);
		// The step count goes into the calorie field, which selectWorkingNumber reads back; the
		// elapsed time goes in milliseconds.
		row.setRegCalorie(steps);
		row.setRegTime(millis);
		row.setRegDate(date);
		DBPassometerManager.getInstance(RuntimeEnvironment.getApplication()).insertWorkingRowData(row);
	}

	private int savedSteps(String date) {
		return DBPassometerManager.getInstance(app).selectWorkingNumber(date);
	}

	@Test
	public void startAndStopRunTheService() throws Exception {
		HomeFragmentActivity home = PedometerScreens.openHome().get();
		// openHome runs the pending service requests first, so the service App starts at launch is
		// already up.
		assertNotNull("App starts the pedometer at launch", Host.service(PassometerService.class));

		click(home, R.id.view_pedometer_bottom_stop_imagebutton);
		// The stop click only queues the service stop; this carries it out before the checks.
		Host.runServiceRequests();
		assertNull(Host.service(PassometerService.class));
		assertFalse(App.isPassometerOn);
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_pedometer_bottom_start_imagebutton).getVisibility());
		Accelerometer.walk(3, 100f, 150);
		// Readings taken after the stop leave today's count at zero.
		assertEquals(0, savedSteps(DateUtil.getDateHyphen()));

		click(home, R.id.view_pedometer_bottom_start_imagebutton);
		Host.runServiceRequests();
		assertNotNull(Host.service(PassometerService.class));
		assertTrue(App.isPassometerOn);
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_pedometer_bottom_stop_imagebutton).getVisibility());
	}

	@Test
	public void accelerometerStepsReachTheDatabaseAndTheTab() throws Exception {
		HomeFragmentActivity home = PedometerScreens.openHome().get();

		// The service's first reading only gives it a baseline; each swing after it is a step.
		Accelerometer.walk(21, 100f, 150);
		settle(home);

		String today = DateUtil.getDateHyphen();
		assertEquals(20, PassometerService.getWalkStep());
		assertEquals(20, savedSteps(today));
		assertEquals(1, DBPassometerManager.getInstance(app).selectWorkingRowCount(today));
		assertEquals("20", text(home, R.id.view_pedometer_step_textview));
		// Walk mode gives 0.0288 calories and 0.0005 km a step: 20 steps make 0.576, shown as
		// 0.58, and 0.01 km.
		assertEquals("0.58", text(home, R.id.view_pedometer_top_cal_textview));
		assertEquals("0.01", text(home, R.id.view_pedometer_top_km_textview));
		// Three seconds of readings, so any whole second from 1 to 9 passes.
		assertTrue(text(home, R.id.view_pedometer_bottom_time_textview).matches("00:00:0[1-9]"));
		// Only the format of the speed is checked: digits, a point and two decimals.
		assertTrue(text(home, R.id.view_pedometer_top_kmh_textview).matches("\\d+\\.\\d\\d"));
	}

	@Test
	public void resetTodayAsksThenZeroesTheDay() throws Exception {
		PedometerScreens.device();
		// 3600000 ms is one hour, shown later as 01:00:00.
		saveSteps(DateUtil.getDateHyphen(), 5000, 3600000);
		HomeFragmentActivity home = PedometerScreens.openHome().get();
		assertEquals("5000", text(home, R.id.view_pedometer_step_textview));

		click(home, R.id.view_pedometer_bottom_reset_imagebutton);
		// The confirmation dialog appears on the click itself, so it is read without waiting.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.string_message_today_reset), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reset reaches the running service as a request; it is carried out before the checks.
		Host.runServiceRequests();
		settle(home);

		assertEquals(0, savedSteps(DateUtil.getDateHyphen()));
		assertEquals(0, PassometerService.getWalkStep());
		assertNotNull("the running pedometer goes on", Host.service(PassometerService.class));
		assertEquals("0", text(home, R.id.view_pedometer_step_textview));
	}

	@Test
	public void dayBeforeAndAfterButNotPastToday() throws Exception {
		PedometerScreens.device();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		// Formatted as yyyy-MM-dd in Locale.US, the same form the rows are keyed by.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
		saveSteps(yesterday, 5000, 3600000);
		saveSteps(DateUtil.getDateHyphen(), 2000, 1800000);
		HomeFragmentActivity home = PedometerScreens.openHome().get();
		String todayTitle = text(home, R.id.view_pedometer_month_textview);

		// Moving past today is refused with message 38, and the title stays on today.
		click(home, R.id.view_pedometer_next_month_imagebutton);
		settle(home);
		assertEquals(message(38), ShadowToast.getTextOfLatestToast());
		assertEquals(todayTitle, text(home, R.id.view_pedometer_month_textview));

		click(home, R.id.view_pedometer_prev_month_imagebutton);
		settle(home);
		// Only " <day>, " is matched, so the month's spelling does not matter; if yesterday was
		// the 4th, " 4, " must appear.
		assertTrue(text(home, R.id.view_pedometer_month_textview).contains(" " + day.get(Calendar.DATE) + ", "));
		assertEquals("5000", text(home, R.id.view_pedometer_step_textview));
		assertEquals("01:00:00", text(home, R.id.view_pedometer_bottom_time_textview));

		click(home, R.id.view_pedometer_next_month_imagebutton);
		settle(home);
		assertEquals(todayTitle, text(home, R.id.view_pedometer_month_textview));
		assertEquals("2000", text(home, R.id.view_pedometer_step_textview));
	}

	@Test
	public void weightTypedOnTheTabIsSavedInTheDiary() throws Exception {
		HomeFragmentActivity home = PedometerScreens.openHome().get();
		EditText weight = home.findViewById(R.id.view_pedometer_bottom_kg_edittext);

		weight.requestFocus();
		weight.setText("70.5");
		// The Done action ends the typing and saves the weight.
		weight.onEditorAction(EditorInfo.IME_ACTION_DONE);

		// The diary is opened by year and month and closed right after the read.
		DBManager diary = new DBManager(app, DateUtil.getDateYearMonth());
		float[] saved = diary.selectDailyWeight(DateUtil.getDateHyphen());
		diary.close();
		assertEquals(70.5f, saved[0], 0.001f);
		// The second value equals 70.5 × 2.2046 ≈ 155.43.
		assertEquals(155.43f, saved[1], 0.01f);
		assertEquals("70.5", weight.getText().toString());
	}

	@Test
	public void tappingTheWalkRunMarkerSwitchesModeAndFactors() throws Exception {
		PedometerScreens.device();
		saveSteps(DateUtil.getDateHyphen(), 2000, 1800000);
		HomeFragmentActivity home = PedometerScreens.openHome().get();
		assertEquals("57.60", text(home, R.id.view_pedometer_top_cal_textview));
		assertEquals("1.00", text(home, R.id.view_pedometer_top_km_textview));

		View tab = home.findViewById(R.id.fragment_passometer_pedometer_view);
		View ring = home.findViewById(R.id.view_pedometer_drawing_layout);
		// The touch lands at the tab's horizontal centre and the ring's vertical centre, with a
		// small move of 3 and 2 px in 60 ms.
		float x = tab.getWidth() / 2f;
		float y = ring.getTop() + ring.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + 3, y + 2, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + 3, y + 2, 0));
		settle(home);

		assertFalse(App.isWalking);
		// Default true, so a missing key fails the check as well as a stored true.
		assertFalse(app.getSharedPreferences(App.PREFERENCE_NAME, 0).getBoolean(App.PREFERENCE_KEY_PASSOMETER_WALK_ONOFF, true));
		// Run mode: 2000 × 0.0437 = 87.40 calories and 2000 × 0.001 = 2.00 km.
		assertEquals("87.40", text(home, R.id.view_pedometer_top_cal_textview));
		assertEquals("2.00", text(home, R.id.view_pedometer_top_km_textview));
	}

	@Test
	public void comingBackToTheTabRebuildsOneGraph() throws Exception {
		ActivityController<HomeFragmentActivity> home = PedometerScreens.openHome();
		ViewGroup ring = home.get().findViewById(R.id.view_pedometer_drawing_layout);
		home.pause().resume();
		settle(home.get());
		home.pause().resume();
		settle(home.get());
		// After two pause and resume cycles the ring holds a single child, so each rebuild
		// replaces the graph instead of adding one.
		assertEquals(1, ring.getChildCount());
	}

	@Test
	public void underADecimalCommaLocaleTheWeightKeepsItsValue() throws Exception {
		Locale locale = Locale.getDefault();
		// Germany writes decimals with a comma; the finally block restores the default locale for
		// later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			ActivityController<HomeFragmentActivity> home = PedometerScreens.openHome();
			EditText weight = home.get().findViewById(R.id.view_pedometer_bottom_kg_edittext);
			weight.requestFocus();
			weight.setText("70.5");
			weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals("70.5", weight.getText().toString());

			// Back on the tab the saved weight is shown again; tapping the field and leaving it saves it as shown.
			home.pause().resume();
			settle(home.get());
			weight.requestFocus();
			// Taking the focus and leaving it again saves the text as shown, which must still read
			// 70.5 under the comma locale.
			weight.clearFocus();
			DBManager diary = new DBManager(app, DateUtil.getDateYearMonth());
			float[] saved = diary.selectDailyWeight(DateUtil.getDateHyphen());
			diary.close();
			assertEquals(70.5f, saved[0], 0.001f);
			assertEquals("70.5", weight.getText().toString());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
