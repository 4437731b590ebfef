package evraro.couk.evraro.components;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Envuelve el mapa y reenvía los toques a la vista del InfoWindow del marcador abierto,
 * para que sus elementos (botones) se puedan pulsar.
 */
public class MapWrapperLayout extends RelativeLayout {
    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param bottomOffsetPixels distancia entre la posición del marcador y el borde inferior del InfoWindow
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // Touches go to the open InfoWindow view first. If that view does not consume them, the
        // map gets them as usual.
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent copyEv = MotionEvent.obtain(ev);
            // This moves the event into InfoWindow coordinates: the window is centred on the
            // marker and its bottom sits bottomOffsetPixels above it. For a marker at (300, 500),
            // a 200x100 window and an offset of 40, a touch at (300, 420) becomes (100, 60).
            copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2f),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            ret = infoWindow.dispatchTouchEvent(copyEv);
            // The copy from obtain must be recycled. ev itself is left unchanged for super.
            copyEv.recycle();
        }
        return ret || super.dispatchTouchEvent(ev);
    }
}
