/*
 * Tests the price list and calendar screens of the company menu. setUp logs in as the main company
 * and opens the price list, which every test shares through precios and lv. From a price row the
 * calendar opens; toMonth moves it to the month that holds the test data, and cell finds day cells
 * by their text. Each check pairs what the calendar shows, where selected days are closed or full,
 * with the fields of the last calendarioSave request and the toast that follows it.
 */
package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.calendarios.MenuCalendarioActivity;
import evraro.couk.evraro.activities.menuEmpresa.calendarios.MenuDisponibilidadActivity;

/** Prices and calendars: the price list, closing and opening dates and months, capacity and availability. */
@RunWith(RobolectricTestRunner.class)
public class CalendariosEmpresaTest {

    /**
     * The price list screen opened in setUp, together with its ListView in lv.
     */
    private Activity precios;
    private ListView lv;

    @Before
    public void setUp() throws Exception {
        Empresa.launch();
        precios = Empresa.openFromMenu(Empresa.login("info@sierranorte.example", "Rafting2024"), R.id.tv_calendarios);
        lv = precios.findViewById(R.id.lv_precios_empresa);
    }

    @After
    public void tearDown() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Moves the calendar forward to the month (the closed dates of the data are in 2036). */
    private static MaterialCalendarView toMonth(Activity screen, int year, int month) {
        MaterialCalendarView calendar = screen.findViewById(R.id.pv_calendario_precio);
        CalendarDay now = calendar.getCurrentDate();
        // Counts whole months between the shown month and the target through year * 12. For
        // example, going from month 3 of one year to month 5 of the next takes 12 + 5 - 3 = 14
        // clicks of ">". Only the difference is used, so month must follow the numbering that
        // getMonth returns.
        int clicks = (year - now.getYear()) * 12 + month - now.getMonth();
        // The calendar is only ever moved forward; a negative count means the target month is
        // already behind the shown one.
        assertTrue("the data's dates are in the past", clicks >= 0);
        for (int i = 0; i < clicks; i++) {
            cell(calendar, ">").performClick();
        }
        return calendar;
    }

