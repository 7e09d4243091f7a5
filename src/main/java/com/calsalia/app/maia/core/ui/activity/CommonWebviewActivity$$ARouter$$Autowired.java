/*
 * Fills CommonWebviewActivity's routed fields from its launching intent's "page_param_" extras.
 * The string fields become null when their extra is absent. The boolean fields keep their current
 * value as the fallback.
 */
package com.calsalia.app.maia.core.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CommonWebviewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CommonWebviewActivity substitute = (CommonWebviewActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("page_param_url");
    substitute.title = substitute.getIntent().getStringExtra("page_param_title");
    // The field's current value is the default, which is false unless the activity set it before
    // injection.
    substitute.showProgress = substitute.getIntent().getBooleanExtra("page_param_show_progress", substitute.showProgress);
    substitute.showTitle = substitute.getIntent().getBooleanExtra("page_param_show_title", substitute.showTitle);
  }
}
