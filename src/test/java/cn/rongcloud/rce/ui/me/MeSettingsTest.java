/*
 * Exercises the signed-in user's own settings screens under Robolectric, against the server object
 * that WithTasks provides. The screens covered are password change, the me tab and its home
 * badges, the debug screen's items, the main company choice, alias, app language, notification
 * quiet hours and version checks. Each test logs in, drives views by id with performClick, and
 * then lets background work finish. It does this either with waitUntil on a condition or with a
 * short sleep followed by idling the main looper, so posted callbacks run before assertions. Some
 * tests edit server.data inside a synchronized block to change what the server answers next.
 */
package cn.rongcloud.rce.ui.me;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.ecloud.Launch;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SettingTask;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.MainActivity;
import cn.rongcloud.rce.ui.setting.SetAliasActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.update.UpdateApp;
import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imkit.RongConfigurationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** zhangsan's own settings on the stand-in server: password, alias, language, quiet hours, versions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MeSettingsTest extends WithTasks {

    /**
     * Runs after every test: logging out and then idling the main looper runs the logout's posted
     * work, so no session carries into the next test.
     */
    @After
    public void tearDown() {
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fills the three password fields, taps the nav option and returns whatever text the prompt
     * view then shows. The prompt is cleared first, so an empty result means this attempt set no
     * message, rather than an old message left from an earlier try. The 300 ms sleep gives
     * off-thread work time to post back, and idling the main looper runs those posts before the
     * text is read.
     */
    private static String tryPassword(SetPasswordActivity screen, String old, String fresh, String again) throws Exception {
        TextView prompt = screen.findViewById(R.id.changePasswordToast);
        prompt.setText("");
        ((ClearWriteEditText) screen.findViewById(R.id.originPassword)).setText(old);
        ((ClearWriteEditText) screen.findViewById(R.id.newPassword)).setText(fresh);
        ((ClearWriteEditText) screen.findViewById(R.id.confirmPassword)).setText(again);
        screen.findViewById(R.id.tv_custom_nav_option).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return prompt.getText().toString();
    }

    @Test
    public void changePasswordChecksTheFormAndTheOldPassword() throws Exception {
        login("zhangsan", "zs123456");
        SetPasswordActivity screen = Robolectric.setupActivity(SetPasswordActivity.class);
        // An empty old password is refused with the empty-field message, and a confirmation
        // differing in one character is refused with the not-equal message.
        assertEquals(screen.getString(R.string.rce_change_password_empty), tryPassword(screen, "", "zs654321", "zs654321"));
        assertEquals(screen.getString(R.string.rce_change_password_not_equal), tryPassword(screen, "zs123456", "zs654321", "zs654322"));
        String wrong = screen.getString(R.string.rce_original_password_error);
        // A wrong old password is only known after the server answers, so the condition itself
        // submits the form; each time it is evaluated, the form is sent again until the error text
        // appears.
        waitUntil(() -> wrong.equals(tryPassword(screen, "zs000000", "zs654321", "zs654321")));
        // With the right old password, the prompt stays empty, meaning no error was set.
        assertEquals("", tryPassword(screen, "zs123456", "zs654321", "zs654321"));
        logout();
        // After logout, the old password must now fail; the last recorded event carries the
        // "fail:" prefix.
        tryLogin("zhangsan", "zs123456");
        assertTrue(events.get(events.size() - 1).startsWith("fail:"));
        // Logging in with the new password shows the change was stored on the server.
        login("zhangsan", "zs654321");
    }

    @Test
    public void meTabShowsMeAndOpensMyProfileAndSettings() throws Exception {
        login("zhangsan", "zs123456");
        // The host is told by its "fragment" extra which fragment class to show alone; the
        // controller is kept so the activity can be taken through its end states at the end of the
        // test.
        ActivityController<Launch.FragmentHost> controller = Robolectric.buildActivity(Launch.FragmentHost.class,
                new Intent().putExtra("fragment", MeFragment.class.getName())).setup();
        Launch.FragmentHost host = controller.get();
        assertEquals("张三", ((TextView) host.findViewById(R.id.tv_user_name)).getText().toString());
        host.findViewById(R.id.ll_set_user_info).performClick();
        // getNextStartedActivity takes the intent the click started, so each click is checked
        // against the screen it opened.
        assertEquals(SetMyStaffProfileActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.liv_me_setting).performClick();
        assertEquals(SettingActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Its MeFragment stays on the event bus until destroyed.
        controller.pause().stop().destroy();
    }

    @Test
    public void homeShowsANewVersionAndTheMomentsCountOnTheMeTab() throws Exception {
        login("zhangsan", "zs123456");
        // Replacing the first entry of app_versions with 1.2.0 makes the server offer a version
        // above the app's 1.1.0, seen on the debug screen below; the lock is held because the
        // server reads the same data from its own threads.
        JsonObject newer = new JsonObject();
        newer.addProperty("version_name", "1.2.0");
        synchronized (server.data) {
            server.data.getAsJsonArray("app_versions").set(0, newer);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // The version dot appears only once the check against the server has returned, hence the
        // wait.
        waitUntil(() -> home.findViewById(R.id.iv_me_version_dot).getVisibility() == View.VISIBLE);
        // An unread-count event of 2 must update both the me tab badge and the moments reminder.
        EventBus.getDefault().post(new Event.UnReadMsgCountChangedEvent("0", 2));
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_me_unread)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_moment_remind)).getText().toString());
        // A count of 0 hides the me tab badge rather than showing "0".
        EventBus.getDefault().post(new Event.UnReadMsgCountChangedEvent("0", 0));
        assertEquals(View.GONE, home.findViewById(R.id.tv_me_unread).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void debugScreenShowsTheAppVersionAndTheServer() throws Exception {
        login("zhangsan", "zs123456");
        DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
        RecyclerView list = debug.findViewById(R.id.list);
        // For each of the two titles, the matching row is clicked; the dialog it opens must end
        // with the app version and build number, or with the server's API path.
        for (String item : new String[]{"应用版本", "服务端版本"}) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (item.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                    list.getChildAt(i).performClick();
                }
            }
            // The dialog is shown through a main-looper post, so the looper is idled before the
            // latest dialog is read.
            ShadowLooper.idleMainLooper();
            TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.rce_information_content);
            // The content text is the assertion message, so a failure shows what the dialog
            // actually held.
            assertTrue(content.getText().toString(), content.getText().toString().endsWith(item.equals("应用版本") ? "1.1.0 (110)" : "/api/"));
        }
    }

    @Test
    public void debugScreenExportsMyDatabase() throws Exception {
        // This test logs in with loginConnected, not login, before opening the debug screen.
        loginConnected("zhangsan", "zs123456");
        DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
        RecyclerView list = debug.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("数据库".equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        // The click on the database row must report, in a toast, that the rce_db database was
        // exported.
        assertTrue(ShadowToast.showedToast("数据库 rce_db 已导出"));
    }

    /**
     * The test user belongs to two companies. One view holder is created and bound first to
     * position 0 and then to 1, so its click acts on the second company. Confirming the prompt
     * must set company c5 both in the cached staff info and in the server's second staff record.
     */
    @Test
    public void mainCompanyIsChosenAmongMyCompanies() throws Exception {
        login("zhangsan", "zs123456");
        MainCompanyActivity screen = Robolectric.setupActivity(MainCompanyActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("云帆科技", ((TextView) row.itemView.findViewById(R.id.company_name_tv)).getText().toString());
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("云帆数据", ((TextView) row.itemView.findViewById(R.id.company_name_tv)).getText().toString());
        row.itemView.findViewById(R.id.setting_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rce_prompt_positive).performClick();
        waitUntil(() -> "c5".equals(CacheTask.getInstance().getMyStaffInfo().getCompanyId()));
        synchronized (server.data) {
            // The stored record is checked as text, for the JSON pair company_id c5.
            assertTrue(server.data.getAsJsonArray("staff").get(1).toString().contains("\"company_id\":\"c5\""));
        }
    }

    /**
     * Settings first shows the first company. The intent that the main-company row starts is used
     * to build the picker, and the second company is chosen there. Robolectric does not route a
     * result between activities built apart, so the picker's result code is handed back with
     * receiveResult. The detail must then name the second company.
     */
    @Test
    public void settingsShowsTheMainCompanyChosenOnItsReturn() throws Exception {
        login("zhangsan", "zs123456");
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        TextView company = settings.findViewById(R.id.liv_setting_main_company).findViewById(R.id.tv_detail);
        waitUntil(() -> "云帆科技".equals(company.getText().toString()));
        settings.findViewById(R.id.liv_setting_main_company).performClick();
        Intent asked = Shadows.shadowOf(settings).getNextStartedActivity();
        MainCompanyActivity screen = Robolectric.buildActivity(MainCompanyActivity.class, asked).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        waitUntil(() -> list.getAdapter() != null);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.setting_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rce_prompt_positive).performClick();
        waitUntil(() -> "c5".equals(CacheTask.getInstance().getMyStaffInfo().getCompanyId()));
        // After the cache shows c5, the sleep and looper idle let the picker set its result before
        // it is closed with Launch.back.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        Launch.back(screen);
        Shadows.shadowOf(settings).receiveResult(asked, Shadows.shadowOf(screen).getResultCode(), null);
        assertEquals("云帆数据", company.getText().toString());
    }

    /**
     * Sets an alias for another staff member, s003, through SetAliasActivity. The alias must be
     * readable back through UserTask and present in the server data, and no staff-changed notice
     * may reach the registered observer.
     */
    @Test
    public void aliasIsKeptByTheServerForTheViewer() throws Exception {
        login("zhangsan", "zs123456");
        List<String> heard = new ArrayList<>();
        UserTask.StaffChangedObserver me = staff -> heard.add(staff.getUserId());
        // The observer records the user id of every staff-changed notice; heard stays empty only
        // if none fired while the alias was saved.
        UserTask.getInstance().addStaffChangedObserverObserver(me);
        Intent intent = new Intent().putExtra(Const.USER_ID, "s003").putExtra(Const.USER_NAME, "李四");
        SetAliasActivity screen = Robolectric.buildActivity(SetAliasActivity.class, intent).setup().get();
        ((ClearWriteEditText) screen.findViewById(R.id.setAlias)).setText("老李");
        screen.findViewById(R.id.tv_custom_nav_option).performClick();
        waitUntil(screen::isFinishing);
        // lisi is handed to getStaffInfo as its callback, and await gives the delivered staff
        // info.
        Result<StaffInfo> lisi = new Result<>();
        UserTask.getInstance().getStaffInfo("s003", lisi);
        assertEquals("老李", lisi.await().value.getAlias());
        synchronized (server.data) {
            assertTrue(server.data.toString().contains("老李"));
        }
        // Another's alias is no change of mine: the "me" header keeps my name.
        UserTask.getInstance().removeStaffChangedObserver(me);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void languageSwitchesTheApp() throws Exception {
        login("zhangsan", "zs123456");
        SetLanguageActivity screen = Robolectric.setupActivity(SetLanguageActivity.class);
        TextView save = screen.findViewById(R.id.tv_custom_nav_option);
        // Save cannot be clicked until a language is chosen.
        assertFalse(save.isClickable());
        screen.findViewById(R.id.ll_chinese).performClick();
        save.performClick();
        assertEquals(LangUtils.RCLocale.LOCALE_CHINA, RongConfigurationManager.getInstance().getAppLocale(screen));
        // Settings is opened only once company c5 is in the database, and its main-company row is
        // waited on, before the language and exit texts are read.
        waitUntil(() -> CompanyTask.getInstance().getCompanyInfoFromDb("c5") != null);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        waitUntil(() -> settings.findViewById(R.id.liv_setting_main_company).getVisibility() == android.view.View.VISIBLE);
        // The language row and exit button must show their Chinese texts after the switch.
        assertEquals("简体中文", ((TextView) settings.findViewById(R.id.liv_setting_language).findViewById(R.id.tv_detail)).getText().toString());
        assertEquals("退出登录", ((TextView) settings.findViewById(R.id.tv_exit)).getText().toString());
        // A new language screen is opened to switch to English, and a new settings screen must
        // then show "Log out", so the change applies to screens created afterwards.
        screen = Robolectric.setupActivity(SetLanguageActivity.class);
        screen.findViewById(R.id.ll_english).performClick();
        screen.findViewById(R.id.tv_custom_nav_option).performClick();
        assertEquals(LangUtils.RCLocale.LOCALE_US, RongConfigurationManager.getInstance().getAppLocale(screen));
        assertEquals("Log out", ((TextView) Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.tv_exit)).getText().toString());
    }

    /**
     * Clicks the row with the given id, sets the time picker it opens to hour and minute, and
     * presses OK; the picker is taken as the latest dialog shown.
     */
    private static void pick(SetNotificationQuiteHoursActivity screen, int id, int hour, int minute) {
        screen.findViewById(id).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Turns quiet hours on with the switch, then sets 23:30 to 07:05, a span across midnight,
     * which is accepted. The times are stored as HH:mm:ss strings. A second tap on the switch must
     * turn quiet hours off again.
     */
    @Test
    public void quietHoursAreSetFromStartToEndAndRemoved() throws Exception {
        loginConnected("zhangsan", "zs123456");
        SetNotificationQuiteHoursActivity screen = Robolectric.setupActivity(SetNotificationQuiteHoursActivity.class);
        screen.findViewById(R.id.lisBtn_notification_quite_hours).findViewById(R.id.rce_item_switch).performClick();
        pick(screen, R.id.liv_notification_quite_hours_start, 23, 30);
        pick(screen, R.id.liv_notification_quite_hours_end, 7, 5);
        // The end time is saved after the server answers, so the test waits on it and then reads
        // the start time directly.
        waitUntil(() -> "07:05:00".equals(SettingTask.getInstance().getNotificationQuiteHoursEndTime()));
        assertEquals("23:30:00", SettingTask.getInstance().getNotificationQuiteHoursStartTime());
        // An end equal to the start is refused: the kept hours stay.
        pick(screen, R.id.liv_notification_quite_hours_end, 23, 30);
        // Since nothing changes when the end is refused, there is no condition to wait on; a fixed
        // pause and a looper idle stand in before the check.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("07:05:00", SettingTask.getInstance().getNotificationQuiteHoursEndTime());
        screen.findViewById(R.id.lisBtn_notification_quite_hours).findViewById(R.id.rce_item_switch).performClick();
        waitUntil(() -> !SettingTask.getInstance().openNotificationQuietHours());
    }

    @Test
    public void versionsComeFromTheServerAndANewerOneIsOffered() throws Exception {
        login("zhangsan", "zs123456");
        HistoryVersionInfoActivity history = Robolectric.setupActivity(HistoryVersionInfoActivity.class);
        ListView list = history.findViewById(R.id.rce_version_list_view);
        // The version history lists the server's two versions once its adapter is loaded.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // A one-element array lets the anonymous callback store the offered version; null means
        // nothing was offered, and failures are ignored.
        AppVersionInfo[] offered = new AppVersionInfo[1];
        Callback<AppVersionInfo> callback = new Callback<AppVersionInfo>() {
            @Override
            public void onSuccess(AppVersionInfo value) {
                offered[0] = value;
            }

            @Override
            public void onFail(RceErrorCode e) {
            }
        };
        UpdateApp.checkUpdate(history, callback);
        // With the server's first version unchanged, no update may be offered; a fixed 500 ms
        // pause is given before null is asserted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(offered[0]);
        // The new first entry is 1.2.0 with a release note and no force flag, so it is offered
        // with getForceUpgrade of 0.
        JsonObject newer = new JsonObject();
        newer.addProperty("version_name", "1.2.0");
        newer.addProperty("release_note", "新增消息免打扰时段");
        synchronized (server.data) {
            server.data.getAsJsonArray("app_versions").set(0, newer);
        }
        UpdateApp.checkUpdate(history, callback);
        waitUntil(() -> offered[0] != null);
        assertEquals("1.2.0", offered[0].getVersionName());
        assertEquals(0, offered[0].getForceUpgrade());
        // A required update is announced with a dialog whose button downloads the package.
        newer.addProperty("force_upgrade", 1);
        offered[0] = null;
        UpdateApp.checkUpdate(history, callback);
        waitUntil(() -> offered[0] != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新增消息免打扰时段", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's positive button starts a service; its downloadUrl extra is the server base
        // URL followed by /api/app/packages/ and the version's apk name.
        Intent download = Shadows.shadowOf(history).getNextStartedService();
        assertEquals(server.baseUrl() + "/api/app/packages/1.2.0.apk", download.getStringExtra("downloadUrl"));
    }
}
