package evraro.couk.evraro.menuUsuario;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import evraro.couk.evraro.Host;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.MyEvraroUsuarioActivity;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroReservasUsuarioActivity;
import evraro.couk.evraro.functions.Functions;

/**
 * The customer of these jobs, ana@example.com (id_user 501): the app started with her session, as
 * LoginUsuarioTask leaves it, and her MyEvraro opened from the customer tab.
 */
public final class Cliente {

    /**
     * Requests in these tests are asserted to carry id_user "501", the id this cookie carries;
     * change one and the other together.
     */
    static final String COOKIE = "y_l_u=user:ana@example.com:501:Ana Martín:e02f5f4105ce1c12f0a7bd8d36fba585:1";

    private Cliente() {
    }

    /** Starts the app and logs Ana in: her session cookie on the site's host, written as LoginUsuarioTask does. */
    public static MainActivity launch() throws Exception {
        // Runs before the app starts, because FileProvider takes its roots from the storage set
        // here when the app comes up.
        Fotos.almacenamiento();
        MainActivity main = Host.launch("es");
        // Written once the app is up and before any screen that reads the session; MyEvraro and
        // every user request depend on it.
        Functions.doCookie(RuntimeEnvironment.getApplication(), COOKIE);
        return main;
    }

    /** Taps the MyEvraro tab and opens the customer's menu. */
    public static MyEvraroUsuarioActivity myEvraro(MainActivity main) throws Exception {
        // Tab 1 is the MyEvraro tab.
        MainActivity.bottomBar.getTabAtPosition(1).performClick();
        Activity next = Host.open();
        return (MyEvraroUsuarioActivity) next;
    }

    /** Opens her bookings from her MyEvraro. */
    public static MyEvraroReservasUsuarioActivity misReservas(MyEvraroUsuarioActivity menu) throws Exception {
        menu.findViewById(R.id.tv_reservas_usuario).performClick();
        return (MyEvraroReservasUsuarioActivity) Host.open();
    }

    /** The row of her bookings list at this position, as the list shows it. */
    public static View fila(int position) {
        ListView lista = MyEvraroReservasUsuarioActivity.lvReservasUsuario;
        // A null convertView builds a fresh row from the adapter, not the one on screen, so it
        // reflects the adapter's current data.
        return MyEvraroReservasUsuarioActivity.myEvraroReservasUsuarioAdapter.getView(position, null, lista);
    }

    /** Ends the session, so that other tests start logged out. */
    public static void logout() {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
