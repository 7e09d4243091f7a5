/*
 * Thin helpers over the device phone book and the system messaging and calling screens. The two
 * lookups query the phone-number data rows of the Contacts provider and read one column from the
 * first match. Each lookup returns an empty string when the query gives no cursor or finds no row.
 * The two action helpers check their arguments, build a URI from the number and start an activity
 * for it.
 */
package com.calsalia.contact.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class PhoneBookUtil {

    public static String getContactNameFromPhoneBook(Context context, String phoneNum) {
        String contactName = "";
        ContentResolver cr = context.getContentResolver();
        // The selection is exact string equality on the stored NUMBER column, so a number saved
        // with spaces or dashes is not found by its bare digits.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{phoneNum}, null);
        if (cursor == null) {
            return "";
        }
        // Only the first matching row is read. If several contacts share the number, the
        // provider's default row order decides which name is returned.
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        cursor.close();
        return contactName;
    }

    public static String getContactIdFromPhoneBook(Context context, String phoneNum) {
        String contactId = "";
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{phoneNum}, null);
        if (cursor == null) {
            return "";
        }
        if (cursor.moveToFirst()) {
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        }
        cursor.close();
        return contactId;
    }

    public static void sendSMS(Activity activity, String phone) {
        // A null activity, or a null or empty phone, makes this a silent no-op.
        if (activity != null && phone != null && !"".equals(phone)) {
            Uri smsToUri = Uri.parse("smsto:" + phone);
            Intent intent = new Intent("android.intent.action.SENDTO", smsToUri);
            activity.startActivity(intent);
        }
    }

    public static void callPhone(Activity activity, String phone) {
        if (activity != null && phone != null && !"".equals(phone)) {
            Uri phoneUri = Uri.parse("tel:" + phone);
            // ACTION_CALL places the call directly without showing the dialer first. It needs the
            // CALL_PHONE permission, and startActivity throws a SecurityException if that
            // permission is not granted.
            Intent intent = new Intent("android.intent.action.CALL", phoneUri);
            activity.startActivity(intent);
        }
    }
}
