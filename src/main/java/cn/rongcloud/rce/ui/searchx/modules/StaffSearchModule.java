/*
 * Searches staff for a keyword, reports the matches to the SearchManager, and draws and handles
 * clicks on each result row. search first checks whether the file-transfer robot is in the local
 * database and asks the server for it if not; it then runs doSearch whatever the server answers.
 * doSearch chains two lookups, a database search for staff plus the robot and then a search by
 * extra3. It appends only people the first search lacked and reports the merged list once the
 * second lookup returns. StaffViewHolder draws the portrait, the highlighted name and the
 * department path, keeping fetched paths in pathMap, which every row of this module instance
 * shares.
 */
package cn.rongcloud.rce.ui.searchx.modules;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.contact.RobotDetailActivity;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.SearchManager;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseResultItemViewHolder;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示人员
 */
public class StaffSearchModule extends SimpleSearchModule<SearchStaffInfo> {
    /**
     * Department path strings keyed by user id, filled by the path callback in
     * StaffViewHolder.update and read on later binds. A non-empty path skips the next fetch for
     * that person; an empty path is stored but is fetched again on the next bind, because update
     * treats empty like absent.
     */
    private Map<String, String> pathMap = new HashMap<>();
    private Context mContext;

    /**
     * Read once when the module is built. It is passed to the database search so the robot can
     * appear in results, and it picks the robot's icon and its click target.
     */
    protected String fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();

    @Override
    public void search(final String keyword) {
        // 检查文件传输助手是否存在
        UserBasicInfo fileRobotInfo = UserTask.getInstance().getRobotUserInfoFromDb(fileTransferRobotId);
        if (fileRobotInfo != null) {
            doSearch(keyword);
        } else {
            // Both callbacks call doSearch, so a failed fetch still produces a search; the fetched
            // result itself is never read here.
            UserTask.getInstance().getRobotUserInfoFromServer(fileTransferRobotId, new SimpleResultCallback<UserBasicInfo>() {
                @Override
                public void onSuccessOnUiThread(UserBasicInfo result) {
                    doSearch(keyword);
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    doSearch(keyword);
                }
            });
        }

    }

    @Override
    public void onInit(SearchManager searchManager, Context context) {
        super.onInit(searchManager, context);
        mContext = context;
    }

