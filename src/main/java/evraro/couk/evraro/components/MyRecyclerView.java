/*
 * Horizontal card list that replaces the default fling with a snap that centers either the first
 * or the last visible card, measured against the display width. fling picks the target from the
 * fling velocity and the card positions, and onScrollStateChanged repeats the edge checks when
 * scrolling goes idle. Both need a LinearLayoutManager, because they cast getLayoutManager to it.
 */
package evraro.couk.evraro.components;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    /**
     * Fling speed, in pixels per second, that separates position-based snapping from
     * direction-only snapping.
     */
    private static final int VELOCITY_LIMITER = 1000;


    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager)getLayoutManager());
        // Holds the full display width in pixels, and the checks below use half of it.
        int screenMiddle = Resources.getSystem().getDisplayMetrics().widthPixels;

        View last = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastVisibleItemPosition());
        View first = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());

        // The offsets are where a centered card's left edge (last card) or right edge (first card)
        // would sit: a width of 1080 with an 800-pixel card gives 140 and 940. A missing view
        // yields 0 for its offset and its edge, so its diff is 0 and no scroll happens.
        int offsetLastToMiddle = last!=null?(screenMiddle - last.getWidth()) / 2:0;
        int offsetFirstToMiddle = first!=null?(screenMiddle - first.getWidth()) / 2 + first.getWidth():0;

        int leftEdge = last!=null?last.getLeft():0;
        int rightEdge = first!=null?first.getRight():0;

        // For example, last.left 900 gives diffToLeft 760, which scrolls that card to 140.
        // first.right 300 gives diffToRight 640, and scrolling by -640 moves that card's right
        // edge to 940.
        int diffToLeft = leftEdge - offsetLastToMiddle;
        int diffToRight = offsetFirstToMiddle - rightEdge;

        // On a slow fling, a last card that starts past mid-width makes the first card the one to
        // center. A first card that ends before mid-width makes the last card the one to center.
        // Otherwise the sign of the velocity decides.
        if (Math.abs(velocityX) < VELOCITY_LIMITER) {
            if (leftEdge > screenMiddle / 2) {
                smoothScrollBy(-diffToRight, 0);
            } else if (rightEdge < screenMiddle / 2) {
                smoothScrollBy(diffToLeft, 0);
            } else if (velocityX > 0) {
                smoothScrollBy(-diffToRight, 0);
            } else {
                smoothScrollBy(diffToLeft, 0);
            }
        }
        else {
            if (velocityX > 0) {
                smoothScrollBy(diffToLeft, 0);
            } else {
                smoothScrollBy(-diffToRight, 0);
            }
        }
        // super.fling is never called, so the snap scroll is the only motion, and true reports the
        // fling as handled.
        return true;
    }

    //Override to keep the cards tight to the last card when the list stops by itself
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the two edge cases from fling apply here, so nothing scrolls when neither card
        // crosses mid-width. A missing view or layout manager throws NullPointerException, which
        // is caught below.
        if (state == SCROLL_STATE_IDLE) { // if the view stopped scrolling
            try {
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) getLayoutManager());
                int screenMiddle = Resources.getSystem().getDisplayMetrics().widthPixels;
                View last = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastVisibleItemPosition());
                View first = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
                int offsetLastToMiddle = (screenMiddle - last.getWidth()) / 2;
                int offsetFirstToMiddle = (screenMiddle - first.getWidth()) / 2 + first.getWidth();
                int leftEdge = last.getLeft();
                int rightEdge = first.getRight();
                int diffToLeft = leftEdge - offsetLastToMiddle;
                int diffToRight = offsetFirstToMiddle - rightEdge;
                if (leftEdge > screenMiddle / 2) {
                    smoothScrollBy(-diffToRight, 0);
                } else if (rightEdge < screenMiddle / 2) {
                    smoothScrollBy(diffToLeft, 0);
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }
}
