/*
 * Base activity for single-module search screens: a subclass supplies a SearchableModule, and the
 * activity wires a search bar, a result fragment and the shared SearchManager around it. Starting
 * a search shows the fragment, gives it the keyword and asks the manager to search that module,
 * with the fragment set as the manager's listener. Clearing hides the fragment again. onCreate
 * first passes a join point for the call to AppAspect, then opens the keyboard after a delay and
 * colors the status bar. Pausing, or touching inside the result container, closes the keyboard.
 */
package cn.rongcloud.rce.ui.searchx;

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
import cn.rongcloud.rce.ui.searchx.modules.StaffSearchModule;
import cn.rongcloud.rce.ui.utils.Utils;

import com.calsalia.basiclib.utils.StatusBarUtils;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 搜索基类
 */
public abstract class BaseSearchActivity extends FragmentActivity implements View.OnClickListener
{
    protected SearchBarView searchBarView;
    protected TextView titleTextView;
    protected ImageView backImageView;
    private View container;
    /**
     * Either found again by tag after a restore or newly created; the search bar callbacks show
     * and hide it.
     */
    private ModuleSearchResultFragment fragment;
    private SearchableModule searchableModule;
    private SearchManager searchManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Builds a join point for this call from the static part prepared in the class
        // initializer, and AppAspect runs before super.onCreate.
        JoinPoint point = Factory.makeJP(joinPointOnCreate, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_searchx_activity_module_search);

        backImageView = (ImageView) findViewById(R.id.iv_back);
        backImageView.setOnClickListener(this);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar);
        searchBarView.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.search_title);
        titleTextView.setVisibility(View.GONE);
        searchBarView.setSearchBarListener(new SearchBarListener() {

            @Override
            public void onSearchStart(String keyword) { //开始searchtask
                // The fragment may still be hidden from an earlier clear, so it is shown before
                // the keyword is passed on.
                getSupportFragmentManager().beginTransaction().show(fragment)
                        .commitAllowingStateLoss();
                fragment.onSearchStart(keyword);
                // searchManager is assigned later in onCreate; this callback only runs once the
                // user types, by which time it is set.
                searchManager.searchByModule(searchableModule, keyword);

                // Only searches in the staff module record a statistics click.
                if(searchableModule instanceof StaffSearchModule)
                {
                    BuryStatisticsUtil.onDynamicClick("SEARCH_MEMBER");// 搜索成员
                }
            }

            @Override
            public void onClearButtonClick() { // 取消搜索
                // Only hides the fragment; the search and its results are left as they are.
                getSupportFragmentManager().beginTransaction().hide(fragment)
                        .commitAllowingStateLoss();
            }

            @Override
            public void onSoftSearchKeyClick() {

            }
        });
        // On restore the result fragment is found again instead of stacking a second one.
        ModuleSearchResultFragment restored = (ModuleSearchResultFragment) getSupportFragmentManager().findFragmentByTag("moduleSearchResultFragment");
        fragment = restored != null ? restored : new ModuleSearchResultFragment();
        // Called inside this onCreate, so an implementation sees only the state a subclass set
        // before calling super.onCreate; it must not return null, because getHint is called on the
        // result at once.
        searchableModule = onResolveSearchableModule();
        searchBarView.getEditText().setHint(searchableModule.getHint(this));
        fragment.setSearchableModule(searchableModule);
        SearchManager.getInstance().setupSearch(getApplicationContext(), searchableModule);

        searchManager = SearchManager.getInstance();
        searchManager.setSearchListener(fragment);
        container = findViewById(R.id.container);
        // A restored fragment is already attached, so only a new one is added.
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "moduleSearchResultFragment")
                    .commitAllowingStateLoss();
        }
        Handler handler = new Handler();
        // Focuses the search field and opens the keyboard 500 ms after creation, on the main
        // thread's Handler.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyboard();
            }
        }, 500);
        initBar();
    }

    @Override
    protected void onPause()
    {
        // 关闭键盘
        Utils.closeKeyBoard(this, getWindow().getDecorView());
        super.onPause();
    }

    protected void showKeyboard() {
        searchBarView.getEditText().requestFocus();
        Utils.showKeyBoard(this, searchBarView.getEditText());
    }

    public abstract SearchableModule onResolveSearchableModule();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { // 点击内容区域时关闭键盘
        Rect rect = new Rect();
        // container is set in onCreate, so this relies on onCreate having run first.
        container.getGlobalVisibleRect(rect);
        // Window event coordinates are checked against the container's visible rect in the window. The event is
        // always passed on, so closing the keyboard does not consume the touch.
        if (rect.contains((int)ev.getX(), (int)ev.getY())) {
            Utils.closeKeyBoard(this, getWindow().getDecorView());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // The back icon finishes the activity directly, without going through onBackPressed.
            finish();
        }
    }

    /**
     * Filled once by the static initializer below, before any instance's onCreate uses it.
     */
    private  static JoinPoint.StaticPart joinPointOnCreate = null;
    private static void initJoinPoints() {
        Factory factory = new Factory("BaseSearchActivity.java", BaseSearchActivity.class);
        joinPointOnCreate = factory.makeSJP(JoinPoint.METHOD_EXECUTION,factory.makeMethodSig("4","onCreate","cn.rongcloud.rce.ui.searchx.BaseSearchActivity","android.os.Bundle","savedInstanceState","","void"),44);
    }
    static {
        initJoinPoints();
    }

    private void initBar() {
        // A white status bar, set to light mode to go with the white color.
        StatusBarUtils.setColor(this, Color.WHITE,0);
        StatusBarUtils.setLightMode(this);
    }
}
