/*
 * Tests the rules step counting rests on, checked on stored data rather than on screens: the
 * threshold a sensitivity position sets, one row per day and the service's change of day. Rows are
 * written with PedometerTabTest.saveSteps and read back through the DBPassometerManager singleton.
 * One test moves the default time zone, so @After puts it back and stops the services it started.
 */
package com.health.walking;

import static com.health.walking.PedometerTabTest.saveSteps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrotec.android.util.DateUtil;
import com.health.walking.db.DBPassometerManager;
import com.health.walking.host.Accelerometer;
import com.health.walking.host.Host;
import com.health.walking.service.PassometerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The rules the step counting rests on: threshold per sensitivity, one row per day, day rollover. */
@RunWith(RobolectricTestRunner.class)
public class PassometerRulesTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final DBPassometerManager steps = DBPassometerManager.getInstance(app);
	/**
	 * Captured when the test instance is built, before any test changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restore() {
		Host.stopServices();
		TimeZone.setDefault(zone);
	}

	@Test
	public void aSensitivityPositionSetsItsThresholdKeptAcrossStarts() {
		App.setPedometerData(1);
		assertEquals(370, App.SHAKE_THRESHOLD);
		// Zeroing the static field proves the 370 below is read back from storage, not left over.
		App.SHAKE_THRESHOLD = 0;
		App.initPedometerData();
		assertEquals(370, App.SHAKE_THRESHOLD);
	}

	@Test
	public void aDayKeepsOneRowWithItsLatestTotal() throws Exception {
		// Closes the singleton databases, so this test starts from its own rows.
		PedometerScreens.device();
		saveSteps("2026-01-05", 10, 1000);
		// Same date again with 25 steps and 2000 ms: the one row is expected to hold these later
		// values.
		saveSteps("2026-01-05", 25, 2000);
		saveSteps("2026-01-06", 7, 0);

		assertEquals(1, steps.selectWorkingRowCount("2026-01-05"));
		assertEquals(25, steps.selectWorkingNumber("2026-01-05"));
		assertEquals(2000, steps.selectWorkingTime("2026-01-05"));
		assertEquals(7, steps.selectWorkingNumber("2026-01-06"));
	}

	@Test
	public void theServiceStartsANewDayFromZeroInItsOwnRow() throws Exception {
		// In the Etc zones the sign is inverted: GMT+12 is twelve hours behind UTC, GMT-14
		// fourteen ahead.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		PedometerScreens.device();
		String firstDay = DateUtil.getDateHyphen();
		saveSteps(firstDay, 300, 60000);
		// Starts the service, which picks up today's 300 saved steps.
		Host.runServiceRequests();
		assertEquals(300, PassometerService.getWalkStep());

		// The clock passes midnight: 26 hours further east it is always another day.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
		String nextDay = DateUtil.getDateHyphen();
		// The service notices the new date on its own, so the new day's row is polled for up to 3
		// s.
		assertTrue(Host.idleUntil(() -> steps.selectWorkingRowCount(nextDay) == 1, 3000));
		assertEquals(0, PassometerService.getWalkStep());
		assertEquals(0, steps.selectWorkingNumber(nextDay));

		// Three readings give two steps, the first serving only as a baseline.
		Accelerometer.walk(3, 100f, 150);
		assertEquals(2, steps.selectWorkingNumber(nextDay));
		// The earlier day's row keeps its 300 steps.
		assertEquals(300, steps.selectWorkingNumber(firstDay));
	}
}
