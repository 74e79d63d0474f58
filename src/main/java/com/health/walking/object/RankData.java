/*
 * Holds one ranking row: rank, country, member number, nickname, member image and step count. The
 * constructor passes each argument through its setter, so the "" and 0 defaults are always
 * replaced. A null name or image passed in stays null.
 */
package com.health.walking.object;

import java.io.Serializable;

public class RankData implements Serializable
{
	private static final long serialVersionUID = 7692827976872848681L;
	
	private int ranking 	= 0;		// 집계기준 순위
	private int country 	= 0;		// 국가
	private int nickIdx 	= 0;		// 회원번호
	private String nickName = "";		// 회원이름
	private String memberImg= "";		// 회원이미지
	private int steps 		= 0;		// 걸음수

	public RankData(int ranking, int country, int nickIdx, String nickName, String memberImg, int steps) {
		setRanking(ranking);
		setCountry(country);
		setNickIdx(nickIdx);
		setNickName(nickName);
		setMemberImg(memberImg);
		setSteps(steps);
	}

	/**
	 * Prints six lines, one field each; a null nickName or memberImg prints as "null".
	 */
	public String toString()
	{
		String s = "{ ranking = " + ranking + "\n";
		s += " , country = " + country + "\n";
		s += " , nickIdx = " + nickIdx + "\n";
		s += " , nickName = " + nickName + "\n";
		s += " , memberImg = " + memberImg + "\n";
		s += " , steps = " + steps + " }";
		return s;
	}
	
	public int getRanking()
	{
		return ranking;
	}
	public void setRanking(int ranking)
	{
		this.ranking = ranking;
	}
	public int getCountry()
	{
		return country;
	}
	public void setCountry(int country)
	{
		this.country = country;
	}
	public int getNickIdx()
	{
		return nickIdx;
	}
	public void setNickIdx(int nickIdx)
	{
		this.nickIdx = nickIdx;
	}
	public String getNickName()
	{
		return nickName;
	}
	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}
	public String getMemberImg()
	{
		return memberImg;
	}
	public void setMemberImg(String memberImg)
	{
		this.memberImg = memberImg;
	}
	public int getSteps()
	{
		return steps;
	}
	public void setSteps(int steps)
	{
		this.steps = steps;
	}
}
