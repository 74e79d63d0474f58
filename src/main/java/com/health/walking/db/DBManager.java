/*
 * Keeps a calorie and weight diary in a SQLite file in a "PowerWalking/db" folder on external
 * storage, and runs the app's reads and writes on it. The constructor opens the file and, on each
 * open, creates with IF NOT EXISTS a month table named by its argument plus the fixed my_calorie2,
 * search_calorie, community_like, profile_calorie and bookmark tables, moving any rows left in an
 * older my_calorie table into my_calorie2. Row methods without a table argument work on the
 * constructor's month table, and those with one work on the table they are given. Most methods
 * catch and log their own failures and fall back to 0, "0", an empty list or null instead of
 * throwing. When storage is not mounted, or after close(), db is null and those fallbacks are what
 * callers get.
 */
package com.health.walking.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.health.walking.App;
import com.health.walking.object.DBDiaryRowObject;
import com.health.walking.object.DateObject;
import com.elrotec.android.util.FileUtils;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class DBManager {
	private Context context;
	/**
	 * Month table that insertDailyRowData, updateDailyRowData, removeDailyRowData and the
	 * selectDaily methods use; it is fixed by the constructor.
	 */
	private String tableName;
	/**
	 * Stays null until open() gets a writable database, and is set back to null by close(); the
	 * row methods' null checks depend on this.
	 */
	private SQLiteDatabase db;
	private OpenHelper opener;
	/**
	 * Static, so every open() on any instance writes the same full path built from the external
	 * storage directory into it.
	 */
	private static String dbName;
	
	/** db 버전 */
	public static final int DB_VERSION = 2;
	
	/** db 이름 */
	public static final String DB_FILE_NAME = "diary.db";
	
	/**
	 * Opens the database at once, so a new instance is ready to use, or has a null db if storage
	 * is not mounted.
	 */
	public DBManager(Context context, String tableName) {
		this.context = context;
		this.tableName = tableName;
		LogUtil.i("context = " + context + ", tableName = " + tableName);
		open(tableName);
	}
	
	private void open(String tableName) {
		// The db == null test keeps a second call from reopening. If external storage is not
		// mounted, nothing is opened or created, and db stays null.
		if (db == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sd = Environment.getExternalStorageDirectory();
			File appDir = new File(sd, "PowerWalking");
			if (appDir.exists() == false) {
				appDir.mkdir();
			}
			
			// mkdir makes one level only, so appDir has to exist before this folder can be
			// created.
			File dbDir = new File(appDir.getAbsoluteFile() + File.separator + "db");
			if (dbDir.exists() == false) {
				dbDir.mkdir();
			}
			
			LogUtil.i("appDir = " + appDir.getAbsolutePath());
			LogUtil.i("dbDir = " + dbDir.getAbsolutePath());
			
			dbName = dbDir.getAbsolutePath() + File.separator + DB_FILE_NAME;
			LogUtil.i("dbName = " + dbName);
			
			// getWritableDatabase runs onCreate, onUpgrade or onDowngrade, as the file's stored
			// version requires, before it returns; only after that do the create calls below run
			// on the result.
			opener = new OpenHelper(context, dbName, null, DB_VERSION);
			db = opener.getWritableDatabase();
			
			/** 일간 캘린더 테이블 생성 */
			createCalendarTable(tableName);
			// Creates my_calorie2 and copies any old my_calorie rows into it. The other create
			// calls use IF NOT EXISTS, so repeating them on each open leaves existing tables and
			// rows as they are.
			createMyCalorieTable2();
			
			/** 음식 검색 써치 테이블 생성 */
			createSearchCalorie();
			
			/** 커뮤니티 좋아요 테이블 생성 */
			createCommunityLike();
			
			/** 프로파일 Day Target Calories 테이블 생성 */
			createProfileCalorieTable();
			
			/** 커뮤니티 북마크 테이블 생성 */
			createCommunityBookmark();
		}
	}
	
	/**
	 * Inner class, so onUpgrade can reach the outer instance's db field and its table helpers.
	 */
	private class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, null, version);
			LogUtil.i("context = " + context + ", name = " + name + ", factory = " + factory + ", version = "
					+ version);
		}

		/**
		 * Creates no tables: open() creates them after getWritableDatabase returns, for new and
		 * existing files alike.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtil.i("db = " + db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtil.e("db = " + db + ", oldVersion = " + oldVersion + ", newVersion = " + newVersion);

			// getWritableDatabase has not returned yet, so the outer db field is still null. It is
			// set to this connection here so that getDiaryTableNames and
			// createProfileCalorieTable, which read that field, can run during the upgrade.
			DBManager.this.db = db;

			try {
				// Only the move to version 2 is handled: the four reg_* columns are added to each
				// six-digit month table that getDiaryTableNames finds.
				if (newVersion == 2) {
					ArrayList<String> tableNames = getDiaryTableNames();
					for (String tableName : tableNames) {
						// Each table has its own try, so a failing ALTER (for example a column
						// that already exists) skips the rest of that table's statements and logs
						// the error, while later tables are still altered.
						try {
							LogUtil.i("필드 추가 시작.");
							// 1.기존 테이블에 reg_unit 필드를 추가한다.
							String addRegUnit = "ALTER TABLE '" + tableName + "' ADD COLUMN reg_unit TEXT;";
							// 2.기존 테이블에 reg_quantity 필드를 추가한다.
							String addRegQuantity = "ALTER TABLE '" + tableName + "' ADD COLUMN reg_quantity REAL;";
							// 3.기존 테이블에 reg_cms_id 필드를 추가한다.
							String addRegCmsDbId = "ALTER TABLE '" + tableName + "' ADD COLUMN reg_cms_id INTEGER;";
							// 4.기존 테이블에 reg_self_input 필드를 추가한다.
							String addRegSelfInput = "ALTER TABLE '" + tableName + "' ADD COLUMN reg_self_input TEXT;";

							db.execSQL(addRegUnit);
							db.execSQL(addRegQuantity);
							db.execSQL(addRegCmsDbId);
							db.execSQL(addRegSelfInput);

							LogUtil.i("필드 추가 완료.");

							// The new columns start as NULL in existing rows. This sets them to
							// empty text and zero for every row of the table, so reads through
							// getString and getFloat return those values.
							StringBuilder update = new StringBuilder();
							update.append("UPDATE '" + tableName + "' SET");
							update.append(" reg_unit='',");
							update.append(" reg_quantity=0,");
							update.append(" reg_cms_id=0,");
							update.append(" reg_self_input='';");

							LogUtil.e("day cal update query = " + update.toString());

							db.execSQL(update.toString());

							LogUtil.i("추가된 필드 값 초기화.");
						} catch (Throwable e) {
							LogUtil.e(e.toString());
						}
					}

					// The profile_calorie table is first needed with this version. open() also
					// calls this after the upgrade, which IF NOT EXISTS allows.
					createProfileCalorieTable();
					return;
				}
			} catch (Throwable t) {
				LogUtil.d();
			}
		}
		
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A stored version above DB_VERSION clears a db directory below
			// App.getAppFileDirPath(). Any error is logged, so opening the database goes on.
			try {
				FileUtils.deleteDir(App.getAppFileDirPath() + File.separator + "db");
			} catch (Throwable e) {
				LogUtil.e(e);
			}
		}
	}

	/** db를 닫음 */
	public void close() {
		// Closes both the connection and the helper and sets them to null. There is no reopen
		// method, so later calls on this instance take their db == null paths.
		LogUtil.i("db is close() : db = " + db);
		try {
			if (db != null) db.close();
			if (opener != null) opener.close();			
			db = null;
			opener = null;
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	
	public int getVersion() {
		// Returns 0 when the database is not open, so 0 can mean "not open" as well as an actual
		// stored version.
		int result = 0;
		if(db != null) {
			result = db.getVersion();
		}
		
		return result;
	}
	
	/** 일간 캘린더 테이블명 */
	public static String getTableName(DateObject dateObject) {
		// Adds one to the month and pads it to two digits: a four-digit year with month 0 gives
		// that year followed by "01". Six digits like these are what getDiaryTableNames treats as
		// month tables.
		return String.format("%d%02d", dateObject.getYear(), dateObject.getMonth() + 1);
	}
	
	/** YYYY-MM-DD 형식의 날짜 */
	public static String getQueryDateName(DateObject dateObject) {
		// Adds one to the month but uses the day as it is; both are padded to two digits. These
		// strings are stored in reg_date and compared with it.
		return String.format("%d-%02d-%02d", dateObject.getYear(), dateObject.getMonth() + 1, dateObject.getDay());
	}
	
	/** YYYY-MM 형식의 날짜 */
	public static String getQueryMonthName(DateObject dateObject) {
		return String.format("%d-%02d", dateObject.getYear(), dateObject.getMonth() + 1);
	}
	
	/**
	 * Builds the month table's schema. Columns are in the order selectMonthlyWeight reads by index
	 * (reg_calorie at 3, reg_date at 4, reg_quantity at 6), so reordering them changes what that
	 * method reads.
	 */
	public void createCalendarTable(String tableName) {
		try {
			LogUtil.i("createTable : tableName = " + tableName);
			
			// Rejects null, blank and one-character names, such as "a" or " ", and returns without
			// running SQL; a six-digit month name passes.
			if (tableName == null || tableName.trim().length() <= 1) {
				/** tableName의 값이 올바르지 않다. */
				return;
			}
			
			StringBuilder createTable = new StringBuilder();
			// The name is single-quoted, which SQLite accepts as an identifier here; this lets
			// all-digit names such as the six-digit months be used as table names.
			createTable.append("CREATE TABLE IF NOT EXISTS '" + tableName + "'");
			createTable.append(" (id integer primary key autoincrement,");
			createTable.append(" reg_kind INTEGER,");
			createTable.append(" reg_name TEXT NOT NULL,");
			createTable.append(" reg_calorie REAL,");
			createTable.append(" reg_date DATETIME NOT NULL,");
			createTable.append(" reg_unit TEXT NOT NULL,");
			createTable.append(" reg_quantity REAL,");
			createTable.append(" reg_cms_id INTEGER,");
			createTable.append(" reg_self_input TEXT NOT NULL");
			
			createTable.append(");");
			LogUtil.i("createTable = " + createTable.toString());
			db.execSQL(createTable.toString());
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Drops every table that getDiaryTableNames lists as a month table, which removes all diary
	 * rows. Other tables are left as they are.
	 */
	public void dropDailyTables() {
		try {
			ArrayList<String> dailyTables = getDiaryTableNames();
			LogUtil.i("dailyTables.size() = " + dailyTables.size());
			for (int i = 0; i < dailyTables.size(); ++i) {
				// Each DROP commits in its own transaction, so if one fails, the outer catch ends
				// the loop while the earlier drops stay done.
				db.beginTransaction();
				try {
					db.execSQL("DROP TABLE IF EXISTS '" + dailyTables.get(i) + "';");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public void removeDailyRowData(int id) {
		try {
			if (db != null) {
				// The id is concatenated as an integer, so a single row is removed. An id with no
				// row removes nothing.
				String removeData = "DELETE FROM '" + tableName + "' WHERE id = " + id + ";";
				LogUtil.i("removeData = " + removeData);
				db.execSQL(removeData);
			} else {
				LogUtil.i("removeDailyRowData db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/** 체중 관리 데이터는 같은 날짜에 이미 등록되어 있으면 추가하지 않음 */
	public void insertDailyRowDataInTable(String tableName, DBDiaryRowObject rowData) {
		try {
			if (db != null) {
				int count = 0;
				// Only rows of the weight kind are checked for an earlier entry. Every other kind
				// is inserted without a check, because count stays 0.
				if (rowData.getRegKind() == DBDiaryRowKind.TYPE_WEIGHT) {
					String sql = "SELECT COUNT(*) FROM '" + tableName + "'";
					sql += " WHERE reg_date = ?";
					sql += " AND reg_kind = " + rowData.getRegKind();
					// Only rows with a positive reg_calorie count as registered, so a zero-weight
					// row for the same date does not block a new one.
					sql += " AND reg_calorie > 0";

					Cursor cs = db.rawQuery(sql, new String[] {String.valueOf(rowData.getRegDate())});
					LogUtil.i("cs.getCount() = " + cs.getCount());

					cs.moveToFirst();
					count = cs.getInt(0);
					cs.close();
				}
				LogUtil.i("count = " + count);
				// With count 1 or more the row is skipped without a message to the caller; only
				// the log shows it.
				if (count == 0) {
					StringBuilder insertData = new StringBuilder();
					insertData.append("INSERT INTO '" + tableName + "'");
					insertData.append(" (reg_kind, reg_name, reg_calorie, reg_date,");
					insertData.append(" reg_unit, reg_quantity, reg_cms_id, reg_self_input)");
					insertData.append(" VALUES(");
					insertData.append(" " + rowData.getRegKind() + ",");
					insertData.append(" ?,");
					insertData.append(" " + rowData.getRegCalorie() + ",");
					insertData.append(" ?,");
					insertData.append(" ?,");
					insertData.append(" " + rowData.getRegQuantity() + ",");
					insertData.append(" " + rowData.getRegCmsId() + ",");
					insertData.append(" ?);");

					LogUtil.i("insertData = " + insertData.toString());
					// The four text fields are bound through String.valueOf, so a null field is
					// stored as the text "null" rather than SQL NULL, which also passes the NOT
					// NULL columns. The numeric fields are written into the SQL text as literals.
					db.execSQL(insertData.toString(), new Object[] {String.valueOf(rowData.getRegName()),
							String.valueOf(rowData.getRegDate()), String.valueOf(rowData.getRegUnit()),
							String.valueOf(rowData.getRegSelfInput())});
				}
			} else {
				LogUtil.i("insertDailyRowData db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Same insert as insertDailyRowDataInTable, but into the constructor's month table and without
	 * the same-date check, so duplicates for a date are allowed.
	 */
	public void insertDailyRowData(DBDiaryRowObject rowData) {
		try {
			if (db != null) {
				StringBuilder insertData = new StringBuilder();
				insertData.append("INSERT INTO '" + tableName + "'");
				insertData.append(" (reg_kind, reg_name, reg_calorie, reg_date,");
				insertData.append(" reg_unit, reg_quantity, reg_cms_id, reg_self_input)");
				insertData.append(" VALUES(");
				insertData.append(" " + rowData.getRegKind() + ",");
				insertData.append(" ?,");
				insertData.append(" " + rowData.getRegCalorie() + ",");
				insertData.append(" ?,");
				insertData.append(" ?,");
				insertData.append(" " + rowData.getRegQuantity() + ",");
				insertData.append(" " + rowData.getRegCmsId() + ",");
				insertData.append(" ?);");
				
				LogUtil.i("insertData = " + insertData.toString());
				db.execSQL(insertData.toString(), new Object[] {String.valueOf(rowData.getRegName()),
						String.valueOf(rowData.getRegDate()), String.valueOf(rowData.getRegUnit()),
						String.valueOf(rowData.getRegSelfInput())});
			} else {
				LogUtil.i("insertDailyRowData db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public void updateDailyRowData(DBDiaryRowObject rowData) {
		try {
			if (db != null) {
				StringBuilder updateData = new StringBuilder();
				// Every column except id is overwritten from rowData. The WHERE clause uses
				// rowData's id, so an id that matches no row changes nothing.
				updateData.append("UPDATE '" + tableName + "' SET");
				updateData.append(" reg_kind=" + rowData.getRegKind() + ",");
				updateData.append(" reg_name=?,");
				updateData.append(" reg_calorie=" + rowData.getRegCalorie() + ",");
				updateData.append(" reg_date=?,");
				updateData.append(" reg_unit=?,");
				updateData.append(" reg_quantity=" + rowData.getRegQuantity() + ",");
				updateData.append(" reg_cms_id=" + rowData.getRegCmsId() + ",");
				updateData.append(" reg_self_input=?");
				updateData.append(" WHERE id=" + rowData.getId() + ";");

				LogUtil.i("update  = " + updateData.toString());
				db.execSQL(updateData.toString(), new Object[] {String.valueOf(rowData.getRegName()),
						String.valueOf(rowData.getRegDate()), String.valueOf(rowData.getRegUnit()),
						String.valueOf(rowData.getRegSelfInput())});
			} else {
				LogUtil.i("insertDailyRowData db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public void insertDailyWeightRowData(DBDiaryRowObject rowData) {
		try {
			if (db != null) {
				// Deletes all reg_kind 6 rows for the date before inserting, so one row of that
				// kind per date remains. The inserted row's kind comes from rowData, not from this
				// constant.
				String deleteDailyWeight = "DELETE FROM '" + tableName + "' WHERE reg_date = ?"
						+ " AND reg_kind = 6;";
				LogUtil.i("delete sql = " + deleteDailyWeight);
				db.execSQL(deleteDailyWeight, new Object[] {String.valueOf(rowData.getRegDate())});

				StringBuilder insertData = new StringBuilder();
				insertData.append("INSERT INTO '" + tableName + "'");
				insertData.append(" (reg_kind, reg_name, reg_calorie, reg_date,");
				insertData.append(" reg_unit, reg_quantity, reg_cms_id, reg_self_input)");
				insertData.append(" VALUES(");
				insertData.append(" " + rowData.getRegKind() + ",");
				insertData.append(" ?,");
				insertData.append(" " + rowData.getRegCalorie() + ",");
				insertData.append(" ?,");
				insertData.append(" ?,");
				insertData.append(" " + rowData.getRegQuantity() + ",");
				insertData.append(" " + rowData.getRegCmsId() + ",");
				insertData.append(" ?);");

				LogUtil.i("insertData = " + insertData.toString());
				db.execSQL(insertData.toString(), new Object[] {String.valueOf(rowData.getRegName()),
						String.valueOf(rowData.getRegDate()), String.valueOf(rowData.getRegUnit()),
						String.valueOf(rowData.getRegSelfInput())});
			} else {
				LogUtil.i("insertDailyWeightRowData db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public ArrayList<DBDiaryRowObject> selectDailyRow(String regDate, int regKind) {
		ArrayList<DBDiaryRowObject> regRowObjects = new ArrayList<DBDiaryRowObject>();
		try {
			if (db != null) {
				// Rows come back in insertion order (by id) and hold only the given date and kind.
				// regKind is placed into the SQL as an integer, and the date is bound.
				String sql = "SELECT * FROM '" + tableName + "' WHERE reg_date = ? AND reg_kind = "
						+ regKind + " ORDER BY id;";
				LogUtil.i("sql = " + sql);

				Cursor cs = db.rawQuery(sql, new String[] {String.valueOf(regDate)});
				LogUtil.i("cs.getCount() = " + cs.getCount());

				cs.moveToFirst();
				// An empty result leaves the cursor after the last row at once, so an empty list
				// is returned.
				while (!cs.isAfterLast()) {
					DBDiaryRowObject rowData = new DBDiaryRowObject();
					rowData.setId(cs.getInt(cs.getColumnIndex("id")));
					rowData.setRegKind(cs.getInt(cs.getColumnIndex("reg_kind")));
					rowData.setRegName(cs.getString(cs.getColumnIndex("reg_name")));
					rowData.setRegCalorie(cs.getFloat(cs.getColumnIndex("reg_calorie")));
					rowData.setRegDate(cs.getString(cs.getColumnIndex("reg_date")));
					rowData.setRegUnit(cs.getString(cs.getColumnIndex("reg_unit")));
					rowData.setRegQuantity(cs.getFloat(cs.getColumnIndex("reg_quantity")));
					rowData.setRegCmsId(cs.getInt(cs.getColumnIndex("reg_cms_id")));
					rowData.setRegSelfInput(cs.getString(cs.getColumnIndex("reg_self_input")));

					regRowObjects.add(rowData);
					cs.moveToNext();
				}
				cs.close();
			} else {
				LogUtil.i("selectData index db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return regRowObjects;
	}
	
	/** 지정한 날짜의 가장 가까운 시간의 몸무게 */
	public float[] selectDailyWeight(String regDate) {
		// Slot 0 holds reg_calorie and slot 1 holds reg_quantity from the first reg_kind 6 row for
		// the date. Both stay 0 when there is no such row.
		float[] lastWeightData = new float[] {0, 0};
		
		try {
			if (db != null) {
				String sql = "SELECT reg_calorie, reg_quantity FROM '" + tableName + "' WHERE reg_date = ?"
						+ " AND reg_kind = 6 ORDER BY reg_date DESC;";
				LogUtil.i("sql = " + sql);

				Cursor cs = db.rawQuery(sql, new String[] {String.valueOf(regDate)});
				LogUtil.i("cs.getCount() = " + cs.getCount());
				if (cs.getCount() > 0) {
					cs.moveToFirst();
					lastWeightData[0] = cs.getFloat(0);
					lastWeightData[1] = cs.getFloat(1);
					cs.close();
					return lastWeightData;
				} else {
					cs.close();
				}
			} else {
				LogUtil.i("selectData index db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return lastWeightData;
	}
	
	/** 지정한 날짜의 등록된 데이터 Row 카운트(body sign 제외) */
	public int selectDailyRowCount(String regDate) {
		try {
			if (db != null) {
				// Counts rows whose reg_kind is 0 to 4 for the date (reg_kind < 5). COUNT always
				// returns one row, so moveToFirst and getInt(0) always have a row to read.
				String sql = "SELECT COUNT(*) FROM '" + tableName + "' WHERE reg_date = ?"
						+ " AND reg_kind < 5;";
				LogUtil.i("sql = " + sql);
				
				Cursor cs = db.rawQuery(sql, new String[] {String.valueOf(regDate)});
				LogUtil.i("cs.getCount() = " + cs.getCount());

				cs.moveToFirst();
				int dailyRowCount = cs.getInt(0);				
				cs.close();
				return dailyRowCount;
			} else {
				LogUtil.i("selectData index db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return 0;
	}
	
	/** 섭취 칼로리 합계 */
	public float selectDailySumFoodCalorie(String regDate) {
		float sumCalorie = 0;
		try {
			if (db != null) {
				// Adds up reg_calorie for kinds below 4 on the date. The kind 4 rows are summed
				// separately by selectDailySumSportCalorie.
				String sql = "SELECT SUM(reg_calorie) FROM '" + tableName + "' WHERE reg_date = ?"
						+ " AND reg_kind < 4;";
				LogUtil.i("sql = " + sql);
				
				Cursor cs = db.rawQuery(sql, new String[] {String.valueOf(regDate)});
				LogUtil.i("cs.getCount() = " + cs.getCount());

				cs.moveToFirst();
				sumCalorie = cs.getFloat(0);
				cs.close();
			} else {
				LogUtil.i("selectData index db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return sumCalorie;
	}
	
	/** 운동 칼로리 합계 */
	public float selectDailySumSportCalorie(String regDate) {
		float sumCalorie = 0;
		try {
			if (db != null) {
				// Same sum as selectDailySumFoodCalorie, but for reg_kind 4 only.
				String sql = "SELECT SUM(reg_calorie) FROM '" + tableName + "' WHERE reg_date = ?"
						+ " AND reg_kind = 4;";
				LogUtil.i("sql = " + sql);
				
				Cursor cs = db.rawQuery(sql, new String[] {String.valueOf(regDate)});
				LogUtil.i("cs.getCount() = " + cs.getCount());

				cs.moveToFirst();
				sumCalorie = cs.getFloat(0);				
				cs.close();
			} else {
				LogUtil.i("selectData index db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return sumCalorie;
	}
	
	/** 월간 차트 몸무게 - 마지막 날의 몸무게 */
	public float selectMonthlyLastWeight(String tableName) {
		// Reads the named table, not the constructor's. There is no null check, so with db null
		// the NullPointerException is caught and logged, and 0 is returned.
		try {
			LogUtil.i(tableName + " >>> 의 마지막 몸무게.");
			String sql = "SELECT reg_calorie, reg_quantity FROM '" + tableName + "'";
			sql += " WHERE reg_kind = 6 AND reg_calorie > 0";
			sql += " ORDER BY reg_date DESC";
			sql += " LIMIT 1";
			LogUtil.i("sql = " + sql);

			Cursor cs = db.rawQuery(sql, null);
			LogUtil.i("cs.getCount() = " + cs.getCount());
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				float lastWeight;
				// App.WEIGHT_POSITION chooses which of the two stored weight values to use: 0
				// reads reg_calorie, and any other value reads reg_quantity. The same choice is
				// made in selectMonthlyLossWeight and selectMonthlyWeight.
				if (App.WEIGHT_POSITION == 0) {
					lastWeight = cs.getFloat(0);
				} else {
					lastWeight = cs.getFloat(1);
				}
				LogUtil.i("lastWeight = " + lastWeight);
				cs.close();
				return lastWeight;
			}
			cs.close();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return 0;
	}
	
	/** 월간 차트 - 감량 몸무게 */
	public float selectMonthlyLossWeight(String tableName) {
		try {
			LogUtil.i(tableName + " >>> 의 감량 몸무게");

			String sql = "SELECT reg_calorie, reg_quantity FROM '" + tableName + "'";
			// Zero or negative reg_calorie values are left out, so rows whose reg_calorie is not
			// positive never count as a first or last weight, even when reg_quantity is the chosen
			// column.
			sql += " WHERE reg_kind = 6 AND reg_calorie > 0";
			sql += " ORDER BY reg_date ASC";
			LogUtil.i("sql = " + sql);

			Cursor cs = db.rawQuery(sql, null);
			LogUtil.i("cs.getCount() = " + cs.getCount());
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				float firstWeight;
				if (App.WEIGHT_POSITION == 0) {
					firstWeight = cs.getFloat(0);
				} else {
					firstWeight = cs.getFloat(1);
				}
				float endWeight = firstWeight;
				// With ascending dates, the first row is the earliest weight and the last row is
				// the latest. If there is a single row, both are the same and the result is 0.
				if (cs.moveToLast()) {
					if (App.WEIGHT_POSITION == 0) {
						endWeight = cs.getFloat(0);
					} else {
						endWeight = cs.getFloat(1);
					}
				}
				LogUtil.i("firstWeight = " + firstWeight);
				LogUtil.i("endWeight = " + endWeight);
				LogUtil.i("(endWeight - firstWeight) = " + (endWeight - firstWeight));
				
				cs.close();
				// Latest minus earliest: an earliest weight of 70.0 and a latest of 68.5 give
				// -1.5, so a loss is negative.
				return endWeight - firstWeight;
			}
			cs.close();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return 0;
	}
	
	/** 월간 차트 몸무게 */
	public HashMap<Integer, Float> selectMonthlyWeight(String tableName) {
		HashMap<Integer, Float> hashMap = new HashMap<Integer, Float>();
		try {
			if (db != null) {
				// Unlike the two methods above, this one does not filter on reg_calorie > 0, so
				// zero-weight rows are included.
				String sql = "SELECT * FROM '" + tableName + "' WHERE reg_kind = 6 ORDER BY reg_date ASC;";
				LogUtil.i("sql = " + sql);

				Cursor cs = db.rawQuery(sql, null);
				LogUtil.i("cs.getCount() = " + cs.getCount());

				cs.moveToFirst();
				while (!cs.isAfterLast()) {
					float weight;					
					if (App.WEIGHT_POSITION == 0) {
						// Reads by index: 3 is reg_calorie and 6 is reg_quantity in the order
						// createCalendarTable declares.
						weight = cs.getFloat(3);
					} else {
						weight = cs.getFloat(6);
					}
										
					String regDate = cs.getString(4);
					// The map key is the day of the month taken from the last two characters of
					// reg_date: a date ending in "-07" gives key 7. Rows are read in ascending
					// date order, so a later row for the same day replaces an earlier one.
					hashMap.put(Integer.parseInt(regDate.substring(regDate.length() - 2)), weight);
					cs.moveToNext();
				}
				cs.close();
			} else {
				LogUtil.i("selectData index db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return hashMap;
	}
	
	/** 프로파일에서 설정한 DayTargetCal과 Exercise 값 관리용 테이블 */
	private void createProfileCalorieTable() {
		// Holds one day target and one exercise value per reg_date. insertProfileCalorie keeps a
		// single row per date.
		try {
			String tableName = "profile_calorie";
			
			StringBuilder createTable = new StringBuilder();
			createTable.append("CREATE TABLE IF NOT EXISTS '" + tableName + "'");
			createTable.append(" (id integer primary key autoincrement,");
			createTable.append(" day_target_cal REAL,");
			createTable.append(" day_exercise REAL,");
			createTable.append(" reg_date DATETIME NOT NULL);");
			
			LogUtil.d("create profile_calorie query = " + createTable.toString());			
			db.execSQL(createTable.toString());
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}
	
	public void insertProfileCalorie(String targetCal, String exercise, String todayHyphen) {
		try {
			String tableName = "profile_calorie";						
			StringBuilder profileCalorieQuery = new StringBuilder();
			
			// Deletes any row already stored for the date first, so the insert below replaces it
			// instead of adding a second row.
			profileCalorieQuery.append("DELETE FROM '" + tableName + "'");
			profileCalorieQuery.append(" WHERE");
			profileCalorieQuery.append(" reg_date=?;");

			LogUtil.i("removeProfieCalorie query = " + profileCalorieQuery.toString());
			db.execSQL(profileCalorieQuery.toString(), new Object[] {String.valueOf(todayHyphen)});
			
			
			float dayTargetCal = 0;
			float day_exercise = 0;
			
			// Input that does not parse, such as "abc" or null, leaves the value at 0; "1800" is
			// stored as 1800.0.
			try {
				dayTargetCal = Float.parseFloat(targetCal);
			} catch (Throwable t) {}
			
			try {
				day_exercise = Float.parseFloat(exercise);
			} catch (Throwable t) {}			
			
			// The same builder is reused. setLength(0) clears the DELETE text so it does not run
			// again in front of the INSERT.
			profileCalorieQuery.setLength(0);
			profileCalorieQuery.append("INSERT INTO '" + tableName + "'");
			profileCalorieQuery.append(" (day_target_cal, day_exercise, reg_date)");
			profileCalorieQuery.append(" VALUES(" + dayTargetCal + "," + day_exercise + ",?);");
			
						
			LogUtil.i("insertProfieCalorie query = " + profileCalorieQuery.toString());
			db.execSQL(profileCalorieQuery.toString(), new Object[] {String.valueOf(todayHyphen)});
			printLogAllRow("SELECT * FROM '" + tableName + "'");
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}
	
	/** 저장되어 있는 테이블명이 6자이고 숫자일 경우 일간 테이블이다 */
	public ArrayList<String> getDiaryTableNames() {
		// Any error, including a null db, is logged and returns an empty or partial list.
		// onUpgrade and dropDailyTables then simply do less work.
		ArrayList<String> tableNames = new ArrayList<String>();
		try {
			LogUtil.e("db = " + db);
			String query = "SELECT name FROM sqlite_master WHERE type='table'";
			String name = null;

			Cursor c = db.rawQuery(query, null);
			LogUtil.d("SELECT name FROM sqlite_master WHERE type='table'");
			if (c.moveToFirst()) {
				do {
					name = c.getString(0);
					LogUtil.d("name = " + name);
					boolean isInt = true;
					try {
						// Integer.parseInt accepts an optional sign, so a name counts as a month
						// table when it parses as an int and is exactly six characters long. Names
						// like "my_calorie2" fail the parse and are skipped.
						Integer.parseInt(name);
					} catch (Throwable t) {
						isInt = false;
					}

					if (isInt) {
						if (name.length() == 6) {
							tableNames.add(name);
						}
					}
				} while (c.moveToNext());

				LogUtil.d("tableNames = " + tableNames);
			}
			c.close();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return tableNames;
	}
	
	public String getThisMonthMaxWater(String tableName) {
		// Starts at "0" so that an empty cursor or an error still returns a number string.
		String maxWater = "0";
		try {
			StringBuilder selectMaxWaterQuery = new StringBuilder();
			selectMaxWaterQuery.append("SELECT");
			// Takes the largest reg_unit value that reads as a number greater than 0, over every
			// row of the table of any kind. Non-numeric or zero units become NULL and MAX skips
			// them.
			selectMaxWaterQuery.append(" MAX( CASE WHEN (0 < CAST(reg_unit AS NUMERIC))");
			selectMaxWaterQuery.append(" THEN CAST(reg_unit AS NUMERIC) END )");
			selectMaxWaterQuery.append(" FROM '" + tableName + "';");

			LogUtil.i("select profile calorie query = " + selectMaxWaterQuery.toString());

			Cursor cs = db.rawQuery(selectMaxWaterQuery.toString(), null);
			LogUtil.i("cs.getCount() = " + cs.getCount());

			// An aggregate always returns one row. When no unit qualifies, MAX is NULL, so the
			// returned string is whatever getString gives for NULL, not the "0" default.
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				maxWater = cs.getString(0);				
			}
			cs.close();
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		return maxWater;
	}
	
	/**
	 * Creates the older my_calorie layout. It adds cms_db_id, unit_idx and unit_self_text when the
	 * stored CREATE statement does not yet mention unit_self_text.
	 */
	private void createMyCalorieTable() {
		try {
			StringBuilder createTable = new StringBuilder();
			final String tableName = "my_calorie";

			createTable.append("CREATE TABLE IF NOT EXISTS '" + tableName + "'");
			createTable.append(" (id integer primary key autoincrement,");
			createTable.append(" name TEXT NOT NULL,");
			createTable.append(" gram_min REAL,");
			createTable.append(" calorie REAL,");
			createTable.append(" kind INTEGER,");
			createTable.append(" reg_date DATETIME NOT NULL);");
			
			db.execSQL(createTable.toString());

			String query = "SELECT sql FROM sqlite_master WHERE name='" + tableName
					+ "' AND sql LIKE '%unit_self_text%';";

			Cursor cs = db.rawQuery(query, null);
			// Each ALTER has its own try, so a column that already exists does not stop the other
			// two from being added.
			if (cs.getCount() == 0) {
				// my calorie 테이블에 칼럼 추가
				try {
					String addCmsDbIdCol = "ALTER TABLE '" + tableName + "' ADD COLUMN cms_db_id INTEGER;";
					db.execSQL(addCmsDbIdCol);
				} catch (Throwable t) {
					LogUtil.e(t.toString());
				}

				try {
					String addUnitCol = "ALTER TABLE '" + tableName + "' ADD COLUMN unit_idx INTEGER;";
					db.execSQL(addUnitCol);
				} catch (Throwable t) {
					LogUtil.e(t.toString());
				}

				try {
					String addSelfTextCol = "ALTER TABLE '" + tableName + "' ADD COLUMN unit_self_text TEXT;";
					db.execSQL(addSelfTextCol);
				} catch (Throwable t) {
					LogUtil.e(t.toString());
				}
			}
			cs.close();
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}
	
	/** my_calorie2 테이블을 만들고, 기존 my_calorie 테이블이 있으면 데이터를 옮긴 뒤 삭제 */
	private void createMyCalorieTable2() {		
		// Both cursors are declared outside the try so that the finally block can close them when
		// a step fails partway.
		Cursor c = null;
		Cursor cs = null;
		try {			
			StringBuilder createTable = new StringBuilder();
			final String tableName2 = "my_calorie2";

			createTable.append("CREATE TABLE IF NOT EXISTS '" + tableName2 + "'");
			createTable.append(" (id integer primary key autoincrement,");
			createTable.append(" name TEXT NOT NULL,");
			createTable.append(" gram_min REAL,");
			createTable.append(" calorie REAL,");
			createTable.append(" kind INTEGER,");
			createTable.append(" cms_db_id INTEGER,");
			createTable.append(" unit_idx INTEGER,");
			createTable.append(" unit_self_text TEXT,");			
			createTable.append(" reg_date DATETIME NOT NULL);");
			
			db.execSQL(createTable.toString());
			
			
			// The copy runs only while a table named my_calorie still exists. The DROP below
			// removes it, so on later opens this check finds nothing and nothing is copied again.
			String selectQuery = "SELECT * FROM sqlite_master WHERE type='table' AND name='my_calorie';";
			c = db.rawQuery(selectQuery, null);
			LogUtil.d("c.getCount() = " +  c.getCount());
			
			if(c.getCount() > 0) {
				ArrayList<DBMyCalorieRowObject> list = new ArrayList<DBMyCalorieRowObject>();				
				String selectAllQuery = "SELECT * FROM 'my_calorie';";
				// All old rows are read into memory and the cursor is closed before the writes, so
				// the insert loop does not read and write through an open cursor.
				cs = db.rawQuery(selectAllQuery, null);								
				cs.moveToFirst();
				
				while (!cs.isAfterLast()) {
					DBMyCalorieRowObject rowData = new DBMyCalorieRowObject();
					rowData.setId(cs.getInt(cs.getColumnIndex("id")));
					rowData.setName(cs.getString(cs.getColumnIndex("name")));
					rowData.setGram_min(cs.getFloat(cs.getColumnIndex("gram_min")));
					rowData.setCalorie(cs.getFloat(cs.getColumnIndex("calorie")));
					rowData.setKind(cs.getInt(cs.getColumnIndex("kind")));					
					rowData.setReg_date(cs.getString(cs.getColumnIndex("reg_date")));					
					rowData.setCms_db_id(cs.getInt(cs.getColumnIndex("cms_db_id")));
					rowData.setUnit_idx(cs.getInt(cs.getColumnIndex("unit_idx")));
					rowData.setUnitSelfText(cs.getString(cs.getColumnIndex("unit_self_text")));
					
					list.add(rowData);
					cs.moveToNext();
				}
				cs.close();
				
				// The copies and the drop of my_calorie stand or fall together, so a later open does not copy again.
				db.beginTransaction();
				// Copied rows get new autoincrement ids in my_calorie2; the old id values read
				// above are not inserted.
				for(int i = 0; i < list.size(); i++) {
					DBMyCalorieRowObject rowObject = list.get(i);
					StringBuilder insertData = new StringBuilder();
					insertData.append("INSERT INTO 'my_calorie2'");
					insertData.append(" (name, gram_min, calorie, kind, cms_db_id, unit_idx, unit_self_text, reg_date)");
					insertData.append(" VALUES(");
					insertData.append(" ?,");
					insertData.append(" '" + rowObject.getGram_min() + "',");
					insertData.append(" " + rowObject.getCalorie() + ",");
					insertData.append(" " + rowObject.getKind() + ",");
					insertData.append(" " + rowObject.getCms_db_id() + ",");
					// 음식 단위 인덱스를 새 인덱스 체계로 변환
					if (rowObject.getKind() == 0) {
						// Only kind 0 rows are remapped: index 0 becomes 2, 1 becomes 4, 12
						// becomes 0, and any other index is copied unchanged.
						switch (rowObject.getUnit_idx()) {
						case 0:
							rowObject.setUnit_idx(2);
							break;
						case 1:
							rowObject.setUnit_idx(rowObject.getUnit_idx() + 3);
							break;
						case 12:
							rowObject.setUnit_idx(0);
							break;
						}
					}
					insertData.append(" " + rowObject.getUnit_idx() + ",");
					insertData.append(" ?,");
					insertData.append(" ?);");
					LogUtil.i("insertData = " + insertData.toString());					
					db.execSQL(insertData.toString(), new Object[] {String.valueOf(rowObject.getName()),
							String.valueOf(rowObject.getUnitSelfText()), String.valueOf(rowObject.getReg_date())});
				}				
				
				// The drop is inside the same transaction as the copies, so the old table is
				// removed only if every insert succeeded.
				db.execSQL("DROP TABLE IF EXISTS 'my_calorie';");								
				db.setTransactionSuccessful();
			}
			c.close();
		} catch (Throwable e) {
			LogUtil.e(e);
		} finally {
			// If an error happened before setTransactionSuccessful, endTransaction rolls back all
			// the copies and the drop. my_calorie is then still there, and the migration runs
			// again on the next open.
			if (c != null) c.close();
			if (cs != null) cs.close();
			if (db.inTransaction()) db.endTransaction();
		}
	}
	
	/**
	 * Drops my_calorie2 with all its rows. open() recreates the table the next time a DBManager is
	 * constructed.
	 */
	public void dropMyCalorieTable() {				
		try {
			if(db != null) {
				db.beginTransaction();
				try {
					db.execSQL("DROP TABLE IF EXISTS 'my_calorie2';");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch(Throwable t) {
			LogUtil.e(t);
		}
	}
	
	public void insertMyCalroieData(DBMyCalorieRowObject rowData) {
		try {
			if (db != null) {
				StringBuilder insertData = new StringBuilder();
				insertData.append("INSERT INTO 'my_calorie2'");
				insertData.append(" (name, gram_min, calorie, kind, cms_db_id, unit_idx, unit_self_text, reg_date)");
				insertData.append(" VALUES(");
				insertData.append(" ?,");
				// gram_min is written as a quoted literal, so it arrives as text, and the column's
				// REAL affinity turns it back into a number. The name, unit text and date are
				// bound.
				insertData.append(" '" + rowData.getGram_min() + "',");
				insertData.append(" " + rowData.getCalorie() + ",");
				insertData.append(" " + rowData.getKind() + ",");
				insertData.append(" " + rowData.getCms_db_id() + ",");
				insertData.append(" " + rowData.getUnit_idx() + ",");
				insertData.append(" ?,");
				insertData.append(" ?);");

				LogUtil.i("insertData = " + insertData.toString());
				db.execSQL(insertData.toString(), new Object[] {String.valueOf(rowData.getName()),
						String.valueOf(rowData.getUnitSelfText()), String.valueOf(rowData.getReg_date())});
			} else {
				LogUtil.i("insertData db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public void deleteMyCalroieData(int idx) {
		try {
			if (db != null) {				
				// Removes a single row by its my_calorie2 id; an id that does not exist removes
				// nothing.
				String removeData = "DELETE FROM 'my_calorie2' WHERE id = " + idx + ";";
				LogUtil.i("delete my calroie data = " + removeData);
				db.execSQL(removeData);
			} else {
				LogUtil.i("delete my calroie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public void deleteAllMyCalroieType(int type) {
		try {
			if (db != null) {				
				// Removes every my_calorie2 row of the given kind.
				String removeData = "DELETE FROM 'my_calorie2' WHERE kind = " + type + ";";
				LogUtil.i("delete my calroie data = " + removeData);
				db.execSQL(removeData);
			} else {
				LogUtil.i("delete my calroie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public String getMyCalroieUnitSelfText(int local_db_id) {
		try {
			if (db != null) {
				// Returns the unit_self_text of the row with that id. An empty string means no
				// such row, a null db or an error.
				String sql = "SELECT unit_self_text FROM 'my_calorie2' WHERE id=" + local_db_id + ";";
				Cursor cs = db.rawQuery(sql, null);
				cs.moveToFirst();
				LogUtil.i("cs.getCount() = " + cs.getCount());
				
				if (cs.getCount() > 0) {										
					String selfText = cs.getString(0);
					cs.close();
					return selfText;
				}
				cs.close();
			} else {
				LogUtil.i("selectFoodMyCalroie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return "";		
	}
	
	public ArrayList<DBMyCalorieRowObject> selectMyCalroie(int kind) {
		try {
			if (db != null) {				
				// Newest first, by descending id. An empty kind gives an empty list, while a null
				// db or a failure gives null, so callers have to handle both.
				String sql = "SELECT * FROM 'my_calorie2' WHERE kind = " + kind
						+ " ORDER BY id DESC;";
				Cursor cs = db.rawQuery(sql, null);
				cs.moveToFirst();

				ArrayList<DBMyCalorieRowObject> retData = new ArrayList<DBMyCalorieRowObject>();
				
				while (!cs.isAfterLast()) {
					DBMyCalorieRowObject rowData = new DBMyCalorieRowObject();
					rowData.setId(cs.getInt(cs.getColumnIndex("id")));
					rowData.setName(cs.getString(cs.getColumnIndex("name")));
					rowData.setGram_min(cs.getFloat(cs.getColumnIndex("gram_min")));
					rowData.setCalorie(cs.getFloat(cs.getColumnIndex("calorie")));
					rowData.setKind(cs.getInt(cs.getColumnIndex("kind")));
					rowData.setReg_date(cs.getString(cs.getColumnIndex("reg_date")));
					rowData.setCms_db_id(cs.getInt(cs.getColumnIndex("cms_db_id")));
					rowData.setUnit_idx(cs.getInt(cs.getColumnIndex("unit_idx")));
					rowData.setUnitSelfText(cs.getString(cs.getColumnIndex("unit_self_text")));
					retData.add(rowData);
					cs.moveToNext();
				}
				cs.close();
				
				return retData;
			} else {
				LogUtil.i("selectFoodMyCalroie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return null;
	}
	
	private void createSearchCalorie() {
		try {
			String tableName = "search_calorie";
			StringBuilder createTable = new StringBuilder();
			// One row per recent search: idx identifies the searched item and type separates the
			// search lists. Both are stored as text.
			createTable.append("CREATE TABLE IF NOT EXISTS '" + tableName + "'");
			createTable.append(" (id integer primary key autoincrement,");
			createTable.append(" idx TEXT NOT NULL,");
			createTable.append(" type TEXT NOT NULL);");
			db.execSQL(createTable.toString());
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Drops search_calorie with all history for every type. No open call recreates it until a new
	 * DBManager is constructed.
	 */
	public void dropSearchCalorie() {
		try {			
			db.beginTransaction();
			try {
				db.execSQL("DROP TABLE IF EXISTS 'search_calorie';");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/** 검색 기록은 최근 30개까지만 유지 */
	public void insertSearchCalorie(String idx, String type) {
		try {
			if (db != null) {
				// Removing an earlier identical (idx, type) row first means a repeated search
				// moves to the newest position instead of appearing twice.
				String deleteSearchCalorie = "DELETE FROM 'search_calorie' WHERE idx = ?"
						+ " AND type = ?;";
				LogUtil.i("delete sql = " + deleteSearchCalorie);
				db.execSQL(deleteSearchCalorie, new Object[] {String.valueOf(idx), String.valueOf(type)});

				StringBuilder insertData = new StringBuilder();
				insertData.append("INSERT INTO 'search_calorie'");
				insertData.append(" (idx, type)");
				insertData.append(" VALUES(");
				insertData.append(" ?,");
				insertData.append(" ?);");

				LogUtil.i("insertData = " + insertData.toString());
				db.execSQL(insertData.toString(), new Object[] {String.valueOf(idx), String.valueOf(type)});

				// The cursor lists this type's rows newest first, so position 0 is the newest and
				// position 30 is the 31st newest.
				String selectQueryCount = "SELECT * FROM 'search_calorie' WHERE type = ? ORDER BY id DESC;";
				Cursor cs = db.rawQuery(selectQueryCount, new String[] {String.valueOf(type)});
				int rowCount = cs.getCount();
				LogUtil.i("rowCount = " + rowCount);

				if (rowCount > 30) {
					cs.moveToFirst();
					int firstId = cs.getInt(0);
					LogUtil.i("firstId = " + firstId);

					// ids have gaps where a search was repeated: the 31st newest row of the type is the cutoff.
					cs.moveToPosition(30);
					int deleteRowId = cs.getInt(0);
					// Example: with 35 rows of a type, position 30 is the 31st newest, and
					// deleting ids up to it removes the 5 oldest (positions 30 to 34), leaving 30.
					// Only this type's rows are deleted.
					String deleteQuery = "DELETE FROM 'search_calorie' WHERE type = ? AND id <= "
							+ deleteRowId + ";";
					LogUtil.i("delete sql = " + deleteQuery);
					db.execSQL(deleteQuery, new Object[] {String.valueOf(type)});
				}
				cs.close();

				// Counts rows of every type only to write the total to the log; the result is not
				// returned.
				String selectAllQuery = "SELECT * FROM 'search_calorie';";
				Cursor allCs = db.rawQuery(selectAllQuery, null);
				rowCount = allCs.getCount();
				allCs.close();
				LogUtil.i("최종 카운트 rowCount = " + rowCount);
			} else {
				LogUtil.i("insertn search_calorie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public ArrayList<String> selectSearchCalroie(String type) {
		try {
			LogUtil.i("db = " + db + ", type = " + type);
			if (db != null) {
				// At most the 30 newest idx values of the type, newest first. This matches the
				// limit that insertSearchCalorie keeps.
				String sql = "SELECT idx FROM 'search_calorie' WHERE type = ?"
						+ " ORDER BY id DESC LIMIT 30;";
				LogUtil.i("select last input caloroie sql = " + sql);

				Cursor cs = db.rawQuery(sql, new String[] {String.valueOf(type)});
				LogUtil.i("cs.getCount() = " + cs.getCount());
				cs.moveToFirst();

				ArrayList<String> retData = new ArrayList<String>();

				while (!cs.isAfterLast()) {
					retData.add(cs.getString(0));
					cs.moveToNext();
				}
				cs.close();

				return retData;
			} else {
				LogUtil.i("select search_calorie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return null;
	}
	
	public void deleteSearchCalorieIdxAndType(String idx, String type) {
		try {
			if (db != null) {				
				// Removes a single remembered search for the given (idx, type) pair.
				String deleteData = "DELETE FROM 'search_calorie' WHERE idx = ? AND type = ?;";
				LogUtil.i("delete sql = " + deleteData);
				db.execSQL(deleteData, new Object[] {String.valueOf(idx), String.valueOf(type)});				
			} else {
				LogUtil.i("insertn search_calorie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public void deleteAllSearchCalorieType(String type) {
		try {
			if (db != null) {				
				// Clears the whole search history of a type; other types are kept.
				String deleteData = "DELETE FROM 'search_calorie' WHERE type = ?;";
				LogUtil.i("delete sql = " + deleteData);
				db.execSQL(deleteData, new Object[] {String.valueOf(type)});				
			} else {
				LogUtil.i("insertn search_calorie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	private void createCommunityLike() {
		try {
			final String tableName = "community_like";
			StringBuilder createTable = new StringBuilder();
			// Stores the idx values marked with a like. insertCommunityLike keeps at most one row
			// per idx.
			createTable.append("CREATE TABLE IF NOT EXISTS '" + tableName + "'");
			createTable.append(" (id integer primary key autoincrement,");
			createTable.append(" idx TEXT NOT NULL);");
			db.execSQL(createTable.toString());
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public void insertCommunityLike(String idx) {
		try {
			if (db != null) {
				// Deleting before inserting keeps one row per idx, and that row gets a new,
				// highest id.
				String deleteSql = "DELETE FROM 'community_like' WHERE idx = ?"
						+ ";";
				LogUtil.i("delete sql = " + deleteSql);
				db.execSQL(deleteSql, new Object[] {String.valueOf(idx)});

				StringBuilder insertSql = new StringBuilder();
				insertSql.append("INSERT INTO 'community_like'");
				insertSql.append(" (idx)");
				insertSql.append(" VALUES(?);");
				LogUtil.i("insertData = " + insertSql.toString());
				
				db.execSQL(insertSql.toString(), new Object[] {String.valueOf(idx)});
			} else {
				LogUtil.i("insertn search_calorie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public void deleteCommunityLike(String idx) {
		try {
			if (db != null) {				
				// Removes the like for idx; it does nothing if there is none.
				String deleteData = "DELETE FROM 'community_like' WHERE idx = ?;";
				LogUtil.i("delete sql = " + deleteData);
				db.execSQL(deleteData, new Object[] {String.valueOf(idx)});
			} else {
				LogUtil.i("insertn search_calorie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
		
	public boolean isCommunityLike(final String idx) {
		boolean isLike = false;
		try {
			if (db != null) {
				String sql = "SELECT idx FROM 'community_like' WHERE idx = ?"
						+ ";";
				LogUtil.i("sql = " + sql);

				Cursor cs = db.rawQuery(sql, new String[] {String.valueOf(idx)});
				LogUtil.i("cs.getCount() = " + cs.getCount());
				if (cs.getCount() > 0) {
					cs.moveToFirst();
					LogUtil.i("cs.getString(0) = " + cs.getString(0));
					// The WHERE clause already matches idx exactly. This second check compares it
					// again with equals, and a null idx reaching this call ends in the catch with
					// false.
					if (cs.getString(0).equals(idx)) {
						isLike = true;
						cs.close();
						return isLike;
					}
				}
				cs.close();
			} else {
				LogUtil.i("insertn search_calorie db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return isLike;
	}
	
	private void createCommunityBookmark() {
		try {
			final String tableName = "bookmark";
			StringBuilder createTable = new StringBuilder();
			// Same layout as community_like, used for bookmarks; selectCommunityBookmarkList
			// orders it by id.
			createTable.append("CREATE TABLE IF NOT EXISTS '" + tableName + "'");
			createTable.append(" (id integer primary key autoincrement,");
			createTable.append(" idx TEXT NOT NULL);");
			db.execSQL(createTable.toString());
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public void insertCommunityBookmark(String idx) {
		try {
			if (db != null) {
				// Deleting before inserting keeps one row per idx. Bookmarking an idx again moves
				// it to the top of selectCommunityBookmarkList.
				String deleteSql = "DELETE FROM 'bookmark' WHERE idx = ?"
						+ ";";
				LogUtil.i("delete sql = " + deleteSql);
				db.execSQL(deleteSql, new Object[] {String.valueOf(idx)});

				StringBuilder insertSql = new StringBuilder();
				insertSql.append("INSERT INTO 'bookmark'");
				insertSql.append(" (idx)");
				insertSql.append(" VALUES(?);");
				LogUtil.i("insertData = " + insertSql.toString());
				
				db.execSQL(insertSql.toString(), new Object[] {String.valueOf(idx)});
			} else {
				LogUtil.i("insertCommunityBookmark db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public void deleteCommunityBookmark(String idx) {
		try {
			if (db != null) {				
				// Removes the bookmark for idx; it does nothing if there is none.
				String deleteData = "DELETE FROM 'bookmark' WHERE idx = ?;";
				LogUtil.i("delete sql = " + deleteData);
				db.execSQL(deleteData, new Object[] {String.valueOf(idx)});
			} else {
				LogUtil.i("deleteCommunityBookmark db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public boolean isCommunityBookmark(final String idx) {
		boolean isBookmark = false;
		try {
			if (db != null) {
				String sql = "SELECT idx FROM 'bookmark' WHERE idx = ?"
						+ ";";
				LogUtil.i("sql = " + sql);

				Cursor cs = db.rawQuery(sql, new String[] {String.valueOf(idx)});
				LogUtil.i("cs.getCount() = " + cs.getCount());
				if (cs.getCount() > 0) {
					cs.moveToFirst();
					LogUtil.i("cs.getString(0) = " + cs.getString(0));
					// Same lookup as isCommunityLike, run against the bookmark table.
					if (cs.getString(0).equals(idx)) {
						isBookmark = true;
						cs.close();
						return isBookmark;
					}
				}
				cs.close();
			} else {
				LogUtil.i("isCommunityBookmark db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return isBookmark;
	}
	
	public ArrayList<String> selectCommunityBookmarkList() {
		try {
			LogUtil.i("db = " + db);
			if (db != null) {
				// Newest bookmark first, by descending id. An empty table gives an empty list,
				// while a null db or an error gives null.
				String sql = "SELECT idx FROM 'bookmark' ORDER BY id DESC;";
				LogUtil.i("selectCommunityBookmarkList sql = " + sql);

				Cursor cs = db.rawQuery(sql, null);
				LogUtil.i("cs.getCount() = " + cs.getCount());
				cs.moveToFirst();

				ArrayList<String> retData = new ArrayList<String>();

				while (!cs.isAfterLast()) {
					retData.add(cs.getString(0));
					cs.moveToNext();
				}
				cs.close();

				return retData;
			} else {
				LogUtil.i("select selectCommunityBookmarkList db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return null;
	}
	
	public void printLogAllRow(String sql) {
	}
	
	/** 지정한 체중관리 Term의 몸무게 */
	public String selectTermWeight(String tableName)  {
		// Works like selectMonthlyLossWeight but always reads reg_calorie, whatever
		// App.WEIGHT_POSITION says, and returns the result as text.
		String termWeight = "0";
		try {
			if (db != null) {
				LogUtil.i(">>> 이달의 감량 몸무게");
				String sql = "SELECT reg_calorie FROM '" + tableName + "'";
				sql += " WHERE reg_kind = 6 AND reg_calorie > 0";
				sql += " ORDER BY reg_date ASC";
				LogUtil.i("sql = " + sql);

				Cursor cs = db.rawQuery(sql, null);
				LogUtil.i("cs.getCount() = " + cs.getCount());
				if (cs.getCount() > 0) {
					cs.moveToFirst();
					
					float firstWeight = cs.getFloat(0);
					
					float endWeight = firstWeight;
					if (cs.moveToLast()) {
						endWeight = cs.getFloat(0);
					}
					LogUtil.i("firstWeight = " + firstWeight);
					LogUtil.i("endWeight = " + endWeight);
					LogUtil.i("(endWeight - firstWeight) = " + (endWeight - firstWeight));
					// One decimal place in the default locale: an earliest weight of 70.0 and a
					// latest of 68.5 give "-1.5", and no qualifying rows leave "0".
					termWeight = String.format("%.1f", endWeight - firstWeight);
				}
				cs.close();
			} else {
				LogUtil.i("selectData index db is null !!");
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return termWeight;
	}
}
