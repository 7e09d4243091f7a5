package com.calsalia.ecloud;

import com.github.moduth.blockcanary.BlockCanaryContext;

/**
 * BlockCanary 卡顿监测配置
 */
public class AppBlockCanaryContext extends BlockCanaryContext {

    /**
     * A main-thread message that runs longer than this (ms) is reported as a block.
     */
    @Override
    public int provideBlockThreshold() {
        return 1000;
    }

    /**
     * Blocks are written to the log folder only; no notification is shown.
     */
    @Override
    public boolean displayNotification() {
        return false;
    }
}
