/*
 * Confirmation dialog shown before a forward is sent. Callers fill its fields through the setters
 * before show(); onCreate reads them once to build the layout given by setLayoutRes. After that,
 * changes do not reach the views, except through setBitmap, which also updates the portrait once
 * it exists. A non-null contact list switches the dialog to a row of portraits and hides the
 * single portrait and name.
 */
package cn.rongcloud.rce.ui.forward;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

/**
 * 转发确认对话框: the target, as a portrait and a name or as a row of portraits, with a cancel and
 * a send button. Either button closes it after telling the listener.
 */
public class ForwardMessageDialog extends Dialog {

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    /**
     * Must be set before the dialog is first shown, since onCreate passes it to setContentView.
     * The layout must hold the title, portrait, name, portraits row, send and cancel ids looked up
     * there.
     */
    private int layoutRes;
    private String title;
    private String name;
    private String portraitUri;
    private int defaultPortraitIcon;
    private Bitmap bitmap;
    private List<SelectedContactInfo> selectedContactInfoList;
    private OnPromptButtonClickedListener listener;
    private AsyncImageView portraitView;

    public ForwardMessageDialog(Context context) {
        super(context, R.style.RceDialog);
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public void setDefaultPortraitIcon(int defaultPortraitIcon) {
        this.defaultPortraitIcon = defaultPortraitIcon;
    }

    /**
     * The assembled portrait of a group about to be made. It may arrive while the dialog shows.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // portraitView stays null until onCreate runs; before that the bitmap is only stored, and
        // onCreate shows it.
        if (portraitView != null) {
            portraitView.setImageBitmap(bitmap);
        }
    }

    /**
     * Several targets: shown as a row of portraits instead of one portrait and name.
     */
    public void setSelectedContactInfoList(List<SelectedContactInfo> selectedContactInfoList) {
        this.selectedContactInfoList = selectedContactInfoList;
    }

    public void setButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        ((TextView) findViewById(R.id.rce_forward_dialog_title)).setText(title);
        portraitView = (AsyncImageView) findViewById(R.id.rce_forward_dialog_portrait);
        TextView nameView = (TextView) findViewById(R.id.rce_forward_dialog_name);
        LinearLayout portraitsView = (LinearLayout) findViewById(R.id.rce_forward_dialog_portraits);
        // List mode wins: name, portraitUri and bitmap are then ignored.
        if (selectedContactInfoList != null) {
            portraitView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            // Each portrait is size by size pixels with a right gap of a sixth of that, by integer
            // division; e.g. a size of 108 px gives an 18 px margin.
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_36);
            for (SelectedContactInfo info : selectedContactInfoList) {
                AsyncImageView portrait = new AsyncImageView(getContext());
                showPortrait(portrait, info.getId(), info.getName(), info.getPortraitUrl(), R.drawable.rc_default_portrait);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = size / 6;
                portraitsView.addView(portrait, params);
            }
        } else {
            portraitsView.setVisibility(View.GONE);
            nameView.setText(name);
            // A bitmap set before onCreate takes precedence over portraitUri and the default icon.
            if (bitmap != null) {
                portraitView.setImageBitmap(bitmap);
            } else {
                // Passes a null id, so only the name and defaultPortraitIcon go to the fallback
                // avatar.
                showPortrait(portraitView, null, name, portraitUri, defaultPortraitIcon);
            }
        }
        // The listener is called before dismiss, so it runs while the dialog is still showing;
        // with no listener the button just closes the dialog.
        findViewById(R.id.rce_forward_dialog_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
                dismiss();
            }
        });
        findViewById(R.id.rce_forward_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
                dismiss();
            }
        });
    }

    private static void showPortrait(AsyncImageView view, String id, String name, String portraitUrl, int defaultIcon) {
        // A null or empty URL skips Uri parsing and falls back to setAvatar with the id, name and
        // default icon.
        if (!TextUtils.isEmpty(portraitUrl)) {
            view.setAvatar(Uri.parse(portraitUrl));
        } else {
            view.setAvatar(id, name, defaultIcon);
        }
    }
}
