/*
 * Shows a vehicle's messages on three tabs picked by msg_state: fault codes (0), alarm records (1)
 * and a mileage report (2). Each request goes out through http_conn or UUService after the
 * IsRefreshBufferActivity waiting screen opens. Outcomes reach login_http_hand as message codes,
 * some forwarded by the MSG_REFRESH_BROADCAST receiver, and reply rows are read from
 * Tool.http_data. Fault rows are built on a worker thread that stops once gz_state is set and
 * gz_loading is cleared. Alarm rows are grouped by day and paged into the alarm adapter.
 * jq_load_state, again_click and the two fault flags decide which taps start new requests.
 */
package com.garrovo.uuaid;

import android.app.ExpandableListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garrovo.uuaid.Application.Malfunctionxml_Handler;
import com.garrovo.uuaid.Application.MsgPointerView;
import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.Model.ListModel;
import com.garrovo.uuaid.Model.Malfunction_xml;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.HttpDownloader;
import com.garrovo.uuaid.internet.Tool;
import com.garrovo.uuaid.lib.PullToRefreshBase;
import com.garrovo.uuaid.lib.PullToRefreshExpandableListView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Because this extends ExpandableListActivity, findAllView can give the alarm adapter to the
 * activity's own list through setListAdapter. The fault list and the pull-to-refresh list are
 * found by id and wired up separately.
 */
public class MsgActivity extends ExpandableListActivity{

	/**
	 * Pull-to-refresh alarm list. Each pull shows the next page of up to JQ_PAGE_ITEM_NUM alarms
	 * from the list kept in m_Global, or only ends the refresh animation when no alarms are left.
	 */
	private PullToRefreshExpandableListView m_ListView_Alarm;
	/**
	 * Fault list. While the worker thread fills the fault lists it stays disabled and the adapter
	 * shows its progress state. MSG_THREAD_TOUI or a failure code enables it again.
	 */
	private ExpandableListView m_ListView_Malfunction;

	/**
	 * Fault group titles, one per fault record. This is the adapter's backing list, so clearing or
	 * adding here changes what the list shows after the next notifyDataSetChanged.
	 */
	List<String> m_Malfunction_Groups = new ArrayList<String>(); // 组列表
	/**
	 * Children for the fault list, index-aligned with m_Malfunction_Groups. Entry i holds a single
	 * map with the RQ, SJ, GZM, GZYY and WXJY keys for fault i.
	 */
	List<List<Map<String, String>>> m_Malfunction_Childs = new ArrayList<List<Map<String, String>>>(); // 子列表

	/**
	 * Spinner shown in place of img_jq_day while an alarm range query runs. MSG_DIALOG_TOUI turns
	 * it on, and an alarm reply or a failure turns it off.
	 */
	private ProgressBar alarm_cushion_info;
	private LinearLayout jqlayout;
	private RelativeLayout layout_jq_day;
	private ImageView img_jq_day;
	private RelativeLayout msg_nulllayout;
	private TextView msg_nulltext;
	private TextView btn_menu_gz;
	private TextView btn_menu_jq;
	private TextView btn_menu_by;
	/**
	 * Stop request for the fault worker thread. True makes the worker drop its rows and leave its
	 * current pass; false lets a new load run. It is a boxed Boolean, read through getGz_state.
	 */
	private Boolean gz_state = false;
	/**
	 * Current tab: 0 faults, 1 alarms, 2 report. It picks the refresh code the refresh button
	 * sends and the i_flag of a relogin. It also decides whether an arriving alarm reply is made
	 * visible.
	 */
	private int msg_state = 0;
	/**
	 * Gate for the fault tab: a tap reloads faults only while this is true. Switching to another
	 * tab, pressing the back key or receiving a fault reply sets it, and starting a reload clears
	 * it.
	 */
	private boolean again_click = false;
	private MsgExpandableListAdapter m_Adapter_Malfunction;
	MsgJQExpandableListAdapter m_Adapter_Alarm;

	/**
	 * The scratch fields from here down to s_sj are overwritten by the worker thread for every
	 * fault record and carry nothing from one record to the next.
	 */
	String gz_code;
	String gz_code_sub;
	int car_type;
	Map<String, String> malinfo;
	List<Map<String, String>> malinfo_list;
	String[] malfunction_infos;
	String s_time;
	String s_rq;
	String s_sj;
	/**
	 * Scratch row reference shared by the fault worker thread, addListData_Alarm and the alarm
	 * child-click handler. Each of them reassigns it before reading from it.
	 */
	private Map<String, Object> map;
	private static final String TAG = "MsgActivity";
	private Thread m_thread;
	/**
	 * Keys of each fault child map. RQ holds the first ten characters of the record's time and SJ
	 * the rest from index 11. GZM holds the display code with its description, GZYY the cause and
	 * WXJY the repair advice from the fault XML.
	 */
	static final String RQ = "riqi";
	static final String SJ = "shijian";
	static final String GZM = "guzhangming";
	static final String GZYY = "guzhangyuanyin";
	static final String WXJY = "weixiujianyi";
	static final String JQXQ = "jingqingxiangqing";
	/**
	 * Public code that the handler treats like the tail of a connection failure: it enables the
	 * date row again, brings back its icon and hides the range spinner.
	 */
	public static final int MSG_TO_ALARM_WEEK_FAIL = 18;
	/**
	 * Posted by the fault worker once its rows are in place, so the handler can update the fault
	 * list on the UI thread.
	 */
	private static final int MSG_THREAD_TOUI = 16;
	/**
	 * The live instance. onCreate sets it and onDestroy clears it, so getMsgActivity returns null
	 * once the screen is gone.
	 */
	static MsgActivity msgActivity = null;

	/**
	 * Point decoded from the first GPS record in MSG_TO_GET_GPSDATA: the raw value is divided by
	 * 3600000, and its sign comes from the way flag.
	 */
	private double m_latitude;
	private double m_longitude;

	private Button btn_backindex;
	private Button btn_message_refresh;
	/**
	 * Page lists backing the alarm adapter, index-aligned: entry i of the groups, children, dates,
	 * times and icons describes the same alarm. Every new alarm reply clears them, and every page
	 * appends to them.
	 */
	List<String> m_Alarm_Groups = new ArrayList<String>(); // 组列表
	List<List<String>> m_Alarm_Childs = new ArrayList<List<String>>(); // 子列表
	List<String> m_Alarm_Date = new ArrayList<String>();
	List<String> m_Alarm_Times = new ArrayList<String>();
	List<String> m_Alarm_Icons = new ArrayList<String>();

	/**
	 * Default shared preferences, read for car_id, last_drivertime, car_class and the stored
	 * login.
	 */
	private SharedPreferences sPreferences = null;
	/**
	 * Application object cast to Global_data. It keeps the full alarm list, which later pages and
	 * child clicks read back.
	 */
	private Global_data m_Global;
	/**
	 * Car id read once in onCreate. Several handler cases instead read car_id from the preferences
	 * again when they run.
	 */
	private String m_CarId;
	private Intent intent = null;
	/**
	 * Loop condition of the fault worker. It is cleared after the worker builds its last row, or,
	 * whenever the worker is stopped, together with setting gz_state.
	 */
	private boolean gz_loading = true;
	/**
	 * When true, the next back key goes to the default handling and the flag is reset. While it is
	 * false, the back key stops the worker and closes the report panel or the screen.
	 */
	private boolean is_Googleweb = false;
	/**
	 * Index in the stored alarm list where the next page starts. It moves forward by
	 * JQ_PAGE_ITEM_NUM after every page.
	 */
	private int npage_start_pos = 0;
	/**
	 * Alarms not yet shown. It drops by a full page each time, so after the last page it is zero
	 * or negative.
	 */
	private int njq_num = 0;
	int first = 0;
	/**
	 * Maximum number of alarms shown per page and per pull.
	 */
	private static final int JQ_PAGE_ITEM_NUM = 100;

	// 报警日期
	private TextView msg_last_time;
	int jq_load_state = 0;
	private RelativeLayout msg_by_dialog;
	private Button btn_by_detail;
	private ListView msg_by_list;
	private TextView txt_by_info;
	private RelativeLayout m_Pointer;
	private TextView txt_nullalarm;
	private RelativeLayout lay_nullalarm;
	// 创建画布对象
	private MsgPointerView m_PointerView;
	// 行驶播报
	private RelativeLayout bylayout;

	// 刷新广播
	public static String MSG_REFRESH_BROADCAST = "MSG_REFRESH_SERVICE_TO_BROADCAST";

	/**
	 * Sends named RemoteInterface calls whose parameters Tool.paramToByte packs. Every call here
	 * passes the method name again as the second argument.
	 */
	private HttpConnection http_conn = new HttpConnection();

