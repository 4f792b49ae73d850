/*
 * The adapter supplies the texts. onMeasure sizes the view to the widest text and visibleItems
 * rows, and onDraw paints the rows around currentItem shifted by scrollingOffset. Touch moves feed
 * scrollBy, which turns whole items of drag into setCurrentItem calls and keeps the remainder as
 * offset. Changes reach the changing listeners from setCurrentItem, and drags reach the scroll
 * listeners from onTouchEvent. Lifting the finger drops the remaining offset, so the wheel rests
 * on the current item.
 */
package com.garrovo.uuaid.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The current item sits in the middle; a vertical drag moves the
 * wheel item by item.
 */
public class WheelView extends View {
    /** Height in px added to the text height of each item. */
    public int ADDITIONAL_ITEM_HEIGHT = 15;
    /** Colour of the current item. */
    public int VALUE_TEXT_COLOR = 0xff000000;
    /** Colour of the other items. */
    public int ITEMS_TEXT_COLOR = 0xff808080;

    /**
     * While null or empty, the wheel draws nothing and ignores touches.
     */
    private WheelAdapter adapter = null;
    private int currentItem = 0;
    /**
     * Rows that fit the measured height; also decides how many neighbours are drawn.
     */
    private int visibleItems = 5;
    /**
     * Cyclic wheels wrap past the ends instead of stopping at them.
     */
    private boolean cyclic = false;
    private Paint paint;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    // Drag state: the offset in px of the drawn items from their rest place, within half an item.
    private boolean scrolling = false;
    /**
     * Finger y of the previous move event; each move scrolls by the change since then.
     */
    private float lastTouchY;
    private float downY;
    private float scrollingOffset = 0;
    private int touchSlop;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Keeps the current index; callers fit it to the new range first.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A new adapter can change the widest text, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * @param size text size in px
     */
    public void setTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out of range indexes wrap on a cyclic wheel and are ignored on others. A change of index
     * is told to the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps by floor modulo: with 10 items, −1 becomes 9 and 12 becomes 2.
            index = (index % count + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // At least 1 px, so scrollBy never divides by zero.
        return Math.max(1, fm.descent - fm.ascent + ADDITIONAL_ITEM_HEIGHT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (adapter != null) {
            // Measures every item's text, so width follows the widest one; the cost grows with the
            // item count.
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                String text = adapter.getItem(i);
                if (text != null) {
                    width = Math.max(width, (int) Math.ceil(paint.measureText(text)));
                }
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        // For example, an item height of 43 and 5 visible items give 215 px plus vertical padding.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        int itemHeight = getItemHeight();
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f + scrollingOffset;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this baseline centres the text's ascent-to-descent box on
        // centerY.
        float baseline = centerY - (fm.ascent + fm.descent) / 2;
        // One more item on each side, so the edges stay filled while dragging.
        int half = visibleItems / 2 + 1;
        // With 5 visible items half is 3, so rows −3 to 3 are drawn.
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            paint.setColor(i == 0 ? VALUE_TEXT_COLOR : ITEMS_TEXT_COLOR);
            canvas.drawText(text, centerX, baseline + i * itemHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            // Returning false lets the touch pass on when the wheel cannot react.
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press only records where it began; the wheel moves only after the slop.
            downY = event.getY();
            lastTouchY = downY;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!scrolling) {
                // Moves shorter than the touch slop from the down point count as a tap, not a
                // drag.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    break;
                }
                scrolling = true;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
            }
            // Scrolls by the change since the last event, not since the press.
            scrollBy(event.getY() - lastTouchY);
            lastTouchY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (scrolling) {
                scrolling = false;
                // Drops the leftover offset with no animation, so the current item jumps back to
                // the middle.
                scrollingOffset = 0;
                invalidate();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
            break;
        }
        return true;
    }

    /**
     * Moves the drawn items by dy px. Each whole item passed changes the current item: a drag
     * down brings earlier items to the middle.
     */
    private void scrollBy(float dy) {
        int itemHeight = getItemHeight();
        int count = adapter.getItemsCount();
        scrollingOffset += dy;
        // Rounding changes the item once the offset passes half an item. Example: item height 40,
        // offset 0, dy +50 gives steps 1, so the index drops by one and 10 px stays as offset.
        int steps = Math.round(scrollingOffset / itemHeight);
        int index = currentItem - steps;
        if (!cyclic) {
            if (index < 0) {
                index = 0;
            } else if (index >= count) {
                index = count - 1;
            }
            // At an end the index is clamped, and steps is cut to the moves actually made.
            steps = currentItem - index;
        }
        // Keeps only the part of the drag not yet turned into item changes.
        scrollingOffset -= steps * itemHeight;
        // On the first or last item, a drag further past the end is zeroed, so the wheel does not
        // move beyond it.
        if (!cyclic && (index == 0 && scrollingOffset > 0
                || index == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        setCurrentItem(index);
        invalidate();
    }
}
