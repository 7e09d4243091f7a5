/*
 * ARouter degrade handler, called when a navigation target cannot be found. It logs the postcard's
 * path, group, name and action, and shows a toast naming the missing path. init only writes a log
 * line.
 */
package com.calsalia.app.maia.core.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ToastUtils;

@Route(path = "/maia_app/*")
public class DegradeServiceImpl implements DegradeService {
    @Override
    public void onLost(Context context, Postcard postcard) {
        LogUtils.d("onLost|"
                + postcard.getPath() + "|"
                + postcard.getGroup() + "|"
                + postcard.getName() + "|"
                + postcard.getAction()
        );

        // Only the path is shown to the user; the full postcard details go to the log above.
        ToastUtils.show(context, "onLost|" + postcard.getPath());
    }

    @Override
    public void init(Context context) {
        LogUtils.d("init");
    }
}
