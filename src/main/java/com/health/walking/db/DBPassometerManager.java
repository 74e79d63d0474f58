/*
 * Stores one pedometer record per date in a SQLite file on external storage, and reads it back by
 * exact date or by a month prefix. A single cached instance holds the open database, and the data
 * methods call open() first, which does nothing once db is set. open() builds the file path, opens
 * the file through the inner helper and creates the table. insertWorkingRowData updates the day's
 * existing row instead of adding another, with each statement in its own transaction. The select
 * methods bind the date as a query argument, map columns to DBDiaryRowObject by position, and on
 * any Throwable log it and return 0, null or what they collected so far.
 */
package com.health.walking.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.health.walking.object.DBDiaryRowObject;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DBPassometerManager {
    /**
     * Spliced into every statement inside single quotes; a different name makes open() create and
     * use a new, empty table in the same file.
     */
    public static final String TABLE_NAME = "WORKIING";
    public static final String DB_FILE_NAME = "walking.db";
    /**
     * Handed to the helper, whose onUpgrade only logs, so raising it changes no schema.
     */
    public static final int DB_VERSION = 1;

    /**
     * Absolute path of the database file, set by open(); it is static, so all instances of this
     * class share it.
     */
    private static String dbName;
    /**
     * Null means closed, and open() and close() use it as their only open or closed flag.
     */
    private SQLiteDatabase db;
    private OpenHelper opener;
    private Context context;
    /*
     * using singleton pattern
     */
    private static DBPassometerManager instance;

    /**
     * The instance is made on the first call only, so the context given then is the one kept;
     * contexts passed on later calls are ignored.
     */
    public static DBPassometerManager getInstance(Context context){
        if(instance == null){
            instance = new DBPassometerManager(context);
        }
        return instance;
    }

    /**
     * Only stores the context and logs; no file is opened until open() runs.
     */
    private DBPassometerManager(Context context) {
        this.context = context;
        LogUtil.i("-------------------------------------------------");
        LogUtil.i("DBPassometerManager Create");
        LogUtil.i("-------------------------------------------------");
        LogUtil.i("context = " + context + ", TABLE_NAME = " + TABLE_NAME);
    }

    /**
     * Does nothing when db is already set or when external storage is not mounted. In the
     * unmounted case db stays null, so the caller's next db call throws and ends up in that
     * caller's catch block.
     */
    public void open() {
        LogUtil.i("db = " + db);
        if (db == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // mkdir creates one level only, which is why the app folder is made before its db
                // subfolder.
                File appDir = new File(Environment.getExternalStorageDirectory(), "PowerWalking");

                if (!appDir.exists())
                    appDir.mkdir();

                File dbDirFile = new File(appDir.getAbsoluteFile() + File.separator + "db");

                if (!dbDirFile.exists())
                    dbDirFile.mkdir();

                LogUtil.i("appDir = " + appDir.getAbsolutePath());
                LogUtil.i("dbDir = " + dbDirFile.getAbsolutePath());

                // The result is <external storage>/PowerWalking/db/walking.db; because the path is
                // absolute, the helper opens that file rather than one in the app's private
                // database folder.
                dbName = dbDirFile.getAbsolutePath() + File.separator + DB_FILE_NAME;

                LogUtil.i("dbName = " + dbName);
                opener = new OpenHelper(this.context, dbName, null, DB_VERSION);
                // Opening a new file calls the helper's onCreate, which adds nothing, so the table
                // comes from the next line, which runs on every open.
                db = opener.getWritableDatabase();
                this.createWorkingTable();
            }
        }
    }

    /**
     * Nulling both references lets a later open() reopen the file and rerun createWorkingTable. If
     * a close call throws, the Throwable is logged and the references stay set.
     */
    public void close() {
        LogUtil.i("-------------------------------------------------");
        LogUtil.i("DBPassometerManager Close");
        LogUtil.i("-------------------------------------------------");

        try {
            if (db != null) {
                db.close();
            }
            if (opener != null) {
                opener.close();
            }

            db = null;
            opener = null;
        } catch (Throwable th) {
            LogUtil.e(th);
        }

    }

    /**
     * Only logs its callbacks, since createWorkingTable makes the schema. The factory argument is
     * logged, but null is always passed to the superclass.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, null, version);
            LogUtil.i("context = " + context + ", name = " + name + ", factory = " + factory + ", version = " + version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.i("db = " + db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.i("db = " + db + ", oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        }
    }

    /**
     * 만보계 테이블 생성
     */
    private void createWorkingTable() {
        try {
            LogUtil.i("createTable : tableName = " + TABLE_NAME);
            if (db == null) open();
            StringBuilder createTable = new StringBuilder();
            // IF NOT EXISTS lets this run on every open without touching existing rows. The column
            // order id, reg_kind, reg_name, reg_calorie, reg_time, reg_date is what the select
            // methods read as indexes 0 to 5, so new columns belong at the end.
            createTable.append("CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "'");
            createTable.append(" (id integer primary key autoincrement,");
            createTable.append(" reg_kind INTEGER,");
            createTable.append(" reg_name TEXT NOT NULL,");
            createTable.append(" reg_calorie REAL,");
            createTable.append(" reg_time REAL,");
            // reg_date holds the caller's text, and every query compares it as a string, so all
            // writers must use the same yyyy-MM-dd form.
            createTable.append(" reg_date DATETIME NOT NULL);");
            LogUtil.i("createTable = " + createTable.toString());
            db.execSQL(createTable.toString());
        } catch (Throwable th) {
            LogUtil.e(th);
        }
    }

    /**
     * 만보계 테이블 삭제
     */
    public void dropWorkingTable() {
        try {
            LogUtil.e("만보계 테이블 삭제 시작 ");
            StringBuilder dropTable = new StringBuilder();
            if (db == null) open();
            // Nothing recreates the table here, and db stays open, so a later open() does nothing.
            // The table returns only after close() and then open(); until then inserts and selects
            // fail and are logged.
            db.beginTransaction();
            try {
                dropTable.append("DROP TABLE IF EXISTS '" + TABLE_NAME + "';");
                db.execSQL(dropTable.toString());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Throwable th) {
            LogUtil.e(th);
        }
    }

    public void printLogAllRow(String sql) {
    }

    /**
     * 주어진 SQL 을 실행한 결과 Cursor 를 돌려준다. 실패하면 null.
     */
    public Cursor getRowQueryData(String sql) {
        // The returned cursor belongs to the caller, who must close it. The SQL runs as given,
        // with no bound arguments. Only Exception is caught, which covers a null db after an
        // unmounted open.
        try {
            open();
            return db.rawQuery(sql, null);

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 만보계 데이터 추가 (같은 날짜의 행이 있으면 갱신)
     */
    public void insertWorkingRowData(DBDiaryRowObject rowObj) {
        try {
            // db Write
            String checkQuery = "SELECT id FROM '" + TABLE_NAME + "' WHERE reg_date = ? AND reg_kind=" + DBDiaryRowKind.TYPE_PASSOMETER + ";";
            open();
            // The lookup matches only reg_kind TYPE_PASSOMETER (5), while the insert below writes
            // rowObj's own kind. rowObj must therefore carry kind 5 for a later call on the same
            // date to find this row and update it instead of adding another.
            Cursor idCursor = db.rawQuery(checkQuery, new String[] { String.valueOf(rowObj.getRegDate()) });
            int rowCount = idCursor.getCount();
            LogUtil.i(rowObj.getRegDate() + " 의 row 수 는 " + idCursor.getCount() + "개");
            StringBuilder sbQuery = new StringBuilder();
            // Stays empty in the update branch, whose values are all written into the SQL text.
            Object[] bindArgs = new Object[0];
            // rowCount holds the number of matching rows, not an id.
            if (rowCount == 0) {  // 오늘 추가된 값이 없는 경우
                // Numbers are written into the SQL text as Java prints them, so a calorie of
                // 123.5f appends " 123.5,". The name and then the date fill the two ? slots.
                sbQuery.append("INSERT INTO '" + TABLE_NAME + "'");
                sbQuery.append(" (reg_kind, reg_name, reg_calorie, reg_time, reg_date)");
                sbQuery.append(" VALUES(");
                sbQuery.append(" " + rowObj.getRegKind() + ",");
                sbQuery.append(" ?,");
                sbQuery.append(" " + rowObj.getRegCalorie() + ",");
                sbQuery.append(" " + rowObj.getRegTime() + ",");
                sbQuery.append(" ?);");
                bindArgs = new Object[] { String.valueOf(rowObj.getRegName()), String.valueOf(rowObj.getRegDate()) };
            } else { // 오늘 추가된 값이 있는 경우  만보계 해당 열이 2개형 이상 넘어가면 안된다. 필요하면 해당 열을  Update 한다.
                // When several rows match, only the first one returned is updated; reg_name and
                // reg_date keep their stored values.
                idCursor.moveToFirst();
                int rowIdx = idCursor.getInt(0);
                LogUtil.i("id = " + rowIdx);
                sbQuery.append("UPDATE '" + TABLE_NAME + "' SET");
                sbQuery.append(" reg_calorie=" + rowObj.getRegCalorie());
                sbQuery.append(", reg_time=" + rowObj.getRegTime());
                sbQuery.append(" WHERE id=" + rowIdx + ";");
            }
            idCursor.close();
            LogUtil.i(sbQuery.toString());
            // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls the
            // statement back and the outer catch logs the error.
            db.beginTransaction();
            try {
                db.execSQL(sbQuery.toString(), bindArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Throwable th) {
            LogUtil.e(th);
        }
    }

    /**
     * 주어진 날짜의 reg_calorie 값을 정수로 가져온다.
     * @param dateStrHyphen yyyy-MM-dd 형태의 날짜
     */
    public int selectWorkingNumber(String dateStrHyphen) // "yyyy-MM-dd" 날짜 형태를 넣어야 한다.
    {
        int result_value = 0;
        try {
            if (db == null) {
                open();
            }
            // No reg_kind filter is applied, and the argument must match the stored text exactly.
            String workingQueryPSelect = "SELECT reg_calorie" + " FROM '" + TABLE_NAME + "' WHERE reg_date=?;";
            LogUtil.i("sql = " + workingQueryPSelect);

            Cursor cs = db.rawQuery(workingQueryPSelect, new String[] { String.valueOf(dateStrHyphen) });
            LogUtil.i("cs.getCount() = " + cs.getCount());
            cs.moveToFirst();
            if (cs.getCount() > 0) {
                // getInt drops the fraction of the REAL column, so a stored 152.8 returns 152.
                // With no row for the date the result stays 0, the same value an error gives.
                result_value = cs.getInt(0);
            }
            cs.close();
        } catch (Throwable e) {
            LogUtil.e(e);
            result_value = 0;
        }
        return result_value;
    }

    public HashMap<Integer, DBDiaryRowObject> selectMonthlyPassometer(String dateStrHyphen) // "yyyy-MM-" 날짜 형태를 넣어야 한다.
    {
        HashMap<Integer, DBDiaryRowObject> passometerMap = new HashMap<Integer, DBDiaryRowObject>();
        try {
            if (db == null) {
                open();
            }
            String workingQueryPSelect = "SELECT * FROM '" + TABLE_NAME + "' WHERE reg_date LIKE ?;";
            LogUtil.i("sql = " + workingQueryPSelect);

            // The prefix is bound with % appended, so "yyyy-MM-" matches every day in that month
            // and an empty prefix matches every row.
            Cursor cs = db.rawQuery(workingQueryPSelect, new String[] { String.valueOf(dateStrHyphen) + "%" });
            LogUtil.i("cs.getCount() = " + cs.getCount());
            cs.moveToFirst();
            while (!cs.isAfterLast()) {
                LogUtil.d("reg_date = " + cs.getString(0) + ", reg_unit = " + cs.getFloat(1) + ", reg_name = " + cs.getString(2));
                DBDiaryRowObject rowObject = new DBDiaryRowObject();
                rowObject.setId(cs.getInt(0));
                rowObject.setRegKind(cs.getInt(1));
                rowObject.setRegName(cs.getString(2));
                rowObject.setRegCalorie(cs.getFloat(3));
                rowObject.setRegTime(cs.getLong(4));
                rowObject.setRegDate(cs.getString(5));
                // 날짜의 마지막 두 자리(일)를 키로 사용한다.
                String strDay = rowObject.getRegDate().substring(rowObject.getRegDate().length() - 2);
                // A date ending in "-07" gets key 7. When two rows share a day, the one later in
                // the cursor replaces the earlier one. A reg_date that does not end in two digits
                // makes parseInt throw, which ends the loop, and the map keeps the days already
                // put.
                passometerMap.put(Integer.parseInt(strDay), rowObject);
                cs.moveToNext();
            }
            cs.close();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return passometerMap;
    }

    public DBDiaryRowObject selectPassometerRow(String dateStrHyphen) { // "yyyy-MM-dd" 날짜 형태를 넣어야 한다.
        DBDiaryRowObject rowObject = new DBDiaryRowObject();
        Cursor cs = null;
        try {
            if (db == null) {
                open();
            }
            // No reg_kind filter is applied, and only the first matching row is read.
            String passometerQueryPSelect = "SELECT * FROM '" + TABLE_NAME + "' WHERE reg_date = ?;";
            LogUtil.i("sql = " + passometerQueryPSelect);

            cs = db.rawQuery(passometerQueryPSelect, new String[] { String.valueOf(dateStrHyphen) });
            LogUtil.i("cs.getCount() = " + cs.getCount());
            cs.moveToFirst();

            // With no row for the date, moveToFirst leaves the cursor before its start, so getInt
            // throws and the catch returns null. A null result therefore means either no row or a
            // failure.
            rowObject.setId(cs.getInt(0));
            rowObject.setRegKind(cs.getInt(1));
            rowObject.setRegName(cs.getString(2));
            rowObject.setRegCalorie(cs.getFloat(3));
            rowObject.setRegTime(cs.getLong(4));
            rowObject.setRegDate(cs.getString(5));

            cs.moveToNext();
        } catch (Throwable e) {
            LogUtil.e(e);
            rowObject = null;
        } finally {
            // Closing here covers both the normal path and the exception path.
            if (cs != null) cs.close();
        }
        return rowObject;
    }

    /**
     * 데이터가 들어 있는 Row 수를 확인한다.
     */
    public int selectWorkingRowCount(String dateStrHyphen) // "yyyy-MM-dd" 날짜 형태를 넣어야 한다.
    {
        int rowCount = 0;
        try {
            if (db == null) {
                open();
            }
            String countSelectQuery = "SELECT COUNT(*)" + " FROM '" + TABLE_NAME + "' WHERE reg_date=?;";
            LogUtil.i("sql = " + countSelectQuery);

            Cursor cs = db.rawQuery(countSelectQuery, new String[] { String.valueOf(dateStrHyphen) });
            LogUtil.i("cs.getCount() = " + cs.getCount());
            cs.moveToFirst();
            // COUNT(*) always yields one row, so column 0 is the count, and it is 0 for a date
            // with no rows.
            rowCount = cs.getInt(0);
            cs.close();
        } catch (Throwable e) {
            LogUtil.e(e);
            rowCount = 0;
        }
        return rowCount;
    }

    /**
     * 주어진 날짜로 시작하는 만보계 기록을 모두 가져온다.
     */
    public ArrayList<DBDiaryRowObject> selectMonthRows(String dateString) {
        ArrayList<DBDiaryRowObject> list = new ArrayList<DBDiaryRowObject>();
        try {
            if (db == null) {
                open();
            }
            String workingQueryMonthRowsSelect = "SELECT * FROM '" + TABLE_NAME + "' WHERE reg_date LIKE ?;";
            LogUtil.i("sql = " + workingQueryMonthRowsSelect);

            // Uses the same prefix match as selectMonthlyPassometer, but every row is kept in
            // cursor order, including several rows for the same day.
            Cursor cs = db.rawQuery(workingQueryMonthRowsSelect, new String[] { String.valueOf(dateString) + "%" });
            LogUtil.i("cs.getCount() = " + cs.getCount());
            cs.moveToFirst();
            while (!cs.isAfterLast()) {
                DBDiaryRowObject rowObject = new DBDiaryRowObject();
                rowObject.setId(cs.getInt(0));
                rowObject.setRegKind(cs.getInt(1));
                rowObject.setRegName(cs.getString(2));
                rowObject.setRegCalorie(cs.getFloat(3));
                rowObject.setRegTime(cs.getLong(4));
                rowObject.setRegDate(cs.getString(5));
                list.add(rowObject);
                cs.moveToNext();
            }
            cs.close();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return list;
    }

    /**
     * 주어진 날짜의 만보계 reg_time 값을 테이블에서 가져온다.
     *
     * @param dateStrHyphen : yyyy-MM-dd 형태를 넣어야 한다.
     */
    public long selectWorkingTime(String dateStrHyphen) {
        long totalTime = 0;
        try {
            if (db == null) {
                open();
            }
            String sql = "SELECT reg_time" + " FROM '" + TABLE_NAME + "' WHERE reg_date=?;";
            LogUtil.i("sql = " + sql);
            Cursor cs = db.rawQuery(sql, new String[] { String.valueOf(dateStrHyphen) });
            LogUtil.i("cs.getCount() = " + cs.getCount());
            cs.moveToFirst();

            if (cs.getCount() > 0) {
                // getLong drops any fraction of the REAL reg_time. The result is 0 both when the
                // date has no row and when an error occurs.
                totalTime = cs.getLong(0);
            }
            cs.close();
        } catch (Throwable e) {
            LogUtil.e(e);
            totalTime = 0;
        }
        return totalTime;
    }

}
