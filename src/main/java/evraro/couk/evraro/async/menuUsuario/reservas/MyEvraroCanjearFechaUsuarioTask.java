/*
 * Loads the calendar and price data for a code and hands it to
 * MyEvraroCanjearFechaUsuarioActivity. doInBackground sends the code as sf to json-shopBagSf.php.
 * onPostExecute reads flags from the reply's state object to choose which optional parts to parse:
 * blocked dates when fechas is 1, marked day numbers when dias is 1, and a season with its valid
 * dates when temporada is 1. The parsed lists, Calendar arrays, Temporada and price fields are
 * then put into an Intent and the activity is started. The caller must supply the buy button and
 * progress bar through setters before execute, and may call setIdReserva to forward a booking id.
 */
package evraro.couk.evraro.async.menuUsuario.reservas;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.reservas.MyEvraroCanjearFechaUsuarioActivity;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.functions.async.AdvancedAsyncTask;

public class MyEvraroCanjearFechaUsuarioTask extends AdvancedAsyncTask<Void, Void, Void> {

    /** LOG Data */
    private static final String TAG = "evraro.log.MYCanFecT";

    private Context context;
    private String resultJson;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    private ProgressBar loading;
    private Button comprar;

    private String codSf;
    private Integer idReserva;

    /**
     * sDates and disableDays are filled in step from no_disponibilidad, with the same index
     * holding the text and the Calendar form of one date; they start empty so valid values are
     * sent when fechas is not 1.
     */
    ArrayList<String> sDates = new ArrayList<>();
    ArrayList<Integer> diasCerrados = new ArrayList<>();
    Calendar[] disableDays = {};
    /**
     * sValidas and enableDays pair up the same way for the season's valid dates and keep their
     * empty defaults when the temporada flag is not 1.
     */
    private ArrayList<String> sValidas = new ArrayList<>();
    private Calendar[] enableDays = {};
    /**
     * Filled only when the temporada flag is 1; otherwise a default Temporada is what gets sent.
     */
    private Temporada temporada = new Temporada();

    public MyEvraroCanjearFechaUsuarioTask(Context c, String codSf) {
        this.context = c;

        this.codSf = codSf;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(150);
        // loading and comprar are used without null checks, so setLoading and setComprar must be
        // called before execute.
        loading.setAnimation(inAnimation);

        comprar.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);


    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        Integer fechas = new Integer(0);
        Integer dias = new Integer(0);
        Integer pago;
        Integer temporadaFlag;
        String tipoFecha = new String();
        String calendario = new String();
        Integer antelacion = new Integer(0);
        String publicable = new String();
        String editable = new String();
        Double precioTotal = new Double(0.0);
        Double extraPaypal = new Double(0.0);

