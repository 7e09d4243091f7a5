/*
 * Backs contact search. Keyword results from the model go to the view. A tapped result either
 * opens its detail or toggles it in the shared SelectDataUtil selection, depending on the mode set
 * through setIsSelect. The mode defaults to "0", so detail opening is used until setIsSelect says
 * otherwise.
 */
package com.calsalia.contact.mvp.presenter;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.contact.mvp.contract.ContactSearchContract;
import com.calsalia.contact.utils.SelectDataUtil;
import com.calsalia.databaselib.table.OrganizationEntity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ContactSearchPresenter extends BasePresenter<ContactSearchContract.Model, ContactSearchContract.View> {


    //判断跳转
    private String isSelect = "0";

    public ContactSearchPresenter(ContactSearchContract.Model model, ContactSearchContract.View rootView) {
        super(model, rootView);
    }


    /**
     * 设置模块参数
     *
     * @param isSelect 不为空  是否需要支持选择
     */
    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }


    /**
     * 搜索联系人
     */
    public void searchContactList(String keyword, int limit) {
        // The model returns up to limit matching entities for the keyword. Null lists are dropped
        // and errors are only printed.
        Disposable disposable = mModel
                .searchContactList(keyword, limit)
                .subscribe(new Consumer<List<OrganizationEntity>>() {
                    @Override
                    public void accept(List<OrganizationEntity> departmentUserBeans) throws Exception {
                        if (departmentUserBeans != null) {
                            mView.onSearchResult(departmentUserBeans);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        mCompositeDisposable.add(disposable);
    }




    public void clickItem(OrganizationEntity lxUserEntity) {
        //"0" 展示联系人，"1" 选择联系人
        int typeCode;
        // Maps the mode string to a code: "0" gives 1 (show), "1" gives 2 (select), and anything
        // else gives -1. Only code 2 selects, so an unknown mode such as "2" falls back to opening
        // the detail like "0".
        switch (isSelect) {
            case "0":
                typeCode = 1;
                break;
            case "1":
                typeCode = 2;
                break;
            default:
                typeCode = -1;
                break;
        }
        if (typeCode != 2) {
            clickItemIsShow(lxUserEntity);
        } else {
            clickItemIsSelect(lxUserEntity);
        }

    }

    private void clickItemIsShow(OrganizationEntity lxUserEntity) {
        mView.startContactDetail(lxUserEntity);
    }

    /**
     * Toggles membership. A contained entity is removed and refreshSelect gets true; otherwise it
     * is added and refreshSelect gets false. The full current selection is passed each time.
     */
    private void clickItemIsSelect(OrganizationEntity lxUserEntity) {
        //判断是否包含
        if (SelectDataUtil.isContain(lxUserEntity)) {
            //包含，删除之前
            SelectDataUtil.remove(lxUserEntity);
            mView.refreshSelect(SelectDataUtil.getUserSelects(), true);
        } else {
            //添加信息
            SelectDataUtil.add(lxUserEntity);
            mView.refreshSelect(SelectDataUtil.getUserSelects(), false);
        }
    }
}
