/*
 * Shows the signed-in user's profile from the cached StaffInfo and lets them replace their
 * portrait. onCreate reads the cache, then sets up the portrait picker, and finally restores any
 * pending upload file URI. displayViewByStaffInfo fills a given detail view, hides empty rows and
 * binds dial and mail clicks. For the portrait, a row tap checks permissions and opens the photo
 * dialog, and onActivityResult forwards results to the photo utilities. On upload success the
 * server profile, avatar view and IM cache are updated and portraitUrl is recorded. Back
 * navigation returns that URL as the activity result.
 */
package cn.rongcloud.rce.ui.me;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.UploadPortraitUtil;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

/**
 * 设置个人信息页面
 */
public class SetMyBaseProfileActivity extends BaseActivity {

    /**
     * Bundle key for the pending upload file URI; written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String UPLOAD_URI = "UPLOAD_URI";
    /**
     * Request code passed when asking for camera and read-storage permission before the photo
     * dialog can be shown.
     */
    public static final int REQUEST_CODE_PERMISSION_CAMERA_STORAGE = 101;

    protected LinearLayout detailInfoLayout;

    /**
     * Cached profile of the current user, read once in onCreate; it may be null, in which case
     * initUploadPortrait leaves the photo target id unset.
     */
    protected StaffInfo staffInfo;

    /**
     * Set only after the server accepts a new portrait; setBackResult hands it to the caller, and
     * while empty no result is set.
     */
    private String portraitUrl;

