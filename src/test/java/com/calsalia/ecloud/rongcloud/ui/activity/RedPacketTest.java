/*
 * Tests a group 龙币 from end to end. zhangsan's send screen rejects a malformed amount and a zero
 * count, then sends 10 split among 3 and returns the new id. lisi then signs in, reloads the API
 * configuration so the detail URL can be built, opens the packet once and finds the detail page
 * counting one share out of three. A second open shows the already-taken toast.
 */
package com.calsalia.ecloud.rongcloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calsalia.ecloud.rongcloud.R;
import com.calsalia.modulebase.business.apiconfiguration.ApiConfigurationManager;
import com.calsalia.modulebase.business.apiconfiguration.ApiGetUtil;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.WithStandInServer;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 龙币 in the group 技术部: zhangsan sends one split among 3 (the screen refuses bad input), lisi grabs a share once. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends WithStandInServer {

    private void signIn(String account, String id) {
        // The saved token JSON names the account and carries a token the server issued for the
        // given user id, with an empty refresh token.
        UserInfoManager.saveToken("{\"lxAccount\":\"" + account + "\",\"token\":\"" + server.issueToken(id) + "\",\"refreshToken\":\"\"}");
    }

    @Test
    public void sendsAGroupPacketAndAMemberGrabsOneShare() throws Exception {
        signIn("zhangsan", "s002");
        // conversationType 1, target g1, with 8 members in the group.
        Intent send = new Intent().putExtra("conversationType", 1).putExtra("targetId", "g1").putExtra("groupMemberLisCount", 8);
        RedPacketSendActivity screen = Robolectric.buildActivity(RedPacketSendActivity.class, send).setup().get();
        EditText money = screen.findViewById(R.id.et_red_packet_group_num);
        EditText count = screen.findViewById(R.id.et_red_packet_group_count);
        money.setText("12.34");
        // The amount field rejects "12.34", so it stays empty and the next submit asks for an
        // amount.
        assertEquals("", money.getText().toString());
        // Before each submit the looper is advanced 1100 ms, so the clicks fall more than a second
        // apart.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.tv_red_packet_group_submit).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        money.setText("10");
        // An amount of 10 with a count of 0 is refused with the count prompt.
        count.setText("0");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.tv_red_packet_group_submit).performClick();
        assertEquals("请输入个数", ShadowToast.getTextOfLatestToast());
        count.setText("3");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.tv_red_packet_group_submit).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The id of the sent packet comes back in the result intent.
        String id = shadowOf(screen).getResultIntent().getStringExtra("redPacketId");

        signIn("lisi", "s003");
        // Reloaded after signing in as lisi; the wait below holds until the detail URL for the id
        // is known.
        ApiConfigurationManager.getInstance().loadConfiguration();
        waitUntil(() -> !ApiGetUtil.getRedPacketDetail(id).isEmpty());
        Intent open = new Intent().putExtra("redPacketId", id).putExtra("isCanOpen", true).putExtra("redPacketContent", "发版顺利");
        RedPacketOpenActivity grab = Robolectric.buildActivity(RedPacketOpenActivity.class, open).setup().get();
        grab.findViewById(R.id.iv_red_packet_open_submit).performClick();
        waitUntil(grab::isFinishing);
        assertTrue(ApiGetUtil.getRedPacketDetail(id).endsWith("/longchat/redpacket/detail?issueId=" + id));
        // The configured host prefix is swapped for the server address in the ecloud.server
        // property before fetching the detail page, which must report 1 of 3 taken.
        assertTrue(get(ApiGetUtil.getRedPacketDetail(id).replace("https://im.example:20001", System.getProperty("ecloud.server")), null)
                .contains("已领取1/3"));

        RedPacketOpenActivity again = Robolectric.buildActivity(RedPacketOpenActivity.class, open).setup().get();
        again.findViewById(R.id.iv_red_packet_open_submit).performClick();
        waitUntil(() -> {
            // The toast is posted to the main looper, so each poll runs it first.
            ShadowLooper.idleMainLooper();
            return "你已经领过这个龙币了".equals(ShadowToast.getTextOfLatestToast());
        });
    }
}
