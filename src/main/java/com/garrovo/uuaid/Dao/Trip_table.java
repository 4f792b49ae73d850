/*
 * Records trips in one trip_data table in uuhelper_net.db, which onCreate builds the first time
 * the database file is made. insertTrip_table skips any trip whose end time is not later than the
 * latest stored end time, so re-sending trips already saved adds no duplicates. Rows can be
 * deleted one at a time by t_id or all at once. Each write method opens and closes the database
 * itself.
 */
package com.garrovo.uuaid.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrovo.uuaid.Model.Trip_data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Trip_table extends SQLiteOpenHelper {

	private final static String TAG = "Trip_table";

	public Trip_table(Context context) {
		super(context, "uuhelper_net.db", null, 1);
	}

	/**
	 * Uses a plain CREATE without IF NOT EXISTS, so it fails if trip_data already exists. onCreate
	 * calls it once, when the database is first created.
	 */
	public void createTrip_table(SQLiteDatabase db) {
		String sql_create = "CREATE TABLE trip_data (t_id integer primary key autoincrement, start_time datetime,end_time datetime,mileage float,fuel_consumption float)";
		db.execSQL(sql_create);
	}

	/**
	 * Both times are parsed as yyyy-MM-dd HH:mm:ss. A stored end time equal to or later than the
	 * new one marks the trip as already stored.
	 */
	public void insertTrip_table(Trip_data trip_data) {
		boolean already_stored = false;
		String start_time = trip_data.getStart_time();
		String end_time = trip_data.getEnd_time();
		Log.v("Tool", end_time);
		String mileage = trip_data.getMileage();
		String fuel_consumption = trip_data.getFuel_consumption();
		String s_endtime = "";
		// The newest stored end time; a trip that ends no later is already there.
		Cursor cursor = getReadableDatabase().rawQuery("select max(end_time) from trip_data", null);
		// max compares end_time as text. This orders correctly when every stored value uses the
		// same zero-padded format.
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			s_endtime = cursor.getString(0);
		}
		cursor.close();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		try {
			// On an empty table s_endtime is still empty, so parse throws. already_stored then
			// stays false and the trip is inserted. An unparseable new end time also leads to an
			// insert.
			Date d_last_endtime = sdf.parse(s_endtime);
			Date d_now_endtime = sdf.parse(end_time);
			if (!d_last_endtime.before(d_now_endtime)) {
				Log.i(TAG,
						d_now_endtime.toString() + "-----------是否已存在数据---------------"
								+ d_last_endtime.toString());
				already_stored = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (already_stored) {
			Log.i("Tool", "---------存在就返回");
		} else {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("start_time", start_time);
			cv.put("end_time", end_time);
			cv.put("mileage", mileage);
			cv.put("fuel_consumption", fuel_consumption);
			db.insert("trip_data", null, cv);
			db.close();
		}

	}

	public void updateTrip_table(Trip_data trip_data) {

	}

	/**
	 * trip_id is an int, so the concatenated SQL can hold only a number.
	 */
	public void deleteTrip_tableByTrip_id(int trip_id) {
		SQLiteDatabase db = getWritableDatabase();
		String sql_delete = "delete from trip_data where t_id = " + trip_id;
		db.execSQL(sql_delete);
		db.close();
	}

	/**
	 * Removes every trip but keeps the table and its schema.
	 */
	public void deleteTrip_table() {
		SQLiteDatabase db = getWritableDatabase();
		String sql_delete = "delete from trip_data";
		db.execSQL(sql_delete);
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTrip_table(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
