package evraro.couk.evraro.adapters.listview.menuUsuario.reservas;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.menuUsuario.reservas.MyEvraroCanjearFechaUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.reservas.MyEvraroReservaShowUsuarioTask;
import evraro.couk.evraro.async.opiniones.opinar.OpinarReservaTask;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.functions.Functions;

/**
 * Clase que muestra las reservas del usuario.
 */

public class MyEvraroReservasUsuarioAdapter extends ArrayAdapter<Reserva>
{
    //Primitivos
    private Integer idUser;
    //Object
    private Context context;
    //Widgets
    private TextView tvTituloReserva;
    /**
     * Shared by all rows and reassigned on every getView call. A listener that needs a row's view
     * must first copy it into a local, as the progress bar does.
     */
    private TextView tvFechaReserva;
    private TextView tvPrecioReserva;
    private TextView tvDireccionReserva;

    private Button btnAccionCompra;
    private TextView tvSectorCompra;

    private LinearLayout llColorReserva;
    private ProgressBar pbLoadingActivarReserva;

    private ImageView ivFotoReserva;
    private ImageView ivCircleReserva;
    //Constants
    private final static String TAG="evraro.log.MYResAdap";

    /**
     * Constructor publico.
     */

    public MyEvraroReservasUsuarioAdapter(Context context, ArrayList<Reserva> reservas)
    {
        // getView inflates this same layout itself, so both ids must change together.
        super(context, R.layout.myyumping_reservas_usuario_adapter, reservas);
        this.context = context;
    }

    /**
     * Muestra las reservas del usuario
     */

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        //Inflate widgets
        if (convertView == null)
        {
            // Inflates only when no row is recycled. A reused row keeps its old texts, colours,
            // visibility and listeners until the code below sets them again.
            LayoutInflater inflater =(LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.myyumping_reservas_usuario_adapter, null);
        }
        //Hasta tres decimales
        NumberFormat formatter = new DecimalFormat("##.###");
        //Init widgets
        tvFechaReserva = (TextView)convertView.findViewById(R.id.tv_fecha_reserva);
        tvTituloReserva =  (TextView) convertView.findViewById(R.id.tv_titulo_reserva);
        llColorReserva =  (LinearLayout) convertView.findViewById(R.id.ll_color_reserva);
        btnAccionCompra = (Button) convertView.findViewById(R.id.btn_accion_compra);
        tvSectorCompra = (TextView) convertView.findViewById(R.id.tv_sector_compra);
        ivCircleReserva = (ImageView) convertView.findViewById(R.id.iv_circle_reserva);
        tvDireccionReserva = (TextView)convertView.findViewById(R.id.tv_direccion_reserva);
        ivFotoReserva = (ImageView)convertView.findViewById(R.id.iv_foto_reserva);
        tvPrecioReserva = (TextView)convertView.findViewById(R.id.tv_precio_reserva);
        pbLoadingActivarReserva = (ProgressBar)convertView.findViewById(R.id.pb_loading_activar_reserva);
        //Titulo de la reserva
        tvTituloReserva.setText(getItem(pos).getTituloPrecio());
        //Precio de la reserva
        tvPrecioReserva.setText(Functions.showPrecioMoneda(context, String.valueOf(formatter.format(getItem(pos).getPrecio()))));
        //Direccion de la reserva
        tvDireccionReserva.setText(getItem(pos).getDireccion());
        //Sector pago
        tvSectorCompra.setText(getItem(pos).getSector());
        //Carga la imagen de la reserva
        Functions.loadImage(getItem(pos).getFoto(), ivFotoReserva);
        //Si la reserva muestra boton de canjear fecha
        if (getItem(pos).getValid().equals(8)) {
            // With valid 8 the button redeems a date. Its visibility, and its text when accion is
            // 1 or 2, are settled further down; only the listener chosen here stays.
            btnAccionCompra.setText(context.getString(R.string.Activar_fecha));
            btnAccionCompra.setTag(pos);
            //Barra de carga de esta fila
            final ProgressBar pbLoadingFila = pbLoadingActivarReserva;
            // The shared field was copied into a final local before this listener is built. A
            // later click therefore updates this row's progress bar, not whichever row getView
            // bound last.
            btnAccionCompra.setOnClickListener(new View.OnClickListener() {

                /**
                 * Activa la fecha de la reserva.
                 */
                @Override
                public void onClick(View v) {
                    //Obtiene el pos del tag
                    int pos = (int) v.getTag();
                    //Manda a llamar al metodo asincrono
                    MyEvraroCanjearFechaUsuarioTask mtTask =
                            new MyEvraroCanjearFechaUsuarioTask(context, getItem(pos).getCodSf());
                    // The task gets codSf through the constructor and the reservation id through
                    // the setter. Both are looked up at click time from the tagged position.
                    mtTask.setIdReserva(getItem(pos).getIdReserva());
                    //Muestra la barra cargando
                    mtTask.setLoading(pbLoadingFila);
                    //Envía el buton de comprar
                    mtTask.setComprar((Button) v);
                    // The loading bar and the pressed button are handed over so the task can act
                    // on this row's views.
                    mtTask.execute();

                }
            });
        }
        else
        {
            // No text is set on this branch; the accion check below supplies it.
            btnAccionCompra.setTag(pos);
            btnAccionCompra.setOnClickListener(new View.OnClickListener() {

                /**
                 * Abre la opinion de la reserva.
                 */
                @Override
                public void onClick(View v) {
                    //Obtiene el pos del tag
                    int pos = (int) v.getTag();
                    //Manda a llamar al metodo asincrono
                        OpinarReservaTask opinarTask = new OpinarReservaTask(context, getItem(pos).getIdEmpresa(),
                                getItem(pos).getIdReserva());
                        opinarTask.execute();
                }
            });
        }

