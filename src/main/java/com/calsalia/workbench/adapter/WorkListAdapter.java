/*
 * RecyclerView adapter that picks a holder class for each row from the row's businessType string.
 * getItemViewType maps "0" to "4" onto the five view-type constants, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder hands the row's bean to that holder's onBind. Rows whose
 * type cannot be resolved get type -1 and are never bound.
 */
package com.calsalia.workbench.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calsalia.workbench.adapter.viewholder.BaseWorkViewHolder;
import com.calsalia.workbench.adapter.viewholder.GeneralWorkViewHolder;
import com.calsalia.workbench.adapter.viewholder.MeetingWorkViewHolder;
import com.calsalia.workbench.adapter.viewholder.NewsWorkViewHolder;
import com.calsalia.workbench.adapter.viewholder.ScheduleWorkViewHolder;
import com.calsalia.workbench.adapter.viewholder.TodoWorkViewHolder;
import com.calsalia.workbench.entity.WorkBenchListAbstractBean;

import java.util.List;

public class WorkListAdapter extends RecyclerView.Adapter<BaseWorkViewHolder> {

    /**
     * Each constant's value equals the businessType string it is matched against, so business type
     * "2" becomes view type 2 (news).
     */
    private final static int ITEM_VIEW_TYPE_GENERAL = 0;
    private final static int ITEM_VIEW_TYPE_TO_DO = 1;
    private final static int ITEM_VIEW_TYPE_NEWS = 2;
    public final static int ITEM_VIEW_TYPE_MEETING = 3;
    private final static int ITEM_VIEW_TYPE_SCHEDULE = 4;


    /**
     * The adapter keeps the caller's list by reference, so changes the caller makes to that list
     * are what the adapter shows after a notify call.
     */
    private final List<WorkBenchListAbstractBean> list;

    public WorkListAdapter(List<WorkBenchListAbstractBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public BaseWorkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any other view type, including the -1 from getItemViewType, gets a general holder that is left unbound.
        switch (viewType) {
            case ITEM_VIEW_TYPE_GENERAL:
                return new GeneralWorkViewHolder(parent.getContext());
            case ITEM_VIEW_TYPE_TO_DO:
                return new TodoWorkViewHolder(parent.getContext());
            case ITEM_VIEW_TYPE_NEWS:
                return new NewsWorkViewHolder(parent.getContext());
            case ITEM_VIEW_TYPE_MEETING:
                return new MeetingWorkViewHolder(parent.getContext());
            case ITEM_VIEW_TYPE_SCHEDULE:
                return new ScheduleWorkViewHolder(parent.getContext());
            default:
                return new GeneralWorkViewHolder(parent.getContext());
        }
    }


    @Override
    public void onBindViewHolder(@NonNull BaseWorkViewHolder holder, int position) {
        // A holder's getItemViewType returns the type it was created for, so holders made for -1
        // rows skip onBind.
        if (holder != null && holder.getItemViewType() != -1)
            holder.onBind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Resolves to -1 when the position is past the end, the bean is null, or businessType is
        // null or outside "0" to "4". For example, "3" returns ITEM_VIEW_TYPE_MEETING and "5"
        // falls through to -1.
        if (list.size() > position && list.get(position) != null) {
            String businessType = list.get(position).getBusinessType();

            if ("0".equals(businessType)) {
                return ITEM_VIEW_TYPE_GENERAL;
            } else if ("1".equals(businessType)) {
                return ITEM_VIEW_TYPE_TO_DO;
            } else if ("2".equals(businessType)) {
                return ITEM_VIEW_TYPE_NEWS;
            } else if ("3".equals(businessType)) {
                return ITEM_VIEW_TYPE_MEETING;
            } else if ("4".equals(businessType)) {
                return ITEM_VIEW_TYPE_SCHEDULE;
            }

        }

        return -1;
    }


}
