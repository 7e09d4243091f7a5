/*
 * Keeps its rows in models, which the inner ItemAdapter reads directly; notifyDataSetChange
 * replaces the whole list and refreshes the ListView. A row tap goes to the listener set with
 * setItemClickListener, and a tap on a row's delete icon goes to setDeleteOnClick. The action
 * bar's option and back buttons go to setOptionClickEvent and setBackClickEvent. setShowDeleteView
 * uses the adapter made in onCreate, so it must be called after onCreate.
 */
package cn.rongcloud.rce.ui.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of staff rows (portrait and title) for the DING screens. The option button in the action
 * bar, the back button and each row's delete button are handed to the subclass.
 */
public class PinGeneralListActivity extends BaseActivity {
    /**
     * This list is owned here and read by the adapter by position. Callers' lists are copied into
     * it, not kept.
     */
    private final List<ListItemModel> models = new ArrayList<>();
    private ItemAdapter adapter;
    private OnItemClickListener itemClickListener;
    private boolean showDeleteView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pin_general_list);
        ListView listView = (ListView) findViewById(R.id.rce_list);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onListItemClickListener(models.get(position));
                }
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setBackDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_back));
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_add_group_member));
        actionBar.setTitle(R.string.rce_pin_receivers);
    }

    @Override
    public void onBackClick() {
        // Back goes through setBackClickEvent, which finishes the activity by default. A subclass
        // can override that method to do something first or instead.
        setBackClickEvent();
    }

    @Override
    public void onOptionClick() {
        setOptionClickEvent();
    }

    /**
     * 点击右上角按钮
     */
    public void setOptionClickEvent() {
    }

    /**
     * 点击返回按钮
     */
    public void setBackClickEvent() {
        finish();
    }

    /**
     * 点击某一行的删除按钮
     */
    public void setDeleteOnClick(ListItemModel model) {
    }

    public void setOptionVisibility(int visibility) {
        actionBar.setOptionVisible(visibility);
    }

    public void setShowDeleteView(boolean showDeleteView) {
        this.showDeleteView = showDeleteView;
        // The flag is read in getView, so the rows already on screen are rebound to pick it up.
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void notifyDataSetChange(List<ListItemModel> list) {
        models.clear();
        // The list is cleared and then copied, so later changes to the caller's list do not show
        // until this is called again.
        models.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public ListItemModel getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so the ids change when rows are replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_image_list_item, parent, false);
                // These views are hidden only when a row is first inflated. Recycled rows stay
                // hidden because nothing here shows them again.
                convertView.findViewById(R.id.rce_checkbox).setVisibility(View.GONE);
                convertView.findViewById(R.id.rce_detail).setVisibility(View.GONE);
                convertView.findViewById(R.id.my_group_type).setVisibility(View.GONE);
            }
            final ListItemModel model = getItem(position);
            ((AsyncImageView) convertView.findViewById(R.id.rce_portrait)).setAvatar(model.getPortraitUrl(), model.getDefaultIcon());
            ((TextView) convertView.findViewById(R.id.rce_title)).setText(model.getTitle());
            ImageView delete = (ImageView) convertView.findViewById(R.id.rce_delete);
            delete.setVisibility(showDeleteView ? View.VISIBLE : View.GONE);
            // A new listener is set on each bind, so a recycled row's delete icon acts on the
            // model it shows now, not the one it was inflated for.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDeleteOnClick(model);
                }
            });
            return convertView;
        }
    }
}
