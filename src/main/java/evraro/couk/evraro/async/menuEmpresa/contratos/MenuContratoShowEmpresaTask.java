/*
 * Fetches one contract of a company, plus a list of provinces and a payment flag, and opens the
 * screen that fits the reply. doInBackground posts the company id and the contract id (as id_c) to
 * the contract-show endpoint and stores the raw JSON in resultJson. onPostExecute reads three
 * flags from the state object and builds a Contrato and a list of Region objects from the sections
 * those flags mark as present. It then opens either the payment web view or the contract detail
 * screen. The optional display name must be given through setNombre before the task finishes,
 * since it is only read in onPostExecute.
 */
package evraro.couk.evraro.async.menuEmpresa.contratos;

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
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosPagosWebview;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosShowEmpresaActivity;
import evraro.couk.evraro.classes.Contrato;
import evraro.couk.evraro.classes.Region;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/**
 * Asynchronous Task to get Contract information.
 */
public class MenuContratoShowEmpresaTask extends AdvancedAsyncTask<Void, Void, Void> {
    private static final String TAG = "evraro.log.MDatosTask";

    private Context context;
    private Integer idEmpresa;
    private Integer idContrato;
    /**
     * Raw reply of the server, written on the background thread and read in onPostExecute; null
     * when the request failed with IOException.
     */
    private String resultJson;
    /**
     * Optional name passed on to the detail screen; stays null unless setNombre is called.
     */
    private String nombre;

