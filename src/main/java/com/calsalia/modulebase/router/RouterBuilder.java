/*
 * Wraps a single ARouter Postcard, created in the constructor from a path or a Uri. The with*
 * methods forward extras to that Postcard, and the navigation methods launch it. Unlike the
 * Postcard's own setters, these return void, so calls cannot be chained. Extras and the transition
 * accumulate on the same Postcard, so they must be set before navigation is called.
 */
package com.calsalia.modulebase.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ARouter 重新创建建造者模式
 */
public class RouterBuilder {

    /**
     * Package-private, so other classes in this package can reach the Postcard directly.
     */
    Postcard postcard;

    public RouterBuilder(String path) {
        postcard = ARouter.getInstance().build(path);
    }

    public RouterBuilder(Uri url) {
        postcard = ARouter.getInstance().build(url);
    }

    public void withString(@Nullable String key, @Nullable String value) {
        postcard.withString(key, value);

    }

    public void withInt(@Nullable String key, int value) {
        postcard.withInt(key, value);
    }

    public void withBoolean(@Nullable String key, boolean value) {
        postcard.withBoolean(key, value);
    }

    public void withLong(@Nullable String key, long value) {
        postcard.withLong(key, value);
    }

    public void withSerializable(@Nullable String key, Serializable value) {
        postcard.withSerializable(key,value);
    }

    public void withParcelable(@Nullable String key, Parcelable value) {
        postcard.withParcelable(key, value);
    }

    public void withObject(@Nullable String key, Object value) {
        postcard.withObject(key, value);
    }

    public void withBundle(@Nullable String key, Bundle value) {
        postcard.withBundle(key,value);
    }
    public void withByte(@Nullable String key, byte value) {
        postcard.withByte(key,value);
    }
    public void withByteArray(@Nullable String key, @Nullable byte[] value) {
        postcard.withByteArray(key,value);
    }
    public void withChar(@Nullable String key, char value) {
        postcard.withChar(key,value);
    }
    public void withCharArray(@Nullable String key, @Nullable char[] value) {
        postcard.withCharArray(key,value);
    }
    public void withDouble(@Nullable String key, double value) {
        postcard.withDouble(key,value);
    }
    public void withCharSequence(@Nullable String key, @Nullable CharSequence value) {
        postcard.withCharSequence(key,value);
    }
    public void withCharSequenceArray(@Nullable String key, @Nullable CharSequence[] value) {
        postcard.withCharSequenceArray(key,value);
    }
    /**
     * Forwards to withCharSequenceArrayList, a different name from this method.
     */
    public void withCharSequenceList(@Nullable String key, @Nullable ArrayList<CharSequence> value) {
        postcard.withCharSequenceArrayList(key,value);
    }
    /**
     * 跳转动画
     */
    public void withTransition(int enterAnim, int exitAnim){
        // Stored on the Postcard and used only by a navigation call made after it.
        postcard.withTransition(enterAnim,exitAnim);
    }

    /**
     * ARouter 拦截器不支持获取Fragment
     */
    public Fragment getFragment(){
        // The cast assumes the route points to a support-library Fragment; any other target type
        // throws ClassCastException.
        return (Fragment) postcard.navigation();
    }

    public Object navigation(Context context, NavigationCallback navigationCallback){
       return postcard.navigation(context,navigationCallback);
    }

    public Object navigation(){
      return postcard.navigation();
    }

    public Object navigation(Context context){
        return postcard.navigation(context);
    }

    /**
     * The requestCode lets the target's result come back to mContext's onActivityResult.
     */
    public void navigation(@NonNull Activity mContext, int requestCode){
        postcard.navigation(mContext,requestCode);
    }

    public void navigation(@NonNull Activity mContext, int requestCode, NavigationCallback callback){
        postcard.navigation(mContext,requestCode,callback);
    }
}
