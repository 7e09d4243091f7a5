/*
 * Shows the files under the external storage root in a list and lets the user browse into folders,
 * open files with an app chosen by extension, or switch to a batch mode with checkboxes. The
 * activity and its inner adapter share one SDItem list: the adapter refills it when a folder row
 * is clicked, and the back key refills it from the parent folder. Row clicks also record in `file`
 * which folder the back key should list next. Toggling batch mode swaps in a new adapter over the
 * same list, so navigation and selection flags carry over.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.data.SDItem;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.FileUtil;
import com.calsalia.ecloud.utils.ImageUtil;
import com.calsalia.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SD卡文件选择
 */
public class SDActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Folder the back key lists next; it is set to the clicked row's parent folder and moved up
	 * one level after each back press, and null until a row is clicked.
	 */
	private File file;
	private File[] files;
	/**
	 * Same list object the adapter holds, so `items.clear()` in the adapter and `list.clear()`
	 * here change what both sides see.
	 */
	private List<SDItem> list;
	private MyAdapter adapter;
	/**
	 * Button bar holding the forward action, visible only while batch mode is on.
	 */
	private LinearLayout layoutButton;
	private TextView forwarding;
	private TextView empty_file;

	@Override
	protected String getTAG() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_sd);
		listView = (ListView) findViewById(R.id.sd_listview);
		layoutButton = (LinearLayout) findViewById(R.id.sd_layout_button);
		forwarding = (TextView) findViewById(R.id.sd_forward);
		empty_file = (TextView) findViewById(R.id.empty_file);
		initHeader();
		setTopTitle(R.string.file_selection);
		setFunctionText(getString(R.string.batch));
		forwarding.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Collects one map per selected row with its absolute path, length cast to int,
				// name and an empty url; rows that were never checked are skipped.
				List<Map<String, Object>> mapList=new ArrayList<>();
				if(list!=null) {
					for (SDItem item : list) {
						if (item.isSelected()) {
							HashMap<String, Object> map = new HashMap<>();
							map.put("value", item.getFile().getAbsolutePath());
							map.put("filesize", (int) item.getFile().length());
							map.put("name", item.getFile().getName());
							map.put("url", "");
							mapList.add(map);
						}
					}
					// Nothing is selected (or the list is empty), so the click ends here.
					if(mapList==null||mapList.size()<1){
						return;
					}
				}

			}
		});
		// `files` is null when storage is not mounted, which leaves the list empty and the adapter
		// showing zero rows.
		files = getFiles();
		list = new ArrayList<>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				list.add(new SDItem(files[i], files[i].getName(), false));
			}
		}
		adapter = new MyAdapter(this, list, false);
		listView.setAdapter(adapter);
	}

	@Override
	protected void call() {
		super.call();
		// The function button's text is the mode flag: showing the batch label means batch mode is
		// off, so this press turns it on and relabels the button as cancel.
		if (getString(R.string.batch).equals(funTextButton.getText())) {
			layoutButton.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.cancel));
			// A new adapter is needed because `isBatch` is final; it wraps the same list, so the
			// current folder and any checked items stay.
			adapter = new MyAdapter(this, list, true);
			listView.setAdapter(adapter);
		} else {
			layoutButton.setVisibility(View.GONE);
			setFunctionText(getString(R.string.batch));
			adapter = new MyAdapter(this, list, false);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Builds SDItems for the storage root, or returns null when storage is not mounted.
	 */
	private List<SDItem> getContent() {
		List<SDItem> list = null;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			list = new ArrayList<>();
			File[] files = FileUtil.sort(Environment.getExternalStorageDirectory().listFiles());
			Log.e("long", files.length + "");
			for (int i = 0; i < files.length; i++) {
				list.add(new SDItem(files[i], files[i].getName(), false));
				Log.e("long", files[i].getName());
			}

		}
		return list;
	}

	/**
	 * Returns the sorted root listing, or null when storage is not mounted.
	 */
	private File[] getFiles() {
		File[] files = null;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			files = FileUtil.sort(Environment.getExternalStorageDirectory().listFiles());
			files = FileUtil.sort(files);
		}
		return files;
	}

	/**
	 * Binds SDItems to rows; `isBatch` is fixed per instance and decides whether rows show
	 * checkboxes or act as open/browse clicks.
	 */
	class MyAdapter extends BaseAdapter {
		private final Context context;
		private List<SDItem> items;
		/**
		 * Formats a file's modification time as month/day, two spaces, then hour:minute.
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		private final boolean isBatch;

		MyAdapter(Context context, List<SDItem> items, boolean isBatch) {
			this.context = context;
			this.items = items;
			this.isBatch = isBatch;

		}

		public void update(List<SDItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the
			// ViewHolder from their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_sd, null);
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.fileName = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.forward = (Button) convertView
						.findViewById(R.id.item_forward);
				holder.filetime = (TextView) convertView.findViewById(R.id.item_time);
				holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				holder.fileSize = (TextView) convertView.findViewById(R.id.item_size);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SDItem item = items.get(position);
			// Every visibility is set in both branches because a recycled view may carry state
			// from a row of the other kind.
			if (item.getFile().isDirectory()) {
				holder.img.setBackgroundResource(R.drawable.folder_);
				holder.forward.setVisibility(View.GONE);
				holder.fileSize.setVisibility(View.GONE);
				holder.filetime.setVisibility(View.GONE);
			} else {
				holder.img.setBackgroundResource(ImageUtil.getFileIcon(item.getFile().getName(),context));
				holder.forward.setVisibility(View.VISIBLE);
				holder.fileSize.setVisibility(View.VISIBLE);
				holder.filetime.setVisibility(View.VISIBLE);
				holder.fileSize.setText(ECloudApp.i().getResources().getString(R.string.file_size) +"    "+ FileHelper.getFormatSize(item.getFile().length()));
				holder.filetime.setText(format.format(new Date(item.getFile().lastModified())));
			}
			holder.fileName.setText(item.getFile().getName());
			holder.cb.setChecked(item.isSelected());
			// The checkbox ignores direct taps, so the row click listener is the only place that
			// flips it, keeping the view and `setSelected` in step.
			holder.cb.setClickable(false);
			// In batch mode only plain files get a checkbox, and the per-row forward button is
			// hidden for all rows.
			if (isBatch) {
				if (item.getFile().isDirectory()) {
					holder.cb.setVisibility(View.GONE);
				} else {
					holder.cb.setVisibility(View.VISIBLE);
				}
				holder.forward.setVisibility(View.GONE);
			} else {
				holder.cb.setVisibility(View.GONE);
			}
			holder.forward.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if(item.getFile().isFile()){
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// In batch mode a click toggles the row's checkbox and selection, and it still
					// enters a folder; selection flags on the replaced rows are dropped when the
					// list is refilled.
					if (isBatch == true) {
						CheckBox cb = (CheckBox) v.findViewById(R.id.item_cb);
						boolean isChecked = cb.isChecked();
						cb.setChecked(!isChecked);
						items.get(position).setSelected(!isChecked);
						// Recording the parent lets the back key later list the folder this row
						// sits in.
						file = items.get(position).getFile().getParentFile();
						if (items.get(position).getFile().isDirectory()
								&& items.get(position).getFile()
								.getTotalSpace() > 0) {
							if (items.get(position).getFile().listFiles() != null
									&& items.get(position).getFile()
									.listFiles().length > 0) {
								File[] files = items.get(position).getFile()
										.listFiles();
								FileUtil.sort(files);
								// Clearing the shared list replaces the current folder's rows with
								// the clicked folder's sorted children; notifyDataSetChanged
								// rebinds every row so captured positions refer to the new
								// entries.
								items.clear();
								for (int i = 0; i < files.length; i++) {
									items.add(new SDItem(files[i], files[i]
											.getName(), false));
								}
								notifyDataSetChanged();
							} else {

							}
						} else if (items.get(position).getFile().isDirectory()
								&& items.get(position).getFile()
								.getTotalSpace() == 0) {
							// A folder whose getTotalSpace() reports 0 only gets a short toast;
							// one with positive space but a null or empty listing leaves the list
							// unchanged.
							Toast.makeText(context, "空文件夹", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						file = items.get(position).getFile().getParentFile();
						if (items.get(position).getFile().isDirectory()
								&& items.get(position).getFile()
										.getTotalSpace() > 0) {
							if (items.get(position).getFile().listFiles() != null
									&& items.get(position).getFile()
											.listFiles().length > 0) {
								File[] files = items.get(position).getFile()
										.listFiles();
								FileUtil.sort(files);
								items.clear();
								for (int i = 0; i < files.length; i++) {
									items.add(new SDItem(files[i], files[i]
											.getName(), false));
								}
								notifyDataSetChanged();
							} else {
							
							}
						} else if (items.get(position).getFile().isDirectory()
								&& items.get(position).getFile()
										.getTotalSpace() == 0) {
							Toast.makeText(context, "空文件夹", Toast.LENGTH_SHORT)
							.show();
						}else{
							// Only a plain file reaches here, and only when batch mode is off.
							open(items.get(position));
						}
					}
				}
			});
			return convertView;
		}
		class ViewHolder {
			ImageView img;
			TextView fileName;
			Button forward;
			CheckBox cb;
			TextView filetime;
			TextView fileSize;
		}


		/**
		 * Shows a toast if the file is gone; otherwise picks an opening intent by matching the
		 * path's ending against each resource array in turn, so a path matching several arrays
		 * uses the earliest one.
		 */
		private void open(SDItem item) {
			File file = item.getFile();
			if (!file.exists()){
				Toast.makeText(context,ECloudApp.i().getResources().getString(R.string.file_not_exist),Toast.LENGTH_SHORT).show();
			return;
			}
			String path = file.toString();
			try {
				/* 依扩展名的类型决定MimeType */
				if (checkEndsWithInStringArray(path, context.getResources().getStringArray(R.array.fileEndingImage))) {
					Intent intent = OpenFiles.getImageFileIntent(file);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context.getResources().getStringArray(R.array.fileEndingWebText))) {
					Intent intent = OpenFiles.getHtmlFileIntent(file);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context.getResources().getStringArray(R.array.fileEndingPackage))) {
					Intent intent = OpenFiles.getApkFileIntent(file);
					context.startActivity(intent);
				}else if (checkEndsWithInStringArray(path, context.getResources().getStringArray(R.array.fileEndingAudio))) {
					Intent intent = OpenFiles.getAudioFileIntent(file);
					context.startActivity(intent);
				}else if (checkEndsWithInStringArray(path, context.getResources().getStringArray(R.array.fileEndingVideo))) {
					Intent intent = OpenFiles.getVideoFileIntent(file);
					context.startActivity(intent);
				}else if (checkEndsWithInStringArray(path, context.getResources().getStringArray(R.array.fileEndingText))) {
					Intent intent = OpenFiles.getTextFileIntent(file);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context.getResources().getStringArray(R.array.fileEndingPdf))) {
					Intent intent = OpenFiles.getPdfFileIntent(file);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context.getResources().getStringArray(R.array.fileEndingWord))) {
					Intent intent = OpenFiles.getWordFileIntent(file);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context.getResources().getStringArray(R.array.fileEndingExcel))) {
					Intent intent = OpenFiles.getExcelFileIntent(file);
					context.startActivity(intent);
				} else if (checkEndsWithInStringArray(path, context.getResources().getStringArray(R.array.fileEndingPPT))) {
					Intent intent = OpenFiles.getPPTFileIntent(file);
					context.startActivity(intent);
				} else {
					Toast.makeText(context,ECloudApp.i().getResources().getString(R.string.file_cannot_open),Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any exception while building or starting the intent, such as no installed app
				// handling it, ends in the same cannot-open toast.
				Toast.makeText(context,ECloudApp.i().getResources().getString(R.string.file_cannot_open),Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Case-sensitive suffix test; an empty array returns false.
		 */
		private boolean checkEndsWithInStringArray(String checkItsEnd,
												   String[] fileEndings) {
			for (String aEnd : fileEndings) {
				if (checkItsEnd.endsWith(aEnd))
					return true;
			}
			return false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键：列出当前目录后退回上一级，已在根目录时关闭页面
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The back key lists `file` and then moves it up one level. Once it is above the storage
			// root (or before any row click) back closes the page instead.
			if (file == null || file.equals(Environment.getExternalStorageDirectory().getParentFile())) {
				finish();
			} else {
				// Example: after entering storage/DCIM from the root, `file` is the root, so back
				// lists the root and sets `file` to the root's parent; the next back matches that
				// parent and finishes.
				files = file.listFiles();
				files = FileUtil.sort(files);
				list.clear();
				for (int i = 0; i < files.length; i++) {
					list.add(new SDItem(files[i], files[i].getName(), false));
				}
				adapter.notifyDataSetChanged();
				file = file.getParentFile();
			}
		}
		// Every key, back included, returns false here.
		return false;
	}
	
}
