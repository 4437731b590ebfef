package evraro.couk.evraro.adapters.listview.menuUsuario.galeria;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Reserva;
import evraro.couk.evraro.functions.Functions;

/**
 * Clase que muestra las reservas de Mis Galería.
 * @see ArrayAdapter
 */

public class MyEvraroReservasGaleriaUsuarioAdapter extends ArrayAdapter<Reserva>
{
    //Primitivos
    //Object
    private Context context;
    //Widgets
    private TextView tvTituloGaleria;
    /**
     * Shared by all rows: getView reassigns them from the row being bound, so they only ever point
     * at the views of the last bound row.
     */
    private TextView tvFechaGaleria;
    private ImageView ivFotoPrincipalGaleria;
    private RelativeLayout rlReservaGaleria;
    //Constants
    private final static String TAG="evraro.log.MYResGalAdt";
    /**
     * Constructor publico.
     */

    public MyEvraroReservasGaleriaUsuarioAdapter(Context context, ArrayList<Reserva> reservas)
    {
        // getView inflates this same layout id itself, so the two must change together.
        super(context, R.layout.myyumping_reservas_galeria_usuario_adapter, reservas);
        this.context = context;
    }
    /**
     * Inicializa los items y muestra la foto, fecha y titulo de la reserva.
     * @param pos Indica la posicion del item dentro de la lista.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        //Inflate widgets
        if (convertView == null)
        {
            // Inflates only when no recycled row is given. A reused row still shows the previous
            // item until the setters below overwrite the photo, date and title.
            LayoutInflater inflater =(LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.myyumping_reservas_galeria_usuario_adapter, null);
        }

        //Init widgets
        tvFechaGaleria  = (TextView) convertView.findViewById(R.id.tv_fecha_galeria);
        tvTituloGaleria = (TextView) convertView.findViewById(R.id.tv_titulo_galeria);
        ivFotoPrincipalGaleria = (ImageView) convertView.findViewById(R.id.iv_foto_principal_galeria);
        rlReservaGaleria = (RelativeLayout) convertView.findViewById(R.id.rl_reserva_galeria);
        //Carga de imagen
        Functions.loadImage(getItem(pos).getFoto(), ivFotoPrincipalGaleria);
        //Fecha de Reserva
        tvFechaGaleria.setText(getItem(pos).getFecha());
        //Titulo de Reserva
        tvTituloGaleria.setText(getItem(pos).getTituloPrecio());
        return convertView;
    }
    /**
     * Importable, carga completamente una lista.
     * @param listReservas Lista de objetos que se asignara a la lista.
     */
    @Override
    public void addAll(Collection<? extends Reserva> listReservas)
    {
        // ArrayAdapter.addAll appends after the current items rather than replacing them. It
        // refreshes the list when notifyOnChange is on.
        super.addAll(listReservas);
    }
}
