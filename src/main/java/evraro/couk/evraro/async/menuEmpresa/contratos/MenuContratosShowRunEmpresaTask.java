/*
 * Sends a contract action for one company to the server and reacts to the state flags in the
 * reply. The caller builds the task with the company and contract ids and picks the actions with
 * the run* setters, which all start at 0. For signing or data editing it also sets the company and
 * bank fields, then executes. doInBackground turns these into name/value pairs and stores the raw
 * reply in resultJson. onPostExecute then parses it and either reloads the contract list through
 * recargarContratos or opens a payment screen chosen by the returned payment method.
 */
package evraro.couk.evraro.async.menuEmpresa.contratos;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratoPagoPaypalActivity;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosEmpresaActivity;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosPagosWebview;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosShowEmpresaActivity;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/**
 * All three type parameters are Void, so nothing travels through arguments or return values; the
 * reply is handed from the background step to onPostExecute through the resultJson field.
 */
public class MenuContratosShowRunEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MDatosTask";
    private Context context;
    private Integer idEmpresa;
    /**
     * Written by doInBackground and read by onPostExecute. It stays null when the request throws
     * IOException, and then onPostExecute does nothing.
     */
    private String resultJson;
    private Integer idContrato;
    /**
     * Each of these is sent as a run_* parameter, where 1 selects the action. runFirmado or
     * runDatosEdit at 1 also decides which company fields are appended to the request.
     */
    private Integer runComision;
    private Integer runFirmado;
    private Integer runDatosEdit;
    private Integer runShow;

    /**
     * Company and bank details, read only when runFirmado or runDatosEdit is 1. They arrive
     * through setters after construction, never through the constructor.
     */
    private Integer renauto;
    private String codPostal;
    private String telefono;
    private String contactEmp;
    private Integer provincia;
    private Integer control;
    private Integer oficina;
    private Integer entidad;
    private Integer numC;
    private String iban;
    private String poblacion;
    private String razSocial;
    private Long cuenta;
    private String cif;
    private String direccion;
    private String mail;

    /**
     * Contract detail screen that recargarContratos closes. It stays null unless
     * setMenuContratosShowEmpresaActivity is called, and then no detail screen is finished.
     */
    private MenuContratosShowEmpresaActivity menuContratosShowEmpresaActivity;

    public MenuContratosShowRunEmpresaTask(Context context, Integer idEmpresa, Integer idContrato) {
        super();

        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idContrato = idContrato;

        // Every flag defaults to 0. A task executed without setter calls therefore sends only the
        // two ids and four zero flags, with no company fields.
        this.runComision = 0;
        this.runFirmado = 0;
        this.runDatosEdit=0;
        this.runShow=0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void voids) {
        super.onPostExecute(voids);

        Integer comision= new Integer(0);
        Integer firmado= new Integer(0);
        Integer datos_edit= new Integer(0);

        try {
            // A null reply, left by a failed request, skips all handling without any message.
            if (resultJson != null) {
                //Recibimos el JSON enviado por el servidor en un JSON Object
                JSONObject json = new JSONObject(resultJson);
                // The reply must hold a "state" object with integer comision, firmado and
                // datos_edit. A missing key throws JSONException, which ends handling before any
                // navigation.
                JSONObject state = json.getJSONObject("state");

                comision = state.getInt("comision");
                firmado = state.getInt("firmado");
                datos_edit = state.getInt("datos_edit");


                // The three state checks are independent, so a single reply can trigger more than
                // one of the branches below.
                if(comision.equals(1)){
                    recargarContratos();
                }

                if(firmado.equals(1)){

                    // metodo_pago is read only when firmado is 1. A value of 2 opens the web
                    // payment screen, 1 opens MenuContratoPagoPaypalActivity, and any other value
                    // reloads the list; for example firmado=1 with metodo_pago=3 ends in
                    // recargarContratos.
                    Integer metodoPago= json.getInt("metodo_pago");

                    if(metodoPago.equals(2)) {

                        Intent menuContratosWebview = new Intent(context, MenuContratosPagosWebview.class);
                        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                        // Context that is not an Activity, and the context held here may be such a
                        // Context.
                        menuContratosWebview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // This screen gets the contract id under the key "id_contrato", while the
                        // branch below uses "idContrato" and "idEmpresa". Each receiving activity
                        // must read its own key names.
                        menuContratosWebview.putExtra("id_contrato", idContrato);

                        ActivityOptions opts = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                        context.startActivity(menuContratosWebview, opts.toBundle());

                    }else{
                        if(metodoPago.equals(1)){ //Paypal método de pago

                            Intent menuContratosWebview = new Intent(context, MenuContratoPagoPaypalActivity.class);
                            menuContratosWebview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // A null id is left out of the extras rather than stored.
                            if(idContrato != null ) {
                                menuContratosWebview.putExtra("idContrato", idContrato);
                            }

                            if(idEmpresa != null) {
                                menuContratosWebview.putExtra("idEmpresa", idEmpresa);
                            }

                            ActivityOptions opts = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                            context.startActivity(menuContratosWebview, opts.toBundle());
                        }else{
                            recargarContratos();
                        }
                    }
                }

                if(datos_edit.equals(1)){
                    recargarContratos();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Cierra el contrato y el listado si están abiertos y vuelve a cargar los contratos
    private void recargarContratos() {
        // The detail screen is finished only when one was handed in through
        // setMenuContratosShowEmpresaActivity.
        if(menuContratosShowEmpresaActivity!=null){
            menuContratosShowEmpresaActivity.finish();
        }

        // The list screen is reached through a static field on MenuContratosEmpresaActivity, so it
        // can be closed without a reference being passed to this task.
        if(MenuContratosEmpresaActivity.menuContratosEmpresaActivity!=null){
            MenuContratosEmpresaActivity.menuContratosEmpresaActivity.finish();
        }
        // Starts a new MenuContratosEmpresaTask for the same company to load the contracts again.
        new MenuContratosEmpresaTask(context, idEmpresa).execute();
    }


    @Override
    protected Void doInBackground(Void v) throws Exception {

        try {
            // The host comes from MainActivity.SUBDOMAIN_EMPRESA.
            String url = "https://"+MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-contratoShowRun.php";
            ArrayList<String[]> parametros = new ArrayList<>();
            // String.valueOf on a null Integer or String gives the text "null". Unset ids or
            // fields are therefore sent as that word, not left out.
            parametros.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            parametros.add(new String[]{"id_c", String.valueOf(idContrato)});
            parametros.add(new String[]{"run_comision", String.valueOf(runComision)});
            parametros.add(new String[]{"run_firmado", String.valueOf(runFirmado)});
            parametros.add(new String[]{"run_datos_edit", String.valueOf(runDatosEdit)});
            parametros.add(new String[]{"run_show", String.valueOf(runShow)});

            // Signing sends the full company and bank block. Normalizer.normalize throws
            // NullPointerException on null, so contactEmp, razSocial, poblacion, direccion and cif
            // must be set before execute when runFirmado is 1. NFC joins a base letter and a
            // combining accent into one character, e.g. "e" plus a combining acute becomes "é".
            if(runFirmado.equals(1)){
                parametros.add(new String[]{"Provincia", String.valueOf(provincia)});
                parametros.add(new String[]{"contact_emp",  Normalizer.normalize(contactEmp, Normalizer.Form.NFC)});
                parametros.add(new String[]{"telefono", String.valueOf(telefono)});
                parametros.add(new String[]{"cod_postal", String.valueOf(codPostal)});
                parametros.add(new String[]{"renauto", String.valueOf(renauto)});
                parametros.add(new String[]{"iban", String.valueOf(iban)});
                parametros.add(new String[]{"entidad", String.valueOf(entidad)});
                parametros.add(new String[]{"oficina", String.valueOf(oficina)});
                parametros.add(new String[]{"control", String.valueOf(control)});
                parametros.add(new String[]{"cuenta", String.valueOf(cuenta)});
                parametros.add(new String[]{"raz_social",  Normalizer.normalize(razSocial, Normalizer.Form.NFC)});
                parametros.add(new String[]{"Poblacion", Normalizer.normalize(poblacion, Normalizer.Form.NFC)});
                parametros.add(new String[]{"direccion",  Normalizer.normalize(direccion, Normalizer.Form.NFC)});
                parametros.add(new String[]{"cif",  Normalizer.normalize(cif, Normalizer.Form.NFC)});
            }

            // Data editing sends a similar block that adds mail and leaves out cod_postal and
            // renauto. Here cif goes through String.valueOf instead of normalization, and
            // contactEmp, razSocial, direccion, mail and poblacion must be non-null.
            if(runDatosEdit.equals(1)){
                parametros.add(new String[]{"Provincia", String.valueOf(provincia)});
                parametros.add(new String[]{"raz_social",  Normalizer.normalize(razSocial, Normalizer.Form.NFC)});
                parametros.add(new String[]{"cif", String.valueOf(cif)});
                parametros.add(new String[]{"iban", String.valueOf(iban)});
                parametros.add(new String[]{"contact_emp",  Normalizer.normalize(contactEmp, Normalizer.Form.NFC)});
                parametros.add(new String[]{"telefono", String.valueOf(telefono)});
                parametros.add(new String[]{"direccion",   Normalizer.normalize(direccion, Normalizer.Form.NFC)});
                parametros.add(new String[]{"mail",  Normalizer.normalize(mail, Normalizer.Form.NFC)});
                parametros.add(new String[]{"Poblacion",  Normalizer.normalize(poblacion, Normalizer.Form.NFC)});
                parametros.add(new String[]{"entidad", String.valueOf(entidad)});
                parametros.add(new String[]{"oficina", String.valueOf(oficina)});
                parametros.add(new String[]{"control", String.valueOf(control)});
                parametros.add(new String[]{"cuenta", String.valueOf(cuenta)});
            }

            // Only an IOException from the request is caught here, and resultJson then stays null.
            resultJson = Functions.GetJSONInfo(url, parametros);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The body is empty, so an error passed here leads to no message and no navigation.
     */
    @Override
    protected void onBackgroundError(Exception e) {

    }

    /**
     * doInBackground reads the flag and field values when it runs, so these setters only take
     * effect if called before execute().
     */
    public void setRunComision(Integer runComision) {
        this.runComision = runComision;
    }

    public void setRunFirmado(Integer runFirmado) {
        this.runFirmado = runFirmado;
    }

    public void setRunDatosEdit(Integer runDatosEdit) {
        this.runDatosEdit = runDatosEdit;
    }

    public Integer getRunComision() {
        return runComision;
    }

    public Integer getRunFirmado() {
        return runFirmado;
    }

    public Integer getRunDatosEdit() {
        return runDatosEdit;
    }

    public void setRunShow(Integer runShow) {
        this.runShow = runShow;
    }

    public void setRenauto(Integer renauto) {
        this.renauto = renauto;
    }

    public void setCodPostal(String codPostal) {
        this.codPostal = codPostal;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setContactEmp(String contactEmp) {
        this.contactEmp = contactEmp;
    }

    public void setProvincia(Integer provincia) {
        this.provincia = provincia;
    }

    public void setControl(Integer control) {
        this.control = control;
    }

    public void setOficina(Integer oficina) {
        this.oficina = oficina;
    }

    public void setEntidad(Integer entidad) {
        this.entidad = entidad;
    }

    public void setNumC(Integer numC) {
        this.numC = numC;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public void setRazSocial(String razSocial) {
        this.razSocial = razSocial;
    }

    public void setCuenta(Long cuenta) {
        this.cuenta = cuenta;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * Gives recargarContratos the detail screen to close. Without it, only the list screen is
     * finished.
     */
    public void setMenuContratosShowEmpresaActivity(MenuContratosShowEmpresaActivity menuContratosShowEmpresaActivity) {
        this.menuContratosShowEmpresaActivity = menuContratosShowEmpresaActivity;
    }
}
