/*
 * Adds a red-packet entry that opens the send screen through ARouter for a result. It passes the
 * conversation type as 0 for private and 1 for group, plus the target id. A group chat first loads
 * the member list asynchronously and adds its size, so the screen opens only after that callback
 * runs; other conversation types open nothing. The result goes to the fragment's activity under
 * RED_PACKET_REQUEST_CODE, since this plugin's own onActivityResult is empty.
 */
package cn.rongcloud.rce.provider.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;

import com.alibaba.android.arouter.launcher.ARouter;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class RedPacketPlugin implements IPluginModule {
    /**
     * Used as the request code for every navigation to the send screen, so a result handler can
     * tell this result apart from others.
     */
    public static int RED_PACKET_REQUEST_CODE = 808;
    @Override
    public Drawable obtainDrawable(Context context) {

        return ContextCompat.getDrawable(context, R.drawable.lx_chat_plugin_red_packet);
    }

    @Override
    public void onClick(final Fragment currentFragment, RongExtension extension) {
        // 会话 Id
        String targetId = extension.getTargetId();

        // 消息会话类型，分为 2 种：单聊，群聊
        Conversation.ConversationType conversationType = extension.getConversationType();

        // Final so the group callback can add the member count to this same bundle after onClick
        // has returned.
        final Bundle bundle = new Bundle();
        if (conversationType == Conversation.ConversationType.PRIVATE) { //单聊
            bundle.putInt("conversationType", 0);
            bundle.putString("targetId", targetId);
            ARouter.getInstance().build("/message/redPacketSendActivity")
                    .with(bundle)
                    .navigation(currentFragment.getActivity(), RED_PACKET_REQUEST_CODE);
        } else if (conversationType == Conversation.ConversationType.GROUP) { // 群聊
            bundle.putInt("conversationType", 1);
            bundle.putString("targetId", targetId);

            GroupTask.getInstance().getGroupMemberList(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {

                @Override
                public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfos) {
                    // A null list leaves groupMemberLisCount unset, but navigation still happens.
                    if(groupMemberInfos != null) {
                        bundle.putInt("groupMemberLisCount", groupMemberInfos.size());
                    }
                    ARouter.getInstance().build("/message/redPacketSendActivity")
                            .with(bundle)
                            .navigation(currentFragment.getActivity(), RED_PACKET_REQUEST_CODE);
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String obtainTitle(Context context) {
        return "龙币";
    }
}
