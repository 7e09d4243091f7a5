package com.calsalia.ecloud.data.been;

/**
 * Payload of the uploadFile reply (HttpResponseBody data): the token that names the stored file
 * (the download addresses take it as ?token=).
 */
public class UploadFileBeen {

    private String token;

    public String getToken() {
        return token;
    }
}
