/*
 * Shows a toast near the bottom-left corner by restyling the default toast view with a background
 * drawable. The message goes in an added white 16sp TextView.
 */
package com.garrovo.uuaid.Application;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.uuaid.R;

/**
 * 目的：显示自定义toast，进行各种状态的提示
 */
public class ToastTools {
	public static void toast(Context context,String msg,String length){

		int toastLength=0;
		// Null or "l" selects the long duration; any other string, including an empty one, gives
		// the short one.
		if(length==null||"l".equals(length))
			toastLength=Toast.LENGTH_LONG;
		else
			toastLength=Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context,null, toastLength);
	    // 决定toast在屏幕上显示的位置
		toast.setGravity(Gravity.BOTTOM|Gravity.LEFT , 60, 5);
		// Relies on the view built by Toast.makeText being a LinearLayout; the cast throws
		// ClassCastException if it is not.
		LinearLayout layout=(LinearLayout) toast.getView();
		layout.setBackgroundResource(R.drawable.maintenance_bg);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,44));
		layout.setOrientation(LinearLayout.HORIZONTAL); 
        layout.setGravity(Gravity.CENTER_VERTICAL);      
		TextView tv=new TextView(context);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.parseColor("#ffffffff"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setPadding(10, 0, 0, 0);
		tv.setText(msg);
		layout.addView(tv); 
	    toast.show();
	}
}
