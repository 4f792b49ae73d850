/*
 * Shows fault records as an expandable list: each group is a text heading and each child row shows
 * the date, time, fault name, cause and repair advice from one map. getChildView tags each row's
 * photo button with that row's date and time. The shared itemListener reads that tag on click,
 * opens IsRefreshBufferActivity and sends a getGPSData request for that moment using the stored
 * car id. The layout and button fields are overwritten on every getChildView call, so they point
 * at whichever row was bound last.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for fault messages. Group i shows groups[i], and its rows come from
 * childs[i], so both lists must have the same length and order. Each row map must hold the
 * keys "riqi", "shijian", "guzhangming", "guzhangyuanyin" and "weixiujianyi". A missing key throws
 * NullPointerException on toString().
 */
class MsgExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	List<String> groups = new ArrayList<String>();
	List<List<Map<String,String>>> childs = new ArrayList<List<Map<String,String>>>();
	
	/**
	 * Reassigned on every getChildView call; no other method in this class reads them after
	 * binding.
	 */
	private LinearLayout gz_why_layout;
	private LinearLayout gz_repair_layout;
	private LinearLayout msg_gz_layout;
	private LinearLayout msg_wx_layout;
	private ImageView btn_photo;
	
	/**
	 * Exposed only through getPgIsShow and setPgIsShow; no rendering code here reads it.
	 */
	private int pgIsShow = 0;
	/**
	 * Built in getChildView as riqi, a space, then shijian; it is overwritten on each bind, so the
	 * click handler relies on the button tag instead.
	 */
	private String m_currentTime;
	private ImageView biankuang;
	
	public MsgExpandableListAdapter(Context context,List<String> groups,
			List<List<Map<String,String>>> childs) {
		this.groups = groups;
		this.childs = childs;
		this.context = context;
	}


	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflates only when the list has no recycled view; a reused view keeps its old background
		// and text until they are set below.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.member_listview, null);
		}
		// The first heading gets its own background and every other group gets the plain one, set
		// on each bind because a recycled view may come from another position.
		if (groupPosition == 0) {
			view.setBackgroundResource(R.drawable.msg_groupitem_up);
		} else {
			view.setBackgroundResource(R.drawable.msg_groupitem);
		}
		TextView txtFather = (TextView) view.findViewById(R.id.txtFather);
		txtFather.setText(getGroup(groupPosition).toString());
		ImageView img_item = (ImageView) view.findViewById(R.id.img_item);
		// Drawable constant states are compared so the indicator background is replaced only when
		// it differs from the wanted expanded or collapsed drawable.
		if (isExpanded) {
			 if(!img_item.getBackground().getConstantState().equals(context.getResources().getDrawable(R.drawable.msg_group_on).getConstantState())){
				 img_item.setBackgroundResource(R.drawable.msg_group_on);
			 }
		} else {
			if(!img_item.getBackground().getConstantState().equals(context.getResources().getDrawable(R.drawable.msg_group_off).getConstantState())){
				img_item.setBackgroundResource(R.drawable.msg_group_off);
			}
		}
		return view;
	}

	public int getPgIsShow() {
		return pgIsShow;
	}

	public void setPgIsShow(int pgIsShow) {
		this.pgIsShow = pgIsShow;
	}
	
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public Object getGroup(int groupPosition) {
		// Throws NullPointerException if the stored heading is null.
		return groups.get(groupPosition).toString();
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Returns only the row's date string, not the whole map.
		return childs.get(groupPosition).get(childPosition).get("riqi").toString();
	}

	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	/**
	 * Ids are the raw positions, so they stay valid only while groups and childs keep their order.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.member_childitem, null);
		}
		// With riqi "D" and shijian "T" this gives "D T", the form Tool.before8time later receives
		// from the tag.
		m_currentTime = childs.get(groupPosition).get(childPosition).get("riqi").toString() 
				+" "+childs.get(groupPosition).get(childPosition).get("shijian").toString();
		
		TextView gz_date =(TextView)convertView.findViewById(R.id.gz_date);
		gz_date.setText(childs.get(groupPosition).get(childPosition).get("riqi").toString());
		
		TextView gz_time =(TextView)convertView.findViewById(R.id.gz_time);
		gz_time.setText(childs.get(groupPosition).get(childPosition).get("shijian").toString());
		
		TextView gz_name =(TextView)convertView.findViewById(R.id.gz_name);
		gz_name.setText(childs.get(groupPosition).get(childPosition).get("guzhangming").toString());
		
		TextView gz_why =(TextView)convertView.findViewById(R.id.gz_why);
		gz_why.setText(childs.get(groupPosition).get(childPosition).get("guzhangyuanyin").toString());
		
		TextView gz_repair =(TextView)convertView.findViewById(R.id.gz_repair);
		gz_repair.setText(childs.get(groupPosition).get(childPosition).get("weixiujianyi").toString());
		
		btn_photo = (ImageView)convertView.findViewById(R.id.btn_photo);
		// remember the time of this row so the click uses it, not the last rendered row
		btn_photo.setTag(m_currentTime);

		biankuang = (ImageView)convertView.findViewById(R.id.biankuang);
		msg_gz_layout = (LinearLayout)convertView.findViewById(R.id.msg_gz_layout);
		gz_why_layout= (LinearLayout)convertView.findViewById(R.id.gz_why_layout);
		// The whole row view is stored as the tag of both the cause and repair layouts.
		gz_why_layout.setTag(convertView);
		msg_wx_layout = (LinearLayout)convertView.findViewById(R.id.msg_wx_layout);
		gz_repair_layout = (LinearLayout)convertView.findViewById(R.id.gz_repair_layout);
		gz_repair_layout.setTag(convertView);
		
		// All three views share one listener, but only btn_photo has a case, so clicks on
		// msg_gz_layout or msg_wx_layout reach default and do nothing.
		btn_photo.setOnClickListener(itemListener);
		msg_gz_layout.setOnClickListener(itemListener);
		msg_wx_layout.setOnClickListener(itemListener);
		return convertView;
	}
	
	View.OnClickListener itemListener = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
				case R.id.btn_photo:
					// Opens IsRefreshBufferActivity first, then builds and sends the request.
					context.startActivity(new Intent(context,IsRefreshBufferActivity.class));
					
					// If car_id was never stored the id is an empty string, and the request is
					// still sent.
					String carID=PreferenceManager.
							getDefaultSharedPreferences(context).getString("car_id", "");
					// Converts the tagged "riqi shijian" string of the clicked row; the result is
					// used as both the start and the end time.
					String new_currentTime = Tool.before8time((String) v.getTag());
					HttpConnection http_conn = new HttpConnection();
					// Fields are pipe-separated with both times quoted, so car id C and time X
					// give C|"X"|"X".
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
