package io.rongcloud.moment.kit.adapter;

import android.view.View;

/**
 * One user's moments. Its header reports clicks through OnItemClickListener.
 */
public class PrivateMomentAdapter {

    public interface OnItemClickListener {
        void onCoverClicked(View v);

        void onPortraitClicked(View v, String userId);

        void onCreateFeedClicked();
    }
}