    /**
     * A depth-first search that returns the first TextView whose whole text equals text, or null.
     * Both the ">" arrow and the day numbers are found this way, so the first match in view order
     * wins.
     */
    private static TextView cell(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = cell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsPricesByActivityAndClosesAndOpensDatesAndMonths() throws Exception {
        // Position 0 is not a price: the first price is the child at 1 and row 3 is the third, so
        // every count is one more than the number of prices shown.
        assertEquals(1 + 3, lv.getAdapter().getCount());
        ((Spinner) precios.findViewById(R.id.s_actividad_precios)).setSelection(2);
        // Spinner position 2 loads the list for activity 22, which holds a single price; position
        // 0 brings all three back.
        assertTrue(Host.waitFor(() -> "22".equals(Backend.last("/json/json-emp-listaPrecios.php").fields.get("id_act"))));
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 1 + 1));
        ((Spinner) precios.findViewById(R.id.s_actividad_precios)).setSelection(0);
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 1 + 3));

        // Child views exist only after layout, so the click waits until at least one price row has
        // been drawn.
        Host.waitFor(() -> lv.getChildCount() > 1);
        lv.getChildAt(1).findViewById(R.id.ll_precios_adapter).performClick();
        Activity calendario = Host.open();
        assertEquals("101", Backend.last("/json/json-emp-calendario.php").fields.get("id_precio"));
        MaterialCalendarView calendar = toMonth(calendario, 2036, 5);
        // Selected days are the closed ones: in the data, days 1 and 2 are closed and day 3 is
        // open.
        assertTrue(cell(calendar, "1").isSelected() && cell(calendar, "2").isSelected() && !cell(calendar, "3").isSelected());

        // Tapping an open day closes it: the request sends the 15th with estado 1, and the closed
        // toast appears.
        cell(calendar, "15").performClick();
        assertTrue(Host.waitFor(() -> calendario.getString(R.string.Fecha_Cerrada).equals(ShadowToast.getTextOfLatestToast())));
        Backend.Request sent = Backend.last("/json/json-emp-calendarioSave.php");
        assertEquals("2036-05-15", sent.fields.get("fecha"));
        assertEquals("1", sent.fields.get("estado"));

        // Tapping a closed day opens it again, with its own toast, and the day stops showing as
        // selected.
        cell(calendar, "1").performClick();
        assertTrue(Host.waitFor(() -> calendario.getString(R.string.Fecha_Abiera).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("2036-05-01", Backend.last("/json/json-emp-calendarioSave.php").fields.get("fecha"));
        assertTrue(!cell(calendar, "1").isSelected());

        // Closing the month selects days 1 to 31 at once, before the request is seen; mes and year
        // name the month and estado is 1.
        calendario.findViewById(R.id.btn_cerrar_mes).performClick();
        assertTrue(cell(calendar, "1").isSelected() && cell(calendar, "31").isSelected());
        assertTrue(Host.waitFor(() -> "5".equals(Backend.last("/json/json-emp-calendarioSave.php").fields.get("mes"))));
        assertEquals("2036", Backend.last("/json/json-emp-calendarioSave.php").fields.get("year"));
        assertEquals("1", Backend.last("/json/json-emp-calendarioSave.php").fields.get("estado"));

        // Opening the month clears the selection and sends estado 0.
        calendario.findViewById(R.id.btn_abrir_mes).performClick();
        assertTrue(!cell(calendar, "1").isSelected() && !cell(calendar, "31").isSelected());
        assertTrue(Host.waitFor(() -> "0".equals(Backend.last("/json/json-emp-calendarioSave.php").fields.get("estado"))));
        // the app takes the site's answer before the test ends
        Host.settle();
    }

    @Test
    public void setsTheCapacityOfADay() throws Exception {
        // Row 3 is price 104, whose calendar holds the capacity data.
        Empresa.row(lv, 3).findViewById(R.id.ll_precios_adapter).performClick();
        Activity calendario = Host.open();
        assertEquals("104", Backend.last("/json/json-emp-calendario.php").fields.get("id_precio"));
        MaterialCalendarView calendar = toMonth(calendario, 2036, 4);
        // a full day shows selected
        assertTrue(cell(calendar, "10").isSelected() && !cell(calendar, "11").isSelected());

        // For this price, a tap on an open day opens MenuDisponibilidadActivity rather than
        // closing the day.
        cell(calendar, "11").performClick();
        Activity dispo = Host.open();
        assertTrue(dispo instanceof MenuDisponibilidadActivity);
        Spinner totales = dispo.findViewById(R.id.s_plazas_totales);
        assertEquals("12", totales.getSelectedItem());
        assertEquals("8", ((Spinner) dispo.findViewById(R.id.s_plazas_ocupadas)).getSelectedItem());
        // Position 14 is sent as capacidad 14, so the spinner's items count up from 0 in step with
        // their positions.
        totales.setSelection(14);
        dispo.findViewById(R.id.btn_guardar_dispo).performClick();

        // Saving finishes both the capacity screen and the calendar screen; the calendar is then
        // opened again.
        assertTrue(Host.waitFor(() -> dispo.isFinishing() && calendario.isFinishing()));
        Backend.Request sent = Backend.last("/json/json-emp-calendarioSave.php");
        assertEquals("2036-04-11", sent.fields.get("fecha"));
        assertEquals("1", sent.fields.get("dispo"));
        assertEquals("1", sent.fields.get("singleDay"));
        assertEquals("14", sent.fields.get("capacidad"));
        assertEquals("8", sent.fields.get("ocupado"));
        assertEquals(dispo.getString(R.string.Datos_guardados), ShadowToast.getTextOfLatestToast());
        // the calendar is loaded again
        assertTrue(Host.open() instanceof MenuCalendarioActivity);
    }

    @Test
    public void showsTheCapacityOfADayWithMoreThanAHundredPlaces() throws Exception {
        // Replaces the calendar answer with a single day of 150 places, 120 of them taken, to
        // check that both spinners reach past 100.
        Backend.answer("/json/json-emp-calendario.php", "{\"state\":{\"calendarios\":1,\"dispo\":1},\"calendarios\":["
                + "{\"calendario\":{\"cantidad\":30,\"fecha\":\"2036-04-11\",\"capacidad\":150,\"ocupado\":120}}]}");
        Empresa.row(lv, 3).findViewById(R.id.ll_precios_adapter).performClick();
        Activity calendario = Host.open();
        cell(toMonth(calendario, 2036, 4), "11").performClick();
        Activity dispo = Host.open();
        assertEquals("150", ((Spinner) dispo.findViewById(R.id.s_plazas_totales)).getSelectedItem());
        assertEquals("120", ((Spinner) dispo.findViewById(R.id.s_plazas_ocupadas)).getSelectedItem());
    }
}
