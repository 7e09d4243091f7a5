/*
 * Browses the device file tree from the filesystem root in a list. Directories open in place, and
 * files open in an external viewer chosen by their ending. onCreate fills a shared list of SDItem
 * rows from the root, and MyAdapter both renders and mutates that same list, so navigation clears
 * and refills it and then notifies the adapter. The header function button switches between normal
 * and batch mode by swapping in a new adapter over the same list. The file field remembers the
 * parent of the last tapped row, and the back key walks upward from it.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;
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

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 文件管理
 *
 */
public class FilePhoneActivity extends BaseActivity {
	/**
	 * Parent directory of the most recently tapped row. onKeyDown lists it on back, then steps it
	 * up one level, and finishes once it is null.
	 */
	private File file;
	private static final String ROOT_PATH = "/";
	private LinearLayout layoutButton;
	private TextView forwarding;
	/**
	 * Row model shared by reference with every MyAdapter instance, so clearing or refilling it
	 * changes what the current adapter shows.
	 */
	private List<SDItem> list;
	private ListView listView;
	private File[] files;
	private MyAdapter adapter;
	private TextView empty_file;
	
	private static JoinPoint.StaticPart joinPointOnCreate;
	static {
		initJoinPoints();
	}
	private static void initJoinPoints(){
		// The modifier string 4 is the reflection flag for protected, which matches this onCreate.
		Factory factory = new Factory("FilePhoneActivity.java", FilePhoneActivity.class);
		joinPointOnCreate = factory.makeSJP(
				"method-execution",				
				factory.makeMethodSig("4", 
						"onCreate", 
						"com.calsalia.ecloud.im.activity.FilePhoneActivity",
						"android.os.Bundle", 
						"savedInstanceState", 
						"", 
						"void"), 
				56);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Runs the app aspect's before-create hook with this activity and the saved state, before
		// the base class is created.
		JoinPoint joinPoint = Factory.makeJP(joinPointOnCreate, this, this, savedInstanceState);
		AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_phone);
		listView = (ListView) findViewById(R.id.phone_listview);
		layoutButton = (LinearLayout) findViewById(R.id.phone_layout_button);
		forwarding = (TextView) findViewById(R.id.phone_forward);
		empty_file = (TextView) findViewById(R.id.phone_empty_file);
		initHeader();
		setTopTitle(R.string.file_selection);
		setFunctionText(getString(R.string.batch));
		forwarding.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				List<Map<String, Object>> filesName = new ArrayList<Map<String, Object>>();
				if(list!=null){
					for(SDItem info : list){
						if(info.isSelected()){
							Map<String, Object> pMap = new HashMap<String, Object>();
							pMap.put("value",info.getFile().getPath());
							pMap.put("filesize", info.getFile().length());
							pMap.put("name",info.getFile().getName());
							pMap.put("url", "");
							filesName.add(pMap);
						}
					}
					if(filesName.size()<1){
						return;
					}
				}
			}
		});
		// Rows start unselected, and batch selection later flips the flag on these same objects.
		files = getFiles();
		list = new ArrayList<SDItem>();
		for (int i = 0; i < files.length; i++) {
			list.add(new SDItem(files[i], files[i].getName(), false));
		}
		// Starts in normal mode, with checkboxes hidden and a forward action shown on each file
		// row.
		adapter = new MyAdapter(this, list, false);
		listView.setAdapter(adapter);
	}

	@Override
	protected void call() {
		super.call();
		// The button label doubles as the mode flag. Showing the batch text means normal mode is
		// active, so a tap enters batch mode, reveals the bottom bar and relabels the button to
		// cancel; any other label leaves batch mode. Each branch installs a fresh adapter on the
		// same list, so selection flags survive the toggle.
		if (getString(R.string.batch).equals(funTextButton.getText())) {
			layoutButton.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.cancel));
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
	 * Lists the filesystem root and orders it with FileUtil.sort.
	 */
	private File[] getFiles() {
		File[] listFiles = new File(ROOT_PATH).listFiles();
		File[] sorted = FileUtil.sort(listFiles);
		sorted = FileUtil.sort(sorted);
		
		return sorted;
	}

	class MyAdapter extends BaseAdapter{
		private final Context context;
		private List<SDItem> items;
		private final boolean isBatch;
		/**
		 * Formats modification times as month/day, two spaces, then hour:minute, for example 03/07
		 * 14:05.
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		

		MyAdapter(Context context, List<SDItem> items,boolean isBatch) {
			this.context = context;
			this.items = items;
			this.isBatch = isBatch;
		}

		public void update(List<SDItem> modules){
			this.items = modules;
		}
		
		@Override
		public int getCount() {
			// A null list yields zero rows.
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
			final ViewHolder holder;
			// Only a new row is inflated and has its child views cached in a ViewHolder. A
			// recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_phone, null);
				holder.img = (ImageView) convertView.findViewById(R.id.item_phone_img);
				holder.fileName = (TextView) convertView.findViewById(R.id.item_phone_title);
				holder.fileSize = (TextView) convertView.findViewById(R.id.item_phone_size);
				holder.filetime = (TextView) convertView.findViewById(R.id.item_phone_time);
				holder.forward = (TextView) convertView.findViewById(R.id.item_phone_forward);
				holder.cb = (CheckBox) convertView.findViewById(R.id.item_phone_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SDItem item = items.get(position);
			// Directories get a folder icon and hide size, time and forward. Files get an icon
			// chosen from their name, plus a size line made of the localized label, four spaces,
			// then FileHelper's formatted length.
			if(item.getFile().isDirectory()){
				holder.img.setBackgroundResource(R.drawable.folder_);
				holder.forward.setVisibility(View.GONE);
				holder.fileSize.setVisibility(View.GONE);
				holder.filetime.setVisibility(View.GONE);
			}else{
				holder.img.setBackgroundResource(ImageUtil.getFileIcon(item.getFile().getName(),context));
				holder.forward.setVisibility(View.VISIBLE);
				holder.fileSize.setVisibility(View.VISIBLE);
				holder.filetime.setVisibility(View.VISIBLE);
				holder.fileSize.setText(ECloudApp.i().getResources().getString(R.string.file_size)+"    "+FileHelper.getFormatSize(item.getFile().length()));
				holder.filetime.setText(format.format(new Date(item.getFile().lastModified())));
			}
			holder.fileName.setText(item.getFile().getName());
			// The checkbox state is rebound from the item on every call because rows are recycled.
			// It is made non-clickable so that only the row click toggles it.
			holder.cb.setChecked(item.isSelected());
			holder.cb.setClickable(false);
			// In batch mode, only files show a checkbox, and the forward action is hidden on every
			// row. In normal mode, no checkbox shows.
			if (isBatch) {
				if(item.getFile().isDirectory()){
					holder.cb.setVisibility(View.GONE);
				}else{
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
					item.getFile().isFile();
				}
			});
			
			// 监听点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Records the tapped row's parent before any navigation, so the back key can
					// list it later. The local variable declared next shadows this field for the
					// rest of the handler.
					file = items.get(position).getFile().getParentFile();
					File file = items.get(position).getFile();
					// In batch mode a tap flips both the visible checkbox and the item's selected
					// flag. If the item is a readable directory, the rows are then replaced by its
					// sorted children.
					if (isBatch) {
						CheckBox cb = (CheckBox) v.findViewById(R.id.item_phone_cb);
						boolean check = cb.isChecked();
						cb.setChecked(!check);
						items.get(position).setSelected(!check);
						if (file.exists() && file.canRead() && file.isDirectory()) {
							File[]  files = FileUtil.sort(file.listFiles());
							// An empty directory leaves the current rows in place, but the adapter
							// is still notified.
							if (files.length > 0) {
								items.clear();
								for (int i = 0; i < files.length; i++) {
									items.add(new SDItem(files[i], files[i].getName(), false));
								}
							}
							notifyDataSetChanged();
						}
					} else {
						// Missing or unreadable entries are ignored. For a directory, its sorted
						// children replace the rows; a file goes to open.
						if (file.exists() && file.canRead()) {
							if (file.isDirectory()) {
								// 打开文件夹路径
								File[]  files = FileUtil.sort(file.listFiles());
								if (files.length > 0) {
									items.clear();
									for (int i = 0; i < files.length; i++) {
										items.add(new SDItem(files[i], files[i].getName(), false));
									}
								}
								notifyDataSetChanged();
							} else {
								// 打开文件
								open(items.get(position));
							}
						}
					}
				}
			});

			return convertView;
		}
		/**
		 * A missing file only shows the not-exist toast. Otherwise the path's ending is tested
		 * against the fileEnding arrays in a fixed order: Image, WebText, Package, Audio, Video,
		 * Text, Pdf, Word, Excel, PPT. The first match builds its OpenFiles intent and starts it.
		 * A path that matches none of them, or any exception while building or starting the intent
		 * (such as no app handling it), shows the cannot-open toast.
		 */
		private void open(SDItem sdItem){
			File file = sdItem.getFile();
			if(!file.exists()){
				Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_not_exist),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String path = file.toString();
			Intent intent = null;
			try {
				// 图片文件
				if(this.checkEndsWithInStringArray(path,
						this.context.getResources().getStringArray(R.array.fileEndingImage))){
					intent = OpenFiles.getImageFileIntent(file);
					this.context.startActivity(intent);
					return;	
				}
				// 网页文件
				if(this.checkEndsWithInStringArray(path,
						this.context.getResources().getStringArray(R.array.fileEndingWebText))){
					intent = OpenFiles.getHtmlFileIntent(file);
					this.context.startActivity(intent);
					return;	
				}
				// apk文件
				if(this.checkEndsWithInStringArray(path,
						this.context.getResources().getStringArray(R.array.fileEndingPackage))){
					intent = OpenFiles.getApkFileIntent(file);
					this.context.startActivity(intent);
					return;	
				}
				// 音频文件
				if(this.checkEndsWithInStringArray(path,
						this.context.getResources().getStringArray(R.array.fileEndingAudio))){
					intent = OpenFiles.getAudioFileIntent(file);
					this.context.startActivity(intent);
					return;	
				}
				// 视频文件
				if(this.checkEndsWithInStringArray(path,
						this.context.getResources().getStringArray(R.array.fileEndingVideo))){
					intent = OpenFiles.getVideoFileIntent(file);
					this.context.startActivity(intent);
					return;	
				}
				// 文本
				if(this.checkEndsWithInStringArray(path,
						this.context.getResources().getStringArray(R.array.fileEndingText))){
					intent = OpenFiles.getTextFileIntent(file);
					this.context.startActivity(intent);
					return;	
				}
				// pdf文档
				if(this.checkEndsWithInStringArray(path,
						this.context.getResources().getStringArray(R.array.fileEndingPdf))){
					intent = OpenFiles.getPdfFileIntent(file);
					this.context.startActivity(intent);
					return;	
				}
				// word文档
				if(this.checkEndsWithInStringArray(path,
						this.context.getResources().getStringArray(R.array.fileEndingWord))){
					intent = OpenFiles.getWordFileIntent(file);
					this.context.startActivity(intent);
					return;	
				}
				// Excel文件
				if(this.checkEndsWithInStringArray(path,
						this.context.getResources().getStringArray(R.array.fileEndingExcel))){
					intent = OpenFiles.getExcelFileIntent(file);
					this.context.startActivity(intent);
					return;	
				}
				// PPT文件
				if(this.checkEndsWithInStringArray(path,
						this.context.getResources().getStringArray(R.array.fileEndingPPT))){
					intent = OpenFiles.getPPTFileIntent(file);
					this.context.startActivity(intent);
					return;	
				}
				
				// 其他文件方式
				Toast.makeText(this.context, ECloudApp.i().getResources().getString(R.string.file_cannot_open),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this.context, ECloudApp.i().getResources().getString(R.string.file_cannot_open),
						Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Case-sensitive suffix test that returns true at the first ending the path ends with. An
		 * empty array gives false.
		 */
		private boolean checkEndsWithInStringArray(String path,String[] fileEndings){
			for(String aEnd : fileEndings){
				if(path.endsWith(aEnd)){
					return true;
				}
			}
			return false;		
		}
		
		
		/**
		 * Caches a row's child views so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			ImageView img;
			TextView fileName;
			TextView fileSize;
			TextView filetime;
			TextView forward;
			CheckBox cb;
		}
	}

	@Override
	protected String getTAG() {
		return null;
	}
	
	/**
	 * Only the back key is handled here; every other key goes to the base class. With no recorded
	 * parent, the activity finishes. Otherwise it lists that directory's sorted children into the
	 * shared list and moves the field up one level. Because the root has no parent, climbing past
	 * it leaves the field null, so the next back finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(keyCode!=KeyEvent.KEYCODE_BACK){
				return super.onKeyDown(keyCode, event);
			}
			if(null==file||null==file.getAbsolutePath()||file.getAbsolutePath()==ROOT_PATH){
				this.finish();
			}else{
				files = FileUtil.sort(file.listFiles());
				list.clear();
				for (int i = 0; i < files.length; i++) {
					list.add(new SDItem(files[i], files[i].getName(), false));
				}
				adapter.notifyDataSetChanged();
				file = file.getParentFile();
			}
		// Returns false even after handling back, so the event is reported as not consumed.
		return false;
	}

}