        // Only tipo 2 sets this, so the check after the switch leaves the action button visible
        // for tipo 2 alone.
        boolean opinarBoolean = false;
        //Dependiendo el tipo de color le asigna el color del status
        switch (getItem(pos).getTipo())
        {
            // Tipo 1, 2 and 3 each get a colour and a status dot; any other tipo gets the
            // notification background. getTipo() must not be null, because it is unboxed here and
            // compared with equals below.
            case 1:
                llColorReserva.setBackgroundColor(context.getResources().getColor(R.color.colorOrangeDiscount));
                ivCircleReserva.setImageDrawable(context.getDrawable(R.drawable.ic_fiber_manual_record_orange_10dp));
                break;
            case 2:
                llColorReserva.setBackgroundColor(context.getResources().getColor(R.color.greenCorrect));
                ivCircleReserva.setImageDrawable(context.getDrawable(R.drawable.ic_fiber_manual_record_green_10dp));
                opinarBoolean = true;
                break;
            case 3:
                llColorReserva.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                ivCircleReserva.setImageDrawable(context.getDrawable(R.drawable.ic_fiber_manual_record_blue_10dp));
                break;
            default:
                llColorReserva.setBackgroundColor(context.getResources().getColor(R.color.bgNotification));
                break;
        }
        //Si es una reserva pagada muestra el boton de activar reserva o evaluar su compra
        if (getItem(pos).getTipo().equals(1)  || getItem(pos).getTipo().equals(3) || !opinarBoolean)
            btnAccionCompra.setVisibility(View.GONE);
        else {
            //Muestra una accion dependiendo el acc
            btnAccionCompra.setVisibility(View.VISIBLE);
            //De cargo o gratific
            if (getItem(pos).getAccion().equals(1))
                btnAccionCompra.setText(context.getString(R.string.Opinar));
            else if (getItem(pos).getAccion().equals(2))
                btnAccionCompra.setText(context.getString(R.string.Activar_fecha));
        }
        // Logs whether valid is 8 on every row bind, at verbose level.
        Log.v (TAG, "valid" + String.valueOf(getItem(pos).getValid().equals(8)));
        //Muestra la fecha si la hay y la reserva no esta pendiente de activar fecha
        if (!getItem(pos).getFecha().equals("") && !getItem(pos).getValid().equals(8)) {
            // The date shows only when it is non-empty and valid is not 8. Both branches set
            // visibility because rows are recycled.
            tvFechaReserva.setVisibility(View.VISIBLE);
            tvFechaReserva.setText(getItem(pos).getFecha());
        }
        else
            tvFechaReserva.setVisibility(View.GONE);
        //Util para la siguiente acción
        llColorReserva.setTag(pos);
        // idUser is read when the row is clicked, not when it is bound. setIdUser must run before
        // any click; until then null is passed.
        llColorReserva.setOnClickListener(new View.OnClickListener() {
            /**
             * Muestra el detalle de la reserva.
             */
            @Override
            public void onClick(View v) {
                //Obtiene el pos del tag
                int pos = (int) v.getTag();
                //Manda a llamar al metodo asincrono
                MyEvraroReservaShowUsuarioTask mtTask =
                        new MyEvraroReservaShowUsuarioTask(context, idUser, getItem(pos).getIdReserva());
                mtTask.execute();
            }
        });


        return convertView;
    }

    /**
     * Importable, carga completamente una lista.
     * @param listReservas Lista de objetos que se asignara a la lista.
     */
    @Override
    public void addAll(Collection<? extends Reserva> listReservas)
    {
        // Appends after the current reservations rather than replacing them.
        super.addAll(listReservas);
    }
    /**
     * Setea el idUser.
     * @param idUser Integer que se ocupara para hacer el filtro.
     */
    public void setIdUser(Integer idUser) {
        // Only the detail click above reads this value.
        this.idUser = idUser;
    }
}
