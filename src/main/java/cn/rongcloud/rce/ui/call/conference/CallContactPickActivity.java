/*
 * Contact picker for a conference call that lets the user choose both staff members and phone
 * contacts. Callers open it through startCallContactPickActivityForResult, which packs the ids,
 * the fixed phone contacts and a reduced limit into the intent; onCreate reads the phone contacts
 * back, and initPickManager hands both staff and phone-contact selections to the shared
 * PickManager. The selected count follows PickManager through the listener registered in onCreate
 * and removed in onDestroy. Confirming opens CallOpeningActivity with the chosen members and phone
 * contacts.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.ui.call.CallOpeningActivity;
import cn.rongcloud.rce.ui.picker.BasePickActivity;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.portal.ContactMultiPickActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.List;

public class CallContactPickActivity extends ContactMultiPickActivity implements OnPhoneContactItemClickListener, PickManager.OnCheckStatusUpdateListener {
    public static final String CHECKED_PHONE_CONTACTS = "checked_phone_contacts";
    /**
     * Intent key for the phone contacts passed in as not checkable.
     */
    public static final String UNCHECKABLE_PHONE_CONTACTS = "unCheckable_phone_contacts";

    protected CallContactPickFragment contactPickFragment;
    private ArrayList<PhoneContact> unCheckablePhoneContactList = new ArrayList<>();
    protected ArrayList<PhoneContact> checkedPhoneContactList = new ArrayList<>();
    /**
     * Set when the phone contact list was asked for but READ_CONTACTS had to be requested first;
     * onRequestPermissionsResult clears it.
     */
    private boolean pendingPhoneContactPick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both lists are filled before super.onCreate runs the base picker setup; each keeps its
        // empty default when the intent has no list or there is no saved state.
        ArrayList<PhoneContact> phoneContactList = getIntent().getParcelableArrayListExtra(UNCHECKABLE_PHONE_CONTACTS);
        if (phoneContactList != null) {
            unCheckablePhoneContactList = phoneContactList;
        }
        if (savedInstanceState != null) {
            checkedPhoneContactList = savedInstanceState.getParcelableArrayList(CHECKED_PHONE_CONTACTS);
        }
        super.onCreate(savedInstanceState);
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
    }

    public static void startCallContactPickActivityForResult(Activity activity, Class<? extends BasePickActivity> clazz, int requestCode, ArrayList<String> checkedIds, ArrayList<String> unCheckableIds, ArrayList<PhoneContact> unCheckablePhoneContacts, int limit, int selfCheckFlag) {
        // Missing lists become empty so their sizes can be subtracted below.
        if (unCheckableIds == null)
            unCheckableIds = new ArrayList<>();
        if (unCheckablePhoneContacts == null)
            unCheckablePhoneContacts = new ArrayList<>();
        // The limit passed on is what remains for new picks: a limit of 16 with 3 fixed staff ids
        // and 2 fixed phone contacts gives 11.
        final Intent intent = buildStartPickIntent(activity, clazz, checkedIds, unCheckableIds, unCheckablePhoneContacts,limit - unCheckableIds.size() - unCheckablePhoneContacts.size(), selfCheckFlag);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent buildStartPickIntent(Context context, Class<? extends BasePickActivity> clazz, ArrayList<String> checkedIds, ArrayList<String> unCheckableIds, ArrayList<PhoneContact> unCheckablePhoneContacts, int limit, int selfCheckFlag) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("initialCheckedIds", checkedIds);
        intent.putExtra("uncheckableIds", unCheckableIds);
        intent.putExtra("limit", limit);
        intent.putExtra("selfCheckFlag", selfCheckFlag);
        intent.putParcelableArrayListExtra(UNCHECKABLE_PHONE_CONTACTS,unCheckablePhoneContacts);
        return intent;
    }

    @Override
    protected void initPickManager(ArrayList<String> checkedIds, List<String> unCheckableIds, int limit) {
        // Phone contacts go into PickManager next to the staff ids, so it tracks both kinds of
        // selection.
        PickManager.getInstance().startPick(checkedIds, checkedPhoneContactList, unCheckableIds, unCheckablePhoneContactList, limit, getSelfCheckFlag(),true);
    }

    @Override
    protected Fragment onResolvePickFragment() {
        contactPickFragment = new CallContactPickFragment();
        return contactPickFragment;
    }

    @Override
    public void onPickStaffOverMaxLimit(int limit) {
        Toast.makeText(this, getString(R.string.rce_conference_call_maximum), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void updateCountView() {
        // Staff and phone contacts are counted together.
        int selectedCount = PickManager.getInstance().getCheckedContactsAndPhones().size();
        countTextView.setText(getString(R.string.rce_selected_contacts_count, selectedCount));
        updateCountEnable(selectedCount);
    }

    @Override
    protected void onPickSummaryViewClick() {
        // Opens the list of picked participants; when it returns RESULT_OK for request code 100,
        // onActivityResult confirms the pick.
        Intent intent = new Intent(this, PickedParticipantListActivity.class);
        startActivityForResult(intent,100);
    }

    @Override
    protected void onClickConfirmButton(List<String> memberIds) {
    }

    @Override
    protected void onClickConfirmButton(List<String> memberIds, ArrayList<PhoneContact> phoneContacts) {
        Intent intent = new Intent(this, CallOpeningActivity.class);
        intent.putParcelableArrayListExtra(Const.ADD_PHONE_CONTACTS, phoneContacts);
        // The current user's id is removed from the passed list itself before the ids are copied
        // into the intent, so CallOpeningActivity gets only the other members.
        memberIds.remove(CacheTask.getInstance().getMyStaffInfo().getUserId());
        intent.putStringArrayListExtra(Const.ADD_MEMBERS, new ArrayList<>(memberIds));
        startActivity(intent);
        // The picker closes once the call screen has been started.
        finish();
    }

    @Override
    public void onPhoneContactItemClick() {
        // When this returns false the phone contact list is opened from onRequestPermissionsResult
        // once the permission is granted.
        if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS})) {
           pendingPhoneContactPick = true;
           return;
        }
        // The phone contact list is placed over the staff list and added to the back stack, so
        // Back returns to the staff list; commitAllowingStateLoss lets the commit run even after
        // state has been saved.
        CallPhoneContactPickFragment contactFragment = new CallPhoneContactPickFragment();
        getSupportFragmentManager().beginTransaction().add(containerViewId, contactFragment).addToBackStack("phoneContactPickFragment").commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results that follow a deferred phone contact request are handled here.
        if (!pendingPhoneContactPick) {
            return;
        }
        // Bounded by both arrays and stops at the READ_CONTACTS entry; the flag is cleared whether
        // it was granted or denied, and only a grant reopens the list.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.READ_CONTACTS.equals(permissions[i])) {
                pendingPhoneContactPick = false;
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPhoneContactItemClick();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            onClickConfirmButton();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the chosen phone contacts after the activity is recreated.
        outState.putParcelableArrayList(CHECKED_PHONE_CONTACTS,checkedPhoneContactList);
    }

    @Override
    public void onCheckStatusUpdate() {
        // Any change to PickManager's checked set refreshes the count text and its enabled state.
        updateCountView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the registration in onCreate so the singleton PickManager keeps no reference to a
        // destroyed activity.
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }
}
