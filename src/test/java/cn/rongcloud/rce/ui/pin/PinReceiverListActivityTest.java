/*
 * Drives the receiver list of an outgoing pin through one sequence. It opens the list with ids
 * s003 and s004, waits until both names render, deletes the second row and then asks for a new
 * pick. The pick request must carry only the remaining id as pre-checked. A simulated OK result
 * with s002, s005 and s006 then replaces the list, and back must hand on two receivers. The names
 * helper reads each adapter row's title view, so the list never has to be laid out.
 */
package cn.rongcloud.rce.ui.pin;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.PinTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.chat.InChat;
import cn.rongcloud.rce.ui.picker.BasePickActivity;

import static org.junit.Assert.assertEquals;

/** A DING's receivers: listed by name; one deleted; a new pick (with the sender himself in it) replaces them; back hands them on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PinReceiverListActivityTest extends InChat {
    @Test
    public void listsRemovesAndRepicksReceivers() throws Exception {
        // These extras give the screen its starting receivers and its pin direction. Without
        // "receiver_id_list" there would be nothing to list or delete.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinReceiverListActivity.class)
                .putStringArrayListExtra("receiver_id_list", new ArrayList<>(Arrays.asList("s003", "s004")))
                .putExtra("pinType", PinTask.PinMessageType.OUTGOING.getValue());
        ActivityController<PinReceiverListActivity> controller = Robolectric.buildActivity(PinReceiverListActivity.class, intent).setup();
        PinReceiverListActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.rce_list);
        waitUntil(() -> names(list).equals(Arrays.asList("李四", "王五")));
        // Row 1 is inflated afresh through the adapter, and clicking its delete view removes s004,
        // so a single name stays.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rce_delete).performClick();
        assertEquals(Arrays.asList("李四"), names(list));

        screen.onOptionClick();
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PinAddMemberSelectActivity.class.getName(), pick.getComponent().getClassName());
        // Only s003 is still listed, so it is the one id handed to the picker as pre-checked.
        assertEquals(Arrays.asList("s003"), pick.getStringArrayListExtra(BasePickActivity.INITIAL_CHECKED_IDS));
        ArrayList<StaffInfo> picked = new ArrayList<>();
        for (String id : new String[]{"s002", "s005", "s006"}) {
            StaffInfo staff = new StaffInfo();
            staff.setId(id);
            staff.setName(id.equals("s002") ? "张三" : id.equals("s005") ? "赵六" : "孙七");
            picked.add(staff);
        }
        // The request intent only names the picker class, and receiveResult pairs it with the
        // start made by onOptionClick.
        Shadows.shadowOf(screen).receiveResult(new Intent(screen, PinAddMemberSelectActivity.class), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedContacts", picked));
        // Three staff are picked but only two names show, s006 first and then s005, and s002 is
        // absent here as well as from the result below.
        assertEquals(Arrays.asList("孙七", "赵六"), names(list));
        screen.onBackPressed();
        List<StaffInfo> result = Shadows.shadowOf(screen).getResultIntent().getParcelableArrayListExtra("selectedContacts");
        assertEquals(2, result.size());
        controller.pause().stop().destroy();
    }

    /**
     * Calls getView with no convertView for each position, so titles can be read without layout.
     * An empty adapter gives an empty list.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rce_title)).getText().toString());
        }
        return names;
    }
}
