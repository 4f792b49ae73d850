/*
 * Home screen shown after login. It shows the user name and a car selector, and its buttons open
 * other screens only when the shared network flag in Global_data is 1. The feature buttons fall
 * back to ExmaActivity when the vehicle flag is 0. Data arrives asynchronously: a broadcast with
 * action INDEX_BROADCAST carries an "update" code, which is posted to msgToActivity. That handler
 * then reads Tool.http_data to store the last drive time, the reminders or the car list. The
 * car-list step writes the first car into preferences and then requests reminders, so reminders
 * are processed after cars. State is shared through the application-wide Global_data, the default
 * SharedPreferences and a static reference to the live instance.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.Application.Utils;
import com.garrovo.uuaid.Model.LastSnapshotData;
import com.garrovo.uuaid.Model.RemindersByUser;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main page that owns two receivers registered in onCreate and unregistered in onDestroy; both
 * must stay paired or the activity leaks a registration.
 */
public class IndexActivity extends Activity {// 主页面
    /**
     * Default preferences; this class reads and writes the keys car_id, car_no, car_class,
     * oil_price, last_drivertime, m_strUrls, user_id, suc_user and isVehicle.
     */
    private SharedPreferences sPreferences;

    private Button btn_in_check, btn_in_message, btn_in_report, btn_in_analyze,
            btn_in_currentposition, btn_cancle, btn_in_car_list;
    private ListView m_listView_chepai;
    private TextView txt_user;
    /**
     * Holds the last payload copied from Tool.http_data by the handler; it is overwritten by each
     * message.
     */
    private List<Map<String, Object>> list;
    /**
     * Receives the car list built by saveCarID; the handler reads its size to decide whether the
     * user has a vehicle.
     */
    private LastSnapshotData lastSnapshotData;
    /**
     * Per-car reminder rows with keys car_id, is_reminder and total_miles, read when opening the
     * message screen and when a car is selected.
     */
    private RemindersByUser remindersByUser;
    /**
     * List given to remindersByUser; rows are replaced in place when a pending reminder is shown,
     * so the same index is used in both.
     */
    private List<Map<String, String>> reminders_list;
    private Global_data m_Global;
    /**
     * Id of the car shown on the selector button; it stays empty until the car list arrives or the
     * user picks a car.
     */
    private String m_currentID = "";
    /**
     * Registered for connectivity changes in onCreate and also invoked once directly there with a
     * null intent.
     */
    private ConnectionChangeReceiver receiver = new ConnectionChangeReceiver();
    private IntentFilter filter = new IntentFilter();
    private HttpConnection http_conn = new HttpConnection();
    /**
     * Handler code for the car-list response; it is delivered through the same broadcast path as
     * the UUService codes.
     */
    public static final int MSG_TO_ACTIVITY_INFO = 11;
    private static final String TAG = "IndexActivity";
    /**
     * Action name that senders must use; onRecBroadCast ignores intents with any other action.
     */
    public static String INDEX_BROADCAST = "INDEX_SERVICE_TO_BROADCAST";  //本Activity使用的广播名
    /**
     * Set only by the logout confirmation, so onDestroy resets the global flags only on logout and
     * not on a normal destroy.
     */
    private boolean b_isClickLogout = false;
    /**
     * Reused by the click handler and onStart; each path assigns it before calling startActivity
     * or startService.
     */
    private Intent intent = null;

