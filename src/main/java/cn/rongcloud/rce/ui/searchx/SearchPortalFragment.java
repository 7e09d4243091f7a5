/*
 * Search start page with up to three category tabs (contact, position, organization) above a child
 * SearchHistoryFragment. Tab i maps to entry i of the primary module list given to init. Tapping a
 * tab underlines it, makes that module the default in the search center fragment and notifies the
 * select listener. init, setDefaultSearchModule and setOnSearchHistoryClickListener are read when
 * the view is built, so they should be called before the view is created. The category bar is
 * hidden for visitor users.
 */
package cn.rongcloud.rce.ui.searchx;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.searchx.common.OnSearchModuleSelectListener;
import cn.rongcloud.rce.ui.widget.UnderlineTextView;

import java.util.List;

public class SearchPortalFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Index 0, 1 and 2 drive the contact, position and organization tabs respectively.
     */
    private List<SearchableModule> primarySearchModules;
    private UnderlineTextView contactUnderlineTextView;
    private UnderlineTextView positionUnderlineTextView;
    private UnderlineTextView organizationUnderlineTextView;
    private View categoryContainer;
    private BaseSearchCenterFragment searchManagerFragment;
    private SearchableModule defaultSearchModule;
    private OnSearchModuleSelectListener searchModuleSelectListener;
    private SearchHistoryFragment historyFragment;

    private SearchHistoryFragment.OnSearchHistoryClickListener onSearchHistoryClickListener;

    //个人信息
    private StaffInfo staffInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here so that onCreateView can check the user type.
        staffInfo = CacheTask.getInstance().getMyStaffInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rce_searchx_fragment_portal, container, false);
        // Consumes touches on the root view; see onTouch.
        rootView.setOnTouchListener(this);
        View contactTextView = rootView.findViewById(R.id.utv_contact);
        contactTextView.setOnClickListener(this);
        categoryContainer = rootView.findViewById(R.id.ll_search_category_container);

        // A visitor only sees the history list, because the whole tab bar is hidden.
        if(staffInfo.getUserType() == UserType.VISITOR){//游客状态隐藏
            categoryContainer.setVisibility(View.GONE);
        }else {
            categoryContainer.setVisibility(View.VISIBLE);
        }
        initView(rootView);
        return rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 消费触摸事件，防止点击穿透到下层视图
        return true;
    }

    /**
     * Must be called before onCreateView. If primarySearchModules is still null then, initView
     * returns early and neither the tabs nor the history fragment are set up.
     */
    public void init(List<SearchableModule> primarySearchModules, BaseSearchCenterFragment searchManagerFragment) {
        this.searchManagerFragment = searchManagerFragment;
        this.primarySearchModules = primarySearchModules;
    }

    /**
     * Compared by identity with the primary modules when the view is built, to pick which tab
     * starts underlined.
     */
    public void setDefaultSearchModule(SearchableModule defaultSearchModule) {
        this.defaultSearchModule = defaultSearchModule;
    }


    public void setSearchModuleSelectListener(OnSearchModuleSelectListener searchModuleSelectListener) {
        this.searchModuleSelectListener = searchModuleSelectListener;
    }


    @Override
    public void onClick(View v) {
        // Stops early when no contact tab was bound, which happens when there are no primary
        // modules.
        if (v.getId() == R.id.utv_contact) {
            if (contactUnderlineTextView == null) {
                return;
            }
            contactUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
            if (positionUnderlineTextView != null) {
                positionUnderlineTextView.setUnderlineVisibility(View.GONE);
            }
            if (organizationUnderlineTextView != null) {
                organizationUnderlineTextView.setUnderlineVisibility(View.GONE);
            }
            defaultSearchModule = primarySearchModules.get(0);
            onSelectModuleClick(v);
        } else if (v.getId() == R.id.utv_position) {
            contactUnderlineTextView.setUnderlineVisibility(View.GONE);
            positionUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
            if (organizationUnderlineTextView != null) {
                organizationUnderlineTextView.setUnderlineVisibility(View.GONE);
            }
            // Picks the second primary module, matching the index-based tab mapping in initView.
            defaultSearchModule = primarySearchModules.get(1);
            onSelectModuleClick(v);
        } else if (v.getId() == R.id.utv_organization) {
            contactUnderlineTextView.setUnderlineVisibility(View.GONE);
            positionUnderlineTextView.setUnderlineVisibility(View.GONE);
            organizationUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
            defaultSearchModule = primarySearchModules.get(2);
            onSelectModuleClick(v);
        }
        // Pushes the chosen module to the search center fragment. For clicks on other views,
        // defaultSearchModule is unchanged and the current default is pushed again.
        if (defaultSearchModule != null) {
            searchManagerFragment.setDefaultSearchModule(defaultSearchModule);
        }
    }

    private void onSelectModuleClick(View v) {
        if (searchModuleSelectListener != null) {
            searchModuleSelectListener.onSearchModuleSelected(v, defaultSearchModule);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Only stored here. The history fragment receives it in initView, so setting it after the view
     * exists does not reach that fragment.
     */
    public void setOnSearchHistoryClickListener(SearchHistoryFragment.OnSearchHistoryClickListener onSearchHistoryClickListener) {
        this.onSearchHistoryClickListener = onSearchHistoryClickListener;
    }

    private void initView(View rootView) {
        if (primarySearchModules == null) {
            return;
        }
        // A tab is bound only when its module exists. With two modules, the organization tab stays
        // unbound and keeps no click listener from here.
        if (primarySearchModules.size() > 0) {
            contactUnderlineTextView = (UnderlineTextView) rootView.findViewById(R.id.utv_contact);

            if (defaultSearchModule == primarySearchModules.get(0)) {
                contactUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
            }

            contactUnderlineTextView.setOnClickListener(this);
        }

        if (primarySearchModules.size() > 1) {
            positionUnderlineTextView = (UnderlineTextView) rootView.findViewById(R.id.utv_position);
            if (defaultSearchModule == primarySearchModules.get(1)) {
                positionUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
            }
            positionUnderlineTextView.setOnClickListener(this);
        }

        if (primarySearchModules.size() > 2) {
            organizationUnderlineTextView = (UnderlineTextView) rootView.findViewById(R.id.utv_organization);
            if (defaultSearchModule == primarySearchModules.get(2)) {
                organizationUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
            }
            organizationUnderlineTextView.setOnClickListener(this);
        }


        // After the fragment is recreated, the restored history fragment already sits in the
        // container. Reusing it and rebinding the listener avoids adding a second one.
        Fragment existingFragment = getChildFragmentManager().findFragmentById(R.id.container);
        if (existingFragment instanceof SearchHistoryFragment) {
            historyFragment = (SearchHistoryFragment) existingFragment;
            historyFragment.setOnSearchHistoryClickListener(onSearchHistoryClickListener);
            return;
        }
        historyFragment = new SearchHistoryFragment();
        historyFragment.setOnSearchHistoryClickListener(onSearchHistoryClickListener);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.container, historyFragment)
                .commitAllowingStateLoss();
    }


}
