/*
 * Sizes every attached grid item as a square one column wide and reports a height just tall enough
 * for its rows, replacing GridLayoutManager's own measuring. The row count comes from the number
 * of attached children and the span count.
 */
package com.calsalia.modulecircle.widgets.nineblock;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SquareGridLayoutManager extends GridLayoutManager {
    private static final String TAG = "GridLayoutManager";

    public SquareGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SquareGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SquareGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        int modeWidth = View.MeasureSpec.getMode(widthSpec);
        int modeHeight = View.MeasureSpec.getMode(heightSpec);

        int childCount = getChildCount();
        int columnSize = getSpanCount();
        // Integer division drops the remainder: a 1000 px width over 3 spans gives 333 px cells.
        int columnWidth = width / columnSize;

        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int childWidthSpec = View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY);
            int childHeightSpec = View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY);
            if (view != null) {
                view.measure(childWidthSpec, childHeightSpec);

                // 如果不重置宽和高，RecyclerView会重用子View，其宽和高已经适配了屏幕宽高，就不可取了。
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = view.getMeasuredWidth();
                params.height = view.getMeasuredHeight();
            }
        }


        // width和height就分别是RecyclerView的宽和高，我们最终要计算出RecyclerView里面itemView的总宽高
        // 不能简单地为RecyclerView的宽和高，那样itemView就很可能显示不完全了

        int itemSize = childCount - 1; // 从0开始
        // Rows are childCount divided by span, rounded up, times the cell size. 9 children over 3
        // spans gives (8/3)*cw+cw = 3 rows, and 4 children gives 2 rows. With no children
        // attached, -1/3 truncates to 0, so the height is still one cell.
        int totalHeight = (itemSize / columnSize) * columnWidth + columnWidth;

        // instead of  calling  super.onMeasure(recycler, state, widthSpec, heightSpec);
        setMeasuredDimension(width, totalHeight);
    }
}
