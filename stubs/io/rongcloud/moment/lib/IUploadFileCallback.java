/* Stand-in for the moments client library (not served by any registry): the app uploads the
 * pictures of a moment and returns their address (null when the upload failed). */
package io.rongcloud.moment.lib;

import java.io.File;

public interface IUploadFileCallback {
    String uploadFile(File file);
}
