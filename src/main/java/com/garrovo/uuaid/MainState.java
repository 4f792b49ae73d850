/*
 * Runs the login screen: it restores saved credentials, checks the fields and asks UUService to
 * log in, fetch the car file or check the version, then hears the results as broadcasts. Each
 * broadcast is turned into a message for login_http_hand or a LoginResultTask, which passes the
 * outcome to the IsLoginBufferActivity that doLogin opened. Several fields carry state between
 * these callbacks: m_isLogCancel, m_bLogonAborted, m_bShowUpgrade, m_bIsInputting, islogin_intent
 * and the lazily created timer. The known user list, the last successful credentials and the first
 * car are kept in the default SharedPreferences.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.Model.LastSnapshotData;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MainState extends Activity {

	private static final String TAG = "MainState";

	/**
	 * Actions used to register onRecBroadCast in onCreate; UUService reports login, car-file and
	 * version results through broadcasts with these actions.
	 */
	public static String LOGIN_BROADCAST = "LOGIN_SERVICE_TO_BROADCAST";
	public static String GET_CARFILE_BROADCAST = "GET_CARFILE_SERVICE_TO_BROADCAST";
	public static String UPGRADE_BROADCAST = "UPGRADE_SERVICE_TO_BROADCAST";
	/**
	 * Static so other code can read and set them without the instance; onCreate resets both so a
	 * relaunch in the same process starts clean.
	 */
	static boolean m_bShowUpgrade = false;
	static boolean m_bIsInputting = false;
	private EditText m_user, m_password;
	private CheckBox auto_login;
	private Button btn_login, btn_server;
	private SharedPreferences sPreferences;
	private Global_data m_Global;
	/**
	 * Comma-split copy of the "SaveUsers" preference, refreshed by loadUsers and saveUsers.
	 */
	public String arrUsers[] = {};
	/**
	 * Set by doAutoLogin and consumed once in onStart, so auto-login fires only on the first start
	 * after creation.
	 */
	private boolean m_bAutoLogon = false;
	/**
	 * When true, the next login or car-file broadcast is ignored and the flag is cleared, which
	 * drops the reply to a request the user cancelled.
	 */
	private boolean m_isLogCancel = false;
	/**
	 * Records that an upgrade prompt closed a login in progress, so either dialog button restarts
	 * the login.
	 */
	private boolean m_bLogonAborted = false;
	private ConnectionChangeReceiver receiver = new ConnectionChangeReceiver();
	private IntentFilter filter = new IntentFilter();
	/**
	 * Last broadcast received; LoginResultTask reads its extras, so it must be set before a task
	 * is scheduled.
	 */
	private Intent islogin_intent;
	private LastSnapshotData lastSnapshotData;

	// 1 用户名密码错误
	public static final int LOGIN_FAIL_ID = 1;
	// 2 证书错误
	public static final int LOGIN_FAIL_INTEL = 2;
	// 3 账号异常
	public static final int LOGIN_FAIL_ACCOUNT = 3;

	public static final int HTTP_LOGIN_SUC = 1;
	public static final int HTTP_LOGIN_FAIL = 2;
	public static final int HTTP_LOGIN_CANCEL = 3;
	public static final int DEL_PASSWORD = 4;
	public static final int MSG_GET_VERSION = 5;
	public static final int MSG_DOWNLOAD_RESULT = 6;
	public static final int MSG_TO_ACTIVITY_INFO = 7;
	public static final int LOGIN_USER_CANCEL = 8;
	private UpgradePromptDialog m_UpgradePromptDialog = null;
	private String m_strVersion = null;

	/**
	 * Setup order matters: the views must be found before setListener and doAutoLogin use them,
	 * and the receivers are registered before the version check starts so its reply is not missed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.login);

		LogcatHelper.getInstance(this).start();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setMainState(this);// 保存MainState类实例
		m_Global = (Global_data) getApplicationContext();
		lastSnapshotData = new LastSnapshotData();
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Writes a default server address on first run so later reads never see an empty value.
		if (sPreferences.getString("server_address", "").equals("")) {
			SharedPreferences.Editor editor = sPreferences.edit();
			editor.putString("server_address",
					"www.server.example");
			editor.commit();
		}

		// One receiver is registered under three filters; the single unregisterReceiver call in
		// onDestroy removes all three registrations.
		IntentFilter loginFilter = new IntentFilter(LOGIN_BROADCAST);
		registerReceiver(onRecBroadCast, loginFilter);
		IntentFilter upgradeFilter = new IntentFilter(UPGRADE_BROADCAST);
		registerReceiver(onRecBroadCast, upgradeFilter);
		IntentFilter carFileFilter = new IntentFilter(GET_CARFILE_BROADCAST);
		registerReceiver(onRecBroadCast, carFileFilter);
		// 检查新版本
		startService(new Intent(this, UUService.class).putExtra("Act_Type", UUService.HTTP_SERVICE_MEG_VERSION));

		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(this.receiver, filter);
		// Calling onReceive directly with a null intent runs the connectivity receiver once at
		// start-up rather than waiting for the first connectivity broadcast.
		receiver.onReceive(this, null);

		m_bShowUpgrade = false;
		m_bIsInputting = false;
		loadUsers();
		findAllView();
		setListener();
		doAutoLogin();
	}

	// Activity被销毁
	protected void onDestroy() {
		this.unregisterReceiver(this.receiver);
		unregisterReceiver(onRecBroadCast);
		if (timer != null) {
			timer.cancel();
		}
		setMainState(null);
		super.onDestroy();
	}

	protected void onStop() {
		super.onStop();
	}

	private void loadUsers() {
		// With no saved users, "".split(",") yields a one-element array holding an empty string.
		arrUsers = readUsers().split(",");
	}

	private void findAllView() {
		m_user = (EditText) findViewById(R.id.user);
		m_password = (EditText) findViewById(R.id.password);
		auto_login = (CheckBox) findViewById(R.id.auto_login);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_server = (Button) findViewById(R.id.btn_server);
	}

	/**
	 * The password is put back only when check_login is "yes". Auto-login is only armed when
	 * suc_check is "yes", both stored values are present and the intent extra "class" is not
	 * "cancel".
	 */
	private void doAutoLogin() {
		String s_user, s_pass, check_login, suc_check;
		s_user = sPreferences.getString("suc_user", "");
		s_pass = sPreferences.getString("suc_pass", "");
		check_login = sPreferences.getString("check_login", "");
		if (!s_user.equals("")) {
			m_user.setText(s_user);
			if (check_login.equals("yes") && !s_pass.equals("")) {
				m_password.setText(s_pass);
			}
		}
		suc_check = sPreferences.getString("suc_check", "");
		String backCancle = getIntent().getStringExtra("class");
		if (suc_check.equals("yes")) {
			auto_login.setChecked(true);
			if (!s_user.equals("") && !s_pass.equals("")
					&& (backCancle == null || !backCancle.equals("cancel"))) {
				m_bAutoLogon = true;
			}
		}
	}

	protected void onStart() {
		super.onStart();
		// The flag is cleared before the attempt so that later restarts of the activity do not log
		// in again.
		if (m_bAutoLogon) {
			m_bAutoLogon = false;
			if (m_Global.getM_isNetwork() == 1) {
				doLogin();
			} else {
				LoginDialog m_LoginDialog = new LoginDialog(MainState.this, 3);
				WindowManager.LayoutParams params = m_LoginDialog.getWindow()
						.getAttributes();
				params.y = -45; // 设置y坐标
				m_LoginDialog.getWindow().setAttributes(params);
				m_LoginDialog.show();
			}
		}
	}

	private void setListener() {
		m_user.setOnFocusChangeListener(mainEditFocus);
		m_password.setOnFocusChangeListener(mainEditFocus);
		auto_login.setOnCheckedChangeListener(checkChange);
		btn_login.setOnClickListener(mainButtonClick);
		btn_server.setOnClickListener(mainButtonClick);
	}

	/**
	 * Saves the checkbox as "check_login"; it is copied to "suc_check" only after a successful
	 * car-file fetch, so auto-login follows the last choice that ended in a completed login.
	 */
	CompoundButton.OnCheckedChangeListener checkChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String check_login;
			if (isChecked) {
				check_login = "yes";
			} else {
				check_login = "no";
			}
			// 保存自动登录状态
			SharedPreferences sPreferences = PreferenceManager
					.getDefaultSharedPreferences(MainState.this);
			SharedPreferences.Editor editor = sPreferences.edit();
			editor.putString("check_login", check_login);
			editor.commit();
		}
	};

	// 监听编辑框焦点
	private View.OnFocusChangeListener mainEditFocus = new View.OnFocusChangeListener() {
		// On focus the hint moves into the view's tag and the hint is blanked; on loss it comes
		// back from the tag. Both directions mark the user as typing, which holds back the upgrade
		// prompt.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.user:
			case R.id.password:
				m_bIsInputting = true;
				EditText edit = (EditText) v;
				if (!hasFocus) {
					edit.setHint(edit.getTag().toString());
				} else {
					edit.setTag(edit.getHint().toString());
					edit.setHint("");
				}
				break;
			default:
				break;
			}
		}
	};

	// 开启服务
	private Intent intent = null;

	private View.OnClickListener mainButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				if (m_Global.getM_isNetwork() == 1) {
					doLogin();
				} else {
					LoginDialog m_LoginDialog = new LoginDialog(MainState.this, 3);
					WindowManager.LayoutParams params = m_LoginDialog
							.getWindow().getAttributes();
					params.y = -45; // 设置y坐标
					m_LoginDialog.getWindow().setAttributes(params);
					m_LoginDialog.show();
				}
				break;
			case R.id.btn_server:
				intent = new Intent(MainState.this, ServerAddressActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	// 软件盘消失
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		// Lifting a finger outside the fields ends typing, and any upgrade prompt held back while
		// the user typed is now reposted.
		case MotionEvent.ACTION_UP:
			m_user.clearFocus();
			m_password.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_user.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(m_password.getWindowToken(), 0);
			m_bIsInputting = false;
			if (m_bShowUpgrade) {
				Message msg = login_http_hand.obtainMessage();
				msg.what = MainState.MSG_GET_VERSION;
				login_http_hand.sendMessage(msg);
				return super.onTouchEvent(event);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Sets the vehicle flag to -1 so that a later successful login broadcast triggers the car-file
	 * request. Clears the cancel flag so replies to this attempt are not dropped.
	 */
	private void doLogin() {
		m_isLogCancel = false;
		m_Global.setM_isVehicle(-1);
		String s_user = m_user.getText().toString().trim();
		String s_password = m_password.getText().toString().trim();

		// Each combination of empty fields gives its own toast; the username rule is checked even
		// when only the password is missing, so an invalid name is reported first.
		if (s_user.equals("") && s_password.equals("")) {
			Toast.makeText(MainState.this,
					getString(R.string.login_dialog_user_psd_null),
					Toast.LENGTH_SHORT).show();
		} else if (s_user.equals("") && !s_password.equals("")) {
			Toast.makeText(MainState.this,
					getString(R.string.login_dialog_user_null),
					Toast.LENGTH_SHORT).show();
		} else if (!s_user.equals("") && s_password.equals("")) {
			if (!isRightUsername(s_user)) {
				Toast.makeText(MainState.this,
						getString(R.string.login_dialog_user_legal),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MainState.this,
						getString(R.string.login_dialog_psd_null),
						Toast.LENGTH_SHORT).show();
			}
		} else if (!s_user.equals("") && !s_password.equals("")) {
			if (!isRightUsername(s_user)) {
				Toast.makeText(MainState.this,
						getString(R.string.login_dialog_user_legal),
						Toast.LENGTH_SHORT).show();
			} else {
				// The buffer activity opens before the service starts, so it can receive the
				// result later through its handler.
				startActivity(new Intent(MainState.this,
						IsLoginBufferActivity.class));
				HttpConnection.setIsLogin(false);
				intent = new Intent(MainState.this, UUService.class);

				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_LOGIN);
				bundle.putString("s_user", s_user);
				bundle.putString("s_password", s_password);

				intent.putExtras(bundle);
				startService(intent);
			}
		}
	}

	// 处理登录相关消息
	public Handler login_http_hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case DEL_PASSWORD:
					m_password.setText("");
					break;
				// Tells the service to stop the login, and in 500 ms sends a cancel message to the
				// buffer activity if it still exists. m_isLogCancel makes the next login or
				// car-file broadcast be dropped.
				case LOGIN_USER_CANCEL:
					m_isLogCancel = true;
					intent = new Intent(MainState.this, UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_LOGIN_STOP);
					intent.putExtras(bundle);
					startService(intent);

					Message msg_Cancel = obtainMessage();
					msg_Cancel.what = HTTP_LOGIN_CANCEL;
					IsLoginBufferActivity activityLogon;
					activityLogon = IsLoginBufferActivity
							.getIsLoginBufferActivity();
					if (activityLogon != null) {
						activityLogon.http_handler_Logining.sendMessageDelayed(
								msg_Cancel, 500);
					}
					m_password.setText("");
					break;
				// Needs a non-empty version from UPGRADE_BROADCAST. While the user is typing, the
				// prompt is deferred through m_bShowUpgrade until onTouchEvent reposts this
				// message. Otherwise any login in progress is closed, and the prompt's buttons
				// restart it.
				case MSG_GET_VERSION:
					if (m_strVersion != null && m_strVersion.length() > 0) {
						if (m_bIsInputting) {
							m_bShowUpgrade = true;
							break;
						}
						IsLoginBufferActivity activity = IsLoginBufferActivity
								.getIsLoginBufferActivity();
						if (activity != null) {
							activity.finish();
							m_bLogonAborted = true;
						}
						m_bShowUpgrade = false;
						showUpgradePrompt();
					}
					break;
				// Reads the car list that the service left in Tool.http_data. Sets the vehicle
				// flag to 0 when no cars are known and to 1 otherwise, saves it as "isVehicle",
				// then reports the result at once.
				case MSG_TO_ACTIVITY_INFO:
					saveCarID(Tool.http_data);

					if (lastSnapshotData.getArr_car().size() == 0) {
						m_Global.setM_isVehicle(0);
					} else {
						m_Global.setM_isVehicle(1);
						List<Map<String, String>> car_list = lastSnapshotData
								.getArr_car();
						m_Global.setCar(car_list);
						m_Global.setCar_id(car_list);
					}
					SharedPreferences.Editor isVehicle = sPreferences.edit();
					isVehicle.putInt("isVehicle", m_Global.getM_isVehicle());
					isVehicle.commit();
					if (timer == null) {
						timer = new Timer();
					}
					timer.schedule(new LoginResultTask(), 0L);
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
	 * The dialog and its listeners are built once and reused. The text is rebuilt on every call
	 * from the current m_strVersion, and a showing dialog is dismissed and shown again so the new
	 * text appears.
	 */
	public void showUpgradePrompt() {
		try {
			if (m_UpgradePromptDialog == null) {
				m_UpgradePromptDialog = new UpgradePromptDialog(this);
				m_UpgradePromptDialog
						.setOnUpgradeClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								UUService m_uuService = UUService
										.getUUService();
								if (m_uuService != null) {
									Message msg = m_uuService.login_http_hand
											.obtainMessage();
									msg.what = UUService.HTTP_SERVICE_MEG_DOWNLOAD;
									msg.obj = MainState.this;
									m_uuService.login_http_hand
											.sendMessage(msg);
								}
								if (m_bLogonAborted) {
									m_bLogonAborted = false;
									doLogin();
								}
							}
						});
				m_UpgradePromptDialog
						.setOnCancelClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (m_bLogonAborted) {
									m_bLogonAborted = false;
									doLogin();
								}
							}
						});
			}
			m_UpgradePromptDialog.setPrompt(getString(R.string.upgrade_prompt_text1)
					+ " " + m_strVersion + " "
					+ getString(R.string.upgrade_prompt_text2));
			if (m_UpgradePromptDialog.isShowing()) {
				m_UpgradePromptDialog.dismiss();
			}
			m_UpgradePromptDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Users are stored as one string with a trailing comma, so adding "bob" then "amy" to "" gives
	 * "bob," then "bob,amy,". A name already in the list leaves the preference unchanged.
	 */
	public void saveUsers(String sucUser) {
		String savedUsers = readUsers();
		arrUsers = savedUsers.split(",");
		for (String user : arrUsers) {
			if (user.equals(sucUser)) {
				return;
			}
		}
		String addUser = savedUsers + sucUser + ",";
		SharedPreferences sPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putString("SaveUsers", addUser);
		editor.commit();
	}

	public String readUsers() {
		return PreferenceManager.getDefaultSharedPreferences(this)
				.getString("SaveUsers", "");
	}

	// 退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back resets the global login flags, finishes both login screens, stops logging and the
		// service, then kills the process. Every other key gets the default handling.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_Global.setM_isVehicle(-1);
			m_Global.setM_isRemindersByUser(0);
			m_Global.setM_isLastSnapshotData(0);
			try {
				finish();
				IsLoginBufferActivity activity = IsLoginBufferActivity
						.getIsLoginBufferActivity();
				if (activity != null) {
					activity.finish();
				}
				LogcatHelper.getInstance(this).stop();
				UUService.stopService();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Set in onCreate and cleared in onDestroy, so getMainState returns null when no instance is
	 * alive.
	 */
	static MainState mainState = null;// 保存MainState类实例

	public static MainState getMainState() {
		return mainState;
	}

	public void setMainState(MainState state) {
		mainState = state;
	}

	/**
	 * Keeps the intent for LoginResultTask before acting on it. A successful login on a fresh
	 * attempt (vehicle flag -1) chains to the car-file request; any other state reaches the buffer
	 * activity after 200 ms.
	 */
	BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			islogin_intent = intent;
			if (action.equals(LOGIN_BROADCAST)) {
				if (!m_isLogCancel) {
					Message msg = new Message();
					msg.what = intent.getIntExtra("http_conn_state", 0);
					login_http_hand.sendMessage(msg);
					if (msg.what == HTTP_LOGIN_SUC && m_Global.getM_isVehicle() == -1) {
						Intent carFileIntent = new Intent(MainState.this,
								UUService.class);
						Bundle bundle = new Bundle();
						bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_GET_CARFILE);
						carFileIntent.putExtras(bundle);
						startService(carFileIntent);
					} else {
						if (timer == null) {
							timer = new Timer();
						}
						timer.schedule(new LoginResultTask(), 200);
					}
				} else {
					m_isLogCancel = false;
				}
			} else if (action.equals(UPGRADE_BROADCAST)) {
				m_strVersion = intent.getStringExtra("Version_Name");
				if (m_strVersion != null) {
					Message msg = new Message();
					msg.what = MainState.MSG_GET_VERSION;
					login_http_hand.sendMessage(msg);
				}
			} else if (action.equals(GET_CARFILE_BROADCAST)) {
				if (!m_isLogCancel) {
					Message msg = new Message();
					if (intent.getIntExtra("http_conn_state", 0) == HTTP_LOGIN_SUC) {
						SharedPreferences sPreferences = PreferenceManager
								.getDefaultSharedPreferences(MainState.this);
						String checkLogin = sPreferences.getString("check_login",
								"");
						SharedPreferences.Editor editor = sPreferences.edit();
						editor.putString("suc_check", checkLogin);
						editor.putString("suc_user", m_user.getText()
								.toString());
						editor.putString("suc_pass", m_password.getText()
								.toString());
						editor.commit();
						saveUsers(m_user.getText().toString());
					}
					msg.what = MSG_TO_ACTIVITY_INFO;
					login_http_hand.sendMessage(msg);
				} else {
					m_isLogCancel = false;
				}
			}
		}
	};

	/**
	 * Created lazily by whichever path first needs it, shared by both, and cancelled in onDestroy.
	 */
	Timer timer = null;

	/**
	 * Runs on the timer's thread and only sends a message. what carries "http_conn_state" and the
	 * bundle carries "IDorIntel" as "Login_Result", both taken from the most recent broadcast.
	 * Nothing is sent if the buffer activity is gone.
	 */
	class LoginResultTask extends TimerTask {
		@Override
		public void run() {
			Message msg_Logining = new Message();
			msg_Logining.what = islogin_intent.getIntExtra("http_conn_state",
					0);
			Bundle bun_Logining = new Bundle();
			bun_Logining.putInt("Login_Result",
					islogin_intent.getIntExtra("IDorIntel", 0));
			msg_Logining.setData(bun_Logining);
			IsLoginBufferActivity activity = IsLoginBufferActivity
					.getIsLoginBufferActivity();
			if (activity != null) {
				activity.http_handler_Logining.sendMessage(msg_Logining);
			}
		}
	}

	/**
	 * Proceeds only when the list is non-empty and its first entry has "car_no". That first car's
	 * four fields are saved to preferences. Every entry with a "car_no" is then copied as strings
	 * into lastSnapshotData, so entries without one are skipped. Otherwise the snapshot keeps its
	 * earlier list.
	 */
	private void saveCarID(List<Map<String, Object>> list_carID) {
		if (list_carID.size() > 0 && list_carID.get(0).get("car_no") != null) {
			SharedPreferences.Editor editor_car = sPreferences.edit();
			String carId, carNo, carClass, oilPrice;
			carId = list_carID.get(0).get("car_id").toString();
			carNo = list_carID.get(0).get("car_no").toString();
			carClass = list_carID.get(0).get("car_class").toString();
			oilPrice = list_carID.get(0).get("oil_price").toString();
			editor_car.putString("car_id", carId);
			editor_car.putString("car_no", carNo);
			editor_car.putString("car_class", carClass);
			editor_car.putString("oil_price", oilPrice);
			editor_car.commit();

			List<Map<String, String>> car_list = new ArrayList<Map<String, String>>();
			for (int t = 0; t < list_carID.size(); t++) {
				if (list_carID.get(t).get("car_no") != null) {
					Map<String, String> car_map = new HashMap<String, String>();
					car_map.put("car_no", list_carID.get(t).get("car_no")
							.toString());
					car_map.put("car_id", list_carID.get(t).get("car_id")
							.toString());
					car_map.put("car_class", list_carID.get(t).get("car_class")
							.toString());
					car_map.put("oil_price", list_carID.get(t).get("oil_price")
							.toString());
					car_list.add(car_map);
				}
			}
			lastSnapshotData.setArr_car(car_list);
		}
	}

	/**
	 * The whole string must match because of the anchors and matches(); the + also rejects an
	 * empty name.
	 */
	private boolean isRightUsername(String username)
			throws PatternSyntaxException {
		String regEx = "^[A-Za-z0-9_\u4e00-\u9fa5 ]+$"; // 字母、数字、下划线、汉字和空格
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(username);
		return m.matches();
	}
}
