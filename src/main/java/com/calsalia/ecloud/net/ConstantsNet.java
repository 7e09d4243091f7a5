package com.calsalia.ecloud.net;

import com.calsalia.basiclib.data.net.HostSetting;

/**
 * 文件服务和分享的地址. Every address goes through HostSetting, so a configured server replaces
 * scheme, host and port.
 */
public class ConstantsNet {

    private static final String FILE_SERVER = HostSetting.apply("http://file.example:20080");

    /** 图片下载 */
    public static final String imagedownload_url = FILE_SERVER + "/file/download/image";
    /** 文件下载 */
    public static final String filedownload_url = FILE_SERVER + "/file/download";
    /** 分享到同事圈, the encoded content is appended. */
    public static final String shareCircle = HostSetting.apply("http://circle.example:20080") + "/circle/share?content=";

    /** 断点续传: token, offset, the upload socket's address and path, and the image check. */
    public static final String mmtf_token_url = FILE_SERVER + "/mmtf/token";
    public static final String mmtf_offset_url = FILE_SERVER + "/mmtf/offset";
    public static final String mmtf_upload_url = FILE_SERVER + "/mmtf/upload";
    public static final String mmtf_upload_post = "/mmtf/upload";
    public static final String mmtf_verifyimages_url = FILE_SERVER + "/mmtf/verifyimages";
}
