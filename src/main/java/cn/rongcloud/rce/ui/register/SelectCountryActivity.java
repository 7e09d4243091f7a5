/*
 * Builds a country dialing-code picker: onCreate parses a string-array resource into
 * CountryZipModel entries, tags each with the uppercase first letter of its spelling from
 * CharacterParser, sorts them by that letter and hands them to a CountryAdapter. The SideBar jumps
 * the list to a letter's first entry. The search row is swapped in for the action bar by its
 * option button, and it feeds SearchBarView text into filterData, which rebuilds and re-sorts the
 * adapter's list. countryZipModels is the full list that every filter starts from, and the
 * activity is its own Comparator.
 */
package cn.rongcloud.rce.ui.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.search.SearchBarAdapter;
import cn.rongcloud.rce.ui.search.SearchBarView;
import cn.rongcloud.rce.ui.widget.SideBar;

import com.calsalia.ecloud.aspect.AppAspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SelectCountryActivity extends BaseActivity implements Comparator<CountryZipModel> {

    /**
     * Static signature shared by all instances, built once by initJoinPoints when the class loads
     * and turned into a per-call JoinPoint in onCreate.
     */
    private static JoinPoint.StaticPart joinPointOnCreate;
    private ListView listView;
    private SideBar sideBar;
    private ArrayList<CountryZipModel> countryZipModels;
    private CharacterParser characterParser;
    private CountryAdapter adapter;
    /**
     * Assigned in onCreateActionBar; the search row's back button dereferences it, so it must be
     * set before that button is pressed.
     */
    private View actionBarView;
    private ImageView ivBack;
    private RelativeLayout rlSearchTop;
    private SearchBarView searchBar;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SelectCountryActivity.java", SelectCountryActivity.class);
        joinPointOnCreate = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.register.SelectCountryActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 43);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // AppAspect is told about the create call before super.onCreate runs, with this activity
        // as both this and target and the bundle as the argument.
        JoinPoint joinPoint = Factory.makeJP(joinPointOnCreate, this, this, savedInstanceState);
        AppAspect appAspect = AppAspect.aspectOf();
        appAspect.onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_select_country);
        initView();
        countryZipModels = new ArrayList<>();
        characterParser = CharacterParser.getInstance();
        // Each entry must hold a name and a code separated by an asterisk; for example "Name*86"
        // becomes name "Name" and zip code "+86".
        String[] items = getResources().getStringArray(R.array.country_zip_code_list);
        for (int i = 0; i < items.length; i++) {
            String[] values = items[i].split("\\*");
            CountryZipModel model = new CountryZipModel();
            model.setCountryName(values[0]);
            model.setZipCode("+" + values[1]);
            String pinyin = characterParser.getSelling(values[0]);
            // Only the first character of the spelling decides the group: a spelling starting with
            // "z" gives "Z", while anything outside A-Z, such as a digit, falls into "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                model.setFirstChar(sortString.toUpperCase());
            } else {
                model.setFirstChar("#");
            }
            countryZipModels.add(model);
        }
        // String.compareTo places "#" before "A" because its character code is lower, so the
        // catch-all group comes first.
        Collections.sort(countryZipModels, this);
        adapter = new CountryAdapter(this, countryZipModels);
        listView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 means no entry has that letter, and the list is then left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.lv_select_country);
        rlSearchTop = (RelativeLayout) findViewById(R.id.rl_search_top);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        searchBar = (SearchBarView) findViewById(R.id.search_bar);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the search row restores the action bar but leaves the current filter
                // applied.
                rlSearchTop.setVisibility(View.GONE);
                actionBarView.setVisibility(View.VISIBLE);
            }
        });
        searchBar.setSearchBarListener(new SearchBarAdapter() {
            @Override
            public void onSearchStart(String text) {//开始搜索
                filterData(text);
            }

            @Override
            public void onClearButtonClick() {
                // null takes the empty branch of filterData and restores the full list.
                filterData(null);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton imgbtnBack = (ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        imgbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_title);
        tvTitle.setText(R.string.rce_register_select_country);

        // The option button opens the search row and hides the whole action bar, so only one of
        // the two bars is visible at a time.
        actionBarView.findViewById(R.id.imgbtn_custom_nav_option).setVisibility(View.VISIBLE);
        ((ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_option)).setImageResource(R.drawable.rce_ic_search_focused);
        actionBarView.findViewById(R.id.imgbtn_custom_nav_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSearchTop.setVisibility(View.VISIBLE);
                actionBarView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 根据输入框中的内容来过滤数据源
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        ArrayList<CountryZipModel> filterDateList = new ArrayList<>();
        // Empty or null input reuses countryZipModels itself, so the sort below reorders the
        // master list in place and the adapter then holds that same list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = countryZipModels;
        } else {
            filterDateList.clear();
            for (CountryZipModel model : countryZipModels) {
                String name = model.getCountryName();
                // Matching is case-sensitive: the name must contain the text anywhere, or its
                // spelling from getSelling must start with it in the same case.
                if (!(name.indexOf(filterStr) == -1) || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(model);
                }
            }
        }
        Collections.sort(filterDateList, this);
        adapter.updateList(filterDateList);
    }


    /**
     * Compares only firstChar; Collections.sort is stable, so entries within one letter keep their
     * resource or filtered order.
     */
    @Override
    public int compare(CountryZipModel o1, CountryZipModel o2) {
        return o1.getFirstChar().compareTo(o2.getFirstChar());
    }

}
