/*
 * Builds a two-level nested list in which each outer group is a SuperTreeNode whose parent object
 * is shown as a 48-pixel white text heading. Each of that group's children is a TreeNode rendered
 * as its own inner ExpandableListView, backed by a fresh MsgJQ2ViewAdapter. Each inner list gets a
 * height computed from its row count, and the expand and collapse listeners add or remove 68
 * pixels by hand. Child clicks in every inner list go to the listener given to the constructor.
 */
package com.garrovo.uuaid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MsgJQ3SuperViewAdapter extends BaseExpandableListAdapter {
	/**
	 * One outer group: parent is the heading object, shown through toString, and childs holds the
	 * TreeNodes that each become an inner list.
	 */
	public static class SuperTreeNode
	{
		Object parent;
		List<MsgJQ2ViewAdapter.TreeNode> childs = new ArrayList<MsgJQ2ViewAdapter.TreeNode>();
	}
	
	
	private List<SuperTreeNode> superTreeNodes = new ArrayList <SuperTreeNode> ();
	private Context      parentContext;
	/**
	 * Attached to every inner list built in getChildView; if it is null, the inner lists get no
	 * child click listener.
	 */
	private ExpandableListView.OnChildClickListener m_stvClickEvent = null;
	
	
	public MsgJQ3SuperViewAdapter(Context context,ExpandableListView.OnChildClickListener stvClickEvent)
	{
		parentContext = context;
		this.m_stvClickEvent = stvClickEvent;
		
	}
	
	public List<SuperTreeNode> GetTreeNode(){
		return superTreeNodes;
	}
	
	/**
	 * Keeps the caller's list by reference, so later changes to it, and RemoveAll, act on that
	 * same list; no data-change notification is sent here.
	 */
	public void UpdateTreeNode(List<SuperTreeNode> nodes){
		superTreeNodes = nodes;
	}
	
	
	public void RemoveAll(){
		superTreeNodes.clear();
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return superTreeNodes.get(groupPosition).childs.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return superTreeNodes.get(groupPosition).childs.size();
	}

	public ExpandableListView getExpandableListView() {
		// Full parent width and a fixed height of 385 pixels; no adapter is set on the returned
		// view.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 385);
		ExpandableListView superTreeView = new ExpandableListView(parentContext);
		superTreeView.setLayoutParams(lp);
		
		return superTreeView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		
		// convertView is ignored, so a new inner list and a new adapter are built on every call.
		final ExpandableListView treeView = new ExpandableListView(parentContext);
		treeView.setGroupIndicator(null);
		treeView.setBackgroundResource(R.drawable.exma_item_bg);
		treeView.setCacheColorHint(0);
		treeView.setDivider(parentContext.getResources().getDrawable(R.drawable.msg_list_line));
		treeView.setChildDivider(parentContext.getResources().getDrawable(R.drawable.msg_list_line));
		MsgJQ2ViewAdapter treeViewAdapter = new MsgJQ2ViewAdapter(parentContext,0);
		
		// Records the outer group index on the inner adapter before the node is added.
		treeViewAdapter.m_GroupParent = groupPosition;
		
		List <MsgJQ2ViewAdapter.TreeNode> treeNodes = treeViewAdapter.GetTreeNode();
		
		MsgJQ2ViewAdapter.TreeNode treeNode = (MsgJQ2ViewAdapter.TreeNode)getChild(groupPosition, childPosition);
	
		// 48 pixels per row of the node plus 20, so a node with 3 childs gets 3*48+20 = 164
		// pixels.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, treeNode.childs.size() * 48 + 20);
		
		treeView.setLayoutParams(lp);

		
		// The node is appended to the list taken from GetTreeNode, and that list is handed back to
		// the inner adapter as its data.
		treeNodes.add(treeNode);
		treeViewAdapter.UpdateTreeNode(treeNodes);
		treeView.setAdapter(treeViewAdapter);
		treeView.setOnChildClickListener(m_stvClickEvent);
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){  
			
            public void onGroupExpand(int groupPosition) {  
            		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
    				ViewGroup.LayoutParams.FILL_PARENT,   treeView.getLayoutParams().height+48+20 );
    		          
            		treeView.setLayoutParams(lp);
            }  
              
        });  
		
		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){  
			  
            public void onGroupCollapse(int groupPosition) {  
            		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
    				ViewGroup.LayoutParams.FILL_PARENT,   treeView.getLayoutParams().height - 48 - 20);
            		treeView.setLayoutParams(lp);
              
            }  
              
        });  

		
		
		treeView.setPadding(0, 5, 0,5);
		
		return treeView;
	}
	

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = MsgJQ2ViewAdapter.getTextView(parentContext);
		textView.setText(getGroup(groupPosition).toString());
		// Relies on getTextView returning a view that already has layout params; otherwise this
		// line throws NullPointerException.
		textView.getLayoutParams().height=48;
		textView.setPadding(5, 0, 0, 0);
		textView.setTextColor(Color.WHITE);
		return textView;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public Object getGroup(int groupPosition) {
		return superTreeNodes.get(groupPosition).parent;
	}

	public int getGroupCount() {
		return superTreeNodes.size();
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
