/*
 * Holds one ranking response: the user's own nickname, thumbnail, daily and monthly rank figures,
 * country, ranking and step count, plus a list of RankData entries. fromJson fills a fresh
 * instance from a JSONObject key by key and builds the list from the RANK array. toString prints
 * every field and each entry for logging. Fields start as empty strings and zeros and the list
 * starts null, so anything fromJson could not read keeps those defaults.
 */
package com.health.walking.object;

import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankDataResponse {
	
	private String myNickName;
	private String myThumbUrl;	
	private int dailyPrevRank;
	private int dailyTopRank;	
	private int monthlyPrevRank;
	private int monthlyTopRank;
	private int country;
	private int ranking;
	private int steps;
	private ArrayList<RankData> rankData;
	
	/**
	 * The defaults let a partly parsed instance still return non-null strings; only rankData stays
	 * null until it is set.
	 */
	public RankDataResponse()
	{
		myNickName = "";
		myThumbUrl = "";
		dailyPrevRank = 0;
		dailyTopRank = 0;
		monthlyPrevRank = 0;
		monthlyTopRank = 0;
		country = 0;
		ranking = 0;
		steps = 0;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{ myNickName = " + myNickName + "\n");
		sb.append(" , myThumbUrl = " + myThumbUrl + "\n");
		sb.append(" , dailyPrevRank = " + dailyPrevRank + "\n");
		sb.append(" , dailyTopRank = " + dailyTopRank + "\n");
		sb.append(" , monthlyPrevRank = " + monthlyPrevRank + "\n");
		sb.append(" , monthlyTopRank = " + monthlyTopRank + "\n");
		sb.append(" , country = " + country + "\n");
		sb.append(" , ranking = " + ranking + "\n");
		sb.append(" , steps = " + steps + "\n");
		sb.append(" , [ RANK = ");
		// An instance whose parse failed before the list was set lists no entries.
		for(int i=0; rankData != null && i < rankData.size(); i++)
		{
			sb.append(", " + rankData.get(i).toString());
		}
		sb.append(" }");
		sb.append(" ]}");
		return sb.toString();
	}
	
	/**
	 * Reads the keys in order; getString and getInt throw on a missing or mistyped key, and the
	 * catch logs it and returns whatever was set so far. For example, if DAILY_TOP is absent,
	 * nickname, thumbnail and DAILY_PREV are set, the later ints stay 0 and rankData stays null.
	 * The list is assigned only after every element has parsed, so one bad entry leaves rankData
	 * null rather than partial.
	 */
	public static RankDataResponse fromJson(JSONObject json)
	{
		RankDataResponse res = new RankDataResponse();
		try {
			res.setMyNickName(json.getString("NICKNAME"));
			res.setMyThumbUrl(json.getString("MEM_IMG"));
			res.setDailyPrevRank(json.getInt("DAILY_PREV"));
			res.setDailyTopRank(json.getInt("DAILY_TOP"));
			res.setMonthlyPrevRank(json.getInt("MONTHLY_PREV"));
			res.setMonthlyTopRank(json.getInt("MONTHLY_TOP"));
			res.setCountry(json.getInt("COUNTRY"));
			res.setRanking(json.getInt("RANKING"));
			res.setSteps(json.getInt("STEPS"));
			
			JSONArray rankJsonArray = json.getJSONArray("RANK");
			ArrayList<RankData> dataList = new ArrayList<RankData>();
			for(int i = 0; i < rankJsonArray.length(); i++)
			{
				JSONObject dataJsonObject = rankJsonArray.getJSONObject(i);
				// Each RANK element must carry all six keys read here, or the exception drops the
				// whole list.
				RankData data = new RankData(
						dataJsonObject.getInt("RANKING"),
						dataJsonObject.getInt("COUNTRY"),
						dataJsonObject.getInt("NICK_IDX"),
						dataJsonObject.getString("NICKNAME"),
						dataJsonObject.getString("MEM_IMG"),
						dataJsonObject.getInt("STEPS"));
				dataList.add(data);
			}
			res.setRankData(dataList);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return res;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// ACCESSOR
	/////////////////////////////////////////////////////////////////////////////////
	
	public int getMonthlyPrevRank() {
		return monthlyPrevRank;
	}

	public void setMonthlyPrevRank(int monthlyPrevRank) {
		this.monthlyPrevRank = monthlyPrevRank;
	}

	public int getMonthlyTopRank() {
		return monthlyTopRank;
	}

	public void setMonthlyTopRank(int monthlyTopRank) {
		this.monthlyTopRank = monthlyTopRank;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	/**
	 * Returns the stored list itself, which is null before setRankData runs or after a failed
	 * parse.
	 */
	public ArrayList<RankData> getRankData() {
		return rankData;
	}

	public void setRankData(ArrayList<RankData> rankData) {
		this.rankData = rankData;
	}

	public String getMyNickName() {
		return myNickName;
	}

	public void setMyNickName(String myNickName) {
		this.myNickName = myNickName;
	}

	public int getDailyPrevRank() {
		return dailyPrevRank;
	}

	public void setDailyPrevRank(int dailyPrevRank) {
		this.dailyPrevRank = dailyPrevRank;
	}

	public int getDailyTopRank() {
		return dailyTopRank;
	}

	public void setDailyTopRank(int dailyTopRank) {
		this.dailyTopRank = dailyTopRank;
	}

	public String getMyThumbUrl() {
		return myThumbUrl;
	}

	public void setMyThumbUrl(String myThumbUrl) {
		this.myThumbUrl = myThumbUrl;
	}

}
