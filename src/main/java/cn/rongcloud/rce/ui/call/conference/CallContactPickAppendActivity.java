/*
 * Variant of the conference contact picker that, on confirm, returns the selection to its caller
 * instead of opening a call: the picked member ids are resolved to StaffInfo through UserTask, and
 * both the staff list and the phone contacts are set as the OK result before the activity
 * finishes.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.content.Intent;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

public class CallContactPickAppendActivity extends CallContactPickActivity {

    @Override
    protected void onClickConfirmButton(List<String> memberIds, final ArrayList<PhoneContact> phoneContacts) {
        UserTask.getInstance().getStaffInfoList(memberIds, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedPhoneContacts",phoneContacts);
                intent.putParcelableArrayListExtra("selectedContacts",new ArrayList<StaffInfo>(staffInfos));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
