/*
 * Builds a web page header bar from an inflated layout: a title, a back area and four button
 * slots, two on the left and two on the right, each filled from a ButtonBean. Callers style the
 * bar with initTitleBarStyle and then call showButtons. showButtons binds each bean to its
 * WebActionBarButton, hides any slot whose bean is null, and finally decides whether the second
 * left slot may stay visible as a close button. Taps on a slot or on the back area go through the
 * inner listener to the bean's own callback, with the bean's action and script strings. The back
 * image instead uses whatever listener setBackOnClickListener installs.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.ButtonBean;
import com.calsalia.app.maia.webkit.R;

public class WebActionBar extends FrameLayout {

    private static final String TAG = "WebActionBar";

    private RelativeLayout rlRoot;

    private WebActionBarButton mLeftSecondBtn;
    private WebActionBarButton mRightSecondBtn;

    private LinearLayout mLeftButtonsLayout;
    private LinearLayout mRightButtonsLayout;

    private TextView mWebTitle;
    private View mBackLayout;
    private ImageView mBackImg;
    private WebActionBarButton mLeftFirstBtn;
    private WebActionBarButton mRightFirstBtn;

    /**
     * Beans last bound to the slots; showCloseButton reads backButton, and mLeftSecondButton
     * decides whether a close button may show.
     */
    private ButtonBean mLeftSecondButton;
    private ButtonBean mRightFirstButton;
    private ButtonBean mRightSecondButton;
    private ButtonBean backButton;

    public WebActionBar(Context context) {
        this(context, null);
    }

    public WebActionBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true the inflater returns this bar itself, so the lookups below search
        // the children it has just attached.
        View actionBar = LayoutInflater.from(context).inflate(R.layout.maia_webkit_layout_web_action_bar, this, true);

        if (actionBar == null)
            throw new RuntimeException("WebActionBar init failure.");

        rlRoot = (RelativeLayout) actionBar.findViewById(R.id.id_browser_header_container);
        mWebTitle = (TextView) actionBar.findViewById(R.id.id_browser_header_title);
        mBackLayout = actionBar.findViewById(R.id.id_browser_header_back_layout);
        mBackImg = (ImageView) actionBar.findViewById(R.id.id_browser_header_back_img);

        mLeftFirstBtn = (WebActionBarButton) actionBar.findViewById(R.id.id_platform_web_view_header_left1_view);
        mLeftSecondBtn = (WebActionBarButton) actionBar.findViewById(R.id.id_platform_web_view_header_left2_view);
        // The right1 view becomes the second right slot and the right2 view the first, so the
        // rightFirstButton passed to showButtons is drawn in the right2 view.
        mRightSecondBtn = (WebActionBarButton) actionBar.findViewById(R.id.id_platform_web_view_header_right1_view);
        mRightFirstBtn = (WebActionBarButton) actionBar.findViewById(R.id.id_platform_web_view_header_right2_view);

        mBackLayout = actionBar.findViewById(R.id.id_browser_header_back_layout);
        mLeftButtonsLayout = (LinearLayout) actionBar.findViewById(R.id.id_browser_header_left_layout);
        mRightButtonsLayout = (LinearLayout) actionBar.findViewById(R.id.id_platform_web_view_header_right_layout);
    }

    public void setTitle(String title) {
        LogUtils.d(title);
        if (mWebTitle == null) {
            LogUtils.e("Web title TextView is null.");
            return;
        }

        // A null or empty title is written as an empty string, so an earlier title does not stay
        // on screen.
        if (TextUtils.isEmpty(title)) {
            LogUtils.e("Title args is empty.");
            title = "";
        }

        mWebTitle.setText(title);
    }

    public String getTitle(){
        return mWebTitle.getText().toString();
    }

    /**
     * background and textColor are color ints and backIconRes is a drawable id; the buttons ignore
     * a textColor of 0, but the title still receives it.
     */
    public void initTitleBarStyle(int background, int backIconRes, int textColor) {
        rlRoot.setBackgroundColor(background);

        mWebTitle.setTextColor(textColor);
        mLeftFirstBtn.setTextColor(textColor);
        mLeftSecondBtn.setTextColor(textColor);
        mRightFirstBtn.setTextColor(textColor);
        mRightSecondBtn.setTextColor(textColor);
        mBackImg.setImageResource(backIconRes);
    }

    public void setBackOnClickListener(View.OnClickListener listener) {
        mBackImg.setOnClickListener(listener);
    }

    /**
     * leftFirstButton is required and becomes the back button; the other three may be null to hide
     * their slot. Example: with a back bean whose action is "back" and a second left bean whose
     * action is "share", the second slot is shown and then hidden again by showCloseButton,
     * because its action is not "close".
     */
    public void showButtons(ButtonBean leftFirstButton,
                            ButtonBean leftSecondButton,
                            ButtonBean rightFirstButton,
                            ButtonBean rightSecondButton,
                            boolean closeButtonVisible) {

        if (leftFirstButton == null) {
            throw new NullPointerException("firstButton is null.");
        }

        showFirstBtn(leftFirstButton);

        if (leftSecondButton != null)
            showSecondBtn(leftSecondButton);
        else {
            // Cleared so that showCloseButton finds no close bean and keeps the slot hidden.
            mLeftSecondButton = null;
            hideSecondBtn();
        }

        if (rightFirstButton != null)
            showThirdBtn(rightFirstButton);
        else
            hideThirdBtn();

        if (rightSecondButton != null)
            showFourthBtn(rightSecondButton);
        else
            hideFourthBtn();

        showCloseButton(closeButtonVisible);
    }

    private void showFirstBtn(final ButtonBean backButton) {
        this.backButton = backButton;

        mLeftFirstBtn.setButton(this.backButton);

        // The back area and the first left button dispatch the same bean, so tapping either one
        // runs the back action.
        mBackLayout.setOnClickListener(new OnClickListener(this.backButton));
        mLeftFirstBtn.setOnClickListener(new OnClickListener(this.backButton));

        mLeftFirstBtn.setVisibility(VISIBLE);
    }

    private void hideFirstBtn() {
        mBackLayout.setVisibility(GONE);
        mLeftFirstBtn.setVisibility(GONE);
    }

    private void showSecondBtn(final ButtonBean leftBtn) {

        this.mLeftSecondButton = leftBtn;

        mLeftSecondBtn.setButton(this.mLeftSecondButton);
        mLeftSecondBtn.setOnClickListener(new OnClickListener(this.mLeftSecondButton));
        mLeftSecondBtn.setVisibility(VISIBLE);
    }

    /**
     * Must run after showButtons, since it reads the action of backButton. It changes anything
     * only when the back bean's action is "back"; the second left slot then stays visible only if
     * it holds a "close" bean and closeButtonVisible is true. Any other back action leaves the
     * slot as showButtons set it.
     */
    public void showCloseButton(boolean closeButtonVisible) {

        if ("back".equals(backButton.getAction())) {
            if (mLeftSecondButton != null &&
                    "close".equals(mLeftSecondButton.getAction()) && closeButtonVisible) {
                showSecondBtn();
            } else {
                hideSecondBtn();
            }
        }
    }

    /**
     * Reveals the slot without rebinding it, reusing the bean set by the other showSecondBtn
     * overload.
     */
    private void showSecondBtn() {
        mLeftSecondBtn.setVisibility(VISIBLE);
    }

    private void hideSecondBtn() {
        mLeftSecondBtn.setVisibility(GONE);
    }

    private void showThirdBtn(ButtonBean rightFirstBtn) {
        LogUtils.d("@@@@@@@@|"+JSON.toJSONString(rightFirstBtn));
        this.mRightFirstButton = rightFirstBtn;

        mRightFirstBtn.setButton(this.mRightFirstButton);
        mRightFirstBtn.setOnClickListener(new OnClickListener(this.mRightFirstButton));
        mRightFirstBtn.setVisibility(VISIBLE);
    }

    private void hideThirdBtn() {
        mRightFirstBtn.setVisibility(GONE);
    }

    private void showFourthBtn(ButtonBean rightSecondBtn) {
        this.mRightSecondButton = rightSecondBtn;

        mRightSecondBtn.setButton(this.mRightSecondButton);
        mRightSecondBtn.setOnClickListener(new OnClickListener(this.mRightSecondButton));
        mRightSecondBtn.setVisibility(VISIBLE);
    }

    public ButtonBean getBackButton() {
        return backButton;
    }

    private void hideFourthBtn() {
        mRightSecondBtn.setVisibility(GONE);
    }

    /**
     * Shares its name with View.OnClickListener but is this bar's own type: it holds one bean and,
     * on click, passes that bean's action and script to the bean's callback. It does nothing when
     * the bean or its callback is null.
     */
    private class OnClickListener implements View.OnClickListener {
        private final ButtonBean button;

        OnClickListener(ButtonBean button) {
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            if (button != null) {
                ButtonBean.onBtnClickListener onBtnClickListener = button.getOnBtnClickListener();
                if (onBtnClickListener != null) {
                    onBtnClickListener.onClick(button.getAction(), button.getJs());

                }
            }
        }
    }
}
