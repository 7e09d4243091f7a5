/*
 * Staff search used by the picker. It merges a name search and an extra3-field search into one
 * list with no duplicate ids and renders each result with a checkbox driven by PickManager. Each
 * row also fetches the staff's organization path asynchronously and caches it in pathMap. onInit
 * must run before search or any click, since it sets searchManager and pickManager. Tapping a row
 * toggles the pick state, while onItemClick goes to an external listener or a detail screen.
 */
package cn.rongcloud.rce.ui.picker.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.contact.RobotDetailActivity;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.SearchManager;
import cn.rongcloud.rce.ui.searchx.modules.StaffSearchModule;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckableStaffSearchModule extends StaffSearchModule{

    private Context context;
    private PickManager pickManager;
    protected SearchManager searchManager;
    /**
     * Cache of organization path text keyed by staff id, shared by all holders so rebinding a row
     * does not refetch. An empty string is stored like any other result but counts as missing in
     * updateDetail, so it is fetched again.
     */
    private Map<String, String> pathMap = new HashMap<String, String>();

    @Override
    public void onInit(SearchManager searchManager, Context context) {
        super.onInit(searchManager, context);
        this.context = context;
        this.searchManager = searchManager;
        pickManager = PickManager.getInstance();
    }

    @Override
    public void search(final String keyword) {
        // Runs in two stages: the extra3 lookup starts only after searchStaff succeeds. If the
        // first stage fails, an empty list is still reported so the manager gets a completion for
        // this keyword.
        UserTask.getInstance().searchStaff(keyword, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(final List<SearchStaffInfo> searchStaffInfos) {
                UserTask.getInstance().searchStaffInfoByExtra3(keyword, new SimpleResultCallback<List<StaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<StaffInfo> ext3SearchStaffInfos) {
                        // Each extra3 match is appended only if its id is not already in the list.
                        // Because appended entries join the same list, duplicates within the
                        // extra3 results are also dropped. For example, first-stage results A, B
                        // plus extra3 results B, C, C give A, B, C.
                        for (StaffInfo staffInfo : ext3SearchStaffInfos) {
                            boolean isRepeat = false;
                            String id = staffInfo.getUserId();
                            for (SearchStaffInfo searchStaffInfo : searchStaffInfos) {
                                if (searchStaffInfo.getId().equals(id)) {
                                    isRepeat = true;
                                }
                            }
                            if (!isRepeat) {
                                // Converts a StaffInfo into the SearchStaffInfo shape the rows
                                // expect, copying name, portrait, alias, department, executive
                                // flag and phone.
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
                        searchManager.onModuleSearchComplete(CheckableStaffSearchModule.this, keyword, searchStaffInfos);
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        // When the extra3 lookup fails, the first-stage results are still
                        // delivered unchanged.
                        searchManager.onModuleSearchComplete(CheckableStaffSearchModule.this, keyword, searchStaffInfos);
                    }
                });

            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                searchManager.onModuleSearchComplete(CheckableStaffSearchModule.this, keyword, new ArrayList<SearchStaffInfo>());
            }
        });
    }

    @Override
    public int getItemViewType(SearchStaffInfo item) {
        return R.layout.rce_searchx_fragment_base_checkable_result_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new CheckableStaffItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SearchStaffInfo item) {
        ((CheckableStaffItemViewHolder) viewHolder).update(item);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo item) {
        // An external result listener takes precedence. Without one, the file-transfer robot opens
        // its robot detail activity and every other id opens the contact detail.
        if (onSearchResultItemClickListener != null){
            onSearchResultItemClickListener.onResultItemClick(item);
        }else {
            if (item.getId().equals(fileTransferRobotId)) {
                Intent intent = new Intent(context, RobotDetailActivity.class);
                intent.putExtra(Const.USER_ID,fileTransferRobotId);
                context.startActivity(intent);
            } else {
                JumpRContactDetailUtils.JumpRContactDetail(item.getId());
            }
        }
    }


    /**
     * Maps the current status to the click direction: PART_CHECKED, PART_UNCHECKABLE and
     * UN_CHECKED mean check, and any other status, including CHECKED, means uncheck. Subclasses
     * can override this.
     */
    protected boolean isToCheck(CheckStatus status){
        return status == CheckStatus.PART_CHECKED || status == CheckStatus.PART_UNCHECKABLE ||
                status == CheckStatus.UN_CHECKED;
    }


    protected class CheckableStaffItemViewHolder extends BaseCheckableResultItemViewHolder<SearchStaffInfo> implements View.OnClickListener{

        private ImageView rightIcon;
        private CheckStatus status;
        /**
         * Id of the staff this holder currently shows. The async path callbacks compare against it
         * to ignore results for a row that has since been rebound.
         */
        private String boundStaffId;

        public CheckableStaffItemViewHolder(View itemView) {
            super(itemView, false);
            rightIcon = (ImageView) itemView.findViewById(R.id.rce_right_icon);
            setItemView(rightIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void update(final SearchStaffInfo item) {
            // Without a portrait URL, the avatar is generated from the id and name.
            if (TextUtils.isEmpty(item.getPortraitUrl())) {
                portrait.setAvatar(item.getId(), item.getName(), R.drawable.rc_default_portrait);
            } else {
                portrait.setAvatar(item.getPortraitUrl(), R.drawable.rc_default_portrait);
            }

            int start = -1;
            int end = -1;
            String displayName;
            // If the alias itself matched, only the alias is shown with its range. Otherwise the
            // name is shown, prefixed with the alias in parentheses when there is one. The name
            // range is then shifted by alias length plus 2 for the brackets. For example, alias
            // "Bo", name "Robert" and name match 0..3 give "(Bo)Robert" with range 4..7,
            // highlighting "Rob".
            if (!TextUtils.isEmpty(item.getAlias()) && item.getAliasMatchStart() >= 0) {
                start = item.getAliasMatchStart();
                end = item.getAliasMatchEnd();
                displayName = item.getAlias();
            }else{
                int offset = 0;
                if (!TextUtils.isEmpty(item.getAlias())) {
                    displayName = "(" + item.getAlias() + ")" + item.getName();
                    offset = item.getAlias().length() + 2;
                }else{
                    displayName = item.getName();
                }
                start = item.getNameMatchStart() + offset;
                end = item.getNameMatchEnd() + offset;
            }


            // A start of -1 means there is nothing to highlight, so plain text is used.
            if (start > -1) {
                title.setTextAndStyle(displayName, start, end);
            } else {
                title.setText(displayName);
            }

            checkBox.setVisibility(View.VISIBLE);
            String staffId = item.getId();
            itemView.setTag(staffId);
            // The status is cached for onClick, and the staff id travels as the view tag.
            status = PickManager.getInstance().getStaffCheckStatus(staffId);
            updateCheckBox(status);
            updateDetail(item);
            // Staff not granted by IAM get a half-transparent portrait and title. Granted ones are
            // reset to full opacity because holders are recycled.
            if (IAM.granted(item.getId(),item.isExecutive())){
                portrait.setImageAlpha(255);
                title.setAlpha(1f);
            }else{
                portrait.setImageAlpha(128);
                title.setAlpha(0.5f);
            }
        }

        /**
         * A cached path is shown at once. Otherwise the detail is blanked and the path is fetched
         * asynchronously, then cached for later binds.
         */
        protected void updateDetail(final SearchStaffInfo item){
            boundStaffId = item.getId();
            String path = pathMap.get(item.getId());
            if (!TextUtils.isEmpty(path)){
                detail.setText(path);
                detail.setVisibility(View.VISIBLE);
            }else{
                detail.setText("");
                OrganizationTask.getInstance().getOrganizationChiefPath(item.getId(), OrganizationType.STAFF, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationPathInfo> paths) {
                        String pathString = OrganizationHelper.getPathString(paths);
                        pathMap.put(item.getId(),pathString);
                        // The path is cached before the staleness check, so later binds can use it
                        // even if this holder has moved on to another staff.
                        if (boundStaffId != null && !boundStaffId.equals(item.getId())){
                            return;
                        }
                        // An empty path hides the detail line instead of leaving a blank row.
                        if (TextUtils.isEmpty(pathString)) {
                            detail.setVisibility(View.GONE);
                        } else {
                            detail.setText(pathString);
                            detail.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        if (boundStaffId != null && !boundStaffId.equals(item.getId())){
                            return;
                        }
                        detail.setVisibility(View.GONE);
                    }
                });
            }
        }

        private void updateCheckBox(CheckStatus status){
            // Clickability is restored first for recycled holders. UN_CHECKABLE and any status
            // without its own case turn it off, while PART_UNCHECKABLE stays clickable.
            itemView.setClickable(true);
            switch (status) {
                case CHECKED:
                    checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                    break;
                case PART_CHECKED:
                    checkBox.setImageResource(R.drawable.rce_ic_checkbox_part);
                    break;
                case UN_CHECKABLE:
                    checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                    itemView.setClickable(false);
                    break;
                case PART_UNCHECKABLE:
                    checkBox.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                    break;
                case UN_CHECKED:
                    checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    break;
                default:
                    checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    itemView.setClickable(false);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            String staffId = (String) v.getTag();
            // The direction comes from isToCheck applied to the status cached at bind time.
            pickManager.checkStaff(staffId, isToCheck(status));
        }
    }
}
