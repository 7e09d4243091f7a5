/*
 * Builds the header of one user's moment timeline. The constructor does all the one-time work. It
 * looks up the user's name and portrait asynchronously. When the shown user is the signed-in user,
 * it also reveals the create-moment area with today's date formatted for the app language. Taps on
 * the cover, portrait and create button go to the optional PrivateMomentAdapter listener, and
 * bindView only refreshes the cover image.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.adapter.MomentHeaderModel;
import io.rongcloud.moment.kit.adapter.PrivateMomentAdapter;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.kit.views.AsyncImageView;

public class PrivateHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * The only view kept as a field, because bindView is the one place that updates the header
     * after construction.
     */
    AsyncImageView mCoverImage;

    public PrivateHeaderViewHolder(View view, final String userId, final PrivateMomentAdapter.OnItemClickListener listener) {
        super(view);
        mCoverImage = (AsyncImageView) view.findViewById(R.id.img_background);
        final TextView name = (TextView) view.findViewById(R.id.header_name);
        final AsyncImageView portrait = (AsyncImageView) view.findViewById(R.id.header_portrait);
        RongMomentKit.getInstance().getUserInfo(userId, new RongMomentKit.UserInfoProvider.UserInfoCallback() {
            @Override
            public void getUserInfoCallback(UserInfo info) {
                // A null answer leaves the name and portrait as they were inflated.
                if (info != null) {
                    name.setText(info.getName());
                    portrait.displayImage(info.getPortraitUri().toString());
                }
            }
        });

        View createContainer = view.findViewById(R.id.create_moment_container);
        ImageView createMomentButton = (ImageView) view.findViewById(R.id.moment_create_iv);
        // 只在当前用户自己的页面显示发表的图标以及时间
        if (!RongIMClient.getInstance().getCurrentUserId().equals(userId)) {
            createContainer.setVisibility(View.GONE);
        } else {
            createContainer.setVisibility(View.VISIBLE);
            // 更新时间显示
            TextView momentTime = (TextView) view.findViewById(R.id.moment_time_now);
            LinearLayout recentContainer = (LinearLayout) view.findViewById(R.id.moment_time_recent_ll);
            TextView timeRecentTv = (TextView) view.findViewById(R.id.moment_time_recent_day);
            TextView timeRecentMonth = (TextView) view.findViewById(R.id.moment_time_recent_month);

            String appLauguage = SystemUtils.getAppLanguage(view.getContext());
            // For Chinese, a single localised today label is shown; every other language shows the
            // day and the month in two separate views.
            if ("zh".equals(appLauguage)) {
                momentTime.setVisibility(View.VISIBLE);
                recentContainer.setVisibility(View.GONE);
                momentTime.setText(R.string.rc_moment_today);
            } else {
                momentTime.setVisibility(View.GONE);
                recentContainer.setVisibility(View.VISIBLE);
                // The day string wraps the current date, formatted with a day-only format
                // resource.
                String dayStr = String.format(view.getContext().getResources().getString(R.string.rc_moment_day), TimeUtils.formatDate(view.getContext(), System.currentTimeMillis(), R.string.rc_moment_time_format_day));
                timeRecentTv.setText(dayStr);

                // The month number of the current time is turned into display text by
                // Month.valueOf.
                int month = TimeUtils.getDateMonth(System.currentTimeMillis());
                timeRecentMonth.setText(Month.valueOf(month));
            }
        }

        // Each tap handler checks for a null listener, so the header also works when none was
        // passed.
        mCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCoverClicked(v);
                }
            }
        });
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPortraitClicked(v, userId);
                }
            }
        });
        createMomentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateFeedClicked();
                }
            }
        });
    }

    public void bindView(MomentHeaderModel item) {
        // A null or empty cover URL leaves whatever image the view already shows; otherwise the
        // URL is loaded, with the header background drawable passed alongside.
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            mCoverImage.displayCoverImage(item.getCoverUrl(), R.drawable.rcm_header_background);
        }
    }
}
