/*
 * A vertical picker drawn directly on a canvas. Rows come from a WheelViewAdapter, currentItem is
 * the centre row, and offset is the pixel shift of a partly dragged wheel. Drags and flings feed
 * scrollByPixels, which turns whole rows of movement into currentItem changes through
 * setCurrentItem and keeps the remainder in offset. snap then settles within half a row. Cyclic
 * wheels wrap indexes; otherwise movement stops at the first and last rows. Listeners fire on each
 * change, including mid-drag.
 */
package com.fenvario.www.bxhelper.widgets.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直绘制适配器的条目，拖动或快速滑动切换当前条目。
 */
public class WheelView extends View {

    public interface WheelViewAdapter {
        int getItemsCount();

        String getItemText(int index);
    }

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height is twice the text size. For example, 18 sp at scaledDensity 3 gives 54 px text
     * and 108 px rows.
     */
    private final int itemHeight;
    private final OverScroller scroller;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    /**
     * Pixels the centre row is displaced; scrollByPixels keeps its magnitude below itemHeight.
     */
    private int offset;
    private float lastY;
    /**
     * The scroller position already applied, so computeScroll passes on only the difference.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (paint.getTextSize() * 2);
        scroller = new OverScroller(context);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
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
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps negative and oversized indexes. With 12 items, -1 becomes 11 and 13 becomes 1.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Clears any partial drag. scrollByPixels saves and restores its own remainder around this
        // call.
        offset = 0;
        // Listeners are called only when the index actually changes.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** dy>0 表示手指向下移动，露出前面的条目 */
    private void scrollByPixels(int dy) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        offset += dy;
        // Integer division truncates toward zero, so the remainder keeps offset's sign. For
        // example, with itemHeight 100, offset 30 and dy 250, offset becomes 280, step is 2,
        // offset ends at 80, and the item moves back 2.
        int step = offset / itemHeight;
        offset -= step * itemHeight;
        int item = currentItem - step;
        if (cyclic) {
            item = (item % count + count) % count;
        } else if (item < 0 || (item == 0 && offset > 0)) {
            item = 0;
            offset = 0;
        } else if (item > count - 1 || (item == count - 1 && offset < 0)) {
            item = count - 1;
            offset = 0;
        }
        // setCurrentItem resets offset to 0, so the remainder is saved and put back.
        int keep = offset;
        setCurrentItem(item);
        offset = keep;
        invalidate();
    }

    private void snap() {
        // Within half a row, the wheel returns to the current row; beyond it, the wheel moves one
        // more row. With itemHeight 100, offset 70 adds 30, reaches 100 and steps to the previous
        // item. Offset -70 adds -30 and steps to the next item.
        if (Math.abs(offset) > itemHeight / 2) {
            scrollByPixels(offset > 0 ? itemHeight - offset : -itemHeight - offset);
        }
        // Clears any remainder in both cases.
        offset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < getCount(); i++) {
            width = Math.max(width, paint.measureText(adapter.getItemText(i)));
        }
        // Width is the widest text plus one row height of margin. Height is visibleItems rows.
        setMeasuredDimension(resolveSize((int) width + itemHeight, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        // One extra row on each side draws rows that are only partly scrolled into view. With 5
        // visible, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Negative i places rows above the centre line, and offset shifts all rows together.
            float y = centerY + i * itemHeight + offset;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of ascent plus descent centres the text vertically on y.
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f,
                    y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Stops parent containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastY);
                // Only the whole-pixel part is consumed, so fractions accumulate instead of being
                // lost.
                lastY += dy;
                scrollByPixels(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second; positive means the finger moves down.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Releases slower than the system minimum fling speed snap at once.
                if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    lastScrollY = 0;
                    // The fling starts at 0 with wide bounds. computeScroll turns its positions
                    // into pixel deltas.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    snap();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Passes each increment to scrollByPixels. On a non-cyclic wheel the ends clamp even
            // while the scroller keeps running.
            scrollByPixels(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                // Settles on a row once the fling ends.
                snap();
            } else {
                invalidate();
            }
        }
    }
}
