/*
 * A callback that receives a sub-company's id and name when its item is clicked.
 */
package cn.rongcloud.rce.ui.contactx.common;

public interface OnSubCompanyItemClickListener {

    void onSubCompanyItemClick(String companyId, String companyName);

}
