/*
 * Loads a user's avatar bitmap from a local album file and, when none is stored, starts an
 * asynchronous Glide download for it. The download URL is built from the user code and a head
 * pointer, and the request carries the current login token as a header. When the download arrives,
 * the callback writes the bitmap to the album file and then records the pointer in the
 * "sp_name_avatar" preferences under the user code. getAvatar returns null on a miss, so the
 * caller only gets the image on a later call, after the download has been written.
 */
package com.calsalia.modulebase.widgets.headimage;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.FileHelperUtil;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.constant.APIConstantNet;
import com.calsalia.modulebase.constant.FileConstant;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;

public class AlbumUtil {


    public static GlideUrl initUrl(String userCode, String pointer) {
        // The pointer is only a query parameter, so user "u1" with pointer "3" gives
        // base_head_icon + "u1.jpg?headPointer=3", and a new pointer yields a different URL.
        String mainUrl = APIConstantNet.base_head_icon + userCode + ".jpg?headPointer=" + pointer;
        // Without a token bean the header is still added, with an empty value.
        String token = (UserInfoManager.getTokenBean() != null)
                ? UserInfoManager.getTokenBean().getToken()
                : "";
        GlideUrl url = new GlideUrl(mainUrl, new LazyHeaders.Builder()
                .addHeader("X-LONGCHAT-Token", token)
                .build());
        return url;
    }

    private static void downLoadAvatar(final String userCode, final String pointer) {
        // The try only covers starting the request; onResourceReady runs later, outside this
        // catch.
        try {
            // The application context ties the load to the application's lifecycle rather than a
            // screen's.
            Glide.with(BaseApplication.getInstance())
                    .asBitmap()
                    .load(initUrl(userCode, pointer))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The file is written before the pointer is saved, so the preference
                            // entry appears only after the write call has returned.
                            FileHelperUtil.writeUserAlbum(FileConstant.E_CLOUD_ALBUM, userCode, resource);
                            SPUtil.getInstance("sp_name_avatar")
                                    .put(userCode, pointer);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getAvatar(String userCode, String pointer) {
        try {
            // A stored file is returned as is, and the pointer is not compared; the pointer
            // matters only when nothing is stored and a download is started.
            Bitmap bitmap = FileHelperUtil.getUserSmallAlbum(FileConstant.E_CLOUD_ALBUM, userCode, 120, 120);
            if (bitmap == null) {
                downLoadAvatar(userCode, pointer);
                return null;
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
