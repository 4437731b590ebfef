// Stand-in for iarcuschin SimpleRatingBar: draws 5 star outlines and fills the rated part.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SimpleRatingBar extends View {

    private static final int NUM_STARS = 5;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private float starSize;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * Attributes reach only View here; unlike the library, no rating-bar XML attributes are read,
     * so these defaults always apply.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.YELLOW);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.YELLOW);
        starSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    }

    /**
     * This stub has no touch handling, so only this setter changes the rating; the library's bar
     * also takes touch input unless set as an indicator.
     */
    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(NUM_STARS, rating));
        invalidate();
    }

    public void setStarSize(float size, int dimension) {
        starSize = TypedValue.applyDimension(dimension, size, getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(starSize * NUM_STARS) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(starSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float outer = starSize / 2f;
        float inner = outer * 0.4f;
        borderPaint.setStrokeWidth(Math.max(1f, starSize / 15f));
        for (int i = 0; i < NUM_STARS; i++) {
            float cx = getPaddingLeft() + starSize * i + outer;
            float cy = getPaddingTop() + outer;
            star.reset();
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = (p % 2 == 0) ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            float parte = Math.max(0f, Math.min(1f, rating - i));
            if (parte > 0f) {
                canvas.save();
                canvas.clipRect(cx - outer, cy - outer, cx - outer + starSize * parte, cy + outer);
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
            canvas.drawPath(star, borderPaint);
        }
    }
}
