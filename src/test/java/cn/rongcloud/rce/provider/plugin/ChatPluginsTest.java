/*
 * Opens the group chat g1 and inspects the extension bar's plugin list. The titles are gathered to
 * check that the card plugin is listed exactly once, and the history and meeting plugins are
 * clicked directly to read the url extra of the page each one starts. Robolectric's
 * started-activity queue is consumed in order, so each read gets the intent from the click just
 * before it.
 */
package cn.rongcloud.rce.provider.plugin;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.calsalia.basiclib.base.ActivityManager;
import com.calsalia.basiclib.base.BaseApplication;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.chat.ChatActivity;
import cn.rongcloud.rce.ui.chat.InChat;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat's plugin board (the card once) and what the chat history and meeting plugins open for the group chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChatPluginsTest extends InChat {
    @Test
    public void boardOffersEachPluginOnceAndHistoryAndMeetingOpenTheirPages() throws Exception {
        // ARouter keeps the application of the JVM's first test: it starts afresh on this one's.
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ARouter.init(RuntimeEnvironment.getApplication());
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("rong://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/conversation/group?targetId=g1&title=技术部"))).setup();
        ChatActivity chat = controller.get();
        RongExtension extension = (RongExtension) chat.findViewById(R.id.rc_extension);
        Fragment fragment = chat.getSupportFragmentManager().getFragments().get(0);
        List<String> titles = new ArrayList<>();
        IPluginModule history = null;
        IPluginModule meeting = null;
        // If a plugin type appears more than once, history or meeting keeps the last instance; the
        // titles list keeps every entry so duplicates can be counted.
        for (IPluginModule plugin : extension.getPluginModules()) {
            titles.add(plugin.obtainTitle(chat));
            history = plugin instanceof ChatHistoryPlugin ? plugin : history;
            meeting = plugin instanceof MeetingPlugin ? plugin : meeting;
        }
        // The whole title list is the failure message, so a duplicate card plugin shows up
        // alongside the other titles.
        assertEquals(titles.toString(), 1, Collections.frequency(titles, "个人名片"));

        // The chat is pushed onto the app's activity stack only around the history click and
        // popped right after, leaving the stack as it was for the meeting click.
        ActivityManager.getActivityManager().pushActivity(chat);
        history.onClick(fragment, extension);
        ActivityManager.getActivityManager().popActivity(chat);
        String page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
        // The history page carries the user code and the group id g1 as query parameters.
        assertTrue(page, page.startsWith("https://portal.example:20003/#/record?usercode=") && page.contains("&groupId=g1"));

        meeting.onClick(fragment, extension);
        String meetingPage = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
        // The meeting page's url ends with the group id as its chatId.
        assertTrue(meetingPage, meetingPage.endsWith("&chatId=g1"));
        controller.pause().stop().destroy();
    }
}
