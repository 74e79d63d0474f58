/*
 * Drives the BMI tab on Home's tab 1 through the shared screen helpers, against a test server
 * started per test whose BMI module records what the app sends. Each test opens the tab with
 * openBmiTab, which sets the home field the other helpers read, fills the form with type, then
 * calculate picks sex, birth date and goal weight and presses the ready button. Results are read
 * back three ways: the band marker and result texts on screen, the row DBProfileManager saved, and
 * the record the server received. Cases cover kilograms and pounds, the edges of each band, a
 * failed save, a dropped profile table and a decimal-comma locale.
 */
package com.health.walking;

import static com.health.walking.PedometerScreens.click;
import static com.health.walking.PedometerScreens.settle;
import static com.health.walking.PedometerScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;

import com.health.walking.db.DBProfileManager;
import com.health.walking.host.Host;
import com.health.walking.object.DBProfileRowObject;
import com.health.walking2015.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

import walkingserver.BmiModule;
import walkingserver.Server;

/** The BMI tab: the calculation in kg or lb, its result band, the profile and the server's record. */
@RunWith(RobolectricTestRunner.class)
public class BmiTest {

	/**
	 * The five band markers in order, so a marker's index is also the index of its label in the
	 * bmi_result array.
	 */
	private static final int[] BAND_ICONS = {R.id.fragment_bmi_graph_icon1, R.id.fragment_bmi_graph_icon2,
			R.id.fragment_bmi_graph_icon3, R.id.fragment_bmi_graph_icon4, R.id.fragment_bmi_graph_icon5};

	/** Born on 7 March thirty years ago: 30 in the calendar years the basal rate counts. */
	private static final int BIRTH_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 30;

