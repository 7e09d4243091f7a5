/*
 * Builds the "me" tab: it shows the current user's portrait and name, wires the profile, settings,
 * about, wallet and moment rows to their screens, and keeps a moment unread badge and an update
 * dot in step with outside events. onCreate registers with the EventBus and onCreateView registers
 * as a staff-change observer; onDestroy undoes both, so events and staff changes reach this
 * fragment only between those calls. The update check and the moment handlers report to an
 * optional RemindVersionCallback set through setNotificationVersionListener, and each report is
 * skipped while it is null. The update result is kept in versionInfo and updateUrl and handed to
 * the about screen on click.
 */
package cn.rongcloud.rce.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.MomentTask;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.pin.PinEvent;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.update.RemindVersionCallback;
import cn.rongcloud.rce.update.UpdateApp;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MeFragment extends Fragment implements View.OnClickListener, UserTask.StaffChangedObserver {
    /**
     * Built once in the static block and combined with each instance in onCreate to form the join
     * point handed to AppAspect.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint = null;
    private static final String TAG = MeFragment.class.getSimpleName();
    /**
     * Ties the profile screen's result back to onActivityResult; results with any other request
     * code are ignored there.
     */
    private static final int SET_INFO_REQUEST_CODE = 40;
    private AsyncImageView portraitImageView;
    private TextView nameTextView;
    private ImageView aboutRed;
    /**
     * Last result of the update check; null until a check succeeds, and passed to AboutActivity as
     * it stands.
     */
    private AppVersionInfo versionInfo;
    private RemindVersionCallback remindCallback;
    /**
     * Download link, set only when the check reports a non-forced upgrade while a remind callback
     * is present; otherwise it stays null.
     */
    private String updateUrl;
    private TextView tvMomentRemind;
    /**
     * Last unread moment count, reused when MomentUpdateEvent or ClearMomentUpdateEvent notify the
     * remind callback; it is 0 until the first count event arrives.
     */
    private int remindCount;
    private AsyncImageView imgMomentPortrait;
    private View viewRemind;

    static {
        // Runs once when the class loads, so onCreateJoinPoint is set before any instance's
        // onCreate.
        initJoinPoints();
    }

    // Static join point describing onCreate for the app aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("MeFragment.java", MeFragment.class);
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "cn.rongcloud.rce.ui.me.MeFragment", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 67);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        // The aspect is called ahead of super.onCreate, with this fragment as both the executing
        // object and the target.
        AppAspect.aspectOf().onFragmentOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; the onEventMainThread handlers below receive
        // moment events only in between.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_me, container, false);
        portraitImageView = (AsyncImageView) view.findViewById(R.id.img_user_portrait);
        nameTextView = (TextView) view.findViewById(R.id.tv_user_name);
        view.findViewById(R.id.ll_set_user_info).setOnClickListener(this);
        View settingItem = view.findViewById(R.id.liv_me_setting);
        settingItem.setOnClickListener(this);
        aboutRed = (ImageView) view.findViewById(R.id.rce_about_red);
        RelativeLayout aboutItem = (RelativeLayout) view.findViewById(R.id.rce_about_item);
        aboutItem.setOnClickListener(this);

        View publicMoment = view.findViewById(R.id.liv_all_moment);
        View privateMoment = view.findViewById(R.id.liv_me_moment);
        tvMomentRemind = (TextView) view.findViewById(R.id.tv_moment_remind);
        imgMomentPortrait = (AsyncImageView) view.findViewById(R.id.img_moment_portrait);
        viewRemind = (View) view.findViewById(R.id.view_moment_remind);
        // The moment rows get listeners and become visible only when moments are enabled, and only
        // then is the unread state requested.
        if (MomentTask.getInstance().isEnable()) {
            publicMoment.setOnClickListener(this);
            publicMoment.setVisibility(View.VISIBLE);
            privateMoment.setOnClickListener(this);
            privateMoment.setVisibility(View.VISIBLE);
            MomentTask.getInstance().notifyUnReadMessage();
        }
        View myWallet = view.findViewById(R.id.liv_my_wallet);
        // The wallet row needs both the red-packet feature flag and a loadable wallet client
        // class; if either is missing, the row and its divider are hidden.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REDPACKET)) {
            myWallet.setVisibility(View.GONE);
            view.findViewById(R.id.div_wallet).setVisibility(View.GONE);
        } else {
            myWallet.setVisibility(View.VISIBLE);
            try {
                // Only loadability is tested here; the class is not kept, and onClick looks it up
                // again.
                Class.forName("com.jrmf360.rylib.JrmfClient");
            } catch (Exception e) {
                myWallet.setVisibility(View.GONE);
                view.findViewById(R.id.div_wallet).setVisibility(View.GONE);
            }
            myWallet.setOnClickListener(this);
        }
        // Cached info fills the header at once with the plain name, while onChanged prefers the
        // alias; without cached info the header keeps the layout's defaults.
        StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
        if (staffInfo != null) {
            updatePortraitImage(staffInfo);
            nameTextView.setText(staffInfo.getName());
        }
        UserTask.getInstance().addStaffChangedObserverObserver(this);
        // The update check runs on every view creation, not once per fragment.
        UpdateApp.checkUpdate(getActivity(), new Callback<AppVersionInfo>() {
            @Override
            public void onSuccess(AppVersionInfo value) {
                versionInfo = value;
                // Only a non-forced upgrade (forceUpgrade 0) with a remind callback set lights the
                // about dot and records the URL; any other case just stores versionInfo.
                if (versionInfo.getForceUpgrade() == 0) {
                    if (remindCallback != null) {
                        remindCallback.onChanged();
                        aboutRed.setVisibility(View.VISIBLE);
                        updateUrl = versionInfo.getDownloadUrl();
                    }
                }
            }

            // Failures leave versionInfo, updateUrl and the dot unchanged.
            @Override
            public void onFail(RceErrorCode e) {

            }
        });
        return view;
    }

    /**
     * Refreshes the header from changed staff info, preferring a non-empty alias over the name,
     * then pushes the same id, name and portrait into the IM kit's user info cache.
     */
    @Override
    public void onChanged(StaffInfo staffInfo) {
        updatePortraitImage(staffInfo);
        String name = staffInfo.getName();
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            name = staffInfo.getAlias();
        }
        nameTextView.setText(name);
        UserInfo userInfo = new UserInfo(staffInfo.getUserId(), name, Uri.parse(staffInfo.getPortraitUrl()));
        IMTask.IMKitApi.refreshUserInfoCache(userInfo);
    }

    @Override
    public void onClick(View v) {
        // Visitors get the visitor profile screen; everyone else, including when no cached info
        // exists, gets the staff profile screen, whose result returns to onActivityResult.
        if (v.getId() == R.id.ll_set_user_info) {
            StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
            Intent intent;
            if (staffInfo != null && staffInfo.getUserType() == UserType.VISITOR) {
                intent = new Intent(getActivity(), SetMyVisitorProfileActivity.class);
            } else {
                intent = new Intent(getActivity(), SetMyStaffProfileActivity.class);
            }
            startActivityForResult(intent, SET_INFO_REQUEST_CODE);
        } else if (v.getId() == R.id.liv_all_moment) {//公共消息

            // The callback hides the moment portrait and remind dot on the UI thread, only when
            // the result is true.
            MomentTask.getInstance().startPublicMomentActivity(v, new SimpleResultCallback<Boolean>() {
                @Override
                public void onSuccessOnUiThread(Boolean value) {
                    if (value) {
                        imgMomentPortrait.setVisibility(View.GONE);
                        viewRemind.setVisibility(View.GONE);
                    }
                }
            });

        } else if (v.getId() == R.id.liv_my_wallet) {
            try {
                // The wallet class is reached by reflection and intentWallet is called with the
                // host activity; any lookup or invocation failure is only logged.
                Class<?> jrmfClient = Class.forName("com.jrmf360.rylib.JrmfClient");
                Method intentWallet = jrmfClient.getMethod("intentWallet", Activity.class);
                intentWallet.invoke(jrmfClient, getActivity());
            } catch (Exception e) {
                RLog.e(TAG, "onClick liv_my_wallet Exception:", e);
            }

        } else if (v.getId() == R.id.liv_me_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (v.getId() == R.id.rce_about_item) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            // Both extras are null when no non-forced update has been found.
            intent.putExtra("app_download_url", updateUrl);
            intent.putExtra("app_download_version_info", versionInfo);
            startActivity(intent);
        } else if (v.getId() == R.id.liv_me_moment) {//私有消息
            // Opens the current user's own moments with no result callback.
            MomentTask.getInstance().startPrivateMomentActivity(v, RongIMClient.getInstance().getCurrentUserId(), null);
        }
    }

    //朋友圈
    public void onEventMainThread(Event.MomentUpdateEvent event) {
        // A new moment triggers a lookup of its creator; once found, the creator's default avatar
        // and the remind dot are shown and the callback hears of unread content with the last
        // stored count.
        String userId = event.getCreatorId();
        UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo value) {
                Uri uri = Uri.parse(DefaultPortraitGenerate.generateDefaultAvatar(value));
                imgMomentPortrait.setVisibility(View.VISIBLE);
                viewRemind.setVisibility(View.VISIBLE);
                imgMomentPortrait.setAvatar(uri);
                if (remindCallback != null) {
                    remindCallback.onMomentUnReadMessage(true, remindCount);
                }
            }
        });

    }

    //朋友圈未读消息数
    public void onEventMainThread(Event.UnReadMsgCountChangedEvent event) {
        event.getCreatorId();
        // The raw count is stored before any branch, so the callback and later moment events see
        // the unbounded value.
        int count = event.getCount();
        remindCount = count;
        // Ranges pick the badge: 0 or less hides it; 1 to 99 shows the number at normal width; 100
        // to 999 shows the rce_message_unread_count_99 text at the wider width; above 999 shows
        // rce_no_read_message at normal width. For example 150 gives the 99 text at the
        // rce_dimen_size_24 width.
        if (count <= 0) {
            tvMomentRemind.setVisibility(View.GONE);
            if (remindCallback != null) {
                remindCallback.onMomentUnReadMessage(false, remindCount);
            }
        } else if (count > 0 && count < 100) {
            tvMomentRemind.setVisibility(View.VISIBLE);
            setRemindViewParms(true);
            tvMomentRemind.setText(String.valueOf(count));
            if (remindCallback != null) {
                remindCallback.onMomentUnReadMessage(true, remindCount);
            }
        } else if (count >= 100 && count <= 999) {
            tvMomentRemind.setVisibility(View.VISIBLE);
            setRemindViewParms(false);
            tvMomentRemind.setText(getString(R.string.rce_message_unread_count_99));
            if (remindCallback != null) {
                remindCallback.onMomentUnReadMessage(true, remindCount);
            }
        } else if (count > 999) {
            tvMomentRemind.setVisibility(View.VISIBLE);
            setRemindViewParms(true);
            tvMomentRemind.setText(getString(R.string.rce_no_read_message));
            if (remindCallback != null) {
                remindCallback.onMomentUnReadMessage(true, remindCount);
            }
        }
    }

    /**
     * Switches the badge between the rce_dimen_size_18 width (isNormal) and the rce_dimen_size_24
     * width; the cast requires the badge to sit in a RelativeLayout.
     */
    private void setRemindViewParms(boolean isNormal) {
        RelativeLayout.LayoutParams remindViewParms = (RelativeLayout.LayoutParams) tvMomentRemind.getLayoutParams();
        if (isNormal) {
            remindViewParms.width = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_18);
        } else {
            remindViewParms.width = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_24);
        }
        tvMomentRemind.setLayoutParams(remindViewParms);
    }

    //清除朋友圈
    public void onEventMainThread(Event.ClearMomentUpdateEvent event) {
        // Hides the moment portrait and dot and reports no unread content, passing the stored
        // count unchanged.
        imgMomentPortrait.setVisibility(View.GONE);
        viewRemind.setVisibility(View.GONE);
        if (remindCallback != null) {
            remindCallback.onMomentUnReadMessage(false, remindCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the screen started with SET_INFO_REQUEST_CODE is handled;
        // an empty portrait extra leaves the header unchanged and posts nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == SET_INFO_REQUEST_CODE) {
            String portrait = data.getStringExtra(Const.PORTRAIT);
            if (!TextUtils.isEmpty(portrait)) {
                portraitImageView.setAvatar(Uri.parse(portrait));
                // Subscribers to PinUserInfoChangeEvent hear of a change only when the portrait
                // changed.
                EventBus.getDefault().post(new PinEvent.PinUserInfoChangeEvent());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registrations in onCreateView and onCreate, stopping callbacks into this
        // fragment once it is destroyed.
        UserTask.getInstance().removeStaffChangedObserver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets the single receiver for update and moment-unread notices; a later call replaces it, and
     * null turns the notices off.
     */
    public void setNotificationVersionListener(RemindVersionCallback callback) {
        this.remindCallback = callback;
    }

    /**
     * A non-empty portrait URL is loaded directly; otherwise the avatar is built from the user id
     * and name, with rc_default_portrait as the fallback drawable either way.
     */
    private void updatePortraitImage(StaffInfo staffInfo) {
        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
            portraitImageView.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
        } else {
            portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
        }
    }
}
