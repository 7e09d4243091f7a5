/*
 * Drives the contact module end to end against the local server provided by WithStandInServer,
 * signed in as zhangsan. Each test starts services and activities through Robolectric as Android
 * would, then uses waitUntil to wait for the asynchronous network and database work. The
 * organisation sync fills OrganizationDao, which the search and selection screens read, so those
 * tests sync first. The detail test depends only on the server. Test edits to server.data are made
 * while holding its lock.
 */
package com.calsalia.contact;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalia.contact.mvp.ui.activity.ContactDetailActivity;
import com.calsalia.contact.mvp.ui.activity.ContactSelectActivity;
import com.calsalia.contact.mvp.ui.activity.ContactSearchActivity;
import com.calsalia.contact.mvp.ui.activity.DeptSelectActivity;
import com.calsalia.contact.service.ContactIntentService;
import com.calsalia.contact.utils.SelectDataUtil;
import com.calsalia.databaselib.dao.OrganizationDao;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The contact module against the stand-in server: the organisation sync, a contact's detail and favourite, search, selection. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends WithStandInServer {

    @Before
    public void signIn() {
        // The saved value is a JSON object pairing the account name with a token the server minted
        // for s002.
        UserInfoManager.saveToken("{\"lxAccount\":\"zhangsan\",\"token\":\"" + server.issueToken("s002") + "\"}");
    }

    /** The app's preferences outlive a test (SPUtil keeps them), so the next test starts signed out. */
    @After
    public void signOut() {
        UserInfoManager.saveToken("");
    }

    /**
     * Starts one sync and blocks until the organisation table holds exactly rows entries.
     */
    private void sync(boolean refresh, int rows) throws Exception {
        // isRefresh true is the full sync; the later call without the extra is the incremental one
        // checked in the first test.
        Robolectric.buildService(ContactIntentService.class, new Intent().putExtra("isRefresh", refresh)).create().startCommand(0, 1);
        waitUntil(() -> OrganizationDao.getInstance().queryAllSize() == rows);
    }

    /**
     * Measures and lays out the list at a fixed 720x1000 px so RecyclerView binds its view
     * holders; without a layout pass, findViewHolderForAdapterPosition finds no holder. Rows below
     * 1000 px stay unbound.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(OrganizationEntity e) {
        return e.getNodeName();
    }

    @Test
    public void syncStoresTheOrganisationThenOnlyWhatChanged() throws Exception {
        // A full sync of the server's data gives 29 rows, departments and people together.
        sync(true, 29);
        OrganizationDao dao = OrganizationDao.getInstance();
        // The first row of node type "0" carries the organisation's name.
        assertEquals("云帆科技", dao.queryByNodeType("0").get(0).getNodeName());
        List<OrganizationEntity> group = dao.queryByNodePid("d2");
        assertEquals(3, group.size());
        // getFullDept joins the department path with a slash, parent first.
        assertEquals("技术部/移动开发组", group.get(0).getFullDept());
        // A later change on the server: the next sync asks only for rows newer than the stored ones.
        synchronized (server.data) {
            // Staff entry 4 is zhaoliu, as the query below confirms. Renaming it and giving it an
            // updated_at later than any stored row makes it the only changed row.
            JsonObject zhao = server.data.getAsJsonArray("staff").get(4).getAsJsonObject();
            zhao.addProperty("name", "赵六六");
            zhao.addProperty("updated_at", "2026-02-01 10:00:00");
        }
        // No isRefresh extra, so this is the incremental path.
        Robolectric.buildService(ContactIntentService.class, new Intent()).create().startCommand(0, 1);
        waitUntil(() -> "赵六六".equals(dao.queryContactByLxAccount("zhaoliu").getNodeName()));
        // Still 29 rows: the changed person replaced their row instead of adding one, and the
        // stored maximum update time moves to the edited time.
        assertEquals(29, dao.queryAllSize());
        assertEquals("2026-02-01 10:00:00", dao.getMaxUpdateTime());
    }

    @Test
    public void detailShowsTheFieldsAndTogglesTheFavourite() throws Exception {
        // The screen looks the person up by the account given in the key_lx_account extra.
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("key_lx_account", "zhaoliu")).setup().get();
        TextView phone = detail.findViewById(R.id.tv_contact_detail_phone);
        // The phone number is shown masked, with its middle four digits starred.
        waitUntil(() -> "138****0005".equals(phone.getText().toString()));
        assertEquals("赵六", ((TextView) detail.findViewById(R.id.tv_contact_detail_user_name)).getText().toString());
        assertEquals("技术部/移动开发组", ((TextView) detail.findViewById(R.id.tv_contact_detail_dept)).getText().toString());
        // Each click flips the favourite on the server: the first adds zhaoliu to zhangsan's
        // linkmans list and the second removes it. Each toast is awaited before the server data is
        // checked, so the round trip has finished.
        detail.findViewById(R.id.tv_contact_detail_favorite).performClick();
        waitUntil(() -> "收藏为常用联系人".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.data.getAsJsonObject("linkmans").getAsJsonArray("zhangsan").toString().contains("zhaoliu"));
        detail.findViewById(R.id.tv_contact_detail_favorite).performClick();
        waitUntil(() -> "从常用联系人移除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(server.data.getAsJsonObject("linkmans").getAsJsonArray("zhangsan").toString().contains("zhaoliu"));
        // An account the server does not know: nothing is shown.
        ContactDetailActivity nobody = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("key_lx_account", "nobody")).setup().get();
        // For an account the server does not know, a not-found toast appears and the name field
        // stays blank.
        waitUntil(() -> "用户不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", ((TextView) nobody.findViewById(R.id.tv_contact_detail_user_name)).getText().toString());
    }

    @Test
    public void searchFindsByNameAndPinyinAndShowsTheEmptyList() throws Exception {
        // Search reads the synced organisation data, so it must be stored first.
        sync(true, 29);
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_comm_edit_search_search);
        RecyclerView.Adapter<?> results = ((RecyclerView) search.findViewById(R.id.rv_contact_search)).getAdapter();
        // Each search ends before the next starts: an answer that comes late would list the previous key's results.
        field.setText("王");
        // Two people match the character 王 by name.
        waitUntil(() -> results.getItemCount() == 2);
        field.setText("xyz");
        waitUntil(() -> results.getItemCount() == 0);
        // With no results, the empty-state view becomes visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ell_contact_search).getVisibility());
        // The pinyin spelling finds the same two people as the character.
        field.setText("wang");
        waitUntil(() -> results.getItemCount() == 2);
    }

    @Test
    public void departmentsPickedAreReturnedAndAnEmptyPickReturnsAnEmptyList() throws Exception {
        sync(true, 29);
        Intent ask = new Intent().putExtra("key_is_select", "1").putExtra("key_is_one_select", "1");
        DeptSelectActivity select = Robolectric.buildActivity(DeptSelectActivity.class, ask).setup().get();
        // Submitting before anything is picked still returns a data list; it is empty, not absent.
        select.findViewById(R.id.tv_item_contact_select_show_submit).performClick();
        assertEquals(0, org.robolectric.Shadows.shadowOf(select).getResultIntent().getParcelableArrayListExtra("data").size());
        // A fresh screen is used for the real pick, so the first screen's empty result does not
        // mix in.
        DeptSelectActivity picker = Robolectric.buildActivity(DeptSelectActivity.class, ask).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_dept_select_list);
        // The top level shows five rows. Tapping the first row's body changes the list to two
        // rows, and both of their checkboxes are then ticked.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        row(list, 0).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.cb_item_organization_user_sel).performClick();
        row(list, 1).findViewById(R.id.cb_item_organization_user_sel).performClick();
        // The submit label counts the picks, so 确定(2) shows that both ticks registered before
        // submitting.
        waitUntil(() -> picker.<TextView>findViewById(R.id.tv_item_contact_select_show_submit).getText().toString().equals("确定(2)"));
        picker.findViewById(R.id.tv_item_contact_select_show_submit).performClick();
        List<OrganizationEntity> picked = org.robolectric.Shadows.shadowOf(picker).getResultIntent().getParcelableArrayListExtra("data");
        // Picked departments come back in the order they were ticked, which here is also list
        // order.
        assertEquals("技术部", name(picked.get(0)));
        assertEquals("市场部", name(picked.get(1)));
    }

    @Test
    public void aPickedContactShowsASmallAvatarInTheSelectionBar() throws Exception {
        sync(true, 29);
        ActivityController<ContactSelectActivity> page = Robolectric.buildActivity(ContactSelectActivity.class,
                new Intent().putExtra("key_is_select", "1").putExtra("key_is_one_select", "1")).setup();
        // The picks are added straight into SelectDataUtil's selection, and the refresh event is
        // posted for the screen to pick them up.
        SelectDataUtil.add(OrganizationDao.getInstance().queryContactByLxAccount("lisi"));
        SelectDataUtil.add(OrganizationDao.getInstance().queryContactByLxAccount("wangwu"));
        EventBusUtils.post(new EventContact("event_contact_refresh_select"));
        RecyclerView bar = page.get().findViewById(R.id.rv_item_contact_select_show);
        View avatar = row(bar, 0).findViewById(R.id.hiv_item_contact_select_avatar);
        // Each avatar in the bar is 40 by 40 px, and the rows sit side by side: the second row
        // starts at x = 40, where the first ends.
        assertEquals(40, avatar.getWidth());
        assertEquals(40, avatar.getHeight());
        assertEquals(40, row(bar, 1).getLeft());
        page.destroy();
    }
}
