/*
 * Shows the images of one Precio as a list of cropped thumbnails and opens ImagenesOfertaActivity
 * at the tapped image. The adapter keeps the Precio and a Context from its constructor.
 * onBindViewHolder loads the image at each position and stores that position as the view's tag.
 * The click listener, attached once per holder, reads the tag back at tap time. The holder is an
 * inner class so its listener can reach the adapter's precio and context.
 */
package evraro.couk.evraro.adapters.recycler.imagenes;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.oferta.ImagenesOfertaActivity;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;

public class ImagenesFichaPrecioAdapter extends RecyclerView.Adapter<ImagenesFichaPrecioAdapter.ImagenHolder> {

    //region "Declaraciones"
    private static final String TAG = "evraro.log.rvFichaPre";

    //endregion

    //region "Parámetros"

    private Precio precio;
    private Context context;

    //endregion

    //region "Constructor"

    public ImagenesFichaPrecioAdapter(Precio precio, Context context) {

        this.precio = precio;
        this.context = context;

    } //ImagenesFichaPrecioAdapter

    //endregion

    //region "Métodos"

    @Override
    public ImagenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.busc_recycler_adapter, parent, false);
        ImagenHolder imagenHolder = new ImagenHolder(view);
        return imagenHolder;
    } //onCreateViewHolder

    @Override
    public void onBindViewHolder(final ImagenHolder holder, final int position) {

        // The array from getImagenes is indexed by adapter position, so it must hold at least
        // getNumImagenes() entries or this throws ArrayIndexOutOfBoundsException.
        Functions.loadImageFit(precio.getImagenes()[position], holder.imagen);

        holder.imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The tag is rewritten on every bind, so a recycled holder reports its current position: a
        // holder moved from position 2 to position 5 opens the activity at 5.
        holder.imagen.setTag(position);

    } //onBindViewHolder

    @Override
    public int getItemCount() {
        // The count comes from getNumImagenes rather than the array length, and the two must agree
        // for binding to stay in range.
        return precio.getNumImagenes();
    } //getItemCount

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    } //onAttachedToRecyclerView

    @Override
    public void onViewDetachedFromWindow(@NonNull ImagenHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on the row as it leaves the window, so a recycled row
        // does not come back mid-animation.
        holder.itemView.clearAnimation();
    } //onViewDetachedFromWindow

    public class ImagenHolder extends RecyclerView.ViewHolder {

        //region "Parámetros"

        View view;

        ImageView imagen;

        //endregion

        ImagenHolder(View view) {
            super(view);

            this.view = view;

            imagen = view.findViewById(R.id.imagen_listado);
            imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read from the tag here rather than fixed when the holder is
                    // built, so it stays correct after recycling; the tag is set in
                    // onBindViewHolder before the view is shown.
                    int position = (int) view.getTag();

                    //Iniciamos Activity con las imágenes del precio
                    Intent imageOpinions = new Intent(context, ImagenesOfertaActivity.class);
                    imageOpinions.putExtra("precio", precio);
                    imageOpinions.putExtra("position", position);
                    // Needed because the stored context may not be an Activity, and starting an
                    // activity from a non-Activity context without this flag throws.
                    imageOpinions.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(imageOpinions);

                } //onClick
            });

        } //ImagenHolder

        public ImageView getImagen() {
            return imagen;
        } //getImagen

        public View getView() {
            return view;
        } //getView

    } //ImagenHolder

    //endregion

} //ImagenesFichaPrecioAdapter
