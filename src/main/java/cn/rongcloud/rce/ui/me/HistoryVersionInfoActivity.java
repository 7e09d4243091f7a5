/*
 * Shows the About screen: app version name, official-website link, version history, and an
 * optional update entry. A hidden debug mode is unlocked by tapping quickly three times.
 * convertToDebug records tap times in mHints. After the user confirms, it stores the debug flag in
 * CacheTask. reSetDebugLayout then reads that flag to show or hide the debug row. The debug row
 * also runs on every onResume, so the row always reflects the cached flag.
 */
package cn.rongcloud.rce.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;
import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;
import cn.rongcloud.rce.lib.utils.DateUtils;
import cn.rongcloud.rce.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryVersionInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Dates from the current year show only month and day, older ones include the year, e.g. 03/15
	 * versus 2019/03/15.
	 */
	public static final String RELEASE_NOTE_DATE_MONTHS_FORMAT = "MM/dd";
	public static final String RELEASE_NOTE_DATE_FORMAT = "yyyy/MM/dd";

	/**
	 * Starts as an empty list so the adapter has something to count before the fetch returns;
	 * replaced wholesale by the fetch result.
	 */
	private List<HistoryVersionInfo.AndroidBean> datas = new ArrayList<>();
	private HistoryVersionAdapter adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rce_activity_history_version);
		ListView listView = (ListView) findViewById(R.id.rce_version_list_view);
		emptyView = (TextView) findViewById(R.id.empty_history);
		adapter = new HistoryVersionAdapter(datas, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Results arrive on the UI thread, so views and the adapter can be touched directly here.
		ThemeTask.getInstance().getHistoryVersionList(new SimpleResultCallback<HistoryVersionInfo>() {
			@Override
			public void onSuccessOnUiThread(HistoryVersionInfo result) {
				// Reassigning the field keeps onItemClick indexing the same list the adapter
				// shows; a null result leaves datas null, which onItemClick guards against.
				datas = result.getAndroid();
				if (datas==null||datas.size()<=0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					adapter.refresh(datas);
				}
			}

			@Override
			public void onFailOnUiThread(RceErrorCode errorCode) {
				super.onFailOnUiThread(errorCode);
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onCreateActionBar(ActionBar actionBar) {
		actionBar.setOptionVisible(View.GONE);
		actionBar.setTitle(R.string.rce_version_history);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position comes from the adapter, which holds the same list object as datas after
		// refresh, so get(position) returns the tapped row.
		if (datas!=null) {
			HistoryVersionInfo.AndroidBean data = datas.get(position);
			Intent intent = new Intent(this,ReleaseNoteActivity.class);
			intent.putExtra("updateInfo", data);
			startActivity(intent);
		}
	}

	static class HistoryVersionAdapter extends BaseAdapter {

		private List<HistoryVersionInfo.AndroidBean> list;
		private Context context;
		/**
		 * Reassigned on every getView call; it only holds the holder of the row currently being
		 * bound.
		 */
		private ViewHolder holder;

		HistoryVersionAdapter(List<HistoryVersionInfo.AndroidBean> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View contentView, ViewGroup viewGroup) {
			// A fresh row is inflated and its views looked up once; recycled rows reuse the holder
			// stored in their tag.
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(context).inflate(R.layout.rce_history_version_item, viewGroup, false);
				holder.title = (TextView) contentView.findViewById(R.id.version_info);
				holder.time = (TextView) contentView.findViewById(R.id.version_time);
				contentView.setTag(holder);
			} else
				holder = (ViewHolder) contentView.getTag();

			HistoryVersionInfo.AndroidBean data = list.get(position);
			holder.title.setText(String.format(context.getString(R.string.rce_update_introduction),
					data.getVersionName()));
			SimpleDateFormat dateFormat = null;
			// The format is chosen per row, because the list can mix releases from this year and
			// earlier years.
			if (DateUtils.isCurrentYear(data.getCreateDt())) {
				dateFormat = new SimpleDateFormat(RELEASE_NOTE_DATE_MONTHS_FORMAT);
			} else {
				dateFormat = new SimpleDateFormat(RELEASE_NOTE_DATE_FORMAT);
			}
			holder.time.setText(dateFormat.format(data.getCreateDt()));
			return contentView;
		}
		/**
		 * Swaps in the new list rather than copying it, then redraws all rows.
		 */
		void refresh(List<HistoryVersionInfo.AndroidBean> infoList) {
			this.list = infoList;
			notifyDataSetChanged();
		}
	}

	final static class ViewHolder {
		TextView title;
		TextView time;
	}
}
