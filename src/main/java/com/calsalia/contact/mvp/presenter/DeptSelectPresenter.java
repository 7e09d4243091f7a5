/*
 * Drives a department picker that walks an organisation tree one level at a time. The path from
 * the root is kept in a stack that backs a breadcrumb bar. Each level is fetched through the
 * model's getOrganizationList with the configured nodeType. Entries whose node type is "2" are
 * dropped, so only departments reach the view, and an empty result only shows a toast. List clicks
 * go down a level; breadcrumb clicks and back presses go up by popping the stack and reloading the
 * new top. pushDefaultEntity is expected to run first so the root entry with id "0" sits at the
 * bottom of the stack.
 */
package com.calsalia.contact.mvp.presenter;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.contact.mvp.contract.OrganizationContract;
import com.calsalia.databaselib.table.OrganizationEntity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 部门选择Presenter
 */
public class DeptSelectPresenter extends BasePresenter<OrganizationContract.Model, OrganizationContract.View> {
    private static final String DEFAULT_SCOPE_NODE_NAME = "通讯录";
    public final String DEFAULT_SCOPE_NODE_ID = "0";
    /**
     * Path from the root to the level on screen, bottom first; it drives both the breadcrumb bar
     * and where back and breadcrumb clicks return to.
     */
    private final Stack<OrganizationEntity> stack;
    private String nodeType = "";
    private String isSelect = "0";  //是否多选
    private String currentNodeId = "0";

    public DeptSelectPresenter(OrganizationContract.Model model, OrganizationContract.View rootView) {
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
     * 加载组织架构列表并渲染
     *
     * @param nodeId 用于请求的Id
     */
    public void loadOrganizationList(String nodeId, OrganizationEntity organizationEntity) {
        this.currentNodeId = nodeId;
        loadDataDept(nodeId, organizationEntity);
    }

    private void refreshOrganizationList(String nodeId) {
        this.currentNodeId = nodeId;
        refreshDataDept(nodeId);
    }

    /**
     * Used when descending. The entity is pushed only once the response holds at least one
     * department, so clicking a department that has none leaves the stack and the list as they
     * were and just shows a toast.
     */
    private void loadDataDept(String nodeId, OrganizationEntity organizationEntity) {
        Disposable disposable = mModel.getOrganizationList(nodeType, nodeId)
                .subscribe(new Consumer<List<OrganizationEntity>>() {
                    @Override
                    public void accept(List<OrganizationEntity> organizationEntityList) throws Exception {
                        if (organizationEntityList == null) {
                            return;
                        }
                        //过滤人员
                        List<OrganizationEntity> tempList = new ArrayList<>();
                        for (OrganizationEntity entity : organizationEntityList) {
                            // Only node type "2" entries are left out; everything else is kept,
                            // including a null type, since the constant-first equals returns false
                            // for null.
                            if (!"2".equals(entity.getNodeType()))
                                tempList.add(entity);
                        }

                        if (tempList.size() == 0) {
                            ToastUtils.showShort("没有子部门了~");
                        } else {
                            // contains compares with equals, so an entry already on the path is
                            // not pushed twice; a null organizationEntity loads the level without
                            // changing the path.
                            if (organizationEntity != null && !stack.contains(organizationEntity)) {
                                stack.push(organizationEntity);
                            }
                            refreshNav();
                            mView.onOrganizationList(tempList);
                        }
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Same request and filter as loadDataDept, but it never touches the stack; callers have
     * already trimmed the stack to the target level and refresh the breadcrumb themselves.
     */
    private void refreshDataDept(String nodeId) {
        Disposable disposable = mModel.getOrganizationList(nodeType, nodeId)
                .subscribe(new Consumer<List<OrganizationEntity>>() {
                    @Override
                    public void accept(List<OrganizationEntity> organizationEntityList) throws Exception {
                        if (organizationEntityList == null) {
                            return;
                        }
                        List<OrganizationEntity> tempList = new ArrayList<>();
                        for (OrganizationEntity organizationEntity : organizationEntityList)
                            if (!"2".equals(organizationEntity.getNodeType()))
                                tempList.add(organizationEntity);

                        if (tempList.size() == 0) {
                            ToastUtils.showShort("没有子部门了~");
                        } else {
                            mView.onOrganizationList(tempList);
                        }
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

        // Pops until the clicked entry is on top, comparing with equals. Example: with [root, A,
        // B] on the stack, clicking A pops B and leaves [root, A]; an entity that is not on the
        // stack empties it completely.
        while (!stack.empty() && !entity.equals(stack.peek())) {
            stack.pop();
        }
        refreshNav();
        refreshOrganizationList(entity.getNodeId());


    }

    /**
     * 点击list所进行的逻辑
     */
    public void clickListItem(OrganizationEntity entity) {
        if (entity == null) return;
        loadOrganizationList(entity.getNodeId(), entity);
    }


    /**
     * 刷新导航栏信息
     */
    private void refreshNav() {
        // Stack's iterator walks from the bottom, so the list runs root first, in breadcrumb
        // order.
        Iterator<OrganizationEntity> iterator = stack.iterator();
        List<OrganizationEntity> data = new ArrayList<>();
        while (iterator.hasNext()) {
            data.add(iterator.next());
        }
        // The flag is true only when at least one level lies above the bottom entry.
        mView.refreshNav(data, stack.size() >= 2);
    }

    /**
     * 设置内容页的返回事件<br>
     * false :  内容页未返回至初始页面<br>
     * true  :  内容页已经返回至初始页面
     */
    public boolean backPressed() {

        // Drops the current level. The stack must hold at least one entry, or Stack.pop throws
        // EmptyStackException; once the root itself has been popped, true is returned and nothing
        // is reloaded.
        stack.pop();
        if (stack.empty()) {
            return true;
        }
        // Otherwise the new top is reloaded without pushing anything, and the breadcrumb is
        // redrawn from the shortened stack.
        OrganizationEntity entity = stack.peek();
        refreshOrganizationList(entity.getNodeId());
        refreshNav();
        return false;
    }
}
