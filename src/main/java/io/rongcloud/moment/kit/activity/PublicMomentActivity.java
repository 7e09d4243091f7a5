/*
 * Shows the public moments in a list, loaded on creation and again after CreateFeedActivity posts
 * one. Each loaded feed is wrapped in a MomentItemModel whose flag is true for every item except
 * the last. Taps on a name or portrait go to the listener the app registered on RongMomentKit; the
 * other adapter callbacks are empty.
 */
package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.adapter.MomentItemModel;
import io.rongcloud.moment.kit.adapter.PublicMomentAdapter;
import io.rongcloud.moment.kit.views.PCPopupWindows;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.FeedBean;
import io.rongcloud.moment.lib.net.callback.MomentCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Everybody's moments, newest first (opened by rong://&lt;package&gt;.rongcloud.moment/moment/public).
 * Reading them marks them seen, so the unread count is asked for again; "发表" writes a new one.
 */
public class PublicMomentActivity extends BaseActivity implements PublicMomentAdapter.OnItemClickListener {

    /**
     * Identifies the create screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_CREATE_FEED = 1;
    /**
     * Passed to getFeeds as the page size.
     */
    private static final int PAGE_SIZE = 20;

    private PublicMomentAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_activity_public_moment);
        ((TextView) findViewById(R.id.title)).setText(R.string.rcm_public_moment);
        TextView create = (TextView) findViewById(R.id.text_view_action);
        create.setText(R.string.rcm_create_feed);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PublicMomentActivity.this, CreateFeedActivity.class), REQUEST_CODE_CREATE_FEED);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.recycle_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PublicMomentAdapter(this);
        list.setAdapter(mAdapter);
        loadFeeds();
    }

    private void loadFeeds() {
        // This is the only request made; nothing here asks for a following page.
        RongMomentClient.getInstance().getFeeds(Long.MAX_VALUE, PAGE_SIZE, new MomentCallback<List<FeedBean>>() {
            @Override
            public void onSuccess(List<FeedBean> feeds) {
                List<MomentItemModel> items = new ArrayList<>();
                for (int i = 0; i < feeds.size(); i++) {
                    // The flag is true for all but the last feed: three feeds give true, true,
                    // false.
                    items.add(new MomentItemModel(feeds.get(i), i < feeds.size() - 1));
                }
                // setItems receives a new list on each load, so reloading after a post does not
                // add the old feeds again.
                mAdapter.setItems(items);
                // The newest are seen now: the new-moment count goes back to the server's answer.
                RongMomentClient.getInstance().notifyUnReadMessage();
            }

            @Override
            public void onError(String message) {
                // On error the server's message is shown as is and the list keeps what it showed
                // before.
                Toast.makeText(PublicMomentActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful post returns RESULT_OK; backing out of the create screen does not
        // reload.
        if (requestCode == REQUEST_CODE_CREATE_FEED && resultCode == RESULT_OK) {
            loadFeeds();
        }
    }

    @Override
    public void onNameOrPortraitClicked(View v, String userId) {
        // With no listener set on the kit, name and portrait taps do nothing.
        if (RongMomentKit.getInstance().getOnMomentClickListener() != null) {
            RongMomentKit.getInstance().getOnMomentClickListener().onClick(v, userId);
        }
    }

    // The moment server of this kit takes no praises, comments or deletes: those taps do nothing.
    @Override
    public void onPopUpWindowClicked(PCPopupWindows popupWindows, int position) {
    }

    @Override
    public void onPraiseButtonClicked(int position) {
    }

    @Override
    public void onCommentButtonClicked(int position) {
    }

    @Override
    public void onDeleteFeedClicked(int position) {
    }

    @Override
    public void onContentLongClicked(CharSequence content) {
    }

    @Override
    public void onContentExpandClick(int position, boolean isExpand) {
    }

    @Override
    public void onCommentItemLongClicked(String content) {
    }

    @Override
    public void onCommentItemClicked(int position, String commentId, int distance) {
    }
}
