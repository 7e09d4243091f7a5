/*
 * Screen for sending a red packet in a one-to-one or a group conversation, chosen by the
 * conversationType extra. initData reads the target id, fetches the recipient value asynchronously
 * and shows one of two input layouts. Text watchers keep a preview total in step with the amount
 * and count fields as the user types. The submit handlers check the inputs and pass eight string
 * arguments to the presenter. Its reply arrives in onSendRedPacket, which hands the new packet's
 * id and content back to the caller and closes the screen. The isRandom flag is shared by the
 * watchers, the submit handler and the type toggle, and decides whether the group amount field is
 * a total or a per-packet amount.
 */
package com.calsalia.ecloud.rongcloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.review.utils.Utils;
import com.calsalia.ecloud.rongcloud.R;
import com.calsalia.ecloud.rongcloud.data.entity.SendRedPacketEntity;
import com.calsalia.ecloud.rongcloud.mvp.contact.RedPacketSendContract;
import com.calsalia.ecloud.rongcloud.mvp.model.RedPacketSendModel;
import com.calsalia.ecloud.rongcloud.mvp.presenter.RedPacketSendPresenter;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.modulebase.widgets.edittext.MoneyValueFilter;

import java.text.DecimalFormat;

/**
 * 发送红包
 */
@Route(path = "/message/redPacketSendActivity")
public class RedPacketSendActivity extends BaseMvpActivity<RedPacketSendPresenter> implements View.OnClickListener, RedPacketSendContract.View {

    public LoadingDialog loadingDialog;

    private TextView tvPrivateSubmit;
    private LinearLayout llPrivate;
    private LinearLayout llGroup;
    private EditText etPrivateNum;
    private EditText etPrivateContent;
    private TextView tvPrivateNum;
    private TextView tvGroupSubmit;

    private EditText etGroupNum;
    private TextView tvGroupTypeHint;
    private TextView tvGroupTypeContent;


    private EditText etGroupCount;
    private EditText etGroupContent;
    private TextView tvGroupNum;
    private TextView tvGroupMemberHint;

    /**
     * True for random-split group packets, false for fixed ones. In random mode etGroupNum holds
     * the total. In fixed mode it holds the per-packet amount, and the preview shows count times
     * that amount. Only the type toggle in onClick flips it.
     */
    private boolean isRandom = true;

    /**
     * Filled asynchronously from the staff info's getExtra3() in initData. It stays "" until that
     * callback runs, so a private send made before then is refused.
     */
    private String peoples = "";//接收人

    /**
     * Target id from the launching intent. It is sent with group packets, while private packets
     * send an empty string in its place and pass peoples instead.
     */
    private String chatId ="";

