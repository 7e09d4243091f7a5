/*
 * Binds a list of countries to rows and lets an index bar jump to a letter. The list is held by
 * reference and swapped by updateList. getView and getPositionForSection both rely on it being
 * sorted, so that rows with the same firstChar sit together.
 */
package cn.rongcloud.rce.ui.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import java.util.ArrayList;

/**
 * 国家列表: rows of name and calling code, sorted by letter; the first row of each letter shows
 * the letter above it.
 */
public class CountryAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<CountryZipModel> list;

    public CountryAdapter(Context context, ArrayList<CountryZipModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Keeps the list passed in, not a copy, and redraws.
     */
    public void updateList(ArrayList<CountryZipModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The first row filed under the letter, or -1 when none is.
     */
    public int getPositionForSection(char section) {
        // Scans from the top and returns the first match: first chars "A", "A", "C" give 2 for 'C'
        // and -1 for 'B'.
        for (int i = 0; i < list.size(); i++) {
            String first = list.get(i).getFirstChar();
            // Upper-casing the stored letter lets a lower-case "c" match section 'C'; the section
            // itself is compared as passed.
            if (first != null && !first.isEmpty() && Character.toUpperCase(first.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rce_item_country, parent, false);
        }
        CountryZipModel model = list.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.rce_country_letter);
        // Compares whole firstChar strings with the row above, so every row needs firstChar set:
        // "B" after "A" shows the letter, "B" after "B" hides it.
        boolean firstOfLetter = position == 0 || !model.getFirstChar().equals(list.get(position - 1).getFirstChar());
        // Visibility is set both ways every time, because a recycled row keeps what its previous
        // row set.
        letter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
        letter.setText(model.getFirstChar());
        ((TextView) convertView.findViewById(R.id.rce_country_name)).setText(model.getCountryName());
        ((TextView) convertView.findViewById(R.id.rce_country_code)).setText(model.getZipCode());
        return convertView;
    }
}
