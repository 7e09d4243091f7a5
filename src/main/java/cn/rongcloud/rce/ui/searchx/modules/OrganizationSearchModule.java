/*
 * Supplies the organization category: search goes through OrganizationTask, results go to the
 * shared searchManager, and a click pushes an OrganizationMemberFragment for the chosen unit onto
 * the back stack. Each row shows a type-dependent default portrait, the highlighted name with a
 * formatted count, and the unit's path for any type other than independent companies. Paths are
 * fetched on first bind and cached by id in pathMap for the module's lifetime. onInit must
 * therefore run before any row is bound, and onDeInit drops the cache.
 */
package cn.rongcloud.rce.ui.searchx.modules;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.contactx.organization.OrganizationMemberFragment;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.SearchManager;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseResultItemViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationSearchModule extends SimpleSearchModule<SearchOrganizationInfo> {
    /**
     * Maps unit id to path text and stores only non-empty paths; it is created in onInit and
     * nulled in onDeInit.
     */
    private Map<String,String> pathMap;

    @Override
    public void onInit(SearchManager searchManager, Context context) {
        // super runs first so searchManager is set before any search.
        super.onInit(searchManager, context);
        pathMap = new HashMap<>();
    };

    @Override
    public void onDeInit(){
        super.onDeInit();
        pathMap = null;
    }

    @Override
    public void search(final String keyword) {
        OrganizationTask.getInstance().searchOrganization(keyword, new SimpleResultCallback<List<SearchOrganizationInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchOrganizationInfo> data) {
                searchManager.onModuleSearchComplete(OrganizationSearchModule.this, keyword, data);
            }
        });
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_organization_category);
    }

    @Override
    public int getItemViewType(SearchOrganizationInfo resultItem) {
        return R.layout.rce_searchx_fragment_organization_result_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View rootView) {
        // true turns on the detail line used for the path.
        return new OrganizationItemViewHolder(rootView, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchOrganizationInfo resultItem) {
        ((OrganizationItemViewHolder) holder).update(resultItem);
    }

    @Override
    public int getPriority() {
        // The priority is fixed at 800.
        return 800;
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchOrganizationInfo resultItem) {
        // Shows the unit's member list in searchFragmentContainer under the back-stack tag org,
        // keyed by the unit id.
        backStackManager.push(R.id.searchFragmentContainer,
                OrganizationMemberFragment.newFragment(resultItem.getId(),true), "org");
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_category_organization);
    }


    /**
     * An inner, non-static class so update can read and fill the module's pathMap.
     */
    protected class OrganizationItemViewHolder extends BaseResultItemViewHolder<SearchOrganizationInfo> {
        /**
         * The id of the item last bound, which the path callback compares against.
         */
        private String id;

        protected OrganizationItemViewHolder(View itemView, boolean showDetail) {
            super(itemView,showDetail);
        }

        @Override
        public void update(final SearchOrganizationInfo resultItem) {
            this.id=resultItem.getId();
            // Company types get the organization icon as the default drawable, and other units get
            // the team icon.
            if(resultItem.getOrganizationType() == OrganizationType.NORMAL_COMPANY
                    || resultItem.getOrganizationType() == OrganizationType.INDEPENDENT_COMPANY) {
                portrait.setAvatar(resultItem.getPortraitUrl(),R.drawable.rce_ic_my_organize);
            } else {
                portrait.setAvatar(resultItem.getPortraitUrl(),R.drawable.rce_ic_tab_team );
            }
            title.setTextAndStyle(resultItem.getName(), resultItem.getNameMatchStart(), resultItem.getNameMatchEnd());
            // Appends the count, formatted through the rce_search_result_item string, after the
            // highlighted name.
            title.append(String.format(itemView.getContext().getResources().getString(R.string.rce_search_result_item), resultItem.getCount()));
            // A cached path skips the request entirely.
            String path=pathMap.get(resultItem.getId());
            if (resultItem.getOrganizationType() == OrganizationType.INDEPENDENT_COMPANY) {
                detail.setVisibility(View.GONE);
            } else {
                detail.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(path)){
                    detail.setText(path);
                }else {
                    // Clears any text a recycled row still shows while the path request is
                    // pending.
                    detail.setText("");
                    // Asks for the chief path at DEPARTMENT level, and OrganizationHelper turns
                    // the list into text.
                    OrganizationTask.getInstance().getOrganizationChiefPath(resultItem.getId(), OrganizationType.DEPARTMENT, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<OrganizationPathInfo> data) {
                            String path=OrganizationHelper.getPathString(data);
                            // 因为此处是网络请求回调 如果请求速度缓慢
                            // 就会有因为 ItemView 复用导致的 从之前Id来的回调刷新了当前ID的数据
                            if (id!=null&&!id.equals(resultItem.getId())) return;
                            // The module may have been torn down while the request was pending.
                            if (pathMap == null) return;

                            // An empty path hides the detail line and is not cached, so the next
                            // bind requests it again.
                            if (!TextUtils.isEmpty(path)) {
                                pathMap.put(resultItem.getId(),path);
                                detail.setText(path);
                            } else {
                                // 没有路径时隐藏详情
                                detail.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
    }

}
