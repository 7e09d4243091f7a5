/*
 * Lists the user's call logs and lets them call the same people again. onResume fetches the logs
 * each time, refills the callLogs list the adapter reads, and shows or hides the empty view. Each
 * row draws its type icon, time and status at once, then looks up staff info for the other
 * participants and fills in name and portrait when that returns. The row's tag is checked in that
 * callback, so a recycled row keeps only the data of the entry it now shows. A tap passes the
 * other participants' ids to CallOpeningActivity.
 */
package cn.rongcloud.rce.ui.call;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CallLogTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.calllog.CallLogDetailInfo;
import cn.rongcloud.rce.lib.calllog.CallLogInfo;
import cn.rongcloud.rce.lib.calllog.CallStatus;
import cn.rongcloud.rce.lib.calllog.CallType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.RceDateUtils;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录: one row per set of people called with, the latest call first, showing who (the user
 * left out), the kind of call and how it went. A tap opens the call opening screen with them.
 */
public class CallLogsFragment extends Fragment {
    /**
     * Shared by the adapter and the load callback, and changed only on the UI thread just before
     * notifyDataSetChanged.
     */
    private final List<CallLogInfo> callLogs = new ArrayList<>();
    private CallLogAdapter adapter;
    private View emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_call_logs, container, false);
        ListView listView = (ListView) view.findViewById(R.id.rce_list_call_logs);
        emptyView = view.findViewById(R.id.tv_call_logs_empty);
        adapter = new CallLogAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CallOpeningActivity.class);
                // The list has no header rows, so position indexes callLogs directly.
                intent.putStringArrayListExtra(Const.ADD_MEMBERS, others(callLogs.get(position)));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A call just ended has been logged by now.
        CallLogTask.getInstance().getCallLogs(new SimpleResultCallback<List<CallLogInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CallLogInfo> result) {
                // The callback can arrive after the fragment has left its activity; the update is
                // then dropped.
                if (!isAdded()) {
                    return;
                }
                callLogs.clear();
                callLogs.addAll(result);
                emptyView.setVisibility(callLogs.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private static ArrayList<String> others(CallLogInfo callLog) {
        ArrayList<String> ids = new ArrayList<>(callLog.getParticipantIds());
        // ArrayList.remove(Object) drops the first occurrence of the current user's id, and
        // everyone else's ids stay in their original order.
        ids.remove(CacheTask.getInstance().getUserId());
        return ids;
    }

    private class CallLogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return callLogs.size();
        }

        @Override
        public Object getItem(int position) {
            return callLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_item_call_log, parent, false);
            }
            final View row = convertView;
            final CallLogInfo callLog = callLogs.get(position);
            // The tag records which entry this view holds now, so the staff lookup below can tell
            // whether the row was reused before the lookup answered.
            row.setTag(callLog);
            final AsyncImageView portrait = (AsyncImageView) row.findViewById(R.id.rce_portrait);
            final TextView name = (TextView) row.findViewById(R.id.rce_title);
            TextView detail = (TextView) row.findViewById(R.id.rce_detail);
            TextView time = (TextView) row.findViewById(R.id.tv_call_log_time);
            ImageView type = (ImageView) row.findViewById(R.id.iv_call_log_type);

            CallLogDetailInfo call = callLog.getDetail();
            // Conference video counts as video too; every other type gets the audio icon.
            boolean video = call.getType() == CallType.VIDEO || call.getType() == CallType.CONFERENCE_VIDEO;
            type.setImageResource(video ? R.drawable.rce_ic_call_log_video : R.drawable.rce_ic_call_log_audio);
            time.setText(RceDateUtils.getTimeString(call.getStartTime(), parent.getContext()));
            detail.setText(statusText(call));
            // The name's colour follows the log's own status, while the detail text follows the
            // status of the call from getDetail.
            name.setTextColor(getResources().getColor(callLog.getStatus() == CallStatus.MISSED
                    ? R.color.rce_call_log_missed : R.color.color_normal_text));

            final ArrayList<String> others = others(callLog);
            // Cleared first so a reused row doesn't show the previous entry's name and picture
            // while the lookup runs.
            name.setText(null);
            portrait.setAvatar(null, R.drawable.rc_default_portrait);
            UserTask.getInstance().getStaffInfoList(others, new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                    // The row may show another entry by now.
                    if (row.getTag() != callLog || staffInfos.isEmpty()) {
                        return;
                    }
                    // Names are joined with "、" in the order the lookup returns them, for example
                    // "A、B". The portrait comes from the first person only.
                    List<String> names = new ArrayList<>();
                    for (StaffInfo staffInfo : staffInfos) {
                        names.add(staffInfo.getName());
                    }
                    name.setText(TextUtils.join("、", names));
                    StaffInfo first = staffInfos.get(0);
                    // Without a portrait URL, the avatar view is given the user id and name to
                    // draw a default picture from instead.
                    if (TextUtils.isEmpty(first.getPortraitUrl())) {
                        portrait.setAvatar(first.getUserId(), first.getName(), R.drawable.rc_default_portrait);
                    } else {
                        portrait.setAvatar(first.getPortraitUrl(), R.drawable.rc_default_portrait);
                    }
                }
            });
            return row;
        }

        /** How the call went; a connected call with its length (e.g. "通话时长 01:05"). */
        private String statusText(CallLogDetailInfo call) {
            switch (call.getStatus()) {
                case MISSED:
                    return getString(R.string.rce_call_log_missed);
                case REJECTED:
                    return getString(R.string.rce_call_log_rejected);
                default:
                    // A call with no length shows only its direction: outgoing for OUTGOING,
                    // incoming for any other status.
                    if (call.getDuration() <= 0) {
                        return getString(call.getStatus() == CallStatus.OUTGOING ? R.string.rce_call_log_outgoing
                                : R.string.rce_call_log_incoming);
                    }
                    long seconds = call.getDuration() / 1000;
                    // Duration is in milliseconds: 65000 becomes 65 seconds, passed to the format
                    // string as 1 minute and 5 seconds.
                    return getString(R.string.rce_call_log_duration, seconds / 60, seconds % 60);
            }
        }
    }
}
