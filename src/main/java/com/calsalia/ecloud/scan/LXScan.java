package com.calsalia.ecloud.scan;

import cn.bingoogolapple.qrcode.core.QRCodeView;

//扫一扫 扫描结果处理
interface LXScan extends QRCodeView.Delegate {

    /**
     * 处理扫描结果
     * @param result 扫描得到的内容
     */
    void handleScanResult(String result);
}
