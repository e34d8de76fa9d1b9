/*
 * A swipeable row. Child 0 is laid out at the view's full width and any later children as menus to
 * its right, so scrolling the view horizontally by up to the menus' total width reveals them.
 * OnSwipeItemTouchListener, added to a RecyclerView, finds the row under a touch and claims
 * clearly horizontal drags. It scrolls that row with the finger and, on release, snaps it fully
 * open or closed. A tap while any row is open closes all rows, unless the tap lands on the open
 * row's menu.
 */
package com.fenvario.www.bxhelper.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单条目：第一个子View是内容，其余子View是排在它右边的菜单，左滑露出菜单。
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout needs at least one child; child 0 decides the height.
        View main = getChildAt(0);
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int height = main.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // Menus are measured at their own LayoutParams width, unconstrained, with height
            // forced to the content's height.
            menu.measure(getChildMeasureSpec(MeasureSpec.UNSPECIFIED, 0, menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(main.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Content fills this view's width, so menus start at x = getWidth and stay off screen
            // until scrolled.
            int w = i == 0 ? getWidth() : child.getMeasuredWidth();
            child.layout(x, 0, x + w, getHeight());
            x += w;
        }
        // Clamps the scroll if the menus shrank. For example, a scroll of 200 with menus now 150
        // wide becomes 150.
        if (getScrollX() > getMenuWidth()) {
            scrollTo(getMenuWidth(), 0);
        }
    }

    /**
     * Sums only visible menu children, matching the widths onLayout gives them.
     */
    private int getMenuWidth() {
        int w = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                w += getChildAt(i).getMeasuredWidth();
            }
        }
        return w;
    }

    private boolean isOpen() {
        return getScrollX() > 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets the scroll on detach, so a recycled row is not reattached already open.
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }

    /**
     * 关闭所有已展开的侧滑条目
     */
    public static void closeAllItems(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof SwipeItemLayout) {
                child.scrollTo(0, 0);
            }
        }
    }

    /**
     * Holds state for one gesture, starting at ACTION_DOWN: the target row, the down position, the
     * row's scroll at down, and whether the gesture only closes open rows.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        private SwipeItemLayout target;
        private float downX;
        private float downY;
        private int downScroll;
        private boolean swallow;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    swallow = false;
                    View under = rv.findChildViewUnder(downX, downY);
                    // Only direct children of the RecyclerView that are SwipeItemLayouts can be
                    // targets.
                    target = under instanceof SwipeItemLayout ? (SwipeItemLayout) under : null;
                    downScroll = target == null ? 0 : target.getScrollX();
                    // 点在已展开条目的菜单上时交给菜单按钮，否则先收起展开的条目
                    boolean onMenu = target != null && target.isOpen()
                            && downX >= target.getRight() - target.getScrollX();
                    // Skipped when the touch is on the open row's menu. For example, a row whose
                    // right edge is 1080 with scroll 300 treats x >= 780 as the menu.
                    for (int i = 0; i < rv.getChildCount() && !onMenu; i++) {
                        View child = rv.getChildAt(i);
                        if (child instanceof SwipeItemLayout && ((SwipeItemLayout) child).isOpen()) {
                            swallow = true;
                        }
                    }
                    // Intercepting the down and closing every row makes this tap only close rows.
                    // swallow also keeps onTouchEvent from dragging for the rest of the gesture.
                    if (swallow) {
                        closeAllItems(rv);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    // A drag is claimed only past the touch slop and only when it is more
                    // horizontal than vertical. Returning true sends later events to onTouchEvent.
                    if (target != null && Math.abs(dx) > touchSlop
                            && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                        // Also stops the RecyclerView's parent from taking the horizontal drag.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    break;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (swallow || target == null) {
                return;
            }
            int menuWidth = target.getMenuWidth();
            // The scroll is the scroll at down plus the finger's leftward travel, clamped to
            // 0..menuWidth. For example, downScroll 0, finger 120 px left and a 200 px menu give
            // 120.
            int scroll = Math.max(0, Math.min(menuWidth, downScroll + (int) (downX - e.getX())));
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    target.scrollTo(scroll, 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release past half the menu snaps open: 120 of 200 goes to 200, and 90 goes
                    // to 0.
                    target.scrollTo(scroll > menuWidth / 2 ? menuWidth : 0, 0);
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
