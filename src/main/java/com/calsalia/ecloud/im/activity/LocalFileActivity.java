/*
 * Shows a local-file menu titled 本机文件 with two entries, phone storage and SD card, and opens the
 * matching browser on a tap; the activity is the click listener for both rows, so onClick routes
 * by view id.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;

public class LocalFileActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout phone_file;
	private LinearLayout sd_file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_local_activity);
		init();
	}

	private void init() {
		phone_file = (LinearLayout) findViewById(R.id.phone_file);
		sd_file = (LinearLayout) findViewById(R.id.sd_file);
		phone_file.setOnClickListener(LocalFileActivity.this);
		sd_file.setOnClickListener(LocalFileActivity.this);
		
		initHeader();
		setTopTitle("本机文件");
	}

	@Override
	public void onClick(View v) {
		// Any other view id is ignored, and neither browser is started for a result.
		if(v.getId() == R.id.phone_file) {
			Intent it = new Intent(this, FilePhoneActivity.class);
			startActivity(it);
		} else if(v.getId() == R.id.sd_file) {
			Intent it = new Intent(this, SDActivity.class);
			startActivity(it);
		}
	}

	@Override
	protected String getTAG() {
		return null;
	}

}
