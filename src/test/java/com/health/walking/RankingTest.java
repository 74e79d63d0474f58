/*
 * Exercises the home screen's ranking tab against an in-process server whose member and ranking
 * modules are filled per test, and the app's step-log uploads to that server. Each test starts a
 * fresh server with its ranking clock pinned to one day, adds members and step logs, opens home on
 * the ranking tab, and reads list rows back as space-joined text. The tab loads asynchronously, so
 * assertions first turn the main looper with Host.idleUntil until the expected state shows. Server
 * and started services are torn down after each test.
 */
package com.health.walking;

import static com.health.walking.PedometerScreens.click;
import static com.health.walking.PedometerScreens.message;
import static com.health.walking.PedometerScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.health.walking.host.Host;
import com.health.walking.object.CountryDataResponse;
import com.health.walking.object.RankDataResponse;
import com.health.walking2015.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import walkingserver.MemberModule;
import walkingserver.MemberModule.Member;
import walkingserver.RankingModule;
import walkingserver.Server;

/** The ranking tab against the server's rankings, and the step logs they are computed from. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	private static final LocalDate TODAY = LocalDate.of(2025, 6, 15);

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Country names indexed by the last argument of members.add, so a member added with 5 shows
	 * countries[5].
	 */
	private final String[] countries = app.getResources().getStringArray(R.array.country_code);
	private Server server;
	private MemberModule members;
	private RankingModule ranking;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
		members = server.module(MemberModule.class);
		ranking = server.module(RankingModule.class);
		// Pins the ranking clock to noon of TODAY so logs dated TODAY count as today's and
		// TODAY.minusDays(1) as yesterday's whatever the real date; noon keeps the instant clear
		// of midnight in the system zone.
		ranking.clock = Clock.fixed(TODAY.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
	}

	@After
	public void stopServer() {
		server.stop();
		// Host keeps started services in a static map that outlives the test, so they are
		// destroyed here as well.
		Host.stopServices();
	}

	@Test
	public void loggedOutTheTabListsTodaysWalkersWithFlagsAndPicturesAndPromptsToLogIn() throws Exception {
		Member walker = members.add("walker", "pw", "M", 5);
		Member runner = members.add("runner", "pw", "F", 3);
		ActivityController<HomeFragmentActivity> home = rankingTab();
		ListView list = home.get().findViewById(R.id.ranking_listview);
		View empty = home.get().findViewById(R.id.no_have_ranking_list);
		// With no logs yet, the empty view appears and the list stays hidden.
		assertTrue(Host.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, list.getVisibility());

		members.setPicture(runner, "runner.png", Files.readAllBytes(new File("src/main/res/drawable/f03.png").toPath()));
		// Runner's 9000 from yesterday must not count toward today's ranking, so runner ranks on
		// 6000 alone.
		ranking.log(walker.idx, TODAY, 4000);
		ranking.log(runner.idx, TODAY, 6000);
		ranking.log(runner.idx, TODAY.minusDays(1), 9000);
		// Pausing and resuming makes the tab ask the server again, now that logs exist.
		home.pause().resume(); // back on the tab after a while
		assertTrue(Host.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2, 10000));
		settle(home.get());
		// Row 0 is runner, the only member with a picture; it arrives asynchronously, so the test
		// waits for the drawable.
		ImageView picture = row(home, 0).findViewById(R.id.row_picture_default_icon);
		assertTrue(Host.idleUntil(() -> picture.getDrawable() != null, 10000));
		assertEquals(List.of("1 runner " + countries[3] + " 6000", "2 walker " + countries[5] + " 4000"),
				rows(home, R.id.row_info_nick_textview, R.id.row_info_rank_nation_textview, R.id.row_info_rank_steps_textview));
		// The flag follows the country number: walker, added with 5, gets drawable f05.
		assertEquals(R.drawable.f05, shadowOf(((ImageView) row(home, 1).findViewById(R.id.row_nation_icon)).getDrawable()).getCreatedFromResId());
		// Logged out, the top area shows the login prompt instead of a rank, and the my-rank row
		// is hidden.
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.fragment_ranking_top_profile_info_notlogin_layout).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.fragment_ranking_top_profile_info_rank_layout).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.fragment_row_ranking_my_layout).getVisibility());

		picture.performClick();
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonPictureActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(members.pictureUrl(runner), viewer.getStringExtra(CommonPictureActivity.INTENT_EXTRA_URL));
		click(home.get(), R.id.fragment_ranking_top_profile_info_login_button);
		assertEquals(AccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInTheTabShowsMyRankTheMonthAndTheNationsThenShares() throws Exception {
		// Both members share country 5, so the nation ranking below holds one nation.
		Member walker = members.add("walker", "pw", "M", 5);
		Member hiker = members.add("hiker", "pw", "M", 5);
		ranking.log(walker.idx, TODAY, 8000);
		ranking.log(hiker.idx, TODAY, 5000);
		ranking.log(hiker.idx, TODAY.minusDays(1), 7000);
		App.setLogin("CK_NickIdx=" + hiker.idx);

		ActivityController<HomeFragmentActivity> home = rankingTab();
		ListView list = home.get().findViewById(R.id.ranking_listview);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		settle(home.get());
		assertEquals(List.of("1 walker 8000", "2 hiker 5000"), rows(home, R.id.row_info_nick_textview, R.id.row_info_rank_steps_textview));
		// Hiker, the logged-in member, is second for the day on today's 5000 alone.
		assertEquals("No. 2 hiker " + countries[5] + " 5000", myRank(home));

		click(home.get(), R.id.fragment_ranking_tab_month_button);
		// The month sums hiker's 5000 and 7000 to 12000, ahead of walker's 8000, so hiker becomes
		// first.
		assertTrue(Host.idleUntil(() -> myRank(home).equals("No. 1 hiker " + countries[5] + " 12000"), 10000));

		click(home.get(), R.id.fragment_ranking_tab_nation_button);
		assertTrue(Host.idleUntil(() -> home.get().findViewById(R.id.fragment_ranking_share_button_layout).getVisibility() == View.VISIBLE, 10000));
		settle(home.get());
		// One nation row for country 5: 2 walkers and 8000 + 5000 + 7000 = 20000 steps.
		assertEquals(List.of("1 " + countries[5] + " " + String.format(app.getString(R.string.string_total_walk_info), 2) + " 20000"),
				rows(home, R.id.row_info_nation_textview, R.id.row_info_rank_nation_textview, R.id.row_info_rank_steps_textview));
		click(home.get(), R.id.fragment_ranking_share_button);
		// The send intent arrives wrapped in the EXTRA_INTENT extra of the started activity's
		// intent.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(message(22) + "\n" + app.getString(R.string.url_share_ranking),
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void stepLogsReachTheServerOnlyWhenLoggedIn() throws Exception {
		Member walker = members.add("walker", "pw", "M", 5);
		// One timestamp for all six calls, so the server's t parameter can be matched exactly.
		String now = String.valueOf(System.currentTimeMillis());
		// These three calls come before login; the checks below expect only the three made after
		// it.
		App.updateStepLog(10, now);
		App.updateStepLogPost(20, now);
		App.updateStepLogPostAsync(30, now);

		App.setLogin("CK_NickIdx=" + walker.idx);
		App.updateStepLog(100, now);
		App.updateStepLogPost(200, now);
		App.updateStepLogPostAsync(300, now);
		assertTrue(Host.idleUntil(() -> server.requests("/api/log/step_log.asp").size() == 3, 10000));
		// Compared as a set, since the asynchronous post may land in any order.
		assertEquals(Set.of(walker.idx + " 100 " + now, walker.idx + " 200 " + now, walker.idx + " 300 " + now),
				server.requests("/api/log/step_log.asp").stream().map(r -> r.params.get("CK_NickIdx") + " " + r.params.get("steps") + " " + r.params.get("t")).collect(Collectors.toSet()));
	}

	@Test
	public void responsesWhoseParseStoppedEarlyStillPrint() throws Exception {
		// JSON with only a NICKNAME field; each response built from it must still print that
		// nickname.
		JSONObject partial = new JSONObject("{\"NICKNAME\":\"walker\"}");
		assertTrue(RankDataResponse.fromJson(partial).toString().contains("walker"));
		assertTrue(CountryDataResponse.fromJson(partial).toString().contains("walker"));
	}

	/** Home as the launcher opens it, on the ranking tab. */
	private static ActivityController<HomeFragmentActivity> rankingTab() throws Exception {
		// Tab 3 of the home tab host is the ranking tab; settling lets its fragment build before
		// views are read.
		ActivityController<HomeFragmentActivity> home = PedometerScreens.openHome();
		((FragmentTabHost) home.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
		settle(home.get());
		return home;
	}

	private static View row(ActivityController<HomeFragmentActivity> home, int position) {
		// Position is a child index of the list view, so only rows laid out on screen can be read.
		return ((ListView) home.get().findViewById(R.id.ranking_listview)).getChildAt(position);
	}

	/** Each row of the list: its rank and the texts of the views given. */
	private static List<String> rows(ActivityController<HomeFragmentActivity> home, int... ids) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < ((ListView) home.get().findViewById(R.id.ranking_listview)).getChildCount(); i++) {
			// Each entry starts with the row's rank, e.g. "1 walker 8000" when the ids are nick
			// and steps.
			rows.add(texts(row(home, i), R.id.row_rank_textview) + " " + texts(row(home, i), ids));
		}
		return rows;
	}

	private static String myRank(ActivityController<HomeFragmentActivity> home) {
		return texts(home.get().findViewById(R.id.fragment_row_ranking_my_layout), R.id.row_info_rank_my_textview,
				R.id.row_info_nick_my_textview, R.id.row_info_rank_nation_my_textview, R.id.row_info_rank_steps_my_textview);
	}

	private static String texts(View view, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			// Joins texts with single spaces and no leading one; each id must name a TextView
			// inside view.
			texts.append(texts.length() == 0 ? "" : " ").append(((TextView) view.findViewById(id)).getText());
		}
		return texts.toString();
	}
}
