/*
 * Edits the user's alias for a group. onCreate reads the existing alias and the group id from the
 * intent and fills the clearable field. The action bar's save option compares the trimmed input
 * with the original and either finishes unchanged, clears the alias, or sends the new one to
 * GroupTask. On server success it returns RESULT_OK with the resulting alias under
 * Const.GROUP_ALIAS (empty after clearing); on failure it stays open and shows a network error
 * toast.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;

import com.calsalia.ecloud.aspect.AppAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 修改群别名界面
 */
public class UpdateGroupAliasActivity extends BaseActivity {

    // AppAspect 生命周期切点
    private static JoinPoint.StaticPart onCreateStaticPart = null;
    private String alias;
    private String groupId;
    private String name;
    private ClearWriteEditText aliasText;
    private TextView optionsTextView;

    static {
        initStaticParts();
    }

    /**
     * Builds the static join point passed to AppAspect's before-hook in onCreate.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("UpdateGroupAliasActivity.java", UpdateGroupAliasActivity.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.group.UpdateGroupAliasActivity",
                "android.os.Bundle", "savedInstanceState", "", "void"), 30);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        // Lets AppAspect run its hook before the activity's own setup.
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_update_group_alias);
        alias = getIntent().getStringExtra(Const.GROUP_ALIAS);
        groupId = getIntent().getStringExtra(Const.TARGET_ID);
        name = getIntent().getStringExtra(Const.USER_NAME);
        aliasText = (ClearWriteEditText) findViewById(R.id.updateGroupAlias);
        // A missing or empty alias gives an empty field.
        if (!TextUtils.isEmpty(alias))
            aliasText.setText(alias);
        else
            aliasText.setText("");
        aliasText.setClearButtonVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        //返回按钮
        ((ImageButton) view.findViewById(R.id.imgbtn_custom_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) view.findViewById(R.id.tv_custom_nav_title)).setText(R.string.rce_my_group_alias);
        optionsTextView = (TextView) view.findViewById(R.id.tv_custom_nav_option);
        optionsTextView.setText(R.string.rce_save);
        optionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchanged text finishes with no result set. A null original alias never equals
                // the text, so an empty field with no original alias still calls clearGroupAlias.
                String newAlias = aliasText.getText().trim();
                if (newAlias.equals(alias))
                    finish();
                else {
                    if (TextUtils.isEmpty(newAlias))
                        clearGroupAlias();
                    else
                        updateGroupAlias(newAlias);
                }
            }
        });
    }

    /**
     * 修改群别名
     */
    private void updateGroupAlias(final String newAlias) {
        // Only a server confirmation returns RESULT_OK with the new alias in GROUP_ALIAS.
        GroupTask.getInstance().updateGroupAliasToServer(newAlias, groupId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Intent intent = new Intent();
                intent.putExtra(Const.GROUP_ALIAS, newAlias);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode result) {
                // The base handler runs first, then the toast; the screen stays open for another
                // try.
                super.onFalseOnUiThread(result);
                Toast.makeText(UpdateGroupAliasActivity.this, getString(R.string.rce_group_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 清理群别名
     */
    private void clearGroupAlias() {
        // On success it returns an empty string as the alias, so the caller can tell the alias was
        // removed.
        GroupTask.getInstance().clearGroupAlias(groupId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Intent intent = new Intent();
                intent.putExtra(Const.GROUP_ALIAS, "");
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode result) {
                super.onFalseOnUiThread(result);
                Toast.makeText(UpdateGroupAliasActivity.this, getString(R.string.rce_group_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
