/*
 * Shows a reward dialog with a user's avatar, name and an amount, and reports the chosen amount to
 * a GiveRewardListener. Each show starts a one-second timer that flashes random amounts in tvMoney
 * and then settles on one, storing it in longbi. The modify button toggles isEdit, swapping the
 * text panel for an edit field whose watcher limits input to 2000 and six characters. The publish
 * button has checkLongbi read the amount from whichever panel is visible, then passes it to the
 * listener if it is positive, or shows a toast otherwise.
 */
package com.calsalia.ecloud.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.ecloud.R;
import com.calsalia.modulebase.utils.GlideImageUtil;

import java.text.DecimalFormat;
import java.util.Random;

public class LongbiOldDialog extends Dialog implements View.OnClickListener {

    private CircleImageView ivIcon;
    private ImageView ivClose;
    private RelativeLayout rlET;
    private RelativeLayout rlTV;
    private TextView tvName;
    private TextView tvMoney;
    private TextView tvModify;
    private DecimalEditText etMoney;
    private TextView tvFabu;
    /**
     * Stays -1 until an amount is picked; changUIShow tests for a negative value, and onClick
     * sends only values above zero.
     */
    private float longbi = -1;
    /**
     * True while the edit field is shown; checkLongbi uses it to pick the edit field or tvMoney as
     * the source of the amount.
     */
    private boolean isEdit = false;
    private final Random random =new Random();
    /**
     * Runs 1000 ms and ticks about every 100 ms, so the amount changes about ten times before
     * onFinish picks the final one.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            int randNum = random.nextInt(100);
            // nextInt(100) gives 0 to 99, so the amount is 0.0 to 9.9; for example 37 becomes 3.7
            // and is shown as "3.7".
            float amount = (float) randNum/10;
            DecimalFormat df=new DecimalFormat("0.0");
            String amountText = df.format(amount);
            tvMoney.setText(amountText);
        }

        @Override
        public void onFinish() {
            int randNum = random.nextInt(100);
            float amount = (float) randNum/10;
            DecimalFormat df=new DecimalFormat("0.0");
            String amountText = df.format(amount);
            // Parsing the formatted text keeps longbi equal to the text on screen; a final draw of
            // 0 gives 0.0, which onClick turns down.
            longbi = Float.parseFloat(amountText);
            tvMoney.setText(amountText);
        }
    };
    private final GiveRewardListener mListener;
    private final String headIcon;
    private final String strName;
    private final Context mContext;

    public LongbiOldDialog(Context context,String name,String headIcon,GiveRewardListener listener) {
        super(context, R.style.LongbiDialogStyle);
        this.mContext=context;
        this.strName=name;
        this.headIcon=headIcon;
        this.mListener=listener;
        // The views and listeners are set up here, so they exist before show starts the timer that
        // writes to tvMoney.
        initView();

    }

    public interface GiveRewardListener {
        void onReward(String amount);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = inflater.inflate(R.layout.longbi_dialog, null);
        ivIcon = (CircleImageView) dialogview.findViewById(R.id.ivUserAlbum);
        ivClose = (ImageView) dialogview.findViewById(R.id.iv_longbi_close);

        rlET = (RelativeLayout) dialogview.findViewById(R.id.rl_long_et);
        rlTV = (RelativeLayout) dialogview.findViewById(R.id.rl_long_tv);

        tvName = (TextView) dialogview.findViewById(R.id.tv_longbi_name);
        tvMoney = (TextView) dialogview.findViewById(R.id.tv_longbi_num);
        tvModify = (TextView) dialogview.findViewById(R.id.tv_longbi_modify);

        //1.edittext
        etMoney = (DecimalEditText) dialogview.findViewById(R.id.et_longbi_num);

        //2.发布
        tvFabu = (TextView) dialogview.findViewById(R.id.tv_enjoy_longbi);

        GlideImageUtil.getInstance().loadImage(mContext,headIcon,ivIcon,R.drawable.man);

        tvName.setText(StringUtils.repNull(strName));

        ivClose.setOnClickListener(this);
        tvModify.setOnClickListener(this);
        tvFabu.setOnClickListener(this);

        doEditView();

        setContentView(dialogview);
    }

    @Override
    public void show() {
        super.show();
        // The timer starts once the dialog is up, and each later show restarts the animation and
        // draws a new amount.
        countDownTimer.start();

    }

    private void doEditView(){
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)){
                    try {
                        float inputLongbi = Float.parseFloat(s.toString());

                        Editable editable = etMoney.getText();
                        // A value over 2000, such as 2500, is replaced by "2000".
                        if (inputLongbi > 2000) {
                            int selEndIndex = Selection.getSelectionEnd(editable);
                            String str = "2000";
                            etMoney.setText(str);
                        } else {
                            int selEndIndex = Selection.getSelectionEnd(editable);
                            // Text longer than six characters is cut to its first six, so
                            // "12.3456" becomes "12.345".
                            if(editable.length() > 6){
                                String str = editable.toString().substring(0, 6);
                                etMoney.setText(str);
                            }
                        }

                            //新字符串的长度
                            editable = etMoney.getText();
                            // setText runs this watcher again, but "2000" and six-character text
                            // pass both checks, so the second run changes nothing and the
                            // recursion ends; the caret is then moved to the end.
                            int newLen = editable.length();
                            //通过Selection工具类设置光标位置，第一个参数是EditText的editable对象,第二个参数是光标需要移动到的位置
                            Selection.setSelection(editable,newLen);
                    } catch (Exception e) {
                        // Text that does not parse as a float is left as it is.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_longbi_close:
                dismiss();
                break;

            case R.id.tv_longbi_modify:
                changUIShow();
                break;

            case R.id.tv_enjoy_longbi:
                boolean isCheck = checkLongbi();
                if(isCheck){
                    if(null != mListener){
                        LogUtil.e("pjz","longbi="+longbi);
                        // A negative longbi means no amount was ever set, and zero is refused too;
                        // both cases show the toast.
                        if(longbi > 0){
                            // The float is sent as a string, so 3.7f arrives as "3.7".
                            mListener.onReward(longbi+"");
                        }else{
                            Toast.makeText(getContext(), mContext.getString(R.string.enjoy_data_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                break;


            default:
                break;
        }
    }

    /**
     * Returns true and stores the parsed value in longbi when the visible source has text; empty
     * text returns false and leaves longbi unchanged.
     */
    private boolean checkLongbi(){
        String text = "";
        if(isEdit){
            //1.编辑
            text = etMoney.getText().toString();

            LogUtil.e("pjz","isEdit="+text);
            if(!TextUtils.isEmpty(text)){
                if(text.startsWith(".")){
                    // A leading dot gets a zero added, so ".5" becomes "0.5" before parsing.
                    text = "0"+text;
                }
                longbi = Float.parseFloat(text);
                return true;

            }
        }else {
            //2.展示
            text = tvMoney.getText().toString();
            LogUtil.e("pjz","isText="+text);
            if(!TextUtils.isEmpty(text)){
                longbi = Float.parseFloat(text);
                return true;
            }

        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void changUIShow() {
        if (isEdit) {
            isEdit = false;

            // Leaving edit mode before any amount has been stored stops the timer.
            if (longbi < 0) {
                countDownTimer.cancel();
            }

            tvModify.setText("修改金额");
            rlTV.setVisibility(View.VISIBLE);
            rlET.setVisibility(View.GONE);
            etMoney.clearFocus();
        } else {
            isEdit = true;
            // Entering edit mode with no stored amount restarts the timer, so the hidden tvMoney
            // still ends up with a drawn amount.
            if (longbi < 0) {
                countDownTimer.start();
            }
            tvModify.setText("取消");
            rlTV.setVisibility(View.GONE);
            rlET.setVisibility(View.VISIBLE);
            etMoney.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Focus is requested before the soft keyboard is shown so the keyboard is attached to
            // the edit field.
            inputMethodManager.showSoftInput(etMoney, 0);
        }
    }
}
