/*
 * Process-wide singleton that stores the scan-result policy and opens the scan screen through an
 * ARouter route. Both scan overloads store the policy before navigating. ScanResultHandler later
 * reads it through getResultHandlePolicy, which falls back to DEFAULT_POLICY when none is set.
 */
package com.calsalia.modulebase.utils.scan;

import android.Manifest;

import com.alibaba.android.arouter.launcher.ARouter;

public class Scanner {

    private final String[] needPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ScanResultHandlePolicy mResultHandlePolicy;

    private final ScanResultHandlePolicy DEFAULT_POLICY = new DefaultScanResultHandlePolicy();

    private Scanner() {
    }

    public static Scanner getInstance() {
        return Holder.INSTANCE;
    }

    // 默认扫码
    public void scan() {
        // The stored policy stays until it is replaced, so a policy set for an earlier scan is
        // reused here.
        if (mResultHandlePolicy == null) {
            scan(new DefaultScanResultHandlePolicy());
        } else {
            scan(mResultHandlePolicy);
        }

    }

    public Scanner policy( ScanResultHandlePolicy policy) {
        mResultHandlePolicy = policy;
        return this;
    }


    public void scan( ScanResultHandlePolicy resultHandlePolicy) {
        mResultHandlePolicy = resultHandlePolicy;
        toScanActivity();
    }

    private void toScanActivity() {
        // 跳转扫一扫
        ARouter.getInstance()
                .build("/modulebase/qrMainActivity") // 扫码界面
                .navigation();

    }

    /**
     * Package-private, so only the scan package reads the policy; the first read with no policy
     * set stores DEFAULT_POLICY.
     */
    ScanResultHandlePolicy getResultHandlePolicy() {
        if (mResultHandlePolicy == null) {
            mResultHandlePolicy = DEFAULT_POLICY;
        }
        return mResultHandlePolicy;
    }

    private static class Holder {
        private static final Scanner INSTANCE = new Scanner();
    }
}
