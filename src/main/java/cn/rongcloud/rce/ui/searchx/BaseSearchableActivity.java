/*
 * Hosts a screen with two states. A content fragment from the subclass fills the container.
 * Tapping the search icon pushes a search fragment from the subclass onto the back stack, under
 * both the tag and the entry name "searchFragment". Every back-stack change redraws the title bar
 * as either a plain title or a SearchBarView. That choice comes from isSearching, which scans the
 * fragment manager for any SearchSupportFragment. Text typed in the bar is relayed through
 * searchBarListener to the current search fragment. Touches inside the container hide the
 * keyboard.
 */
package cn.rongcloud.rce.ui.searchx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.ui.search.SearchBarListener;
import cn.rongcloud.rce.ui.search.SearchBarView;
import cn.rongcloud.rce.ui.searchx.common.OnBackPressedListener;
import cn.rongcloud.rce.ui.utils.Utils;

import com.calsalia.basiclib.utils.StatusBarUtils;
import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imlib.RongIMClient;

import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Subclasses supply the content and search fragments and may swap the layout. Whatever layout
 * onResolveContentLayout returns must contain iv_back, search_title, search_bar, searchImageView
 * and container, because onCreate and later methods dereference these views without null checks.
 */
public abstract class BaseSearchableActivity extends FragmentActivity implements View.OnClickListener, FragmentManager.OnBackStackChangedListener, SearchSupportActivity {

    /**
     * Static join-point descriptors are built once in the static initializer. onCreate and
     * onDestroy wrap them in a join point and hand it to AppAspect's before-hooks.
     */
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT;
    private static JoinPoint.StaticPart ON_DESTROY_JOIN_POINT;
    // 初始的ContainerView 视图ID，是框架的服务入口
    protected int containerViewId = R.id.container;
    /** 搜索结果集的fragment */
    private Fragment searchFragment;
    // 公共注册到主标题上的搜索框处理事件监听器
    protected SearchBarListener searchBarListener;


    protected TextView titleTextView;
    protected SearchBarView searchBarView;
    protected ImageView searchImageView;
    /**
     * Set in onCreate and read by every method that adds, pops or scans fragments, so none of them
     * may run before onCreate.
     */
    private FragmentManager fragmentManager;
    /**
     * Looked up after the fragment transactions are queued. dispatchTouchEvent reads its on-screen
     * rectangle on every touch.
     */
    private View container;

    /**
     * Not assigned here. onClick treats a click on a view with id lx_title_bar_back_btn like
     * iv_back, and one on lx_common_search_box like searchImageView, once this activity is set as
     * that view's click listener.
     */
    protected View mLxTitleBarLayout;
    protected View mLxTitleBarBackBtn;
    protected TextView mLxTitleBarTitleTv;

    protected View mLxSearchBox;

    protected View mLxSearchLayout;

    protected View mLxSearchEditLayout;
    protected View mLxSearchClearBtn;
    protected View mLxSearchCancelBtn;
    protected EditText mLxSearchEt;

    static {
        initJoinPoints();
    }

