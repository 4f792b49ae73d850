/*
 * Lets the user edit, save and test a server address. Saving writes it to the default shared
 * preferences. Testing needs the global network flag to equal 1: it puts the typed address into
 * Global_data, opens IsRefreshBufferActivity and starts UUService with Act_Type
 * HTTP_SERVICE_MEG_SERVER. A SERVER_BROADCAST broadcast carries an "update" code that
 * msgToActivity turns into a success or failure toast after it closes the refresh screen. Both
 * receivers are registered in onCreate and unregistered in onDestroy.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrovo.uuaid.Application.UUService;

public class ServerAddressActivity extends Activity {
	private Button m_btn_back = null;// 返回主界面
	private Button m_btn_save = null;// 保存
	private EditText m_edit_address = null;// 编辑框
	private Button m_btn_check = null;// 应用

	private SharedPreferences sPreferences = null;// 首选项
	private Intent intent = null;// 服务测试
	private Global_data m_Globaldata = null;

	private String url = null;// web地址

	private ConnectionChangeReceiver receiver = new ConnectionChangeReceiver();
	private IntentFilter filter = new IntentFilter();
	
	private static final String TAG="ServerAddressActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.serveraddress);
		// 注册广播接收者
		IntentFilter intentFilter = new IntentFilter(SERVER_BROADCAST);
		registerReceiver(onRecBroadCast, intentFilter);

		// 检测网络是否可用
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
		// Called once by hand with a null intent, so the connectivity check runs at startup
		// instead of waiting for the first change broadcast.
		receiver.onReceive(this, null);

		// 获得全局数据
		m_Globaldata = (Global_data) getApplicationContext();

		// 初始化首选项
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// 获得组件
		m_btn_back = (Button) findViewById(R.id.btn_server_backindex);
		m_btn_save = (Button) findViewById(R.id.btn_server_save);
		m_edit_address = (EditText) findViewById(R.id.server_address);
		m_btn_check = (Button) findViewById(R.id.server_check);

		// 初始化web 地址
		url = sPreferences.getString("server_address", "");
		// With no saved value the field starts empty.
		m_edit_address.setText(url);

		// 返回
		m_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 保存
		m_btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 得到地址
				url = m_edit_address.getText().toString().trim();

				SharedPreferences.Editor sharedPreferences_Editor = sPreferences
						.edit();
				// A blank entry is stored as a fixed default host and port rather than as an empty
				// string.
				if (url.equals("")) {
					sharedPreferences_Editor.putString("server_address",
							"tracker-server.example:10086");
				} else {
					sharedPreferences_Editor.putString("server_address", url);

				}
				sharedPreferences_Editor.commit();

				Toast.makeText(ServerAddressActivity.this,
						getString(R.string.server_address_save_suc),
						Toast.LENGTH_SHORT).show();

			}
		});

		// 应用
		m_btn_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 首先检测网络是否可用
				if (m_Globaldata.getM_isNetwork() == 1) {

					// 得到地址
					url = m_edit_address.getText().toString().trim();
					// The test uses the text currently in the field, so an address can be tried
					// without saving it first.
					m_Globaldata.setM_strUrl(url);

					// The refresh screen opens before the service starts, so it is up when the
					// result broadcast closes it.
					startActivity(new Intent(ServerAddressActivity.this,
							IsRefreshBufferActivity.class));
					intent = new Intent(ServerAddressActivity.this,
							UUService.class);
					Bundle bd = new Bundle();
					bd.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_SERVER);
					intent.putExtras(bd);
					startService(intent);
				} else {
					Toast.makeText(ServerAddressActivity.this,
							getString(R.string.login_dialog_network_error),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are released here; skipping either would leak a
		// registered receiver.
		unregisterReceiver(onRecBroadCast);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Action string that onRecBroadCast is registered for in onCreate.
	 */
	public static final String SERVER_BROADCAST = "SERVER_SERVICE_TO_BROADCAST";

	/**
	 * 当服务向此Activity传递消息，接收服务广播
	 */
	public BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SERVER_BROADCAST)) {
				Message msg = new Message();
				// The result code becomes msg.what; it defaults to 0 when the broadcast has no
				// "update" extra.
				msg.what = intent.getIntExtra("update", 0);
				msgToActivity.sendMessage(msg);// 发送消息
			}

		}
	};

	// 定义一个handler，从其它组件传递相关的消息过来
	public Handler msgToActivity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				//关闭后台刷新对话框
				if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
					// The refresh screen closes for every message, before the switch, whatever the
					// result code.
					IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
				}
				// 根据msg.what的数值进行一系列的动作
				switch (msg.what) {
				//服务器链接成功
				case UUService.HTTP_CONNECT_SUC:
	
				    Toast.makeText(
				    		ServerAddressActivity.this,
							getString(R.string.server_address_link_suc),
							Toast.LENGTH_SHORT)
							.show();		
					break;
				//服务器链接失败
				case UUService.HTTP_CONNECT_FAIL:
				    Toast.makeText(ServerAddressActivity.this,
							getString(R.string.server_address_link_faile),
							Toast.LENGTH_SHORT)
							.show();		
					break;
				}
			}
			catch(NullPointerException e){
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}
		}
	};

	// 捕获编辑框点击区域外事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The activity only receives touches that no child view consumed, so lifting a finger
		// outside the field clears its focus and hides the soft keyboard.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			m_edit_address.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_edit_address.getWindowToken(), 0);
			break;
		}

		return super.onTouchEvent(event);
	}

}
