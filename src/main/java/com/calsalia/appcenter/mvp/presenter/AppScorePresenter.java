/*
 * Feeds the app-scoring screen from the locally stored app list only, with no network call. The
 * read runs on the IO scheduler, and the result is grouped by category name on the main thread. It
 * is then flattened into a header row followed by that category's apps, for each category. The
 * subscription is added to mCompositeDisposable from the base presenter.
 */
package com.calsalia.appcenter.mvp.presenter;

import com.calsalia.appcenter.entity.AppSectionEntity;
import com.calsalia.appcenter.mvp.constract.AppCenterContract;
import com.calsalia.appcenter.mvp.constract.AppScoreContract;
import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.databaselib.table.AppEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AppScorePresenter extends BasePresenter<AppCenterContract.Model, AppScoreContract.View> {

    public AppScorePresenter(AppCenterContract.Model appCenterModel, AppScoreContract.View appScoreView) {
        super(appCenterModel, appScoreView);
    }


    public void loadAppList() {
        // With an empty local table, the cache-only stream completes without an item, so
        // refreshAppList is not called at all.
        Disposable disposable = mModel.getAppList(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResponseBody<List<AppEntity>>>() {
                    @Override
                    public void accept(HttpResponseBody<List<AppEntity>> listHttpResponseBody) throws Exception {
                        List<AppEntity> data = listHttpResponseBody.getData();
                        // Apps keep their table order inside each group, but HashMap iteration
                        // decides the order of the category sections.
                        final HashMap<String, ArrayList<AppEntity>> appsByCategory = new HashMap<>();
                        for (AppEntity appEntity : data) {
                            ArrayList<AppEntity> appEntityArrayList = appsByCategory.get(appEntity.getCategoryName());
                            if (appEntityArrayList == null) {
                                appEntityArrayList = new ArrayList<>();
                                appsByCategory.put(appEntity.getCategoryName(),appEntityArrayList);
                            }
                            appEntityArrayList.add(appEntity);
                        }

                        List<AppSectionEntity> result = new ArrayList<>();
                        Set<String> keySet = appsByCategory.keySet();
                        for (String category : keySet) {
                            // Headers here carry an empty action label, unlike the app-center
                            // headers.
                            result.add(new AppSectionEntity(true, category,""));
                            ArrayList<AppEntity> appEntityArrayList = appsByCategory.get(category);
                            for (AppEntity appEntity : appEntityArrayList) {
                                result.add(new AppSectionEntity(appEntity));
                            }
                        }
                        mView.refreshAppList(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only printed; the view receives no failure callback.
                        throwable.printStackTrace();
                    }
                });
        mCompositeDisposable.add(disposable);
    }
}
