/*
 * Maps a site URL onto the matching in-app screen. urlType tests the URL against a fixed sequence
 * of patterns, pulls numeric IDs out of it with string splits, and then starts the matching
 * background task or login activity. Login state for the user and business areas is read from
 * EvraroCookies, loaded fresh for each check. The fragment manager is used only when loading the
 * home page. A false result means the URL was not recognised or its ID could not be read, so the
 * caller must handle it some other way.
 */
package evraro.couk.evraro.functions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.acceso.empresa.LoginEmpresa;
import evraro.couk.evraro.activities.acceso.usuario.LoginUsuario;
import evraro.couk.evraro.async.empresa.FichaEmpresaTask;
import evraro.couk.evraro.async.index.IndexTask;
import evraro.couk.evraro.async.index.ReservaUserTask;
import evraro.couk.evraro.async.menuEmpresa.MenuEmpresaTask;
import evraro.couk.evraro.async.menuUsuario.MyEvraroUsuarioTask;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.async.opiniones.FichaOpinionesTask;
import evraro.couk.evraro.async.opiniones.opinar.OpinarReservaTask;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.cookies.EvraroCookies;

public class RedirectUrl {
    private String url;
    private Context context;
    private FragmentManager fragmentManager;

    private static final String TAG = "evraro.log.redirectUrl";

