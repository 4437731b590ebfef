/*
 * Fills one review row per Opinion: reviewer photo, name, a star rating, the review text rendered
 * as HTML, its date, an optional reply panel and an optional horizontal image gallery. Photo URLs
 * ending in "gif" go through Functions.loadImage. Other photos go through Picasso with the nested
 * CircleTransform, which crops the bitmap to a centred circle. Every optional view gets its
 * visibility set in both branches, so a recycled row never keeps the previous review's layout.
 */
package evraro.couk.evraro.adapters.listview.opiniones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.recycler.imagenes.ImagenesOpinionesSmallAdapter;
import evraro.couk.evraro.classes.Opinion;
import evraro.couk.evraro.functions.Functions;

public class OpinionesAdapter extends ArrayAdapter<Opinion> {
    private static final String TAG = "evraro.log.opisAdapter";
    /**
     * The list given to the constructor; it is passed whole, together with the position, to the
     * gallery adapter.
     */
    private ArrayList<Opinion> items;

    /**
     * Overwritten on every getView call, so these point at the row bound last.
     */
    private ImageView ivFotoUserOpinion;
    private TextView tvNombreUserOpinion;
    private LinearLayout llRatingUserOpinion;
    private RatingBar rbRatingUserOpinion;
    private TextView tvValoracionUserOpinion;
    private TextView tvRepetiriaUserOpinion;
    private TextView tvOpinionUserOpiniones;
    private TextView tvFechaUserOpiniones;
    private LinearLayout llRespuestaEmpresaOpiniones;
    private TextView tvTituloEmpresaOpiniones;
    private TextView tvOpinionEmpresaOpiniones;
    private RecyclerView rvGaleriaOpinion;

    public OpinionesAdapter(Context context, ArrayList<Opinion> opiniones) {
        super(context, R.layout.ficha_empresa_opiniones_adapter, opiniones);
        this.items = opiniones;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if(v==null){
            LayoutInflater inflater =  (LayoutInflater)this.getContext().getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.ficha_empresa_opiniones_adapter, null);
        }

        ivFotoUserOpinion = (ImageView) v.findViewById(R.id.iv_foto_user_opinion);
        tvNombreUserOpinion = (TextView) v.findViewById(R.id.tv_nombre_user_opinion);
        llRatingUserOpinion = (LinearLayout) v.findViewById(R.id.ll_rating_user_opinion);
        rbRatingUserOpinion = (RatingBar) v.findViewById(R.id.rb_rating_user_opinion);
        tvValoracionUserOpinion = (TextView) v.findViewById(R.id.tv_valoracion_user_opinion);
        tvRepetiriaUserOpinion = (TextView) v.findViewById(R.id.tv_repetiria_user_opinion);
        tvOpinionUserOpiniones = (TextView) v.findViewById(R.id.tv_opinion_user_opiniones);
        tvFechaUserOpiniones = (TextView) v.findViewById(R.id.tv_fecha_user_opiniones);
        llRespuestaEmpresaOpiniones = (LinearLayout) v.findViewById(R.id.ll_respuesta_empresa_opiniones);
        tvTituloEmpresaOpiniones = (TextView) v.findViewById(R.id.tv_titulo_empresa_opiniones);
        tvOpinionEmpresaOpiniones = (TextView) v.findViewById(R.id.tv_opinion_empresa_opiniones);
        rvGaleriaOpinion = (RecyclerView) v.findViewById(R.id.rv_galeria_opinion);

        // Only the URL suffix decides the loader. GIFs are not circle-cropped, and getFotoUsuario
        // must not be null here.
        if (getItem(position).getFotoUsuario().endsWith("gif")) {
            Functions.loadImage(getItem(position).getFotoUsuario(), ivFotoUserOpinion);
        }else{
            // An empty URL is passed to Picasso as null, and the bgNotification colour fills the
            // image both while loading and on error.
            Picasso.get()
                    .load(getItem(position).getFotoUsuario().isEmpty() ? null : getItem(position).getFotoUsuario())
                    .transform(new CircleTransform())
                    .error(R.color.bgNotification)
                    .placeholder(R.color.bgNotification)
                    .into(ivFotoUserOpinion);
        }

