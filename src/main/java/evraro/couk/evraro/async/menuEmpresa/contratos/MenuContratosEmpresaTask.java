/*
 * Fetches a company's contract state from the server and opens the matching contract screen.
 * doInBackground sends id_empresa to the contracts JSON endpoint and stores the raw reply in
 * resultJson, and onPostExecute parses it. The four flags in the reply's "state" object pick one
 * outcome, in priority order. A pending contract opens the contract detail screen; otherwise a
 * pending-commission contract opens the same screen; otherwise a contract list opens the list
 * screen. If no flag is 1, nothing opens. setNombre has to be called before the task finishes for
 * the name to be forwarded.
 */
package evraro.couk.evraro.async.menuEmpresa.contratos;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosEmpresaActivity;
import evraro.couk.evraro.activities.menuEmpresa.contratos.MenuContratosShowEmpresaActivity;
import evraro.couk.evraro.classes.Contrato;
import evraro.couk.evraro.classes.Region;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

/**
 * All three generic types are Void, so no value is passed in or returned; the reply travels from
 * doInBackground to onPostExecute through the resultJson field.
 */
public class MenuContratosEmpresaTask extends AdvancedAsyncTask<Void,Void,Void> {

    private static final String TAG = "evraro.log.MDatosTask";

    /**
     * Sent to the server and forwarded to whichever screen opens. If it is null, String.valueOf
     * sends the text "null" and the idEmpresa extra is not added.
     */
    private Integer idEmpresa;
    /**
     * Optional name set through setNombre and passed on as the nombre extra only when it is
     * non-null.
     */
    private String nombre;
    /**
     * Used to build the intents, load the transition animations and start the activities.
     */
    private Context context;

    /**
     * Raw server reply written by doInBackground and read by onPostExecute. It stays null when the
     * request throws IOException, and then onPostExecute opens nothing.
     */
    private String resultJson;

    /**
     * Set when the pending-contract branch runs; the two later branches check it, so each reply
     * opens at most one screen.
     */
    private boolean contratoPendiente;
    /**
     * Set when the pending-commission branch runs; together with contratoPendiente it stops the
     * contract-list branch from running.
     */
    private boolean contratoPendienteComision;

