/*
 * Holds one profile row: record and nickname indexes, nickname, sex, birth year, month and day,
 * stature, four weights each kept in a Kg and a Bl field, BMI, basic metabolism and a registration
 * date. Each field is written only through its own setter, and nothing derived is recomputed. For
 * example, changing weightKg leaves weightBl, bmi and basicMetabolism as they were.
 */
package com.health.walking.object;

import java.io.Serializable;

public class DBProfileRowObject implements Serializable
{
    private static final long serialVersionUID = -4642436308370930862L;
    
    /**
     * idx has no initializer and starts at 0. nickName, sex and regDate start null.
     */
    private int idx;
    /**
     * The birth date is split into three ints that default to 0. There is no range check, so
     * setbMonth(13) is stored as is.
     */
    private int nickIdx = 0, bYear = 0, bMonth = 0, bDay = 0, stature = 0;
    /**
     * Each Kg/Bl pair is independent. A caller that updates one must set the other itself.
     */
    private float weightKg = 0f, weightBl = 0f, goalWeightKg = 0f, goalWeightBl = 0f, targetWeightKg = 0f, targetWeightBl = 0f, beautyWeightKg = 0f, beautyWeightBl = 0f;
    private float bmi = 0f, basicMetabolism = 0f;
    private String nickName, sex;
    private String regDate;
   
    /**
     * Leaves out regDate. Line breaks group the name and sex, birth, weight, BMI and metabolism
     * fields.
     */
    public String toString()
    {
        String s = "idx = " + idx;
        s += ", nickIdx = " + nickIdx;
        s += ", nickName = " + nickName;
        s += ", sex = " + sex + "\n";
        s += ", bYear = " + bYear;
        s += ", bMonth = " + bMonth;
        s += ", bDay = " + bDay;
        s += ", stature = " + stature + "\n";
        s += ", weightKg = " + weightKg;
        s += ", weightBl = " + weightBl + "\n";
        s += ", goalWeightKg = " + goalWeightKg;
        s += ", goalWeightBl = " + goalWeightBl + "\n";
        s += ", targetWeightKg = " + targetWeightKg;
        s += ", targetWeightBl = " + targetWeightBl + "\n";
        s += ", beautyWeightKg = " + beautyWeightKg;
        s += ", beautyWeightBl = " + beautyWeightBl + "\n";
        s += ", bmi = " + bmi;
        s += ", basicMetabolism = " + basicMetabolism + "\n";
        
        return s;
    }
    
    

    public int getIdx()
    {
        return idx;
    }

    public void setIdx(int idx)
    {
        this.idx = idx;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    /**
     * A free string; no set of allowed values is checked here.
     */
    public String getSex()
    {
        return sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public int getbYear()
    {
        return bYear;
    }

    public void setbYear(int bYear)
    {
        this.bYear = bYear;
    }

    public int getbMonth()
    {
        return bMonth;
    }

    public void setbMonth(int bMonth)
    {
        this.bMonth = bMonth;
    }

    public int getbDay()
    {
        return bDay;
    }

    public void setbDay(int bDay)
    {
        this.bDay = bDay;
    }

    public int getStature()
    {
        return stature;
    }

    public void setStature(int stature)
    {
        this.stature = stature;
    }

    public float getWeightKg()
    {
        return weightKg;
    }

    public void setWeightKg(float weightKg)
    {
        this.weightKg = weightKg;
    }

    public float getWeightBl()
    {
        return weightBl;
    }

    public void setWeightBl(float weightBl)
    {
        this.weightBl = weightBl;
    }

    public float getGoalWeightKg()
    {
        return goalWeightKg;
    }

    public void setGoalWeightKg(float goalWeightKg)
    {
        this.goalWeightKg = goalWeightKg;
    }

    public float getGoalWeightBl()
    {
        return goalWeightBl;
    }

    public void setGoalWeightBl(float goalWeightBl)
    {
        this.goalWeightBl = goalWeightBl;
    }

    public float getTargetWeightKg()
    {
        return targetWeightKg;
    }

    public void setTargetWeightKg(float targetWeightKg)
    {
        this.targetWeightKg = targetWeightKg;
    }

    public float getTargetWeightBl()
    {
        return targetWeightBl;
    }

    public void setTargetWeightBl(float targetWeightBl)
    {
        this.targetWeightBl = targetWeightBl;
    }

    public float getBeautyWeightKg()
    {
        return beautyWeightKg;
    }

    public void setBeautyWeightKg(float beautyWeightKg)
    {
        this.beautyWeightKg = beautyWeightKg;
    }

    public float getBeautyWeightBl()
    {
        return beautyWeightBl;
    }

    public void setBeautyWeightBl(float beautyWeightBl)
    {
        this.beautyWeightBl = beautyWeightBl;
    }

    public float getBmi()
    {
        return bmi;
    }

    /**
     * Stores the given value; it is not computed from weightKg and stature here.
     */
    public void setBmi(float bmi)
    {
        this.bmi = bmi;
    }

    public float getBasicMetabolism()
    {
        return basicMetabolism;
    }

    /**
     * Also stored as given, with no link to weight, stature or age.
     */
    public void setBasicMetabolism(float basicMetabolism)
    {
        this.basicMetabolism = basicMetabolism;
    }

    public String getRegDate()
    {
        return regDate;
    }

    /**
     * Held as a plain string with no format enforced.
     */
    public void setRegDate(String regDate)
    {
        this.regDate = regDate;
    }



    public int getNickIdx()
    {
        return nickIdx;
    }



    /**
     * Separate from idx; the two are never checked against each other.
     */
    public void setNickIdx(int nickIdx)
    {
        this.nickIdx = nickIdx;
    }

}
