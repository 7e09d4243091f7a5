package io.rongcloud.moment.kit;

import android.content.Context;

import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.kit.listener.OnClearMomentUpdateListener;
import io.rongcloud.moment.kit.listener.OnDeptSelectListener;
import io.rongcloud.moment.kit.listener.OnMomentClickListener;
import io.rongcloud.moment.lib.RongMomentClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The moments kit: holds what the app provides (user info, configuration context, department
 * choice, click handling) and the user infos already looked up.
 */
public class RongMomentKit {

    private static final RongMomentKit INSTANCE = new RongMomentKit();

    private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<>();
    private Context context;
    private String appKey;
    private ContextProvider contextProvider;
    private UserInfoProvider userInfoProvider;
    private OnClearMomentUpdateListener onClearMomentUpdateListener;
    private OnDeptSelectListener onDeptSelectListener;
    private OnMomentClickListener onMomentClickListener;

    /**
     * Gives the kit's screens a context in the app's configuration (language).
     */
    public interface ContextProvider {
        Context onCreateConfigurationContext(Context baseContext);
    }

    /**
     * Looks up a user's name and portrait; the answer may come later.
     */
    public interface UserInfoProvider {
        void getUserInfo(String userId, UserInfoCallback callback);

        interface UserInfoCallback {
            void getUserInfoCallback(UserInfo info);
        }
    }

    public static RongMomentKit getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public void setContextProvider(ContextProvider provider) {
        contextProvider = provider;
    }

    public void setUserInfoProvider(UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public void setOnClearMomentUpdateListener(OnClearMomentUpdateListener listener) {
        onClearMomentUpdateListener = listener;
    }

    public void setOnDeptSelectListener(OnDeptSelectListener listener) {
        onDeptSelectListener = listener;
    }

    public void setOnMomentClick(OnMomentClickListener listener) {
        onMomentClickListener = listener;
    }

    public OnMomentClickListener getOnMomentClickListener() {
        return onMomentClickListener;
    }

    /**
     * The context the kit's screens run in: the app's configuration when it provides one.
     */
    public Context getConfigurationContext(Context baseContext) {
        return contextProvider == null ? baseContext : contextProvider.onCreateConfigurationContext(baseContext);
    }

    public UserInfo getUserInfoFromCache(String userId) {
        return userId == null ? null : userInfoCache.get(userId);
    }

    /**
     * Answers from the cache at once, otherwise asks the app's provider and keeps its answer.
     */
    public void getUserInfo(String userId, final UserInfoProvider.UserInfoCallback callback) {
        UserInfo cached = getUserInfoFromCache(userId);
        if (cached != null) {
            callback.getUserInfoCallback(cached);
            return;
        }
        if (userInfoProvider == null) {
            return;
        }
        userInfoProvider.getUserInfo(userId, new UserInfoProvider.UserInfoCallback() {
            @Override
            public void getUserInfoCallback(UserInfo info) {
                if (info != null) {
                    userInfoCache.put(info.getUserId(), info);
                }
                callback.getUserInfoCallback(info);
            }
        });
    }

    /**
     * The user has logged in: the client works for this user and fetches the unread count.
     */
    public void loginSuccess(String userId) {
        RongMomentClient.getInstance().setCurrentUserId(userId);
        RongMomentClient.getInstance().notifyUnReadMessage();
    }

    /**
     * The user has logged out: nothing of theirs is kept and the new-moment notice goes.
     */
    public void logout() {
        RongMomentClient.getInstance().setCurrentUserId(null);
        userInfoCache.clear();
        if (onClearMomentUpdateListener != null) {
            onClearMomentUpdateListener.onClearMomentUpdate();
        }
    }
}
