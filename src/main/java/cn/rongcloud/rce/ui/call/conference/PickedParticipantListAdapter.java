/*
 * Serves a list of ParticipantWrapper rows to a RecyclerView, creating a
 * PickedParticipantItemViewHolder for each row and handing it the removal listener. The list is
 * held by reference, so removePickedParticipant also shrinks the caller's list.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;

import java.util.List;

/**
 * 已选人员列表adapter
 */
public class PickedParticipantListAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    /**
     * Null until setParticipants is called; getItemCount treats null as empty, but
     * removePickedParticipant requires a list.
     */
    private List<ParticipantWrapper> participants;
    private OnRemoveParticipantButtonClickListener onRemoveParticipantButtonClickListener;

    public void setParticipants(List<ParticipantWrapper> participants) {
        this.participants = participants;
    }

    /**
     * Each holder receives the listener when it is created, so this must be set before rows are
     * created.
     */
    public void setOnRemoveParticipantButtonClickListener(
            OnRemoveParticipantButtonClickListener onRemoveParticipantButtonClickListener) {
        this.onRemoveParticipantButtonClickListener = onRemoveParticipantButtonClickListener;
    }

    /**
     * Matches by reference and removes only the first hit; when the wrapper is absent, nothing is
     * removed or notified.
     */
    public void removePickedParticipant(ParticipantWrapper participant) {
        int position = -1;
        for (int i = 0; i < participants.size(); i++) {
            if (participants.get(i) == participant) {
                participants.remove(i);
                position = i;
                break;
            }
        }

        if (position != -1) {
            // Notifies at the old index so only that row animates out instead of the whole list
            // redrawing.
            notifyItemRemoved(position);
        }
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, since RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_contactx_check_list_item, parent, false);
        PickedParticipantItemViewHolder participantItemViewHolder = new PickedParticipantItemViewHolder(view, onRemoveParticipantButtonClickListener);
        return participantItemViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder viewHolder, int position) {
        viewHolder.update(participants.get(position));
    }

    @Override
    public int getItemCount() {
        return participants == null ? 0 : participants.size();
    }

    /**
     * The raw wrapper; holders and the activity decide how to show or remove it by checking
     * value's runtime type.
     */
    public static class ParticipantWrapper<T> {
        T value;
    }

    public interface OnRemoveParticipantButtonClickListener {
        void onRemoveParticipantButtonClick(ParticipantWrapper participant);
    }
}
