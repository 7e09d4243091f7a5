/*
 * Reuses the friends list fragment for single pick. After the base view is built, it hides the
 * new-friend row and the divider under it, so only existing friends are offered.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.contactx.portal.FriendListFragment;

public class FriendListSinglePickFragment extends FriendListFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.rl_new_friend).setVisibility(View.GONE);
        view.findViewById(R.id.divider_2).setVisibility(View.GONE);
        return view;
    }
}
