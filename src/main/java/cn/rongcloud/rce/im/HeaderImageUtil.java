/*
 * Fills a HeaderImageSingleView or a RongCloud AsyncImageView with a user's avatar. Each
 * setSingleHeaderImage overload passes its entity's name, sex, account and head pointer to
 * loadHeadImage. That method shows the locally stored avatar at once and downloads a new one with
 * Glide only when the head pointer differs from the one recorded for that account in the
 * "sp_name_avatar" preferences. After a download, the bitmap is written to the album file and the
 * pointer is recorded, so later calls with the same pointer skip the network.
 */
package cn.rongcloud.rce.im;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.FileHelperUtil;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.databaselib.table.FavoriteEntity;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.constant.FileConstant;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;
import com.calsalia.modulebase.data.userinfo.bean.UserInfoBean;
import com.calsalia.modulebase.widgets.headimage.AlbumUtil;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;

import io.rong.imkit.widget.AsyncImageView;

public class HeaderImageUtil {


    /**
     * Name and sex are set before any bitmap, so the view has its text data even when no image
     * ever loads.
     */
    private static void loadHeadImage(final HeaderImageSingleView headerImageSingleView,int textSize ,String userName , String userSex, final String userLxAccount, final String headPointer){
        try {
            headerImageSingleView.setTextSize(textSize).setName(userName).setSex(userSex);
            // The inner catch keeps a failure in the own-user lookup from stopping the avatar load
            // that follows it.
            try {
                TokenBean tokenBean = UserInfoManager.getTokenBean();
                // Only the logged-in user's own view gets the generated portrait, and only without a head image.
                if (tokenBean != null && TextUtils.equals(userLxAccount, tokenBean.getLxAccount())) {
                    UserInfoManager.getUserInfo(tokenBean.getLxAccount(), new UserInfoManager.UserInfoListener() {
                        @Override
                        public void obtainSuccess(UserInfoBean userInfoBean) {
                            // The generated portrait is used only when the user has no head
                            // pointer; because it is set from a callback, whichever of it and the
                            // bitmaps set below comes last is what the view shows.
                            if (userInfoBean!=null && TextUtils.isEmpty(headPointer)){
                                String userId = userInfoBean.getUserId();
                                String name = userInfoBean.getName();
                                Bitmap portrait = new CustomPortraitGenerator().getPortrait(name, userId);
                                headerImageSingleView.setBitmap(portrait);
                            }
                        }

                        @Override
                        public void obtainFailure(String code) {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stored avatar is shown immediately and also serves as the placeholder while any
            // download runs.
            Bitmap bitmap = AlbumUtil.getAvatar(userLxAccount,headPointer);
            BitmapDrawable placeBitmap = new BitmapDrawable(bitmap);
            String spHeadPointer = SPUtil.getInstance("sp_name_avatar").getString(userLxAccount);
            headerImageSingleView.setBitmap(bitmap);
            // A null headPointer throws here and ends in the outer catch, so nothing is
            // downloaded; an unchanged pointer skips the request as well.
            if (!headPointer.equals(spHeadPointer)) {
                RequestOptions options = new RequestOptions()
                        .placeholder(placeBitmap)
                        .centerCrop();
                GlideUrl uri = AlbumUtil.initUrl(userLxAccount, headPointer);
                // Loading through the application context ties the request to the application's
                // lifecycle rather than to any activity.
                Glide.with(BaseApplication.getInstance())
                        .asBitmap()//使用bitmap加载图片
                        .load(uri)
                        .apply(options)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                if (bitmap != null) {
                                    headerImageSingleView.setBitmap(bitmap);
                                    FileHelperUtil.writeUserAlbum(FileConstant.E_CLOUD_ALBUM, userLxAccount, bitmap);
                                    // The pointer is recorded only after a bitmap has arrived, so
                                    // a download that never delivers one is tried again on the
                                    // next call.
                                    SPUtil.getInstance("sp_name_avatar").put(userLxAccount, headPointer);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null entity returns without touching the view, which keeps whatever it showed before; the
     * same holds for the other overloads.
     */
    public static void setSingleHeaderImage(HeaderImageSingleView headerImageSingleView,int textSize ,ContactEntity userBean){
        if (userBean == null){
            return;
        }
        loadHeadImage(headerImageSingleView,textSize,userBean.getName(),userBean.getSex(),userBean.getLxAccount(),userBean.getHeadPointer());
    }

    public static void setSingleHeaderImage(HeaderImageSingleView headerImageSingleView,int textSize ,OrganizationEntity userBean){
        if (userBean == null){
            return;
        }
        // For organisation entries the node name serves as the display name.
        loadHeadImage(headerImageSingleView,textSize,userBean.getNodeName(),userBean.getSex(),userBean.getLxAccount(),userBean.getHeadPointer());
    }

    public static void setSingleHeaderImage(HeaderImageSingleView headerImageSingleView,int textSize ,FavoriteEntity userBean){
        if (userBean == null){
            return;
        }
        loadHeadImage(headerImageSingleView,textSize,userBean.getName(),userBean.getSex(),userBean.getLxAccount(),userBean.getHeadPointer());
    }

    public static void setSingleHeaderImage(HeaderImageSingleView headerImageSingleView, int textSize, UserInfoBean userInfoBean) {
        if (userInfoBean == null){
            return;
        }
        loadHeadImage(headerImageSingleView,textSize,userInfoBean.getName(),userInfoBean.getSex(),userInfoBean.getLxAccount(),userInfoBean.getHeadPointer());
    }

    /**
     * Looks up the staff record through UserTask and, on the UI thread, shows its portrait URL
     * when there is one, otherwise an avatar keyed by staffId and name with the default portrait
     * drawable.
     */
    public static void setRAsyncImageView(boolean conVersationFile, final String staffId, final AsyncImageView portraitImageView) {
        SimpleResultCallback<StaffInfo> callback = new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo result) {
                String portraitUri = result.getPortraitUrl();
                String name = result.getName();

                if (TextUtils.isEmpty(portraitUri)) {
                    portraitImageView.setAvatar(staffId, name,cn.rongcloud.rce.R.drawable.rc_default_portrait);
                } else {
                    portraitImageView.setAvatar(Uri.parse(portraitUri));
                }
            }
        };
        UserTask.getInstance().getStaffInfo(staffId, callback);
    }



}
