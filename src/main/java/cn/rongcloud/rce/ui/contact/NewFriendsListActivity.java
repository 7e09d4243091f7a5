/*
 * Shows the friend request list and lets the user accept incoming requests. loadRequests fetches
 * the list, hands it to RequestAdapter, toggles the empty view, then marks unseen incoming
 * requests. Accepting, and EventBus events about requests or friends, call loadRequests again, so
 * the list is rebuilt from the task rather than edited in place. The activity stays registered on
 * EventBus from onCreate until onDestroy.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendRequestInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.search.SearchFriendActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友: the friend requests, the latest first. A request to the user can be accepted on its row;
 * the user's own requests wait for the answer. A row opens the user's details. Showing the list
 * marks the requests seen.
 */
public class NewFriendsListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private View emptyView;
    private RequestAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_new_friends_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.empty_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RequestAdapter();
        recyclerView.setAdapter(adapter);
        // Registered before the first load, so request events arriving during it still trigger a
        // reload.
        EventBus.getDefault().register(this);
        loadRequests();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_new_friends);
        // The option button opens the friend search.
        actionBar.setOptionVisible(View.VISIBLE);
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_addfriend));
    }

    @Override
    public void onOptionClick() {
        startActivity(new Intent(this, SearchFriendActivity.class));
    }

    private void loadRequests() {
        FriendTask.getInstance().getFriendRequestList(new SimpleResultCallback<List<FriendRequestInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FriendRequestInfo> requests) {
                // A reply that arrives after the screen started closing is dropped.
                if (isFinishing()) {
                    return;
                }
                adapter.setRequests(requests);
                // The empty view and the list are shown in turn, never both.
                emptyView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(requests.isEmpty() ? View.GONE : View.VISIBLE);
                markSeen(requests);
            }
        });
    }

    /** The requests to the user are seen now: the badges drop to nothing. */
    private void markSeen(List<FriendRequestInfo> requests) {
        // Tracks whether any request was marked, so the event is posted at most once per load and
        // only when something changed.
        boolean changed = false;
        for (FriendRequestInfo request : requests) {
            // Only unread incoming requests (status INVITED) are marked. The user's own requests
            // and read ones are left as they are.
            if (!request.isRead() && request.getStatus() == FriendStatus.INVITED) {
                FriendTask.getInstance().updateFriendRequestStatus(request.getRequestId(), FriendStatus.INVITED);
                changed = true;
            }
        }
        if (changed) {
            // Posting 0 tells listeners the unseen request count is now zero.
            EventBus.getDefault().post(new Event.FriendRequestEvent(0));
        }
    }

    private void accept(final FriendRequestInfo request) {
        // Without a network, the request is not sent and only a toast shows.
        if (!Utils.isNetWorkAvailable(this)) {
            Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Asking back one who asked first makes the two friends; the server answers FRIEND_ALREADY_CREATED.
        FriendTask.getInstance().inviteFriend(request.getUserId(), "", new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                loadRequests();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                // FRIEND_ALREADY_CREATED counts as success here and shows no toast. Any outcome
                // reloads the list to show the new state.
                if (errorCode != RceErrorCode.FRIEND_ALREADY_CREATED) {
                    Toast.makeText(NewFriendsListActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                }
                loadRequests();
            }
        });
    }

    private void showDetail(FriendRequestInfo request) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra(Const.USER_ID, request.getUserId());
        intent.putExtra(Const.REQUEST_ID, request.getRequestId());
        // Only an incoming request passes its message on to the detail screen.
        if (request.getStatus() == FriendStatus.INVITED) {
            intent.putExtra(UserDetailBaseFragment.REQUEST_CONTENT, request.getContent());
        }
        startActivity(intent);
    }

    /**
     * Request updates and friend info changes both rebuild the whole list.
     */
    public void onEventMainThread(Event.FriendRequestUpdateEvent event) {
        loadRequests();
    }

    public void onEventMainThread(Event.FriendInfoEvent event) {
        loadRequests();
    }

    /**
     * Reloads only for a positive unread count. The 0 that markSeen posts is ignored, which keeps
     * this handler from reloading after its own post.
     */
    public void onEventMainThread(Event.FriendRequestEvent event) {
        if (event.getRequestUnreadCount() > 0) {
            loadRequests();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so events after destruction no longer reach this screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class RequestAdapter extends RecyclerView.Adapter<RequestViewHolder> {
        private List<FriendRequestInfo> requests = new ArrayList<>();

        void setRequests(List<FriendRequestInfo> requests) {
            // The list is kept as given, not copied. It must not be null, since getItemCount reads
            // its size.
            this.requests = requests;
            notifyDataSetChanged();
        }

        @Override
        public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RequestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_item_new_friend, parent, false));
        }

        @Override
        public void onBindViewHolder(RequestViewHolder holder, int position) {
            holder.update(requests.get(position));
        }

        @Override
        public int getItemCount() {
            return requests.size();
        }
    }

    private class RequestViewHolder extends RecyclerView.ViewHolder {
        private AsyncImageView portrait;
        private TextView name;
        private TextView content;
        private TextView state;
        private Button accept;
        private FriendRequestInfo request;

        RequestViewHolder(View itemView) {
            super(itemView);
            portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            name = (TextView) itemView.findViewById(R.id.rce_title);
            content = (TextView) itemView.findViewById(R.id.rce_detail);
            state = (TextView) itemView.findViewById(R.id.tv_request_state);
            accept = (Button) itemView.findViewById(R.id.bt_accept);
            // Both listeners read the holder's current request, set in update, so a recycled row
            // acts on the request it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetail(request);
                }
            });
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeated taps are dropped so one tap sends one acceptance.
                    if (!Utils.isFastDoubleClick()) {
                        accept(request);
                    }
                }
            });
        }

        void update(final FriendRequestInfo request) {
            this.request = request;
            content.setText(request.getContent());
            content.setVisibility(TextUtils.isEmpty(request.getContent()) ? View.GONE : View.VISIBLE);
            // An incoming request shows the accept button. Any other request shows a state text
            // instead: accepted, or else waiting.
            boolean toAccept = request.getStatus() == FriendStatus.INVITED;
            accept.setVisibility(toAccept ? View.VISIBLE : View.GONE);
            state.setVisibility(toAccept ? View.GONE : View.VISIBLE);
            state.setText(request.getStatus() == FriendStatus.ACCEPTED ? R.string.rce_friend_request_accepted
                    : R.string.rce_friend_request_waiting);
            // Name and portrait are reset before the async lookup so a recycled row never shows
            // the previous request's user.
            name.setText(null);
            portrait.setAvatar(null, R.drawable.rce_default_portrait);
            UserTask.getInstance().getStaffInfo(request.getUserId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    // The row may show another request by now.
                    if (RequestViewHolder.this.request != request || staffInfo == null) {
                        return;
                    }
                    // The alias is preferred over the name, as in the private conversation rows.
                    name.setText(TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias());
                    // Without a portrait URL, an avatar is drawn from the user id and name.
                    if (TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                        portrait.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rce_default_portrait);
                    } else {
                        portrait.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rce_default_portrait);
                    }
                }
            });
        }
    }
}
