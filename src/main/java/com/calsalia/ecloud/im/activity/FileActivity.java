/*
 * Shows a two-entry file menu, with recent and local entries, and sets up the shared header and
 * its title. Taps go through this activity's own click handler, and only the local entry starts
 * LocalFileActivity. Before the base activity is created, onCreate passes an AspectJ join point
 * for itself to the app aspect.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FileActivity extends BaseActivity implements View.OnClickListener{

	
	/** 最近文件 */
	private LinearLayout recent_file;
	
	/** 本地文件 */
	private LinearLayout local_file;

	private static JoinPoint.StaticPart joinPointOnCreate;
	static {
		initJoinPoints();
	}
	private static void initJoinPoints(){
		// Built once when the class loads. The modifier string 4 is the reflection flag for
		// protected, which matches onCreate's declaration.
		Factory factory = new Factory("FileActivity.java", FileActivity.class);
		joinPointOnCreate = factory.makeSJP(
				"method-execution",				
				factory.makeMethodSig("4", 
						"onCreate", 
						"com.calsalia.ecloud.im.activity.FileActivity",
						"android.os.Bundle", 
						"savedInstanceState", 
						"", 
						"void"), 
				25);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs the aspect's before-create hook with this activity and the saved state, ahead of
		// super.onCreate.
		JoinPoint joinPoint = Factory.makeJP(joinPointOnCreate, this, this, savedInstanceState);
		AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_activity);
		init();
	}
	
	/**
	 * Must run after setContentView, because both view lookups and initHeader read the inflated
	 * layout.
	 */
	private void init(){
		recent_file = (LinearLayout) findViewById(R.id.recent_file);
		local_file = (LinearLayout) findViewById(R.id.local_file);
		recent_file.setOnClickListener(this);
		local_file.setOnClickListener(this);
		initHeader();
		setTopTitle("文件处理");
	}

	@Override
	public void onClick(View v) {
		// 最近文件暂无处理，仅本地文件可打开
		if(v.getId() != R.id.recent_file && v.getId() == R.id.local_file){
			startActivity(new Intent(this, LocalFileActivity.class));
		}
	}

	@Override
	protected String getTAG() {
		return null;
	}
	
}
