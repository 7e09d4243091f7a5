/*
 * Gives group notices a shared centred-line row. newView inflates the notification layout and
 * stores a holder with its text view as the view's tag. The framework's bindView and
 * getContentSummary both hand off to the subclass hooks bindView(View, T) and
 * getContentSummary(Context, T). Taps do nothing.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * The centred grey line of the group notices. Subclasses build the text in
 * getContentSummary(Context, T) and put it into the holder in bindView(View, T).
 */
public abstract class AbsGroupNotifyMessageProvider<T extends MessageContent> extends IContainerItemProvider.MessageProvider<T> {

    static class ViewHolder {
        TextView contentTextView;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.contentTextView = (TextView) view.findViewById(R.id.rc_msg);
        // Subclasses read the holder back with getTag in bindView, so the tag must be set before
        // the view is returned.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, T content, UIMessage message) {
        bindView(v, content);
    }

    public abstract void bindView(View v, T content);

    @Override
    public Spannable getContentSummary(T data) {
        // The list summary has no view to take a context from, so it uses the app-wide
        // RongContext.
        return getContentSummary(RongContext.getInstance(), data);
    }

    @Override
    public void onItemClick(View view, int position, T content, UIMessage message) {
    }
}
