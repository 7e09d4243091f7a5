/*
 * Downloads the organization directory page by page on the IntentService worker and stores it
 * through OrganizationDao. onHandleIntent reads the isRefresh extra, and requestContact builds a
 * page-1 request with an update-time filter. loadOrganization then fetches pages of 5000,
 * gathering converted rows in one list. When a page comes back shorter than 5000, the gathered
 * rows are written in one step and an "event_contact_refresh_organization_end" event is posted; a
 * full page instead makes onSuccess request the next page. Failures restart from page 1 while the
 * shared retry counter lasts.
 */
package com.calsalia.contact.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.contact.data.api.ContactNetService;
import com.calsalia.contact.data.api.HttpPostReqBody;
import com.calsalia.contact.data.entity.OrganizationResponseEntity;
import com.calsalia.contact.utils.EntityTableTransformUtil;
import com.calsalia.databaselib.dao.OrganizationDao;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.utils.EventBusUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class ContactIntentService extends IntentService {

    private final static String TAG = "ContactIntentService";
    private static final int page = 1;
    private static final int pageSize = 5000;

    /**
     * Shared by all requests of this service instance; each failure while it is above zero uses
     * one retry, and once it reaches zero the end event is posted without saving.
     */
    private int repeatCount = 5;

    /**
     * Set from each intent; the shorter overloads read it, while the three-argument ones carry
     * their own copy.
     */
    private boolean isRefresh = false;

    public ContactIntentService() {
        super("ContactIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            isRefresh = intent.getBooleanExtra("isRefresh", false);
        }
        requestContact();
    }

    private void requestContact() {
        requestContact(isRefresh);
    }

    private void requestContact(final boolean isRefresh) {
        HttpPostReqBody params = new HttpPostReqBody();
        params.setPage(page);
        params.setPageSize(pageSize);
        // Incremental mode sends the newest stored update time as the filter; refresh mode sends
        // an empty filter.
        if (!isRefresh) {
            String maxUpdateTime = OrganizationDao.getInstance().getMaxUpdateTime();
            params.setUpdateTime(maxUpdateTime);
        } else {
            params.setUpdateTime("");
        }

        LogUtil.e("First:" + System.currentTimeMillis() +"maxUpdateTime:"+params.getUpdateTime());
        // A new empty list per start means a retry after a failure drops any pages gathered before
        // it.
        loadOrganization(params, new ArrayList<>(), isRefresh);
    }

    private void loadOrganization(HttpPostReqBody httpPostReqBody, final List<OrganizationEntity> dataSource) {
        loadOrganization(httpPostReqBody, dataSource, isRefresh);
    }

    private void loadOrganization(HttpPostReqBody httpPostReqBody, final List<OrganizationEntity> dataSource, final boolean isRefresh) {
        LogUtil.e("开始网络:" + System.currentTimeMillis());
        RepositoryManager repositoryManager = RepositoryManager.getInstance();
        ContactNetService contactNetService = repositoryManager.obtainRetrofitService(ContactNetService.class);
        repositoryManager.httpRequest(contactNetService.getContactList(httpPostReqBody)
                        .doOnNext(new Consumer<HttpResponseBody<OrganizationResponseEntity>>() {
                            @Override
                            public void accept(HttpResponseBody<OrganizationResponseEntity> organizationResponseEntity) {
                                LogUtil.e("结束网络:" + System.currentTimeMillis());
                                // A missing body or list stops here without saving or posting the
                                // end event.
                                if (organizationResponseEntity == null || organizationResponseEntity.getData() == null ||
                                        organizationResponseEntity.getData().getList() == null) {
                                    return;
                                }
                                // Example: with pageSize 5000, pages of 5000 and 1200 rows give
                                // 6200 gathered rows, saved only when the 1200-row page arrives;
                                // an exactly full last page is saved once the following page comes
                                // back short or empty.
                                if (organizationResponseEntity.getData().getList().size() == httpPostReqBody.getPageSize()) {
                                    dataSource.addAll(EntityTableTransformUtil.organizationEntityToTable(organizationResponseEntity.getData().getList()));
                                } else {
                                    dataSource.addAll(EntityTableTransformUtil.organizationEntityToTable(organizationResponseEntity.getData().getList()));
                                    LogUtil.e("开始入库:" + System.currentTimeMillis() + "=====size:" + dataSource.size());
                                    // Refresh mode hands the rows to refreshOrganization,
                                    // incremental mode to addOrUpdateOrganization.
                                    if (isRefresh) {
                                        OrganizationDao.getInstance().refreshOrganization(dataSource);
                                    } else {
                                        OrganizationDao.getInstance().addOrUpdateOrganization(dataSource);
                                    }
                                    LogUtil.e("结束入库:" + System.currentTimeMillis());
                                    // Subscribers learn that saving finished; the same event also
                                    // follows the last failed retry.
                                    EventBusUtils.post(new EventContact("event_contact_refresh_organization_end"));
                                }
                            }
                        }), new DefaultSubscriber<HttpResponseBody<OrganizationResponseEntity>>(true) {
                    @Override
                    public void onSuccess(HttpResponseBody<OrganizationResponseEntity> organizationResponseEntity) {
                        if (organizationResponseEntity.getData() == null || organizationResponseEntity.getData().getList() == null) {
                            return;
                        }
                        LogUtil.e("onSuccess: " + organizationResponseEntity.getData().getList().size());
                        LogUtil.e("page: " + httpPostReqBody.getPage());
                        // Mirrors the check in doOnNext, which has already stored this page's
                        // rows; a full page moves the same request body to the next page and
                        // recurses with the same list.
                        if (organizationResponseEntity.getData().getList().size() == httpPostReqBody.getPageSize()) {
                            httpPostReqBody.setPage(httpPostReqBody.getPage() + 1);
                            loadOrganization(httpPostReqBody, dataSource, isRefresh);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                        LogUtil.e("message: " + message);
                        // The retry re-reads the stored update time in incremental mode and begins
                        // again at page 1.
                        if (repeatCount > 0) {
                            requestContact(isRefresh);
                            repeatCount--;
                        } else {
                            EventBusUtils.post(new EventContact("event_contact_refresh_organization_end"));
                        }
                    }

                }, null
        );
    }

}
