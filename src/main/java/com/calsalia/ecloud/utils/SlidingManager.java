/*
 * Keeps one lazily created, shared stack of root ViewGroups. Callers push a layout with
 * setLastRootLayout, read the latest one with getLastRootLayout and drop it with
 * removeLastRootLayout, so pushes and removals must pair up in last-in, first-out order.
 */
package com.calsalia.ecloud.utils;

import android.view.ViewGroup;

import java.util.Stack;

public class SlidingManager {

    private static SlidingManager INSTANCE;

    public static SlidingManager i() {
        if (INSTANCE == null) {
            INSTANCE = new SlidingManager();
        }
        return INSTANCE;
    }

    private final Stack<ViewGroup> cacheStack;

    private SlidingManager() {
        cacheStack = new Stack<>();
    }

    public void setLastRootLayout(ViewGroup rootLayout) {
        cacheStack.push(rootLayout);
    }

    public ViewGroup getLastRootLayout() {
        // An empty stack yields null here instead of letting peek throw EmptyStackException.
        if(cacheStack == null || cacheStack.size() <= 0){
            return null;
        }
        return cacheStack.peek();
    }

    public void removeLastRootLayout() {
        if(cacheStack == null || cacheStack.size() < 1){
            return;
        }
        cacheStack.pop();
    }
    public void clear(){
        cacheStack.clear();
    }
}
