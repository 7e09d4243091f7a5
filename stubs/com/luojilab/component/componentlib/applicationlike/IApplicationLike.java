/* Stand-in for DDComponent componentlib (not served by any registry): a component's entry point,
 * created by Router.registerComponent. */
package com.luojilab.component.componentlib.applicationlike;

public interface IApplicationLike {
    void onCreate();

    void onStop();
}
