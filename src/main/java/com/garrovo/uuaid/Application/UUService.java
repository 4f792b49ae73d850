/*
 * Runs the app's background network work as a started Android service: each startService intent
 * carries an Act_Type code, onStart turns it into a request on the single http_conn, and replies
 * come back to login_http_hand as Messages whose what is the same code. The handler reads the
 * result code in the message's "IDorIntel" extra, compares the newest row of Tool.http_data with
 * the stored last_drivertime, and broadcasts an "update" code to the matching screen. The login,
 * version check, download and install steps share the m_b* flags, which decide whether a stop
 * request runs now or waits for the upgrade to finish. doSchedule keeps a 60-second poll alive on
 * a Timer until onDestroy cancels it.
 */
package com.garrovo.uuaid.Application;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.garrovo.uuaid.CurrentPositionActivity;
import com.garrovo.uuaid.DriverActivity;
import com.garrovo.uuaid.ExmaActivity;
import com.garrovo.uuaid.Global_data;
import com.garrovo.uuaid.GoogleMapActivity;
import com.garrovo.uuaid.IndexActivity;
import com.garrovo.uuaid.MainState;
import com.garrovo.uuaid.MsgActivity;
import com.garrovo.uuaid.R;
import com.garrovo.uuaid.TripActivity;
import com.garrovo.uuaid.UpgradingDialog;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onBind returns null, so the service can only be started, never bound. Callers reach a running
 * instance through the static u_service or by sending intents.
 */
public class UUService extends Service {
	private static final String TAG = "UUService";
	/**
	 * One connection object per service instance, shared by every request type and by the Timer
	 * thread in doSchedule.
	 */
	HttpConnection http_conn = new HttpConnection();
	/**
	 * message类型定义
	 * 
	 */
	// >0 http连接中
	public static final int HTTP_SERVICE_MEG_LOGIN = 1;
	/**
	 * Codes 1 to 25 are used in two places: as the Act_Type extra that onStart switches on, and as
	 * the Message.what that login_http_hand switches on. The same number therefore names both a
	 * request and its reply.
	 */
	public static final int HTTP_SERVICE_MEG_VERSION = 2;
	public static final int HTTP_SERVICE_MEG_DOWNLOAD = 3;
	public static final int HTTP_SERVICE_MEG_DOWNLOAD_RESULT = 4;

	public static final int HTTP_SERVICE_MEG_EXMA = 5;
	public static final int HTTP_SERVICE_MEG_REFRESH_EXMA = 6;

	public static final int HTTP_SERVICE_MEG_MSG = 7;
	public static final int HTTP_SERVICE_MEG_REFRESH_MSG = 8;

	public static final int HTTP_SERVICE_MEG_DRIVER = 9;
	public static final int HTTP_SERVICE_MEG_REFRESH_DRIVER = 10;

	public static final int HTTP_SERVICE_MEG_TRIPREPORT = 11;
	public static final int HTTP_SERVICE_MEG_REFRESH_TRIPREPORT = 12;

	public static final int HTTP_SERVICE_MEG_CURRENTPOSITION = 13;
	public static final int HTTP_SERVICE_MEG_REFRESH_CURRENTPOSITION = 14;

	public static final int HTTP_SERVICE_MEG_RELOGIN = 15;

	public static final int HTTP_SERVICE_MEG_GET_CARFILE = 16;

	public static final int HTTP_SERVICE_MEG_REFRESH_MSG_GZ = 17;// 告警信息刷新
	public static final int HTTP_SERVICE_MEG_REFRESH_MSG_JQ = 18;// 校情信息刷新
	public static final int HTTP_SERVICE_MEG_REFRESH_MSG_BY = 19;// 保养信息刷新

	public static final int HTTP_SERVICE_MEG_LOGIN_STOP = 20;// 停止登录进程

	public static final int HTTP_SERVICE_MEG_GOOGLEMAP = 21;
	public static final int HTTP_SERVICE_MEG_REFRESH_GOOGLEMAP = 22;

	public static final int HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW = 23;
	public static final int HTTP_SERVICE_MEG_INDEX = 24;

	public static final int HTTP_SERVICE_MEG_SERVER = 25;

	// 登录后Handler表状态标识
	// =0 网络连接
	public static final int HTTP_CONNECT_SUC = 151; // 网络连接成功
	/**
	 * Codes 151 to 154 are result values carried in the "IDorIntel" extra. They are also forwarded
	 * unchanged as the "update" extra of the screen broadcasts.
	 */
	public static final int HTTP_REFRESH_CONNECT_FAIL = 152; // 网络连接失败
	public static final int HTTP_CONNECT_FAIL = 153; // 网络连接失败
	public static final int HTTP_CONNECT_ENCO_FAIL = 154; // 解密失败
	// =1 数据连接
	public static final int MSG_GET_REMINDERS_BY_USER = 92; // 首页短信信息
	/**
	 * These two values are the only ones the HTTP_SERVICE_MEG_INDEX case forwards to the index
	 * screen. Any other IDorIntel value produces a broadcast with no "update" extra.
	 */
	public static final int MSG_GET_LASTTIME = 91; // 首页点火信息

	/**
	 * Each screen gets six codes from the handler. REFRESH_* codes belong to the refresh replies
	 * and plain *_HTTP_* codes to the first-entry replies. SUC means a new newest time, CANCEL
	 * means the same time as last_drivertime, and FAIL means an empty result.
	 */
	public static final int EXMA_HTTP_REFRESH_SUC = 101; // EXMA刷新数据连接成功
	public static final int EXMA_HTTP_REFRESH_FAIL = 102; // EXMA刷新数据连接失败
	public static final int EXMA_HTTP_REFRESH_CANCEL = 103; // EXMA刷新取消（数据无更新）
	public static final int EXMA_HTTP_SUC = 104; // EXMA进入界面数据连接成功
	public static final int EXMA_HTTP_FAIL = 105; // EXMA进入界面数据连接失败
	public static final int EXMA_HTTP_CANCEL = 106; // EXMA进入界面取消（无数据更新）
	public static final int MSG_TO_EXMA = 107;
	public static final int MSG_TO_EXMA_MAL = 108;
	public static final int MSG_TO_MAL = 109;

	public static final int MSG_HTTP_REFRESH_SUC = 111; // msg刷新数据连接成功
	public static final int MSG_HTTP_REFRESH_FAIL = 112; // msg刷新数据连接失败
	public static final int MSG_HTTP_REFRESH_CANCEL = 113; // msg刷新取消（数据无更新）
	public static final int MSG_HTTP_SUC = 114; // msg进入界面数据连接成功
	public static final int MSG_HTTP_FAIL = 115; // msg进入界面数据连接失败
	public static final int MSG_HTTP_CANCEL = 116; // msg进入界面取消（无数据更新）

	public static final int DRIVER_HTTP_REFRESH_SUC = 121; // DRIVER刷新数据连接成功
	public static final int DRIVER_HTTP_REFRESH_FAIL = 122; // DRIVER刷新数据连接失败
	public static final int DRIVER_HTTP_REFRESH_CANCEL = 123; // DRIVER刷新取消（数据无更新）
	public static final int DRIVER_HTTP_SUC = 124; // DRIVER进入界面数据连接成功
	public static final int DRIVER_HTTP_FAIL = 125; // DRIVER进入界面数据连接失败
	public static final int DRIVER_HTTP_CANCEL = 126; // DRIVER进入界面取消（无数据更新）
	public static final int MSG_TO_ACTIVITY_SAFE = 127;
	public static final int MSG_TO_ACTIVITY_ENCO = 128;