	// 按钮点击事件
	View.OnClickListener msgListener = new View.OnClickListener() {
		// One listener serves every button and tab; it switches on the clicked view's id.
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.btn_backindex:
				finish();
				break;
			// 更新
			case R.id.btn_message_refresh:
				// With no stored trip time, the service is asked to refresh the current tab. With
				// one, the tab's cancel code is broadcast back to this screen, and the handler
				// then runs the same request it makes on first load.
				if (sPreferences.getString("last_drivertime", "").equals("")) {
					Intent intent_wa = new Intent(MsgActivity.this,
							IsRefreshBufferActivity.class);
					startActivity(intent_wa);

					intent = new Intent(MsgActivity.this, UUService.class);
					Bundle bundle = new Bundle();
					// msg_state 0, 1 and 2 map to the fault, alarm and report refresh codes. Any
					// other value leaves Act_Type unset in the bundle.
					switch (msg_state) {
					case 0:
						bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_REFRESH_MSG_GZ);
						break;
					case 1:
						bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_REFRESH_MSG_JQ);
						break;
					case 2:
						bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_REFRESH_MSG_BY);
						break;
					}
					intent.putExtras(bundle);
					startService(intent);
				} else {
					Intent intent_wa = new Intent(MsgActivity.this,
							IsRefreshBufferActivity.class);
					// 169 loads nothing and comes before a waiting screen could open, so it gets none
					if (msg_state != 2) {
						startActivity(intent_wa);
					}

					// Broadcast to this activity's own receiver, which passes the "update" code on
					// to login_http_hand, so the chosen case runs on the UI thread.
					intent = new Intent(MSG_REFRESH_BROADCAST);
					Bundle bundle = new Bundle();
					switch (msg_state) {
					case 0:
						intent.putExtra("update", UUService.MSG_HTTP_REFRESH_CANCEL_GZ);
						break;
					case 1:
						intent.putExtra("update", UUService.MSG_HTTP_REFRESH_CANCEL_JQ);
						break;
					case 2:
						intent.putExtra("update", UUService.MSG_HTTP_REFRESH_CANCEL_BY);
						break;
					}
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
				break;
			// 历史报警代码
			case R.id.layout_jq_day:
				// Opens the date range screen with today's date as yyyy-MM-dd. Locale.US keeps the
				// digits ASCII in any device language.
				SimpleDateFormat formatter_my = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.US);
				String now_date_my = "";
				try {
					now_date_my = formatter_my.format(new Date());
				} catch (NumberFormatException e1) {
					Log.e("NumberFormatException", e1.getMessage());
				}
				intent = new Intent(MsgActivity.this, TimeActivity.class);
				Bundle bundle_my = new Bundle();
				bundle_my.putString("activity", "MsgActivity");
				bundle_my.putString("now_date", now_date_my);
				intent.putExtras(bundle_my);
				startActivity(intent);
				break;
			// 行驶播报
			case R.id.btn_by_detail:
				// Toggles the report detail panel. The back key also closes this panel before it
				// would finish the screen.
				if (msg_by_dialog.isShown()) {
					msg_by_dialog.setVisibility(View.GONE);
				} else {
					msg_by_dialog.setVisibility(View.VISIBLE);
				}
				break;

			// 故障码
			case R.id.btn_menu_gz:
				// msg_state moves to faults even when again_click is false. In that case nothing
				// else changes, not even the tab colours.
				msg_state = 0;
				if (again_click) {
					Intent intent_waiting = new Intent(MsgActivity.this,
							IsRefreshBufferActivity.class);
					startActivity(intent_waiting);
					// Records that the user left the alarm tab while its request was still
					// running. Only state 1 moves to 2.
					if (jq_load_state == 1) {
						jq_load_state = 2;
					}
					// Clearing gz_state and setting gz_loading arm a new worker. The adapter shows
					// its progress state, and the list is disabled and scrolled to the top until
					// MSG_THREAD_TOUI.
					setGz_state(false);
					gz_loading = true;
					m_Adapter_Malfunction.setPgIsShow(1);
					m_ListView_Malfunction.setEnabled(false); // 禁止点击
					m_ListView_Malfunction.setSelectionFromTop(0, 0);
					m_Adapter_Malfunction.notifyDataSetChanged();
					m_ListView_Malfunction.setSelection(0);
					m_ListView_Malfunction.setVisibility(View.VISIBLE);
					jqlayout.setVisibility(View.GONE);
					bylayout.setVisibility(View.GONE);
					btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
					btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
					btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
					// With no stored trip time the day to query is unknown, so the car's travel
					// log is requested first. This call sends the car id alone, read from
					// preferences rather than m_CarId.
					if (sPreferences.getString("last_drivertime", "").equals("")) {
						String shara_carID2 = sPreferences.getString("car_id",
								"");
						byte[] b_param_gz = Tool.paramToByte(
								"RemoteInterface", "getDayTravelLogDataNew",
								shara_carID2);
						http_conn.httpTest(b_param_gz, "getDayTravelLogDataNew");
						Log.i(TAG, "-------------getDayTravelLogDataNew begin");
					} else {
						if (!getGz_state()) {
							String l_time = sPreferences.getString(
									"last_drivertime", "");
							// The query covers one calendar day. The first ten characters of
							// l_time get " 0:0:0" and " 23:59:59" appended, each is passed through
							// Tool.before8time, and they are sent as car|"start"|"end". For car 7
							// and converted times S and E, the parameter is 7|"S"|"E".
							if (!l_time.equals("")) {
								String new_startDriverTime = Tool.before8time(l_time
										.substring(0, 10) + " 0:0:0");
								String new_endDriverTime = Tool.before8time(l_time
										.substring(0, 10) + " 23:59:59");
								byte[] b_param_gz = Tool.paramToByte(
										"RemoteInterface", "getMalfunctionData",
										m_CarId + "|\"" + new_startDriverTime
												+ "\"" + "|\""
												+ new_endDriverTime + "\"");
								http_conn.httpTest(b_param_gz,
										"getMalfunctionData");
								Log.i(TAG,
										"-------------getMalfunctionData begin");
							} else {
								m_ListView_Malfunction.setVisibility(View.GONE);
								msg_nulllayout.setVisibility(View.VISIBLE);
								msg_nulltext.setText(getString(R.string.msg_no_trip));
								jqlayout.setVisibility(View.GONE);
								bylayout.setVisibility(View.GONE);
								btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
								btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
								btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
								m_Adapter_Malfunction.setPgIsShow(0);
								m_ListView_Malfunction.setEnabled(true);
								if (IsRefreshBufferActivity
										.getIsRefreshBufferActivity() != null) {
									IsRefreshBufferActivity
											.getIsRefreshBufferActivity()
											.finish();
								}
							}
						}
					}
					// Once again_click is cleared, further fault-tab taps do nothing until a fault
					// reply, the back key or another tab sets it again.
					again_click = false;
				}
				break;
			// 记录仪
			case R.id.btn_menu_jq:
				msg_state = 1;
				btn_menu_gz.setTextColor(Color.rgb(255, 255, 255));
				btn_menu_jq.setTextColor(Color.rgb(75, 193, 232));
				btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
				// jq_load_state tracks alarm loading: 0 means nothing loaded, 1 means a request has been
				// started from this tab, 2 means the user switched to the fault tab while that
				// request was still running, and 3 means the data has been loaded. At 1 or 2 this
				// tap only recolours the tabs, until a reply sets 3 or a failure resets 0.
				if (jq_load_state == 0) {
					jq_load_state = 1;
					// Setting gz_state and clearing gz_loading stops a running fault worker. again_click
					// lets the next fault-tab tap reload its data.
					setGz_state(true);
					gz_loading = false;
					again_click = true;
					if (!sPreferences.getString("last_drivertime", "").equals(
							"")) {
						String last_drivertime = sPreferences.getString(
								"last_drivertime", "");
						if (!last_drivertime.equals("")) {
							m_ListView_Malfunction.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.GONE);
							Intent intent_wa = new Intent(MsgActivity.this,
									IsRefreshBufferActivity.class);
							// The waiting screen opens before getAlarmList. MSG_TO_ALARM or a
							// failure code closes it.
							startActivity(intent_wa);
							String new_startDriverTime = Tool.before8time(last_drivertime
									.substring(0, 10) + " 0:0:0");
							String new_endDriverTime = Tool.before8time(last_drivertime
									.substring(0, 10) + " 23:59:59");
							Log.i(TAG, "-----------new_startDriverTime"
									+ new_startDriverTime);
							Log.i(TAG, "-----------new_endDriverTime"
									+ new_endDriverTime);
							// Uses the same one-day window as the fault query, built from the
							// first ten characters of last_drivertime, but with m_CarId as the
							// car.
							byte[] b_param_jq = Tool.paramToByte(
									"RemoteInterface", "getAlarmList", m_CarId
											+ "|\"" + new_startDriverTime
											+ "\"|\"" + new_endDriverTime
											+ "\"");
							http_conn.httpTest(b_param_jq, "getAlarmList");
							Log.i(TAG, "-------------getAlarmList begin");
						} else {
							img_jq_day.setVisibility(View.GONE);
							alarm_cushion_info.setVisibility(View.GONE);
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_jq.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							jq_load_state = 0;
						}
					}
				} else if (jq_load_state == 3) {
					// Data is already loaded, so the alarm layout is shown again without a new
					// request. Like the first tap, it stops a running fault worker.
					setGz_state(true);
					gz_loading = false;
					img_jq_day.setVisibility(View.VISIBLE);
					alarm_cushion_info.setVisibility(View.GONE);
					m_ListView_Malfunction.setVisibility(View.GONE);
					msg_nulllayout.setVisibility(View.GONE);
					jqlayout.setVisibility(View.VISIBLE);
					bylayout.setVisibility(View.GONE);
				}
				break;
			// 行驶播报
			case R.id.btn_menu_by:
				// The report tab sends no request. It stops the fault worker, sets again_click so
				// the fault tab can reload later, and shows the static report layout.
				msg_state = 2;
				setGz_state(true);
				gz_loading = false;
				again_click = true;
				m_ListView_Malfunction.setVisibility(View.GONE);
				msg_nulllayout.setVisibility(View.GONE);
				jqlayout.setVisibility(View.GONE);
				bylayout.setVisibility(View.VISIBLE);
				btn_menu_gz.setTextColor(Color.rgb(255, 255, 255));
				btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
				btn_menu_by.setTextColor(Color.rgb(75, 193, 232));
				break;
			}
		}
	};

	/**
	 * The handler is created on the main thread when the activity is built, so every case runs on
	 * the UI thread. Preferences are read again on each message, so values saved after onCreate
	 * are used. An exception in any case is caught and logged, and the screen stays as it was.
	 */
	Handler login_http_hand = new Handler() {
		public void handleMessage(Message msg) {
			try {
				SharedPreferences m_sPreferences = PreferenceManager
						.getDefaultSharedPreferences(MsgActivity.this);
				String shara_carID = m_sPreferences.getString("car_id", "");
				String last_drivertime = m_sPreferences.getString(
						"last_drivertime", "");
				switch (msg.what) {
				// Marks the session as logged out, then asks the service to log in again with the
				// stored user and password. The bundle also carries the current tab's refresh
				// code.
				case UUService.HTTP_SERVICE_MEG_RELOGIN: {// 重新登录
					String s_user = m_sPreferences.getString("suc_user", "");
					String s_pass = m_sPreferences.getString("suc_pass", "");
					HttpConnection.setIsLogin(false);
					Intent intent_user = new Intent(MsgActivity.this,
							UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_RELOGIN);
					bundle.putString("s_user", s_user);
					bundle.putString("s_password", s_pass);
					bundle.putInt("i_flag", UUService.HTTP_SERVICE_MEG_REFRESH_MSG_GZ + msg_state); // after the login, the tab's refresh (17, 18 or 19) reloads it
					intent_user.putExtras(bundle);
					startService(intent_user);
					break;
				}
				// After a successful general reply, faults for the stored trip day are loaded,
				// unless the fault worker has been stopped.
				case UUService.MSG_HTTP_SUC:
					if (!getGz_state()) {
						String l_time = m_sPreferences.getString(
								"last_drivertime", "");
						if (!l_time.equals("")) {
							String new_startDriverTime = Tool.before8time(l_time
									.substring(0, 10) + " 0:0:0");
							String new_endDriverTime = Tool.before8time(l_time
									.substring(0, 10) + " 23:59:59");
							byte[] b_param_gz = Tool.paramToByte(
									"RemoteInterface", "getMalfunctionData",
									shara_carID + "|\"" + new_startDriverTime
											+ "\"" + "|\"" + new_endDriverTime
											+ "\"");
							http_conn.httpTest(b_param_gz,
									"getMalfunctionData");
							Log.i(TAG, "-------------getMalfunctionData begin");
						} else {
							// With no stored trip time there is nothing to query. The list gives
							// way to the no-trip message, the fault tab stays highlighted and the
							// list is enabled again.
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							m_Adapter_Malfunction.setPgIsShow(0);
							m_ListView_Malfunction.setEnabled(true);
							if (IsRefreshBufferActivity
									.getIsRefreshBufferActivity() != null) {
								IsRefreshBufferActivity
										.getIsRefreshBufferActivity().finish();
							}
						}
					} else {
						// gz_state is true after the alarm or report tab was chosen. The fault
						// query is then skipped and only the waiting screen closes.
						if (IsRefreshBufferActivity
								.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity
									.getIsRefreshBufferActivity().finish();
						}
					}
					break;
				// On failure the waiting screen closes and the fault tab is shown with the no-trip
				// message, whichever tab was current.
				case UUService.MSG_HTTP_FAIL:
					if (IsRefreshBufferActivity
							.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					m_ListView_Malfunction.setVisibility(View.GONE);
					msg_nulllayout.setVisibility(View.VISIBLE);
					msg_nulltext.setText(getString(R.string.msg_no_trip));
					jqlayout.setVisibility(View.GONE);
					bylayout.setVisibility(View.GONE);
					btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
					btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
					btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
					m_Adapter_Malfunction.setPgIsShow(0);
					m_ListView_Malfunction.setEnabled(true);
					break;
				// onCreate broadcasts this code when a trip time is stored. It is handled exactly
				// like MSG_HTTP_SUC.
				case UUService.MSG_HTTP_CANCEL:
					if (!getGz_state()) {
						String l_time = m_sPreferences.getString(
								"last_drivertime", "");
						if (!l_time.equals("")) {
							String new_startDriverTime = Tool.before8time(l_time
									.substring(0, 10) + " 0:0:0");
							String new_endDriverTime = Tool.before8time(l_time
									.substring(0, 10) + " 23:59:59");
							byte[] b_param_gz = Tool.paramToByte(
									"RemoteInterface", "getMalfunctionData",
									shara_carID + "|\"" + new_startDriverTime
											+ "\"" + "|\"" + new_endDriverTime
											+ "\"");
							http_conn.httpTest(b_param_gz,
									"getMalfunctionData");
							Log.i(TAG, "-------------getMalfunctionData begin");
						} else {
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							m_Adapter_Malfunction.setPgIsShow(0);
							m_ListView_Malfunction.setEnabled(true);
							if (IsRefreshBufferActivity
									.getIsRefreshBufferActivity() != null) {
								IsRefreshBufferActivity
										.getIsRefreshBufferActivity().finish();
							}
						}
					} else {
						if (IsRefreshBufferActivity
								.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity
									.getIsRefreshBufferActivity().finish();
						}
					}
					break;
				case MSG_THREAD_TOUI:
					// 故障码数据加载完毕，刷新界面
					m_Adapter_Malfunction.notifyDataSetChanged();
					// A non-empty adapter shows the list and ends its progress state. An empty one
					// shows the no-DTC message in its place.
					if (m_Adapter_Malfunction.getGroupCount() > 0) {
						m_ListView_Malfunction.setVisibility(View.VISIBLE);
						jqlayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
						btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
						btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
						m_Adapter_Malfunction.setPgIsShow(0);
						m_ListView_Malfunction.setEnabled(true);
					} else {
						m_ListView_Malfunction.setVisibility(View.GONE);
						jqlayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
						btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
						btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
						m_ListView_Malfunction.setEnabled(true);
						msg_nulllayout.setVisibility(View.VISIBLE);
						msg_nulltext.setText(getString(R.string.msg_no_dtcs));
					}
					break;
				// A fault refresh success restarts the loading state, as a fault-tab tap does,
				// then queries the stored day again. If the worker was stopped, the waiting screen
				// is only closed.
				case UUService.MSG_HTTP_REFRESH_SUC_GZ:
					if (!getGz_state()) {
						setGz_state(false);
						gz_loading = true;
						m_Adapter_Malfunction.setPgIsShow(1);
						m_ListView_Malfunction.setEnabled(false); // 禁止点击
						m_ListView_Malfunction.setSelectionFromTop(0, 0);
						m_Adapter_Malfunction.notifyDataSetChanged();
						// This uses last_drivertime and car_id read at the top of this message, so
						// it queries the most recently saved trip day.
						if (!last_drivertime.equals("")) {
							String new_startDriverTime = Tool.before8time(last_drivertime
									.substring(0, 10) + " 0:0:0");
							String new_endDriverTime = Tool.before8time(last_drivertime
									.substring(0, 10) + " 23:59:59");
							byte[] b_param_gz = Tool.paramToByte(
									"RemoteInterface", "getMalfunctionData",
									shara_carID + "|\"" + new_startDriverTime
											+ "\"" + "|\"" + new_endDriverTime
											+ "\"");
							http_conn.httpTest(b_param_gz,
									"getMalfunctionData");
							Log.i(TAG, "-------------getMalfunctionData begin");
						} else {
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							m_Adapter_Malfunction.setPgIsShow(0);
							m_ListView_Malfunction.setEnabled(true);
							if (IsRefreshBufferActivity
									.getIsRefreshBufferActivity() != null) {
								IsRefreshBufferActivity
										.getIsRefreshBufferActivity().finish();
							}
						}
					} else {
						if (IsRefreshBufferActivity
								.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity
									.getIsRefreshBufferActivity().finish();
						}
					}
					break;
				// A fault refresh failure closes the waiting screen and shows the no-trip message
				// on the fault tab.
				case UUService.MSG_HTTP_REFRESH_FAIL_GZ:
					if (IsRefreshBufferActivity
							.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					m_ListView_Malfunction.setVisibility(View.GONE);
					msg_nulllayout.setVisibility(View.VISIBLE);
					msg_nulltext.setText(getString(R.string.msg_no_trip));
					jqlayout.setVisibility(View.GONE);
					bylayout.setVisibility(View.GONE);
					btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
					btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
					btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
					m_Adapter_Malfunction.setPgIsShow(0);
					m_ListView_Malfunction.setEnabled(true);
					break;
				// The cancel path mirrors the success path. It also shows the vehiclestate_latest
				// toast whenever no query is sent: either there is no trip time or the worker is
				// stopped.
				case UUService.MSG_HTTP_REFRESH_CANCEL_GZ:
					if (!getGz_state()) {
						setGz_state(false);
						gz_loading = true;
						m_Adapter_Malfunction.setPgIsShow(1);
						m_ListView_Malfunction.setEnabled(false); // 禁止点击
						m_ListView_Malfunction.setSelectionFromTop(0, 0);
						m_Adapter_Malfunction.notifyDataSetChanged();
						if (!last_drivertime.equals("")) {
							String new_startDriverTime = Tool.before8time(last_drivertime
									.substring(0, 10) + " 0:0:0");
							String new_endDriverTime = Tool.before8time(last_drivertime
									.substring(0, 10) + " 23:59:59");
							byte[] b_param_gz = Tool.paramToByte(
									"RemoteInterface", "getMalfunctionData",
									shara_carID + "|\"" + new_startDriverTime
											+ "\"" + "|\"" + new_endDriverTime
											+ "\"");
							http_conn.httpTest(b_param_gz,
									"getMalfunctionData");
							Log.i(TAG, "-------------getMalfunctionData begin");
						} else {
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							m_Adapter_Malfunction.setPgIsShow(0);
							m_ListView_Malfunction.setEnabled(true);
							if (IsRefreshBufferActivity
									.getIsRefreshBufferActivity() != null) {
								IsRefreshBufferActivity
										.getIsRefreshBufferActivity().finish();
							}
							Toast.makeText(
									MsgActivity.this,
									getString(R.string.vehiclestate_latest),
									300).show();
						}
					} else {
						if (IsRefreshBufferActivity
								.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity
									.getIsRefreshBufferActivity().finish();
						}
						Toast.makeText(MsgActivity.this,
								getString(R.string.vehiclestate_latest), 300)
								.show();
					}
					break;
				// 164 and 166 open no waiting screen: both come after the refresh button, which has
				// already opened one. Both stop a running fault worker, as the alarm tab does.
				case UUService.MSG_HTTP_REFRESH_SUC_JQ:
					setGz_state(true);
					gz_loading = false;
					// The alarm query is rebuilt from the stored trip day and car_id in
					// preferences. The list and report layouts are hidden while it runs.
					if (!last_drivertime.equals("")) {
						m_ListView_Malfunction.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.GONE);
						String new_startDriverTime = Tool.before8time(last_drivertime
								.substring(0, 10) + " 0:0:0");
						String new_endDriverTime = Tool.before8time(last_drivertime
								.substring(0, 10) + " 23:59:59");
						byte[] b_param_jq = Tool.paramToByte(
								"RemoteInterface", "getAlarmList", shara_carID
										+ "|\"" + new_startDriverTime + "\"|\""
										+ new_endDriverTime + "\"");
						http_conn.httpTest(b_param_jq, "getAlarmList");
						Log.i(TAG, "-------------getAlarmList begin");
					} else {
						img_jq_day.setVisibility(View.GONE);
						alarm_cushion_info.setVisibility(View.GONE);
						m_ListView_Malfunction.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.VISIBLE);
						msg_nulltext.setText(getString(R.string.msg_no_trip));
						jqlayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						btn_menu_gz.setTextColor(Color.rgb(255, 255, 255));
						btn_menu_jq.setTextColor(Color.rgb(75, 193, 232));
						btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
						// No trip to query. Resetting jq_load_state lets the alarm tab retry.
						jq_load_state = 0;
					}
					break;
				// An alarm refresh failure only closes the waiting screen. jq_load_state and the
				// layouts are left as they are.
				case UUService.MSG_HTTP_REFRESH_FAIL_JQ:
					if (IsRefreshBufferActivity
							.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				case UUService.MSG_HTTP_REFRESH_CANCEL_JQ:
					setGz_state(true);
					gz_loading = false;
					if (!last_drivertime.equals("")) {
						m_ListView_Malfunction.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.GONE);
						String new_startDriverTime = Tool.before8time(last_drivertime
								.substring(0, 10) + " 0:0:0");
						String new_endDriverTime = Tool.before8time(last_drivertime
								.substring(0, 10) + " 23:59:59");
						byte[] b_param_jq = Tool.paramToByte(
								"RemoteInterface", "getAlarmList", shara_carID
										+ "|\"" + new_startDriverTime + "\"|\""
										+ new_endDriverTime + "\"");
						http_conn.httpTest(b_param_jq, "getAlarmList");
						Log.i(TAG, "-------------getAlarmList begin");
					} else {
						img_jq_day.setVisibility(View.GONE);
						alarm_cushion_info.setVisibility(View.GONE);
						m_ListView_Malfunction.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.VISIBLE);
						msg_nulltext.setText(getString(R.string.msg_no_trip));
						jqlayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						btn_menu_gz.setTextColor(Color.rgb(255, 255, 255));
						btn_menu_jq.setTextColor(Color.rgb(75, 193, 232));
						btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
						jq_load_state = 0;
					}
					break;
				// A report reply only closes the waiting screen, since the report tab shows fixed
				// content.
				case UUService.MSG_HTTP_REFRESH_SUC_BY:
					if (IsRefreshBufferActivity
							.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				case UUService.MSG_HTTP_REFRESH_FAIL_BY:
					if (IsRefreshBufferActivity
							.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				// Like the other report codes, it closes the waiting screen, and it also shows the
				// vehiclestate_latest toast.
				case UUService.MSG_HTTP_REFRESH_CANCEL_BY:
					if (IsRefreshBufferActivity
							.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					Toast.makeText(MsgActivity.this,
							getString(R.string.vehiclestate_latest), 300)
							.show();
					break;
				// A day's alarms have arrived. The paging cursor and page lists are reset, the
				// full list is kept in m_Global, and the first page is built.
				case UUService.MSG_TO_ALARM:
					if (IsRefreshBufferActivity
							.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}

					layout_jq_day.setEnabled(true);
					List<Map<String, Object>> list_new = Tool.http_data;
					// The whole reply counts as not yet shown, and paging starts from its first
					// record.
					njq_num = list_new.size();
					npage_start_pos = 0;
					m_Alarm_Icons.clear();
					m_Alarm_Date.clear();
					m_Alarm_Times.clear();
					m_Alarm_Groups.clear();
					m_Alarm_Childs.clear();

					// Stored before the page is built, because later pages and child clicks read
					// the list back from m_Global.
					m_Global.setListGPS(list_new);
					addListData_Alarm(list_new, 0);
					String s_lastTime = m_sPreferences.getString(
							"last_drivertime", "");
					String ui_time;
					// The label shows the date part of the stored trip time, or only its prefix
					// when no trip time is stored.
					if (!s_lastTime.equals("")) {
						ui_time = s_lastTime.substring(0, 10);
					} else {
						ui_time = "";
					}
					msg_last_time.setText(getString(R.string.tripport_recent_drive)
							+ ui_time);

					alarm_cushion_info.setVisibility(View.GONE);
					// The alarm layout is shown only while the alarm tab is in view. A reply that
					// arrives after the user moved to another tab waits for the next alarm-tab tap.
					if (msg_state == 1) {
						img_jq_day.setVisibility(View.VISIBLE);
						jqlayout.setVisibility(View.VISIBLE);
						m_ListView_Malfunction.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
					}
					jq_load_state = 3;
					break;

				// A range reply is handled like MSG_TO_ALARM, with three differences: it leaves
				// the waiting screen alone, notifies the adapter at once and labels the range from
				// TimeActivity.
				case UUService.MSG_TO_ALARM_WEEK:
					layout_jq_day.setEnabled(true);
					List<Map<String, Object>> list_week = Tool.http_data;
					njq_num = list_week.size();
					npage_start_pos = 0;
					m_Alarm_Icons.clear();
					m_Alarm_Date.clear();
					m_Alarm_Times.clear();
					m_Alarm_Groups.clear();
					m_Alarm_Childs.clear();
					m_Global.setListGPS(list_week);
					addListData_Alarm(list_week, 0);
					m_Adapter_Alarm.notifyDataSetChanged();
					String s_lastTime_week = m_sPreferences.getString(
							"last_drivertime", "");
					String ui_time_week;
					if (!s_lastTime_week.equals("")) {
						ui_time_week = s_lastTime_week.substring(0, 10);
					} else {
						ui_time_week = "";
					}
					// When TimeActivity exists and both of its times are set, the label reads "B ~
					// A" from them. Otherwise it falls back to the last trip date, as MSG_TO_ALARM
					// does.
					if (TimeActivity.getTimeActivity() != null) {
						if (TimeActivity.getTimeActivity().getB_time() != null
								&& TimeActivity.getTimeActivity().getA_time() != null) {
							msg_last_time.setText(TimeActivity
									.getTimeActivity().getB_time()
									+ " ~ "
									+ TimeActivity.getTimeActivity().getA_time());
						} else {
							msg_last_time
									.setText(getString(R.string.tripport_recent_drive)
											+ ui_time_week);
						}
					} else {
						msg_last_time
								.setText(getString(R.string.tripport_recent_drive)
										+ ui_time_week);
					}
					alarm_cushion_info.setVisibility(View.GONE);
					if (msg_state == 1) {
						img_jq_day.setVisibility(View.VISIBLE);
						jqlayout.setVisibility(View.VISIBLE);
						m_ListView_Malfunction.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
					}
					jq_load_state = 3;
					break;
				// The travel-log reply supplies the trip day: the first record's "time" gives the
				// one-day window for the fault query. Nothing happens if the worker has been
				// stopped.
				case UUService.MSG_TO_STARTTIME:
					if (!getGz_state()) {
						List<Map<String, Object>> list_carmsg = Tool.http_data;
						// l_time stays null only when the reply is empty, and that case shows the
						// no-trip state instead of querying.
						String l_time = null;
						String new_startDriverTime = "";
						String new_endDriverTime = "";
						if (list_carmsg.size() > 0) {
							l_time = list_carmsg.get(0).get("time").toString();
							new_startDriverTime = Tool.before8time(l_time
									.substring(0, 10) + " 0:0:0");
							new_endDriverTime = Tool.before8time(l_time
									.substring(0, 10) + " 23:59:59");
						}
						if (l_time != null) {
							byte[] b_param_gz = Tool.paramToByte(
									"RemoteInterface", "getMalfunctionData",
									shara_carID + "|\"" + new_startDriverTime
											+ "\"" + "|\"" + new_endDriverTime
											+ "\"");
							http_conn.httpTest(b_param_gz,
									"getMalfunctionData");
							Log.i(TAG, "-------------getMalfunctionData begin");
						} else {
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							m_Adapter_Malfunction.setPgIsShow(0);
							m_ListView_Malfunction.setEnabled(true);
							if (IsRefreshBufferActivity
									.getIsRefreshBufferActivity() != null) {
								IsRefreshBufferActivity
										.getIsRefreshBufferActivity().finish();
							}
						}
					}
					break;
				// Fault rows are built only if the worker has not been stopped. again_click is set
				// either way, so the fault tab can reload.
				case UUService.MSG_TO_MALFUNCTION:
					if (!getGz_state()) {
						addListData_Malfunction(Tool.http_data);
					}
					again_click = true;
					break;
				// Shows where the car was at the chosen alarm, using the first GPS record; the
				// waiting screen that the child click opened is closed first.
				case UUService.MSG_TO_GET_GPSDATA:// 地图
					if (IsRefreshBufferActivity
							.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					List<Map<String, Object>> list_Gps = Tool.http_data;
					if (list_Gps.size() > 0) {
						String latitude = list_Gps.get(0).get("latitude")
								.toString();
						String longitude = list_Gps.get(0).get("longitude")
								.toString();
						String latitude_way = list_Gps.get(0)
								.get("latitude_way").toString();
						String longitude_way = list_Gps.get(0)
								.get("longitude_way").toString();
						String m_address = "";
						// A way flag of "0" makes the coordinate negative. For example,
						// "108000000" gives -30.0 with flag "0" and 30.0 with any other flag.
						if (latitude_way.equals("0")) {
							m_latitude = 0 - Double.parseDouble(latitude)
									/ 3600000.0;
						} else {
							m_latitude = Double.parseDouble(latitude)
									/ 3600000.0;
						}
						if (longitude_way.equals("0")) {
							m_longitude = 0 - Double.parseDouble(longitude)
									/ 3600000.0;
						} else {
							m_longitude = Double.parseDouble(longitude)
									/ 3600000.0;
						}
						// Class.forName throws when the Google Maps library is absent, and the
						// catch then opens CurrentPositionActivity with the same extras. Both
						// screens get the raw coordinate strings and way flags, not the converted
						// values, and an empty address.
						try {
							Class.forName("com.google.android.maps.MapActivity");
							Intent intent_position = new Intent(MsgActivity.this,
									GoogleMapActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("latitude", list_Gps.get(0)
									.get("latitude").toString());
							bundle.putString("longitude", list_Gps.get(0)
									.get("longitude").toString());
							bundle.putString("latitude_way", latitude_way);
							bundle.putString("longitude_way", longitude_way);
							bundle.putString("address", m_address);
							bundle.putString("activity", "MsgActivity");
							intent_position.putExtras(bundle);
							startActivity(intent_position);
						} catch (Exception e1) {
							// 没有谷歌地图库时使用普通定位页面
							Intent intent_position = new Intent(MsgActivity.this,
									CurrentPositionActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("latitude", list_Gps.get(0)
									.get("latitude").toString());
							bundle.putString("longitude", list_Gps.get(0)
									.get("longitude").toString());
							bundle.putString("latitude_way", latitude_way);
							bundle.putString("longitude_way", longitude_way);
							bundle.putString("address", m_address);
							bundle.putString("activity", "MsgActivity");
							intent_position.putExtras(bundle);
							startActivity(intent_position);
						}
					} else {
						// An empty GPS reply only shows the toast_no_gps message.
						Toast.makeText(MsgActivity.this,
								getString(R.string.toast_no_gps), 300).show();
					}
					break;
				// An alarm range query is in progress: the date picker is disabled and a spinner
				// shown until 171 or a failure (153) arrives.
				case UUService.MSG_DIALOG_TOUI:
					layout_jq_day.setEnabled(false);
					img_jq_day.setVisibility(View.GONE);
					alarm_cushion_info.setVisibility(View.VISIBLE);
					break;
				// Connection failure. jq_load_state is reset so the alarm tab can be retried.
				case UUService.HTTP_REFRESH_CONNECT_FAIL:
					jq_load_state = 0;
					if (IsRefreshBufferActivity
							.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					Toast.makeText(MsgActivity.this,
							getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT)
							.show();
					break;
				case UUService.HTTP_CONNECT_FAIL:
					jq_load_state = 0;
					if (IsRefreshBufferActivity
							.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					// a failed range query answers 153 too: go on to re-enable the date row
				case MSG_TO_ALARM_WEEK_FAIL:
					// Restores the date row: it is enabled, its icon is shown, the spinner is
					// hidden, and a connection-failure toast follows.
					layout_jq_day.setEnabled(true);
					img_jq_day.setVisibility(View.VISIBLE);
					alarm_cushion_info.setVisibility(View.GONE);
					Toast.makeText(MsgActivity.this,
							getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT)
							.show();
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
	// 广播接收函数
	BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only MSG_REFRESH_BROADCAST is acted on. Its "update" extra, 0 when absent, becomes
			// the message code, so broadcast outcomes run through the same handler cases as the
			// other codes.
			String action = intent.getAction();
			if (action.equals(MSG_REFRESH_BROADCAST)) {
				Message msg = new Message();
				msg.what = intent.getIntExtra("update", 0);
				login_http_hand.sendMessage(msg);
			}
		}
	};

	// 报警条目点击，查询该报警时刻的GPS数据
	ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The clicked list's adapter is a MsgJQ2ViewAdapter, and its m_GroupParent is used
			// below as the index of the day that was clicked.
			MsgJQ2ViewAdapter adp = (MsgJQ2ViewAdapter) parent
					.getExpandableListAdapter();
			// The waiting screen opens here, and MSG_TO_GET_GPSDATA or a failure code closes it.
			Intent intent_wa = new Intent(MsgActivity.this,
					IsRefreshBufferActivity.class);
			startActivity(intent_wa);
			List<Map<String, Object>> listGPS = m_Global.getListGPS();
			int group_count = 0;
			String time_bak = "";
			// 每组的条目数
			int[] item_count = new int[listGPS.size()];
			int j = 0;
			// Counts the records in each day, comparing the first ten characters of "time" with
			// the previous record only. For days A, A, B, B, B the counts come out as item_count
			// [2, 3].
			for (int i = 0; i < listGPS.size(); i++) {
				map = listGPS.get(i);
				String time_bef10 = ((String) map.get("time")).substring(0, 10);
				if (group_count == 0) {
					j++;
					item_count[group_count] = j;
					group_count++;
					time_bak = time_bef10;
				} else {
					if (!time_bak.equals(time_bef10)) {
						j = 0;
						group_count++;
						time_bak = time_bef10;
					}
					j++;
					item_count[group_count - 1] = j;
				}
			}
			// Turns day and row into an index in the stored list by adding the record counts of
			// all earlier days. With item_count [2, 3], m_GroupParent 1 and groupPosition 2, the
			// index is 2 + 2 = 4, the fifth record. With m_GroupParent 0, it is groupPosition
			// itself.
			int current_id = 0;
			if (adp.m_GroupParent != 0) {
				for (int i = 0; i < adp.m_GroupParent; i++) {
					current_id += item_count[i];
				}
				current_id += groupPosition;
			} else {
				current_id = groupPosition;
			}
			String carID = sPreferences.getString("car_id", "");
			// The record's full time, after Tool.before8time, is sent as both start and end, so
			// getGPSData is asked about that one moment.
			String currentTime = "" + listGPS.get(current_id).get("time");
			String new_currentTime = Tool.before8time(currentTime);
			byte[] b_param_analyze = Tool.paramToByte("RemoteInterface",
					"getGPSData", carID + "|\"" + new_currentTime + "\"|\""
							+ new_currentTime + "\"");
			http_conn.httpTest(b_param_analyze, "getGPSData");
			Log.i(TAG, "-------------getGPSData begin");
			// Returning false leaves the click unconsumed, so the list's default child-click
			// handling still runs.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal and full screen are requested before setContentView, which is when the
		// window features are fixed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题即title
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ourmessage);
		m_Global = (Global_data) getApplicationContext();
		// 广播接收
		IntentFilter intentFilter = new IntentFilter(MSG_REFRESH_BROADCAST);
		// Registered before the broadcast sent further down, so that broadcast reaches the
		// handler. onDestroy unregisters it.
		MsgActivity.this.registerReceiver(onRecBroadCast, intentFilter);
		setMsgActivity(this);
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		m_CarId = sPreferences.getString("car_id", "");
		// findAllView creates both adapters, and the lines after it use them.
		findAllView();
		// The screen opens on the fault tab in its loading state: progress shown, list disabled
		// and scrolled to the top.
		m_Adapter_Malfunction.setPgIsShow(1);
		m_ListView_Malfunction.setEnabled(false);
		m_ListView_Malfunction.setSelectionFromTop(0, 0);
		m_Adapter_Malfunction.notifyDataSetChanged();
		m_ListView_Malfunction.setSelection(0);
		jqlayout.setVisibility(View.GONE);
		bylayout.setVisibility(View.GONE);
		btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
		btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
		btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
		// Without a stored trip time, the service is started with HTTP_SERVICE_MEG_MSG. With one,
		// it is started with SERVICE_START and MSG_HTTP_CANCEL is broadcast. Either way the
		// waiting screen opens first.
		if (sPreferences.getString("last_drivertime", "").equals("")) {
			Intent intent_wa = new Intent(MsgActivity.this,
					IsRefreshBufferActivity.class);
			startActivity(intent_wa);

			intent = new Intent(MsgActivity.this, UUService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_MSG);
			intent.putExtras(bundle);
			startService(intent);
		} else {
			Intent intent_wal = new Intent(MsgActivity.this,
					IsRefreshBufferActivity.class);
			startActivity(intent_wal);

			intent = new Intent(MsgActivity.this, UUService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Act_Type", UUService.SERVICE_START);
			intent.putExtras(bundle);
			startService(intent);

			// Goes through the receiver to login_http_hand, where MSG_HTTP_CANCEL queries faults
			// for the stored day unless the worker is stopped.
			intent = new Intent(MSG_REFRESH_BROADCAST);
			intent.putExtra("update", UUService.MSG_HTTP_CANCEL);
			// 发送广播刷新界面
			sendBroadcast(intent);
		}
		// 拉动刷新
		m_ListView_Alarm.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 加载
				if (njq_num > 0) {
					addListData_Alarm(m_Global.getListGPS(), 0);
				} else {
					new GetDataTask().execute();
				}
			}
		});
	}

	/**
	 * Binds the views and attaches msgListener. It builds both list adapters on the field lists,
	 * so later changes to those lists show after a notify, and it fills the mileage report from
	 * the launching intent.
	 */
	private void findAllView() {
		btn_backindex = (Button) findViewById(R.id.btn_backindex);
		btn_backindex.setOnClickListener(msgListener);
		btn_message_refresh = (Button) findViewById(R.id.btn_message_refresh);
		btn_message_refresh.setOnClickListener(msgListener);
		msg_nulllayout = (RelativeLayout) findViewById(R.id.msg_nulllayout);
		msg_nulltext = (TextView) findViewById(R.id.msg_nulltext);
		// Set here so the empty-state layout starts with the no-trip message before any reply
		// arrives.
		msg_nulltext.setText(getString(R.string.msg_no_trip));
		msg_nulllayout.setVisibility(View.GONE);
		////////////////////故障码列表/////////////////////
		m_ListView_Malfunction = (ExpandableListView) findViewById(R.id.listMalfunction);
		m_Adapter_Malfunction = new MsgExpandableListAdapter(this,
				m_Malfunction_Groups, m_Malfunction_Childs);
		m_ListView_Malfunction.setAdapter(m_Adapter_Malfunction);
		m_ListView_Malfunction.setGroupIndicator(null); // 去掉图标
		m_ListView_Malfunction.setDivider(null);
		// 设置点击背景
		m_ListView_Malfunction.setSelector(new ColorDrawable(Color.TRANSPARENT));
		btn_menu_gz = (TextView) findViewById(R.id.btn_menu_gz);
		btn_menu_gz.setOnClickListener(msgListener);
		btn_menu_jq = (TextView) findViewById(R.id.btn_menu_jq);
		btn_menu_jq.setOnClickListener(msgListener);
		btn_menu_by = (TextView) findViewById(R.id.btn_menu_by);
		btn_menu_by.setOnClickListener(msgListener);
		// 中间一行
		msg_last_time = (TextView) findViewById(R.id.msg_last_time);

		////////////////记录仪处理////////////////
		jqlayout = (LinearLayout) findViewById(R.id.jqlayout);
		layout_jq_day = (RelativeLayout) findViewById(R.id.layout_jq_day);
		img_jq_day = (ImageView) findViewById(R.id.img_jq_day);
		img_jq_day.setVisibility(View.VISIBLE);
		alarm_cushion_info = (ProgressBar) findViewById(R.id.alarm_cushion_info);
		layout_jq_day.setOnClickListener(msgListener);
		m_ListView_Alarm = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);
		////////////////无记录仪数据时的提示/////////////////
		txt_nullalarm = (TextView) findViewById(R.id.txt_nullalarm);
		lay_nullalarm = (RelativeLayout) findViewById(R.id.lay_nullalarm);
		lay_nullalarm.setVisibility(View.GONE);

		// The alarm adapter wraps the five page lists that addListData_Alarm appends to and that
		// alarm replies clear.
		m_Adapter_Alarm = new MsgJQExpandableListAdapter(this, m_Alarm_Icons,
				m_Alarm_Date, m_Alarm_Times, m_Alarm_Groups, m_Alarm_Childs);
		setListAdapter(m_Adapter_Alarm);
		m_Pointer = (RelativeLayout) findViewById(R.id.by_pointer);
		// The pointer view is created in code, added into the by_pointer layout, and turned below
		// according to the mileage.
		m_PointerView = new MsgPointerView(this);
		m_Pointer.addView(m_PointerView);

		bylayout = (RelativeLayout) findViewById(R.id.bylayout);
		msg_by_dialog = (RelativeLayout) findViewById(R.id.msg_by_dialog);
		btn_by_detail = (Button) findViewById(R.id.btn_by_detail);
		btn_by_detail.setOnClickListener(msgListener);
		msg_by_list = (ListView) findViewById(R.id.msg_by_list);
		txt_by_info = (TextView) findViewById(R.id.txt_by_info);
		// total_miles comes from the launching intent. An empty string shows the no-trips text and
		// leaves the pointer at 0.
		String total_miles = getIntent().getStringExtra("total_miles");
		if (!total_miles.equals("")) {
			txt_by_info.setText(getString(R.string.msg_notrips1) + " "
					+ total_miles + getString(R.string.msg_notrips2));
			// Up to 5000, the pointer turns forward by 0.029 degrees per unit, so 2000 gives 58
			// and 5000 gives 145. From 5000 to 10000, it turns by what remains up to 10000, so
			// 7000 gives (10000 - 7000) × 0.029 = 87 with the false flag. Above 10000, it is 0
			// with the false flag.
			if (Float.parseFloat(total_miles) <= 5000) {
				float degrees = Float.valueOf(total_miles) * 0.029f;
				m_PointerView.turnPointer(degrees, true);
			} else if (Float.parseFloat(total_miles) > 5000
					&& Float.parseFloat(total_miles) <= 10000) {
				float degrees = (10000 - Float.valueOf(total_miles)) * 0.029f;
				m_PointerView.turnPointer(degrees, false);
			} else if (Float.parseFloat(total_miles) > 10000) {
				m_PointerView.turnPointer(0, false);
			}
		} else {
			txt_by_info.setText(getString(R.string.msg_notrips));
			m_PointerView.turnPointer(0, true);
		}

		// Fixed report tips, each heading followed by its tips. Three headings with six, six and
		// four tips make 19 rows in all.
		List<String> list_adapter_value = new ArrayList<String>();
		// 汽车运行监控模块
		list_adapter_value.add(getString(R.string.msg_type1));
		list_adapter_value.add(getString(R.string.msg_type1_tips1));
		list_adapter_value.add(getString(R.string.msg_type1_tips2));
		list_adapter_value.add(getString(R.string.msg_type1_tips3));
		list_adapter_value.add(getString(R.string.msg_type1_tips4));
		list_adapter_value.add(getString(R.string.msg_type1_tips5));
		list_adapter_value.add(getString(R.string.msg_type1_tips6));
		// 驾驶习惯分析模块
		list_adapter_value.add(getString(R.string.msg_type2));
		list_adapter_value.add(getString(R.string.msg_type2_tips1));
		list_adapter_value.add(getString(R.string.msg_type2_tips2));
		list_adapter_value.add(getString(R.string.msg_type2_tips3));
		list_adapter_value.add(getString(R.string.msg_type2_tips4));
		list_adapter_value.add(getString(R.string.msg_type2_tips5));
		list_adapter_value.add(getString(R.string.msg_type2_tips6));
		// 双证通知模块
		list_adapter_value.add(getString(R.string.msg_type3));
		list_adapter_value.add(getString(R.string.msg_type3_tips1));
		list_adapter_value.add(getString(R.string.msg_type3_tips2));
		list_adapter_value.add(getString(R.string.msg_type3_tips3));
		list_adapter_value.add(getString(R.string.msg_type3_tips4));
		MsgByListAdapter adapter = new MsgByListAdapter(MsgActivity.this,
				list_adapter_value);
		msg_by_list.setAdapter(adapter);
	}

	// 上拉加载
	private void addListData_Alarm(List<Map<String, Object>> lm, int position) {
		// Builds one page of alarm rows from lm and appends it to the adapter lists, then runs
		// GetDataTask to refresh the list. The caller sets npage_start_pos and njq_num before the
		// first page. The whole list is first scanned twice to group it by day. An empty lm shows
		// the no-alarm message and hides the list.
		int group_count;
		List<String> page_Groups = new ArrayList<String>(); // 组列表
		List<List<String>> page_Childs = new ArrayList<List<String>>(); // 子列表
		List<String> page_Date = new ArrayList<String>();
		List<String> page_Times = new ArrayList<String>();
		List<String> page_Icons = new ArrayList<String>();
		if (lm.size() > 0) {
			if (lm.size() == 0) {
				lay_nullalarm.setVisibility(View.VISIBLE);
				txt_nullalarm.setText(getString(R.string.msg_no_alarms));
			} else {
				lay_nullalarm.setVisibility(View.GONE);
			}
			String time_bef10 = "";
			String time_bak = "";
			group_count = 0; // 组个数统计
			// 1、提取出所有的相同时间，即可为组节点数
			for (int i = 0; i < lm.size(); i++) {
				map = lm.get((i));
				time_bef10 = ((String) map.get("time")).substring(0, 10);
				if (group_count == 0) {
					time_bak = time_bef10;
					group_count++;
				} else if (!time_bak.equals(time_bef10)) {
					time_bak = time_bef10;
					group_count++;
				}
			}
			// parent gets one slot per day counted by the first pass, and the second pass fills
			// the slots in the same order.
			String[] parent = new String[group_count];
			List<List<List<List<String[]>>>> out_list = new ArrayList<List<List<List<String[]>>>>();
			List<List<List<String[]>>> day_alarms = new ArrayList<List<List<String[]>>>();
			group_count = 0; // 组个数统计
			time_bak = "";
			// Second pass. day_alarms collects the alarms of the current day and is handed to
			// out_list when the day changes or when the last record is reached. Example: days A,
			// A, B give parent [A, B] and out_list [[a1, a2], [b1]].
			for (int i = 0; i < lm.size(); i++) {
				List<String[]> name_list = new ArrayList<String[]>();
				List<String[]> info_list = new ArrayList<String[]>();
				List<String[]> time_list = new ArrayList<String[]>();
				List<String[]> icon_list = new ArrayList<String[]>();
				List<List<String[]>> alarm_fields = new ArrayList<List<String[]>>();

				// 存放报警字符数据的数组
				String str_alarmType[] = new String[1];
				String str_alarmName[] = new String[1];
				String str_alarmInfo[] = new String[1];
				String str_alarmTime[] = new String[1];
				String str_alarmIcon[] = new String[1];
				map = lm.get((i));
				time_bef10 = ((String) map.get("time")).substring(0, 10);
				// The first record opens the first day, and its date becomes parent[0].
				if (group_count == 0) {
					time_bak = time_bef10;
					parent[group_count] = time_bef10;
					group_count++;
					str_alarmTime[0] = ((String) map.get("time")).substring(11);
					str_alarmType[0] = (String) map.get("alarmType");
					// 第一条目
					// 分类提取
					switch (Integer.parseInt(str_alarmType[0])) {
					// 亏电报警
					case 0:
						str_alarmName[0] = getString(R.string.msg_low_voltage);
						str_alarmInfo[0] = getString(R.string.msg_voltage)
								+ " < " + (String) map.get("threshold") + "v"
								+ getString(R.string.msg_power_supply_systems);
						str_alarmIcon[0] = "2130837694";
						break;
					// 拖车报警
					case 1:
						str_alarmName[0] = getString(R.string.msg_towing);
						str_alarmInfo[0] = getString(R.string.msg_towing_alarm);
						str_alarmIcon[0] = "2130837688";
						break;
					// 超速报警
					case 2:
						str_alarmName[0] = getString(R.string.msg_speeding);
						str_alarmInfo[0] = getString(R.string.msg_speed)
								+ " > " + (String) map.get("threshold")
								+ "km/h" + getString(R.string.msg_safe_speed);
						str_alarmIcon[0] = "2130837701";
						break;
					// 高温报警
					case 3:
						str_alarmName[0] = getString(R.string.msg_high_ect);
						str_alarmInfo[0] = getString(R.string.msg_temperature)
								+ " > " + (String) map.get("threshold")
								+ "\u2103" + getString(R.string.msg_take_care);
						str_alarmIcon[0] = "2130837691";
						break;
					// 急加速报警
					case 4:
						str_alarmName[0] = getString(R.string.msg_sudden_accelerating);
						str_alarmInfo[0] = getString(R.string.msg_sudden_accelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon[0] = "2130837690";
						break;
					// 急减速报警
					case 5:
						str_alarmName[0] = getString(R.string.msg_sudden_decelerating);
						str_alarmInfo[0] = getString(R.string.msg_sudden_decelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon[0] = "2130837687";
						break;
					// 怠速报警
					case 6:
						str_alarmName[0] = getString(R.string.msg_idling_speed);
						str_alarmInfo[0] = getString(R.string.msg_idling)
								+ " > " + (String) map.get("threshold") + "min"
								+ getString(R.string.msg_take_care);
						str_alarmIcon[0] = "2130837695";
						break;
					// 排放报警
					case 7:
						str_alarmName[0] = getString(R.string.msg_emissions);
						str_alarmInfo[0] = getString(R.string.msg_emissions_alarm);
						str_alarmIcon[0] = "2130837688";
						break;
					// 转速过高报警
					case 8:
						str_alarmName[0] = getString(R.string.msg_fast_rpm);
						str_alarmInfo[0] = getString(R.string.msg_rpm)
								+ " > " + (String) map.get("threshold") + "rpm"
								+ getString(R.string.msg_take_care);
						str_alarmIcon[0] = "2130837699";
						break;
					// 高转速时间报警
					case 9:
						str_alarmName[0] = getString(R.string.msg_high_rpm_time);
						str_alarmInfo[0] = getString(R.string.msg_high_rpm_time);
						str_alarmIcon[0] = "2130837688";
						break;
					// 怠速时间报警
					case 10:
						str_alarmName[0] = getString(R.string.msg_idling_time);
						str_alarmInfo[0] = getString(R.string.msg_idling_time);
						str_alarmIcon[0] = "2130837688";
						break;
					// 超速时间报警
					case 11:
						str_alarmName[0] = getString(R.string.msg_speeding_time);
						str_alarmInfo[0] = getString(R.string.msg_speeding_time);
						str_alarmIcon[0] = "2130837688";
						break;
					// 连续驾驶时间报警
					case 12:
						str_alarmName[0] = getString(R.string.driver_fatigue_driving);
						str_alarmInfo[0] = getString(R.string.msg_driving)
								+ " > " + (String) map.get("threshold") + "h"
								+ getString(R.string.msg_rest);
						str_alarmIcon[0] = "2130837686";
						break;
					// 疲劳驾驶报时间报警
					case 13:
						str_alarmName[0] = getString(R.string.msg_fatigue_time);
						str_alarmInfo[0] = getString(R.string.msg_fatigue_time);
						str_alarmIcon[0] = "2130837688";
						break;
					// 拔插防插线报警
					case 14:
						str_alarmName[0] = getString(R.string.msg_plug);
						str_alarmInfo[0] = getString(R.string.msg_device_working);
						str_alarmIcon[0] = "2130837688";
						break;
					// 快速变更车道
					case 15:
						str_alarmName[0] = getString(R.string.msg_quick_change_line);
						str_alarmInfo[0] = getString(R.string.msg_change_line);
						str_alarmIcon[0] = "2130837698";
						break;
					// 急转弯
					case 16:
						str_alarmName[0] = getString(R.string.msg_sharp_turn_alarm);
						str_alarmInfo[0] = getString(R.string.msg_sharp_turn);
						str_alarmIcon[0] = "2130837700";
						break;
					// 区域报警进入
					case 17:
						str_alarmName[0] = getString(R.string.msg_entering_alarm);
						str_alarmInfo[0] = getString(R.string.msg_enter_zone);
						str_alarmIcon[0] = "2130837689";
						break;
					// 区域报警出
					case 18:
						str_alarmName[0] = getString(R.string.msg_leaving_alarm);
						str_alarmInfo[0] = getString(R.string.msg_exit_zone);
						str_alarmIcon[0] = "2130837693";
						break;
					// 供电报警
					case 19:
						str_alarmName[0] = getString(R.string.msg_power_off_alarm);
						str_alarmInfo[0] = getString(R.string.msg_power_off);
						str_alarmIcon[0] = "2130837696";
						break;
					// 拔插报警
					case 20:
						str_alarmName[0] = getString(R.string.msg_pull_alarm);
						str_alarmInfo[0] = getString(R.string.msg_device_unpluged);
						str_alarmIcon[0] = "2130837697";
						break;
					// 被盗报警
					case 21:
						str_alarmName[0] = getString(R.string.msg_hijact_alarm);
						str_alarmInfo[0] = getString(R.string.msg_car_hijacked);
						str_alarmIcon[0] = "2130837692";
						break;
					// 碰撞预警模式
					case 22:
						str_alarmName[0] = getString(R.string.msg_crash_alarm);
						str_alarmInfo[0] = getString(R.string.msg_car_crashed);
						str_alarmIcon[0] = "2130837685";
						break;
					}
					// The four one-row lists go into alarm_fields in the order name, info, time,
					// icon, and the node-building loop reads them back by index 0 to 3 in that
					// order.
					name_list.add(str_alarmName);
					info_list.add(str_alarmInfo);
					time_list.add(str_alarmTime);
					icon_list.add(str_alarmIcon);

					alarm_fields.add(name_list);
					alarm_fields.add(info_list);
					alarm_fields.add(time_list);
					alarm_fields.add(icon_list);
					// With only one day, day_alarms is added here by reference, so alarms
					// appended to it later still appear under that day.
					day_alarms.add(alarm_fields);
					// 2、只有一组时先加入进去
					if (parent.length == 1) {
						out_list.add(day_alarms);
					}
				} else {
					// Same day as the previous record, so this alarm joins day_alarms.
					if (time_bak.equals(time_bef10)) {
						// 相同组时，向同一组添加其它条目节点
						str_alarmTime[0] = ((String) map.get("time"))
								.substring(11);
						str_alarmType[0] = (String) map.get("alarmType");
						// 分类提取
						switch (Integer.parseInt(str_alarmType[0])) {
						// 亏电报警
						case 0:
							str_alarmName[0] = getString(R.string.msg_low_voltage);
							str_alarmInfo[0] = getString(R.string.msg_voltage)
									+ " < " + (String) map.get("threshold")
									+ "v"
									+ getString(R.string.msg_power_supply_systems);
							str_alarmIcon[0] = "2130837694";
							break;
						// 拖车报警
						case 1:
							str_alarmName[0] = getString(R.string.msg_towing);
							str_alarmInfo[0] = getString(R.string.msg_towing_alarm);
							str_alarmIcon[0] = "2130837688";
							break;
						// 超速报警
						case 2:
							str_alarmName[0] = getString(R.string.msg_speeding);
							str_alarmInfo[0] = getString(R.string.msg_speed)
									+ " > " + (String) map.get("threshold")
									+ "km/h"
									+ getString(R.string.msg_safe_speed);
							str_alarmIcon[0] = "2130837701";
							break;
						// 高温报警
						case 3:
							str_alarmName[0] = getString(R.string.msg_high_ect);
							str_alarmInfo[0] = getString(R.string.msg_temperature)
									+ " > "
									+ (String) map.get("threshold")
									+ "\u2103"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837691";
							break;
						// 急加速报警
						case 4:
							str_alarmName[0] = getString(R.string.msg_sudden_accelerating);
							str_alarmInfo[0] = getString(R.string.msg_sudden_accelerating)
									+ " > "
									+ (String) map.get("threshold")
									+ "g"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837690";
							break;
						// 急减速报警
						case 5:
							str_alarmName[0] = getString(R.string.msg_sudden_decelerating);
							str_alarmInfo[0] = getString(R.string.msg_sudden_decelerating)
									+ " > "
									+ (String) map.get("threshold")
									+ "g"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837687";
							break;
						// 怠速报警
						case 6:
							str_alarmName[0] = getString(R.string.msg_idling_speed);
							str_alarmInfo[0] = getString(R.string.msg_idling)
									+ " > " + (String) map.get("threshold")
									+ "min"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837695";
							break;
						// 排放报警
						case 7:
							str_alarmName[0] = getString(R.string.msg_emissions);
							str_alarmInfo[0] = getString(R.string.msg_emissions_alarm);
							str_alarmIcon[0] = "2130837688";
							break;
						// 转速过高报警
						case 8:
							str_alarmName[0] = getString(R.string.msg_fast_rpm);
							str_alarmInfo[0] = getString(R.string.msg_rpm)
									+ " > " + (String) map.get("threshold")
									+ "rpm"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837699";
							break;
						// 高转速时间报警
						case 9:
							str_alarmName[0] = getString(R.string.msg_high_rpm_time);
							str_alarmInfo[0] = getString(R.string.msg_high_rpm_time);
							str_alarmIcon[0] = "2130837688";
							break;
						// 怠速时间报警
						case 10:
							str_alarmName[0] = getString(R.string.msg_idling_time);
							str_alarmInfo[0] = getString(R.string.msg_idling_time);
							str_alarmIcon[0] = "2130837688";
							break;
						// 超速时间报警
						case 11:
							str_alarmName[0] = getString(R.string.msg_speeding_time);
							str_alarmInfo[0] = getString(R.string.msg_speeding_time);
							str_alarmIcon[0] = "2130837688";
							break;
						// 连续驾驶时间报警
						case 12:
							str_alarmName[0] = getString(R.string.driver_fatigue_driving);
							str_alarmInfo[0] = getString(R.string.msg_driving)
									+ " > " + (String) map.get("threshold")
									+ "h"
									+ getString(R.string.msg_rest);
							str_alarmIcon[0] = "2130837686";
							break;
						// 疲劳驾驶报时间报警
						case 13:
							str_alarmName[0] = getString(R.string.msg_fatigue_time);
							str_alarmInfo[0] = getString(R.string.msg_fatigue_time);
							str_alarmIcon[0] = "2130837688";
							break;
						// 拔插防插线报警
						case 14:
							str_alarmName[0] = getString(R.string.msg_plug);
							str_alarmInfo[0] = getString(R.string.msg_device_working);
							str_alarmIcon[0] = "2130837688";
							break;
						// 快速变更车道
						case 15:
							str_alarmName[0] = getString(R.string.msg_quick_change_line);
							str_alarmInfo[0] = getString(R.string.msg_change_line);
							str_alarmIcon[0] = "2130837698";
							break;
						// 急转弯
						case 16:
							str_alarmName[0] = getString(R.string.msg_sharp_turn_alarm);
							str_alarmInfo[0] = getString(R.string.msg_sharp_turn);
							str_alarmIcon[0] = "2130837700";
							break;
						// 区域报警进入
						case 17:
							str_alarmName[0] = getString(R.string.msg_entering_alarm);
							str_alarmInfo[0] = getString(R.string.msg_enter_zone);
							str_alarmIcon[0] = "2130837689";
							break;
						// 区域报警出
						case 18:
							str_alarmName[0] = getString(R.string.msg_leaving_alarm);
							str_alarmInfo[0] = getString(R.string.msg_exit_zone);
							str_alarmIcon[0] = "2130837693";
							break;
						// 供电报警
						case 19:
							str_alarmName[0] = getString(R.string.msg_power_off_alarm);
							str_alarmInfo[0] = getString(R.string.msg_power_off);
							str_alarmIcon[0] = "2130837696";
							break;
						// 拔插报警
						case 20:
							str_alarmName[0] = getString(R.string.msg_pull_alarm);
							str_alarmInfo[0] = getString(R.string.msg_device_unpluged);
							str_alarmIcon[0] = "2130837697";
							break;
						// 被盗报警
						case 21:
							str_alarmName[0] = getString(R.string.msg_hijact_alarm);
							str_alarmInfo[0] = getString(R.string.msg_car_hijacked);
							str_alarmIcon[0] = "2130837692";
							break;
						// 碰撞预警模式
						case 22:
							str_alarmName[0] = getString(R.string.msg_crash_alarm);
							str_alarmInfo[0] = getString(R.string.msg_car_crashed);
							str_alarmIcon[0] = "2130837685";
							break;
						}
						name_list.add(str_alarmName);
						alarm_fields.add(name_list);

						info_list.add(str_alarmInfo);
						alarm_fields.add(info_list);

						time_list.add(str_alarmTime);
						alarm_fields.add(time_list);

						icon_list.add(str_alarmIcon);
						alarm_fields.add(icon_list);
						day_alarms.add(alarm_fields);
						// The last record of lm closes its day here, since no later change of day
						// will.
						if (i == (lm.size() - 1)) {
							// 最后一组在这里加入
							out_list.add(day_alarms);
						}
					} else {
						// 新的一组，先把上一组加入
						group_count++;
						// A new day closes the previous one. day_alarms is pushed to out_list
						// before it is replaced by a fresh list for the new day.
						time_bak = time_bef10;
						parent[group_count - 1] = time_bef10;
						out_list.add(day_alarms);// 加入节点
						str_alarmTime[0] = ((String) map.get("time"))
								.substring(11);
						str_alarmType[0] = (String) map.get("alarmType");
						// 分类提取
						switch (Integer.parseInt(str_alarmType[0])) {
						// 亏电报警
						case 0:
							str_alarmName[0] = getString(R.string.msg_low_voltage);
							str_alarmInfo[0] = getString(R.string.msg_voltage)
									+ " < " + (String) map.get("threshold")
									+ "v"
									+ getString(R.string.msg_power_supply_systems);
							str_alarmIcon[0] = "2130837694";
							break;
						// 拖车报警
						case 1:
							str_alarmName[0] = getString(R.string.msg_towing);
							str_alarmInfo[0] = getString(R.string.msg_towing_alarm);
							str_alarmIcon[0] = "2130837688";
							break;
						// 超速报警
						case 2:
							str_alarmName[0] = getString(R.string.msg_speeding);
							str_alarmInfo[0] = getString(R.string.msg_speed)
									+ " > " + (String) map.get("threshold")
									+ "km/h"
									+ getString(R.string.msg_safe_speed);
							str_alarmIcon[0] = "2130837701";
							break;
						// 高温报警
						case 3:
							str_alarmName[0] = getString(R.string.msg_high_ect);
							str_alarmInfo[0] = getString(R.string.msg_temperature)
									+ " > "
									+ (String) map.get("threshold")
									+ "\u2103"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837691";
							break;
						// 急加速报警
						case 4:
							str_alarmName[0] = getString(R.string.msg_sudden_accelerating);
							str_alarmInfo[0] = getString(R.string.msg_sudden_accelerating)
									+ " > "
									+ (String) map.get("threshold")
									+ "g"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837690";
							break;
						// 急减速报警
						case 5:
							str_alarmName[0] = getString(R.string.msg_sudden_decelerating);
							str_alarmInfo[0] = getString(R.string.msg_sudden_decelerating)
									+ " > "
									+ (String) map.get("threshold")
									+ "g"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837687";
							break;
						// 怠速报警
						case 6:
							str_alarmName[0] = getString(R.string.msg_idling_speed);
							str_alarmInfo[0] = getString(R.string.msg_idling)
									+ " > " + (String) map.get("threshold")
									+ "min"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837695";
							break;
						// 排放报警
						case 7:
							str_alarmName[0] = getString(R.string.msg_emissions);
							str_alarmInfo[0] = getString(R.string.msg_emissions_alarm);
							str_alarmIcon[0] = "2130837688";
							break;
						// 转速过高报警
						case 8:
							str_alarmName[0] = getString(R.string.msg_fast_rpm);
							str_alarmInfo[0] = getString(R.string.msg_rpm)
									+ " > " + (String) map.get("threshold")
									+ "rpm"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837699";
							break;
						// 高转速时间报警
						case 9:
							str_alarmName[0] = getString(R.string.msg_high_rpm_time);
							str_alarmInfo[0] = getString(R.string.msg_high_rpm_time);
							str_alarmIcon[0] = "2130837688";
							break;
						// 怠速时间报警
						case 10:
							str_alarmName[0] = getString(R.string.msg_idling_time);
							str_alarmInfo[0] = getString(R.string.msg_idling_time);
							str_alarmIcon[0] = "2130837688";
							break;
						// 超速时间报警
						case 11:
							str_alarmName[0] = getString(R.string.msg_speeding_time);
							str_alarmInfo[0] = getString(R.string.msg_speeding_time);
							str_alarmIcon[0] = "2130837688";
							break;
						// 连续驾驶时间报警
						case 12:
							str_alarmName[0] = getString(R.string.driver_fatigue_driving);
							str_alarmInfo[0] = getString(R.string.msg_driving)
									+ " > " + (String) map.get("threshold")
									+ "h"
									+ getString(R.string.msg_rest);
							str_alarmIcon[0] = "2130837686";
							break;
						// 疲劳驾驶报时间报警
						case 13:
							str_alarmName[0] = getString(R.string.msg_fatigue_time);
							str_alarmInfo[0] = getString(R.string.msg_fatigue_time);
							str_alarmIcon[0] = "2130837688";
							break;
						// 拔插防插线报警
						case 14:
							str_alarmName[0] = getString(R.string.msg_plug);
							str_alarmInfo[0] = getString(R.string.msg_device_working);
							str_alarmIcon[0] = "2130837688";
							break;
						// 快速变更车道
						case 15:
							str_alarmName[0] = getString(R.string.msg_quick_change_line);
							str_alarmInfo[0] = getString(R.string.msg_change_line);
							str_alarmIcon[0] = "2130837698";
							break;
						// 急转弯
						case 16:
							str_alarmName[0] = getString(R.string.msg_sharp_turn_alarm);
							str_alarmInfo[0] = getString(R.string.msg_sharp_turn);
							str_alarmIcon[0] = "2130837700";
							break;
						// 区域报警进入
						case 17:
							str_alarmName[0] = getString(R.string.msg_entering_alarm);
							str_alarmInfo[0] = getString(R.string.msg_enter_zone);
							str_alarmIcon[0] = "2130837689";
							break;
						// 区域报警出
						case 18:
							str_alarmName[0] = getString(R.string.msg_leaving_alarm);
							str_alarmInfo[0] = getString(R.string.msg_exit_zone);
							str_alarmIcon[0] = "2130837693";
							break;
						// 供电报警
						case 19:
							str_alarmName[0] = getString(R.string.msg_power_off_alarm);
							str_alarmInfo[0] = getString(R.string.msg_power_off);
							str_alarmIcon[0] = "2130837696";
							break;
						// 拔插报警
						case 20:
							str_alarmName[0] = getString(R.string.msg_pull_alarm);
							str_alarmInfo[0] = getString(R.string.msg_device_unpluged);
							str_alarmIcon[0] = "2130837697";
							break;
						// 被盗报警
						case 21:
							str_alarmName[0] = getString(R.string.msg_hijact_alarm);
							str_alarmInfo[0] = getString(R.string.msg_car_hijacked);
							str_alarmIcon[0] = "2130837692";
							break;
						// 碰撞预警模式
						case 22:
							str_alarmName[0] = getString(R.string.msg_crash_alarm);
							str_alarmInfo[0] = getString(R.string.msg_car_crashed);
							str_alarmIcon[0] = "2130837685";
							break;
						}
						name_list.add(str_alarmName);
						alarm_fields.add(name_list);

						info_list.add(str_alarmInfo);
						alarm_fields.add(info_list);

						time_list.add(str_alarmTime);
						alarm_fields.add(time_list);

						icon_list.add(str_alarmIcon);
						alarm_fields.add(icon_list);
						// The new day starts with a fresh list holding only this alarm. The
						// previous list has already gone to out_list.
						day_alarms = new ArrayList<List<List<String[]>>>();
						day_alarms.add(alarm_fields);
						if (i == (lm.size() - 1)) {
							// 最后一组在这里加入
							out_list.add(day_alarms);
						}
					}
				}
			}
			for (int i = 0; i < parent.length; i++) {
				MsgJQ3SuperViewAdapter.SuperTreeNode superNode = new MsgJQ3SuperViewAdapter.SuperTreeNode();
				superNode.parent = parent[i];
				// 使用循环创建第二级的结点
				List<MsgJQ2ViewAdapter.TreeNode> childsNode = new ArrayList<MsgJQ2ViewAdapter.TreeNode>();
				List<List<List<String[]>>> alarms_of_day = out_list.get(i);
				MsgJQ2ViewAdapter.TreeNode node = new MsgJQ2ViewAdapter.TreeNode();
				for (int j = 0; j < alarms_of_day.size(); j++) {
					node.parent.add(alarms_of_day.get(j).get(0).get(0)[0]);
					node.childs.add(alarms_of_day.get(j).get(1).get(0)[0]);
					node.times.add(alarms_of_day.get(j).get(2).get(0)[0]);
					node.icons.add(alarms_of_day.get(j).get(3).get(0)[0]);
				}
				childsNode.add(node);
				superNode.childs.add(node);
			}

			// A page holds at most JQ_PAGE_ITEM_NUM rows. With 250 alarms, the first call shows
			// records 0 to 99 and leaves njq_num 150 and start 100. The next two pulls show 100 to
			// 199 and then 200 to 249. After that njq_num is -50, and a pull only ends the
			// refresh.
			if (njq_num <= JQ_PAGE_ITEM_NUM) {
				// Records are read from lm by absolute index, so every call must get the same full
				// list. MSG_TO_ALARM stores that list in m_Global, and the pull-to-refresh
				// listener passes it back.
				for (int i = npage_start_pos; i < (npage_start_pos + njq_num); i++) {
					// 添加子节点
					List<String> alarminfo_list = new ArrayList<String>();
					map = lm.get((i));
					// "time" is split at fixed places: the first ten characters are the date, and
					// everything from index 11 on is the time of day.
					String time = (String) map.get("time");
					page_Date.add(time.substring(0, 10));
					page_Times.add(time.substring(11));
					// 存储报警类型、节点名称、详细内容、图片
					String alarmType = (String) map.get("alarmType");
					String str_alarmName = "";
					String str_alarmInfo = "";
					String str_alarmIcon = "";
					// Same type mapping as the grouping pass, but here an unknown type leaves the
					// name, detail and icon as empty strings.
					switch (Integer.parseInt(alarmType)) {
					// 亏电报警
					case 0:
						str_alarmName = getString(R.string.msg_low_voltage);
						str_alarmInfo = getString(R.string.msg_voltage) + " < "
								+ (String) map.get("threshold") + "v"
								+ getString(R.string.msg_power_supply_systems);
						str_alarmIcon = "2130837694";
						break;
					// 拖车报警
					case 1:
						str_alarmName = getString(R.string.msg_towing);
						str_alarmInfo = getString(R.string.msg_towing_alarm);
						str_alarmIcon = "2130837688";
						break;
					// 超速报警
					case 2:
						str_alarmName = getString(R.string.msg_speeding);
						str_alarmInfo = getString(R.string.msg_speed) + " > "
								+ (String) map.get("threshold") + "km/h"
								+ getString(R.string.msg_safe_speed);
						str_alarmIcon = "2130837701";
						break;
					// 高温报警
					case 3:
						str_alarmName = getString(R.string.msg_high_ect);
						str_alarmInfo = getString(R.string.msg_temperature)
								+ " > " + (String) map.get("threshold")
								+ "\u2103" + getString(R.string.msg_take_care);
						str_alarmIcon = "2130837691";
						break;
					// 急加速报警
					case 4:
						str_alarmName = getString(R.string.msg_sudden_accelerating);
						str_alarmInfo = getString(R.string.msg_sudden_accelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837690";
						break;
					// 急减速报警
					case 5:
						str_alarmName = getString(R.string.msg_sudden_decelerating);
						str_alarmInfo = getString(R.string.msg_sudden_decelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837687";
						break;
					// 怠速报警
					case 6:
						str_alarmName = getString(R.string.msg_idling_speed);
						str_alarmInfo = getString(R.string.msg_idling) + " > "
								+ (String) map.get("threshold") + "min"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837695";
						break;
					// 排放报警
					case 7:
						str_alarmName = getString(R.string.msg_emissions);
						str_alarmInfo = getString(R.string.msg_emissions_alarm);
						str_alarmIcon = "2130837688";
						break;
					// 转速过高报警
					case 8:
						str_alarmName = getString(R.string.msg_fast_rpm);
						str_alarmInfo = getString(R.string.msg_rpm) + " > "
								+ (String) map.get("threshold") + "rpm"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837699";
						break;
					// 高转速时间报警
					case 9:
						str_alarmName = getString(R.string.msg_high_rpm_time);
						str_alarmInfo = getString(R.string.msg_high_rpm_time);
						str_alarmIcon = "2130837688";
						break;
					// 怠速时间报警
					case 10:
						str_alarmName = getString(R.string.msg_idling_time);
						str_alarmInfo = getString(R.string.msg_idling_time);
						str_alarmIcon = "2130837688";
						break;
					// 超速时间报警
					case 11:
						str_alarmName = getString(R.string.msg_speeding_time);
						str_alarmInfo = getString(R.string.msg_speeding_time);
						str_alarmIcon = "2130837688";
						break;
					// 连续驾驶时间报警
					case 12:
						str_alarmName = getString(R.string.driver_fatigue_driving);
						str_alarmInfo = getString(R.string.msg_driving)
								+ " > " + (String) map.get("threshold") + "h"
								+ getString(R.string.msg_rest);
						str_alarmIcon = "2130837686";
						break;
					// 疲劳驾驶报时间报警
					case 13:
						str_alarmName = getString(R.string.msg_fatigue_time);
						str_alarmInfo = getString(R.string.msg_fatigue_time);
						str_alarmIcon = "2130837688";
						break;
					// 拔插防插线报警
					case 14:
						str_alarmName = getString(R.string.msg_plug);
						str_alarmInfo = getString(R.string.msg_device_working);
						str_alarmIcon = "2130837688";
						break;
					// 快速变更车道
					case 15:
						str_alarmName = getString(R.string.msg_quick_change_line);
						str_alarmInfo = getString(R.string.msg_change_line);
						str_alarmIcon = "2130837698";
						break;
					// 急转弯
					case 16:
						str_alarmName = getString(R.string.msg_sharp_turn_alarm);
						str_alarmInfo = getString(R.string.msg_sharp_turn);
						str_alarmIcon = "2130837700";
						break;
					// 区域报警进入
					case 17:
						str_alarmName = getString(R.string.msg_entering_alarm);
						str_alarmInfo = getString(R.string.msg_enter_zone);
						str_alarmIcon = "2130837689";
						break;
					// 区域报警出
					case 18:
						str_alarmName = getString(R.string.msg_leaving_alarm);
						str_alarmInfo = getString(R.string.msg_exit_zone);
						str_alarmIcon = "2130837693";
						break;
					// 供电报警
					case 19:
						str_alarmName = getString(R.string.msg_power_off_alarm);
						str_alarmInfo = getString(R.string.msg_power_off);
						str_alarmIcon = "2130837696";
						break;
					// 拔插报警
					case 20:
						str_alarmName = getString(R.string.msg_pull_alarm);
						str_alarmInfo = getString(R.string.msg_device_unpluged);
						str_alarmIcon = "2130837697";
						break;
					// 被盗报警
					case 21:
						str_alarmName = getString(R.string.msg_hijact_alarm);
						str_alarmInfo = getString(R.string.msg_car_hijacked);
						str_alarmIcon = "2130837692";
						break;
					// 碰撞预警模式
					case 22:
						str_alarmName = getString(R.string.msg_crash_alarm);
						str_alarmInfo = getString(R.string.msg_car_crashed);
						str_alarmIcon = "2130837685";
						break;
					}
					// Each alarm adds one group (its name) with one child (its detail), and its
					// icon, date and time go in at the same index.
					page_Icons.add(str_alarmIcon);
					page_Groups.add(str_alarmName);
					alarminfo_list.clear();
					alarminfo_list.add(str_alarmInfo);
					page_Childs.add(alarminfo_list);

				}

			} else {
				// A full page: JQ_PAGE_ITEM_NUM records starting at npage_start_pos.
				for (int i = npage_start_pos; i < (npage_start_pos + JQ_PAGE_ITEM_NUM); i++) {
					List<String> alarminfo_list = new ArrayList<String>();
					map = lm.get((i));
					String time = (String) map.get("time");
					page_Date.add(time.substring(0, 10));
					page_Times.add(time.substring(11));
					// 存储报警类型、节点名称、详细内容、图片
					String alarmType = (String) map.get("alarmType");
					String str_alarmName = "";
					String str_alarmInfo = "";
					String str_alarmIcon = "";
					// Same type mapping again, for the rows of a full page.
					switch (Integer.parseInt(alarmType)) {
					// 亏电报警
					case 0:
						str_alarmName = getString(R.string.msg_low_voltage);
						str_alarmInfo = getString(R.string.msg_voltage) + " < "
								+ (String) map.get("threshold") + "v"
								+ getString(R.string.msg_power_supply_systems);
						str_alarmIcon = "2130837694";
						break;
					// 拖车报警
					case 1:
						str_alarmName = getString(R.string.msg_towing);
						str_alarmInfo = getString(R.string.msg_towing_alarm);
						str_alarmIcon = "2130837688";
						break;
					// 超速报警
					case 2:
						str_alarmName = getString(R.string.msg_speeding);
						str_alarmInfo = getString(R.string.msg_speed) + " > "
								+ (String) map.get("threshold") + "km/h"
								+ getString(R.string.msg_safe_speed);
						str_alarmIcon = "2130837701";
						break;
					// 高温报警
					case 3:
						str_alarmName = getString(R.string.msg_high_ect);
						str_alarmInfo = getString(R.string.msg_temperature)
								+ " > " + (String) map.get("threshold")
								+ "\u2103" + getString(R.string.msg_take_care);
						str_alarmIcon = "2130837691";
						break;
					// 急加速报警
					case 4:
						str_alarmName = getString(R.string.msg_sudden_accelerating);
						str_alarmInfo = getString(R.string.msg_sudden_accelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837690";
						break;
					// 急减速报警
					case 5:
						str_alarmName = getString(R.string.msg_sudden_decelerating);
						str_alarmInfo = getString(R.string.msg_sudden_decelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837687";
						break;
					// 怠速报警
					case 6:
						str_alarmName = getString(R.string.msg_idling_speed);
						str_alarmInfo = getString(R.string.msg_idling) + " > "
								+ (String) map.get("threshold") + "min"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837695";
						break;
					// 排放报警
					case 7:
						str_alarmName = getString(R.string.msg_emissions);
						str_alarmInfo = getString(R.string.msg_emissions_alarm);
						str_alarmIcon = "2130837688";
						break;
					// 转速过高报警
					case 8:
						str_alarmName = getString(R.string.msg_fast_rpm);
						str_alarmInfo = getString(R.string.msg_rpm) + " > "
								+ (String) map.get("threshold") + "rpm"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837699";
						break;
					// 高转速时间报警
					case 9:
						str_alarmName = getString(R.string.msg_high_rpm_time);
						str_alarmInfo = getString(R.string.msg_high_rpm_time);
						str_alarmIcon = "2130837688";
						break;
					// 怠速时间报警
					case 10:
						str_alarmName = getString(R.string.msg_idling_time);
						str_alarmInfo = getString(R.string.msg_idling_time);
						str_alarmIcon = "2130837688";
						break;
					// 超速时间报警
					case 11:
						str_alarmName = getString(R.string.msg_speeding_time);
						str_alarmInfo = getString(R.string.msg_speeding_time);
						str_alarmIcon = "2130837688";
						break;
					// 连续驾驶时间报警
					case 12:
						str_alarmName = getString(R.string.driver_fatigue_driving);
						str_alarmInfo = getString(R.string.msg_driving)
								+ " > " + (String) map.get("threshold") + "h"
								+ getString(R.string.msg_rest);
						str_alarmIcon = "2130837686";
						break;
					// 疲劳驾驶报时间报警
					case 13:
						str_alarmName = getString(R.string.msg_fatigue_time);
						str_alarmInfo = getString(R.string.msg_fatigue_time);
						str_alarmIcon = "2130837688";
						break;
					// 拔插防插线报警
					case 14:
						str_alarmName = getString(R.string.msg_plug);
						str_alarmInfo = getString(R.string.msg_device_working);
						str_alarmIcon = "2130837688";
						break;
					// 快速变更车道
					case 15:
						str_alarmName = getString(R.string.msg_quick_change_line);
						str_alarmInfo = getString(R.string.msg_change_line);
						str_alarmIcon = "2130837698";
						break;
					// 急转弯
					case 16:
						str_alarmName = getString(R.string.msg_sharp_turn_alarm);
						str_alarmInfo = getString(R.string.msg_sharp_turn);
						str_alarmIcon = "2130837700";
						break;
					// 区域报警进入
					case 17:
						str_alarmName = getString(R.string.msg_entering_alarm);
						str_alarmInfo = getString(R.string.msg_enter_zone);
						str_alarmIcon = "2130837689";
						break;
					// 区域报警出
					case 18:
						str_alarmName = getString(R.string.msg_leaving_alarm);
						str_alarmInfo = getString(R.string.msg_exit_zone);
						str_alarmIcon = "2130837693";
						break;
					// 供电报警
					case 19:
						str_alarmName = getString(R.string.msg_power_off_alarm);
						str_alarmInfo = getString(R.string.msg_power_off);
						str_alarmIcon = "2130837696";
						break;
					// 拔插报警
					case 20:
						str_alarmName = getString(R.string.msg_pull_alarm);
						str_alarmInfo = getString(R.string.msg_device_unpluged);
						str_alarmIcon = "2130837697";
						break;
					// 被盗报警
					case 21:
						str_alarmName = getString(R.string.msg_hijact_alarm);
						str_alarmInfo = getString(R.string.msg_car_hijacked);
						str_alarmIcon = "2130837692";
						break;
					// 碰撞预警模式
					case 22:
						str_alarmName = getString(R.string.msg_crash_alarm);
						str_alarmInfo = getString(R.string.msg_car_crashed);
						str_alarmIcon = "2130837685";
						break;
					}
					page_Icons.add(str_alarmIcon);
					page_Groups.add(str_alarmName);
					alarminfo_list.clear();
					alarminfo_list.add(str_alarmInfo);
					page_Childs.add(alarminfo_list);

				}
			}
			// The page is appended, so earlier pages stay above it in the list.
			m_Alarm_Icons.addAll(page_Icons);
			m_Alarm_Date.addAll(page_Date);
			m_Alarm_Times.addAll(page_Times);
			m_Alarm_Groups.addAll(page_Groups);
			m_Alarm_Childs.addAll(page_Childs);
			// The cursor always moves a full page and the remaining count always drops by a full
			// page, even after a short last page.
			npage_start_pos = npage_start_pos + JQ_PAGE_ITEM_NUM;
			njq_num = njq_num - JQ_PAGE_ITEM_NUM;
			// Only the task's UI-thread step has any effect: after this call returns, the adapter
			// is notified and the pull refresh ends.
			new GetDataTask().execute();
			m_ListView_Alarm.setVisibility(View.VISIBLE);
		} else {
			// The query returned no alarms, so the list is hidden and the no-alarm message is
			// shown.
			lay_nullalarm.setVisibility(View.VISIBLE);
			txt_nullalarm.setText(getString(R.string.msg_no_alarms));
			m_ListView_Alarm.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the fault lists from a reply list on a new worker thread. A null list instead gets one
	 * placeholder group with fixed sample values, and no MSG_THREAD_TOUI is posted for it.
	 */
	private void addListData_Malfunction(final List<Map<String, Object>> lm) {
		// Hides the empty-state message first. The handler shows it again if the list ends up
		// empty.
		msg_nulllayout.setVisibility(View.GONE);
		if (lm != null) {
			// Cleared on the UI thread before the worker starts, so each reload begins from empty
			// lists.
			m_Malfunction_Groups.clear();
			m_Malfunction_Childs.clear();
			m_thread = new Thread() {
				public void run() {
					if (lm.size() > 0) {
						// The outer loop repeats until gz_loading is cleared, either here after the last
						// row or by the tab, back-key and alarm-refresh (164, 166) handlers, which
						// also set gz_state to true.
						while (gz_loading) {
							for (int i = 0; i < lm.size(); i++) {
								// Checked before each record. A stop leaves one blank group and no
								// children and leaves the for loop. The while loop then ends
								// because whatever stopped the worker has also cleared gz_loading.
								if (getGz_state()) {
									m_Malfunction_Groups.clear();
									m_Malfunction_Groups.add("");
									m_Malfunction_Childs.clear();
									break;
								} else {
									map = lm.get(i);
									// gz_code_sub is the first character of the display code.
									gz_code = map.get("displayCode").toString();
									gz_code_sub = gz_code.substring(0, 1);
									car_type = Integer.valueOf(map.get("type")
											.toString());
									// "type" picks the group title. Values 0 to 13 each name a
									// system, 999 uses the msg_other text, and any other value
									// uses a fixed fallback title.
									switch (car_type) {
									case 0:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_fuel_air_metering));
										break;
									case 1:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_ignition_misfire));
										break;
									case 2:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_auxiliary_emissions_controls));
										break;
									case 3:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_vehicle_speed_controls));
										break;
									case 4:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_computer_output_circuit));
										break;
									case 5:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_transmission));
										break;
									case 6:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_engine_system));
										break;
									case 7:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_transmission_system));
										break;
									case 8:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_braking_system));
										break;
									case 9:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_dashboard_system));
										break;
									case 10:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_vehiclemanagement_system));
										break;
									case 11:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_fuel_system));
										break;
									case 12:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_cab_climate));
										break;
									case 13:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_atomcatcher_system));
										break;
									case 999:
										m_Malfunction_Groups.add(MsgActivity.this
												.getString(R.string.msg_other));
										break;
									default:
										m_Malfunction_Groups.add("无名故障系统");
										break;
									}
									// 存储故障信息
									malinfo_list = new ArrayList<Map<String, String>>();
									// 当前故障码信息
									malinfo = new HashMap<String, String>();
									// The record's time is split as the alarms' time is: ten
									// characters of date, then the rest from index 11.
									s_time = map.get("time").toString();
									s_rq = s_time.substring(0, 10);
									s_sj = s_time.substring(11);
									malinfo.put(RQ, s_rq);
									malinfo.put(SJ, s_sj);

									// The texts come from the fault XML, matched on displayCode
									// and on the record's "car_type", which is a different field
									// from the "type" used for the group title.
									malfunction_infos = getMalfunctionInfo(map
											.get("displayCode").toString(),
											Integer.valueOf(map.get(
													"car_type").toString()));
									// A description found in the XML follows the code after a
									// space. Without one, the code is followed by " ******".
									if (!malfunction_infos[0].equals("")) { // 故障名称
										malinfo.put(
												GZM,
												map.get("displayCode")
														.toString()
														+ " "
														+ malfunction_infos[0]
														.trim());
									} else {
										malinfo.put(
												GZM,
												map.get("displayCode")
														.toString() + " ******");
									}
									// A null or blank cause is shown as the msg_reserved text.
									// Repair advice below is handled the same way.
									if (malfunction_infos[1] != null) {// 故障原因
										if (malfunction_infos[1].trim()
												.equals("")) {
											malinfo.put(
													GZYY,
													MsgActivity.this
															.getString(R.string.msg_reserved));
										} else {
											malinfo.put(GZYY,
													malfunction_infos[1].trim());
										}
									} else {
										malinfo.put(
												GZYY,
												MsgActivity.this
														.getString(R.string.msg_reserved));
									}
									if (malfunction_infos[2] != null) {// 维修建议
										if (malfunction_infos[2].trim()
												.equals("")) {
											malinfo.put(
													WXJY,
													MsgActivity.this
															.getString(R.string.msg_reserved));
										} else {
											malinfo.put(WXJY,
													malfunction_infos[2].trim());
										}
									} else {
										malinfo.put(
												WXJY,
												MsgActivity.this
														.getString(R.string.msg_reserved));
									}
									malinfo_list.add(malinfo);
									m_Malfunction_Childs.add(malinfo_list);
									// Only the last row posts MSG_THREAD_TOUI and closes the
									// waiting screen; gz_loading is then cleared so the outer loop ends
									// after this pass.
									if (i == lm.size() - 1) {
										// Each fault pass sends a new Message; the handler updates
										// the list when it arrives.
										Message message_over = new Message();
										message_over.what = MSG_THREAD_TOUI;
										login_http_hand
												.sendMessage(message_over);
										if (IsRefreshBufferActivity
												.getIsRefreshBufferActivity() != null) {
											IsRefreshBufferActivity
													.getIsRefreshBufferActivity()
													.finish();
										}
										gz_loading = false;
									}
								}
							}
						}
					} else {
						Message message_over = new Message();
						message_over.what = MSG_THREAD_TOUI;
						login_http_hand.sendMessage(message_over);
						if (IsRefreshBufferActivity
								.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity
									.getIsRefreshBufferActivity().finish();
						}
						gz_loading = false;
					}
				}
			};
			// Started from the UI thread. The list itself is only refreshed when MSG_THREAD_TOUI
			// reaches the handler.
			m_thread.start();
		} else {
			m_Malfunction_Groups.add("");
			List<Map<String, String>> sample_childs = new ArrayList<Map<String, String>>();
			Map<String, String> sample_child = new HashMap<String, String>();
			sample_child.put(RQ, "2012.12.12");
			sample_child.put(SJ, "12:12");
			sample_child.put(GZM, "故障名");
			sample_child.put(GZYY, "");
			sample_child.put(WXJY, "");
			sample_childs.add(sample_child);
			m_Malfunction_Childs.add(sample_childs);
		}
	}

	/**
	 * Returns the description, cause and repair advice for a display code, in that order, taken
	 * from the entries parseXml returns.
	 */
	private String[] getMalfunctionInfo(String displayCode, int carType) {
		String info[] = new String[3];
		List<Malfunction_xml> malfunctions = null;
		try {

			malfunctions = parseXml(displayCode, carType);
			if (malfunctions.size() > 0) {
				Iterator<Malfunction_xml> iterator = malfunctions.iterator();
				while (iterator.hasNext()) {
					Malfunction_xml malfunction = iterator
							.next();
					// Every entry whose code equals displayCode overwrites the slots, so the last
					// match wins. With no match, the slots stay null.
					if (displayCode.equals(malfunction.getCode())) {
						info[0] = malfunction.getDesc();
						info[1] = malfunction.getCause();
						info[2] = malfunction.getResolvent();
					}
				}
			} else {
				// When parseXml returns no entries, the result is three empty strings.
				info[0] = "";
				info[1] = "";
				info[2] = "";
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			info[0] = "";
			info[1] = "";
			info[2] = "";
			return info;
		}
	}

	/**
	 * Parses the fault text resource chosen by car_class and carType. The handler fills malfunctions
	 * with the entries for code_ID. The result is null only if the parser itself cannot be
	 * created, and empty if reading the resource fails later.
	 */
	private List<Malfunction_xml> parseXml(String code_ID, int carType) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // the handler matches localName, which a plain parser leaves empty
		XMLReader reader = null;
		List<Malfunction_xml> malfunctions = null;
		try {
			reader = factory.newSAXParser().getXMLReader();
			malfunctions = new ArrayList<Malfunction_xml>();
			reader.setContentHandler(new Malfunctionxml_Handler(malfunctions,
					code_ID));// 给解析器设置内容处理器
			// car_class defaults to "0". A non-numeric value throws inside the try, and the empty
			// list is returned.
			int carClass = Integer.valueOf(sPreferences.getString("car_class",
					"0"));
			// Tool.getXmlID maps the car class and carType to a raw resource id.
			int res_id = Tool.getXmlID(carClass, carType);
			// try-with-resources closes the resource stream even when parsing throws.
			try (InputStream in = getResources().openRawResource(res_id)) {
				reader.parse(new InputSource(in));
			}
			// 如果没有找到，就用999对应的xml查找
			if (carClass != 999 && malfunctions.size() == 0) {
				res_id = Tool.getXmlID(999, carType);
				try (InputStream in = getResources().openRawResource(res_id)) {
					reader.parse(new InputSource(in));
				}
			}
		} catch (Exception e) {
			e.printStackTrace(); // 输出异常消息
		}
		return malfunctions;
	}

	/**
	 * Static access to the live instance. It is null before onCreate and after onDestroy.
	 */
	public static MsgActivity getMsgActivity() {
		return msgActivity;
	}

	public void setMsgActivity(MsgActivity ma) {
		msgActivity = ma;
	}

	/**
	 * Reverse-geocodes a point with the Google Geocoding web service. The response language
	 * follows the device language (zh, es, ja or sr, otherwise en), and region=cn is always sent.
	 * Returns an empty string when the download is empty, the status is ZERO_RESULTS or
	 * OVER_QUERY_LIMIT, or there are no results.
	 */
	public static String getAddress(double longitude, double latitude) {
		String http_url_concom;
		String jsonData = "";
		HttpDownloader downloader = new HttpDownloader();
		String address = "";
		// Only the language parameter differs between the branches. The latlng value puts latitude
		// before longitude, the reverse of this method's parameter order.
		if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
			http_url_concom = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude
					+ ","
					+ longitude
					+ "&sensor=false&region=cn&language=zh-CN";
			jsonData = downloader.download(http_url_concom);
		} else if (Locale.getDefault().getLanguage().compareTo("es") == 0) {
			http_url_concom = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude
					+ ","
					+ longitude
					+ "&sensor=false&region=cn&language=es";
			jsonData = downloader.download(http_url_concom);
		} else if (Locale.getDefault().getLanguage().compareTo("ja") == 0) {
			http_url_concom = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude
					+ ","
					+ longitude
					+ "&sensor=false&region=cn&language=ja";
			jsonData = downloader.download(http_url_concom);
		} else if (Locale.getDefault().getLanguage().compareTo("sr") == 0) {
			http_url_concom = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude
					+ ","
					+ longitude
					+ "&sensor=false&region=cn&language=sr-RS";
			jsonData = downloader.download(http_url_concom);
		} else {
			http_url_concom = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude
					+ ","
					+ longitude
					+ "&sensor=false&region=cn&language=en";
			jsonData = downloader.download(http_url_concom);
		}
		// An empty download skips parsing and returns "".
		if (!jsonData.equals("")) {
			Log.i(TAG, jsonData);
			Gson gson = new Gson();
			// Gson maps the JSON body onto ListModel. Its status and result list decide the
			// outcome below.
			ListModel list = gson.fromJson(jsonData, ListModel.class);
			Log.i(TAG, String.valueOf(list.getResults().size()));
			if (list.getStatus().equals("ZERO_RESULTS")) {
				address = "";
			} else if (list.getStatus().equals("OVER_QUERY_LIMIT")) {
				address = "";
			} else if (list.getResults().isEmpty()) {
				address = "";
			} else {
				// Any other status with results is a hit, and the first result's formatted address
				// is returned.
				address = list.getResults().get(0).getFormatted_address();
			}
		} else {
			address = "";
		}
		return address;
	}

	// 在你想要开始那个线程时把gz_state设置为false，想要它先死掉的时候设置成true就可以了
	public Boolean getGz_state() {
		return gz_state;
	}

	public void setGz_state(Boolean gz_state) {
		this.gz_state = gz_state;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key stops the fault worker and sets again_click. It closes the report panel if
		// that is shown, and otherwise finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && !is_Googleweb) {
			setGz_state(true);
			gz_loading = false;
			again_click = true;
			if (msg_by_dialog.isShown()) {
				msg_by_dialog.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		} else {
			// Other keys, and the back key when is_Googleweb is true, reset the flag and go to the
			// default handling.
			is_Googleweb = false;
			return super.onKeyUp(keyCode, event);
		}
	}

	// 报警拉动刷新函数实现
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * The background step returns null and does nothing. The task exists so that the adapter
		 * notify and onRefreshComplete run on the UI thread after the current code returns.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			// do nothing
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			m_Adapter_Alarm.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			m_ListView_Alarm.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// 释放广播变量
		unregisterReceiver(onRecBroadCast);
		setMsgActivity(null);
		UUService.pauseService(this);
		if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
			IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Adds nothing to the default onStop.
		super.onStop();
	}

}
