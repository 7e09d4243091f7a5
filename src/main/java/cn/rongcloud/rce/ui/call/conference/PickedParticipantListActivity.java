/*
 * Lists everything currently picked in PickManager, staff and phone contacts, and lets the user
 * remove entries before confirming. The list is rebuilt from PickManager on every onResume, and a
 * removal unchecks the pick in PickManager before dropping the row from the adapter. The activity
 * listens for PickManager check changes from onCreate to onDestroy to keep the title's count
 * current. The confirm text view finishes with RESULT_OK, and both back paths finish with
 * RESULT_CANCELED.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.search.PickedRemoveStaffSearchModule;
import cn.rongcloud.rce.ui.searchx.SimpleSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选人员
 */
public class PickedParticipantListActivity extends BaseActivity
        implements PickedParticipantListAdapter.OnRemoveParticipantButtonClickListener,
        View.OnClickListener, PickManager.OnCheckStatusUpdateListener {

    private PickedParticipantListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contactx_check_list_fragment);

        RecyclerView contactListRecycleView = findViewById(R.id.recyclerView);
        contactListRecycleView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter has no list until loadConferenceParticipants runs in onResume; its
        // getItemCount reports zero meanwhile.
        adapter = new PickedParticipantListAdapter();
        adapter.setOnRemoveParticipantButtonClickListener(this);
        contactListRecycleView.setAdapter(adapter);

        // Paired with the unregister in onDestroy; while registered, every check change refreshes
        // the title count.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);

        updateActionBar();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // Hides the default option, so onOptionClick is reachable only if something makes the
        // option visible again.
        actionBar.setOptionVisible(View.GONE);

        RelativeLayout rl_actionBar = findViewById(R.id.rl_actionbar);
        TextView myTextView = new TextView(this);
        myTextView.setOnClickListener(this);
        myTextView.setText(R.string.rce_confirm);
        myTextView.setTextColor(getResources().getColor(R.color.color_primary));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = (int)getResources().getDimension(R.dimen.rce_dimen_size_14);
        // Adds a right-aligned, vertically centred confirm label whose clicks go to onClick.
        rl_actionBar.addView(myTextView, params);
    }

    /**
     * A value that is not a StaffInfo is cast to PhoneContact. Staff are unchecked by user id and
     * contacts by object; the title refreshes, then the wrapper is removed from the adapter by
     * identity.
     */
    @Override
    public void onRemoveParticipantButtonClick(PickedParticipantListAdapter.ParticipantWrapper participant) {

        if (participant.value instanceof StaffInfo) {
            StaffInfo staffInfo = ((StaffInfo) participant.value);
            PickManager.getInstance().checkStaff(staffInfo.getUserId(), false);
        } else {
            PhoneContact  phoneContact = ((PhoneContact) participant.value);
            PickManager.getInstance().toCheckPhoneContact(phoneContact, false);
        }


        //更新标题
        updateActionBar();
        adapter.removePickedParticipant(participant);
    }

    /**
     * Builds a new wrapper list each call, with staff first and phone contacts after them. Staff
     * details come from the database by the checked ids, and the whole list is replaced and
     * redrawn.
     */
    public void loadConferenceParticipants() {
        List<PickedParticipantListAdapter.ParticipantWrapper> participants = new ArrayList<PickedParticipantListAdapter.ParticipantWrapper>();
        ArrayList<String> staffIds = new ArrayList<>(PickManager.getInstance().getCheckedStaffIds());
        List<StaffInfo> staffs = OrganizationTask.getInstance().getStaffInfoWithMainPathFromDb(staffIds);
        List<PhoneContact> phoneContacts = PickManager.getInstance().getCheckedContaceExcludeStaff();

        for (StaffInfo staff : staffs) {
            PickedParticipantListAdapter.ParticipantWrapper participantWrapper = new PickedParticipantListAdapter.ParticipantWrapper();
            participantWrapper.value = staff;
            participants.add(participantWrapper);
        }

        for (PhoneContact contact : phoneContacts) {
            PickedParticipantListAdapter.ParticipantWrapper participantWrapper = new PickedParticipantListAdapter.ParticipantWrapper();
            participantWrapper.value = contact;
            participants.add(participantWrapper);
        }

        adapter.setParticipants(participants);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onOptionClick() {
        // Opens the search screen configured with the picked-staff removal module.
        SimpleSearchActivity.startSearchActivity(this, PickedRemoveStaffSearchModule.class);
    }

    @Override
    public void onBackClick() {
        // Sets CANCELED and finishes before the superclass back handling runs.
        setPhoneContactResult();
        super.onBackClick();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here shows picks that changed while another screen, such as the search screen,
        // was on top.
        loadConferenceParticipants();
    }

    @Override
    public void onBackPressed() {
        setPhoneContactResult();
        super.onBackPressed();
    }

    private void setPhoneContactResult() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Only the confirm label registers this activity as its click listener, so every click here
     * means confirm.
     */
    public void onClick(View v) {
        //点击【确定】按钮
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void updateActionBar() {
        int count = PickManager.getInstance().getCheckedContactsAndPhones().size();
        // The title is the count-format string filled with the number of checked contacts and
        // phones, for example 3 when three entries are picked.
        actionBar.setTitle(String.format(getString(R.string.rce_selected_contacts_count), count));
    }

    @Override
    public void onCheckStatusUpdate() {
        updateActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }
}
