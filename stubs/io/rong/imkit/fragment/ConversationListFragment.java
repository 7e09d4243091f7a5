/* Stand-in for the IM SDK's UI kit (not served by any registry): the conversation list: the conversations on the
 * device (of the types named as query parameters of its
 * rong://<package>/conversationlist?private=false&group=false.. address; all without one), top ones first,
 * refreshed as the kit's events arrive. A tap opens the conversation. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ConversationListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
        ListView list = (ListView) root.findViewById(R.id.rc_list);
        list.setEmptyView(root.findViewById(R.id.rc_conversation_list_empty_layout));
        adapter = onResolveAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation c = adapter.getItem(position);
            RongIM.ConversationListBehaviorListener l = RongContext.getInstance().getConversationListBehaviorListener();
            if (l == null || !l.onConversationClick(getActivity(), view, c)) {
                RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getConversationTargetId(),
                        c.getUIConversationTitle());
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            final UIConversation c = adapter.getItem(position);
            RongIM.ConversationListBehaviorListener l = RongContext.getInstance().getConversationListBehaviorListener();
            if (l == null || !l.onConversationLongClick(getActivity(), view, c)) {
                String[] items = {getString(c.isTop() ? R.string.rc_conversation_list_dialog_cancel_top
                        : R.string.rc_conversation_list_dialog_set_top), getString(R.string.rc_conversation_list_dialog_remove)};
                OptionsPopupDialog.newInstance(getActivity(), items).setOptionsPopupDialogListener(which -> {
                    if (which == 0) {
                        RongIM.getInstance().setConversationToTop(c.getConversationType(), c.getConversationTargetId(), !c.isTop(), null);
                    } else {
                        RongIM.getInstance().removeConversation(c.getConversationType(), c.getConversationTargetId(), null);
                    }
                }).show();
            }
            return true;
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** For subclasses: the adapter of the list. */
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    /** Reads the conversations again. */
    public void refresh() {
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            // Only the presence of a type's parameter counts here, and its value is ignored, so
            // every named type is listed one conversation per row. In the kit, true gathers that
            // type's conversations into one aggregated row.
            if (uri != null && uri.getQueryParameter(t.getName()) != null) {
                types.add(t);
            }
        }
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (adapter == null || getActivity() == null) {
                    return;
                }
                adapter.removeAll();
                for (Conversation c : conversations) {
                    adapter.add(UIConversation.obtain(getActivity(), c));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, types.toArray(new Conversation.ConversationType[0]));
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        if (event.getLeft() == 0) {
            refresh();
        }
    }

    public void onEventMainThread(Event.MessageSentEvent event) {
        refresh();
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        refresh();
    }

    public void onEventMainThread(Event.MessageRecallEvent event) {
        refresh();
    }

    public void onEventMainThread(Event.ConversationChangedEvent event) {
        refresh();
    }

    public void onEventMainThread(UserInfo userInfo) {
        refresh();
    }

    public void onEventMainThread(Group group) {
        refresh();
    }
}
