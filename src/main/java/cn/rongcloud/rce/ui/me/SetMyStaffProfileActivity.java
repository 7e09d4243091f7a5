/*
 * Adds the staff-only detail rows beneath the base profile: the department name from staffInfo,
 * and the company name looked up in the local database by company id.
 */
package cn.rongcloud.rce.ui.me;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.ui.widget.ListItemTextView;

/**
 * 员工的个人信息: the base profile rows, with the staff member's department and company.
 */
public class SetMyStaffProfileActivity extends SetMyBaseProfileActivity {

    @Override
    protected void initDetailInfo() {
        super.initDetailInfo();
        // With attachToRoot true, inflate returns detailInfoLayout itself, so view is the parent
        // and the lookups below search inside it.
        View view = LayoutInflater.from(this).inflate(R.layout.rce_layout_my_profile_detail, detailInfoLayout, true);
        if (staffInfo != null) {
            ((TextView) view.findViewById(R.id.tv_department_name)).setText(staffInfo.getDepartmentName());
            CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(staffInfo.getCompanyId());
            // This is null when the company is not stored locally, and the enterprise row then
            // keeps its layout default.
            if (companyInfo != null) {
                ((ListItemTextView) view.findViewById(R.id.liv_enterprise_name)).setDetail(companyInfo.getName());
            }
        }
        displayViewByStaffInfo(staffInfo, view);
    }
}
