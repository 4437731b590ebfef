/*
 * Shows one booking from the user's account area. onCreate reads a Reserva and several integer
 * flags from the launching Intent, fills the photo, price, people count, date, address, map and
 * weather views, and wires buttons that start async tasks to buy again, delete, review, redeem a
 * date or share photos. Which views stay visible depends on the booking type (1 to 4) and on the
 * flags weather, msjCashback, hayMeteo and homeCall, and later checks in onCreate can override
 * visibility set earlier. The embedded MapView is created in onCreate and receives resume, pause
 * and destroy from the activity's lifecycle methods.
 */
package evraro.couk.evraro.activities.menuUsuario.reservas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.menuUsuario.galeria.MyEvraroGaleriaUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.reservas.MyEvraroBorrarReservaUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.reservas.MyEvraroCanjearFechaUsuarioTask;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.async.opiniones.opinar.OpinarReservaTask;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.classes.Weather;
import evraro.couk.evraro.functions.Functions;

public class MyEvraroReservaShowUsuarioActivity extends Activity {

    /*
        Log
     */
    private static final String TAG = "evraro.log.MyyResShowA";


    /*
        Variables
     */
    private Reserva reserva;                        // Reserva seleccionada.
    /**
     * Read from the Intent with a default of 0. The delete and gallery tasks use this value, while
     * the review and date-redemption tasks use reserva.getIdReserva() instead.
     */
    private Integer idReserva;                      // Identificador de la reserva.
    private Integer idUser;                         // Identificador del usuario.
    /**
     * Only the value 1 counts. With 1 the photo/QR toggle is shown, the address, route, call and
     * offer section is filled for type 2 bookings, and the forecast strip is filled when hayMeteo
     * is also 1. Any other value, including the default 0, hides these.
     */
    private Integer weather;                        // Indica si estamos en la pestaña de meteorología.
    /**
     * A value of 0 hides the review button and reminder for every booking type. A value of 1 gives
     * the review button a listener, but only for type 2 bookings.
     */
    private Integer msjCashback;                    // Indica el mensaje de cashback.
    /**
     * The forecast strip is filled only when this is 1 and weather is also 1; otherwise
     * llWeatherReserva is hidden.
     */
    private Integer hayMeteo;                       // Indica si hay meteorología.
    /**
     * A value of 1 hides the offer link and swaps the close icon. Any other value hides the
     * photo-sharing area instead.
     */
    private Integer homeCall;                       // Vista de la que se invoca la activity

    /**
     * True while ivFotoActividad shows the activity photo, false while it shows the QR image. It
     * starts true because onCreate first loads the photo.
     */
    private boolean fotoLoaded;                     // Comprueba si estamos mostrando la foto o el localizador

    /**
     * Read only when weather and hayMeteo are both 1. At most its first five entries are shown.
     */
    private ArrayList<Weather> meteos;              // Lista de la meteorología

    /**
     * Assigned each time onCreate runs, so it refers to the most recently created instance.
     * Nothing in this class resets it.
     */
    public static MyEvraroReservaShowUsuarioActivity myEvraroReservaShowUsuarioActivity;  // Instancia.

    /*
        Views
     */
    private ImageView ivFotoActividad;              // Foto de la actividad
    private ImageView ivCloseGral;                  // Botón para cerrar la ventana de reserva.
    private ImageView ivWeather1,ivWeather2,        // Iconos de la meteorología
            ivWeather3,ivWeather4,ivWeather5;

    private RelativeLayout rlCloseGral,             // Botón para cerrar la ventana de reserva.
            rlLocalizadorReserva,                   // Zona de localizador de la reserva (Códigos)
            rlCompartirFotos,                       // Zona contenedora del botón para compartir fotos de la reserva
            rlVerOfertaReserva;                     // Boton para ver la oferta de la reserva.


    private Button btnCompartirFotos,               // Botón compartir fotos de la reserva
            btnComprarReserva,                      // Botón comprar reserva
            btnOpinarReserva,                       // Botón opinar reserva
            btnActivarReserva;                      // Botón activar la reserva.

