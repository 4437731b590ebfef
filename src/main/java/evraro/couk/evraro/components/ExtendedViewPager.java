/*
 * Lets a zoomed TouchImageView inside the pager take horizontal drags until its image edge is
 * reached. Only after that does the pager turn the page.
 */
package evraro.couk.evraro.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager que deja desplazar una TouchImageView ampliada antes de pasar de página.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView) {
            // A positive dx (finger moving right) asks whether the image can reveal more on its
            // left, which matches canScrollHorizontally with a negative direction.
            return v.canScrollHorizontally(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