    public MenuContratoShowEmpresaTask(Context context, Integer idEmpresa, Integer idContrato){
        this.context = context;
        this.idEmpresa = idEmpresa;
        this.idContrato = idContrato;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected void onBackgroundError(Exception e){

    }

    @Override
    protected void onPostExecute(Void aVoid){
        super.onPostExecute(aVoid);
        Integer mError = new Integer(0);
        Integer mIdContrato = new Integer(0);
        Integer mIdEmpresa = new Integer(0);
        // These start as empty strings rather than null, and getString never returns null, so the
        // null checks further down always pass and the detail screen gets empty strings whenever
        // the contract section is absent.
        String mCondicionesLegales = new String();
        String mTipoBoton = new String();
        String mTipoBoton2 = new String();
        String mBotonBorrar = new String();

        // Handed to the detail screen even when the reply has no contract section, in which case
        // it keeps the state its no-argument constructor gives it.
        Contrato contrato = new Contrato();
        ArrayList<Region> regiones = new ArrayList<Region>();

        try{
            if (resultJson != null){
                JSONObject jsonO = new JSONObject(resultJson);
                JSONObject state = jsonO.getJSONObject("state");
                // All three flags are read with getInt, so a reply lacking any of them throws
                // JSONException and no screen is opened; each section below is read only when its
                // flag equals 1.
                Integer mContrato = state.getInt("contrato");
                Integer mProvincia = state.getInt("provincias");
                Integer mPago = state.getInt("pago");

                // Every listed key must be present and convertible, otherwise getString, getInt,
                // getLong or getDouble throws and the handler stops before starting any activity.
                // The legal conditions are read from the top level of the reply, not from the
                // contrato object.
                if (mContrato.equals(1)){
                    JSONObject datosContrato = jsonO.getJSONObject("contrato");
                    contrato.setCif(datosContrato.getString("cif"));
                    contrato.setCodigoPostal(datosContrato.getString("codigo_postal"));
                    contrato.setComision(datosContrato.getInt("comision"));
                    contrato.setCondicionesPago(datosContrato.getString("condiciones_pago"));
                    contrato.setPersonaContacto(datosContrato.getString("contacto"));
                    contrato.setContactoEvraro(datosContrato.getString("contacto_evraro"));
                    contrato.setControl(datosContrato.getInt("control"));
                    contrato.setCuenta(datosContrato.getLong("cuenta"));
                    contrato.setEntidad(datosContrato.getInt("entidad"));
                    contrato.setOficina(datosContrato.getInt("oficina"));
                    contrato.setDireccion(datosContrato.getString("direccion"));
                    contrato.setEstado(datosContrato.getString("estado_contrato"));
                    contrato.setFechaFin(datosContrato.getString("fecha_fin"));
                    contrato.setFechaInicio(datosContrato.getString("fecha_inicio"));
                    contrato.setEmail(datosContrato.getString("mail"));
                    contrato.setMetodoPago(datosContrato.getString("metodo_pago"));
                    contrato.setPrecioIva(datosContrato.getDouble("precio_iva"));
                    contrato.setPrecioTotal(datosContrato.getDouble("precio_total"));
                    contrato.setRazonSocial(datosContrato.getString("razon_social"));
                    contrato.setPrecio(datosContrato.getDouble("subtotal"));
                    contrato.setTelefono(datosContrato.getString("telefono"));
                    contrato.setTexto(datosContrato.getString("texto_contrato"));
                    contrato.setTipoCuenta(datosContrato.getString("tipocuenta"));
                    contrato.setTipoCuentaNum(datosContrato.getInt("tipocuentaNum"));
                    contrato.setLocalidad(datosContrato.getString("poblacion"));
                    contrato.setIban(datosContrato.getString("iban"));
                    contrato.setStatus(datosContrato.getInt("status"));
                    contrato.setNombreEmpresa(datosContrato.getString("nombre"));
                    contrato.setProvincia(datosContrato.getString("provincia"));
                    mTipoBoton = datosContrato.getString("tipo_boton");
                    mTipoBoton2 = datosContrato.getString("tipo_boton2");
                    mBotonBorrar = datosContrato.getString("boton_borrar");
                    mCondicionesLegales = jsonO.getString("condiciones_legales");
                }

                if (mProvincia.equals(1)){
                    JSONArray provincias = jsonO.getJSONArray("provincias");

                    // Each array entry wraps its data in a provincia object; for example
                    // [{"provincia":{"id_provincia":8,"desc_provincia":"A"}}] yields one Region
                    // with id 8 and description A.
                    for (int i = 0;i < provincias.length();i++){
                        JSONObject provinciasO = provincias.getJSONObject(i);
                        JSONObject aux = provinciasO.getJSONObject("provincia");
                        Region region = new Region();
                        region.setIdRegion(aux.getInt("id_provincia"));
                        region.setDescRegion(aux.getString("desc_provincia"));

                        regiones.add(region);
                    }
                }

                // When the reply marks a payment, the contract id from the pago section replaces
                // the field value and only that id is handed to the payment web view; the
                // contract, regions and button texts built above are not passed on.
                if (mPago.equals(1)){
                    JSONObject pagos = jsonO.getJSONObject("pago");
                    idContrato = pagos.getInt("contrato");
                    Intent mIntent = new Intent(context, MenuContratosPagosWebview.class);
                    // The flag is needed because the context may be a non-Activity context, from
                    // which Android only starts activities in a new task.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.putExtra("id_contrato", idContrato);

                    ActivityOptions mActivityOptions = ActivityOptions.makeCustomAnimation(context,
                            R.transition.left_in,
                            R.transition.left_out);

                    context.startActivity(mIntent, mActivityOptions.toBundle());
                }
                else {
                    Intent mIntent = new Intent(context, MenuContratosShowEmpresaActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.putExtra("contrato", contrato);
                    if (mTipoBoton != null) { mIntent.putExtra("tipoBoton", mTipoBoton); }
                    if (mTipoBoton2 != null) { mIntent.putExtra("tipoBoton2", mTipoBoton2); }
                    if (mCondicionesLegales != null) { mIntent.putExtra("condicionesLegales", mCondicionesLegales); }
                    // ArrayList matches the Serializable overload of putExtra, so the regions are
                    // serialized into the intent; when provincias is not 1 an empty list is sent.
                    mIntent.putExtra("regiones", regiones);

                    // In this branch idContrato still holds the value given to the constructor,
                    // since only the payment branch overwrites it.
                    if (idEmpresa != null) {
                        mIntent.putExtra("idEmpresa", idEmpresa);
                    }

                    if (idContrato != null) {
                        mIntent.putExtra("idContrato", idContrato);
                    }
                    if (mBotonBorrar != null) { mIntent.putExtra("botonBorrar", mBotonBorrar); }
                    if (nombre != null) { mIntent.putExtra("nombre",nombre); }

                    ActivityOptions mActivityOptions = ActivityOptions.makeCustomAnimation(context,
                            R.transition.left_in,
                            R.transition.left_out);
                    // startActivity is guarded only in this branch; an IllegalArgumentException is
                    // printed and no screen opens.
                    try{
                        context.startActivity(mIntent, mActivityOptions.toBundle());
                    } catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception{
        try {
            String mJsonUrl = "https://" + MainActivity.SUBDOMAIN_EMPRESA + "/json/json-emp-contratoShow.php";
            ArrayList <String[]> parametros = new ArrayList<String[]>();
            parametros.add(new String[]{"id_empresa", String.valueOf(idEmpresa)});
            parametros.add(new String[]{"id_c", String.valueOf(idContrato)});
            resultJson = Functions.GetJSONInfo(mJsonUrl, parametros);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Must be called before the task reaches onPostExecute, normally before execute, for the name
     * to reach the detail screen.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