	public static final int TRIPREPORT_HTTP_REFRESH_SUC = 131; // TRIPREPORT刷新数据连接成功
	public static final int TRIPREPORT_HTTP_REFRESH_FAIL = 132; // TRIPREPORT刷新数据连接失败
	public static final int TRIPREPORT_HTTP_REFRESH_CANCEL = 133; // TRIPREPORT刷新取消（数据无更新）
	public static final int TRIPREPORT_HTTP_SUC = 134; // TRIPREPORT进入界面数据连接成功
	public static final int TRIPREPORT_HTTP_FAIL = 135; // TRIPREPORT进入界面数据连接失败
	public static final int TRIPREPORT_HTTP_CANCEL = 136; // TRIPREPORT进入界面取消（无数据更新）
	public static final int MSG_GET_LATEST_TRIP_DATA = 137;
	public static final int MSG_REFRESH_LATEST_TRIP_DATA = 138;
	public static final int MSG_TO_TRIP_WEEK = 139;
	public static final int MSG_TO_TRIP_WEEK_FAIL = 140;
	public static final int TRIPREPORT_DIALOG_TO_OK = 130;

	public static final int CURRENTPOSITION_HTTP_REFRESH_SUC = 141; // CURRENTPOSITION刷新数据连接成功
	public static final int CURRENTPOSITION_HTTP_REFRESH_FAIL = 142; // CURRENTPOSITION刷新数据连接失败
	public static final int CURRENTPOSITION_HTTP_REFRESH_CANCEL = 143; // CURRENTPOSITION刷新取消（数据无更新）
	public static final int CURRENTPOSITION_HTTP_SUC = 144; // CURRENTPOSITION进入界面数据连接成功
	public static final int CURRENTPOSITION_HTTP_FAIL = 145; // CURRENTPOSITION进入界面数据连接失败
	public static final int CURRENTPOSITION_HTTP_CANCEL = 146; // CURRENTPOSITION进入界面取消（无数据更新）
	public static final int MSG_GET_LATEST_GPS_DATA = 147;
	public static final int MSG_REFRESH_LATEST_GPS_DATA = 148;

	public static final int MSG_HTTP_REFRESH_SUC_GZ = 161; // GZ刷新数据连接成功
	public static final int MSG_HTTP_REFRESH_FAIL_GZ = 162; // GZ刷新数据连接失败
	public static final int MSG_HTTP_REFRESH_CANCEL_GZ = 163; // GZ刷新取消（数据无更新）
	public static final int MSG_HTTP_REFRESH_SUC_JQ = 164; // JQ刷新数据连接成功
	public static final int MSG_HTTP_REFRESH_FAIL_JQ = 165; // JQ刷新数据连接失败
	public static final int MSG_HTTP_REFRESH_CANCEL_JQ = 166; // JQ刷新取消（数据无更新）

	/**
	 * These values repeat 161 to 166 of the GZ and JQ codes. Receivers can tell them apart only by
	 * the broadcast action: MsgActivity's action for GZ and JQ, GoogleMapActivity's for these.
	 */
	public static final int GOOGLEMAP_HTTP_REFRESH_SUC = 161; // GOOGLEMAP刷新数据连接成功
	public static final int GOOGLEMAP_HTTP_REFRESH_FAIL = 162; // GOOGLEMAP刷新数据连接失败
	public static final int GOOGLEMAP_HTTP_REFRESH_CANCEL = 163; // GOOGLEMAP刷新取消（数据无更新）
	public static final int GOOGLEMAP_HTTP_SUC = 164; // GOOGLEMAP进入界面数据连接成功
	public static final int GOOGLEMAP_HTTP_FAIL = 165; // GOOGLEMAP进入界面数据连接失败
	public static final int GOOGLEMAP_HTTP_CANCEL = 166; // GOOGLEMAP进入界面取消（无数据更新）
	public static final int GOOGLEMAP_GET_LATEST_GPS_DATA = 167;
	public static final int GOOGLEMAP_REFRESH_LATEST_GPS_DATA = 168;

	/**
	 * 167 and 168 also equal GOOGLEMAP_GET_LATEST_GPS_DATA and GOOGLEMAP_REFRESH_LATEST_GPS_DATA,
	 * so the meaning again depends on which broadcast action carries the value.
	 */
	public static final int MSG_HTTP_REFRESH_SUC_BY = 167; // BY刷新数据连接成功
	public static final int MSG_HTTP_REFRESH_FAIL_BY = 168; // BY刷新数据连接失败
	public static final int MSG_HTTP_REFRESH_CANCEL_BY = 169; // BY刷新取消（数据无更新）
	public static final int MSG_TO_ALARM = 170;

	// USERSERVICE
	public static final int SERVICE_START = 171;

	/**
	 * SERVICE_START has the same value, 171, but it is read as an Act_Type in onStart. This value
	 * travels as an "update" extra to MsgActivity, so the two channels do not collide.
	 */
	public static final int MSG_TO_ALARM_WEEK = 171;
	public static final int MSG_TO_STARTTIME = 172;
	public static final int MSG_TO_MALFUNCTION = 173;
	public static final int MSG_TO_GET_GPSDATA = 174;
	public static final int MSG_DIALOG_TOUI = 175;

	/**
	 * Written by onStart and also by the Timer thread in doSchedule, each time from the "car_id"
	 * preference. The latest read wins.
	 */
	String carID = "";
	/** 服务操作消息定义 */
	public static final int ACTION_SERVICE_MEG_STOP = 50;
	/**
	 * Service actions 50 to 52 arrive as Act_Type in onStart. ACTION_SERVICE_MEG_STOP is also
	 * posted to login_http_hand as a delayed what code to finish a deferred stop.
	 */
	public static final int ACTION_SERVICE_MEG_INSTALL = 51;
	public static final int ACTION_SERVICE_MEG_DOWNLOAD_ABORT = 52;
	
	/**
	 * Static handle to the latest created instance, set in onCreate and on SERVICE_START. It stays
	 * null until the first onCreate.
	 */
	static UUService u_service = null;
	private SharedPreferences sPreferences;
	private Global_data m_Globaldata;
	
	/**
	 * Created in onCreate from the Application and used only for downloadNewVersion and
	 * downloadAbort. The comparison in the VERSION case goes through the static
	 * VersionControl.currentIsLatest.
	 */
	private VersionControl m_VersionControl;
	/** 在线版本信息 */
	private JSONObject m_VersionObject = null;
	/** 升级标识 */
	private boolean  m_bUpgrade = false;
	/** 停止登录标识 */
	private boolean  m_bStopLogon = false;
	/** 安装包绝对路径 */
	private String m_apkPath = null;
	/** 正在下载升级标识 */
	private boolean m_bIsUpgrading = false;
	/** 等待服务停止标识 */
	private boolean m_bWaitToStop = false;
	/** 登陆失败错误代码 */
	private int m_nLoginErr = 0;
	
