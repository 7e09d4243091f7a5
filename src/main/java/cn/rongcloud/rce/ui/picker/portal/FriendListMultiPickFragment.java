/*
 * Lists the user's friends as checkable rows for multi-pick, reusing the friends layout with its
 * new-friend entry hidden. Friends load asynchronously while the view is created. A non-empty list
 * fills the inherited adapter, and an empty one swaps the list for the empty-state layout.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.widget.WaterMark;

import java.util.List;

public class FriendListMultiPickFragment extends BaseCheckableStaffListFragment {

    private RelativeLayout emptyLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_friends_fragment, container, false);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        view.findViewById(R.id.newFriendLayout).setVisibility(View.GONE);
        setWaterMark(view);
        // Runs after emptyLayout is found, because the callback may need it to show the empty
        // state.
        loadFriends();
        return view;
    }

    private void loadFriends() {
        FriendTask.getInstance().getFriendList(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfoList) {
                // With zero friends the adapter is left untouched and the empty layout is shown. A
                // list of 3 friends, for example, is handed to the adapter and redrawn with
                // notifyDataSetChanged.
                if(staffInfoList.size()>0){
                    baseStaffListAdapter.setStaffList(staffInfoList);
                    baseStaffListAdapter.notifyDataSetChanged();
                }else {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setWaterMark(View view) {
        // The watermark background is applied only when the feature flag is on.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark waterMark = new WaterMark.Builder(getActivity()).build();
            view.setBackground(waterMark.getBitmapDrawable());
        }
    }
}
