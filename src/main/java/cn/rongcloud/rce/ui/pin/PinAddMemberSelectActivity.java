/*
 * Turns the confirmed staff ids into StaffInfo objects and returns them to the caller as the
 * activity result.
 */
package cn.rongcloud.rce.ui.pin;

import android.content.Intent;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.picker.portal.ContactMultiPickActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the receivers of a DING. The picked staff come back under "selectedContacts".
 */
public class PinAddMemberSelectActivity extends ContactMultiPickActivity {

    @Override
    protected void onClickConfirmButton(List<String> checkedStaffIds) {
        // The lookup is asynchronous. The result is set and the screen closed only on success, so
        // on failure the picker stays open. The list is copied into an ArrayList because the
        // Intent extra needs that type.
        UserTask.getInstance().getStaffInfoList(checkedStaffIds, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfoList) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedContacts", new ArrayList<>(staffInfoList));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
