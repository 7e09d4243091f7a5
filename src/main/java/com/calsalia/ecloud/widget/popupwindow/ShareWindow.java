/*
 * Builds a bottom popup that lets the user pick where to share content. setArgs parses a JSON
 * array of targets into IMLargeClass items, choosing an icon per shareId. setvPagerGridViews then
 * splits them into pages of eight, each a four-column grid in a ViewPager, with one pointer dot
 * per page. A tap on a grid item dispatches on the icon's resource id: the colleague circle opens
 * BrowserActivity with a built URL, the two WeChat targets hand a ShareModel to WeixinShareTool,
 * and every tap then closes the window. Pages are only filled by setArgs, so it must run before
 * alertPopupwindow.
 */
package com.calsalia.ecloud.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.NetworkOnMainThreadException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.ec.share.ShareModel;
import com.calsalia.ecloud.ec.share.ShareTool;
import com.calsalia.ecloud.ec.share.WeixinShareTool;
import com.calsalia.ecloud.net.ConstantsNet;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 选择性分享，选择发布到哪个平台
 * 
 */
public class ShareWindow extends PopupWindow implements
		PopupWindow.OnDismissListener {

	private Button btn_pick_photo;

	private Button btn_cancel;

	private Button btn_take_photo;
	/**
	 * Held Activity used to inflate grids, read resources, start the browser and change the
	 * window's alpha.
	 */
	private Activity context = null;
	// 分享内容
	private String shareContent = "";
	private String dataArray = "";
	/**
	 * Null until setArgs parses a non-empty array; while it is null, setvPagerGridViews falls back
	 * to its two default targets.
	 */
	private ArrayList<IMLargeClass> shareTargets;
	private IMLargeClass imLargeClass;
	private final View mMenuView;
	private final ViewPager vPager;
	private final LinearLayout pointer;
	/**
	 * Number of pages, which is also the number of pointer dots; onPageSelected iterates up to it.
	 */
	private int mPageSize;
	private final ArrayList<View> mGridViews = new ArrayList<View>();

	public ShareWindow(Activity context) {
		super(context);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_share, null);
		vPager = (ViewPager) mMenuView.findViewById(R.id.vPager);
		pointer = (LinearLayout) mMenuView.findViewById(R.id.vPager_pointer);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00ffffff"));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches above the top edge of the content layout, in the transparent area, close
				// the window on release; returning true consumes every touch, including those
				// inside the layout.
				int height = mMenuView.findViewById(R.id.pop_father_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						if (isShowing()) {
							dismiss();
						}
					}
				}
				return true;
			}
		});
		this.setOnDismissListener(this);
		mMenuView.findViewById(R.id.btn_share_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});
	}

	/**
	 * 设置分享参数
	 * 
	 * @param shareContent
	 *            分享内容
	 * @param dataArray
	 *            分享平台及图标
	 */
	public void setArgs(String shareContent, String dataArray) {
		this.shareContent = shareContent;
		this.dataArray = dataArray;

		// Each element is expected to be an object with optional shareName and shareId strings;
		// missing keys become empty strings, and an empty shareId falls to the default icon.
		if (!TextUtils.isEmpty(dataArray)) {
			// 解析平台及图标
			try {
				JSONArray array = new JSONArray(dataArray);
				if (array.length() > 0) {
					shareTargets = new ArrayList<IMLargeClass>();

					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						String shareName = "";
						String shareId = "";

						if (jsonObject.has("shareName")) {
							shareName = jsonObject.getString("shareName");
						}
						if (jsonObject.has("shareId")) {
							shareId = jsonObject.getString("shareId");
						}

						// The icon chosen here also decides the action on tap, since the click
						// listener switches on resource ids; an unknown shareId therefore behaves
						// like the colleague circle.
						IMLargeClass imlc = new IMLargeClass();
						if ("1".equals(shareId)) {
							// 会话
							imlc.setImageResourceId(R.drawable.btn_conversation_icon);
						} else if ("2".equals(shareId)) {
							// 同事圈
							imlc.setImageResourceId(R.drawable.btn_circle_icon);
						} else if ("3".equals(shareId)) {
							// 微信好友
							imlc.setImageResourceId(R.drawable.sns_weixin_icon);
						} else if ("4".equals(shareId)) {
							// 微信朋友圈
							imlc.setImageResourceId(R.drawable.sns_weixin_timeline_icon);
						} else {
							// 未定义,暂定为同事圈
							imlc.setImageResourceId(R.drawable.btn_circle_icon);
						}

						imlc.setShareId(shareId);
						imlc.setLabel(shareName);
						shareTargets.add(imlc);
					}
				}
			} catch (JSONException e) {
				// A parse error partway through the array leaves the items added before it in
				// shareTargets.
				e.printStackTrace();
			}
		}

		// With empty content no pages are built, so the window shows no targets.
		if (!TextUtils.isEmpty(shareContent)) {
			// 填充平台数据
			setvPagerGridViews(shareTargets, shareContent);
		}
	}

	/**
	 * 填充平台数据
	 * 
	 * @param shareTargets
	 *            分享平台列表
	 * @param shareContent
	 *            分享内容
	 */
	private void setvPagerGridViews(ArrayList<IMLargeClass> shareTargets,
			String shareContent) {
		// 无平台数据时，默认提供会话和同事圈
		if (shareTargets == null || shareTargets.size() == 0) {
			// Only the parameter is replaced here; the shareTargets field keeps its old value.
			shareTargets = new ArrayList<IMLargeClass>();// 生成linkUrl对象
			IMLargeClass conversationTarget = new IMLargeClass();
			conversationTarget.setShareId("1");
			conversationTarget.setLabel(context.getResources().getString(
					R.string.share_menu_btn1));
			conversationTarget.setImageResourceId(R.drawable.btn_conversation_icon);

			IMLargeClass circleTarget = new IMLargeClass();
			circleTarget.setShareId("2");
			circleTarget.setLabel(context.getResources().getString(
					R.string.share_menu_btn2));
			circleTarget.setImageResourceId(R.drawable.btn_circle_icon);
			
			shareTargets.add(conversationTarget);
			shareTargets.add(circleTarget);
		}

		// 每页8项
		mPageSize = shareTargets.size() / 8;
		if (shareTargets.size() % 8 > 0) {
			mPageSize++;
		}

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		mParams.leftMargin = 13;

		for (int i = 0; i < mPageSize; i++) {
			// End index of this page, capped at the list size: for 10 targets, page 1 uses
			// subList(8, 10).
			int count = shareTargets.size() < (i + 1) * 8 ? shareTargets.size() : (i + 1) * 8;
			GridView gridView = new GridView(context);
			// The sublist is copied, so each adapter gets its own list rather than a view backed
			// by shareTargets.
			gridView.setAdapter(new GridViewAddMegAdapter(context,
					new ArrayList<IMLargeClass>(shareTargets.subList(i * 8, count))));
			// 监听单击网格项事件
			gridView.setOnItemClickListener(mMoreFuncOnItemClickListener);
			gridView.setCacheColorHint(Color.TRANSPARENT);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setNumColumns(4);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setVerticalSpacing(5);

			gridView.setVerticalFadingEdgeEnabled(false);
			// mGridViews and the pointer dots are appended to and never cleared, so each call adds
			// its pages after any built earlier.
			mGridViews.add(gridView);

			ImageView im = new ImageView(context);

			// These 4x4 params are replaced just below by mParams, so each dot is wrap-content
			// sized with a 13-pixel left margin.
			im.setLayoutParams(new LinearLayout.LayoutParams(4, 4));

			// 第一个缺省列表为第一项
			if (i == 0) {
				im.setLayoutParams(mParams);
				im.setImageResource(R.drawable.ic_view_page_pointer_s);
			} else {
				im.setLayoutParams(mParams);
				im.setImageResource(R.drawable.ic_view_page_pointer_n);
			}

			pointer.addView(im);
		}

		// Page 0 is shown first, matching the one dot given the selected image above.
		vPager.setAdapter(new MyPagerAdapter(mGridViews));
		vPager.setCurrentItem(0);
		vPager.setOnPageChangeListener(mOnPageChangeListener);

	}

	private final AdapterView.OnItemClickListener mMoreFuncOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int i,
				long l) {
			// The item id is read as a drawable resource id, so the branch taken follows the icon
			// given to each target in setArgs rather than the item's position.
			int resId = (int) l;
			switch (resId) {// 跳转各个功能模块
			// 会话
			case R.drawable.btn_conversation_icon:
				// The conversation target only closes the window.
				break;
			// 同事圈
			case R.drawable.btn_circle_icon:
				ECloudApp ecApp = ECloudApp.i();
	            // The login token is read from private preferences named by the packagename
	            // string; when it is absent, the token parameter is sent empty.
	            SharedPreferences preferences = ecApp.getSharedPreferences(ecApp.getResources().getString(R.string.packagename), Activity.MODE_PRIVATE);
				String token = preferences.getString("token", "");
				// The share content is URL-encoded and appended to the base share URL, followed by
				// the token and the login name as usercode.
				String shareCircleUrl = ConstantsNet.shareCircle + URLEncoder.encode(shareContent) + "&token=" + token + "&usercode=" + ecApp.getLoginInfo().getLoginName();
				Intent intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("url", shareCircleUrl);
				intent.putExtra("1", "1");
				context.startActivity(intent);
				break;
			case R.drawable.sns_weixin_icon:
				// 微信好友
				shareToWeiXin(0);
				break;
			case R.drawable.sns_weixin_timeline_icon:
				// 微信朋友圈
				shareToWeiXin(1);
				break;
			default:
				break;
			}

			// 选择消息类型后，关闭对话框
			dismiss();
		}
	};

	private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only the dot at the selected position gets the selected image; every other dot is
			// reset.
			for (int i = 0; i < mPageSize; i++) {
				if (position == i) {
					((ImageView) pointer.getChildAt(i))
							.setImageResource(R.drawable.ic_view_page_pointer_s);
				} else {
					((ImageView) pointer.getChildAt(i))
							.setImageResource(R.drawable.ic_view_page_pointer_n);
				}
			}
		}
	};

	/**
	 * 分享到微信
	 */
	private void shareToWeiXin(int type) {
		ShareModel shareModel = new ShareModel();

		try {
			// shareContent must parse as a JSON object here; any failure, including a non-object
			// string, is caught and printed, nothing is shared, and the click listener still
			// closes the window.
			JSONObject contentJson = new JSONObject(shareContent);

			shareModel.setMessageType("news");

			// Each field is read with optString, so a missing key gives an empty string before
			// repNull.
			shareModel.setImageUrl(StringUtils.repNull(contentJson
					.optString("advertorialImg")));
			shareModel.setText(StringUtils.repNull(contentJson
					.optString("advertorialContent")));
			shareModel.setTitle(StringUtils.repNull(contentJson
					.optString("advertorialTitle")));
			shareModel.setUrl(StringUtils.repNull(contentJson
					.optString("advertorialOpenUrl")));

			ShareTool shareTool =  new WeixinShareTool(context);
			shareTool.initShare(shareModel);
			shareTool.share(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// 1 is fully opaque and 0 fully transparent.
		lp.alpha = bgAlpha; // 0.0-1.0
		context.getWindow().setAttributes(lp);
	}

	/**
	 * 显示弹出框
	 * 
	 * @param parent
	 *            弹出框依附的视图
	 */
	public void alertPopupwindow(View parent) {
		// The alpha is set to 1 both on show and on dismiss, so the activity behind the popup
		// stays fully opaque.
		backgroundAlpha(1f);
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onDismiss() {
		backgroundAlpha(1f);

	}

	/**
	 * 验证链接是否有效
	 * 
	 * @param imgUrl
	 * @return 有效true 无效false
	 */
	private boolean checkingUrl(String imgUrl) {
		// Stays 0 unless a response code is actually read.
		int state = 0;
		try {
			URL urlTemp = new URL(imgUrl);
			HttpURLConnection con = (HttpURLConnection) urlTemp
					.openConnection();
			state = con.getResponseCode();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (NetworkOnMainThreadException e) {
			return true;
		}

		// Only an HTTP 200 counts as valid; any other code returns false.
		if (state == 200) {
			return true;
		} else {
			return false;
		}
	}
}
