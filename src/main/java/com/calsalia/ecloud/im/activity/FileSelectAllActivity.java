/*
 * Lets the user browse from the SD card root and pick one file, which is returned to the caller as
 * the activity result. The path field holds the directory to show. Navigation sets it first and
 * then posts a message to UIHandler, which copies it into the path label, rebuilds the shared list
 * through refreshFileList and notifies the adapter. Back navigation reads the label rather than
 * the field, and climbs to the parent until the label equals the root; then it finishes.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.basiclib.utils.DeviceInfoUtils;
import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.ecloud.im.activity.adapter.FileSelectAllAdapter;
import com.calsalia.ecloud.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FileSelectAllActivity extends BaseActivity
		implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Resolved once at class load. It serves both as the starting directory and as the stop point
	 * for back navigation.
	 */
	private final static String sRoot = DeviceInfoUtils.getSDPath();

	private String path;
	private ListView lv;
	/**
	 * Final and handed to the adapter once, so refreshFileList must change it in place rather than
	 * replace it.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private FileSelectAllAdapter adapter;
	private TextView nameTV;
	private TextView btnTV;
	private static final int DIR_BACK = 1;
	private static final int DIR_NEXT = 2;
	private final UIHandler mUIHandler = new UIHandler();

	private TextView tvTitle;
	private Button btnBack;
	private ImageView backimage;
	private static JoinPoint.StaticPart joinPointOnCreate;
	static {
		initJoinPoints();
	}

	private static void initJoinPoints() {
		// The modifier string 4 is the reflection flag for protected, which matches this onCreate.
		Factory factory = new Factory("FileSelectAllActivity.java", FileSelectAllActivity.class);
		joinPointOnCreate = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "onCreate", "com.calsalia.ecloud.im.activity.FileSelectAllActivity",
						"android.os.Bundle", "savedInstanceState", "", "void"),
			49);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		JoinPoint joinPoint = Factory.makeJP(joinPointOnCreate, this, this, savedInstanceState);
		AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_im_file_select_all);
		btnBack = (Button) findViewById(R.id.btn_back);
		backimage = (ImageView) findViewById(R.id.backimage);
		btnBack.setVisibility(View.GONE);
		backimage.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvTitle.setText(getResources().getString(R.string.select_title));
		nameTV = (TextView) findViewById(R.id.app_im_file_select_path);
		nameTV.setText(sRoot);
		btnTV = (TextView) findViewById(R.id.app_im_file_select_path_bak);
		lv = (ListView) findViewById(R.id.app_im_file_select_list);
		initListViews();

	}

	private void initListViews() {
		// refreshFileList runs before the adapter is created, so the first listing is already in
		// the list when the adapter is attached.
		path = sRoot;
		btnTV.setVisibility(View.GONE);
		refreshFileList();

		adapter = new FileSelectAllAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * If listing throws or returns null, it shows a read-error toast and keeps the previous rows.
	 * Otherwise directories come first, then files, each group in FileUtil's order. A directory
	 * whose listFiles returns null is left out, as is any entry that is neither a directory nor a
	 * file.
	 */
	private void refreshFileList() {
		File[] files = null;

		try {
			files = FileUtil.listSortedFiles(new File(path));
		} catch (Exception e) {
			Log.e("com.calsalia.ecloud", e.getMessage(), e);
		}

		if (files == null) {
			toastToMessage(R.string.sd_card_read_err);

		} else {
			ArrayList<HashMap<String, Object>> dirList = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			for (File f : files) {
				if (f.isDirectory() && f.listFiles() != null) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("name", f.getName());
					item.put("path", f.getPath());
					item.put("type", FileSelectAllAdapter.FILE_TYPE.DIR);
					dirList.add(item);

				} else if (f.isFile()) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("name", f.getName());
					item.put("path", f.getPath());
					item.put("type", FileSelectAllAdapter.FILE_TYPE.FILE);
					fileList.add(item);
				}
			}
			list.clear();
			list.addAll(dirList);
			list.addAll(fileList);

		}
	}

	/**
	 * 类型：返回上级目录=1，进入下一层目录=2
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Both message kinds do the same refresh, so the sender must set path before posting.
			switch (msg.what) {
			case DIR_BACK:
				nameTV.setText(path);
				refreshFileList();
				adapter.notifyDataSetChanged();
				break;
			case DIR_NEXT:
				nameTV.setText(path);
				refreshFileList();
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// The path-back view and the back button fall through to the back image case.
		switch (v.getId()) {
		case R.id.app_im_file_select_path_bak:
		case R.id.btn_back:

		case R.id.backimage:
			// A case-insensitive match against the root decides between going up and finishing.
			// The parent is taken from the displayed label, not from path.
			if (!nameTV.getText().toString().equalsIgnoreCase(sRoot)) {
				path = (new File(nameTV.getText().toString())).getParentFile().getAbsolutePath();
				mUIHandler.sendEmptyMessage(DIR_BACK);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		switch (kCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!nameTV.getText().toString().equalsIgnoreCase(sRoot)) {
				path = (new File(nameTV.getText().toString())).getParentFile().getAbsolutePath();
				mUIHandler.sendEmptyMessage(DIR_BACK);
		
			} else {
				finish();
			}

			// The back key is always consumed. Every other key returns false without reaching the
			// base class.
			return true;

		}
		return false;
	}

	/**
	 * 文件列表点击事件
	 */
	 @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The type values are enum constants, so reference comparison picks the branch. Rows of
		// any other type do nothing.
		if(null!=list&&list.size()>position){
			if(list.get(position).get("type") == FileSelectAllAdapter.FILE_TYPE.DIR){
				path = (String) list.get(position).get("path");
				mUIHandler.sendEmptyMessage(DIR_NEXT);
			}else if(list.get(position).get("type") == FileSelectAllAdapter.FILE_TYPE.FILE){
				List<String> paths = new ArrayList<String>();
				// Path and name are joined with &&, for example /sdcard/a.txt&&a.txt, and the list
				// holds a single entry.
				paths.add((String) list.get(position).get("path") + "&&" + (String) list.get(position).get("name"));
		
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
		
				this.setResult(RESULT_OK, intent);
				this.finish();
			}
		}
	
	}

	@Override
	protected String getTAG() {
		return null;
	}

}
