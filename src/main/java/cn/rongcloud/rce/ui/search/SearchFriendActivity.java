/*
 * Full-screen friend search that hosts a SearchBarView over a SearchFriendsFragment and passes
 * debounced search text and clears from the bar to the fragment. The base context is wrapped by
 * RongConfigurationManager, and AppAspect is notified before creation. The input is focused at
 * once, and the keyboard is raised after a 500 ms delay. The back icon closes the keyboard before
 * finishing.
 */
package cn.rongcloud.rce.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.utils.Utils;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imkit.RongConfigurationManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SearchFriendActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Built once per class load by initJoinPoints and used to create the JoinPoint passed to
     * AppAspect in onCreate.
     */
    private static JoinPoint.StaticPart joinPointOnCreate;
    protected ImageView backImageView;
    protected TextView titleTextView;
    protected SearchBarView searchBarView;
    private SearchFriendsFragment fragment;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SearchFriendActivity.java", SearchFriendActivity.class);
        joinPointOnCreate = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.search.SearchFriendActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 35);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(joinPointOnCreate, this, this, savedInstanceState);
        AppAspect appAspect = AppAspect.aspectOf();
        appAspect.onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_searchx_activity_module_search);
        backImageView = (ImageView) findViewById(R.id.iv_back);
        backImageView.setOnClickListener(this);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar);
        searchBarView.setVisibility(View.VISIBLE);

        titleTextView = (TextView) findViewById(R.id.search_title);
        titleTextView.setVisibility(View.GONE);

        // The listener reads the fragment field assigned below; this works because the bar only
        // calls back after text changes, once onCreate has finished.
        SearchBarListener listener = new SearchBarListener() {

            @Override
            public void onSearchStart(String key) {
                // The fragment is shown again before each search and then filled through doSearch.
                getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
                fragment.doSearch(key);
            }

            @Override
            public void onClearButtonClick() {
                fragment.onClearButtonClick();
            }

            @Override
            public void onSoftSearchKeyClick() {

            }
        };
        searchBarView.setSearchBarListener(listener);
        fragment = new SearchFriendsFragment();
        searchBarView.getEditText().setHint(getString(R.string.rce_hint_search_friends));
        // commitAllowingStateLoss does not throw if state was already saved; the tag lets the
        // fragment be found by name.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "moduleSearchResultFragment").commitAllowingStateLoss();
        searchBarView.getEditText().requestFocus();
        // Focus is requested now and again in showKeyboard, where the keyboard is raised 500 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 500);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showKeyboard() {
        searchBarView.getEditText().requestFocus();
        Utils.showKeyBoard(this, searchBarView.getEditText());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // The keyboard is hidden explicitly for the search field before the activity finishes.
            Utils.closeKeyBoard(this, searchBarView.getEditText());
            finish();
        }
    }
}
