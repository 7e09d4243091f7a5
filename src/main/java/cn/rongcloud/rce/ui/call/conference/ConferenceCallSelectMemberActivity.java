/*
 * Lets the user pick extra group members for a conference call. The group's member list loads
 * asynchronously into a checkbox ListView; people already in the call, including the current user,
 * show checked and locked. New picks are kept in order as IDs in selectedMember and mirrored into
 * the static selectedContactInfoList, which is filled from an asynchronous staff lookup. Tapping
 * the count label opens a removal screen, and its result rebuilds selectedMember from that map.
 * The start button then either opens the call screen or returns the picked IDs as the activity
 * result, depending on FROM_WHERE.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.call.CallConst;
import cn.rongcloud.rce.ui.call.CallOpeningActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.group.search.activities.GroupMemberSelectedRemovedActivity;
import cn.rongcloud.rce.ui.register.CharacterParser;
import cn.rongcloud.rce.ui.search.SearchBarAdapter;
import cn.rongcloud.rce.ui.search.SearchBarView;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.callkit.BaseNoActionBarActivity;
import io.rong.callkit.RongCallKit;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The activity is its own click listener, for the selected-count label, and its own touch listener
 * for the list, where a touch hides the keyboard.
 */
public class ConferenceCallSelectMemberActivity extends BaseNoActionBarActivity implements View.OnClickListener, View.OnTouchListener {
    private RelativeLayout rlActionBar;
    private RelativeLayout rlSearchTop;
    private ImageView ivBack;
    private SearchBarView searchBar;
    private CharacterParser characterParser;	// 汉字转拼音
    private LinearLayout containerView;

    private boolean isOpenWaterMark;

    private TextView tvStart;
    private TextView tvSelectedNum;
    private String fromWhere;
    private String groupId;
    /**
     * IDs picked on this screen, in tap order; invited members never get in here because taps on
     * their rows are ignored.
     */
    private ArrayList<String> selectedMember;
    /**
     * Keyed by user ID and rebuilt after each toggle; it is static, so it outlives the instance
     * until onDestroy clears it and sets it to null.
     */
    public static LinkedHashMap<String, SelectedContactInfo> selectedContactInfoList;

    /**
     * IDs already in the call; the same list object is handed to the adapter, so later additions
     * show up in the rows too.
     */
    private ArrayList<String> invitedMembers;

    /**
     * The unfiltered member list; search filters from it, and leaving search restores it.
     */
    private List<GroupMemberInfo> memberInfos = new ArrayList<>();

    private ListView mList;
    private ListAdapter mAdapter;

