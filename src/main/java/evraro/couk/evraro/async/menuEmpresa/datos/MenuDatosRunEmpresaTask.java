/*
 * Saves a company's edited profile and fiscal data to the server and confirms success with a
 * toast. The caller builds the task with the company id, fills the fields through the setters,
 * then executes it. doInBackground sends every field in one request and keeps the reply.
 * onPostExecute shows Datos_guardados only when the reply's state equals 1; a failed request or an
 * unparsable reply shows nothing.
 */
package evraro.couk.evraro.async.menuEmpresa.datos;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MenuDatosRunEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MDatosTask";
    private Context context;
    private Integer idEmpresa;
    /**
     * Every field is kept as text, the bank numbers included, and all of them are sent on every
     * run.
     */
    private String personaContacto;
    private String mail;
    private String telefono;
    private String telefonoMovil;
    private String fax;
    private String web;
    private String login;
    private String password;
    private String nLicencia;
    private String entidad;
    private String oficina;
    private String control;
    private String cuenta;
    private String iban;
    private String provincia;
    private String razonSocial;
    private String cif;
    private String direccion;
    private String codPostal;
    private String poblacion;

    private String resultJson;

    public MenuDatosRunEmpresaTask(Context context, Integer idEmpresa) {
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

        try {
            // Here state is a top-level integer, not an object of flags as in the read tasks. Any
            // other value, a missing key or a null reply shows no message.
            if (resultJson != null && new JSONObject(resultJson).getInt("state") == 1) {
                Toast.makeText(context, context.getString(R.string.Datos_guardados), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {
            // Keys ending in _fc carry the fiscal fields; the remaining keys carry the profile.
            String url = "https://"+MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-modifRun.php";
            ArrayList<String[]> parametros = new ArrayList<>();
            parametros.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            // personaContacto goes through Normalizer.normalize, which throws NullPointerException
            // on null, so setPersonaContacto must be called before execute. Most text fields go
            // through Functions.NormalizeString. Phones, password, bank numbers, cif and postal
            // code go through String.valueOf, which sends an unset field as the text "null".
            parametros.add(new String[]{"PersCtcto",  Normalizer.normalize(personaContacto, Normalizer.Form.NFC)});
            parametros.add(new String[]{"Mail",  Functions.NormalizeString(mail)});
            parametros.add(new String[]{"Telefono", String.valueOf(telefono)});
            parametros.add(new String[]{"TelefonoMovil", String.valueOf(telefonoMovil)});
            parametros.add(new String[]{"Fax", String.valueOf(fax)});
            parametros.add(new String[]{"Web",  Functions.NormalizeString(web)});
            parametros.add(new String[]{"Login",  Functions.NormalizeString(login)});
            parametros.add(new String[]{"Password", String.valueOf(password)});
            parametros.add(new String[]{"nlicencia",  Functions.NormalizeString(nLicencia)});
            parametros.add(new String[]{"entidad", String.valueOf(entidad)});
            parametros.add(new String[]{"oficina", String.valueOf(oficina)});
            parametros.add(new String[]{"control", String.valueOf(control)});
            parametros.add(new String[]{"cuenta", String.valueOf(cuenta)});
            parametros.add(new String[]{"iban_fc", String.valueOf(iban)});
            parametros.add(new String[]{"Provincia_fc",  Functions.NormalizeString(provincia)});
            parametros.add(new String[]{"raz_social", Functions.NormalizeString(razonSocial)});
            parametros.add(new String[]{"cif", String.valueOf(cif)});
            parametros.add(new String[]{"direccion_fc",   Functions.NormalizeString(direccion)});
            parametros.add(new String[]{"cod_postal_fc", String.valueOf(codPostal)});
            parametros.add(new String[]{"Poblacion_fc",  Functions.NormalizeString(poblacion)});

            // Only IOException is caught; resultJson then stays null and onPostExecute shows no
            // toast.
            resultJson = Functions.GetJSONInfo(url, parametros);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The body is empty, so an error passed here produces no message.
     */
    @Override
    protected void onBackgroundError(Exception e) {

    }

    /**
     * doInBackground reads these fields when it runs, so the setters only take effect if called
     * before execute().
     */
    public void setPersonaContacto(String personaContacto) {
        this.personaContacto = personaContacto;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setTelefonoMovil(String telefonoMovil) {
        this.telefonoMovil = telefonoMovil;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setnLicencia(String nLicencia) {
        this.nLicencia = nLicencia;
    }

    public void setEntidad(String entidad) {
        this.entidad = entidad;
    }

    public void setOficina(String oficina) {
        this.oficina = oficina;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setCodPostal(String codPostal) {
        this.codPostal = codPostal;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }
}
