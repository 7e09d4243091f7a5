/*
 * Sets up a titled header and, on creation, queries the MediaStore image table grouped by bucket
 * id, printing each bucket id with its image count to standard output.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;

public class PictureSelectActivity extends BaseActivity {

	private static final String TAG = "PictureSelectActivity";
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_select);
		initView();
		String[] projection = { MediaStore.Images.Media.BUCKET_ID,
				"count(" + MediaStore.Images.Media.DISPLAY_NAME + ") as imgcount"};
		// The selection closes the provider's parenthesis around the WHERE clause to append a
		// GROUP BY on bucket id, giving one row per bucket with its count under imgcount; the
		// empty sort order leaves row order to the provider.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection,"1=1"+ " )  group by ("+ MediaStore.Images.Media.BUCKET_ID,null,"");
		int folderIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		int countIndex = cursor.getColumnIndex("imgcount");
		while (cursor.moveToNext()) {
			System.out.println(cursor.getString(folderIndex) + ":" + cursor.getInt(countIndex));
		}
		cursor.close();
	}
	
	private void initView() {
		initHeader();
		setTopTitle(R.string.picture_select_label);
		hiddenFunctionButton();
		
	}
	@Override
	protected String getTAG() {
		return TAG;
	}
}
