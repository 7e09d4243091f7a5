/*
 * Adds a chat-history entry to the conversation extension panel that opens a web record page for
 * the current private or group chat. obtainDrawable and obtainTitle store the Context they
 * receive, and both history paths later use it, falling back to the application instance if
 * neither has run. A private chat first loads the peer's staff info asynchronously and uses its
 * extra3 value as the destination code, while a group chat passes the target id directly. Either
 * way the page address is prefixed with the in-app browser scheme and handed to SchemeUtil, and
 * any exception is printed and swallowed.
 */
package cn.rongcloud.rce.provider.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.router.SchemeUtil;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class ChatHistoryPlugin implements IPluginModule {
    /**
     * Set by obtainDrawable or obtainTitle, so a later click can open the browser without being
     * given a Context.
     */
    private Context mContext;
    /**
     * The built page address is appended after this prefix as is, with no encoding.
     */
    private static final String SCHEMA_BROWSER = "lflx://browser?url=";
    @Override
    public Drawable obtainDrawable(Context context) {
        mContext = context;
        return ContextCompat.getDrawable(context, R.drawable.lx_chat_plugin_history);
    }

    @Override
    public String obtainTitle(Context context) {
        mContext = context;
        return "2.0聊天记录";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // 消息会话类型，分为 2 种：单聊，群聊
        Conversation.ConversationType conversationType = extension.getConversationType();
        // 会话 Id
        String targetId = extension.getTargetId();
        // Conversation types other than private and group fall through and open nothing.
        if (conversationType == Conversation.ConversationType.PRIVATE) { //单聊
            getPrivateChatHistory(targetId);
        } else if (conversationType == Conversation.ConversationType.GROUP) { // 群聊
            getGroupChatHistory(targetId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void getPrivateChatHistory(String targetId) {
        UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                // The destination code comes from the peer's staff record, while the current
                // user's code comes from the stored LX_ACCOUNT value.
                String destUserCode = staffInfo.getExtra3();
                try {
                    String url = "https://portal.example:20003/#/record?usercode=" + SPUtil.getInstance("sp_name_long_for").getString("LX_ACCOUNT","LONG_FOR")+""
                            +"&destusercode="+destUserCode;
                    url = SCHEMA_BROWSER + url;
                    Context context = mContext != null ? mContext : BaseApplication.getInstance();
                    SchemeUtil.openCommonURI(context, url, true);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    private void getGroupChatHistory(String targetId) {
        try {
            String url = "https://portal.example:20003/#/record?usercode=" + SPUtil.getInstance("sp_name_long_for").getString("LX_ACCOUNT","LONG_FOR")+""
                    +"&groupId="+targetId;
            url = SCHEMA_BROWSER + url;
            Context context = mContext != null ? mContext : BaseApplication.getInstance();
            SchemeUtil.openCommonURI(context, url, true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
