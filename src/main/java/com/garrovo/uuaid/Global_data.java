/*
 * Holds app-wide state that activities and receivers share by casting getApplicationContext() to
 * this class: the car lists, the GPS list, several integer flags, the run and login flags, and a
 * URL string. onCreate gives every field except the URL a default, so the getters return empty
 * arrays and lists rather than null before any setter runs. ConnectionChangeReceiver writes the
 * network and run flags whenever connectivity changes, and the login screen sets and clears the
 * login flag.
 */
package com.garrovo.uuaid;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Global_data extends Application {
	private String[] car;
    private String[] car_id;
	private List<Map<String,Object>> listGPS ;
	private int m_isVehicle;
	
	 
	private int m_isNetwork;
	private int m_isRemindersByUser;
	private int m_isLastSnapshotData;
	private int m_isGetLastTime;
	private boolean isRun;
	private boolean isLogin;
	/**
	 * The only field left unset in onCreate, so it stays null until setM_strUrl is called.
	 */
	private String m_strUrl;
	@Override
	public void onCreate() {
		super.onCreate();

		listGPS = new ArrayList<Map<String,Object>>();
		car = new String[0];
		car_id = new String[0];
		m_isVehicle = -1;
		// The network is assumed to be up until ConnectionChangeReceiver reports otherwise.
		m_isNetwork = 1;
		m_isRemindersByUser = 0;
		m_isLastSnapshotData = 0;
		m_isGetLastTime = 0;
		isRun = false;
		isLogin = false;
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	public String[] getCar() {
		return car;
	}
	/**
	 * Builds a new array the same size as the list from each map's "car_no" value, so a missing
	 * key leaves a null entry and an empty list leaves an empty array.
	 */
	public void setCar(List<Map<String,String>> car_list) {
		this.car = new String[car_list.size()];
		for(int i = 0; i < car_list.size(); i++){
			this.car[i] = car_list.get(i).get("car_no");	
		}
	}
	public String[] getCar_id() {
		return car_id;
	}
	/**
	 * Uses the "car_id" key the same way, so filling both arrays from one list keeps index i of
	 * car and car_id on the same car.
	 */
	public void setCar_id(List<Map<String,String>> car_list) {
		this.car_id = new String[car_list.size()];
		for(int i = 0; i < car_list.size(); i++){
			this.car_id[i] = car_list.get(i).get("car_id");	
		}
	}

	public List<Map<String, Object>> getListGPS() {
		return listGPS;
	}
	/**
	 * Copies the element references into a fresh list, so later adds or removes on the caller's
	 * list do not change this one, though the maps themselves stay shared.
	 */
	public void setListGPS(List<Map<String, Object>> listGPS) {
		this.listGPS = new ArrayList<Map<String,Object>>();
		for(int i = 0; i < listGPS.size(); i++){
			this.listGPS.add(listGPS.get(i));
		}
	}
	public int getM_isVehicle() {
		return this.m_isVehicle;
	}
	public void setM_isVehicle(int m_isVehicle) {
		this.m_isVehicle = m_isVehicle;
	}

	public int getM_isNetwork() {
		return m_isNetwork;
	}

	public void setM_isNetwork(int m_isNetwork) {
		this.m_isNetwork = m_isNetwork;
	}

	public int getM_isRemindersByUser() {
		return m_isRemindersByUser;
	}

	public void setM_isRemindersByUser(int isRemindersByUser) {
		this.m_isRemindersByUser = isRemindersByUser;
	}

	public int getM_isLastSnapshotData() {
		return m_isLastSnapshotData;
	}

	public void setM_isLastSnapshotData(int m_isLastSnapshotData) {
		this.m_isLastSnapshotData = m_isLastSnapshotData;
	}

	public int getM_isGetLastTime() {
		return m_isGetLastTime;
	}

	public void setM_isGetLastTime(int m_isGetLastTime) {
		this.m_isGetLastTime = m_isGetLastTime;
	}

	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getM_strUrl() {
		return m_strUrl;
	}

	public void setM_strUrl(String m_strUrl) {
		this.m_strUrl = m_strUrl;
	}


}
