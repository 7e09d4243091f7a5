/*
 * Supplies the title and portrait of private conversation rows from the staff records stored on
 * the device. It falls back to the kit when no record is found.
 */
package cn.rongcloud.rce.ui.chat.provider;

import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.widget.provider.PrivateConversationProvider;

/**
 * 会话列表中的单聊: named and pictured from the staff kept on the device (the alias before the
 * name), the file transfer robot under its own name. Others fall back to the kit's user cache.
 */
@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateChatItemProvider extends PrivateConversationProvider {

    @Override
    public String getTitle(String targetId) {
        // The robot check comes first, so its name wins even if a staff record exists for that id;
        // the portrait has no such case.
        if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            return RongContext.getInstance().getString(R.string.rce_file_transfer);
        }
        // A synchronous read from the local store; a target with no stored record gets the kit's
        // own title.
        StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(targetId);
        if (staffInfo == null) {
            return super.getTitle(targetId);
        }
        return TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(targetId);
        if (staffInfo == null) {
            return super.getPortraitUri(targetId);
        }
        // With no portrait URL, a default avatar is generated from the staff record. A null result
        // gives a null Uri instead of parsing null.
        String portrait = TextUtils.isEmpty(staffInfo.getPortraitUrl())
                ? DefaultPortraitGenerate.generateDefaultAvatar(staffInfo) : staffInfo.getPortraitUrl();
        return portrait == null ? null : Uri.parse(portrait);
    }
}
