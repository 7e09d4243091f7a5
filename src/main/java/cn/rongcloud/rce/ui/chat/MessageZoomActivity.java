/*
 * Shows one chat message's text enlarged on a screen that closes when tapped. The message arrives
 * as a parcelable extra under MESSAGEZOOM. Text messages are shown as they are, and group notices
 * get a localized prefix; both pass through AndroidEmoji.ensure before display. A tap on a link
 * goes first to the conversation behavior listener registered with the IM kit, then to its click
 * listener. If neither handles it, http links open in the app's own web view and this screen
 * closes.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.callkit.BaseNoActionBarActivity;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MessageZoomActivity extends BaseNoActionBarActivity {
    /**
     * Intent extra key; the caller must put a parcelable Message under it, or the text is left as
     * the layout defines it.
     */
    public static final String MESSAGEZOOM = "MessageAmplification";
    /**
     * Describes the execution of onCreate; it is built once when the class loads and reused for
     * every new instance.
     */
    private static final JoinPoint.StaticPart ON_CREATE_JOIN_POINT;
    private Message message;
    private TextView zoomTxt;

    static {
        Factory factory = new Factory("MessageZoomActivity.java", MessageZoomActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.chat.MessageZoomActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 31);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate 执行前通知切面
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        // The aspect is notified before super.onCreate runs, so it sees the activity before any
        // base-class setup.
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_zoom);

        // Must run before the text is set, because zoomTxt is only assigned inside initView.
        initView();
        message = getIntent().getParcelableExtra(MESSAGEZOOM);

        // A missing extra, or content of any other type, leaves the text unchanged; the link
        // handler below is still attached.
        if (message != null) {
            if (message.getContent() instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message.getContent();
                zoomTxt.setText(new SpannableString(AndroidEmoji.ensure
                        (textMessage.getContent())));
            } else if (message.getContent() instanceof GroupNoticeMessage) {
                GroupNoticeMessage textMessage = (GroupNoticeMessage) message.getContent();
                zoomTxt.setText(new SpannableString(AndroidEmoji.ensure
                        (getResources().getString(R.string.rce_group_notice_all)
                        + textMessage.getContent())));
            }
        }


        // Decides what happens when a link in the enlarged text is tapped; the returned value
        // reports whether the tap was handled.
        zoomTxt.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {

            @Override
            public boolean onLinkClick(String link) {

                boolean onClick = false;
                RongIM.ConversationBehaviorListener listener =
                        RongContext.getInstance().getConversationBehaviorListener();
                RongIM.ConversationClickListener clickListener =
                        RongContext.getInstance().getConversationClickListener();

                // The behavior listener takes priority; the click listener is asked only when no
                // behavior listener is set, and it also receives the message.
                if (listener != null) {
                    onClick = listener.onMessageLinkClick(MessageZoomActivity.this, link);
                } else if (clickListener != null) {
                    onClick = clickListener.onMessageLinkClick(MessageZoomActivity.this,
                            link, message);
                }

                if ((listener == null && clickListener == null) || !onClick) {
                    String lowerCaseLink = link.toLowerCase();
                    if (lowerCaseLink.startsWith("http") || lowerCaseLink.startsWith("https")) {
                        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                        // Setting the package limits the web view action to activities inside this
                        // app.
                        intent.setPackage(getPackageName());
                        intent.putExtra("url", link);
                        startActivity(intent);
                        onClick = true;

                        // Finishing after starting the web view means going back from the page
                        // does not return to this zoom screen.
                        finish();
                    }
                }

                return onClick;
            }
        }));

    }


    private void initView() {
        // Listeners on both the text and its surrounding layout let a tap anywhere close the
        // screen.
        zoomTxt = (TextView) findViewById(R.id.zoom_txt);

        LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.zoom_layout);

        zoomTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }


    private void finishActivity() {
        finish();
        // Called after finish so the fade animations apply to this screen's exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
