package com.calsalia.modulecircle.widgets;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.utils.glide.LxGlide;
import com.calsalia.modulecircle.R;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * Reward dialog that shows a random amount, which the user may replace with a typed one. On
 * confirm it passes the amount to the listener as text.
 */
public class LongbiDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final String strName;
    private final String headIcon;
    private ImageView ivClose,ivIcon;
    private DecimalEditText etMoney;
    private TextView tvName,tvMoney,tvModify,tvFabu;
    /**
     * Stays -1 until the countdown finishes or checkLongbi parses an amount, so a negative value
     * means no amount has been settled yet.
     */
    private float longbi = -1;
    private RelativeLayout rlET, rlTV;
    private boolean isEdit = false;
    private final GiveRewardListener mListener;
    private final Random random = new Random();

    public interface GiveRewardListener{
        void onReward(String amount);
    }

    public LongbiDialog(final Context context, String name, String headIcon, GiveRewardListener giveRewardListener) {
        super(context, R.style.LongbiDialogStyle);

        this.mContext = context;
        this.strName = name;
        this.headIcon = headIcon;
        this.mListener = giveRewardListener;

        initView();
    }



    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_circle_tip, null);
        ivIcon = (ImageView)view.findViewById(R.id.ivUserAlbum);
        ivClose = (ImageView)view.findViewById(R.id.iv_longbi_close);
        rlET = (RelativeLayout)view.findViewById(R.id.rl_long_et);
        rlTV = (RelativeLayout)view.findViewById(R.id.rl_long_tv);
        tvName = (TextView)view.findViewById(R.id.tv_longbi_name);
        tvMoney = (TextView)view.findViewById(R.id.tv_longbi_num);
        tvModify = (TextView)view.findViewById(R.id.tv_longbi_modify);
        etMoney = (DecimalEditText)view.findViewById(R.id.et_longbi_num);
        tvFabu = (TextView) view.findViewById(R.id.tv_enjoy_longbi);


        LxGlide.with(mContext)
                .load(headIcon)
                .circleCrop()
                .placeholder(R.mipmap.lx_circle_portrait_default)
                .into(ivIcon);
        tvName.setText(StringUtils.repNull(strName));
        ivClose.setOnClickListener(this);
        tvModify.setOnClickListener(this);
        tvFabu.setOnClickListener(this);
        doEditView();


        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The content is sized to the full screen in pixels.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        setContentView(view, layoutParams);
    }

    @Override
    public void show() {
        super.show();
        // The timer starts on every show, so reopening the dialog rolls a new amount.
        countDownTimer.start();
    }


    /**
     * Runs for 1 second and ticks every 100 ms, so the number appears to roll before one is
     * settled in onFinish.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            //随机生成断长币数
            float num = (float) random.nextInt(100)/10;
            // nextInt(100)/10 gives 0.0 to 9.9 in steps of 0.1, e.g. 37 becomes 3.7; "0.0" always
            // shows one decimal.
            DecimalFormat df = new DecimalFormat("0.0");
            String strLong = df.format(num);
            tvMoney.setText(strLong);
        }
        @Override
        public void onFinish() {
            //随机生成断长币数
            float num = (float) random.nextInt(100)/10;

            DecimalFormat df = new DecimalFormat("0.0");
            String strLong = df.format(num);
            // longbi is parsed back from the formatted text so it matches exactly what is
            // displayed.
            longbi = Float.parseFloat(strLong);

            tvMoney.setText(strLong);
        }
    };

    /**
     * 编辑框改变输入时
     */
    private void doEditView() {
        etMoney.addTextChangedListener(new TextWatcher() {
            // 输入框改变时
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        float number = Float.parseFloat(s.toString());
                        Editable editable = etMoney.getText();
                        // Calling setText re-enters this callback; the second pass sees a value
                        // within the limits, so it stops there.
                        if (number > 2000) {
                            Selection.getSelectionEnd(editable);
                            etMoney.setText("2000");
                        } else {
                            // Text longer than 6 characters is cut to its first 6, e.g. "123.456"
                            // becomes "123.45".
                            if (editable.length() > 6) {
                                Selection.getSelectionEnd(editable);
                                String str = editable.toString();
                                //截取新字符串
                                String newStr = str.substring(0, 6);
                                etMoney.setText(newStr);

                            }
                        }

                        //获得治理之后的editable
                        Editable newEditable = etMoney.getText();
                        // Keeps the cursor at the end of the text after either rewrite above.
                        Selection.setSelection(newEditable, newEditable.length());
                    } catch (Exception e) {
                        // Text that does not parse, such as a lone ".", is left as it is here; the
                        // amount is parsed again on submit.
                        e.printStackTrace();
                    }
                }
            }

            // 输入框改变前
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.iv_longbi_close){
            dismiss();
        }else if (v.getId()==R.id.tv_enjoy_longbi){
            if(checkLongbi()){
                if(mListener != null){
                    LogUtil.e("LongbiDialog", "longbi=" + longbi);
                    // A zero amount, such as a rolled 0.0 or a typed "0", is refused with a
                    // message and never reaches the listener.
                    if(longbi <= 0.0f){
                        Toast.makeText(getContext(), mContext.getString(R.string.enjoy_data_error), Toast.LENGTH_SHORT).show();
                    }else{
                        // The float is passed as text, e.g. 12.5 becomes "12.5".
                        mListener.onReward("" + longbi);
                        dismiss();
                    }

                }
            }
        }else if (v.getId()==R.id.tv_longbi_modify){
            changUIShow();  //变换显示XML布局
        }
    }


    /**
     * 校验断长币有效性
     * @return boolean
     */
    private boolean checkLongbi() {
        //编辑模式时
        if (isEdit) {
            String str = etMoney.getText().toString();
            LogUtil.e("LongbiDialog", "isEdit=" + str);
            if (!TextUtils.isEmpty(str)) {
                // A leading dot gets a "0" prefix, e.g. ".5" is read as 0.5.
                if(str.startsWith(".")){
                    str="0".concat(str);
                }
                longbi = Float.parseFloat(str);
                return true;
            }
        }else{
            String str = tvMoney.getText().toString();
            LogUtil.e("LongbiDialog", "isText=" + str);
            if (!TextUtils.isEmpty(str)) {
                longbi = Float.parseFloat(str);
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void changUIShow(){
        // longbi is still negative only while the roll is unfinished. In that case leaving edit
        // mode cancels the timer and entering edit mode restarts it.
        if (isEdit){
            isEdit = false;
            if (longbi<0){
                countDownTimer.cancel();
            }
            tvModify.setText("修改金额");
            rlTV.setVisibility(View.VISIBLE);
            rlET.setVisibility(View.GONE);
            etMoney.clearFocus();
        }else {
            isEdit = true;
            if (longbi<0){
                countDownTimer.start();
            }
            tvModify.setText("取消");
            rlTV.setVisibility(View.GONE);
            rlET.setVisibility(View.VISIBLE);
            etMoney.requestFocus();
            //打开键盘
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Opens the soft keyboard for the amount field that just took focus.
            inputManager.showSoftInput(etMoney, 0);
        }

    }
}
