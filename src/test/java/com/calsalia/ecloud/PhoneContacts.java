/*
 * Serves a small in-memory phone book through Robolectric's content-provider registration under
 * the contacts authority. onCreate seeds three entries through add. query fills a MatrixCursor in
 * the caller's projection, and insert pairs the latest structured name with each phone row written
 * after it. people and names are the only state; delete and update change nothing.
 */
package com.calsalia.ecloud;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts (the host's contacts provider): a few people with a number each. Phone numbers are read
 * (all, or those with "number = ?"); a contact written through RawContacts and Data (name, then number) is kept.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Each entry is {id, name, number}, and ids are 1-based positions in this list.
     */
    private final List<String[]> people = new ArrayList<>();
    /**
     * Display names from inserted StructuredName rows. Only the latest one is used, by the Phone
     * rows that follow it.
     */
    private final List<String> names = new ArrayList<>();

    /** Registers the provider under the contacts authority, with its first contacts. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        add("王小明", "138 0013 8001");
        add("Lily Zhang", "13900139002");
        add("陈晨", "13700137003");
        return true;
    }

    private void add(String name, String number) {
        // The id is the size before adding plus one: the seeded entries get "1" to "3", and the
        // first inserted phone gets "4".
        people.add(new String[]{String.valueOf(people.size() + 1), name, number});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] p : people) {
            // With no selection, every entry is returned. The only selection honoured is exactly
            // Phone.NUMBER + " = ?", compared as an exact string, so "13800138001" does not find
            // "138 0013 8001". Any other selection returns no rows.
            if (selection != null && !(selection.equals(Phone.NUMBER + " = ?") && p[2].equals(selectionArgs[0]))) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // Columns are matched by name. Display name and sort_key give the name, the number
                // column gives the number, _ID and CONTACT_ID give the id, and LOOKUP_KEY gives
                // "key" plus the id, such as "key2". Any other column is null.
                row[i] = column.equals(Phone.DISPLAY_NAME) || column.equals("sort_key") ? p[1] : column.equals(Phone.NUMBER) ? p[2]
                        : column.equals(Phone._ID) || column.equals(Phone.CONTACT_ID) ? p[0] : column.equals(Phone.LOOKUP_KEY) ? "key" + p[0] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String mime = values.getAsString(ContactsContract.Data.MIMETYPE);
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
            names.add(values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
            // A phone row inserted before any name gets an empty name, and several phone rows
            // after one name all share it.
            add(names.isEmpty() ? "" : names.get(names.size() - 1), values.getAsString(Phone.NUMBER));
        }
        // The URI ends in the list size, which is the new entry's id after a phone insert; after a
        // name insert it repeats the last id.
        return Uri.withAppendedPath(uri, String.valueOf(people.size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
