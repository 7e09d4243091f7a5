/*
 * Builds the app-center screen from the model's streams and keeps the user's "usual" app
 * selection. Each app list load clears and refills mAppCategoryMap, which groups apps by category
 * name plus a special usual-apps entry, and fills appIds for the red-point request. The usual
 * selection is stored as a comma-joined id string in preferences; it defaults to the first twelve
 * sorted apps and drops ids no longer in the list. Later edits through switchAppCategory,
 * addUsualApp, removeUsualApp and onUsualSwipe work only on the map built by the last load, and
 * saveEditData writes the chosen order back to preferences.
 */
package com.calsalia.appcenter.mvp.presenter;

import android.support.annotation.NonNull;

import com.calsalia.appcenter.R;
import com.calsalia.appcenter.data.entity.AppMessageReq;
import com.calsalia.appcenter.entity.AppRedPointEntity;
import com.calsalia.appcenter.entity.AppSectionEntity;
import com.calsalia.appcenter.entity.BannerEntity;
import com.calsalia.appcenter.mvp.constract.AppCenterContract;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.databaselib.dao.AppCenterDao;
import com.calsalia.databaselib.table.AppEntity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppCenterPresenter extends BasePresenter<AppCenterContract.Model, AppCenterContract.View> {

    /**
     * These four strings serve both as visible header titles and as action labels, and
     * CATEGORY_TYPE_USUAL doubles as the map key for the usual-apps list.
     */
    public static final String ACTION_TYPE_EDIT = "编辑";
    public static final String ACTION_TYPE_SCORE = "应用评分";
    public static final String CATEGORY_TYPE_USUAL = "常用应用";
    public static final String CATEGORY_TYPE_OTHER = "其他应用";

    /**
     * 获取所有的app,按照名称进行分类存储
     */
    private final Map<String, List<AppEntity>> mAppCategoryMap = new HashMap<>();
    /**
     * 通过AppId（AppKey）获取红点信息
     */
    private String[] appIds;
    /**
     * Preference key holding usual app ids joined by commas, for example "a1,b2,c3", in the
     * preferences file named sp_name_app_center.
     */
    private static final String KEY_USUAL_APP_ID = "sp_key_usual_app_id";

    public AppCenterPresenter(AppCenterContract.Model model, AppCenterContract.View rootView) {
        super(model, rootView);
    }

    /**
     * 获取应用红点数据
     */
    public void getAppRedPoint() {
        // appIds is only set by a list load, so red points are skipped until one has succeeded.
        if (appIds == null || appIds.length == 0) {
            return;
        }
        AppMessageReq requestParam = new AppMessageReq();
        requestParam.setAppIds(appIds);
        Flowable<HttpResponseBody<List<AppRedPointEntity>>> flowable =
                mModel.getAppMessages(requestParam);
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<List<AppRedPointEntity>>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<List<AppRedPointEntity>> data) {
                List<AppRedPointEntity> appRedPointEntityList = data.getData();
                mView.refreshAppRedPoint(appRedPointEntityList);
            }
        },mView);
    }

    /**
     * 获取轮播图数据
     */
    public void getBannerList() {
        Flowable<HttpResponseBody<List<BannerEntity>>> flowable =
                mModel.getBannerList();
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<List<BannerEntity>>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<List<BannerEntity>> data) {
                List<BannerEntity> bannerEntityList = data.getData();
                mView.refreshBanner(bannerEntityList);
            }
        },mView);
    }

    /**
     * Rebuilds the same sectioned list as getAppList straight from the local table on the calling
     * thread, without a network call or red-point request. An empty table leaves the view
     * untouched.
     */
    public void refreshUiByCache() {
        List<AppEntity> cachedApps = AppCenterDao.getInstance().getAppList(UserInfoManager.getTokenBean().getLxAccount());
        if (cachedApps != null && cachedApps.size()>0) {
            HttpResponseBody<List<AppEntity>> httpResponseBody = new HttpResponseBody<>();
            httpResponseBody.setCode("0");
            httpResponseBody.setData(cachedApps);

            mAppCategoryMap.clear();
            List<AppSectionEntity> usualAppList = new ArrayList<>();
            List<AppSectionEntity> otherAppList = new ArrayList<>();

            List<AppEntity> data = httpResponseBody.getData();
            // Sized to the full list because handlerResponseData writes every app id into it,
            // usual ones included.
            appIds = new String[data.size()];
            // Sorting uses AppEntity's own ordering and decides which twelve apps become the
            // default usual set when none is saved.
            Collections.sort(data);
            handlerResponseData(usualAppList, otherAppList, data);

            List<AppSectionEntity> dstAppList = new ArrayList<>();
            // The final layout is: usual header, usual apps in saved order, other header, then the
            // remaining apps in sorted order.
            dstAppList.add(new AppSectionEntity(true, CATEGORY_TYPE_USUAL,ACTION_TYPE_EDIT));
            dstAppList.addAll(usualAppList);
            dstAppList.add(new AppSectionEntity(true, CATEGORY_TYPE_OTHER,ACTION_TYPE_SCORE));
            dstAppList.addAll(otherAppList);
            mView.refreshAppList(dstAppList);
        }
    }

    /**
     * 获取应用列表数据
     */
    public void getAppList(final boolean onlyCache) {
        Flowable<HttpResponseBody<List<AppEntity>>> flowable =
                mModel.getAppList(onlyCache);
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<List<AppEntity>>>(true) {
            // This can run twice when the model merges cache and network; each run clears the map
            // and rebuilds the whole list, so the later body wins.
            @Override
            public void onSuccess(HttpResponseBody<List<AppEntity>> data) {

                mAppCategoryMap.clear();
                List<AppSectionEntity> usualAppList = new ArrayList<>();
                List<AppSectionEntity> otherAppList = new ArrayList<>();

                List<AppEntity> appList = data.getData();
                appIds = new String[appList.size()];
                Collections.sort(appList);
                handlerResponseData(usualAppList, otherAppList, appList);

                List<AppSectionEntity> dstAppList = new ArrayList<>();
                dstAppList.add(new AppSectionEntity(true, CATEGORY_TYPE_USUAL,ACTION_TYPE_EDIT));
                dstAppList.addAll(usualAppList);
                dstAppList.add(new AppSectionEntity(true, CATEGORY_TYPE_OTHER,ACTION_TYPE_SCORE));
                dstAppList.addAll(otherAppList);
                mView.refreshAppList(dstAppList);

                // A cache-only load skips red points, so badges are requested only after a
                // network-backed list.
                if (!onlyCache) {
                    getAppRedPoint();
                }
            }

            @Override
            public void onFail(String message) {
                System.out.print("msaasge:"+message);
            }
        },mView);
    }

    /**
     * Splits the sorted appList into usualAppList and otherAppList and fills mAppCategoryMap and
     * appIds. Usual apps keep the stored id order, while the rest keep the sorted order.
     */
    private void handlerResponseData(List<AppSectionEntity> usualAppList, List<AppSectionEntity> otherAppList, List<AppEntity> appList) {
        List<String> usualAppIdFromSp = handlerUsualApp(appList);
        mAppCategoryMap.put(CATEGORY_TYPE_USUAL, new ArrayList<AppEntity>());

        List<String> usualIds = new ArrayList<>();
        for (String usualAppId : usualAppIdFromSp) {
            AppEntity compare = new AppEntity();
            compare.setAppId(usualAppId);
            // The probe carries only an app id, so the match depends on how AppEntity.equals
            // compares entries.
            int usualIndex = appList.indexOf(compare);
            if (usualIndex == -1) {// 应用已经下架
                continue;
            }
            usualIds.add(usualAppId);
            AppEntity appEntity = appList.get(usualIndex);
            AppSectionEntity sectionEntity = new AppSectionEntity(appEntity);

            dispatchCategory(appEntity, CATEGORY_TYPE_USUAL);
            sectionEntity.isUsual = true;
            usualAppList.add(sectionEntity);
            // Registers the usual app's category even when all its apps are usual, so getCategory
            // still offers that category.
            if (mAppCategoryMap.get(appEntity.getCategoryName()) == null) {
                mAppCategoryMap.put(appEntity.getCategoryName(), new ArrayList<AppEntity>());
            }
        }

        int index = 0;
        for (AppEntity entity : appList) {
            // Every app's id goes into appIds before the usual check, so the red-point request
            // covers all apps.
            appIds[index++] = entity.getAppId();
            AppSectionEntity appSectionEntity = new AppSectionEntity(entity);
            if (usualIds.contains(entity.getAppId())) {
                continue;
            }
            dispatchCategory(entity, entity.getCategoryName());
            appSectionEntity.isUsual = false;
            otherAppList.add(appSectionEntity);
        }

        // Saving only the ids that were found prunes removed apps from the stored selection; for
        // example, stored "a,x,b" with x gone becomes "a,b".
        saveUsualAppIdToSp(usualIds);
    }

    /**
     * Returns the stored ids, or, when none are stored, the ids of the first twelve apps of the
     * sorted list, which are saved right away. With 20 apps that is apps 0 to 11; with 5 apps it
     * is all 5.
     */
    @NonNull
    private List<String> handlerUsualApp(List<AppEntity> appList) {
        List<String> usualAppIdFromSp = getUsualAppIdFromSp();
        if (usualAppIdFromSp.size() == 0) {
            List<AppEntity> appEntities = appList.subList(0, appList.size() <= 12 ? appList.size() : 12);
            for (AppEntity entity : appEntities) {
                usualAppIdFromSp.add(entity.getAppId());
            }

            saveUsualAppIdToSp(usualAppIdFromSp);
        }
        return usualAppIdFromSp;
    }

    /**
     * Appends the app to the named category list, creating the list on first use.
     */
    private void dispatchCategory(AppEntity appEntity, String categoryName) {
        List<AppEntity> appEntities = mAppCategoryMap.get(categoryName);
        if (appEntities != null) {
            appEntities.add(appEntity);
        } else {
            appEntities = new ArrayList<>();
            appEntities.add(appEntity);
            mAppCategoryMap.put(categoryName, appEntities);
        }
    }



    private List<String> getUsualAppIdFromSp() {
        List<String> usualAppId = new ArrayList<>();
        String usualApp = SPUtil.getInstance("sp_name_app_center").getString(KEY_USUAL_APP_ID,"");
        // Parsing examples: "" gives an empty list, "a1" gives [a1], and "a1,b2" gives [a1, b2].
        // The result is a fresh ArrayList, so handlerUsualApp may add to it.
        if (usualApp.contains(",")) {
            String[] usualArray = usualApp.split(",");
            Collections.addAll(usualAppId, usualArray);
        } else if(usualApp.length() > 0){
            Collections.addAll(usualAppId, usualApp);
        }
        return usualAppId;
    }

    /**
     * Joins ids with commas and no trailing separator; for example, [a1, b2] becomes "a1,b2" and
     * an empty list becomes "".
     */
    private void saveUsualAppIdToSp(List<String> usualId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < usualId.size(); i++) {
            sb.append(usualId.get(i));
            if (i < usualId.size() - 1) {
                sb.append(",");
            }
        }
        SPUtil.getInstance("sp_name_app_center").put(KEY_USUAL_APP_ID, sb.toString());
    }

    /**
     * Lists the category names from the last load, except the usual key, followed by
     * CATEGORY_TYPE_OTHER as the entry for all categories. HashMap gives no fixed order for the
     * names, and before any load the result is just the other entry.
     */
    public List<String> getCategory() {
        List<String> categoryType = new ArrayList<>();
        try {

            Set<String> keySet = mAppCategoryMap.keySet();
            for (String category : keySet) {
                if (CATEGORY_TYPE_USUAL.equals(category)) {
                    continue;
                }
                categoryType.add(category);
            }
            categoryType.add(CATEGORY_TYPE_OTHER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryType;
    }

    /**
     * Always starts with the usual section in its current map order, so it needs a prior list load
     * to have put the usual entry into mAppCategoryMap.
     */
    public void switchAppCategory(String category) {

        List<AppSectionEntity> dstAppList = new ArrayList<>();
        dstAppList.add(new AppSectionEntity(true, CATEGORY_TYPE_USUAL,ACTION_TYPE_EDIT));
        List<AppEntity> usualAppList = mAppCategoryMap.get(CATEGORY_TYPE_USUAL);
        for (AppEntity appEntity : usualAppList) {
            AppSectionEntity appSectionEntity = new AppSectionEntity(appEntity);
            appSectionEntity.isUsual = true;
            dstAppList.add(appSectionEntity);
        }
        // The other choice shows every non-usual app from all categories, re-sorted as section
        // entities; any other name shows only that category.
        if (CATEGORY_TYPE_OTHER.equals(category)) {
            dstAppList.add(new AppSectionEntity(true, CATEGORY_TYPE_OTHER,ACTION_TYPE_SCORE));

            List<AppSectionEntity> appSectionEntityList = new ArrayList<>();


            Set<String> keySet = mAppCategoryMap.keySet();
            for (String s : keySet) {
                if (CATEGORY_TYPE_USUAL.equals(s)) {
                    continue;
                }

                List<AppEntity> categoryAppList = mAppCategoryMap.get(s);
                for (AppEntity appEntity : categoryAppList) {
                    AppSectionEntity appSectionEntity = new AppSectionEntity(appEntity);
                    appSectionEntity.isUsual = false;
                    appSectionEntityList.add(appSectionEntity);
                }
            }
            Collections.sort(appSectionEntityList);
            dstAppList.addAll(appSectionEntityList);
        }else {
            dstAppList.add(new AppSectionEntity(true,category, ACTION_TYPE_SCORE));
            List<AppEntity> appEntityList = mAppCategoryMap.get(category);
            if (appEntityList != null) {
                // This sorts the stored category list in place, so the map keeps the sorted order
                // afterwards.
                Collections.sort(appEntityList);
                for (AppEntity appEntity : appEntityList) {
                    AppSectionEntity appSectionEntity = new AppSectionEntity(appEntity);
                    appSectionEntity.isUsual = false;
                    dstAppList.add(appSectionEntity);
                }
            }
        }
        mView.refreshAppList(dstAppList);
    }


    public void addUsualApp(AppSectionEntity appSectionEntity) {
        AppEntity t = appSectionEntity.t;
        List<AppEntity> appEntityList = mAppCategoryMap.get(CATEGORY_TYPE_USUAL);
        // Twelve is the same cap used for the default usual set; at the limit only a toast is
        // shown and nothing changes.
        if (appEntityList.size() >= 12) {
            ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.ac_usual_more_tip));
            return;
        }
        appEntityList.add(t);
        String categoryName = t.getCategoryName();
        List<AppEntity> categoryAppList = mAppCategoryMap.get(categoryName);
        // Moving the app out of its category list keeps it from appearing in both sections. The
        // selection is not saved here but in saveEditData.
        categoryAppList.remove(t);

        switchAppCategory(CATEGORY_TYPE_OTHER);
    }


    public void removeUsualApp(AppSectionEntity appSectionEntity) {
        AppEntity t = appSectionEntity.t;
        List<AppEntity> appEntityList = mAppCategoryMap.get(CATEGORY_TYPE_USUAL);
        // At least one usual app must remain, so removing the last one only shows a toast.
        if (appEntityList.size() <= 1) {
            ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.ac_usual_least_tip));
            return;
        }
        appEntityList.remove(t);
        String categoryName = t.getCategoryName();
        List<AppEntity> categoryAppList = mAppCategoryMap.get(categoryName);
        // The app is appended to its category list, and the sort in switchAppCategory restores its
        // position on screen.
        categoryAppList.add(t);

        switchAppCategory(CATEGORY_TYPE_OTHER);
    }


    /**
     * Persists the ids of entries flagged usual in the order given, which becomes the usual order
     * on the next load.
     */
    public void saveEditData(List<AppSectionEntity> entities) {
        List<String> usualIds = new ArrayList<>();
        for (AppSectionEntity entity : entities) {
            if (entity.isUsual) {
                String appId = entity.t.getAppId();
                usualIds.add(appId);
            }
        }
        saveUsualAppIdToSp(usualIds);
    }

    /**
     * Replaces the usual list in the map with the flagged entries in their new on-screen order, so
     * later redraws keep that order. Nothing is saved until saveEditData.
     */
    public void onUsualSwipe(List<AppSectionEntity> targetEntityList) {
        List<AppEntity> appEntityList = new ArrayList<>();
        for (AppSectionEntity appSectionEntity : targetEntityList) {
            if (appSectionEntity.isUsual) {
                AppEntity t = appSectionEntity.t;
                appEntityList.add(t);
            }
        }
        mAppCategoryMap.put(CATEGORY_TYPE_USUAL,appEntityList);
    }
}
