/*
 * Robolectric tests of a company account's authorised-users screens. Two tests log in as the owner
 * and open the users list from the menu: one adds a user after the form's local checks, the other
 * changes a user's permissions and then removes it. The third logs in as a sub-user and changes
 * its password from its own menu. Each test checks the request recorded by Backend for the server
 * path it expects, and the screen's answer: an error line, a finished activity or a toast.
 * Backend.answer sets the reply a path gives, which lets the removal test hand back a list without
 * the removed user.
 */
package evraro.couk.evraro.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import evraro.couk.evraro.Host;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.usuarios.MenuUsuariosEmpresaActivity;
import evraro.couk.evraro.activities.menuEmpresa.usuarios.MenuUsuariosPasswordEmpresaActivity;

/** Sub-users: list and add, permissions, removal; a sub-user changes its own password. */
@RunWith(RobolectricTestRunner.class)
public class UsuariosEmpresaTest {

    @Before
    public void setUp() throws Exception {
        // Only the app is launched here: each test logs in itself, as the owner or as a sub-user.
        Empresa.launch();
    }

    @After
    public void tearDown() {
        // Cookies are cleared so the next test does not start with this one's.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void listsSubUsersAndAddsOne() throws Exception {
        Activity list = Empresa.openFromMenu(Empresa.login("info@sierranorte.example", "Rafting2024"), R.id.tv_usuarios_empresa);
        // The users entry of the owner's menu opens MenuUsuariosEmpresaActivity.
        assertTrue(list instanceof MenuUsuariosEmpresaActivity);
        ListView lv = list.findViewById(R.id.lv_usuarios_empresa);
        // The owner's account has three users, so the adapter holds three rows and the empty-list
        // message is absent.
        assertEquals(3, lv.getAdapter().getCount());
        // Empresa.row(lv, 2) is the third row, the monitors address.
        assertTrue(Empresa.texts(Empresa.row(lv, 2)).contains("monitores@sierranorte.example"));
        assertFalse(Empresa.texts(list).contains("No hay usuarios autorizados"));

        EditText mail = list.findViewById(R.id.et_mail_usuario);
        TextView error = list.findViewById(R.id.tv_info_error_usuario);
        // An address with nothing after a dot following the at sign fails the format check, which
        // runs before the permission check.
        mail.setText("guias@sierranorte");
        list.findViewById(R.id.btn_nuevo_usuario_empresa).performClick();
        assertEquals(list.getString(R.string.El_formato_de_tu_email_es_incorrecto_comprueba_que_contenga_los_caracteres), error.getText().toString());
        mail.setText("guias@sierranorte.example");
        // With a valid address but every permission switch off, the missing-permission error comes
        // next.
        list.findViewById(R.id.btn_nuevo_usuario_empresa).performClick();
        assertEquals(list.getString(R.string.Debes_seleccionar_al_menos_un_permiso), error.getText().toString());
        // Settling before the null check gives any request time to be recorded; none is.
        Host.settle();
        assertNull(Backend.last("/json/json-emp-addUser.php"));

        ((Switch) list.findViewById(R.id.sw_permiso_solicitudes)).setChecked(true);
        // With the requests permission switched on the form passes; addUser carries solicitudes 1
        // and completo 0, as the full-access switch stayed off.
        list.findViewById(R.id.btn_nuevo_usuario_empresa).performClick();
        // Success closes the list screen and shows the added-user toast.
        assertTrue(Host.waitFor(list::isFinishing));
        Backend.Request sent = Backend.last("/json/json-emp-addUser.php");
        assertEquals("guias@sierranorte.example", sent.fields.get("mail"));
        assertEquals("1", sent.fields.get("solicitudes"));
        assertEquals("0", sent.fields.get("completo"));
        assertEquals(list.getString(R.string.Usuario_anadido), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesASubUsersPermissionsAndRemovesIt() throws Exception {
        Activity list = Empresa.openFromMenu(Empresa.login("info@sierranorte.example", "Rafting2024"), R.id.tv_usuarios_empresa);
        ListView lv = list.findViewById(R.id.lv_usuarios_empresa);
        // Tapping the third row's data area opens that user's page, which is loaded by id_usuario
        // 23.
        Empresa.row(lv, 2).findViewById(R.id.rl_datos_usuario).performClick();
        Activity show = Host.open();
        assertEquals("23", Backend.last("/json/json-emp-usuarioShow.php").fields.get("id_usuario"));
        assertEquals("monitores@sierranorte.example", ((TextView) show.findViewById(R.id.tv_mail_usuario_autorizado)).getText().toString());

        ((Switch) show.findViewById(R.id.sw_permiso_reservas)).setChecked(true);
        // Flipping a switch sends a permission change at once, with no save button; the wait holds
        // until that request is recorded.
        assertTrue(Host.waitFor(() -> Backend.last("/json/json-emp-usuarioCambioPermiso.php") != null));
        Backend.Request sent = Backend.last("/json/json-emp-usuarioCambioPermiso.php");
        // The request carries every permission, not only the one flipped: solicitudes was already
        // on for this user.
        assertEquals("1", sent.fields.get("reservas"));
        assertEquals("1", sent.fields.get("solicitudes"));

        // the last permission can't be taken away
        ((Switch) show.findViewById(R.id.sw_permiso_reservas)).setChecked(false);
        ((Switch) show.findViewById(R.id.sw_permiso_solicitudes)).setChecked(false);
        // Reservas is off after the first call, so solicitudes is the last permission left; the
        // screen turns its switch back on and shows the error.
        assertTrue(((Switch) show.findViewById(R.id.sw_permiso_solicitudes)).isChecked());
        assertEquals(show.getString(R.string.Debes_seleccionar_al_menos_un_permiso),
                ((TextView) show.findViewById(R.id.tv_info_error_usuario)).getText().toString());

        // removed: the server's list no longer has it
        Backend.answer("/json/json-emp-usuarios.php", "{\"state\":{\"usuario\":1},\"usuarios\":["
                + "{\"usuario\":{\"id_usuario\":21,\"id_empresa\":11,\"mail\":\"reservas@sierranorte.example\",\"completo\":0,\"reservas\":1,\"solicitudes\":0}},"
                + "{\"usuario\":{\"id_usuario\":22,\"id_empresa\":11,\"mail\":\"oficina@sierranorte.example\",\"completo\":1,\"reservas\":1,\"solicitudes\":1}}]}");
        // The reply set above for the users list holds only users 21 and 22, so the list reloaded
        // after the removal lacks user 23.
        show.findViewById(R.id.btn_eliminar_usuario_autorizado).performClick();
        // Removal asks for confirmation first; the latest dialog is that question, and its
        // positive button goes ahead.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(show::isFinishing));
        // The removal request names the user as id_user, not the id_usuario of the page request.
        assertEquals("23", Backend.last("/json/json-emp-removeUser.php").fields.get("id_user"));
        // The list screen below the finished page ends with two rows, and its second row no longer
        // shows the removed address.
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 2));
        assertFalse(Empresa.texts(Empresa.row(lv, 1)).contains("monitores@sierranorte.example"));
    }

