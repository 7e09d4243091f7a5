/*
 * Shows one version's release notes: onCreate reads a HistoryVersionInfo.AndroidBean from the
 * "updateInfo" intent extra and fills the title, date and note views, leaving the layout's text if
 * the extra is missing. The date drops the year when it falls in the current year. The action bar
 * hides its option and shows a fixed title.
 */
package cn.rongcloud.rce.ui.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;
import cn.rongcloud.rce.lib.utils.DateUtils;
import cn.rongcloud.rce.ui.BaseActivity;

import com.calsalia.ecloud.aspect.AppAspect;

import java.text.SimpleDateFormat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ReleaseNoteActivity extends BaseActivity {
    /**
     * Static join point for onCreate, filled in by the static block when the class loads.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint = null;

    static {
        initJoinPoints();
    }

    // Static join point describing onCreate for the app aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("ReleaseNoteActivity.java", ReleaseNoteActivity.class);
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.me.ReleaseNoteActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 24);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        // The aspect is called before super.onCreate and before the layout is set.
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activiy_update_introducton);
        TextView titleTextView = (TextView) findViewById(R.id.introduction_version_title);
        TextView timeTextView = (TextView) findViewById(R.id.introduction_version_time);
        TextView releaseTextView = (TextView) findViewById(R.id.introduction_release_note);
        // The extra must have been stored as this exact serializable type, or this cast fails.
        HistoryVersionInfo.AndroidBean mVersionInfo = (HistoryVersionInfo.AndroidBean) getIntent().getSerializableExtra("updateInfo");
        if (mVersionInfo != null) {
            // The version name is formatted into the rce_update_introduction string.
            titleTextView.setText(String.format(getString(R.string.rce_update_introduction), mVersionInfo.getVersionName()));
            boolean sameYear = DateUtils.isCurrentYear(mVersionInfo.getCreateDt());
            // Dates in the current year print as MM/dd; any other year adds it as yyyy/MM/dd.
            SimpleDateFormat format = (sameYear) ? new SimpleDateFormat("MM/dd") : new SimpleDateFormat("yyyy/MM/dd");
            timeTextView.setText(format.format(mVersionInfo.getCreateDt()));
            releaseTextView.setText(mVersionInfo.getReleaseNote());
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_update_introduction_txt);
    }
}
