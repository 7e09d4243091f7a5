/*
 * Adds a start-meeting entry to the conversation extension panel. A click reads the stored account
 * code and the current login token, and builds a meeting web page address carrying both plus the
 * conversation's target id as the chat id. It opens that address through the ARouter browser
 * route, and any exception while building or routing is printed and swallowed.
 */
package cn.rongcloud.rce.provider.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cn.rongcloud.rce.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class MeetingPlugin implements IPluginModule {
    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.lx_chat_plugin_meeting);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // 会话 Id
        String targetId = extension.getTargetId();
        meeting(targetId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 发起会议
     */
    private void meeting(String targetId) {
        try {
            String userNum = SPUtil.getInstance("sp_name_long_for").getString("LX_ACCOUNT","LONG_FOR");
            // The token is read at click time, so the page receives whatever token UserInfoManager
            // holds at that moment.
            String url = "https://meeting.example:8443/web/src/view/meet/m_hy_fq.html?TARGET_NEW=1&VIEWSHOW_NOHEAD=1&token="+ UserInfoManager.getTokenBean().getToken()+"&usercode="+userNum+"&chatId="+targetId;
            ARouter.getInstance()
                    .build("/web/browserActivity")
                    .withString("url", url)
                    .navigation();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String obtainTitle(Context context) {
        return "发起会议";
    }
}
