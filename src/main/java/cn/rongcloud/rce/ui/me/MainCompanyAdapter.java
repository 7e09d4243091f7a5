/*
 * Shows one row per company for MainCompanyActivity. It marks the row whose id matches the staff's
 * company id as the main one. Every other row gets a tappable setting label. That label reports
 * the tapped company through Callback. updateMainCompany moves the new main company to the front
 * of the shared list and rebinds every row.
 */
package cn.rongcloud.rce.ui.me;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.List;

class MainCompanyAdapter extends RecyclerView.Adapter<MainCompanyAdapter.CompanyItemVH> {

	private StaffInfo staffInfo;
	private List<CompanyInfo> dataList;
	private Callback callback;

	MainCompanyAdapter(StaffInfo staffInfo, List<CompanyInfo> dataList, Callback callback) {
		this.staffInfo = staffInfo;
		this.dataList = dataList;
		this.callback = callback;
	}


	@Override
	public CompanyItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_main_company_list_item, parent, false);
		return new CompanyItemVH(view);
	}

	@Override
	public void onBindViewHolder(CompanyItemVH holder, int position) {
		final CompanyInfo companyInfo = dataList.get(position);
		holder.companyInfo = companyInfo;
		holder.companyNameTv.setText(companyInfo.getName());
		int textResId, textColor;
		// Compared against the live staffInfo on every bind, so rows update once the activity
		// changes its company id and rebinds.
		if (staffInfo.getCompanyId().equals(companyInfo.getId())) {
			textResId = R.string.rce_major_company;
			textColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.color_gray_text);
			// Rows are recycled, so the listener must be cleared here; otherwise a row that used
			// to be a non-main company would stay tappable.
			holder.settingTv.setOnClickListener(null);
		} else {
			textResId = R.string.rce_set_major_company;
			textColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.color_primary);
			holder.settingTv.setOnClickListener(holder.onClickListener);
		}
		holder.settingTv.setText(textResId);
		holder.settingTv.setTextColor(textColor);
		// The holder reads companyInfo and callback when clicked, so assigning them at bind time
		// makes a recycled row report its current company.
		holder.callback = callback;
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	/**
	 * Uses the same list object the activity passed in, so reordering here also reorders the
	 * activity's list.
	 */
	public void updateMainCompany(String newMainCompanyId) {
		int index = 0;
		for (int i = 0; i < dataList.size(); i++) {
			if (newMainCompanyId.equals(dataList.get(i).getId())) {
				index = i;
				break;
			}
		}
		// Index 0 means either the id is already first or it was not found; neither case moves a
		// row or notifies.
		if (index != 0) {
			CompanyInfo companyInfo = dataList.remove(index);
			dataList.add(0, companyInfo);
			notifyDataSetChanged();
		}
	}

	static class CompanyItemVH extends RecyclerView.ViewHolder {

		TextView companyNameTv, settingTv;

		CompanyInfo companyInfo;
		Callback callback;

		CompanyItemVH(View itemView) {
			super(itemView);
			companyNameTv = (TextView) itemView.findViewById(R.id.company_name_tv);
			settingTv = (TextView) itemView.findViewById(R.id.setting_tv);
		}

		/**
		 * Created once per holder and shared across binds; it reads the holder's fields at click
		 * time rather than capturing them.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onSettingClick(companyInfo);
			}
		};
	}

	public interface Callback {

		void onSettingClick(CompanyInfo companyInfo);
	}
}
