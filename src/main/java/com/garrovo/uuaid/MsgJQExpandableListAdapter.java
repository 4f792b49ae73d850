/*
 * Shows alarms as an expandable list in which each group row carries an alarm name, its date and
 * time and an optional icon, and each child row is text with a GPS button. Group data lives in
 * parallel lists indexed by group position, and child text comes from childs_jq. Each button is
 * tagged with its group index. The shared click listener turns that index back into the group's
 * date and time, opens IsRefreshBufferActivity and sends a getGPSData request for that moment with
 * the stored car id.
 */
package com.garrovo.uuaid;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm list adapter. Group i uses groups_jq[i], date[i], times[i] and, when the icon list
 * is not null, alarm_icons[i]. Each of these lists needs at least getGroupCount() entries.
 */
class MsgJQExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	List<String> groups_jq = new ArrayList<String>();
	List<List<String> > childs_jq = new ArrayList<List<String>>();
	
	/**
	 * With the three-argument constructor these stay empty lists, so getGroupView throws
	 * IndexOutOfBoundsException for any group.
	 */
	List<String> date = new ArrayList<String>();
	List<String> times = new ArrayList<String>();
	List<String> alarm_icons = new ArrayList<String>();
	
	/**
	 * Points at the button of the last bound child row; clicks use the tag on the clicked view,
	 * not this field.
	 */
	private ImageView btn_gps;
	
	public MsgJQExpandableListAdapter(Context context,List<String> groups_jq,
			List<List<String>> childs_jq) {
		this.groups_jq = groups_jq;
		this.childs_jq = childs_jq;
		this.context = context;
	}
	public MsgJQExpandableListAdapter(Context context,List<String> alarm_icons,List<String> date,List<String> times,
			List<String> groups_jq,
			List<List<String>> childs_jq) {
		this.alarm_icons = alarm_icons;
		this.groups_jq = groups_jq;
		this.childs_jq = childs_jq;
		this.date = date;
		this.times = times;
		this.context = context;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.member_listview_jq, null);
		}
		
		TextView txtchild_jq = (TextView) view.findViewById(R.id.txtchild_jq);
		TextView txtchild_jq_date = (TextView) view.findViewById(R.id.txtchild_jq_date);
		txtchild_jq_date.setText(date.get(groupPosition));
		TextView txtchild_jq_time = (TextView) view.findViewById(R.id.txtchild_jq_time);
		txtchild_jq_time.setText(times.get(groupPosition));
		txtchild_jq.setText(groups_jq.get(groupPosition));
		
		ImageView imgchild_jq = (ImageView) view.findViewById(R.id.imgchild_jq);
		// A null icon list skips icons, but an empty non-null list throws on get. Each entry must
		// be a decimal resource id string, or Integer.valueOf throws NumberFormatException.
		if(alarm_icons!=null){
			imgchild_jq.setBackgroundResource(Integer.valueOf(alarm_icons.get(groupPosition)));
		}
		
		return view;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public Object getGroup(int groupPosition) {
		return groups_jq.get(groupPosition).toString();
	}

	public int getGroupCount() {
		return groups_jq.size();
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return childs_jq.get(groupPosition).get(childPosition).toString();
	}

	public int getChildrenCount(int groupPosition) {
		return childs_jq.get(groupPosition).size();
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// A recycled view is reused as is; only its text and the button's tag and listener are
		// reset below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.member_childitem_jq, null);
		}
		
		TextView txtFather_jq = (TextView) view.findViewById(R.id.txtFather_jq);
		txtFather_jq.setText(childs_jq.get(groupPosition).get(childPosition));
		btn_gps = (ImageView)view.findViewById(R.id.imgFather_jq);
		// The tag is the group index, not the child index, so every child of one group requests
		// the same time.
		btn_gps.setTag(groupPosition);
		btn_gps.setOnClickListener(itemListener);
		return view;
	}
	
	View.OnClickListener itemListener = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
				case R.id.imgFather_jq:
					context.startActivity(new Intent(context,IsRefreshBufferActivity.class));
					// The Integer tag is turned into text and parsed back, so tag 2 joins
					// date.get(2) and times.get(2) with a space.
					String currentTime = date.get(Integer.parseInt(v.getTag().toString()))
							+" "+times.get(Integer.parseInt(v.getTag().toString()));
					
					// If car_id was never stored the id is an empty string, and the request is
					// still sent.
					String carID=PreferenceManager.
							getDefaultSharedPreferences(context).getString("car_id", "");
					// The same converted time is both the start and the end of the range, giving
					// carID|"T"|"T" as the parameter.
					String new_currentTime = Tool.before8time(currentTime);
					HttpConnection http_conn = new HttpConnection();
					byte[] b_param_analyze = Tool.paramToByte("RemoteInterface",
							"getGPSData",
							carID+"|\""+new_currentTime+"\"|\""+new_currentTime+"\"");
					http_conn.httpTest(b_param_analyze, "getGPSData");
					break;
				default:
					break;
			}
		}
	};
}
