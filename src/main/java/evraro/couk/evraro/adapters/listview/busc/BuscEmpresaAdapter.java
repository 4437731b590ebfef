/*
 * Builds each row of a company search list: price, photo and video counts, name with sector and
 * town, rating, verified bookings, days since the last booking, last-minute text, an info button
 * and a horizontal strip of images. Each row gets a new ImagenesBuscEmpresaAdapter, which receives
 * the whole company list and an array repeating the row position once per image. The fragment
 * manager and loader views are stored through this class's setters, then pushed into static
 * setters of ImagenesBuscEmpresaAdapter each time a row is drawn. They should therefore be set
 * before the list is shown, or null is passed on. The info button starts a ContactarEmpresaTask
 * for the tapped company, adding the user id from cookies when one is stored.
 */
package evraro.couk.evraro.adapters.listview.busc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.recycler.imagenes.ImagenesBuscEmpresaAdapter;
import evraro.couk.evraro.async.empresa.contactar.ContactarEmpresaTask;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.components.MyRecyclerView;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

public class BuscEmpresaAdapter extends ArrayAdapter<Empresa> {
    private final static String TAG = "evraro.log.EmpAdapter";

    /**
     * These view fields hold the views of the row bound most recently, since getView looks them
     * all up again for each row.
     */
    private MyRecyclerView rvImagenesEmpresa;
    private RelativeLayout rlModuloPrecio;
    private TextView tvPrecioEmpresa;
    private TextView tvNumFotosEmpresa;
    private TextView tvDescuentoEmpresa;
    private TextView tvNombreEmpresa;
    private TextView tvSectorPoblacionEmpresa;
    private RatingBar rbRatingEmpresa;
    private TextView tvNumOpinionesEmpresa;
    private TextView tvValoracionOpinionEmpresa;
    private TextView tvTiempoUltimaReserva;
    private TextView tvReservasVerificadasEmpresa;
    private Button btnInfo;
    private LinearLayout llModuloOpinionesEmpresa;
    private TextView tvNumVideosEmpresa;

    /**
     * This is the same list ArrayAdapter uses as its data, kept so every image strip can be given
     * the full company list.
     */
    private ArrayList<Empresa> empresasCompleto;
    private Context context;
    /**
     * These three stay null until their setters run and are forwarded to the image adapter on each
     * getView.
     */
    private FragmentManager fragmentManager;
    private RelativeLayout rlLoaderEmpresa;
    private ProgressBar pbLoadingEmpresa;

    public BuscEmpresaAdapter(Context context, ArrayList<Empresa> empresasCompleto) {
        super(context, R.layout.busc_empresa_adapter, empresasCompleto);
        this.context = context;
        this.empresasCompleto = empresasCompleto;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        //Reutilizamos la vista
        if(v==null){
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.busc_empresa_adapter,null);
        }
        rvImagenesEmpresa=(MyRecyclerView)v.findViewById(R.id.rv_imagenes_empresa);
        rlModuloPrecio=(RelativeLayout)v.findViewById(R.id.rl_modulo_precio);
        tvPrecioEmpresa=(TextView)v.findViewById(R.id.tv_precio_empresa);
        tvNumFotosEmpresa=(TextView)v.findViewById(R.id.tv_num_fotos_empresa);
        tvDescuentoEmpresa=(TextView)v.findViewById(R.id.tv_descuento_empresa);
        tvNombreEmpresa=(TextView)v.findViewById(R.id.tv_nombre_empresa);
        tvSectorPoblacionEmpresa=(TextView)v.findViewById(R.id.tv_sector_poblacion_empresa);
        rbRatingEmpresa=(RatingBar)v.findViewById(R.id.rb_rating_empresa);
        tvNumOpinionesEmpresa=(TextView)v.findViewById(R.id.tv_num_opiniones_empresa);
        tvValoracionOpinionEmpresa=(TextView)v.findViewById(R.id.tv_valoracion_opinion_empresa);
        btnInfo=(Button)v.findViewById(R.id.btn_info_empresa);
        llModuloOpinionesEmpresa=(LinearLayout)v.findViewById(R.id.ll_modulo_opiniones_empresa);
        tvTiempoUltimaReserva=(TextView)v.findViewById(R.id.tv_tiempo_ultima_reserva);
        tvReservasVerificadasEmpresa=(TextView)v.findViewById(R.id.tv_reservas_verificadas_empresa);
        tvNumVideosEmpresa=(TextView)v.findViewById(R.id.tv_num_videos_empresa);


