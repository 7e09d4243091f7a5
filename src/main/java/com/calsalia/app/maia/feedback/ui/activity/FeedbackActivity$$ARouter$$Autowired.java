/*
 * Fills a FeedbackActivity's routed fields from its launch Intent extras, matching each field to
 * the key named in its @Autowired annotation.
 */
package com.calsalia.app.maia.feedback.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FeedbackActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FeedbackActivity substitute = (FeedbackActivity)target;
    // A string extra that is absent leaves its field null.
    substitute.url = substitute.getIntent().getStringExtra("page_param_url");
    substitute.title = substitute.getIntent().getStringExtra("page_param_title");
    // A boolean extra falls back to the field's current value, so a missing key leaves the field
    // unchanged, which is false unless it was set before injection.
    substitute.showProgress = substitute.getIntent().getBooleanExtra("page_param_show_progress", substitute.showProgress);
    substitute.showTitle = substitute.getIntent().getBooleanExtra("page_param_show_title", substitute.showTitle);
    substitute.guideUrl = substitute.getIntent().getStringExtra("page_param_guide_url");
    substitute.showGuideBtn = substitute.getIntent().getBooleanExtra("page_param_show_guide_button", substitute.showGuideBtn);
  }
}
