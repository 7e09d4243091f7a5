/*
 * Picks a title and a text from the type given at construction, fills the layout in onCreate, and
 * closes on the OK button. Missing config, IM info or package info shows an empty text instead of
 * failing.
 */
package cn.rongcloud.rce.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;

/**
 * 调试信息: shows one piece of information for the debug screen. Type 0: the app server's
 * address; 1: the IM app key; 2: the app's version.
 */
public class InformationDialog extends Dialog {
    private final int type;

    public InformationDialog(Context context, int type) {
        // Uses the shared RceDialog style for the dialog window.
        super(context, cn.rongcloud.rce.R.style.RceDialog);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_dialog_information);
        TextView titleView = (TextView) findViewById(R.id.rce_information_title);
        TextView contentView = (TextView) findViewById(R.id.rce_information_content);
        // Any type other than 0 or 1 falls to the default branch and shows the version.
        switch (type) {
            case 0:
                titleView.setText(R.string.rce_debug_server_info);
                // When no config is loaded yet, the text is left empty rather than calling
                // getAppServer on null.
                contentView.setText(TaskManager.getInstance().getConfig() == null ? ""
                        : TaskManager.getInstance().getConfig().getAppServer());
                break;
            case 1:
                titleView.setText(R.string.rce_debug_app_key_info);
                ConfigInfo.RongIMInfo imInfo = FeatureConfigManager.getInstance().getRongIMInfo();
                // The IM info may be absent before the feature config arrives; an empty text is
                // shown then.
                contentView.setText(imInfo == null ? "" : imInfo.getAppKey());
                break;
            default:
                titleView.setText(R.string.rce_debug_app_version_info);
                contentView.setText(appVersion());
                break;
        }
        // The OK button only dismisses the dialog; nothing is saved.
        findViewById(R.id.rce_information_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Joins the name and code, so versionName "2.1" with versionCode 21 gives "2.1 (21)". When the
     * package is not found, it gives "".
     */
    private String appVersion() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