	@Override
	public void onCreate() {
		// Stores the instance and resets shared state before any onStart can run.
		super.onCreate();
		setUUService(this);
		m_VersionControl = new VersionControl(getApplication());
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A fresh service instance always starts logged out. Requests that need a session then go
		// through the relogin path until a login succeeds.
		HttpConnection.setIsLogin(false);
		// Clears any stop request left over from an earlier instance.
		m_bWaitToStop = false;
		// This cast requires the application object to be a Global_data. Otherwise onCreate throws
		// ClassCastException and the service never starts.
		m_Globaldata = (Global_data) getApplicationContext();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Every onStart is one command. Once its case finishes, the service stays alive until
		// stopSelf is called.
		super.onStart(intent, startId);
		try {
			// A start intent without extras leaves bun null. The next line then throws
			// NullPointerException, which the catch below only logs, so the command is ignored.
			Bundle bun = intent.getExtras();
			// A missing Act_Type defaults to 0, which is the pause case. An intent with extras but
			// no type therefore pauses the connection.
			int nType = bun.getInt("Act_Type", 0);
			
			// The car id is read again on every command, so a changed "car_id" preference applies
			// to the next request. An unset preference gives an empty string.
			carID = sPreferences.getString("car_id", ""); 
			// The getDayTravelLogDataNew parameters are built before the switch for every command.
			// Most data cases below send this same call and differ only in the label string given
			// to httpTest.
			byte[] b_param_gz = Tool.paramToByte("RemoteInterface",
						"getDayTravelLogDataNew", carID);
			switch (nType) {
			// Act_Type 0 is also what pauseService sends.
			case 0: // pause,断网
				http_conn.pauseConnect();
				break;
			case HTTP_SERVICE_MEG_LOGIN: // 登录
			{
				// A new login clears the stop-logon, wait-to-stop and upgrade flags. Stale values
				// would otherwise suppress or relabel the LOGIN reply broadcast.
				m_bStopLogon = false;
				m_bWaitToStop = false;
				m_bUpgrade = false;
				String s_user = bun.getString("s_user");
				String s_password = bun.getString("s_password");
				doLogin(s_user, s_password);
			}
				break;
			case HTTP_SERVICE_MEG_VERSION: // GET VERSION
				m_bWaitToStop = false;
				m_bUpgrade = false;
				// While a download is running the version check is skipped, so m_VersionObject is
				// not replaced in mid-download.
				if(!m_bIsUpgrading){
					// The check uses the same "server_address" preference as doLogin, set again
					// each time because other commands may have changed http_conn's URL.
					http_conn.SetServiceUrl(sPreferences.getString("server_address", ""));
					VersionControl.versionCheck(http_conn);
				}
				break;
			case HTTP_SERVICE_MEG_EXMA: // MSG EXMA
			{
				// The label names the reply path, here the first-entry Exma reply that
				// login_http_hand answers with the non-refresh EXMA codes.
				http_conn.httpTest(b_param_gz,
						"getDayTravelLogDataNew_begin_exma");
				Log.i(TAG, "-------------getDayTravelLogDataNew_begin_exma begin");
			}
				break;
			case HTTP_SERVICE_MEG_REFRESH_EXMA: // REFRESH EXMA
			{
				// Same parameters as the case above. Only the "_refresh_" label differs, so the
				// handler uses the REFRESH_* result codes.
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_refresh_exma");
				Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_exma begin");
			}
				break;
			case HTTP_SERVICE_MEG_MSG: // MSG MSG
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_msg");
				Log.i(TAG, "-------------getDayTravelLogDataNew_msg begin");
			}
				break;
			case HTTP_SERVICE_MEG_REFRESH_MSG: // REFRESH MSG
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_refresh_msg");
				Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_msg begin");
			}
				break;
			case HTTP_SERVICE_MEG_DRIVER: // MSG DRIVER
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_driver");
				Log.i(TAG, "-------------getDayTravelLogDataNew_driver begin");
			}
				break;
			case HTTP_SERVICE_MEG_REFRESH_DRIVER: // REFRESH DRIVER
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_refresh_driver");
				Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_driver begin");
			}
				break;
			case HTTP_SERVICE_MEG_TRIPREPORT: // TRIPREPORT
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_tripreport");
				Log.i(TAG, "-------------getDayTravelLogDataNew_tripreport begin");
			}
				break;
			case HTTP_SERVICE_MEG_REFRESH_TRIPREPORT: // REFRESH TRIPREPORT
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_refresh_tripreport");
				Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_tripreport begin");
			}
				break;
			case HTTP_SERVICE_MEG_CURRENTPOSITION: // CURRENTPOSITION
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_currentposition");
				Log.i(TAG, "-------------getDayTravelLogDataNew_currentposition begin");
			}
				break;
			case HTTP_SERVICE_MEG_REFRESH_CURRENTPOSITION: // REFRESH CURRENTPOSITION
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_refresh_currentposition");
				Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_currentposition begin");
			}
				break;
			case HTTP_SERVICE_MEG_RELOGIN: // 重新登录
			{
				m_bWaitToStop = false;
				m_bUpgrade = false;
				String s_reuser = bun.getString("s_user");
				String s_repassword = bun.getString("s_password");
				// i_flag is the request type to repeat once the relogin succeeds. The RELOGIN case
				// in login_http_hand reads it back.
				int i_flag = bun.getInt("i_flag");
				redoLogin(s_reuser, s_repassword, i_flag);
			}
				break;
			case HTTP_SERVICE_MEG_GET_CARFILE: // GET CARFILE
			{
				// getCarFile is sent with no arguments, so it does not depend on carID.
				byte[] b_param_analyze = Tool.paramToByte("RemoteInterface",
					"getCarFile", null);
				http_conn.httpTest(b_param_analyze, "getCarFile");
				Log.i(TAG, "-------------getCarFile begin");
			}
				break;
			case HTTP_SERVICE_MEG_REFRESH_MSG_GZ: // REFRESH GZ
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_refresh_msg_gz");
				Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_msg_gz begin");
			}
				break;
			case HTTP_SERVICE_MEG_REFRESH_MSG_JQ: // REFRESH JQ
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_refresh_msg_jq");
				Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_msg_jq begin");
			}
				break;
			case HTTP_SERVICE_MEG_REFRESH_MSG_BY: // REFRESH BY
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_refresh_msg_by");
				Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_msg_by begin");
			}
				break;
			case HTTP_SERVICE_MEG_LOGIN_STOP: // 停止登陆进程
				// Set before stopLogon so that a LOGIN reply arriving afterwards is not broadcast.
				m_bStopLogon = true;
				http_conn.stopLogon();
				break;
			case HTTP_SERVICE_MEG_GOOGLEMAP: // MSG GOOGLEMAP
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_googlemap");
				Log.i(TAG, "-------------getDayTravelLogDataNew_googlemap begin");
			}
				break;
			case HTTP_SERVICE_MEG_REFRESH_GOOGLEMAP: // REFRESH GOOGLEMAP
			{
				http_conn.httpTest(b_param_gz,
					"getDayTravelLogDataNew_refresh_googlemap");
				Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_googlemap begin");
			}
				break;
			case HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW: // MSG Index
			{
				// The flag goes to Global_data before the timer thread starts. onDestroy sets it
				// back to 0.
				m_Globaldata.setM_isGetLastTime(1);
				// 异步启动定时器
				new Thread(new Runnable() {

					@Override
					public void run() {
						// doSchedule runs on a new short-lived thread. The polling itself then
						// runs on the Timer's own thread.
						doSchedule();
					}
				}).start();

			}
				break;
			case HTTP_SERVICE_MEG_SERVER: // 判断URL,开始
			{
				// The URL comes from Global_data, not from preferences. This case can therefore
				// test a candidate server before it is saved.
				http_conn.SetServiceUrl(m_Globaldata.getM_strUrl());
				// Builds the same quoted user|password string as doLogin, with both parts empty,
				// so the argument is two pairs of quotes joined by a bar.
				String login_args = "\"" + "" + "\"|\"" + "" + "\"";
				byte[] b_param = Tool.paramToByte("RemoteInterface",
						"userLogin", login_args);
				// The "userLoginCheck" label asks for a connectivity check. The SERVER case in
				// login_http_hand forwards only HTTP_CONNECT_SUC or HTTP_CONNECT_FAIL from its
				// reply.
				http_conn.httpTest(b_param, "userLoginCheck");

				Log.i(TAG, "-------------开始检测URL");

			}
				break;
				
			case ACTION_SERVICE_MEG_STOP: 
				// A stop during a download is deferred: m_bWaitToStop is checked again when the
				// download result or the install finishes.
				if (m_bIsUpgrading){
					m_bWaitToStop = true;
				} 
				else {
					// When no download is running, the service stops at once and clears any
					// earlier deferred request.
					m_bWaitToStop = false;
					stopSelf();
				}
				break;
			case ACTION_SERVICE_MEG_INSTALL:
				// A path stored by DOWNLOAD_RESULT takes priority. Only when none is stored is the
				// intent's "Apk_Path" used, and with neither the install is skipped.
				if(null == m_apkPath){
					m_apkPath = bun.getString("Apk_Path");
					if(null == m_apkPath){
						break;
					}
				}
				// The upgrade dialog is closed before the system installer opens.
				UpgradingDialog.closeActivity();
				// ACTION_VIEW with the package-archive MIME type of the file URI opens the
				// platform's package installer for that file.
				Intent intent_install = new Intent(Intent.ACTION_VIEW);
				intent_install
						.setDataAndType(
								Uri
										.fromFile(new File(
												m_apkPath)),
								"application/vnd.android.package-archive");
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context,
				// which has no task of its own.
				intent_install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent_install);
				// The installer has taken over, so the download is aborted even if it has
				// finished.
				m_VersionControl.downloadAbort();
				// If a stop was deferred during the upgrade, it is posted now after 1000 ms. The
				// handler's STOP case checks m_bWaitToStop again before stopping.
				if(m_bWaitToStop)
					login_http_hand.sendEmptyMessageDelayed(ACTION_SERVICE_MEG_STOP, 1000);
				break;
			case ACTION_SERVICE_MEG_DOWNLOAD_ABORT:
				m_VersionControl.downloadAbort();
				break;
			case SERVICE_START:
				// Re-registers this instance as u_service without changing any other state.
				setUUService(this);
				break;
			default:
				// Unknown types are logged and ignored. That includes SERVICE_START-like values
				// not listed here and codes that only the handler uses.
				Log.i(TAG, "-------------不支持的服务类型：" + nType);
				break;
			}
		}catch(NullPointerException e){
			e.printStackTrace();
			// A failing command is logged and the service keeps running. The next intent starts
			// with the same field state.
			Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
		}

	}

	/**
	 * Points http_conn at the saved "server_address" and sends a userLogin call labelled
	 * "userLogin". The outcome is read in the HTTP_SERVICE_MEG_LOGIN case of login_http_hand.
	 */
	public void doLogin(String strUser, String strPassword) {

		SharedPreferences sPreferences_urls = PreferenceManager
				.getDefaultSharedPreferences(this);

		http_conn.SetServiceUrl(sPreferences_urls.getString("server_address",
				""));

		// Each credential is wrapped in double quotes and the two are joined by a bar, so user a
		// and password b become "a"|"b" with the quotes included.
		String login_args = "\"" + strUser + "\"|\"" + strPassword + "\"";
		byte[] b_param = Tool.paramToByte("RemoteInterface", "userLogin",
				login_args);
		// The LOGIN reply case records user_id and sets the broadcast state from
		// HttpConnection.getIsLogin().
		http_conn.httpTest(b_param, "userLogin");

		Log.i(TAG, "-------------开始登陆 + " + strUser);
	}

	/**
	 * Same login call as doLogin, but the label carries the request to resume, so the RELOGIN
	 * handler case can replay it.
	 */
	public void redoLogin(String strUser, String strPassword, int i_flag) {

		SharedPreferences sPreferences_urls = PreferenceManager
				.getDefaultSharedPreferences(this);
		// This only logs the stored "m_strUrls" value. The URL actually used is "server_address".
		Log.i(TAG, "-------------redoLogin m_strUrls = "
				+ sPreferences_urls.getString("m_strUrls", ""));
		http_conn.SetServiceUrl(sPreferences_urls.getString("server_address",
				""));

		String login_args = "\"" + strUser + "\"|\"" + strPassword + "\"";
		byte[] b_param = Tool.paramToByte("RemoteInterface", "userLogin",
				login_args);
		// The flag is appended in decimal, so a relogin for the index poll, i_flag 23, sends the
		// label "userReLogin_23".
		http_conn.httpTest(b_param, "userReLogin_" + String.valueOf(i_flag));

		Log.i(TAG, "-------------开始重新登陆 + " + strUser);
	}

	/**
	 * Created as a field while the service is being built on the main thread, so every message,
	 * including the delayed STOP, runs on that thread's looper.
	 */
	public Handler login_http_hand = new Handler() {

		// Every case finishes by broadcasting an intent or changing service state. Any exception
		// is logged, and super.handleMessage is always called afterwards.
		@Override
		public synchronized void handleMessage(Message msg) {
			try {
				// Local login and car-file states: 1 means success, 2 failure and 3 upgrade
				// needed. They are sent as "http_conn_state" and compared with m_nLoginErr.
				int i_state_SUC = 1;
				int i_state_FAIL = 2;
				int i_state_UP = 3;
				// Holds the preferences that store last_drivertime, user_id and the saved
				// credentials used for relogin.
				SharedPreferences sPreferences_time = PreferenceManager
						.getDefaultSharedPreferences(UUService.this);
				switch (msg.what) {
				case HTTP_SERVICE_MEG_RELOGIN: {
					// i_flag is the original request type that hit an expired session.
					int i_flag = msg.getData().getInt("i_flag");
					if (HttpConnection.getIsLogin()){
						// When the session is back, the original request is repeated by starting
						// the service again with Act_Type set to i_flag. The index poll is
						// excluded because the Timer sends its next request anyway.
						if(i_flag != HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW){
							Intent intent = new Intent(UUService.this,
									UUService.class);
							Bundle bundle = new Bundle();
							bundle.putInt("Act_Type", i_flag);
							intent.putExtras(bundle);
							startService(intent);
						}
						
					}
					else {
						// Relogin failed, so a message with what equal to i_flag and IDorIntel
						// HTTP_REFRESH_CONNECT_FAIL is posted after 500 ms. For example, i_flag 8
						// lands in the REFRESH_MSG case, which broadcasts
						// HTTP_REFRESH_CONNECT_FAIL to MsgActivity.
						Message msg_Relog = new Message();
						msg_Relog.what = i_flag;
						Bundle bun = new Bundle();
						bun.putInt("IDorIntel", HTTP_REFRESH_CONNECT_FAIL);
						msg_Relog.setData(bun);
						sendMessageDelayed(msg_Relog, 500);
					}

					break;
				}
				case HTTP_SERVICE_MEG_INDEX: { // 刷新
					
					// The broadcast is sent even when IDorIntel matches neither code, in which
					// case it has no "update" extra.
					Intent intent = new Intent(IndexActivity.INDEX_BROADCAST);
					if (msg.getData().getInt("IDorIntel") == MSG_GET_LASTTIME) { // 点火信息
						intent.putExtra("update", MSG_GET_LASTTIME);
					}
					if (msg.getData().getInt("IDorIntel") == MSG_GET_REMINDERS_BY_USER) { // 短信信息
						intent.putExtra("update", MSG_GET_REMINDERS_BY_USER);
					}
					sendBroadcast(intent);
					break;
				}
				case HTTP_SERVICE_MEG_SERVER: { // 刷新
					// The action is the literal string "SERVER_SERVICE_TO_BROADCAST", not a
					// constant from another class, so a receiver must register with the same text.
					Intent intent = new Intent("SERVER_SERVICE_TO_BROADCAST");
					if (msg.getData().getInt("IDorIntel") == HTTP_CONNECT_SUC){ // 网络连接成功
						intent.putExtra("update", HTTP_CONNECT_SUC);
					}
					
					if (msg.getData().getInt("IDorIntel") == HTTP_CONNECT_FAIL){ // 网络连接失败
						intent.putExtra("update", HTTP_CONNECT_FAIL);
					}
					sendBroadcast(intent);
					break;
				}
				
				case HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW: {
					
					// The index poll only refreshes the stored newest time. It sends no broadcast,
					// so screens learn of the change through their own later compare.
					if (msg.getData().getInt("IDorIntel") == HTTP_CONNECT_SUC){ // 网络连接成功
						// This case reads Tool.http_data_lasttime, while the other data cases read
						// Tool.http_data.
						if (Tool.http_data_lasttime.size() > 0){
							String time = Tool.http_data_lasttime.get(0).get(
									"time").toString();
							if (!time.equals(sPreferences_time.getString(
									"last_drivertime", ""))) {
								SharedPreferences.Editor editor_car = sPreferences_time.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						}
					}
					else if(msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN){ // 需要重新登录
						// Relogin uses the credentials saved as "suc_user" and "suc_pass". If none
						// are saved, both are empty strings.
						String s_user = sPreferences_time.getString("suc_user", "");
						String s_pass = sPreferences_time.getString("suc_pass", "");
						// Marking the session logged out here means the RELOGIN case later sees
						// the result of the new login, not the old state.
						HttpConnection.setIsLogin(false);
						Intent intent = new Intent(UUService.this,UUService.class);
						Bundle bundle = new Bundle();
						bundle.putInt("Act_Type",HTTP_SERVICE_MEG_RELOGIN);				
						bundle.putString("s_user", s_user);
						bundle.putString("s_password", s_pass);
						// Flag 23 makes the later RELOGIN case skip any replay, because the Timer
						// keeps polling on its own.
						bundle.putInt("i_flag", HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW);
						intent.putExtras(bundle);
						startService(intent);
					}
					else{
						Log.i(TAG, "-------------getDayTravelLogDataNewIndex网络连接失败。。。");
					}
	
					break;
				}
				case HTTP_SERVICE_MEG_MSG: // 短信请求返回
					// The variable named intent stays in scope for the rest of this switch. Later
					// cases therefore use distinct names such as intent_gz.
					Intent intent = new Intent(MsgActivity.MSG_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_CONNECT_FAIL) { // 重新连接
						intent.putExtra("update", HTTP_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else if (msg.getData().getInt("IDorIntel") == MSG_TO_ALARM) {
						intent.putExtra("update", MSG_TO_ALARM);
					} else if (msg.getData().getInt("IDorIntel") == MSG_TO_ALARM_WEEK) {
						intent.putExtra("update", MSG_TO_ALARM_WEEK);
					} else if (msg.getData().getInt("IDorIntel") == MSG_TO_STARTTIME) {
						intent.putExtra("update", MSG_TO_STARTTIME);
					} else if (msg.getData().getInt("IDorIntel") == MSG_TO_MALFUNCTION) {
						intent.putExtra("update", MSG_TO_MALFUNCTION);
					} else if (msg.getData().getInt("IDorIntel") == MSG_DIALOG_TOUI) {
						intent.putExtra("update", MSG_DIALOG_TOUI);
					} else {
						// A reply that is not one of the special codes is judged by its first row.
						// An equal time means nothing new, a different time means new data, and no
						// rows clears the baseline. For example, stored "A" and newest "B" gives
						// MSG_HTTP_SUC and stores "B", and a second "B" gives MSG_HTTP_CANCEL.
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							// last_drivertime is one key shared by every screen. A reply on one
							// screen moves the baseline the others compare against.
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent.putExtra("update", MSG_HTTP_CANCEL); // 取消刷新
							} else {
								intent.putExtra("update", MSG_HTTP_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							// An empty result clears the stored time, so the next non-empty reply
							// always counts as new. The commit is skipped when the value is
							// already empty.
							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent.putExtra("update", MSG_HTTP_FAIL); // 刷新失败
						}
					}

					sendBroadcast(intent);
					break;
				case HTTP_SERVICE_MEG_REFRESH_GOOGLEMAP: // googlemap刷新返回
					// Both Google map reply cases send on GOOGLEMAP_REFRESH_BROADCAST. Only the
					// result codes tell a refresh from a first entry.
					Intent intent_GOOGLEMAP = new Intent(
							GoogleMapActivity.GOOGLEMAP_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_REFRESH_CONNECT_FAIL) { // 重新连接
						intent_GOOGLEMAP.putExtra("update",
								HTTP_REFRESH_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_GOOGLEMAP.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else if (msg.getData().getInt("IDorIntel") == GOOGLEMAP_REFRESH_LATEST_GPS_DATA) { // 实时定位
						intent_GOOGLEMAP.putExtra("update",
								GOOGLEMAP_REFRESH_LATEST_GPS_DATA);
					} else {
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_GOOGLEMAP
										.putExtra("update", GOOGLEMAP_HTTP_REFRESH_CANCEL); // 取消刷新
							} else {
								intent_GOOGLEMAP
										.putExtra("update", GOOGLEMAP_HTTP_REFRESH_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_GOOGLEMAP
									.putExtra("update", GOOGLEMAP_HTTP_REFRESH_FAIL); // 刷新失败
						}
					}

					sendBroadcast(intent_GOOGLEMAP);
					break;
				case HTTP_SERVICE_MEG_GOOGLEMAP: // googlemap请求返回
					Intent intent_google = new Intent(
							GoogleMapActivity.GOOGLEMAP_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_CONNECT_FAIL) { // 重新连接
						intent_google.putExtra("update", HTTP_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_google
								.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else if (msg.getData().getInt("IDorIntel") == GOOGLEMAP_GET_LATEST_GPS_DATA) { // 实时定位
						intent_google.putExtra("update",
								GOOGLEMAP_GET_LATEST_GPS_DATA);
					} else {
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_google
										.putExtra("update", GOOGLEMAP_HTTP_CANCEL); // 取消刷新
							} else {
								intent_google
										.putExtra("update", GOOGLEMAP_HTTP_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_google
									.putExtra("update", GOOGLEMAP_HTTP_FAIL); // 刷新失败
						}
					}

					sendBroadcast(intent_google);
					break;
				// The GZ, JQ and BY replies all go to MsgActivity's broadcast. Their result codes
				// overlap the map codes, so each receiver must filter on its own action.
				case HTTP_SERVICE_MEG_REFRESH_MSG_GZ: // 告警请求返回
					Intent intent_gz = new Intent(
							MsgActivity.MSG_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_REFRESH_CONNECT_FAIL) { // 重新连接
						intent_gz.putExtra("update",
								HTTP_REFRESH_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_gz.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else {
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_gz.putExtra("update", MSG_HTTP_REFRESH_CANCEL_GZ); // 取消刷新
							} else {
								intent_gz.putExtra("update", MSG_HTTP_REFRESH_SUC_GZ); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_gz.putExtra("update", MSG_HTTP_REFRESH_FAIL_GZ); // 刷新失败
						}
					}

					sendBroadcast(intent_gz);
					break;
				case HTTP_SERVICE_MEG_REFRESH_MSG_JQ: // 校情请求返回
					Intent intent_jq = new Intent(
							MsgActivity.MSG_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_REFRESH_CONNECT_FAIL) { // 重新连接
						intent_jq.putExtra("update",
								HTTP_REFRESH_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_jq.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else {
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_jq.putExtra("update", MSG_HTTP_REFRESH_CANCEL_JQ); // 取消刷新
							} else {
								intent_jq.putExtra("update", MSG_HTTP_REFRESH_SUC_JQ); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_jq.putExtra("update", MSG_HTTP_REFRESH_FAIL_JQ); // 刷新失败
						}
					}

					sendBroadcast(intent_jq);
					break;
				case HTTP_SERVICE_MEG_REFRESH_MSG_BY: // 保养请求返回
					Intent intent_by = new Intent(
							MsgActivity.MSG_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_REFRESH_CONNECT_FAIL) { // 重新连接
						intent_by.putExtra("update",
								HTTP_REFRESH_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_by.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else {
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_by.putExtra("update", MSG_HTTP_REFRESH_CANCEL_BY); // 取消刷新
							} else {
								intent_by.putExtra("update", MSG_HTTP_REFRESH_SUC_BY); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_by.putExtra("update", MSG_HTTP_REFRESH_FAIL_BY); // 刷新失败
						}
					}

					sendBroadcast(intent_by);
					break;
				case HTTP_SERVICE_MEG_REFRESH_MSG: // msg刷新返回
				{
					Intent intent_refesh = new Intent(
							MsgActivity.MSG_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_REFRESH_CONNECT_FAIL) { // 重新连接
						intent_refesh
								.putExtra("update", HTTP_REFRESH_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_refesh
								.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else if (msg.getData().getInt("IDorIntel") == MSG_TO_GET_GPSDATA) {
						intent_refesh
								.putExtra("update", MSG_TO_GET_GPSDATA);
					} else {// 连接成功，获取返回数据
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_refesh
										.putExtra("update", MSG_HTTP_REFRESH_CANCEL); // 取消刷新
							} else {
								intent_refesh
										.putExtra("update", MSG_HTTP_REFRESH_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {
							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_refesh
									.putExtra("update", MSG_HTTP_REFRESH_FAIL); // 刷新失败
						}
					}
					sendBroadcast(intent_refesh);
				}
					break;
				case HTTP_SERVICE_MEG_EXMA: // exma请求返回
					Intent intent_exma = new Intent(
							ExmaActivity.EXMA_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_CONNECT_FAIL) { // 重新连接
						intent_exma.putExtra("update",
								HTTP_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_exma.putExtra("update",
								HTTP_SERVICE_MEG_RELOGIN);
					} else if (msg.getData().getInt("IDorIntel") == MSG_TO_EXMA) {
						intent_exma.putExtra("update", MSG_TO_EXMA);
					} else if (msg.getData().getInt("IDorIntel") == MSG_TO_EXMA_MAL) {
						intent_exma.putExtra("update", MSG_TO_EXMA_MAL);
					} else if (msg.getData().getInt("IDorIntel") == MSG_TO_MAL) {
						intent_exma.putExtra("update", MSG_TO_MAL);
					} else {
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_exma
										.putExtra("update", EXMA_HTTP_CANCEL); // 取消刷新
							} else {
								intent_exma
										.putExtra("update", EXMA_HTTP_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_exma
									.putExtra("update", EXMA_HTTP_FAIL); // 刷新失败
						}
					}

					sendBroadcast(intent_exma);
					break;
				case HTTP_SERVICE_MEG_REFRESH_EXMA: // exma刷新返回
				{
					Intent intent_refesh = new Intent(
							ExmaActivity.EXMA_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_REFRESH_CONNECT_FAIL) { // 重新连接
						intent_refesh
								.putExtra("update", HTTP_REFRESH_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_refesh.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else {// 连接成功，获取返回数据
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_refesh
										.putExtra("update", EXMA_HTTP_REFRESH_CANCEL); // 取消刷新
							} else {
								intent_refesh
										.putExtra("update", EXMA_HTTP_REFRESH_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();

								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_refesh.putExtra("update",
									EXMA_HTTP_REFRESH_FAIL); // 刷新失败
						}
					}
					sendBroadcast(intent_refesh);
				}
					break;
					
				case HTTP_SERVICE_MEG_DRIVER: // driver请求返回
					Intent intent_driver = new Intent(
							DriverActivity.DRIVER_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_CONNECT_FAIL) { // 重新连接
						intent_driver.putExtra("update",
								HTTP_CONNECT_FAIL);
					}  else if (msg.getData().getInt("IDorIntel") == HTTP_CONNECT_ENCO_FAIL) { // 解密失败
						intent_driver.putExtra("update",
								HTTP_CONNECT_ENCO_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_driver.putExtra("update",
								HTTP_SERVICE_MEG_RELOGIN);
					} else if (msg.getData().getInt("IDorIntel") == MSG_TO_ACTIVITY_SAFE) {
						intent_driver.putExtra("update",
								MSG_TO_ACTIVITY_SAFE);
					} else if (msg.getData().getInt("IDorIntel") == MSG_TO_ACTIVITY_ENCO) {
						intent_driver.putExtra("update",
								MSG_TO_ACTIVITY_ENCO);
					} else {
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_driver
										.putExtra("update", DRIVER_HTTP_CANCEL); // 取消刷新
							} else {
								intent_driver
										.putExtra("update", DRIVER_HTTP_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_driver
									.putExtra("update", DRIVER_HTTP_FAIL); // 刷新失败
						}
					}

					sendBroadcast(intent_driver);
					break;
				case HTTP_SERVICE_MEG_REFRESH_DRIVER: // driver刷新返回
				{
					Intent intent_refesh = new Intent(
							DriverActivity.DRIVER_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_REFRESH_CONNECT_FAIL) { // 重新连接
						intent_refesh
								.putExtra("update", HTTP_REFRESH_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_refesh.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else {// 连接成功，获取返回数据
						// Same newest-time comparison as the other cases. An equal time gives
						// REFRESH_CANCEL, and a new time gives REFRESH_SUC and is stored.
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_refesh
										.putExtra("update", DRIVER_HTTP_REFRESH_CANCEL); // 取消刷新
							} else {
								intent_refesh
										.putExtra("update", DRIVER_HTTP_REFRESH_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();

								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							// Unlike the other cases, an empty driver refresh leaves
							// last_drivertime unchanged and only reports DRIVER_HTTP_REFRESH_FAIL.
							intent_refesh.putExtra("update",
									DRIVER_HTTP_REFRESH_FAIL); // 刷新失败
						}
					}
					sendBroadcast(intent_refesh);
				}
					break;
				case HTTP_SERVICE_MEG_TRIPREPORT: // tripreport请求返回
					Intent intent_tripreport = new Intent(
							TripActivity.TRIPREPORT_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_CONNECT_FAIL) { // 重新连接
						intent_tripreport.putExtra("update",
								HTTP_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_tripreport.putExtra("update",
								HTTP_SERVICE_MEG_RELOGIN);
					} else if (msg.getData().getInt("IDorIntel") == MSG_GET_LATEST_TRIP_DATA) { // 获取最近行程
						intent_tripreport.putExtra("update",
								MSG_GET_LATEST_TRIP_DATA);
					}  else if (msg.getData().getInt("IDorIntel") == MSG_TO_TRIP_WEEK) {
						intent_tripreport.putExtra("update",
								MSG_TO_TRIP_WEEK);
					}  else if (msg.getData().getInt("IDorIntel") == MSG_TO_TRIP_WEEK_FAIL) {
						intent_tripreport.putExtra("update",
								MSG_TO_TRIP_WEEK_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == TRIPREPORT_DIALOG_TO_OK) {
						intent_tripreport.putExtra("update",
								TRIPREPORT_DIALOG_TO_OK);
					} else {
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_tripreport
										.putExtra("update", TRIPREPORT_HTTP_CANCEL); // 取消刷新
							} else {
								intent_tripreport
										.putExtra("update", TRIPREPORT_HTTP_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_tripreport
									.putExtra("update", TRIPREPORT_HTTP_FAIL); // 刷新失败
						}
					}

					sendBroadcast(intent_tripreport);
					break;

				case HTTP_SERVICE_MEG_REFRESH_TRIPREPORT: // tripreport刷新返回
				{
					Intent intent_refesh = new Intent(
							TripActivity.TRIPREPORT_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_REFRESH_CONNECT_FAIL) { // 重新连接
						intent_refesh
								.putExtra("update", HTTP_REFRESH_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_refesh.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else if (msg.getData().getInt("IDorIntel") == MSG_REFRESH_LATEST_TRIP_DATA) { // 获取最近行程
						intent_refesh.putExtra("update",
								MSG_REFRESH_LATEST_TRIP_DATA);
					} else {// 连接成功，获取返回数据
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_refesh
										.putExtra("update", TRIPREPORT_HTTP_REFRESH_CANCEL); // 取消刷新
							} else {
								intent_refesh
										.putExtra("update", TRIPREPORT_HTTP_REFRESH_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();

								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_refesh.putExtra("update",
									TRIPREPORT_HTTP_REFRESH_FAIL); // 刷新失败
						}
					}
					sendBroadcast(intent_refesh);
				}
					break;
				case HTTP_SERVICE_MEG_CURRENTPOSITION: // currentposition请求返回
					Intent intent_currentposition = new Intent(
							CurrentPositionActivity.CURRENTPOSITION_REFRESH_BROADCAST);
					if (msg.getData().getInt("IDorIntel") == HTTP_CONNECT_FAIL) { // 重新连接
						intent_currentposition.putExtra("update",
								HTTP_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_currentposition.putExtra("update",
								HTTP_SERVICE_MEG_RELOGIN);
					} else if (msg.getData().getInt("IDorIntel") == MSG_GET_LATEST_GPS_DATA) {
						intent_currentposition.putExtra("update",
								MSG_GET_LATEST_GPS_DATA);
					} else {
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_currentposition
										.putExtra("update",
												CURRENTPOSITION_HTTP_CANCEL); // 取消刷新
							} else {
								intent_currentposition
										.putExtra("update", CURRENTPOSITION_HTTP_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_currentposition.putExtra("update",
									CURRENTPOSITION_HTTP_FAIL); // 刷新失败
						}
					}

					sendBroadcast(intent_currentposition);
					break;

				case HTTP_SERVICE_MEG_REFRESH_CURRENTPOSITION: // currentposition刷新返回
				{
					Intent intent_refesh = new Intent(
							CurrentPositionActivity.CURRENTPOSITION_REFRESH_BROADCAST);

					if (msg.getData().getInt("IDorIntel") == HTTP_REFRESH_CONNECT_FAIL) { // 重新连接
						intent_refesh
								.putExtra("update", HTTP_REFRESH_CONNECT_FAIL);
					} else if (msg.getData().getInt("IDorIntel") == HTTP_SERVICE_MEG_RELOGIN) { // 需要重新登录
						intent_refesh.putExtra("update", HTTP_SERVICE_MEG_RELOGIN);
					} else if (msg.getData().getInt("IDorIntel") == MSG_REFRESH_LATEST_GPS_DATA) {
						intent_refesh.putExtra("update",
								MSG_REFRESH_LATEST_GPS_DATA);
					} else {// 连接成功，获取返回数据
						if (Tool.http_data.size() > 0) {
							String time = Tool.http_data.get(0).get("time")
									.toString();
							if (time
									.equals(sPreferences_time.getString("last_drivertime",
											""))) {
								intent_refesh
										.putExtra("update",
												CURRENTPOSITION_HTTP_REFRESH_CANCEL); // 取消刷新
							} else {
								intent_refesh
										.putExtra("update", CURRENTPOSITION_HTTP_REFRESH_SUC); // 刷新成功
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();

								editor_car.putString("last_drivertime", time);
								editor_car.commit();
							}
						} else {

							String s_lastTime = sPreferences_time.getString(
									"last_drivertime", "");
							if (!s_lastTime.equals("")) {
								SharedPreferences.Editor editor_car = sPreferences_time
										.edit();
								editor_car.putString("last_drivertime", "");
								editor_car.commit();
							}
							intent_refesh.putExtra("update",
									CURRENTPOSITION_HTTP_REFRESH_FAIL); // 刷新失败
						}
					}
					sendBroadcast(intent_refesh);
				}
					break;
				case HTTP_SERVICE_MEG_LOGIN:
					// iResult is declared at switch scope, before the block, and starts as the raw
					// IDorIntel of the login reply.
					int iResult = msg.getData().getInt("IDorIntel");
				{
					Intent intent_car_info = new Intent(
									MainState.LOGIN_BROADCAST);
					int i_state = 0;
					// The login outcome comes from HttpConnection's static flag, not from iResult.
					if (HttpConnection.getIsLogin()) {

						i_state = 1;
						SharedPreferences.Editor editor_user = sPreferences_time
								.edit();
						try {
							// After a successful login the first row's "user_id" is saved together
							// with HttpConnection.m_strUrls. With no rows, "0" is saved and
							// m_strUrls is left as it was.
							if (Tool.http_data.size() > 0) {
								editor_user.putString("user_id", Tool.http_data
										.get(0).get("user_id").toString());
								editor_user.putString("m_strUrls",
										HttpConnection.m_strUrls);
							} else {
								editor_user.putString("user_id", "0");
							}
							editor_user.commit();
							
						} catch (Exception e) {
							Log.e(TAG, "HTTP_SERVICE_MEG_LOGIN: " +e.getMessage()+"\n"+e.getStackTrace());
						}
						
					}else 
					{
						i_state = 2;
						Log.e(TAG, "-------------登录失败 " + iResult);
					}
					// If m_nLoginErr holds the failure or upgrade state, that value replaces the
					// reply's code in "IDorIntel".
					if(i_state_FAIL == m_nLoginErr)
					{
						iResult = m_nLoginErr;
					}
						else if(i_state_UP == m_nLoginErr)
					{
						iResult = m_nLoginErr;
					}

					intent_car_info.putExtra("IDorIntel", iResult);
					// A pending upgrade found by the VERSION case overrides the login state with 3
					// for exactly one LOGIN broadcast, then the flag is cleared.
					if(m_bUpgrade){
						i_state = i_state_UP;
						m_bUpgrade = false;
					}
					intent_car_info
							.putExtra("http_conn_state", i_state);

					// After HTTP_SERVICE_MEG_LOGIN_STOP the outcome is still recorded in
					// preferences but is not broadcast.
					if(!m_bStopLogon)
						sendBroadcast(intent_car_info);

					break;
				}
				case HTTP_SERVICE_MEG_GET_CARFILE: {
					Intent INTENT_GET_CARFILE = new Intent(
							MainState.GET_CARFILE_BROADCAST);

					// Only IDorIntel equal to 1 counts as success. Any other value is reported as
					// state 2 and as IDorIntel 2.
					if (msg.getData().getInt("IDorIntel") == i_state_SUC) {
						INTENT_GET_CARFILE.putExtra("http_conn_state",
								i_state_SUC);
					} else {
						INTENT_GET_CARFILE.putExtra("http_conn_state",
								i_state_FAIL);
						INTENT_GET_CARFILE.putExtra("IDorIntel", i_state_FAIL);
					}

					sendBroadcast(INTENT_GET_CARFILE);
					Log.i(TAG, "-------------登陆过程结束");

				}
					break;
				case HTTP_SERVICE_MEG_VERSION:
				{
					// 在线版本信息包含 uri 和 version
					m_VersionObject = (JSONObject) msg.obj;
					// msg.obj must be a JSONObject holding "version" and "uri". It is kept in
					// m_VersionObject for a later HTTP_SERVICE_MEG_DOWNLOAD.
					if (m_VersionObject != null) {
						String strCurVersion;
						try {
							// The installed versionName is compared with the online "version" by
							// VersionControl.currentIsLatest.
							strCurVersion = UUService.this.getPackageManager()
									.getPackageInfo(getPackageName(), 0).versionName;
							if (!VersionControl.currentIsLatest(m_VersionObject
									.getString("version"), strCurVersion)) {
								// The upgrade prompt is only raised while not logged in. A check
								// that finishes after login still stores m_VersionObject but
								// broadcasts nothing.
								if(!HttpConnection.getIsLogin()){
									m_bUpgrade = true;
									Intent INTENT_GET_VERSION = new Intent(
											MainState.UPGRADE_BROADCAST);
									INTENT_GET_VERSION.putExtra("Version_Name", m_VersionObject.getString("version"));
									sendBroadcast(INTENT_GET_VERSION);
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						Log.e(TAG, "-------------无可用更新！");
					}

					break;
				}
				case HTTP_SERVICE_MEG_DOWNLOAD:
				{
					// msg.obj must be the Activity that hosts the download. Without it, or without
					// a stored version object from an earlier VERSION reply, nothing happens.
					Activity activity = (Activity)msg.obj;
					if(null != m_VersionObject && null != activity){
						try {
							// The flag is set before the call, so ACTION_SERVICE_MEG_STOP defers
							// the stop and VERSION skips its check while the download runs. Both
							// catches clear it again.
							m_bIsUpgrading = true;
							// The download gets this handler and HTTP_SERVICE_MEG_DOWNLOAD_RESULT,
							// the code that the case below handles.
							m_VersionControl.downloadNewVersion(
									activity, 
									m_VersionObject.getString("uri"),
									m_VersionObject.getString("version"),
									login_http_hand, 
									HTTP_SERVICE_MEG_DOWNLOAD_RESULT);
						} catch (JSONException e) {
							e.printStackTrace();
							m_bIsUpgrading = false;
						} catch (Exception e) {
							e.printStackTrace();
							m_bIsUpgrading = false;
						}
					}
					break;
				}
				case HTTP_SERVICE_MEG_DOWNLOAD_RESULT:
				{
					// msg.obj is stored as the package path for a later
					// ACTION_SERVICE_MEG_INSTALL. A null value means no file.
					m_apkPath = (String)msg.obj;
					UpgradingDialog.closeActivity();
					// arg1 equal to 1 ends the upgrade with no install prompt. A stop deferred
					// during the download then goes ahead after 100 ms.
					if(1 == msg.arg1){
						m_bIsUpgrading = false;
						if(m_bWaitToStop){
							login_http_hand.sendEmptyMessageDelayed(ACTION_SERVICE_MEG_STOP, 100);
						}
					}
					else{
						// With a file path, the upgrade dialog opens in install mode and
						// m_bIsUpgrading stays true until the install command runs.
						if(null != m_apkPath){
							Intent intent_upgrading = new Intent(UUService.this, UpgradingDialog.class);
							Bundle bun = new Bundle();
							try {
								// If the version object cannot supply "version", the dialog still
								// opens without "ver".
								bun.putString("ver", m_VersionObject.getString("version"));
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							bun.putBoolean("install", true);
							intent_upgrading.putExtras(bun);
							intent_upgrading.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							UUService.this.startActivity(intent_upgrading);
						}
						else{
							m_bIsUpgrading = false;
							// arg2 equal to 1 selects the no-SD-card message, and any other value
							// selects the general failure message. Both strings are prefixed with
							// upgrade_prompt_text1.
							if(1 == msg.arg2){
								Toast.makeText(UUService.this, 
										getString(R.string.upgrade_prompt_text1)+" "+ getString(R.string.upgrade_fail_no_sd), 
										Toast.LENGTH_LONG)
								.show();
							}
							else{
								Toast.makeText(UUService.this, 
										getString(R.string.upgrade_prompt_text1)+" "+ getString(R.string.upgrade_fail), 
										Toast.LENGTH_LONG)
								.show();
							}
							// A deferred stop after a failed download is posted with a 3000 ms
							// delay, longer than the 100 ms and 1000 ms used elsewhere.
							if(m_bWaitToStop){
								login_http_hand.sendEmptyMessageDelayed(ACTION_SERVICE_MEG_STOP, 3000);
							}
						}
					}
					break;
				}
				case ACTION_SERVICE_MEG_STOP:
					// The flag is checked again because a LOGIN, VERSION or RELOGIN command in the
					// meantime clears it, which cancels this pending stop.
					if(m_bWaitToStop){
						m_bWaitToStop = false;
						stopSelf();
					}
					break;
				}
				
			}catch(NullPointerException e){
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static UUService getUUService() {
		return u_service;
	}

	public void setUUService(UUService uu) {
		u_service = uu;
	}

	/**
	 * Calls stopSelf on the stored instance directly, bypassing the deferred stop used during
	 * downloads. With no instance created yet, u_service is null and this throws
	 * NullPointerException.
	 */
	public static void stopService() {
		u_service.stopSelf();
	}

	/**
	 * Sends Act_Type 0 through a normal start intent, so the pause runs in onStart on the
	 * service's thread.
	 */
	public static void pauseService(Activity context) {
		Intent intent = new Intent(context, UUService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("Act_Type", 0);
		intent.putExtras(bundle);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onDestroy() {
		// Any running download is aborted, and m_bWaitToStop is not consulted.
		m_VersionControl.downloadAbort();
		// The next index screen starts the poll again.
		if (m_Timer != null) m_Timer.cancel();
		// Resets the flag set by the GETDAYTRAVELLOGDATANEW command, so Global_data no longer
		// reports the last-time poll as active.
		m_Globaldata.setM_isGetLastTime(0);
		Log.i(TAG, "-------------UUAid Service onDestroy()");
		super.onDestroy();
	}

	/**
	 * Written by doSchedule on a separate thread and read in onDestroy. Only the most recent Timer
	 * is kept.
	 */
	private Timer m_Timer = null;

	/**
	 * Starts the index poll that sends getDayTravelLogDataNew with the label
	 * "getDayTravelLogDataNewIndex". Replies arrive in the HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW
	 * handler case.
	 */
	public void doSchedule() {

		// 每60秒请求一次最新行驶数据
		TimerTask timetask = new TimerTask() {

			@Override
			public void run() {

				try {
					 
					// Each tick sends only while Global_data.isRun() is true. Otherwise the Timer
					// keeps running and the tick does nothing.
					if(m_Globaldata.isRun()){
						
						// The car id is read again each tick, so a change in the "car_id"
						// preference applies within one period.
						carID = sPreferences.getString("car_id", "");      
						byte[] b_param_gz = Tool.paramToByte("RemoteInterface",
									"getDayTravelLogDataNew", carID);
						http_conn.httpTest(b_param_gz, "getDayTravelLogDataNewIndex");

					}
					

				} catch (Exception e) {
					// A failing tick is logged and the Timer keeps its schedule.
					e.printStackTrace();
					Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
				} 
			}

		};

		// Cancelling the old Timer before creating a new one keeps at most one poll running when
		// the command arrives again.
		if (m_Timer != null) m_Timer.cancel();
		m_Timer = new Timer();
		// The first run time is now, so the first request goes out at once, and then again every
		// 60000 ms, which is 60 seconds.
		m_Timer.schedule(timetask, Calendar.getInstance().getTime(), 60000); // 60000ms

	}

}
