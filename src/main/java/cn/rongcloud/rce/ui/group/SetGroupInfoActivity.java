/*
 * Lets the user name a new group and set its portrait before creating it. On start it loads staff
 * info for the member ids passed in the intent and puts the current user first in both the member
 * list and the id list. It then shows either the uploaded portrait URL or an avatar assembled from
 * member portraits. UploadPortraitUtil runs the photo flow and feeds its result back through
 * onActivityResult and the upload listener into groupPortraitUrl. finishCreateGroup checks or
 * generates the name, sends name, portrait URL and ids to GroupTask, and returns the new group id
 * and name as the activity result.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.UploadPortraitUtil;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 设置群组名称
 */
public class SetGroupInfoActivity extends BaseActivity {

    public static final String GROUP_FROM = "from_search";
    public static final int REQUEST_CODE_PERMISSION_CAMERA_STORAGE = 101;
    /**
     * Intent extra key for the ArrayList of member user ids read in onCreate.
     */
    public static final String GROUP_MEMBERS = "groupMembers";

    /**
     * Upper bound, in chars, for a generated default name; a single name longer than this is
     * skipped.
     */
    private static final int GROUP_NAME_MAX_CHARACTER_COUNT = 16;
    /**
     * This key and the next are Bundle keys that carry the upload file URI and the uploaded
     * portrait URL across activity recreation.
     */
    public static final String UPLOAD_URI = "UPLOAD_URI";
    public static final String GROUP_PORTRAIT_URI = "GROUP_PORTRAIT_URI";
    // AppAspect 生命周期切点
    private static JoinPoint.StaticPart onCreateStaticPart = null;
    private static JoinPoint.StaticPart onDestroyStaticPart = null;
    private ClearWriteEditText groupNameClearWriteEditText;
    private AsyncImageView addGroupPortrait;
    /**
     * Ids sent to createGroup, with the current user first and then the loaded members; the list
     * is also hashed to key the assembled avatar file.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Null until staff info loads; after that it starts with the current user's StaffInfo.
     */
    private List<StaffInfo> groupMembers;
    private AsyncImageView mGroupPortrait;
    private Bitmap groupPortraitBitmap;

    private UploadPortraitUtil uploadPortrait;
    private LoadingDialog updatePortraitLoading;
    /**
     * Empty unless an upload succeeds or state is restored; empty means the assembled avatar is
     * used instead.
     */
    private String groupPortraitUrl = ""; // 群组头像
    /**
     * Set when the avatar file is created, and stored as the group's local portrait only when no
     * portrait was uploaded.
     */
    private String groupPortraitUrlAssembled; // 合成头像的URL
    private String groupName;

    static {
        initStaticParts();
    }

