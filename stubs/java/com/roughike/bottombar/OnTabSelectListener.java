// Stand-in for roughike BottomBar's OnTabSelectListener (tab ids are tab positions here).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    /**
     * This stub passes a tab position; BottomBar passes the tab's resource id.
     */
    void onTabSelected(int tabPosition);
}
