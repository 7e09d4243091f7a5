/*
 * Stores the title and the tip until the layout exists, then pushes them into the views; the
 * created flag tells the setters whether the views can be touched yet. onCreate sets the flag
 * before replaying both setters, so the stored values reach the views.
 */
package cn.rongcloud.rce.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 密码错误对话框: what went wrong, the tries left, "找回密码" (positive, closes the dialog) and
 * "重试" (negative: the listener decides whether to close it).
 */
public class PwdErrorDialog extends Dialog {

    public interface OnButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private CharSequence title;
    private String leftTip;
    private OnButtonClickedListener listener;
    private boolean created;

    public PwdErrorDialog(Context context) {
        super(context, R.style.RceDialog);
    }

    /**
     * Overrides Dialog.setTitle without calling super, so the text goes to the layout's title view
     * and not to the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (created) {
            ((TextView) findViewById(R.id.rce_pwd_error_title)).setText(title);
        }
    }

    public void setLeftTip(String leftTip) {
        this.leftTip = leftTip;
        if (created) {
            TextView tipView = (TextView) findViewById(R.id.rce_pwd_error_left_tip);
            tipView.setText(leftTip);
            // An empty or null tip hides the tip line.
            tipView.setVisibility(TextUtils.isEmpty(leftTip) ? View.GONE : View.VISIBLE);
        }
    }

    public void setButtonClickedListener(OnButtonClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_dialog_pwd_error);
        created = true;
        setTitle(title);
        setLeftTip(leftTip);
        findViewById(R.id.rce_pwd_error_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before telling the listener, which the negative button does not do.
                dismiss();
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
            }
        });
        findViewById(R.id.rce_pwd_error_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the dialog stays open until the listener dismisses it, for
                // example after a retry; without a listener, it just closes.
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                } else {
                    dismiss();
                }
            }
        });
    }
}
