/*
 * Picks contacts and acts on the choice in one of two modes, chosen by whether the intent carries
 * a "selectedType" extra. Without it, confirming adds the current user to the selection and
 * creates a chat: two members open a private chat with the other person, and more members open
 * SetGroupInfoActivity for a result, after which the new group conversation is started. With it,
 * the selected ids go straight back to the caller as the result. The over-limit toast also depends
 * on the mode.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.picker.portal.ContactMultiPickActivity;
import cn.rongcloud.rce.ui.utils.Const;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 选择一组人，创建群
 */
public class CreateGroupActivity extends ContactMultiPickActivity {
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT = null;

    static {
        initJoinPoints();
    }

    // Join point for the onCreate aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("CreateGroupActivity.java", CreateGroupActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.group.CreateGroupActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 33);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPickStaffOverMaxLimit(int maxSelected) {
        // Group-creation mode shows the formatted member limit; the selection mode shows a fixed
        // message instead.
        if (TextUtils.isEmpty(getIntent().getStringExtra("selectedType"))) {
            // 999 显示为 1000
            if (maxSelected == 999) {
                maxSelected++;
            }
            Toast.makeText(this, String.format(getString(R.string.rce_group_member_maximum), maxSelected), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "超过最大可选人数", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onClickConfirmButton(List<String> selectedIds) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("selectedType"))) {
            ArrayList<String> selectList = new ArrayList<>();
            selectList.addAll(selectedIds);
            // The current user is added only if absent, so picking one other person gives 2
            // members and a private chat, and picking two others gives 3 and the group info page.
            if (!selectList.contains(IMTask.IMKitApi.getCurrentUserId())) {
                selectList.add(IMTask.IMKitApi.getCurrentUserId());
            }

            createGroup(selectList);
        } else {
            ArrayList<String> selectList = new ArrayList<>();
            selectList.addAll(selectedIds);
            Intent data = getIntent();
            // The launching intent is reused as the result, so its original extras go back along
            // with "selectedIds".
            data.putStringArrayListExtra("selectedIds", selectList);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IntentRequestCode.CHAT_GROUP_CREATE:
                    //设置群信息页创建并发起群聊成功
                    String groupId = data.getStringExtra(Const.TARGET_ID);
                    String groupName = data.getStringExtra(Const.NAME);
                    RongIM.getInstance().startConversation(CreateGroupActivity.this, Conversation.ConversationType.GROUP, groupId, groupName);
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, leaving the newly started conversation.
                    finishAffinity();
                    this.finish();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void createGroup(ArrayList<String> groupMembers) {
        // A null list or a list of at most one member, such as the current user alone, does
        // nothing.
        if (groupMembers == null || groupMembers.size() <= 1) {
            return;
        }

        if (groupMembers.size() == 2) {
            // Picks whichever of the two members is not the cached current staff user, so the
            // order of the two ids does not matter.
            String staffId = groupMembers.get(0);
            if (staffId.equals(CacheTask.getInstance().getMyStaffInfo().getUserId())) {
                staffId = groupMembers.get(1);
            }
            UserTask.getInstance().getStaffInfo(staffId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo result) {
                    // The alias is preferred over the name for the chat title when it is
                    // non-empty.
                    String title = !TextUtils.isEmpty(result.getAlias()) ? result.getAlias() : result.getName();
                    IMTask.IMKitApi.startPrivateChat(CreateGroupActivity.this, result.getUserId(), title);
                    finish();
                }
            });
        } else {
            Intent intent = new Intent(this, SetGroupInfoActivity.class);
            intent.putStringArrayListExtra("groupMembers", groupMembers);
            // The request code matches the CHAT_GROUP_CREATE case in onActivityResult.
            startActivityForResult(intent, IntentRequestCode.CHAT_GROUP_CREATE);
        }
    }
}