        tvNombreUserOpinion.setText(getItem(position).getNombreUsuario());
        // The score is divided by 20 to get stars: 80 gives 4.0 and 70 gives 3.5.
        Float rating = Float.parseFloat( String.valueOf(getItem(position).getValoracion()) ) / 20;
        rbRatingUserOpinion.setRating(rating);
        tvValoracionUserOpinion.setText(getItem(position).getValoracionTxt());
        // A positive repetiria value shows the label; zero or less removes it from the layout.
        if(getItem(position).getRepetiria() > 0)
            tvRepetiriaUserOpinion.setVisibility(View.VISIBLE);
        else
            tvRepetiriaUserOpinion.setVisibility(View.GONE);
        tvOpinionUserOpiniones.setText(Functions.printHtml(getItem(position).getDescripcion()));
        tvOpinionUserOpiniones.setVisibility(View.VISIBLE);
        tvFechaUserOpiniones.setText(getItem(position).getFechaOpinion());
        // An empty reply string hides the whole reply panel; any other text shows it with the
        // reply rendered as HTML. getRespuesta must not return null, because equals is called on
        // it.
        if(getItem(position).getRespuesta().equals("")){
            llRespuestaEmpresaOpiniones.setVisibility(View.GONE);
        }
        else{
            llRespuestaEmpresaOpiniones.setVisibility(View.VISIBLE);
            tvOpinionEmpresaOpiniones.setText(Functions.printHtml(getItem(position).getRespuesta()));
        }

        // A new adapter and horizontal layout manager are built on each bind. The adapter gets the
        // full list and this position, so it can pick out this review's images.
        if(getItem(position).getNumImages() > 0){
            ImagenesOpinionesSmallAdapter mAdapter = new ImagenesOpinionesSmallAdapter(items, getContext(), position);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            rvGaleriaOpinion.setLayoutManager(mLayoutManager);
            rvGaleriaOpinion.setAdapter(mAdapter);
            rvGaleriaOpinion.setVisibility(View.VISIBLE);
        }
        else
            rvGaleriaOpinion.setVisibility(View.GONE);


        return v;
    }

    /**
     * Crops a bitmap to its centred square and paints that square into a circle of the same
     * diameter.
     */
    class CircleTransform implements Transformation {
        @Override public Bitmap transform(Bitmap source) {
            try {
                if (source != null) {
                    // For a 200x120 image: size is 120, x is (200-120)/2 = 40 and y is 0, so the
                    // middle 120x120 square is kept.
                    int size = Math.min(source.getWidth(), source.getHeight());

                    int x = (source.getWidth() - size) / 2;
                    int y = (source.getHeight() - size) / 2;

                    Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                    // createBitmap can return the source itself when the crop covers the whole
                    // image. Recycling only a different bitmap keeps the one still in use alive.
                    if (squaredBitmap != source) {
                        source.recycle();
                    }

                    Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    BitmapShader shader =
                            new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                    paint.setAntiAlias(true);

                    // The circle is centred with radius half the side. The CLAMP shader fills it
                    // with the square image, and pixels outside the circle are not drawn.
                    float r = size / 2f;
                    canvas.drawCircle(r, r, r, paint);

                    // The square copy is no longer needed once it has been painted into the
                    // result.
                    squaredBitmap.recycle();
                    return bitmap;
                }else{
                    return source;
                }
            }catch (NullPointerException e){
                e.printStackTrace();
                return source;
            }
        }

        /**
         * Picasso uses this key to tell transformations apart in its cache. Every CircleTransform
         * returns the same key, so they share cached results.
         */
        @Override public String key() {
            return "circle";
        }
    }
}
