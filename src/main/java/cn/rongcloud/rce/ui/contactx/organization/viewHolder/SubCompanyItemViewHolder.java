/*
 * Shows one sub-company row with a portrait, name and member count fetched through CompanyTask by
 * the bound item's id, and reports taps with the company's id and name. update() stores the bound
 * item and clears the cached company before requesting. The callback applies a reply only if the
 * holder still refers to the same item object, so replies for a recycled row's earlier item are
 * dropped.
 */
package cn.rongcloud.rce.ui.contactx.organization.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.ui.contactx.common.OnSubCompanyItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;

public class SubCompanyItemViewHolder extends BaseItemViewHolder<BaseOrgMemberInfo> implements View.OnClickListener {
    protected AsyncImageView portrait;
    protected TextView name;
    protected TextView desc;
    private CompanyInfo company;
    /**
     * Compared by reference, not by id, so binding the same instance again still accepts a reply
     * from the earlier request.
     */
    private BaseOrgMemberInfo boundItem;
    private OnSubCompanyItemClickListener onSubCompanyItemClickListener;

    public SubCompanyItemViewHolder(View itemView) {
        super(itemView);

        portrait = (AsyncImageView) itemView.findViewById(R.id.company_portrait);
        name = (TextView) itemView.findViewById(R.id.company_name);
        desc = (TextView) itemView.findViewById(R.id.company_desc);
        itemView.setOnClickListener(this);
    }

    public void setOnSubCompanyItemClickListener(OnSubCompanyItemClickListener onSubCompanyItemClickListener) {
        this.onSubCompanyItemClickListener = onSubCompanyItemClickListener;
    }

    @Override
    public void update(final BaseOrgMemberInfo data) {
        boundItem = data;
        // Cleared so taps are ignored while the lookup for the new item is outstanding.
        company = null;
        CompanyTask.getInstance().getCompanyInfo(data.getId(), new SimpleResultCallback<CompanyInfo>() {
            @Override
            public void onSuccessOnUiThread(CompanyInfo companyInfo) {
                if (boundItem != data) {
                    return;
                }
                company = companyInfo;
                // The URL is passed through unchecked; rce_ic_my_organize is the image used as the
                // fallback.
                portrait.setAvatar(companyInfo.getPortraitUrl(), R.drawable.rce_ic_my_organize);
                name.setText(companyInfo.getName());
                // Same singular or plural choice as for departments: 0 or 1 uses rce_member_count,
                // anything larger the plural string, with the count as the format argument.
                if(companyInfo.getMemberCount() == 0 || companyInfo.getMemberCount() == 1) {
                    desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count), companyInfo.getMemberCount()));
                } else {
                    desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), companyInfo.getMemberCount()));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // company is set only in the lookup callback, so clicks are ignored until the lookup for the
        // bound item succeeds.
        if (onSubCompanyItemClickListener != null && company != null) {
            onSubCompanyItemClickListener.onSubCompanyItemClick(company.getId(), company.getName());
        }
    }
}
