/*
 * Shows a vehicle's latest reported position, either by opening it in a map or by filling a
 * position panel with a street address looked up from it. UUService answers requests by
 * broadcasting CURRENTPOSITION_REFRESH_BROADCAST with an int under "update". onRecBroadCast turns
 * each broadcast into a Message for login_http_hand, whose switch sends the getLatestGPS request,
 * logs in again, or reads the first row of Tool.http_data once data has arrived. Raw coordinates
 * are divided by 3,600,000 and signed by their way flags, then tested against the pointsCN polygon
 * by ray casting; inside it, the Converter result replaces them before a map is opened. Maps are
 * opened with startActivityForResult and request code 1, and onActivityResult finishes this screen
 * when that request returns.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;
import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.Model.ListModel;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.HttpDownloader;
import com.garrovo.uuaid.internet.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Broadcasts, handler messages and button clicks all run on the main thread. Only the address
 * lookup leaves it, on its own thread, and it hands its result back through runOnUiThread.
 */
public class CurrentPositionActivity extends Activity {
	
	private static final String TAG = "CurrentPositionActivity";
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy, so other code
	 * can reach the screen through the getter; it is null while no instance exists.
	 */
	private static CurrentPositionActivity m_currentPositionActivity = null;
	/**
	 * This action is registered in onCreate, and onCreate also sends it itself, so both sides must
	 * keep the same string.
	 */
	public static String CURRENTPOSITION_REFRESH_BROADCAST = "CURRENTPOSITION_REFRESH_SERVICE_TO_BROADCAST";
	private Button btn_currentposition_backindex;
	private Button btn_currentposition_refresh;
	/**
	 * Raw server strings kept unconverted, because the map button passes them as they are, with
	 * their way flags, to GoogleMapActivity.
	 */
	private String latitude = "";
	private String longitude = "";
	/**
	 * A way flag of "0" negates the matching coordinate; any other value leaves it positive.
	 */
	private String latitude_way = "";
	private String longitude_way = "";
	/**
	 * Empty until the background address lookup posts a result; the map button passes whatever
	 * value it holds at click time.
	 */
	private String m_address = "";
	/**
	 * Reused both for starting UUService and for the refresh broadcast, so it holds only the last
	 * one built.
	 */
	private Intent intent = null;

	private TextView m_TextView_GpsPositionLabel;
	private RelativeLayout m_RelativeLayout_NoGps;
	private TextView m_TextView_Address;
	private RelativeLayout m_RelativeLayout_PositionInfo;// data layout
	private Button m_Button_GetMap;// button
	
	private Bundle m_bundle = null;
	/**
	 * The "activity" extra decides in onCreate whether to fetch data ("IndexActivity") or to open
	 * the map at once from coordinates passed in the extras.
	 */
	private String m_activity = "";
	
	/**
	 * Browser intent used when the Google Maps app is not installed.
	 */
	private Intent it = null;
	/**
	 * Signed degrees after conversion and, on the map-opening paths, after China correction; every
	 * map URL is built from these two fields.
	 */
	private double m_latitude;
	private double m_longitude;
	
