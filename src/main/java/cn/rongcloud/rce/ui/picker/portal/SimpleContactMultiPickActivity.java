/*
 * Multi-pick contact screen that returns the chosen staff ids to its caller. startPickForResult
 * packs the initial, uncheckable, limit and self-check settings into the launch intent. onCreate
 * reads back the optional over-limit prompt, and confirming sends the ids back under "pickedIds"
 * with RESULT_OK. On each onCreate, a join point for that call is handed to AppAspect before the
 * base setup runs.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.calsalia.ecloud.aspect.AppAspect;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SimpleContactMultiPickActivity extends ContactMultiPickActivity {

    private String overLimitPrompt;

    /**
     * limitMessage may be null or empty; then onPickStaffOverMaxLimit keeps the inherited
     * behaviour.
     */
    public static void startPickForResult(Activity activity, int requestCode, ArrayList<String> initialIds
            , ArrayList<String> uncheckableIds, int maxLimitCount, int selfCheckFlag, String limitMessage) {
        Intent contactIntent = new Intent(activity, SimpleContactMultiPickActivity.class);
        contactIntent.putExtra("initialCheckedIds", initialIds);
        contactIntent.putExtra("uncheckableIds", uncheckableIds);
        contactIntent.putExtra("limit", maxLimitCount);
        contactIntent.putExtra("selfCheckFlag", selfCheckFlag);
        contactIntent.putExtra("overLimitPrompt", limitMessage);
        activity.startActivityForResult(contactIntent, requestCode);
    }

    private static JoinPoint.StaticPart onCreateJoinPoint = null;

    static {
        initJoinPoints();
    }

    /**
     * Builds the static onCreate join point once, when the class loads, so each onCreate only
     * wraps it with the current instance and argument.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("SimpleContactMultiPickActivity.java", SimpleContactMultiPickActivity.class);
        onCreateJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.picker.portal.SimpleContactMultiPickActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 53
        );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        // The aspect is notified before super.onCreate, so it runs ahead of the base-class setup.
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);

        super.onCreate(savedInstanceState);

        overLimitPrompt = getIntent().getStringExtra("overLimitPrompt");
    }

    @Override
    protected void onClickConfirmButton(List<String> pickedStaffIds) {
        Intent intent = new Intent();
        // The cast needs the list to be an ArrayList; any other List type throws
        // ClassCastException.
        intent.putStringArrayListExtra("pickedIds", (ArrayList<String>) pickedStaffIds);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPickStaffOverMaxLimit(int maxLimitCount) {
        // A null or empty prompt falls back to the inherited handling; otherwise the custom text
        // is shown as a short toast.
        if (TextUtils.isEmpty(overLimitPrompt)) {
            super.onPickStaffOverMaxLimit(maxLimitCount);
        } else {
            Toast.makeText(this, overLimitPrompt, Toast.LENGTH_SHORT).show();
        }
    }
}
