/*
 * Hosts the contacts home list. It builds a ContactAdapter, registers itself for the listeners
 * that adapter accepts, and turns row taps into screen launches or section expand and collapse
 * calls on the adapter. showMyGroupItem travels from newInstance through the fragment arguments to
 * onCreate, and from there into the adapter. Staff taps and starred-contact long presses go to an
 * outside listener when one is set. Otherwise the fragment opens a chat or the contact detail, or
 * offers removal from the starred list, and drops the row once deleteStarContact reports success.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.ui.contact.MyGroupActivity;
import cn.rongcloud.rce.ui.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemLongClickListener;
import cn.rongcloud.rce.ui.contactx.organization.OrganizationMemberActivity;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;

public class ContactFragment extends BaseContactFragment implements OnCompanyCategoryItemClickListener, OnOrganizationItemClickListener,
        OnOtherCompanyItemClickListener, OnMyFriendItemClickListener, OnMyGroupItemClickListener, OnStarContactCategoryItemClickListener,
        OnStaffItemClickListener, OnStaffItemLongClickListener, OnStarContactItemLongClickListener {

    /**
     * Stays true when the fragment is created without an arguments bundle.
     */
    private boolean showMyGroupItem = true;
    private OnStaffItemClickListener onStaffItemClickListener;
    private OnStaffItemLongClickListener onStaffItemLongClickListener;
    private OnStarContactItemLongClickListener onStarContactItemLongClickListener;


    public static ContactFragment newInstance(boolean showMyGroupItem) {
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putBoolean("showMyGroupItem", showMyGroupItem);
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If a bundle exists but lacks the key, getBoolean yields false, not this field's
            // default of true.
            showMyGroupItem = bundle.getBoolean("showMyGroupItem");
        }
    }

    @Override
    protected BaseContactAdapter onResolveAdapter() {
        // The fragment passes itself as each listener, so row events from the adapter come back to
        // the overrides below.
        ContactAdapter contactAdapter = new ContactAdapter(this, this.showMyGroupItem);
        contactAdapter.setOnCompanyCategoryItemClickListener(this);
        contactAdapter.setOnOrganizationItemClickListener(this);
        contactAdapter.setOnOtherCompanyItemClickListener(this);
        contactAdapter.setOnMyFriendItemClickListener(this);
        contactAdapter.setOnMyGroupItemClickListener(this);
        contactAdapter.setOnStarContactCategoryItemClickListener(this);
        contactAdapter.setOnStaffItemClickListener(this);
        contactAdapter.setOnStarContactItemLongClickListener(this);
        return contactAdapter;
    }

    @Override
    public void onCompanyCategoryItemClick(String companyId, boolean expanded) {
        ((ContactAdapter) adapter).expandCompany(expanded);
    }

    @Override
    public void onDepartItemClick(String departId, String departName) {
        Intent intent = new Intent(getActivity(), OrganizationMemberActivity.class);
        // The department id is sent under the extra key organizationId. departName is not passed
        // on.
        intent.putExtra("organizationId", departId);
        startActivity(intent);
    }

    @Override
    public void onOtherCompanyItemClick() {
        startActivity(new Intent(getActivity(), OtherCompanyActivity.class));
    }

    @Override
    public void onMyFriendItemClick() {
        startActivity(new Intent(getContext(), FriendActivity.class));
    }

    @Override
    public void onMyGroupItemClick() {
        startActivity(new Intent(getContext(), MyGroupActivity.class));
    }

    @Override
    public void onStarContactCategoryItemClick(boolean expanded) {
        ((ContactAdapter) adapter).expandStarContact(expanded);
    }

    /**
     * Lets the host drop a starred row by user id. The adapter must already have been created,
     * since it is cast and called directly.
     */
    public void removeStarContact(String starContactId) {
        ((ContactAdapter) adapter).removeStarContact(starContactId);
    }

    /**
     * Each of these setters replaces the fragment's own handling: once a listener is set, the
     * matching event is forwarded to it instead of being handled here.
     */
    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }
    public void setOnStarContactItemLongClickListener(OnStarContactItemLongClickListener onStarContactItemLongClickListener) {
        this.onStarContactItemLongClickListener = onStarContactItemLongClickListener;
    }
    public void setOnStaffItemLongClickListener(OnStaffItemLongClickListener onStaffItemLongClickListener) {
        this.onStaffItemLongClickListener = onStaffItemLongClickListener;
    }

    @Override
    public void onStaffItemClick(String staffId) {
        if (onStaffItemClickListener != null) {
            onStaffItemClickListener.onStaffItemClick(staffId);
        }
        else {
            // The file transfer robot's id opens a private chat directly, with a fixed display
            // title. Every other id goes to the contact detail screen. The chat is skipped when
            // the fragment has no context.
            if (staffId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                if (getContext() != null) {
                    IMTask.IMKitApi.startConversation(getContext(), Conversation.ConversationType.PRIVATE, staffId, "文件小助手");
                }
            } else {
                JumpRContactDetailUtils.JumpRContactDetail(staffId);
            }

        }
    }
    @Override
    public void onStaffItemLongClick(String staffId) {

    }

    @Override
    public void onStarContactLongClick(final String starContactId) {
        if (onStarContactItemLongClickListener != null) {
            onStarContactItemLongClickListener.onStarContactLongClick(starContactId);
        }
        else {
            // The dialog shows a single option, so the handler does not check which.
            String[] options = {getString(R.string.rce_options_remove_from_contacts_list)};
            OptionsPopupDialog.newInstance(getActivity(), options).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    // The toasts use the application context, which stays valid if the screen is
                    // left before the reply comes.
                    final Context context = getActivity().getApplicationContext();
                    // The row leaves the list only after deleteStarContact reports true. On
                    // failure the list stays as it is, and only a failure toast is shown.
                    UserTask.getInstance().deleteStarContact(starContactId, new BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            ((ContactAdapter) adapter).removeStarContact(starContactId);
                            Toast.makeText(context, R.string.rce_delete_fav_contact_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            Toast.makeText(context, R.string.rce_delete_fav_contact_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).show();
        }
    }
}
