/*
 * Lists recent searches on the home screen and reruns a search when its row is tapped. Each bind
 * starts a BusquedasRecientesHomeTask to fill the row's image, sets the type label, builds a
 * one-line summary from the search text and location, and tags the row with its Find object. The
 * click listener, attached once per holder, reads that Find back and starts a company or price
 * search task with the FragmentManager held in a static field. That field is shared by all
 * instances and must be set through setFragmentManager before a row is tapped.
 */
package evraro.couk.evraro.adapters.recycler.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.busc.BuscEmpresaTask;
import evraro.couk.evraro.async.busc.BuscPrecioTask;
import evraro.couk.evraro.async.index.BusquedasRecientesHomeTask;
import evraro.couk.evraro.classes.Find;

public class BusquedasRecientesHomeAdapter extends RecyclerView.Adapter<BusquedasRecientesHomeAdapter.ImagenHolder> {

    //region "Parámetros"

    private Context context;

    private ArrayList<Find> busquedasRecientes;
    /**
     * The field is static, so one value serves every adapter instance and the static holder's
     * listener can reach it without an adapter reference. The last setFragmentManager call wins.
     */
    private static FragmentManager fragmentManager;

    private static ProgressBar pbLoadingEmpresa;
    private static RelativeLayout rlLoaderEmpresa;

    //endregion

    //region "Constructor"

    public BusquedasRecientesHomeAdapter(ArrayList<Find> busquedasRecientes, Context context) {

        this.context = context;

        this.busquedasRecientes = busquedasRecientes;

    } //BusquedasRecientesHomeAdapter

    //endregion

    //region "Métodos"

    @Override
    public ImagenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.busquedas_recientes_home_adapter, parent, false);
        ImagenHolder imagenHolder = new ImagenHolder(view);
        return imagenHolder;
    } //onCreateViewHolder

    @Override
    public void onBindViewHolder(final ImagenHolder holder, final int position) {

        // A new task is started on every bind, including when a recycled row is rebound, and each
        // task is given the holder's image view to fill.
        BusquedasRecientesHomeTask busquedasRecientesHomeTask = new BusquedasRecientesHomeTask(context, busquedasRecientes.get(position));
        busquedasRecientesHomeTask.setIvBusquedasRecientesHome(holder.ivBusquedasRecientesHome);
        busquedasRecientesHomeTask.execute();

        holder.tvTipoBusqueda.setText(busquedasRecientes.get(position).getTypeRecientes());

        // The summary is the search text alone, the location alone, or both joined by the
        // R.string.en text with a space on each side. For example, search "pizza" with location
        // "Soho" gives "pizza", then the en text, then "Soho". If both are empty the summary is an
        // empty string. Both getters must return non-null, because equals is called on them.
        String TextoBusqueda = new String();

        if (!busquedasRecientes.get(position).getTxtStrSearch().equals("")) {
            TextoBusqueda = busquedasRecientes.get(position).getTxtStrSearch();
        } //if

        if (!busquedasRecientes.get(position).getTxtStrLoc().equals("")) {
            if (!busquedasRecientes.get(position).getTxtStrSearch().equals("")) {
                TextoBusqueda = TextoBusqueda + " " + context.getString(R.string.en) + " ";
            } //if
            TextoBusqueda = TextoBusqueda + busquedasRecientes.get(position).getTxtStrLoc();
        } //if

        holder.tvTextoBusqueda.setText(TextoBusqueda);

        // The tag holds the Find itself, so the click handler gets the row's current search after
        // recycling without any position lookup.
        holder.rlBusquedasRecientesHomeAdapter.setTag(busquedasRecientes.get(position));

        // The view is hidden on every bind, so no row shows the province text.
        holder.tvProvinciaReciente.setVisibility(View.GONE);

    } //onBindViewHolder

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        if (busquedasRecientes != null) {
            return busquedasRecientes.size();
        } else {
            return 0;
        } //if
    } //getItemCount

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    } //onAttachedToRecyclerView

    @Override
    public void onViewDetachedFromWindow(@NonNull ImagenHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    } //onViewDetachedFromWindow

    public static void setFragmentManager(FragmentManager fragmentManager) {
        BusquedasRecientesHomeAdapter.fragmentManager = fragmentManager;
    } //setFragmentManager

    public static void setRlLoaderEmpresa(RelativeLayout rlLoaderEmpresa) {
        BusquedasRecientesHomeAdapter.rlLoaderEmpresa = rlLoaderEmpresa;
    } //setRlLoaderEmpresa

    public static void setPbLoadingEmpresa(ProgressBar pbLoadingEmpresa) {
        BusquedasRecientesHomeAdapter.pbLoadingEmpresa = pbLoadingEmpresa;
    } //setPbLoadingEmpresa

    public static class ImagenHolder extends RecyclerView.ViewHolder {

        //region "Parámetros"

        View view;
        TextView tvProvinciaReciente;
        TextView tvTextoBusqueda;
        TextView tvSeparator;
        TextView tvTipoBusqueda;
        ImageView ivBusquedasRecientesHome;
        RelativeLayout rlBusquedasRecientesHomeAdapter;

        //endregion

        ImagenHolder(View view) {
            super(view);

            this.view = view;

            tvProvinciaReciente = view.findViewById(R.id.tv_provincia_reciente);

            tvTextoBusqueda = this.view.findViewById(R.id.tv_texto_busqueda);

            tvSeparator = this.view.findViewById(R.id.tv_separator);

            tvTipoBusqueda = this.view.findViewById(R.id.tv_tipo_busqueda);

            ivBusquedasRecientesHome = this.view.findViewById(R.id.iv_busquedas_recientes_home);

            rlBusquedasRecientesHomeAdapter = this.view.findViewById(R.id.rl_busquedas_recientes_home_adapter);
            rlBusquedasRecientesHomeAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The context comes from the clicked view because this holder is static and
                    // holds no reference to the adapter.
                    Find find = (Find) view.getTag();
                    Context context = view.getContext();

                    // Only the types "EMP" and "PRE" start a search; a row of any other type does
                    // nothing when tapped.
                    if (find.getType().equals("EMP")) {

                        BuscEmpresaTask buscEmpresaTask = new BuscEmpresaTask(context, find);
                        buscEmpresaTask.setFragmentManager(fragmentManager);
                        buscEmpresaTask.setFromHome(true);
                        buscEmpresaTask.execute();

                    } else if (find.getType().equals("PRE")) {

                        BuscPrecioTask buscPrecioTask = new BuscPrecioTask(context, find);
                        buscPrecioTask.setFragmentManager(fragmentManager);
                        buscPrecioTask.setFromHome(true);
                        buscPrecioTask.execute();

                    } //if

                } //onClick
            });

        } //ImagenHolder

        public View getView() {
            return view;
        } //getView

    } //ImagenHolder

    //endregion

} //BusquedasRecientesHomeAdapter
