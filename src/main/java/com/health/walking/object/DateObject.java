/*
 * Holds a year, a zero-based month and a day. It renders them as "yyyy-MM-dd" or "yyyyMM", adding
 * one to the month only at formatting time.
 */
package com.health.walking.object;

import java.io.Serializable;

/**
 * 날짜정보 객체 (month 는 0부터 시작)
 */
public class DateObject implements Serializable
{
	private static final long serialVersionUID = 7541899063147390807L;

	private int year;
	private int month;
	private int day;
	
	public String toString()
	{
		return "year = " + year + ", month = " + month + "(+1:real), day = " + day;
	}
	
	public int getYear()
    {
        return year;
    }
    public void setYear(int year)
    {
        this.year = year;
    }
    public int getMonth()
    {
        return month;
    }
    public void setMonth(int month)
    {
        this.month = month;
    }
    public int getDay()
    {
        return day;
    }
    public void setDay(int day)
    {
        this.day = day;
    }

    public String getDateHyphenFormat()
    {
        // The year is zero-padded to four digits, and month+1 and day to two each. Month 0 with
        // day 5 gives "-01-05" after the year.
        return String.format("%04d-", this.year) + String.format("%02d-", this.month + 1) + String.format("%02d", this.day);
    }
    
    public String getYearMonth()
    {
        // Uses the same padding with no separator. Month 11 becomes "12", giving six characters
        // for a four-digit year.
        return String.format("%04d", this.year) + String.format("%02d", this.month + 1);
    }
}
