/*
 * Card holder for meeting invitations: besides the shared header and pager, it shows attend and
 * refuse buttons that act on the meeting on the current page. Each button opens a confirmation
 * dialog; confirming sends the choice to the server through WorkMeetingModel, and on success the
 * meeting is removed locally or the whole workbench is asked to reload through EventBus events.
 * meetingItems is the list that the pager adapter, the button handlers and the network callback
 * all read or change, so its indexes must match the pager's pages.
 */
package com.calsalia.workbench.adapter.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.basiclib.widget.dialog.NormalDialog;
import com.calsalia.basiclib.widget.dialog.OnBtnClickL;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.event.EventWorkBench;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.workbench.R;
import com.calsalia.workbench.adapter.BaseWorkPagerAdapter;
import com.calsalia.workbench.entity.WorkBenchListAbstractBean;
import com.calsalia.workbench.entity.WorkBenchMeetingComfirmEntity;
import com.calsalia.workbench.entity.WorkItemMeetingEntity;
import com.calsalia.workbench.mvp.model.WorkMeetingModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MeetingWorkViewHolder extends AbsWorkViewHolder {

    // mvp model
    private final WorkMeetingModel mModel = new WorkMeetingModel(RepositoryManager.getInstance());
    private RelativeLayout rlMeetingBtn;
    private TextView tvMeetingAttend;
    private TextView tvMeetingRefuse;
    private List<WorkItemMeetingEntity> meetingItems;
    private WorkMeetingAdapter pagerAdapter;

    public MeetingWorkViewHolder(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        rlMeetingBtn = getView(R.id.rl_work_item_meeting_btn);
        tvMeetingAttend = getView(R.id.tv_meeting_attend);
        tvMeetingRefuse = getView(R.id.tv_meeting_refuse);
        // The shared layout's meeting button row is made visible for this card type only.
        rlMeetingBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBind(WorkBenchListAbstractBean cardItem) {
        super.onBind(cardItem);
        if (cardItem != null) {
            // Rebuilt on every bind and passed to the new adapter; confirmMeeting later removes
            // entries from this list and then calls notifyDataSetChanged on that adapter.
            meetingItems = new ArrayList<>();
            for (int i = 0; i < cardItems.size(); i++) {
                JsonObject jsonObject = cardItems.get(i);
                WorkItemMeetingEntity item =
                        new Gson().fromJson(jsonObject, WorkItemMeetingEntity.class);
                meetingItems.add(item);
            }
            pagerAdapter = new WorkMeetingAdapter(meetingItems);
            viewPager.setAdapter(pagerAdapter);
            indicator.setViewPager(viewPager);

            tvMeetingAttend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String attend_in_message =
                            context.getString(R.string.lx_workbench_module_attend_in_message);
                    String attend_in = context.getString(R.string.lx_workbench_module_attend_in);
                    // The meeting is picked by the pager's current page, so the page index must
                    // equal the list index; attend sends status "1" and refuse sends "2".
                    String businessId = meetingItems.get(viewPager.getCurrentItem()).businessId;
                    showConfirmDialog(attend_in_message, attend_in, businessId, "1");
                }
            });
            tvMeetingRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String attend_out_message =
                            context.getString(R.string.lx_workbench_module_attend_out_message);
                    String attend_out = context.getString(R.string.lx_workbench_module_attend_out);
                    String businessId = meetingItems.get(viewPager.getCurrentItem()).businessId;
                    showConfirmDialog(attend_out_message, attend_out, businessId, "2");
                }
            });
        }
    }

    /**
     * Builds a title-less dialog with centered content; the first (cancel) button only dismisses,
     * the second dismisses and then sends the choice. Button texts are set after show().
     */
    private void showConfirmDialog(final String message, String confirm,
                                   final String meetingId, final String isConfirm) {
        final NormalDialog normalDialog = new NormalDialog(context);
        normalDialog.content(message);
        normalDialog.isTitleShow(false)
                .cornerRadius(10)
                .contentGravity(Gravity.CENTER)
                .show();
        normalDialog.btnText(context.getString(R.string.lx_workbench_cancel), confirm);
        normalDialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        normalDialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        normalDialog.dismiss();
                        confirmMeeting(meetingId, isConfirm);
                    }
                });
    }

    private void confirmMeeting(final String meetingId, String isConfirm) {
        // A missing id or status ends the call without a request.
        if (StringUtils.isNull(meetingId) || StringUtils.isNull(isConfirm)) return;

        // The request runs on an IO thread and its result is delivered on the main thread, where
        // the views and meetingItems are updated.
        mModel.setMeetingConfirmFromNet(meetingId, isConfirm)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber<HttpResponseBody<WorkBenchMeetingComfirmEntity>>(true) {
                    @Override
                    public void onSuccess(HttpResponseBody<WorkBenchMeetingComfirmEntity> response) {
                        // Only the first meeting with a matching id is removed; if none matches,
                        // the list stays as it was but the count logic below still runs.
                        for (int i = 0; i < meetingItems.size(); i++) {
                            if (meetingId.equals(meetingItems.get(i).businessId)) {
                                meetingItems.remove(i);
                                break;
                            }
                        }
                        // With a total of seven or fewer the card is updated in place: an empty
                        // list posts an event to remove the meeting card, otherwise the total
                        // drops by one and the counter and pages refresh, e.g. itemSum 5 with one
                        // meeting confirmed shows n/4. With more than seven a workbench refresh
                        // event is posted instead.
                        if (itemSum <= 7) {
                            if (meetingItems.size() == 0) {
                                EventBusUtils.post(new EventWorkBench("event_remove_meeting"));
                            } else {
                                itemSum--;
                                // The counter uses the current page after removal;
                                // notifyDataSetChanged follows so the pager drops the removed
                                // page.
                                tvNum.setText((viewPager.getCurrentItem() + 1) + "/" + itemSum);
                                pagerAdapter.notifyDataSetChanged();
                            }
                        } else {
                            EventBusUtils.post(new EventWorkBench("event_refresh_workbench"));
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                    }
                });
    }

    private class WorkMeetingAdapter extends BaseWorkPagerAdapter<WorkItemMeetingEntity> {

        WorkMeetingAdapter(List<WorkItemMeetingEntity> data) {
            super(data);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_work_meeting;
        }

        @Override
        public void fillData(View view, int position) {
            TextView tvTitle = view.findViewById(R.id.tv_meeting_title);
            TextView tvDate = view.findViewById(R.id.tv_meeting_date);
            TextView tvInitator = view.findViewById(R.id.tv_meeting_initiator);
            TextView tvParticpant = view.findViewById(R.id.tv_meeting_participant);
            TextView tvParticpantSum = view.findViewById(R.id.tv_meeting_participant_count);
            TextView tvPlace = view.findViewById(R.id.tv_meeting_place);
            TextView tvTime = view.findViewById(R.id.tv_meeting_time);
            final WorkItemMeetingEntity item = getItem(position);
            if (item != null) {
                tvTitle.setText(item.title);
                tvDate.setText(TimeUtils.daysBetween(item.createTime));
                tvInitator.setText(item.host);
                List<String> actors = item.actors;
                if (actors != null) {
                    // Participant names are joined with the "、" separator and none after the last;
                    // e.g. [A, B, C] gives "A、B、C".
                    StringBuilder particpants = new StringBuilder();
                    for (int i = 0; i < actors.size(); i++) {
                        particpants.append(actors.get(i));
                        if (actors.size() - 1 != i) {
                            particpants.append("、");
                        }
                    }
                    tvParticpant.setText(particpants.toString());
                    // The count text is the number of actors placed between two string resources,
                    // e.g. prefix + 3 + suffix.
                    tvParticpantSum.setText(context.getResources()
                            .getString(R.string.lx_workbench_module_actors_common)
                            + actors.size() + context.getResources()
                            .getString(R.string.lx_workbench_module_actors_person));
                }
                // Place and time are shown exactly as received, without formatting.
                tvPlace.setText(item.meetingPlace);
                tvTime.setText(item.meetingTime);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = item.title;
                        String schema = item.schema;
                        SchemeUtil.openCommonURI(context, schema, name, "1",false,true);
                    }
                });

            }
        }
    }
}
