/*
 * Renders one comment row as a single styled line: the commenter's name, an optional 打赏 or 回复
 * target, then the content after "：", with emoji converted. Spans are placed by character offsets
 * worked out on the plain built text: the commenter name gets a color and, unless the comment is
 * anonymous, a span that opens the contact detail screen, and the tip or reply target gets the
 * name color. dispatchClickEvent makes those spans tappable while keeping the row's own child
 * click for taps elsewhere in the text.
 */
package com.calsalia.modulecircle.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.modulecircle.R;
import com.calsalia.modulecircle.emoji.EmojiMapping;
import com.calsalia.modulecircle.emoji.SpanMovementMethod;
import com.calsalia.modulecircle.entity.CircleCommentEntity;

import java.util.List;

class CircleCommentAdapter extends BaseQuickAdapter<CircleCommentEntity, BaseViewHolder> {

    private final String nameColor = "#6A87AC";
    private final String atNameColor = "#F0B132";

    public CircleCommentAdapter(int layoutResId, @Nullable List<CircleCommentEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CircleCommentEntity item) {
        // A null entry is left unbound.
        if (item == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The commenter name must not be null, since its length sets the end of the name spans
        // below.
        sb.append(item.pinglunTrueUserName);
        if (item.isDashang == 1) {  // 打赏
            sb.append(" 打赏 ").append(item.replyTrueUserName);
        } else if (item.isPinglunReply == 1) { // 回复评论
            sb.append(" 回复 ").append(item.replyTrueUserName);
        }
        sb.append("：").append(item.pinglunContent);
        SpannableString spanStr = EmojiMapping.instance.getEmojiString(sb.toString());

        // 姓名添加跳转
        int userNameLength = item.pinglunTrueUserName.length();
        // The span carries pinglunUserName, which is passed on navigation, while the shown text is
        // pinglunTrueUserName.
        if (item.isAnonymous == 0) { // 非匿名才能点击
            spanStr.setSpan(new ClickableNameSpan(item.pinglunUserName), 0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 姓名颜色
        if (item.isHd == 2 && item.isAnonymous == 0 && item.isDashang == 0) { // @称呼使用特定颜色
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor(atNameColor)), 0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else { // 正常@不用此颜色
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor(nameColor)), 0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 打赏，回复，姓名使用颜色
        if (item.isDashang == 1) {  // 打赏
            // For "Li 打赏 Wang：hi", indexOf finds 2, adding the 4 characters of " 打赏 " gives start
            // 6, and the length of Wang gives end 10.
            int dashangLength = " 打赏 ".length();
            int replyNameStartIndex = sb.indexOf(" 打赏 ") + dashangLength;
            int replyNameEndIndex = replyNameStartIndex + item.replyTrueUserName.length();
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor(nameColor)), replyNameStartIndex, replyNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (item.isPinglunReply == 1) { // 回复评论
            int replyLength = " 回复 ".length();
            int replyNameStartIndex = sb.indexOf(" 回复 ") + replyLength;
            int replyNameEndIndex = replyNameStartIndex + item.replyTrueUserName.length();
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor(nameColor)), replyNameStartIndex, replyNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        helper.setText(R.id.tv_comment_content, spanStr).addOnClickListener(R.id.tv_comment_content);

        // Runs on every bind; setOnTouchListener replaces the previous listener instead of adding
        // another.
        dispatchClickEvent((TextView) helper.getView(R.id.tv_comment_content));
    }

    /**
     * Span over the commenter's name; a tap opens the contact detail route with the stored account
     * under key_lx_account.
     */
    class ClickableNameSpan extends ClickableSpan {

        private final String userCode;

        ClickableNameSpan(String userCode) {
            this.userCode = userCode;
        }

        @Override
        public void onClick(@NonNull View widget) {
            ARouter.getInstance()
                    .build("/RContact/contactDetailActivity")
                    .withString("key_lx_account", userCode)
                    .navigation();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * 必须为 TextView 设置 MovementMethod ， 点击事件才有效
     **/
    private void dispatchClickEvent(TextView tv) {
        tv.setMovementMethod(SpanMovementMethod.getInstance());
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view instanceof TextView) {
                    TextView widget = (TextView) view;
                    MovementMethod method = widget.getMovementMethod();
                    // Without a movement method or spannable text there is nothing to check, so
                    // the event passes on unchanged.
                    if (method == null || !(widget.getText() instanceof Spannable)) {
                        return false;
                    }
                    // On finger-up, if the movement method reports it handled a tap on a span, the
                    // event becomes a cancel before the TextView's own onTouchEvent sees it, so
                    // the row-level click added in convert does not also fire.
                    if (event.getAction() == MotionEvent.ACTION_UP && method.onTouchEvent(widget, (Spannable) widget.getText(), event)) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                // Returning false always passes the event on to the TextView, which keeps its
                // normal press and click handling.
                return false;
            }
        });
    }
}