	/**
	 * Rows of Tool.http_data; only the first row is ever read.
	 */
	private List<Map<String, Object>> list;
	private HttpConnection http_conn = new HttpConnection();
	private TextView m_TextView_No_GPS;
	//偏移算法
	/**中国经纬度范围**/
	protected static double[] chinaLineData = {
			114.02626,22.50686,114.04995,22.50274,
			114.05639,22.50464,114.05879,22.51336,
			114.06489,22.51677,114.06978,22.51764,
			114.07295,22.51907,114.07956,22.5312,
			114.08695,22.53334,114.08935,22.53699,
			114.09381,22.53651,114.0969,22.53405,
			114.1042,22.53524,114.10849,22.53287,
			114.10978,22.53049,114.11175,22.52961,
			114.11467,22.53065,114.11604,22.53199,
			114.11638,22.53398,114.11999,22.53508,
			114.12299,22.53849,114.12565,22.53992,
			114.12866,22.53992,114.13029,22.5419,
			114.13407,22.5417,114.13733,22.54357,
			114.14046,22.54289,114.14149,22.54277,
			114.14209,22.54202,114.14287,22.54219,
			114.14419,22.54212,114.14441,22.54124,
			114.14615,22.54135,114.14856,22.54203,
			114.14837,22.54372,114.15052,22.54641,
			114.14958,22.54754,114.14969,22.55032,
			114.15076,22.55099,114.15166,22.55166,
			114.15196,22.5546,114.15557,22.55481,
			114.16093,22.56096,114.16222,22.56076,
			114.16329,22.55929,114.16561,22.55945,
			114.16672,22.56068,114.1675,22.56119,
			114.16904,22.56108,114.17046,22.55985,
			114.17501,22.55913,114.17741,22.55755,
			114.17797,22.55565,114.18089,22.55513,
			114.18346,22.55543,114.18674,22.55477,
			114.18784,22.55561,114.18962,22.55456,
			114.19325,22.55541,114.19578,22.55586,
			114.19672,22.55705,114.20101,22.55729,
			114.20239,22.55634,114.21054,22.55674,
			114.21458,22.55452,114.22033,22.55253,
			114.22445,22.55047,114.22606,22.54708,
			114.22584,22.54522,114.22693,22.54326,
			114.22889,22.54235,114.26004,22.56143,
			114.37986,22.54812,114.4808,22.42027,
			115.3089,21.35306,125.20758,28.81794,
			124.15289,39.81042,124.84503,40.44045,
			126.00958,40.92366,126.59185,41.52686,
			126.93243,41.78952,127.30597,41.48572,
			128.11895,41.40337,128.30572,41.57619,
			128.03106,42.00214,128.93194,42.05111,
			129.87677,42.95821,130.49200,42.57107,
			131.17315,43.03856,131.30499,44.13667,
			130.99737,44.87318,133.17266,45.07525,
			134.75470,48.32867,132.33770,47.74097,
			130.97540,47.74097,130.66778,48.12374,
			130.62384,48.85187,127.63556,49.82539,
			126.66876,51.82371,125.61407,53.00304,
			123.50470,53.55482,120.78009,53.29295,
			120.07696,52.71116,120.73614,52.33683,
			119.28595,50.52895,119.24200,50.10806,
			117.87970,49.59806,116.16583,50.05166,
			115.72638,49.88205,116.69317,49.85373,
			115.59454,48.03566,117.35235,47.65224,
			118.45098,47.97685,119.90118,46.69635,
			117.92364,46.66620,116.69317,46.33345,
			115.81427,45.56962,113.70489,44.82644,
			111.85919,45.10627,111.41973,44.29415,
			111.99102,43.78873,109.44220,42.47390,
			107.35479,42.44148,105.00372,41.60906,
			104.49835,41.9041,103.70733,41.82228,
			102.10333,42.21406,101.79571,42.52250,
			100.36749,42.68423,99.46661,42.57107,
			97.20343,42.78107,96.39044,42.76494,
			95.92901,43.23098,95.33575,44.27842,
			93.51202,44.95098,91.31475,45.10627,
			90.65557,45.50806,90.98516,46.09017,
			90.96319,46.83181,90.30401,47.66704,
			88.83184,48.10907,87.71124,48.89522,
			87.82110,49.16894,86.81036,49.12582,
			86.52472,48.47454,85.75567,48.41624,
			85.49200,48.07971,85.62384,47.08675,
			84.98663,46.8919,83.05304,47.22123,
			82.24005,45.56962,82.66851,45.33842,
			82.44879,45.16827,81.65777,45.33842,
			79.92193,44.95098,80.75689,43.15088,
			80.11969,42.06742,77.72467,41.06463,
			76.82379,41.03149,76.47223,40.39863,
			74.89019,40.46553,73.52789,39.37017,
			73.90142,38.55008,74.49469,38.48131,
			74.70343,38.30048,75.10992,37.45064,
			74.75836,37.25851,74.51666,37.15351,
			74.84625,36.97818,75.35162,36.92550,
			77.46099,35.52528,78.05426,35.41791,
			78.55963,34.26378,78.77935,33.80857,
			78.77935,33.56175,79.16388,33.09359,
			79.28473,32.65069,79.08697,32.41913,
			78.92218,32.37275,78.74640,32.54888,
			78.72442,32.68768,78.41681,32.55814,
			78.55963,32.19628,78.76287,31.95890,
			78.70794,31.80030,78.83429,31.61805,
			78.73541,31.51040,78.76837,31.34165,
			78.86175,31.30411,79.09796,31.45418,
			79.49347,30.99384,80.38336,30.49339,
			80.98761,30.24695,81.15240,29.99988,
			81.38311,30.24695,81.41607,30.40816,
			81.93243,30.35129,82.10821,30.34181,
			82.20709,30.07597,82.87725,29.69495,
			83.25079,29.54214,83.58038,29.17828,
			84.07476,29.31249,84.26153,28.89011,
			84.84381,28.57220,85.07452,28.68792,
			85.18438,28.62043,85.11847,28.35005,
			85.34918,28.26300,85.70074,28.35972,
			85.95343,27.94320,86.07428,27.91408,
			86.16217,28.14682,86.26104,27.98201,
			86.38189,27.91408,86.57965,28.07899,
			87.16192,27.83638,88.70001,28.06929,
			88.87579,27.90437,88.77691,27.50557,
			88.85382,27.33979,88.96368,27.33979,
			89.08453,27.60297,89.67779,28.18556,
			90.13922,28.35972,90.40289,28.25332,
			90.35894,28.05960,91.19390,27.97231,
			91.30377,28.05960,91.58941,27.81695,
			91.68829,27.49583,92.02887,27.42759,
			92.03985,27.13466,92.19366,26.88016,
			93.14947,26.86056,93.84161,26.99769,
			94.29205,27.55428,95.21490,27.89466,
			95.54449,28.21461,95.89605,28.30170,
			96.35748,28.15650,96.98370,27.85581,
			97.15948,27.82667,97.34625,27.93349,
			97.32428,28.21461,97.48907,28.32104,
			97.52203,28.54325,97.69781,28.51429,
			98.06036,28.19524,98.31305,27.54454,
			98.63165,27.58350,98.71954,25.88614,
			97.73077,25.03308,97.55499,23.95335,
			98.38995,24.21413,98.93927,23.20826,
			99.51056,23.02638,99.20294,22.21510,
			100.23565,21.50135,101.0047,21.74647,
			101.26837,21.21486,101.75177,21.25582,
			101.55401,22.11336,101.79571,22.49959,
			102.25714,22.43868,102.58673,22.76324,
			102.91632,22.47929,103.42169,22.76324,
			105.31134,23.30919,105.88263,22.93536,
			106.79449,22.81389,106.66265,22.55033,
			106.57476,22.37774,106.72857,22.00135,
			106.99224,21.93003,107.36578,21.65460,
			107.91510,21.56267,108.68414,20.90729,
			108.21173,18.80984,108.85992,17.83993,
			110.72760,17.81902,112.03497,19.80519,
			111.94708,21.09191,113.14459,21.59332,
			113.48722,21.98925,113.56585,22.07677,
			113.55383,22.10477,113.54799,22.11431,
			113.54937,22.14484,113.53838,22.15756,
			113.52739,22.17918,113.52739,22.18776,
			113.53598,22.20398,113.53396,22.20894,
			113.53289,22.21224,113.53486,22.21347,
			113.53769,22.21363,113.54061,22.21296,
			113.54160,22.21371,113.54263,22.21605,
			113.54349,22.21685,113.54542,22.21705,
			113.54748,22.21677,113.54919,22.21673,
			113.55469,22.21800,113.67871,22.18848,
			113.57434,22.02180,113.63065,21.84856,
			113.82016,21.87659,113.83664,21.94667,
			113.82016,22.36131,113.90256,22.43241,
			114.02626,22.50686};
	/**
	 * Filled once by isInChina from chinaLineData read as consecutive x,y pairs, x first. The
	 * first pair is repeated at the end, so the last point closes the ring and each neighbouring
	 * pair of points forms one edge.
	 */
	private static ArrayList<Object> pointsCN = new ArrayList<Object>();
	/**
	 * Zero means pointsCN has not been built yet; isInChina sets it to the number of pairs.
	 */
	private static int count = 0;
	
