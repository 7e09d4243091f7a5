/*
 * Lets the user pick one staff contact as a card. Clicking a staff entry fetches that person's
 * info asynchronously, packs the user id, name and portrait into a UserInfo, and hands it back to
 * the caller as an OK result under Const.CONTACT.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.net.Uri;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.picker.portal.ContactSinglePickActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.model.UserInfo;

public class ContactCardSinglePickActivity extends ContactSinglePickActivity {
    @Override
    public void onStaffItemClick(final String id){
        UserTask.getInstance().getStaffInfo(id, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                UserInfo selectedUser = new UserInfo(staffInfo.getUserId(), staffInfo.getName(), Uri.parse(staffInfo.getPortraitUrl()));
                Intent intent = new Intent();
                intent.putExtra(Const.CONTACT, selectedUser);
                // setResult has to come before finish so the caller receives the chosen contact
                // along with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
