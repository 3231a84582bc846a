/*
 * Children come from fillViews, which drops them all and asks the adapter for a fresh view per
 * position, with no reuse. onMeasure and onLayout place them left to right, and the contentWidth
 * found in layout bounds every scroll. Drags, flings and taps all pass through one GestureDetector
 * fed from dispatchTouchEvent: drags move scrollX directly, flings run an OverScroller that
 * computeScroll steps each frame, and taps are matched to a child in scrolled coordinates.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A one-row list: the adapter's views side by side, scrolled sideways by dragging or flinging.
 * A tap on a view goes to the OnItemClickListener. The views are made again whenever the
 * adapter's data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Left padding plus all child widths plus right padding, set in onLayout; it is zero before
     * the first layout, which makes maxScroll zero.
     */
    private int contentWidth;
    private OverScroller scroller;
    private GestureDetector gestureDetector;

    /**
     * Registered only on the current adapter; any change rebuilds every child.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling so the row stays where the finger lands.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The row keeps the drag from its parents, e.g. a ViewPager.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the move since the previous event, positive when the finger goes
                // left, e.g. scrollX 100 and a 30 px leftward move give 130, then clamped to the
                // range.
                scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Negating the velocity turns a leftward fling into a growing scrollX; the bounds
                // keep it inside 0..maxScroll, and the invalidate starts computeScroll.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children sit in content coordinates, so the scroll is added to the touch x; with
                // scrollX 200, a tap at x 50 hits the child spanning 250.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // The child index equals the adapter position because fillViews adds one
                        // child per position in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        scrollTo(0, 0);
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the row so that the view at this position starts at the left edge.
     */
    @Override
    public void setSelection(int position) {
        // The position needs a child from the last layout; the result is clamped, so near the end
        // the child may not reach the left edge.
        scrollTo(clampScroll(getChildAt(position).getLeft() - getPaddingLeft()), 0);
    }

    private void fillViews() {
        // The InLayout forms change children without a layout pass per view; one requestLayout
        // follows once all are added.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // A view without params is as wide as its content and as tall as the row.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // -1 appends; true skips a layout request per child.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured as WRAP_CONTENT within the row's height less vertical padding,
        // whatever its own params say.
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                LayoutParams.WRAP_CONTENT);
        // An unspecified width lets each child take its natural width, however wide the row grows.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // The row takes the width offered, not its content width; the height is the tallest child
        // plus padding, resolved against the parent's spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(maxChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + getPaddingRight();
        // The content may have shrunk since the last layout, so the current scroll is clamped
        // again.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = gestureDetector.onTouchEvent(ev);
        // The detector sees every event first; children still get it through super, and the event
        // counts as handled if either took it.
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    public void computeScroll() {
        // True while the fling is still moving; each frame applies its position and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(clampScroll(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    /**
     * The full width of the row, so that parents can tell whether it can scroll sideways.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        return contentWidth;
    }

    private int maxScroll() {
        // Zero when the content fits, e.g. content 1200 and width 720 give 480.
        return Math.max(0, contentWidth - getWidth());
    }

    private int clampScroll(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }
}
