/*
 * Feeds a phone-state broadcast to RceReceiver and creates PhoneListenerService, then rings the
 * phone through Robolectric's TelephonyManager shadow. Without overlay permission no card appears,
 * and with permission a number that matches no card shows none either. The staff member's number
 * shows a card with name, company and duty, and going off-hook removes it. Between rings the state
 * goes back to idle, so each ring is a fresh change. cards() finds the cards among the window
 * manager's root views.
 */
package cn.rongcloud.rce.ui.incomingcall;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.chat.InChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone call rings while 张三 is signed in: the listener the phone-state receiver's service registers shows a staff caller's card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PhoneStateTest extends InChat {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    @After
    public void hangUp() {
        // Puts the call state back to idle and withdraws overlay permission, so no ringing call or
        // permission carries over into another test.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        ShadowSettings.setCanDrawOverlays(false);
    }

    @Test
    public void staffCallerShowsCardOnlyWithOverlayAllowed() throws Exception {
        new RceReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Robolectric.buildService(PhoneListenerService.class).create();

        // Not allowed to draw over other apps: no card.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
        // With nothing to wait for in a negative case, the test sleeps 300 ms for background work
        // to finish, then runs the main looper before checking that no card exists.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(cards().isEmpty());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(cards().isEmpty());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
        // A card is built only after the caller is looked up, so the test polls for it.
        waitUntil(() -> cards().size() == 1);
        View card = cards().get(0);
        assertEquals("李四", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // The company row becomes visible later than the name, so it is polled for separately.
        waitUntil(() -> card.findViewById(R.id.company_item).getVisibility() == View.VISIBLE);
        assertEquals("云帆科技", ((TextView) card.findViewById(R.id.company_detail)).getText().toString());
        assertEquals("组长", ((TextView) card.findViewById(R.id.duty)).getText().toString());

        // Answering the call (off-hook) must remove the card.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800000003");
        ShadowLooper.idleMainLooper();
        assertTrue(cards().isEmpty());
    }

    /** The cards in the window manager's windows. */
    private static List<View> cards() {
        // WindowManagerGlobal is reached by reflection: getInstance gives the singleton, and its
        // mViews field lists the root views of all windows. Any root containing an iv_close view
        // counts as a card.
        List<View> cards = new ArrayList<>();
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(PhoneStateTest.class.getClassLoader(),
                "android.view.WindowManagerGlobal"), "getInstance");
        for (View root : ReflectionHelpers.<List<View>>getField(windows, "mViews")) {
            if (root.findViewById(R.id.iv_close) != null) {
                cards.add(root);
            }
        }
        return cards;
    }
}
