/*
 * Album directory under the SD card path, fixed when the interface is initialised.
 */
package com.calsalia.modulebase.constant;

import com.calsalia.basiclib.utils.DeviceInfoUtils;

public interface FileConstant {

    /**
     * 相册目录
     */
    String E_CLOUD_ALBUM = DeviceInfoUtils.getSDPath() + "/CTX/album/";


}
