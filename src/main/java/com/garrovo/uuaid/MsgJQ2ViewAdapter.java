/*
 * Adapts the first day of a list of TreeNode days to an expandable list: every alarm of that day
 * is a group, and its info text is the single child. Views are built anew on each call as plain
 * TextViews of fixed height, indented by paddingLeft. The tree list is swapped through
 * UpdateTreeNode and read live through GetTreeNode.
 */
package com.garrovo.uuaid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarms of one day for the nested lists of MsgJQ3SuperViewAdapter: group i is alarm i of the
 * first TreeNode (name, time and icon), its one child is the alarm's info text. Rows are 48 px high.
 */
public class MsgJQ2ViewAdapter extends BaseExpandableListAdapter {

    /**
     * One day's alarms as four parallel lists: name, info, time and icon (a drawable id as a decimal
     * string).
     */
    public static class TreeNode {
        /**
         * The four lists are read at the same index, so they must stay equal in length; a shorter
         * list throws when that row is drawn.
         */
        List<String> parent = new ArrayList<String>();
        List<String> childs = new ArrayList<String>();
        List<String> times = new ArrayList<String>();
        List<String> icons = new ArrayList<String>();
    }

    // Position of this day in the outer list; read by MsgActivity to find the tapped record.
    int m_GroupParent = 0;

    private List<TreeNode> treeNodes = new ArrayList<TreeNode>();
    private Context parentContext;
    private int paddingLeft;

    public MsgJQ2ViewAdapter(Context context, int paddingLeft) {
        parentContext = context;
        this.paddingLeft = paddingLeft;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TreeNode> GetTreeNode() {
        return treeNodes;
    }

    public void UpdateTreeNode(List<TreeNode> nodes) {
        treeNodes = nodes;
    }

    public static TextView getTextView(Context context) {
        TextView textView = new TextView(context);
        // Height 48 is in pixels, not scaled by screen density.
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        return textView;
    }

    public int getGroupCount() {
        // Only the first node is read; an empty tree gives no groups rather than throwing.
        return treeNodes.isEmpty() ? 0 : treeNodes.get(0).parent.size();
    }

    public Object getGroup(int groupPosition) {
        return treeNodes.get(0).parent.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, as every group has just the one info child.
        return treeNodes.get(0).childs.get(groupPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored: a fresh TextView is made on every call.
        TreeNode node = treeNodes.get(0);
        TextView textView = getTextView(parentContext);
        textView.setPadding(paddingLeft, 0, 0, 0);
        textView.setText(node.parent.get(groupPosition) + "  " + node.times.get(groupPosition));
        // The icon entry is parsed as a decimal resource id; a non-numeric entry throws
        // NumberFormatException.
        textView.setCompoundDrawablesWithIntrinsicBounds(Integer.valueOf(node.icons.get(groupPosition)), 0, 0, 0);
        return textView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        TextView textView = getTextView(parentContext);
        textView.setPadding(paddingLeft, 0, 0, 0);
        textView.setText(getChild(groupPosition, childPosition).toString());
        return textView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so taps on the info row reach the list's child click listener.
        return true;
    }
}
