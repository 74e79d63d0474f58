/*
 * Keeps one user profile in its own SQLite file in the same external-storage folder that the
 * pedometer store uses, through a single cached instance. The data methods open the database on
 * demand, and open() runs createProfileTable each time so the table exists after every reopen.
 * insertProfileRowData acts as a save: it inserts when the table is empty and otherwise overwrites
 * the first row, so readers can take the first row as the profile. selectRow maps that row to
 * DBProfileRowObject by column position, and selectRowCount reports how many rows exist. Failures
 * are caught and logged, and the reads then return null or 0.
 */
package com.health.walking.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.health.walking.object.DBProfileRowObject;
import com.elrotec.android.util.LogUtil;

import java.io.File;

public class DBProfileManager {
    /**
     * A separate file from walking.db in the same folder, so the two stores share no tables.
     */
    public static final String DB_FILE_NAME = "profile.db";
    public static final int DB_VERSION = 1;

    /**
     * Absolute file path set by open(); it is static, so all instances of this class share it.
     */
    private static String dbName;
    private SQLiteDatabase db;
    private OpenHelper opener;
    private Context context;
    public static final String TABLE_NAME = "TBL_PROFILE";

    /*
     * using singleton pattern
     */
    private static DBProfileManager instance;

    /**
     * The instance is made on the first call only, so the context given then is kept and later
     * contexts are ignored.
     */
    public static DBProfileManager getInstance(Context context){
        if(instance == null){
            instance = new DBProfileManager(context);
        }
        return instance;
    }

    private DBProfileManager(Context context) {
        this.context = context;
        LogUtil.i("-------------------------------------------------");
        LogUtil.i("DBProfileManager Create");
        LogUtil.i("-------------------------------------------------");
        LogUtil.i("context = " + context + ", TABLE_NAME = " + TABLE_NAME);
    }

