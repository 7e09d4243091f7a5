package com.calsalia.app.maia.base.biz.service;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Opens the feedback web page of the service desk for a user, resolved as an ARouter provider.
 */
public interface FeedbackService extends IProvider {

    void showPage(String userCode);

    /**
     * As showPage, with a title button that opens the guide page.
     */
    void showPage(String userCode, String guideUrl);

    void showGuide(String guideUrl);
}
