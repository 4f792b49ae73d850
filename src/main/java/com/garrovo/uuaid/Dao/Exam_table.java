/*
 * Keeps one table per car id in exam.db (version 1), named "exam_data_" plus the quoted id. Each
 * row holds fourteen string columns: paired _zh/_en values for fuel, fire, speed, comp, gas and
 * mal, then exma_score and exma_date. onCreate and onUpgrade do nothing, so a car's table exists
 * only after createExam_table. Callers create or check the table before they insert, read, clear
 * or drop it. Each method gets and closes the database itself.
 */
package com.garrovo.uuaid.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrovo.uuaid.Model.Exam_data;

import java.util.ArrayList;
import java.util.List;

public class Exam_table extends SQLiteOpenHelper {

	private final static String TAG = "Exam_table";

	public Exam_table(Context context) {
		super(context, "exam.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Wraps the id as one SQL identifier by doubling any embedded double quote, so id a"b becomes
	 * "exam_data_a""b". A null id becomes the text null.
	 */
	private static String quotedTableName(String carID) {
		return "\"exam_data_" + String.valueOf(carID).replace("\"", "\"\"")
				+ "\"";
	}

	/**
	 * Returns true only if a query on the table succeeds. A null id returns false at once, and any
	 * query exception, including a missing table, returns false.
	 */
	public boolean tabIsExist(String carID) {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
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
	 * Returns 1 when it ran CREATE and 0 when the table already existed. IF NOT EXISTS also keeps
	 * a second create from failing.
	 */
	public int createExam_table(String carID) {
		Log.i("DB_exma", "***---------createExam_table----------*********"
				+ tabIsExist(carID));
		int create_state = 0;
		if (tabIsExist(carID)) {
			Log.i("DB_exma", "********已存在数据表*********");
		} else {
			Log.i("DB_exma", "ocreate Trip table-----增加carID的表------" + carID);
			SQLiteDatabase db = getWritableDatabase();
			String sql_create = "CREATE TABLE if not exists "
					+ quotedTableName(carID)
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,exma_fuel_zh varchar(20), exma_fuel_en varchar(20), exma_fire_zh varchar(20), exma_fire_en varchar(20), exma_speed_zh varchar(20), exma_speed_en varchar(20), exma_comp_zh varchar(20), exma_comp_en varchar(20), exma_gas_zh varchar(20), exma_gas_en varchar(20), exma_mal_zh varchar(20), exma_mal_en varchar(20), exma_score varchar(20), exma_date varchar(20))";
			db.execSQL(sql_create);
			db.close();
			create_state = 1;
		}
		return create_state;
	}

	/**
	 * The keys must match the column names in createExam_table. A row is written only if the car's
	 * table exists. insert returns -1 rather than throwing when it fails.
	 */
	public void insertExam_table(Exam_data exam_data, String carID) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("exma_fuel_zh", exam_data.getExma_fuel_zh());
		cv.put("exma_fuel_en", exam_data.getExma_fuel_en());
		cv.put("exma_fire_zh", exam_data.getExma_fire_zh());
		cv.put("exma_fire_en", exam_data.getExma_fire_en());
		cv.put("exma_speed_zh", exam_data.getExma_speed_zh());
		cv.put("exma_speed_en", exam_data.getExma_speed_en());
		cv.put("exma_comp_zh", exam_data.getExma_comp_zh());
		cv.put("exma_comp_en", exam_data.getExma_comp_en());
		cv.put("exma_gas_zh", exam_data.getExma_gas_zh());
		cv.put("exma_gas_en", exam_data.getExma_gas_en());
		cv.put("exma_mal_zh", exam_data.getExma_mal_zh());
		cv.put("exma_mal_en", exam_data.getExma_mal_en());
		cv.put("exma_score", exam_data.getExma_score());
		cv.put("exma_date", exam_data.getExma_date());
		db.insert(quotedTableName(carID), null, cv);
		db.close();
	}

	/**
	 * Clears all rows but keeps the table. A failure is printed and not rethrown.
	 */
	public void deleteExam_table(String carID) {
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
	 * Drops the whole table, so the logged check should show false when the drop succeeded.
	 */
	public void dropExam_table(String carID) {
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
	 * colums fixes the read order, so cursor index n maps to the nth name listed. Exam_data
	 * receives the values in that same order: the six _zh/_en pairs, then score, then date.
	 */
	public List<Exam_data> findExam_table(String carID) {
		List<Exam_data> list_exma = new ArrayList<Exam_data>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			String colums[] = new String[] { "exma_fuel_zh", "exma_fuel_en",
					"exma_fire_zh", "exma_fire_en", "exma_speed_zh",
					"exma_speed_en", "exma_comp_zh", "exma_comp_en",
					"exma_gas_zh", "exma_gas_en", "exma_mal_zh",
					"exma_mal_en", "exma_score", "exma_date" };
			// Querying a missing table throws here, and the catch then returns an empty list.
			Cursor cursor = db.query(quotedTableName(carID),colums, null,null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Exam_data exam_data = new Exam_data(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),
						cursor.getString(8),cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getString(12),
						cursor.getString(13));
				list_exma.add(exam_data);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_exma;
	}

}