    /**
     * Builds the static join points handed to AppAspect's before-hooks in onCreate and onDestroy,
     * each describing that method's signature.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("SetGroupInfoActivity.java", SetGroupInfoActivity.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.group.SetGroupInfoActivity",
                "android.os.Bundle", "savedInstanceState", "", "void"), 70);
        onDestroyStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onDestroy", "cn.rongcloud.rce.ui.group.SetGroupInfoActivity", "", "", "",
                "void"), 270);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Lets AppAspect run its hook before any of the activity's own setup.
        JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_group_name);
        groupNameClearWriteEditText = (ClearWriteEditText) findViewById(R.id.editGroupName);
        mGroupPortrait = (AsyncImageView) findViewById(R.id.groupPortrait);
        addGroupPortrait = (AsyncImageView) findViewById(R.id.addGroupPortrait);
        // Must run before the restore block below, which writes into uploadPortrait.
        initUploadPortrait();

        // 为了当 App 后台被杀时能恢复状态
        if (savedInstanceState != null) {
            String uploadUriStr = savedInstanceState.getString(UPLOAD_URI);
            if (!TextUtils.isEmpty(uploadUriStr))
                uploadPortrait.setUploadFileUri(Uri.parse(uploadUriStr));
            groupPortraitUrl = savedInstanceState.getString(GROUP_PORTRAIT_URI);
        }

        // The current user is removed here and re-added at index 0 after loading, so it appears
        // once and first.
        ArrayList<String> members= getIntent().getStringArrayListExtra(GROUP_MEMBERS);
        members.remove(IMTask.IMKitApi.getCurrentUserId());
        UserTask.getInstance().getStaffInfoList(members, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfoList) {
                groupMembers = staffInfoList;
                for (int i = 0; i < groupMembers.size(); i++) {
                    StaffInfo staffInfo = groupMembers.get(i);
                    selectedIds.add(staffInfo.getUserId());
                }
                // Example: intent ids [me, a, b] become members [a, b] and then selectedIds [me,
                // a, b].
                selectedIds.add(0, IMTask.IMKitApi.getCurrentUserId());
                StaffInfo currentStaffInfo = CacheTask.getInstance().getMyStaffInfo();
                groupMembers.add(0, currentStaffInfo);
                // A restored uploaded URL wins. Otherwise an avatar is assembled, which needs
                // groupMembers, so it can only start once the load succeeds.
                if (!TextUtils.isEmpty(groupPortraitUrl)) {
                    updatePortrait();
                } else {
                    generateDefaultGroupPortrait();
                }
            }
        });


        final LinearLayout topLayout = (LinearLayout) findViewById(R.id.ll_content_container);
        final View bottomView = (Button) findViewById(R.id.bt_create_group);
        // Watches the keyboard so the content scroll resets when it hides.
        addLayoutListener(topLayout, bottomView);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 为了当 App 后台被杀时能恢复 uploadPortrait
        Uri uri = uploadPortrait.getUploadFileUri();
        // Saves only non-empty values, so onCreate restores just what was really set.
        if(uri != null && !TextUtils.isEmpty(uri.toString()))
            outState.putString(UPLOAD_URI, uri.toString());
        if (!TextUtils.isEmpty(groupPortraitUrl))
            outState.putString(GROUP_PORTRAIT_URI, groupPortraitUrl);
        super.onSaveInstanceState(outState);
    }

    private void addLayoutListener(final LinearLayout main, final View bottomView) {

        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The height below the visible frame is taken as the keyboard; more than 100 px
                // counts as shown. Example: a 1920 root with visible bottom 1100 gives 820.
                Rect rect = new Rect();
                //获取root在窗体的可视区域
                main.getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = main.getRootView().getHeight() - rect.bottom;
                //若不可视区域高度大于100，则键盘显示
                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];
                    //获取scrollToView在窗体的坐标
                    bottomView.getLocationInWindow(location);
                    // 不进行滚动时， 优化遮盖层
                    main.invalidate();
                } else {
                    //键盘隐藏
                    main.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * 初始化上传头像工具类
     */
    private void initUploadPortrait() {
        // On success the URL is stored and redrawn through updatePortrait; on failure the loading
        // dialog is dismissed and the error message is shown.
        uploadPortrait = new UploadPortraitUtil(this);
        uploadPortrait.setUploadPortraitListener(new UploadPortraitUtil.onUploadPortraitListener() {
            @Override
            public void onUploadSuccess(String avatarUrl, String largeUrl) {
                groupPortraitUrl = avatarUrl;
                updatePortrait();
            }

            @Override
            public void onUploadFailed(RceErrorCode errorCode) {
                RceLog.e(TAG, "upload fail : " + errorCode);
                if (updatePortraitLoading != null)
                    updatePortraitLoading.dismiss();
                Toast.makeText(SetGroupInfoActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updatePortrait() {
        // Resizes the add-portrait view to the 75 dimension, centred, shows the URL, then closes
        // any upload loading dialog.
        int portraitSize = (int) getResources().getDimension(R.dimen.rce_dimen_size_75);
        RelativeLayout.LayoutParams layoutParams
            = new RelativeLayout.LayoutParams(portraitSize, portraitSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addGroupPortrait.setLayoutParams(layoutParams);
        addGroupPortrait.setAvatar(Uri.parse(groupPortraitUrl));
        if (updatePortraitLoading != null)
            updatePortraitLoading.dismiss();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        //返回按钮
        ((ImageButton) view.findViewById(R.id.imgbtn_custom_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before finishing only if a focused view still has a
                // window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });
        ((TextView) view.findViewById(R.id.tv_custom_nav_title)).setText(R.string.rce_group_name_1);
    }

    /**
     * 创建组
     */
    public void finishCreateGroup(View view) {
        // A non-empty name shorter than two chars is rejected; an empty one gets a generated name
        // further down.
        groupName = groupNameClearWriteEditText.getText().trim();
        groupName = AndroidEmoji.ensure(groupName).toString();
        if (!TextUtils.isEmpty(groupName) && groupName.length() < 2) {
            Toast.makeText(SetGroupInfoActivity.this, R.string.rce_group_name_length_error, Toast.LENGTH_SHORT).show();
            return;
        }

        final LoadingDialog dialog = LoadingDialog.create(this);
        dialog.show();
        // The name is generated after the dialog is shown. If members have not loaded yet, a toast
        // is shown and no group is created.
        if (TextUtils.isEmpty(groupName)) {
            // groupName is empty here, so the generated name is built up from an empty string.
            generateDefaultGroupName();
            if (groupMembers == null || groupMembers.size() == 0) {
                dialog.dismiss();
                return;
            }
        }

        // An empty groupPortraitUrl here means no portrait was uploaded.
        GroupTask.getInstance().createGroup(groupName, groupPortraitUrl, selectedIds, new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(String groupId) {
                RceLog.d(TAG, "createGroup : " + groupId);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(groupNameClearWriteEditText.getWindowToken(), 0);
                Intent intent = new Intent();
                intent.putExtra(Const.TARGET_ID, groupId);
                intent.putExtra(Const.NAME, groupName);
                setResult(RESULT_OK, intent);
                // Without an uploaded portrait, the locally assembled file URI becomes the group's
                // local portrait.
                if (TextUtils.isEmpty(groupPortraitUrl))
                    GroupTask.getInstance().updateLocalGroupPortrait(groupId, groupPortraitUrlAssembled);
                dialog.dismiss();
                finish();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errCode) {
                RceLog.e(TAG, "createGroup : " + errCode);
                // Any failure keeps the screen open with a generic network message so the user can
                // try again.
                Toast.makeText(SetGroupInfoActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Case 2 has no break. After it shows the loading dialog on success, it falls into the
        // shared call, so crop, camera and gallery results all reach the photo utility, which
        // drives the upload listener.
        switch (requestCode) {
            case 2:     // 切图
                if(resultCode == RESULT_OK)
                    updatePortraitLoading = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_upload_avatar_loading)).show();
            case 3:
            case 4:     // 拍照或从媒体库中取图
                uploadPortrait.getPhotoUtils().onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the views leave unhandled hides the keyboard while something has focus, and
        // the hide result is returned as handled.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        JoinPoint point = Factory.makeJP(onDestroyStaticPart, this, this);
        AppAspect.aspectOf().onActivityOnDestroyBefore(point);
        // Frees the assembled avatar bitmap, if one was created and is not yet recycled.
        if (groupPortraitBitmap != null && !groupPortraitBitmap.isRecycled())
            groupPortraitBitmap.recycle();
        super.onDestroy();
    }

    private void generateDefaultGroupPortrait() {
        float dimension = getResources().getDimension(R.dimen.rce_dimen_size_75);
        // Caps the avatar at nine members, and because the loop also stops at size, it uses
        // min(size, 9). Example: 5 members give count 6 and all 5 are used; 12 give count 9 and
        // the first 9 are used.
        int count = groupMembers.size() > 8 ? 9 : groupMembers.size() + 1;
        List<UserInfo> userInfos = new ArrayList<>();
        for (int i = 0; i < groupMembers.size(); i++) {
            StaffInfo user = groupMembers.get(i);
            if (i < count) {
                Uri portraitUri = TextUtils.isEmpty(user.getPortraitUrl()) ? null : Uri.parse(user.getPortraitUrl());
                userInfos.add(new UserInfo(user.getUserId(), user.getName(), portraitUri));
            }
        }
        // The hash of the id list keys the assembled avatar.
        String shortMD5 = Utils.shortMD5(selectedIds);
        PortraitUtils.getInstance().assembleAvatar(shortMD5, (int) dimension, new PortraitUtils.CreatePortraitCallback() {
            @Override
            public void onCreated(final Bitmap bitmap, final File outputFile) {
                // The view update is posted to the UI handler, while the URI string is stored
                // directly inside the callback.
                TaskManager.getInstance().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        groupPortraitBitmap = bitmap;
                        mGroupPortrait.setAvatar(Uri.fromFile(outputFile));
                    }
                });
                groupPortraitUrlAssembled = Uri.fromFile(outputFile).toString();
            }

            @Override
            public void onError() {
                RceLog.e(SetGroupInfoActivity.this.TAG, "createPortrait error");
            }
        }, userInfos);
    }

    /**
     * Appends member names joined by 、 until the 16-char budget is reached, skipping blank names
     * and any name over 16 on its own.
     */
    private void generateDefaultGroupName() {
        if (groupMembers == null || groupMembers.size() == 0) {
            // If members have not loaded, it only shows a waiting toast, and the caller checks the
            // same condition and aborts.
            Toast.makeText(getApplicationContext(), R.string.rce_waiting, Toast.LENGTH_SHORT).show();
            return;
        }

        for (StaffInfo item : groupMembers) {
            if (TextUtils.isEmpty(item.getName()))
                continue;
            if (item.getName().length() > GROUP_NAME_MAX_CHARACTER_COUNT)
                continue;
            // Example: Alice gives "Alice、" (6), and 6 + 3 ≤ 16 gives "Alice、Bob、" (10). The
            // trailing 、 is then cut, leaving "Alice、Bob".
            if (groupName.length() + item.getName().length() > GROUP_NAME_MAX_CHARACTER_COUNT)
                break;
            groupName += item.getName() + "、";
            if (groupName.length() >= GROUP_NAME_MAX_CHARACTER_COUNT)
                break;
        }

        // Drops the separator left after the last appended name.
        if (groupName.endsWith("、"))
            groupName = groupName.substring(0, groupName.length() - 1);
    }
}
