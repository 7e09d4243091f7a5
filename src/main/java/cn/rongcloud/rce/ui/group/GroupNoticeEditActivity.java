/*
 * Lets the user create a group notice or replace the current one. It opens with GROUP_ID and, when
 * editing, the current text in GROUP_NOTICE. The action-bar publish text starts disabled, and a
 * TextWatcher enables it only while the text is not blank after trimming. Publishing asks for
 * confirmation, checks the network, sends the text, and on success returns RESULT_OK so
 * GroupNoticeActivity closes too. Both the toolbar back button and the system back button ask
 * before throwing away typed text.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.GeneralDialog;

import com.calsalia.ecloud.aspect.AppAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 创建/修改公告
 */
public class GroupNoticeEditActivity extends BaseActivity {
    /**
     * Filled once by initJoinPoints and used by each onCreate to build the join point passed to
     * AppAspect before super.onCreate.
     */
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT = null;

    private EditText etNotice;
    private String groupId;
    private String groupLastNotice;
    private TextView rightText;

    static {
        initJoinPoints();
    }

    // 织入 onCreate 切点的静态信息
    private static void initJoinPoints() {
        Factory factory = new Factory("GroupNoticeEditActivity.java", GroupNoticeEditActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.group.GroupNoticeEditActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 32);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_notice_edit);

        Intent intent = getIntent();
        groupId = intent.getStringExtra(Const.GROUP_ID);
        // Null when creating a notice; it holds the current text when editing.
        groupLastNotice = intent.getStringExtra(Const.GROUP_NOTICE);
        initView();
    }

    private void initView() {
        etNotice = (EditText) findViewById(R.id.editText_notice);
        // This runs before the watcher is attached, so prefilling does not enable publish; the
        // button turns on only after the user's first change.
        if (groupLastNotice != null) {//修改公告时显示原来的公告
            etNotice.setText(groupLastNotice);
            // Puts the caret after the existing text.
            etNotice.setSelection(groupLastNotice.length());
        }
        etNotice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Whitespace counts as empty: "   " trims to length 0, so publish is greyed out
                // and disabled.
                if (charSequence == null || charSequence.toString() == null || charSequence.toString().trim().length() == 0) {
                    rightText.setTextColor(getResources().getColor(R.color.rce_group_notice_disable_blue_color));
                    rightText.setEnabled(false);
                } else {
                    rightText.setTextColor(getResources().getColor(R.color.color_primary));
                    rightText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar ab) {

        View v = ab.setActionBar(R.layout.rce_actionbar_group);
        TextView titleView = (TextView) v.findViewById(R.id.tv_nav_group_title);
        titleView.setText(getString(R.string.rce_group_notice));

        // 返回按钮
        v.findViewById(R.id.imgbtn_nav_group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check trims the text, so input that is only whitespace exits without asking.
                // onBackPressed checks the untrimmed length instead, so the same input does ask
                // there.
                if (etNotice.getText() != null && etNotice.getText().toString() != null && etNotice.getText().toString().trim().length() > 0) {
                    GeneralDialog dialog = new GeneralDialog(GroupNoticeEditActivity.this, getString(R.string
                            .rce_group_confirm_exit_edit_group_notice), getString(R.string.rce_group_notice_edit_confirm_exit), getString(R.string.rce_group_notice_continue_edit));
                    dialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClick() {
                            GroupNoticeEditActivity.this.finish();
                        }
                    });
                    dialog.show();
                } else {
                    finish();
                }
            }
        });

        rightText = (TextView) v.findViewById(R.id.tv_right_text);
        rightText.setText(getString(R.string.rce_group_notice_publish));
        // Publish starts disabled and is enabled only by the TextWatcher in initView.
        rightText.setTextColor(getResources().getColor(R.color.rce_group_notice_disable_blue_color));
        rightText.setEnabled(false);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralDialog showDialog = new GeneralDialog(GroupNoticeEditActivity.this,
                        getString(R.string.rce_group_notice_publish_confirm),
                        getString(R.string.rce_group_notice_publish));
                // The dialog cannot be dismissed by tapping outside it, so the user must pick a
                // button.
                showDialog.setCancelable(false);
                showDialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        publishNotice();
                    }
                });
                showDialog.show();
            }
        });
    }

    private void publishNotice() {
        // With no network only a toast is shown, and the editor stays open with the text intact.
        if (!Utils.isNetWorkAvailable(this)) {
            Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The untrimmed text is sent as typed.
        GroupTask.getInstance().publishGroupNotice(groupId, null, etNotice.getText().toString(), new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {

                Toast.makeText(GroupNoticeEditActivity.this, getString(R.string.rce_group_notice_publish_success), Toast.LENGTH_SHORT).show();

                //公告创建成功
                setResult(RESULT_OK);
                // RESULT_OK set just before finishing is what makes GroupNoticeActivity close as
                // well.
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                // A manager-only refusal closes the editor without RESULT_OK, so the notice screen
                // stays open. Any other failure keeps the editor open so the user can retry.
                if (RceErrorCode.GROUP_OPERATION_MANAGER_ONLY.equals(errorCode)) {
                    String msg = getString(R.string.rce_group_manager_only_operate_notice);
                    Toast.makeText(GroupNoticeEditActivity.this, msg, Toast.LENGTH_SHORT).show();

                    GroupNoticeEditActivity.this.finish();
                } else {
                    Toast.makeText(GroupNoticeEditActivity.this, getString(R.string.rce_group_notice_publish_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        //有内容时返回才提示退出此次编辑
        if (etNotice.getText().length() > 0) {
            GeneralDialog dialog = new GeneralDialog(this, getString(R.string
                    .rce_group_confirm_exit_edit_group_notice), getString(R.string.rce_group_notice_edit_confirm_exit), getString(R.string.rce_group_notice_continue_edit));
            dialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    GroupNoticeEditActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }
}
