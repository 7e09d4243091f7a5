/*
 * Exercises the contact screens and tasks logged in as s002. Before each test it syncs the feature
 * config anew and waits until company c4 is stored locally, and it logs out after each test.
 * Screen tests read what is on screen by draining the main looper and walking the view tree for
 * visible TextViews, then poll until an expected text appears. Fragments are shown alone in
 * Launch.FragmentHost. Other tests call the tasks directly and check error codes or the server's
 * data. Together they cover navigating the organisation tree, an alias update after the tree's
 * view is rebuilt, starring, friend search and invites, the country search, other companies, and
 * staff search.
 */
package cn.rongcloud.rce.ui.contactx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.ecloud.Launch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.rce.ui.contactx.portal.ContactFragment;
import cn.rongcloud.rce.ui.contactx.portal.OtherCompanyFragment;
import cn.rongcloud.rce.ui.register.SelectCountryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The contact screens of 张三 (s002) on the stand-in server's organisation, with the contacts area's data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ContactsScreensTest extends WithTasks {
    @Before
    public void setUp() throws Exception {
        // The cached configInfo is cleared by reflection before the sync, so the following
        // isExistCache wait depends on this sync.
        org.robolectric.util.ReflectionHelpers.setField(FeatureConfigManager.getInstance(), "configInfo", null);
        FeatureConfigManager.getInstance().syncConfigFromServer(null);
        waitUntil(() -> FeatureConfigManager.getInstance().isExistCache());
        login("zhangsan", "zs123456");
        // Login loads the organisation data later, so the tests wait until c4 is in the database
        // before opening any screen.
        waitUntil(() -> CompanyTask.getInstance().getCompanyInfoFromDb("c4") != null);
    }

    @After
    public void tearDown() {
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first in child order, collecting only TextViews that are shown. The tests rely on this
     * order when they compare positions with indexOf.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> shownOn(Activity activity) {
        // The looper is drained first, so UI updates that are posted but not yet run appear in the
        // texts.
        ShadowLooper.idleMainLooper();
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text; says what it shows when it does not. */
    private static void waitShown(Activity activity, String text) throws Exception {
        try {
            waitUntil(() -> shownOn(activity).contains(text));
        } catch (AssertionError e) {
            // The failure is rethrown with the texts actually shown, so a failing wait reports
            // what the screen held.
            throw new AssertionError(text + " not in " + shownOn(activity));
        }
    }

    /** A screen that shows just that fragment, as the launcher's does. */
    private static Launch.FragmentHost host(Class<? extends Fragment> fragment) {
        // The fragment's class name goes in the "fragment" extra, which the host reads to show it.
        return Robolectric.buildActivity(Launch.FragmentHost.class, new Intent().putExtra("fragment", fragment.getName())).setup().get();
    }

    private static Fragment fragmentOf(Launch.FragmentHost host) {
        // The host shows one fragment, so the first one in the manager is that fragment.
        return host.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void theTabListsMyCompanyTheOtherCompaniesAndMyStarContactsAndTheCompanyFolds() throws Exception {
        Launch.FragmentHost host = host(ContactFragment.class);
        waitShown(host, "王五");
        List<String> shown = shownOn(host);
        // The organisation-structure entry must sit directly after the company name, one index
        // later in the walked texts.
        assertEquals(shown.indexOf("云帆科技") + 1, shown.indexOf("组织架构"));
        assertTrue(shown.containsAll(java.util.Arrays.asList("我的部门", "其他企业（3）", "我的群组", "常用联系人", "文件小助手", "李四")));

        ((ContactFragment) fragmentOf(host)).onCompanyCategoryItemClick("云帆科技", false);
        assertFalse(shownOn(host).contains("组织架构"));
        assertFalse(shownOn(host).contains("我的部门"));
        ((ContactFragment) fragmentOf(host)).onCompanyCategoryItemClick("云帆科技", true);
        assertTrue(shownOn(host).contains("我的部门"));
    }

    @Test
    public void theTreeShowsSubDepartmentsStaffAndSubCompaniesAndBackGoesUpOneLevel() throws Exception {
        Activity screen = Robolectric.buildActivity(OrganizationMemberActivity.class,
                new Intent().putExtra("organizationId", "c1")).setup().get();
        waitShown(screen, "云帆上海分公司");
        assertTrue(shownOn(screen).containsAll(java.util.Arrays.asList("技术部", "市场部", "子公司")));

        ((View) screen.findViewById(R.id.company_portrait).getParent()).performClick();
        waitShown(screen, "上海研发组");
        assertFalse(shownOn(screen).contains("技术部"));
        // Back must climb one level to c1's departments, without finishing the activity.
        screen.onBackPressed();
        waitShown(screen, "技术部");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theTreeStillShowsNewAliasesAfterItsViewIsRebuilt() throws Exception {
        OrganizationMemberActivity screen = Robolectric.buildActivity(OrganizationMemberActivity.class,
                new Intent().putExtra("organizationId", "d1")).setup().get();
        waitShown(screen, "王军");
        // as when the tree goes to the back stack and comes back: its view is rebuilt, the fragment is not
        Fragment tree = screen.getSupportFragmentManager().getFragments().get(0);
        // Detaching and reattaching with commitNow rebuilds the fragment's view while keeping the
        // same fragment instance, so the alias update below has to reach the rebuilt view.
        screen.getSupportFragmentManager().beginTransaction().detach(tree).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(tree).commitNow();
        waitShown(screen, "王军");
        // The callback does nothing; the test waits on the screen to show the new alias.
        UserTask.getInstance().updateStaffAlias("s001", "老王", new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
            }
        });
        waitShown(screen, "老王");
    }

    @Test
    public void aStarContactGoesToTheOutsideListenerAndLeavesTheListWhichStillFolds() throws Exception {
        Launch.FragmentHost host = host(ContactFragment.class);
        waitShown(host, "王五");
        ContactFragment contacts = (ContactFragment) fragmentOf(host);
        // A one-element array lets the lambda store the id it receives.
        String[] pressed = {null};
        contacts.setOnStarContactItemLongClickListener(id -> pressed[0] = id);
        contacts.onStarContactLongClick("s004");
        assertEquals("s004", pressed[0]);

        // an id that the list doesn't hold changes nothing; 王五 leaves it, and folding then keeps the category row
        contacts.removeStarContact("nobody");
        contacts.removeStarContact("s004");
        assertFalse(shownOn(host).contains("王五"));
        assertTrue(shownOn(host).contains("李四"));
        // Folding after the removal must still keep the category row while hiding the remaining
        // members.
        contacts.onStarContactCategoryItemClick(false);
        assertTrue(shownOn(host).contains("常用联系人"));
        assertFalse(shownOn(host).contains("李四"));
    }

    @Test
    public void aSubCompanyIsAMemberOfItsParentAndLiesOnItsDepartmentsPaths() throws Exception {
        Result<List<cn.rongcloud.rce.lib.model.BaseOrgMemberInfo>> members = new Result<>();
        OrganizationTask.getInstance().getBasicDirectOrgMembers("c1", members);
        List<String> found = new ArrayList<>();
        for (cn.rongcloud.rce.lib.model.BaseOrgMemberInfo info : members.await().value) {
            found.add(info.getId() + ":" + info.getType());
        }
        // The direct members come in the order d1, d4, c3, and the sub-company c3 is typed
        // NORMAL_COMPANY.
        assertEquals(java.util.Arrays.asList("d1:DEPARTMENT", "d4:DEPARTMENT", "c3:NORMAL_COMPANY"), found);

        List<String> path = new ArrayList<>();
        for (cn.rongcloud.rce.lib.model.OrganizationPathInfo info : OrganizationTask.getInstance().getOrganizationInfo("d7").getPath()) {
            path.add(info.getId());
        }
        // Unlike the member path in ContactsDataTest, this path holds only the ancestors of d7 (c1
        // then c3) and not d7 itself.
        assertEquals(java.util.Arrays.asList("c1", "c3"), path);
        assertEquals(OrganizationType.NORMAL_COMPANY, OrganizationTask.getInstance().getOrganizationInfo("c3").getType());
    }

    @Test
    public void theStaffDetailShowsTheFieldsAndStarsAndUnstars() throws Exception {
        Activity screen = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("userId", "s006")).setup().get();
        // The phone and department fields fill in after the name, so each is waited for
        // separately.
        waitShown(screen, "13800000006");
        waitShown(screen, "后端开发组");
        assertTrue(shownOn(screen).containsAll(java.util.Arrays.asList("孙七", "组长", "sunqi@yunfan.example", "张三", "设为常用联系人")));

        screen.findViewById(R.id.tv_star_contact).performClick();
        waitShown(screen, "取消常用联系人");
        // Starring s006 puts it at the front of s002's stored staff favorites, ahead of the s003
        // and s004 already there; unstarring restores the previous list.
        assertEquals("[\"s006\",\"s003\",\"s004\"]", server.data.getAsJsonObject("favorites").getAsJsonObject("s002").get("staff").toString());
        screen.findViewById(R.id.tv_star_contact).performClick();
        waitShown(screen, "设为常用联系人");
        assertEquals("[\"s003\",\"s004\"]", server.data.getAsJsonObject("favorites").getAsJsonObject("s002").get("staff").toString());

        assertEquals(RceErrorCode.STAFF_NOT_FOUND, new Answer() {{
            // Starring an unknown staff id must fail with STAFF_NOT_FOUND rather than succeed.
            UserTask.getInstance().addStarContact("s999", this);
        }}.await().error);
    }

    @Test
    public void aPhoneFindsTheUserWhoIsThenAskedAndNobodyElse() throws Exception {
        // An unknown mobile must return USER_NOT_FOUND as the error, while a known one returns
        // that user, s012.
        assertEquals(RceErrorCode.USER_NOT_FOUND, new Result<FriendInfo>() {{
            FriendTask.getInstance().searchFriendsWithMobile("13900009999", this);
        }}.await().error);
        FriendInfo found = new Result<FriendInfo>() {{
            FriendTask.getInstance().searchFriendsWithMobile("13800000012", this);
        }}.await().value;
        assertEquals("s012", found.getId());

        assertTrue(new Answer() {{
            FriendTask.getInstance().inviteFriend("s012", "我是张三", this);
        }}.await().yes);
        // The data already holds one request, so the new one is read at index 1, with its from, to
        // and content joined for a single comparison.
        com.google.gson.JsonObject asked = server.data.getAsJsonArray("friend_requests").get(1).getAsJsonObject();
        assertEquals("s002>s012:我是张三", asked.get("from").getAsString() + ">" + asked.get("to").getAsString() + ":" + asked.get("content").getAsString());
        assertEquals(RceErrorCode.INVALID_PARAMETER, new Answer() {{
            // Inviting oneself (s002) must fail with INVALID_PARAMETER.
            FriendTask.getInstance().inviteFriend("s002", "", this);
        }}.await().error);
    }

    @Test
    public void theCountryListComesBackWholeWhenItsSearchIsCleared() throws Exception {
        Activity screen = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        ListView countries = screen.findViewById(R.id.lv_select_country);
        // The full count is taken before any search, to compare after clearing.
        int all = countries.getAdapter().getCount();
        ((EditText) screen.findViewById(R.id.et_search)).setText("日本");
        // The clock moves 500 ms after each change before the adapter's count is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, countries.getAdapter().getCount());
        screen.findViewById(R.id.iv_clear).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(all, countries.getAdapter().getCount());
    }

    @Test
    public void otherCompaniesAreTheRootCompaniesButMine() throws Exception {
        Launch.FragmentHost host = host(OtherCompanyFragment.class);
        waitShown(host, "星河贸易");
        List<String> shown = shownOn(host);
        // One root company must come before the other, and neither the user's own company nor its
        // sub-company may be listed.
        assertTrue(shown.indexOf("蓝海物流") < shown.indexOf("星河贸易"));
        assertFalse(shown.contains("云帆科技"));
        assertFalse(shown.contains("云帆上海分公司"));
    }

    @Test
    public void staffAreFoundByNameAndPinyinAcrossCompanies() throws Exception {
        List<String> names = new ArrayList<>();
        for (SearchStaffInfo info : new Result<List<SearchStaffInfo>>() {{
            // The query runs against the local database, with "robot_file" as the second argument.
            // A one-character query matches the two staff in the order checked below, and a pinyin
            // query finds the name it spells.
            UserTask.getInstance().searchStaffAndFileRobotFromDb("王", "robot_file", this);
        }}.await().value) {
            names.add(info.getName());
        }
        assertEquals(java.util.Arrays.asList("王军", "王五"), names);
        assertEquals("何青", new Result<List<SearchStaffInfo>>() {{
            UserTask.getInstance().searchStaffAndFileRobotFromDb("heqing", "robot_file", this);
        }}.await().value.get(0).getName());
        assertTrue(new Result<List<SearchStaffInfo>>() {{
            // A query matching nobody must give an empty list, not an error.
            UserTask.getInstance().searchStaffAndFileRobotFromDb("不存在的人", "robot_file", this);
        }}.await().value.isEmpty());
    }
}
