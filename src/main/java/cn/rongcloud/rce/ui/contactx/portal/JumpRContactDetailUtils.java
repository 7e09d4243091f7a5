/*
 * Opens a contact-detail screen for a staff member through an ARouter path. It fetches the staff
 * info asynchronously and reads the account from extra3. It then navigates with that account and
 * the staff id in a bundle. On failure it shows the error code in a short toast.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.os.Bundle;

import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.review.utils.ToastUtils;

public class JumpRContactDetailUtils {

    public static void JumpRContactDetail(final String staffId){
        UserTask.getInstance().getStaffInfo(staffId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo result) {
                String lxAccount=result.getExtra3();
                // Without an extra3 account, no screen is opened and no message is shown.
                if (lxAccount==null){
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("key_lx_account", lxAccount);
                bundle.putString("staffId", staffId);
                // Navigation runs inside the success callback on the UI thread, after the staff
                // info has arrived.
                ARouter.getInstance()
                        .build("/RContact/contactDetailActivity")
                        .with(bundle)
                        .navigation();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode rce) {
                super.onFailOnUiThread(rce);
                ToastUtils.showShort(rce.toString());
            }
        });
    }
}