    // 处理服务和其他页面发来的消息
    public Handler msgToActivity = new Handler() {
        // Created in a field initializer, so it is bound to the thread that builds the activity
        // and every update is handled there.
        @Override
        public void handleMessage(Message msg) {
            // Any exception, including a NullPointerException from a missing map key, is logged
            // and the message is dropped without touching the UI further.
            try {

                switch (msg.what) {
                    // Stores the "time" value of the first row as last_drivertime, or an empty
                    // string when the response is empty.
                    case UUService.MSG_GET_LASTTIME:
                        list = Tool.http_data;
                        String l_time = "";
                        if (list.size() > 0) {
                            l_time = list.get(0).get("time").toString();
                        }
                        SharedPreferences.Editor editor_car = sPreferences.edit();
                        editor_car.putString("last_drivertime", l_time);
                        editor_car.commit();
                        break;
                    // The flag is set to 1 even for an empty response, which stops onStart from
                    // requesting reminders again.
                    case UUService.MSG_GET_REMINDERS_BY_USER:
                        list = Tool.http_data;
                        m_Global.setM_isRemindersByUser(1);
                        if (list.size() > 0) {
                            saveRemindersCarID(list);
                        }
                        break;
                    case MSG_TO_ACTIVITY_INFO:
                        // saveCarID fills lastSnapshotData and starts the reminders request, but
                        // only when the first row has a car_no.
                        saveCarID(Tool.http_data);

                        // An empty car list sets the vehicle flag to 0, which sends the message,
                        // analyze, report and position buttons to ExmaActivity.
                        if (lastSnapshotData.getArr_car().size() == 0) {
                            m_Global.setM_isVehicle(0);
                            btn_in_car_list.setText(getString(R.string.index_no_car));
                        } else {
                            m_Global.setM_isVehicle(1);
                            List<Map<String, String>> car_list = lastSnapshotData.getArr_car();
                            // Both the plate array and the id array come from the same list, so
                            // index i in each refers to the same car.
                            m_Global.setCar(car_list);
                            m_Global.setCar_id(car_list);
                            // The first car becomes the current selection, matching the car_id
                            // that saveCarID wrote into preferences.
                            m_currentID = car_list.get(0).get("car_id");
                            btn_in_car_list.setText(car_list.get(0).get("car_no"));
                        }
                        btn_in_car_list.setVisibility(View.VISIBLE);
                        break;

                    default:
                        ;
                }
            } catch (NullPointerException np) {
                np.printStackTrace();
                Log.e(TAG, np.getMessage() + "\n" + np.getStackTrace());
            } catch (Exception e2) {
                e2.printStackTrace();
                Log.e(TAG, e2.getMessage() + "\n" + e2.getStackTrace());
            }
        }


    };

