/*
 * Turns a ranking response JSON object into the caller's own summary plus a list of per-country
 * CountryData rows. The summary holds the nickname, image, daily and monthly rank values, country,
 * ranking and steps. fromJson fills the fields one key at a time and then builds the list from the
 * RANK array. A parse failure is logged, and the partly filled object is returned instead of null.
 * Callers must therefore handle default values and a null list.
 */
package com.health.walking.object;

import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryDataResponse
{
    private String myNickName = "";
    private String myThumbUrl = "";

    private int dailyPrevRank = 0, dailyTopRank 	= 0;
    private int monthlyPrevRank = 0, monthlyTopRank	= 0;

    private int country 		= 0;
    private int ranking 		= 0;				// 국가내 순위
    private int steps 			= 0;				// 내 걸음수
    
    /**
     * Null until fromJson has parsed every RANK entry. The getter hands out this same list object.
     */
    private ArrayList<CountryData> countryDatas;
    
    /**
     * On a response where fromJson stopped early, the list is null and no entries are listed.
     */
    public String toString() {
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
        for(int i=0; countryDatas != null && i<countryDatas.size(); i++) {
            // Each entry gets a ", " prefix, including the first. Two entries print as "[ RANK = ,
            // {...}, {...} } ]}".
            sb.append(", " + countryDatas.get(i).toString());
        }
        sb.append(" }");
        sb.append(" ]}");
        
        return sb.toString();
    }
    
    public String getMyNickName()
    {
        return myNickName;
    }

    public void setMyNickName(String myNickName)
    {
        this.myNickName = myNickName;
    }

    public String getMyThumbUrl()
    {
        return myThumbUrl;
    }

    public void setMyThumbUrl(String myThumbUrl)
    {
        this.myThumbUrl = myThumbUrl;
    }

    public int getDailyPrevRank()
    {
        return dailyPrevRank;
    }

    public void setDailyPrevRank(int dailyPrevRank)
    {
        this.dailyPrevRank = dailyPrevRank;
    }

    public int getDailyTopRank()
    {
        return dailyTopRank;
    }

    public void setDailyTopRank(int dailyTopRank)
    {
        this.dailyTopRank = dailyTopRank;
    }

    public int getMonthlyPrevRank()
    {
        return monthlyPrevRank;
    }

    public void setMonthlyPrevRank(int monthlyPrevRank)
    {
        this.monthlyPrevRank = monthlyPrevRank;
    }

    public int getMonthlyTopRank()
    {
        return monthlyTopRank;
    }

    public void setMonthlyTopRank(int monthlyTopRank)
    {
        this.monthlyTopRank = monthlyTopRank;
    }

    public int getCountry()
    {
        return country;
    }

    public void setCountry(int country)
    {
        this.country = country;
    }

    public int getRanking()
    {
        return ranking;
    }

    public void setRanking(int ranking)
    {
        this.ranking = ranking;
    }

    public int getSteps()
    {
        return steps;
    }

    public void setSteps(int steps)
    {
        this.steps = steps;
    }

    /**
     * Keys are read in a fixed order, and each get call throws when its key is missing or its
     * value can't be converted. For example, if RANKING is absent, the nickname through country
     * are already set, ranking and steps stay 0, and countryDatas stays null.
     */
    public static CountryDataResponse fromJson(JSONObject json)
    {
        CountryDataResponse res = new CountryDataResponse();
        try
        {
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
            ArrayList<CountryData> dataList = new ArrayList<CountryData>();
            
            // An empty RANK array gives an empty list, not null.
            for(int i=0; i<rankJsonArray.length(); i++) {
                JSONObject dataJsonObject = rankJsonArray.getJSONObject(i);
                
                // Every entry needs COUNTRY, MEM_COUNT and STEPS. If one entry fails, the rest of
                // the loop is skipped.
                CountryData data = new CountryData(dataJsonObject.getInt("COUNTRY"), dataJsonObject.getInt("MEM_COUNT"), 
                        dataJsonObject.getInt("STEPS"));
                
                dataList.add(data);
            }
            
            // The list is assigned only after the loop ends, so a failure partway through never
            // leaves a partial list on the object.
            res.setCountryDatas(dataList);
            
            return res;
        }
        catch (Exception e)
        {
            // The exception is logged and swallowed. The returned object carries no mark of where
            // parsing stopped.
            LogUtil.e(e);
        }
        return res;
    }

    public ArrayList<CountryData> getCountryDatas()
    {
        return countryDatas;
    }

    public void setCountryDatas(ArrayList<CountryData> countryDatas)
    {
        this.countryDatas = countryDatas;
    }
}