    /**
     * Does nothing when db is already set or when external storage is not mounted. In the
     * unmounted case db stays null, and the caller's next db call throws into that caller's catch
     * block.
     */
    public void open() {
        LogUtil.i("db = " + db);
        if (db == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File appDir = new File(Environment.getExternalStorageDirectory(), "PowerWalking");

                // mkdir creates one level only, which is why the app folder is made before its db
                // subfolder.
                if (!appDir.exists())
                    appDir.mkdir();

                File dbDirFile = new File(appDir.getAbsoluteFile() + File.separator + "db");

                if (!dbDirFile.exists())
                    dbDirFile.mkdir();

                LogUtil.i("appDir = " + appDir.getAbsolutePath());
                LogUtil.i("dbDir = " + dbDirFile.getAbsolutePath());

                // The result is <external storage>/PowerWalking/db/profile.db, an absolute path
                // that the helper opens directly.
                dbName = dbDirFile.getAbsolutePath() + File.separator + DB_FILE_NAME;

                LogUtil.i("dbName = " + dbName);
                opener = new OpenHelper(this.context, dbName, null, DB_VERSION);
                // The helper's onCreate adds nothing, so the table comes from the next line, which
                // runs on every open.
                db = opener.getWritableDatabase();
                this.createProfileTable();
            }
        }
    }

    /**
     * Nulling both references lets a later open() reopen the file and recreate the table. If a
     * close call throws, the error is logged and the references stay set.
     */
    public void close() {
        LogUtil.i("-------------------------------------------------");
        LogUtil.i("DBProfileManager Close");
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
     * Only logs its callbacks. The factory argument is logged, but null is always passed to the
     * superclass.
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
     * 프로필 테이블 생성
     */
    private void createProfileTable() {
        try {
            LogUtil.i("createTable : tableName = " + TABLE_NAME);
            if (db == null) open();
            StringBuilder createTable = new StringBuilder();
            // selectRow reads columns 0 to 18 by index in this order, so a new column belongs at
            // the end and must also be read there. IF NOT EXISTS keeps existing rows on each open.
            createTable.append("CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "'");
            createTable.append(" (idx INTEGER primary key autoincrement,");
            createTable.append(" nickIdx INTEGER ,");
            createTable.append(" nickname TEXT NOT NULL,");
            createTable.append(" sex TEXT NOT NULL,");
            createTable.append(" byear INTEGER,"); //생년월일
            createTable.append(" bmonth INTEGER,");
            createTable.append(" bday INTEGER,");
            createTable.append(" stature INTEGER,"); //키
            createTable.append(" weight_kg REAL,");//체중
            createTable.append(" weight_bl REAL,");//체중파운드
            createTable.append(" goal_weight_kg REAL,"); //목표체중
            createTable.append(" goal_weight_bl REAL,");
            createTable.append(" target_weight_kg REAL,"); //정상체중
            createTable.append(" target_weight_bl REAL,");
            createTable.append(" beauty_weight_kg REAL,"); //빅뷰티플라이프체중
            createTable.append(" beauty_weight_bl REAL,");
            createTable.append(" bmi REAL,");
            createTable.append(" basic REAL,");
            createTable.append(" reg_date DATETIME NOT NULL);");
            LogUtil.i("createTable = " + createTable.toString());
            db.execSQL(createTable.toString());
        } catch (Throwable th) {
            LogUtil.e(th);
        }
    }

    /**
     * 프로필 테이블 삭제
     */
    public void dropProfileTable() {
        try {
            LogUtil.e("Profile 테이블 삭제 시작 ");
            StringBuilder dropTable = new StringBuilder();
            if (db == null) open();
            // If the drop throws, endTransaction rolls it back, the recreate below is skipped, and
            // the outer catch logs the error.
            db.beginTransaction();
            try {
                dropTable.append("DROP TABLE IF EXISTS '" + TABLE_NAME + "';");
                db.execSQL(dropTable.toString());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // db stays open, so open() would not make the table again for the next save.
            this.createProfileTable();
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
        // The returned cursor belongs to the caller, who must close it. The SQL runs unbound, and
        // only Exception is caught, which turns into a null result.
        try {
            open();
            return db.rawQuery(sql, null);

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 프로필 데이터 저장 (행이 있으면 첫 행을 갱신)
     */
    public void insertProfileRowData(DBProfileRowObject rowObj) {
        try {
            // db Write
            String checkQuery = "SELECT idx FROM '" + TABLE_NAME +  "';";
            open();
            // The lookup has no date filter, so any stored row, whatever its date, turns this call
            // into an update of the first row returned.
            Cursor idCursor = db.rawQuery(checkQuery, null);
            int rowCount = idCursor.getCount();
            LogUtil.i(rowObj.getRegDate() + " 의 row 수 는 " + idCursor.getCount() + "개");
            StringBuilder sbQuery = new StringBuilder();
            // Bound values fill the ? slots in order: nickname, sex and then reg_date when
            // inserting, and nickname and sex when updating. A null nickname or sex is bound as
            // the text "null".
            Object[] bindArgs;
            if (rowCount == 0) {  // 저장된 프로필이 없는 경우
                sbQuery.append("INSERT INTO '" + TABLE_NAME + "'");
                sbQuery.append(" (nickIdx, nickname, sex, byear, bmonth, bday, stature, weight_kg, weight_bl, goal_weight_kg, goal_weight_bl, target_weight_kg, target_weight_bl, beauty_weight_kg, beauty_weight_bl, bmi, basic, reg_date)");
                sbQuery.append(" VALUES(");
                // Numbers are written into the SQL text as Java prints them, so a weight of 65.5f
                // appends " 65.5,"; the three text fields go through binding instead.
                sbQuery.append(" " + rowObj.getNickIdx() + ",");
                sbQuery.append(" ?,");
                sbQuery.append(" ?,");
                sbQuery.append(" " + rowObj.getbYear() + ",");
                sbQuery.append(" " + rowObj.getbMonth() + ",");
                sbQuery.append(" " + rowObj.getbDay() + ",");
                sbQuery.append(" " + rowObj.getStature() + ",");
                sbQuery.append(" " + rowObj.getWeightKg() + ",");
                sbQuery.append(" " + rowObj.getWeightBl() + ",");
                sbQuery.append(" " + rowObj.getGoalWeightKg() + ",");
                sbQuery.append(" " + rowObj.getGoalWeightBl() + ",");
                sbQuery.append(" " + rowObj.getTargetWeightKg() + ",");
                sbQuery.append(" " + rowObj.getTargetWeightBl() + ",");
                sbQuery.append(" " + rowObj.getBeautyWeightKg() + ",");
                sbQuery.append(" " + rowObj.getBeautyWeightBl() + ",");
                sbQuery.append(" " + rowObj.getBmi() + ",");
                sbQuery.append(" " + rowObj.getBasicMetabolism() + ",");
                sbQuery.append(" ?);");
                bindArgs = new Object[] { String.valueOf(rowObj.getNickName()), String.valueOf(rowObj.getSex()),
                        String.valueOf(rowObj.getRegDate()) };

            } else { // 프로필이 있으면 첫 행을 Update 한다.
                // reg_date is not in the SET list, so it keeps the date of the first save.
                idCursor.moveToFirst();
                int rowIdx = idCursor.getInt(0);
                LogUtil.i("id = " + rowIdx);
                sbQuery.append("UPDATE '" + TABLE_NAME + "' SET");
                sbQuery.append(" nickIdx=" + rowObj.getNickIdx());
                sbQuery.append(", nickname=?");
                sbQuery.append(", sex=?");
                sbQuery.append(", byear=" + rowObj.getbYear());
                sbQuery.append(", bmonth=" + rowObj.getbMonth());
                sbQuery.append(", bday=" + rowObj.getbDay());
                sbQuery.append(", stature=" + rowObj.getStature());
                sbQuery.append(", weight_kg=" + rowObj.getWeightKg());
                sbQuery.append(", weight_bl=" + rowObj.getWeightBl());
                sbQuery.append(", goal_weight_kg=" + rowObj.getGoalWeightKg());
                sbQuery.append(", goal_weight_bl=" + rowObj.getGoalWeightBl());
                sbQuery.append(", target_weight_kg=" + rowObj.getTargetWeightKg());
                sbQuery.append(", target_weight_bl=" + rowObj.getTargetWeightBl());
                sbQuery.append(", beauty_weight_kg=" + rowObj.getBeautyWeightKg());
                sbQuery.append(", beauty_weight_bl=" + rowObj.getBeautyWeightBl());
                sbQuery.append(", bmi=" + rowObj.getBmi());
                sbQuery.append(", basic=" + rowObj.getBasicMetabolism());
                sbQuery.append(" WHERE idx=" + rowIdx + ";");
                bindArgs = new Object[] { String.valueOf(rowObj.getNickName()), String.valueOf(rowObj.getSex()) };
            }
            idCursor.close();
            LogUtil.i(sbQuery.toString());
            // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls back
            // and the outer catch logs the error.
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
     * 데이터가 들어 있는 Row 수를 확인한다.
     */
    public int selectRowCount()
    {
        // COUNT(*) always returns one row, so column 0 is the count. 0 also comes back on any
        // error, including when db could not be opened.
        int rowCount = 0;
        try {
            if (db == null) {
                open();
            }
            String countSelectQuery = "SELECT COUNT(*)" + " FROM '" + TABLE_NAME + "' ;";
            LogUtil.i("sql = " + countSelectQuery);

            Cursor cs = db.rawQuery(countSelectQuery, null);
            LogUtil.i("cs.getCount() = " + cs.getCount());
            cs.moveToFirst();
            rowCount = cs.getInt(0);
            cs.close();
        } catch (Throwable e) {
            LogUtil.e(e);
            rowCount = 0;
        }
        return rowCount;
    }

    public DBProfileRowObject selectRow() {
        DBProfileRowObject rowObject = new DBProfileRowObject();
        Cursor cs = null;
        try {
            if (db == null) {
                open();
            }
            String profileSelectQuery = "SELECT * FROM '" + TABLE_NAME  +"' ;";
            LogUtil.i("sql = " + profileSelectQuery);

            cs = db.rawQuery(profileSelectQuery, null);
            LogUtil.i("cs.getCount() = " + cs.getCount());
            // Only the first row is read. On an empty table moveToFirst fails, the first getInt
            // throws, and the catch returns null.
            cs.moveToFirst();

            rowObject.setIdx(cs.getInt(0));
            rowObject.setNickIdx(cs.getInt(1));
            rowObject.setNickName(cs.getString(2));
            rowObject.setSex(cs.getString(3));
            rowObject.setbYear(cs.getInt(4));
            rowObject.setbMonth(cs.getInt(5));
            rowObject.setbDay(cs.getInt(6));
            rowObject.setStature(cs.getInt(7));
            rowObject.setWeightKg(cs.getFloat(8));
            rowObject.setWeightBl(cs.getFloat(9));
            rowObject.setGoalWeightKg(cs.getFloat(10));
            rowObject.setGoalWeightBl(cs.getFloat(11));
            rowObject.setTargetWeightKg(cs.getFloat(12));
            rowObject.setTargetWeightBl(cs.getFloat(13));
            rowObject.setBeautyWeightKg(cs.getFloat(14));
            rowObject.setBeautyWeightBl(cs.getFloat(15));
            rowObject.setBmi(cs.getFloat(16));
            // basic is read with getInt, so a stored 1450.7 comes back as 1450.
            rowObject.setBasicMetabolism(cs.getInt(17));
            rowObject.setRegDate(cs.getString(18));
        } catch (Throwable e) {
            LogUtil.e(e);
            rowObject = null;
        } finally {
            // Closing here covers both the normal path and the exception path.
            if (cs != null) cs.close();
        }
        return rowObject;
    }

}
