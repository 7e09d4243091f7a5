/*
 * Previews a list of picture paths in a full-screen pager, lets the user page through them and
 * delete the one shown, then returns the remaining list. It reuses the pager, adapter and data
 * list set up by the parent activity, hides its indicator and overlays its own bar with back and
 * delete buttons. A page listener keeps mCurrentIndex and the position title in step with the
 * pager. Tapping a picture toggles the status bar and slides the bar away. Both back and deleting
 * the last picture end with handleResult.
 */
package io.rongcloud.moment.kit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.utils.SystemUtils;

import java.util.ArrayList;

public class CreatePreviewPictureActivity extends ScanPicturesActivity implements View.OnClickListener
{
	private FrameLayout mActionBar;

	private ImageView mBack;
	private View mDelete;
	private TextView mTitle;

	private ViewPager mViewPager;

	private PagerAdapter mAdapter;

	private boolean showTitle = true;

	private ArrayList<String> mData;

	private int mCurrentIndex;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		// A window feature has to be requested before any content is added, so this call comes
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		findViewById(R.id.indicator).setVisibility(View.GONE);

		mActionBar = findViewById(R.id.action_bar_container);

		// 内容布局延伸到状态栏下方
		View view = findViewById(R.id.content_view);
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		// 填充 Action Bar
		int statusHeight = SystemUtils.getStatusHeight(this);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mActionBar.getLayoutParams();
		// The content extends under the status bar, so this margin of the status bar height keeps
		// the bar just below it.
		layoutParams.topMargin = statusHeight;
		mActionBar.setLayoutParams(layoutParams);
		mActionBar.setVisibility(View.VISIBLE);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.rcm_create_preview_action_bar, mActionBar, true);

		mDelete = mActionBar.findViewById(R.id.btn_delete);
		mTitle = mActionBar.findViewById(R.id.tv_left_title);

		mBack = findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);

		mDelete.setOnClickListener(this);

		mViewPager = findViewById(R.id.view_pager);
		mAdapter = mViewPager.getAdapter();

		mData = getData();

		// Falls back to the first picture when the caller gives no index.
		mCurrentIndex = getIntent().getIntExtra("current_index", 0);

		mViewPager.setCurrentItem(mCurrentIndex);
		updateTitle();
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override public void onPageSelected(int position)
			{
				mCurrentIndex = position;
				updateTitle();
			}

			@Override public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	@Override public void onClick(View view)
	{
		if (view.getId() == R.id.btn_back)
		{
			handleResult();
		}
		else if (view.getId() == R.id.btn_delete)
		{
			deleteCurrent(mCurrentIndex);
		}
	}

	@Override protected void onPictureClick()
	{
		switchStatusBarVisibility();
	}

	private void switchStatusBarVisibility()
	{
		// showTitle starts true, so the first tap hides the bar and status bar.
		showTitle = !showTitle;

		if (!showTitle)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			animateTitleBar(false);
		}
		else
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			animateTitleBar(true);
		}
	}

	private void animateTitleBar(boolean show)
	{
		// The bar moves up by its own height plus the status bar height, so it leaves the screen
		// entirely. For example, 144 px plus a 72 px status bar gives a 216 px shift.
		int distance = getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_48);
		distance += SystemUtils.getStatusHeight(this);

		if (!show)
		{
			ViewCompat.animate(mActionBar).translationY(-distance).start();
		}
		else
		{
			ViewCompat.animate(mActionBar).translationY(0).start();
		}
	}

	/**
	 * Removing the index shifts later pictures down by one. Deleting index 2 of 4 moves to index
	 * 1, and the page listener refreshes the title. At index 0 the pager index does not change, so
	 * updateTitle is called directly. Deleting the only picture returns an empty list.
	 */
	private void deleteCurrent(int currentIndex)
	{
		mData.remove(currentIndex);
		mAdapter.notifyDataSetChanged();
		if (currentIndex > 0)
		{
			mViewPager.setCurrentItem(currentIndex - 1);
		}
		else if (currentIndex == 0 && mData.size() > 0)
		{
			mViewPager.setCurrentItem(currentIndex);
			updateTitle();
		}
		else
		{
			handleResult();
		}
	}

	private void updateTitle()
	{
		String template = getResources().getString(R.string.rc_picture_preview_per);

		// mCurrentIndex is zero-based, so index 0 of 3 passes 1 and 3 to the template.
		mTitle.setText(String.format(template, (mCurrentIndex + 1), mData.size()));
	}

	private void handleResult()
	{
		Intent data = new Intent();
		// The list is returned with any deletions already applied.
		data.putStringArrayListExtra("selected_images", mData);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
