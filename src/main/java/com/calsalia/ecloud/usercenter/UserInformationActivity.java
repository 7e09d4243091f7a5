/*
 * Shows the signed-in user's profile screen. Four rows open configured web pages, a tap on the
 * avatar opens the current portrait, and the edit area lets the user take or pick a photo, crop it
 * and upload it as the new avatar. The photo path runs in this order: camera permission, then a
 * bottom-sheet dialog, then SelectPhotoCorpUtil starts the camera or the album. onActivityResult
 * sends camera and album results into a 300x300 crop and sends the crop result into
 * uploadUserIcon. A successful upload merges the returned head pointer into the cached user info,
 * saves it, redraws the avatar and posts an update event. A blocking loading dialog covers the
 * upload and is dismissed on each outcome of the request.
 */
package com.calsalia.ecloud.usercenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.im.HeaderImageUtil;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.basiclib.widget.RunningDialog;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.usercenter.data.api.UploadUserIconNetService;
import com.calsalia.ecloud.usercenter.data.bean.UploadUserInfoBean;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.business.apiconfiguration.ApiConfigurationManager;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.UserInfoBean;
import com.calsalia.modulebase.event.EventUpdateUserIcon;
import com.calsalia.modulebase.router.ARouterManageUtil;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.utils.SelectPhotoCorpUtil;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;
import com.calsalia.modulebase.widgets.itemview.CustomItemView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * ARouter registers this screen under this path, so it can be started by path string without a
 * class reference.
 */
@Route(path = "/longfor/userCenter/UserInformationActivity")
public class UserInformationActivity extends BaseMvpActivity implements View.OnClickListener {

