package com.calsalia.modulebase.window;

/**
 * Lifecycle tracking of the float window (see WindowLifeCircleListener); FloatWindow keeps a
 * slot for it.
 */
public class WindowLifeCircleManager {
}
