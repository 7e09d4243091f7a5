package cn.rongcloud.rce.reference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import io.rong.imkit.model.UIMessage;

/**
 * The bar above the input that shows the message being quoted, with a button that drops the quote.
 */
public class ReferenceView extends LinearLayout {

    public interface CancelListener {
        void cancelClick();
    }

    private final TextView referenceText;
    private CancelListener cancelListener;

    public ReferenceView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.rce_view_reference, this);
        referenceText = (TextView) findViewById(R.id.rce_reference_text);
        findViewById(R.id.rce_reference_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.cancelClick();
                }
            }
        });
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Shows the message as the quote and returns the reference to send with the reply, or null
     * (and nothing shown) when its type cannot be quoted.
     */
    public ReferenceMessage setMessageContent(UIMessage message) {
        if (!ReferenceMessage.isReferable(message.getContent())) {
            return null;
        }
        ReferenceMessage referenceMessage = new ReferenceMessage(message.getSenderUserId(), message.getContent());
        referenceText.setText(referenceMessage.getReferSummary(getContext()));
        return referenceMessage;
    }

    public void clearReference() {
        referenceText.setText("");
        setVisibility(GONE);
    }
}
