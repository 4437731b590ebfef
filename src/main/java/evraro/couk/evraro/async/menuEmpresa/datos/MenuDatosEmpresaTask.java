/*
 * Loads one company's profile, fiscal data and province list from the server, then opens
 * MenuDatosEmpresaActivity with them. doInBackground sends only the company id and keeps the reply
 * text. onPostExecute parses it and fills EmpresaDatos, DatosFiscales and a list of Region, each
 * only when its state flag is 1, then starts the screen. A name set through setNombre is passed
 * along as an extra.
 */
package evraro.couk.evraro.async.menuEmpresa.datos;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.datos.MenuDatosEmpresaActivity;
import evraro.couk.evraro.classes.DatosFiscales;
import evraro.couk.evraro.classes.EmpresaDatos;
import evraro.couk.evraro.classes.Region;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuDatosEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MDatosTask";
    private Context context;
    private Integer idEmpresa;
    private String nombre;
    /**
     * Written in the background and parsed on completion. It is null after a failed request, and
     * then the screen is not opened.
     */
    private String resultJson;

    public MenuDatosEmpresaTask(Context context, Integer idEmpresa) {
        super();

        this.context = context;
        this.idEmpresa = idEmpresa;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void voids) {
        super.onPostExecute(voids);

        JSONArray provincias;



        Integer empresa= new Integer(0);
        Integer provinciasInt= new Integer(0);
        Integer datos_fiscales= new Integer(0);
        ArrayList<Region> regiones = new ArrayList<>();
        // Created before parsing, so the screen always gets non-null profile and fiscal objects,
        // left empty when the server reports no data for them.
        EmpresaDatos em= new EmpresaDatos();
        DatosFiscales df=new DatosFiscales();

        try {
            if (resultJson != null) {
                //Recibimos el JSON enviado por el servidor en un JSON Object
                JSONObject json = new JSONObject(resultJson);
                // state holds integer flags empresa, provincias and datos_fiscales, each guarding
                // one section of the reply. A missing key throws JSONException, and then the
                // screen is not opened.
                JSONObject state = json.getJSONObject("state");

                empresa = state.getInt("empresa");
                provinciasInt = state.getInt("provincias");
                datos_fiscales = state.getInt("datos_fiscales");

                //Si ha ido bien
                if (empresa.equals(1)) {

                    // Every key read below must be present; a missing one throws JSONException and
                    // stops the whole parse.
                    JSONObject empresaDatos = json.getJSONObject("empresa");

                    em = new EmpresaDatos();
                    em.setFax(empresaDatos.getString("fax"));
                    em.setIdEmpresa(empresaDatos.getInt("id_empresa"));
                    em.setLogin(empresaDatos.getString("login"));
                    em.setMail(empresaDatos.getString("mail"));
                    em.setNombre(empresaDatos.getString("nombre"));
                    em.setNumero_licencia(empresaDatos.getString("numero_licencia"));
                    em.setPassword(empresaDatos.getString("password"));
                    em.setPersonaContacto(empresaDatos.getString("persona_contacto"));
                    em.setTelefono(empresaDatos.getString("telefono"));
                    em.setTelefono_movil(empresaDatos.getString("telefono_movil"));
                    em.setWeb(empresaDatos.getString("web"));

                }

                if (datos_fiscales.equals(1)) {
                    // cuenta is read as a long and control, entidad and oficina as ints, so those
                    // values must be numeric in the reply.
                    JSONObject datosFiscales = json.getJSONObject("datos_fiscales");

                    df = new DatosFiscales();
                    df.setCif(datosFiscales.getString("cif"));
                    df.setCodPostal(datosFiscales.getString("cod_postal"));
                    df.setControl(datosFiscales.getInt("control"));
                    df.setCuenta(datosFiscales.getLong("cuenta"));
                    df.setDireccion(datosFiscales.getString("direccion"));
                    df.setEntidad(datosFiscales.getInt("entidad"));
                    df.setIban(datosFiscales.getString("iban"));
                    df.setOficina(datosFiscales.getInt("oficina"));
                    df.setPoblacion(datosFiscales.getString("poblacion"));
                    df.setProvincia(datosFiscales.getString("provincia"));
                    df.setRazonSocial(datosFiscales.getString("razon_social"));
                }//Else No hay Datos Fiscales insertados por ahora para esa empresa

                if (provinciasInt.equals(1)) {
                    provincias = json.getJSONArray("provincias");

                    // Each array element wraps a "provincia" object. For example
                    // [{"provincia":{"id_provincia":5,"desc_provincia":"X"}}] yields one Region
                    // with id 5 and description X, added in array order.
                    for (int i = 0; i < provincias.length(); i++) {
                        //Creamos un nuevo objeto Region
                        JSONObject provinciasJSON = provincias.getJSONObject(i);
                        JSONObject provincia = provinciasJSON.getJSONObject("provincia");
                        Region region = new Region();
                        region.setIdRegion(provincia.getInt("id_provincia"));
                        region.setDescRegion(provincia.getString("desc_provincia"));
                        regiones.add(region);

                    }

                }//Else NO hay Provincias

                    // The screen opens whenever the reply parses, even if every flag is 0. In that
                    // case it gets empty objects and an empty regiones list.
                    Intent menuDatosEmpresa = new Intent(context, MenuDatosEmpresaActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity.
                    menuDatosEmpresa.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    menuDatosEmpresa.putExtra("empresaDatos", em);
                    menuDatosEmpresa.putExtra("datosFiscales", df);
                    menuDatosEmpresa.putExtra("regiones", regiones);
                    if(nombre!=null){
                        menuDatosEmpresa.putExtra("nombre", nombre);
                    }

                    ActivityOptions opts = ActivityOptions.makeCustomAnimation(context, R.transition.right_in, R.transition.right_out);
                    // If startActivity throws IllegalArgumentException, it is only logged and no
                    // screen opens.
                    try {
                        context.startActivity(menuDatosEmpresa, opts.toBundle());
                    }catch(IllegalArgumentException e){
                        e.printStackTrace();
                    }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends only id_empresa. On IOException resultJson stays null, so onPostExecute does nothing.
     */
    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {
            String url = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-modif.php";
            ArrayList<String[]> parametros = new ArrayList<>();
            parametros.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});

            resultJson = Functions.GetJSONInfo(url, parametros);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The body is empty, so an error passed here gives the user no feedback.
     */
    @Override
    protected void onBackgroundError(Exception e) {

    }

    /**
     * Optional. If set before execute it is sent as the "nombre" extra; otherwise that extra is
     * left out.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
