/*
 * Displays a car's trip report: a summary for one day or a chosen period (distance, driving time,
 * fuel, fuel per 100 km, fuel cost and emissions), plus per-trip detail rows. Work is driven by
 * message codes: UUService or the activity itself sends a TRIPREPORT_REFRESH_BROADCAST, and the
 * receiver turns its "update" extra into a message for login_http_hand. The handler either builds
 * a getDayTravelLogData request through HttpConnection for the calendar day of the stored last
 * drive time, or renders results it reads from the shared Tool.http_data list. Default
 * SharedPreferences supply the last drive time, car id, server URL, oil price and stored login.
 * IsRefreshBufferActivity is shown as a waiting screen, and the result and failure cases finish
 * it.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TripActivity extends Activity {
	
	private static final String TAG = "TripActivity";
	private Button btn_trip_backindex, btn_trip_refresh;// 返回 刷新
	// 记录上一次行程的TextView
	private TextView txt_last_time, trip_day_mileage, trip_day_drivinglong,
			trip_day_fuelconsumption, trip_day_kilfuelconsumption,
			trip_day_money, trip_day_emissions;// 行程标题、行程一天上总里程，行程时间，
												// 行程油耗，百公里油耗，行程花费金额，碳排放量
	// 上一次行程时间 服务器地址
	String s_lastTime = "", s_url = "";
	/**
	 * Re-read from the "car_id" preference on each click and before each request, so the request
	 * always uses the current stored car.
	 */
	private String carID;
	private LinearLayout triplistlayout;
	private RelativeLayout nulltimelayout;// 行程为空的提示
	private RelativeLayout layout_trip_day;
	/**
	 * Static handle to the live instance, set near the end of onCreate and cleared in onDestroy.
	 */
	static TripActivity tripActivity = null;
	private SharedPreferences sPreferences;
	/**
	 * Trip data last received. It starts empty, so the getDetailList call made from findAllView
	 * during onCreate adds no rows; later it refers to the same list object as Tool.http_data.
	 */
	private List<Map<String, Object>> list_data = new ArrayList<Map<String,Object>>();
	List<Map<String, Object>> list;
	Map<String, Object> map;
	private Intent intent = null;
	/**
	 * Detail rows, each a list of five strings in this order: time range, mileage, fuel, fuel per
	 * 100 km and cost, with every value after the time range formatted to two decimals.
	 */
	private List<List<String>> l_list_adapter = new ArrayList<List<String>>();
	private ImageView img_trip_day;
	private ProgressBar trip_cushion_info;
	private HttpConnection http_conn = new HttpConnection();
	/**
	 * Action for every broadcast this activity listens to; the int extra "update" carries the
	 * message code that login_http_hand switches on.
	 */
	public static String TRIPREPORT_REFRESH_BROADCAST = "TRIPREPORT_REFRESH_SERVICE_TO_BROADCAST";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call and the
		// full-screen flag come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tripreport);
		//注册广播
		IntentFilter intentFilter = new IntentFilter(TRIPREPORT_REFRESH_BROADCAST);
		// From API 33 the three-argument overload takes an export flag, here not exported; older
		// releases only have the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(onRecBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(onRecBroadCast, intentFilter);
		}
		// Both branches show the waiting screen. With no stored last drive time the service is
		// asked to fetch the trip report; otherwise the activity broadcasts TRIPREPORT_HTTP_CANCEL
		// to itself, which the handler turns straight into the day request without the service.
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// 行程界面加载服务向服务器发送请求数据
				if((sPreferences.getString("last_drivertime", "")).equals("")){
					startActivity(new Intent(this,IsRefreshBufferActivity.class));
					intent = new Intent(this,UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_TRIPREPORT);
					intent.putExtras(bundle);
					startService(intent);
				}else {
					startActivity(new Intent(this,IsRefreshBufferActivity.class));
					intent = new Intent(TRIPREPORT_REFRESH_BROADCAST);
					intent.putExtra("update", UUService.TRIPREPORT_HTTP_CANCEL);
					sendBroadcast(intent);
				}
		setTripActivity(this);
		// The receiver and handler run on the main thread after onCreate returns, so the view
		// fields set here are ready before any broadcast sent above is handled.
		findAllView();
	}

	/**
	 * Binds every view the handler writes to, routes the back, refresh and period clicks to
	 * tripListener, then clears the detail rows and rebuilds them from list_data.
	 */
	private void findAllView() {
		triplistlayout = (LinearLayout)findViewById(R.id.triplistlayout);
		nulltimelayout = (RelativeLayout)findViewById(R.id.nulltimelayout);
		btn_trip_backindex = (Button)findViewById(R.id.btn_trip_backindex);
		btn_trip_backindex.setOnClickListener(tripListener);
		btn_trip_refresh = (Button)findViewById(R.id.btn_trip_refresh);
		btn_trip_refresh.setOnClickListener(tripListener);
		txt_last_time = (TextView)findViewById(R.id.txt_last_time);
		layout_trip_day = (RelativeLayout)findViewById(R.id.layout_trip_day);
		layout_trip_day.setOnClickListener(tripListener);
		img_trip_day = (ImageView)findViewById(R.id.img_trip_day);
		img_trip_day.setVisibility(View.VISIBLE);
		trip_cushion_info = (ProgressBar)findViewById(R.id.trip_cushion_info);
		trip_day_mileage = (TextView)findViewById(R.id.trip_day_mileage);// 获得行程里程总数
		trip_day_drivinglong = (TextView)findViewById(R.id.trip_day_drivinglong);// 获得行程时间
		trip_day_fuelconsumption = (TextView)findViewById(R.id.trip_day_fuelconsumption);// 获得行程油耗
		trip_day_kilfuelconsumption = (TextView)findViewById(R.id.trip_day_kilfuelconsumption);// 获得行程百公里油耗
		trip_day_money = (TextView)findViewById(R.id.trip_day_money);// 获得行程花费金额
		trip_day_emissions = (TextView)findViewById(R.id.trip_day_emissions);// 获得行程碳排放量
		l_list_adapter.clear();
		getDetailList();
	}

	/**
	 * Handles the three clickable views: back closes the activity, refresh starts a new load, and
	 * the day header opens TimeActivity to pick a period.
	 */
	View.OnClickListener tripListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			carID = sPreferences.getString("car_id", "");
			switch(v.getId()){
			case R.id.btn_trip_backindex :
				TripActivity.this.finish();
				break;
			// Refresh mirrors onCreate but uses the refresh codes; the broadcast branch sends
			// TRIPREPORT_HTTP_REFRESH_CANCEL, whose handler case tags its request
			// getDayTravelLogData_refresh.
			case R.id.btn_trip_refresh :
				//没有行程记录时经服务请求，否则发送刷新广播
				if(sPreferences.getString("last_drivertime", "").equals("")){
					startActivity(new Intent(TripActivity.this,IsRefreshBufferActivity.class));
					intent = new Intent(TripActivity.this,UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_REFRESH_TRIPREPORT);
					intent.putExtras(bundle);
					startService(intent);
				}else {
					startActivity(new Intent(TripActivity.this,IsRefreshBufferActivity.class));
					intent = new Intent(TRIPREPORT_REFRESH_BROADCAST);
					intent.putExtra("update", UUService.TRIPREPORT_HTTP_REFRESH_CANCEL);
					sendBroadcast(intent);
				}
				break;
				//跳转到时间筛选界面
			case R.id.layout_trip_day:
				// 获取当前日期
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
				// Today's date as yyyy-MM-dd with Locale.US, so the digits stay ASCII in any
				// device locale; TimeActivity receives it as "now_date", and "activity" names the
				// caller.
				String now_date = "";
				try {
					now_date = formatter.format(new Date());
				} catch (NumberFormatException e) {
					Log.e(TAG,"NumberFormatException = "+e.getMessage());
				} 
				intent = new Intent(TripActivity.this,TimeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("activity", "TripActivity");
				bundle.putString("now_date", now_date);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
				
			default:
					break;
			}
		}
	};
	
	
	
	// 获取服务器传参 ，同时把上一次行程发送至服务器 判断返回结果
	public Handler login_http_hand = new Handler() {
		// Handles one message code per case on the main thread. Each message re-reads preferences
		// and the server URL first, because s_url picks the currency sign in the display cases.
		// The request cases share one pattern: label the screen with the first ten characters of
		// last_drivertime and ask for that whole day. An empty last_drivertime shows the
		// empty-trip layout instead.
		@Override
		public void handleMessage(Message msg) {
			try {
				SharedPreferences m_sPreferences = PreferenceManager
						.getDefaultSharedPreferences(TripActivity.this);
				s_url = m_sPreferences.getString("m_strUrls", "");
				switch (msg.what) {
				// A period query is in progress: swap the day icon for the progress bar and
				// disable the period picker until MSG_TO_TRIP_WEEK or MSG_TO_TRIP_WEEK_FAIL
				// restores both.
				case UUService.TRIPREPORT_DIALOG_TO_OK:
					img_trip_day.setVisibility(View.GONE);
					trip_cushion_info.setVisibility(View.VISIBLE);
					layout_trip_day.setEnabled(false);
					break;
				case UUService.TRIPREPORT_HTTP_REFRESH_SUC:
					s_lastTime = m_sPreferences.getString("last_drivertime", "");
					carID = m_sPreferences.getString("car_id", "");
					if(!s_lastTime.equals("")){
						String titel_txt_time = "";
							if(!s_lastTime.equals("")){
								// Requires last_drivertime to have at least ten characters, its
								// date part; a shorter value throws
								// StringIndexOutOfBoundsException, which the generic catch at the
								// end logs.
								titel_txt_time = s_lastTime.substring(0, 10);
							}
							txt_last_time.setText(getString(R.string.tripport_recent_drive)+titel_txt_time);
							//根据对应时间区间分别获取本地时间
							String new_startDriverTime = Tool.before8time(s_lastTime.substring(0, 10)+" 0:0:0");
							// The day's start and end are built from the date part plus a midnight
							// time and an end-of-day time, each passed through Tool.before8time
							// before being sent.
							String new_endDriverTime = Tool.before8time(s_lastTime.substring(0, 10)+" 23:59:59");
							//调用服务器一天所有行程数据请求命令
							byte[] b_param_report = Tool.paramToByte("RemoteInterface",
									"getDayTravelLogData",carID+"|"+"\""+new_startDriverTime+"\""+"|"+"\""+new_endDriverTime+"\"");
							// The request parameters are carID, start and end joined with "|",
							// with both times in double quotes; for example, id 7 gives 7|"S"|"E".
							// The second argument tags the call, and this refresh path uses
							// getDayTravelLogData_refresh.
							http_conn.httpTest(b_param_report,"getDayTravelLogData_refresh");
							Log.i(TAG,"-------------getDayTravelLogData_refresh begin");
					}else {
						triplistlayout.setVisibility(View.GONE);
						nulltimelayout.setVisibility(View.VISIBLE);
					}
					break;
				// Shows the newest data held in Tool.http_data; from here on list_data points at
				// that same list object.
				case UUService.MSG_GET_LATEST_TRIP_DATA:
					triplistlayout.setVisibility(View.VISIBLE);
					list_data = Tool.http_data;
					if(list_data.size() != 0){
					list = list_data;
					// The summary comes from the last entry of the list, while getDetailList reads
					// detail rows from the first entry's "all_list".
					map = list.get(list.size() - 1);
					trip_day_mileage.setText(map.get("sub_mileage").toString() + " Km"); // 显示 行程总里程
					// sub_drivringlong is a millisecond count; it is split into 365-day years,
					// 30-day months, days, hours, minutes and seconds for the log line.
					long remain = Long.parseLong(map.get("sub_drivringlong")
							.toString());
					// 获取输入数字除1000后的毫秒数
					long mSec = remain % 1000;
					// 获取输入数字的秒数
					remain = remain / 1000;
					long year = remain / 31536000;
					remain = remain % 31536000;
					long month = remain / 2592000;
					remain = remain % 2592000;
					long day = remain / 86400;
					remain = remain % 86400;
					long hour = remain / 3600;
					remain = remain % 3600;
					long min = remain / 60;
					remain = remain % 60;
					long sec = remain;
					Log.i(TAG, "----------------" + year + "年" + month + "月"+ day + "天" + hour + "小时" + min + "分钟" + sec + "秒"+ mSec + "毫秒");
					// Years, months and days are folded back into hours, so the shown value is
					// total hours:minutes:seconds with milliseconds dropped. For example, 90061000
					// ms is 90061 s, which is one day plus 5661 s; hour becomes 1+24 = 25 and the
					// text is 25:34:21, with minutes and seconds not zero-padded.
					hour = hour + year * 365 * 24 + month * 30 * 24 + day * 24;
					String drivinglong = hour + ":" + min + ":" + sec;
					trip_day_drivinglong.setText(drivinglong);
					trip_day_fuelconsumption.setText(map.get("sub_fuelConsumption").toString() + " L");
					trip_day_kilfuelconsumption.setText(map.get("kil_fuelConsumption").toString() + " L/100Km");
					
					// A non-numeric oil_price throws here; the handler's catch only logs it, and the
					// fields after this point in the case keep their previous text.
					double d_price = oilPrice();
					Log.i("TripActivity","---------sub_fuelConsumption = "+map.get("sub_fuelConsumption"));
					// Cost is the oil price times the total fuel, formatted to two decimals in
					// Locale.US; for example, price 7.5 and 4 L give "30.00".
					double d_sumoil = Double.valueOf(map.get("sub_fuelConsumption").toString());
					double oil_money = d_price*d_sumoil;
					String s_money = String.format(Locale.US,"%.2f", oil_money);
					// The currency sign depends only on whether the stored server URL equals one
					// fixed address: the yuan sign for that address, the dollar sign for any other
					// value, including an empty URL.
					if(s_url.equals("http://www.service.example/net_api.ashx")){//使用人民币符号
						trip_day_money.setText("￥ " +s_money);
					}else {//使用美元符号
						trip_day_money.setText("＄ " +s_money);
					}
					
					trip_day_emissions.setText(map.get("emissions").toString() + " Kg");// 设置碳排放量
					}else {
						// An empty result shows zeros, and the driving time here uses the 0H0M0S
						// pattern rather than hours:minutes:seconds.
						trip_day_mileage.setText("0 Km");// 获取行程里程总数
						trip_day_drivinglong.setText("0H0M0S");// 获得行程时间
						trip_day_fuelconsumption.setText("0 L");// 获得行程油耗
						trip_day_kilfuelconsumption.setText("0 L/100Km");// 获得行程百公里油耗
						if(s_url.equals("http://www.service.example/net_api.ashx")){//使用人民币符号
							trip_day_money.setText("￥ " +"0");
						}else {//使用美元符号
							trip_day_money.setText("＄ " +"0");
						}
						trip_day_emissions.setText("0 Kg");// 设置碳排放量
					}
					// Closes the waiting screen only after the summary is drawn; an exception
					// earlier in this case skips this step.
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity() != null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					break;
				// Failed refresh request: close the waiting screen and show the empty-trip layout.
				case UUService.TRIPREPORT_HTTP_REFRESH_FAIL:
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity() != null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					triplistlayout.setVisibility(View.GONE);
					nulltimelayout.setVisibility(View.VISIBLE);
					break;
				// Builds the same request as TRIPREPORT_HTTP_REFRESH_SUC. When no last drive time
				// is stored, this case makes no request, so it also closes the waiting screen
				// itself.
				case UUService.TRIPREPORT_HTTP_REFRESH_CANCEL:
					s_lastTime = m_sPreferences.getString("last_drivertime", "");
					carID = m_sPreferences.getString("car_id", "");
					if(!s_lastTime.equals("")){
						String titel_txt_time = "";
							if(!s_lastTime.equals("")){
								titel_txt_time = s_lastTime.substring(0, 10);
							}
							txt_last_time.setText(getString(R.string.tripport_recent_drive)+titel_txt_time);
							//根据对应时间区间分别获取本地时间
							String new_startDriverTime = Tool.before8time(s_lastTime.substring(0, 10)+" 0:0:0");
							String new_endDriverTime = Tool.before8time(s_lastTime.substring(0, 10)+" 23:59:59");
							//调用服务器一天所有行程数据请求命令
							byte[] b_param_report = Tool.paramToByte("RemoteInterface",
									"getDayTravelLogData",carID+"|"+"\""+new_startDriverTime+"\""+"|"+"\""+new_endDriverTime+"\"");
							http_conn.httpTest(b_param_report,"getDayTravelLogData_refresh");
							Log.i(TAG,"-------------getDayTravelLogData_refresh begin");
					}else {
						triplistlayout.setVisibility(View.GONE);
						nulltimelayout.setVisibility(View.VISIBLE);
						if(IsRefreshBufferActivity.getIsRefreshBufferActivity() != null){
							IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
						}
					}
					break;
				// Initial-load counterpart of the refresh cases; the request is tagged
				// getDayTravelLogData.
				case UUService.TRIPREPORT_HTTP_SUC:
					s_lastTime = m_sPreferences.getString("last_drivertime", "");
					carID = m_sPreferences.getString("car_id", "");
					if(!s_lastTime.equals("")){
						String titel_txt_time = "";
							if(!s_lastTime.equals("")){
								titel_txt_time = s_lastTime.substring(0, 10);
							}
							txt_last_time.setText(getString(R.string.tripport_recent_drive)+titel_txt_time);
							//根据对应时间区间分别获取本地时间
							String new_startDriverTime = Tool.before8time(s_lastTime.substring(0, 10)+" 0:0:0");
							String new_endDriverTime = Tool.before8time(s_lastTime.substring(0, 10)+" 23:59:59");
							//调用服务器一天所有行程数据请求命令
							byte[] b_param_report = Tool.paramToByte("RemoteInterface",
									"getDayTravelLogData",carID+"|"+"\""+new_startDriverTime+"\""+"|"+"\""+new_endDriverTime+"\"");
							http_conn.httpTest(b_param_report,"getDayTravelLogData");
							Log.i(TAG,"-------------getDayTravelLogData begin");
					}else {
						triplistlayout.setVisibility(View.GONE);
						nulltimelayout.setVisibility(View.VISIBLE);
					}
					break;
				case UUService.TRIPREPORT_HTTP_FAIL:
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity() != null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					triplistlayout.setVisibility(View.GONE);
					nulltimelayout.setVisibility(View.VISIBLE);
					break;
				// Re-login: marks HttpConnection as not logged in and asks UUService to log in
				// again with the stored user name and password, passing the refresh trip-report
				// code as i_flag.
				case UUService.HTTP_SERVICE_MEG_RELOGIN:
					String s_user = m_sPreferences.getString("suc_user", "");// 获得存储的用户名
					String s_pass = m_sPreferences.getString("suc_pass", "");// 获得存储的用户密码
					HttpConnection.setIsLogin(false);
					Intent intent = new Intent(TripActivity.this,UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_RELOGIN);
					bundle.putString("s_user", s_user);
					bundle.putString("s_password", s_pass);
					bundle.putInt("i_flag", UUService.HTTP_SERVICE_MEG_REFRESH_TRIPREPORT);
					intent.putExtras(bundle);
					startService(intent);
					break;
				// Reached from onCreate's own broadcast when a last drive time is stored. It
				// builds the same day request as TRIPREPORT_HTTP_SUC and, when none is stored,
				// closes the waiting screen.
				case UUService.TRIPREPORT_HTTP_CANCEL:
					s_lastTime = m_sPreferences.getString("last_drivertime", "");// 获得行程已发送记录时间
					carID = m_sPreferences.getString("car_id", "");// 获得最新的车ID
					if(!s_lastTime.equals("")){
						String titel_txt_time = "";
							if(!s_lastTime.equals("")){
								titel_txt_time = s_lastTime.substring(0, 10);
							}
							txt_last_time.setText(getString(R.string.tripport_recent_drive)+titel_txt_time);
							//根据对应时间区间分别获取本地时间
							String new_startDriverTime = Tool.before8time(s_lastTime.substring(0, 10)+" 0:0:0");
							String new_endDriverTime = Tool.before8time(s_lastTime.substring(0, 10)+" 23:59:59");
							Log.i(TAG,"-----------new_startDriverTime"+new_startDriverTime);
							Log.i(TAG,"-----------new_endDriverTime"+new_endDriverTime);
							//调用服务器一天所有行程数据请求命令
							byte[] b_param_report = Tool.paramToByte("RemoteInterface",
									"getDayTravelLogData",carID+"|"+"\""+new_startDriverTime+"\""+"|"+"\""+new_endDriverTime+"\"");
							http_conn.httpTest(b_param_report,"getDayTravelLogData");
							Log.i(TAG,"-------------getDayTravelLogData begin");
					}else {
						triplistlayout.setVisibility(View.GONE);
						nulltimelayout.setVisibility(View.VISIBLE);
						if(IsRefreshBufferActivity.getIsRefreshBufferActivity() != null){
							IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
						}
					}
					break;
				// Connection failure on refresh: a toast, then the waiting screen closes; the
				// layouts keep whatever they showed before.
				case UUService.HTTP_REFRESH_CONNECT_FAIL:
					Toast.makeText(TripActivity.this, TripActivity.this.getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT).show();
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity() != null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					break;
				// Refresh result: like MSG_GET_LATEST_TRIP_DATA, but it closes the waiting screen
				// first, hides the empty-trip layout, and confirms with a toast when data is
				// present.
				case UUService.MSG_REFRESH_LATEST_TRIP_DATA:
					//关闭刷新等待界面
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity() != null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					triplistlayout.setVisibility(View.VISIBLE);
					nulltimelayout.setVisibility(View.GONE);
					list_data = Tool.http_data;
					if(list_data.size() != 0){//判断行程获取的历史数据不为空
					list = list_data;
					map = list.get(list.size() - 1);
					trip_day_mileage.setText(map.get("sub_mileage").toString() + " Km"); // 显示 行程总里程
					long remain = Long.parseLong(map.get("sub_drivringlong").toString());
					// 获取输入数字除1000后的毫秒数
					long mSec = remain % 1000;
					// 获取输入数字的秒数
					remain = remain / 1000;
					long year = remain / 31536000;
					remain = remain % 31536000;
					long month = remain / 2592000;
					remain = remain % 2592000;
					long day = remain / 86400;
					remain = remain % 86400;
					long hour = remain / 3600;
					remain = remain % 3600;
					long min = remain / 60;
					remain = remain % 60;
					long sec = remain;
					Log.i(TAG, "----------------" + year + "年" + month + "月"+ day + "天" + hour + "小时" + min + "分钟" + sec + "秒"+ mSec + "毫秒");
					hour = hour + year * 365 * 24 + month * 30 * 24 + day * 24;
					String drivinglong = hour + ":" + min + ":" + sec;
					trip_day_drivinglong.setText(drivinglong);
					trip_day_fuelconsumption.setText(map.get("sub_fuelConsumption").toString() + " L");
					trip_day_kilfuelconsumption.setText(map.get("kil_fuelConsumption").toString() + " L/100Km");
					
					double d_price = oilPrice();
					double d_sumoil = Double.valueOf(map.get("sub_fuelConsumption").toString());
					double oil_money = d_price*d_sumoil;
					String s_money = String.format(Locale.US,"%.2f", oil_money);
					if(s_url.equals("http://www.service.example/net_api.ashx")){//使用人民币符号
						trip_day_money.setText("￥ " +s_money);
					}else {//使用美元符号
						trip_day_money.setText("＄ " +s_money);
					}
					
					trip_day_emissions.setText(map.get("emissions").toString() + " Kg");// 设置碳排放量
					Toast.makeText(TripActivity.this, TripActivity.this.getString(R.string.vehiclestate_latest), 300).show();
					}else {
						trip_day_mileage.setText("0 Km");// 获取行程里程总数
						trip_day_drivinglong.setText("0H0M0S");// 获得行程时间
						trip_day_fuelconsumption.setText("0 L");// 获得行程油耗
						trip_day_kilfuelconsumption.setText("0 L/100Km");// 获得行程百公里油耗
						if(s_url.equals("http://www.service.example/net_api.ashx")){//使用人民币符号
							trip_day_money.setText("￥ " +"0");
						}else {//使用美元符号
							trip_day_money.setText("＄ " +"0");
						}
						trip_day_emissions.setText("0 Kg");// 设置碳排放量
					}
					break;
					//时间选择返回后隐藏加载进度条
				case UUService.MSG_TO_TRIP_WEEK:
					// Result of a period query from TimeActivity: restores the picker controls and
					// labels the range from TimeActivity's stored bounds. A null
					// TimeActivity.getTimeActivity() throws NullPointerException here, which the
					// first catch logs.
					img_trip_day.setVisibility(View.VISIBLE);
					trip_cushion_info.setVisibility(View.GONE);
					layout_trip_day.setEnabled(true);
					txt_last_time.setText(TimeActivity.getTimeActivity().getB_time()+" ~ "+TimeActivity.getTimeActivity().getA_time());
					list_data = Tool.http_data;
					list = list_data;
					if(list.size() != 0){
					map = list.get(list.size() - 1);
					trip_day_mileage.setText(map.get("sub_mileage").toString() + " Km"); // 显示 行程总里程
					long remain = Long.parseLong(map.get("sub_drivringlong").toString());
					// 获取输入数字除1000后的毫秒数
					long mSec = remain % 1000;
					// 获取输入数字的秒数
					remain = remain / 1000;
					long year = remain / 31536000;
					remain = remain % 31536000;
					long month = remain / 2592000;
					remain = remain % 2592000;
					long day = remain / 86400;
					remain = remain % 86400;
					long hour = remain / 3600;
					remain = remain % 3600;
					long min = remain / 60;
					remain = remain % 60;
					long sec = remain;
					Log.i(TAG, "----------------" + year + "年" + month + "月"+ day + "天" + hour + "小时" + min + "分钟" + sec + "秒"+ mSec + "毫秒");
					hour = hour + year * 365 * 24 + month * 30 * 24 + day * 24;
					String drivinglong = hour + ":" + min + ":" + sec;
					trip_day_drivinglong.setText(drivinglong);
					trip_day_fuelconsumption.setText(map.get("sub_fuelConsumption").toString() + " L");
					trip_day_kilfuelconsumption.setText(map.get("kil_fuelConsumption").toString() + " L/100Km");
					
					double d_price = oilPrice();
					Log.i("TripActivity","---------sub_fuelConsumption = "+map.get("sub_fuelConsumption"));
					double d_sumoil = Double.valueOf(map.get("sub_fuelConsumption").toString());
					double oil_money = d_price*d_sumoil;
					String s_money = String.format(Locale.US,"%.2f", oil_money);
					if(s_url.equals("http://www.service.example/net_api.ashx")){//使用人民币符号
						trip_day_money.setText("￥ " +s_money);
					}else {//使用美元符号
						trip_day_money.setText("＄ " +s_money);
					}
					
					trip_day_emissions.setText(map.get("emissions").toString() + " Kg");// 设置碳排放量
				
					//重新生成ListView所用的行程明细
						l_list_adapter.clear();
						// This is the only result case that rebuilds the detail rows; the list is
						// cleared just before because getDetailList inserts by index starting at
						// 0.
						getDetailList();
					}else {
						trip_day_mileage.setText("0 Km");// 获取行程里程总数
						trip_day_drivinglong.setText("0H0M0S");// 获得行程时间
						trip_day_fuelconsumption.setText("0 L");// 获得行程油耗
						trip_day_kilfuelconsumption.setText("0 L/100Km");// 获得行程百公里油耗
						if(s_url.equals("http://www.service.example/net_api.ashx")){//使用人民币符号
							trip_day_money.setText("￥ " +"0");
						}else {//使用美元符号
							trip_day_money.setText("＄ " +"0");
						}
						trip_day_emissions.setText("0 Kg");// 设置碳排放量
					}
					break;
				case UUService.MSG_TO_TRIP_WEEK_FAIL:
					img_trip_day.setVisibility(View.VISIBLE);
					trip_cushion_info.setVisibility(View.GONE);
					layout_trip_day.setEnabled(true);
					Toast.makeText(TripActivity.this, TripActivity.this.getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT).show();
					break;
				// Connection failure on the initial load is handled the same way as the refresh
				// failure above.
				case UUService.HTTP_CONNECT_FAIL:
					Toast.makeText(TripActivity.this, TripActivity.this.getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT).show();
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity() != null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					break;
				}
			} catch (NullPointerException e) {
				// Any exception ends the current case at that point: views already updated keep
				// their new text, the rest keep the old text, and nothing is rethrown.
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}
		}
		
	};
	/** The stored oil price; an empty one (none set) counts as 0, as the money of a day without trips. */
	private double oilPrice() {
		String s_price = sPreferences.getString("oil_price", "");
		return s_price.equals("") ? 0 : Double.valueOf(s_price);
	}
	//将一个行程具体数据存入List_adapter 定义相关联的变量
	@SuppressWarnings("unchecked")
	private void getDetailList() {
		//行程数据不为空时才解析
		if(list_data.size() != 0){
		// Each detail row is a list of strings: index 0 is the time shown after the tilde, 1 the
		// start time, 2 mileage and 3 fuel. The unchecked cast relies on that shape.
		List<List<String>> trip_rows = (List<List<String>>) list_data.get(0).get("all_list");
		List<String> trip_row;
		String  mileage,fuelConsumption,s_kf,s_money;
		float kf;
		String time = "";
		List<Map<String,Object>> listmap = new ArrayList<Map<String,Object>>();
		for(int i=0;i < trip_rows.size();i++){
			trip_row = trip_rows.get(i);
			// Times are cut at fixed positions, so both must be date-then-time strings with the
			// time starting at character 11. The result is start date, three spaces, start time, "
			// ~ ", then end time.
			time = trip_row.get(1).substring(0, 10)+"   "+trip_row.get(1).substring(11)+" ~ "+trip_row.get(0).substring(11);
			//只保留小数点后两位小数
			Float f_mileage = Float.valueOf(trip_row.get(2));
			Float f_fuelConsumption = Float.valueOf(trip_row.get(3));
			mileage = String.format(Locale.US,"%.2f",f_mileage);
			fuelConsumption = String.format(Locale.US,"%.2f",f_fuelConsumption);
			//只保存小数点后两位有效数字
			if(Float.valueOf(mileage) != 0){
				kf =(f_fuelConsumption / f_mileage)*100;
			}else {
				kf = 0;
			}
			s_kf = String.format(Locale.US,"%.2f",kf);
			
			// Cost uses the fuel value already rounded to two decimals, so it can differ slightly
			// from the price times the raw value.
			double d_price = oilPrice();
			double d_oil = Double.valueOf(fuelConsumption);
			double oil_money = d_price*d_oil;
			s_money = String.format(Locale.US,"%.2f", oil_money);
			//只保存小数点后两位有效数字
			List<String> l_adapter = new ArrayList<String>();
			l_adapter.clear();
			l_adapter.add(time);
			l_adapter.add(mileage);
			l_adapter.add(fuelConsumption);
			l_adapter.add(s_kf);
			l_adapter.add(s_money);
			// add(i, ...) appends here, because the list is cleared before each call and i counts
			// up from 0.
			l_list_adapter.add(i, l_adapter);
		}
		}
	}
	//广播接受者
	BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action is forwarded; a missing "update" extra becomes code 0, which
			// no case handles.
			String action = intent.getAction();
			if (action.equals(TRIPREPORT_REFRESH_BROADCAST)) {
				Message msg = new Message();
				msg.what = intent.getIntExtra("update", 0);
				// sendMessage queues the code on the main-thread handler, so handling runs after
				// onReceive returns.
				login_http_hand.sendMessage(msg);
			} 
		}
	};
	/**
	 * Returns null before onCreate sets it and after onDestroy clears it.
	 */
	public static TripActivity getTripActivity(){
		return tripActivity;
	}
	public void setTripActivity(TripActivity ta){
		tripActivity = ta;
	}
	@Override
	protected void onDestroy() {
		// The receiver is removed first so no further broadcasts reach the handler during
		// teardown; then the static handle is cleared, UUService.pauseService runs, and any open
		// waiting screen is finished.
		unregisterReceiver(onRecBroadCast);
		setTripActivity(null);
		UUService.pauseService(this);//回收服务
		if(IsRefreshBufferActivity.getIsRefreshBufferActivity() != null){
			IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		}
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
