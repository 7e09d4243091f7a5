/*
 * Changes AsyncQueryHandler under Robolectric. The constructor keeps the resolver, and startQuery
 * runs the query at once but posts onQueryComplete to the calling thread's looper, so the callback
 * arrives only when that looper next runs its queue.
 */
package com.calsalia.ecloud;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android's AsyncQueryHandler hands the cursor back later, through its handler, after startQuery returned;
 * Robolectric's own shadow answers inside startQuery. This one answers later, as Android does.
 */
@Implements(AsyncQueryHandler.class)
public class ShadowAsyncQueryHandler {
    @RealObject
    private AsyncQueryHandler realObject;
    private ContentResolver resolver;

    @Implementation
    protected void __constructor__(ContentResolver contentResolver) {
        resolver = contentResolver;
    }

    @Implementation
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String orderBy) {
        // The query itself runs synchronously on the calling thread; only the delivery of the
        // cursor waits.
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, orderBy);
        // Looper.myLooper() is null on a thread without a looper, so startQuery has to be called
        // on a looper thread. onQueryComplete is protected, hence the reflective call.
        new Handler(Looper.myLooper()).post(() -> ReflectionHelpers.callInstanceMethod(realObject, "onQueryComplete",
                ClassParameter.from(int.class, token), ClassParameter.from(Object.class, cookie), ClassParameter.from(Cursor.class, cursor)));
    }
}
