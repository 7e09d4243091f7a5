/*
 * Hosts OtherCompanyFragment in R.id.ll_content under a fixed tag, sets the action bar title and
 * hides its option button. Before normal startup, onCreate reports itself to an aspect through a
 * static join point. That join point is built once in the class initializer, so it exists before
 * any onCreate runs.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;

import com.calsalia.ecloud.aspect.AppAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class OtherCompanyActivity extends BaseActivity {
    private String FRAGMENT_TAG = "otherCompanyFrgament";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the aspect's injected code sees the activity before any
        // base setup.
        AppAspect.aspectOf().onActivityOnCreateBefore(Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // replace swaps out any fragment already in ll_content; commitAllowingStateLoss lets the
        // commit go ahead even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_content, new OtherCompanyFragment(), FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.rce_other_company_title));
        actionBar.setOptionVisible(View.GONE);
    }

    //在这里声明AspectJ切面的静态方法。切面的作用：动态为某些类的方法注入代码

    //切面的声明
    private static JoinPoint.StaticPart onCreateJoinPoint = null;

    /**
     * 初始化加入AspectJ的静态方法
     */
    static {
        // Static initialization runs at class load, before any instance's onCreate reads
        // onCreateJoinPoint.
        initJoinPoints();
    }

    /**
     * 初始化加入AspectJ的静态方法，连接点为 onCreate()
     */
    private static void initJoinPoints() {
        // The signature strings below describe onCreate(Bundle) as declared above; renaming that
        // method, or changing its modifier or parameter, needs the same change here.
        Factory factory = new Factory("OtherCompanyActivity.java", OtherCompanyActivity.class);

        //初始化onCreateJoinPoint = onCreate(Bundle) execution
        onCreateJoinPoint = factory.makeSJP("method-execution"
                , factory.makeMethodSig
                        (
                                "4"   //方法修饰符（protected）
                                , "onCreate" //插装的方法名字
                                , "cn.rongcloud.rce.ui.contactx.portal.OtherCompanyActivity" //方法所属的class类
                                , "android.os.Bundle" //方法参数
                                , "savedInstanceState" //参数名称
                                , ""   //异常类型
                                , "void"      //返回值
                        )
                , 19);
    }

}
