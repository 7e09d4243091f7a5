/*
 * Organization section of the checkable search screen. It searches organizations, drops those with
 * no members, and shows each as a row with a checkbox for its pick state and a detail line with
 * its chief path. Paths are fetched per row on a cache miss and kept in pathMap by organization id
 * between onInit and onDeInit. Tapping a row toggles the organization through PickManager, while
 * onItemClick stacks a member pick fragment for it.
 */
package cn.rongcloud.rce.ui.picker.search;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.picker.organization.SearchOrganizationMemberPickFragment;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.SearchManager;
import cn.rongcloud.rce.ui.searchx.modules.OrganizationSearchModule;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseResultItemViewHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckableOrganizationSearchModule extends OrganizationSearchModule {

    /**
     * Maps an organization id to its chief path text. It is null outside onInit and onDeInit, and
     * the path callback checks for that.
     */
    private Map<String, String> pathMap;
    private String keyword;

    @Override
    public void onInit(SearchManager searchManager, Context context) {
        super.onInit(searchManager, context);
        pathMap = new HashMap<>();
    }

    @Override
    public void onDeInit() {
        super.onDeInit();
        // Nulled here so that path replies arriving late find it null and skip caching.
        pathMap = null;
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchOrganizationInfo organizationInfo) {
        backStackManager.push(R.id.searchFragmentContainer,
                SearchOrganizationMemberPickFragment.newFragment(organizationInfo.getId(), true), "org");
    }

    @Override
    public int getItemViewType(SearchOrganizationInfo item) {
        // The layout id doubles as the view type, so every organization result uses the checkable
        // layout.
        return R.layout.rce_searchx_fragment_organization_result_item_checkable; // 多选
    }

    @Override
    public void search(final String keyword) {
        OrganizationTask.getInstance().searchOrganization(keyword, new SimpleResultCallback<List<SearchOrganizationInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchOrganizationInfo> searchOrganizationInfoList) {
                // 过滤掉没有成员的组织
                Iterator<SearchOrganizationInfo> iterator = searchOrganizationInfoList.iterator();
                while (iterator.hasNext()) {
                    SearchOrganizationInfo info = iterator.next();
                    if (info.getCount() == 0) {
                        iterator.remove();
                    }
                }
                searchManager.onModuleSearchComplete(CheckableOrganizationSearchModule.this, keyword, searchOrganizationInfoList);
            }
        });
        this.keyword = keyword;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new CheckableOrganizationItemViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SearchOrganizationInfo organizationInfo) {
        CheckableOrganizationItemViewHolder holder = (CheckableOrganizationItemViewHolder) viewHolder;
        holder.update(organizationInfo);
    }

    private class CheckableOrganizationItemViewHolder extends BaseResultItemViewHolder<SearchOrganizationInfo> implements View.OnClickListener {

        ImageView checkbox;
        TextView next;
        /**
         * Id of the organization bound now. The path callback compares it to detect that this
         * holder was reused for another row.
         */
        private String organizationId;
        /**
         * Pick state from the last bind; onClick uses it to choose between checking and
         * unchecking.
         */
        private CheckStatus checkStatus;

        protected CheckableOrganizationItemViewHolder(View itemView, boolean detailVisible) {
            super(itemView, detailVisible);
            next = itemView.findViewById(R.id.nextLevelTextView);
            checkbox = itemView.findViewById(R.id.check_iv);
            setItemView(next);
            itemView.setOnClickListener(this);
        }

        @Override
        public void update(SearchOrganizationInfo item) {
            // Set first so that path requests still in flight for an earlier binding can tell they
            // are stale.
            organizationId = item.getId();
            if (item.getOrganizationType() == OrganizationType.NORMAL_COMPANY || item.getOrganizationType() == OrganizationType.INDEPENDENT_COMPANY) {
                portrait.setAvatar(item.getPortraitUrl(), R.drawable.rce_ic_my_organize);
            } else {
                portrait.setAvatar(item.getPortraitUrl(), R.drawable.rce_ic_tab_team);
            }
            Resources resources = itemView.getContext().getResources();
            String memeberCountStringFormat = resources.getString(R.string.rce_search_result_item);
            // The formatted member count is appended after the name, so the name match range from
            // the search still lines up with the title text.
            StringBuilder titleStringBuilder = new StringBuilder(item.getName())
                    .append(String.format(memeberCountStringFormat, item.getCount()));
            title.setTextAndStyle(titleStringBuilder.toString(), item.getNameMatchStart(), item.getNameMatchEnd());

            String chiefPath = pathMap.get(item.getId());
            // The tag carries the id to onClick, which reads it from the clicked view.
            itemView.setTag(item.getId());
            // Independent companies never show a path. Otherwise a cached path is shown at once,
            // and only a cache miss starts a request.
            if(item.getOrganizationType()== OrganizationType.INDEPENDENT_COMPANY){
                detail.setVisibility(View.GONE);
            }else if (!TextUtils.isEmpty(chiefPath)) {
                detail.setText(chiefPath);
                detail.setVisibility(View.VISIBLE);
            } else {
                // Clears text left by a previous binding while the request is pending.
                detail.setText("");
                OrganizationTask.getInstance().getOrganizationChiefPath(item.getId(), OrganizationType.DEPARTMENT, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationPathInfo> chiefPathInfoList) {
                        String chiefPathInfoString = OrganizationHelper.getPathString(chiefPathInfoList);
                        if (!TextUtils.isEmpty(chiefPathInfoString)) {
                            // Cached even if the holder has moved on. Example: a holder bound to A
                            // requests A's path, is rebound to B, then A's reply arrives; A's path
                            // is cached, but organizationId is B, so B's line is left alone.
                            if (pathMap != null) pathMap.put(item.getId(), chiefPathInfoString);
                            // 视图已被复用到其他组织时不再更新
                            if(organizationId!=null && !organizationId.equals(item.getId())) return;
                            detail.setText(chiefPathInfoString);
                            detail.setVisibility(View.VISIBLE);
                        } else {
                            if(organizationId!=null && !organizationId.equals(item.getId())) return;
                            // An empty path hides the line and is not cached, so it is requested
                            // again on the next bind.
                            detail.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // PickManager works on member info, so the result's id, counts, name, type and path
            // are copied into one before the check status is looked up.
            OrganizationMemberInfo memberInfo = new OrganizationMemberInfo();
            memberInfo.setId(item.getId());
            memberInfo.setMemberCount(item.getCount());
            memberInfo.setName(item.getName());
            memberInfo.setExecutiveCount(item.getExcutiveCount());
            memberInfo.setType(item.getOrganizationType());
            memberInfo.setPath(item.getPath());

            checkStatus = PickManager.getInstance().getOrganizationMemberCheckStatus(memberInfo);
            updateCheckBox(checkStatus);
        }

        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();
            // Any status other than CHECKED, PART_CHECKED included, asks PickManager to check the
            // organization; only a fully checked one is unchecked.
            boolean checked = (checkStatus != CheckStatus.CHECKED);
            PickManager.getInstance().checkOrganization(id, checked);
        }

        private void updateCheckBox(CheckStatus status) {
            // Alphas are reset first because holders are reused; without this, a row bound after a
            // DISABLED one would stay dimmed.
            title.setAlpha(1.0f);
            detail.setAlpha(1.0f);
            checkbox.setImageAlpha(0xFF);
            switch (status) {
                case CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_full);
                    break;
                case UN_CHECKABLE:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                    break;
                case PART_CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_part);
                    break;
                case PART_UNCHECKABLE:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                    break;
                case UN_CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    break;
                case DISABLED:
                    // DISABLED shows an empty box at about half alpha, 0x80 out of 0xFF, and dims
                    // the title and detail to 0.5 to match.
                    checkbox.setImageAlpha(0x80);
                    title.setAlpha(0.5f);
                    detail.setAlpha(0.5f);
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    break;
            }
        }
    }
}