    @Test
    public void subUserChangesItsPasswordAndAWrongCurrentOneShowsTheError() throws Exception {
        // A sub-user's menu offers a password entry, which opens
        // MenuUsuariosPasswordEmpresaActivity.
        Activity menu = Empresa.login("reservas@sierranorte.example", "Canoa2024");
        Activity pass = Empresa.openFromMenu(menu, R.id.tv_cambiar_contrasena);
        assertTrue(pass instanceof MenuUsuariosPasswordEmpresaActivity);
        TextView error = pass.findViewById(R.id.tv_error_contrasena);

        ((EditText) pass.findViewById(R.id.et_contrasena_actual)).setText("Canoa2023");
        ((EditText) pass.findViewById(R.id.et_contrasena_nueva)).setText("Piragua25");
        ((EditText) pass.findViewById(R.id.et_repetir_contrasena)).setText("Piragua25");
        // The current password typed is wrong, yet the request is still sent; the error shown
        // comes with the server's reply.
        pass.findViewById(R.id.btn_guardar_cambios).performClick();
        assertTrue(Host.waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(pass.getString(R.string.La_contrasena_no_es_correcta), error.getText().toString());
        Backend.Request sent = Backend.last("/json/json-emp-usuarioChangePass.php");
        // The request names the logged-in sub-user, id 21, and carries the new password.
        assertEquals("21", sent.fields.get("id_usuario"));
        assertEquals("Piragua25", sent.fields.get("password"));

        ((EditText) pass.findViewById(R.id.et_contrasena_actual)).setText("Canoa2024");
        // Only the current password is corrected; the new and repeated ones stay from the first
        // try. Success closes the screen with a toast.
        pass.findViewById(R.id.btn_guardar_cambios).performClick();
        assertTrue(Host.waitFor(pass::isFinishing));
        assertEquals(pass.getString(R.string.Contrasena_cambiada_correctamente), ShadowToast.getTextOfLatestToast());
    }
}
