/*
 * Lays out one child per adapter item in a row, shifted left by offsetX, and scrolls by changing
 * offsetX and asking for a new layout. A data change or a new adapter sets dataChanged. The next
 * onLayout then rebuilds every child from the adapter, measures them, clamps offsetX to the row's
 * width and places them. Gestures drive scrolling and taps, and setSelection waits for that
 * rebuild when one is due.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that scrolls sideways with the finger. It is meant for short lists
 * (a path of a few names): every item has its view. Taps on enabled items go to the item click
 * listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels the row is scrolled from its start; onLayout keeps it between 0 and the width by
     * which the row overflows the view.
     */
    private int offsetX;
    /**
     * Starts true so the first layout builds the children.
     */
    private boolean dataChanged = true;
    private int pendingSelection = -1;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated adapter is handled as a change, so all children are rebuilt.
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to scroll and tap events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so offsetX grows and the row
                // moves left under it.
                scrollByOffset((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The child index equals the adapter position, since onLayout adds one child per
                // item in order. A tap on a disabled item is consumed without a click.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        if (adapter.isEnabled(i)) {
                            performItemClick(child, i, adapter.getItemId(i));
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the row's beginning, and its views are rebuilt on the next
        // layout.
        offsetX = 0;
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the row so the item at position is in sight.
     */
    @Override
    public void setSelection(int position) {
        if (dataChanged) {
            // The items aren't laid out yet: scroll once they are.
            pendingSelection = position;
            requestLayout();
            return;
        }
        View child = getChildAt(position);
        if (child == null) {
            return;
        }
        // Adding offsetX turns the child's on-screen edges into row coordinates. With width 300
        // and offsetX 0, an item spanning 250 to 400 ends past 300, so offsetX becomes 100 and the
        // item's right edge meets the view's.
        int left = child.getLeft() + offsetX;
        int right = child.getRight() + offsetX;
        if (left < offsetX) {
            offsetX = left;
        } else if (right > offsetX + getWidth()) {
            offsetX = right - getWidth();
        }
        requestLayout();
    }

    private void scrollByOffset(int dx) {
        offsetX += dx;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        if (dataChanged) {
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A new view is asked for each item with no recycled view, so every item keeps a
                // child.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        int height = bottom - top;
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            total += child.getMeasuredWidth();
        }
        // Example: a row totalling 500 in a 300-wide view gives offsetX in 0..200. When the row is
        // narrower than the view, total minus width is negative and offsetX becomes 0.
        offsetX = Math.max(0, Math.min(offsetX, total - (right - left)));
        int x = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        if (pendingSelection >= 0) {
            final int position = pendingSelection;
            pendingSelection = -1;
            // Posted so setSelection runs after this layout pass, when dataChanged is false and
            // the children have positions.
            post(new Runnable() {
                @Override
                public void run() {
                    setSelection(position);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
