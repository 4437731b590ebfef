package evraro.couk.evraro.adapters.listview.menuUsuario.recompensas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Recompensa;
import evraro.couk.evraro.functions.Functions;

/**
 * Clase que muestra los movimiento de las recompensas del usuario.
 */

public class MyEvraroRecompensasUsuarioAdapter extends ArrayAdapter<Recompensa>
{
    //Primitivos
    //Object
    private Context context;
    private Integer idUser;
    //Widgets
    private TextView tvFechaRecompensa;
    /**
     * Shared by all rows. getView reassigns them on each call, so they hold only the views of the
     * last bound row.
     */
    private TextView tvPedidoRecompensa;
    private TextView tvMovimientoRecompensa;
    private TextView tvSaldoRecompensa;
    //Constants
    private final static String TAG="evraro.log.MYRecAdap";

    /**
     * Constructor publico.
     */

    public MyEvraroRecompensasUsuarioAdapter(Context context, ArrayList<Recompensa> reservas)
    {
        // getView inflates this same layout itself, so the two ids must change together.
        super(context, R.layout.myyumping_recompensas_usuario_adapter, reservas);
        this.context = context;
    }

    /**
     *  Muestra los movimientos hechos con las recompensas.
     * @param pos Indica la posicion del item dentro de la lista.
     */

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        //Inflate widgets
        if (convertView == null)
        {
            // Inflates only when there is no recycled view. Every text is set on each call, so
            // nothing from a reused row remains.
            LayoutInflater inflater =(LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.myyumping_recompensas_usuario_adapter, null);
        }
        //Init widgets
        tvSaldoRecompensa = (TextView)convertView.findViewById(R.id.tv_saldo_recompensa);
        tvMovimientoRecompensa = (TextView)convertView.findViewById(R.id.tv_movimiento_recompensa);
        tvFechaRecompensa = (TextView)convertView.findViewById(R.id.tv_fecha_recompensa);
        // Amounts below use "##.###": at most three decimals, none forced, no grouping, and the
        // locale's decimal mark. 3.14159 shows as 3.142 and 1200.5 as 1200.5. Tipo 1 adds "+",
        // tipo 2 adds "-" and any other value gets no sign. The balance never gets a sign.
        // getTipoMovimiento() must not be null, since equals is called on it.
        tvPedidoRecompensa = (TextView) convertView.findViewById(R.id.tv_pedido_recompensa);

        //Hasta tres decimales
        NumberFormat formatter = new DecimalFormat("##.###");
        //Titulo de la reserva o razon del descuento
        tvPedidoRecompensa.setText(getItem(pos).getTituloPre());
        //Fecha
        tvFechaRecompensa.setText(getItem(pos).getFecha());
        //Muestra poniendo un - o un + dependiendo el tido de movimiento
        if (getItem(pos).getTipoMovimiento().equals(1))
            tvMovimientoRecompensa.setText("+" + Functions.showPrecioMoneda(context,
                    String.valueOf(formatter.format(getItem(pos).getMovimiento()))));
        else
        if (getItem(pos).getTipoMovimiento().equals( 2))
            tvMovimientoRecompensa.setText("-" + Functions.showPrecioMoneda(context,
                    String.valueOf(formatter.format(getItem(pos).getMovimiento()))));
        else
            tvMovimientoRecompensa.setText(Functions.showPrecioMoneda(context,
                    String.valueOf(formatter.format(getItem(pos).getMovimiento()))));
        //Saldo
        tvSaldoRecompensa.setText(Functions.showPrecioMoneda(context,
                    String.valueOf(formatter.format(getItem(pos).getSaldo()))));

        return convertView;
    }
    /**
     * Importable, carga completamente una lista.
     * @param listReservas Lista de objetos que se asignara a la lista.
     */
    @Override
    public void addAll(Collection<? extends Recompensa> listReservas)
    {
        // Appends after the current movements rather than replacing them.
        super.addAll(listReservas);
    }
    /**
     * Setea el idUser.
     * @param idUser Integer que se ocupara para hacer el filtro.
     */
    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }
}
