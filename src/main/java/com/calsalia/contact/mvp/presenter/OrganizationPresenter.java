/*
 * Browses the organisation tree for a contacts screen, showing people and departments at each
 * level. A click on a person either opens their detail or, in multi-select mode, toggles them in
 * the shared SelectDataUtil selection. Navigation uses a stack of entries from the root that backs
 * a breadcrumb: list clicks on non-person entries push and load a level, while breadcrumb clicks
 * and back presses pop and reload the top. currentNodeId remembers the last level requested, so
 * getAllUserList can gather every person beneath it on a pool thread for a select-all, capped at
 * maxSelect.
 */
package com.calsalia.contact.mvp.presenter;

import android.app.Activity;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.ThreadPoolManager;
import com.calsalia.contact.mvp.contract.OrganizationContract;
import com.calsalia.contact.utils.SelectDataUtil;
import com.calsalia.databaselib.table.OrganizationEntity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 组织架构Presenter
 */
public class OrganizationPresenter extends BasePresenter<OrganizationContract.Model, OrganizationContract.View> {
    private static final String DEFAULT_SCOPE_NODE_NAME = "通讯录";
    public final String DEFAULT_SCOPE_NODE_ID = "0";
    private final Stack<OrganizationEntity> stack;
    private String nodeType = "";
    private String isSelect = "0";  //是否多选
    private String currentNodeId = "0";
    //批量选择最大数
    private static final int  maxSelect = 100;

    public OrganizationPresenter(OrganizationContract.Model model, OrganizationContract.View rootView) {
        super(model, rootView);
        stack = new Stack<>();
    }

    /**
     * 设置按类型选择数据
     */
    public void setNodeType(String type) {
        nodeType = type;
    }

    /**
     * 是否多选
     * 0：不允许多选   1：允许多选
     */
    public void setIsSelect(String isSelect) {

        this.isSelect = isSelect;
    }

