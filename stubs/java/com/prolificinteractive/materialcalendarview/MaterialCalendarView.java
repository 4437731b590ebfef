// Stand-in for prolificinteractive material-calendarview 2.x MaterialCalendarView:
// one month grid of day cells (with previous/next month arrows); tapping a day on/after the minimum date toggles it.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MaterialCalendarView extends LinearLayout {

    private static final int COLOR_SELECCION = 0xFF3F51B5;

    private final Set<CalendarDay> seleccionados = new HashSet<>();
    private final TextView tvTitulo;
    private final LinearLayout llSemanas;
    private TextView[] celdas = new TextView[0];
    private LocalDate mesActual;
    private LocalDate minimumDate;
    private OnDateSelectedListener onDateSelectedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar hoy = Calendar.getInstance();
        mesActual = LocalDate.of(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH) + 1, 1);

        LinearLayout llCabecera = new LinearLayout(context);
        TextView tvAnterior = crearCelda("<");
        TextView tvSiguiente = crearCelda(">");
        tvTitulo = crearCelda("");
        llCabecera.addView(tvAnterior);
        llCabecera.addView(tvTitulo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5f));
        llCabecera.addView(tvSiguiente);
        addView(llCabecera);

        tvAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (minimumDate == null || mesActual.isAfter(minimumDate.withDayOfMonth(1))) {
                    mesActual = mesActual.minusMonths(1);
                    dibujarMes();
                }
            }
        });
        tvSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mesActual = mesActual.plusMonths(1);
                dibujarMes();
            }
        });

        llSemanas = new LinearLayout(context);
        llSemanas.setOrientation(VERTICAL);
        addView(llSemanas);
        dibujarMes();
    }

    public State state() {
        return new State();
    }

    public CalendarDay getCurrentDate() {
        return CalendarDay.from(mesActual.getYear(), mesActual.getMonthValue(), 1);
    }

    public void setDateSelected(CalendarDay day, boolean selected) {
        if (selected) {
            seleccionados.add(day);
        } else {
            seleccionados.remove(day);
        }
        LocalDate fecha = day.getDate();
        if (fecha.getYear() == mesActual.getYear() && fecha.getMonthValue() == mesActual.getMonthValue()) {
            pintarCelda(fecha.getDayOfMonth());
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private LocalDate minimum;

        public StateBuilder setMinimumDate(LocalDate date) {
            minimum = date;
            return this;
        }

        public void commit() {
            minimumDate = minimum;
            if (minimumDate != null && mesActual.isBefore(minimumDate.withDayOfMonth(1))) {
                mesActual = minimumDate.withDayOfMonth(1);
            }
            dibujarMes();
        }
    }

    private TextView crearCelda(String texto) {
        TextView tv = new TextView(getContext());
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setText(texto);
        return tv;
    }

    /**
     * The stub changes months only through the arrow cells, by rebuilding the whole grid; the real
     * widget pages months in a swipeable pager.
     */
    private void dibujarMes() {
        String nombreMes = mesActual.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault());
        tvTitulo.setText(nombreMes + " " + mesActual.getYear());
        llSemanas.removeAllViews();

        DayOfWeek primerDia = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
        LinearLayout fila = nuevaFila();
        for (int i = 0; i < 7; i++) {
            String nombre = primerDia.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault());
            fila.addView(crearCelda(nombre), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        int huecos = (mesActual.getDayOfWeek().getValue() - primerDia.getValue() + 7) % 7;
        int numDias = mesActual.lengthOfMonth();
        celdas = new TextView[numDias + 1];
        fila = nuevaFila();
        for (int i = 0; i < huecos; i++) {
            fila.addView(new View(getContext()), new LayoutParams(0, 0, 1f));
        }
        for (int dia = 1; dia <= numDias; dia++) {
            if ((huecos + dia - 1) % 7 == 0 && dia > 1) {
                fila = nuevaFila();
            }
            final LocalDate fecha = mesActual.withDayOfMonth(dia);
            TextView celda = crearCelda(String.valueOf(dia));
            boolean activo = minimumDate == null || !fecha.isBefore(minimumDate);
            celda.setEnabled(activo);
            celda.setAlpha(activo ? 1f : 0.4f);
            celda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarDay day = CalendarDay.from(fecha.getYear(), fecha.getMonthValue(), fecha.getDayOfMonth());
                    // Each tap flips only this day, so several days can stay selected at once; the
                    // real widget defaults to single selection, where tapping a day clears any
                    // other selected date.
                    boolean selected = !seleccionados.contains(day);
                    setDateSelected(day, selected);
                    if (onDateSelectedListener != null) {
                        onDateSelectedListener.onDateSelected(MaterialCalendarView.this, day, selected);
                    }
                }
            });
            fila.addView(celda, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            celdas[dia] = celda;
            pintarCelda(dia);
        }
        int restantes = (7 - (huecos + numDias) % 7) % 7;
        for (int i = 0; i < restantes; i++) {
            fila.addView(new View(getContext()), new LayoutParams(0, 0, 1f));
        }
    }

    private LinearLayout nuevaFila() {
        LinearLayout fila = new LinearLayout(getContext());
        llSemanas.addView(fila, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return fila;
    }

    private void pintarCelda(int dia) {
        TextView celda = celdas[dia];
        boolean selected = seleccionados.contains(CalendarDay.from(mesActual.getYear(), mesActual.getMonthValue(), dia));
        celda.setSelected(selected);
        if (selected) {
            GradientDrawable circulo = new GradientDrawable();
            circulo.setShape(GradientDrawable.OVAL);
            circulo.setColor(COLOR_SELECCION);
            celda.setBackground(circulo);
            celda.setTextColor(Color.WHITE);
        } else {
            celda.setBackground(null);
            celda.setTextColor(tvTitulo.getTextColors());
        }
    }
}
