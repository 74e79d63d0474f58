// Part of the stand-in for the app's backend (see Server): the members' step logs and the rankings
// computed from them. It stands in for the step log (/api/log/step_log.asp: CK_NickIdx, steps = the
// day's running total as the app counts it, t = the time in milliseconds; the total with the latest
// t of a day is the member's steps of that day), the member ranking (/api/ranking/ranking_list.asp,
// ranktype D today or M this month) and the nation ranking of this month
// (/api/ranking/nation_list.asp). Both rankings also answer the caller's own entry (CK_NickIdx,
// empty values when there is no such member) with its ranks of yesterday and last month and its
// best daily and monthly ranks (0: not ranked). Members come from MemberModule; withdrawn ones and
// members without steps in a period are not ranked in it.
package walkingserver;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import walkingserver.MemberModule.Member;

public final class RankingModule implements Server.Module {

	/** Each member's steps per day, by CK_NickIdx. */
	public final Map<String, Map<LocalDate, Integer>> steps = new ConcurrentHashMap<>();
	/** The clock that tells the rankings' today and this month (a test may fix it). */
	public volatile Clock clock = Clock.systemDefaultZone();

	/** The time t of the total kept, by CK_NickIdx and day. */
	private final Map<String, Long> times = new ConcurrentHashMap<>();
	private MemberModule members;

	@Override
	public void register(Server server) {
		members = server.module(MemberModule.class);
		server.handle("/api/log/step_log.asp", r -> {
			Member member = members.member(r.params.get("CK_NickIdx"));
			if (member == null) {
				MemberModule.refuse(r, 9);
				return;
			}
			int total = Integer.parseInt(r.require("steps"));
			long t = Long.parseLong(r.require("t"));
			LocalDate day = Instant.ofEpochMilli(t).atZone(clock.getZone()).toLocalDate();
			// the app's posts may arrive out of order: the total of the latest t holds
			synchronized (this) {
				if (t >= times.getOrDefault(member.idx + " " + day, Long.MIN_VALUE)) {
					times.put(member.idx + " " + day, t);
					log(member.idx, day, total);
				}
			}
			r.json(Json.obj("RESULT", "Y", "MSG", "OK"));
		});
		server.handle("/api/ranking/ranking_list.asp", r -> {
			String type = r.require("ranktype");
			if (!type.equals("D") && !type.equals("M")) {
				throw new IllegalArgumentException("ranktype " + type);
			}
			LocalDate today = LocalDate.now(clock);
			List<Map.Entry<Member, Integer>> ranking = ranking(type.equals("D") ? today::equals : d -> YearMonth.from(d).equals(YearMonth.from(today)));
			List<Json> list = new ArrayList<>();
			for (Map.Entry<Member, Integer> entry : ranking) {
				Member m = entry.getKey();
				list.add(Json.obj("RANKING", rank(ranking, m), "COUNTRY", m.country, "NICK_IDX", Integer.parseInt(m.idx),
						"NICKNAME", m.nickName, "MEM_IMG", members.pictureUrl(m), "STEPS", entry.getValue()));
			}
			Member me = members.member(r.params.get("CK_NickIdx"));
			r.json(mine(me, ranking, Json.array(list)));
		});
		server.handle("/api/ranking/nation_list.asp", r -> {
			YearMonth month = YearMonth.now(clock);
			Map<Integer, int[]> countries = new TreeMap<>();
			for (Member m : members.members.values()) {
				if (!m.withdrawn) {
					int[] country = countries.computeIfAbsent(m.country, c -> new int[2]);
					country[0]++;
					country[1] += sum(m, d -> YearMonth.from(d).equals(month));
				}
			}
			List<Map.Entry<Integer, int[]>> sorted = new ArrayList<>(countries.entrySet());
			sorted.sort(Comparator.comparing((Map.Entry<Integer, int[]> e) -> -e.getValue()[1]));
			List<Json> list = new ArrayList<>();
			for (Map.Entry<Integer, int[]> e : sorted) {
				list.add(Json.obj("COUNTRY", e.getKey(), "MEM_COUNT", e.getValue()[0], "STEPS", e.getValue()[1]));
			}
			Member me = members.member(r.params.get("CK_NickIdx"));
			List<Map.Entry<Member, Integer>> ranking = ranking(d -> YearMonth.from(d).equals(month));
			ranking.removeIf(e -> me == null || e.getKey().country != me.country);
			r.json(mine(me, ranking, Json.array(list)));
		});
	}

