/*
 * Feeds a list of keyword strings to a list view, one text row per keyword; a null list counts as
 * empty.
 */
package cn.rongcloud.rce.ui.searchx;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import java.util.List;

/**
 * Recent search keywords, newest first, one row each.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    /**
     * Held by reference, so the rows change only after the caller notifies the adapter.
     */
    private List<String> keywords;

    /**
     * Does not notify the list, so the caller refreshes it after setting new keywords.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        return keywords == null ? 0 : keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row positions serve as ids, so an id does not follow its keyword into a new list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; a recycled row just gets its text
        // replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_searchx_item_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_keyword)).setText(keywords.get(position));
        return convertView;
    }
}
