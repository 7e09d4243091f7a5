/*
 * Renders location messages in the chat. newView inflates the bubble and stores its child views in
 * a ViewHolder tag. bindView fills in the map image and place name, and mirrors the layout for
 * sent versus received messages. A tap opens the AMap preview screen when the AMap location class
 * can be loaded. The summary is a fixed localized location string.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import io.rong.common.RLog;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.location.AMapPreviewActivity;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

@ProviderTag(messageContent = LocationMessage.class, showReadState = true)
public class RceLocationMessageItemProvider extends IContainerItemProvider.MessageProvider<LocationMessage> {
    private static final String TAG = "LocationMessageItemProvider";
    /**
     * Holds the context from the most recent newView call.
     */
    private Context mContext;

    /**
     * Keeps the four child views found once in newView, so bindView reads them from the tag
     * instead of looking them up again.
     */
    private static class ViewHolder {
        AsyncImageView img;
        TextView title;
        FrameLayout mLayout;
        ImageView bgImg;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.rce_item_location_message, null);
        ViewHolder holder = new ViewHolder();
        holder.img = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.title = (TextView) view.findViewById(R.id.rc_content);

        holder.mLayout = (FrameLayout) view.findViewById(R.id.rc_layout);
        holder.bgImg = (ImageView) view.findViewById(R.id.rc_location_text_background);

        view.setTag(holder);

        return view;
    }

    @Override
    public void onItemClick(View view, int position, LocationMessage content, UIMessage message) {
        try {
            // Class.forName throws when the AMap location class is missing, which lands in the
            // catch below and opens no preview.
            Class<?> amapLocationCls = Class.forName("com.amap.api.netlocation.AMapNetworkLocationClient");
            if (amapLocationCls != null) {
                Intent intent = new Intent(view.getContext(), AMapPreviewActivity.class);
                // The whole message content is passed under the "location" key. The flag lets the
                // activity start from a non-activity context.
                intent.putExtra("location", message.getContent());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        } catch (Exception e) {
            RLog.i(TAG, "Not default AMap Location");
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(View v, int position, LocationMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        Uri uri = content.getImgUri();
        RLog.d(TAG, "uri = " + uri);
        // Only an image URI with the file scheme is loaded; a null URI or any other scheme, such
        // as http, shows the default drawable.
        if (uri != null && uri.getScheme().equals("file")) {
            holder.img.setResource(uri);
        } else {
            holder.img.setDefaultDrawable();
        }

        // New params keep the title's current width, wrap its height and pin it to the top. They
        // are rebuilt on each bind because sent and received messages need different left margins.
        FrameLayout.LayoutParams paramsTitle = new FrameLayout.LayoutParams(holder.title.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTitle.gravity = Gravity.TOP;
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
            paramsTitle.leftMargin = 0;
            holder.title.setLayoutParams(paramsTitle);
            holder.bgImg.setBackgroundResource(R.drawable.rce_location_text_right);
        } else {
            // Converts 4 dp to pixels with the screen density: density 2.0 gives 8 px and density
            // 1.5 gives 6 px, and the int cast drops any fraction.
            paramsTitle.leftMargin = (int)(4.0f * v.getResources().getDisplayMetrics().density);
            holder.title.setLayoutParams(paramsTitle);
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
            holder.bgImg.setBackgroundResource(R.drawable.rce_location_text_left);
        }
        holder.title.setText(content.getPoi());
    }

    @Override
    public Spannable getContentSummary(Context context, LocationMessage data) {
        String content = context.getResources().getString(R.string.rc_message_content_location);
        return new SpannableString(content);
    }

    @Override
    public Spannable getContentSummary(LocationMessage content) {
        // The overload without a Context returns null; summary text comes only from the overload
        // that takes a Context.
        return null;
    }
}