    public MenuContratosEmpresaTask (Context context,Integer idEmpresa){
        this.context=context;
        this.idEmpresa=idEmpresa;
        contratoPendiente = false;
        contratoPendienteComision = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        Integer contratosJson = 0;
        Integer estadoJson = 0;
        Integer provinciasJson = 0;
        // Filled only in the list branch and sent as the contratos extra.
        ArrayList<Contrato> contratoList= new ArrayList<>();
        String personaContacto = new String();
        String telefonoContacto = new String();
        String tipoBoton = new String();
        String tipoBoton2 = new String();
        String condicionesLegales = new String();
        Integer hayRegiones = 0;

        // Sent as the regiones extra by both detail branches; it stays empty unless
        // state.provincias is 1.
        ArrayList<Region> regionList = new ArrayList<>();

        // Any JSONException, such as one from a missing key, jumps to the catch at the end and
        // skips every later step. A screen therefore opens only when every key read before its
        // startActivity call is present.
        try {
            if (resultJson != null) {
                JSONObject jsonObject = new JSONObject(resultJson);
                // The state object carries four integer flags, each compared with 1 below. getInt
                // throws when a key is missing, so all four must be present before any branch
                // runs.
                JSONObject jsonObjectState= jsonObject.getJSONObject("state");
                contratosJson = jsonObjectState.getInt("contratos");
                Integer contratoPendienteJson = jsonObjectState.getInt("contrato_pendiente");
                Integer contratoPendienteComisionJson = jsonObjectState.getInt("contrato_pendiente_comision");
                provinciasJson =jsonObjectState.getInt("provincias");
                // Highest priority: with contrato_pendiente at 1, the full contract is read from
                // the top-level contrato_pendiente object. Example: state {contratos:1,
                // contrato_pendiente:1, contrato_pendiente_comision:1} opens only this detail
                // screen, because the later branches test the flag set here.
                if (contratoPendienteJson.equals(1)) {
                    contratoPendiente=true;
                    JSONObject jsonObjectContratoPendiente = jsonObject.getJSONObject("contrato_pendiente");
                    // Each field is read with getInt, getString, getLong or getDouble, and each of
                    // these throws when its key is missing or its value cannot be converted.
                    Contrato contrato=new Contrato();
                    contrato.setIdContrato(jsonObjectContratoPendiente.getInt("id_contrato"));
                    contrato.setTexto(jsonObjectContratoPendiente.getString("texto"));
                    contrato.setDescuento(jsonObjectContratoPendiente.getInt("descuento"));
                    contrato.setPersonaContacto(jsonObjectContratoPendiente.getString("persona_contacto"));
                    contrato.setTelefono(jsonObjectContratoPendiente.getString("telefono"));
                    contrato.setDireccion(jsonObjectContratoPendiente.getString("direccion"));
                    contrato.setRazonSocial(jsonObjectContratoPendiente.getString("razon_social"));
                    contrato.setCif(jsonObjectContratoPendiente.getString("cif"));
                    contrato.setEmail(jsonObjectContratoPendiente.getString("email"));
                    contrato.setCodigoPostal(jsonObjectContratoPendiente.getString("codigo_postal"));
                    contrato.setLocalidad(jsonObjectContratoPendiente.getString("localidad"));
                    contrato.setProvincia(jsonObjectContratoPendiente.getString("provincia"));
                    contrato.setMetodoPago(jsonObjectContratoPendiente.getString("metodo_pago"));
                    contrato.setCondicionesPago(jsonObjectContratoPendiente.getString("condiciones_pago"));
                    contrato.setPorcentaje_iva(jsonObjectContratoPendiente.getInt("porcentaje_iva"));
                    contrato.setNombreEmpresa(jsonObjectContratoPendiente.getString("nombre_empresa"));
                    contrato.setComision(jsonObjectContratoPendiente.getInt("comision"));

                    contrato.setTipoCuenta(jsonObjectContratoPendiente.getString("tipocuenta"));
                    contrato.setTipoCuentaNum(jsonObjectContratoPendiente.getInt("tipocuentaNum"));

                    contrato.setValidComision(jsonObjectContratoPendiente.getInt("valid_comision"));

                    contrato.setRenovacion(jsonObjectContratoPendiente.getInt("renovacion"));
                    contrato.setNumeroTransaccion(jsonObjectContratoPendiente.getString("numero_transaccion"));
                    contrato.setPagado(jsonObjectContratoPendiente.getInt("pagado"));
                    contrato.setPendientePrimerPago(jsonObjectContratoPendiente.getInt("pendiente_primer_pago"));
                    contrato.setRenovacionAuto(jsonObjectContratoPendiente.getInt("renovacion_auto"));
                    contrato.setEntidad(jsonObjectContratoPendiente.getInt("entidad"));
                    contrato.setOficina(jsonObjectContratoPendiente.getInt("oficina"));
                    contrato.setControl(jsonObjectContratoPendiente.getInt("control"));
                    // cuenta is read as a long, so values beyond the int range are kept.
                    contrato.setCuenta(jsonObjectContratoPendiente.getLong("cuenta"));
                    contrato.setFechaInicio(jsonObjectContratoPendiente.getString("fecha_inicio"));
                    contrato.setFechaFin(jsonObjectContratoPendiente.getString("fecha_fin"));
                    contrato.setIban(jsonObjectContratoPendiente.getString("iban"));
                    contrato.setContactoEvraro(jsonObjectContratoPendiente.getString("contacto_evraro"));
                    contrato.setStatus(jsonObjectContratoPendiente.getInt("status"));
                    // The price comes from the subtotal key; precio_iva and precio_total map one
                    // to one.
                    contrato.setPrecio(jsonObjectContratoPendiente.getDouble("subtotal"));
                    contrato.setPrecioIva(jsonObjectContratoPendiente.getDouble("precio_iva"));
                    contrato.setPrecioTotal(jsonObjectContratoPendiente.getDouble("precio_total"));
                    // The two button types and boton_borrar are kept outside the Contrato and sent
                    // as separate extras.
                    tipoBoton = jsonObjectContratoPendiente.getString("tipo_boton");
                    tipoBoton2 = jsonObjectContratoPendiente.getString("tipo_boton2");
                    String botonBorrar = jsonObjectContratoPendiente.getString("boton_borrar");

                    // The legal conditions are read from the top level of the reply, not from the
                    // contract object.
                    condicionesLegales = jsonObject.getString("condiciones_legales");

                    // Regions are read only when state.provincias is 1. Each array element wraps
                    // its data in a provincia object with id_provincia and desc_provincia, so an
                    // array with two such elements yields a list of two Region objects in array
                    // order.
                    if (provinciasJson.equals(1)){
                        JSONArray regionesArray = jsonObject.getJSONArray("provincias");
                        for (int i=0;i<regionesArray.length();i++) {
                            JSONObject regionObjectJson = regionesArray.getJSONObject(i);
                            JSONObject regionJson = regionObjectJson.getJSONObject("provincia");
                            Region region=new Region();
                            region.setIdRegion(regionJson.getInt("id_provincia"));
                            region.setDescRegion(regionJson.getString("desc_provincia"));

                            regionList.add(region);
                        }
                    }

                    // Opens the contract detail screen, passing the contract, the ids, the button
                    // types, the legal text, the regions and the optional name as extras.
                    Intent intent = new Intent(context, MenuContratosShowEmpresaActivity.class);
                    // NEW_TASK lets startActivity work when context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This putExtra call compiles only if Contrato is Serializable or Parcelable,
                    // because those are the overloads that take an object.
                    intent.putExtra("contrato", contrato);
                    if (idEmpresa!=null) {
                        intent.putExtra("idEmpresa", idEmpresa);
                    }
                    // The contract id is also sent on its own, next to the full Contrato.
                    if (contrato.getIdContrato()!=null) {
                        intent.putExtra("idContrato", contrato.getIdContrato());
                    }
                    if (idEmpresa!=null) {
                        intent.putExtra("idEmpresa", idEmpresa);
                    }
                    if (tipoBoton!=null) {
                        intent.putExtra("tipoBoton", tipoBoton);
                    }
                    if (tipoBoton2!=null) {
                        intent.putExtra("tipoBoton2", tipoBoton2);
                    }
                    if (condicionesLegales!=null) {
                        intent.putExtra("condicionesLegales", condicionesLegales);
                    }
                    // The region list is always attached, even when it is empty.
                    intent.putExtra("regiones",regionList);
                    if (botonBorrar!=null) {
                        intent.putExtra("botonBorrar", botonBorrar);
                    }
                    if (nombre!=null) {
                        intent.putExtra("nombre", nombre);
                    }


                    // Custom enter and exit animations from R.transition are passed to
                    // startActivity as the options bundle.
                    ActivityOptions transition = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                    // An IllegalArgumentException from startActivity is only logged: no screen
                    // opens and the method returns normally.
                    try {
                        context.startActivity(intent, transition.toBundle());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // Second priority: a pending-commission contract, checked only when no pending
                // contract was found. It reads the same contrato_pendiente object and fills the
                // Contrato and the region list the same way as the branch above.
                if (contratoPendienteComisionJson.equals(1) && !contratoPendiente) {
                    contratoPendienteComision=true;
                    JSONObject jsonObjectContratoPendiente = jsonObject.getJSONObject("contrato_pendiente");
                    Contrato contrato=new Contrato();
                    contrato.setIdContrato(jsonObjectContratoPendiente.getInt("id_contrato"));
                    contrato.setTexto(jsonObjectContratoPendiente.getString("texto"));
                    contrato.setDescuento(jsonObjectContratoPendiente.getInt("descuento"));
                    contrato.setPersonaContacto(jsonObjectContratoPendiente.getString("persona_contacto"));
                    contrato.setTelefono(jsonObjectContratoPendiente.getString("telefono"));
                    contrato.setDireccion(jsonObjectContratoPendiente.getString("direccion"));
                    contrato.setRazonSocial(jsonObjectContratoPendiente.getString("razon_social"));
                    contrato.setCif(jsonObjectContratoPendiente.getString("cif"));
                    contrato.setEmail(jsonObjectContratoPendiente.getString("email"));
                    contrato.setCodigoPostal(jsonObjectContratoPendiente.getString("codigo_postal"));
                    contrato.setLocalidad(jsonObjectContratoPendiente.getString("localidad"));
                    contrato.setProvincia(jsonObjectContratoPendiente.getString("provincia"));
                    contrato.setMetodoPago(jsonObjectContratoPendiente.getString("metodo_pago"));
                    contrato.setCondicionesPago(jsonObjectContratoPendiente.getString("condiciones_pago"));
                    contrato.setPorcentaje_iva(jsonObjectContratoPendiente.getInt("porcentaje_iva"));
                    contrato.setNombreEmpresa(jsonObjectContratoPendiente.getString("nombre_empresa"));
                    contrato.setComision(jsonObjectContratoPendiente.getInt("comision"));

                    contrato.setTipoCuenta(jsonObjectContratoPendiente.getString("tipocuenta"));
                    contrato.setTipoCuentaNum(jsonObjectContratoPendiente.getInt("tipocuentaNum"));

                    contrato.setValidComision(jsonObjectContratoPendiente.getInt("valid_comision"));

                    contrato.setRenovacion(jsonObjectContratoPendiente.getInt("renovacion"));
                    contrato.setNumeroTransaccion(jsonObjectContratoPendiente.getString("numero_transaccion"));
                    contrato.setPagado(jsonObjectContratoPendiente.getInt("pagado"));
                    contrato.setPendientePrimerPago(jsonObjectContratoPendiente.getInt("pendiente_primer_pago"));
                    contrato.setRenovacionAuto(jsonObjectContratoPendiente.getInt("renovacion_auto"));
                    contrato.setEntidad(jsonObjectContratoPendiente.getInt("entidad"));
                    contrato.setOficina(jsonObjectContratoPendiente.getInt("oficina"));
                    contrato.setControl(jsonObjectContratoPendiente.getInt("control"));
                    contrato.setCuenta(jsonObjectContratoPendiente.getLong("cuenta"));
                    contrato.setFechaInicio(jsonObjectContratoPendiente.getString("fecha_inicio"));
                    contrato.setFechaFin(jsonObjectContratoPendiente.getString("fecha_fin"));
                    contrato.setIban(jsonObjectContratoPendiente.getString("iban"));
                    contrato.setContactoEvraro(jsonObjectContratoPendiente.getString("contacto_evraro"));
                    contrato.setStatus(jsonObjectContratoPendiente.getInt("status"));
                    contrato.setPrecio(jsonObjectContratoPendiente.getDouble("subtotal"));
                    contrato.setPrecioIva(jsonObjectContratoPendiente.getDouble("precio_iva"));
                    contrato.setPrecioTotal(jsonObjectContratoPendiente.getDouble("precio_total"));
                    tipoBoton = jsonObjectContratoPendiente.getString("tipo_boton");
                    tipoBoton2 = jsonObjectContratoPendiente.getString("tipo_boton2");
                    String botonBorrar = jsonObjectContratoPendiente.getString("boton_borrar");


                    condicionesLegales = jsonObject.getString("condiciones_legales");
                    if (provinciasJson.equals(1)){
                        JSONArray regionesArray = jsonObject.getJSONArray("provincias");
                        for (int i=0;i<regionesArray.length();i++) {
                            JSONObject regionObjectJson = regionesArray.getJSONObject(i);
                            JSONObject regionJson = regionObjectJson.getJSONObject("provincia");
                            Region region=new Region();
                            region.setIdRegion(regionJson.getInt("id_provincia"));
                            region.setDescRegion(regionJson.getString("desc_provincia"));

                            regionList.add(region);
                        }
                    }
                    // Opens the same detail screen as the first branch, with the same kinds of
                    // extras.
                    Intent intent = new Intent(context, MenuContratosShowEmpresaActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("contrato", contrato);
                    if (idEmpresa!=null) {
                        intent.putExtra("idEmpresa", idEmpresa);
                    }
                    if (contrato.getIdContrato()!=null) {
                        intent.putExtra("idContrato", contrato.getIdContrato());
                    }
                    if (tipoBoton!=null) {
                        intent.putExtra("tipoBoton", tipoBoton);
                    }
                    if (tipoBoton2!=null) {
                        intent.putExtra("tipoBoton2", tipoBoton2);
                    }
                    if (condicionesLegales!=null) {
                        intent.putExtra("condicionesLegales", condicionesLegales);
                    }
                    intent.putExtra("regiones",regionList);
                    if (botonBorrar!=null) {
                        intent.putExtra("botonBorrar", botonBorrar);
                    }
                    if (nombre!=null) {
                        intent.putExtra("nombre", nombre);
                    }
                    ActivityOptions transition = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                    try {
                        context.startActivity(intent, transition.toBundle());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // Lowest priority: the contract list, shown only when contratos is 1 and neither
                // detail branch ran. Example: state {contratos:1, contrato_pendiente:0,
                // contrato_pendiente_comision:0} reaches this branch, while all flags at 0 open no
                // screen.
                if (contratosJson.equals(1) && !contratoPendiente && !contratoPendienteComision) {

                    // Each array element wraps its data in a contrato object. Only accion, estado,
                    // fecha, id_contrato and status are read for the list.
                    JSONArray contratosArray = jsonObject.getJSONArray("contratos");
                    for (int i=0;i<contratosArray.length();i++){
                        JSONObject contratoObjectJson = contratosArray.getJSONObject(i);
                        JSONObject contratoJson = contratoObjectJson.getJSONObject("contrato");
                        Contrato contrato=new Contrato();
                        contrato.setAccion(contratoJson.getString("accion"));
                        contrato.setEstado(contratoJson.getString("estado"));
                        contrato.setFecha(contratoJson.getString("fecha"));
                        contrato.setIdContrato(contratoJson.getInt("id_contrato"));
                        contrato.setStatus(contratoJson.getInt("status"));

                        contratoList.add(contrato);
                    }
                    // The contact person and phone come from the top-level datos_contacto object
                    // and are sent as separate extras.
                    JSONObject datosContacto = jsonObject.getJSONObject("datos_contacto");
                    Intent intent = new Intent(context, MenuContratosEmpresaActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("contratos",contratoList);
                    // In org.json, getString throws JSONException for a missing key rather than
                    // returning null, so a missing contact field ends parsing before the list
                    // screen opens.
                    if (datosContacto.getString("persona_contacto")!=null) {
                        intent.putExtra("persona_contacto",datosContacto.getString("persona_contacto"));
                    }
                    if (datosContacto.getString("telefono")!=null) {
                        intent.putExtra("telefono",datosContacto.getString("telefono"));
                    }
                    if (idEmpresa!=null) {
                        intent.putExtra("idEmpresa", idEmpresa);
                    }
                    if (nombre!=null) {
                        intent.putExtra("nombre", nombre);
                    }

                    ActivityOptions transition = ActivityOptions.makeCustomAnimation(context, R.transition.left_in, R.transition.left_out);
                    // As in the detail branches, a rejected start is only logged.
                    try {
                        context.startActivity(intent, transition.toBundle());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the endpoint URL from MainActivity.SUBDOMAIN_EMPRESA, sends the single id_empresa
     * pair through Functions.GetJSONInfo and stores the returned text for onPostExecute. An
     * IOException is caught and logged, which leaves resultJson null; any other exception leaves
     * the method.
     */
    @Override
    protected Void doInBackground(Void params) throws Exception {
        try {
            String url = "https://"+MainActivity.SUBDOMAIN_EMPRESA+"/json/json-emp-contratos.php";

            List<String[]> pairList = new ArrayList<>();
            pairList.add(new String[] {"id_empresa", String.valueOf(idEmpresa)});

            resultJson = Functions.GetJSONInfo(url,pairList);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Empty body: the exception it receives is neither logged nor shown.
     */
    @Override
    protected void onBackgroundError(Exception e) {

    }
    /**
     * Must be called before the task completes, because onPostExecute reads nombre when it builds
     * the intent.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
