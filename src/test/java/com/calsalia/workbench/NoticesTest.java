/*
 * Tests work notices against the local server, signing in through WorkbenchTest.signIn and running
 * model calls through WorkbenchTest.call. unread fetches the current unread count from the server.
 * The first test opens the list and settings screens and checks that opening the list reads every
 * notice, that a tap marks a row read and that a type switched off leaves the list. The second
 * calls WorkNoticeListModel directly for paging, read, delete, per-type settings and clear-all.
 */
package com.calsalia.workbench;

import android.support.v7.widget.RecyclerView;

import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.workbench.adapter.WorkNoticeListAdapter;
import com.calsalia.workbench.entity.WorkNoticeDataEntity;
import com.calsalia.workbench.entity.WorkNoticeListEntity;
import com.calsalia.workbench.mvp.model.WorkListModel;
import com.calsalia.workbench.mvp.model.WorkNoticeListModel;
import com.calsalia.workbench.mvp.model.WorkNoticeManagerModel;
import com.calsalia.workbench.mvp.ui.activity.WorkNoticeListActivity;
import com.calsalia.workbench.mvp.ui.activity.WorkNoticeManagerActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.WithStandInServer;

import static com.calsalia.workbench.WorkbenchTest.call;
import static org.junit.Assert.assertEquals;

/** Work notices on the stand-in server: the list and its read marks, the settings screen's types, deleting and clearing. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends WithStandInServer {

    private static String unread() {
        // Asks the server on every call, so it reflects changes made by the screens and models in
        // between.
        return call(new WorkListModel(RepositoryManager.getInstance()).getWorkInfoNoticeSumFromNet()).getData().getUnReadSum();
    }

    @Test
    public void openingTheListReadsTheNoticesAndATypeTurnedOffLeavesIt() throws Exception {
        WorkbenchTest.signIn(server);
        WorkNoticeListActivity list = Robolectric.buildActivity(WorkNoticeListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.lx_worknotice_recyclerview);
        WorkNoticeListAdapter adapter = (WorkNoticeListAdapter) rows.getAdapter();
        // Both the data and the bound rows must reach three, so a row exists before it is clicked.
        waitUntil(() -> adapter.getData().size() == 3 && rows.getChildCount() == 3);
        // The count falls to 0 after the list loads, which shows that opening the list marked
        // every notice read.
        waitUntil(() -> "0".equals(unread()));
        rows.getChildAt(0).findViewById(R.id.ll_item_worknotice).performClick();
        waitUntil(() -> "1".equals(adapter.getItem(0).getIsRead()));

        WorkNoticeManagerActivity settings = Robolectric.buildActivity(WorkNoticeManagerActivity.class).setup().get();
        RecyclerView types = settings.findViewById(R.id.rv_notice_manager);
        waitUntil(() -> types.getChildCount() == 2);
        // The settings screen lists two types, and clicking the first toggle switches that type
        // off.
        types.getChildAt(0).findViewById(R.id.lx_worknotice_manager_schedule_togglebtn).performClick();
        WorkNoticeListModel model = new WorkNoticeListModel(RepositoryManager.getInstance());
        // The list is polled until one notice is left, and the assert below checks it belongs to
        // the other type.
        waitUntil(() -> call(model.getNoticeListFromNet("1", "20")).getData().getList().size() == 1);
        List<WorkNoticeListEntity> left = call(model.getNoticeListFromNet("1", "20")).getData().getList();
        assertEquals("考勤通知", left.get(0).getAppName());
    }

    @Test
    public void noticesPageDeleteAndClearForTheUserOnly() {
        WorkbenchTest.signIn(server);
        WorkNoticeListModel notices = new WorkNoticeListModel(RepositoryManager.getInstance());
        WorkNoticeDataEntity second = call(notices.getNoticeListFromNet("2", "2")).getData();
        // Page 2 with a page size of 2 holds one notice, matching the three notices seen on
        // screen.
        assertEquals(1, second.getList().size());
        // Code "0" means success: the read mark and the unknown type are refused, and deleting n2
        // succeeds, which leaves two unread.
        assertEquals("1", call(notices.isReadNotices("n9")).getCode());
        assertEquals("1", call(notices.setNoticeSettings("nosuchtype")).getCode());
        assertEquals("0", call(notices.deleteNotices("n2")).getCode());
        assertEquals("2", unread());
        // setNoticeSettings toggles a type: the first call switches approvals off, leaving one
        // notice and none unread, and the second switches them on again, back to two and two
        // unread.
        assertEquals(1, call(notices.setNoticeSettings("approve")).getData().getList().size());
        assertEquals("0", unread());
        assertEquals(2, call(notices.setNoticeSettings("approve")).getData().getList().size());
        assertEquals("2", unread());
        // Clear-all empties the list and the unread count, and a second clear through the manager
        // model still returns success.
        assertEquals("0", call(notices.setNoticeAll()).getCode());
        assertEquals("0", unread());
        assertEquals("0", call(new WorkNoticeManagerModel(RepositoryManager.getInstance()).setNoticeAll()).getCode());
        assertEquals(0, call(notices.getNoticeListFromNet("1", "20")).getData().getList().size());
    }
}
