/*
 * Shows the image gallery layout and reports its log tag to the base activity. onCreate first runs
 * the app aspect's before-create hook with a join point for itself, then calls the base class.
 */
package com.calsalia.ecloud.im.activity;

import android.os.Bundle;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ImageGalleryActivity extends BaseActivity {
	
	private static final String TAG="ImageGalleryActivity";

	
	private static JoinPoint.StaticPart joinPointOnCreate;
	static {
		initJoinPoints();
	}
	private static void initJoinPoints(){
		// The modifier string 1 is the reflection flag for public, which matches this onCreate's
		// public declaration.
		Factory factory = new Factory("ImageGalleryActivity.java", ImageGalleryActivity.class);
		joinPointOnCreate = factory.makeSJP(
				"method-execution",				
				factory.makeMethodSig("1", 
						"onCreate", 
						"com.calsalia.ecloud.im.activity.ImageGalleryActivity",
						"android.os.Bundle", 
						"savedInstanceState", 
						"", 
						"void"), 
				20);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		JoinPoint joinPoint = Factory.makeJP(joinPointOnCreate, this, this, savedInstanceState);
		AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallery_plugin);
	}

	@Override
	protected String getTAG() {
		// Gives the base activity a fixed, non-null tag.
		return TAG;
	}
}
