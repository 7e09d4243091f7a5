/*
 * Defines the contact detail contract. The model loads a contact locally or from the server and
 * adds or removes a favorite link. The view shows the contact, reports a phone number by type, and
 * reflects the favorite state.
 */
package com.calsalia.contact.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.contact.data.entity.ContactDetailResponseEntity;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

/**
 * 联系人详情
 */
public interface ContactDetailContract {
    interface View extends IView {
        /**
         * 获取这个联系人电话
         */
        String getRealPhone(String type);

        /**
         * 设置联系人数据到UI
         * @param contact 联系人
         */
        void onContactDetail(ContactEntity contact);

        /**
         * 改变喜欢状态
         * @param contact 联系人
         * @param isFavorite 是否喜欢
         */
        void onChangeFavorite(ContactEntity contact, boolean isFavorite);
    }

    interface Model extends IModel {
        /**
         * ContactDetailModel's implementation emits nothing when the account is not stored
         * locally, so the view gets no onContactDetail call in that case.
         */
        Flowable<ContactEntity> getContactDetail(String lxAccount);

        Flowable<HttpResponseBody<ContactDetailResponseEntity>> getContactDetailNet(String lxAccount);

        /**
         * Both favorite calls take the account being linked, not the owner's account.
         */
        Flowable<HttpResponseBody<ContactEntity>> addFavorite(String linkedLxAccount);

        Flowable<HttpResponseBody<ContactEntity>> delFavorite(String linkedLxAccount);
    }
}