    private CustomItemView mBaseItemView;
    private CustomItemView mPositionItemView;
    private CustomItemView mPositionGradeAdjustItemView;
    private CustomItemView mPositionAdjustItemView;
    private HeaderImageSingleView mUserLogoView;
    /**
     * Bottom-sheet photo dialog, built lazily on first use and then reused for the life of the
     * activity.
     */
    private Dialog mDialog;
    /**
     * Read only by deleteTempPhoto, which does nothing while this is null.
     */
    private String imageFilePath;
    /**
     * Upload progress dialog, created lazily by showUploadLoading and reused across uploads.
     */
    private RunningDialog runningDialog;
    private LinearLayout mLogoEditLayout;
    /**
     * Created in initData; the photo buttons and onActivityResult all go through it, so they
     * depend on initData having run.
     */
    private SelectPhotoCorpUtil selectPhotoCorpUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_information;
    }

    @Override
    protected void initView() {
        AppBar bar = (AppBar) findViewById(R.id.title_bar);
        // The back arrow simply finishes the activity; no result is set for the caller.
        bar.setTvTitleResource(getString(R.string.txt_self_information));//设置tvTitle的文本
        bar.setIvBackResource(R.mipmap.base_bar_back);
        bar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLogoEditLayout = (LinearLayout) findViewById(R.id.user_logo_edit_div);
        mBaseItemView = (CustomItemView) findViewById(R.id.layout_basic_information);
        mPositionItemView = (CustomItemView) findViewById(R.id.layout_position_information);
        mPositionGradeAdjustItemView = (CustomItemView) findViewById(R.id.layout_position_grade_adjust_information);
        mPositionAdjustItemView = (CustomItemView) findViewById(R.id.layout_position_adjust_information);
        mUserLogoView = (HeaderImageSingleView) findViewById(R.id.iv_user_logo);
        // Only the avatar gets its listener here; the rows and the edit area are wired in
        // initData.
        mUserLogoView.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {
        // Registers the listeners after initView has looked up the views, so the fields are
        // non-null by now.
        mLogoEditLayout.setOnClickListener(this);
        mBaseItemView.setOnClickListener(this);
        mPositionItemView.setOnClickListener(this);
        mPositionGradeAdjustItemView.setOnClickListener(this);
        mPositionAdjustItemView.setOnClickListener(this);
        // Draws the avatar from the cached user info as soon as the screen opens.
        updateUserIcon();
        selectPhotoCorpUtil = new SelectPhotoCorpUtil(this,null);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view and dispatches on the view id; unknown ids fall
        // through and do nothing.
        switch (v.getId()) {
            // Each of the four rows opens a URL from the API configuration, passing the same three
            // trailing arguments; only the configured address differs.
            case R.id.layout_basic_information:
                //基本信息
                SchemeUtil.openCommonURI(UserInformationActivity.this,
                        ApiConfigurationManager.getInstance().getConfigurations().getBasicinfoApi(),
                        "", "1", false);
                break;
            case R.id.layout_position_information:
                //岗位信息
                SchemeUtil.openCommonURI(UserInformationActivity.this,
                        ApiConfigurationManager.getInstance().getConfigurations().getPostinfoApi(),
                        "", "1", false);
                break;
            case R.id.layout_position_grade_adjust_information:
                //职级调整记录
                SchemeUtil.openCommonURI(UserInformationActivity.this,
                        ApiConfigurationManager.getInstance().getConfigurations().getRankaeApi(),
                        "", "1", false);
                break;
            case R.id.layout_position_adjust_information:
                //岗位调整记录
                SchemeUtil.openCommonURI(UserInformationActivity.this,
                        ApiConfigurationManager.getInstance().getConfigurations().getpostaeApi(),
                        "", "1", false);
                break;
            // Two chained lookups: first the user info for the token's account gives the user id,
            // then the staff info for that id gives the portrait URL.
            case R.id.iv_user_logo:
                UserInfoManager.getUserInfo(UserInfoManager.getTokenBean().getLxAccount(), new UserInfoManager.UserInfoListener() {
                    @Override
                    public void obtainSuccess(final UserInfoBean userInfoBean) {
                        final String staffId = userInfoBean.getUserId();
                        UserTask.getInstance().getStaffInfo(staffId, new SimpleResultCallback<StaffInfo>() {
                            @Override
                            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                                String portraitUrl = staffInfo.getPortraitUrl();
                                // A null or empty portrait URL means nothing to show, so the user
                                // gets a toast and the album is never opened.
                                if (portraitUrl== null || "".equals(portraitUrl)) {
                                    ToastUtils.showShort("该用户尚未上传头像");
                                    return;
                                }

                                // The album screen receives both the staff id and the portrait URL
                                // under these keys.
                                Bundle bundle = new Bundle();
                                bundle.putString("staffId", staffId);
                                bundle.putString("portraitUrl",portraitUrl);
                                ARouterManageUtil.startActivityForPath("/contact/contactAlbumActivity",bundle);
                            }
                        });
                    }

                    // When the user info lookup fails, the tap has no visible effect.
                    @Override
                    public void obtainFailure(String errorMsg) {

                    }
                });
                break;
            case R.id.user_logo_edit_div:
                // The photo dialog only appears once camera permission is granted. A plain denial
                // and a "never ask again" denial show different toasts, and the second one points
                // the user to the settings page.
                PermissionUtils.launchCamera(new PermissionUtils.RequestPermission() {

                    @Override
                    public void onRequestPermissionSuccess() {
                        showImagePickerDialog();
                    }

                    @Override
                    public void onRequestPermissionFailure(List<String> permissions) {
                        ToastUtils.showShort("缺少相机权限,该功能不可用.");
                    }

                    @Override
                    public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                        ToastUtils.showShort("请到设置页面打开相机权限.");
                    }
                }, new RxPermissions(this));
                break;
        }
    }

    /**
     * 显示图片选择对话框
     */
    private void showImagePickerDialog() {
        // Lazy creation means the dialog and its listeners are built once and later calls only
        // show it.
        if (mDialog == null) {
            createImagePickerDialog();
        }
        // Guards against calling show on a dialog that is already visible.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 创建拍照或者选择照片Dialog
     */
    private void createImagePickerDialog() {
        // The analytics event fires only when the dialog is first built, so it is recorded at most
        // once per activity instance.
        BuryStatisticsUtil.onDynamicClick("MODIFY_AVATOR");
        mDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploadpictures, null);
        TextView cancel = (TextView) view.findViewById(R.id.canceltext);
        TextView pickerImg = (TextView) view.findViewById(R.id.selectImage);
        TextView takePhoto = (TextView) view.findViewById(R.id.photograph);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            // Bottom gravity makes the dialog open as an action sheet anchored to the bottom of
            // the screen.
            dialogWindow.setGravity(Gravity.BOTTOM);//设置在底部弹出
        }
        // The window can be null, so the attributes are only read and written when it exists.
        WindowManager.LayoutParams lp = null;
        if (dialogWindow != null) {
            lp = dialogWindow.getAttributes();
        }
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

        if (lp != null) {
            // With bottom gravity, y is measured up from the bottom edge, so the sheet sits 20
            // pixels above it.
            lp.y = 20; // 新位置Y坐标
        }
        if (lp != null) {
            // Stretches the sheet to the full display width.
            lp.width = d.getWidth(); // 宽度
        }

        if (dialogWindow != null) {
            dialogWindow.setAttributes(lp);
        }
        pickerImg.setOnClickListener(new PickerImgBtnClickListener());
        takePhoto.setOnClickListener(new TakePhotoBtnClickListener());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }


    /**
     * Opens the album only if external storage is mounted and has enough free space. The dialog is
     * dismissed in every branch, so a failed check closes the sheet after the toast.
     */
    private class PickerImgBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                ToastUtils.showShort("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2L) {
                ToastUtils.showShort("SD卡空间不足");
            } else {
                selectPhotoCorpUtil.selectAlbum();
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Same storage checks as the album button, but starts the camera, and it likewise dismisses
     * the dialog in every branch.
     */
    private class TakePhotoBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                ToastUtils.showShort("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2L) {
                ToastUtils.showShort("SD卡空间不足");
            } else {
                selectPhotoCorpUtil.takePhoto();
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result stops here, so no crop or upload starts.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SelectPhotoCorpUtil.REQUEST_CAMERA:      // 启用相机拍照
                Uri uri;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    uri = Uri.fromFile(new File(selectPhotoCorpUtil.getUserHeaderImage()));
                } else {
                    try {
                        String fileProviderNameLX = SelectPhotoCorpUtil.getFileProviderNameLX(mContext);
                        File file = new File(selectPhotoCorpUtil.getUserHeaderImage());
                        uri = FileProvider.getUriForFile(mContext, fileProviderNameLX, file);
                    } catch (Exception e) {
                        // If the provider lookup fails, the crop is still requested, with a null
                        // URI.
                        uri = null;
                        Log.d("exception", e.getMessage());
                    }
                }
                // The camera writes to the path from getUserHeaderImage, and the crop is asked for
                // a 300 by 300 result.
                selectPhotoCorpUtil.cropImageUri(uri, 300, 300);
                break;
           case SelectPhotoCorpUtil.REQUEST_ALBUM:    // 相册选择图片
                // The album result carries the chosen image's URI in the intent data.
                Uri originalUri = data.getData();
                selectPhotoCorpUtil.cropImageUri(originalUri, 300, 300);
                break;
            case SelectPhotoCorpUtil.REQUEST_CROP:    // 切割图片
                // The crop output is read back from the same header-image path. A missing file is
                // only logged, and the upload is still attempted.
                File imageFile = new File(selectPhotoCorpUtil.getUserHeaderImage());
                if (!imageFile.exists()) {
                    Log.e("TAG", "onActivityResult: " + imageFile.getPath());
                }
                uploadUserIcon(imageFile.getName(), imageFile.getAbsolutePath());
                break;
        }
    }

    /**
     * 上传用户头像
     */
    private void uploadUserIcon(String fileName, String filePath) {

        // The loading dialog is shown before the request is built, so every outcome below must
        // dismiss it.
        showUploadLoading();
        RepositoryManager instance = RepositoryManager.getInstance();
        UploadUserIconNetService uploadUserIconNetService = instance.obtainRetrofitService(UploadUserIconNetService.class);
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), new File(filePath));
        // The form field is named "file" and ".png" is appended to the given name, so a file named
        // "avatar" is sent as "avatar.png".
        MultipartBody.Part img = MultipartBody.Part.createFormData("file", fileName+".png", imageBody);
        instance.httpRequest(uploadUserIconNetService.uploadPic(img), new DefaultSubscriber<HttpResponseBody<UploadUserInfoBean>>(true) {
            @Override
            public void onSuccess(final HttpResponseBody<UploadUserInfoBean> uploadUserInfoBeanHttpResponseBody) {
                // A response with no data counts as a server failure; in that branch the temporary
                // photo is not deleted.
                if (uploadUserInfoBeanHttpResponseBody.getData() != null) {
                    ToastUtils.showShort("上传成功");
                    UserInfoManager.getUserInfo(UserInfoManager.getTokenBean().getLxAccount(), new UserInfoManager.UserInfoListener() {
                        @Override
                        public void obtainSuccess(UserInfoBean userInfoBean) {
                            // Only the head pointer is replaced; every other field of the cached
                            // user info is kept and then saved back as JSON.
                            userInfoBean.setHeadPointer(uploadUserInfoBeanHttpResponseBody.getData().getHeadPointer());

                            String json = new Gson().toJson(userInfoBean);
                            UserInfoManager.saveUserInfo(json);
                            // The avatar is drawn straight from the merged bean, then
                            // updateUserIcon redraws it from the user info lookup.
                            HeaderImageUtil.setSingleHeaderImage(mUserLogoView, 18, userInfoBean);

                            updateUserIcon();
                            cancelUploadLoading();
                            deleteTempPhoto();

                            // Other subscribers on the event bus are told that the avatar changed.
                            EventBusUtils.post(new EventUpdateUserIcon("用户头像更新啦."));
                        }

                        @Override
                        public void obtainFailure(String errorMsg) {
                            // The upload itself succeeded here; only the refresh of the cached
                            // info failed, so the cache keeps the old head pointer.
                            LogUtil.e("用户信息获取失败.");
                            cancelUploadLoading();
                            deleteTempPhoto();
                        }
                    });
                } else {
                    ToastUtils.showShort("服务器异常, 头像上传失败.");
                    cancelUploadLoading();
                }
            }

            @Override
            public void onFail(String error) {
                // The base handling runs first. The server's message is shown when it is
                // non-empty, otherwise a generic failure text.
                super.onFail(error);
                ToastUtils.showShort(TextUtils.isEmpty(error) ? "服务器异常, 头像上传失败." : error);
                cancelUploadLoading();
            }
        }, this);

    }

    /**
     * Fetches the user info for the token's account and draws it into the avatar view; on failure
     * it only logs, so the previous image stays.
     */
    private void updateUserIcon() {
        UserInfoManager.getUserInfo(UserInfoManager.getTokenBean().getLxAccount(), new UserInfoManager.UserInfoListener() {
            @Override
            public void obtainSuccess(UserInfoBean userInfoBean) {
                HeaderImageUtil.setSingleHeaderImage(mUserLogoView, 18, userInfoBean);
            }

            @Override
            public void obtainFailure(String errorMsg) {
                LogUtil.e("用户信息获取失败.");
            }
        });
    }

    /**
     * 当头像上传成功后删除临时头像
     */
    private void deleteTempPhoto() {
        // Acts only when a temporary path is set and the file exists; a failed delete is logged
        // but not retried.
        if (imageFilePath != null) {
            File photo = new File(imageFilePath);
            if (photo.exists()) {
                boolean result = photo.delete();
                LogUtil.d("临时头像删除" + (result ? "成功" : "失败") + "了");
            }
        }
    }

    /**
     * Back presses are handled by onKeyListener, and setCancelable(false) stops other ways of
     * cancelling the dialog. Showing is posted through runOnUiThread, so this can be called from
     * any thread.
     */
    private void showUploadLoading() {
        if (runningDialog == null) {
            runningDialog = new RunningDialog(this, "", R.drawable.frameround);
            runningDialog.setCancelable(false);
            runningDialog.setOnKeyListener(onKeyListener);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runningDialog.show();
            }
        });
    }

    private void cancelUploadLoading() {
        // Dismissal is only scheduled when the dialog exists and is showing, so calling this
        // twice, or before any upload, is harmless.
        if (runningDialog != null && runningDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runningDialog.dismiss();
                }
            });
        }
    }

    /**
     * Dismisses the loading dialog when the back key goes down, but leaves the upload request
     * running. Returning false leaves the key event unconsumed, and since the dialog is not
     * cancelable, this listener is what closes it.
     */
    private final DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    cancelUploadLoading();
                }
            }
            return false;
        }
    };

}
