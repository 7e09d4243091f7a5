/*
 * Lists the members the previous screen had checked, lets the user delete some, and reports the
 * deleted IDs back. onCreate reads the selected IDs and group ID and creates both fragments before
 * super.onCreate, then loads the group info and the member list in parallel. handleData keeps only
 * the selected members in allMap, and showDataIfReady hands that one map to both fragments once
 * both responses are in. A delete from either fragment removes the entry and refreshes both, and
 * finish builds the result from what remains.
 */
package cn.rongcloud.rce.ui.group.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.group.search.fragments.GroupSelectedFragment;
import cn.rongcloud.rce.ui.group.search.fragments.GroupSelectedSearchFragment;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemDeleteClickListener;
import cn.rongcloud.rce.ui.searchx.BaseSearchableActivity;
import cn.rongcloud.rce.ui.searchx.SearchSupportFragment;
import cn.rongcloud.rce.ui.utils.Const;

import com.calsalia.ecloud.aspect.AppAspect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Both fragments report delete clicks to this activity.
 */
public class GroupMemberSelectedRemovedActivity extends BaseSearchableActivity implements OnGroupMemberItemDeleteClickListener {

    // onCreate 执行时通知 AppAspect 所用的连接点
    private static final JoinPoint.StaticPart ON_CREATE_JOIN_POINT = createOnCreateJoinPoint();

    /**
     * 全量已选List
     */
    private ArrayList<String> checkedIdListOrigin;

    /**
     * 已选成员信息，以成员id为键
     */
    private HashMap<String, GroupMemberInfo> allMap = new HashMap<>();

    /**
     * 通过groupid获取群组详情
     */
    private String targetId;

    /**
     * Both fragments share allMap and this listener, so a delete made in one shows in the other
     * after notifyDataSetChanged.
     */
    private GroupSelectedFragment contentFragment;

    private GroupSelectedSearchFragment searchFragment;

    // 活动的标题，加载GroupInfo后刷新，updateActionBar始终使用该标题
    private String title;

    /**
     * Both must be non-null before the fragments receive data; memberTemp also decides what finish
     * returns.
     */
    private GroupInfo mGroupInfoTemp;
    private List<GroupMemberInfo> memberTemp;

    /**
     * Builds the static join point for onCreate once, so each onCreate only creates the dynamic
     * join point.
     */
    private static JoinPoint.StaticPart createOnCreateJoinPoint() {
        Factory factory = new Factory("GroupMemberSelectedRemovedActivity.java", GroupMemberSelectedRemovedActivity.class);
        return factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate",
                        "cn.rongcloud.rce.ui.group.search.activities.GroupMemberSelectedRemovedActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 40);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        // AppAspect runs before the intent is read and before super.onCreate.
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        Intent intent = getIntent();
        checkedIdListOrigin = intent.getStringArrayListExtra("selectedContacts");
        targetId = intent.getStringExtra(Const.TARGET_ID);
        // The extras are read first so initFragment can pass targetId on. The fragment fields are
        // therefore set if super.onCreate asks for them through the onResolve methods.
        initFragment();
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                mGroupInfoTemp = groupInfo;
                // The title is kept in the field because the updateActionBar override substitutes
                // it.
                title = String.format(getString(R.string.rce_group_members), mGroupInfoTemp.getMemberCnt());
                updateActionBar(false, null, null, title);
                showDataIfReady();
            }
        });

        GroupTask.getInstance().getGroupMemberList(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> members) {
                memberTemp = members;
                // allMap is filled before showDataIfReady hands it to the fragments, whichever
                // callback arrives last.
                handleData(memberTemp);
                showDataIfReady();
            }
        });
    }

    private void showDataIfReady() {
        if (mGroupInfoTemp == null || memberTemp == null) {
            return;
        }
        // Both fragments get the same map instance.
        contentFragment.onDataReady(mGroupInfoTemp, allMap);
        searchFragment.onDataReady(mGroupInfoTemp, allMap);
    }

    /**
     * Example: selection [a, c] and members a, b, c give the map {a, c}. A selected ID with no
     * matching member gets no entry, so finish reports it as removed.
     */
    private void handleData(List<GroupMemberInfo> allGroupMemberList) {
        for (GroupMemberInfo groupMemberInfo : allGroupMemberList) {
            if (checkedIdListOrigin.contains(groupMemberInfo.getMemberId())) {
                allMap.put(groupMemberInfo.getMemberId(), groupMemberInfo);
            }
        }
    }

    /**
     * Wires the delete listener and the target ID into both fragments.
     */
    private void initFragment() {
        contentFragment = new GroupSelectedFragment();
        searchFragment = new GroupSelectedSearchFragment();

        contentFragment.setGroupMemberItemDeleteClickListener(this);
        searchFragment.setGroupMemberItemDeleteClickListener(this);

        contentFragment.setTargetId(targetId);
        searchFragment.setTargetId(targetId);
    }


    @Override
    protected Fragment onResolveContentFragment() {
        return contentFragment;
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        // Unchecked cast; the search fragment must implement SearchSupportFragment.
        return (T) searchFragment;
    }

    @Override
    public void onGroupMemberItemDeleteClick(String memberId) {
        deleteItem(memberId);
    }

    /**
     * Removing an ID that is not in the map changes nothing, but both fragments are still
     * refreshed.
     */
    private void deleteItem(String memberId) {
        allMap.remove(memberId);
        notifyDataSetChanged();

    }

    private void notifyDataSetChanged() {
        contentFragment.notifyDataSetChanged();
        searchFragment.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        // Once the member list has arrived, the result is the original IDs minus those still in
        // allMap, i.e. the deleted ones; before that it is an empty list.
        // Example: [a, b, c] with a and c kept gives [b]. It is always RESULT_OK, including on
        // back, and it changes checkedIdListOrigin in place.
        Intent intent = new Intent();
        if (memberTemp != null) {
            checkedIdListOrigin.removeAll(allMap.keySet());
            intent.putStringArrayListExtra(Const.REMOVE, checkedIdListOrigin);
        } else {
            intent.putStringArrayListExtra(Const.REMOVE, new ArrayList<String>());
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void updateActionBar(boolean isShowAddBtn, String leftText, String rightText, String centerText) {
        // Ignores centerText and uses the title field, which is null until the group info arrives.
        super.updateActionBar(isShowAddBtn, leftText, rightText, title);
    }


}
