/*
 * Fills each row of the call-opening member grid from a list of ParticipantInfo entries, choosing
 * by type: 1 is the add button, 2 the remove button, 3 a staff member loaded asynchronously
 * through UserTask, and 4 a phone contact matched against phoneContacts. The counts and enabled
 * look of both buttons come from the size of participantInfoList, which includes the two button
 * entries. setDeleteStatus switches every row into or out of delete mode, and in that mode staff
 * and phone-contact rows show a delete icon whose tap goes to DeleteMemberListener. Both lists are
 * kept by reference, so changes the caller makes to them show after notifyDataSetChanged.
 */
package cn.rongcloud.rce.ui.call;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.call.conference.ParticipantInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class CallOpeningAdapter extends BaseAdapter {

    private Context context;

    /**
     * Rows in display order; its size drives getCount and the numbers on the add and remove
     * buttons.
     */
    private List<ParticipantInfo> participantInfoList;

    /**
     * Searched by phone number for type-4 rows to get their name and photo.
     */
    private List<PhoneContact> phoneContacts;

    /**
     * When true, removable rows show their delete icon; setDeleteStatus changes it and redraws all
     * rows.
     */
    private boolean isDeleteStatus = false;

    private DeleteMemberListener deleteMemberListener;

    /**
     * Told which participant's delete icon was tapped; the adapter itself does not change
     * participantInfoList.
     */
    interface DeleteMemberListener {
        void onDeleteMember(ParticipantInfo participantInfo);
    }

    public CallOpeningAdapter(Context context, List<ParticipantInfo> participantInfoList, List<PhoneContact> phoneContacts, DeleteMemberListener deleteMemberListener) {
        this.context = context;
        this.participantInfoList = participantInfoList;
        this.phoneContacts = phoneContacts;
        this.deleteMemberListener = deleteMemberListener;
    }

    public boolean isDeleteStatus() {
        return isDeleteStatus;
    }

    public void setDeleteStatus(boolean deleteStatus) {
        isDeleteStatus = deleteStatus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return participantInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return participantInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled: a new one is inflated only when none is passed in, and its child
        // views are cached in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.rce_item_conference_opening, null);
            holder.ivAvatar = (AsyncImageView) convertView.findViewById(R.id.iv_conference_opening_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_conference_opening_name);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_conference_opening_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset first because a recycled view may still show the delete icon from the row it held
        // before; only the branches below turn it back on.
        holder.ivDelete.setVisibility(View.GONE);
        final ParticipantInfo participantInfo = participantInfoList.get(position);
        // Records which participant this view now shows, so the async staff callback below can
        // tell whether the view was reused meanwhile.
        holder.participantInfo = participantInfo;
        if (participantInfo.getType() == 1) {
            // The two button entries are not members, so they are subtracted: with 6 entries the
            // text shows CONFERENCE_MAX_PERSON minus 4.
            holder.tvName.setText(context.getString(R.string.rce_conference_can_select_person, CallConst.CONFERENCE_MAX_PERSON - (participantInfoList.size() - 2)));
            // At 18 entries, that is 16 members plus the two buttons, the add icon is drawn
            // disabled.
            if (participantInfoList.size() == 18) {
                holder.ivAvatar.setImageResource(R.drawable.rce_ic_conference_call_add_disable);
            } else {
                holder.ivAvatar.setImageResource(R.drawable.rce_ic_conference_call_add_default);
            }
        } else if (participantInfo.getType() == 2) {
            holder.tvName.setText(context.getString(R.string.rce_conference_remove));
            //剩余成员过少时，移除按钮不可操作
            if (participantInfoList.size() <= 4) {
                holder.ivAvatar.setClickable(false);
                holder.ivAvatar.setImageResource(R.drawable.rce_ic_conference_call_remove_pressed);
            } else {
                holder.ivAvatar.setImageResource(R.drawable.rce_ic_conference_call_remove);
            }
        } else if (participantInfo.getType() == 4) {
            // Linear search by phone number; the break stops at the first contact with the same
            // number.
            for (PhoneContact phoneContact : phoneContacts) {
                if (phoneContact.getPhoneNum().equals(participantInfo.getPhoneNum())) {
                    holder.tvName.setText(phoneContact.getDisplayName());
                    // With no photo URI an avatar is generated from the number and name; otherwise
                    // the photo is loaded through the contact's id in the system contacts
                    // provider.
                    if (TextUtils.isEmpty(phoneContact.getPhotoUri())) {
                        holder.ivAvatar.setAvatar(phoneContact.getPhoneNum(), phoneContact.getDisplayName(), R.drawable.rc_default_portrait);
                    } else {
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, phoneContact.getContactId());
                        holder.ivAvatar.setAvatar(uri);
                    }
                    if (isDeleteStatus) {
                        holder.ivDelete.setVisibility(View.VISIBLE);
                        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (deleteMemberListener != null) {
                                    deleteMemberListener.onDeleteMember(participantInfo);
                                }
                            }
                        });
                    }
                    break;
                }
            }
        } else if (participantInfo.getType() == 3) {
            // The lookup may answer after this view has been recycled for another row, so the
            // callback checks the holder before touching it.
            UserTask.getInstance().getStaffInfo(participantInfo.getUserId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    // Identity check: if the holder now shows another participant, this late
                    // result is dropped instead of overwriting that row.
                    if (holder.participantInfo != participantInfo) {
                        return;
                    }
                    // The current user gets the "me" label and never gets a delete icon here.
                    if (CacheTask.getInstance().getUserId().equals(participantInfo.getUserId())) {
                        holder.tvName.setText(context.getString(R.string.rce_conference_me));
                    } else {
                        holder.tvName.setText(staffInfo.getName());
                        if (isDeleteStatus) {
                            holder.ivDelete.setVisibility(View.VISIBLE);
                            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (deleteMemberListener != null) {
                                        deleteMemberListener.onDeleteMember(participantInfo);
                                    }
                                }
                            });
                        }
                    }
                    // Same avatar rule as phone contacts: a generated avatar from id and name when
                    // no portrait URL is set, otherwise the URL is loaded.
                    String portaitUrl = staffInfo.getPortraitUrl();
                    if (TextUtils.isEmpty(portaitUrl)) {
                        holder.ivAvatar.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
                    } else {
                        holder.ivAvatar.setAvatar(Uri.parse(portaitUrl));
                    }
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        AsyncImageView ivAvatar;
        TextView tvName;
        ImageView ivDelete;
        ParticipantInfo participantInfo;
    }
}
