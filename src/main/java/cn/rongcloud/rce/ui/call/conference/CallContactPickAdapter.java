/*
 * Contact list for conference calls that puts a phone contacts entry, followed by a divider, at
 * the top of the usual multi-pick list when conference calls are enabled for the current user's
 * type. Layout ids serve as view types, so the phone contacts row is recognised by its layout and
 * built here, while every other type goes to ContactMultiPickAdapter. Tapping that row calls the
 * OnPhoneContactItemClickListener given to setOnPhoneContactItemClickListener.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.rce.ui.picker.portal.ContactMultiPickAdapter;
import cn.rongcloud.rce.ui.picker.portal.ContactMultiPickFragment;

import java.util.ArrayList;
import java.util.List;

public class CallContactPickAdapter extends ContactMultiPickAdapter{

    private OnPhoneContactItemClickListener onPhoneContactItemClickListener;

    public CallContactPickAdapter(ContactMultiPickFragment fragment) {
        super(fragment);
    }

    /**
     * Must be set before rows are created, since each new phone contacts holder copies the
     * listener when it is built.
     */
    public void setOnPhoneContactItemClickListener(OnPhoneContactItemClickListener onPhoneContactItemClickListener){
        this.onPhoneContactItemClickListener = onPhoneContactItemClickListener;
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == R.layout.rce_phone_contact_item){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_phone_contact_item, parent, false);
            PhoneContactItemViewHolder phoneContactItemViewHolder = new PhoneContactItemViewHolder(view);
            phoneContactItemViewHolder.setOnPhoneContactItemClickListener(onPhoneContactItemClickListener);
            // With the watermark shown, the row gets a transparent hover background.
            if (isShowWaterMark) {
                phoneContactItemViewHolder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
            return phoneContactItemViewHolder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder viewHolder, int position) {
        // The entry carries no data, so its holder is bound with null; other holders use the base
        // binding.
        if (viewHolder instanceof PhoneContactItemViewHolder) {
            ((PhoneContactItemViewHolder) viewHolder).update(null);
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    protected List<ItemWrapper> init() {
        List<ItemWrapper> data = new ArrayList<>();
        // Staff and visitors each have their own conference call switch in FeatureConfigManager.
        boolean conferenceCallEnabled = CacheTask.getInstance().getMyStaffInfo().getUserType().equals(UserType.STAFF)
                ? FeatureConfigManager.getInstance().conferenceCallEnableAsStaff() : FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor();
        if (conferenceCallEnabled) {
            // Neither item carries data; their layout ids double as view types.
            data.add(new ItemWrapper(R.layout.rce_phone_contact_item, null));
            data.add(new ItemWrapper(R.layout.rce_item_divider_20, null));
        }
        return data;
    }

    private static class PhoneContactItemViewHolder extends BaseItemViewHolder<String> {
        private OnPhoneContactItemClickListener onPhoneContactItemClickListener;
        public void setOnPhoneContactItemClickListener(OnPhoneContactItemClickListener onPhoneContactItemClickListener) {
            this.onPhoneContactItemClickListener = onPhoneContactItemClickListener;
        }

        public PhoneContactItemViewHolder(View itemView) {
            super(itemView);
            // The listener field is read at click time, so one set after construction is still
            // used, and a null listener makes the tap do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPhoneContactItemClickListener != null) {
                        onPhoneContactItemClickListener.onPhoneContactItemClick();
                    }
                }
            });
        }

        @Override
        public void update(String s) {
        }
    }
}
