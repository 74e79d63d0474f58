/*
 * Integer kind codes for diary rows, plus a title for the passometer kind.
 */
package com.health.walking.db;

public interface DBDiaryRowKind {
    public static final int TYPE_PASSOMETER = 5;
    public static final int TYPE_WEIGHT = 6;
    public static final String TITLE_PASSOMETER = "만보계";

}
