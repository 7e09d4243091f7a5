/*
 * Feeds a ListView with the breadcrumb path of organization nodes, from the top down to the node
 * now shown. The last node is the current one: it is drawn in gray without an arrow and cannot be
 * clicked. Every earlier node is drawn in the primary color with an arrow and can be tapped. The
 * list is set by reference and may be null, which shows no rows.
 */
package cn.rongcloud.rce.ui.contactx.organization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import java.util.List;

public class OrganizationPathAdapter extends BaseAdapter {

    private List<OrganizationPathNode> organizationNames;

    public void setOrganizationNames(List<OrganizationPathNode> organizationNames) {
        this.organizationNames = organizationNames;
    }

    @Override
    public boolean isEnabled(int position) {
        // With three nodes, positions 0 and 1 are enabled and position 2, the current node, is
        // not.
        return position < organizationNames.size() - 1;
    }

    @Override
    public int getCount() {
        return organizationNames == null ? 0 : organizationNames.size();
    }

    @Override
    public Object getItem(int position) {
        return organizationNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view keeps its holder in its tag, so findViewById runs only when a row is
        // first inflated.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_contactx_organization_path_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.update(position);
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position instead of treating all
        // rows as clickable.
        return false;
    }

    private class ViewHolder {

        private TextView textView;
        private ImageView indicator;

        public ViewHolder(View itemView) {
            this.textView = (TextView) itemView.findViewById(R.id.organization_name);
            this.indicator = (ImageView) itemView.findViewById(R.id.indicatorArrow);
        }

        public void update(int position) {
            textView.setText(organizationNames.get(position).getName());
            if (position == organizationNames.size() - 1) {
                indicator.setVisibility(View.GONE);
                textView.setTextColor(textView.getResources().getColor(R.color.color_gray_text));

            } else {
                indicator.setVisibility(View.VISIBLE);
                textView.setTextColor(textView.getResources().getColor(R.color.color_primary));
            }
        }
    }
}
