/*
 * Shows phone contacts as a RecyclerView list with a letter header before each new first-letter
 * group, a checkbox icon, and dimmed rows for numbers that are not mobile numbers. The constructor
 * wraps each contact once with a precomputed header flag, and every bind reads that flag plus the
 * shared check state in PickManager. Row clicks are routed through one listener that finds the
 * item by the position stored in the row's tag and hands the contact to OnItemClickListener.
 * getFirstCharPosition lets a letter index jump to the first row of a group.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.ui.picker.PickManager;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallPhoneContactPickAdapter extends RecyclerView.Adapter<CallPhoneContactPickAdapter.PhoneContactViewHolder> implements View.OnClickListener {


    private List<PhoneContactWapper> data = new ArrayList<>();
    private OnItemClickListener listener;
    private Context mContext;
    /**
     * Accepts an optional "+86" or "86" prefix, then one of the listed three-digit prefixes and
     * exactly eight more digits; because isPhoneNum uses matches(), the whole string must fit, so
     * "13812345678" passes but "138 1234 5678" or a landline does not.
     */
    private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^((\\+86)|(86))?(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}");

    public CallPhoneContactPickAdapter(Context context, List<PhoneContact> accounts, OnItemClickListener onItemClickListener) {
        mContext = context;
        listener = onItemClickListener;
        // The sentinel can never equal an upper-cased first char, so the first contact always gets
        // a header.
        String firstChar = "Empty";
        // A header is shown only when the upper-cased first char differs from the previous
        // contact's, so the input must already be grouped by first char: A, A, B gives true,
        // false, true, while an unsorted A, B, A would repeat the A header.
        for (PhoneContact contact : accounts) {
            boolean isShowSection = true;
            String firstWord = contact.getFirstChar().toUpperCase();
            if (firstChar.equals(firstWord)) {
                isShowSection = false;
            }
            firstChar = firstWord;
            data.add(new PhoneContactWapper(contact, isShowSection));
        }
    }

    @Override
    public PhoneContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rce_item_phone_contact, viewGroup, false);
        PhoneContactViewHolder holder = new PhoneContactViewHolder(v);
        // One shared click listener per holder; the clicked item is found through the tag that
        // update writes on every bind.
        holder.layoutPhoneContact.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CallPhoneContactPickAdapter.PhoneContactViewHolder phoneContactViewHolder, final int pos) {
        update(phoneContactViewHolder, pos);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(final View v) {
        // The tag holds the Integer set in update, so a recycled row always reports the item it
        // currently shows; disabled rows never reach here.
        int pos = (int) v.getTag();
        listener.onOnItemClick(data.get(pos).getPhoneContact());

    }

    public void update(PhoneContactViewHolder holder, final int position) {
        // Refreshed on every bind because holders are reused for different positions.
        holder.layoutPhoneContact.setTag(position);
        PhoneContact info = data.get(position).getPhoneContact();
        boolean isShowSection = data.get(position).isShowSection();
        // Both branches set visibility, since a recycled view may still carry the previous item's
        // state.
        if (isShowSection) {
            holder.llFirstChar.setVisibility(View.VISIBLE);
            holder.tvFirstChar.setText(info.getFirstChar());

        } else {
            holder.llFirstChar.setVisibility(View.GONE);
        }
        if (info != null) {

            holder.name.setText(info.getDisplayName());
            holder.phone.setText(info.getPhoneNum());
            // Without a photo the avatar is built from the number and name with a default
            // drawable; otherwise the image is loaded from the contact URI built from the contact
            // id, not from the stored photo URI string.
            if (TextUtils.isEmpty(info.getPhotoUri())) {
                holder.portrait.setAvatar(info.getPhoneNum(), info.getDisplayName(), R.drawable.rc_default_portrait);
            } else {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, info.getContactId());
                holder.portrait.setAvatar(uri);
            }
            updateCheckBox(holder.checkbox, info);
            updateLayoutEnable(holder, info);
        }
    }

    private void updateLayoutEnable(PhoneContactViewHolder holder, PhoneContact info) {
        // 非手机号码的联系人置灰且不可点击
        if (!isPhoneNum(info.getPhoneNum())) {
            holder.layoutPhoneContact.setEnabled(false);
            // ImageView.setImageAlpha exists only from Jelly Bean on, so older versions use the
            // int setAlpha.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.portrait.setAlpha(127);
            } else {
                holder.portrait.setImageAlpha(127);
            }
            holder.name.setAlpha(0.5f);
            holder.phone.setAlpha(0.5f);
        } else {
            holder.layoutPhoneContact.setEnabled(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.portrait.setAlpha(255);
            } else {
                holder.portrait.setImageAlpha(255);
            }

            holder.name.setAlpha(1.0f);
            holder.phone.setAlpha(1.0f);
        }
    }

    private void updateCheckBox(ImageView checkBox, PhoneContact phoneContact) {
        // Membership depends on PhoneContact equality; the uncheckable test runs last so its gray
        // icon replaces either checked or unchecked.
        if (PickManager.getInstance().getCheckedPhoneContacts().contains(phoneContact)) {
            checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
        } else {
            checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
        }

        if (PickManager.getInstance().getUncheckablePhoneContacts().contains(phoneContact)) {
            checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
        }
    }

    public static boolean isPhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        Matcher m = PHONE_NUMBER_PATTERN.matcher(phoneNum);
        return m.matches();
    }

    /**
     * 根据 PinYin 中汉字的首字母 获取 匹配的第一个用户的position （用于定位）
     *
     * @param PinYin 首字母
     * @return 匹配的位置，未找到时为 0
     */
    public int getFirstCharPosition(String PinYin) {
        // Linear scan in list order; since groups are contiguous the first hit is the group's top
        // row, and a letter with no contacts falls back to 0, the list top.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPhoneContact().getFirstChar().toUpperCase().equals(PinYin)) {
                return i;
            }
        }
        return 0;
    }

    public static class PhoneContactViewHolder extends RecyclerView.ViewHolder {
        ImageView checkbox;
        AsyncImageView portrait;
        TextView name;
        TextView phone;
        LinearLayout llFirstChar;
        TextView tvFirstChar;
        LinearLayout layoutPhoneContact;

        public PhoneContactViewHolder(View itemView) {
            super(itemView);
            checkbox = (ImageView) itemView.findViewById(R.id.rce_checkbox);
            portrait = (AsyncImageView) itemView.findViewById(R.id.rce_user_portrait);
            name = (TextView) itemView.findViewById(R.id.rce_user_name);
            phone = (TextView) itemView.findViewById(R.id.rce_user_phone);
            llFirstChar = (LinearLayout) itemView.findViewById(R.id.ll_conference_firstchar);
            tvFirstChar = (TextView) itemView.findViewById(R.id.tv_conference_char);
            layoutPhoneContact = (LinearLayout) itemView.findViewById(R.id.layout_phone_contact);
        }
    }


    interface OnItemClickListener {
        void onOnItemClick(PhoneContact contact);
    }

    /**
     * Pairs a contact with its header flag, fixed at construction.
     */
    public static class PhoneContactWapper {
        private PhoneContact phoneContact;
        private boolean isShowSection;

        public PhoneContactWapper(PhoneContact phoneContact, boolean isShowSection) {
            this.phoneContact = phoneContact;
            this.isShowSection = isShowSection;
        }

        public PhoneContact getPhoneContact() {
            return phoneContact;
        }

        public boolean isShowSection() {
            return isShowSection;
        }

    }
}
