/*
 * Binds an array of image entries to a list of cropped thumbnails, one row per element, with no
 * click handling. The array and context come from the constructor and are used as given.
 * getItemCount returns the array length, so every position passed to onBindViewHolder falls inside
 * the array. The array must be non-null, because getItemCount reads its length.
 */
package evraro.couk.evraro.adapters.recycler.imagenes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import evraro.couk.evraro.R;
import evraro.couk.evraro.functions.Functions;

public class ImagenesOpinionAdapter extends RecyclerView.Adapter<ImagenesOpinionAdapter.ImagenHolder> {

    //region "Declaraciones"
    private static final String TAG = "evraro.log.rvFichaEmp";

    //endregion

    //region "Parámetros"

    private String[] images;

    private Context context;

    //endregion

    //region "Constructor"

    public ImagenesOpinionAdapter(String[] images, Context context) {

        this.images = images;
        this.context = context;

    } //ImagenesOpinionAdapter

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

        // Loads the entry at this position with Functions.loadImage into the holder's image view,
        // which was looked up once when the holder was created.
        Functions.loadImage(images[position], holder.tivImagen);

        // The scale type is set on every bind, so each recycled row fills its view and crops the
        // overflow.
        holder.tivImagen.setScaleType(ImageView.ScaleType.CENTER_CROP);

    } //onBindViewHolder

    @Override
    public int getItemCount() {
        return images.length;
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

    /**
     * A static nested holder works here because it needs nothing from the adapter; it only caches
     * the image view so binding skips a findViewById call.
     */
    public static class ImagenHolder extends RecyclerView.ViewHolder {

        //region "Parámetros"

        View view;

        ImageView tivImagen;

        //endregion

        ImagenHolder(View view) {
            super(view);

            this.view = view;

            // Every row uses the same layout as the Precio image list, so the view id is shared
            // with it.
            tivImagen = view.findViewById(R.id.imagen_listado);

        } //ImagenHolder

        public ImageView getImagen() {
            return tivImagen;
        } //getImagen

        public View getView() {
            return view;
        } //getView

    } //ImagenHolder

    //endregion

} //ImagenesOpinionAdapter
