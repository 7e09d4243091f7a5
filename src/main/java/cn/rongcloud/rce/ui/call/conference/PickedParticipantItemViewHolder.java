/*
 * Binds one row of the picked-participant list to a ParticipantWrapper whose value is either a
 * StaffInfo or a PhoneContact. Staff rows show a portrait, a name and a department path decoded
 * through OrganizationTask. Phone contact rows show a contact photo or generated avatar and a
 * name, with the path line hidden. The delete icon reports whichever wrapper was last bound to the
 * listener supplied at construction, and a value of any other type leaves the views as the
 * previous binding set them.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

/**
 * 已选人员ViewHolder
 */
public class PickedParticipantItemViewHolder extends BaseItemViewHolder<PickedParticipantListAdapter.ParticipantWrapper> {

    protected AsyncImageView portrait;
    private TextView nameTextView;
    private TextView pathTextView;
    private ImageView deleteImageView;
    /**
     * Assigned after the click handler is registered, which works because the handler reads this
     * field only when a click happens.
     */
    private PickedParticipantListAdapter.OnRemoveParticipantButtonClickListener listener;

    /**
     * The wrapper from the latest update call; it is null until the first bind, and it follows the
     * holder as the row is recycled.
     */
    private PickedParticipantListAdapter.ParticipantWrapper participant;

    public PickedParticipantItemViewHolder(View itemView, PickedParticipantListAdapter.OnRemoveParticipantButtonClickListener onRemoveListener) {
        super(itemView);
        portrait = itemView.findViewById(R.id.rce_portrait);
        nameTextView = itemView.findViewById(R.id.rce_title);
        pathTextView = itemView.findViewById(R.id.rce_detail);
        deleteImageView = itemView.findViewById(R.id.rce_delete);
        // Reads listener and participant at click time, so a click always reports the currently
        // bound wrapper.
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onRemoveParticipantButtonClick(participant);
                }
            }
        });

        listener = onRemoveListener;
    }
    @Override
    public void update(PickedParticipantListAdapter.ParticipantWrapper participant) {
        this.participant = participant;

        if (participant.value instanceof StaffInfo) {
            StaffInfo staffInfo = (StaffInfo) participant.value;
            // Without a portrait URL, the avatar is generated from user id and name; either way
            // the default portrait drawable serves as the placeholder.
            if (TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                portrait.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
            } else {
                portrait.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
            }

            nameTextView.setText(staffInfo.getName());

            // A null department path hides the path line; a non-null one is decoded into path
            // items whose names are joined.
            if(staffInfo.getDepartPath() == null){
                pathTextView.setVisibility(View.GONE);
            }else{
                List<OrganizationPathInfo> pathInfos = OrganizationTask.getInstance().decodePathInfo(staffInfo.getDepartPath(), true);
                // For path items "HQ" and "Sales" the builder holds "HQ > Sales > " before
                // trimming; a null or empty decode yields an empty but visible path line.
                StringBuilder pathInfoList = new StringBuilder();
                if(pathInfos != null) {
                    for (OrganizationPathInfo pathItem : pathInfos) {
                        pathInfoList.append(pathItem.getName());
                        pathInfoList.append(" > ");
                    }
                }
                // drop the trailing " > " separator
                if (pathInfoList.length() >= 3) {
                    pathInfoList.setLength(pathInfoList.length()-3);
                }
                // Visibility must be restored here because a recycled holder may have been set
                // GONE by an earlier binding.
                pathTextView.setVisibility(View.VISIBLE);
                pathTextView.setText(pathInfoList.toString());
            }
        } else if (participant.value instanceof PhoneContact) {
            PhoneContact pc = (PhoneContact) participant.value;
            if(TextUtils.isEmpty(pc.getPhotoUri())) {
                portrait.setAvatar(pc.getPhoneNum(), pc.getDisplayName(), R.drawable.rc_default_portrait);
            } else {
                // The photo is loaded through the contact-id URI; the stored photo URI is only
                // checked for emptiness.
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, pc.getContactId());
                portrait.setAvatar(contactUri);
            }

            nameTextView.setText(pc.getDisplayName());
            pathTextView.setVisibility(View.GONE);
        }
    }
}