    /**
     * Uses the AspectJ runtime Factory to describe each method by its modifiers, name, declaring
     * class, parameter types and names, exceptions and return type. These descriptors are what the
     * aspect receives.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("BaseSearchableActivity.java", BaseSearchableActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.searchx.BaseSearchableActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 79);
        ON_DESTROY_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onDestroy", "cn.rongcloud.rce.ui.searchx.BaseSearchableActivity", "", "", "", "void"), 151);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource and configuration lookup in this activity goes through the context that
        // RongConfigurationManager returns for newBase.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        // The aspect's before-hook runs ahead of super.onCreate and receives this activity and the
        // saved state.
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(onResolveContentLayout());
        // Only a re-created activity whose IM connection is not CONNECTED takes this branch. With
        // no cached user id it finishes and returns before any view field is assigned. Otherwise
        // it starts a cached login and carries on building the screen.
        if (savedInstanceState != null && !IMTask.IMKitApi.getCurrentConnectionStatus()
            .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            if (TextUtils.isEmpty(CacheTask.getInstance().getUserId())) {
                finish();
                return;
            }
            AuthTask.getInstance().loginWithCache();
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.search_title);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar);
        searchImageView = (ImageView) findViewById(R.id.searchImageView);
        searchImageView.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        // From here on, every push or pop of the search fragment calls onBackStackChanged to
        // redraw the title bar.
        fragmentManager.addOnBackStackChangedListener(this);
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(containerViewId, onResolveContentFragment())
                    .commitAllowingStateLoss();
        } else {
            // A restored search fragment lost the wiring that subclasses give their own, so it
            // goes with its back-stack entry.
            fragmentManager.popBackStackImmediate("searchFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // replace, not add, removes whatever fragments the manager restored into that
            // container and puts in a newly resolved content fragment.
            fragmentManager.beginTransaction()
                    .replace(containerViewId, onResolveContentFragment())
                    .commitAllowingStateLoss();
        }
        container = findViewById(R.id.container);
        // Called once by hand because the commits above are still pending. On a fresh launch the
        // manager holds no fragments yet, so isSearching is false and the bar shows the
        // select-contact title.
        onBackStackChanged();
        initBar();
    }

    private void initBar() {
        StatusBarUtils.setColor(this, Color.WHITE, 0);
        StatusBarUtils.setLightMode(this);
    }

    @Override
    protected void onDestroy() {
        JoinPoint joinPoint = Factory.makeJP(ON_DESTROY_JOIN_POINT, this, this);
        // The aspect's before-hook gets the activity before super.onDestroy runs.
        AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);
        super.onDestroy();
    }

    /**
     * 自定义Activity容器View与内容视图
     *
     * @return 返回需要设置为Activity内容视图的视图资源ID
     */
    @LayoutRes
    protected int onResolveContentLayout() {
        return R.layout.rce_searchx_searchable_activity;
    }

    @Override
    public void onClick(View v) {
        // Each click resolves and adds another search fragment. The icon is hidden while
        // searching, which keeps repeated taps on it from stacking fragments.
        if (v.getId() == R.id.searchImageView || v.getId() == R.id.lx_common_search_box) {
            addSearchFragment();
        } else if (v.getId() == R.id.iv_back || v.getId() == R.id.lx_title_bar_back_btn) {
            onBackClick();
        }
    }

    /**
     * Finishes when no search fragment was ever added or the current one is not visible. Otherwise
     * a BaseSearchCenterFragment may consume the click itself. Failing that, the top back-stack
     * entry is popped if the manager holds more than one fragment. Example: content plus search
     * gives a size of 2, so the pop removes search and onBackStackChanged restores the title.
     */
    public void onBackClick() {
        if (searchFragment == null) {
            finish();
        } else if (!searchFragment.isVisible()) {
            finish();
        } else if (searchFragment instanceof BaseSearchCenterFragment && ((BaseSearchCenterFragment) searchFragment).onBackClick()) {
            // 搜索Fragment已自行处理返回
        } else if (fragmentManager.getFragments().size() > 1) {
            fragmentManager.popBackStackImmediate();

        } else {
            finish();
        }
    }

