/*
 * Full-screen viewer for a contact's portrait, reachable through the /contact/contactAlbumActivity
 * route. It paints a black, dark-mode status bar and loads the image named by the portraitUrl
 * extra into a SuperImageView while a loading dialog is shown. Before the normal onCreate work, it
 * hands a join point describing onCreate to AppAspect's before advice. That join point is built
 * from a static part created once in the class's static initializer. No presenter is set up.
 */
package com.calsalia.contact.mvp.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.utils.StatusBarUtils;
import com.calsalia.basiclib.widget.LoadingDialog;
import com.calsalia.contact.R;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.modulebase.utils.GlideImageUtil;
import com.calsalia.modulebase.widgets.SuperImageView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Route(path = "/contact/contactAlbumActivity")
public class ContactAlbumActivity extends BaseMvpActivity {

    private SuperImageView sivContactAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //AOP 合集所有的before方法
        AppAspect.aspectOf().onActivityOnCreateBefore(Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        initBar();//初始化状态栏
    }

    private void initBar() {
        StatusBarUtils.setColor(this, Color.BLACK, 0);
        StatusBarUtils.setDarkMode(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_album;
    }

    @Override
    protected void initView() {
        sivContactAlbum = findViewById(R.id.siv_contact_album);

        // Registering any listener makes the image view clickable, so taps stop at it and do not
        // reach views behind it.
        sivContactAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费点击事件，不做处理
            }
        });
    }

    @Override
    protected void initData() {
        // The Glide callbacks dismiss this dialog. With no extras or an empty portraitUrl, no
        // load starts and the dialog is dismissed at the end of this method.
        final LoadingDialog loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("staffId");
            String portraitUrl = bundle.getString("portraitUrl");
            if (portraitUrl != null && !"".equals(portraitUrl)) {
                GlideImageUtil.getInstance().loadImage(this, portraitUrl, sivContactAlbum, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingDialog.dismiss();
                        // Returning false from either callback lets Glide go on updating the
                        // target as usual; the callbacks only close the dialog.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingDialog.dismiss();
                        return false;
                    }
                });
                // Returns early so the dialog stays up until one of the Glide callbacks dismisses
                // it.
                return;
            }
        }
        loadingDialog.dismiss();
    }

    @Override
    protected void initPresenter() {
    }

    /**
     * Static descriptor of onCreate, filled once by the static block below when the class loads
     * and reused for the join point of every onCreate call.
     */
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT;

    static {
        // The factory ties the descriptors to this source file name and class; makeSJP then builds
        // a method-execution static part for onCreate taking a Bundle named savedInstanceState and
        // returning void.
        Factory factory = new Factory("ContactAlbumActivity.java", ContactAlbumActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "com.calsalia.contact.mvp.ui.activity.ContactAlbumActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 29);
    }
}
