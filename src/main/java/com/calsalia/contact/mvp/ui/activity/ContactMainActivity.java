/*
 * Hosts the contact fragment obtained from ComponentContactService through the component Router
 * and places it in fl_contain when the view is set up. The click handler re-adds that fragment,
 * logs the organization table's row count, and opens the contact and department selection screens
 * with different key_is_select and key_is_one_select flags.
 */
package com.calsalia.contact.mvp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.contact.R;
import com.calsalia.databaselib.dao.OrganizationDao;
import com.calsalia.modulebase.module.contact.ComponentContactService;
import com.luojilab.component.componentlib.router.Router;

public class ContactMainActivity extends BaseMvpActivity {

    /**
     * Assigned in onCreate after super.onCreate; only the query button reads it.
     */
    private OrganizationDao organizationDao;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_main;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        getModuleService();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationDao = OrganizationDao.getInstance();
    }

    /**
     * It is public and takes a single View, the signature a layout's android:onClick attribute can
     * call.
     */
    public void click(View view) {
        int id = view.getId();
        if (id == R.id.btn_pull) {
            getModuleService();
            Log.e("", "click: " );
        } else if (id == R.id.btn_query) {
            Log.e("CONTACT_AT", "size:" + organizationDao.queryAll().size());
        } else if (id == R.id.btn_start) {
            // Both flags "0" open the contact selector in view mode; the btn_select_user branch
            // below passes "1" for both.
            ARouter.getInstance().build("/contact/contactSelectActivity")
                    .withString("key_is_select","0")
                    .withString("key_is_one_select","0")
                    .navigation();
        } else if (id == R.id.btn_select_dept) {
            ARouter.getInstance().build("/contact/deptSelectActivity")
                    .withString("key_is_select","0")
                    .withString("key_is_one_select","0")
                    .navigation();
        } else if (id == R.id.btn_select_user) {
            ARouter.getInstance().build("/contact/contactSelectActivity")
                    .withString("key_is_select","1")
                    .withString("key_is_one_select","1")
                    .navigation();
        }
    }

    private void getModuleService(){
        Router router = Router.getInstance();
        // If the service is not registered, or it returns no fragment, nothing is added and the
        // container stays empty. Each successful call adds another fragment instance to
        // fl_contain.
        if(null != router.getService(ComponentContactService.class.getSimpleName())){
            ComponentContactService service = (ComponentContactService)
                    router.getService(ComponentContactService.class.getSimpleName());
            Fragment fragment = service.getContactFragment();
            if(null != fragment){
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fl_contain,fragment);
                ft.commit();
            }
        }
    }

}
