/*
 * Shows search results of priced offers as list rows, one reused ViewHolder per inflated row, each
 * filling its widgets from a Precio and giving the row a horizontal image carousel. getView binds
 * a row's holder to the item at that position and records each new holder in lstHolders. While a
 * list observes the adapter, a Timer fires every second and posts a runnable through mHandler,
 * which re-runs updateTimeRemaining on every recorded holder so the offer countdowns tick. The
 * fragment manager, loader views and home flag set through the setters are read later, when a
 * holder builds its carousel adapter.
 */
package evraro.couk.evraro.adapters.listview.busc;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.os.Handler;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.recycler.imagenes.ImagenesBuscPrecioAdapter;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.components.MyRecyclerView;
import evraro.couk.evraro.functions.Functions;

public class BuscOfertaAdapter extends ArrayAdapter<Precio> {

    private Context context;
    private LayoutInflater lf;
    private static final String TAG = "evraro.log.PreAdapter";
    private FragmentManager fragmentManager;
    private RelativeLayout rlLoaderEmpresa;
    private ProgressBar pbLoadingEmpresa;
    private ArrayList<Precio> preciosCompleto;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter; the timer callbacks are moved onto that thread before they touch any view.
     */
    private Handler mHandler = new Handler();
    private Timer tmr;
    /**
     * Every holder ever created, one per inflated row, since recycled views reuse their holder;
     * the one-second tick walks this list, and access to it is synchronized because the timer
     * thread and getView both reach it.
     */
    private List<ViewHolder> lstHolders;
    private Boolean home;
    /**
     * Kept in step with the items: one false is appended for each item given to the constructor or
     * to addAll.
     */
    private ArrayList<Boolean> countdownStarted;

    private TextView tvTipoPrecioOferta;
    private MyRecyclerView rvImagenesOferta;
    private TextView tvPrecioOferta;
    private TextView tvNumFotosOferta;
    private TextView tvNombreOferta;
    private TextView tvSectorPoblacionOferta;
    private RatingBar rbRatingOferta;
    private TextView tvNumOpinionesOferta;
    private TextView tvValoracionOpinionOferta;
    private Button btnInfo;
    private TextView tvTiempoUltimaReserva;
    private TextView tvDescuentoPrecio;
    private TextView tvCronoPrecio;
    private TextView tvPrecioAntesOferta;
    private LinearLayout llModuloOpinionesOferta;
    private RelativeLayout rlModuloPrecio;

