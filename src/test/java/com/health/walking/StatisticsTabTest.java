/*
 * Checks the statistics tab's month summaries of steps and weight, computed from rows saved
 * straight into the app's databases before home opens. openStatistics saves three days of steps,
 * two weights and a goal weight in the current month, then opens home on tab 2; the tests read the
 * summary text views after settle. Month navigation is checked backwards and forwards from the
 * current month, and another test covers steps saved with zero time.
 */
package com.health.walking;

import static com.health.walking.PedometerScreens.click;
import static com.health.walking.PedometerScreens.message;
import static com.health.walking.PedometerScreens.settle;
import static com.health.walking.PedometerScreens.text;
import static com.health.walking.PedometerTabTest.saveSteps;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TabHost;

import com.elrotec.android.util.DateUtil;
import com.health.walking.db.DBDiaryRowKind;
import com.health.walking.db.DBManager;
import com.health.walking.db.DBProfileManager;
import com.health.walking.host.Host;
import com.health.walking.object.DBDiaryRowObject;
import com.health.walking.object.DBProfileRowObject;
import com.health.walking2015.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The statistics tab: the month's step and weight graphs from the saved rows. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTabTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final String month = DateUtil.getDateYearMonth();
	/**
	 * Splits the year-month string after its four-digit year and adds hyphens, so monthHyphen +
	 * "01" is the first day of this month.
	 */
	private final String monthHyphen = month.substring(0, 4) + "-" + month.substring(4) + "-";

	@After
	public void stopServices() {
		Host.stopServices();
	}

	static void saveWeight(String date, float kg) {
		DBDiaryRowObject row = new DBDiaryRowObject();
		row.setRegName("몸무게");
		row.setRegKind(DBDiaryRowKind.TYPE_WEIGHT);
		// regCalorie holds kilograms and regQuantity the same weight in pounds at 2.204623 lb per
		// kg, so 70 kg is stored with about 154.3 lb.
		row.setRegCalorie(kg);
		row.setRegQuantity(kg * 2.204623f);
		row.setRegDate(date);
		// Weight rows go into the database for the date's month, named by its year and month
		// digits without the hyphen.
		DBManager diary = new DBManager(RuntimeEnvironment.getApplication(), date.substring(0, 4) + date.substring(5, 7));
		diary.insertDailyWeightRowData(row);
		diary.close();
	}

	private HomeFragmentActivity openStatistics() throws Exception {
		PedometerScreens.device();
		// Three days of steps, each with one hour (3,600,000 ms) of walking: 12000, 8000 and
		// 20000.
		saveSteps(monthHyphen + "01", 12000, 3600000);
		saveSteps(monthHyphen + "02", 8000, 3600000);
		saveSteps(monthHyphen + "03", 20000, 3600000);
		// The month's first weight is 70 kg and its last 68.5 kg.
		saveWeight(monthHyphen + "01", 70f);
		saveWeight(monthHyphen + "03", 68.5f);
		DBProfileRowObject profile = new DBProfileRowObject();
		profile.setGoalWeightKg(69f);
		profile.setGoalWeightBl(69f * 2.204623f);
		DBProfileManager.getInstance(app).insertProfileRowData(profile);
		HomeFragmentActivity home = PedometerScreens.openHome().get();
		((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		settle(home);
		return home;
	}

	@Test
	public void monthGraphsShowTheSavedStepsAndWeights() throws Exception {
		HomeFragmentActivity home = openStatistics();

		// Two of the three days count as successes.
		assertEquals("2", text(home, R.id.view_statis_passometer_success_textview));
		// 40000 steps over the three days give an average of 13,333.
		assertEquals("13,333", text(home, R.id.view_statis_passometer_total_average_textview));
		assertEquals("383", text(home, R.id.view_statis_passometer_avg_cal_textview));
		// Every day recorded exactly one hour, so the average time is 01:00:00.
		assertEquals("01:00:00", text(home, R.id.view_statis_passometer_avg_time_textview));
		assertEquals("6.67", text(home, R.id.view_statis_passometer_avg_speed_textview));
		assertEquals("km/h", text(home, R.id.view_statis_passometer_avg_speed_distance_textview));

		click(home, R.id.fragment_statis_graph_tab_weight_imagebutton);
		settle(home);
		// Shows the latest weight, 68.5, not the goal of 69.
		assertEquals("68.5", text(home, R.id.view_statis_weight_target_textview));
		// 68.5 - 70 = -1.5, the month's last weight less its first.
		assertEquals("-1.5", text(home, R.id.view_statis_weight_loss_textview));
		assertEquals("kg", text(home, R.id.view_statis_weight_unit_textview1));
	}

	@Test
	public void monthBeforeAndAfterButNotPastThisMonth() throws Exception {
		HomeFragmentActivity home = openStatistics();
		String title = text(home, R.id.view_statis_passometer_month_textview);

		click(home, R.id.view_statis_passometer_next_month_imagebutton);
		settle(home);
		// Moving past the current month shows message 39 and leaves the title unchanged.
		assertEquals(message(39), ShadowToast.getTextOfLatestToast());
		assertEquals(title, text(home, R.id.view_statis_passometer_month_textview));

		click(home, R.id.view_statis_passometer_prev_month_imagebutton);
		settle(home);
		Calendar before = Calendar.getInstance();
		// Setting day 1 first keeps the month subtraction independent of today's day of month.
		before.set(Calendar.DAY_OF_MONTH, 1);
		before.add(Calendar.MONTH, -1);
		// Month names are indexed by Calendar's zero-based month, followed by ", " and the year.
		assertEquals(app.getResources().getStringArray(R.array.graph_month_item)[before.get(Calendar.MONTH)] + ", "
				+ before.get(Calendar.YEAR), text(home, R.id.view_statis_passometer_month_textview));
		// Nothing was saved in the previous month, so both summaries read 0.
		assertEquals("0", text(home, R.id.view_statis_passometer_success_textview));
		assertEquals("0", text(home, R.id.view_statis_passometer_total_average_textview));

		click(home, R.id.view_statis_passometer_next_month_imagebutton);
		settle(home);
		assertEquals(title, text(home, R.id.view_statis_passometer_month_textview));
		assertEquals("2", text(home, R.id.view_statis_passometer_success_textview));
	}

	@Test
	public void stepsWithNoRecordedTimeStillGiveTheMonthsAverages() throws Exception {
		PedometerScreens.device();
		// Steps saved with zero recorded time.
		saveSteps(monthHyphen + "01", 12000, 0);
		HomeFragmentActivity home = PedometerScreens.openHome().get();
		((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		settle(home);

		assertEquals("1", text(home, R.id.view_statis_passometer_success_textview));
		assertEquals("12,000", text(home, R.id.view_statis_passometer_total_average_textview));
		// A zero recorded time yields 00:00:00 and a speed of 0.00, while the day still counts
		// toward success and the average.
		assertEquals("00:00:00", text(home, R.id.view_statis_passometer_avg_time_textview));
		assertEquals("0.00", text(home, R.id.view_statis_passometer_avg_speed_textview));
	}
}