    private AsyncImageView personalPortrait;
    private UploadPortraitUtil uploadPortrait;
    /**
     * Created only when request 2 returns RESULT_OK, so the upload callbacks null-check it before
     * dismissing.
     */
    private LoadingDialog updatePortraitLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_base_personal_profile);
        personalPortrait = (AsyncImageView) findViewById(R.id.img_personal_portrait);
        staffInfo = CacheTask.getInstance().getMyStaffInfo();
        initDetailInfo();
        initUploadPortrait();
        // This runs after initUploadPortrait because uploadPortrait must exist; restoring the URI
        // lets a photo result that arrives after the activity was recreated still be processed.
        if (savedInstanceState != null) {
            String uploadFileUri = savedInstanceState.getString(UPLOAD_URI);
            if (!TextUtils.isEmpty(uploadFileUri)) {
                uploadPortrait.setUploadFileUri(Uri.parse(uploadFileUri));
            }
        }
    }

    /**
     * Only finds the detail container; it is protected so subclasses can extend it.
     */
    protected void initDetailInfo() {
        detailInfoLayout = (LinearLayout) findViewById(R.id.ll_detail_info);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call itself; any
     * failure to start it ends in a toast rather than a crash.
     */
    private void dial(String number) {
        try {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + number));
            startActivity(dialIntent);
        } catch (Exception e) {
            // 如果模拟器系统中不存在dialer， 那么这里就会throw exception
            Toast.makeText(SetMyBaseProfileActivity.this, R.string.rce_unavailable_function, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each contact row and its divider are hidden when the field is empty, e.g. an empty tel hides
     * both liv_phone and view_divider_tel, while the detail text is still set. A null staffInfo
     * returns before anything is touched.
     */
    protected void displayViewByStaffInfo(StaffInfo staffInfo, final View view) {
        if (staffInfo == null) {
            return;
        }
        ListItemTextView name = (ListItemTextView) view.findViewById(R.id.liv_name);
        ListItemTextView cellphone = (ListItemTextView) view.findViewById(R.id.liv_cellphone);
        ListItemTextView phone = (ListItemTextView) view.findViewById(R.id.liv_phone);
        ListItemTextView email = (ListItemTextView) view.findViewById(R.id.liv_email);
        ListItemTextView job = (ListItemTextView) view.findViewById(R.id.liv_post);
        final ListItemTextView superiorName = (ListItemTextView) view.findViewById(R.id.liv_superior);
        ListItemTextView enterpriseName = (ListItemTextView) view.findViewById(R.id.liv_enterprise_name);

        // 设置头像
        updatePortraitImage(staffInfo);
        name.setVisibility(TextUtils.isEmpty(staffInfo.getName()) ? View.GONE : View.VISIBLE);
        name.setDetail(staffInfo.getName());
        cellphone.setVisibility(TextUtils.isEmpty(staffInfo.getMobile()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.view_divider_phone).setVisibility(TextUtils.isEmpty(staffInfo.getMobile()) ? View.GONE : View.VISIBLE);
        cellphone.setDetail(staffInfo.getMobile());

        phone.setVisibility(TextUtils.isEmpty(staffInfo.getTel()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.view_divider_tel).setVisibility(TextUtils.isEmpty(staffInfo.getTel()) ? View.GONE : View.VISIBLE);
        phone.setDetail(staffInfo.getTel());
        email.setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.view_divider_email).setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
        email.setDetail(staffInfo.getEmail());
        job.setVisibility(TextUtils.isEmpty(staffInfo.getDuty()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.view_divider_post).setVisibility(TextUtils.isEmpty(staffInfo.getDuty()) ? View.GONE : View.VISIBLE);
        job.setDetail(staffInfo.getDuty());

        // Department, superior and enterprise rows are kept only for a STAFF user when the
        // org-structure feature is on.
        if (!UserType.STAFF.equals(staffInfo.getUserType())
                || !FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE)) {
            // 非员工或非组织架构时无部门信息
            view.findViewById(R.id.view_divider_depart).setVisibility(View.GONE);
            view.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);

            // 非组织架构无上级和企业类别信息
            superiorName.setVisibility(View.GONE);
            enterpriseName.setVisibility(View.GONE);

            // 上级为空时分割线不显示
            view.findViewById(R.id.view_divider_superior)
                    .setVisibility(TextUtils.isEmpty(staffInfo.getSupervisorName()) ? View.GONE : View.VISIBLE);
        } else {
            // With a user id, a fresh StaffInfo is fetched asynchronously and only the superior
            // row and its divider are filled from it on the UI thread. The callback parameter
            // shadows the method's staffInfo.
            if (!TextUtils.isEmpty(staffInfo.getUserId())) {
                UserTask.getInstance().getStaffInfo(staffInfo.getUserId(), new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        superiorName.setVisibility(TextUtils.isEmpty(staffInfo.getSupervisorName()) ? View.GONE : View.VISIBLE);
                        view.findViewById(R.id.view_divider_superior)
                                .setVisibility(TextUtils.isEmpty(staffInfo.getSupervisorName()) ? View.GONE : View.VISIBLE);
                        superiorName.setDetail(staffInfo.getSupervisorName());
                    }
                });
            } else {
                // Without a user id the superior row stays hidden; its divider still follows the
                // local supervisor name.
                superiorName.setVisibility(View.GONE);
                view.findViewById(R.id.view_divider_superior)
                        .setVisibility(TextUtils.isEmpty(staffInfo.getSupervisorName()) ? View.GONE : View.VISIBLE);
            }
        }

        // The handlers bound here read the staffInfo field, not the argument passed to
        // displayViewByStaffInfo.
        setViewOnClick(view);
    }

    private void setViewOnClick(View view) {
        view.findViewById(R.id.liv_cellphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The mobile row is hidden when the number is empty, so this click is normally
                // reachable only with a number.
                dial(staffInfo.getMobile());
            }
        });
        view.findViewById(R.id.liv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                dial(staffInfo.getTel());
            }
        });
        view.findViewById(R.id.liv_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address does nothing; otherwise a mailto: intent is started only when
                // Utils.checkIntent accepts it.
                if (!TextUtils.isEmpty(staffInfo.getEmail())) {
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:" + staffInfo.getEmail()));
                    if (Utils.checkIntent(SetMyBaseProfileActivity.this, i)) {
                        startActivity(i);
                    } else {
                        // 当前无邮箱或任意可发送邮箱的软件时
                        Toast.makeText(SetMyBaseProfileActivity.this, getResources().getString(R.string.rce_not_found_email), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Uri uploadFileUri = uploadPortrait.getUploadFileUri();
        // Only a non-empty URI is saved, matching the emptiness check in onCreate.
        if (uploadFileUri != null && !TextUtils.isEmpty(uploadFileUri.toString())) {
            outState.putString(UPLOAD_URI, uploadFileUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    //初始化头像选择工具
    private void initUploadPortrait() {
        uploadPortrait = new UploadPortraitUtil(SetMyBaseProfileActivity.this);
        if (staffInfo != null) {
            // Set only when cached staff info exists.
            uploadPortrait.getPhotoUtils().setTargetId(staffInfo.getUserId());
        }
        findViewById(R.id.ll_set_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions must be granted before the dialog opens; otherwise they are
                // requested with REQUEST_CODE_PERMISSION_CAMERA_STORAGE.
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (PermissionCheckUtil.checkPermissions(SetMyBaseProfileActivity.this, permissions)) {
                    uploadPortrait.showPhotoDialog();
                } else {
                    PermissionCheckUtil.requestPermissions(SetMyBaseProfileActivity.this, permissions, REQUEST_CODE_PERMISSION_CAMERA_STORAGE);
                }
            }
        });

        uploadPortrait.setUploadPortraitListener(new UploadPortraitUtil.onUploadPortraitListener() {
            @Override
            public void onUploadSuccess(final String thumbUrl, final String largeUrl) {
                // The uploaded URLs are first written to the server profile; the avatar and caches
                // change only when that update succeeds.
                UserTask.getInstance().updateStaffPortrait(staffInfo.getUserId(), thumbUrl, largeUrl, new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        // The thumbnail is preferred for display, e.g. thumb "" and a non-empty
                        // large URL shows the large one. staffInfo still stores both URLs exactly
                        // as received.
                        if (!TextUtils.isEmpty(thumbUrl)) {
                            portraitUrl = thumbUrl;
                            personalPortrait.setAvatar(Uri.parse(thumbUrl));
                        } else {
                            portraitUrl = largeUrl;
                            personalPortrait.setAvatar(Uri.parse(largeUrl));
                        }
                        // Pushes the new avatar and display name into the IM kit user cache so
                        // other screens pick them up.
                        refreshUserInfo(portraitUrl);
                        staffInfo.setPortraitUrl(thumbUrl);
                        staffInfo.setPortraitBigUrl(largeUrl);

                        if (updatePortraitLoading != null) {
                            updatePortraitLoading.dismiss();
                        }
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                        if (updatePortraitLoading != null) {
                            updatePortraitLoading.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed(RceErrorCode code) {
                if (updatePortraitLoading != null) {
                    updatePortraitLoading.dismiss();
                }
                // Codes are compared by value, so only the network error gets its own message and
                // every other code gets the generic upload failure text.
                if (code.getValue() == RceErrorCode.NETWORK_ERROR.getValue()) {
                    Toast.makeText(SetMyBaseProfileActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SetMyBaseProfileActivity.this, getString(R.string.rce_upload_avatar_failure), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void refreshUserInfo(String avatar) {
        // The alias, when non-empty, replaces the real name in the refreshed user info.
        String name = staffInfo.getName();
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            name = staffInfo.getAlias();
        }
        UserInfo refreshInfo = new UserInfo(staffInfo.getUserId(), name, Uri.parse(avatar));
        IMTask.IMKitApi.refreshUserInfoCache(refreshInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Case 2 has no break, so after showing the loading dialog it falls through and the result
        // is still forwarded to the photo utilities like 3 and 4. Other request codes are ignored,
        // and super is not called.
        switch (requestCode) {
            // 上传头像时显示加载框
            case 2:
                if (resultCode == RESULT_OK) {
                    updatePortraitLoading = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_upload_avatar_loading)).show();
                }
            case 3:
            case 4:
                uploadPortrait.getPhotoUtils().onActivityResult(SetMyBaseProfileActivity.this,
                        requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setBackResult();
        super.onBackPressed();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // The custom back button calls setBackResult before finish, like onBackPressed, so both
        // exits return the new portrait.
        View actionbar = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton rce_actionbar_back = (ImageButton) actionbar.findViewById(R.id.imgbtn_custom_nav_back);
        rce_actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackResult();
                finish();
            }
        });
        TextView rce_actionbar_title = (TextView) actionbar.findViewById(R.id.tv_custom_nav_title);
        rce_actionbar_title.setText(R.string.rce_setting_personal_info);
    }

    private void setBackResult() {
        // When no portrait was uploaded, no result is set and the caller gets RESULT_CANCELED.
        if (!TextUtils.isEmpty(portraitUrl)) {
            Intent intent = new Intent();
            intent.putExtra(Const.PORTRAIT, portraitUrl);
            setResult(RESULT_OK, intent);
        }
    }

    private void updatePortraitImage(StaffInfo staffInfo) {
        // With no portrait URL, the avatar is built from the user id and name, with the default
        // portrait drawable as fallback.
        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
            personalPortrait.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
        } else {
            personalPortrait.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
        }
    }
}
