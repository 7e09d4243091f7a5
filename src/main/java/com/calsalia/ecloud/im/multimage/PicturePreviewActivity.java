/*
 * Shows the images passed in through the Intent one per page in a ViewPager, starting at the
 * tapped index. The user can toggle each image's selection, send the selection, or hide the header
 * and bottom bar by tapping a page. initData reads index, listData and imageSize from the Intent
 * and must run before initView, which builds the pager from the file paths. Page changes and
 * checkbox clicks both refresh the title, checkbox, size label and send button through
 * setOriginalText. Every image whose selection flips is added to changeData, which goes back to
 * the caller as the activity result, with type SEND_IMGS added when sending.
 */
package com.calsalia.ecloud.im.multimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 图片预览界面。任务有： 1、获取传过来数据
 * 2、通过传过来的数据，设置 Adapter,使浏览 item 项中前后推移 3、来处理用户操作、如全屏
 */
public class PicturePreviewActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "PicturePreviewActivity";
	/** 发送图片时放入返回结果的 type 值 */
	public static final int SEND_IMGS = 0x0001;

	/** onCreate 执行时交给 AppAspect 的连接点描述 */
	private static JoinPoint.StaticPart onCreateJoinPoint = null;

	static {
		// Builds a static description of onCreate's execution once per class; onCreate wraps it in
		// a JoinPoint for AppAspect.
		Factory factory = new Factory("PicturePreviewActivity.java", PicturePreviewActivity.class);
		onCreateJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "onCreate", "com.calsalia.ecloud.im.multimage.PicturePreviewActivity",
						"android.os.Bundle", "savedInstanceState", "", "void"), 57);
	}

	/** 当前点击的是第几个图片 */
	private int index;

	/** 传过来的图片数据，setAdapter时的数据源 */
	private List<PictureFolderItem> listData = new ArrayList<PictureFolderItem>();
	
	/** 选中状态发生变化的图片，作为结果返回给上一界面 */
	private final List<PictureFolderItem> changeData = new ArrayList<PictureFolderItem>();
	private ImagePagerAdapter adapter;
	private ViewPager pager;
	private ViewGroup headView;
	private RelativeLayout bottomView;
	private TextView sendButton;
	private CheckBox selectCB;
	/** 传过来的选中文件大小的计算 */
	private long imageSize;
	private CheckBox originalCB;
	private boolean isShowTitle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
		// AppAspect's before-hook gets this join point ahead of super.onCreate, so it runs before
		// any layout or data is set up.
		AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_preview);
		// initData must come first, because initView reads index and listData to set the title,
		// the starting page and the checkbox.
		initData();
		initView();

	}

	private void initView() {
		initHeader();
		hiddenFunctionButton();
		// index is zero-based, so the third of five images is titled (3/5).
		setTopTitle(String.format("(%d/%d)", index + 1, listData.size()));
		headView = (ViewGroup) findViewById(R.id.pic_preview_header);
		bottomView = (RelativeLayout) findViewById(R.id.pre_bottom_view);
		sendButton = (TextView) findViewById(R.id.pic_send);
		originalCB = (CheckBox) findViewById(R.id.preview_select_original);
		selectCB = (CheckBox) findViewById(R.id.preview_select_check);
		pager = (ViewPager) findViewById(R.id.pic_view_pager);
		// The adapter gets only the file paths, in listData order, so a page position is also an
		// index into listData.
		List<String> list = new ArrayList<String>();
		for (PictureFolderItem item : listData) {
			list.add(item.getFilePath());
		}
		this.adapter = new ImagePagerAdapter(this, list, pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index);
		pager.setOnPageChangeListener(pageChangeListener);
		originalCB.setOnClickListener(this);
		selectCB.setOnClickListener(this);
		// Page taps are sent to onClick; unless their view id matches a case, they fall into the
		// default branch that toggles the bars.
		adapter.setPagerClickListener(this);
		sendButton.setOnClickListener(this);
		setOriginalText();
	}

	private void setOriginalText() {
		// Requires listData to have an entry at index; the checkbox mirrors that image's stored
		// flag rather than keeping its own state.
		PictureFolderItem item = listData.get(index);
		originalCB.setText(MuiltImageUtil.formatImageSize(imageSize));
		selectCB.setChecked(item.isSelected());
		// The send button stays hidden until at least one image is selected; with 3 selected and a
		// MAX_SELECT of m, it reads 发送(3/m).
		if (MuiltImageUtil.getSelectedCount(listData) > 0) {
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setText(String.format("发送(%d/%d)",
					MuiltImageUtil.getSelectedCount(listData),
					MuiltImageUtil.MAX_SELECT));
		} else {
			sendButton.setVisibility(View.INVISIBLE);
		}
		
	}

	private void initData() {
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		listData = intent.getParcelableArrayListExtra("listData");
		imageSize = intent.getLongExtra("imageSize", 0);
		// A RESULT_OK result carrying changeData is set up front, so leaving with Back still
		// reports to the caller; it has no type extra, which only call() adds.
		Intent data = new Intent();
		data.putParcelableArrayListExtra("changeData", (ArrayList<? extends Parcelable>) changeData);
		setResult(RESULT_OK, data);
	}

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeping index in step with the visible page lets onClick and setOriginalText act on
			// the image being shown.
			index = position;
			setTopTitle(String.format("(%d/%d)", index + 1, listData.size()));
			setOriginalText();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	};

	@Override
	protected void call() {
		// Reached from the send button; with nothing selected it only shows a toast and keeps the
		// screen open.
		if (MuiltImageUtil.getSelectedCount(listData) == 0) {
			Toast.makeText(this, "请先选择图片再发送", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		// type marks this result as a send, unlike the result set in initData, which the caller
		// gets on Back.
		intent.putExtra("type", SEND_IMGS);
		intent.putParcelableArrayListExtra("changeData", (ArrayList<? extends Parcelable>) changeData);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
			case R.id.preview_select_check:
				PictureFolderItem item = listData.get(index);
				// Blocks only a new selection once the selected count has reached MAX_SELECT; the
				// click has already checked the box, so it is unchecked again and nothing else
				// changes.
				if (selectCB.isChecked() && !item.isSelected()
						&& MuiltImageUtil.getSelectedCount(listData) >= MuiltImageUtil.MAX_SELECT) {
					selectCB.setChecked(false);
					Toast.makeText(this, "最多只能选择9张图片", Toast.LENGTH_SHORT).show();
					break;
				}
				boolean before = item.isSelected();
				item.setSelected(selectCB.isChecked());
				// Only a real flip is recorded, so an image selected and then unselected is added
				// twice, once per flip.
				if (before != item.isSelected()) {
					changeData.add(item);
				}
				// The running size total follows the box: checking adds this file's size,
				// unchecking subtracts it, and setOriginalText shows the new total.
				if (selectCB.isChecked()) {
					imageSize += MuiltImageUtil.calculateImageSize(item
							.getFilePath());
				} else {
					imageSize -= MuiltImageUtil.calculateImageSize(item
							.getFilePath());
				}
				
				setOriginalText();
	
				break;
			case 	R.id.preview_select_original:
	
				break;
			case 	R.id.pic_send:
				call();

				break;
			default:
				// Each animation moves a bar by its own height: the header slides between -1
				// (above its place) and 0, the bottom bar between 1 (below) and 0, each over 200
				// ms.
				TranslateAnimation showTopAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				showTopAnimation.setDuration(200);

				TranslateAnimation hideTopAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f);
				hideTopAnimation.setDuration(200);
				TranslateAnimation showBottomAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				showBottomAnimation.setDuration(200);

				TranslateAnimation hideBottomAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				hideBottomAnimation.setDuration(200);

				// isShowTitle flips on every tap; visibility is set right after the animation
				// starts, so the bars become GONE or VISIBLE as they begin to slide.
				if (isShowTitle) {
					isShowTitle = false;
					headView.startAnimation(hideTopAnimation);
					bottomView.startAnimation(hideBottomAnimation);
					headView.setVisibility(View.GONE);
					bottomView.setVisibility(View.GONE);
				} else {
					isShowTitle = true;
					headView.startAnimation(showTopAnimation);
					bottomView.startAnimation(showBottomAnimation);
					headView.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.VISIBLE);
				}
		}
		
	}

}
