/*
 * Opens system apps for bridge messages sent to the message host. The path selects dialer, SMS or
 * e-mail, and the query map supplies the values. Each case builds an implicit Intent and starts it
 * from the stored context; unknown paths are ignored.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calsalia.app.maia.base.util.ToastUtils;

/**
 * 系统接口调用插件
 **/
public class MessageHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "message";
    private final String TEL = "/tel";
    private final String SMS = "/sms";
    private final String EMAIL = "/email";

    private Context context;

    public MessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handler(Message message) {

        switch (message.getPath()) {
            case TEL:// 跳到电话页面，并输入电话号码 用法： longfor://message/tel?phone= 123456
                // ACTION_DIAL only fills in the dialer; the user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + message.getQueryMap().get("phone")));
                context.startActivity(intent);
                break;
            case SMS:
                //调用系统短信
                Uri smsToUri = Uri.parse("smsto:" + message.getQueryMap().get("receivers"));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SENDTO);
                sendIntent.putExtra("sms_body", message.getQueryMap().get("message"));
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.setData(smsToUri);
                context.startActivity(sendIntent);
                break;
            case EMAIL:
                // SENDTO with a mailto: URI offers only apps that handle e-mail; receivers becomes
                // the address, while subject and content become the extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + message.getQueryMap().get("receivers")));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, message.getQueryMap().get("subject")); // 主题
                emailIntent.putExtra(Intent.EXTRA_TEXT, message.getQueryMap().get("content")); // 正文
                // The intent is started only when some app can handle it; otherwise a toast tells
                // the user that none was found.
                if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(emailIntent);
                } else {
                    ToastUtils.show(context, "找不到打开邮件的应用");
                }
                break;
            default:
                break;
        }
    }


}
