/*
 * Defines the organization browser contract. The model loads the entries under a node, either as a
 * stream or synchronously. The view renders them, updates the navigation path, and handles
 * select-all, selection updates and opening a contact.
 */
package com.calsalia.contact.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.databaselib.table.OrganizationEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 组织结构处理
 */
public interface OrganizationContract {
    interface View extends IView {
        /**
         * 设置组织结构数据
         */
        void onOrganizationList(List<OrganizationEntity> list);

        void selectAll(List<OrganizationEntity> contacts, boolean add);

        /**
         * 刷新导航
         */
        void refreshNav(List<OrganizationEntity> parents, boolean add);

        /**
         * 刷新选中状态（需要通知外面的选人界面）
         *
         * @param contacts 最新的数据
         * @param add      true添加 false删除
         */
        void refreshSelect(List<OrganizationEntity> contacts, boolean add);

        /**
         * 进入联系人详情
         *
         * @param contact 当前联系人
         */
        void startContactDetail(OrganizationEntity contact);
    }

    interface Model extends IModel {
        /**
         * In OrganizationModel, nodeId "0" loads the top-level scope entries, and any other id
         * loads the entries whose parent is that node.
         */
        Flowable<List<OrganizationEntity>> getOrganizationList(String ownerAccount, String nodeId);

        /**
         * Unlike getOrganizationList, this returns directly on the caller's thread with no
         * Flowable or scheduler.
         */
        List<OrganizationEntity> getOrganizationUser(String nodeId);
    }
}
