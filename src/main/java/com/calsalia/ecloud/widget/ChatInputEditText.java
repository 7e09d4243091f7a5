/*
 * Intercepts the paste action of a chat input box. When the clipboard holds a tagged file path, it
 * passes that path to a callback as an image, video or audio file instead of pasting text. On
 * Honeycomb and later the tag is the clip's label; on older platforms it is a text prefix in front
 * of the path. Any paste that does not match, and every other menu action, gets the normal
 * EditText behaviour. A tagged paste calls the callback without a null check, so setPasteImageSend
 * must be called first.
 */
package com.calsalia.ecloud.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.File;

/**
 * 聊天编辑输入框
 */
public class ChatInputEditText extends EditText {

    private static final int ID_PASTE = android.R.id.paste;

    /**
     * Receives the pasted file paths; it is set through setPasteImageSend.
     */
    private IPasteMimeFileSend pasteImageSend;

    interface IPasteMimeFileSend {
        void onPasteAudio(String path);
        void onPasteVideo(String path);
        void onPasteImage(String path);

    }

    public ChatInputEditText(Context context) {
        super(context);
    }

    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatInputEditText(Context context, AttributeSet attrs, int defSyle) {
        super(context, attrs, defSyle);
    }

    public void setPasteImageSend(IPasteMimeFileSend pasteFile) {
        this.pasteImageSend = pasteFile;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTextContextMenuItem(int id) {
        // Only the system paste item is handled here; every other id goes straight to the
        // superclass.
        if (id == ID_PASTE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = null;
                // With an empty clipboard the paste is consumed and nothing is inserted.
                if (!(clipboard.hasPrimaryClip())) {
                    return true;
                } else if (clipboard.getPrimaryClipDescription().hasMimeType(
                        ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    clip = clipboard.getPrimaryClip();
                    CharSequence label = clip.getDescription().getLabel();
                    // 如果是图片
                    if (label != null && label.equals("copy-image")) {
                        // The path is read from the first item of the clip.
                        CharSequence path = clip.getItemAt(0).getText();
                        if (new File(path.toString()).exists()) {
                            //参数即为要发送的图片路径
                            pasteImageSend.onPasteImage(path.toString());
                            return true;
                        }
                    }
                    // 如果是视频
                    else if (label != null && label.equals("copy-video")) {
                        CharSequence path = clip.getItemAt(0).getText();
                        if (new File(path.toString()).exists()) {
                            //参数即为要发送的视频路径
                            pasteImageSend.onPasteVideo(path.toString());
                            return true;
                        }
                    }
                    // 如果是语音
                    else if (label != null && label.equals("copy-audio")) {
                        // Audio paths are forwarded without checking that the file exists.
                        CharSequence path = clip.getItemAt(0).getText();
                        //参数即为要发送的语音路径
                        pasteImageSend.onPasteAudio(path.toString());
                        return true;
                    }
                }
            } else {
                // Before Honeycomb only the text clipboard is available, so the kind of file is
                // encoded as a prefix in the text itself.
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence text = clipboard.getText();
                if (!TextUtils.isEmpty(text)) {
                    String str = text.toString();
                    if (str.startsWith("ecloud-copy-image:")) {
                        // Cutting off the prefix leaves only the path, e.g.
                        // "ecloud-copy-image:/x/a.jpg" becomes "/x/a.jpg".
                        String path = str
                                .substring("ecloud-copy-image:"
                                        .length());
                        // 图片地址存在，则发送图片
                        if (new File(path).exists()) {
                            //参数即为要发送的图片路径
                            pasteImageSend.onPasteImage(path);
                            return true;
                        }
                    }
                    // 如果是视频
                    else if (str.startsWith("ecloud-copy-video:")) {
                        String path = str.substring("ecloud-copy-video:"
                                .length());
                        if (new File(path).exists()) {
                            //参数即为要发送的视频路径
                            pasteImageSend.onPasteVideo(path);
                            return true;
                        }
                    }
                    // 如果是语音
                    else if (str.startsWith("ecloud-copy-audio:")) {
                        String path = str.substring("ecloud-copy-audio:"
                                .length());
                        //参数即为要发送的语音路径
                        pasteImageSend.onPasteAudio(path);
                        return true;
                    }
                }
            }
        }
        // Reached for ids other than paste and for any paste not consumed above.
        return super.onTextContextMenuItem(id);
    }
}
