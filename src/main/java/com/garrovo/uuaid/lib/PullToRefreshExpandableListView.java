/*
 * Supplies PullToRefreshBase with an ExpandableListView and the two edge tests it uses to decide
 * whether a pull may start.
 */
package com.garrovo.uuaid.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.garrovo.uuaid.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around an ExpandableListView. The inner list has the id android.R.id.list, so an
 * ExpandableListActivity binds its adapter to it.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    /**
     * setEmptyView on the inner list goes round through the outer view and back in through
     * setEmptyViewInternal, which calls the real ExpandableListView method.
     */
    class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {

        public InternalExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshExpandableListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setEmptyView(View emptyView) {
        ((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView list = new InternalExpandableListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ExpandableListView list = getRefreshableView();
        // An empty list is at both edges, so a pull is allowed either way.
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        // At the top only when the first item is showing and its top edge is not cut off.
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ExpandableListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // At the bottom only when the last item is showing and its bottom fits inside the list's
        // height.
        return list.getLastVisiblePosition() == count - 1 && last != null
                && last.getBottom() <= list.getHeight();
    }
}