	private final Application app = RuntimeEnvironment.getApplication();
	private Server server;
	/**
	 * Set by openBmiTab; every helper reads it, so each test must open the tab first.
	 */
	private HomeFragmentActivity home;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
	}

	@After
	public void stopServer() {
		server.stop();
		Host.stopServices();
	}

	@Test
	public void inKilogramsTheTabAsksForMissingFieldsThenComputesSavesSendsAndResets() throws Exception {
		openBmiTab();
		assertEquals("kg", text(home, R.id.fragment_bmi_info_distance1));
		// Each press with one more field filled shows the next message: 15 with nothing, 16 with
		// only the height, 17 with height and weight before sex, birth date and goal are set.
		String[] messages = app.getResources().getStringArray(R.array.message_code);
		click(home, R.id.fragment_bmi_ready_button);
		assertEquals(messages[15], dialogMessage());
		type(R.id.fragment_bmi_info_height_edittext, "170");
		click(home, R.id.fragment_bmi_ready_button);
		assertEquals(messages[16], dialogMessage());
		type(R.id.fragment_bmi_info_weight_edittext, "65");
		click(home, R.id.fragment_bmi_ready_button);
		assertEquals(messages[17], dialogMessage());

		calculate("M", BIRTH_YEAR, "60");
		// 65 kg over 1.70 m squared is 65 / 2.89 = 22.49, inside band 1.
		assertEquals(1, band());
		assertTrue(text(home, R.id.fragment_bmi_result_textview).contains("22.49; therefore, you are \"normal\""));
		// standard weight (170 - 100) * 0.9, slim 6 kg below it, the way to it, basal rate for a man of 30
		assertEquals("63.0 57.0 -2.0 1612", results());
		DBProfileRowObject saved = DBProfileManager.getInstance(app).selectRow();
		assertEquals(22.49f, saved.getBmi(), 0.01f);
		// The profile also keeps weights in pounds: 65 kg is 143.3 lb and the 60 kg goal 132.28
		// lb, at about 2.2046 lb per kg.
		assertEquals(143.3f, saved.getWeightBl(), 0.01f);
		assertEquals(132.28f, saved.getGoalWeightBl(), 0.01f);
		BmiModule.Record sent = record();
		// The server gets the metric height and weight; the BMI is formatted to two places to
		// compare.
		assertEquals("M 170.0 65.0 22.49", sent.sex + " " + sent.height + " " + sent.weight + " " + String.format("%.2f", sent.bmi));
		assertEquals(LocalDate.of(BIRTH_YEAR, 3, 7), sent.birthday);

		// Reset brings back the empty-form layout but keeps the entered values, with the weights
		// shown to one decimal place.
		click(home, R.id.fragment_bmi_reset_button);
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_bmi_noset_layout).getVisibility());
		assertEquals(BIRTH_YEAR + "-03-07 170 65.0 60.0", text(home, R.id.fragment_bmi_info_age_textview) + " "
				+ text(home, R.id.fragment_bmi_info_height_edittext) + " " + text(home, R.id.fragment_bmi_info_weight_edittext)
				+ " " + text(home, R.id.fragment_bmi_info_targetweight_edittext));
	}

	@Test
	public void inPoundsTheWeightsAreConvertedForTheBmiTheBasalRateAndTheServer() throws Exception {
		// Pounds are chosen before Home is built so the tab opens with lb labels.
		App.setWeightData(1);
		openBmiTab();
		assertEquals("lb", text(home, R.id.fragment_bmi_info_distance1));
		type(R.id.fragment_bmi_info_height_edittext, "170");
		type(R.id.fragment_bmi_info_weight_edittext, "143.3"); // 65.0 kg
		// 132.3 lb is about 60 kg, the same goal as in the kilogram test.
		calculate("F", BIRTH_YEAR, "132.3");
		assertEquals(1, band());
		assertTrue(text(home, R.id.fragment_bmi_result_textview).contains("22.49;"));
		// 63.0 kg and 57.0 kg in pounds, the way to the first, and the basal rate for a woman of 30
		assertEquals("138.9 125.7 -4.4 1408", results());
		assertEquals("lb", text(home, R.id.fragment_bmi_info_weight_distance_textview1));
		// Input in pounds is still stored and sent in kilograms: 143.3 lb back to 65.0 kg.
		assertEquals(65.0f, DBProfileManager.getInstance(app).selectRow().getWeightKg(), 0.01f);
		BmiModule.Record sent = record();
		assertEquals("F", sent.sex);
		assertEquals(65.0f, sent.weight, 0.01f);
	}

	@Test
	public void eachBmiBandHoldsItsUpperEdge() throws Exception {
		openBmiTab();
		type(R.id.fragment_bmi_info_height_edittext, "100"); // 1 m: the BMI is the weight
		String[] labels = app.getResources().getStringArray(R.array.bmi_result);
		// Pairs of weight and expected band: at 1 m the weight is the BMI, so each edge (18.5, 23,
		// 25, 30) stays in the lower band and the next tenth moves up one.
		String[][] bands = {{"18.5", "0"}, {"18.6", "1"}, {"23", "1"}, {"23.1", "2"}, {"25", "2"}, {"25.1", "3"}, {"30", "3"}, {"30.1", "4"}};
		for (String[] weightAndBand : bands) {
			type(R.id.fragment_bmi_info_weight_edittext, weightAndBand[0]);
			// No birth year, so the date picker is skipped.
			calculate("M", null, "20");
			int band = Integer.parseInt(weightAndBand[1]);
			// The weight labels the failure, so a wrong edge names its own row.
			assertEquals(weightAndBand[0], band, band());
			assertTrue(text(home, R.id.fragment_bmi_result_textview).contains("\"" + labels[band] + "\""));
			// Reset between rounds so the next calculate starts from the form.
			click(home, R.id.fragment_bmi_reset_button);
		}
	}

	@Test
	public void aSaveThatFailedLeavesTheNextSaveKept() throws Exception {
		openBmiTab();
		type(R.id.fragment_bmi_info_height_edittext, "0"); // a BMI past any number, which the profile cannot hold
		type(R.id.fragment_bmi_info_weight_edittext, "65");
		calculate("M", BIRTH_YEAR, "60");
		// After the first calculate, reset and a valid height give a second save, of 22.49.
		click(home, R.id.fragment_bmi_reset_button);
		type(R.id.fragment_bmi_info_height_edittext, "170");
		calculate("M", null, "60");

		// Closing the profile manager, as at process end, makes the check read what was stored
		// rather than what was held open.
		DBProfileManager.getInstance(app).close(); // the process ends
		assertEquals(22.49f, DBProfileManager.getInstance(app).selectRow().getBmi(), 0.01f);
	}

	@Test
	public void aDroppedProfileTableTakesTheNextSave() throws Exception {
		PedometerScreens.device();
		DBProfileManager profiles = DBProfileManager.getInstance(app);
		// Even after the table is dropped, an insert is read back by selectRow.
		profiles.dropProfileTable();
		DBProfileRowObject profile = new DBProfileRowObject();
		profile.setBmi(22.49f);
		profiles.insertProfileRowData(profile);
		assertEquals(22.49f, profiles.selectRow().getBmi(), 0.01f);
	}

	private void openBmiTab() throws Exception {
		// Home is opened through the shared screen helper, then tab 1 is selected and settled
		// before the form is checked.
		home = PedometerScreens.openHome().get();
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		settle(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_bmi_noset_layout).getVisibility());
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private void type(int id, String text) {
		((EditText) home.findViewById(id)).setText(text);
	}

	/** Picks the sex (and the birth date in the date picker when a year is given), the goal weight, then Calculate. */
	private void calculate(String sex, Integer birthYear, String goalWeight) {
		click(home, sex.equals("M") ? R.id.fragment_bmi_sex_icon_male : R.id.fragment_bmi_sex_icon_female);
		if (birthYear != null) {
			click(home, R.id.fragment_bmi_info_age_textview);
			// The latest dialog is the date picker the age field opened; its date is set to 7
			// March of the given year and confirmed.
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(birthYear, Calendar.MARCH, 7);
			picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
			// Runs the confirm's posted work so the age field shows the picked date.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(birthYear + "-03-07", text(home, R.id.fragment_bmi_info_age_textview));
		}
		type(R.id.fragment_bmi_info_targetweight_edittext, goalWeight);
		click(home, R.id.fragment_bmi_ready_button);
		settle(home);
		// Checks the tab moved on to its result layout.
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_bmi_result_layout).getVisibility());
	}

	/** The band whose marker shows (the only one). */
	private int band() {
		int shown = -1;
		for (int i = 0; i < BAND_ICONS.length; i++) {
			if (home.findViewById(BAND_ICONS[i]).getVisibility() == View.VISIBLE) {
				// Fails if a second marker shows; -1 is returned when none does.
				assertEquals(-1, shown);
				shown = i;
			}
		}
		return shown;
	}

	private String results() {
		return text(home, R.id.fragment_bmi_result_hweight_textview) + " " + text(home, R.id.fragment_bmi_result_bweight_textview)
				+ " " + text(home, R.id.fragment_bmi_result_tweight_textview) + " " + text(home, R.id.fragment_bmi_result_rate_textview);
	}

	private String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each message dialog is dismissed once taken, so it does not stay over the form for the
		// next press.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	private BmiModule.Record record() throws Exception {
		BmiModule bmi = server.module(BmiModule.class);
		// Waits, up to 10000, until exactly one record came in, and returns it.
		assertTrue(Host.idleUntil(() -> bmi.records.size() == 1, 10000));
		return bmi.records.get(0);
	}

	@Test
	public void underADecimalCommaLocaleTheShownProfileCalculatesAgain() throws Exception {
		Locale locale = Locale.getDefault();
		// A German default locale writes decimals with a comma, as in 65,0.
		Locale.setDefault(Locale.GERMANY);
		try {
			openBmiTab();
			type(R.id.fragment_bmi_info_height_edittext, "170");
			type(R.id.fragment_bmi_info_weight_edittext, "65");
			calculate("M", null, "60");
			// Reset shows the saved profile formatted under that locale, and calculating again
			// over those values must still give "normal".
			click(home, R.id.fragment_bmi_reset_button);
			calculate("M", null, "60");
			assertTrue(text(home, R.id.fragment_bmi_result_textview).contains("\"normal\""));
		} finally {
			// Restores the default locale so later tests in the JVM format as before.
			Locale.setDefault(locale);
		}
	}
}
