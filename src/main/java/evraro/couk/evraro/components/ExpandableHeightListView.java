/*
 * Extends ListView with a flag that, once set, makes the view measure itself tall enough for all
 * its rows instead of taking the height the parent offers.
 */
package evraro.couk.evraro.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView que, expandida, se mide con la altura de todas sus filas (para usarla dentro de un ScrollView).
 */
public class ExpandableHeightListView extends ListView {
    private boolean expanded = false;

    public ExpandableHeightListView(Context context) {
        super(context);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * requestLayout triggers a new measure pass, so the change takes effect.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits.
            // Integer.MAX_VALUE >> 2 is 536870911, which fits, and AT_MOST lets ListView add up
            // its rows' heights up to that bound.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
