/*
 * Shows a car's driving assessment for its last recorded day as two collapsible groups, one for
 * safe driving and one for economy driving. Each group has a score, a grade pointer and a list of
 * alarm rows. onCreate opens IsRefreshBufferActivity as a wait screen. It then either asks
 * UUService to fetch data or broadcasts a cached-day code to itself. onRecBroadCast turns the
 * "update" extra of each DRIVER_REFRESH_BROADCAST intent into a message for login_http_hand. The
 * handler builds the remote query from the stored "last_drivertime" and "car_id" preferences and
 * sends it through http_conn. It later turns the rows found in Tool.http_data into list adapters
 * via addList. The fields function, click_state and one_connectHttp are shared between the click
 * listener, the handler and addList, and decide which query is sent, which score fields are filled
 * and whether an economy tap starts a request.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示司机信息界面
 * @see android.app.Activity
 */
public class DriverActivity extends Activity {
	private final static String TAG = "DriverActivity";
	/**
	 * Action string used both for the receiver filter registered in onCreate and for the intents
	 * this class broadcasts to itself. The int "update" extra of such an intent becomes the
	 * handler's message code.
	 */
	public static String DRIVER_REFRESH_BROADCAST = "DRIVER_REFRESH_SERVICE_TO_BROADCAST";

	// 当前activity的单例对象
	static DriverActivity driverActivity = null;
	
	// 存放首选项设置
	private SharedPreferences sPreferences;

	// 控件声明
	private LinearLayout driverlistlayout, driver_safe_value,
			driver_economy_value;// 所有内容布局，安全驾驶值，燃油驾驶值
	/**
	 * nulltimelayout and driverlistlayout are swapped as a pair: the handler shows nulltimelayout
	 * when no day is stored or a fetch fails, and shows driverlistlayout when results arrive.
	 */
	private RelativeLayout nulltimelayout, layout_driver_safe,
			layout_driver_economy;// 无数据布局
	/**
	 * txt_driver_value1 and txt_driver_value2 receive the safe and economy scores, and addList
	 * colours them by score band.
	 */
	private TextView txt_driver_value1, txt_driver_value2, driver_safe_txt,
			driver_enco_txt, time_driver_safe, time_driver_economy;// webservice返回的安全驾驶分数，燃油驾驶分数
	/**
	 * Each ListView gets a fresh DriverListAdapter every time a result arrives; the old adapter is
	 * not reused.
	 */
	private ListView driver_economy_list, driver_safe_list;
	private Button btn_driver_backindex, btn_driver_refresh;// 返回首页按钮，刷新车辆信息按钮
	/**
	 * The two pointer images get a drawable chosen by the grade letter: pointer1 for safe driving,
	 * pointer2 for economy driving.
	 */
	private ImageView img_driver_economy, img_driver_safe, img_triver_pointer1,
			img_triver_pointer2;
	// 定义map用于存放提醒信息
	Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Replaced by plain assignment with Tool.http_data in the result cases, so it refers to that
	 * same list object rather than a copy.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Decides which remote method the handler queries and which score keys addList reads. onCreate
	 * sets it to "safeDriving" and the economy group tap sets it to "encoDriving". Nothing in this
	 * class sets it back, so after that tap the refresh and cancel cases follow their non-safe
	 * branches.
	 */
	String function = "";
	/**
	 * Reused both for service start intents and for the self-broadcasts; the relogin case uses its
	 * own local variable instead.
	 */
	private Intent intent = null;// 服务的intent
	/**
	 * The handler and the economy tap use only its first 10 characters, as the day shown and the
	 * day queried, so it must be empty or at least 10 characters long.
	 */
	private String lastDriverTime = "";// 车辆最后盒子时间
	private String carID = "";// 车辆ID

