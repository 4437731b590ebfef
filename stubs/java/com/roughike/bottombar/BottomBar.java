// Stand-in for roughike BottomBar: a horizontal bar of tabs created in code; tab ids are positions.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBarTab addTab(String title) {
        final BottomBarTab tab = new BottomBarTab(getContext(), title);
        final int position = getChildCount();
        addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position);
            }
        });
        tab.setSelected(position == 0);
        return tab;
    }

    public BottomBarTab getTabAtPosition(int position) {
        return (BottomBarTab) getChildAt(position);
    }

    public void selectTabAtPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(position);
        }
    }

    public void setDefaultTabPosition(int position) {
        selectTabAtPosition(position);
    }

    /**
     * Unlike the real BottomBar, which by default calls a newly set listener at once for the
     * current tab, this stub only stores it.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
    }
}
