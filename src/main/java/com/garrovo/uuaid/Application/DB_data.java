/*
 * Keeps one shared holder for the current OBD, snapshot, exam and trip objects, and forwards
 * database work to table helpers. Each table method builds a new Trip_table or Exam_table from the
 * static context, makes one call on it, and then drops it. The holder fields are plain references
 * with no locking. Callers get the object through getInstance() and must set context before
 * calling any table method.
 */
package com.garrovo.uuaid.Application;

import android.content.Context;

import com.garrovo.uuaid.Dao.Exam_table;
import com.garrovo.uuaid.Dao.Trip_table;
import com.garrovo.uuaid.Model.Exam_data;
import com.garrovo.uuaid.Model.LastSnapshotData;
import com.garrovo.uuaid.Model.OBD_data;
import com.garrovo.uuaid.Model.Trip_data;

import java.util.List;

public class DB_data {
	public static DB_data instance;
	/**
	 * Shared by every table method. Assign it before the first insert, update, delete or find
	 * call.
	 */
	public static Context context;
	public static boolean startCar=false;
	private OBD_data obd_data;
	private LastSnapshotData alarm_data;
	private Exam_data exam_data;
	private Trip_data trip_data;
	private DB_data(){
		
	}

	/**
	 * Lazy singleton. The second null check inside the lock stops two threads that both saw null
	 * from each building an instance.
	 */
	public static DB_data getInstance(){
		if(instance==null){
			synchronized (DB_data.class) {
				if(instance==null){
					instance=new DB_data();
				}
			}
		}
		return instance;
	}
	
	/**
	 * No helper is kept between calls, so each call runs on a new Trip_table built from the
	 * current context.
	 */
	public void insertTrip_data(Trip_data trip_data) {
		Trip_table table = new Trip_table(context);
		table.insertTrip_table(trip_data);
	}

	public void updateTrip_data(Trip_data trip_data) {
		Trip_table table = new Trip_table(context);
		table.updateTrip_table(trip_data);
	}

	public void deleteTrip_table() {
		Trip_table table = new Trip_table(context);
		table.deleteTrip_table();
	}

	/**
	 * Passes back whatever Exam_table.createExam_table returns for the given name.
	 */
	public int createExam_table(String tablename) {
		Exam_table table = new Exam_table(context);
		return table.createExam_table(tablename);
	}

	public void insertExam_table(Exam_data exam_data, String tablename) {
		Exam_table table = new Exam_table(context);
		table.insertExam_table(exam_data, tablename);
	}

	public void deleteExam_table(String tablename) {
		Exam_table table = new Exam_table(context);
		table.deleteExam_table(tablename);
	}

	public void dropExam_table(String tablename) {
		Exam_table table = new Exam_table(context);
		table.dropExam_table(tablename);
	}

	/**
	 * The list comes straight from Exam_table.findExam_table, with no filtering or copying here.
	 */
	public List<Exam_data> findExam_table(String tablename) {
		Exam_table table = new Exam_table(context);
		return table.findExam_table(tablename);
	}

	public boolean tabIsExist(String tablename) {
		Exam_table table = new Exam_table(context);
		return table.tabIsExist(tablename);
	}
	/**
	 * Clears only the trip table. Exam tables are named by the caller and are left alone.
	 */
	public void clearAllTable(){
		deleteTrip_table();
	}
	
	public Exam_data getExam_data() {
		return exam_data;
	}

	public void setExam_data(Exam_data exam_data) {
		this.exam_data = exam_data;
	}
	
	public OBD_data getObd_data() {
		return obd_data;
	}

	public void setObd_data(OBD_data obd_data) {
		this.obd_data = obd_data;
	}
	public Trip_data getTrip_data() {
		return trip_data;
	}

	public void setTrip_data(Trip_data trip_data) {
		this.trip_data = trip_data;
	}

	public LastSnapshotData getAlarm_data() {
		return alarm_data;
	}

	public void setAlarm_data(LastSnapshotData alarm_data) {
		this.alarm_data = alarm_data;
	}
	
}
