/*
 * Keeps a running log of conference call participant status changes and shows it in a list, one
 * row per entry with a time and a status sentence built around the participant's name. New entries
 * arrive only through addParticipantStatusInfo. It checks the newest earlier entries for the same
 * participant, drops a status that repeats the latest one, and turns a CONNECTED that follows a
 * MUTE into an UN_MUTE entry. getView then resolves names: internal participants through an
 * asynchronous UserTask staff lookup, and other participants through the phone contact list given
 * to the constructor, falling back to the raw mobile number.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.conference.ConferenceCallParticipantType;
import cn.rongcloud.rce.lib.conference.model.ConferenceCallParticipantStatus;
import cn.rongcloud.rce.lib.conference.model.ConferenceCallParticipantStatusInfo;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.utils.RceDateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class ConferenceStatusAdapter extends BaseAdapter {

    private Context context;
    /**
     * Entries in arrival order, oldest first; new entries are only appended, and the helper scans
     * walk it newest-first through descendingIterator.
     */
    private LinkedList<ConferenceCallParticipantStatusInfo> statusInfoList;
    /**
     * May be null, in which case every non-internal row shows the mobile number instead of a
     * contact name.
     */
    private ArrayList<PhoneContact> phoneContacts;

    /**
     * The list starts empty, and the contacts list is stored as given, so later changes to it
     * affect name lookups in getView.
     */
    ConferenceStatusAdapter(Context context, ArrayList<PhoneContact> contacts) {
        this.context = context;
        statusInfoList = new LinkedList<>();
        this.phoneContacts = contacts;
    }

    @Override
    public int getCount() {
        return statusInfoList.size();
    }


    @Override
    public Object getItem(int position) {
        return statusInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Entries are only appended, so an existing entry keeps its position and this id stays
        // stable for it.
        return position;
    }
    /**
     * Caches the status TextView so a recycled row does not need findViewById again.
     */
    class ViewHolder
    {
        TextView textView;
        ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.tv_conference_status);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_conference_status, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Internal names are fetched asynchronously, so this row is blanked and its text is set
        // only when the callback runs on the UI thread while the row still shows the same entry.
        // Types other than INTERNAL and EXTERNAL leave the text untouched.
        final ConferenceCallParticipantStatusInfo info = statusInfoList.get(position);
        // Tags the text view with the entry it is now showing; the async callback below compares
        // this tag by identity.
        holder.textView.setTag(R.id.tv_conference_status, info);
        if (statusInfoList.get(position).getType() == ConferenceCallParticipantType.INTERNAL) {
            final ViewHolder viewHolder = holder;
            viewHolder.textView.setText("");
            UserTask.getInstance().getStaffInfo(statusInfoList.get(position).getUserId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    // The row was recycled for another entry before the staff lookup returned, so
                    // this result is stale and is dropped.
                    if (viewHolder.textView.getTag(R.id.tv_conference_status) != info) {
                        return;
                    }
                    viewHolder.textView.setText(RceDateUtils.getTimeString(info.getTime(), context)
                            + " " + getConferenceStatus(info.getStatus(), staffInfo.getName()));
                }
            });
        } else if (statusInfoList.get(position).getType() == ConferenceCallParticipantType.EXTERNAL) {
            // External names are resolved synchronously by a linear scan of the contact list.
            PhoneContact contact = getPhoneContactByNumber(statusInfoList.get(position).getMobileNumber());
            if (contact != null) {
                holder.textView.setText(RceDateUtils.getTimeString(statusInfoList.get(position).getTime(), context)
                        + " " + getConferenceStatus(statusInfoList.get(position).getStatus(), contact.getDisplayName()));
            } else {
                holder.textView.setText(RceDateUtils.getTimeString(statusInfoList.get(position).getTime(), context)
                        + " " + getConferenceStatus(statusInfoList.get(position).getStatus(), statusInfoList.get(position).getMobileNumber()));
            }
        }
        return convertView;
    }

    /**
     * Starts from the no-answer sentence, so any status the switch does not list reads as no
     * answer. DIALING puts the connecting text before the name and every other listed status puts
     * its text after it: for name "Li" and CONNECTED the result is "Li " plus the connected
     * string. A null status throws NullPointerException at the switch.
     */
    private String getConferenceStatus(ConferenceCallParticipantStatus status, String name) {
        String conferenceStatus = name + " " + context.getResources().getString(R.string.rce_conference_no_answer);
        switch (status) {
            case DIALING:

                conferenceStatus =  context.getResources().getString(R.string.rce_conference_connecting) + " " + name;
                break;
            case CONNECTED:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_call_participant_connected);
                break;
            case NOT_ANSWERED:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_no_answer);
                break;
            case DENIED:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_denied);
                break;
            case POWER_OFF:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_power_off);
                break;
            case OUT_OF_SERVICE:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_out_of_service);
                break;
            case QUIT:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_call_participant_quit);
                break;
            case MUTE:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_mute);
                break;
            case HANG_UP:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_hang_up_phone);
                break;
            case BUSY:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_busy);
                break;
            case RINGING:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_ringing);
                break;
            case UN_MUTE:
                conferenceStatus =  name + " " +  context.getResources().getString(R.string.rce_conference_un_mute);
                break;
        }
        return conferenceStatus;
    }
    /**
     * Returns the first contact whose phone number equals the given number, or null when the list
     * is null or has no match; the number itself must be non-null.
     */
    private PhoneContact getPhoneContactByNumber(String number) {
        if(phoneContacts != null) {
            for(PhoneContact contact : phoneContacts) {
                if(number.equals(contact.getPhoneNum())) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Two gates apply: a repeated status is rejected, then getParticipant may suppress the entry
     * (null) or substitute an UN_MUTE copy. getParticipant is called twice and rescans each time,
     * and the list only changes when an entry is actually appended.
     */
    public void addParticipantStatusInfo(ConferenceCallParticipantStatusInfo info) {
        if (checkAddNewParticipantStatus(info)) {
            if (getParticipant(info) == null) {
                return;
            }
            statusInfoList.add(getParticipant(info));
            notifyDataSetChanged();
        }
    }
    /**
     * Only the newest entry for the same participant matters: the new info is rejected when its
     * status equals that entry's status, and accepted when the participant has no earlier entry.
     * For example, with A DIALING then A RINGING logged, a new A RINGING is rejected and a new A
     * DIALING is accepted.
     */
    private boolean checkAddNewParticipantStatus(ConferenceCallParticipantStatusInfo info) {
        Iterator iterator = statusInfoList.descendingIterator();
        while (iterator.hasNext()) {
            ConferenceCallParticipantStatusInfo cInfo = (ConferenceCallParticipantStatusInfo) iterator.next();
            if (isSameParticipant(info, cInfo)) {
                return !info.getStatus().equals(cInfo.getStatus());
            }
        }
        return true;
    }

    /**
     * Types must match; INTERNAL participants are compared by user id and all other types by
     * mobile number, calling equals on the first argument's field.
     */
    private boolean isSameParticipant(ConferenceCallParticipantStatusInfo statusInfo1, ConferenceCallParticipantStatusInfo statusInfo2) {
        if (statusInfo1.getType().equals(statusInfo2.getType())) {
            if (statusInfo1.getType().equals(ConferenceCallParticipantType.INTERNAL)) {
                return statusInfo1.getUserId().equals(statusInfo2.getUserId());
            } else {
                return statusInfo1.getMobileNumber().equals(statusInfo2.getMobileNumber());
            }
        }
        return false;
    }

    /**
     * For a CONNECTED info, scans newest to oldest and lets the newest same-participant entry
     * whose status is MUTE or UN_MUTE decide; entries with other statuses are skipped. Any other
     * status, or no such entry, returns the info unchanged. For example, with A MUTE logged last,
     * A CONNECTED becomes A UN_MUTE, and a later A CONNECTED then finds UN_MUTE and is suppressed.
     */
    private ConferenceCallParticipantStatusInfo getParticipant(ConferenceCallParticipantStatusInfo info) {
        Iterator iterator = statusInfoList.descendingIterator();
        while (iterator.hasNext()) {
            ConferenceCallParticipantStatusInfo cInfo = (ConferenceCallParticipantStatusInfo) iterator.next();
            if (isSameParticipant(info, cInfo)) {
                if (info.getStatus().equals(ConferenceCallParticipantStatus.CONNECTED)) {
                    if (cInfo.getStatus().equals(ConferenceCallParticipantStatus.UN_MUTE)) {
                        return null;
                    } else if (cInfo.getStatus().equals(ConferenceCallParticipantStatus.MUTE)) {
                        // Builds a fresh entry that copies ids, type and time from the incoming
                        // info but carries UN_MUTE as its status.
                        ConferenceCallParticipantStatusInfo statusInfo = new ConferenceCallParticipantStatusInfo();
                        statusInfo.setMobileNumber(info.getMobileNumber());
                        statusInfo.setStatus(ConferenceCallParticipantStatus.UN_MUTE);
                        statusInfo.setTime(info.getTime());
                        statusInfo.setType(info.getType());
                        statusInfo.setUserId(info.getUserId());
                        return statusInfo;
                    }
                }
            }
        }
        return info;
    }
}
