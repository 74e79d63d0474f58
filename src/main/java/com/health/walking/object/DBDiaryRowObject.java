/*
 * Holds one diary row from the local database. Its values are an internal id, a kind code, a name,
 * calories, a time value, a date string, a unit, a quantity, regCmsId and self-input text. Every
 * member is a plain getter or setter with no checks, so values are stored exactly as given.
 */
package com.health.walking.object;

import java.io.Serializable;

public class DBDiaryRowObject implements Serializable
{
    private static final long serialVersionUID = 5253581324574559844L;

    /**
     * Has no initializer, so a new object reports 0 until setId is called.
     */
    private int id;     // 내부 db 아이디

    private int regKind;
    /**
     * regName and regDate start null, while regUnit and regSelfInput start empty. Code that reads
     * a fresh object must handle both cases.
     */
    private String regName;
    private float regCalorie = 0f;
    /**
     * Kept apart from regDate, and nothing here keeps the two consistent.
     */
    private long regTime = 0l;
    private String regDate;
    private String regUnit = "";
    private float regQuantity;
    private int regCmsId;
    private String regSelfInput = "";

    /**
     * Omits regDate. The id is printed first without a label, and a line break follows regTime.
     */
    public String toString() {
        String s = "" + id;
        s += ", regKind = " + regKind;
        s += ", regName = " + regName;
        s += ", regCalorie = " + regCalorie;
        s += ", regTime = " + regTime + "\n";
        s += ", regUnit = " + regUnit;
        s += ", regQuantity = " + regQuantity;
        s += ", regCmsId = " + regCmsId;
        s += ", regSelfInput = " + regSelfInput;
        return s;
    }
    
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getRegKind()
    {
        return regKind;
    }

    public void setRegKind(int regKind)
    {
        this.regKind = regKind;
    }

    public String getRegName()
    {
        return regName;
    }

    public void setRegName(String regName)
    {
        this.regName = regName;
    }

    public float getRegCalorie()
    {
        return regCalorie;
    }

    public void setRegCalorie(float regCalorie)
    {
        this.regCalorie = regCalorie;
    }

    public long getRegTime()
    {
        return regTime;
    }

    public void setRegTime(long regTime)
    {
        this.regTime = regTime;
    }

    public String getRegDate()
    {
        return regDate;
    }

    public void setRegDate(String regDate)
    {
        this.regDate = regDate;
    }

    public String getRegUnit()
    {
        return regUnit;
    }

    public void setRegUnit(String regUnit)
    {
        this.regUnit = regUnit;
    }

    public float getRegQuantity()
    {
        return regQuantity;
    }

    public void setRegQuantity(float regQuantity)
    {
        this.regQuantity = regQuantity;
    }

    public int getRegCmsId()
    {
        return regCmsId;
    }

    public void setRegCmsId(int regCmsId)
    {
        this.regCmsId = regCmsId;
    }

    public String getRegSelfInput()
    {
        return regSelfInput;
    }

    public void setRegSelfInput(String regSelfInput)
    {
        this.regSelfInput = regSelfInput;
    }

}