    /**
     * Single listener shared by all home buttons; the view id chooses the branch.
     */
    private View.OnClickListener indexButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored whenever Utils.isFastDoubleClick reports a repeated tap.
            if (!Utils.isFastDoubleClick()) {
                // Stored selected car id, used only by the message branch to look up that car's
                // mileage.
                String carID = sPreferences.getString("car_id", "");
                switch (v.getId()) {
                    case R.id.btn_in_check:
                        // The check button needs only the network flag; it does not look at the
                        // vehicle flag.
                        if (m_Global.getM_isNetwork() == 1) {
                            intent = new Intent(IndexActivity.this, ExmaActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(IndexActivity.this, getString(R.string.login_dialog_network_error), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.btn_in_message:
                        if (m_Global.getM_isNetwork() == 1) {
                            if (m_Global.getM_isVehicle() == 0) {
                                intent = new Intent(IndexActivity.this, ExmaActivity.class);
                            } else {
                                intent = new Intent(IndexActivity.this, MsgActivity.class);
                                // Passes the matching car's total_miles, or an empty string when
                                // no row matches. For example, with rows for cars "7" and "9"
                                // (total_miles "1200") and carID "9", the first pass puts "" and
                                // the second replaces it with "1200" and stops.
                                if (remindersByUser.getM_list().size() > 0) {
                                    for (int i = 0; i < remindersByUser.getM_list().size(); i++) {
                                        if (remindersByUser.getM_list().get(i).get("car_id").equals(carID)) {
                                            intent.putExtra("total_miles", remindersByUser.getM_list().get(i).get("total_miles"));
                                            break;
                                        } else {
                                            intent.putExtra("total_miles", "");
                                        }
                                    }
                                } else {
                                    intent.putExtra("total_miles", "");
                                }
                            }
                            startActivity(intent);
                        } else {
                            Toast.makeText(IndexActivity.this, getString(R.string.login_dialog_network_error), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.btn_in_analyze:
                        if (m_Global.getM_isNetwork() == 1) {
                            if (m_Global.getM_isVehicle() == 0) {
                                intent = new Intent(IndexActivity.this, ExmaActivity.class);
                            } else {
                                intent = new Intent(IndexActivity.this, DriverActivity.class);
                            }
                            startActivity(intent);
                        } else {
                            Toast.makeText(IndexActivity.this, getString(R.string.login_dialog_network_error), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case R.id.btn_in_report:
                        if (m_Global.getM_isNetwork() == 1) {
                            if (m_Global.getM_isVehicle() == 0) {
                                intent = new Intent(IndexActivity.this, ExmaActivity.class);
                            } else {
                                intent = new Intent(IndexActivity.this, TripActivity.class);
                            }
                            startActivity(intent);
                        } else {
                            Toast.makeText(IndexActivity.this, getString(R.string.login_dialog_network_error), Toast.LENGTH_SHORT).show();
                        }

                        break;


                    case R.id.Button_Index_CurrentPosition:
                        if (m_Global.getM_isNetwork() == 1) {
                            if (m_Global.getM_isVehicle() == 0) {
                                intent = new Intent(IndexActivity.this, ExmaActivity.class);
                            } else {
                                // 有谷歌地图库时使用谷歌地图，否则使用普通位置页面
                                try {
                                    // Probes for the map library class; if it is missing, the
                                    // exception sends the user to CurrentPositionActivity instead.
                                    // Both targets receive activity=IndexActivity.
                                    Class.forName("com.google.android.maps.MapActivity");
                                    intent = new Intent(IndexActivity.this, GoogleMapActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("activity", "IndexActivity");
                                    intent.putExtras(bundle);
                                } catch (Exception e) {
                                    intent = new Intent(IndexActivity.this, CurrentPositionActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("activity", "IndexActivity");
                                    intent.putExtras(bundle);
                                }

                            }
                            startActivity(intent);
                        } else {
                            Toast.makeText(IndexActivity.this, getString(R.string.login_dialog_network_error), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    // Logout asks for confirmation; the dialog cannot be dismissed by touching
                    // outside it.
                    case R.id.btn_cancle:
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                IndexActivity.this);
                        builder.setMessage(getString(R.string.index_logout))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.index_yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                // Set before finish so that onDestroy, which runs
                                                // afterwards, also resets the global flags.
                                                b_isClickLogout = true;
                                                HttpConnection.setIsLogin(false);
                                                m_Global.setM_isVehicle(-1);
                                                m_Global.setM_isRemindersByUser(0);
                                                m_Global.setM_isLastSnapshotData(0);
                                                m_Global.setRun(false);
                                                // last_drivertime and m_strUrls are cleared only
                                                // when a drive time is stored; an empty drive time
                                                // leaves m_strUrls as it is.
                                                if (!sPreferences.getString("last_drivertime", "").equals("")) {
                                                    SharedPreferences.Editor editor_car = sPreferences.edit();
                                                    editor_car.putString("last_drivertime", "");
                                                    editor_car.putString("m_strUrls", "");
                                                    editor_car.commit();
                                                }
                                                // The service is stopped before MainState is started
                                                // with class=cancel, and then this screen finishes.
                                                UUService.stopService();
                                                Intent in = new Intent(IndexActivity.this, MainState.class);
                                                in.putExtra("class", "cancel");
                                                startActivity(in);
                                                IndexActivity.this.finish();
                                            }

                                        });
                        builder.setNegativeButton(getString(R.string.index_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;

                    case R.id.btn_in_car_list:
                        // The selector opens only when there is more than one car; with one car, a
                        // tap does nothing.
                        if (m_Global.getCar().length > 1)
                            showList();
                        break;
                    default:
                }
            }
        }
    };

    /**
     * Hides the car list when it loses focus; the touch handlers below clear its focus to trigger
     * this.
     */
    private View.OnFocusChangeListener changeFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                switch (v.getId()) { //得到当前的item的id
                    case R.id.listview_chepai:
                        m_listView_chepai.setVisibility(View.INVISIBLE);
                        break;
                }
            }


        }

    };

    /**
     * A touch on a feature button clears the open list's focus, which hides it. Returning false
     * lets the click still go through.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {
            switch (motionevent.getAction()) { //判断动作
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    if (m_listView_chepai.getVisibility() == View.VISIBLE) {
                        m_listView_chepai.clearFocus();
                    }
                    break;
            }
            return false;
        }
    };

    // 实现onCreate事件
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.index);
        // Publishes this instance through the static getter; onDestroy sets it back to null.
        setIndexActivity(this);
        m_Global = (Global_data) getApplicationContext();
        sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        lastSnapshotData = new LastSnapshotData();
        remindersByUser = new RemindersByUser();
        reminders_list = new ArrayList<Map<String, String>>();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
        // Runs the connectivity receiver once right away, with a null intent, instead of waiting
        // for the first connectivity broadcast.
        receiver.onReceive(IndexActivity.this, null);

        IntentFilter intentFilter = new IntentFilter(INDEX_BROADCAST);  //创建IntentFilter对象
        registerReceiver(onRecBroadCast, intentFilter);  //注册Broadcast Receiver

        // Views must be looked up before setListener attaches listeners to them.
        findAllView();

        setListener();

        m_listView_chepai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                m_listView_chepai.setVisibility(View.INVISIBLE);
                // position indexes the Global arrays in the same order showList used to build the
                // rows.
                btn_in_car_list.setText(m_Global.getCar()[position]);
                m_currentID = m_Global.getCar_id()[position];
                if (m_Global.getM_isVehicle() == 1) {
                    String car_id = m_Global.getCar_id()[position];
                    String car_no = m_Global.getCar()[position];
                    // Preferences change only when the vehicle flag is 1 and the pick differs from
                    // the stored car_id; the stored drive time is then cleared because it belonged
                    // to the previous car.
                    if (!sPreferences.getString("car_id", "").equals(car_id)) {
                        SharedPreferences.Editor editor_car = sPreferences.edit();
                        editor_car.putString("car_id", car_id);
                        editor_car.putString("car_no", car_no);
                        if (!sPreferences.getString("last_drivertime", "").equals("")) {
                            editor_car.putString("last_drivertime", "");
                        }
                        editor_car.commit();
                        // Shows the first pending reminder for the chosen car once. Its row is
                        // replaced with is_reminder "false", so choosing the car again does not
                        // show it a second time.
                        for (int i = 0; i < remindersByUser.getM_list().size(); i++) {
                            if (remindersByUser.getM_list().get(i).get("car_id").equals(car_id) && remindersByUser.getM_list().get(i).get("is_reminder").equals("true")) {
                                Map<String, String> reminders_map = new HashMap<String, String>();
                                reminders_map.put("car_id", remindersByUser.getM_list().get(i).get("car_id"));
                                reminders_map.put("is_reminder", "false");
                                reminders_map.put("total_miles", remindersByUser.getM_list().get(i).get("total_miles"));
                                reminders_list.set(i, reminders_map);
                                remindersByUser.setM_list(reminders_list);

                                showToast();

                                break;
                            }
                        }
                    }
                }
            }
        });

    }

    private void findAllView() {
        txt_user = (TextView) findViewById(R.id.txt_user);
        // Shows the saved login name, or the literal text <null> when none is stored.
        String s_user = sPreferences.getString("suc_user", "<null>");
        txt_user.setText(s_user);

        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_in_check = (Button) findViewById(R.id.btn_in_check);
        btn_in_message = (Button) findViewById(R.id.btn_in_message);
        btn_in_analyze = (Button) findViewById(R.id.btn_in_analyze);
        btn_in_report = (Button) findViewById(R.id.btn_in_report);
        btn_in_currentposition = (Button) findViewById(R.id.Button_Index_CurrentPosition);
        btn_in_car_list = (Button) findViewById(R.id.btn_in_car_list);

        m_listView_chepai = (ListView) findViewById(R.id.listview_chepai);
    }

    private void setListener() {
        m_listView_chepai.setOnFocusChangeListener(changeFocus);

        btn_cancle.setOnClickListener(indexButtonClick);
        btn_in_check.setOnClickListener(indexButtonClick);
        btn_in_message.setOnClickListener(indexButtonClick);
        btn_in_analyze.setOnClickListener(indexButtonClick);
        btn_in_report.setOnClickListener(indexButtonClick);
        btn_in_currentposition.setOnClickListener(indexButtonClick);
        btn_in_car_list.setOnClickListener(indexButtonClick);

        // The touch listener is set on the feature buttons but not on the logout or selector
        // buttons.
        btn_in_check.setOnTouchListener(touchListener);
        btn_in_message.setOnTouchListener(touchListener);
        btn_in_analyze.setOnTouchListener(touchListener);
        btn_in_report.setOnTouchListener(touchListener);
        btn_in_currentposition.setOnTouchListener(touchListener);
    }

    //获取最新上传用车的ID和车牌信息
    private void saveCarID(List<Map<String, Object>> list_carID) {
        // Nothing is saved when the list is empty or its first row has no car_no; then
        // lastSnapshotData keeps its earlier contents and no reminder request is sent.
        if (list_carID.size() > 0)
            if (list_carID.get(0).get("car_no") != null) {
                // The first row becomes the selected car in preferences, including its class and
                // oil price.
                SharedPreferences.Editor editor_car = sPreferences.edit();
                String carId = list_carID.get(0).get("car_id").toString();
                String carNo = list_carID.get(0).get("car_no").toString();
                String carClass = list_carID.get(0).get("car_class").toString();
                String oilPrice = list_carID.get(0).get("oil_price").toString();
                editor_car.putString("car_id", carId);
                editor_car.putString("car_no", carNo);
                editor_car.putString("car_class", carClass);
                editor_car.putString("oil_price", oilPrice);
                editor_car.commit();

                List<Map<String, String>> car_list = new ArrayList<Map<String, String>>();

                //保存用户的车辆车牌和ID
                for (int t = 0; t < list_carID.size(); t++) {

                    // Rows without car_no are skipped. For example, rows with plates X, null and Z
                    // give a two-entry car_list of X and Z.
                    if (list_carID.get(t).get("car_no") != null) {
                        Map<String, String> car_map = new HashMap<String, String>();
                        car_map.put("car_no", list_carID.get(t).get("car_no").toString());
                        car_map.put("car_id", list_carID.get(t).get("car_id").toString());
                        car_map.put("car_class", list_carID.get(t).get("car_class").toString());
                        car_map.put("oil_price", list_carID.get(t).get("oil_price").toString());
                        car_list.add(car_map);
                    }
                }
                lastSnapshotData.setArr_car(car_list);
                // Requests reminders for the stored user_id; the reply comes back later as
                // MSG_GET_REMINDERS_BY_USER.
                byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "getRemindersByUser", sPreferences.getString("user_id", ""));
                http_conn.httpTest(b_param_analyze, "getRemindersByUser");
                Log.i(TAG, "-------------getRemindersByUser begin");
            }
    }

    /**
     * Rebuilds the reminder rows and then shows the pending reminder for the current car, if it
     * has one.
     */
    private void saveRemindersCarID(List<Map<String, Object>> m_list) {
        if (m_list.size() > 0) {
            // Cleared and refilled in place, because remindersByUser and the selection handler use
            // this same list.
            reminders_list.clear();
            for (int i = 0; i < m_list.size(); i++) {
                // Rows without car_id are left out, so indexes here may differ from indexes in the
                // raw response.
                if (m_list.get(i).get("car_id") != null) {
                    Map<String, String> reminders_map = new HashMap<String, String>();
                    reminders_map.put("car_id", m_list.get(i).get("car_id").toString());
                    reminders_map.put("is_reminder", m_list.get(i).get("is_reminder").toString());
                    reminders_map.put("total_miles", m_list.get(i).get("total_miles").toString());
                    reminders_list.add(reminders_map);
                }
            }
            remindersByUser.setM_list(reminders_list);
            // Without a selection yet, the first car id stands in for the current car; this needs
            // the car list to have been saved first.
            if (m_currentID.equals(""))
                m_currentID = m_Global.getCar_id()[0];
            // Same rule as a manual selection: the first "true" row for the current car is marked
            // "false" and a toast is shown once.
            for (int i = 0; i < reminders_list.size(); i++) {
                if (reminders_list.get(i).get("car_id").equals(m_currentID) && reminders_list.get(i).get("is_reminder").equals("true")) {
                    Map<String, String> reminders_map = new HashMap<String, String>();
                    reminders_map.put("car_id", remindersByUser.getM_list().get(i).get("car_id"));
                    reminders_map.put("is_reminder", "false");
                    reminders_map.put("total_miles", remindersByUser.getM_list().get(i).get("total_miles"));
                    reminders_list.set(i, reminders_map);
                    remindersByUser.setM_list(reminders_list);
                    showToast();
                    break;
                }
            }
        }
    }


    /**
     * Catches touches that no child view consumed, on press only, and closes the open car list by
     * clearing its focus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (m_listView_chepai.getVisibility() == View.VISIBLE) {
                    m_listView_chepai.clearFocus();
                }
                break;
        }
        return super.onTouchEvent(event);

    }

    // 处理Keycode事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens an exit confirmation and consumes the key; all other keys go to the default
        // handling.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果按下Keycode_Back，显示退出对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.index_exit))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.index_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // Resets the same global flags as logout and stops the log
                                    // helper through the static instance.
                                    m_Global.setM_isVehicle(-1);
                                    m_Global.setM_isRemindersByUser(0);
                                    m_Global.setM_isLastSnapshotData(0);
                                    m_Global.setRun(false);
                                    LogcatHelper.getInstance(getIndexActivity()).stop();

                                    dialog.dismiss();
                                    try {

                                        // Finishes this screen and any live login-buffer or
                                        // MainState screen found through their static getters,
                                        // then clears the drive time, stops the service and ends
                                        // the process.
                                        IndexActivity.this.finish();
                                        IsLoginBufferActivity activity = IsLoginBufferActivity.getIsLoginBufferActivity();
                                        if (activity != null) {
                                            activity.finish();
                                        }

                                        MainState m_activity = MainState.getMainState();
                                        if (m_activity != null) {
                                            m_activity.finish();
                                        }
                                        if (!sPreferences.getString("last_drivertime", "").equals("")) {
                                            SharedPreferences.Editor editor_car = sPreferences.edit();
                                            editor_car.putString("last_drivertime", "");
                                            editor_car.putString("m_strUrls", "");
                                            editor_car.commit();
                                        }
                                        UUService.stopService();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(0);
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            });
            builder.setNegativeButton(getString(R.string.index_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            handled = true;
        } else {
            // 否则，调用父类的方法
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Returns null before onCreate and after onDestroy, so callers must check for null.
     */
    public static IndexActivity getIndexActivity() {
        return indexActivity;
    }

    public void setIndexActivity(IndexActivity indexActivity) {
        IndexActivity.indexActivity = indexActivity;
    }

    /**
     * Static reference to the live instance; it is written only through setIndexActivity.
     */
    static IndexActivity indexActivity = null;


    /**
     * Runs on every return to the screen, not only the first time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The isVehicle preference picks the selector text; any value other than 0 or 1 leaves the
        // button unchanged.
        switch (sPreferences.getInt("isVehicle", 0)) {
            case 0:
                btn_in_car_list.setText(getString(R.string.index_no_car));
                btn_in_car_list.setVisibility(View.VISIBLE);
                break;
            case 1:
                btn_in_car_list.setText(sPreferences.getString("car_no", ""));
                btn_in_car_list.setVisibility(View.VISIBLE);
                break;
            default:
        }
        // Requests reminders until a reply has set the flag to 1.
        if (m_Global.getM_isRemindersByUser() == 0) {
            byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "getRemindersByUser", sPreferences.getString("user_id", ""));
            http_conn.httpTest(b_param_analyze, "getRemindersByUser");
            Log.i(TAG, "-------------getRemindersByUser begin");
        }
        if (m_Global.getM_isNetwork() == 1) {
            // The run flag is set only when the network flag is 1; otherwise it keeps its current
            // value.
            m_Global.setRun(true);
        }
        // Starts UUService with the day-travel-log action while the last-time flag is still 0.
        if (m_Global.getM_isGetLastTime() == 0) {
            intent = new Intent(IndexActivity.this, UUService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW);
            intent.putExtras(bundle);
            startService(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the adapter on each tap, then toggles the list. Opening it also takes focus so that
     * losing focus can close it again.
     */
    private void showList() {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < m_Global.getCar().length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The keys must match the from-array given to the SimpleAdapter below, or the rows
            // show blank text.
            map.put("m_carId", m_Global.getCar_id()[i]);
            map.put("m_car", m_Global.getCar()[i]);
            listItem.add(map);
        }
        // 生成适配器，数组===》ListItem
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
                R.layout.car_list_item,// ListItem的XML实现
                // 动态数组与ListItem对应的子项
                new String[]{"m_carId", "m_car"},
                new int[]{R.id.TextView_CarId, R.id.TextView_CarList});

        m_listView_chepai.setAdapter(listItemAdapter);

        if (m_listView_chepai.getVisibility() == View.VISIBLE) {
            m_listView_chepai.setVisibility(View.INVISIBLE);
        } else {
            m_listView_chepai.setVisibility(View.VISIBLE);
            m_listView_chepai.setFocusableInTouchMode(true);
            m_listView_chepai.requestFocus();
        }

    }

    /**
     * Shows the custom reminder layout at the bottom left, offset 60 and 5, for the long duration.
     */
    private void showToast() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.my_toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.setGravity(Gravity.LEFT | Gravity.BOTTOM, 60, 5);
        toast.show();
    }

    /**
     * Forwards INDEX_BROADCAST intents to msgToActivity; the "update" extra becomes the message
     * code, and a missing extra gives 0.
     */
    BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {  //创建BroadcastReceiver对象
        @Override
        public void onReceive(Context context, Intent intent) {  //复写父类的onReceive函数

            String action = intent.getAction();
            if (action.equals(INDEX_BROADCAST)) {
                // Posting to the handler puts all updates through the one try/catch in
                // handleMessage.
                Message msg = new Message();
                msg.what = intent.getIntExtra("update", 0);
                msgToActivity.sendMessage(msg);
            }
        }
    };

    /**
     * Unregisters both receivers registered in onCreate and clears the static instance.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        unregisterReceiver(onRecBroadCast);
        setIndexActivity(null);
        // Flags are reset here only after logout; the back-key exit resets them in its dialog
        // instead.
        if (b_isClickLogout) {
            m_Global.setM_isVehicle(-1);
            m_Global.setM_isRemindersByUser(0);
            m_Global.setM_isLastSnapshotData(0);
            m_Global.setRun(false);
        }
        // Only last_drivertime is cleared here, unlike the logout path, which also clears
        // m_strUrls.
        if (!sPreferences.getString("last_drivertime", "").equals("")) {
            SharedPreferences.Editor editor_car = sPreferences.edit();
            editor_car.putString("last_drivertime", "");
            editor_car.commit();
        }
        // The service is stopped on every destroy, not only on logout or exit.
        UUService.stopService();
        /*结束服务*/
        super.onDestroy();
    }
}
