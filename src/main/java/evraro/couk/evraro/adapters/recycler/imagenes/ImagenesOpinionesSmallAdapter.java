/*
 * Shows the images of one opinion, chosen by index from a list of Opinion objects, as small
 * thumbnails. Tapping one opens ImagenesOpinionesActivity with a zoom animation. The opinion index
 * positionList is fixed at construction. Item count, binding and the click handler each look up
 * opiniones.get(positionList) again, so the list must still contain that index whenever any of
 * them runs. Each bind stores the row position as the image view's tag, and the listener reads it
 * back to tell the activity which image to start from.
 */
package evraro.couk.evraro.adapters.recycler.imagenes;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.opiniones.ImagenesOpinionesActivity;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.functions.Functions;

public class ImagenesOpinionesSmallAdapter extends RecyclerView.Adapter<ImagenesOpinionesSmallAdapter.ImagenHolder> {

    //region "Parámetros"

    private Context context;

    private ArrayList<Opinion> opiniones;

    /**
     * This is a boxed Integer that is unboxed on every use, so a null value makes getItemCount
     * throw NullPointerException.
     */
    private Integer positionList;

    //endregion

    //region "Constructor"

    public ImagenesOpinionesSmallAdapter(ArrayList<Opinion> opiniones, Context context, Integer positionList) {

        this.opiniones = opiniones;
        this.context = context;
        this.positionList = positionList;

    } //ImagenesOpinionesSmallAdapter

    //endregion

    //region "Métodos"

    @Override
    public ImagenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.opiniones_imagenes_small_adapter, parent, false);
        ImagenHolder imagenHolder = new ImagenHolder(view);
        return imagenHolder;
    } //onCreateViewHolder

    @Override
    public void onBindViewHolder(final ImagenHolder holder, final int position) {

        // The lookup has two levels: first the opinion at positionList, then the image at position
        // within it. For example, positionList 3 and position 1 load the second image of the
        // fourth opinion.
        Functions.loadImage(opiniones.get(positionList).getImagenes()[position], holder.imagen);

        holder.imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);

        holder.imagen.setTag(position);

    } //onBindViewHolder

    @Override
    public int getItemCount() {
        // The count follows the chosen opinion's image array, so an opinion with an empty array
        // shows no rows.
        return opiniones.get(positionList).getImagenes().length;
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

                    int position = (int) view.getTag();

                    //Iniciamos Activity con AnimationTransition
                    Intent imageOpinions = new Intent(context, ImagenesOpinionesActivity.class);
                    imageOpinions.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The opinion's whole image array is passed, with position marking the tapped
                    // one, so the activity receives every image of the opinion.
                    imageOpinions.putExtra("images", opiniones.get(positionList).getImagenes());
                    imageOpinions.putExtra("position", position);

                    // Builds enter and exit animations from the zoom_in and zoom_out resources.
                    // The options bundle goes with this single startActivity call, so the
                    // animation applies only to this launch.
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.transition.zoom_in, R.transition.zoom_out);
                    context.startActivity(imageOpinions, options.toBundle());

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

} //ImagenesOpinionesSmallAdapter
