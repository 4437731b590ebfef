package evraro.couk.evraro.adapters.listview.menuUsuario.notificaciones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.menuUsuario.notificaciones.MyEvraroNotificacionesStatusUsuarioTask;
import evraro.couk.evraro.classes.Notificacion;

/**
 * Clase que administra las notificaciones del usuario.
 */

public class MyEvraroNotificacionesUsuarioAdapter extends ArrayAdapter<Notificacion>
{
    //Primitivos
    private Integer idUser;
    //Object
    private Context context;
    //Widgets
    private TextView tvMensajeNotificacion;
    /**
     * Shared by all rows and reassigned on every getView call, so they only hold the views of the
     * last bound row.
     */
    private TextView tvTituloNotificacion;
    private TextView tvFechaNotificacion;
    private LinearLayout llNotificacion;
    //Constants
    private final static String TAG="evraro.log.MYResAdap";

    /**
     * Constructor publico.
     */

    public MyEvraroNotificacionesUsuarioAdapter(Context context, ArrayList<Notificacion> notificaciones)
    {
        super(context, R.layout.myyumping_notificaciones_usuario_adapter, notificaciones);
        this.context = context;
    }

    /**
     * Muestra las notificaciones del usuarios.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        //Inflate widgets
        if (convertView == null)
        {
            // Inflates only when nothing is recycled. A reused row keeps the previous item's date
            // visibility, colour and listener, so each of them is set again on every call.
            LayoutInflater inflater =(LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.myyumping_notificaciones_usuario_adapter, null);
        }
        //Init widgets
        tvMensajeNotificacion = (TextView)convertView.findViewById(R.id.tv_mensaje_notificacion);
        tvTituloNotificacion = (TextView)convertView.findViewById(R.id.tv_titulo_notificacion);
        tvFechaNotificacion = (TextView)convertView.findViewById(R.id.tv_fecha_notificacion);
        llNotificacion = (LinearLayout)convertView.findViewById(R.id.ll_notificacion);
        //Da visibilidad si hay algun dato en fecha
        if (getItem(pos).getFecha().equals(""))
            tvFechaNotificacion.setVisibility(View.GONE);
        else
            tvFechaNotificacion.setVisibility(View.VISIBLE);
        //Datos de la tabla
        tvFechaNotificacion.setText(getItem(pos).getFecha());
        tvTituloNotificacion.setText(getItem(pos).getTitulo());
        tvMensajeNotificacion.setText(getItem(pos).getMensaje());
        //Color dependiendo el estado de leido o no leido
        switch (getItem(pos).getStatus())
        {
            // Status 0 and 1 have their own colour. Every other value, including negative ones,
            // gets white.
            case 0:
                llNotificacion.setBackgroundColor(context.getResources().getColor(R.color.greenCorrect));
            break;
            case 1:
                llNotificacion.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            break;
            default:
                llNotificacion.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            break;
        }
        //Util para la siguiente acción
        llNotificacion.setTag(pos);
        // Replaces the listener left from the row's previous use. The position is read back from
        // the tag set just above at click time rather than captured, so it follows whatever item
        // this view was last bound to.
        llNotificacion.setOnClickListener(new View.OnClickListener() {
            /**
             * Actualiza el estado de la notificacion pulsada.
             */
            @Override
            public void onClick(View v) {
                //Obtiene el pos del tag
                int pos = (int) v.getTag();
                //Manda a llamar al metodo asincrono
                MyEvraroNotificacionesStatusUsuarioTask mtTask =
                        new MyEvraroNotificacionesStatusUsuarioTask(context, getItem(pos).getId());
                //Envia el layout de la notificacion pulsada
                mtTask.setLlNotificacion((LinearLayout) v);
                //Setea el url
                mtTask.setUrl(getItem(pos).getUrl());
                // The task receives the notification id, the pressed layout and the url. The id
                // and url come from getItem at click time, so they reflect the list as it is then.
                mtTask.execute();
            }
        });

        return convertView;
    }

    /**
     * Importable, carga completamente una lista.
     * @param listNotificaciones Lista de objetos que se asignara a la lista.
     */
    @Override
    public void addAll(Collection<? extends Notificacion> listNotificaciones)
    {
        // Appends after the current notifications rather than replacing them.
        super.addAll(listNotificaciones);
    }
    /**
     * Setea el idUser.
     * @param idUser Integer que se ocupara para hacer el filtro.
     */
    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }
}