	/** Keeps steps as the member's total of the day (a later total replaces an earlier one). */
	public void log(String nickIdx, LocalDate day, int total) {
		steps.computeIfAbsent(nickIdx, idx -> new ConcurrentHashMap<>()).put(day, total);
		System.out.println("[server] steps of member " + nickIdx + " on " + day + ": " + total);
	}

	/** The reply: the caller's own values (its rank and steps in the ranking given) and the list. */
	private Json mine(Member me, List<Map.Entry<Member, Integer>> ranking, Json list) {
		LocalDate yesterday = LocalDate.now(clock).minusDays(1);
		YearMonth lastMonth = YearMonth.now(clock).minusMonths(1);
		int dailyTop = 0;
		int monthlyTop = 0;
		for (LocalDate day : me == null ? List.<LocalDate>of() : steps.getOrDefault(me.idx, Map.of()).keySet()) {
			dailyTop = best(dailyTop, rank(ranking(day::equals), me));
			monthlyTop = best(monthlyTop, rank(ranking(d -> YearMonth.from(d).equals(YearMonth.from(day))), me));
		}
		int own = 0;
		for (Map.Entry<Member, Integer> entry : ranking) {
			own = entry.getKey() == me ? entry.getValue() : own;
		}
		return Json.obj("RESULT", "Y",
				"NICKNAME", me == null ? "" : me.nickName,
				"MEM_IMG", me == null ? "" : members.pictureUrl(me),
				"COUNTRY", me == null ? 0 : me.country,
				"RANKING", rank(ranking, me),
				"STEPS", own,
				"DAILY_PREV", rank(ranking(yesterday::equals), me),
				"DAILY_TOP", dailyTop,
				"MONTHLY_PREV", rank(ranking(d -> YearMonth.from(d).equals(lastMonth)), me),
				"MONTHLY_TOP", monthlyTop,
				"RANK", list);
	}

	/** The active members with steps on the days taken, most steps first (then the earlier member). */
	private List<Map.Entry<Member, Integer>> ranking(Predicate<LocalDate> days) {
		List<Map.Entry<Member, Integer>> ranking = new ArrayList<>();
		for (Member m : members.members.values()) {
			int sum = sum(m, days);
			if (!m.withdrawn && sum > 0) {
				ranking.add(Map.entry(m, sum));
			}
		}
		ranking.sort(Comparator.comparing((Map.Entry<Member, Integer> e) -> -e.getValue())
				.thenComparing(e -> Integer.parseInt(e.getKey().idx)));
		return ranking;
	}

	private int sum(Member m, Predicate<LocalDate> days) {
		int sum = 0;
		for (Map.Entry<LocalDate, Integer> day : steps.getOrDefault(m.idx, Map.of()).entrySet()) {
			sum += days.test(day.getKey()) ? day.getValue() : 0;
		}
		return sum;
	}

	/** 1 + the number of members with more steps; equal steps share a rank. 0 when not ranked. */
	private static int rank(List<Map.Entry<Member, Integer>> ranking, Member member) {
		for (Map.Entry<Member, Integer> entry : ranking) {
			if (entry.getKey() == member) {
				return 1 + (int) ranking.stream().filter(e -> e.getValue() > entry.getValue()).count();
			}
		}
		return 0;
	}

	private static int best(int rank, int other) {
		return rank == 0 || other != 0 && other < rank ? other : rank;
	}
}
