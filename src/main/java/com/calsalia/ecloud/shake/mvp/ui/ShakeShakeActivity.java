/*
 * Drives a shake-to-match screen. A device shake starts a background animation, and the end of
 * that animation fires a lookup through ShakeShakePresenter. The reply is shown either as a
 * matched user card or as a no-result view. The Shaker is stopped on each shake and started again
 * only when the result-visible animation ends or in onResume, so one shake gives one request.
 * NeedForAnim reports progress as StatusCode animation IDs, and its listener chains the steps
 * together. Two modes, ll_laomo and ll_zhuf, set the request type and the analytics event ID, and
 * from a matched user the tv_enjoy_longbi dialog sends a longbi transfer.
 */
package com.calsalia.ecloud.shake.mvp.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.data.been.SendShakeLongbiResultBeen;
import com.calsalia.ecloud.data.been.ShakeShakeResultBeen;
import com.calsalia.ecloud.shake.mvp.NeedForAnim;
import com.calsalia.ecloud.shake.mvp.NeedForSound;
import com.calsalia.ecloud.shake.mvp.Shaker;
import com.calsalia.ecloud.shake.mvp.StatusCode;
import com.calsalia.ecloud.shake.mvp.contract.ShakeShakeContract;
import com.calsalia.ecloud.shake.mvp.model.ShakeShakeModel;
import com.calsalia.ecloud.shake.mvp.presenter.ShakeShakePresenter;
import com.calsalia.ecloud.widget.CircleImageView;
import com.calsalia.ecloud.widget.LongbiOldDialog;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.utils.GlideImageUtil;
import com.umeng.analytics.MobclickAgent;

public class ShakeShakeActivity extends BaseMvpActivity implements ShakeShakeContract.IShakeView
{
    private final String TAG = "ShakeShakeActivity";

    // 摇一摇传感器
    private Shaker mShaker;

    // 动画工具类
    private NeedForAnim mNeedForAnim;

    // 统计事件类型：0 或 1
    private int sensorType = 0;

    /**
     * Opened in initShaker under the packagename string resource. Only its yaoshakesetting flag is
     * read, and that flag turns on the start, end and nothing sounds.
     */
    private SharedPreferences mPrefs;

    private LinearLayout ll_laomo;
    private ImageView iv_laomo;
    private TextView tv_laomo;

    private LinearLayout ll_zhuf;
    private ImageView iv_zhuf;
    private TextView tv_zhuf;

    private ImageView mShakeFlower;

    // 摇一摇动画背景部分
    private LinearLayout mImgUp;
    private LinearLayout mImgDn;
    private LinearLayout mImgUpLine;
    private LinearLayout mImgDnLine;

    /**
     * Its visibility is what startShakeAnim checks: VISIBLE means a result is on screen and must
     * be animated away before the next one.
     */
    private RelativeLayout mResultayout; // 搜索结果标题与结果视图
    private LinearLayout mShakeLoading;// 搜索
    private TextView mtvShakeLoading;// 搜索文字

    private LinearLayout mNoResult; // 无结果时显示的视图
    private ImageView mResulImg; // 结果样式图标
    private TextView mResulName; // 结果标题
    private TextView mResulValue; // 结果数值
    private RelativeLayout mResultSuc; // 搜索到了并列出搜索人的信息

    // 根据头像显示用户信息的UI
    private CircleImageView mIvUserAlbum;
    private TextView mEnjoyLongbi;
    private TextView mEnjoyName;
    private TextView mEnjoyDep;
    private TextView mEnjoyDes;

    /**
     * username, truename and headIcon are filled from the latest match in handleShakeResult, with
     * null turned into an empty string. username becomes the longbi receiver, while truename and
     * headIcon are passed to the reward dialog.
     */
    private String username; // 对象ID
    private String truename; // 对象名称
    private String headIcon; // 对象头像
    /**
     * Stored exactly as the match returned it, null included, and passed unchanged to sendLongBi.
     */
    private String tradingType;

    // 输入金币dialog
    private LongbiOldDialog dialog;

    // 请求类型："1" 或 "2"
    private String type = "1";

