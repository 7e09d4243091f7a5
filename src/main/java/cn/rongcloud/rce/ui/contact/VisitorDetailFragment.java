/*
 * Shows a user's detail page, building on UserDetailBaseFragment, for a StaffInfo passed in the
 * arguments. onCreateView adds an extra detail layout into the base's detailInfoLayout and hides
 * it. updateUIWithFriendState then picks the layout by case: the viewer is a visitor, the page
 * came from the friend request list, or it is a normal contact. Each case sets the chat button,
 * the friend request view and which detail rows show. updateFriendInfo reruns that method when
 * fresh info arrives. Because these methods use detailView, onCreateView must run before them.
 */
package cn.rongcloud.rce.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.widget.ListItemTextView;

public class VisitorDetailFragment extends UserDetailBaseFragment {

    private static final String TAG = VisitorDetailFragment.class.getSimpleName();

    private View detailView;

    /**
     * The StaffInfo is stored under the argument key "staffInfo", so anything reading it back must
     * use that exact key.
     */
    public static VisitorDetailFragment newInstance(StaffInfo staffInfo) {
        Bundle args = new Bundle();
        VisitorDetailFragment visitorDetailFragment = new VisitorDetailFragment();
        args.putParcelable("staffInfo", staffInfo);
        visitorDetailFragment.setArguments(args);
        return visitorDetailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the view is attached by hand on the next line, and
        // layout_ attributes on the layout's root are not applied by the inflater.
        detailView = LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info, null);
        detailInfoLayout.addView(detailView);
        // Both the moments section and the detail card start hidden, and updateUIWithFriendState
        // decides what becomes visible.
        momentLayout.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    protected void updateUIWithFriendState() {
        // These flags are worked out in the branches below, and isChatButtonVisible is reported to
        // optionShowObserver at the end.
        boolean isFriendInviteVisible = false;
        boolean isChatButtonVisible = false;
        // Sets a baseline before branching, with the divider and detail card hidden and moments
        // shown, so each branch only changes what differs.
        View divider = detailView.findViewById(R.id.detail_divider);
        divider.setVisibility(View.GONE);
        momentLayout.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);
        /*判断当前列表类型*/
        //访客列表
        if (UserType.VISITOR.equals(myStaffInfo.getUserType())) {
            // When viewing their own profile, the method returns early, so the search-select
            // override and the final observer call are skipped; showVisitorOwnUI reports false
            // itself.
            if (id.equals(myStaffInfo.getUserId())) {
                showVisitorOwnUI(myStaffInfo);
                return;
            } else if (getFriendRelationship().isFriend()) {
                isChatButtonVisible = true;
                llChatButton.setVisibility(View.VISIBLE);
                updateVisitorUI();
            } else {
                String name = staffInfo.getName();
                if (!hideFullName) {
                    showName.setText(name);
                } else {
                    // Masks the last character, for example "Alice" becomes "Alic*" and "A"
                    // becomes "*"; a null or empty name is passed through unchanged.
                    String hideLastChar = TextUtils.isEmpty(name) ? name : name.substring(0, name.length() - 1) + "*";
                    showName.setText(hideLastChar);
                }

                isChatButtonVisible = false;
                llChatButton.setVisibility(View.GONE);
                momentLayout.setVisibility(View.GONE);
                // This runs after the name is set, so a non-empty alias replaces even a masked
                // name.
                if(!TextUtils.isEmpty(alias)) {
                    showName.setText(alias);
                }
                setVisitorViewVisibility();
                // The invite view shows only when the status is INVITED, and a null status counts
                // as not invited.
                isFriendInviteVisible = getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED);
                initFriendRequestView(isFriendInviteVisible);
            }
            //新朋友列表
        } else if (isFromFriendRequestList() && !getFriendRelationship().isFriend()) {
            isChatButtonVisible = false;
            isFriendInviteVisible = getFriendRelationship().getStatus() != null
                    && getFriendRelationship().getStatus().equals(FriendStatus.INVITED);
            initFriendRequestView(isFriendInviteVisible);
            updateFriendUI();
        } else {
            // 普通通讯录
            if (getFriendRelationship().isFriend()) { //好友关系
                isChatButtonVisible = true;
                llChatButton.setVisibility(View.VISIBLE);
                updateVisitorUI();
            } else if (UserType.STAFF.equals(staffInfo.getUserType())) { //员工
                isChatButtonVisible = true;
                llChatButton.setVisibility(View.VISIBLE);
                // If the target is an executive and the viewer is not, the chat button is hidden
                // again.
                if (!myStaffInfo.isExecutive() && staffInfo.isExecutive()) {
                    llChatButton.setVisibility(View.GONE);
                }
                updateVisitorUI();
            } else { //非好友关系
                isChatButtonVisible = false;
                isFriendInviteVisible = getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED);
                initFriendRequestView(isFriendInviteVisible);
                momentLayout.setVisibility(View.GONE);
                // For a non-friend, non-staff user, only the header name (alias if set, otherwise
                // name) is shown, and the detail card stays hidden.
                showName.setText(TextUtils.isEmpty(alias) ? name : alias);
                setVisitorViewVisibility();
            }
        }
        // Opening from a search selection overrides every branch above, hiding chat and moments
        // and reporting false.
        if (isFromSearchSelect()) {
            llChatButton.setVisibility(View.GONE);
            momentLayout.setVisibility(View.GONE);
            isChatButtonVisible = false;
        }
        if (optionShowObserver != null) {
            optionShowObserver.showOption(isChatButtonVisible);
        }
    }

    /**
     * Shows the viewer's own card with the header name taken from mineStaffInfo rather than the
     * alias. The phone row and its divider are removed when no mobile number is set.
     */
    private void showVisitorOwnUI(StaffInfo mineStaffInfo) {
        if (optionShowObserver != null) {
            optionShowObserver.showOption(false);
        }
        detailView.setVisibility(View.VISIBLE);
        llChatButton.setVisibility(View.GONE);
        btFriend.setVisibility(View.GONE);
        setVisitorViewVisibility();
        showName.setText(mineStaffInfo.getName());

        ListItemTextView nameText = (ListItemTextView) detailView.findViewById(R.id.liv_name);
        ListItemTextView cellphoneText = (ListItemTextView) detailView.findViewById(R.id.liv_cellphone);
        if (!TextUtils.isEmpty(mineStaffInfo.getMobile())) {
            cellphoneText.setDetail(mineStaffInfo.getMobile());
            initCellPhoneAction(detailView);
        } else {
            detailView.findViewById(R.id.view_divider_phone).setVisibility(View.GONE);
            cellphoneText.setVisibility(View.GONE);
        }
        nameText.setDetail(mineStaffInfo.getName());
    }

    /**
     * Hides the enterprise, phone, email, department, post and superior rows and their dividers,
     * leaving the name and cellphone rows for the callers to set.
     */
    private void setVisitorViewVisibility() {
        detailView.findViewById(R.id.liv_enterprise_name).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_phone).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_email).setVisibility(View.GONE);
        detailView.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_post).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_superior).setVisibility(View.GONE);

        detailView.findViewById(R.id.view_divider_name).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_tel).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_email).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_depart).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_post).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_superior).setVisibility(View.GONE);
    }

    /**
     * Used for friends and staff. It shows the detail card with the name row, and shows the
     * cellphone row only if the phone condition below holds.
     */
    private void updateVisitorUI() {
        detailView.setVisibility(View.VISIBLE);
        showName.setText(TextUtils.isEmpty(alias) ? name : alias);
        setVisitorViewVisibility();
        ListItemTextView nameText = (ListItemTextView) detailView.findViewById(R.id.liv_name);
        nameText.setVisibility(View.VISIBLE);
        nameText.setDetail(staffInfo.getName());

        ListItemTextView cellphoneText = (ListItemTextView) detailView.findViewById(R.id.liv_cellphone);
        View divider = detailView.findViewById(R.id.view_divider_phone);
        // The phone is shown only when the CONFIG_PRIVACY feature is on and a mobile number
        // exists; if either is false, the row and its divider are hidden.
        boolean phoneVisible = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_PRIVACY)
                && !TextUtils.isEmpty(staffInfo.getMobile());
        if (phoneVisible) {
            cellphoneText.setDetail(staffInfo.getMobile());
            initCellPhoneAction(detailView);
            cellphoneText.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            cellphoneText.setVisibility(View.GONE);
        }

    }

    /**
     * Leaves only the header name by hiding the name and phone rows as well as the rows hidden by
     * setVisitorViewVisibility.
     */
    private void updateFriendUI() {
        showName.setText(TextUtils.isEmpty(alias) ? name : alias);
        setVisitorViewVisibility();

        ListItemTextView nameText = (ListItemTextView) detailView.findViewById(R.id.liv_name);
        ListItemTextView cellphoneText = (ListItemTextView) detailView.findViewById(R.id.liv_cellphone);
        View divider = detailView.findViewById(R.id.view_divider_phone);
        nameText.setVisibility(View.GONE);
        cellphoneText.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_phone).setVisibility(View.GONE);
    }

    @Override
    protected void updateFriendInfo(FriendInfo friendInfo) {
        // Info for any other id is ignored. For a match, the new phone number is copied into
        // staffInfo before the UI is rebuilt, so the cellphone row can show it.
        if (id.equals(friendInfo.getId())) {
            staffInfo.setMobile(friendInfo.getTel());
            setFriendRequestContentVisible(false);
            btFriend.setVisibility(View.GONE);
            updateUIWithFriendState();
        }
    }

}