    private ProgressBar pbLoadingActivarReserva,    // Indicador de carga activar la reserva.
            pbLoadingCompartirFotos;

    private LinearLayout llFechaReserva,            // Información de fecha de reserva.
            llWeatherReserva;                       // Zona de la meteorología.


    /**
     * Every use of the map view checks it for null first, so the screen still works if the layout
     * lacks R.id.mapView.
     */
    private MapView mapView;
    /**
     * Set inside onMapReady, so it stays null until the map has loaded.
     */
    private Marker marker;                          // Marcador del mapa

    /**
     * Null until the asynchronous map callback delivers the map.
     */
    private GoogleMap googleMap;                    // GoogleMap


    /**
     * Hidden at the start of onCreate. Each branch that hides the review button makes it visible
     * again, so the space takes the button's place.
     */
    private Space sSeparacionOpinar;                // Separación horizontal.

    private TextView btnMostrarLocalizador,         // Botón para cambiar de foto de la reserva al localizador (Códigos)
            tvTemperaturasWeather1, tvTemperaturasWeather2,     // Temperaturas de la zona meteorológica
            tvTemperaturasWeather3, tvTemperaturasWeather4,
            tvTemperaturasWeather5,
            tvDiaWeather1, tvDiaWeather2,                       // Día de la zona meteorológica
            tvDiaWeather3, tvDiaWeather4, tvDiaWeather5,
            tvFechaWeather1,tvFechaWeather2,                    // Fecha de la zona meteorológica
            tvFechaWeather3,tvFechaWeather4,tvFechaWeather5,
            tvPrecioReserva,                                    // Precio de la reserva
            tvTituloPrecioReserva,                              // TItulo precio de la reserva
            tvEliminarReserva,                                  // Botón elininar reserva
            tvDireccionReserva,                                 // Dirección del precio
            tvLlamarEmpresa,                                    // Llamar a la empresa
            tvCalcularRuta,                                     // Calcular Ruta
            tvFechaReserva,                                     // Fecha de reserva
            tvPersonasReserva,                                  // Personas de la reserva
            tvCantidadPersonas,                                 // Cantidad personas
            tvSeparacionLocation,                               // Separación de la zona de localización
            tvSeparacionHeader,                                 // Separación de la cabecera
            tvRecordatorioOpinion,                              // Recordatorio de oopnión
            tvLocalizadorReserva,                               // Localizador de la reserva
            tvWeatherPlace;                                     // Lugar de la predicción del tiempo


    /*
        Método principal
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myyumping_reservas_show_usuario_layout);

        // Publishes this instance through the static field before any views are set up.
        myEvraroReservaShowUsuarioActivity = this;

        /*
            Obtenemos los datos de la vista anterior.
         */
        reserva = getIntent().getParcelableExtra("reserva");            // Reserva.
        // getIntExtra returns the default 0 when an extra is absent, so every flag below is off
        // unless the caller sets it to 1.
        idReserva = getIntent().getIntExtra("idReserva", 0);            // Identificador reserva.
        idUser = getIntent().getIntExtra("idUser", 0);                  // Identificador usuario.
        weather = getIntent().getIntExtra("weather", 0);                // Indica si estamos en la pestaña de meteorología.
        msjCashback = getIntent().getIntExtra("msjCashback", 0);        // Indica si se mostrará el msj de cashback.
        // getParcelableArrayListExtra returns null when the extra is absent. The list is used only
        // inside the weather branch further down.
        meteos = getIntent().getParcelableArrayListExtra("meteos");     // Lista de la meteorología
        hayMeteo = getIntent().getIntExtra("hayMeteo",0);               // Indica si se ha encontrado meteorología.
        homeCall =getIntent().getIntExtra("homeCall",0);
        // Matches the first image loaded into ivFotoActividad, so the first tap on the toggle
        // switches to the QR image.
        fotoLoaded = true;

