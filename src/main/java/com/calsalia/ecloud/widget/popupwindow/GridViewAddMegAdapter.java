/*
 * Adapter for a share-panel grid that builds each cell in code: a vertical LinearLayout with a 48
 * dp square ImageView above a centred TextView, filled from an IMLargeClass. The id of each item
 * is its image resource id, so clicks can be told apart by icon rather than by position.
 */
package com.calsalia.ecloud.widget.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 分享面板的网格: one cell (icon over label) per share target. The item id is the target's icon
 * resource, which ShareWindow's click handler dispatches on.
 */
public class GridViewAddMegAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<IMLargeClass> mItems;

    public GridViewAddMegAdapter(Context context, List<IMLargeClass> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list is treated as an empty grid.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getImageResourceId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, so this relies on convertView always being a cell
        // made below, with the image at child 0 and the label at child 1.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // 48 dp converted to pixels by screen density and truncated, e.g. 144 px at density
            // 3.0.
            int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
            cell.addView(new ImageView(mContext), new LinearLayout.LayoutParams(size, size));
            TextView label = new TextView(mContext);
            label.setGravity(Gravity.CENTER);
            cell.addView(label);
        }
        IMLargeClass item = mItems.get(position);
        ((ImageView) cell.getChildAt(0)).setImageResource(item.getImageResourceId());
        ((TextView) cell.getChildAt(1)).setText(item.getLabel());
        return cell;
    }
}