        // A price of 0 or below hides the whole price module. Only a positive price is formatted
        // with the currency.
        if(getItem(position).getPrecioActividad()>0) {
            tvPrecioEmpresa.setText(Functions.showPrecioMoneda(context,String.valueOf(getItem(position).getPrecioActividad())));
            rlModuloPrecio.setVisibility(View.VISIBLE);

        }
        else
            rlModuloPrecio.setVisibility(View.GONE);
        // The photo count is the length of the image array, the same array the strip below
        // displays.
        tvNumFotosEmpresa.setText(String.valueOf(getItem(position).getImagenes().length));
        if(getItem(position).isHasVideo()) {
            tvNumVideosEmpresa.setText(String.valueOf(getItem(position).getNumVideos()));
            tvNumVideosEmpresa.setVisibility(View.VISIBLE);
        }
        else{
            tvNumVideosEmpresa.setVisibility(View.GONE);
        }
        tvNombreEmpresa.setText(getItem(position).getNombre());
        tvSectorPoblacionEmpresa.setText(getItem(position).getDescSector() + " >> " + getItem(position).getDescPoblacion());
        // With no opinions the block is made INVISIBLE rather than GONE, so the row keeps its
        // height.
        if(getItem(position).getNumOpiniones()>0) {
            llModuloOpinionesEmpresa.setVisibility(View.VISIBLE);
            float rating = Float.parseFloat(String.valueOf(getItem(position).getValoracion()));
            //La valoración la guardamos por 100
            rbRatingEmpresa.setRating(rating/20);
            tvNumOpinionesEmpresa.setText("("+getItem(position).getNumOpiniones()+")");
            tvValoracionOpinionEmpresa.setText(getItem(position).getTextoValoracion());
        }
        else
            llModuloOpinionesEmpresa.setVisibility(View.INVISIBLE);
        if(getItem(position).getNumReservasVerificadas()>0) {
            tvReservasVerificadasEmpresa.setText(getItem(position).getNumReservasVerificadas() +" "+ context.getString(R.string.reservas_verificadas));
            tvReservasVerificadasEmpresa.setVisibility(View.VISIBLE);
        }
        else
            tvReservasVerificadasEmpresa.setVisibility(View.GONE);
        //Última compra
        if(!getItem(position).getFechaUltimaCompra().equals("")) {
            Calendar dateNow = Calendar.getInstance();
            // Integer division gives whole days, rounded down. A purchase 36 hours ago gives
            // 129,600,000 / 86,400,000 = 1 day.
            long dias = (dateNow.getTimeInMillis() - getItem(position).getDateFechaUltimaCompra().getTimeInMillis()) / (1000*60*60*24);
            // The line appears only below 99 days. At 99 or more it is hidden but keeps its space.
            if(dias<99) {
                tvTiempoUltimaReserva.setVisibility(View.VISIBLE);
                tvTiempoUltimaReserva.setText(context.getString(R.string.ultima_reserva_hace) + " " + dias + " " + context.getString(R.string.dias));
            }
            else
                tvTiempoUltimaReserva.setVisibility(View.INVISIBLE);
        }
        else
            tvTiempoUltimaReserva.setVisibility(View.INVISIBLE);

        // A non-empty last-minute string is shown as-is in the discount badge.
        if(!getItem(position).getLastminute().equals("")) {
            tvDescuentoEmpresa.setVisibility(View.VISIBLE);
            tvDescuentoEmpresa.setText(getItem(position).getLastminute());
        }
        else{
            tvDescuentoEmpresa.setVisibility(View.GONE);
        }

        //Posición de la empresa para cada una de sus imágenes
        Integer [] position_lista=new Integer[getItem(position).getImagenes().length];
        // Each image is tagged with the owning row. Row 3 with four images gives [3, 3, 3, 3].
        for(int i=0; i<getItem(position).getImagenes().length;i++){
            position_lista[i]=position;
        }

        // The tag carries the row position, so the click handler reads which company to contact
        // from the view itself.
        btnInfo.setTag(position);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int)v.getTag();
                ContactarEmpresaTask contactarEmpresaTask=new ContactarEmpresaTask(context,getItem(index).getIdEmpresa(),getItem(index).getNombre());
                //Listado desde el que se contacta con la empresa
                contactarEmpresaTask.setListado(2);
                //Obtenemos el id usuario de las cookies
                EvraroCookies cookies=new EvraroCookies();
                // The cookies are read with the Facebook SDK's application context, not the
                // adapter's context.
                cookies.setValues(FacebookSdk.getApplicationContext());
                // With no stored user id the task runs without one. A stored id that is not
                // numeric makes parseInt throw.
                if(!cookies.getId_user().equals("")) {
                    contactarEmpresaTask.setIdUsuario(Integer.parseInt(cookies.getId_user()));
                }
                contactarEmpresaTask.execute();
            }
        });


        ImagenesBuscEmpresaAdapter imagenesBuscEmpresaAdapter=new ImagenesBuscEmpresaAdapter(getItem(position).getImagenes(),empresasCompleto,getContext(),position_lista);
        // These setters are static, so every image adapter shares the values from the most recent
        // call.
        ImagenesBuscEmpresaAdapter.setFragmentManager(fragmentManager);
        ImagenesBuscEmpresaAdapter.setRlLoaderEmpresa(rlLoaderEmpresa);
        ImagenesBuscEmpresaAdapter.setPbLoadingEmpresa(pbLoadingEmpresa);
        // The images scroll sideways inside the row because the layout manager is horizontal and
        // not reversed.
        LinearLayoutManager layoutManager= new LinearLayoutManager(this.getContext(),LinearLayoutManager.HORIZONTAL, false);
        rvImagenesEmpresa.setLayoutManager(layoutManager);
        rvImagenesEmpresa.setAdapter(imagenesBuscEmpresaAdapter);
        return v;
    }

    /**
     * ArrayAdapter adds to the list it was given, so new companies also land in empresasCompleto,
     * which later image strips receive.
     */
    @Override
    public void addAll(Collection<? extends Empresa> collection) {
        super.addAll(collection);
        this.notifyDataSetChanged();
    }

    /**
     * These setters only store the reference, which takes effect the next time a row is drawn.
     */
    public void setFragmentManager(FragmentManager supportFragmentManager) {
        this.fragmentManager=supportFragmentManager;
    }

    public void setRlLoaderEmpresa(RelativeLayout rlLoaderEmpresa) {
        this.rlLoaderEmpresa=rlLoaderEmpresa;
    }

    public void setPbLoadingEmpresa(ProgressBar pbLoadingEmpresa) {
        this.pbLoadingEmpresa=pbLoadingEmpresa;
    }
}
