/*
 * Lists the image albums on external storage as a grid and forwards the chosen album to
 * PictureFolderPreviewActivity. initView groups the MediaStore image table by bucket name into
 * PictureFolder entries holding name, count and a cover image id, then binds them to
 * PictureFloderAdapter. The "paths" extra, a JSON list of files already chosen, is passed
 * unchanged to the preview. When the preview returns RESULT_OK, its new "paths" is relayed
 * straight back to this activity's caller before finishing.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.PictureFloderAdapter;
import com.calsalia.ecloud.model.PictureFolder;

import java.util.ArrayList;

public class PictureFolderActivity extends BaseActivity {
	
	private static final String TAG = "PictureFolderActivity";
	
	/** 返回按钮 */
	private Button backButton;
	/** 取消按钮 */
	private Button cancelButton;
	/** 标题 */
	private TextView tvTitle;
	
	private GridView gvMedia;
	
	private ArrayList<PictureFolder> folderList;
	/** gridview适配器 */
	private PictureFloderAdapter adapter;
	
	/** 已选择的文件列表 */
	private String paths;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_folder);
		paths = getIntent().getStringExtra("paths");
		initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the preview's back button or confirming with nothing selected,
		// leaves this screen open so another album can be picked.
		if(resultCode == RESULT_OK) {
			String paths = data.getStringExtra("paths");
			Intent it = new Intent();
			it.putExtra("paths", paths);
			setResult(RESULT_OK, it);
			finish();
		}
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
		tvTitle.setText(R.string.picture_select_label);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setVisibility(View.GONE);
		folderList = new ArrayList<PictureFolder>();
		String[] projection = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				"count(" + MediaStore.Images.Media.DISPLAY_NAME + ") as imgcount"};
		// The selection closes the parenthesis the provider puts around the WHERE clause, appends
		// GROUP BY bucket name, and reopens one for the provider's closing parenthesis, so each
		// row is one album with its image count under the imgcount alias; rows are sorted by date
		// added, descending.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection,"1=1"+ " )  group by ("+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME,null,MediaStore.Images.Media.DATE_ADDED+" desc");
		int countIndex = cursor.getColumnIndex("imgcount");
		int folderIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cursor.moveToNext()) {
			PictureFolder folder = new PictureFolder();
			folder.setName(cursor.getString(folderIndex));
			folder.setCount(cursor.getInt(countIndex));
			// Each album costs one extra query to find its cover id.
			folder.setImageid(getFirstImage(cursor.getString(folderIndex)));
			folderList.add(folder);
		}
		cursor.close();
		gvMedia = (GridView) findViewById(R.id.media_gv);
		adapter = new PictureFloderAdapter(this, folderList, gvMedia);
		gvMedia.setAdapter(adapter);
		gvMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(PictureFolderActivity.this, PictureFolderPreviewActivity.class);
				// Only the album name is passed; the preview queries that album's images by name.
				it.putExtra("folder", folderList.get(position).getName());
				it.putExtra("paths", paths);
				startActivityForResult(it, 0);
			}
		});
	}
	/**
	 * 获取相册最后一张图
	 */
	private long getFirstImage(String folder) {
		// Sorting by _ID descending makes the first row the image with the highest id in the
		// album; an album with no rows yields 0.
		Cursor cr = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME+"=?", new String[]{folder}, MediaStore.Images.Media._ID+" desc");
		long id = 0;
		if(cr.moveToNext()) {
			id = cr.getLong(0);
		}
		cr.close();
		return id;
	}
	
	@Override
	protected String getTAG() {
		return TAG;
	}
}
