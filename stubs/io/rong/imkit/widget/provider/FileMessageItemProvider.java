/* Stand-in for the IM SDK's UI kit (not served by any registry): shows a file message (icon, name, size); a tap
 * opens the file preview. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.activity.FilePreviewActivity;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

@ProviderTag(messageContent = FileMessage.class, showProgress = false, showReadState = true)
public class FileMessageItemProvider extends IContainerItemProvider.MessageProvider<FileMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_file_message, group, false);
    }

    @Override
    public void bindView(View v, int position, FileMessage content, UIMessage message) {
        v.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        ((ImageView) v.findViewById(R.id.rc_file_icon)).setImageResource(FileTypeUtils.fileTypeImageId(content.getName()));
        ((TextView) v.findViewById(R.id.rc_file_name)).setText(content.getName());
        ((TextView) v.findViewById(R.id.rc_file_size)).setText(FileTypeUtils.formatFileSize(content.getSize()));
    }

    @Override
    public Spannable getContentSummary(FileMessage data) {
        return new SpannableString(RongContext.getInstance().getString(R.string.rc_message_content_file) + data.getName());
    }

    @Override
    public void onItemClick(View view, int position, FileMessage content, UIMessage message) {
        view.getContext().startActivity(new Intent(view.getContext(), FilePreviewActivity.class)
                .putExtra(FilePreviewActivity.FILE_MESSAGE, content).putExtra(FilePreviewActivity.MESSAGE, message.getMessage()));
    }
}