    public RedirectUrl(Context context, String url, FragmentManager fragmentManager)
    {
        this.url = url;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns true once a screen has been started for the URL, and false if no pattern matches or
     * the extracted ID is 0. The first matching branch wins, so the order of the checks matters.
     */
    public  Boolean urlType()
    {
        //Home
        if (url.equals("https://" + MainActivity.SUBDOMAIN + "/apps/index.php") || url.equals("https://" + MainActivity.SUBDOMAIN))
        {
            cargarHome();
            return true;
        }

        // This check must stay ahead of the plain "--e" branch below. An opinions URL also
        // contains "--e", so it would otherwise open the business page instead of its reviews.
        if (url.contains("--e") && url.contains(context.getString(R.string.opiniones)))
        {
            Integer idEmpresa = getIdEmpresa(url);
            //Error
            if (idEmpresa.equals(0))
                return false;

            cargarOpinionesEmpresa(idEmpresa);

            return true;
        }

        //Ficha empresa
        if (url.contains("--e"))
        {
            Integer idEmpresa = getIdEmpresa(url);
            //Error
            if (idEmpresa.equals(0))
                return false;

            cargarFichaEmpresa(idEmpresa);

            return true;
        }

        //Ficha oferta
        if (url.contains("--o"))
        {
            Integer idPrecio = getIdPrecio(url);
            //Error
            if (idPrecio.equals(0))
                return false;

            cargarFichaOferta(idPrecio);

            return true;
        }

        //MyEvraro
        if (url.contains("com-Acceso.php") || url.contains("com-myEvraro.php"))
        {
            EvraroCookies evraroCookies = new EvraroCookies();
            // The cookies are read again on every call, so a login or logout made since the last
            // check is picked up.
            evraroCookies.setValues(context);

            //No se ha hecho login
            if (evraroCookies.getId_user().equals(""))
                cargarLoginUsuario();
            else
                cargarMyEvraro(evraroCookies);

            return true;
        }

        //Menú empresa
        if (url.contains("emp-Acceso.php") || url.contains("emp-Menu.php"))
        {
            EvraroCookies evraroCookies = new EvraroCookies();
            evraroCookies.setValues(context);

            //Login
            if (evraroCookies.getId_empresa().equals(""))
                cargarLoginEmpresa();
            else
                cargarMenuEmpresa(evraroCookies);

            return true;
        }

        //Experiencia usuario
        if (url.contains("compartir-experiencia"))
        {
            // For example, "compartir-experiencia?u=77" yields 77.
            Integer idUserShare = getIdUserShare(url);
            if (idUserShare.equals(0))
                return false;

            new ReservaUserTask(context, idUserShare).execute();

            return true;
        }

        //Opinión
        if (url.contains("reservas_opiniones.php")) {
            // For example, "reservas_opiniones.php?e=5&r=42" yields business 5 and booking 42.
            // Both IDs are required, so either one being 0 rejects the URL.
            Integer idEmpresaOpinion = getEmpresaOpinion(url);
            Integer idReservaOpinion = getReservaOpinion(url);

            Log.v(TAG, "una opinión: " + url);
            //Error
            if (idEmpresaOpinion.equals(0) || idReservaOpinion.equals(0))
                return false;

            new OpinarReservaTask(context, idEmpresaOpinion, idReservaOpinion).execute();

            return true;
        }

        return false;
    }

    /**
     * Takes everything after the first "r=" and parses it only if it is all numeric. Any trailing
     * parameter after the booking ID makes the value non-numeric, which gives 0.
     */
    private Integer getReservaOpinion(String url)
    {
        String[] parts = url.split("r=");
        Integer reservaOpinion = new Integer(0);

        if (Functions.isNumeric(parts[1]))
            reservaOpinion = Integer.parseInt(parts[1]);

        return reservaOpinion;
    }

    /**
     * Takes the text after the first "e=" and up to the next "&". For "?e=5&r=42", this gives "e="
     * then "5&r=42", then "5".
     */
    private Integer getEmpresaOpinion(String url)
    {
        String[] parts = url.split("e=");
        parts = parts[1].split("&");

        Integer idEmpresaOpinion = new Integer(0);

        if (Functions.isNumeric(parts[0]))
            idEmpresaOpinion = Integer.parseInt(parts[0]);

        return idEmpresaOpinion;
    }

    /**
     * Takes the text after the first "--e" and up to the next "/". For
     * ".../hotel--e123/opiniones", this gives "123/opiniones" and then 123. A non-numeric segment
     * returns 0, which urlType treats as an error.
     */
    private Integer getIdEmpresa(String url)
    {
        String[] parts = url.split("--e");
        parts = parts[1].split("/");
        Integer idEmpresa = new Integer(0);

        if (Functions.isNumeric(parts[0]))
            idEmpresa = Integer.parseInt(parts[0]);

        return idEmpresa;
    }

    /**
     * Same scheme as getIdEmpresa, but on the "--o" marker. For ".../oferta--o456/", the result is
     * 456.
     */
    private Integer getIdPrecio(String url)
    {
        String[] parts = url.split("--o");
        parts = parts[1].split("/");
        Integer idPrecio = new Integer(0);

        if (Functions.isNumeric(parts[0]))
            idPrecio = Integer.parseInt(parts[0]);

        return idPrecio;
    }

    /**
     * Carga una ficha de empresa
     *
     * @param idEmpresa ID de empresa de la ficha
     */
    private void cargarFichaEmpresa(Integer idEmpresa)
    {
        // Only the ID is set on the Empresa. The task is given this partial object to load the
        // business page from.
        Empresa empresa = new Empresa();
        empresa.setIdEmpresa(idEmpresa);

        FichaEmpresaTask fichaEmpresaTask = new FichaEmpresaTask(context, empresa);
        // The loading indicator is turned off for pages opened from a link.
        fichaEmpresaTask.setShowLoading(false);
        fichaEmpresaTask.execute();
    }

    /**
     * Carga las opiniones de una empresa
     *
     * @param idEmpresa ID de empresa a volver para mostrar
     */
    private void cargarOpinionesEmpresa(Integer idEmpresa)
    {
        // Requests the first page of the business's reviews, with an empty final argument.
        FichaOpinionesTask fichaOpinionesTask = new FichaOpinionesTask(context, idEmpresa, "emp", 1, "");
        fichaOpinionesTask.setScrolling(false);
        fichaOpinionesTask.execute();
    }

    /**
     * Carga una oferta
     *
     * @param idPrecio ID precio de la oferta
     */
    private void cargarFichaOferta(Integer idPrecio)
    {
        Precio precio = new Precio();
        precio.setIdPrecio(idPrecio);

        FichaOfertaTask fichaOfertaTask = new FichaOfertaTask(context, precio);
        fichaOfertaTask.setShowLoading(false);
        fichaOfertaTask.execute();
    }

    /**
     * Carga la home
     */
    private void cargarHome()
    {
        IndexTask indexTask = new IndexTask(context);
        indexTask.setFragmentManager(fragmentManager);
        // The task gets the activity reference held statically on MainActivity, not this object's
        // context.
        indexTask.setWrActivity(MainActivity.wrActivity);
        indexTask.execute();
    }

    /**
     * Carga el login del usuario
     */
    private void cargarLoginUsuario()
    {
        Intent intent = new Intent(context, LoginUsuario.class);
        // This flag lets startActivity work when context is an application or other non-Activity
        // context, which Android otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        // Passes "log_interno" as "1" so the login screen can tell it was opened from inside the
        // app.
        extras.putString("log_interno", "1");
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Cargar Mi Evraro del usuario
     *
     * @param evraroCookies Objeto con las cookies seteadas
     */
    private void cargarMyEvraro(EvraroCookies evraroCookies)
    {
        // urlType calls this only when the user ID cookie is non-empty. The ID is still parsed
        // with parseInt, so a non-numeric cookie would throw NumberFormatException.
        MyEvraroUsuarioTask myEvraroUsuarioTask = new MyEvraroUsuarioTask(context, Integer.parseInt(evraroCookies.getId_user()));
        myEvraroUsuarioTask.execute();
    }

    /**
     * Carga el login del usuario de empresa
     */
    private void cargarLoginEmpresa()
    {
        Intent intent = new Intent(context, LoginEmpresa.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putString("log_interno", "1");
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Carga el menú de empresa
     *
     * @param evraroCookies Objeto con las cookies seteadas
     */
    private void cargarMenuEmpresa(EvraroCookies evraroCookies) {
        // The business ID is non-empty whenever urlType calls this. The user-within-business ID
        // may be empty, in which case it stays 0.
        Integer idEmpresa = new Integer(0);
        Integer idUserEmpresa = new Integer(0);

        if (!evraroCookies.getId_empresa().equals(""))
            idEmpresa = Integer.parseInt(evraroCookies.getId_empresa());

        if (!evraroCookies.getIdUserEmpresa().equals(""))
            idUserEmpresa = Integer.parseInt(evraroCookies.getIdUserEmpresa());

        MenuEmpresaTask menuEmpresaTask = new MenuEmpresaTask(context, idEmpresa, idUserEmpresa);
        menuEmpresaTask.execute();
    }

    /**
     * Obtiene el ID del usuario de la URL de experiencia
     *
     * @param url Cadena a formatear
     *
     * @return Id del usuario único
     */
    private Integer getIdUserShare(String url) {
        // Splits on every "=" and takes the segment between the first and second one. This assumes
        // the user ID is the first parameter value in the URL.
        String[] parts = url.split("=");
        Integer idUserShare = new Integer(0);

        if (Functions.isNumeric(parts[1]))
            idUserShare = Integer.parseInt(parts[1]);

        return idUserShare;
    }
}
