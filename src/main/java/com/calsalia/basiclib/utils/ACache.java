/*
 * Persists strings and Serializable objects as one file per key, under the "ACache" folder of the
 * app cache directory, through one process-wide instance. put turns a value into bytes (UTF-8 text
 * or Java serialization) and hands them to write. getAsString and getAsObject read the whole file
 * back and decode it. read and write are synchronized on the one instance, so calls through it
 * never overlap on a file. A null value deletes the entry, and I/O failures are printed and then
 * read as null.
 */
package com.calsalia.basiclib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Small key/value file cache in the app's cache directory ("ACache"), one file per key. Values
 * do not expire; a missing or unreadable entry reads as null.
 */
public final class ACache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Created by the first get and shared afterwards; later calls ignore the context they pass.
     */
    private static ACache instance;

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            // The directory is not created here; write makes it on demand.
            instance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    public void put(String key, String value) {
        // A null string is passed on as a removal, not stored as an empty entry.
        write(key, value == null ? null : value.getBytes(UTF_8));
    }

    public void put(String key, Serializable value) {
        if (value == null) {
            write(key, null);
            return;
        }
        ObjectOutputStream out = null;
        try {
            // Serializing into memory first means a failing writeObject leaves any existing file
            // untouched.
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.flush();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, UTF_8);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new java.io.ByteArrayInputStream(data));
            // Any failure, including a stored stream whose class no longer matches, returns null.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private File file(String key) {
        try {
            // URL-encoding keeps each key a single file name inside dir, e.g. key "a/b" becomes
            // file "a%2Fb".
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (IOException e) {
            // UTF-8 support is required on every Java platform, so URLEncoder's checked exception
            // is only rethrown here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * null data removes the entry.
     */
    private synchronized void write(String key, byte[] data) {
        File file = file(key);
        if (data == null) {
            file.delete();
            return;
        }
        // When the directory cannot be made, the value is dropped without notice.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so a later read does not return truncated bytes.
            file.delete();
        } finally {
            close(out);
        }
    }

    private synchronized byte[] read(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // A single read may return fewer bytes than asked, so this loops until the buffer is
            // full or the stream ends.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