        /*
            Views
         */
        btnCompartirFotos = (Button) findViewById(R.id.btn_compartir_fotos);
        pbLoadingCompartirFotos = (ProgressBar) findViewById(R.id.pb_loading_compartir_fotos);
        rlCompartirFotos = (RelativeLayout) findViewById(R.id.rl_compartir_fotos);
        tvTemperaturasWeather5 = (TextView) findViewById(R.id.tv_temperaturas_weather_5);
        ivWeather5 = (ImageView) findViewById(R.id.iv_weather_5);
        tvDiaWeather5 = (TextView) findViewById(R.id.tv_dia_weather_5);
        tvFechaWeather5 = (TextView) findViewById(R.id.tv_fecha_weather_5);
        tvTemperaturasWeather4 = (TextView) findViewById(R.id.tv_temperaturas_weather_4);
        ivWeather4 = (ImageView) findViewById(R.id.iv_weather_4);
        tvDiaWeather4 = (TextView) findViewById(R.id.tv_dia_weather_4);
        tvFechaWeather4 = (TextView) findViewById(R.id.tv_fecha_weather_4);
        tvTemperaturasWeather3 = (TextView) findViewById(R.id.tv_temperaturas_weather_3);
        ivWeather3 = (ImageView) findViewById(R.id.iv_weather_3);
        tvDiaWeather3 = (TextView) findViewById(R.id.tv_dia_weather_3);
        tvFechaWeather3 = (TextView) findViewById(R.id.tv_fecha_weather_3);
        tvTemperaturasWeather2 = (TextView) findViewById(R.id.tv_temperaturas_weather_2);
        ivWeather2 = (ImageView) findViewById(R.id.iv_weather_2);
        tvDiaWeather2 = (TextView) findViewById(R.id.tv_dia_weather_2);
        tvFechaWeather2 = (TextView) findViewById(R.id.tv_fecha_weather_2);
        tvTemperaturasWeather1 = (TextView) findViewById(R.id.tv_temperaturas_weather_1);
        ivWeather1 = (ImageView) findViewById(R.id.iv_weather_1);
        tvDiaWeather1 = (TextView) findViewById(R.id.tv_dia_weather_1);
        tvFechaWeather1 = (TextView) findViewById(R.id.tv_fecha_weather_1);
        tvWeatherPlace = (TextView) findViewById(R.id.tv_weather_place);
        llWeatherReserva = (LinearLayout) findViewById(R.id.ll_weather_reserva);
        btnActivarReserva = (Button) findViewById(R.id.btn_activar_reserva);
        pbLoadingActivarReserva = (ProgressBar) findViewById(R.id.pb_loading_activar_reserva);
        tvEliminarReserva = (TextView) findViewById(R.id.tv_eliminar_reserva);
        btnComprarReserva = (Button) findViewById(R.id.btn_comprar_reserva);
        tvRecordatorioOpinion = (TextView) findViewById(R.id.tv_recordatorio_opinion);
        btnOpinarReserva = (Button) findViewById(R.id.btn_opinar_reserva);
        tvLlamarEmpresa = (TextView) findViewById(R.id.tv_llamar_empresa);
        tvCalcularRuta = (TextView) findViewById(R.id.tv_calcular_ruta);
        tvDireccionReserva = (TextView) findViewById(R.id.tv_direccion_reserva);
        tvFechaReserva = (TextView) findViewById(R.id.tv_fecha_reserva);
        llFechaReserva = (LinearLayout) findViewById(R.id.ll_fecha_reserva);
        tvPersonasReserva = (TextView) findViewById(R.id.tv_personas_reserva);
        tvCantidadPersonas = (TextView) findViewById(R.id.tv_cantidad_personas);
        tvPrecioReserva = (TextView) findViewById(R.id.tv_precio_reserva);
        tvTituloPrecioReserva = (TextView) findViewById(R.id.tv_titulo_precio_reserva);
        btnMostrarLocalizador = (TextView) findViewById(R.id.btn_mostrar_localizador);
        ivFotoActividad = (ImageView) findViewById(R.id.iv_foto_actividad);
        ivCloseGral = (ImageView) findViewById(R.id.iv_close_gral);
        rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        sSeparacionOpinar = (Space) findViewById(R.id.s_separacion_opinar);
        tvSeparacionLocation = (TextView) findViewById(R.id.tv_separacion_location);
        mapView = (MapView) findViewById(R.id.mapView);
        tvSeparacionHeader = (TextView) findViewById(R.id.tv_separacion_header);
        rlVerOfertaReserva = (RelativeLayout) findViewById(R.id.rl_ver_oferta_reserva);
        rlLocalizadorReserva = (RelativeLayout) findViewById(R.id.rl_localizador_reserva);
        tvLocalizadorReserva = (TextView) findViewById(R.id.tv_localizador_reserva);

