/*
 * Gives a view inside a map info window button-like feedback. A touch inside its bounds swaps in
 * the pressed background, and a release confirms a click after a short delay. Leaving the bounds
 * or cancelling restores the normal background. Every background change re-shows the marker's
 * window, since the info window is drawn as an image. setMarker supplies the marker that is
 * refreshed and later handed to onClickConfirmed.
 */
package evraro.couk.evraro.listeners;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Toque sobre un elemento de un InfoWindow (ver MapWrapperLayout): cambia el fondo mientras se pulsa
 * y llama a onClickConfirmed al soltar.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Marker marker;
    private boolean pressed = false;

    /**
     * Runs on the main thread after the delay. It fires the click only if the press is still
     * active, so a cancel or a move outside in the meantime suppresses it.
     */
    private final Runnable confirmClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        // Coordinates are compared with the element's own size, so events are expected in the
        // element's local coordinates.
        if (0 <= event.getX() && event.getX() <= view.getWidth()
                && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    // Pequeño retraso para que se llegue a ver el estado pulsado
                    handler.postDelayed(confirmClickRunnable, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            endPress();
        }
        // Returning false lets the event continue to the view's own touch handling.
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            // A new press drops any click still pending from the previous release.
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawablePressed);
            // El InfoWindow es una imagen: hay que volver a mostrarlo para que se vea el cambio
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawableNormal);
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        }
        return false;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
