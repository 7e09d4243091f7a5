/*
 * Lets the user pick which of their companies is the main one. The signed-in staff record comes
 * from CacheTask, and its company id is saved as oldCompanyId. The staff's companies are fetched,
 * the current main one is moved to the front, and the list is shown through MainCompanyAdapter.
 * Confirming a new main company sends it to UserTask. Once that succeeds, the local staff record
 * and the adapter are updated. finish reports RESULT_OK only when the main company id ends up
 * different from the one at start.
 */
package cn.rongcloud.rce.ui.me;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.SystemUtil;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import java.util.List;

public class MainCompanyActivity extends BaseActivity {

	private StaffInfo staffInfo;

	/**
	 * Main company id at creation, compared in finish to decide whether to report a change.
	 */
	private String oldCompanyId;
	private MainCompanyAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rce_activity_main_company);

		staffInfo = CacheTask.getInstance().getMyStaffInfo();
		oldCompanyId = staffInfo.getCompanyId();

		// The list view is only set up once companies arrive; before that, adapter stays null.
		CompanyTask.getInstance().getStaffCompanyInfos(staffInfo.getUserId(), new SimpleResultCallback<List<CompanyInfo>>() {
			@Override
			public void onSuccessOnUiThread(List<CompanyInfo> companyInfoList) {
				// Reorders the fetched list in place before it is handed to the adapter, which
				// then owns and mutates the same list.
				moveMainCompanyToFirst(companyInfoList);
				RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
				recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
				recyclerView.addItemDecoration(new MyDecoration());
				adapter = new MainCompanyAdapter(staffInfo, companyInfoList, callback);
				recyclerView.setAdapter(adapter);
			}
		});

	}

	@Override
	public void onCreateActionBar(ActionBar actionBar) {
		View actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
		ImageButton back = (ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_title);
		title.setText(R.string.rce_major_company);
	}

	@Override
	public void finish() {
		// Reports a result only when the id changed, e.g. A at start and B now; returning to A
		// again sends no result.
		if (!oldCompanyId.equals(staffInfo.getCompanyId())) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	/**
	 * 查找主公司，将主公司放在最前面
	 */
	private void moveMainCompanyToFirst(List<CompanyInfo> companyInfoList) {
		// If the main company is not in the list, index stays 0 and the list is left as is.
		// Example: ids [A, B, C] with main C gives index 2 and [C, A, B].
		int index = 0;
		for (int i = 0; i < companyInfoList.size(); i++) {
			if (staffInfo.getCompanyId().equals(companyInfoList.get(i).getId())) {
				index = i;
				break;
			}
		}
		if (index != 0) {
			CompanyInfo companyInfo = companyInfoList.remove(index);
			companyInfoList.add(0, companyInfo);
		}
	}

	/**
	 * The local record and list are changed only after the server call succeeds; on failure
	 * nothing changes.
	 */
	private void updateStaffCompany(final CompanyInfo companyInfo) {
		UserTask.getInstance().updateStaffCompanyId(staffInfo.getUserId(), companyInfo.getId(), new BooleanResultCallback() {
			@Override
			public void onTrueOnUiThread() {
				// Must run before updateMainCompany, because the adapter rebinds rows by comparing
				// against this same staffInfo's company id.
				staffInfo.setCompanyId(companyInfo.getId());
				adapter.updateMainCompany(companyInfo.getId());
			}

			@Override
			public void onFalseOnUiThread(RceErrorCode errorCode) {

			}
		});
	}

	/**
	 * A field initializer, so it is set when the object is built, before onCreate runs, and is
	 * never null when the adapter receives it.
	 */
	private MainCompanyAdapter.Callback callback = new MainCompanyAdapter.Callback() {
		@Override
		public void onSettingClick(final CompanyInfo companyInfo) {
			String message = getString(R.string.rce_set_as_major_company, companyInfo.getName());
			PromptDialog.newInstance(MainCompanyActivity.this, message).setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
				@Override
				public void onPositiveButtonClicked() {
					//设置主公司
					updateStaffCompany(companyInfo);
				}

				@Override
				public void onNegativeButtonClicked() {

				}
			}).show();
		}
	};

	private static class MyDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Adds a 20 dp gap below every row, the last row included.
			int height = SystemUtil.dp2px(view.getContext(), 20);
			outRect.set(0, 0, 0, height);
		}
	}
}
