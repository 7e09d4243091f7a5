/*
 * Defines the contact search contract. The model returns organization entries matching a text,
 * capped by a count. The view shows the results, updates selection state for the enclosing picker,
 * and opens a contact's detail.
 */
package com.calsalia.contact.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.databaselib.table.OrganizationEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 搜索通讯录
 */
public interface ContactSearchContract {
    interface View extends IView {
        void onSearchResult(List<OrganizationEntity> list);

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
         * ContactSearchModel passes like and limit unchanged to the organization DAO's like query.
         */
        Flowable<List<OrganizationEntity>> searchContactList(String like, int limit);
    }
}
