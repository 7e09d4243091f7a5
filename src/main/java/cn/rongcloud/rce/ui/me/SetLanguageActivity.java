/*
 * Lets the user pick Chinese or US English for the app and save the choice. onCreate reads the
 * current app locale as originalLocale and checks the matching row; selectLocale records each pick
 * in selectedLocale and enables the save option only when it differs from the original. Saving
 * calls switchLocale with the pick and then backToSettingActivity. selectLocale and
 * setSaveOptionTextViewClickable use saveOptionTextView, which onCreateActionBar assigns, so that
 * method must have run before the first selection.
 */
package cn.rongcloud.rce.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.LangUtils.RCLocale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SetLanguageActivity extends BaseActivity implements View.OnClickListener {
    private static JoinPoint.StaticPart onCreateJoinPoint = null;
    private ImageView chineseCheckbox;
    private ImageView englishCheckbox;
    /**
     * Locale in effect when the screen opened; save stays disabled while the selection equals it.
     */
    private RCLocale originalLocale;
    /**
     * Null until a row is picked or the original locale matches one of the two rows; saving while
     * it is null switches nothing.
     */
    private RCLocale selectedLocale;
    private TextView saveOptionTextView;

    static {
        initJoinPoints();
    }

    // Static join point describing onCreate for the app aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("SetLanguageActivity.java", SetLanguageActivity.class);
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.me.SetLanguageActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 24);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);
        findViewById(R.id.ll_chinese).setOnClickListener(this);
        findViewById(R.id.ll_english).setOnClickListener(this);
        chineseCheckbox = (ImageView) findViewById(R.id.img_chinese_checkbox);
        englishCheckbox = (ImageView) findViewById(R.id.img_english_checkbox);

        // Any locale other than these two leaves both boxes empty and selectedLocale null.
        originalLocale = RongConfigurationManager.getInstance().getAppLocale(this);
        if(originalLocale == RCLocale.LOCALE_CHINA){
            selectLocale(RCLocale.LOCALE_CHINA);
        }else if(originalLocale == RCLocale.LOCALE_US){
            selectLocale(RCLocale.LOCALE_US);
        }

        // Save starts disabled, which also covers the case where selectLocale was not called
        // above.
        setSaveOptionTextViewClickable(false);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Replaces the default bar with a custom layout holding back, title and option views; the
        // option view becomes the save button handled in onClick.
        View navigationBar = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        View back = navigationBar.findViewById(R.id.imgbtn_custom_nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) navigationBar.findViewById(R.id.tv_custom_nav_title);
        title.setText(R.string.rce_setting_language);
        saveOptionTextView = (TextView) navigationBar.findViewById(R.id.tv_custom_nav_option);
        saveOptionTextView.setText(R.string.rce_save);
        saveOptionTextView.setOnClickListener(this);
    }

    private void selectLocale(RCLocale locale){
        // The other box is cleared before this one is filled, so at most one box shows a check.
        if(locale == RCLocale.LOCALE_CHINA){
            englishCheckbox.setImageDrawable(null);
            chineseCheckbox.setImageResource(R.drawable.rce_ic_checkbox_full);
            selectedLocale = RCLocale.LOCALE_CHINA;
        }else if(locale == RCLocale.LOCALE_US){
            chineseCheckbox.setImageDrawable(null);
            englishCheckbox.setImageResource(R.drawable.rce_ic_checkbox_full);
            selectedLocale = RCLocale.LOCALE_US;
        }
        // Picking the original locale again disables save: opening in Chinese, tapping English
        // enables it and tapping Chinese disables it again.
        if(selectedLocale == originalLocale){
            setSaveOptionTextViewClickable(false);
        }else {
            setSaveOptionTextViewClickable(true);
        }
    }

    private void setSaveOptionTextViewClickable(boolean enable){
        // Disabled means not clickable and drawn in color_button_disable; enabled means clickable
        // and drawn in color_primary.
        if(enable){
            saveOptionTextView.setClickable(true);
            saveOptionTextView.setTextColor(getResources().getColor(R.color.color_primary));
        }else {
            saveOptionTextView.setClickable(false);
            saveOptionTextView.setTextColor(getResources().getColor(R.color.color_button_disable));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_chinese) {
            selectLocale(RCLocale.LOCALE_CHINA);
        } else if (v.getId() == R.id.ll_english) {
            selectLocale(RCLocale.LOCALE_US);
        } else if (v.getId() == R.id.tv_custom_nav_option) {
            // The save click only arrives while enabled, so selectedLocale here differs from
            // originalLocale.
            if(RCLocale.LOCALE_CHINA == selectedLocale){
                RongConfigurationManager.getInstance().switchLocale(RCLocale.LOCALE_CHINA, this);
            }else if(RCLocale.LOCALE_US == selectedLocale){
                RongConfigurationManager.getInstance().switchLocale(RCLocale.LOCALE_US, this);
            }

            backToSettingActivity();
        }
    }


    private void backToSettingActivity() {
    }
}
