/* Stand-in for the IM SDK's UI kit (not served by any registry): shows a voice message with its length; a tap plays
 * it. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

@ProviderTag(messageContent = VoiceMessage.class, showReadState = true)
public class VoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {
    private MediaPlayer player;

    @Override
    public View newView(Context context, ViewGroup group) {
        // The stub reuses the text-message layout and shows the voice length as plain text in a
        // bubble; the SDK's voice provider has its own layout with a voice icon that animates
        // while playing.
        return LayoutInflater.from(context).inflate(R.layout.rc_item_text_message, group, false);
    }

    @Override
    public void bindView(View v, int position, VoiceMessage content, UIMessage message) {
        v.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        ((TextView) v).setText(v.getContext().getString(R.string.rc_voice_duration, content.getDuration()));
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        return new SpannableString(RongContext.getInstance().getString(R.string.rc_message_content_voice));
    }

    /** Plays the voice (stops the one playing). */
    @Override
    public void onItemClick(View view, int position, VoiceMessage content, UIMessage message) {
        // The stub plays through one bare MediaPlayer held by this provider; the SDK's provider
        // plays through the kit's shared audio play manager and marks a received voice message as
        // listened, which the stub never does.
        if (player != null) {
            player.release();
        }
        Uri uri = content.getUri();
        player = new MediaPlayer();
        try {
            player.setDataSource(view.getContext(), uri);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            RLog.e("VoiceMessageItemProvider", "can't play " + uri, e);
        }
    }
}