    private RongCallKit.CallMediaType callMediaType = RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_conference_call_select_member);
        initTopBar();
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        containerView = (LinearLayout) findViewById(R.id.layout_conference_call_select);

        tvStart = (TextView) findViewById(R.id.rce_btn_ok);
        tvSelectedNum = (TextView) findViewById(R.id.rce_conference_selected_number);
        tvSelectedNum.setOnClickListener(this);

        Intent intent = getIntent();
        callMediaType = (RongCallKit.CallMediaType) getIntent().getSerializableExtra(Const.CALL_MEDIA_TYPE);

        // Start stays disabled until at least one member is picked; setSelectedNumState turns it
        // on and off after that.
        tvStart.setEnabled(false);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From a conversation, this screen starts the call itself with the group as
                // target; from a running conference, it hands the picks back through setResult.
                // For any other FROM_WHERE value the button does nothing.
                if (Const.FROM_CONVERSATION.equals(fromWhere)) {
                    Intent intent = new Intent(ConferenceCallSelectMemberActivity.this, CallOpeningActivity.class);
                    intent.putStringArrayListExtra(Const.ADD_MEMBERS, selectedMember);
                    intent.putExtra(Const.TARGET_ID, groupId);
                    startActivity(intent);
                    finish();
                } else if (Const.FROM_CONFERENCE_CALL.equals(fromWhere)) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra(Const.ADD_MEMBERS, selectedMember);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        selectedMember = new ArrayList<>();
        // A fresh map for each onCreate, so a new instance never sees the picks of an earlier one.
        selectedContactInfoList = new LinkedHashMap<>();
        fromWhere = intent.getStringExtra(Const.FROM_WHERE);
        invitedMembers = intent.getStringArrayListExtra(Const.INVITED_MEMBERS);
        if (invitedMembers == null) {
            invitedMembers = new ArrayList<>();
        }

        // The current user is added so their own row shows checked and locked and counts toward
        // the size limit; for example, 3 invited IDs without self become 4.
        String selfId = CacheTask.getInstance().getMyStaffInfo().getUserId();
        if (!invitedMembers.contains(selfId)) {
            invitedMembers.add(CacheTask.getInstance().getMyStaffInfo().getUserId());
        }
        tvSelectedNum.setText(getString(R.string.rce_selected_contacts_count, selectedMember.size()));

        groupId = intent.getStringExtra(Const.GROUP_ID);
        GroupTask.getInstance().getGroupMemberList(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfos) {
                // A null or empty result leaves the list empty and memberInfos empty.
                if (mAdapter != null && groupMemberInfos != null && groupMemberInfos.size() > 0) {
                    memberInfos = groupMemberInfos;
                    mAdapter.setAllMembers(groupMemberInfos);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        this.mList = (ListView) findViewById(R.id.rce_list_view_select_member);
        // The adapter is created after the member request is sent, but the callback checks
        // mAdapter before using it.
        this.mAdapter = new ListAdapter(invitedMembers);
        mList.setAdapter(mAdapter);
        mList.setOnTouchListener(this);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The member ID comes from the checkbox tag set in getView, because row positions
                // change while the list is filtered.
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.rce_checkbox);
                String memberId = (String) checkbox.getTag();
                GroupMemberInfo memberInfo = null;
                for (GroupMemberInfo info : memberInfos) {
                    if (info.getMemberId().equals(memberId)) {
                        memberInfo = info;
                        break;
                    }
                }
                // Members that IAM.granted rejects, shown dimmed, cannot be toggled; if the ID is
                // not found in memberInfos, the check is skipped.
                if (memberInfo != null && !IAM.granted(memberInfo.getMemberId(), memberInfo.isExecutive())) {
                    return;
                }
                // Rows of already-invited members ignore taps entirely.
                if (!invitedMembers.contains(memberId)) {
                    //最多16人
                    if (!checkbox.isChecked() && (selectedMember.size() + invitedMembers.size() >= CallConst.CONFERENCE_MAX_PERSON)) {
                        Toast.makeText(ConferenceCallSelectMemberActivity.this,
                                R.string.rce_conference_call_maximum, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The ID is removed first and added back only if the box ends up checked, so
                    // the list never holds duplicates.
                    if (selectedMember.contains(memberId)) {
                        selectedMember.remove(memberId);
                    }
                    checkbox.setChecked(!checkbox.isChecked());

                    if (checkbox.isChecked()) {
                        selectedMember.add(memberId);
                    }
                    setSelectedNumState();
                    // The count label updates at once, but the contact map only fills when the
                    // staff lookup returns.
                    syncSelectedContactInfo();

                }
            }
        });

        rlSearchTop = (RelativeLayout) findViewById(R.id.rl_search_top);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        searchBar = (SearchBarView) findViewById(R.id.search_bar);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSearchTop.setVisibility(View.GONE);
                rlActionBar.setVisibility(View.VISIBLE);
                // Closing search restores the full list and empties the query text.
                mAdapter.setAllMembers(memberInfos);
                mAdapter.notifyDataSetChanged();
                Utils.closeKeyBoard(ConferenceCallSelectMemberActivity.this, null);
                searchBar.getEditText().setText(null);
            }
        });
        searchBar.setSearchBarListener(new SearchBarAdapter() {

            @Override
            public void onSearchStart(String query) {
                filterData(query);
            }

        });
        setListWaterMark();
    }
    /**
     * An empty query shows every member; otherwise a member matches if the query is a substring of
     * the name or a prefix of its converted spelling from CharacterParser.getSelling, so "zh" can
     * match by spelling alone. Matching is case-sensitive.
     */
    private void filterData(String filterStr){
        List<GroupMemberInfo> filterDateList = new ArrayList<GroupMemberInfo>();
        characterParser = CharacterParser.getInstance();

        if(TextUtils.isEmpty(filterStr)){
            // This reuses the same list object as memberInfos rather than a copy.
            filterDateList = memberInfos;
        }else{
            filterDateList.clear();
            for(int i = 0; i < memberInfos.size(); i++){
                String name = memberInfos.get(i).getName();
                if(name.indexOf(filterStr) != -1
                        || characterParser.getSelling(name).startsWith(filterStr)){
                    filterDateList.add(memberInfos.get(i));
                }
            }
        }
        mAdapter.setAllMembers(filterDateList);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * The list is made transparent so the watermark drawn on the container shows through; getView
     * also clears the background of each row for the same reason.
     */
    private void setListWaterMark() {
        if (isOpenWaterMark) {
            mList.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            WaterMark mWaterMark = new WaterMark.Builder(this)
                    .build();
            containerView.setBackground(mWaterMark.getBitmapDrawable());
        }
    }

    /**
     * The button and label colours follow whether anything is picked; the count shows only new
     * picks, not invited members.
     */
    private void setSelectedNumState() {
        if (selectedMember.size() > 0) {
            tvStart.setEnabled(true);
            tvStart.setTextColor(getResources().getColor(R.color.color_primary));
            tvSelectedNum.setTextColor(getResources().getColor(R.color.color_primary));
        } else {
            tvStart.setEnabled(false);
            tvStart.setTextColor(getResources().getColor((R.color.color_text_operation_disable)));
            tvSelectedNum.setTextColor(getResources().getColor((R.color.color_text_operation_disable)));
        }
        tvSelectedNum.setText(getString(R.string.rce_selected_contacts_count, selectedMember.size()));
    }
    /**
     * An empty selection clears the map at once; otherwise staff details for all selected IDs are
     * fetched and the map is rebuilt in the order they are returned.
     */
    private void syncSelectedContactInfo() {
        if (selectedMember.size() == 0) {
            selectedContactInfoList.clear();
        } else {
            UserTask.getInstance().getStaffInfoList(selectedMember, new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                    // onDestroy may have set the static field to null before this callback
                    // arrives, so it is recreated here.
                    if (selectedContactInfoList == null) {
                        selectedContactInfoList = new LinkedHashMap<>();
                    }
                    selectedContactInfoList.clear();
                    if (staffInfos != null) {
                        // While finishing, the map is left cleared and not refilled.
                        if (!isFinishing()) {
                            for (StaffInfo staffInfo : staffInfos) {
                        SelectedContactInfo contactInfo = new SelectedContactInfo();
                        contactInfo.setId(staffInfo.getUserId());
                        contactInfo.setName(staffInfo.getName());
                        contactInfo.setPortraitUrl(staffInfo.getPortraitUrl());
                        contactInfo.setPathIds(staffInfo.getDepartPath());
                        contactInfo.setDepartName(staffInfo.getDepartmentName());
                        contactInfo.setCheckable(true);
                        contactInfo.setPhoneNumber(staffInfo.getMobile());
                        contactInfo.setExecutive(staffInfo.isExecutive());
                        selectedContactInfoList.put(contactInfo.getId(), contactInfo);
                    }

                }
            }
        }
        });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rce_conference_selected_number:
                // This looks at the map, not selectedMember, so a tap made before the staff lookup
                // returns does nothing. Request code 45 is matched in onActivityResult.
                if (selectedContactInfoList.size() > 0) {
                    Intent intent = new Intent(ConferenceCallSelectMemberActivity.this,
                            GroupMemberSelectedRemovedActivity.class);
                    intent.putExtra(Const.TARGET_ID, groupId);
                    intent.putExtra("selectedContacts", new ArrayList<>(selectedContactInfoList.keySet()));
                    startActivityForResult(intent, 45);
                }

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 45:
                    // Removed IDs are dropped from the map, then selectedMember is rebuilt from
                    // what remains, in map insertion order, so both stay in step.
                    ArrayList<String> removeMember = data.getStringArrayListExtra(Const.REMOVE);
                    for (String member : removeMember) {
                        selectedContactInfoList.remove(member);
                    }
                    selectedMember.clear();
                    for (SelectedContactInfo contactInfo : selectedContactInfoList.values()) {
                        selectedMember.add(contactInfo.getId());
                    }
                    setSelectedNumState();
                    // Redraws rows so the removed members appear unchecked.
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (selectedContactInfoList != null) {
            selectedContactInfoList.clear();
            selectedContactInfoList = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the list still gets the touch for scrolling and item clicks.
        Utils.closeKeyBoard(this, searchBar.getEditText());
        return false;
    }

    class ViewHolder {
        CheckBox checkbox;
        AsyncImageView portrait;
        TextView name;
    }

    /**
     * Rows come from allMembers, which setAllMembers swaps between the full list and a filtered
     * one; invitedMembers decides which rows are locked.
     */
    class ListAdapter extends BaseAdapter {
        List<String> invitedMembers;
        List<GroupMemberInfo> allMembers;

        public ListAdapter(List<String> invitedMembers) {
            this.invitedMembers = invitedMembers;
            allMembers = new ArrayList<>();
        }

        public void setAllMembers(List<GroupMemberInfo> allMembers) {
            this.allMembers = allMembers;
        }

        @Override
        public int getCount() {
            return allMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return allMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The checkbox is made non-focusable so a row tap reaches the list's item click
            // listener instead of toggling the box directly.
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(ConferenceCallSelectMemberActivity.this)
                        .inflate(R.layout.rce_conference_call_listitem_select_member, parent, false);
                viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.rce_checkbox);
                viewHolder.portrait = (AsyncImageView) convertView.findViewById(R.id.rce_user_portrait);
                viewHolder.name = (TextView) convertView.findViewById(R.id.rce_user_name);

                viewHolder.checkbox.setFocusable(false);
                viewHolder.checkbox.setFocusableInTouchMode(false);
                convertView.setTag(viewHolder);
            }
            if (isOpenWaterMark){
                convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The item click listener reads this tag to know which member a row shows.
            holder.checkbox.setTag(allMembers.get(position).getMemberId());
            // Alpha is reset on every bind because a recycled row may still be dimmed from a
            // previous member.
            updateViewAlpha(holder, false);

            GroupMemberInfo memberInfo = allMembers.get(position);
            // Invited rows are forced checked and disabled; other rows reflect selectedMember and
            // are dimmed when IAM.granted refuses, while the item click listener blocks the
            // toggle.
            if (invitedMembers.contains(memberInfo.getMemberId())) {
                holder.checkbox.setChecked(true);
                holder.checkbox.setEnabled(false);
            } else {
                holder.checkbox.setEnabled(true);
                if (!IAM.granted(memberInfo.getMemberId(), memberInfo.isExecutive())) {
                    updateViewAlpha(holder, true);
                }
                holder.checkbox.setChecked(selectedMember.contains(memberInfo.getMemberId()));
            }
            if (allMembers != null) {
                // The shown name is resolved through GroupTask, which is given the group ID,
                // member ID and stored name.
                holder.name.setText(GroupTask.getInstance().getDisplayName(groupId,
                        allMembers.get(position).getMemberId(), allMembers.get(position).getName()));

                GroupMemberInfo info = allMembers.get(position);
                // Without a portrait URL the avatar is built from the member's ID and name;
                // otherwise it loads from the URL. In both cases the default portrait is used as
                // fallback.
                if (TextUtils.isEmpty(info.getPortraitUrl())) {
                    holder.portrait.setAvatar(info.getMemberId(), info.getName(), R.drawable.rc_default_portrait);
                } else {
                    holder.portrait.setAvatar(info.getPortraitUrl(), R.drawable.rc_default_portrait);
                }
            }
            return convertView;
        }
    }

    /**
     * The search icon hides the action bar, shows the search row and opens the keyboard; the back
     * arrow wired in onCreate reverses this. rlSearchTop and searchBar are assigned later in
     * onCreate, which is before any click can happen.
     */
    public void initTopBar() {
        rlActionBar = (RelativeLayout) findViewById(R.id.rl_actionbar);
        ((ImageButton) findViewById(R.id.imgbtn_custom_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = ((TextView) findViewById(R.id.tv_custom_nav_title));
        title.setText(R.string.rce_select_contact);
        title.setTextSize(18);
        title.setTextColor(getResources().getColor(R.color.color_normal_text));

        findViewById(R.id.imgbtn_custom_nav_option).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.imgbtn_custom_nav_option)).setImageResource(R.drawable.rce_ic_search_focused);
        findViewById(R.id.imgbtn_custom_nav_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSearchTop.setVisibility(View.VISIBLE);
                rlActionBar.setVisibility(View.GONE);
                searchBar.getEditText().requestFocus();
                Utils.showKeyBoard(ConferenceCallSelectMemberActivity.this, searchBar.getEditText());
            }
        });
    }

    /**
     * Before JELLY_BEAN the portrait is dimmed with setAlpha(int), later with setImageAlpha; 127
     * of 255 is roughly half, matching the 0.5 alpha set on the name.
     */
    public  void  updateViewAlpha(ViewHolder holder, boolean isDisabled) {
        if (holder == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.portrait.setAlpha(isDisabled? 127  : 255);
        } else {
            holder.portrait.setImageAlpha(isDisabled? 127 : 255);
        }
        holder.name.setAlpha(isDisabled ? 0.5f : 1.0f);
    }

}
