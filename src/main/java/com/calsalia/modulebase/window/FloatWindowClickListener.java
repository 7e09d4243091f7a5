/*
 * Click handler that toggles a shortcut popup. A click while the last popup is showing dismisses
 * it; otherwise ShortcutPopFactory builds a new two-level popup for the stored Activity, passing
 * on the item click listener.
 */
package com.calsalia.modulebase.window;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPop;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopFactory;

public class FloatWindowClickListener implements View.OnClickListener {
    private Activity mActivity;
    private ShortcutPop mPop;
    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener;

    public FloatWindowClickListener(Activity activity, BaseQuickAdapter.OnItemClickListener onItemClickListener) {
        mActivity = activity;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
            return;
        }

        // The new popup replaces the stored one, so the next click can test and dismiss it.
        mPop = ShortcutPopFactory.createTwoLevelPop(mActivity, mOnItemClickListener);
    }
}
