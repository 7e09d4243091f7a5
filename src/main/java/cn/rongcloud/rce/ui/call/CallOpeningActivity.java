/*
 * Lets the user build a call roster and start a call from it. Selections live in two lists, member
 * user ids and phone contacts. They are filled from the launching intent, the contact picker
 * result or saved state. Each change runs updateSelectData or the delete listener, then
 * updateParticipantList to rebuild the grid items and updateCallAction to choose which call
 * buttons show and are enabled. Taps pass checkStartCall and runtime permission checks, then hand
 * the roster to a one-to-one, multi-party VoIP or conference call screen, after which the activity
 * finishes.
 */
package cn.rongcloud.rce.ui.call;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.call.conference.CallContactPickActivity;
import cn.rongcloud.rce.ui.call.conference.CallContactPickAppendActivity;
import cn.rongcloud.rce.ui.call.conference.ConferenceAction;
import cn.rongcloud.rce.ui.call.conference.ConferenceCallActivity;
import cn.rongcloud.rce.ui.call.conference.ParticipantInfo;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.callkit.BaseNoActionBarActivity;
import io.rong.callkit.RongCallAction;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implementing OnClickListener lets one onClick route the cancel text and all five call icons by
 * view id.
 */
public class CallOpeningActivity extends BaseNoActionBarActivity implements View.OnClickListener {
    private ImageView ivConferenceCall;
    private ImageView ivAudio;
    private ImageView ivVideo;
    private ImageView ivConferenceAudio;
    private ImageView ivConferenceVideo;
    private GridView gvParticipants;
    private LinearLayout llAudio;
    private LinearLayout llVideo;
    private LinearLayout llConferenceAudio;
    private LinearLayout llConferenceVideo;
    private LinearLayout llConferenceCall;

    /**
     * Selected members' user ids. updateSelectData never adds the current user, who is added
     * separately to the grid and to multi-call invitations.
     */
    private ArrayList<String> participantIds;
    /**
     * Grid items, cleared and refilled in place by updateParticipantList and given to the adapter
     * at creation. Every edit is followed by notifyDataSetChanged.
     */
    private List<ParticipantInfo> participantInfoList;
    private CallOpeningAdapter adapter;
    /**
     * Selected phone-number contacts. Any entry disables the VoIP buttons and makes canVoip false,
     * so only the conference call route stays usable.
     */
    private ArrayList<PhoneContact> phoneContacts;
    /**
     * Called by the adapter when a grid entry is removed while delete mode is on.
     */
    private CallOpeningAdapter.DeleteMemberListener deleteMemberListener;

    private static String TAG = CallOpeningActivity.class.getSimpleName();

