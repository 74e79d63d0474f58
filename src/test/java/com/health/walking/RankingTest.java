package com.health.walking;

import static com.health.walking.PedometerScreens.click;
import static com.health.walking.PedometerScreens.settle;
import static com.health.walking.PedometerScreens.text;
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
import com.health.walking2015.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import walkingserver.MemberModule;
import walkingserver.MemberModule.Member;
import walkingserver.RankingModule;
import walkingserver.Server;

/** The ranking tab against the server's rankings, and the step logs they are computed from. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp") // the screenshots' size: the list keeps its rows and their pictures
public class RankingTest {

	private static final LocalDate TODAY = LocalDate.of(2025, 6, 15);

	private final Application app = RuntimeEnvironment.getApplication();
	private final String[] countries = app.getResources().getStringArray(R.array.country_code);
	private Server server;
	private MemberModule members;
	private RankingModule ranking;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
		members = server.module(MemberModule.class);
		ranking = server.module(RankingModule.class);
		ranking.clock = Clock.fixed(TODAY.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
	}

	@After
	public void stopServer() {
		server.stop();
		Host.stopServices();
	}

	@Test
	public void loggedOutTheTabListsTodaysWalkersWithFlagsAndPicturesAndPromptsToLogIn() throws Exception {
		Member walker = members.add("walker", "pw", "M", 5);
		Member runner = members.add("runner", "pw", "F", 3);
		ActivityController<HomeFragmentActivity> home = rankingTab();
		ListView list = home.get().findViewById(R.id.ranking_listview);
		View empty = home.get().findViewById(R.id.no_have_ranking_list);
		assertTrue(Host.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, list.getVisibility());

		members.setPicture(runner, "runner.png", Files.readAllBytes(new File("src/main/res/drawable/f03.png").toPath()));
		ranking.log(walker.idx, TODAY, 4000);
		ranking.log(runner.idx, TODAY, 6000);
		ranking.log(runner.idx, TODAY.minusDays(1), 9000);
		home.pause().resume(); // back on the tab after a while
		assertTrue(Host.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2, 10000));
		settle(home.get());
		ImageView picture = row(home, 0).findViewById(R.id.row_picture_default_icon);
		assertTrue(Host.idleUntil(() -> picture.getDrawable() != null, 10000));
		assertEquals(List.of("1 runner " + countries[3] + " 6000", "2 walker " + countries[5] + " 4000"),
				rows(home, R.id.row_info_nick_textview, R.id.row_info_rank_nation_textview, R.id.row_info_rank_steps_textview));
		assertEquals(R.drawable.f05, shadowOf(((ImageView) row(home, 1).findViewById(R.id.row_nation_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.fragment_ranking_top_profile_info_notlogin_layout).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.fragment_ranking_top_profile_info_rank_layout).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.fragment_row_ranking_my_layout).getVisibility());
		Host.screenshot(home.get(), "ranking-logged-out");

		picture.performClick();
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonPictureActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(members.pictureUrl(runner), viewer.getStringExtra(CommonPictureActivity.INTENT_EXTRA_URL));
		click(home.get(), R.id.fragment_ranking_top_profile_info_login_button);
		assertEquals(AccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInTheTabShowsMyRanksTheMonthAndTheNationsThenShares() throws Exception {
		Member walker = members.add("walker", "pw", "M", 5);
		Member runner = members.add("runner", "pw", "F", 3);
		Member hiker = members.add("hiker", "pw", "M", 5);
		Member quitter = members.add("quitter", "pw", "F", 3);
		members.add("idle", "pw", "F", 4);
		members.setPicture(hiker, "hiker.png", Files.readAllBytes(new File("src/main/res/drawable/f05.png").toPath()));
		steps(walker, TODAY, 8000, TODAY.minusDays(1), 6000);
		steps(runner, TODAY, 5000, TODAY.minusMonths(1), 3000);
		steps(hiker, TODAY, 5000, TODAY.minusDays(1), 7000, TODAY.minusMonths(1), 1000, TODAY.minusMonths(2), 2000);
		steps(quitter, TODAY, 9999);
		quitter.withdrawn = true;
		App.setLogin("CK_NickIdx=" + hiker.idx);

		ActivityController<HomeFragmentActivity> home = rankingTab();
		ListView list = home.get().findViewById(R.id.ranking_listview);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
		settle(home.get());
		// runner and hiker walked as much today: they share 2nd place, the earlier member listed first
		assertEquals(List.of("1 walker 8000", "2 runner 5000", "3 hiker 5000"), rows(home, R.id.row_info_nick_textview, R.id.row_info_rank_steps_textview));
		assertEquals("hiker", text(home.get(), R.id.fragment_ranking_top_profile_textview));
		// yesterday 1st, best day 1st, last month 2nd, best month 1st (two months ago)
		assertEquals("1 1 2 1", text(home.get(), R.id.fragment_ranking_top_profile_info_d_rank_textview) + " "
				+ text(home.get(), R.id.fragment_ranking_top_profile_info_t_rank_textview) + " "
				+ text(home.get(), R.id.fragment_ranking_top_profile_info_lm_rank_textview) + " "
				+ text(home.get(), R.id.fragment_ranking_top_profile_info_t1_rank_textview));
		assertEquals("No. 2 hiker " + countries[5] + " 5000", myRank(home));
		assertEquals(R.drawable.f05, shadowOf(((ImageView) home.get().findViewById(R.id.row_nation_my_icon)).getDrawable()).getCreatedFromResId());
		ImageView mine = home.get().findViewById(R.id.fragment_ranking_top_profile_thumbnail);
		assertTrue(Host.idleUntil(() -> mine.getDrawable() != null, 10000));
		Host.screenshot(home.get(), "ranking-daily");
		mine.performClick();
		assertEquals(members.pictureUrl(hiker), shadowOf(app).getNextStartedActivity().getStringExtra(CommonPictureActivity.INTENT_EXTRA_URL));

		click(home.get(), R.id.fragment_ranking_tab_month_button);
		assertTrue(Host.idleUntil(() -> myRank(home).endsWith(" 12000"), 10000));
		settle(home.get());
		assertEquals(List.of("1 walker 14000", "2 hiker 12000", "3 runner 5000"), rows(home, R.id.row_info_nick_textview, R.id.row_info_rank_steps_textview));
		assertEquals("No. 2 hiker " + countries[5] + " 12000", myRank(home));
		Host.screenshot(home.get(), "ranking-monthly");

		click(home.get(), R.id.fragment_ranking_tab_nation_button);
		assertTrue(Host.idleUntil(() -> home.get().findViewById(R.id.fragment_ranking_share_button_layout).getVisibility() == View.VISIBLE, 10000));
		settle(home.get());
		String walking = app.getString(R.string.string_total_walk_info);
		assertEquals(List.of("1 " + countries[5] + " " + String.format(walking, 2) + " 26000",
				"2 " + countries[3] + " " + String.format(walking, 1) + " 5000",
				"3 " + countries[4] + " " + String.format(walking, 1) + " 0"),
				rows(home, R.id.row_info_nation_textview, R.id.row_info_rank_nation_textview, R.id.row_info_rank_steps_textview));
		assertEquals(R.drawable.f04, shadowOf(((ImageView) row(home, 2).findViewById(R.id.row_picture_default_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, home.get().findViewById(R.id.fragment_row_ranking_my_layout).getVisibility());
		assertEquals("hiker", text(home.get(), R.id.fragment_ranking_top_profile_textview));
		Host.screenshot(home.get(), "ranking-nations");
		click(home.get(), R.id.fragment_ranking_share_button);
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getResources().getStringArray(R.array.message_code)[22] + "\n" + app.getString(R.string.url_share_ranking),
				share.getStringExtra(Intent.EXTRA_TEXT));

		click(home.get(), R.id.fragment_ranking_tab_day_button);
		assertTrue(Host.idleUntil(() -> home.get().findViewById(R.id.fragment_row_ranking_my_layout).getVisibility() == View.VISIBLE, 10000));
		App.setLogin(null); // logged out elsewhere: back on the tab, the prompt again and no rank of mine
		home.pause().resume();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.fragment_ranking_top_profile_info_notlogin_layout).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.fragment_row_ranking_my_layout).getVisibility());
	}

	@Test
	public void stepLogsReachTheServerOnlyWhenLoggedInAndTheLatestTotalOfADayHolds() throws Exception {
		Member walker = members.add("walker", "pw", "M", 5);
		long now = System.currentTimeMillis();
		App.updateStepLog(10, String.valueOf(now));
		App.updateStepLogPost(20, String.valueOf(now));
		App.updateStepLogPostAsync(30, String.valueOf(now));

		App.setLogin("CK_NickIdx=" + walker.idx);
		App.updateStepLog(100, String.valueOf(now + 1));
		App.updateStepLogPostAsync(300, String.valueOf(now + 3));
		App.updateStepLogPost(200, String.valueOf(now + 2));
		assertTrue(Host.idleUntil(() -> server.requests("/api/log/step_log.asp").size() == 3, 10000));
		App.updateStepLogPost(50, String.valueOf(now)); // an earlier total, sent late
		assertEquals(4, server.requests("/api/log/step_log.asp").size());
		assertEquals(Map.of(LocalDate.now(), 300), ranking.steps.get(walker.idx));
	}

	/** Home as the launcher opens it, on the ranking tab. */
	private static ActivityController<HomeFragmentActivity> rankingTab() throws Exception {
		ActivityController<HomeFragmentActivity> home = PedometerScreens.openHome();
		((FragmentTabHost) home.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
		settle(home.get());
		return home;
	}

	private void steps(Member member, Object... daysAndSteps) {
		for (int i = 0; i < daysAndSteps.length; i += 2) {
			ranking.log(member.idx, (LocalDate) daysAndSteps[i], (Integer) daysAndSteps[i + 1]);
		}
	}

	private static View row(ActivityController<HomeFragmentActivity> home, int position) {
		return ((ListView) home.get().findViewById(R.id.ranking_listview)).getChildAt(position);
	}

	/** Each row of the list: its rank and the texts of the views given. */
	private static List<String> rows(ActivityController<HomeFragmentActivity> home, int... ids) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < ((ListView) home.get().findViewById(R.id.ranking_listview)).getChildCount(); i++) {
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
			texts.append(texts.length() == 0 ? "" : " ").append(((TextView) view.findViewById(id)).getText());
		}
		return texts.toString();
	}
}
