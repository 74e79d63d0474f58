/*
 * Holds one country's aggregate row as three ints: a country code, its member count and its total
 * steps. CountryDataResponse.fromJson builds one of these from each element of the RANK array,
 * reading COUNTRY, MEM_COUNT and STEPS.
 */
package com.health.walking.object;

import java.io.Serializable;

public class CountryData implements Serializable
{
	private static final long serialVersionUID = -8944744583109482297L;

	private int country = 0;				// 국가코드
	private int memberCount = 0;					// 해당 지역회원수
	/**
	 * Stored as an int to match the getInt read in fromJson, so a total beyond int range can't be
	 * held here.
	 */
	private int steps = 0;								// 해당 지역 전체걸음수
	
	public CountryData(int country, int memberCount, int steps) {
	    setCountry(country);
	    setMemberCount(memberCount);
	    setSteps(steps);
	    
	}
	
	public String toString()
    {
	    String s = "{ country = " + country + "\n";
	    s += " , memberCount = " + memberCount + "\n";
	    s += " , steps = " + steps + " }";
	    return s;
    }

    public int getCountry()
    {
        return country;
    }

    public void setCountry(int country)
    {
        this.country = country;
    }

    public int getMemberCount()
    {
        return memberCount;
    }

    public void setMemberCount(int memberCount)
    {
        this.memberCount = memberCount;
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
