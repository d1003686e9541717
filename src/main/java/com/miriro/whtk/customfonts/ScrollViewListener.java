/*
 * Callback that receives a CustomHorizontalScrollView together with its new x, y and old x, y
 * scroll positions.
 */
package com.miriro.whtk.customfonts;

public interface ScrollViewListener {

    void onScrollChanged(CustomHorizontalScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
