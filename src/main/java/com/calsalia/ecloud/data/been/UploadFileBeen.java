package com.calsalia.ecloud.data.been;

/**
 * Payload of the uploadFile reply (HttpResponseBody data); no caller reads its fields yet.
 */
public class UploadFileBeen {
}
