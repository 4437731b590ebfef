/*
 * Lets the user pick a sub-range between two bounds by dragging two thumbs along a horizontal
 * line. Thumb positions are kept as fractions from 0 to 1. They are turned into screen x for
 * drawing, and into values of the bounds' number type for the labels and the listener. Until
 * setRangeValues is called, touches are ignored and no labels are drawn. The listener is told once
 * per drag, when the finger lifts or the gesture is cancelled.
 */
package evraro.couk.evraro.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import evraro.couk.evraro.R;

/**
 * Barra con dos marcadores para elegir un rango (mínimo y máximo) entre dos valores.
 * Pinta la línea, el tramo elegido, los dos marcadores y sus valores encima.
 * Avisa al listener al soltar un marcador.
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * Which thumb is being dragged, or none.
     */
    private static final int NINGUNO = 0;
    private static final int MINIMO = 1;
    private static final int MAXIMO = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbRadius;
    private float lineHeight;
    private float textOffset;
    private int colorActivo;
    private int colorInactivo;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    /**
     * Fractions of the full range, with min never above max. setRangeValues resets both.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private int pressedThumb = NINGUNO;
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    public RangeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Sizes are given in dp and text in sp, then converted to pixels for this screen.
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 3 * density;
        textOffset = 4 * density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        colorActivo = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        colorInactivo = ContextCompat.getColor(context, R.color.bgNotification);
    }

    /** Fija los extremos de la barra y selecciona todo el rango. */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private T valor(double normalized) {
        double min = absoluteMinValue.doubleValue();
        // Linear interpolation. With bounds 10..50, fraction 0.25 gives 20.
        return aTipo(min + normalized * (absoluteMaxValue.doubleValue() - min));
    }

    @SuppressWarnings("unchecked")
    private T aTipo(double valor) {
        // The result takes the number type of the minimum bound. Integer types are rounded, so
        // 20.6 becomes 21, and any other type gives a Double.
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(valor));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(valor));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) valor);
        }
        return (T) Double.valueOf(valor);
    }

    private float normalizedToScreen(double normalized) {
        // The track is inset by the thumb radius on each side, so thumbs at 0 and 1 stay fully
        // visible. Width 300 and radius 10 give x from 10 to 290.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        float ancho = getWidth() - 2 * thumbRadius;
        // A view no wider than two thumbs has no track, so every x maps to 0.
        if (ancho <= 0) {
            return 0d;
        }
        // Clamped so a drag past either end stops at that end.
        return Math.min(1d, Math.max(0d, (x - thumbRadius) / ancho));
    }

    private float textHeight() {
        return paint.getFontSpacing() + textOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar asks for 20 thumb radii. Otherwise it takes the size given,
        // even under AT_MOST.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (20 * thumbRadius) : MeasureSpec.getSize(widthMeasureSpec);
        // Height stacks the label line, the thumb diameter and the padding. resolveSize then fits
        // it to the parent's limit.
        int height = (int) Math.ceil(textHeight() + 2 * thumbRadius + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track centre sits one radius below the label area, so the thumbs do not overlap the
        // text.
        float centroY = getPaddingTop() + textHeight() + thumbRadius;
        float xMin = normalizedToScreen(normalizedMinValue);
        float xMax = normalizedToScreen(normalizedMaxValue);
        int color = isEnabled() ? colorActivo : colorInactivo;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorInactivo);
        canvas.drawRect(thumbRadius, centroY - lineHeight / 2, getWidth() - thumbRadius, centroY + lineHeight / 2, paint);
        paint.setColor(color);
        canvas.drawRect(xMin, centroY - lineHeight / 2, xMax, centroY + lineHeight / 2, paint);

        // The pressed thumb is drawn at full radius and the other at 80%.
        canvas.drawCircle(xMin, centroY, thumbRadius * (pressedThumb == MINIMO ? 1f : 0.8f), paint);
        canvas.drawCircle(xMax, centroY, thumbRadius * (pressedThumb == MAXIMO ? 1f : 0.8f), paint);

        if (absoluteMinValue != null && absoluteMaxValue != null) {
            float textoY = centroY - thumbRadius - textOffset;
            // Labels are drawn only once both bounds are set, since valor reads both.
            dibujarTexto(canvas, valor(normalizedMinValue) + "\u20ac", xMin, textoY);
            dibujarTexto(canvas, valor(normalizedMaxValue) + "\u20ac", xMax, textoY);
        }
    }

    private void dibujarTexto(Canvas canvas, String texto, float x, float y) {
        float mitad = paint.measureText(texto) / 2;
        // The label centre is clamped so a label near either edge stays whole inside the view.
        x = Math.max(mitad, Math.min(getWidth() - mitad, x));
        canvas.drawText(texto, x, y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMinValue == null || absoluteMaxValue == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = marcadorPulsado(x);
                if (pressedThumb == NINGUNO) {
                    // A touch away from both thumbs is not consumed, so the bar receives no
                    // further events of that gesture.
                    return false;
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == MINIMO) {
                    // Each thumb is clamped at the other, so the thumbs can meet but never cross.
                    normalizedMinValue = Math.min(screenToNormalized(x), normalizedMaxValue);
                } else if (pressedThumb == MAXIMO) {
                    normalizedMaxValue = Math.max(screenToNormalized(x), normalizedMinValue);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag that started on a thumb reports to the listener.
                if (pressedThumb != NINGUNO) {
                    pressedThumb = NINGUNO;
                    setPressed(false);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    invalidate();
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, valor(normalizedMinValue), valor(normalizedMaxValue));
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private int marcadorPulsado(float x) {
        float dMin = Math.abs(x - normalizedToScreen(normalizedMinValue));
        float dMax = Math.abs(x - normalizedToScreen(normalizedMaxValue));
        // A touch more than two radii from the nearer thumb selects nothing.
        if (Math.min(dMin, dMax) > 2 * thumbRadius) {
            return NINGUNO;
        }
        // Equal distances mean both thumbs share a spot. With both at 0.7 the min thumb is picked,
        // and with both at 0.2 the max thumb.
        if (dMin == dMax) {
            // Marcadores juntos: se mueve el que tiene sitio
            return normalizedMinValue > 0.5d ? MINIMO : MAXIMO;
        }
        return dMin < dMax ? MINIMO : MAXIMO;
    }
}