        try {

            if (resultJson != null){
                JSONObject currentEvent = new JSONObject(resultJson);

                JSONObject stateEvent = currentEvent.getJSONObject("state");
                fechas = stateEvent.getInt("fechas");
                dias = stateEvent.getInt("dias");
                // pago and temporadaFlag have no defaults; getInt throws JSONException when a key
                // is missing, so every reply's state must carry all four flags.
                pago = stateEvent.getInt("pago");
                temporadaFlag = stateEvent.getInt("temporada");

                // Cleared before the fechas branch so it only ever holds dates from this reply.
                sDates = new ArrayList<>();

                JSONObject sf = currentEvent.getJSONObject("sf");

                // Example: a no_disponibilidad array of two entries gives disableDays length 2 and
                // two strings in sDates, with index 0 in both taken from the first entry.
                if (fechas.intValue() == 1){
                    JSONArray noDisponibilidad = sf.getJSONArray("no_disponibilidad");
                    disableDays = new Calendar[noDisponibilidad.length()];
                    for (int i = 0; i < noDisponibilidad.length(); i++){
                        JSONObject currentFecha = noDisponibilidad.getJSONObject(i);

                        sDates.add(currentFecha.getString("fecha"));

                        Calendar c = Calendar.getInstance();

                        // A fecha that does not match yyyy/MM/dd throws ParseException, which
                        // leaves the whole method for its catch, so no screen opens.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                        Date result = df.parse(currentFecha.getString("fecha"));
                        c.setTime(result);
                        disableDays[i] = c;
                    }
                }

                if (dias.intValue() == 1){
                    JSONArray diasArray = sf.getJSONArray("dias_marcados");
                    // Replaced only here, so when dias is not 1 the initial empty list is sent.
                    diasCerrados = new ArrayList<>();
                    for (int i = 0; i < diasArray.length(); i++){
                        JSONObject currentDia = diasArray.getJSONObject(i);
                        diasCerrados.add(currentDia.getInt("dia"));
                    }

                }

                if (temporadaFlag.intValue() == 1){

                    // The season fields come from the top-level temporada object, while its valid
                    // dates come from sf.validas.
                    JSONObject temporadaJSON = currentEvent.getJSONObject("temporada");

                    temporada.setIdTemporada(temporadaJSON.getInt("id_temporada"));
                    temporada.setFechaIni(temporadaJSON.getString("fecha_ini"));
                    temporada.setDiaInicio(temporadaJSON.getInt("dia_ini"));
                    temporada.setMesInicio(temporadaJSON.getInt("mes_ini"));
                    temporada.setFechaFin(temporadaJSON.getString("fecha_fin"));
                    temporada.setDiaFin(temporadaJSON.getInt("dia_fin"));
                    temporada.setMesFin(temporadaJSON.getInt("mes_fin"));

                    JSONArray validas = sf.getJSONArray("validas");
                    enableDays = new Calendar[validas.length()];
                    sValidas = new ArrayList<>();

                    for (int i = 0; i < validas.length(); i++){
                        JSONObject currentFecha = validas.getJSONObject(i);

                        sValidas.add(currentFecha.getString("fecha"));

                        Calendar c = Calendar.getInstance();

                        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                        Date result = df.parse(currentFecha.getString("fecha"));
                        c.setTime(result);
                        enableDays[i] = c;
                    }

                }

                // These sf fields are read on every parsed reply whatever the flags say, so each
                // reply must include them or JSONException stops the launch.
                Integer id_precio = sf.getInt("id_precio");
                String tituloPrecio = sf.getString("titulo_pre");
                String messageInfo = sf.getString("msj_info");
                String personas = sf.getString("personas");
                String cod = sf.getString("cod");
                antelacion = sf.getInt("antelacion");

                precioTotal = sf.getDouble("precio_total");
                extraPaypal = sf.getDouble("extra_paypal");



                Intent idea = new Intent(context, MyEvraroCanjearFechaUsuarioActivity.class);
                idea.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //Controlar si viene o no
                if (antelacion != null){
                    idea.putExtra("antelacion",antelacion);
                }
                if (sDates != null){
                    idea.putExtra("fechas", sDates);
                }
                if (disableDays != null){
                    // A Calendar[] goes in as a Serializable extra, because Calendar is
                    // Serializable and so is an array of it.
                    idea.putExtra("disableDays", disableDays);
                }


                if (id_precio != null){
                    idea.putExtra("idPrecio", id_precio);
                }

                if (diasCerrados != null){
                    idea.putExtra("diasCerrados", diasCerrados);
                }
                if (tituloPrecio != null) {
                    idea.putExtra("tituloPrecio", tituloPrecio);
                }
                if (temporadaFlag != null){
                    idea.putExtra("temporada", temporadaFlag);
                }
                if (sValidas != null){
                    idea.putExtra("validas", sValidas);
                }
                if (enableDays != null){
                    idea.putExtra("enabledDates", enableDays);
                }
                if (temporada != null){
                    idea.putExtra("temporada", temporada);
                }
                if (personas != null){
                    idea.putExtra("personas", personas);
                }
                if (pago != null){
                    idea.putExtra("pago", pago);
                }
                if (messageInfo != null){
                    idea.putExtra("msjInfo", messageInfo);
                }
                if (cod != null){
                    idea.putExtra("cod", cod);
                }
                if (codSf != null){
                    idea.putExtra("codSf", codSf);
                }
                // idReserva is null unless setIdReserva ran before execute, in which case this
                // extra is left out.
                if (idReserva != null){
                    idea.putExtra("idReserva", idReserva);
                }
                if (precioTotal != null){
                    idea.putExtra("precioTotal", precioTotal);
                }

                if (extraPaypal != null){
                    idea.putExtra("extraPaypal", extraPaypal);
                }


                ActivityOptions options = null;
                options = ActivityOptions.makeCustomAnimation(context,R.transition.left_in, R.transition.left_out);

                try {
                    context.startActivity(idea, options.toBundle());
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                }


                // The fade-out only runs after a successful launch; the finally block hides the
                // bar and shows the button on every path through the try.
                outAnimation = new AlphaAnimation(1f, 0f);
                outAnimation.setDuration(150);
                loading.setAnimation(outAnimation);

                loading.setVisibility(View.GONE);

                comprar.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // Also covers a null reply and parse errors, where the success-path fade never runs.
            loading.setVisibility(View.GONE);
            comprar.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {

        try {
            String urlGet = "https://"+ MainActivity.SUBDOMAIN+"/json/json-shopBagSf.php";

            ArrayList<String[]> listParams = new ArrayList<>();

            // Only sf is sent; the server's state flags decide which parts of the reply are
            // present.
            listParams.add(new String[] {"sf", String.valueOf(codSf)});

            resultJson = Functions.GetJSONInfo(urlGet, listParams);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setIdReserva(Integer idReserva) {
        this.idReserva = idReserva;
    }

    public void setComprar(Button comprar) {
        this.comprar = comprar;
    }

    public void setLoading(ProgressBar loading) {
        this.loading = loading;
    }
}
