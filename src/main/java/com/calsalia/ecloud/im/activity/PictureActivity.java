/*
 * Displays one image whose path arrives as the "photo_path" extra and lets the user confirm it.
 * initView decodes a reduced bitmap, rotates it by the angle read from the file when that angle is
 * positive, and shows it, falling back to a placeholder drawable. The use button hands the path
 * back to the caller with RESULT_OK, and onDestroy recycles the decoded bitmap.
 */
package com.calsalia.ecloud.im.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.utils.ImageUtil;
import com.calsalia.modulebase.widgets.SuperImageView;

public class PictureActivity extends BaseActivity {

	private static final String TAG = "PictureActivity";

	private String photopath;
	private SuperImageView pictureview;
	private Bitmap mBitmap;
	private Button useBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_picture_screen);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.main_label_imageview);
		hiddenFunctionButton();

		photopath = getIntent().getStringExtra("photo_path");
		pictureview = (SuperImageView) findViewById(R.id.pictureview);
		// The placeholder is set before decoding, so the view has content even when the path is
		// empty or decoding yields no bitmap.
		pictureview.setImageResource(R.drawable.default_image_icon);
		if (!TextUtils.isEmpty(photopath)) {
			mBitmap = ImageUtil.getSmallBitmap(photopath);
			final int degree = ImageUtil.readPictureDegree(photopath);
			if (degree > 0) {
				mBitmap = ImageUtil.adjustPhotoRotation(mBitmap, degree);
			}
			if (mBitmap != null)
				pictureview.setImageBitmap(mBitmap);
			else
				pictureview.setImageResource(R.drawable.default_image_icon);
		} else
			pictureview.setImageResource(R.drawable.default_image_icon);

		useBtn = (Button) findViewById(R.id.use_btn);
		useBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result reuses the launching intent with "path" added, so the caller also
				// gets back the extras it sent, including "photo_path".
				setResult(RESULT_OK,
						getIntent().putExtra("path", photopath));
				finish();
			}
		});
	}

	@Override
	protected void call() {
		super.call();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
