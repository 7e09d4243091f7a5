package cn.rongcloud.rce.ui.me;

import android.view.LayoutInflater;
import android.view.View;

import cn.rongcloud.rce.R;

/**
 * 访客的个人信息: the base profile rows only (a visitor has no department, superior or company).
 */
public class SetMyVisitorProfileActivity extends SetMyBaseProfileActivity {

    @Override
    protected void initDetailInfo() {
        super.initDetailInfo();
        View view = LayoutInflater.from(this).inflate(R.layout.rce_layout_my_profile_detail, detailInfoLayout, true);
        displayViewByStaffInfo(staffInfo, view);
    }
}