    /**
     * 监听返回事件，优先交给当前容器中的Fragment处理
     */
    @Override
    public void onBackPressed() {
        boolean consume = false;
        // Once the search fragment has been added over the content fragment, it is the one found
        // here and gets the first chance at the press.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment instanceof OnBackPressedListener) {
            consume = ((OnBackPressedListener) currentFragment).onBackPressed();
        }
        if (!consume) {
            // Fragment不消费事件才需要Activity消费
            super.onBackPressed();
        }
    }

    /**
     * 监听 BackStack 事件，用于维护SearchBar标题条，当Fragment栈中存在搜索态，则SearchBar标题条进入搜索态
     */
    @Override
    public void onBackStackChanged() {
        // In search mode the hint is read through a cast of searchFragment to
        // SearchSupportFragment, so it must be set and must implement that interface whenever a
        // SearchSupportFragment is present.
        if (isSearching()) {
            updateActionBar(true, null, ((SearchSupportFragment) searchFragment).searchHint(), null);
        } else {
            updateActionBar(false, null, null, getString(R.string.rce_select_contact));
        }
    }

    /**
     * 更新标题条状态
     */
    @Override
    public void updateActionBar(boolean searchMode, String keyword, String hint, String title) {
        if (!searchMode) {
            titleTextView.setVisibility(View.VISIBLE);
            // An empty or null title keeps whatever text the view already shows.
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            searchBarView.setVisibility(View.GONE);
            searchImageView.setVisibility(View.VISIBLE);
            // 正在搜索时不显示search按钮
            boolean isSearching = isSearching();
            searchImageView.setVisibility(isSearching ? View.GONE : View.VISIBLE);
        } else {
            searchBarView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            searchImageView.setVisibility(View.GONE);
            if (null == keyword) {
                keyword = "";
            }
            // setText runs with no listener attached. searchBarListener is put back only after
            // text, selection, hint and focus have been set.
            searchBarView.setSearchBarListener(null);
            searchBarView.getEditText().setText(keyword);
            // Puts the cursor after the keyword. A null keyword was turned into "", so the
            // selection is 0.
            searchBarView.getEditText().setSelection(keyword.length());
            if (null == hint) {
                hint = "";
            }
            searchBarView.getEditText().setHint(hint);
            searchBarView.getEditText().setFocusable(true);
            searchBarView.getEditText().requestFocus();
            searchBarView.getEditText().setFocusableInTouchMode(true);
            // searchBarListener stays null until addSearchFragment has run once, and until then
            // the bar has no listener.
            searchBarView.setSearchBarListener(searchBarListener);
            showKeyBoard();
        }
    }

    /** 启动搜索态，使用 Fragment 方式，添加到 container 并加入回退栈 */
    protected void addSearchFragment() {
        // Each call resolves a new search fragment and binds a new listener to it. The fragment
        // goes on top of the content fragment rather than replacing it. Its entry name
        // "searchFragment" is what onCreate pops on restore.
        searchFragment = onResolveSearchFragment();
        initSearchFragmentListener();
        fragmentManager.beginTransaction()
                .add(R.id.container, searchFragment, "searchFragment")
                .addToBackStack("searchFragment")
                .commitAllowingStateLoss();
    }

    private void initSearchFragmentListener(){
        // The cast happens at call time, so events go to whatever search fragment the field holds
        // when they arrive. The soft search key does nothing here.
        searchBarListener = new SearchBarListener() {
            @Override
            public void onSearchStart(String key) {
                ((SearchSupportFragment) searchFragment).search(key);
            }

            @Override
            public void onSoftSearchKeyClick() {

            }

            @Override
            public void onClearButtonClick() {
                ((SearchSupportFragment) searchFragment).resetSearch();
            }
        };
        // updateActionBar later detaches this listener and then reattaches the same one.
        searchBarView.setSearchBarListener(searchBarListener);
    }

    /** 子类自定义搜索Fragment，一定是实现了Fragment和SearchSupportFragment接口 */
    protected abstract <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment();

    /** 子类自定义内容布局的Fragment */
    protected abstract Fragment onResolveContentFragment();

    /**
     * 是否正在搜索（fragmentStack中存在SearchSupportFragment则视为正在搜索）
     */
    protected boolean isSearching() {
        // Any SearchSupportFragment in the manager counts, visible or not, and even if it is not
        // the one held in searchFragment. A null list gives false.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (null == fragments) {
            return false;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof SearchSupportFragment) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is closed whenever the activity leaves the foreground.
        Utils.closeKeyBoard(this, getWindow().getDecorView());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        // A touch inside the container's visible rect on screen clears focus from the search field
        // and hides the keyboard. The event is still dispatched normally afterwards.
        container.getGlobalVisibleRect(rect);
        // Raw coordinates are screen-relative, like the global rect. Example: with the container's
        // top at 200, a touch at raw y 500 closes the keyboard, while a touch on the bar at y 100
        // leaves it open.
        if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            // setFocusable(false) drops focus from the field. setFocusableInTouchMode(true) then
            // makes it focusable again, so a later tap on the field can focus it.
            searchBarView.getEditText().setFocusable(false);
            searchBarView.getEditText().setFocusableInTouchMode(true);
            Utils.closeKeyBoard(this, getWindow().getDecorView());
        }

        return super.dispatchTouchEvent(ev);
    }

    protected void showKeyBoard() {
        // Focus comes first so that the keyboard opens for the search field.
        searchBarView.getEditText().requestFocus();
        Utils.showKeyBoard(this, searchBarView.getEditText());
    }
}
