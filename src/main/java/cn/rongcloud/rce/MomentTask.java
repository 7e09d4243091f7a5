/*
 * Connects the moment kit and client to the app's task framework. When the dispatcher calls
 * onInit, it sets up the kit with the app key and server address from FeatureConfigManager. It
 * also registers providers and listeners that answer the kit's requests with data from UserTask,
 * ThemeTask and CompanyTask. Kit and client events are reposted on the EventBus, so other screens
 * can react without depending on the moment SDK. Login, logout and feature-config refresh keep the
 * kit's user and server in step, and the two start methods open moment screens through an
 * ACTION_VIEW deep link.
 */
package cn.rongcloud.rce;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskDispatcher;
import cn.rongcloud.rce.lib.ThemeTask;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.forward.ForwardActivity;
import cn.rongcloud.rce.ui.forward.ForwardConst;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.listener.OnClearMomentUpdateListener;
import io.rongcloud.moment.kit.listener.OnDeptSelectListener;
import io.rongcloud.moment.kit.listener.OnMomentClickListener;
import io.rongcloud.moment.lib.IUpdateMomentObserver;
import io.rongcloud.moment.lib.IUploadFileCallback;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.CommentBean;
import io.rongcloud.moment.lib.net.callback.MomentCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MomentTask extends ITask {

    /**
     * Holder idiom: the JVM initializes SingleTonHolder on the first call here, so the one
     * instance is created lazily and thread-safely without explicit locking.
     */
    public static MomentTask getInstance() {
        return MomentTask.SingleTonHolder.sInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the task.
     */
    private MomentTask() {

    }

    private static class SingleTonHolder {
        private static MomentTask sInstance = new MomentTask();
    }

    @Override
    public void onInit(Context context, TaskDispatcher taskDispatcher) {
        super.onInit(context, taskDispatcher);
        RongMomentKit.getInstance().init(context, FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());  //初始化朋友圈
        // Moment screens get their Context from the same RongConfigurationManager that
        // RceApp.attachBaseContext uses, so they share the app's configuration.
        RongMomentKit.getInstance().setContextProvider(new RongMomentKit.ContextProvider() {
            @Override
            public Context onCreateConfigurationContext(Context baseContext) {
                return RongConfigurationManager.getInstance().getConfigurationContext(baseContext);
            }
        });
        // This is the initial server address from the cached feature config;
        // onRefreshFeatureConfig replaces it whenever the config is refreshed.
        RongMomentClient.getInstance().setMomentServer(FeatureConfigManager.getInstance().getMomentUrl());
        // 设置用户信息提供者
        RongMomentKit.getInstance().setUserInfoProvider(new RongMomentKit.UserInfoProvider() {
            @Override
            public void getUserInfo(String userId, RongMomentKit.UserInfoProvider.UserInfoCallback callback) {
                // An empty id throws instead of answering. If the own staff info is not cached yet
                // (before login), the method logs and returns without invoking the callback, so
                // the kit gets no answer for that request.
                if (TextUtils.isEmpty(userId)) throw new RuntimeException("userId can't be null");
                if (CacheTask.getInstance().getMyStaffInfo() == null) {
                    RceLog.e(TAG, "moment module got something wrong, need UserInfo before app login");
                    return;
                }
                UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        // The avatar URI comes from the default portrait generator, and a
                        // non-empty alias wins over the name. For example, name A with alias B
                        // shows B, while name A with an empty alias shows A.
                        Uri uri = Uri.parse(DefaultPortraitGenerate.
                                generateDefaultAvatar(staffInfo));
                        String name = staffInfo.getName();
                        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
                            name = staffInfo.getAlias();
                        }
                        UserInfo userInfo = new UserInfo(userId, name, uri);
                        callback.getUserInfoCallback(userInfo);
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                        // Only NOT_PERMITTED from the normal lookup triggers a direct server fetch
                        // for this single id. Any other error answers at once with a placeholder
                        // that uses the id as the name and an empty URI.
                        if (rceErrorCode == RceErrorCode.NOT_PERMITTED) {
                            UserTask.getInstance().getBatchStaffInfoFromServer(Collections.singletonList(userId), new SimpleResultCallback<List<StaffInfo>>() {
                                @Override
                                public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                                    // A null or empty server list falls back to the same id-only
                                    // placeholder. Once this branch runs, the kit therefore always
                                    // receives exactly one answer, whether the fetch succeeds,
                                    // returns nothing or fails.
                                    if (staffInfos != null && staffInfos.size() > 0) {
                                        StaffInfo staffInfo = staffInfos.get(0);
                                        Uri uri = Uri.parse(DefaultPortraitGenerate.
                                                generateDefaultAvatar(staffInfo));
                                        String name = staffInfo.getName();
                                        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
                                            name = staffInfo.getAlias();
                                        }
                                        UserInfo userInfo = new UserInfo(userId, name, uri);
                                        callback.getUserInfoCallback(userInfo);
                                    } else {
                                        callback.getUserInfoCallback(new UserInfo(userId, userId, Uri.EMPTY));
                                    }
                                }

                                @Override
                                public void onFailOnUiThread(RceErrorCode errorCode) {
                                    callback.getUserInfoCallback(new UserInfo(userId, userId, Uri.EMPTY));
                                }
                            });
                        } else {
                            callback.getUserInfoCallback(new UserInfo(userId, userId, Uri.EMPTY));
                        }
                    }
                });
            }
        });
        RongMomentKit.getInstance().setOnClearMomentUpdateListener(new OnClearMomentUpdateListener() {
            @Override
            public void onClearMomentUpdate() {
                // The clear notice is turned into an app event, so listeners such as badge or tab
                // indicators need only the EventBus.
                EventBus.getDefault().post(new Event.ClearMomentUpdateEvent());
            }
        });
        RongMomentClient.getInstance().addMomentUpdateObserver(new IUpdateMomentObserver() {
            @Override
            public void onMomentUpdate(String pbMomentList) {
                // The update payload string is forwarded unchanged; subscribers to
                // MomentUpdateEvent must parse it themselves.
                EventBus.getDefault().post(new Event.MomentUpdateEvent(pbMomentList));
            }

            @Override
            public void onUnReadMsgCountChanged(String time, int count) {
                // Both the time and the count are passed through as received from the client.
                EventBus.getDefault().post(new Event.UnReadMsgCountChangedEvent(time, count));
            }

            @Override
            public void onCommendsUpdate(CommentBean commentBean) {
                // App 可以监听此方法，拿到更新后的 comment
            }
        });

        RongMomentClient.getInstance().setUploadFileCallback(new IUploadFileCallback() {
            @Override
            public String uploadFile(File file) {
                final CountDownLatch latch = new CountDownLatch(1);
                // A local holder class is needed because the anonymous callback can only capture
                // effectively final locals. A mutable field is the way to carry the URL back out
                // to this method.
                class Result<T> {
                    T value;
                }
                final Result<String> result = new Result<>();
                ThemeTask.getInstance().uploadFile(file, new SimpleResultCallback<String>() {
                    @Override
                    public void onSuccessOnUiThread(String url) {
                        result.value = url;
                        latch.countDown();
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                        // The failure path must still count down, or await would block forever.
                        // The value stays null in this case.
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The result is null when the upload failed or the wait was interrupted; otherwise
                // it is the URL delivered by the success callback.
                return result.value;
            }
        });
        RongMomentKit.getInstance().setOnDeptSelectListener(new OnDeptSelectListener() {
            @Override
            public void getDeptList(final MomentCallback<List<String>> callback) {
                // Answers the kit's department request from the local database. The loop keeps
                // only the first company whose parent id is empty and then stops, so the list
                // holds zero or one id. For example, roots X (empty parent) and Y (empty parent)
                // yield just X.
                CompanyTask.getInstance().getAllRootCompaniesFromDb(new SimpleResultCallback<List<CompanyInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<CompanyInfo> companyInfos) {
                        List<String> deptList = new ArrayList<>();
                        for (CompanyInfo companyInfo : companyInfos) {
                            if (TextUtils.isEmpty(companyInfo.getParentId())) {
                                deptList.add(companyInfo.getId());
                                break;
                            }
                        }
                        callback.onSuccess(deptList);
                    }
                });
            }
        });
        RongMomentKit.getInstance().setOnMomentClick(new OnMomentClickListener() {
            //单击跳转个人详情页面
            @Override
            public void onClick(View v, String userId) {
                JumpRContactDetailUtils.JumpRContactDetail(userId);
            }

            @Override
            public void onForwardClick(View view, Uri imageUrl) {
                ImageMessage imageMessage = ImageMessage.obtain();
                imageMessage.setLocalUri(imageUrl);
                Message message = Message.obtain(null, Conversation.ConversationType.PRIVATE, imageMessage);
                Intent intent = new Intent(context, ForwardActivity.class);
                intent.putExtra(ForwardConst.SINGLE_FORWARD, true);
                intent.putExtra(ForwardConst.FORWARD_MESSAGE, message);
                intent.putExtra(ForwardConst.IS_FROM_MOMENT, true);
                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public void onLoginSuccess(String currentUserId, StaffInfo myStaffInfo) {
        super.onLoginSuccess(currentUserId, myStaffInfo);
        // The kit is keyed by the user id taken from the staff info, not by the currentUserId
        // argument.
        RongMomentKit.getInstance().loginSuccess(myStaffInfo.getUserId());
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        // This clears the kit's user state after the base task has handled logout.
        RongMomentKit.getInstance().logout();
    }

    @Override
    public void onLoginFail(RceErrorCode code, LoginInfo loginInfo) {
        // There is no moment-specific handling for login failure, connection success or connection
        // failure; these overrides only delegate to the base task.
        super.onLoginFail(code, loginInfo);
    }


    @Override
    public void onConnectSuccess(String currentUserId) {
        super.onConnectSuccess(currentUserId);
    }

    @Override
    public void onConnectFail(RongIMClient.ErrorCode rongErrorCode) {
        super.onConnectFail(rongErrorCode);
    }

    @Override
    protected void onRefreshFeatureConfig(ConfigInfo configInfo) {
        // Unlike onInit, this reads the address from the ConfigInfo passed in rather than from
        // FeatureConfigManager, and it does not call the base method.
        RongMomentClient.getInstance().setMomentServer(configInfo.getFeatures().getMoment().getServerAddress());
    }

    /**
     * 跳转到朋友圈的方法
     *
     * @param v    View
     * @param callback 回调是否成功跳转
     */
    public void startPublicMomentActivity(View v, SimpleResultCallback<Boolean> callback) {
        // The link uses scheme rong, an authority of the package name plus ".rongcloud.moment",
        // and the path moment/public. The watermark feature flag is added as the string "true" or
        // "false", along with the cached user's mobile number. Putting the package name in the
        // authority ties the link to this app's intent filter.
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("rong")
                .authority(v.getContext().getPackageName() + ".rongcloud.moment")
                .appendPath("moment")
                .appendPath("public")
                .appendQueryParameter("is_moment_open_water_mark", String.valueOf(FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)))
                .appendQueryParameter("user_mobile_phone_num",CacheTask.getInstance().getMyStaffInfo().getMobile());
        String url = builder.build().toString();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // 确认是否有对应的 Activity
        if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
            v.getContext().startActivity(intent);
            if (callback != null) {
                callback.onSuccess(true);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(false);
            }
            RceLog.d(TAG, "Intent Url, " + url + ", cannot be resolved.");
        }
    }

    /**
     * 跳转到指定用户的朋友圈
     *  @param v          View
     * @param targetId   对方的id
     * @param callback 回调是否成功跳转
     */
    public void startPrivateMomentActivity(View v, String targetId, SimpleResultCallback<Boolean> callback) {
        // This builds the same link as the public variant, but with the path moment/private and
        // the target user's id added under the Const.USER_ID key before the other parameters.
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("rong")
                .authority(v.getContext().getPackageName() + ".rongcloud.moment")
                .appendPath("moment")
                .appendPath("private")
                .appendQueryParameter(Const.USER_ID, targetId)
                .appendQueryParameter("is_moment_open_water_mark", String.valueOf(FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)))
                .appendQueryParameter("user_mobile_phone_num",CacheTask.getInstance().getMyStaffInfo().getMobile());
        String url = builder.build().toString();
        // The full URL is logged before resolution, so it shows up in debug logs whether or not an
        // activity matches.
        RceLog.d(TAG, "Intent Url is " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // 确认是否有对应的 Activity
        if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
            v.getContext().startActivity(intent);
            if (callback != null) {
                callback.onSuccess(true);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(false);
            }
            RceLog.d(TAG, "Intent Url, " + url + ", cannot be resolved.");
        }
    }

    public void notifyUnReadMessage() {
        // Asks the moment client to re-report unread counts; the result arrives through the
        // observer registered in onInit as an UnReadMsgCountChangedEvent.
        RongMomentClient.getInstance().notifyUnReadMessage();
    }

    public boolean isEnable() {
        // Reads the CONFIG_MOMENT feature flag, so the answer follows the current feature config
        // rather than anything stored in this task.
        return FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_MOMENT);
    }


}
