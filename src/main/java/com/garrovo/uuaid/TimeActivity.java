/*
 * Full-screen screen for choosing a start date and an end date with three wheels (year, month,
 * day) and step buttons, then requesting data for that range. Two labels hold the dates as
 * yyyy-MM-dd text. The isBefore flag decides which label the wheels edit. Clicking a label loads
 * its text into the wheels through updateTimeCtl, and wheel or button changes write back through
 * updateTimeText. updateDayTotal keeps the day wheel's range matching the chosen month. On OK the
 * range is checked, UUService's handler is notified according to the caller named in the
 * "activity" extra, and an HTTP request is sent with the saved car id.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.uuaid.Application.DisplayUtil;
import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;
import com.garrovo.uuaid.wheel.NumericWheelAdapter;
import com.garrovo.uuaid.wheel.OnWheelChangedListener;
import com.garrovo.uuaid.wheel.OnWheelScrollListener;
import com.garrovo.uuaid.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeActivity extends Activity{
	private static final String LOG_TAG = "TimeActivity";
    /**
     * Set in onCreate and read through getTimeActivity; it holds the most recently created
     * instance.
     */
    static TimeActivity timeActivity = null;
    /**
     * Copies of the two label texts, stored only when OK is pressed.
     */
    private String b_time,a_time;
    
    private float scale;
    private float fontScale;
	 
    private HttpConnection http_conn = new HttpConnection();
    private WheelView time_year;
    private WheelView time_month;
    private WheelView time_day;
    private String now,smode;
    private String car_ID;//车辆ID
    private TextView btn_cancel, btn_ok, time_before, time_after;
    private Button btn_pre_year, btn_pre_month, btn_pre_day;
    private Button btn_next_year, btn_next_month, btn_next_day;
    private boolean timeChanged = false;//时间是否已经改动
    /**
     * True between scroll start and scroll finish; while set, wheel change events skip the label
     * update and the step buttons behave differently.
     */
    private boolean timeScrolled = false;//时间是否在滚动状态
    private Bundle m_bundle = null;
	private SharedPreferences sPreferences; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        WindowManager.LayoutParams.FLAG_FULLSCREEN);  

        setContentView(R.layout.time_dailog);
        sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Expects "now_date" as yyyy-MM-dd text, which updateTimeCtl parses, and "activity" naming
        // the caller, which decides what OK sends.
        m_bundle = this.getIntent().getExtras();   //加载时间类型和当前时间
		now = m_bundle.getString("now_date");
		smode = m_bundle.getString("activity");
		// Empty string when no car id has been saved.
		car_ID = sPreferences.getString("car_id", "");
		setTimeActivity(this);
		
        findAllview();
    }
    
    
    //查找所有控件 
    private void findAllview(){

    	time_before = (TextView) findViewById(R.id.time_before);
    	time_after = (TextView) findViewById(R.id.time_after);
    	// Both dates start at now; since isBefore starts true, the wheels edit the start date
    	// first.
    	time_before.setText(now);
    	time_after.setText(now);
    	time_before.setOnClickListener(timeListener);
    	time_after.setOnClickListener(timeListener);

		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(timeListener);
		btn_ok  = (TextView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(timeListener);

    	btn_pre_year = (Button) findViewById(R.id.time_year_pre);
    	btn_pre_month = (Button) findViewById(R.id.time_month_pre);
    	btn_pre_day = (Button) findViewById(R.id.time_day_pre);
    	btn_pre_year.setOnClickListener(timeListener);
    	btn_pre_month.setOnClickListener(timeListener);
    	btn_pre_day.setOnClickListener(timeListener);
    	btn_next_year = (Button) findViewById(R.id.time_year_next);
    	btn_next_month = (Button) findViewById(R.id.time_month_next);
    	btn_next_day = (Button) findViewById(R.id.time_day_next);
    	btn_next_year.setOnClickListener(timeListener);
    	btn_next_month.setOnClickListener(timeListener);
    	btn_next_day.setOnClickListener(timeListener);
		
        time_year = (WheelView) findViewById(R.id.time_year);
        // Index i on this wheel stands for year 1970 + i; every year conversion in this class
        // relies on that base.
        time_year.setAdapter(new NumericWheelAdapter(1970, 2100));
        
        time_month = (WheelView) findViewById(R.id.time_month);
        time_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        // Month and day wheels wrap around; the year wheel does not, so the year step buttons stop
        // at its ends.
        time_month.setCyclic(true);

        time_day = (WheelView) findViewById(R.id.time_day);
        time_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        time_day.setCyclic(true);
        
        // Positions the wheels before any listener is attached, so this initial setup never
        // rewrites a label.
        updateTimeCtl(now);
        
        time_year.addChangingListener(wheelListener);
        time_year.addScrollingListener(scrollListener);

        time_month.addChangingListener(wheelListener);
        time_month.addScrollingListener(scrollListener);

        time_day.addChangingListener(wheelListener);
        time_day.addScrollingListener(scrollListener);
        
        // 设置有效滚动个数
        time_year.setVisibleItems(3);
        time_month.setVisibleItems(3);
        time_day.setVisibleItems(3);
		
		// Item height and text size are computed from the screen density and the font scale.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		scale = dm.density;
		fontScale = dm.scaledDensity;
    	
        time_year.ADDITIONAL_ITEM_HEIGHT = DisplayUtil.dip2px(20, scale);
        time_year.VALUE_TEXT_COLOR = 0xffffffff;
        time_year.ITEMS_TEXT_COLOR = 0xff797b7c;
        time_year.setTextSize(DisplayUtil.sp2px(15, fontScale));
        
        time_month.ADDITIONAL_ITEM_HEIGHT = DisplayUtil.dip2px(20, scale);
        time_month.VALUE_TEXT_COLOR = 0xffffffff;
        time_month.ITEMS_TEXT_COLOR = 0xff797b7c;
        time_month.setTextSize(DisplayUtil.sp2px(15, fontScale));
        
        time_day.ADDITIONAL_ITEM_HEIGHT = DisplayUtil.dip2px(20, scale);
        time_day.VALUE_TEXT_COLOR = 0xffffffff;
        time_day.ITEMS_TEXT_COLOR = 0xff797b7c;
        time_day.setTextSize(DisplayUtil.sp2px(15, fontScale));
    }
  
	public String getB_time() {
		return b_time;
	}


	public void setB_time(String b_time) {
		this.b_time = b_time;
	}


	public String getA_time() {
		return a_time;
	}


	public void setA_time(String a_time) {
		this.a_time = a_time;
	}

    /**
     * 标记滚动状态
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        // Scrolling sets timeScrolled so per-step change events are ignored; the label is written
        // once, when the scroll ends.
        public void onScrollingStarted(WheelView wheel) {
            timeScrolled = true;
        }
        public void onScrollingFinished(WheelView wheel) {
            timeScrolled = false;
            timeChanged = true;
            // Only a year or month change can alter the number of days, so the day wheel is
            // re-ranged only then.
            if (wheel != time_day)
            {
            	updateDayTotal(time_year.getCurrentItem()+1970, time_month.getCurrentItem()+1);
            }
            updateTimeText();
            timeChanged = false;
        }
    };
    
    /**
     * 更新月份的总天数
     * @param iYear
     * @param iMonth
     */
    private void updateDayTotal(int iYear, int iMonth)
    {
    	// The selected day is clamped to the month's length before the adapter is replaced, so the
    	// index stays in the new range; e.g. moving from 31 January to April sets index 29 (the
    	// 30th) and the wheel becomes 1..30.
    	int iDay = time_day.getCurrentItem()+1;
        if (2==iMonth)//闰年为29天，平年为28天
        {
        	// February gets 29 days whenever the year divides by 4, e.g. 2024, and 28 otherwise,
        	// e.g. 2023.
        	if (0==iYear%4)//闰年
        	{
				if (iDay > 29)
				{
					time_day.setCurrentItem(28);
				}
				time_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
        	}
        	else
        	{
        		if (iDay > 28)
        		{
        			time_day.setCurrentItem(27);
        		}
        		time_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        	}
        }
        else
        {
        	if (iDay > MonthInfo[iMonth-1])
        	{
            	iDay = MonthInfo[iMonth-1];
        		time_day.setCurrentItem(iDay-1);
        	}
        	time_day.setAdapter(new NumericWheelAdapter(1, MonthInfo[iMonth-1], "%02d"));
        }
    }

    /**
     * 每月的总天数（平年）
     */
    private static int[] MonthInfo = {31,28,31,30,31,30,31,31,30,31,30,31};
    

    /**
     * 获取时间显示框上的时间，并更新到时间选择轮上
     */
    void updateTimeCtl(String strTime)
    {
    	// Null or empty text leaves the wheels where they are.
    	if (null == strTime || strTime.length() <= 0) {
			return;
		}
    	// Expects yyyy-MM-dd; e.g. "2015-03-07" gives year index 2015-1969-1 = 45, month index 2
    	// and day index 6, with the day read from position 8 to the end.
    	int iyear = Integer.valueOf(strTime.substring(0, 4));
    	int imonth = Integer.valueOf(strTime.substring(5, 7));
    	int iday = Integer.valueOf(strTime.substring(8));
    	time_year.setCurrentItem(iyear-1969-1);
    	time_month.setCurrentItem(imonth-1);
        // The day range is set for this month before the day is selected, so a 29 February or a
        // 31st lands on a wheel that has that day.
        updateDayTotal(iyear, imonth);
        time_day.setCurrentItem(iday-1);
    }
    
    /**
     * True while the start label is active; decides which label updateTimeText writes.
     */
    private boolean isBefore = true;
    /**
     *  监听器
     */
    View.OnClickListener timeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			// Clicking a label makes it active, highlights it in yellow, and loads its date into
			// the wheels.
			case R.id.time_before:
				isBefore = true;
				time_before.setTextColor(0xffffff00);
				time_after.setTextColor(0xff797b7c);
				updateTimeCtl(time_before.getText().toString());
				break;
			case R.id.time_after:
				isBefore = false;
				time_before.setTextColor(0xff797b7c);
				time_after.setTextColor(0xffffff00);
				updateTimeCtl(time_after.getText().toString());
				break;
			case R.id.time_year_pre:
				// Year steps are ignored during a scroll; month and day steps only refresh the
				// label then.
				if (timeScrolled)
				{
					break;
				}
				int indexpre_year = time_year.getCurrentItem();
				// Stops at index 0 (1970). The month is re-ranged because February's length
				// depends on the year.
				if (indexpre_year > 0)
				{
					indexpre_year--;
					time_year.setCurrentItem(indexpre_year);
					updateDayTotal(indexpre_year + 1970, time_month.getCurrentItem()+1);
					updateTimeText();
				}
				break;
			case R.id.time_month_pre:
				if (timeScrolled)
				{
					updateTimeText();
					break;
				}
				int indexpre_month = time_month.getCurrentItem();
				if (indexpre_month > 0)
				{
					indexpre_month--;
				}
				else
				{
					// Stepping back from January wraps to December.
					indexpre_month = 11;
				}
				time_month.setCurrentItem(indexpre_month);
				updateDayTotal(time_year.getCurrentItem()+1970, indexpre_month+1);
				updateTimeText();
				break;
			case R.id.time_day_pre:
				if (timeScrolled)
				{
					updateTimeText();
					break;
				}
				// Works in 1-based days. Stepping back from the 1st wraps to the last day of the
				// same month, e.g. 1 March goes to 31 March and 1 February 2023 goes to 28
				// February.
				int indexpre_day = time_day.getCurrentItem() + 1;
				int indexpre_montha = time_month.getCurrentItem()+1;
				indexpre_day--;
				if (indexpre_montha == 2) {//是否为闰年,闰年2月29天,平年2月28天
					if ((time_year.getCurrentItem()+1970) % 4 != 0) {
						 if (indexpre_day<1)indexpre_day=28;
						 } else {
						if (indexpre_day<1) indexpre_day=29;
					}

				} else {
					if (indexpre_day<1) indexpre_day= MonthInfo[indexpre_montha - 1];
				}
				time_day.setCurrentItem(indexpre_day-1);
				updateTimeText();
				break;
			case R.id.time_year_next:
				if (timeScrolled)
				{
					break;
				}
				int indexnext_year = time_year.getCurrentItem() + 1;
				// Stops when the next index would reach the adapter's item count, that is, after
				// the last year.
				int indexnext_yearMax = time_year.getAdapter().getItemsCount();
				if (indexnext_yearMax > indexnext_year)
				{
					time_year.setCurrentItem(indexnext_year);
					updateDayTotal(indexnext_year + 1970, time_month.getCurrentItem()+1);
					updateTimeText();
				}
				break;
			case R.id.time_month_next:
				if (timeScrolled)
				{
					updateTimeText();
					break;
				}
				int indexnext_month = time_month.getCurrentItem() + 1;
				// Stepping past December (index 11) wraps to January.
				if (12 <= indexnext_month)
				{
					indexnext_month = 0;
				}
				time_month.setCurrentItem(indexnext_month);
				updateDayTotal(time_year.getCurrentItem()+1970, indexnext_month+1);
				updateTimeText();
				break;
			case R.id.time_day_next:
				if (timeScrolled)
				{
					updateTimeText();
					break;
				}
				int indexnext_day = time_day.getCurrentItem() + 1;
				int indexnext_montha = time_month.getCurrentItem()+1;				
				// Stepping past the month's last day wraps to the 1st of the same month, e.g. 30
				// April goes to 1 April.
				indexnext_day++;
				if (indexnext_montha == 2) {//是否为闰年,闰年2月29天,平年2月28天
					if ((time_year.getCurrentItem()+1970) % 4 != 0) {
						 if (indexnext_day>28)indexnext_day=1;
						 } else {
						if (indexnext_day>29)indexnext_day=1;
					}

				} else {
					if (indexnext_day>MonthInfo[indexnext_montha - 1])indexnext_day=1;
				}
				time_day.setCurrentItem(indexnext_day-1);
				updateTimeText();
				break;
				
			case R.id.btn_cancel:
				finish();
				break;
				
			case R.id.btn_ok:
				// Locale.US keeps parsing of the ASCII digits written by updateTimeText
				// independent of the device locale.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String t_bef = time_before.getText().toString();
				String t_aft = time_after.getText().toString();
				setB_time(t_bef);
				setA_time(t_aft);
				try {
					Log.i(LOG_TAG, t_bef +"-----"+t_aft);
					Date d_bef = formatter.parse(t_bef);
					Date d_aft = formatter.parse(t_aft);
					// A start later than the end only shows a toast and keeps the screen open;
					// equal dates are accepted.
					if (d_bef.getTime()>d_aft.getTime()) {
						Toast.makeText(TimeActivity.this, R.string.time_dialog_not_correct, Toast.LENGTH_SHORT).show();
					}else{
						
						Message msg = new Message();
						// The caller named in the extra chooses the service message. Any other
						// value sends no message and no request, but the screen still closes.
						if (smode.equals("TripActivity")) {
							msg.what = UUService.HTTP_SERVICE_MEG_TRIPREPORT;
							Bundle bun_intel = new Bundle();
							bun_intel.putInt("IDorIntel", UUService.TRIPREPORT_DIALOG_TO_OK);
							msg.setData(bun_intel);
							UUService.getUUService().login_http_hand
									.sendMessage(msg);
						} else if (smode.equals("MsgActivity")) {
							msg.what = UUService.HTTP_SERVICE_MEG_MSG;
							Bundle bun_intel = new Bundle();
							bun_intel.putInt("IDorIntel", UUService.MSG_DIALOG_TOUI);
							msg.setData(bun_intel);
							UUService.getUUService().login_http_hand
									.sendMessage(msg);
						}
						// finish only schedules the close, so the request below is still built and
						// sent within this click.
						finish();
						//获取选择的开始时间和结束时间
						String new_start_time = Tool
								.before8time(t_bef + " 0:0:0");
						String new_end_time = Tool
								.before8time(t_aft + " 23:59:59");
						
						if (smode.equals("TripActivity")) {
							// The parameter text is the car id followed by the two quoted times,
							// separated by |.
							byte[] m_param_report = Tool.paramToByte(
									"RemoteInterface", "getDayTravelLogData",
									car_ID + "|\"" + new_start_time + "\"|\""
											+ new_end_time + "\"");
							http_conn.httpTest(m_param_report,
									"getDayTravelLogData_week");
						} else if (smode.equals("MsgActivity")) {
							byte[] b_param_jq = Tool.paramToByte(
									"RemoteInterface", "getAlarmList",
									car_ID + "|\"" + new_start_time + "\"|\""
											+ new_end_time + "\"");
							http_conn.httpTest(b_param_jq, "getAlarmList_week"); 
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (NullPointerException el) {
					el.printStackTrace();
				}
				break;
				default:
					break;
			}
			
		}
	};

	
    /**
     * 时间滚轮监听器
     */
    OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // During a scroll each step is skipped; onScrollingFinished writes the label once at
            // the end.
            if (!timeScrolled) {
                timeChanged = true;
                updateTimeText();
                timeChanged = false;
            }
        }
    };

    /**
     * 更新所选时间文本信息
     */
    void updateTimeText() {
    	// Writes year-MM-dd to the active label; e.g. month index 2 and day index 6 end in
    	// "-03-07". This is the format that updateTimeCtl and OK parse.
    	int iday = time_day.getCurrentItem()+1;
    	int imonth = time_month.getCurrentItem()+1;
        if (isBefore) {
        	time_before.setText(time_year.getAdapter().getItem(time_year.getCurrentItem())+"-"
        		+String.format(Locale.US, "%02d", imonth)
        		+"-"+String.format(Locale.US, "%02d", iday));
		}else {
			time_after.setText(time_year.getAdapter().getItem(time_year.getCurrentItem())+"-"
				+String.format(Locale.US, "%02d", imonth)
				+"-"+String.format(Locale.US, "%02d", iday));
		}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    public static TimeActivity getTimeActivity() {
    	return timeActivity;
    }


	/**
	 * Stores the instance in the static field that getTimeActivity returns.
	 */
	public void setTimeActivity(TimeActivity timeActivity) {
		TimeActivity.timeActivity = timeActivity;
	}
}
