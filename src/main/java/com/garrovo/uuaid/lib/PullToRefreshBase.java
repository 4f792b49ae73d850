/*
 * Touches pass from onInterceptTouchEvent, which claims a gesture past the touch slop at an edge
 * the subclass reports as ready, to onTouchEvent and pullEvent. These scroll the whole layout with
 * the finger and switch state at the header height. Letting go past that height sets REFRESHING
 * and holds the header or footer in view until the owner calls onRefreshComplete. Subclasses
 * supply the inner view and the two edge checks.
 */
package com.garrovo.uuaid.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.garrovo.uuaid.R;
import com.garrovo.uuaid.internal.LoadingLayout;

/**
 * Vertical layout of an optional header, the refreshable view and an optional footer. Header and
 * footer sit outside the visible area (negative padding of their height); a pull at the list's
 * edge scrolls them in, and letting go after more than their height calls onRefresh().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * The layout moves half the finger's way: a 120 px drag scrolls 60 px.
     */
    static final float FRICTION = 2.0f;

    /**
     * State moves to RELEASE_TO_REFRESH past the header height and to REFRESHING on release. It
     * returns to PULL_TO_REFRESH when the pull shrinks back or in onRefreshComplete.
     */
    static final int PULL_TO_REFRESH = 0;
    static final int RELEASE_TO_REFRESH = 1;
    static final int REFRESHING = 2;

    // Values of the flags of attr "mode" in attrs.xml.
    static final int MODE_PULL_DOWN_FROM_TOP = 0x1;
    static final int MODE_PULL_UP_FROM_BOTTOM = 0x2;

    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    /**
     * Height of the last layout measured in the constructor, used as the offset for header and
     * footer alike.
     */
    private int headerHeight;
    private int mode;
    private int currentMode;
    private int state = PULL_TO_REFRESH;
    private int touchSlop;
    /**
     * Finger y where the drag was claimed; the pull distance is measured from here.
     */
    private float initialMotionY;
    private float lastMotionY;
    private boolean isBeingDragged = false;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mode = a.getInt(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_FROM_TOP);

        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 makes the inner view fill whatever the header and footer leave.
        addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        LoadingLayout measured = null;
        if ((mode & MODE_PULL_DOWN_FROM_TOP) != 0) {
            headerLayout = new LoadingLayout(context, MODE_PULL_DOWN_FROM_TOP, releaseLabel, pullLabel,
                    refreshingLabel, a);
            addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            measured = headerLayout;
        }
        if ((mode & MODE_PULL_UP_FROM_BOTTOM) != 0) {
            footerLayout = new LoadingLayout(context, MODE_PULL_UP_FROM_BOTTOM, releaseLabel, pullLabel,
                    refreshingLabel, a);
            addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            measured = footerLayout;
        }
        // Measured with no limits to get its natural height before any layout pass; if both
        // layouts exist, the footer's height is the one kept.
        measured.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = measured.getMeasuredHeight();
        // Negative padding of that height pushes the header above the top edge and the footer
        // below the bottom, out of sight until scrolled in.
        setPadding(getPaddingLeft(), headerLayout != null ? -headerHeight : 0, getPaddingRight(),
                footerLayout != null ? -headerHeight : 0);

        if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
            setBackground(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
        }
        if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
            refreshableView.setBackground(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
        }
        // Recycled only after both LoadingLayouts have read their colour from it.
        a.recycle();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Hides the header again. Does nothing unless a refresh is running.
     */
    public final void onRefreshComplete() {
        // Scrolls straight back to rest and returns the label and arrow to the pulling state.
        if (state == REFRESHING) {
            state = PULL_TO_REFRESH;
            currentLayout().reset();
            scrollTo(0, 0);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, every gesture goes to the inner view.
        if (state == REFRESHING) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastMotionY = event.getY();
            isBeingDragged = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !isBeingDragged) {
            float dy = event.getY() - lastMotionY;
            // dy is positive when the finger moves down. A pull claims the gesture only past the
            // slop, with its mode enabled and the inner view at that edge.
            if (dy > touchSlop && (mode & MODE_PULL_DOWN_FROM_TOP) != 0 && isReadyForPullDown()) {
                currentMode = MODE_PULL_DOWN_FROM_TOP;
            } else if (dy < -touchSlop && (mode & MODE_PULL_UP_FROM_BOTTOM) != 0 && isReadyForPullUp()) {
                currentMode = MODE_PULL_UP_FROM_BOTTOM;
            } else {
                return false;
            }
            isBeingDragged = true;
            // Measuring from the claim point, not the down point, keeps the slop distance out of
            // the pull, so the layout does not jump.
            initialMotionY = event.getY();
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isBeingDragged) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            lastMotionY = event.getY();
            pullEvent();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            isBeingDragged = false;
            // Released past the threshold: switch to REFRESHING and hold the layout in view at
            // exactly its height, where a negative scroll shows the header and a positive one the
            // footer, then notify.
            if (state == RELEASE_TO_REFRESH) {
                state = REFRESHING;
                currentLayout().refreshing();
                scrollTo(0, currentMode == MODE_PULL_UP_FROM_BOTTOM ? headerHeight : -headerHeight);
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            } else {
                // Released short of the threshold: snap back with no refresh.
                scrollTo(0, 0);
            }
            return true;
        }
        return false;
    }

    // Scrolls by half the finger's way and switches the label when the pull passes the header's height.
    private void pullEvent() {
        int newHeight;
        if (currentMode == MODE_PULL_UP_FROM_BOTTOM) {
            // Clamped so a pull in the wrong direction scrolls nothing. Example: a pull down from
            // y 100 to 300 gives min(−200, 0)/2 = −100, which passes a headerHeight of 80.
            newHeight = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
        } else {
            newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        }
        scrollTo(0, newHeight);
        if (state == PULL_TO_REFRESH && Math.abs(newHeight) > headerHeight) {
            state = RELEASE_TO_REFRESH;
            currentLayout().releaseToRefresh();
        } else if (state == RELEASE_TO_REFRESH && Math.abs(newHeight) <= headerHeight) {
            state = PULL_TO_REFRESH;
            currentLayout().reset();
        }
    }

    private LoadingLayout currentLayout() {
        return currentMode == MODE_PULL_UP_FROM_BOTTOM ? footerLayout : headerLayout;
    }
}