	/**
	 * Source of "suc_user", "suc_pass", "car_id" and "last_drivertime".
	 */
	private SharedPreferences sPreferences;
//-----------------------------------------------------
	//http 
	public Handler login_http_hand = new Handler() {
		// Each message's what is a UUService code forwarded by onRecBroadCast; the switch either
		// sends a request or applies its result to the views. Every exception is logged and
		// swallowed, so one bad message or missing view cannot take down the screen.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			String s_car_id;
			try {
				switch (msg.what) {
				// Marks the session as logged out and asks UUService to log in again with the
				// stored credentials; i_flag carries HTTP_SERVICE_MEG_REFRESH_CURRENTPOSITION for
				// the service to use after the login.
				case UUService.HTTP_SERVICE_MEG_RELOGIN:// log in again
					String s_user = sPreferences.getString("suc_user", "");
					String s_pass = sPreferences.getString("suc_pass", "");
					HttpConnection.setIsLogin(false);
					Intent loginIntent = new Intent(CurrentPositionActivity.this,
							UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_RELOGIN);
					bundle.putString("s_user", s_user);
					bundle.putString("s_password", s_pass);
					bundle.putInt("i_flag", UUService.HTTP_SERVICE_MEG_REFRESH_CURRENTPOSITION);
					loginIntent.putExtras(bundle);
					startService(loginIntent);
					break;
				// The refresh codes send getLatestGPS for the stored car_id under the tag
				// "getLatestGPS_refresh", while the initial-load codes below use "getLatestGPS".
				// An empty car_id is still sent as it is.
				case UUService.CURRENTPOSITION_HTTP_REFRESH_SUC:// 获取最新GPS refresh
					s_car_id = sPreferences.getString("car_id", "");
					byte[] b_param_refresh_suc = Tool.paramToByte(
							"RemoteInterface", "getLatestGPS", s_car_id);
					http_conn.httpTest(b_param_refresh_suc, "getLatestGPS_refresh");
					Log.i(TAG, "-------------getLatestGPS_refresh begin");
					break;	
				// Closes the waiting screen and swaps the position panels for the no-GPS layout;
				// the no-GPS text is not set here, so it keeps whatever it last showed.
				case UUService.CURRENTPOSITION_HTTP_REFRESH_FAIL:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					m_TextView_GpsPositionLabel.setVisibility(View.GONE);
					m_RelativeLayout_PositionInfo.setVisibility(View.GONE);
					m_RelativeLayout_NoGps.setVisibility(View.VISIBLE);
					break;
				case UUService.CURRENTPOSITION_HTTP_REFRESH_CANCEL:// 获取最新GPS refresh
					s_car_id = sPreferences.getString("car_id", "");
					byte[] b_param_refresh_cancel = Tool.paramToByte(
							"RemoteInterface", "getLatestGPS", s_car_id);
					http_conn.httpTest(b_param_refresh_cancel, "getLatestGPS_refresh");
					Log.i(TAG, "-------------getLatestGPS_refresh begin");
					break;		
				case UUService.CURRENTPOSITION_HTTP_SUC:// 获取最新GPS
					s_car_id = sPreferences.getString("car_id", "");
					byte[] b_param_suc = Tool.paramToByte("RemoteInterface",
							"getLatestGPS", s_car_id);
					http_conn.httpTest(b_param_suc, "getLatestGPS");
					Log.i(TAG, "-------------getLatestGPS begin");
					break;
				case UUService.CURRENTPOSITION_HTTP_FAIL:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					m_TextView_GpsPositionLabel.setVisibility(View.GONE);
					m_RelativeLayout_PositionInfo.setVisibility(View.GONE);
					m_RelativeLayout_NoGps.setVisibility(View.VISIBLE);
					break;
				// This is the code that onCreate broadcasts to itself when last_drivertime is
				// already stored.
				case UUService.CURRENTPOSITION_HTTP_CANCEL:// 获取最新GPS
					s_car_id = sPreferences.getString("car_id", "");
					byte[] b_param_cancel = Tool.paramToByte(
							"RemoteInterface", "getLatestGPS", s_car_id);
					http_conn.httpTest(b_param_cancel, "getLatestGPS");
					Log.i(TAG, "-------------getLatestGPS begin");
					break;				
				// Result of a getLatestGPS request on the initial path: converts the first row and
				// opens it straight in a map instead of showing the panel.
				case UUService.MSG_GET_LATEST_GPS_DATA:// latest GPS received, open it in a map
					list = Tool.http_data;
					if (list.size() > 0) {
						latitude = list.get(0).get("latitude").toString();
						longitude = list.get(0).get("longitude").toString();
						latitude_way = list.get(0).get("latitude_way")
								.toString();
						longitude_way = list.get(0).get("longitude_way")
								.toString();
						String str_Latitude = "";
						String str_Longitude = "";
						// Example: latitude "81000000" with way "0" gives -81000000 / 3600000 =
						// -22.5, and way "1" gives 22.5. The log string uses Locale.US with seven
						// decimals, "-22.5000000", so the decimal mark is always a dot.
						if (latitude_way.equals("0")) {
							str_Latitude = String.format(Locale.US, "%.7f", (-Double
									.parseDouble(latitude)) / 3600000);
							m_latitude = -Double.parseDouble(latitude) / 3600000;
						} else {
							str_Latitude = String.format(Locale.US, "%.7f", (Double
									.parseDouble(latitude)) / 3600000);
							m_latitude = Double.parseDouble(latitude) / 3600000;
						}
						if (longitude_way.equals("0")) {
							str_Longitude = String.format(Locale.US, "%.7f",
									(-Double.parseDouble(longitude)) / 3600000);
							m_longitude = -Double.parseDouble(longitude) / 3600000;
						} else {
							str_Longitude = String.format(Locale.US, "%.7f",
									(Double.parseDouble(longitude)) / 3600000);
							m_longitude = Double.parseDouble(longitude) / 3600000;
						}
						Log.i(TAG, "纬度 = " + str_Latitude);
						Log.i(TAG, "经度 = " + str_Longitude);

						// 检查是否在中国
						if (isInChina(m_longitude, m_latitude))
						{
							// 如果是在中国
							Converter c = new Converter();
							// isInChina takes longitude first. Inside the polygon, the x and y of
							// the converted point replace longitude and latitude; outside it, the
							// values go to the map unchanged.
							PointXY p = c.getEncryPoint(m_longitude, m_latitude);
							Log.i(TAG, "中国地址纠偏后lat:" + p.latitude + " long:" + p.longitude + " x:" + p.x + " y:" + p.y);
							m_longitude =p.x;
							m_latitude = p.y;
						}
						else
						{
							Log.i(TAG, "国外地址不用纠偏");
						}
						
						// A non-null launch intent means the Google Maps app is installed, so the
						// explicit app intent is used; otherwise a browser URL is opened.
						PackageManager pgmManager = getPackageManager();
						Intent mapintent = pgmManager.getLaunchIntentForPackage("com.google.android.apps.maps");
						if( mapintent != null ){
							String sUri;
							// The device language picks the hl value; any language other than zh,
							// es, ja, sr or hu falls to en. For example, a French device gets
							// hl=en.
							if(Locale.getDefault().getLanguage().compareTo("zh") == 0){
				    			 sUri = String.format("http://maps.google.com/maps?hl=zh&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }else if(Locale.getDefault().getLanguage().compareTo("es") == 0){
				    			 sUri = String.format("http://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }else if(Locale.getDefault().getLanguage().compareTo("ja") == 0){
				    			 sUri = String.format("http://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }else if(Locale.getDefault().getLanguage().compareTo("sr") == 0){
				    			 sUri = String.format("http://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }else if(Locale.getDefault().getLanguage().compareTo("hu") == 0){
				    			 sUri = String.format("http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }else{
				    			 sUri = String.format("http://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }
							// The explicit component sends the VIEW straight to the Maps app's
							// MapsActivity. Request code 1 makes onActivityResult finish this
							// screen when the user returns from the map.
							Intent viewIntent = new 
									Intent("android.intent.action.VIEW",Uri.parse(sUri));
							viewIntent.addFlags(0);
							viewIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
							startActivityForResult(viewIntent, 1);	
						}else{
							// In the browser fallback, Chinese devices go to ditu.google.cn and
							// the others to maps.google.com.
							String url;
							if(Locale.getDefault().getLanguage().compareTo("zh") == 0){
				    			 url = String.format("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }else if(Locale.getDefault().getLanguage().compareTo("es") == 0){
				    			 url = String.format("https://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }else if(Locale.getDefault().getLanguage().compareTo("ja") == 0){
				    			 url = String.format("https://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }else if(Locale.getDefault().getLanguage().compareTo("sr") == 0){
				    			 url = String.format("https://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }else if(Locale.getDefault().getLanguage().compareTo("hu") == 0){
				    			 url = String.format("http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }else{
				    			 url = String.format("https://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s",m_latitude,m_longitude);
				    		 }
							Uri uri = Uri.parse(url);
					        it = new Intent("android.intent.action.VIEW", uri);
							startActivityForResult(it, 1);	
						}
						
					} else {
						// An empty result list shows the no-GPS layout with its message instead of
						// opening a map.
						m_TextView_GpsPositionLabel.setVisibility(View.GONE);
						m_RelativeLayout_PositionInfo.setVisibility(View.GONE);
						m_RelativeLayout_NoGps.setVisibility(View.VISIBLE);
						m_TextView_No_GPS.setText(getString(R.string.vehicleposition_no_gps));
					}
					// The waiting screen is closed whether or not a row arrived, so it never
					// outlives the reply.
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				// Result of a refresh request: shows the panel and looks up an address instead of
				// opening a map. No China correction is applied here, so the address lookup and
				// the map button's browser URL use the converted but uncorrected values.
				case UUService.MSG_REFRESH_LATEST_GPS_DATA:// latest GPS received, show its address
					list = Tool.http_data;
					if (list.size() > 0) {
						latitude = list.get(0).get("latitude").toString();
						longitude = list.get(0).get("longitude").toString();
						latitude_way = list.get(0).get("latitude_way")
								.toString();
						longitude_way = list.get(0).get("longitude_way")
								.toString();
						String str_Latitude = "";
						String str_Longitude = "";
						if (latitude_way.equals("0")) {
							str_Latitude = String.format(Locale.US, "%.7f", (-Double
									.parseDouble(latitude)) / 3600000);
							m_latitude = -Double.parseDouble(latitude) / 3600000;
						} else {
							str_Latitude = String.format(Locale.US, "%.7f", (Double
									.parseDouble(latitude)) / 3600000);
							m_latitude = Double.parseDouble(latitude) / 3600000;
						}
						if (longitude_way.equals("0")) {
							str_Longitude = String.format(Locale.US, "%.7f",
									(-Double.parseDouble(longitude)) / 3600000);
							m_longitude = -Double.parseDouble(longitude) / 3600000;
						} else {
							str_Longitude = String.format(Locale.US, "%.7f",
									(Double.parseDouble(longitude)) / 3600000);
							m_longitude = Double.parseDouble(longitude) / 3600000;
						}
						Log.i(TAG, "纬度 = " + str_Latitude);
						Log.i(TAG, "经度 = " + str_Longitude);
						// Copied into finals because the thread runs later, and another message
						// could overwrite the fields before it reads them.
						final double lat = m_latitude, lon = m_longitude;
						// The lookup may go over the network, so it runs on its own thread and
						// shows the address when it is done.
						new Thread() {
							public void run() {
								try {
									String address;
									try {
										// If the Maps library is absent this throws and control
										// drops to the web geocoding call; an IOException from
										// Geocoder lands in the same fallback.
										Class.forName("com.google.android.maps.GeoPoint");
										// GeoPoint holds integer microdegrees, and the cast
										// truncates. For example, 22.5432109 becomes 22543210,
										// which getAddressFromGeoPoint reads back as 22.54321.
										GeoPoint geopoint = new GeoPoint(
												(int) (lat * 1E6),
												(int) (lon * 1E6));
										address = getAddressFromGeoPoint(geopoint);
									} catch (Exception e) {
										address = CurrentPositionActivity.getAddress(
												lon, lat);
									}
									final String shown = address;
									// Views may be changed only on the UI thread, so the result is
									// posted back before m_address and the text are set.
									runOnUiThread(new Runnable() {
										public void run() {
											m_address = shown;
											m_TextView_Address.setText(m_address);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
								}
							}
						}.start();
						// The panel is shown at once with the previous address text; the new
						// address replaces it when the lookup thread finishes.
						m_TextView_GpsPositionLabel.setVisibility(View.VISIBLE);
						m_RelativeLayout_PositionInfo.setVisibility(View.VISIBLE);
						m_RelativeLayout_NoGps.setVisibility(View.GONE);

						m_Button_GetMap.setVisibility(View.VISIBLE);
						
						Toast.makeText( CurrentPositionActivity.this,
								getString(R.string.vehiclestate_latest),
								300).show();
							
					} else {
						
						m_TextView_GpsPositionLabel.setVisibility(View.GONE);
						m_RelativeLayout_PositionInfo.setVisibility(View.GONE);
						m_RelativeLayout_NoGps.setVisibility(View.VISIBLE);
						m_TextView_No_GPS.setText(getString(R.string.vehicleposition_no_gps));
					}
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				// Connection failures only show a toast and close the waiting screen; the panels
				// stay as they were.
				case UUService.HTTP_REFRESH_CONNECT_FAIL:// connection failed
					Toast.makeText(CurrentPositionActivity.this,
							getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				case UUService.HTTP_CONNECT_FAIL:// connection failed
					Toast.makeText(CurrentPositionActivity.this,
							getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
			} catch (Exception e) {

				e.printStackTrace();
				Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
			}
		}
	};

	/**
	 * Registers the receiver before any request goes out, so the broadcast sent later in this
	 * method and the service's replies are not missed. It then picks a path from the "activity"
	 * extra and wires the three buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.current_position);

		// Published here and cleared in onDestroy, so the static handle is only non-null for a
		// live screen.
		setM_currentPositionActivity(this);
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		IntentFilter intentFilter = new IntentFilter(
				CURRENTPOSITION_REFRESH_BROADCAST);
		// Must stay paired with unregisterReceiver in onDestroy, and must come before the
		// sendBroadcast below.
		this.registerReceiver(onRecBroadCast, intentFilter);
		btn_currentposition_backindex = (Button) this
				.findViewById(R.id.btn_currentposition_backindex);
		btn_currentposition_refresh = (Button) this
				.findViewById(R.id.btn_currentposition_refresh);

		m_Button_GetMap = (Button) this
				.findViewById(R.id.Button_CurrentPosition_GetMap);
		m_TextView_GpsPositionLabel = (TextView) this
				.findViewById(R.id.TextView_CurrentPosition_Label);
		m_TextView_Address = (TextView) this
				.findViewById(R.id.TextView_CurrentPosition_Address);
		m_RelativeLayout_PositionInfo = (RelativeLayout) this
				.findViewById(R.id.positioninfo_layout);
		m_RelativeLayout_NoGps = (RelativeLayout) this
				.findViewById(R.id.nulltimelayout);
		m_TextView_No_GPS = (TextView) this
				.findViewById(R.id.txt_null);
		
		// The launching intent must carry extras with an "activity" string; the non-index path
		// also needs "latitude", "longitude", "latitude_way" and "longitude_way".
		m_bundle = getIntent().getExtras();
		m_activity = m_bundle.getString("activity");
		
		if(m_activity.equals("IndexActivity")){
			// With no stored last_drivertime, the service is asked for the position directly.
			// Otherwise the service is only started, and a CANCEL broadcast to this screen makes
			// the handler send getLatestGPS itself. Both branches first show the waiting screen,
			// which the handler closes when a reply arrives.
			if (sPreferences.getString("last_drivertime", "").equals("")) {
				startActivity(new Intent(CurrentPositionActivity.this,
						IsRefreshBufferActivity.class));
				intent = new Intent(CurrentPositionActivity.this,
						UUService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_CURRENTPOSITION);
				intent.putExtras(bundle);
				startService(intent);
			} else {
				startActivity(new Intent(CurrentPositionActivity.this,
						IsRefreshBufferActivity.class));
				intent = new Intent(CurrentPositionActivity.this,
						UUService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type", UUService.SERVICE_START);
				intent.putExtras(bundle);
				startService(intent);
				// 刷新 广播
				intent = new Intent(CURRENTPOSITION_REFRESH_BROADCAST);
				intent.putExtra("update", UUService.CURRENTPOSITION_HTTP_CANCEL);
				sendBroadcast(intent);
			}
		}else{
			// The extras use the same raw format and way flags as the server rows, so they go
			// through the same division by 3,600,000, the same China correction and the same map
			// choice. The map opens immediately, with no request and no waiting screen.
			if(m_bundle.getString("latitude_way").equals("0")){
				m_latitude = -Double.parseDouble(m_bundle.getString("latitude")) / 3600000;
			}else{
				m_latitude = Double.parseDouble(m_bundle.getString("latitude")) / 3600000;
			}
			if(m_bundle.getString("longitude_way").equals("0")){
				m_longitude = -Double.parseDouble(m_bundle.getString("longitude")) / 3600000;
			}else{
				m_longitude = Double.parseDouble(m_bundle.getString("longitude")) / 3600000;
			}
			if (isInChina(m_longitude, m_latitude))
			{
				// 如果是在中国
				Converter c = new Converter();
				PointXY p = c.getEncryPoint(m_longitude, m_latitude);
				Log.i(TAG, "中国地址纠偏后lat:" + p.latitude + " long:" + p.longitude + " x:" + p.x + " y:" + p.y);
				m_longitude =p.x;
				m_latitude = p.y;
			}
			else
			{
				Log.i(TAG, "国外地址不用纠偏");
			}

			PackageManager pgmManager = getPackageManager();
			Intent mapintent = pgmManager.getLaunchIntentForPackage("com.google.android.apps.maps");
			if( mapintent != null ){
				String sUri;
				if(Locale.getDefault().getLanguage().compareTo("zh") == 0){
	    			 sUri = String.format("http://maps.google.com/maps?hl=zh&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }else if(Locale.getDefault().getLanguage().compareTo("es") == 0){
	    			 sUri = String.format("http://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }else if(Locale.getDefault().getLanguage().compareTo("ja") == 0){
	    			 sUri = String.format("http://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }else if(Locale.getDefault().getLanguage().compareTo("sr") == 0){
	    			 sUri = String.format("http://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }else if(Locale.getDefault().getLanguage().compareTo("hu") == 0){
	    			 sUri = String.format("http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }else{
	    			 sUri = String.format("http://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }
				Intent viewIntent = new 
						Intent("android.intent.action.VIEW",Uri.parse(sUri));
				viewIntent.addFlags(0);
				viewIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivityForResult(viewIntent, 1);	
			}else{
				String url;
				if(Locale.getDefault().getLanguage().compareTo("zh") == 0){
	    			 url = String.format("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }else if(Locale.getDefault().getLanguage().compareTo("es") == 0){
	    			 url = String.format("https://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }else if(Locale.getDefault().getLanguage().compareTo("ja") == 0){
	    			 url = String.format("https://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }else if(Locale.getDefault().getLanguage().compareTo("sr") == 0){
	    			 url = String.format("https://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }else if(Locale.getDefault().getLanguage().compareTo("hu") == 0){
	    			 url = String.format("http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }else{
	    			 url = String.format("https://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s",m_latitude,m_longitude);
	    		 }
				Uri uri = Uri.parse(url);
		        it = new Intent("android.intent.action.VIEW", uri);
				startActivityForResult(it, 1);	
			}
		}

		// Finishing triggers onDestroy, which pauses the service and closes any waiting screen.
		btn_currentposition_backindex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CurrentPositionActivity.this.finish();
			}
		});

		// Shows the waiting screen and asks the service for a refresh; the reply returns through
		// the broadcast, not through this listener.
		btn_currentposition_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CurrentPositionActivity.this,
						IsRefreshBufferActivity.class));
				intent = new Intent(CurrentPositionActivity.this,
						UUService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_REFRESH_CURRENTPOSITION);
				intent.putExtras(bundle);
				startService(intent);
			}
		});

		// Probes for the Maps library; when it is missing, the browser branch opens the current
		// m_latitude and m_longitude and returns early.
		m_Button_GetMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Class.forName("com.google.android.maps.MapActivity");
				}catch(Exception e){// no Maps library, open the map in a browser
					String url;
					if(Locale.getDefault().getLanguage().compareTo("zh") == 0){
		    			 // Locale.US keeps a dot as the decimal mark in the URL; without it, a
		    			 // comma locale would print "22,5" and break the q parameter.
		    			 url = String.format(Locale.US, "http://ditu.google.cn/maps?hl=zh&mrt=loc&q=%s,%s",m_latitude,m_longitude);
		    		 }else if(Locale.getDefault().getLanguage().compareTo("es") == 0){
		    			 url = String.format(Locale.US, "https://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s",m_latitude,m_longitude);
		    		 }else if(Locale.getDefault().getLanguage().compareTo("ja") == 0){
		    			 url = String.format(Locale.US, "https://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s",m_latitude,m_longitude);
		    		 }else if(Locale.getDefault().getLanguage().compareTo("sr") == 0){
		    			 url = String.format(Locale.US, "https://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s",m_latitude,m_longitude);
		    		 }else if(Locale.getDefault().getLanguage().compareTo("hu") == 0){
		    			 url = String.format(Locale.US, "http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s",m_latitude,m_longitude);
		    		 }else{
		    			 url = String.format(Locale.US, "https://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s",m_latitude,m_longitude);
		    		 }
					Uri uri = Uri.parse(url);
			        Intent it = new Intent("android.intent.action.VIEW", uri);
					startActivity(it);
					return;
				}
				// GoogleMapActivity receives the raw strings and way flags, not the converted
				// degrees, so it must do the same conversion itself. "CurrentPositionActivity"
				// tells it which screen sent the data.
				Intent intent_anal = new Intent(CurrentPositionActivity.this,
						GoogleMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("latitude", latitude);
				bundle.putString("longitude", longitude);
				bundle.putString("latitude_way", latitude_way);
				bundle.putString("longitude_way", longitude_way);
				bundle.putString("address", m_address);
				bundle.putString("activity", "CurrentPositionActivity");
				intent_anal.putExtras(bundle);
				startActivity(intent_anal);
			}
		});
	}

	/**
	 * Asks the platform Geocoder for at most one match and joins its address lines with commas;
	 * for example, lines "A", "B", "C" give "A,B,C". No match gives an empty string. An
	 * IOException goes to the caller, which then falls back to getAddress.
	 */
	private String getAddressFromGeoPoint(GeoPoint gPoint) throws IOException {
		StringBuilder sb = new StringBuilder();
		Geocoder geoCode = new Geocoder(this, Locale.getDefault());
		// Converts microdegrees back to degrees, so any precision lost by the int cast stays lost.
		double latitude = gPoint.getLatitudeE6() / 1E6;
		double longitude = gPoint.getLongitudeE6() / 1E6;

		List<Address> addresses = geoCode.getFromLocation(latitude, longitude,
				1);
		if (addresses.size() > 0) {
			Address address = addresses.get(0);
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				sb.append(address.getAddressLine(i));
				if (i < address.getMaxAddressLineIndex())
					sb.append(",");
			}

		}
		return sb.toString();
	}

	/**
	 * Blocking network call to the Google Geocoding web API, so it runs only on the lookup thread.
	 * The device language picks zh-CN, es, ja, sr-RS or else en, and region=cn is sent in every
	 * case.
	 */
	public static String getAddress(double longitude, double latitude) {
		HttpDownloader httpDownloader = new HttpDownloader();
		String jsonData;
		// 确定地址语言
		if(Locale.getDefault().getLanguage().compareTo("zh") == 0){// 中文
			jsonData = httpDownloader
					.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="
							+ latitude
							+ ","
							+ longitude
							+ "&sensor=false&region=cn&language=zh-CN");
		}else{
			if(Locale.getDefault().getLanguage().compareTo("es") == 0){// 西班牙
				jsonData = httpDownloader
						.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="
								+ latitude
								+ ","
								+ longitude
								+ "&sensor=false&region=cn&language=es");
			}else{
				if(Locale.getDefault().getLanguage().compareTo("ja") == 0){// 日本
					jsonData = httpDownloader
							.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="
									+ latitude
									+ ","
									+ longitude
									+ "&sensor=false&region=cn&language=ja");
				}else{
					if(Locale.getDefault().getLanguage().compareTo("sr") == 0){// 塞尔维亚
						jsonData = httpDownloader
								.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="
										+ latitude
										+ ","
										+ longitude
										+ "&sensor=false&region=cn&language=sr-RS");
					}else{// 英文
						jsonData = httpDownloader
								.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="
										+ latitude
										+ ","
										+ longitude
										+ "&sensor=false&region=cn&language=en");
					}
				}
			}
		}
		// Statuses ZERO_RESULTS or OVER_QUERY_LIMIT, an empty result list, and an empty download
		// all give "". Otherwise the first result's formatted_address is returned.
		String address = "";
		if (!jsonData.equals("")) {
			Log.i(TAG, jsonData);
			Gson gson = new Gson();
			ListModel list = gson.fromJson(jsonData, ListModel.class);
			Log.i(TAG, String.valueOf(list.getResults().size()));
			if (list.getStatus().equals("ZERO_RESULTS"))
				address = "";
			else if (list.getStatus().equals("OVER_QUERY_LIMIT")) {
				address = "";
			} else if (list.getResults().isEmpty()) {
				address = "";
			} else {
				address = list.getResults().get(0).getFormatted_address();
			}
		}
		return address;
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(onRecBroadCast);
		setM_currentPositionActivity(null);
		UUService.pauseService(CurrentPositionActivity.this);
		if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
			IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 接收刷新广播，转交给 handler 处理
	BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {
		// Forwards only the refresh action. A missing "update" extra becomes 0, which goes to the
		// handler like any other code.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CURRENTPOSITION_REFRESH_BROADCAST)) {
				// sendMessage queues the code onto the handler, so the switch runs after onReceive
				// has returned.
				Message msg = new Message();
				msg.what = intent.getIntExtra("update", 0);
				login_http_hand.sendMessage(msg);
			}
		}
	};

	public static CurrentPositionActivity getM_currentPositionActivity() {
		return m_currentPositionActivity;
	}

	public static void setM_currentPositionActivity(
			CurrentPositionActivity mCurrentPositionActivity) {
		m_currentPositionActivity = mCurrentPositionActivity;
	}

	// 射线法判断点是否在多边形内
	private static boolean JudgeMeetPoint( HtPoint tpt)
	{
		// Point-in-polygon test by ray casting, where the ray runs from the point toward smaller y
		// and an odd number of edge crossings means inside. For the square
		// (0,0),(1,0),(1,1),(0,1),(0,0), the point (0.5,0.5) crosses only the bottom edge, giving
		// a count of 1 and inside. The point (0.5,2) crosses both the bottom and top edges, giving
		// 2 and outside.
		int MeetPointNum = 0;
		ArrayList<Object> m_featureArray = pointsCN;
		int featuresize = m_featureArray.size();
	 	HtPoint  pt1,pt2;
		for(int i=1;i<featuresize;i++)
		{
			pt1= (HtPoint)(m_featureArray.get(i-1));
			pt2= (HtPoint)(m_featureArray.get(i));
			// An edge counts only if its x range covers the point and the point is at or above at
			// least one of its ends; edges wholly above the point can't meet the downward ray.
			if(((tpt.getX()<=pt1.getX()&&tpt.getX()>=pt2.getX())||
				(tpt.getX()>=pt1.getX()&&tpt.getX()<=pt2.getX()))
				&&(tpt.getY()>=pt1.getY()||tpt.getY()>=pt2.getY()))
			{
				// A point lying on an edge is reported as inside at once.
				if(JudgePtInLine(pt1,pt2,tpt))
					return true;

				//处理斜率不存在
				double edgeDx = pt1.getX()-pt2.getX();
				// A vertical edge has no slope, so it is handled by looking at the nearest points
				// with a different x instead of by a line equation.
				if(edgeDx >= -1e-10 && edgeDx <= 1e-10)
				{
					double dxx = tpt.getX() - pt1.getX();
					if(dxx >= -1e-10 && dxx <= 1e-10)
					{
						// Finds the next and previous points whose x differs from the vertical
						// run, then moves i past that run. A crossing is counted when the point is
						// above the run and its x lies between those two neighbours.
						int[] indexs = GetNotSame(m_featureArray,i);
						HtPoint linePt1 = (HtPoint)m_featureArray.get(indexs[0]);
						HtPoint linePt2 = (HtPoint)m_featureArray.get(indexs[1]);
						if(i>indexs[0])
							break;
						i=indexs[0]+1; 
						if(tpt.getY()>pt1.getY() && ((tpt.getX()>=linePt1.getX() && tpt.getX()<=linePt2.getX())||(tpt.getX()>=linePt2.getX() && tpt.getX()<=linePt1.getX())))
							MeetPointNum++;
					}
				}
				else
				{
					// Line through the edge, y = kk*x + bb, evaluated at the point's x. For
					// example, the edge (0,0)-(2,2) gives kk=1 and bb=0; for the point (1,3) the
					// meet y is 1, and since 3 > 1 one crossing is counted.
					double kk=(pt1.getY()-pt2.getY())/(pt1.getX()-pt2.getX());
					double bb=pt1.getY()-pt1.getX()*kk;
					double MeetPtY=tpt.getX()*kk+bb;
					double MeetPtX=tpt.getX();
					double dx = MeetPtX - pt1.getX();
					double dy = MeetPtY - pt1.getY();
					double dx2= MeetPtX - pt2.getX();
					double dy2= MeetPtY - pt2.getY();
					// When the ray meets the edge's start vertex, a crossing is counted only if
					// the previous point and pt2 lie on opposite sides in x, so a vertex merely
					// touched from one side isn't counted. A hit at pt2 is skipped, because pt2 is
					// the start of the next edge and is judged there. For i == 1, the previous
					// point is size-2, because the last point repeats the first.
					if(dx>=-1e-10&&dx<=1e-10&&dy>=-1e-10&&dy<=1e-10)
					{
						HtPoint pt3;
						if(i == 1)
							pt3= (HtPoint)(m_featureArray.get(m_featureArray.size()-2));
						else
							pt3= (HtPoint)(m_featureArray.get(i-2));
						if(tpt.getY()>MeetPtY&&((MeetPtX>=pt3.getX()&&MeetPtX<=pt2.getX())||(MeetPtX>=pt2.getX()&&MeetPtX<=pt3.getX())))
							MeetPointNum++;
					}
					else if(dx2>=-1e-10&&dx2<=1e-10&&dy2>=-1e-10&&dy2<=1e-10)
					{
					}
					else if(tpt.getY()>MeetPtY)
						MeetPointNum++;
				}	
			}
		}
		// Example: a count of 3 gives true and a count of 2 gives false.
		return (MeetPointNum%2)==1;
	}
	private static boolean JudgePtInLine( HtPoint tpt1, HtPoint tpt2, HtPoint tpt)
	{
		// A point lies on segment tpt1-tpt2 when its distances to the two ends add up to the
		// segment length within 1e-10. For a(0,0), b(2,0) and p(1,0), 1+1-2 = 0 gives true; for
		// p(1,1), √2+√2-2 ≈ 0.83 gives false.
		double dx1 = 0.0;
		double dx2 = 0.0;
		double dx3 = 0.0;
		double dx =0.0;
		dx1 = GetDistance(tpt1, tpt2);
		dx2 = GetDistance(tpt, tpt1);
		dx3 = GetDistance(tpt, tpt2);
		dx  = dx3 + dx2 - dx1;
		if(dx>=-1e-10&&dx<=1e-10)
			return true;
		return false;
	}

	private static double GetDistance( HtPoint tpt1, HtPoint tpt2)
	{
		// Euclidean distance; the sign flips have no effect on the squares but keep x and y
		// non-negative.
		double x=tpt1.getX()-tpt2.getX();
		if(x<=0)
			x=-x;
		double y=tpt1.getY()-tpt2.getY();
		if(y<=0)
			y=-y;
		return Math.sqrt(x*x+y*y);
	}
	
	private static int[] GetNotSame(ArrayList<Object> pointArray,int index)
	{
		// Returns {next index at or after index whose x differs, previous index at or before index
		// whose x differs}. Each search wraps to the other end of the list when it finds nothing,
		// and -1 remains only if every point shares the same x.
		int[] indexs = new int[2];
		indexs[1] = -1;
		indexs[0] = -1;
		int size = pointArray.size();
		HtPoint tpt = (HtPoint)pointArray.get(index);
		HtPoint buftpt;
		for(int i = index;i<size;i++)
		{
			buftpt = (HtPoint)pointArray.get(i);
			if(buftpt.getX()!=tpt.getX())
			{
				indexs[0] = i;
				break;
			}
		}
		if(indexs[0] == -1)
		{
			for(int i =0;i<size;i++)
			{
				buftpt = (HtPoint)pointArray.get(i);
				if(buftpt.getX()!=tpt.getX())
				{
					indexs[0] = i;
					break;
				}
			}
		}
		for(int i = index;i>=0;i--)
		{
			buftpt = (HtPoint)pointArray.get(i);
			if(buftpt.getX()!=tpt.getX())
			{
				indexs[1] = i;
				break;
			}
		}
		if(indexs[1] == -1)
		{
			for(int i =size-1;i>=0;i--)
			{
				buftpt = (HtPoint)pointArray.get(i);
				if(buftpt.getX()!=tpt.getX())
				{
					indexs[1] = i;
					break;
				}
			}
		}
		if(indexs[0] == -1 || indexs[1] == -1)
			System.out.println("区域中有直线");
		return indexs;
	}
	
	private static Boolean isInChina(double x,double y)
	{
		// pointsCN is built only on the first call, with count set to the number of pairs; later
		// calls reuse the list.
		if(count==0)
		{
			int len = chinaLineData.length;
			count=len/2;
			for(int i=0;i<count;i++)
				pointsCN.add(new HtPoint(chinaLineData[i*2],chinaLineData[i*2+1]));
		}
		// x is longitude and y is latitude, matching the pair order in chinaLineData.
		HtPoint p = new HtPoint(x, y);
		return JudgeMeetPoint(p);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used by every map launch here, so returning from any map closes this
		// screen.
		if(requestCode==1)
		{
			 finish();
		}
	}
}
