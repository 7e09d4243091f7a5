/*
 * Makes a stretch of text clickable: tapping it sends an invitation for the users held in content
 * through the chat network service and reports the result with a toast. The span only underlines
 * its text, and a new request is built on every click.
 */
package cn.rongcloud.rce.im;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.rongcloud.rce.im.data.api.ChatNetService;
import cn.rongcloud.rce.im.data.api.HttpPostReqBody;
import cn.rongcloud.rce.im.data.entity.InviteEntity;

import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;

public class MyClickableSpan extends ClickableSpan {

    private String content;

    public MyClickableSpan(String content) {
        this.content = content;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Since super is not called, ClickableSpan's link colour is not applied, so the text keeps
        // its own colour and only gains the underline.
        ds.setUnderlineText(true); // 设置下划线
    }

    @Override
    public void onClick(View widget) {
        RepositoryManager manager = RepositoryManager.getInstance();
        ChatNetService netService = manager.obtainRetrofitService(ChatNetService.class);
        HttpPostReqBody body = new HttpPostReqBody();
        body.setUsers(content);
        manager.httpRequest(netService.sendInvite(body), new DefaultSubscriber<HttpResponseBody<InviteEntity>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<InviteEntity> value) {
                LogUtil.e("sendInvite onResponse",content);
                // The success toast appears only for a non-null response; a null response gives no
                // feedback.
                if (value != null) {
                    ToastUtils.showShort("邀请成功");
                }
            }

            @Override
            public void onFail(String errMsg) {
                // super.onFail runs first, so DefaultSubscriber's own failure handling is kept
                // before the logging and the toast.
                super.onFail(errMsg);
                LogUtil.e("sendInvite onFailure",errMsg);
                ToastUtils.showShort("邀请失败");
            }
        },null);
    }

}
