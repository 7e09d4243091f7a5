/*
 * Lets the user pick whom to mention in a group chat. Row 0 of MemberAdapter is the fixed everyone
 * entry and row n shows members[n-1], so the click handler and the adapter share the same offset.
 * The member list is filled asynchronously and redrawn when it arrives. A tap ends the screen with
 * RESULT_OK and the picked entry as its data.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提醒的人: the members of the group (Const.TARGET_ID) but the user, "everyone" first. The
 * choice comes back as Const.ALL_MEMBER, or as Const.USER_INFO with the member's group nickname.
 */
public class ChatMentionActivity extends BaseActivity {
    /**
     * Group members other than the current user, in the order the group task returns them. Shared
     * by the adapter and the click handler.
     */
    private final List<GroupMemberInfo> members = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_chat_mention);
        ListView listView = (ListView) findViewById(R.id.rce_list);
        final MemberAdapter adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Position 0 is the everyone row. Any other position p maps to members[p - 1]; for
                // example, position 3 is the third member.
                if (position == 0) {
                    data.putExtra(Const.ALL_MEMBER, true);
                } else {
                    GroupMemberInfo member = members.get(position - 1);
                    // A member with no portrait URL gives a null Uri.
                    Uri portrait = TextUtils.isEmpty(member.getPortraitUrl()) ? null : Uri.parse(member.getPortraitUrl());
                    data.putExtra(Const.USER_INFO, new UserInfo(member.getMemberId(), displayName(member), portrait));
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        GroupTask.getInstance().getGroupMemberList(getIntent().getStringExtra(Const.TARGET_ID), new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                // Clearing first keeps a repeated callback from listing members twice.
                members.clear();
                String me = IMTask.IMKitApi.getCurrentUserId();
                for (GroupMemberInfo member : result) {
                    // The current user is left out, so they cannot mention themselves. Until this
                    // runs, only the everyone row shows.
                    if (!member.getMemberId().equals(me)) {
                        members.add(member);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setBackDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_back));
        actionBar.setTitle(R.string.rce_mention_title);
    }

    /**
     * Returns the group nickname when set, otherwise the member's name. Used for both the row
     * title and the returned user info.
     */
    private static String displayName(GroupMemberInfo member) {
        return TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName();
    }

    private class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One more than the member count, for the everyone row, so the count is 1 before the
            // members arrive.
            return members.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The everyone row has no backing member, so it yields null.
            return position == 0 ? null : members.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The unused checkbox, detail, type and delete views are hidden once, at inflation. A
            // recycled view comes from this adapter and already has them hidden.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_image_list_item, parent, false);
                convertView.findViewById(R.id.rce_checkbox).setVisibility(View.GONE);
                convertView.findViewById(R.id.rce_detail).setVisibility(View.GONE);
                convertView.findViewById(R.id.my_group_type).setVisibility(View.GONE);
                convertView.findViewById(R.id.rce_delete).setVisibility(View.GONE);
            }
            AsyncImageView portrait = (AsyncImageView) convertView.findViewById(R.id.rce_portrait);
            TextView title = (TextView) convertView.findViewById(R.id.rce_title);
            if (position == 0) {
                portrait.setImageResource(R.drawable.rce_ic_group_portrait);
                title.setText(R.string.rce_mention_all_member);
            } else {
                GroupMemberInfo member = members.get(position - 1);
                // Without a portrait URL, an avatar is drawn from the member id and name.
                if (TextUtils.isEmpty(member.getPortraitUrl())) {
                    portrait.setAvatar(member.getMemberId(), member.getName(), R.drawable.rc_default_portrait);
                } else {
                    portrait.setAvatar(Uri.parse(member.getPortraitUrl()));
                }
                title.setText(displayName(member));
            }
            return convertView;
        }
    }
}