        // Starts hidden. It reappears only where the review controls are removed, so it never
        // shows next to the review button.
        sSeparacionOpinar.setVisibility(View.GONE);


        /*
            Botón para cerrar la ventana
         */
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling overridePendingTransition right after finish makes the close use the
                // right_in/right_out slide. The listener on rlCloseGral below does the same, so
                // either control closes the screen identically.
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        /*
            Botón para cerrar la ventana
         */
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        /*
            Cargamos la foto del precio
         */
        Functions.loadImage(reserva.getFoto(),ivFotoActividad);

        /*
            Si no estamos en la pestaña de meteorología ocultamos el botón para mostrar el localizador / foto
         */
        if (!weather.equals(1)) {
            // The photo/QR toggle is offered only in the weather tab (weather == 1).
            btnMostrarLocalizador.setVisibility(View.GONE);
        }

        /*
            Si no es reserva de activación ocultamos la parte de localizador
         */
        if (!reserva.getTipo().equals(2)) {
            // Only type 2 bookings show the locator block. The else-if is just the complement of
            // the first test, so it fills the locator text whenever the block stays visible.
            rlLocalizadorReserva.setVisibility(View.GONE);
        } else if (reserva.getTipo().equals(2)) {         // Si es reserva añadimos el localizador a txtLocalizador
            tvLocalizadorReserva.setText(reserva.getLocalizador());
        }

