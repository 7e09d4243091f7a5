package io.rongcloud.moment.kit.adapter;

import io.rongcloud.moment.lib.model.FeedBean;

/**
 * One moment row: the moment and whether a divider closes the row.
 */
public class MomentItemModel {

    private final FeedBean feedBean;
    private final boolean showDivider;

    public MomentItemModel(FeedBean feedBean, boolean showDivider) {
        this.feedBean = feedBean;
        this.showDivider = showDivider;
    }

    public FeedBean getFeedBean() {
        return feedBean;
    }

    public boolean isShowDivider() {
        return showDivider;
    }
}
