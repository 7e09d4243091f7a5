/*
 * Shows the images of one album as a checkable grid and returns the chosen file paths, at most
 * five. The incoming "paths" JSON array marks images chosen earlier; those found in this album
 * preload selectMap. From then on, selectMap tracks each toggle the adapter reports through
 * selectedPicture and drives the "OK (n/5)" label on the top-right button. Pressing that button
 * returns selectMap's keys as a JSON array under "paths".
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.PictureFloderPreviewAdapter;
import com.calsalia.ecloud.model.PictureFolderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PictureFolderPreviewActivity extends BaseActivity implements PictureFloderPreviewAdapter.PictureCallback {
	
	private static final String TAG = "PictureFolderPreviewActivity";
	
	/** 返回按钮 */
	private Button backButton;
	/** 取消按钮 */
	private Button cancelButton;
	/** 标题 */
	private TextView tvTitle;
	private GridView gvPreview;
	/** 所有图片列表 */
	private ArrayList<PictureFolderItem> pictrueList;
	private PictureFloderPreviewAdapter adapter;
	/** 相册名称 */
	private String folder;
	/** 已选择的图片列表 */
	private final Map<String, Boolean> selectMap = new HashMap<String, Boolean>();
	private String selectPaths;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictrue_folder_preview);
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}
	private void initView() {
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected the activity finishes without setting a result, so the
				// caller sees a cancel; the array order follows HashMap iteration, not the grid
				// order.
				if(selectMap.size() > 0) {
					JSONArray array = new JSONArray();
					for(Map.Entry<String, Boolean> entry:selectMap.entrySet()){
						array.put(entry.getKey());
					}
					Intent it = new Intent();
					it.putExtra("paths", array.toString());
					setResult(RESULT_OK, it);
					finish();
				} else {
					finish();
				}
			}
		});
		
		Intent it = getIntent();
		folder = it.getStringExtra("folder");
		tvTitle.setText(folder);
		selectPaths = it.getStringExtra("paths");
		Map<String, Boolean> oldSelectMap = new HashMap<String, Boolean>();
		// A malformed list is logged and the screen opens with no preselection.
		try {
			JSONArray array = new JSONArray(selectPaths);
			for(int i = 0;i < array.length();i++) {
				oldSelectMap.put(array.getString(i), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pictrueList = new ArrayList<PictureFolderItem>();
		String[] projection = { 
				MediaStore.Images.Media._ID, 
				MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { folder },MediaStore.Images.Media._ID+" desc");
		while (cursor.moveToNext()) {
			PictureFolderItem item = new PictureFolderItem();
			item.setImageid(cursor.getLong(0));
			item.setFilePath(cursor.getString(1));
			// Only paths present in this album enter selectMap, so earlier choices from other
			// albums are not carried into the returned list.
			if(oldSelectMap.containsKey(item.getFilePath())) {
				item.setSelected(true);
				selectMap.put(item.getFilePath(), true);
			}
			pictrueList.add(item);
		}
		cursor.close();
		cancelButton.setText(getResources().getString(R.string.ok)+ "("+selectMap.size()+"/5)");
		gvPreview = (GridView) findViewById(R.id.picture_in_folder_gv);
		adapter = new PictureFloderPreviewAdapter(this, pictrueList, gvPreview);
		adapter.setCallback(this);
		gvPreview.setAdapter(adapter);
	}
	
	@Override
	public void selectedPicture(boolean isSelected, String path, CheckBox checkBox) {
		if(isSelected) {
			selectMap.put(path, isSelected);
		} else {
			selectMap.remove(path);
		}
		// The cap is enforced after the change: with five chosen, checking a sixth makes the size
		// 6, so that path is removed again and its box unchecked, leaving the label at 5/5.
		if(selectMap.size() > 5) {
			selectMap.remove(path);
			checkBox.setChecked(false);
		}
		cancelButton.setText(getResources().getString(R.string.ok)+ "("+selectMap.size()+"/5)");
	}
	
	@Override
	public int getSelectCount() {
		return selectMap.size();
	}
	@Override
	protected String getTAG() {
		return TAG;
	}
}