    /**
     * Created in initPresenter. shakeAndShake and sendShakeLongbi send nothing while it is null.
     */
    private ShakeShakePresenter mPresenter;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_sensor_scan;
    }

    @Override
    protected void initPresenter()
    {
        mPresenter = new ShakeShakePresenter(new ShakeShakeModel(RepositoryManager.getInstance()), this);
    }

    @Override
    protected void initView()
    {
        ll_laomo = (LinearLayout) findViewById(R.id.ll_laomo);
        iv_laomo = (ImageView) findViewById(R.id.iv_laomo);
        tv_laomo = (TextView) findViewById(R.id.tv_laomo);

        ll_zhuf = (LinearLayout) findViewById(R.id.ll_zhuf);
        iv_zhuf = (ImageView) findViewById(R.id.iv_zhuf);
        tv_zhuf = (TextView) findViewById(R.id.tv_zhuf);

        // 摇一摇背景动画
        mShakeFlower = (ImageView) findViewById(R.id.shake_flower);
        mImgUp = (LinearLayout) findViewById(R.id.shakeImgUp);
        mImgDn = (LinearLayout) findViewById(R.id.shakeImgDown);
        mImgUpLine = (LinearLayout) findViewById(R.id.shakeImgUp_line);
        mImgDnLine = (LinearLayout) findViewById(R.id.shakeImgDown_line);
        mShakeLoading = (LinearLayout) findViewById(R.id.shake_loading);
        mtvShakeLoading = (TextView) findViewById(R.id.tv_shake_loading);
        mResultayout = (RelativeLayout) findViewById(R.id.shake_result_layout);
        mNoResult = (LinearLayout) findViewById(R.id.ll_no_result);

        mResulImg = (ImageView) findViewById(R.id.shake_result_img);
        mResulName = (TextView) this.findViewById(R.id.shake_result_txt_name);
        mResulValue = (TextView) this.findViewById(R.id.shake_result_txt_value);
        mResultSuc = (RelativeLayout) findViewById(R.id.ll_result_suc);

        mIvUserAlbum = (CircleImageView) findViewById(R.id.ivUserAlbum);
        mEnjoyLongbi = (TextView) findViewById(R.id.tv_enjoy_longbi);
        mEnjoyName = (TextView) findViewById(R.id.tv_enjoyname);
        mEnjoyDep = (TextView) findViewById(R.id.tv_enjoydep);
        mEnjoyDes = (TextView) findViewById(R.id.tv_enjoydes);
    }

    @Override
    protected void initData()
    {
        // Starts with the swing lines, the result area and the spinner all hidden. These calls use
        // views looked up in initView, so initView must already have run.
        setHandLineVisible(false);
        setResultVisible(false, false);
        showShakeLoading(false);

        initShaker(); // 初始化摇一摇
        // Selects zhuf mode, so type becomes "2" even though the field starts as "1". This matches
        // sensorType's starting value of 0.
        setZhufuSelectOr();
    }

    private void initShaker()
    {
        NeedForSound.getInstance().addSound(this); // 增加声音
        // 初始化摇动传感器
        mShaker = new Shaker(this, new Shaker.ShakeListener()
        {
            // Called on a detected shake. The animation starts first, and the shaker is stopped so
            // that no further shake is handled until RESULT_ANIM_VISIBLE_END or onResume starts it
            // again.
            @Override
            public void onShake()
            {
                // 开始动画
                startShakeAnim();
                // 停止传感器监听
                mShaker.stop();

                // The start sound plays only when yaoshakesetting is true. A missing key reads as
                // false, so the sound is off by default.
                if (mPrefs.getBoolean("yaoshakesetting", false))
                {
                    NeedForSound.getInstance().playStartSound();
                }
                // sensorType picks the MobclickAgent event ID: 0 (zhuf mode) sends "1007" and 1
                // (laomo mode) sends "1008". Any other value logs no event.
                if (sensorType == 0)
                {
                    MobclickAgent.onEvent(ShakeShakeActivity.this, "1007");
                }
                else if (sensorType == 1)
                {
                    MobclickAgent.onEvent(ShakeShakeActivity.this, "1008");
                }
            }
        });
        // Assigned after the Shaker listener that reads it, so that listener relies on no shake
        // being delivered before this line runs.
        mPrefs = getSharedPreferences(ECloudApp.getInstance().getResources().getString(R.string.packagename), MODE_PRIVATE);

        // 摇动动画工具类初始化
        mNeedForAnim = new NeedForAnim();
        // 动画监听
        mNeedForAnim.setAnimListener(new NeedForAnim.AnimListener()
        {
            @Override
            public void onAnimationStart(int animID, Animation animation)
            {
                // The swing lines appear only at HAND_ANIM_START; HAND_ANIM_END hides them again
                // below.
                if (StatusCode.HAND_ANIM_START == animID)
                {
                    // 振动线条显示
                    setHandLineVisible(true);
                }
            }

            @Override
            public void onAnimationEnd(int animID, Animation animation)
            {
                // RESULT_ANIM_VISIBLE_END closes the shake cycle by starting the shaker again.
                // RESULT_ANIM_GONE_END finishes hiding a result that startShakeAnim began
                // animating away.
                if (StatusCode.RESULT_ANIM_VISIBLE_END == animID)
                {
                    // 摇动重置后传感器开启
                    mShaker.start();
                }
                else if (StatusCode.RESULT_ANIM_GONE_END == animID)
                {
                    // 显示结果被隐藏
                    setResultVisible(false, false);
                }
                else if (StatusCode.HAND_ANIM_END == animID)
                {
                    // At the end of the hand animation the lines are hidden, the spinner is shown,
                    // and the lookup is sent. type, the token and the login name are all read at
                    // this moment, so switching mode during the animation still changes this
                    // request.
                    setHandLineVisible(false);
                    showShakeLoading(true);
                    ECloudApp ecloudApp = ECloudApp.i();
                    SharedPreferences sp = ecloudApp.getSharedPreferences(ecloudApp.getResources().getString(R.string.packagename), MODE_PRIVATE);
                    // A missing token is read as an empty string and is still sent with the
                    // request.
                    String token = sp.getString("token", "");
                    String loginName = StringUtils.repNull(ecloudApp.getLoginInfo().getLoginName());
                    shakeAndShake(type, loginName, token);
                }
            }

            @Override
            public void onAnimationRepeat(int animID, Animation animation)
            {
            }
        });
    }

    /**
     * 开始动画效果播放
     */
    private void startShakeAnim()
    {
        // 背景开启动画
        mImgUp.startAnimation(mNeedForAnim.getUpAnim());
        mImgDn.startAnimation(mNeedForAnim.getDownAnim());

        // 判断如果结果显示则开启结果隐藏动画
        if (mResultayout.getVisibility() == View.VISIBLE)
        {
            // Only a result that is visible is animated away. Its RESULT_ANIM_GONE_END callback
            // then calls setResultVisible(false, false) to hide it fully.
            startResultGoneAnim();
        }
    }

    /**
     * 开始结果隐藏动画
     */
    private void startResultGoneAnim()
    {
        mResultayout.startAnimation(mNeedForAnim.getResultGoneAnim());
    }

    /**
     * 显示或者隐藏摇动线
     */
    private void setHandLineVisible(boolean visible)
    {
        try
        {
            if (visible)
            {
                this.mImgUpLine.setVisibility(View.VISIBLE);
                this.mImgDnLine.setVisibility(View.VISIBLE);

            }
            else
            {
                this.mImgUpLine.setVisibility(View.GONE);
                this.mImgDnLine.setVisibility(View.GONE);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 设置结果
     */
    private void setResultVisible(boolean visible, boolean hasMatch)
    {
        // Any show or hide of the result area first closes an open reward dialog, so a dialog
        // opened for one result does not stay up once that result is replaced or cleared.
        if (dialog != null)
        {
            dialog.dismiss();
        }
        if (visible)
        {
            this.mResultayout.setVisibility(View.VISIBLE);

            // 结果显示
            if (hasMatch)
            {
                this.mResultSuc.setVisibility(View.VISIBLE);
                this.mNoResult.setVisibility(View.GONE);
            }
            else
            {
                this.mResultSuc.setVisibility(View.GONE);
                this.mNoResult.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Hiding also clears the spinner. INVISIBLE, unlike GONE, keeps the result area's
            // layout space while it is hidden.
            this.mResultayout.setVisibility(View.INVISIBLE);
            this.mShakeLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 设置转圈
     */
    private void showShakeLoading(boolean visible)
    {
        if (visible)
        {
            this.mShakeLoading.setVisibility(View.VISIBLE);
        }
        else
        {
            this.mShakeLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索结果
     */
    private void setResultView(boolean hasMatch)
    {
        try
        {
            // The icon, title and hidden value are set the same way whether or not there is a
            // match. hasMatch only decides which container setResultVisible shows later.
            this.mResulImg.setImageResource(R.mipmap.icon_sad_black);
            this.mResulName.setText(ShakeShakeActivity.this.getResources().getString(R.string.shake_tip_err));
            this.mResulValue.setVisibility(View.GONE);
            showShakeResultView(hasMatch);
        }
        catch (NullPointerException e)
        {
        }
    }

    private void showShakeResultView(boolean hasMatch)
    {
        // The spinner is removed before the result animation. With the sound setting on, a match
        // plays the end sound and no match plays the nothing sound.
        showShakeLoading(false);
        if (mPrefs.getBoolean("yaoshakesetting", false))
        {
            if (hasMatch)
            {
                // Fully qualified: this is the NeedForSound in com.calsalia.ecloud.shake, not the
                // imported one used in initShaker.
                com.calsalia.ecloud.shake.NeedForSound.getInstance().playEndSound();
            }
            else
            {
                com.calsalia.ecloud.shake.NeedForSound.getInstance().playNothingSound();
            }
        }
        startResultVisibleAnim(hasMatch);
    }

    /**
     * 开始结果显示动画
     */
    private void startResultVisibleAnim(boolean hasMatch)
    {
        // The layout is made visible before its animation starts. When NeedForAnim reports
        // RESULT_ANIM_VISIBLE_END for it, the listener starts the shaker again.
        setResultVisible(true, hasMatch);// 结果显示
        mResultayout.startAnimation(mNeedForAnim.getResultVisibleAnim());
    }

    private void setLaomaoSelectOr()
    {
        // Laomo mode sends request type "1". It enables and highlights the laomo icon and text,
        // disables the zhuf ones, and swaps in the laomo loading text and flower image.
        this.type = "1";
        iv_laomo.setEnabled(true);
        tv_laomo.setEnabled(true);
        iv_zhuf.setEnabled(false);
        tv_zhuf.setEnabled(false);

        tv_laomo.setTextColor(ShakeShakeActivity.this.getResources().getColor(R.color.shake_button_color_press));
        tv_zhuf.setTextColor(ShakeShakeActivity.this.getResources().getColor(R.color.shake_button_color));
        mtvShakeLoading.setText(ShakeShakeActivity.this.getResources().getString(R.string.loading_by_laom));
        mShakeFlower.setImageResource(R.mipmap.shake_flower_img_laomo);
    }

    private void setZhufuSelectOr()
    {
        // Zhuf mode mirrors setLaomaoSelectOr with request type "2" and the zhuf text, colours and
        // flower image.
        this.type = "2";
        iv_zhuf.setEnabled(true);
        tv_zhuf.setEnabled(true);
        iv_laomo.setEnabled(false);
        tv_laomo.setEnabled(false);

        mtvShakeLoading.setText(ShakeShakeActivity.this.getResources().getString(R.string.loading_by_zhuf));
        tv_laomo.setTextColor(ShakeShakeActivity.this.getResources().getColor(R.color.shake_button_color));
        tv_zhuf.setTextColor(ShakeShakeActivity.this.getResources().getColor(R.color.shake_button_color_press));
        mShakeFlower.setImageResource(R.mipmap.shake_flower_img_zhuf);
    }

    /**
     * Left empty: this screen shows loading through mShakeLoading and showShakeLoading instead.
     */
    @Override
    public void showLoading()
    {

    }

    @Override
    public void hideLoading()
    {

    }

    @Override
    public void showError()
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // mShaker is assigned only in initShaker, so it is null-checked here and in onPause and
        // onStop.
        if (mShaker != null)
            mShaker.start();
    }

    @Override
    public void onPause()
    {
        if (mShaker != null)
            mShaker.stop();
        super.onPause();
    }

    @Override
    public void onStop()
    {
        if (mShaker != null)
            mShaker.stop();
        super.onStop();
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ll_common_title_TV_left:
                finish();
                break;
            // A mode switch sets sensorType to match the new type and hides any result currently
            // shown, so the next shake starts from an empty result area.
            case R.id.ll_laomo:
                this.sensorType = 1;
                this.setLaomaoSelectOr();
                this.setResultVisible(false, false);
                break;
            case R.id.ll_zhuf:
                this.sensorType = 0;
                this.setZhufuSelectOr();
                this.setResultVisible(false, false);
                break;
            case R.id.ivUserAlbum:
            case R.id.ll_center_container:
                TextUtils.isEmpty(username);
                break;
            // Builds a reward dialog for the last matched user. onReward sends the chosen currency
            // from the current login name to username, using that match's tradingType; the reply
            // arrives in sendLongBiResult.
            case R.id.tv_enjoy_longbi: // 展开打赏
                dialog = new LongbiOldDialog(ShakeShakeActivity.this, truename, headIcon, new LongbiOldDialog.GiveRewardListener()
                {
                    @Override
                    public void onReward(String currency)
                    {
                        ECloudApp ecloudApp = ECloudApp.i();
                        SharedPreferences sp = ecloudApp.getSharedPreferences(ecloudApp.getResources().getString(R.string.packagename), MODE_PRIVATE);
                        sp.getString("token", "");
                        String loginName = StringUtils.repNull(ecloudApp.getLoginInfo().getLoginName());
                        sendShakeLongbi(loginName, username, tradingType, currency);
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * get shakeandshake result after the shake animation
     */
    private void shakeAndShake(String type, String loginName, String token)
    {
        if (mPresenter != null)
        {
            mPresenter.getShakeUser(token, type, loginName);
        }
    }

    private void sendShakeLongbi(String senderUserName, String receiverUserName, String tradingType, String currency)
    {
        if (mPresenter != null)
        {
            mPresenter.sendLongBi(senderUserName, receiverUserName, tradingType, currency);
        }
    }

    @Override
    public void handleShakeResult(ShakeShakeResultBeen shakeShakeResultBeen)
    {
        // A null reply returns at once and leaves the spinner and the result area as they were.
        if (shakeShakeResultBeen == null)
            return;

        // Only code "0" with non-null data counts as a match. Any other reply, even one that
        // carries data, shows the no-result view.
        if (shakeShakeResultBeen.getCode().equals("0") && shakeShakeResultBeen.getData() != null)
        {
            ShakeShakeResultBeen.Result result = shakeShakeResultBeen.getData();
            username = result.getUserName() == null ? "" : result.getUserName();
            truename = result.getTrueName() == null ? "" : result.getTrueName();
            headIcon = result.getHeadIcon() == null ? "" : result.getHeadIcon();
            tradingType = result.getTradingType();
            String jobs = result.getJobs();
            // This local type is the result's own field and hides the request field type. It only
            // decides how mEnjoyDes is filled, and for values other than "1" or "2" mEnjoyDes
            // keeps its previous text.
            String type = result.getType();
            String shakeDes = result.getContent();
            GlideImageUtil.getInstance().loadImage(this, headIcon, mIvUserAlbum, R.drawable.man);
            mEnjoyName.setText(StringUtils.repNull(truename));
            mEnjoyDep.setText(StringUtils.repNull(jobs));
            if ("1".equals(type))
            {
                shakeDes = StringUtils.repNull(shakeDes);
                mEnjoyDes.setText(shakeDes);
            }
            else if ("2".equals(type))
            {
                mEnjoyDes.setText(StringUtils.repNull(shakeDes));
            }
            // Shows the filled-in user card through setResultView, which then runs the result
            // animation and restarts the shaker at its end.
            setResultView(true);
        }
        else
        {
            setResultView(false);
        }
    }

    @Override
    public void sendLongBiResult(SendShakeLongbiResultBeen sendShakeLongbiResultBeen)
    {
        // A null reply is ignored and leaves the reward dialog as it is.
        if (sendShakeLongbiResultBeen == null)
            return;
        // On success the dialog closes, showing the message if one came back. A failure with a message shows
        // that message but leaves the dialog open for another try.
        if (sendShakeLongbiResultBeen.getCode().equals("0"))
        {
            if (!TextUtils.isEmpty(sendShakeLongbiResultBeen.getMsg()))
                ToastUtils.showShort(sendShakeLongbiResultBeen.getMsg());
            if (dialog != null)
            {
                dialog.dismiss();
            }
        }
        else if (!TextUtils.isEmpty(sendShakeLongbiResultBeen.getMsg()))
        {
            ToastUtils.showShort(sendShakeLongbiResultBeen.getMsg());
        }
    }

    @Override
    public void onError(Throwable throwable)
    {
        // Shared by both requests, so a failed longbi send also shows the no-result view. That
        // closes the reward dialog through setResultVisible and starts the shaker again once the
        // result animation ends.
        LogUtil.d(TAG, throwable.getMessage());
        ToastUtils.showShort("有错误发生了.");
        setResultView(false);
    }
}