    /**
     * The null check only skips filling countdownStarted; home starts false, so carousels get the
     * loader views unless setHome is called.
     */
    public BuscOfertaAdapter(Context context, ArrayList<Precio> preciosCompleto) {
        super(context, 0, preciosCompleto);
        this.context = context;
        this.lf = LayoutInflater.from(context);
        this.preciosCompleto = preciosCompleto;
        countdownStarted = new ArrayList<Boolean>();
        Boolean countdownStartedValue = false;
        if (preciosCompleto != null) {
            try {
                for (int i = 0; i < preciosCompleto.size(); i++) {
                    countdownStarted.add(countdownStartedValue);
                }
            } catch ( NullPointerException e) {
                e.printStackTrace();
            }
        }
        home = false;
        lstHolders = new ArrayList<>();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated and its views looked up only once, when there is no view to recycle;
        // later calls read the cached holder from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = lf.inflate(R.layout.busc_precios_adapter, parent, false);

            holder.tvTipoPrecioOferta = (TextView) view.findViewById(R.id.tv_tipo_precio_oferta);
            holder.rvImagenesOferta = (MyRecyclerView) view.findViewById(R.id.rv_imagenes_oferta);
            holder.rlModuloPrecio = (RelativeLayout) view.findViewById(R.id.rl_modulo_precio);
            holder.tvPrecioOferta = (TextView) view.findViewById(R.id.tv_precio_oferta);
            holder.tvNumFotosOferta = (TextView) view.findViewById(R.id.tv_num_fotos_oferta);
            holder.tvNombreOferta = (TextView) view.findViewById(R.id.tv_nombre_oferta);
            holder.tvSectorPoblacionOferta = (TextView) view.findViewById(R.id.tv_sector_poblacion_oferta);
            holder.rbRatingOferta = (RatingBar) view.findViewById(R.id.rb_rating_oferta);
            holder.tvNumOpinionesOferta = (TextView) view.findViewById(R.id.tv_num_opiniones_oferta);
            holder.tvValoracionOpinionOferta = (TextView) view.findViewById(R.id.tv_valoracion_opinion_oferta);
            holder.btnInfo = (Button) view.findViewById(R.id.btn_info_oferta);
            holder.llModuloOpinionesOferta = (LinearLayout) view.findViewById(R.id.ll_modulo_opiniones_oferta);
            holder.tvTiempoUltimaReserva = (TextView) view.findViewById(R.id.tv_tiempo_ultima_reserva);
            holder.tvDescuentoPrecio = (TextView) view.findViewById(R.id.tv_descuento_precio);
            holder.tvCronoPrecio = (TextView) view.findViewById(R.id.tv_crono_precio);
            holder.tvPrecioAntesOferta = (TextView) view.findViewById(R.id.tv_precio_antes_oferta);
            holder.rlLoaderEmpresa = (RelativeLayout) view.findViewById(R.id.rl_loader_empresa);
            holder.pbLoadingEmpresa = (ProgressBar) view.findViewById(R.id.pb_loading_empresa);

            view.setTag(holder);

            synchronized (lstHolders) {
                lstHolders.add(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The position is stored on the item before setData, because the carousel built inside
        // setData copies getPosition() into its positions array.
        getItem(position).setPosition(position);

        holder.setData(getItem(position));

        return view;
    }


    @Override
    public void addAll(Collection<? extends Precio> collection){
        // A null collection is ignored; otherwise one false is appended to countdownStarted per
        // added item before the list is told to refresh.
        if (collection != null) {
            super.addAll(collection);
            ArrayList<Boolean> aux = new ArrayList<Boolean>();
            try {
                for (int i = 0; i < collection.size(); i++) {
                    aux.add(false);
                }
            } catch ( NullPointerException e) {
                e.printStackTrace();
            }
            countdownStarted.addAll(aux);
            notifyDataSetChanged();
        }
    }

    /**
     * Inner, non-static class, so it reads the adapter's context, fragmentManager, home and
     * preciosCompleto when building the carousel.
     */
    class ViewHolder {
        TextView tvTipoPrecioOferta;
        MyRecyclerView rvImagenesOferta;
        TextView tvPrecioOferta;
        TextView tvNumFotosOferta;
        TextView tvNombreOferta;
        TextView tvSectorPoblacionOferta;
        RatingBar rbRatingOferta;
        TextView tvNumOpinionesOferta;
        TextView tvValoracionOpinionOferta;
        Button btnInfo;
        TextView tvTiempoUltimaReserva;
        TextView tvDescuentoPrecio;
        TextView tvCronoPrecio;
        TextView tvPrecioAntesOferta;
        LinearLayout llModuloOpinionesOferta;
        RelativeLayout rlModuloPrecio;
        Precio precio;
        Precio imagenesPrecio;
        RelativeLayout rlLoaderEmpresa;
        ProgressBar pbLoadingEmpresa;

        /**
         * Binds the holder to a new item and draws it at once, without waiting for the next timer
         * tick.
         */
        public void setData(Precio precio) {
            this.precio = precio;
            this.updateTimeRemaining(System.currentTimeMillis());
        }

        /**
         * Redraws every field from precio on each call; the currentTime argument is not read, as
         * the countdown takes the current time from Calendar itself.
         */
        public void updateTimeRemaining(long currentTime) {
            // Up to three fraction digits and no trailing zeros, so 12.5 shows as "12.5" and 12.0
            // as "12".
            NumberFormat df = new DecimalFormat("##.###");

            // A price of zero or less hides the whole price block.
            if (this.precio.getPrecio() > 0) {
                tvPrecioOferta.setText(Functions.showPrecioMoneda(context, String.valueOf(df.format(this.precio.getPrecio()))));
                rlModuloPrecio.setVisibility(View.VISIBLE);
            } else {
                rlModuloPrecio.setVisibility(View.GONE);
            }

            tvTipoPrecioOferta.setText(this.precio.getPersonaTxt());

            tvNumFotosOferta.setText(String.valueOf(this.precio.getNumImagenes()));

            tvNombreOferta.setText(this.precio.getTituloPrecio());

            tvSectorPoblacionOferta.setText(this.precio.getDescSector()+" >> "+this.precio.getDescRegion());

            if (this.precio.getNumOpiniones() > 0){
                llModuloOpinionesOferta.setVisibility(View.VISIBLE);
                // The score goes through its string form to become a Float for the rating bar.
                Float ratingValor = Float.parseFloat(String.valueOf(this.precio.getPuntuacion()));
                rbRatingOferta.setRating(ratingValor);
                tvNumOpinionesOferta.setText("("+this.precio.getNumOpiniones()+")");
                tvValoracionOpinionOferta.setText(this.precio.getValoracion_txt());
            } else {
                // INVISIBLE rather than GONE keeps the empty space, so rows with and without
                // reviews stay aligned.
                llModuloOpinionesOferta.setVisibility(View.INVISIBLE);
            }

            if (!this.precio.getUltimaCompra().equals("")) {
                tvTiempoUltimaReserva.setVisibility(View.VISIBLE);
                tvTiempoUltimaReserva.setText(this.precio.getUltimaCompra());
            } else {
                tvTiempoUltimaReserva.setVisibility(View.INVISIBLE);
            }

            // Offer widgets show only for items with a positive valid_pd or the flash flag;
            // otherwise the old price, discount and countdown are all hidden.
            if (this.precio.getValid_pd() > 0 || this.precio.getIsFlash() == 1) {
                tvDescuentoPrecio.setVisibility(View.VISIBLE);
                tvCronoPrecio.setVisibility(View.GONE);

                // A positive oferta_pd or the flash flag picks the countdown; any other item in
                // this branch shows the savings label instead.
                if (this.precio.getOferta_pd() > 0 || this.precio.getIsFlash() == 1) {
                    tvCronoPrecio.setVisibility(View.VISIBLE);
                    tvDescuentoPrecio.setVisibility(View.GONE);

                    long diffInMilisec = 0;
                    if (!this.precio.getFechaCaducidad().equals("")) {
                        Calendar calendarCaducidadPrecio = Calendar.getInstance();
                        // Calendar months run from zero, hence the minus one; the target is the
                        // start of the expiry day.
                        calendarCaducidadPrecio.set(this.precio.getAnyoCaducidad(), this.precio.getMesCaducidad() - 1, this.precio.getDiaCaducidad(), 0, 0, 0);

                        diffInMilisec = calendarCaducidadPrecio.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                    }
                    // An empty expiry date leaves the difference at zero, which hides the
                    // countdown just like an already past date.
                    if (diffInMilisec > 0) {
                        // With 90061000 ms left, segundos is 90061, shown as "01d 01h 01m 01s":
                        // 90061/86400 = 1, 90061/3600 = 25 and 25 % 24 = 1, 90061/60 = 1501 and
                        // 1501 % 60 = 1, 90061 % 60 = 1.
                        long segundos = diffInMilisec / 1000L;
                        tvCronoPrecio.setText(String.format("%02dd %02dh %02dm %02ds", segundos / 86400L, (segundos / 3600L) % 24L, (segundos / 60L) % 60L, segundos % 60L));
                    } else {
                        tvCronoPrecio.setVisibility(View.GONE);
                    }
                } else {
                    tvDescuentoPrecio.setBackgroundColor(getContext().getResources().getColor(R.color.colorOrangeDiscount));
                    // With a former price of 80 and a price of 60 the label reads the Ahorrate
                    // text followed by 20 in the currency format.
                    Double ahorro = this.precio.getPrecioAntes() - this.precio.getPrecio();
                    tvDescuentoPrecio.setText(getContext().getString(R.string.Ahorrate) + " " +
                            Functions.showPrecioMoneda(context, String.valueOf(df.format(ahorro))));
                    tvCronoPrecio.setVisibility(View.GONE);
                }

                if (this.precio.getPrecioAntes() > 0) {
                    tvPrecioAntesOferta.setVisibility(View.VISIBLE);
                    tvPrecioAntesOferta.setText(Functions.showPrecioMoneda(context, String.valueOf(df.format(this.precio.getPrecioAntes()))));
                    // The strike-through flag is added to the existing paint flags, so the old
                    // price is drawn crossed out.
                    tvPrecioAntesOferta.setPaintFlags(tvPrecioAntesOferta.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    tvPrecioAntesOferta.setVisibility(View.INVISIBLE);
                }
            } else {
                tvPrecioAntesOferta.setVisibility(View.INVISIBLE);
                tvDescuentoPrecio.setVisibility(View.GONE);
                tvCronoPrecio.setVisibility(View.GONE);
            }

            // Compared by reference: when a timer tick redraws the same item, the carousel is left
            // as it is instead of being rebuilt every second; a recycled holder given another item
            // gets a new one.
            if (imagenesPrecio == this.precio) {
                return;
            }
            imagenesPrecio = this.precio;
            // One entry per image, each holding the item's list position.
            Integer[] positionsImages = new Integer[this.precio.getImagenes().length];
            for (int j = 0; j < this.precio.getImagenes().length; j++) {
                positionsImages[j] = this.precio.getPosition();
            }
            ImagenesBuscPrecioAdapter mImagenesBuscPrecioAdapter = new ImagenesBuscPrecioAdapter(this.precio.getImagenes(), preciosCompleto, getContext(), positionsImages);
            // The fragment manager and the loader or home settings are passed through methods
            // called on the class itself, not on the new carousel adapter instance.
            ImagenesBuscPrecioAdapter.setFragmentManager(fragmentManager);
            LinearLayoutManager llmImages = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            // Outside home, the carousel receives this row's loader layout and progress bar.
            if (!home) {
                ImagenesBuscPrecioAdapter.setRlLoaderEmpresa(this.rlLoaderEmpresa);
                ImagenesBuscPrecioAdapter.setPbLoadingEmpresa(this.pbLoadingEmpresa);
            } else {
                ImagenesBuscPrecioAdapter.setHome(home);
            }
            rvImagenesOferta.setLayoutManager(llmImages);
            rvImagenesOferta.setAdapter(mImagenesBuscPrecioAdapter);

        }
    }

    // la cuenta atrás corre mientras una lista muestra el adaptador
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Each registered observer starts a new one-second timer, stored in tmr in place of any
        // earlier one.
        super.registerDataSetObserver(observer);
        startUpdateTimer();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Cancels only the timer stored in tmr, the one started by the latest registration.
        tmr.cancel();
    }

    private void startUpdateTimer() {
        tmr = new Timer();
        // First tick after one second, then one every second; the timer thread only posts the
        // runnable and does not touch views itself.
        tmr.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(updateRemainingTimeRunnable);
            }
        }, 1000, 1000);
    }

    private Runnable updateRemainingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Holds the lock for the whole pass, so getView cannot add a holder while the list is
            // being walked.
            synchronized (lstHolders) {
                long currentTime = System.currentTimeMillis();
                for (ViewHolder holder : lstHolders) {
                    holder.updateTimeRemaining(currentTime);
                }
            }
        }
    };

    /**
     * Read when a holder builds its carousel, so it has to be set before rows are drawn for the
     * carousel to receive it.
     */
    public void setFragmentManager(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public void setRlLoaderEmpresa(RelativeLayout rlLoaderEmpresa) {
        this.rlLoaderEmpresa = rlLoaderEmpresa;
    }

    public void setPbLoadingEmpresa(ProgressBar pbLoadingEmpresa) {
        this.pbLoadingEmpresa = pbLoadingEmpresa;
    }

    /**
     * When true, carousels get this flag instead of the loader views.
     */
    public void setHome(Boolean home) {
        this.home = home;
    }
}
