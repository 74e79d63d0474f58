/*
 * Carries one calorie record as plain fields with a getter and setter for each, and prints all of
 * them for logging through toString.
 */
package com.health.walking.db;

public class DBMyCalorieRowObject {
    private int id;
    private String name;
    private float gram_min;
    private float calorie;
    /**
     * Kept as the text the caller sets; this class applies no date format to it.
     */
    private String reg_date;
    private int kind;
    private int cms_db_id;
    private int unit_idx; // 사용자 지정 행일 경우 unit_idx 를 갖는다.
    private String unitSelfText; // 사용자가 직접 종목의 단위를 입력한 경우

    /**
     * Builds a brace-wrapped block with one field per line, e.g. "{id = 3" then ",name = ..." and
     * so on, ending with ",reg_date = ...}". The labels printed for cms_db_id and unitSelfText are
     * cmd_db_id and sportsUnit, so search logs by those labels. A null name, unit text or date
     * prints as null.
     */
    @Override
    public String toString() {
        StringBuilder toStringObject = new StringBuilder();
        String strId = "{id = " + id + "\n";
        String strName = ",name = " + name + "\n";
        String strGGM = ",gram_min = " + gram_min + "\n";
        String strCalorie = ",calorie = " + calorie + "\n";
        String strKind = ",kind = " + kind + "\n";
        String strCid = ",cmd_db_id = " + cms_db_id + "\n";
        String strUidx = ",unit_idx = " + unit_idx + "\n";
        String strStext = ",sportsUnit = " + unitSelfText + "\n";
        String strRegD = ",reg_date = " + reg_date + "}\n";
        toStringObject.append(strId).append(strName).append(strGGM).append(strCalorie).append(strKind).append(strCid);
        toStringObject.append(strUidx).append(strStext).append(strRegD);
        return toStringObject.toString();
    }

    /**
     * Numeric fields start at 0 and strings at null, so every value the caller needs must be
     * filled in through the setters.
     */
    public DBMyCalorieRowObject() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getGram_min() {
        return gram_min;
    }

    public void setGram_min(float gram_min) {
        this.gram_min = gram_min;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getCms_db_id() {
        return cms_db_id;
    }

    public void setCms_db_id(int cms_db_id) {
        this.cms_db_id = cms_db_id;
    }

    public int getUnit_idx() {
        return unit_idx;
    }

    public void setUnit_idx(int unit_idx) {
        this.unit_idx = unit_idx;
    }

    public String getUnitSelfText() {
        return unitSelfText;
    }

    public void setUnitSelfText(String unitSelfText) {
        this.unitSelfText = unitSelfText;
    }
}
