/*
 * Drives the home screen under Robolectric to check the workbench quick-entrance dialog. A second
 * tap on the workbench tab opens the dialog. Its list fills with three entries from the server,
 * and the third entry only raises a toast. The entries kept in WorkQuickConfigDialogDataHolder
 * outlive a dismiss, so showing the dialog again refills the list without another server wait.
 */
package com.calsalia.workbench;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.ecloud.home.HomeActivity;
import com.calsalia.workbench.mvp.ui.view.WorkQuickConfigDialog;
import com.calsalia.workbench.mvp.ui.view.WorkQuickConfigDialogDataHolder;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The quick-entrance dialog: the server's entrances, kept for every show; one without a page says it is coming. */
@RunWith(RobolectricTestRunner.class)
public class QuickConfigTest extends WithStandInServer {

    @Test
    public void entrancesComeFromTheServerAndStayForTheNextShow() throws Exception {
        // The token has to be stored before the home screen is built, because the screen's
        // requests read it from there.
        WorkbenchTest.signIn(server);
        RongIM.init(BaseApplication.getInstance());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_home_tab_workbench).performClick();
        // The first tap only switches to the tab. The latest dialog may still be null here, and
        // instanceof on null is false, so the check also passes when no dialog was ever shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WorkQuickConfigDialog);
        // The workbench tab tapped again, while it shows, opens the dialog.
        home.findViewById(R.id.ll_home_tab_workbench).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WorkQuickConfigDialog && dialog.isShowing());
        RecyclerView tabs = dialog.findViewById(R.id.lx_workquick_config_recyclerview);
        // The entries arrive from the server asynchronously. The end of this test shows that
        // dismiss empties the adapter and show refills it from the holder. So each pass shows the
        // dialog to reload whatever has arrived, and dismisses it again when three entries are not
        // there yet, so the next pass can show it afresh.
        waitUntil(() -> {
            dialog.show();
            boolean three = tabs.getAdapter().getItemCount() == 3;
            if (!three) {
                dialog.dismiss();
            }
            return three;
        });
        // An adapter count of three does not mean the rows are laid out. The click below needs an
        // actual child view at index 2.
        waitUntil(() -> tabs.getChildCount() == 3);
        // The third entry is the one with no page behind it, so tapping it only shows the toast
        // text checked next.
        tabs.getChildAt(2).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        // The holder keeps the server's entries, and the first entry's schema points at a page
        // path.
        assertTrue(WorkQuickConfigDialogDataHolder.instance().getTabs().get(0).getSchema().endsWith("/appplat/page/a1"));

        dialog.dismiss();
        // The adapter is emptied on dismiss, but the holder still has its entries. That is why the
        // count is back to three right after show, with no wait.
        assertEquals(0, tabs.getAdapter().getItemCount());
        dialog.show();
        assertEquals(3, tabs.getAdapter().getItemCount());
    }
}
