/*
 * Turns a list of system names and a parallel list of finding lists into expandable rows, with a
 * red or safe icon per group decided by getChildrenCount.
 */
package com.garrovo.uuaid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the vehicle check result: one group per system, one row per finding. The lists are
 * kept by reference, so the caller's later changes to them are what the adapter shows. A group
 * without a child list has no rows.
 */
class ExmaExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groups;
	private List<List<String>> childs;

	public ExmaExpandableListAdapter(Context context, List<String> groups, List<List<String>> childs) {
		this.context = context;
		this.groups = groups;
		this.childs = childs;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Groups past the end of childs count as empty: with 3 groups and 2 child lists, group 2
		// has no rows and shows the safe icon.
		return childs.size() > groupPosition ? childs.get(groupPosition).size() : 0;
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// The list only asks for rows that getChildrenCount counted, so groups without a child
		// list never reach this lookup.
		return childs.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart in every group, so an id is unique only together with its group
		// position.
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the layout attributes on the XML root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.member_list_exma, null);
		}
		((TextView) convertView.findViewById(R.id.txtchild_exma)).setText(groups.get(groupPosition));
		// A system with findings shows the red state, one without them the safe state.
		((ImageView) convertView.findViewById(R.id.imgchild_exma)).setImageResource(
				getChildrenCount(groupPosition) > 0 ? R.drawable.exma_state_red : R.drawable.exma_state_safe);
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.member_childitem_exma, null);
		}
		((TextView) convertView).setText(childs.get(groupPosition).get(childPosition));
		return convertView;
	}
}