    private TextView tvGroupNumHint;
    private TextView tvGroupNumHintIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_red_packet_send;
    }

    @Override
    protected void initPresenter() {
        // The presenter is given this view, so send results come back through onSendRedPacket.
        mPresenter = new RedPacketSendPresenter(new RedPacketSendModel(RepositoryManager.getInstance()), this);
    }

    @Override
    protected void initView() {
        AppBar appBar = (AppBar) findViewById(R.id.ab_common);
        appBar.setTvTitleResource("发龙币");
        appBar.setIvBackResource(R.mipmap.base_bar_back);
        appBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingDialog = LoadingDialog.create(this);
        llPrivate = (LinearLayout) findViewById(R.id.layout_red_packet_send_private);
        llGroup = (LinearLayout) findViewById(R.id.layout_red_packet_send_group);
        etPrivateNum = (EditText) findViewById(R.id.et_red_packet_private_num);
        etPrivateContent = (EditText) findViewById(R.id.et_red_packet_private_content);
        tvPrivateNum = (TextView) findViewById(R.id.tv_red_packet_private_num);
        tvPrivateSubmit = (TextView) findViewById(R.id.tv_red_packet_private_submit);

        tvGroupNumHint = (TextView) findViewById(R.id.tv_red_packet_group_num_hint);
        etGroupNum = (EditText) findViewById(R.id.et_red_packet_group_num);
        tvGroupTypeHint = (TextView) findViewById(R.id.tv_red_packet_type_hint);
        tvGroupTypeContent = (TextView) findViewById(R.id.tv_red_packet_type_content);
        etGroupCount = (EditText) findViewById(R.id.et_red_packet_group_count);
        etGroupContent = (EditText) findViewById(R.id.et_red_packet_group_content);
        tvGroupNum = (TextView) findViewById(R.id.tv_red_packet_group_num);
        tvGroupMemberHint = (TextView) findViewById(R.id.tv_red_packet_group_member_count);
        tvGroupSubmit = (TextView) findViewById(R.id.tv_red_packet_group_submit);
        tvGroupNumHintIcon = (TextView) findViewById(R.id.tv_red_packet_group_num_hint_icon);

        tvPrivateSubmit.setOnClickListener(this);
        tvGroupSubmit.setOnClickListener(this);
        tvGroupTypeContent.setOnClickListener(this);

        // Six characters are enough for 9999.9, but longer whole numbers such as 999999 also fit,
        // so the watchers below also clamp any value above 9999.9.
        etPrivateNum.setFilters(new InputFilter[]{new MoneyValueFilter().setDigits(1), new InputFilter.LengthFilter(6)});
        etGroupNum.setFilters(new InputFilter[]{new MoneyValueFilter().setDigits(1), new InputFilter.LengthFilter(6)});
        // Three characters allow counts up to 999.
        etGroupCount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        etPrivateNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // An empty field resets the preview to 0.0. Text that does not parse, such as
                    // a lone ".", throws and is caught below, leaving the preview unchanged.
                    if (s != null && !"".equals(s.toString())) {
                        // "#0.0" rounds to one decimal and keeps a leading zero, so 12.34 shows as
                        // 12.3 and .5 shows as 0.5.
                        DecimalFormat df = new DecimalFormat("#0.0");
                        double value = Double.parseDouble(s.toString());
                        String money = df.format(value);
                        tvPrivateNum.setText(money);

                        // Clamping through setText re-enters this watcher with 9999.9, which is
                        // not above the limit, so the recursion stops after one pass.
                        if (value > 9999.9) {
                            etPrivateNum.setText("9999.9");
                            tvPrivateNum.setText("9999.9");
                        }
                    } else {
                        tvPrivateNum.setText("0.0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        etGroupNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s != null && !"".equals(s.toString())) {
                        DecimalFormat df = new DecimalFormat("#0.0");
                        double value = Double.parseDouble(s.toString());
                        // In random mode the amount is the total, so it is previewed directly. In
                        // fixed mode it is multiplied by the count. If the count is empty, the
                        // preview keeps its last value.
                        if (isRandom) {
                            String money = df.format(value);
                            tvGroupNum.setText(money);
                        } else {
                            //普通红包：总额 = 个数 * 单个金额
                            if (!TextUtils.isEmpty(etGroupCount.getText())) {
                                // For example, a count of 5 and an amount of 2.5 preview a total
                                // of 12.5.
                                double money = Double.parseDouble(etGroupCount.getText().toString()) * value;
                                String moneyString = df.format(money);
                                tvGroupNum.setText(moneyString);
                            }
                        }


                        // In fixed mode, the re-entry caused by clamping recomputes the preview as
                        // count times 9999.9. For that reason only random mode writes 9999.9 to
                        // the preview directly.
                        if (value > 9999.9) {
                            etGroupNum.setText("9999.9");
                            if (isRandom) {
                                tvGroupNum.setText("9999.9");
                            }
                        }
                    } else {
                        tvGroupNum.setText("0.0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        etGroupCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count affects the preview only in fixed mode. In random mode the total is
                // the amount alone.
                if (!isRandom) {
                    try {
                        if (s != null && !"".equals(s.toString())) {
                            DecimalFormat df = new DecimalFormat("#0.0");
                            double value = Double.parseDouble(s.toString());
                            if (!TextUtils.isEmpty(etGroupNum.getText())) {
                                // This is the same product as in the amount watcher, so editing
                                // either field refreshes the total. For example, a count of 3 and
                                // an amount of 1.5 give 4.5.
                                double money = value * Double.parseDouble(etGroupNum.getText().toString());
                                String moneyString = df.format(money);
                                tvGroupNum.setText(moneyString);
                            }
                        } else {
                            tvGroupNum.setText("0.0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extra defaults to 0, which selects the private layout.
            int conversationType = bundle.getInt("conversationType", 0);
            String targetId = bundle.getString("targetId");
            chatId = targetId;
            // The callback sets peoples later on the UI thread. A null StaffInfo leaves it empty,
            // which keeps blocking private sends.
            UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {

                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    if(staffInfo !=null){
                        peoples = staffInfo.getExtra3();
                    }
                }

            });

            // Any type other than 0 or 1 leaves both layouts' visibility unchanged.
            if (conversationType == 0) {
                //私人会话
                llPrivate.setVisibility(View.VISIBLE);
                llGroup.setVisibility(View.GONE);
            } else if(conversationType == 1){
                //群聊
                llPrivate.setVisibility(View.GONE);
                llGroup.setVisibility(View.VISIBLE);
                // The member count is only shown in a hint. It is not checked against the packet
                // count.
                int groupMemberLisCount = bundle.getInt("groupMemberLisCount",0);
                tvGroupMemberHint.setText("本群共"+groupMemberLisCount+"人");
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_red_packet_private_submit) {
                if(Utils.isClickAllowed()){
                    try {
                        if (TextUtils.isEmpty(etPrivateNum.getText())) {
                            ToastUtils.showShort("请输入金额");
                            return;
                        }
                        // The private amount sent is the formatted preview, not the raw field. So
                        // an entry of 5 is sent as 5.0, and a clamped entry as 9999.9.
                        String redmoney = tvPrivateNum.getText().toString();
                        String greetings = "";
                        if (!TextUtils.isEmpty(etPrivateContent.getText())) {
                            greetings = etPrivateContent.getText().toString();
                        } else {
                            greetings = "万事如意，工作顺心";
                        }

                        if (TextUtils.isEmpty(peoples)) {
                            ToastUtils.showShort("接收人信息获取中，请稍后重试");
                            return;
                        }
                        // Private sends pass "0" as the second argument and "1" as the count. They
                        // also pass an empty chat id and the fetched peoples value.
                        mPresenter.sendRedPacket(redmoney, "0", "1", "1", greetings, "", peoples,"0");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

        } else if (id == R.id.tv_red_packet_group_submit) {
                if(Utils.isClickAllowed()){
                    try {
                        if (TextUtils.isEmpty(etGroupNum.getText())) {
                            ToastUtils.showShort("请输入金额");
                            return;
                        }

                        // The group amount is reformatted to one decimal before sending. In fixed
                        // mode it is the per-packet amount, not the previewed total.
                        String redmoneyG = etGroupNum.getText().toString();
                        DecimalFormat df = new DecimalFormat("#0.0");
                        redmoneyG = df.format(Double.parseDouble(redmoneyG));
                        if (TextUtils.isEmpty(etGroupCount.getText())) {
                            ToastUtils.showShort("请输入个数");
                            return;
                        } else if (etGroupCount.getText().toString().matches("0+")) {
                            ToastUtils.showShort("请输入个数");
                            return;
                        }
                        String count = etGroupCount.getText().toString();
                        String greetingsG = "";
                        if (!TextUtils.isEmpty(etGroupContent.getText())) {
                            greetingsG = etGroupContent.getText().toString();
                        } else {
                            greetingsG = "万事如意，工作顺心";
                        }
                        // The two modes differ only in the fourth argument: "0" when random and
                        // "1" when fixed.
                        if (isRandom) {
                            mPresenter.sendRedPacket(redmoneyG, "1", count, "0", greetingsG, chatId, "", "0");
                        } else {
                            mPresenter.sendRedPacket(redmoneyG, "1", count, "1", greetingsG, chatId, "", "0");
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

        } else if (id == R.id.tv_red_packet_type_content) {
                // The fields and the preview are reset before the flip, so numbers typed under one
                // mode are never read under the other.
                etGroupNum.setText("");
                etGroupCount.setText("");
                tvGroupNum.setText("0.0");

                isRandom = !isRandom;
                if (isRandom) {
                    //手气红包
                    tvGroupTypeHint.setText("每人抽到的金额随机,");
                    tvGroupTypeContent.setText("改为普通龙币");
                    tvGroupNumHintIcon.setVisibility(View.VISIBLE);
                    tvGroupNumHint.setText("总金额");
                } else {
                    //普通红包
                    tvGroupTypeHint.setText("每人抽到的金额固定,");
                    tvGroupTypeContent.setText("改为拼手气龙币");
                    tvGroupNumHintIcon.setVisibility(View.GONE);

                    tvGroupNumHint.setText("单个龙币");

                }
        }
    }

    @Override
    public void onSendRedPacket(SendRedPacketEntity sendRedPacketEntity) {
        // A null response leaves the screen open with no result set.
        if(sendRedPacketEntity !=null){
            String content = sendRedPacketEntity.getContent();
            String redPacketId = sendRedPacketEntity.getRedPacketId();
            Intent i = new Intent();
            // The caller reads the new packet from these two extras, returned with RESULT_OK.
            i.putExtra("redPacketId",redPacketId);
            i.putExtra("redPacketContent",content);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }
}
