/* Stand-in for SmartRefreshLayout 1.x (not served by any registry): how a header moves; this stand-in
 * always moves it with the content (Translate). */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