    /**
     * 获取全部用户
     */
    public void getAllUserList(final boolean isCheck) {
        //开启子线程
        ThreadPoolManager.getInstance().executeThread(new Runnable() {
            @Override
            public void run() {
                // The tree walk calls the model synchronously, so it runs off the main thread; the
                // result and any error go back through runOnUiThread, which requires the view to
                // be an Activity.
                try {
                    List<OrganizationEntity> allList = new ArrayList<>();
                    // Starts from the level last loaded by loadOrganizationList, not from the
                    // root.
                    final List<OrganizationEntity> entityList = mModel.getOrganizationUser(currentNodeId);
                    getAllUser(entityList, allList);
                    ((Activity) mView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.selectAll(allList, isCheck);
                        }
                    });
                } catch (final Exception ex) {
                    ((Activity) mView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any failure, including the over-limit RuntimeException, reaches the
                            // user only as a toast of its message, and selectAll is not called.
                            ToastUtils.showShort(ex.getMessage());
                        }
                    });
                }
            }
        });

    }

    /**
     * Depth-first walk. People (node type "2") are collected, and any other node is expanded with
     * another getOrganizationUser call; null or empty child lists are skipped. The size check runs
     * at the end of every call, so the walk stops as soon as any sub-level finishes with more than
     * maxSelect people gathered.
     */
    private void getAllUser(List<OrganizationEntity> list, List<OrganizationEntity> userList) {
        for (OrganizationEntity entity : list) {
            if ("2".equals(entity.getNodeType())) {
                userList.add(entity);
            } else {
                List<OrganizationEntity> entityList = mModel.getOrganizationUser(entity.getNodeId());
                if (entityList == null || entityList.size() == 0) {
                    continue;
                }
                getAllUser(entityList, userList);
            }
        }
        if (userList.size() > maxSelect) {
            throw new RuntimeException("超出全选数量，无法全选");
        }
    }

    /**
     * 加载组织架构列表并渲染
     *
     * @param nodeId 用于请求的Id
     */
    public void loadOrganizationList(String nodeId) {
        // Records the level so that getAllUserList and the select-all it feeds start from it.
        this.currentNodeId = nodeId;
        loadDataUser(nodeId);
    }

    private void loadDataUser(String nodeId) {//加载用户
        Disposable disposable = mModel.getOrganizationList(nodeType, nodeId)
                .subscribe(new Consumer<List<OrganizationEntity>>() {
                    @Override
                    public void accept(List<OrganizationEntity> organizationEntityList) throws Exception {
                        if (organizationEntityList == null) {
                            return;
                        }
                        // The full list, people included, goes to the view unfiltered.
                        mView.onOrganizationList(organizationEntityList);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void loadDataDept(String nodeId) {
        Disposable disposable = mModel.getOrganizationList(nodeType, nodeId)
                .subscribe(new Consumer<List<OrganizationEntity>>() {
                    @Override
                    public void accept(List<OrganizationEntity> organizationEntityList) throws Exception {
                        if (organizationEntityList == null) {
                            return;
                        }

                        List<OrganizationEntity> tempList = new ArrayList<>();
                        for (OrganizationEntity organizationEntity : organizationEntityList)
                            if (!"2".equals(organizationEntity.getNodeType())) // filter out the "staff"
                                tempList.add(organizationEntity);

                        mView.onOrganizationList(tempList);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 初始化默认的导航列表数据
     */
    public void pushDefaultEntity() {
        final OrganizationEntity organizationEntity = new OrganizationEntity();
        organizationEntity.setNodeId(DEFAULT_SCOPE_NODE_ID);
        organizationEntity.setNodeName(DEFAULT_SCOPE_NODE_NAME);
        stack.push(organizationEntity);
    }

    /**
     * 点击导航栏所进行的逻辑
     */
    public void clickNavItem(OrganizationEntity entity) {
        if (entity == null) return;

        // Pops back to the clicked entry: with [root, A, B] on the stack, clicking A leaves [root,
        // A]; an entry that is not on the stack clears it entirely.
        while (!stack.empty() && !entity.equals(stack.peek())) {
            stack.pop();
        }
        refreshNav();
        // Goes through loadOrganizationList so currentNodeId follows the breadcrumb.
        loadOrganizationList(entity.getNodeId());


    }

    /**
     * 点击list所进行的逻辑
     */
    public void clickListItem(OrganizationEntity entity) {
        // Maps isSelect to a mode: "0" gives 1 (show) and "1" gives 2 (select). Any other value
        // keeps -1 and falls into the default branch, so it behaves like show.
        int mode = -1;
        switch (isSelect) {
            case "0":
                mode = 1;
                break;

            case "1":
                mode = 2;
        }

        switch (mode) {
            case 1:
            default:
                clickListItemShow(entity);
                break;/*显示逻辑*/
            case 2:
                clickListItemSelect(entity);
                break;/*勾选数据逻辑*/
        }

    }

    /* 显示逻辑 */
    private void clickListItemShow(OrganizationEntity entity) {
        if (entity == null) return;
        int type = -1;
        // Only node type "2" is treated as a person; "0", "1" and any other type all drill down
        // the same way.
        switch (entity.getNodeType()) {
            case "0":
                type = 1;
                break;

            case "1":
                type = 2;
                break;
            case "2":
                type = 3;
                break;
        }

        switch (type) {
            case 3:
                mView.startContactDetail(entity);
                break;
            default:
                // The entity is pushed right after the request starts, not after data arrives, so
                // the breadcrumb gains the level even if that level turns out to be empty.
                loadOrganizationList(entity.getNodeId());
                stack.push(entity);
                refreshNav();
                break;
        }
    }

    /* 勾选数据逻辑 */
    private void clickListItemSelect(OrganizationEntity entity) {
        if (entity == null) return;
        int type = -1;
        switch (entity.getNodeType()) {
            case "0":
                type = 1;
                break;

            case "1":
                type = 2;
                break;
            case "2":
                type = 3;
                break;
        }

        switch (type) {
            case 3:
                // Toggles the person in the shared selection; refreshSelect receives the updated
                // selection plus true after a removal and false after an addition.
                if (SelectDataUtil.isContain(entity)) {
                    SelectDataUtil.remove(entity);
                    mView.refreshSelect(SelectDataUtil.getUserSelects(), true);
                } else {
                    SelectDataUtil.add(entity);
                    mView.refreshSelect(SelectDataUtil.getUserSelects(), false);
                }
                break;

            default:
                loadOrganizationList(entity.getNodeId());
                stack.push(entity);
                refreshNav();
                break;
        }
    }


    /**
     * 刷新导航栏信息
     */
    private void refreshNav() {
        // Bottom-first iteration gives the breadcrumb in root-to-current order; the flag passed
        // below is true when at least one level lies above the root.
        Iterator<OrganizationEntity> iterator = stack.iterator();
        List<OrganizationEntity> data = new ArrayList<>();
        while (iterator.hasNext()) {
            data.add(iterator.next());
        }
        mView.refreshNav(data, stack.size() >= 2);
    }

    /**
     * 设置内容页的返回事件<br>
     * false :  内容页未返回至初始页面<br>
     * true  :  内容页已经返回至初始页面
     */
    public boolean backPressed() {

        // Requires a non-empty stack, since Stack.pop throws EmptyStackException otherwise.
        // Returns true once the bottom entry itself has been popped, telling the caller that the
        // first page has been left.
        stack.pop();
        if (stack.empty()) {
            return true;
        }
        OrganizationEntity entity = stack.peek();
        // Reloads the new top through loadOrganizationList, so currentNodeId is reset to that
        // level as well.
        loadOrganizationList(entity.getNodeId());
        refreshNav();
        return false;
    }
}