	/**
	 * Requests go out through httpTest with a byte payload and a method name; the
	 * MSG_TO_ACTIVITY_SAFE and MSG_TO_ACTIVITY_ENCO cases read the answers from Tool.http_data.
	 */
	private HttpConnection http_conn = new HttpConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置activity没有标题
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.driver);
		// Publishes this instance through the static getter until onDestroy clears it.
		setDriverActivity(this);
		
		// 注册广播用于显示
		IntentFilter intentFilter = new IntentFilter(DRIVER_REFRESH_BROADCAST);
		// Registered before any service is started or any self-broadcast is sent, so the
		// DRIVER_HTTP_CANCEL sent a few lines below is not missed.
		this.registerReceiver(onRecBroadCast, intentFilter);
		
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		/* 决定远程调用的方法 */
		function = "safeDriving";

		// Views must be bound here, because every handler case writes to them.
		findAllView();

		// With no stored day, the service is asked to fetch the driver data. With a stored day,
		// the service is only started, and the activity sends itself DRIVER_HTTP_CANCEL. The
		// handler then treats the cached day like a fresh one and issues the safeDriving query.
		// Both branches show the wait screen, which the later handler cases close.
		if (sPreferences.getString("last_drivertime", "").equals("")) {// 如果没有盒子时间，就通过服务再次刷新一下

			// 切换布局
			startActivity(new Intent(DriverActivity.this,
					IsRefreshBufferActivity.class));

			// The service reads the requested operation from the "Act_Type" extra.
			intent = new Intent(this, UUService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_DRIVER);
			intent.putExtras(bundle);
			startService(intent);
		} else {// 有就把时间显示出来
			// 切换布局
			startActivity(new Intent(DriverActivity.this,
					IsRefreshBufferActivity.class));
			
			intent = new Intent(this, UUService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Act_Type", UUService.SERVICE_START);
			intent.putExtras(bundle);
			startService(intent);

			// The field now holds a broadcast intent; it is delivered to onRecBroadCast, which
			// posts DRIVER_HTTP_CANCEL to the handler.
			intent = new Intent(DRIVER_REFRESH_BROADCAST);
			intent.putExtra("update", UUService.DRIVER_HTTP_CANCEL);
			sendBroadcast(intent);

		}

	}

	/**
	 * 页面按钮及分组的点击控制
	 */
	View.OnClickListener driverListener = new View.OnClickListener() {

		// One listener serves the back and refresh buttons and both group headers, dispatching on
		// the clicked view's id.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_driver_backindex:// 返回首页
				// Finishing runs onDestroy, which unregisters the receiver and closes any leftover
				// wait screen.
				finish();
				break;
			// Refresh works like onCreate. With no stored day the service fetches again. Otherwise
			// DRIVER_HTTP_REFRESH_CANCEL is sent to this activity. In safe mode that re-queries
			// the cached day; once function is "encoDriving" it only closes the wait screen and
			// shows the latest-state toast.
			case R.id.btn_driver_refresh:// 刷新车辆信息
				// 如果盒子时间为空,通过服务刷新一次盒子时间
				if (sPreferences.getString("last_drivertime", "").equals("")) {
					// 切换布局
					startActivity(new Intent(DriverActivity.this,
							IsRefreshBufferActivity.class));

					intent = new Intent(DriverActivity.this, UUService.class);
					Bundle bundle = new Bundle();
					// Uses the refresh variant of the driver operation, unlike the
					// HTTP_SERVICE_MEG_DRIVER code that onCreate sends.
					bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_REFRESH_DRIVER);
					intent.putExtras(bundle);
					startService(intent);
				} else {
					// 切换布局
					startActivity(new Intent(DriverActivity.this,
							IsRefreshBufferActivity.class));

					intent = new Intent(DRIVER_REFRESH_BROADCAST);
					intent.putExtra("update", UUService.DRIVER_HTTP_REFRESH_CANCEL);
					sendBroadcast(intent);
				}
				break;
			// Safe-group tap: the economy panel is always collapsed first, then the safe panel
			// flips between shown and hidden. The economy header's background follows the safe
			// panel's state.
			case R.id.layout_driver_safe:
				img_driver_economy.setBackgroundResource(R.drawable.msg_group_off);
				driver_economy_value.setVisibility(View.GONE);
				if(driver_safe_value.isShown()){
					img_driver_safe.setBackgroundResource(R.drawable.msg_group_off);
					layout_driver_economy.setBackgroundResource(R.drawable.msg_groupitem);
					driver_safe_value.setVisibility(View.GONE);
				}else{
					img_driver_safe.setBackgroundResource(R.drawable.msg_group_on);
					layout_driver_economy.setBackgroundResource(R.drawable.msg_groupitem_down);
					driver_safe_value.setVisibility(View.VISIBLE);
				}
				break;
			// Economy-group tap. The first tap with a stored day sets both gates to 1 and sends
			// the encoDriving query. While one_connectHttp is 1 further taps do nothing. After
			// MSG_TO_ACTIVITY_ENCO resets one_connectHttp to 0 but leaves click_state at 1, taps
			// only toggle the economy panel. Example: tap 1 queries; tap 2 during the request is
			// ignored; tap 3 after the result hides the panel.
			case R.id.layout_driver_economy:
				// Set before the gate check, so even an ignored tap switches later handler cases
				// to the economy branch.
				function = "encoDriving";
				if(one_connectHttp==0){
					//安全驾驶和燃油驾驶只能点一次
					if(click_state==0){
						click_state = 1;
						// 一次连接Http依次
						one_connectHttp = 1;
						
						// Read fresh from preferences here, because the service may have stored a
						// new day since onCreate.
						carID = sPreferences.getString("car_id", "");
						lastDriverTime = sPreferences.getString("last_drivertime", "");
						
						if(!lastDriverTime.equals("")){
							startActivity(new Intent(DriverActivity.this,
									IsRefreshBufferActivity.class));
			        		// The queried range runs from the day's start " 0:0:0" to " 23:59:59",
			        		// each string passed through Tool.before8time. The payload becomes
			        		// carID|"start"|"end"; for car id 7 that is 7|"<start>"|"<end>".
			        		String new_startDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 0:0:0");
			        		String new_endDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 23:59:59");
			        		byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "encoDriving", carID
			        				+ "|\"" + new_startDriverTime + "\"" + "|\"" + new_endDriverTime + "\"");
			        		http_conn.httpTest(b_param_analyze,"encoDriving");
							Log.i(TAG, "-------------encoDriving begin");
						}else{
							// no driving day to ask for: no wait screen, and the group can be tapped again
							click_state = 0;
							one_connectHttp = 0;
						}
					}else{
						// Toggle-only path, which repeats the panel logic of the
						// MSG_TO_ACTIVITY_ENCO case: the safe panel is collapsed and the economy
						// panel flips.
						img_driver_safe.setBackgroundResource(R.drawable.msg_group_off);
						layout_driver_economy.setBackgroundResource(R.drawable.msg_groupitem);
						driver_safe_value.setVisibility(View.GONE);
						if(driver_economy_value.isShown()){
							img_driver_economy.setBackgroundResource(R.drawable.msg_group_off);
							driver_economy_value.setVisibility(View.GONE);
						}else{
							img_driver_economy.setBackgroundResource(R.drawable.msg_group_on);
							driver_economy_value.setVisibility(View.VISIBLE);
						}
					}
					
				}
				break;
			}
		}

	};

	/**
	 * 安全驾驶和燃油驾驶的分数及等级
	 */
	String safe_score = "", safe_mark = "", enco_score = "", enco_mark = "";

	/**
	 * Created on the main thread during field initialisation, so every case runs on the UI thread
	 * in the order the broadcasts arrived.
	 */
	Handler login_http_hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any exception in a case is logged and swallowed, and the rest of that case is
			// skipped. This covers a stored day shorter than 10 characters and a non-numeric score
			// parsed in addList.
			try {
				// Preferences are re-read on every message so that values the service stored after
				// onCreate are used.
				SharedPreferences m_sPreferences = PreferenceManager.getDefaultSharedPreferences(DriverActivity.this);
				switch (msg.what) {
				// Same as DRIVER_HTTP_SUC, except that with an empty day it only shows the no-data
				// layout and leaves the wait screen open.
				case UUService.DRIVER_HTTP_REFRESH_SUC:
					lastDriverTime = m_sPreferences.getString("last_drivertime", "");
		        	carID = m_sPreferences.getString("car_id", "");
		        	
		        	// In safe mode both date labels are set. The economy branch sets only its own
		        	// label, because only that group's data is being fetched.
		        	if(function.equals("safeDriving")){
		        		if(!lastDriverTime.equals("")){
		        			// 显示前10位时间，因为其中包含分秒信息
			        		time_driver_safe.setText(lastDriverTime.substring(0, 10));
			        		time_driver_economy.setText(lastDriverTime.substring(0, 10));
			        		
			        		String new_startDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 0:0:0");
			        		String new_endDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 23:59:59");
			        		byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "safeDriving", carID
			        				+ "|\"" + new_startDriverTime + "\"" + "|\"" + new_endDriverTime + "\"");
			        		http_conn.httpTest(b_param_analyze,"safeDriving");
		        			Log.i(TAG, "-------------safeDriving begin");
		        		}else{
		        			driverlistlayout.setVisibility(LinearLayout.GONE);
		        			nulltimelayout.setVisibility(RelativeLayout.VISIBLE);
		        		}
		        	}else if(function.equals("encoDriving")){
		        		if(!lastDriverTime.equals("")){
		        			// 显示前10位时间，因为其中包含分秒信息
			        		time_driver_economy.setText(lastDriverTime.substring(0, 10));
			        		String new_startDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 0:0:0");
			        		String new_endDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 23:59:59");
			        		byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "encoDriving", carID
			        				+ "|\"" + new_startDriverTime + "\"" + "|\"" + new_endDriverTime + "\"");
			        		http_conn.httpTest(b_param_analyze,"encoDriving");
		        			Log.i(TAG, "-------------encoDriving begin");
		        		}else{
		        			driverlistlayout.setVisibility(LinearLayout.GONE);
		        			nulltimelayout.setVisibility(RelativeLayout.VISIBLE);
		        		}
					}
		        	break;
				// An empty result is replaced by a new empty list, so addList takes its empty
				// branch and returns one blank row.
				case UUService.MSG_TO_ACTIVITY_SAFE:
					if(Tool.http_data.size()>0){
						//获取http返回的结果
						list = Tool.http_data;
					}else{
						list = new ArrayList<Map<String, Object>>();
					}
					//赋值
					List<List<String>> list_adapter_safe = addList(list);
					
					// The adapter gets two parallel lists: alarm names at index 0 and their values
					// at index 1.
					DriverListAdapter adapterSafe = new DriverListAdapter(DriverActivity.this, list_adapter_safe);
	        		driver_safe_list.setAdapter(adapterSafe);
					//切换布局
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					driverlistlayout.setVisibility(LinearLayout.VISIBLE);
					nulltimelayout.setVisibility(RelativeLayout.GONE);
					break;
				// Connection failures only toast and close the wait screen; the gates and layouts
				// are left unchanged.
				case UUService.HTTP_CONNECT_FAIL:
					Toast.makeText(DriverActivity.this,getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT).show();
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					break;
				case UUService.HTTP_REFRESH_CONNECT_FAIL:
					Toast.makeText(DriverActivity.this,getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT).show();
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}	
					break;
				// Economy failure resets both gates, so the next economy tap retries the query
				// instead of only toggling the panel.
				case UUService.HTTP_CONNECT_ENCO_FAIL:
					click_state = 0;
					one_connectHttp = 0;
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					Toast.makeText(DriverActivity.this,getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT).show();
					break;
				// A failed refresh switches to the no-data layout, as DRIVER_HTTP_FAIL does for
				// the first fetch.
				case UUService.DRIVER_HTTP_REFRESH_FAIL:
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					driverlistlayout.setVisibility(LinearLayout.GONE);
					nulltimelayout.setVisibility(RelativeLayout.VISIBLE);
					break;
				// Reached through the refresh button when a day is already stored. Safe mode
				// re-queries that day. Otherwise it only closes the wait screen and toasts that
				// the shown state is the latest.
				case UUService.DRIVER_HTTP_REFRESH_CANCEL:
					lastDriverTime = m_sPreferences.getString("last_drivertime", "");
		        	carID = m_sPreferences.getString("car_id", "");
		        	
		        	if(function.equals("safeDriving")){
		        		if(!lastDriverTime.equals("")){
		        			// 显示前10位时间，因为其中包含分秒信息
			        		time_driver_safe.setText(lastDriverTime.substring(0, 10));
			        		time_driver_economy.setText(lastDriverTime.substring(0, 10));
			        		String new_startDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 0:0:0");
			        		String new_endDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 23:59:59");
			        		byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "safeDriving", carID
			        				+ "|\"" + new_startDriverTime + "\"" + "|\"" + new_endDriverTime + "\"");
			        		http_conn.httpTest(b_param_analyze,"safeDriving");
		        			Log.i(TAG, "-------------safeDriving begin");
		        		}else{
		        			driverlistlayout.setVisibility(LinearLayout.GONE);
		        			nulltimelayout.setVisibility(RelativeLayout.VISIBLE);
		        			if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
		    					IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		    				}
		        		}
		        	}else{
		        		if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
	    					IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
	    				}
		        		 // 提示显示最新的车辆状态时间
	                    Toast.makeText(DriverActivity.this,getString(R.string.vehiclestate_latest), 300).show();
					}
		        	break;
				// Success of the fetch started by onCreate. The newly stored day is shown and the
				// query for the current mode is sent; with no day, the no-data layout replaces the
				// list and the wait screen closes.
				case UUService.DRIVER_HTTP_SUC:
					lastDriverTime = m_sPreferences.getString("last_drivertime", "");
		        	carID = m_sPreferences.getString("car_id", "");
		        	
		        	if(function.equals("safeDriving")){
		        		if(!lastDriverTime.equals("")){
		        			// 显示前10位时间，因为其中包含分秒信息
			        		time_driver_safe.setText(lastDriverTime.substring(0, 10));
			        		time_driver_economy.setText(lastDriverTime.substring(0, 10));
			        		
			        		String new_startDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 0:0:0");
			        		String new_endDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 23:59:59");
			        		byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "safeDriving", carID
			        				+ "|\"" + new_startDriverTime + "\"" + "|\"" + new_endDriverTime + "\"");
			        		http_conn.httpTest(b_param_analyze,"safeDriving");
		        			Log.i(TAG, "-------------safeDriving begin");
		        		}else{
		        			driverlistlayout.setVisibility(LinearLayout.GONE);
		        			nulltimelayout.setVisibility(RelativeLayout.VISIBLE);
		        			if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
		    					IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		    				}
		        		}
		        	}else if(function.equals("encoDriving")){
		        		if(!lastDriverTime.equals("")){
		        			// 显示前10位时间，因为其中包含分秒信息
			        		time_driver_economy.setText(lastDriverTime.substring(0, 10));
			        		String new_startDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 0:0:0");
			        		String new_endDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 23:59:59");
			        		byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "encoDriving", carID
			        				+ "|\"" + new_startDriverTime + "\"" + "|\"" + new_endDriverTime + "\"");
			        		http_conn.httpTest(b_param_analyze,"encoDriving");
		        			Log.i(TAG, "-------------encoDriving begin");
		        		}else{
		        			driverlistlayout.setVisibility(LinearLayout.GONE);
		        			nulltimelayout.setVisibility(RelativeLayout.VISIBLE);
		        			if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
		    					IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		    				}
		        		}
					}
					break;
				case UUService.DRIVER_HTTP_FAIL:
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					driverlistlayout.setVisibility(LinearLayout.GONE);
					nulltimelayout.setVisibility(RelativeLayout.VISIBLE);
					break;
				// Logs in again with the credentials saved in preferences. HttpConnection's login
				// flag is cleared first, and the service gets the refresh-driver code in "i_flag".
				case UUService.HTTP_SERVICE_MEG_RELOGIN:
					// 取得保存在SharedPreferences中的用户名和密码
					String s_user = m_sPreferences.getString("suc_user", "");
					String s_pass = m_sPreferences.getString("suc_pass", "");
					HttpConnection.setIsLogin(false);
					// 重新登陆
					Intent intent = new Intent(DriverActivity.this,
							UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_RELOGIN);
					bundle.putString("s_user", s_user);
					bundle.putString("s_password", s_pass);
					bundle.putInt("i_flag", UUService.HTTP_SERVICE_MEG_REFRESH_DRIVER);
					intent.putExtras(bundle);
					DriverActivity.this.startService(intent);
					break;
				// Sent by onCreate itself when a day is cached. Safe mode issues the query;
				// otherwise the wait screen just closes, with no toast, unlike
				// DRIVER_HTTP_REFRESH_CANCEL.
				case UUService.DRIVER_HTTP_CANCEL :
					lastDriverTime = m_sPreferences.getString("last_drivertime", "");
		        	carID = m_sPreferences.getString("car_id", "");
		        	
		        	if(function.equals("safeDriving")){
		        		if(!lastDriverTime.equals("")){
		        			// 显示前10位时间，因为其中包含分秒信息
			        		time_driver_safe.setText(lastDriverTime.substring(0, 10));
			        		time_driver_economy.setText(lastDriverTime.substring(0, 10));
			        		String new_startDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 0:0:0");
			        		String new_endDriverTime = Tool.before8time(lastDriverTime.substring(0, 10)+" 23:59:59");
			        		byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "safeDriving", carID
			        				+ "|\"" + new_startDriverTime + "\"" + "|\"" + new_endDriverTime + "\"");
			        		http_conn.httpTest(b_param_analyze,"safeDriving");
		        			Log.i(TAG, "-------------safeDriving begin");
		        		}else{
		        			driverlistlayout.setVisibility(LinearLayout.GONE);
		        			nulltimelayout.setVisibility(RelativeLayout.VISIBLE);
		        			if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
		    					IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		    				}
		        		}
		        	}else{
		        		if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
	    					IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
	    				}
					}
					break;
				// Economy results. Unlike the safe case there is no size check, because addList
				// already handles an empty list. The safe panel is collapsed and the economy panel
				// flipped, so the first result opens it.
				case UUService.MSG_TO_ACTIVITY_ENCO :
					list = Tool.http_data;
					List<List<String>> list_adapter_enco = addList(list);
					DriverListAdapter adapter = new DriverListAdapter(DriverActivity.this, list_adapter_enco);
					driver_economy_list.setAdapter(adapter);
					
					img_driver_safe.setBackgroundResource(R.drawable.msg_group_off);
					layout_driver_economy.setBackgroundResource(R.drawable.msg_groupitem);
					driver_safe_value.setVisibility(View.GONE);
					if(driver_economy_value.isShown()){
						img_driver_economy.setBackgroundResource(R.drawable.msg_group_off);
						driver_economy_value.setVisibility(View.GONE);
					}else{
						img_driver_economy.setBackgroundResource(R.drawable.msg_group_on);
						driver_economy_value.setVisibility(View.VISIBLE);
					}
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					
					//安全驾驶和燃油驾驶只能点一次
					one_connectHttp = 0;
					
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					driverlistlayout.setVisibility(LinearLayout.VISIBLE);
					
					break;
				}
			}
			
			catch(
			NullPointerException e
			)
			{
				// Both catch blocks log and continue, so the handler keeps processing later
				// messages after a failed case.
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}catch(
			Exception e
			)
			{
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}
			
		}

	};

	/**
	 * 初始化界面布局元素控件
	 */
	private void findAllView() {
		// Must run after setContentView; it binds every view and attaches the shared listener to
		// the two buttons and two group headers.
		driverlistlayout = (LinearLayout) findViewById(R.id.driverlistlayout);
		nulltimelayout = (RelativeLayout) findViewById(R.id.nulltimelayout);
		
		btn_driver_backindex = (Button) findViewById(R.id.btn_driver_backindex);
		btn_driver_backindex.setOnClickListener(driverListener);
		btn_driver_refresh = (Button) findViewById(R.id.btn_driver_refresh);
		btn_driver_refresh.setOnClickListener(driverListener);
		layout_driver_safe = (RelativeLayout) findViewById(R.id.layout_driver_safe);
		layout_driver_safe.setOnClickListener(driverListener);
		layout_driver_economy = (RelativeLayout) findViewById(R.id.layout_driver_economy);
		layout_driver_economy.setOnClickListener(driverListener);
		
		img_driver_safe = (ImageView) findViewById(R.id.img_driver_safe);
		img_driver_economy = (ImageView) findViewById(R.id.img_driver_economy);
		driver_safe_value = (LinearLayout) findViewById(R.id.driver_safe_value);
		driver_economy_value = (LinearLayout) findViewById(R.id.driver_economy_value);
		
		img_triver_pointer1 = (ImageView) findViewById(R.id.img_triver_pointer1);
		img_triver_pointer2 = (ImageView) findViewById(R.id.img_triver_pointer2);
		txt_driver_value1 = (TextView) findViewById(R.id.txt_driver_value1);
		txt_driver_value2 = (TextView) findViewById(R.id.txt_driver_value2);
		driver_safe_txt = (TextView) findViewById(R.id.driver_safe_txt);
		driver_enco_txt = (TextView) findViewById(R.id.driver_enco_txt);
		driver_economy_list = (ListView) findViewById(R.id.driver_economy_list);//燃油驾驶
		driver_safe_list = (ListView) findViewById(R.id.driver_safe_list);//安全驾驶
		time_driver_safe = (TextView) findViewById(R.id.time_driver_safe);
		time_driver_economy = (TextView) findViewById(R.id.time_driver_economy);
	}
	
	/**
	 * Becomes 1 when the first economy query is issued. It returns to 0 only on
	 * HTTP_CONNECT_ENCO_FAIL or when a tap finds no stored day.
	 */
	private int click_state = 0;
	/**
	 * 1 while an economy query is outstanding; economy taps are ignored until a result or a
	 * failure resets it.
	 */
	private int one_connectHttp =0;
	
	/**
	 * 解析安全驾驶解析成安卓适配器
	 */
	 public List<List<String>> addList(List<Map<String, Object>> lm)  {
		 List<String> list_adapter = new ArrayList<String>();
 		 List<String> list_adapter_value = new ArrayList<String>();
 		 List<List<String>> list_data = new ArrayList<List<String>>();
 		 String alarm_name = "";
		 
 		//安全驾驶和燃油驾驶都有数据
		if(lm.size()!=0){
			SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(DriverActivity.this); 
			sPreferences.getString("car_id", "");
			// 取list集合最后一个
			map = lm.get(lm.size() - 1);
			if(map!=null){
	    		if(function.equals("safeDriving")){
	    			Log.i(TAG,"-------------"+map.get("safeScore"));
	    			// A score equal to the text "null" leaves all score views untouched, but the
	    			// alarm rows are still built.
	    			if(!map.get("safeScore").equals("null")){
	    				driver_safe_txt.setVisibility(TextView.GONE);
						driver_safe_list.setVisibility(ListView.VISIBLE);
						 
						// Negative scores are clamped. For example, -5 is shown as "0" with grade
						// D and falls in the red band.
						if(Integer.valueOf(map.get("safeScore").toString())<0){
		        			safe_score = "0";
		        			safe_mark = "D";
		        		}else{
		        			safe_mark = map.get("safeMark").toString();
		        			safe_score = map.get("safeScore").toString();	
		        		}
						
						// Any grade other than A, B or C, including a blank one, gets the D
						// pointer.
						if(safe_mark.trim().equals("A")){
		        			img_triver_pointer1.setBackgroundResource(R.drawable.driver_pointer_a);
		        		}else if(safe_mark.trim().equals("B")){
		        			img_triver_pointer1.setBackgroundResource(R.drawable.driver_pointer_b);
		        		}else if(safe_mark.trim().equals("C")){
		        			img_triver_pointer1.setBackgroundResource(R.drawable.driver_pointer_c);
		        		}else{
		        			img_triver_pointer1.setBackgroundResource(R.drawable.driver_pointer_d);
		        		}
						
		        		txt_driver_value1.setText(safe_score);
		        		
		        		// Colour bands: 47 is green, 40 is rgb(255,255,0), 25 is R.color.yellow,
		        		// and 10 is red. A score of exactly 50 is coloured green and also hits the
		        		// check below.
		        		int s_score = Integer.valueOf(safe_score);
		        		if(s_score>=45){
		    				txt_driver_value1.setTextColor(getResources().getColor(R.color.green));
		    			}else if(s_score>=35){
		    				txt_driver_value1.setTextColor(Color.rgb(255, 255, 0));
		    			}else if(s_score>=20){
		    				txt_driver_value1.setTextColor(getResources().getColor(R.color.yellow));
		    			}else{
		    				txt_driver_value1.setTextColor(getResources().getColor(R.color.red));
		    			}
		        		
		        		// 如果分数为50，则显示暂未征集评分信息
		        		if(s_score==50){
		        			driver_safe_txt.setVisibility(TextView.VISIBLE);
							driver_safe_list.setVisibility(ListView.GONE);
		        		}
	    			}
	    				
	    		}else if(function.equals("encoDriving")){
	    			// Mirrors the safe branch using the encoScore and encoMark keys and the second
	    			// score and pointer views.
	    			if(!map.get("encoScore").equals("null")){
	    				driver_enco_txt.setVisibility(TextView.GONE);
	    				driver_economy_list.setVisibility(ListView.VISIBLE);
	    				
	    				if(Integer.valueOf(map.get("encoScore").toString())<0){
		        			enco_score = "0";
		        			enco_mark = "D";
		        		}else{
		        			enco_score = map.get("encoScore").toString();
				        	enco_mark = map.get("encoMark").toString();
		        		}
						
						
						
						if(enco_mark.trim().equals("A")){
		        			img_triver_pointer2.setBackgroundResource(R.drawable.driver_pointer_a);
		        		}else if(enco_mark.trim().equals("B")){
		        			img_triver_pointer2.setBackgroundResource(R.drawable.driver_pointer_b);
		        		}else if(enco_mark.trim().equals("C")){
		        			img_triver_pointer2.setBackgroundResource(R.drawable.driver_pointer_c);
		        		}else{
		        			img_triver_pointer2.setBackgroundResource(R.drawable.driver_pointer_d);
		        		}

						txt_driver_value2.setText(enco_score);
		        		
		        		int e_score = Integer.valueOf(enco_score);
		        		if(e_score>=45){
		    				txt_driver_value2.setTextColor(getResources().getColor(R.color.green));
		    			}else if(e_score>=35){
		    				txt_driver_value2.setTextColor(Color.rgb(255, 255, 0));
		    			}else if(e_score>=20){
		    				txt_driver_value2.setTextColor(getResources().getColor(R.color.yellow));
		    			}else{
		    				txt_driver_value2.setTextColor(getResources().getColor(R.color.red));
		    			}
		        		
		        		// 如果分数为50，则显示暂未征集评分信息
		        		if(e_score==50){
		        			driver_enco_txt.setVisibility(TextView.VISIBLE);
		        			driver_economy_list.setVisibility(ListView.GONE);
		        		}
	    			}
				}
				
			}
			
			// 获取map里的键为alam_types的键值，因为里面是一个数组与其他键值不同
			List<Map<String, Long>> alarmType_list = (List<Map<String, Long>>) map
					.get("alarm_types");
			long lowVoltageCount = 0, towingCount = 0, speedingCount = 0;
			long highEctCount = 0, suddenAccelCount = 0, suddenDecelCount = 0;
			long idlingSpeedCount = 0, emissionsCount = 0, fastRpmCount = 0;
			long highRpmTime = 0, idlingTime = 0, speedingTime = 0;
			long fatigueDrivingCount = 0, fatigueTime = 0, plugCount = 0;
			long quickChangeLineCount = 0, sharpTurnCount = 0;
			// Codes 0–8, 12 and 14–16 each add one to a counter. Codes 9, 10, 11 and 13 add their
			// alarmTime to a running total. Any other code is ignored.
			for (int i = 0; i < alarmType_list.size(); i++) {
				switch (Integer.parseInt(alarmType_list.get(i).get("alarmType")
						.toString())) {
				case 0:
					lowVoltageCount++;
					getString(R.string.msg_low_voltage);
					break;
				case 1:
					towingCount++;
					getString(R.string.msg_towing);
					break;
				case 2:
					speedingCount++;
					getString(R.string.msg_speeding);
					break;
				case 3:
					highEctCount++;
					getString(R.string.msg_high_ect);
					break;
				case 4:
					suddenAccelCount++;
					getString(R.string.msg_sudden_accelerating);
					break;
				case 5:
					suddenDecelCount++;
					getString(R.string.msg_sudden_decelerating);
					break;
				case 6:
					idlingSpeedCount++;
					getString(R.string.msg_idling_speed);
					break;
				case 7:
					emissionsCount++;
					getString(R.string.msg_emissions);
					break;
				case 8:
					fastRpmCount++;
					getString(R.string.msg_fast_rpm);
					break;
				case 9:
					highRpmTime = highRpmTime
							+ alarmType_list.get(i).get("alarmTime");
					getString(R.string.driver_high_rpm_time);
					break;
				case 10:
					idlingTime = idlingTime
							+ alarmType_list.get(i).get("alarmTime");
					getString(R.string.driver_ldling_time);
					break;
				case 11:
					speedingTime = speedingTime
							+ alarmType_list.get(i).get("alarmTime");
					getString(R.string.driver_speeding_time);
					break;
				case 12:
					fatigueDrivingCount++;
					getString(R.string.msg_fatigue_driving);
					break;
				case 13:
					fatigueTime = fatigueTime
							+ alarmType_list.get(i).get("alarmTime");
					getString(R.string.driver_fatigue_time);
					break;
				case 14:
					plugCount++;
					getString(R.string.msg_plug);
					break;
				case 15:
					quickChangeLineCount++;
					getString(R.string.msg_quick_change_line);
					break;
				case 16:
					sharpTurnCount++;
					getString(R.string.msg_sharp_turn_alarm);
					break;
				}
			}
			// 组合车辆信息
			if (lowVoltageCount != 0) {
				alarm_name = getString(R.string.msg_low_voltage);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(lowVoltageCount)+" "+getString(R.string.driver_times));
				
			}
			if (towingCount != 0) {
				alarm_name = getString(R.string.msg_towing);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(towingCount)+" "+getString(R.string.driver_times));
			}
			if (speedingCount != 0) {
				alarm_name = getString(R.string.msg_speeding);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(speedingCount)+" "+getString(R.string.driver_times));
			}
			if (highEctCount != 0) {
				alarm_name = getString(R.string.msg_high_ect);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(highEctCount)+" "+getString(R.string.driver_times));
			}
			if (suddenAccelCount != 0) {
				alarm_name = getString(R.string.msg_sudden_accelerating);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(suddenAccelCount)+" "+getString(R.string.driver_times));
			}
			if (suddenDecelCount != 0) {
				alarm_name = getString(R.string.msg_sudden_decelerating);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(suddenDecelCount)+" "+getString(R.string.driver_times));
			}
			if (idlingSpeedCount != 0) {
				alarm_name = getString(R.string.msg_idling_speed);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(idlingSpeedCount)+" "+getString(R.string.driver_times));
			}
			if (emissionsCount != 0) {
				alarm_name = getString(R.string.msg_emissions);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(emissionsCount)+" "+getString(R.string.driver_times));
			}
			if (fastRpmCount != 0) {
				alarm_name = getString(R.string.msg_fast_rpm);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(fastRpmCount)+" "+getString(R.string.driver_times));
			}
			if (highRpmTime != 0) {
				alarm_name = getString(R.string.driver_high_rpm_time);
				list_adapter.add(alarm_name);
				// 设置提醒显示内容
				long hms = highRpmTime;
				// alarmTime is treated as milliseconds, and milliseconds are dropped from the
				// display. Years (365 days), months (30 days) and days are folded back into hours,
				// so the row shows total hours:min:sec without zero padding. Example: 90,061,000
				// ms gives 90,061 s, which is 1 day and 3,661 s, so 1 h 1 min 1 s; hours become 25
				// and the row reads "25:1:1".
				long mSec = hms % 1000;
				hms /= 1000;
				long year = hms / (60 * 60 * 24 * 365);
				hms -= year * 60 * 60 * 24 * 365;
				long month = hms / (60 * 60 * 24 * 30);
				hms -= month * 60 * 60 * 24 * 30;
				long day = hms / (60 * 60 * 24);
				hms -= day * 60 * 60 * 24;
				long hour = hms / 3600;
				hms -= 3600 * hour;
				long min = hms / 60;
				hms -= min * 60;
				long sec = hms;
				Log.i(TAG,"----------------" + year + "年" + month + "月" + day
						+ "天" + hour + "小时" + min + "分钟" + sec + "秒" + mSec
						+ "毫秒");
				hour += year * 365 * 24 + month * 30 * 24 + day * 24;
				list_adapter_value.add(String.valueOf(hour) + ":"
						+ min + ":" + sec);
			}
			if (idlingTime != 0) {
				alarm_name = getString(R.string.driver_ldling_time);
				list_adapter.add(alarm_name);
				// 设置提醒显示内容
				long hms = idlingTime;
				// Same conversion as the high-rpm row; for example, 3,725,000 ms becomes "1:2:5".
				long mSec = hms % 1000;
				hms /= 1000;
				long year = hms / (60 * 60 * 24 * 365);
				hms -= year * 60 * 60 * 24 * 365;
				long month = hms / (60 * 60 * 24 * 30);
				hms -= month * 60 * 60 * 24 * 30;
				long day = hms / (60 * 60 * 24);
				hms -= day * 60 * 60 * 24;
				long hour = hms / 3600;
				hms -= 3600 * hour;
				long min = hms / 60;
				hms -= min * 60;
				long sec = hms;
				Log.i(TAG,"----------------" + year + "年" + month + "月" + day
						+ "天" + hour + "小时" + min + "分钟" + sec + "秒" + mSec
						+ "毫秒");
				hour += year * 365 * 24 + month * 30 * 24 + day * 24;
				list_adapter_value.add(String.valueOf(hour) + ":"
						+ min + ":" + sec);
			}
			if (speedingTime != 0) {
				alarm_name = getString(R.string.driver_speeding_time);
				list_adapter.add(alarm_name);
				// 设置提醒显示内容
				long hms = speedingTime;
				long mSec = hms % 1000;
				hms /= 1000;
				long year = hms / (60 * 60 * 24 * 365);
				hms -= year * 60 * 60 * 24 * 365;
				long month = hms / (60 * 60 * 24 * 30);
				hms -= month * 60 * 60 * 24 * 30;
				long day = hms / (60 * 60 * 24);
				hms -= day * 60 * 60 * 24;
				long hour = hms / 3600;
				hms -= 3600 * hour;
				long min = hms / 60;
				hms -= min * 60;
				long sec = hms;
				Log.i(TAG,"----------------" + year + "年" + month + "月" + day
						+ "天" + hour + "小时" + min + "分钟" + sec + "秒" + mSec
						+ "毫秒");
				hour += year * 365 * 24 + month * 30 * 24 + day * 24;
				list_adapter_value.add(String.valueOf(hour) + ":"
						+ min + ":" + sec);
			}
			if (fatigueDrivingCount != 0) {
				alarm_name = getString(R.string.msg_fatigue_driving);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(fatigueDrivingCount)+" "+getString(R.string.driver_times));
			}
			if (fatigueTime != 0) {
				alarm_name = getString(R.string.driver_fatigue_time);
				list_adapter.add(alarm_name);
				// 设置提醒显示内容
				long hms = fatigueTime;
				long mSec = hms % 1000;
				hms /= 1000;
				long year = hms / (60 * 60 * 24 * 365);
				hms -= year * 60 * 60 * 24 * 365;
				long month = hms / (60 * 60 * 24 * 30);
				hms -= month * 60 * 60 * 24 * 30;
				long day = hms / (60 * 60 * 24);
				hms -= day * 60 * 60 * 24;
				long hour = hms / 3600;
				hms -= 3600 * hour;
				long min = hms / 60;
				hms -= min * 60;
				long sec = hms;
				Log.i(TAG,"----------------" + year + "年" + month + "月" + day
						+ "天" + hour + "小时" + min + "分钟" + sec + "秒" + mSec
						+ "毫秒");
				hour += year * 365 * 24 + month * 30 * 24 + day * 24;
				list_adapter_value.add(String.valueOf(hour) + ":"
						+ min + ":" + sec);
			}
			if (plugCount != 0) {
				alarm_name = getString(R.string.msg_plug);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(plugCount)+" "+getString(R.string.driver_times));
			}
			if (quickChangeLineCount != 0) {
				alarm_name = getString(R.string.msg_quick_change_line);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(quickChangeLineCount)+" "+getString(R.string.driver_times));
			}
			if (sharpTurnCount != 0) {
				alarm_name = getString(R.string.msg_sharp_turn_alarm);
				list_adapter.add(alarm_name);
				list_adapter_value.add(String.valueOf(sharpTurnCount)+" "+getString(R.string.driver_times));
			}
			
			// When no alarm total is non-zero, a blank row keeps the two lists non-empty and the
			// same length.
			if(list_adapter.size()==0){
				list_adapter.add("");
				list_adapter_value.add("");
			}
			
			list_data.add(list_adapter);
			list_data.add(list_adapter_value);
			
			return list_data;
		}else{
			list_adapter.add("");
			list_adapter_value.add("");
				
			list_data.add(list_adapter);
			list_data.add(list_adapter_value);
			return list_data;
		}
	}
	            
	/**
	 * 获取当前onCreate程序的单例对象
	 * 
	 * @return DriverActivity
	 */
	public static DriverActivity getDriverActivity() {
		// Holds the instance stored in onCreate, and is null before that and after onDestroy.
		return driverActivity;
	}

	/**
	 * 设置当前onCreate对象的单例对象
	 */
	public void setDriverActivity(DriverActivity da) {
		// An instance method that writes the static field shared by all instances.
		driverActivity = da;
	}

	/**
	 * Turns each broadcast into a handler message. A missing "update" extra becomes 0, which
	 * reaches a case only if one of the constants equals 0.
	 */
	BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DRIVER_REFRESH_BROADCAST)) {
				Message msg = new Message();

				msg.what = intent.getIntExtra("update", 0);
				// The message is queued, so the handler runs after onReceive returns, in the order
				// the broadcasts arrived.
				login_http_hand.sendMessage(msg);
			}
		}
	};

	
	@Override
	protected void onDestroy() {
		// Unregistered first so no broadcast reaches the handler while the views are being torn
		// down.
		unregisterReceiver(onRecBroadCast);
		setDriverActivity(null); //清空单例
		// The service is paused through UUService.pauseService with this activity as the context.
		UUService.pauseService(this);
		// Closes a wait screen that no handler case closed, so it does not outlive this activity.
		if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
			IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		}
		super.onDestroy();
	}

}
