/*
 * Keeps one SQLite table per car id, holding rows of safescore and encoscore strings; each table's
 * name is "driver_data_" plus the id, quoted as an identifier. The database name, factory and
 * version come from the caller, and onCreate and onUpgrade do nothing, so tables exist only after
 * createDrivertable runs for that id. Callers check or create a car's table before inserting,
 * reading, clearing or dropping it. Each method gets the database itself and closes it when done,
 * so no connection is held between calls.
 */
package com.garrovo.uuaid.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrovo.uuaid.Model.Driver_data;

import java.util.ArrayList;
import java.util.List;

public class Driver_table extends SQLiteOpenHelper {

	private final static String TAG = "Driver_table";

	/**
	 * Passes the caller's database name, cursor factory and version straight to SQLiteOpenHelper.
	 */
	public Driver_table(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Doubling embedded double quotes keeps the whole id inside one quoted identifier, so id a"b
	 * becomes "driver_data_a""b". String.valueOf turns a null id into the text null.
	 */
	private static String quotedTableName(String carID) {
		return "\"driver_data_" + String.valueOf(carID).replace("\"", "\"\"")
				+ "\"";
	}

	/**
	 * Probes by querying the table. Any exception, such as SQLite's no-such-table error, is taken
	 * to mean the table is absent.
	 */
	public boolean tabIsExist(String carID) {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
		// A null id returns false before any query.
		if (carID == null) {
			return false;
		}
		try {
			Cursor cursor = db.query(quotedTableName(carID), null, null, null, null, null,
					null, null);
			cursor.moveToFirst();
			result = true;
			cursor.close();
		} catch (Exception e) {
			result = false;
			db.close();
			e.printStackTrace();
		}
		db.close();
		return result;
	}

	/**
	 * Returns 1 when it ran CREATE and 0 when the table was already there. tabIsExist runs twice:
	 * once for the log line and once for the check.
	 */
	public int createDrivertable(String carID) {
		Log.i("DB_driver", "***---------createDriver_table----------*********"
				+ tabIsExist(carID));
		int create_state = 0;
		if (tabIsExist(carID)) {
			Log.i("DB_driver", "********已存在数据表*********");
		} else {
			Log.i("DB_driver", "ocreate Trip table-----增加carID的表------"
					+ carID);
			SQLiteDatabase db = getWritableDatabase();
			String sql_create = "CREATE TABLE if not exists "
					+ quotedTableName(carID)
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,safescore varchar(20), encoscore varchar(20))";
			db.execSQL(sql_create);
			db.close();
			create_state = 1;
		}
		return create_state;
	}

	/**
	 * Expects the car's table to exist already. SQLiteDatabase.insert logs a failure and returns
	 * -1 instead of throwing.
	 */
	public void insertDriver_table(Driver_data driver_data, String carID) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("safescore", driver_data.getSafescore());
		cv.put("encoscore", driver_data.getEncoscore());
		db.insert(quotedTableName(carID), null, cv);
		db.close();
	}

	/**
	 * Removes every row but keeps the table. Errors are printed and not rethrown.
	 */
	public void deleteDriver_table(String carID) {
		SQLiteDatabase db = getWritableDatabase();
		String sql_delete = "delete from " + quotedTableName(carID);
		try {
			db.execSQL(sql_delete);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.i(TAG,
				"--------------true为存在-----------------------"
						+ tabIsExist(carID));
		db.close();
	}

	/**
	 * Removes the table itself, so the logged tabIsExist check should print false afterwards.
	 */
	public void dropDriver_table(String carID) {
		SQLiteDatabase db = getWritableDatabase();
		String sql_drop = "drop table " + quotedTableName(carID);
		try {
			db.execSQL(sql_drop);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG,
				"--------------true为存在-----------------------"
						+ tabIsExist(carID));
		db.close();
	}

	/**
	 * Builds one Driver_data per row in query order. On any exception, such as a missing table, it
	 * returns whatever rows were read before the failure, which is an empty list if none were.
	 */
	public List<Driver_data> findDriver_table(String carID) {
		List<Driver_data> list_driver = new ArrayList<Driver_data>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			String colums[] = new String[] { "safescore", "encoscore", };
			Cursor cursor = db.query(quotedTableName(carID), colums, null,
					null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Indexes 0 and 1 follow the order of colums.
				Driver_data driver_data = new Driver_data(cursor.getString(0),
						cursor.getString(1));
				list_driver.add(driver_data);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_driver;
	}

}