    /**
     * 手机提权权限请求code
     */
    public static final int REQUEST_CODE_PERMISSION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_conference_call_opening);
        initView();

        // Intent extras seed the lists, but saved state, when present, replaces them so edits made
        // before a recreation survive.
        Intent intent = getIntent();
        if (intent != null) {
            this.participantIds = intent.getStringArrayListExtra(Const.ADD_MEMBERS);
            this.phoneContacts = intent.getParcelableArrayListExtra(Const.ADD_PHONE_CONTACTS);
            if (savedInstanceState != null) {
                this.participantIds = savedInstanceState.getStringArrayList(Const.ADD_MEMBERS);
                this.phoneContacts = savedInstanceState.getParcelableArrayList(Const.ADD_PHONE_CONTACTS);
            }
            // Both lists must be non-null, because every size check and updateSelectData
            // dereference them.
            if (phoneContacts == null) {
                phoneContacts = new ArrayList<>();
            }
            if (participantIds == null) {
                participantIds = new ArrayList<>();
            }

            // Merges any picker-style extras carried by the launching intent. Duplicates and the
            // current user are filtered there, so rerunning this after a restore doesn't double
            // entries.
            updateSelectData(intent);

            deleteMemberListener = new CallOpeningAdapter.DeleteMemberListener() {
                @Override
                public void onDeleteMember(ParticipantInfo participantInfo) {
                    // Type 3 is a member entry keyed by user id. Type 4 is a phone entry keyed by
                    // number.
                    if (participantInfo.getType() == 3) {
                        participantIds.remove(participantInfo.getUserId());
                    } else if (participantInfo.getType() == 4) {
                        Iterator<PhoneContact> phoneContactIterator = phoneContacts.iterator();
                        // Removes the first contact with a matching number. The break ends
                        // iteration right after the direct list removal, since advancing the
                        // iterator afterwards could throw ConcurrentModificationException.
                        while (phoneContactIterator.hasNext()) {
                            PhoneContact phoneContact = phoneContactIterator.next();
                            if (phoneContact.getPhoneNum().equals(participantInfo.getPhoneNum())) {
                                phoneContacts.remove(phoneContact);
                                break;
                            }
                        }
                    }
                    // With one selection or none left, delete mode is switched off, matching the
                    // toggle rule in the item click handler.
                    if (participantIds.size() + phoneContacts.size() <= 1) {
                        adapter.setDeleteStatus(false);
                    }
                    // Items are rebuilt first, then the call buttons are recomputed, then the grid
                    // refreshes. For example, dropping from two selections to one switches the
                    // view back to the single-call buttons.
                    updateParticipantList();
                    updateCallAction();
                    adapter.notifyDataSetChanged();
                }
            };
            // Must exist before updateParticipantList, which clears and fills it.
            participantInfoList = new ArrayList<>();
            updateParticipantList();
            adapter = new CallOpeningAdapter(this, participantInfoList, phoneContacts, deleteMemberListener);
            gvParticipants.setAdapter(adapter);
        }
    }

    private void initView() {
        gvParticipants = (GridView) findViewById(R.id.gv_conference_opening);
        ivConferenceCall = (ImageView) findViewById(R.id.iv_conference_call);
        ivAudio = (ImageView) findViewById(R.id.iv_voip_audio);
        ivVideo = (ImageView) findViewById(R.id.iv_voip_video);
        ivConferenceAudio = (ImageView) findViewById(R.id.iv_conference_voip_audio);
        ivConferenceVideo = (ImageView) findViewById(R.id.iv_conference_voip_video);
        llAudio = (LinearLayout) findViewById(R.id.ll_voip_audio);
        llVideo = (LinearLayout) findViewById(R.id.ll_voip_video);
        llConferenceAudio = (LinearLayout) findViewById(R.id.ll_conference_voip_audio);
        llConferenceVideo = (LinearLayout) findViewById(R.id.ll_conference_voip_video);
        llConferenceCall = (LinearLayout) findViewById(R.id.ll_conference_call);

        findViewById(R.id.tv_conference_opening_cancel).setOnClickListener(this);
        ivConferenceCall.setOnClickListener(this);
        ivAudio.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        ivConferenceAudio.setOnClickListener(this);
        ivConferenceVideo.setOnClickListener(this);

        // The conference call row is hidden unless the feature flag for the current user's type,
        // staff or visitor, allows it.
        if (CacheTask.getInstance().getMyStaffInfo().getUserType().equals(UserType.STAFF)) {
            if (!FeatureConfigManager.getInstance().conferenceCallEnableAsStaff()) {
                llConferenceCall.setVisibility(View.GONE);
            }
        } else {
            if (!FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor()) {
                llConferenceCall.setVisibility(View.GONE);
            }
        }

        gvParticipants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParticipantInfo participantInfo = (ParticipantInfo) adapter.getItem(position);
                if (participantInfo.getType() == 1) {
                    // The +1 counts the current user, so the picker opens only while the total is
                    // below CONFERENCE_MAX_PERSON; otherwise the tap does nothing. Request code
                    // 100 is the one onActivityResult accepts.
                    if (participantIds.size() + phoneContacts.size() + 1 < CallConst.CONFERENCE_MAX_PERSON) {
                        adapter.setDeleteStatus(false);
                        // The picker gets a fresh list of the current ids, the phone contacts, the
                        // cap and the self flag.
                        ArrayList<String> selectedContactIds = new ArrayList<>();
                        selectedContactIds.addAll(participantIds);
                        CallContactPickActivity.startCallContactPickActivityForResult(CallOpeningActivity.this,
                                CallContactPickAppendActivity.class,
                                100,
                                null,
                                selectedContactIds,
                                phoneContacts,
                                CallConst.CONFERENCE_MAX_PERSON,
                                PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE);
                    }
                } else if (participantInfo.getType() == 2) {
                    // The toggle flips delete mode only with two or more selections. For example,
                    // one member and no phone contacts forces it off instead.
                    if (participantIds.size() + phoneContacts.size() <= 1) {
                        adapter.setDeleteStatus(false);
                    } else {
                        boolean deleteStatus = adapter.isDeleteStatus();
                        adapter.setDeleteStatus(!deleteStatus);
                    }
                }
            }
        });
    }

    @TargetApi(23)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_conference_opening_cancel) {
            finish();
        } else if (v.getId() == R.id.iv_conference_call) {
            // Conference call needs no active call and a network, checked here, plus both contacts
            // permissions. When permissions are missing it only requests them and returns, so the
            // user must tap again after granting, because onRequestPermissionsResult starts
            // nothing.
            if (!checkStartCall())
                return ;
            String[] requiredPermissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
            if (!PermissionCheckUtil.checkPermissions(this, requiredPermissions)) {
                PermissionCheckUtil.requestPermissions(this, requiredPermissions, REQUEST_CODE_PERMISSION);
                return ;
            }
            // The conference number contact is written before the conference screen starts. That
            // screen receives both lists and the initiator action.
            insertConferenceCallNumber();
            Intent intent = new Intent(CallOpeningActivity.this, ConferenceCallActivity.class);
            intent.putStringArrayListExtra(Const.ADD_MEMBERS, this.participantIds);
            intent.putParcelableArrayListExtra(Const.ADD_PHONE_CONTACTS, this.phoneContacts);
            intent.putExtra(Const.CONFERENCE_ACTION, ConferenceAction.ACTION_CONFERENCE_INITIATOR.getValue());
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.iv_voip_audio) {
            // Single calls target participantIds.get(0), the one selected member.
            startSingleCall(new Intent("io.rong.intent.action.voip.SINGLEAUDIO"), false);
        } else if (v.getId() == R.id.iv_voip_video) {
            startSingleCall(new Intent("io.rong.intent.action.voip.SINGLEVIDEO"), true);
        } else if(v.getId() == R.id.iv_conference_voip_audio) {
            // When canVoip is false, the member-limit toast shows only if no phone contacts are
            // selected; with phone contacts the tap is silent.
            if (canVoip()) {
                startMultiCall(new Intent("io.rong.intent.action.voip.MULTIAUDIO"), false);
            } else if (!isSelectPhoneContacts()) {
                Toast.makeText(CallOpeningActivity.this, getString(R.string.rce_conference_audio_maximum), Toast.LENGTH_SHORT).show();
            }
        } else if(v.getId() == R.id.iv_conference_voip_video) {
            if (canVoip()) {
                startMultiCall(new Intent("io.rong.intent.action.voip.MULTIVIDEO"), true);
            } else if (!isSelectPhoneContacts()) {
                Toast.makeText(CallOpeningActivity.this, getString(R.string.rce_conference_video_maximum), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the picker launched with code 100 are merged; a cancelled pick leaves
        // the roster unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                this.updateSelectData(data);
                updateParticipantList();
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the picker's selectedContacts and selectedPhoneContacts extras and only appends.
     * Entries already in the lists stay even if they are absent from the result.
     */
    private void updateSelectData(Intent data) {
        List<StaffInfo> selectedContacts = data.getParcelableArrayListExtra("selectedContacts");
        List<PhoneContact> selectedPhoneContacts = data.getParcelableArrayListExtra("selectedPhoneContacts");

        if (selectedContacts != null && selectedContacts.size() > 0) {
            for (StaffInfo info : selectedContacts) {
                // Skips ids already present and the current user's id, which updateParticipantList
                // always adds on its own.
                if (!this.participantIds.contains(info.getUserId()) && !CacheTask.getInstance().getUserId().equals(info.getUserId())) {
                    this.participantIds.add(info.getUserId());
                }
            }
        }

        if (selectedPhoneContacts != null && selectedPhoneContacts.size() > 0) {
            for (PhoneContact contact : selectedPhoneContacts) {
                // Dedup for phone contacts relies on PhoneContact.equals.
                if (!phoneContacts.contains(contact)) {
                    phoneContacts.add(contact);
                }
            }
        }

        // Refreshes the call buttons but not the grid; callers rebuild the items themselves.
        updateCallAction();
    }

    private void updateParticipantList() {
        // item types: 1 add entry, 2 delete toggle, 3 member, 4 phone contact
        this.participantInfoList.clear();
        // Order is add, delete toggle (only with selections), self, members, phones. For example,
        // two members and one phone contact give six items: add, toggle, self, two members, one
        // phone entry.
        this.participantInfoList.add(new ParticipantInfo(1, null, null));
        if (this.participantIds.size() + this.phoneContacts.size() > 0) {
            this.participantInfoList.add(new ParticipantInfo(2, null, null));
        }
        participantInfoList.add(new ParticipantInfo(3, CacheTask.getInstance().getUserId(), null));
        for (int i = 0; i < this.participantIds.size(); i++) {
            this.participantInfoList.add(new ParticipantInfo(3, this.participantIds.get(i), null));
        }
        for (PhoneContact contact : this.phoneContacts) {
            participantInfoList.add(new ParticipantInfo(4, null, contact.getPhoneNum()));
        }
    }

    private void updateCallAction() {
        // Mode comes from the selection count. The visible buttons are enabled only while no phone
        // contact is selected.
        if (isMultiCall()) {
            updateCallActionUI(true);
            updateConferenceCallEnableAction(!isSelectPhoneContacts());
        } else {
            updateCallActionUI(false);
            updateSingleCallEnableAction(!isSelectPhoneContacts());
        }
    }

    private void updateCallActionUI(boolean multiCall) {
        // With the VoIP flag off, all four call rows are hidden in either mode. Otherwise multi
        // mode shows the conference pair and hides the single pair, and single mode does the
        // reverse.
        boolean voipEnable = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VOIP);
        llAudio.setVisibility(multiCall || !voipEnable ? View.GONE : View.VISIBLE);
        llVideo.setVisibility(multiCall || !voipEnable ? View.GONE : View.VISIBLE);
        llConferenceAudio.setVisibility(!multiCall || !voipEnable ? View.GONE : View.VISIBLE);
        llConferenceVideo.setVisibility(!multiCall || !voipEnable ? View.GONE : View.VISIBLE);
    }

    private void updateSingleCallEnableAction(boolean enable) {
        ivAudio.setEnabled(enable);
        ivVideo.setEnabled(enable);
    }

    private void updateConferenceCallEnableAction(boolean enable) {
        ivConferenceAudio.setEnabled(enable);
        ivConferenceVideo.setEnabled(enable);
    }

    /**
     * Counts selections without the current user. One member means a one-to-one call; two or more
     * selections mean a multi call.
     */
    private boolean isMultiCall() {
        return (participantIds.size() + phoneContacts.size()) > 1;
    }
    /**
     * The +1 adds the current user. For example, three members give 4, which is allowed only if
     * VOIP_MAX_SELECT_COUNT is at least 4.
     */
    private boolean canVoip() {
        return !isSelectPhoneContacts() && (participantIds.size() + 1) <= CallConst.VOIP_MAX_SELECT_COUNT;
    }

    private boolean isSelectPhoneContacts() {
        return this.phoneContacts.size() >= 1;
    }

    /**
     * Checks call state and network, then the microphone permission (and camera for video). Any
     * failure returns without finishing the activity.
     */
    private void startSingleCall(Intent intent, boolean isVideoCall) {
        if (!checkStartCall())
            return;
        if (isVideoCall) {
            if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})) {
                return;
            }
        } else {
            if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                return;
            }
        }

        // A private conversation with the single member as target, marked as an outgoing call.
        intent.putExtra(Const.CONVERSATION_TYPE, Conversation.ConversationType.PRIVATE.getName().toLowerCase(Locale.US));
        intent.putExtra(Const.TARGET_ID, this.participantIds.get(0));
        intent.putExtra(Const.CALL_ACTION, RongCallAction.ACTION_OUTGOING_CALL.getName());
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. setPackage keeps
        // the implicit action inside this app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(this.getPackageName());
        this.getApplicationContext().startActivity(intent);
        finish();
    }

    private void startMultiCall(Intent intent, boolean isVideoCall) {
        if (!checkStartCall())
            return;
        if (isVideoCall) {
            if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})) {
                return;
            }
        } else {
            if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                return;
            }
        }
        intent.putExtra(Const.CONVERSATION_TYPE, Conversation.ConversationType.NONE.getName().toLowerCase(Locale.US));
        // Copied so adding the current user doesn't alter participantIds. The invited list holds
        // every member plus self, under conversation type NONE.
        ArrayList<String> newParticipantIds = new ArrayList<>(this.participantIds);
        newParticipantIds.add(CacheTask.getInstance().getUserId());
        intent.putStringArrayListExtra("invitedUsers", newParticipantIds);
        intent.putExtra(Const.CALL_ACTION, RongCallAction.ACTION_OUTGOING_CALL.getName());

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(this.getPackageName());
        this.getApplicationContext().startActivity(intent);
        finish();
    }

    /**
     * Returns false with a toast when a call session already has a positive active time, worded
     * for audio or video by its media type. It also returns false when no network is both
     * connected and available; otherwise it returns true.
     */
    private boolean checkStartCall() {
        RongCallSession currentSession = RongCallClient.getInstance().getCallSession();
        // A session whose active time is 0 doesn't block a new call.
        if (currentSession != null && currentSession.getActiveTime() > 0L) {
            Toast.makeText(this, currentSession.getMediaType() == RongCallCommon.CallMediaType.AUDIO ? this.getString(io.rong.callkit.R.string.rc_voip_call_audio_start_fail) : this.getString(io.rong.callkit.R.string.rc_voip_call_video_start_fail), Toast.LENGTH_SHORT).show();
            return false;

        } else {
            ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.isAvailable()) {
                return true;
            } else {
                Toast.makeText(this, this.getString(io.rong.callkit.R.string.rc_voip_call_network_error), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    /**
     * Adds one contact named by rce_conference_call with the rce_conference_call_number string,
     * unless some phone row already holds that number.
     */
    public void insertConferenceCallNumber() {
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                    new String[]{getString(R.string.rce_conference_call_number)}, null);
            // The cursor is closed before the decision. Any query exception returns without
            // inserting, so a failed lookup never leads to a write.
            boolean exists = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
            if (exists) {
                RceLog.d(TAG, "the conference phone number exist");
                return;
            }
        } catch (Exception e) {
            RceLog.d(TAG, "query conference phone number in contact got exception " + e.getMessage());
            e.printStackTrace();
            return;
        }

        RceLog.d(TAG, "insert new  conference phone number");
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Operation 0 creates a raw contact with no account. The following rows use back reference
        // 0 to take the id that insert produces, so operation 0 must stay first.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withYieldAllowed(true)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, getString(R.string.rce_conference_call))
                .withYieldAllowed(true)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, getString(R.string.rce_conference_call_number))
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "")
                .withYieldAllowed(true)
                .build());

        // The logo is encoded as PNG bytes for the Photo row; PNG is lossless and ignores the
        // quality value of 100.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rce_ic_logo);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] photo = stream.toByteArray();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)
                .withYieldAllowed(true)
                .build());

        // applyBatch runs the four inserts as one batch. A failure is only logged, and the caller
        // still goes on to the conference screen.
        try {
            ContentResolver resolver = getContentResolver();
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            RceLog.d(TAG, "insert new  conference phone number got exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only reports denied permissions through an alert. Granted permissions trigger no
        // follow-up action.
        if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
            PermissionCheckUtil.showRequestPermissionFailedAlter(CallOpeningActivity.this,
                    PermissionCheckUtil.getNotGrantedPermissionMsg(this, permissions, grantResults));
            return;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these lists back, and there they take precedence over the intent extras.
        outState.putStringArrayList(Const.ADD_MEMBERS, this.participantIds);
        outState.putParcelableArrayList(Const.ADD_PHONE_CONTACTS, this.phoneContacts);
    }
}
