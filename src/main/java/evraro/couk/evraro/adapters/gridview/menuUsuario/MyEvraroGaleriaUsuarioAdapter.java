/*
 * Binds each gallery item to a grid cell made of a square image and a video badge. An item with a
 * non-empty URL shows a preview from Functions.getVideoPreview when it is a video, or loads that
 * URL with Functions.loadImage when it is not. An item with an empty URL loads its URI instead.
 * Tapping the image copies every current adapter item into a list and starts
 * ImagenesGaleriaActivity with that list and the tapped position.
 */
package evraro.couk.evraro.adapters.gridview.menuUsuario;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.galeria.ImagenesGaleriaActivity;
import evraro.couk.evraro.classes.Galeria;
import evraro.couk.evraro.components.SquareImageView;
import evraro.couk.evraro.functions.Functions;

public class MyEvraroGaleriaUsuarioAdapter extends ArrayAdapter<Galeria> {
    private static final String TAG = "evraro.log.MYBiblioAdp";
    /**
     * These view fields point at the cell bound most recently, since getView reassigns them each
     * time before use.
     */
    private SquareImageView ivImagenBiblioteca;
    private ImageView ivVideoIcon;
    /**
     * Rebuilt on every click with the adapter's items at that moment, not the list given to the
     * constructor.
     */
    private ArrayList<Galeria> galeria;
    private Context context;

    /**
     * ArrayAdapter keeps the list as its backing data, so no field here holds it.
     */
    public MyEvraroGaleriaUsuarioAdapter(Context context, ArrayList<Galeria> galeria) {
        super(context, R.layout.myyumping_galeria_usuario_adapter, galeria);
        this.context = context;
    }
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        //Reutilizamos la vista convertida y aprovechamos el rendimiento
        if (v == null) {

            //Si no hay vista previamente la inflamos
            LayoutInflater vi;
            vi = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.myyumping_galeria_usuario_adapter, null);
        }
        ivImagenBiblioteca = (SquareImageView) v.findViewById(R.id.iv_imagen_biblioteca);
        ivVideoIcon = (ImageView) v.findViewById(R.id.iv_video_icon);

        //Cargamos la imagen usando la url
        if(!getItem(position).getUrlImagen().equals("")) {
            // A video preview that throws anything is logged, and the badge is hidden instead of
            // crashing the grid.
            if (getItem(position).getVideo()) {
                try {
                    ivImagenBiblioteca.setImageBitmap(Functions.getVideoPreview(getItem(position).getUrlImagen()));
                    ivVideoIcon.setVisibility(View.VISIBLE);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    ivVideoIcon.setVisibility(View.GONE);
                }
            }
            else{
                Log.v(TAG, "img: "+getItem(position).getUriImage());
                Functions.loadImage(getItem(position).getUrlImagen(),ivImagenBiblioteca);
            }
        }
        else{
            Log.v(TAG, "img else: "+getItem(position).getUriImage() );

            // Items with no URL fall back to their URI.
            Functions.loadImage(getItem(position).getUriImage(),ivImagenBiblioteca);

        }
        //Clave de la imagen
        ivImagenBiblioteca.setTag(position);

        //Oyente escucha click
        ivImagenBiblioteca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position comes from the tag set in getView, so a recycled cell always
                // reports the row it currently shows.
                int index= (int) v.getTag();
                Log.v(TAG, "Ha hecho click en la posicion: "+index);

                Intent intent=new Intent(context,ImagenesGaleriaActivity.class);
                //Galeria como Serializable
                galeria= new ArrayList<>();
                //Se va por el adaptador... por si tiene algún cambio
                for(int i=0; i < getCount(); i++){
                    galeria.add(getItem(i));
                }
                // ArrayList makes this the Serializable overload of putExtra, so each Galeria in
                // it must be serializable.
                intent.putExtra("galeria",galeria);
                //Añadimos el index de la imagen clickada para poder cargar dicha imagen
                intent.putExtra("position", index);
                // NEW_TASK lets startActivity work when the adapter was built with a non-Activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void addAll(Collection<? extends Galeria> collection) {
        super.addAll(collection);
    }
}
