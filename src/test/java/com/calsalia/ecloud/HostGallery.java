/*
 * Backs the media-store images URI with an SQLite table, so app code that queries or opens gallery
 * pictures under Robolectric gets real rows and real JPEG files. install registers the provider,
 * writes five 640x480 JPEGs and inserts one row for each. query serves those rows with the
 * caller's selection and sort order, and openFile turns a row's _data path into a read-only
 * descriptor. delete and update change nothing and report zero rows.
 */
package com.calsalia.ecloud;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The host phone's media store, which Robolectric lacks: the pictures on its storage, as the phone's media
 * provider lists them (content://media/external/images/media, one row a picture, grouped into albums by
 * folder) and opens them. {@link #install} puts a few solid-colour photos on the phone and registers it.
 */
public class HostGallery extends ContentProvider {

    /**
     * The column names follow MediaStore's; the table puts an autoincrement _id in front of them.
     */
    private static final String[] COLUMNS = {"_data", "bucket_id", "bucket_display_name", "_display_name",
            "mime_type", "_size", "width", "height", "date_added", "datetaken", "media_type", "duration"};
    /**
     * One in-memory database per provider instance, created in onCreate.
     */
    private SQLiteDatabase db;

    /** The phone's albums Camera (three photos) and Screenshots (two), newest last, on its mounted storage. */
    public static void install(Context ctx) throws IOException {
        HostGallery gallery = Robolectric.setupContentProvider(HostGallery.class, "media");
        // The photos are on the phone's shared storage, which is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] colours = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA};
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < colours.length; i++) {
            // Pictures i = 0 to 2 go to DCIM/Camera, and i = 3 and 4 go to Pictures/Screenshots.
            File album = i < 3 ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                    : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
            album.mkdirs();
            File photo = new File(album, "IMG_" + (i + 1) + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (OutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            ContentValues row = new ContentValues();
            row.put("_data", photo.getPath());
            // The album id is the hash of the lower-cased folder path, so every picture in one
            // folder shares it.
            row.put("bucket_id", album.getPath().toLowerCase().hashCode());
            row.put("bucket_display_name", album.getName());
            row.put("_display_name", photo.getName());
            row.put("mime_type", "image/jpeg");
            row.put("_size", photo.length());
            row.put("width", 640);
            row.put("height", 480);
            // With five pictures, date_added runs from now-5 up to now-1 seconds, so i = 4 is the
            // newest; datetaken holds the same instants in milliseconds.
            row.put("date_added", now - colours.length + i);
            row.put("datetaken", (now - colours.length + i) * 1000);
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            // The table is fresh, so the five rows get _id 1 to 5 in insertion order.
            gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Every column in COLUMNS is created, including duration, which install leaves null.
        StringBuilder table = new StringBuilder("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String c : COLUMNS) {
            table.append(", ").append(c).append(" NUMERIC"); // typed, so a selection's text argument matches a number
        }
        db.execSQL(table.append(")").toString());
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("images");
        // A URI with more than three path segments, such as external/images/media/3, names one
        // row, and its trailing id is added to the WHERE clause.
        if (uri.getPathSegments().size() > 3) {
            builder.appendWhere("_id = " + ContentUris.parseId(uri));
        }
        // Like the phone's provider, the selection goes into the WHERE clause inside parentheses.
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder == null || sortOrder.isEmpty() ? null : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, or -1 on failure, and that number becomes the last
        // path segment.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // mode is not consulted, and files always open read-only. A collection URI without an id
        // opens the first row's file.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/jpeg, matching the pictures install writes.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
