/*
 * Shows the device's image folders in a grid, built from a MediaStore query grouped by folder, and
 * lets the user pick one. Choosing a folder opens GalleryFolderListActivity with the folder name;
 * when it returns RESULT_OK with a "paths" list, ImageCompressTask compresses those files into a
 * chat-specific directory behind a progress dialog and hands the new paths back to this activity's
 * caller as "paths" before finishing. onCreate and onDestroy first pass a JoinPoint built from
 * static descriptors to AppAspect's before hooks. loadImageFolder runs before iniView so the
 * adapter sees a full list without a change notification.
 */
package com.calsalia.ecloud.im.multimage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.ecloud.utils.FileHelper;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 相册首页
 *
 */
public class GalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Returned by getTAG.
	 */
	private final String TAG = "MultImage";
	
	
	
	private GridView gridView;
	
	/**
	 * Shared with the adapter by reference; holds one entry per distinct folder name.
	 */
	private final List<GalleryFolderModel> listData;
	
	private GalleryFolderAdapter	adapter;
	
	private ProgressDialog pd;
	/**
	 *  获取选取图片的返回码
	 */
	private static final int REQUEST_CODE = 0;
	/**
	 * Target directory for compressed images, filled in iniView from the chat id; stays empty
	 * until then.
	 */
	private String imageSavePath; 
	
	
	
	
	 /**
	  * Static join point descriptors built once in the class initializer and reused for every
	  * onCreate and onDestroy call.
	  */
	 private static JoinPoint.StaticPart onCreateJoinPoint = null;

	    private static JoinPoint.StaticPart onDestroyJoinPoint = null;


	public GalleryActivity() {
		listData = new ArrayList<GalleryFolderModel>();
		imageSavePath = "";
	}
	

	   private static void initJoinPoints() {
	        Factory factory = new Factory("GalleryActivity.java", GalleryActivity.class);

	        onCreateJoinPoint = factory.makeSJP(
	                "method-execution",
	                factory.makeMethodSig(
	                        "4",
	                        "onCreate",
	                        "com.calsalia.ecloud.im.multimage.GalleryActivity",
	                        "android.os.Bundle",
	                        "savedInstanceState",
	                        "",
	                        "void"),
	                34);

	        onDestroyJoinPoint = factory.makeSJP(
	                "method-execution",
	                factory.makeMethodSig(
	                        "1",
	                        "onDestroy",
	                        "com.calsalia.ecloud.im.multimage.GalleryActivity",
	                        "",
	                        "",
	                        "",
	                        "void"),
	                136);         
	    }


	    static {
	        initJoinPoints();
	    }
	
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        // The aspect's before hook runs ahead of super.onCreate and the rest of setup.
	        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
	        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
	        
	        super.onCreate(savedInstanceState);
		 	setContentView(R.layout.gallery_folder_layout);

		 	// Must come before iniView, which builds the adapter over listData.
		 	loadImageFolder();
		 	
		 	iniView();
	}
	 
	 private void iniView() {
		 initHeader();
		 
		 setTopTitle(getResources().getString(R.string.picture_select_label));
		 hiddenFunctionButton();
		 gridView = (GridView)findViewById(R.id.gallery_gridview);
		 
		 adapter = new GalleryFolderAdapter(this, listData, gridView);
		 gridView.setAdapter(adapter);
		 
		 gridView.setOnItemClickListener(this);
		 
		 String chatid = this.getIntent().getStringExtra("chatid");
		 // FileHelper.ECLOUD_IMAGE is formatted with the user code and the "chatid" extra of the
		 // launching intent.
		 imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode, chatid);
	 }
	 
	
	
	private void loadImageFolder(){
		// imgcount is computed in SQL as the count of display names within each group.
		String[] projection = new String[]{
	            	MediaStore.Images.Media._ID,
	            	MediaStore.Images.Media.BUCKET_ID,
	            	MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
	            	MediaStore.Images.Media.DISPLAY_NAME,
	            	MediaStore.Images.Media.DATA,
	            	"count(" + MediaStore.Images.Media.DISPLAY_NAME + ") as imgcount"};


		// The selection relies on being wrapped in parentheses: it closes that parenthesis and
		// appends a GROUP BY on the bucket name, so each row stands for one folder with its image
		// count; rows come newest first by DATE_ADDED.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, 
				"1=1 ) " + " group by ( " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		
		// Column indices are looked up once, outside the row loop.
		int bucket_id_index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		int bucket_display_name_index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		int id_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int data_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		int imgcount_index = cursor.getColumnIndex("imgcount");
		
		while (cursor.moveToNext()) {
			GalleryFolderModel folderModel = new GalleryFolderModel();
			
			String bucket_display_name = cursor.getString(bucket_display_name_index);
			String imgpath = cursor.getString(data_index);
			// 显示文件夹下项目的个数
			String imgcount = String.valueOf(cursor.getInt(imgcount_index));
			
			// The row's image id becomes the folder cover, loaded as a thumbnail by the adapter.
			long imageid = cursor.getLong(id_index);
			
			folderModel.setFolderName(bucket_display_name);
			folderModel.setImgCount(imgcount);
			folderModel.setImgPath(imgpath);
			folderModel.setImageid(imageid);
			
			// Folders are deduplicated by display name, so buckets sharing a name show as one
			// entry, keeping the first row seen.
			if (! contains(listData, folderModel)) {
				listData.add(folderModel);
			}
			

		}

		cursor.close();
	}

	private boolean contains(List<GalleryFolderModel> listData ,GalleryFolderModel folder) {
		boolean isContains = false;
		for (GalleryFolderModel item : listData) {
			if (item.getFolderName().equals(folder.getFolderName())) {
				isContains = true;
				break;
			}
		}
		return isContains;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the folder picker's request code with RESULT_OK is handled; a cancelled pick leaves
		// this screen open.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			/**
			 * 压缩图片
			 */
			new ImageCompressTask().execute(paths);
		}
	}
	
	



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// position indexes listData directly because the adapter shows it in the same order.
		String folderName = listData.get(position).getFolderName();

		Intent intent = new Intent(this, GalleryFolderListActivity.class);
		intent.putExtra("folderName", folderName);
		startActivityForResult(intent, REQUEST_CODE);
		
	}



	@Override
	public void onDestroy() {
		JoinPoint joinPoint = Factory.makeJP(onDestroyJoinPoint, this, this);
		AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);

		super.onDestroy();
		// Clears the image loader's cache once the activity is gone.
		adapter.onDestroy();
	}
	
	@Override
	protected String getTAG() {
		return TAG;
	}

	
	private class ImageCompressTask extends AsyncTask<List<String>,Void,List<String>> {

		
		/**
		     * On Pre Execute.
		     * Set ProgressDialog
		     */
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		         // Kept in pd so onPostExecute can dismiss it.
		         pd = new ProgressDialog(GalleryActivity.this);
		         pd.setMessage(getResources().getString(R.string.waiting_for_handling_pics));
		         pd.show();
		    }

		    /**
		     * Compress the selected image files.
		     * @param filePaths
		     */
		    @Override
		    protected List<String> doInBackground(List<String>... filePaths) {
		    	List<String> handlePaths = new ArrayList<String>();
		    	// Only the first list argument is processed; each file is compressed into
		    	// imageSavePath and the returned path kept in input order.
		    	for (String imagePath : filePaths[0]) {
		    		//将图片压缩，并保存到目标文件夹下
		    		String path = MuiltImageUtil.compressImageFile(imagePath, imageSavePath, 3);
		    		handlePaths.add(path);
		    		
				}
		        return handlePaths;
		    }

		    /**
		     * Post Execute Task.
		     * i/ Finish Progress Dialog.
		     * ii/ Return the compressed paths and finish
		     * @param result
		     */
		    @Override
		    protected void onPostExecute(List<String> result) {
		        super.onPostExecute(result);
		        pd.dismiss();
		        
		        Intent data = new Intent();
		        // The cast holds because doInBackground builds an ArrayList.
		        data.putStringArrayListExtra("paths", (ArrayList<String>) result);
		        GalleryActivity.this.setResult(RESULT_OK, data);
		        // Finishing delivers the compressed paths to whatever started this activity for
		        // result.
		        GalleryActivity.this.finish();
		    }
		
	}
}