    private void doSearch(final String keyword) {
        // The second lookup starts only from this callback's success method, and results are
        // reported only from the second lookup's callbacks.
        UserTask.getInstance().searchStaffAndFileRobotFromDb(keyword, fileTransferRobotId, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(final List<SearchStaffInfo> searchStaffInfos) {
                UserTask.getInstance().searchStaffInfoByExtra3(keyword, new SimpleResultCallback<List<StaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                        // Merge step: a StaffInfo is appended only if no entry already in the list
                        // has its user id, so first-lookup rows keep their order ahead. Example:
                        // the first lookup returns ids [a, b] and the second returns [b, c]; the
                        // list becomes [a, b, c]. Appended entries also count in later checks, so
                        // a repeated id in the second result is added once.
                        for (StaffInfo staffInfo : staffInfos) {
                            boolean isNew = true;
                            String userId = staffInfo.getUserId();
                            for (SearchStaffInfo existing : searchStaffInfos) {
                                if (existing.getId().equals(userId)) {
                                    isNew = false;
                                }
                            }
                            if (isNew) {
                                // Only display fields are copied; the tel value goes into
                                // phoneNumber. No match positions are set here.
                                SearchStaffInfo searchStaffInfo = new SearchStaffInfo();
                                searchStaffInfo.setId(staffInfo.getUserId());
                                searchStaffInfo.setName(staffInfo.getName());
                                searchStaffInfo.setPortraitUrl(staffInfo.getPortraitUrl());
                                searchStaffInfo.setAlias(staffInfo.getAlias());
                                searchStaffInfo.setDepartName(staffInfo.getDepartmentName());
                                searchStaffInfo.setExecutive(staffInfo.isExecutive());
                                searchStaffInfo.setPhoneNumber(staffInfo.getTel());
                                searchStaffInfos.add(searchStaffInfo);
                            }
                        }
                        // Results are reported here, after both lookups have returned.
                        searchManager.onModuleSearchComplete(StaffSearchModule.this, keyword, searchStaffInfos);
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        // If the second lookup fails, the first lookup's results are reported
                        // unchanged.
                        searchManager.onModuleSearchComplete(StaffSearchModule.this, keyword, searchStaffInfos);
                    }
                });
            }
        });
    }

    @Override
    public int getItemViewType(SearchStaffInfo item) {
        // Every item returns the same layout id, so every row of this module is built by
        // onCreateViewHolder as a StaffViewHolder.
        return R.layout.rce_searchx_fragment_staff_result_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new StaffViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchStaffInfo searchStaffInfo) {
        ((BaseResultItemViewHolder) holder).update(searchStaffInfo);
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_friend_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getResources().getString(R.string.rce_search_category_contact);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo searchStaffInfo) {
        // A registered listener takes over the click completely and the default navigation below
        // does not run. Otherwise the robot opens RobotDetailActivity with its id, and anyone else
        // opens the contact detail page.
        if (onSearchResultItemClickListener != null) {
            onSearchResultItemClickListener.onResultItemClick(searchStaffInfo);
        } else {
            if (searchStaffInfo.getId().equals(fileTransferRobotId)) {
                Intent intent = new Intent(context, RobotDetailActivity.class);
                intent.putExtra(Const.USER_ID, fileTransferRobotId);
                context.startActivity(intent);
            } else {
                JumpRContactDetailUtils.JumpRContactDetail(searchStaffInfo.getId());
            }
        }
    }

    @Override
    public int getPriority() {
        return 1000;
    }

    /**
     * Inner, non-static class, so every holder reads the module's fileTransferRobotId and shares
     * its pathMap.
     */
    private class StaffViewHolder extends BaseResultItemViewHolder<SearchStaffInfo> {
        /**
         * Id of the item this holder last bound; the async path callbacks compare against it so a
         * recycled row does not show another person's path.
         */
        private String id;
        private Context context;

        public StaffViewHolder(View view) {
            // true makes the detail line visible at first; update may hide it later.
            super(view, true);
            context = view.getContext();
        }

        @Override
        public void update(final SearchStaffInfo searchStaffInfo) {
            id = searchStaffInfo.getId();
            // With no portrait URL, the robot gets its fixed drawable and anyone else gets an
            // avatar built from id and name. With a URL, the image is loaded from it.
            if (TextUtils.isEmpty(searchStaffInfo.getPortraitUrl())) {
                if (fileTransferRobotId != null && fileTransferRobotId.equals(searchStaffInfo.getId())) {
                    portrait.setImageResource(R.drawable.common_file_robot);
                } else {
                    portrait.setAvatar(searchStaffInfo.getId(), searchStaffInfo.getName(), R.drawable.rc_default_portrait);
                }
            } else {
                portrait.setAvatar(searchStaffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
            }
            String name;
            int matchStart;
            int matchEnd;
            // The alias is shown alone only when it exists and matched the keyword (alias start >=
            // 0). Otherwise the name is shown, prefixed with "(alias)" if there is one, and the
            // name's match range is shifted by alias length + 2 for the parentheses. Example:
            // alias "Tom", name "Zhang San", name match 0..5 gives the title "(Tom)Zhang San" with
            // offset 5 and highlight 5..10, which is "Zhang".
            if (TextUtils.isEmpty(searchStaffInfo.getAlias())
                    || searchStaffInfo.getAliasMatchStart() < 0) {
                int offset = 0;
                if (!TextUtils.isEmpty(searchStaffInfo.getAlias())) {
                    name = "(" + searchStaffInfo.getAlias() + ")" + searchStaffInfo.getName();
                    offset = searchStaffInfo.getAlias().length() + 2;
                } else {
                    name = searchStaffInfo.getName();
                }
                matchStart = offset + searchStaffInfo.getNameMatchStart();
                matchEnd = offset + searchStaffInfo.getNameMatchEnd();
            } else {
                // The alias matched, so its own match range is used without an offset.
                name = searchStaffInfo.getAlias();
                matchStart = searchStaffInfo.getAliasMatchStart();
                matchEnd = searchStaffInfo.getAliasMatchEnd();
            }
            title.setTextAndStyle(name, matchStart, matchEnd);

            // A cached path is shown at once, with no network call.
            String depart = pathMap.get(searchStaffInfo.getId());
            if (!TextUtils.isEmpty(depart)) {
                detail.setText(depart);
                detail.setVisibility(View.VISIBLE);
            }

            // The old text is cleared first so a recycled row does not show the previous person's
            // path while the fetch runs.
            if (TextUtils.isEmpty(depart)) {
                detail.setText("");
                OrganizationTask.getInstance().getOrganizationChiefPath(searchStaffInfo.getId(), OrganizationType.STAFF, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationPathInfo> paths) {
                        String depart = OrganizationHelper.getPathString(paths);
                        // The result is cached before the id check, so a row scrolled away still
                        // fills the cache for its next bind.
                        pathMap.put(searchStaffInfo.getId(), depart);
                        // The view is updated only if the holder is still bound to the same
                        // person; an empty path hides the detail line.
                        if (id == null || id.equals(searchStaffInfo.getId())) {
                            if (!TextUtils.isEmpty(depart)) {
                                detail.setText(depart);
                                detail.setVisibility(View.VISIBLE);
                            } else {
                                detail.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        // On failure nothing is cached, so binding this person again retries the
                        // fetch.
                        if (id == null || id.equals(searchStaffInfo.getId())) {
                            detail.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }
}
