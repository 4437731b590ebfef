package evraro.couk.evraro.empresa;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;

import evraro.couk.evraro.Host;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;

/** What the company tests share: a clean start of the app and the company's login from the company tab. */
final class Empresa {

    /**
     * The cookies the tests inspect are read for this URL; a session shows there as ":id:name".
     */
    static final String COOKIES_URL = "https://www.travelsite.example/apps/index.php";

    private Empresa() {
    }

    /** Launches the app with no session. */
    static MainActivity launch() throws Exception {
        // Cleared before launch so a cookie left by an earlier test cannot start this one logged
        // in.
        CookieManager.getInstance().removeAllCookies(null);
        return Host.launch("es");
    }

    /** Logs the company in from the company tab and returns the screen it opens (the menu). */
    static Activity login(String mail, String password) throws Exception {
        // Tab 0 is the company tab.
        MainActivity.bottomBar.getTabAtPosition(0).performClick();
        Activity login = Host.open();
        ((EditText) login.findViewById(R.id.login_empresa)).setText(mail);
        ((EditText) login.findViewById(R.id.pass_empresa)).setText(password);
        login.findViewById(R.id.btn_acceder).performClick();
        return Host.open();
    }

    /** Taps a row of the menu and returns the screen it opens. */
    static Activity openFromMenu(Activity menu, int row) throws Exception {
        menu.findViewById(row).performClick();
        return Host.open();
    }

    /** Scrolls the list to a row, as the user does, and returns the row's view. */
    static View row(ListView list, int position) throws InterruptedException {
        list.setSelection(position);
        // The wait's result is ignored. If the row never shows, the child lookup below can return
        // null.
        Host.waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        // Children are counted from the first visible row: position 5 with row 3 first visible is
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String cookies() {
        // String.valueOf turns "no cookie" (null) into "null", so callers' contains checks never
        // throw.
        return String.valueOf(CookieManager.getInstance().getCookie(COOKIES_URL));
    }

    static String texts(View view) {
        return Host.texts(view).toString();
    }

    static String texts(Activity screen) {
        return Host.texts(screen).toString();
    }
}
