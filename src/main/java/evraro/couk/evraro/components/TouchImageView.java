/*
 * Displays an image fitted and centred in the view, and lets the user pinch-zoom it between 1x and
 * 3x and drag it while zoomed. All drawing goes through one Matrix. fitImage resets it whenever
 * the drawable or view size changes, the scale listener scales it around the pinch focus, drags
 * translate it, and fixTrans clamps the translation after each change. The internal touch listener
 * feeds both gesture detectors, tracks the drag state, then forwards each event to the caller's
 * listener. canScrollHorizontally reports whether the zoomed image can still move, which a parent
 * pager can use.
 */
package evraro.couk.evraro.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView con zoom (pellizco) y desplazamiento de la imagen ampliada.
 * El OnTouchListener que se le asigne se sigue llamando después del zoom/desplazamiento
 * y un toque simple llama a performClick (OnClickListener).
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private Matrix matrix;
    /**
     * Scratch buffer for reading the matrix values, reused on every touch and query.
     */
    private final float[] m = new float[9];
    /**
     * Zoom relative to the fitted size. 1 means fitted, and the value is kept within
     * MIN_SCALE..MAX_SCALE.
     */
    private float saveScale = 1f;
    // Tamaño de la imagen ajustada a la vista, sin zoom
    private float origWidth;
    private float origHeight;
    private final PointF last = new PointF();
    /**
     * True while a finger may pan. It is cleared when a pinch begins and on up or cancel.
     */
    private boolean dragging = false;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnTouchListener userTouchListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        // Installed through super so the override below does not capture it. Listeners set by
        // callers go to userTouchListener instead.
        super.setOnTouchListener(new TouchListener());
        // In the constructor the view has no size yet, so this returns early. onSizeChanged fits
        // the image later.
        fitImage();
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Se llama desde el constructor de ImageView antes de init()
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // At fitted size nothing can scroll, so a parent pager gets every horizontal drag.
        if (saveScale <= MIN_SCALE) {
            return false;
        }
        matrix.getValues(m);
        float x = m[Matrix.MTRANS_X];
        float width = origWidth * saveScale;
        // A zoomed image that is still no wider than the view stays centred and cannot scroll.
        if (width <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            // The 1-pixel margin absorbs rounding after fixTrans. A left edge at x = -0.5 counts
            // as already reached.
            return x < -1;
        }
        return x + width > getWidth() + 1;
    }

    /** Ajusta la imagen entera al centro de la vista y quita el zoom. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Without a drawable of positive intrinsic size and a measured view there is nothing to
        // fit, so the matrix is left as it was.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Uses the smaller ratio so the whole image fits. A 1000x500 image in a 500x500 view gets
        // scale 0.5, shows as 500x250 and is offset 125 from the top.
        float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        origWidth = scale * drawable.getIntrinsicWidth();
        origHeight = scale * drawable.getIntrinsicHeight();
        saveScale = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
        setImageMatrix(matrix);
    }

    /** Mantiene la imagen dentro de la vista (centrada si es más pequeña que ella). */
    private void fixTrans() {
        matrix.getValues(m);
        // Content size is the fitted size times the current zoom.
        float fixX = getFixTrans(m[Matrix.MTRANS_X], getWidth(), origWidth * saveScale);
        float fixY = getFixTrans(m[Matrix.MTRANS_Y], getHeight(), origHeight * saveScale);
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    private float getFixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // Content smaller than the view is centred. With view 500, content 300 and trans 0,
            // the shift is 100.
            return (viewSize - contentSize) / 2 - trans;
        }
        if (trans > 0) {
            // A gap on the leading side is closed by moving the content back to 0.
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            // A gap on the trailing side is closed too. With view 500, content 800 and trans -400,
            // the content moves by +100 to -300.
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    private class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both detectors see every event, so pinches and single taps are recognised alongside
            // the drag handling below.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(event.getX(), event.getY());
                    dragging = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Pans only when zoomed in and not mid-pinch. last is updated either way, so
                    // the next move does not jump.
                    if (dragging && !scaleDetector.isInProgress() && saveScale > MIN_SCALE) {
                        matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                        fixTrans();
                        setImageMatrix(matrix);
                    }
                    last.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Sigue desplazando con el dedo que queda
                    int queda = event.getActionIndex() == 0 ? 1 : 0;
                    last.set(event.getX(queda), event.getY(queda));
                    // getPointerCount still includes the lifting pointer, so 2 means exactly one
                    // finger is left to keep dragging.
                    dragging = event.getPointerCount() == 2;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
                default:
                    break;
            }
            if (userTouchListener != null) {
                userTouchListener.onTouch(v, event);
            }
            // Always consumes the event, whatever the user listener returns, so the detectors
            // receive the whole gesture.
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch stops panning, so finger movement during it is not also applied as a drag.
            dragging = false;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // Clamps the accumulated zoom. At saveScale 2.5, a factor of 1.5 would give 3.75,
            // which is capped at 3, so the applied factor becomes 1.2.
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * factor));
            factor = newScale / saveScale;
            saveScale = newScale;
            // Scaling around the focus point keeps the spot between the fingers in place, and
            // fixTrans then pulls the edges back in.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTrans();
            setImageMatrix(matrix);
            return true;
        }
    }
}
