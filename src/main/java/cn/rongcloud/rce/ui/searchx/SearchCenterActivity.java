/*
 * Hosts the search center. A search bar sits above one BaseSearchCenterFragment, which is kept
 * under the tag searchManagerFragment so a re-created activity reuses it. Bar events go through
 * searchBarListener to that fragment's search and resetSearch. Back presses and back clicks also
 * go to the fragment first, and the activity finishes only when they are not consumed. The
 * fragment reports module selection back here, which reopens the keyboard. The keyboard also opens
 * half a second after creation and closes on pause or on touches inside the container.
 */
package cn.rongcloud.rce.ui.searchx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.search.SearchBarListener;
import cn.rongcloud.rce.ui.search.SearchBarView;
import cn.rongcloud.rce.ui.searchx.common.OnSearchModuleSelectListener;
import cn.rongcloud.rce.ui.utils.Utils;

import com.calsalia.basiclib.utils.StatusBarUtils;
import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imkit.RongConfigurationManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/** 搜索中心activity */
public class SearchCenterActivity extends FragmentActivity implements View.OnClickListener, SearchSupportActivity, OnSearchModuleSelectListener {

    /**
     * Descriptor for onCreate, built once and passed to AppAspect's before-hook on each creation.
     */
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT;

    /**
     * Assigned in every onCreate. The listener, back and click paths all dereference it.
     */
    BaseSearchCenterFragment fragment;
    protected ImageView backImageView;

    protected SearchBarView searchBarView;

    protected TextView titleTextView;
    private SearchBarListener searchBarListener;
    private View container;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("SearchCenterActivity.java", SearchCenterActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.searchx.SearchCenterActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 46);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources and configuration for this activity come from the context
        // RongConfigurationManager returns.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        // The aspect's before-hook runs ahead of super.onCreate.
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_searchx_activity_search_manager);
        backImageView = (ImageView) findViewById(R.id.iv_back);
        backImageView.setOnClickListener(this);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar);
        searchBarView.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.search_title);
        titleTextView.setVisibility(View.GONE);
        container = findViewById(R.id.container);

        // Search and clear are forwarded to the fragment, while the soft search key only closes
        // the keyboard.
        searchBarListener = new SearchBarListener() {
            @Override
            public void onSearchStart(String key) {
                fragment.search(key);
            }

            @Override
            public void onSoftSearchKeyClick() {
                Utils.closeKeyBoard(SearchCenterActivity.this, searchBarView);
            }

            @Override
            public void onClearButtonClick() {
                fragment.resetSearch();
            }
        };

        searchBarView.setSearchBarListener(searchBarListener);

        // On re-creation the manager restores the fragment under this tag. Its selection listener
        // is not part of restored state, so both branches set it.
        fragment = (BaseSearchCenterFragment) getSupportFragmentManager().findFragmentByTag("searchManagerFragment");
        if (fragment == null) {
            fragment = new SearchCenterFragment();
            fragment.setSearchModuleSelectListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, "searchManagerFragment")
                    .commitAllowingStateLoss();
        } else {
            fragment.setSearchModuleSelectListener(this);
        }
        // 延迟弹出软键盘
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showKeyBoard();
            }

        }, 500L);
        initBar();
    }

    private void initBar() {
        StatusBarUtils.setColor(this, Color.WHITE, 0);
        StatusBarUtils.setLightMode(this);
    }

    /**
     * 监听返回事件，优先交给fragment处理，未消费则关闭页面
     */
    @Override
    public void onBackPressed() {
        // An unconsumed press finishes directly instead of calling super.onBackPressed, so no
        // fragment back-stack entry is popped here.
        boolean consume = fragment.onBackPressed();
        if (!consume) {
            finish();
        }
    }

    private void onBackClick(){
        // The back icon goes through the fragment's onBackClick, separate from the system back
        // press.
        boolean consume = fragment.onBackClick();
        if (!consume) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackClick();
        }
    }

    @Override
    public void updateActionBar(boolean isShowSearchBar, String keyword, String hintText, String title) {
        if (isShowSearchBar) {
            searchBarView.setVisibility(View.VISIBLE);
            if (null == keyword) {
                keyword = "";
            }
            // Text, hint, selection and focus are set with no listener attached, and
            // searchBarListener is reattached afterwards.
            searchBarView.setSearchBarListener(null);
            searchBarView.getEditText().setText(keyword);
            if (null == hintText) {
                hintText = "";
            }
            searchBarView.getEditText().setHint(hintText);
            searchBarView.getEditText().setSelection(keyword.length());
            searchBarView.getEditText().setFocusable(true);
            searchBarView.getEditText().requestFocus();
            searchBarView.getEditText().setFocusableInTouchMode(true);
            searchBarView.setSearchBarListener(searchBarListener);
            titleTextView.setVisibility(View.GONE);

        } else {
            titleTextView.setVisibility(View.VISIBLE);
            // In title mode the text is always replaced, and a null title shows as empty.
            titleTextView.setText(title);
            searchBarView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.closeKeyBoard(this, getWindow().getDecorView());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        container.getGlobalVisibleRect(rect);
        // A touch inside the container's visible area clears focus from the search field and hides
        // the keyboard. The event is still dispatched.
        if (rect.contains((int) ev.getX(), (int) ev.getY())) {
            searchBarView.getEditText().setFocusable(false);
            searchBarView.getEditText().setFocusableInTouchMode(true);
            Utils.closeKeyBoard(this, getWindow().getDecorView());
        }

        return super.dispatchTouchEvent(ev);
    }

    private void showKeyBoard() {
        searchBarView.getEditText().requestFocus();
        Utils.showKeyBoard(this, searchBarView.getEditText());
    }

    @Override
    public void onSearchModuleSelected(View view, SearchableModule searchableModule) {
        // Selecting a module refocuses the search field and reopens the keyboard.
        showKeyBoard();
    }
}
