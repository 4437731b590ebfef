// Stand-in for roughike BottomBar's BottomBarTab: a tab showing its title.
package com.roughike.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BottomBarTab extends TextView {

    BottomBarTab(Context context, String title) {
        super(context);
        setText(title);
        setGravity(Gravity.CENTER);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1f : 0.6f);
    }
}