        /*
            Botón para canviar de la foto a los códigos.
         */
        btnMostrarLocalizador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap alternates the image. The first tap loads reserva.getQr() and clears
                // fotoLoaded; the next tap reloads the photo and sets it back to true.
                if (fotoLoaded) {
                    Functions.loadImage(reserva.getQr(),ivFotoActividad);
                    fotoLoaded = false;
                } else {
                    Functions.loadImage(reserva.getFoto(),ivFotoActividad);
                    fotoLoaded= true;
                }
            }
        });

        /*
            Obtenemos el precio con hasta 3 decimales
         */
        NumberFormat formatter = new DecimalFormat("##.###");

        /*
            Cargamos la información de la oferta, precio y o unidades.
         */
        tvTituloPrecioReserva.setText(reserva.getTituloPrecio());

        /*
            Si se accede por home no se muestra el botón de ver la actividad y se cambia el icono.
         */
        if (homeCall.equals(1)){
            // Opened from home (homeCall 1): the offer link is hidden and the close icon becomes
            // ic_close, while the photo-sharing area stays visible. From anywhere else only the
            // sharing area is hidden.
            rlVerOfertaReserva.setVisibility(View.GONE);
            ivCloseGral.setImageDrawable(getDrawable(R.drawable.ic_close));
        } else {
            rlCompartirFotos.setVisibility(View.GONE);
        }

        // The "##.###" pattern keeps at most three decimals and drops trailing zeros: 25.0 becomes
        // "25", 25.5 stays "25.5", 12.3456 rounds to "12.346". The separator follows the default
        // locale. The formatted text is then passed to Functions.showPrecioMoneda.
        tvPrecioReserva.setText(Functions.showPrecioMoneda(getApplicationContext(),String.valueOf(formatter.format(reserva.getPrecio()))));

        // Unitario 1 labels the count as a quantity; any other value labels it as people. The
        // number shown beside the label is the same getPersonas() value in both cases.
        if (reserva.getUnitario().equals(1)) {
            tvCantidadPersonas.setText(getString(R.string.Cantidad_dots));
        } else {
            tvCantidadPersonas.setText(getString(R.string.Personas_dots));
        }

        tvPersonasReserva.setText(String.valueOf(reserva.getPersonas()));



        /*
            Si la fecha no esta vacia
        */
        if (!reserva.getFecha().equals("")) {
            // An empty date string hides the date row. For type 4 bookings the row is hidden again
            // later, whatever the date is.
            llFechaReserva.setVisibility(View.VISIBLE);
            tvFechaReserva.setText(reserva.getFecha());
        } else {
            llFechaReserva.setVisibility(View.GONE);
        }

        /*
            Si no hay mensaje de cashback ocultamos los botones de opinar.
         */
        if (msjCashback.equals(0)) {
            // This check applies to every booking type and runs before the type branches, which
            // can only hide these controls further.
            btnOpinarReserva.setVisibility(View.GONE);
            tvRecordatorioOpinion.setVisibility(View.GONE);
            sSeparacionOpinar.setVisibility(View.VISIBLE);
        }


        /*
            Información de la localización del service si estamos en una reserva de activación.
         */
        if (reserva.getTipo().equals(2) && weather.equals(1)) {
            // The address is built as "direccion, <en string> poblacion(region)", with no space
            // before the parenthesis; for example "Calle Mayor 1, en Toledo(Castilla)".
            tvDireccionReserva.setText(reserva.getDireccion() + ", " + getString(R.string.en) + " " + reserva.getPoblacion() + "(" + reserva.getRegion() + ")");

            /*
                Botón Calcular ruta
             */
            tvCalcularRuta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uriString = new String();
                    // For latitude 40.4 and longitude -3.7 this gives "geo:40.4,-3.7?q=40.4,-3.7".
                    // The q part asks the maps app to place a pin at that point rather than only
                    // centre on it.
                    uriString = "geo:" + reserva.getLatitude() + "," + reserva.getLongitude() +
                            "?q=" + reserva.getLatitude() + "," + reserva.getLongitude();
                    if (uriString != null) {
                        // ACTION_VIEW with a geo URI lets any installed app that handles geo links
                        // open the route.
                        Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                        MyEvraroReservaShowUsuarioActivity.this.startActivity(mapsIntent);
                    }
                }
            });

            /*
                Botón Llamar empresario.
             */
            tvLlamarEmpresa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone number comes straight from the booking and is passed to
                    // Functions.callTlf with the application context.
                    Functions.callTlf(getApplicationContext(), reserva.getTelefono());
                }
            });

            /*
                Botón ver la oferta
             */
            rlVerOfertaReserva.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the offer sheet for this booking's price id, without a loading
                    // indicator. The buy-again button for type 1 bookings starts the same task.
                    FichaOfertaTask showOfertaTask = new FichaOfertaTask(getApplicationContext(), null);
                    showOfertaTask.setIdPrecio(reserva.getIdPrecio());
                    showOfertaTask.setShowLoading(false);
                    showOfertaTask.execute();
                }
            });

        } else {
            // Outside the type-2-in-weather-tab case the whole contact section is hidden,
            // including the offer link, whatever homeCall is.
            tvDireccionReserva.setVisibility(View.GONE);
            tvCalcularRuta.setVisibility(View.GONE);
            tvLlamarEmpresa.setVisibility(View.GONE);
            rlVerOfertaReserva.setVisibility(View.GONE);
        }

        /*
                    Creación del mapa.
                 */
        if (mapView != null) {
            // MapView needs its onCreate, with the same saved state, before getMapAsync. The map
            // is set up for every booking type, even when the address views are hidden.
            mapView.onCreate(savedInstanceState);

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {
                    // Runs asynchronously once the map is ready, so googleMap and marker are only
                    // usable after this point.
                    googleMap = mMap;

                    LatLng latLng = new LatLng(reserva.getLatitude(), reserva.getLongitude());
                    // Zoom level 12 centres the camera on the booking's coordinates at roughly
                    // city scale.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                    // With gestures and the toolbar disabled the map works as a fixed preview;
                    // moving to the place is left to the route button.
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_act);


                    // The marker title is the price title, and its snippet is the address
                    // Functions.getLocationAddress finds for the coordinates. showInfoWindow then
                    // opens that bubble without a tap.
                    marker = googleMap.addMarker(new MarkerOptions().position(latLng).title(reserva.getTituloPrecio()).snippet(
                            Functions.getLocationAddress(reserva.getLatitude(), reserva.getLongitude(),getApplicationContext())).icon(icon));
                    marker.showInfoWindow();
                }
            });
        }

        /*
            Si la reserva es de compra
         */
        if (reserva.getTipo().equals(1)) {
            // Type 1 (purchase): review and activate controls are hidden, and buy-again and delete
            // get listeners.
            btnOpinarReserva.setVisibility(View.GONE);
            tvRecordatorioOpinion.setVisibility(View.GONE);
            btnActivarReserva.setVisibility(View.GONE);
            sSeparacionOpinar.setVisibility(View.VISIBLE);

            /*
                Comprar de nuevo
             */
            btnComprarReserva.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FichaOfertaTask showOfertaTask = new FichaOfertaTask(getApplicationContext(), null);
                    showOfertaTask.setIdPrecio(reserva.getIdPrecio());
                    showOfertaTask.setShowLoading(false);
                    showOfertaTask.execute();
                }
            });

            /*
                Eliminar la reserva
             */
            tvEliminarReserva.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion uses the user and booking ids read from the Intent, not fields of
                    // the reserva object.
                    MyEvraroBorrarReservaUsuarioTask borrarReservaUsuarioTask = new MyEvraroBorrarReservaUsuarioTask(getApplicationContext(), idUser, idReserva);
                    borrarReservaUsuarioTask.execute();
                }
            });
            /*
                Si la reserva es de activación
             */
        } else if (reserva.getTipo().equals(2)) {
            // Type 2 (activation): buy, delete and activate are hidden, and only the review button
            // can remain.
            btnComprarReserva.setVisibility(View.GONE);
            tvEliminarReserva.setVisibility(View.GONE);
            btnActivarReserva.setVisibility(View.GONE);

            /*
                Si hay mensaje de cashback activamos el botón de opinar reserva, si no lo ocultamos.
             */
            if (msjCashback.equals(1)) {
                // When msjCashback is 0 the review controls were already hidden above. This else
                // branch also hides them for any value other than 0 or 1.
                btnOpinarReserva.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The task takes the company id and booking id from the reserva object.
                        OpinarReservaTask opinarReservaTask = new OpinarReservaTask(getApplicationContext(), reserva.getIdEmpresa(), reserva.getIdReserva());
                        opinarReservaTask.execute();
                    }
                });
            } else {
                btnOpinarReserva.setVisibility(View.GONE);
                tvRecordatorioOpinion.setVisibility(View.GONE);
                sSeparacionOpinar.setVisibility(View.VISIBLE);
            }
            /*
                Si es una reserva fecha
             */
        } else if (reserva.getTipo().equals(3)) {
            // Type 3 (dated booking) hides every action button, leaving only the information
            // views.
            btnOpinarReserva.setVisibility(View.GONE);
            tvRecordatorioOpinion.setVisibility(View.GONE);
            sSeparacionOpinar.setVisibility(View.VISIBLE);
            btnComprarReserva.setVisibility(View.GONE);
            tvEliminarReserva.setVisibility(View.GONE);
            btnActivarReserva.setVisibility(View.GONE);
        } else if (reserva.getTipo().equals(4)) {           // Si es una reserva surprise fecha.
            // Type 4 overrides the date visibility set earlier, and it is the only type that gives
            // btnActivarReserva a listener; types 1 to 3 hide that button.
            llFechaReserva.setVisibility(View.GONE);        // Ocultamos la fecha.
            btnOpinarReserva.setVisibility(View.GONE);
            btnComprarReserva.setVisibility(View.GONE);
            tvRecordatorioOpinion.setVisibility(View.GONE);
            tvEliminarReserva.setVisibility(View.GONE);
            sSeparacionOpinar.setVisibility(View.VISIBLE);
            btnActivarReserva.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The task is built with the booking's codSf, and receives the booking id, the
                    // progress bar and the activate button before it runs.
                    MyEvraroCanjearFechaUsuarioTask myEvraroCanjearFechaUsuarioTask = new MyEvraroCanjearFechaUsuarioTask(getApplicationContext(), reserva.getCodSf());
                    myEvraroCanjearFechaUsuarioTask.setIdReserva(reserva.getIdReserva());
                    myEvraroCanjearFechaUsuarioTask.setLoading(pbLoadingActivarReserva);
                    myEvraroCanjearFechaUsuarioTask.setComprar(btnActivarReserva);
                    myEvraroCanjearFechaUsuarioTask.execute();
                }
            });
        }

        // The forecast is shown only when both flags are exactly 1; every other combination hides
        // the strip in the else branch.
        if (weather.equals(1) && hayMeteo.equals(1)) {

            tvWeatherPlace.setText(getString(R.string.El_tiempo_en) + " " + reserva.getPoblacion());
            // Each index fills its own slot, so slots follow list order and indexes above 4 are
            // ignored. With three entries, slots 1 to 3 are filled and slots 4 and 5 keep whatever
            // the layout holds.
            for (int i = 0; i < meteos.size(); i++) {

                if (i == 0) {
                    // Temperatures are shown as "minimum/maximum", for example a minimum of 12 and
                    // a maximum of 24 shows "12/24".
                    tvTemperaturasWeather1.setText(meteos.get(i).getMinima() + "/" + meteos.get(i).getMaxima());
                    Functions.loadImage(meteos.get(i).getImage(),ivWeather1);
                    tvDiaWeather1.setText(meteos.get(i).getDia());
                    tvFechaWeather1.setText(meteos.get(i).getFecha());
                }
                if (i == 1) {
                    tvTemperaturasWeather2.setText(meteos.get(i).getMinima() + "/" + meteos.get(i).getMaxima());
                    Functions.loadImage(meteos.get(i).getImage(),ivWeather2);
                    tvDiaWeather2.setText(meteos.get(i).getDia());
                    tvFechaWeather2.setText(meteos.get(i).getFecha());
                }
                if (i == 2) {
                    tvTemperaturasWeather3.setText(meteos.get(i).getMinima() + "/" + meteos.get(i).getMaxima());
                    Functions.loadImage(meteos.get(i).getImage(),ivWeather3);
                    tvDiaWeather3.setText(meteos.get(i).getDia());
                    tvFechaWeather3.setText(meteos.get(i).getFecha());
                }
                if (i == 3) {
                    tvTemperaturasWeather4.setText(meteos.get(i).getMinima() + "/" + meteos.get(i).getMaxima());
                    Functions.loadImage(meteos.get(i).getImage(),ivWeather4);
                    tvDiaWeather4.setText(meteos.get(i).getDia());
                    tvFechaWeather4.setText(meteos.get(i).getFecha());
                }
                if (i == 4) {
                    tvTemperaturasWeather5.setText(meteos.get(i).getMinima() + "/" + meteos.get(i).getMaxima());
                    Functions.loadImage(meteos.get(i).getImage(),ivWeather5);
                    tvDiaWeather5.setText(meteos.get(i).getDia());
                    tvFechaWeather5.setText(meteos.get(i).getFecha());
                }

            }
        } else {
            // Hides the whole forecast strip, including the place heading.
            llWeatherReserva.setVisibility(View.GONE);
        }

        /*
            Botón para compartir fotos
         */
        btnCompartirFotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set for every booking, but the button can only be reached when
                // homeCall is 1, because otherwise rlCompartirFotos was hidden. The task gets both
                // the Intent's booking id and the full reserva object.
                MyEvraroGaleriaUsuarioTask myEvraroGaleriaUsuarioTask = new MyEvraroGaleriaUsuarioTask(getApplicationContext(),idReserva);
                myEvraroGaleriaUsuarioTask.setReserva(reserva);
                myEvraroGaleriaUsuarioTask.execute();
            }
        });
    }


    /*
        Método para el botón retroceder del teléfono, cerramos la activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies the same slide animation as the two close controls when the back button closes
        // the screen.
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            // Forwards resume to the MapView after the activity has resumed.
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Pause and destroy reach the MapView before the activity's own super calls, in the
        // reverse of the resume order.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
