/*
 * Runs a vehicle health check screen: it shows the last exam stored for the current car and, on
 * request, scores a fresh engine snapshot plus fault codes, saves the result per car in DB_data
 * and shows it again. Broadcasts with the EXMA_REFRESH_BROADCAST action carry an "update" code,
 * which the receiver turns into a message for refresh_http_hand, so every step runs on the main
 * thread. A live exam passes through the handler cases TIMER_MSG (snapshot request), MSG_TO_EXMA
 * (keep the snapshot and ask UUService for faults), MSG_TO_MAL (fault request) and MSG_TO_EXMA_MAL
 * (scoring, with a worker thread for the fault codes), followed by MSG_TO_UI ticks once a second
 * that paint the score and finally write it. The cancel_click flag, read and written through
 * synchronized accessors, lets these steps stop a run. The counters i_thread and i_over and the
 * field timer_state_toUI tie the worker thread to the ticks.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.uuaid.Application.DB_data;
import com.garrovo.uuaid.Application.ExmaMalfunctionxml_Handler;
import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.Model.Exam_data;
import com.garrovo.uuaid.Model.LastSnapshotData;
import com.garrovo.uuaid.Model.Malfunction_xml;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ExmaActivity extends Activity{
	/**
	 * Codes posted by this activity's own timer tasks. They share the switch in refresh_http_hand
	 * with the UUService codes used as case labels, so each must differ from those.
	 */
	private final static int TIMER_MSG = 0x1;
	private final static int MSG_TO_UI = 0xD;
	/**
	 * Action the receiver below is registered for. The activity also sends it to itself so that a
	 * handler case runs through the same path as any other broadcast. Its "update" extra becomes
	 * the message code.
	 */
	public static String EXMA_REFRESH_BROADCAST = "EXMA_REFRESH_SERVICE_TO_BROADCAST";
	private final static String TAG="ExmaActivity";
	private Button btn_exma_backindex,btn_exma_refresh;
	private ExpandableListView listExma_before;
	private ExmaExpandableListAdapter adapter_exma_db;
	/**
	 * Built alongside the _db_exma lists, with the same six titles and the live item lists of the
	 * device language.
	 */
	List<String> groups_jq = new ArrayList<String>();
	List<List<String>> childs_jq = new ArrayList<List<String>>();
	/**
	 * Six group titles and six child lists in matching order. The adapter holds these very list
	 * objects, so addListData_jq refills them in place and notifyDataSetChanged shows the new
	 * content.
	 */
	List<String> groups_db_exma = new ArrayList<String>();
	List<List<String>> childs_db_exma = new ArrayList<List<String>>();
	private RelativeLayout layout_exma_before,exma_before_value,nulltimelayout,exmalistlayout;
	private TextView exma_time,txt_before_result,txt_before_info,txt_before_over,txt_null;
	/**
	 * Values that findAllView writes into the result views. addListData_jq(null,null) sets them
	 * from the stored exam before findAllView runs, replacing the initial strExma_time text.
	 */
	private String strExma_time = "X天前",strExma_score = "",strExma_info = "",strExma_say = "";
	/**
	 * Color resource id for the score. 0 is not a valid id, which is one reason onCreate loads the
	 * stored data, which always sets a color, before findAllView passes this value to getColor.
	 */
	private int textColor = 0;
	/**
	 * True when the car had no stored exam on entry. While it stays true, leaving with the back
	 * key drops the car's exam table again.
	 */
	private Boolean first_come = false;

	/**
	 * Last intent built for the service or for a broadcast. onDestroy pauses the service only when
	 * it is non-null, that is, only when onCreate or a refresh reached a branch that builds one.
	 */
	private Intent intent=null;
	/**
	 * list_malfunction is read by the fault-code worker thread. list_snapshot holds the rows of
	 * the last successful snapshot.
	 */
	private List<Map<String, Object>> list_malfunction,list_snapshot;
	private Global_data m_Global;
	/**
	 * Static handle returned by getExmaActivity. It is set in onCreate and cleared in onDestroy.
	 */
	static ExmaActivity exmaActivity=null;
	private String m_CarId="";
	/**
	 * Cancel request shared by the main thread and the fault-code thread, so it must be read and
	 * written only through the synchronized accessors. Most steps that find it set clear it again,
	 * so one cancel is used up by the first step that sees it.
	 */
	Boolean cancel_click = false;
	/**
	 * 1 once a stored exam exists for the car, 0 before the first one. EXMA_HTTP_CANCEL uses it to
	 * choose between starting an exam and only closing the wait screen.
	 */
	private int firstExma;
	private SharedPreferences sPreferences;
	/**
	 * Holds the snapshot rows from MSG_TO_EXMA until MSG_TO_EXMA_MAL, because Tool.http_data is
	 * read again in between for the fault codes.
	 */
	private LastSnapshotData lastSnapshotData = new LastSnapshotData();
	Map<String, Object> map;
    List<String> alarminfo_list;
	/**
	 * timer schedules the delayed snapshot request, and timer_ui drives the score ticks once a
	 * second. timer is set to null whenever it is cancelled, because a cancelled Timer refuses new
	 * tasks. timer_ui is replaced through newTimer_ui before each use.
	 */
	Timer timer = null,timer_ui = null;
	/**
	 * i_over counts score ticks handled while cancelled, and i_thread counts worker runs that
	 * ended, whether finished or cancelled. total_score starts at 100 for each live exam and loses
	 * points for each finding.
	 */
	int i_over = 0,i_thread = 0,total_score;
	/**
	 * Sends the snapshot and fault-code requests made by the handler.
	 */
	private HttpConnection http_conn = new HttpConnection();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		// The window feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.car_exma);
        //注册广播接收者
		IntentFilter intentFilter = new IntentFilter(EXMA_REFRESH_BROADCAST);
		// From Android 13 a receiver registered in code states whether it is exported.
		// NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(onRecBroadCast , intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onRecBroadCast , intentFilter);
		}
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The car id names this car's exam table in DB_data and is part of every request below.
		m_CarId=sPreferences.getString("car_id", "");
		this.setExmaActivity(this);
		// DB_data gets its context before getInstance is used below.
		DB_data.context = ExmaActivity.this;
		// The application object is the Global_data that holds the vehicle and snapshot status
		// flags read in this class.
		m_Global = (Global_data) getApplicationContext();
		// A table that exists but has no rows counts as a first visit, the same as a missing
		// table. A missing table is created here so that later inserts have a target.
		if(DB_data.getInstance().tabIsExist(m_CarId)){
			List<Exam_data> list_exma = DB_data.getInstance().findExam_table(m_CarId);
            if(list_exma.size() > 0){
            	firstExma = 1;
            }else{
            	firstExma = 0;
                first_come = true;
            }
		}else{
        	firstExma = 0;
            first_come = true;
			DB_data.getInstance().createExam_table(m_CarId);
		}
		// Must run before findAllView. The stored-data path fills strExma_* and textColor, which
		// findAllView writes into the views, and it touches no view itself.
		addListData_jq(null,null);
		findAllView();
		
		// 0 shows the no-record message instead of starting any exam.
		if(m_Global.getM_isVehicle()==0){
			exmalistlayout.setVisibility(View.GONE);
			txt_null.setText(getString(R.string.msg_no_car_record));
			nulltimelayout.setVisibility(View.VISIBLE);
		}else{
			// With no last_drivertime the service is started with HTTP_SERVICE_MEG_EXMA. Otherwise
			// it is started with SERVICE_START, and EXMA_HTTP_CANCEL is sent to this activity so
			// that its case decides whether a new exam is needed.
			if(sPreferences.getString("last_drivertime", "").equals("")){
				// IsRefreshBufferActivity is the wait screen. Handler cases close it through its
				// static getter when a step ends or fails.
				startActivity(new Intent(ExmaActivity.this, IsRefreshBufferActivity.class));
				intent = new Intent(this, UUService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_EXMA);
				intent.putExtras(bundle);
				startService(intent);
			}else{
				// With a stored exam, EXMA_HTTP_CANCEL only closes the wait screen, and it arrives
				// before that screen is created, which then stays. So the wait screen is for a new
				// exam only.
				if(firstExma == 0){
					startActivity(new Intent(ExmaActivity.this, IsRefreshBufferActivity.class));
				}
				intent = new Intent(this, UUService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type", UUService.SERVICE_START);
				intent.putExtras(bundle);
				startService(intent);
				// The self-sent EXMA_HTTP_CANCEL is delivered through the receiver, so its handler
				// case runs only after onCreate has returned and the views exist.
				intent = new Intent(EXMA_REFRESH_BROADCAST);
				intent.putExtra("update", UUService.EXMA_HTTP_CANCEL);
				sendBroadcast(intent); 	
			}
		} 
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Back finishes the activity and consumes the key. Any other key goes to the default
		// handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			finish();
			String car_ID = sPreferences.getString("car_id", "");
			// A first visit left without a saved exam and without a cancel removes the table
			// created in onCreate, so the next visit again counts as a first one. MSG_TO_UI sets
			// first_come to false once it saves an exam.
			if(first_come && !getCancel_click()){
				DB_data.getInstance().dropExam_table(car_ID);
			}	
		} 
		else
		{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
    @Override
	protected void onStop()  { 
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
        if (timer_ui != null) {
        	timer_ui.cancel();
            timer_ui = null;
		}
	}
	
	
	/**
	 * Binds the views and buttons and writes the current strExma_* values and textColor into the
	 * result views. It expects addListData_jq(null,null) to have run already.
	 */
	private void findAllView(){
		btn_exma_backindex = (Button) findViewById(R.id.btn_exma_backindex);
		btn_exma_backindex.setOnClickListener(exmaListener);
		btn_exma_refresh = (Button) findViewById(R.id.btn_exma_refresh);
		btn_exma_refresh.setOnClickListener(exmaListener);
		
		listExma_before = (ExpandableListView) findViewById(R.id.listExma_before);
		adapter_exma_db = new ExmaExpandableListAdapter(this, groups_db_exma, childs_db_exma);
        listExma_before.setAdapter(adapter_exma_db);  
    	listExma_before.setGroupIndicator(null); 
    	// A transparent selector removes the press highlight on rows.
    	listExma_before.setSelector(new ColorDrawable(0));
    	
    	exma_time = (TextView) findViewById(R.id.exma_time);
        exma_time.setText(strExma_time);
        txt_before_result = (TextView) findViewById(R.id.txt_before_result);
        txt_before_info = (TextView) findViewById(R.id.txt_before_info);
        txt_before_over = (TextView) findViewById(R.id.txt_before_over);
        txt_before_result.setText(strExma_score);
        txt_before_result.setTextColor(getResources().getColor(textColor));
        txt_before_info.setText(strExma_info);
        txt_before_over.setText(strExma_say);
		layout_exma_before = (RelativeLayout) findViewById(R.id.layout_exma_before);
		layout_exma_before.setOnClickListener(exmaListener);
		exma_before_value = (RelativeLayout) findViewById(R.id.exma_before_value);
		nulltimelayout = (RelativeLayout) findViewById(R.id.nulltimelayout);
		// The empty-state layout starts hidden. The no-car and failure cases show it.
		nulltimelayout.setVisibility(View.GONE);
		txt_null=(TextView) findViewById(R.id.txt_null);
		exmalistlayout = (RelativeLayout) findViewById(R.id.exmalistlayout);
	}	

	/**
	 * One listener serves the back, refresh and cancel controls and switches on the view id.
	 */
	View.OnClickListener exmaListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exma_backindex:
				finish();
				break;
			case R.id.btn_exma_refresh:
			    // Same no-car check as onCreate, so a refresh only shows the message when there is
			    // no vehicle.
			    if(m_Global.getM_isVehicle()==0){
					exmalistlayout.setVisibility(View.GONE);
					txt_null.setText(getString(R.string.msg_no_car_record));
					nulltimelayout.setVisibility(View.VISIBLE);
				}else{
					// Without last_drivertime the refresh goes through the service
					// (HTTP_SERVICE_MEG_REFRESH_EXMA). Otherwise EXMA_HTTP_REFRESH_CANCEL starts the
					// snapshot request directly.
					if(sPreferences.getString("last_drivertime", "").equals("")){
						startActivity(new Intent(ExmaActivity.this, IsRefreshBufferActivity.class));
						intent = new Intent(ExmaActivity.this, UUService.class);
						Bundle bundle = new Bundle();
						bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_REFRESH_EXMA);
						intent.putExtras(bundle);
						startService(intent);
					}else{
						// After the wait screen opens, the EXMA_HTTP_REFRESH_CANCEL case hides the
						// old result and requests a snapshot after 3 seconds.
						startActivity(new Intent(ExmaActivity.this, IsRefreshBufferActivity.class));
						intent = new Intent(ExmaActivity.EXMA_REFRESH_BROADCAST);
						intent.putExtra("update", UUService.EXMA_HTTP_REFRESH_CANCEL);
						sendBroadcast(intent); 
					}
				}
				break;
			case R.id.btn_cancel:
        	    // Sets the flag that the worker thread and the handler steps poll, and shows the
        	    // previous result block again.
        	    setCancel_click(true);
        	    exma_before_value.setVisibility(View.VISIBLE);
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * synchronized because the fault-code thread reads and clears this flag while the main thread
	 * sets it.
	 */
	private synchronized Boolean getCancel_click() {
	    return cancel_click;	
	}
    
	private synchronized void setCancel_click(Boolean cancel_click) {
		this.cancel_click = cancel_click;
	}
	
	/**
	 * Live result lines, kept in both languages so that each saved row holds both. They are
	 * cleared on every call of addListData_jq and filled by the snapshot loop and the fault-code
	 * thread.
	 */
	List<String> fuelItems_zh = new ArrayList<String>();
    List<String> fuelItems_en = new ArrayList<String>();
    List<String> fireItems_zh = new ArrayList<String>();
    List<String> fireItems_en = new ArrayList<String>();
    List<String> speedItems_zh = new ArrayList<String>();
    List<String> speedItems_en = new ArrayList<String>();
    List<String> compItems_zh = new ArrayList<String>();
    List<String> compItems_en = new ArrayList<String>();
    List<String> gasItems_zh = new ArrayList<String>();
    List<String> gasItems_en = new ArrayList<String>();
    List<String> malItems_zh = new ArrayList<String>();
    List<String> malItems_en = new ArrayList<String>();
    
    /**
     * Makes a new timer_ui. Callers cancel the old one first when needed, since schedule on a
     * cancelled Timer throws IllegalStateException.
     */
    private synchronized void newTimer_ui() {
        timer_ui = new Timer();
    }

	/**
	 * Builds the group titles and child lists. With both arguments null it loads the last stored
	 * exam for the current car. With both present it scores a live snapshot (lm_snapshot) and
	 * fault codes. Any other mix takes the stored-data path.
	 */
	private void addListData_jq(List<Map<String, Object>> lm_snapshot,List<Map<String, Object>> lm_malfunction) {
		// The titles are rebuilt on every call, so both title lists always hold the same six
		// entries in the same order as the child lists.
		groups_jq.clear();
		childs_jq.clear();
		groups_jq.add(getString(R.string.exma_fuel_air_metering));
		groups_jq.add(getString(R.string.exma_ignition_system));
		groups_jq.add(getString(R.string.exma_vehicle_idle_control_system));
		groups_jq.add(getString(R.string.exma_computer_output_circuit));
		groups_jq.add(getString(R.string.exma_auxiliary_emissions_controls));
		groups_jq.add(getString(R.string.exma_dtcs_detection));
		groups_db_exma.clear();
		groups_db_exma.add(getString(R.string.exma_fuel_air_metering));
		groups_db_exma.add(getString(R.string.exma_ignition_system));
		groups_db_exma.add(getString(R.string.exma_vehicle_idle_control_system));
		groups_db_exma.add(getString(R.string.exma_computer_output_circuit));
		groups_db_exma.add(getString(R.string.exma_auxiliary_emissions_controls));
		groups_db_exma.add(getString(R.string.exma_dtcs_detection));
        
		// These lists are cleared in place because childs_db_exma and childs_jq hold these same
		// objects, and the worker thread keeps appending to them after this method returns.
		fuelItems_zh.clear();
		fuelItems_en.clear();
		fireItems_zh.clear();
		fireItems_en.clear();
		speedItems_zh.clear();
		speedItems_en.clear();
		compItems_zh.clear();
		compItems_en.clear();
		gasItems_zh.clear();
		gasItems_en.clear();
		malItems_zh.clear();
		malItems_en.clear();
		
		// The stored path gets new lists on each call, so stored rows never mix with the live item
		// lists.
		childs_db_exma.clear();
		List<String> fuelItems_db = new ArrayList<String>();
	    List<String> fireItems_db = new ArrayList<String>();
	    List<String> speedItems_db = new ArrayList<String>();
	    List<String> compItems_db = new ArrayList<String>();
	    List<String> gasItems_db = new ArrayList<String>();
	    List<String> malItems_db = new ArrayList<String>();
	    // Each live exam starts from 100. A snapshot reading out of range costs 1 to 5 points, and
	    // each charged fault code costs 20.
	    total_score = 100;
		if (lm_malfunction != null && lm_snapshot != null){
			// The elapsed-time text is blank while a live exam is shown.
			exma_time.setText("");
			// The fault-code pass runs on its own thread because each code parses XML resources
			// twice. It reads the field list_malfunction, which MSG_TO_EXMA_MAL assigns just before
			// this call, and reports back through timer_state_toUI: 1 when finished, 2 when
			// cancelled, 3 when there are no codes.
			new Thread() {
	        	// Stops the outer loop. The for loop already covers every code once, so the body
	        	// runs a single pass whether it finishes or is cancelled.
	        	Boolean td_state = true;
		    	@Override
				public void run() {
                    // An empty fault list skips parsing and reports state 3 at once.
                    if(list_malfunction.size() != 0){
                    	while(td_state){
                            for (int i = 0; i < list_malfunction.size(); i++) {
                    	    	// Checked before each code. A cancel records state 2, stops the
                    	    	// score ticks, counts this run in i_thread and clears the flag.
                    	    	if(getCancel_click()){
                        			i_thread++;
                        			td_state = false;
                        			timer_state_toUI = 2;
                                	if (timer_ui != null) {
                                		timer_ui.cancel();
                                	}
                        			setCancel_click(false);
                    	    		break;
                    	    	}
                            	String displayCode = list_malfunction.get(i).get("displayCode").toString();
                            	 // ntype 0 parses the table for the zh lines and 1 the table for
                            	 // the en lines, for the same code and car type.
                            	 List<Malfunction_xml> malfunctions_zh = parseXml(displayCode, 0,Integer.valueOf(list_malfunction.get(i).get("car_type").toString()));
                                 List<Malfunction_xml> malfunctions_en = parseXml(displayCode, 1,Integer.valueOf(list_malfunction.get(i).get("car_type").toString()));
                                // A parsed list may hold several entries. Only those whose code
                                // equals displayCode add a line, and each such zh entry costs 20
                                // points, so two matches cost 40. A non-empty list with no exact
                                // match adds nothing and costs nothing.
                                if(malfunctions_zh.size() > 0){
                                     for (Malfunction_xml malfunction : malfunctions_zh) {
                                    	 if(displayCode.equals(malfunction.getCode())){
 	                                    	 malItems_zh.add(displayCode+" "+malfunction.getDesc().trim());
 	                                    	total_score -= 20;
                                    	 } 
 	                                }
                                }
                            	else{
                            	    // A code with no table entry at all is still listed, with
                            	    // asterisks, and costs 20 points.
                            	    malItems_zh.add(displayCode + " ******");
                            	    total_score -= 20;
                            	}
                            	// The en pass only adds text. Points are taken in the zh pass
                            	// only, so no code is charged once per language.
                            	if(malfunctions_en.size() > 0){
 	                                for (Malfunction_xml malfunction : malfunctions_en) {
 	                                	 if(displayCode.equals(malfunction.getCode())){
 	                                    	 malItems_en.add(displayCode + " "+malfunction.getDesc().trim());
 	                                    }
 	                                } 
                            	}
                            	else{
                            	    malItems_en.add(displayCode + " ******");
                            	}
                            	// After the last code, state 1 tells MSG_TO_UI that the lists are
                            	// complete and can be saved.
                            	if(i == list_malfunction.size() - 1){
                            		i_thread++;
                        			td_state = false;
                        			timer_state_toUI = 1;
                            	}
                            	
                            }
                    	}
                    }
                    else{
                    	// State 3 means there are no codes, so MSG_TO_UI may save on its next
                    	// tick.
                    	timer_state_toUI = 3;
                    }
    	  }
        }.start();
    	// 解析此对象，包括故障码、转速等参数
		 for (int i = 0; i < lm_snapshot.size(); i++){
				 // Each row carries sysclass, code, datavalue and cname. sysclass picks the group:
				 // 0 fuel and air, 2 idle speed, 4 emissions, and 3 or any other value adds
				 // nothing. A non-numeric sysclass or datavalue throws, the handler's catch logs
				 // it, and the rest of MSG_TO_EXMA_MAL is skipped.
				 int class_id = Integer.valueOf(lm_snapshot.get(i).get("sysclass").toString());
                 String code = lm_snapshot.get(i).get("code").toString();
                 String datavalue = lm_snapshot.get(i).get("datavalue").toString();
                 String code_info = lm_snapshot.get(i).get("cname").toString();
                 String item_zh = code_info + "("+code+")"+"---------"+datavalue;
                 String item_value = "";
                 double d_value;
                 if(class_id == 0){
        			 // The range checks are written as negated comparisons, so a NaN reading also
        			 // counts as out of range. Example: 115 fails d_value <= 110, costs 5 points
        			 // and adds one line in each language with the 60~110 range.
        			 if(code.equals("0x2105")){
        				 d_value = Double.valueOf(datavalue);
        				 if(!(d_value >= 60) || !(d_value <= 110)){
        					 total_score -= 5;
                			 item_value = getString(R.string.exma_temperature_zh)+ datavalue+"℃"+"\n"+getString(R.string.exma_normal_range_zh)+"60~110℃";
            			     fuelItems_zh.add(item_value);
                			 item_value = getString(R.string.exma_temperature_en)+ datavalue+"℃"+"\n"+getString(R.string.exma_normal_range_en)+"60~110℃";
            			     fuelItems_en.add(item_value);
        				 }
        			 }
        			 else if(code.equals("0x2108")){
        				 // The absolute value makes the range symmetric. For -25 the check sees
        				 // 25, which is above 20, so 2 points go, and the text still shows the
        				 // signed -25 next to ±20%.
        				 d_value =  Math.abs(Double.valueOf(datavalue));
        				 if(!(d_value >= 0)  || !(d_value <= 20)){
        					 total_score -= 2;
            				 item_value = getString(R.string.exma_short_term_fuel_trimbank2_zh)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_zh)+"±20%";
        			     	 fuelItems_zh.add(item_value);
            				 item_value = getString(R.string.exma_short_term_fuel_trimbank2_en)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_en)+"±20%";
        			     	 fuelItems_en.add(item_value);
        				 }
        			 }
        			 else if(code.equals("0x2106")){
        				 d_value =  Math.abs(Double.valueOf(datavalue));
        				 if(!(d_value >= 0)  || !(d_value <= 20)){
        					 total_score -= 2;
            				 item_value = getString(R.string.exma_short_term_fuel_trimbank1_zh)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_zh)+"±20%";
        			     	 fuelItems_zh.add(item_value);
            				 item_value = getString(R.string.exma_short_term_fuel_trimbank1_en)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_en)+"±20%";
        			     	 fuelItems_en.add(item_value);
        				 }
        			 }
        			 else if(code.equals("0x2107")){
        				 d_value =  Math.abs(Double.valueOf(datavalue));
        				 if(!(d_value >= 0)  || !(d_value <= 20)){
        					 total_score -= 2;
            				item_value = getString(R.string.exma_long_term_fuel_trimbank1_zh)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_zh)+"±20%";
        			     	 fuelItems_zh.add(item_value);
            				 item_value = getString(R.string.exma_long_term_fuel_trimbank1_en)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_en)+"±20%";
        			     	 fuelItems_en.add(item_value);
        				 }
        			 }
        			 else if(code.equals("0x2109")){
        				 d_value =  Math.abs(Double.valueOf(datavalue));
        				 if(!(d_value >= 0)  || !(d_value <= 20)){
        					 total_score -= 2;
            				 item_value = getString(R.string.exma_long_term_fuel_trimbank2_zh)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_zh)+"±20%";
        			     	 fuelItems_zh.add(item_value);
            				 item_value = getString(R.string.exma_long_term_fuel_trimbank2_en)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_en)+"±20%";
        			     	 fuelItems_en.add(item_value);
        				 }
        			 }
        			 else if(code.equals("0x2110")){
        				 // Example: 40 kg/h is above 35, so 3 points go.
        				 d_value =  Math.abs(Double.valueOf(datavalue));
        				 if(!(d_value >= 0)  || !(d_value <= 35)){
        					 total_score -= 3;
            				 item_value = getString(R.string.exma_maf_zh)+ datavalue+"kg/h"+"\n"+getString(R.string.exma_normal_range_zh)+"0~35kg/h";
        			     	 fuelItems_zh.add(item_value);
            				 item_value = getString(R.string.exma_maf_en)+ datavalue+"kg/h"+"\n"+getString(R.string.exma_normal_range_en)+"0~35kg/h";
        			     	 fuelItems_en.add(item_value);
        				 }
        			 }
        			 else if(code.equals("0x210b")){
        				 // No absolute value is taken here, unlike the fuel trims. A reading of 15
        				 // kpa is below 20 and costs 3 points.
        				 d_value = Double.valueOf(datavalue);
        				 if(!(d_value >= 20) || !(d_value <= 60)){
        					 total_score -= 3;
                			 item_value = getString(R.string.exma_map_zh)+ datavalue+"kpa"+"\n"+getString(R.string.exma_normal_range_zh)+"20~60kpa";
            			     fuelItems_zh.add(item_value);
                			 item_value = getString(R.string.exma_map_en)+ datavalue+"kpa"+"\n"+getString(R.string.exma_normal_range_en)+"20~60kpa";
            			     fuelItems_en.add(item_value);
        				 }
        			 }
        			 else if(code.equals("0x2111")){
        				 // 1~20 after the absolute value, so 0.5 fails the lower bound and costs 3
        				 // points.
        				 d_value =  Math.abs(Double.valueOf(datavalue));
        				 if(!(d_value >= 1)  || !(d_value <= 20)){
        					 total_score -= 3;
            				 item_value = getString(R.string.exma_tp_zh)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_zh)+"1~20%";
        			     	 fuelItems_zh.add(item_value);
            				 item_value = getString(R.string.exma_tp_en)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_en) +"1~20%";
        			     	 fuelItems_en.add(item_value);
        				 }
        			 }
        			 else if(code.equals("0x2115")){
        				 // The smallest deduction, 1 point, for a voltage outside 0.1~1 after the
        				 // absolute value.
        				 d_value =  Math.abs(Double.valueOf(datavalue));
        				 if(!(d_value >= 0.1)  || !(d_value <= 1)){
        					 total_score -= 1;
            				 item_value = getString(R.string.exma_output_voltage_zh)+ datavalue+"V"+"\n"+getString(R.string.exma_normal_range_zh)+"0.1~1V";
        			     	 fuelItems_zh.add(item_value);
            				 item_value = getString(R.string.exma_output_voltage_en)+ datavalue+"V"+"\n"+getString(R.string.exma_normal_range_en)+"0.1~1V";
        			     	 fuelItems_en.add(item_value);
        				 }
        			 }
        		 }
        		 else if(class_id == 2){
        			 // Idle speed, class 2: 900 rpm is above 850, costs 3 points and goes to the
        			 // third group.
        			 if(code.equals("0x210c")){
        				 d_value = Double.valueOf(datavalue);
        				 if(!(d_value >= 550) || !(d_value <= 850)){
        					 total_score -= 3;
                			 item_value = getString(R.string.exma_engine_rpm_zh)+ datavalue+"rpm"+"\n"+getString(R.string.exma_normal_range_zh)+"550~850rpm";
            			     speedItems_zh.add(item_value);
                			 item_value = getString(R.string.exma_engine_rpm_en)+ datavalue+"rpm"+"\n"+getString(R.string.exma_normal_range_en)+"550~850rpm";
            			     speedItems_en.add(item_value);
        				 }
        			 }
        		 }
        		 else if(class_id == 3){
        		 }
        		 else if(class_id == 4){
        			 // Class 4 reading with the range 20~100 after the absolute value. It costs 2
        			 // points and is listed in the fifth group.
        			 if(code.equals("0x2104")){
        				 d_value =  Math.abs(Double.valueOf(datavalue));
        				 if(!(d_value >= 20)  || !(d_value <= 100)){
        					 total_score -= 2;
                			 item_value = getString(R.string.exma_calculated_value_zh)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_zh)+"20~100%";
            			     gasItems_zh.add(item_value);
                			 item_value = getString(R.string.exma_calculated_value_en)+ datavalue+"%"+"\n"+getString(R.string.exma_normal_range_en)+"20~100%";
            			     gasItems_en.add(item_value);
        				 }
        			 }
        		 }
             }
    		// The adapter gets the device language's live lists, which the worker thread may still
    		// be filling. MSG_TO_UI calls notifyDataSetChanged once the thread reports that it is
    		// done.
    		if (Locale.getDefault().getLanguage()
    				.compareTo("zh") == 0) {
    			childs_db_exma.add(fuelItems_zh);
    			childs_db_exma.add(fireItems_zh);
    			childs_db_exma.add(speedItems_zh);
    			childs_db_exma.add(compItems_zh);
    			childs_db_exma.add(gasItems_zh);
    			childs_db_exma.add(malItems_zh);
    		} else {
    			childs_db_exma.add(fuelItems_en);
    			childs_db_exma.add(fireItems_en);
    			childs_db_exma.add(speedItems_en);
    			childs_db_exma.add(compItems_en);
    			childs_db_exma.add(gasItems_en);
    			childs_db_exma.add(malItems_en);
    		}
		}
        else{
        	// Stored path: each row of the car's exam table adds at most one non-empty line per
        	// group, so n rows give up to n lines per group.
        	String db_carID = sPreferences.getString("car_id", "");
        	List<Exam_data> list_exma = DB_data.getInstance().findExam_table(db_carID);
        	for (int h = 0; h < list_exma.size(); h++) {
        		Exam_data exma = list_exma.get(h);
        		// MSG_TO_UI writes the same date and score into every row of an exam, so the
        		// values of the last row read give the exam's date and score. With no rows, s_date
        		// keeps its value, which is "0" on a first load.
        		s_date = exma.getExma_date();
        		strExma_score = exma.getExma_score();
        		if(strExma_score.equals("")){
        			strExma_time = "0";
        		}
		    	// Only the column for the device language is loaded, so a stored exam appears in
		    	// whatever language the device uses now.
		    	if(Locale.getDefault().getLanguage().compareTo("zh") == 0){
			    	if(!exma.getExma_fuel_zh().equals("")){
			    		fuelItems_db.add(exma.getExma_fuel_zh()); 
			    	}
			    	if(!exma.getExma_fire_zh().equals("")){
			    		fireItems_db.add(exma.getExma_fire_zh());
			    	}
			    	if(!exma.getExma_speed_zh().equals("")){
			    		speedItems_db.add(exma.getExma_speed_zh());
			    	}
			    	if(!exma.getExma_comp_zh().equals("")){
			    		compItems_db.add(exma.getExma_comp_zh());
			    	}
			    	if(!exma.getExma_gas_zh().equals("")){
			    		gasItems_db.add(exma.getExma_gas_zh());
			    	}
			    	if(!exma.getExma_mal_zh().equals("")){
			    		malItems_db.add(exma.getExma_mal_zh());
			    	}
		    	}
		    	else{
		    		if(!exma.getExma_fuel_en().equals("")){
			    		fuelItems_db.add(exma.getExma_fuel_en());
		    		}
		    		if(!exma.getExma_fire_en().equals("")){
			    		fireItems_db.add(exma.getExma_fire_en());
		    		}
		    		if(!exma.getExma_speed_en().equals("")){
			    		speedItems_db.add(exma.getExma_speed_en());
		    		}
		    		if(!exma.getExma_comp_en().equals("")){
			    		compItems_db.add(exma.getExma_comp_en());
		    		}
		    		if(!exma.getExma_gas_en().equals("")){
			    		gasItems_db.add(exma.getExma_gas_en());
		    		}
		    		if(!exma.getExma_mal_en().equals("")){
			    		malItems_db.add(exma.getExma_mal_en());
		    		}
		    	}
        	}
        	childs_db_exma.add(fuelItems_db);
			childs_db_exma.add(fireItems_db);
			childs_db_exma.add(speedItems_db);
			childs_db_exma.add(compItems_db);
			childs_db_exma.add(gasItems_db);
			childs_db_exma.add(malItems_db);
        }
		// s_date is epoch milliseconds as text. Taking the first 10 characters of the yyyy/MM/dd
		// HH:mm:ss form compares only the calendar day, so an exam from today shows hours, minutes
		// or seconds and an older one shows days.
		Date toDBdate = new Date(Long.valueOf(s_date)); 
		Date now  = new Date();  
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.US); 
		String f_db_date = formatter.format(toDBdate).substring(0, 10);
		String f_now_date = formatter.format(now).substring(0, 10);
		// Only the stored path sets the elapsed time, the texts and the color here. On the live
		// path MSG_TO_UI paints them.
		if(lm_malfunction == null && lm_snapshot == null){
			if(f_db_date.equals(f_now_date)){
			    strExma_time = getDistDates(toDBdate,now,0);
		    }
		    else{
		    	strExma_time = getDistDates(toDBdate,now,1);
		    }
			// An empty stored score counts as 0, which is the red band. The bands are 80 and above
			// green, 60 to 79 yellow and below 60 red, so 75 is yellow.
			int score = 0;
		    if(!strExma_score.equals("")){
			    score = Integer.valueOf(strExma_score);	
			}
		    if(score >= 80){
		        strExma_info = getString(R.string.exma_good_job);
		        strExma_say = getString(R.string.exma_keep_regular_check);
		        textColor = R.color.green;
		    }else if(score >= 60){
		    	strExma_info = getString(R.string.exma_general_level);
		    	strExma_say = getString(R.string.exma_service_check_free);
		    	textColor = R.color.yellow;
		    }else{
		    	strExma_info = getString(R.string.exma_not_good);
		    	strExma_say = getString(R.string.exma_service_check_asap);
		    	textColor = R.color.red;
		    }
		}
		if (Locale.getDefault().getLanguage()
				.compareTo("zh") == 0) {
			childs_jq.add(fuelItems_zh);
			childs_jq.add(fireItems_zh);
			childs_jq.add(speedItems_zh);
			childs_jq.add(compItems_zh);
			childs_jq.add(gasItems_zh);
			childs_jq.add(malItems_zh);
		} else {
			childs_jq.add(fuelItems_en);
			childs_jq.add(fireItems_en);
			childs_jq.add(speedItems_en);
			childs_jq.add(compItems_en);
			childs_jq.add(gasItems_en);
			childs_jq.add(malItems_en);
		}
	}
	
	/**
	 * Returns the gap between two dates as text with a localized suffix. Mode 1 gives whole days,
	 * at least 1. Mode 0 gives hours, or minutes when that is 0, or seconds when that is also 0.
	 * Any other mode returns an empty string.
	 */
	public String getDistDates(Date startDate,Date endDate,int time_mode) { 
	    String back_value = ""; 
	    long elapsed = 0; 
	    Calendar calendar = Calendar.getInstance(); 
	    calendar.setTime(startDate); 
	    long timestart = calendar.getTimeInMillis(); 
	    calendar.setTime(endDate); 
	    long timeend = calendar.getTimeInMillis(); 
	    if (time_mode == 1) { 
		   // Integer division truncates: 50 hours give 2 days and 10 hours give 0, which becomes 1
		   // so that a date from an earlier day never reads as zero days. The divisor 86,400,000
		   // fits in an int.
		   elapsed = Math.abs((timeend - timestart))/(1000*3600*24); 
		   if(elapsed == 0){
			   elapsed = 1;
		   }
		   back_value = elapsed + getString(R.string.exma_days_ago); 
	    }else if (time_mode == 0) { 
		   // Example: 45 minutes give 0 hours, so the text becomes 45 minutes. 30 seconds fall
		   // through to 30 seconds.
		   elapsed = Math.abs((timeend - timestart))/(1000*3600); 
		   back_value = elapsed + getString(R.string.exma_hours_ago); 
		   if (elapsed == 0) { 
			   elapsed =  Math.abs((timeend - timestart))/(1000*60); 
			   back_value = elapsed + getString(R.string.exma_minutes_ago); 
			   if (elapsed == 0) { 
				   elapsed =  Math.abs((timeend - timestart))/(1000); 
				   back_value = elapsed + getString(R.string.exma_seconds_ago); 
			   } 
		   } 
	    }
	    return back_value; 
	}
	
	/**
	 * 0 idle, 1 fault codes done, 2 cancelled, 3 no fault codes. The worker thread writes it, and
	 * MSG_TO_UI reads and resets it on the main thread.
	 */
	int timer_state_toUI = 0;
    /**
     * Returns the largest of the twelve live list sizes, which is how many rows MSG_TO_UI writes
     * so that every line of every list gets a row.
     */
    private int getMaxSize(int size0, int size1,int size2, int size3,int size4, int size5,
    		int size6, int size7,int size8, int size9,int size10, int size11) {
        return Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(
				   Math.max(Math.max(Math.max(Math.max(Math.max(size0, size1),size2),size3),size4),size5),
				   size6),size7),size8),size9),size10),size11);
    }

	/**
	 * Parses the raw XML table that Tool.getXmlIDLanguage picks for the saved car class, the
	 * language and the car type, collecting the entries that ExmaMalfunctionxml_Handler keeps for
	 * code_ID. If that table gives nothing, class 999 is parsed into the same list. Errors are
	 * printed and the list found so far is returned; it is still null if the parser could not be
	 * built.
	 */
	private List<Malfunction_xml> parseXml(String code_ID,int ntype,int carType) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // the handler matches localName, which a plain parser leaves empty
		XMLReader reader;
		int res_id;
		List<Malfunction_xml> malfunctions = null;
		try {
		reader = factory.newSAXParser().getXMLReader();
		malfunctions = new ArrayList<Malfunction_xml>();
		reader.setContentHandler(new ExmaMalfunctionxml_Handler(malfunctions,code_ID));
		// car_class is stored as a string. A non-numeric value throws and ends up in the catch.
		int carClass = Integer.valueOf(sPreferences.getString("car_class", "0"));
		res_id=Tool.getXmlIDLanguage(carClass,ntype,carType);
		reader.parse(new InputSource(getResources().openRawResource(res_id)));
		//没有匹配此故障码的数据 返回厂家代码-表
		if(carClass != 999 && malfunctions.size() == 0){
			res_id=Tool.getXmlIDLanguage(999,ntype,carType);
			reader.parse(new InputSource(getResources().openRawResource(res_id)));
		}
		}catch (Exception e) {
		   e.printStackTrace();
		}
		return malfunctions;
	}
	
    /**
     * Timer task for the delayed snapshot request. It runs on the Timer's own thread, so it only
     * posts TIMER_MSG to the main-thread handler.
     */
    public class MyTimeAnimation extends TimerTask {
		@Override
		public void run() {
			Message message = new Message(); 
			message.what = TIMER_MSG; 
			refresh_http_hand.sendMessage(message);
		}
    }
    /**
     * Posts MSG_TO_UI on each tick of timer_ui, so the score updates happen on the main thread.
     */
    public class MyTimeAnimation_toUI extends TimerTask {
		@Override
		public void run() {
			Message message_ui = new Message(); 
			message_ui.what = MSG_TO_UI; 
			refresh_http_hand.sendMessage(message_ui);
		}
	}
    
    /**
     * Date of the stored exam as epoch milliseconds in text form. It stays "0" until a stored row
     * is read.
     */
    String s_date = "0";
    /**
     * Created during construction on the main thread, so the no-argument Handler uses the main
     * looper and every case below runs there.
     */
    Handler refresh_http_hand = new Handler() {
		public void handleMessage(Message msg) { 
			try {
	            SharedPreferences m_sPreferences = PreferenceManager.getDefaultSharedPreferences(ExmaActivity.this);
				switch (msg.what) {
        		case TIMER_MSG:
        			// A pending cancel is used up here instead of sending the request.
        			if(!getCancel_click()){
        			String shara_carID = m_sPreferences.getString("car_id", "");
					if(!shara_carID.equals("")){
						// Requests the latest engine snapshot for the saved car.
						byte[] b_param = Tool.paramToByte("RemoteInterface","getLastSnapshotData",shara_carID);
					    http_conn.httpTest(b_param,"getLastSnapshotData");
					    Log.i(TAG, "-------------getLastSnapshotData begin");
					}else{
						// Without a car id nothing is requested. firstExma is set to 1 so that
						// EXMA_HTTP_CANCEL does not start another exam, and the result blocks are
						// hidden.
						firstExma = 1;
						listExma_before.setVisibility(View.GONE);
                	    layout_exma_before.setVisibility(View.GONE);
                	    exma_before_value.setVisibility(View.GONE);
					}
        			}
        			else{
        				setCancel_click(false);
        			}
        			break;
				case MSG_TO_UI:
					// Runs every second from MSG_TO_EXMA_MAL and repaints the running score while
					// the fault-code thread works.
					if(!getCancel_click()){
						// Same bands as the stored path. The score is repainted on every tick
						// because the worker thread may still be taking points.
						if(total_score >= 80){
					       txt_before_info.setText(getString(R.string.exma_good_job));
							txt_before_over.setText(getString(R.string.exma_keep_regular_check));
							textColor = R.color.green;
						}else if(total_score >= 60){
							txt_before_info.setText(getString(R.string.exma_general_level));
							txt_before_over.setText(getString(R.string.exma_service_check_free));
							textColor = R.color.yellow;
						}else{
							txt_before_info.setText(getString(R.string.exma_not_good));
							txt_before_over.setText(getString(R.string.exma_service_check_asap));
							textColor = R.color.red;
						}
						// A negative score is shown and saved as 0. For example, six fault codes
						// give 100 - 120 = -20, which is shown as 0.
						if(total_score < 0){
							strExma_score = "0";
						}
						else{
							strExma_score = total_score + "";
						}
					    txt_before_result.setText(strExma_score);
					    txt_before_result.setTextColor(getResources().getColor(textColor));
						
						// Saving waits for state 1 or 3, which mean the fault lists are final.
						if(timer_state_toUI == 1  || timer_state_toUI == 3){
					        if (timer_ui != null) {
					        	timer_ui.cancel();
					        }
					        int max = getMaxSize(fuelItems_zh.size(),fuelItems_en.size(),fireItems_zh.size(),fireItems_en.size(),speedItems_zh.size(),
					    		speedItems_en.size(),compItems_zh.size(),compItems_en.size(),gasItems_zh.size(),gasItems_en.size(),malItems_zh.size(),malItems_en.size());
					        Date toDBdate = new Date(); 
							Exam_data exam_model = new Exam_data();
							String db_carID = m_sPreferences.getString("car_id", "");
					        // The car's old rows are deleted first, so the table holds only this
					        // exam.
					        DB_data.getInstance().deleteExam_table(db_carID);
							// Row j takes the j-th line of each of the twelve lists, or an empty
							// string. For example, two fuel lines and one fault line give two
							// rows, the second with empty fault text, which the stored path skips
							// when loading.
							for (int j = 0; j < max; j++) {
								String fuel_zh = "";
								if(fuelItems_zh.size() > j){
									fuel_zh = fuelItems_zh.get(j);
								}
								exam_model.setExma_fuel_zh(fuel_zh);
								String fuel_en = "";
								if(fuelItems_en.size() > j){
									fuel_en = fuelItems_en.get(j);
								}
								exam_model.setExma_fuel_en(fuel_en);
								String fire_zh = "";
								if(fireItems_zh.size() > j){
									fire_zh = fireItems_zh.get(j);
								}
								exam_model.setExma_fire_zh(fire_zh);
								String fire_en = "";
								if(fireItems_en.size() > j){
									fire_en = fireItems_en.get(j);
								}
								exam_model.setExma_fire_en(fire_en);
								String speed_zh = "";
								if(speedItems_zh.size() > j){
									speed_zh = speedItems_zh.get(j);
								}
								exam_model.setExma_speed_zh(speed_zh);
								String speed_en = "";
								if(speedItems_en.size() > j){
									speed_en = speedItems_en.get(j);
								}
								exam_model.setExma_speed_en(speed_en);
								String comp_zh = "";
								if(compItems_zh.size() > j){
									comp_zh = compItems_zh.get(j);
								}
								exam_model.setExma_comp_zh(comp_zh);
								String comp_en = "";
								if(compItems_en.size() > j){
									comp_en = compItems_en.get(j);
								}
								exam_model.setExma_comp_en(comp_en);
								String gas_zh = "";
								if(gasItems_zh.size() > j){
									gas_zh = gasItems_zh.get(j);
								}
								exam_model.setExma_gas_zh(gas_zh);
								String gas_en = "";
								if(gasItems_en.size() > j){
									gas_en = gasItems_en.get(j);
								}
								exam_model.setExma_gas_en(gas_en);
								String mal_zh = "";
								if(malItems_zh.size() > j){
									mal_zh = malItems_zh.get(j);
								}
								exam_model.setExma_mal_zh(mal_zh);
								String mal_en = "";
								if(malItems_en.size() > j){
									mal_en = malItems_en.get(j);
								}
								exam_model.setExma_mal_en(mal_en);
								exam_model.setExma_score(strExma_score);
								exam_model.setExma_date(toDBdate.getTime()+"");
												
								DB_data.getInstance().insertExam_table(exam_model,db_carID);
							}
							// With no findings, one empty row with score 100 is still written, so
							// the next load finds a date and a score.
							if(max == 0){
								exam_model.setExma_fuel_zh("");
								exam_model.setExma_fuel_en("");
								exam_model.setExma_fire_zh("");
								exam_model.setExma_fire_en("");
								exam_model.setExma_speed_zh("");
								exam_model.setExma_speed_en("");
								exam_model.setExma_comp_zh("");
								exam_model.setExma_comp_en("");
								exam_model.setExma_gas_zh("");
								exam_model.setExma_gas_en("");
								exam_model.setExma_mal_zh("");
								exam_model.setExma_mal_en("");
								exam_model.setExma_score("100");
								exam_model.setExma_date(toDBdate.getTime()+"");
												
								DB_data.getInstance().insertExam_table(exam_model,db_carID);
							}
							// The exam is complete, so the wait screen closes and the refreshed
							// lists are shown.
							if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
								IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
							}
							timer_state_toUI = 0;
							adapter_exma_db.notifyDataSetChanged();
							listExma_before.setVisibility(View.VISIBLE);
                    	    layout_exma_before.setVisibility(View.VISIBLE);
                    	    exma_before_value.setVisibility(View.VISIBLE);
                    	    // The first saved exam is also recorded under firstExma in the default
                    	    // preferences.
                    	    if(firstExma == 0){
                    	    	firstExma = 1;
                    	    	SharedPreferences.Editor editor = m_sPreferences.edit();
        				        editor.putInt("firstExma", firstExma);
        				        editor.commit();
                    	    }
                    	    // Once an exam is saved this is no longer a first visit, so onKeyUp keeps
                    	    // the table. The cancel flag is left alone: set, it would swallow the next
                    	    // refresh's snapshot request.
                    	    first_come = false;
						}
						else if(timer_state_toUI == 2){
							// A cancelled run only resets the state here, because the thread has
							// already stopped the ticks.
							timer_state_toUI = 0;
						}
					}
					else{
						// A cancel during the exam stops both timers. i_over counts these
						// cancelled ticks and is compared with i_thread in MSG_TO_EXMA_MAL.
						if(timer != null){
        					timer.cancel();
        					timer = null;
        				}
        				if(timer_ui!=null){
							timer_ui.cancel();
						}
										
						// With no fault codes the worker thread never checked the flag, so it is
						// cleared here instead.
						if(timer_state_toUI == 3){
	        				setCancel_click(false);
	        			} 
						i_over ++;
					}
					break;
				case UUService.EXMA_HTTP_REFRESH_SUC:
					// The list area is shown while the old result blocks stay hidden until the new
					// exam has finished.
					exmalistlayout.setVisibility(View.VISIBLE);
					listExma_before.setVisibility(View.GONE);
					layout_exma_before.setVisibility(View.GONE);
					exma_before_value.setVisibility(View.GONE);
					// timer is null after any cancel, so a new Timer is made here. schedule on a
					// cancelled Timer would throw IllegalStateException.
					if(timer == null){
						timer = new Timer();
					}
					// EXMA_HTTP_REFRESH_SUC, EXMA_HTTP_REFRESH_CANCEL and EXMA_HTTP_SUC all hide the
					// old result and request a new snapshot after 3 seconds.
					timer.schedule(new MyTimeAnimation(), 3000);          	
					break;
				// On failure the empty layout is shown with whatever text txt_null already holds,
				// and the wait screen closes.
				case UUService.EXMA_HTTP_REFRESH_FAIL:
                    exmalistlayout.setVisibility(View.GONE);
					nulltimelayout.setVisibility(View.VISIBLE);
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
                    break;		
				case UUService.EXMA_HTTP_REFRESH_CANCEL:
					exmalistlayout.setVisibility(View.VISIBLE);
					listExma_before.setVisibility(View.GONE);
					layout_exma_before.setVisibility(View.GONE);
					exma_before_value.setVisibility(View.GONE);
					if(timer == null){
						timer = new Timer();
					}
					timer.schedule(new MyTimeAnimation(), 3000); 
					break;
				case UUService.EXMA_HTTP_SUC:
					exmalistlayout.setVisibility(View.VISIBLE);
					listExma_before.setVisibility(View.GONE);
					layout_exma_before.setVisibility(View.GONE);
					exma_before_value.setVisibility(View.GONE);
					if(timer == null){
						timer = new Timer();
					}
					timer.schedule(new MyTimeAnimation(), 3000);
					break;
				case UUService.EXMA_HTTP_FAIL:
					exmalistlayout.setVisibility(View.GONE);
					nulltimelayout.setVisibility(View.VISIBLE);
					if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
                    break;
				case UUService.EXMA_HTTP_CANCEL:
					exmalistlayout.setVisibility(View.VISIBLE);
					// With no stored exam yet, an exam starts after the usual 3-second delay. With
					// an exam already stored, only the wait screen is closed and the stored result
					// stays.
					if(firstExma == 0){
						listExma_before.setVisibility(View.GONE);
						layout_exma_before.setVisibility(View.GONE);
						exma_before_value.setVisibility(View.GONE);
						if(timer == null){
							timer = new Timer();
						}
						timer.schedule(new MyTimeAnimation(), 3000);
					}
					else{
						if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
							IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
						}
					}
					break;
				case UUService.MSG_TO_EXMA:
					// A cancel seen here is used up, and the run stops before the fault request.
					if(!getCancel_click()){
						// Only a successful snapshot is kept. It is scored later in MSG_TO_EXMA_MAL,
						// together with the fault codes, and the service is told to continue with
						// MSG_TO_MAL.
						if(m_Global.getM_isLastSnapshotData()==1) {
							list_snapshot=Tool.http_data;
							//定制数据
							lastSnapshotData.setList_map(list_snapshot);
							m_CarId=m_sPreferences.getString("car_id", "");
							
							Message mm_exma_last = new Message();
							mm_exma_last.what = UUService.HTTP_SERVICE_MEG_EXMA;
							Bundle bun_intel =new Bundle(); 
							bun_intel.putInt("IDorIntel", UUService.MSG_TO_MAL);
							mm_exma_last.setData(bun_intel);
							// UUService.getUUService() must return the running service here. A
							// null result throws NullPointerException, which the catch below logs.
							UUService.getUUService().login_http_hand.sendMessage(mm_exma_last);
			          }else{
			        	  // If the snapshot failed, the failed-check text is shown and the wait
			        	  // screen closes.
			        	  exmalistlayout.setVisibility(View.GONE);
			        	  txt_null.setText(getString(R.string.failed_check));
				          nulltimelayout.setVisibility(View.VISIBLE);
				          if(IsRefreshBufferActivity.getIsRefreshBufferActivity()!=null){
				    	       IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
				          }
			          } 	
					}
					else{
						setCancel_click(false);
					}
					
					break;
				case UUService.MSG_TO_EXMA_MAL:
					// Tool.http_data now holds the fault rows. The worker thread started by
					// addListData_jq reads them through list_malfunction.
					list_malfunction=Tool.http_data;
					addListData_jq(lastSnapshotData.getList_map(),list_malfunction);
					// When exactly one more worker run has ended than cancelled ticks were
					// counted, a new timer_ui is made directly; otherwise the old one is cancelled
					// first. In both cases ticks start 10 ms later and repeat every second.
					if(i_thread == i_over + 1){
						newTimer_ui();
	        		}
	        		else{
	        			if(timer_ui!=null){
        					timer_ui.cancel();
        				}
	        			newTimer_ui();
	        		}
	        		timer_ui.schedule(new MyTimeAnimation_toUI(), 10, 1000);
					break;
				case UUService.MSG_TO_MAL:
					if(!getCancel_click()){
						//获取最后诊断记录
						String l_time = m_sPreferences.getString("last_drivertime", "");
				    	// Without a stored last drive time no fault request is sent, and the exam
				    	// goes no further.
				    	if(!l_time.equals("")){
							// The first 10 characters of the drive time give its day. The query
							// spans that whole day from 0:0:0 to 23:59:59, and each bound is
							// passed through Tool.before8time.
							String new_startDriverTime = Tool.before8time(l_time.substring(0, 10)+" 0:0:0");
							String new_endDriverTime = Tool.before8time(l_time.substring(0, 10)+ " 23:59:59");
							String shara_carID = m_sPreferences.getString("car_id", "");
							// The parameters are the car id and the two quoted bounds, joined by
							// |.
							byte[] b_param_gz = Tool.paramToByte("RemoteInterface","getMalfunctionData",shara_carID+"|"+"\""+new_startDriverTime+"\""+"|"+"\""+new_endDriverTime+"\"");
						    http_conn.httpTest(b_param_gz,"getMalfunctionData_exma");
						    Log.i(TAG, "-------------getMalfunctionData_exma begin");
				    	}	
					}
					else{
						setCancel_click(false);
					}
					
					break;
				// Connection failures only tell the user and close the wait screen. The result
				// views keep their state.
				case UUService.HTTP_CONNECT_FAIL:
					Toast.makeText(ExmaActivity.this,
							getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT).show();
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					break;
				case UUService.HTTP_REFRESH_CONNECT_FAIL:
					Toast.makeText(ExmaActivity.this,
							getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT).show();
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					break;
				case UUService.HTTP_SERVICE_MEG_RELOGIN:
			    	  // Re-login uses the credentials saved under suc_user and suc_pass after
			    	  // clearing the login flag in HttpConnection. i_flag carries
			    	  // HTTP_SERVICE_MEG_REFRESH_EXMA to the service.
			    	  String s_user = m_sPreferences.getString("suc_user", "");
					  String s_pass = m_sPreferences.getString("suc_pass", "");
					  HttpConnection.setIsLogin(false);
					  //重新调用登录
					  Intent intent = new Intent(ExmaActivity.this,UUService.class);
					  Bundle bundle = new Bundle();
				      bundle.putInt("Act_Type", UUService.HTTP_SERVICE_MEG_RELOGIN);
				      bundle.putString("s_user", s_user);
				      bundle.putString("s_password", s_pass);
				      bundle.putInt("i_flag", UUService.HTTP_SERVICE_MEG_REFRESH_EXMA);
					  intent.putExtras(bundle);
					  startService(intent);
			    	  break;	     	
				default:
					break;
				}
			}catch(NullPointerException e){
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+ "\n" + e.getStackTrace());
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+ "\n" + e.getStackTrace());
			}
		}

	};
	
	/**
	 * Returns the instance set in onCreate, or null before creation and after onDestroy.
	 */
	public static ExmaActivity getExmaActivity() {
        return exmaActivity;
    }
 
    public void setExmaActivity(ExmaActivity ea) {
        exmaActivity = ea;
    }
    
	@Override
	protected void onDestroy()   { 
		// Unregistered first, so no further broadcasts are forwarded to the handler of a destroyed
		// screen.
		unregisterReceiver(onRecBroadCast);
		setExmaActivity(null);
		// intent is non-null only when a service start or a self-broadcast was made, so the
		// service is paused only then.
		if(intent != null)
		   UUService.pauseService(ExmaActivity.this);
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		// The wait screen is closed so that it does not outlive this screen.
		if(IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
			IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		}
	super.onDestroy();
	} 
   
   /**
    * Turns each broadcast into a handler message whose what is the "update" extra, or 0 when the
    * extra is missing. This moves every step onto the main thread, where steps run in the order
    * they arrive.
    */
   BroadcastReceiver onRecBroadCast = new BroadcastReceiver() { 
    	@Override
		public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		// The filter admits only this action, so this check is a guard.
    		if(action.equals(EXMA_REFRESH_BROADCAST)) {
        		Message msg = new Message();
        		msg.what = intent.getIntExtra("update", 0);
        		refresh_http_hand.sendMessage(msg);
    		}
		} 
    };
    
}
