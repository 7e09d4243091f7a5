/* Stand-in for nochump ZipFileWithPassword (not served by any registry): re-writes a zip file with
 * or without a password, handing on to zip4j (AES-256 encryption). Failures are logged. */
package nochump.util.extend;

import android.util.Log;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ZipFileWithPassword {

    private static final String TAG = "ZipFileWithPassword";

    /** Copies every entry of the zip src into the zip dest, encrypted with password. */
    public static void EncryptZipFile(String src, String dest, String password) {
        copy(new ZipFile(src), dest, password);
    }

    /** Copies every entry of the zip src, encrypted with password, into the plain zip dest. */
    public static void DecryptZipFile(String src, String dest, String password) {
        copy(new ZipFile(src, password.toCharArray()), dest, null);
    }

    private static void copy(ZipFile in, String dest, String password) {
        try (OutputStream file = new FileOutputStream(dest);
             ZipOutputStream out = password == null ? new ZipOutputStream(file)
                     : new ZipOutputStream(file, password.toCharArray())) {
            byte[] buffer = new byte[8192];
            for (FileHeader header : in.getFileHeaders()) {
                ZipParameters parameters = new ZipParameters();
                parameters.setFileNameInZip(header.getFileName());
                parameters.setLastModifiedFileTime(header.getLastModifiedTimeEpoch());
                if (password != null && !header.isDirectory()) {
                    parameters.setEncryptFiles(true);
                    parameters.setEncryptionMethod(EncryptionMethod.AES);
                    parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                }
                out.putNextEntry(parameters);
                if (!header.isDirectory()) {
                    try (ZipInputStream entry = in.getInputStream(header)) {
                        int n;
                        while ((n = entry.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot re-write " + in.getFile() + " to " + dest, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }
}
