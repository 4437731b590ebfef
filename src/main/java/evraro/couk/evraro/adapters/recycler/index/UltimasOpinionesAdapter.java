/*
 * Feeds a RecyclerView with recent offer opinions. Each row is bound from one Precio and uses the
 * same offer layout as MasVendidosAdapter, but it shows the opinion text and the author's avatar
 * and hides the rank and photo count. ImagenHolder finds its views once and attaches one click
 * listener, which reads the bound position from the row tag and starts a FichaOfertaTask for that
 * Precio. Avatars ending in "gif" go through Functions.loadImage. The others go through Picasso
 * with CircleTransform, which crops the image to a centred square and paints it as a circle.
 */
package evraro.couk.evraro.adapters.recycler.index;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;

public class UltimasOpinionesAdapter extends RecyclerView.Adapter<UltimasOpinionesAdapter.ImagenHolder> {
    private static final String TAG = "evraro.log.ultOAdapter";
    private ArrayList<Precio> precios;
    private Context context;
    private static FragmentManager fragmentManager;

    public UltimasOpinionesAdapter(ArrayList<Precio> precios, Context context) {
        this.context = context;
        this.precios = precios;
    }

    @Override
    public ImagenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ofertas_home_adapter, parent, false);
        ImagenHolder holder = new ImagenHolder(vista);
        return holder;
    }

    @Override
    public void onBindViewHolder(ImagenHolder holder, final int position) {
        // Uses the same pattern as the ranked list: up to three fraction digits with trailing
        // zeros dropped, so 9.50 shows as "9.5".
        NumberFormat formatter = new DecimalFormat("##.###");
        Functions.loadImage(precios.get(position).getFotoPrincipal(), holder.ivImagenPrecio);
        holder.ivImagenPrecio.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.tvPrecioOferta.setText(Functions.showPrecioMoneda(context,formatter.format(precios.get(position).getPrecio())));
        // A zero earlier price hides the struck-through field but keeps its space in the row.
        if(precios.get(position).getPrecioAntes() != 0.00){
            holder.tvPrecioAntesOferta.setText(Functions.showPrecioMoneda(context,String.valueOf(formatter.format(precios.get(position).getPrecioAntes()))));
            holder.tvPrecioAntesOferta.setPaintFlags(holder.tvPrecioAntesOferta.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvPrecioAntesOferta.setVisibility(View.VISIBLE);
        }else {
            holder.tvPrecioAntesOferta.setVisibility(View.INVISIBLE);
        }
        holder.tvTipoPrecioOferta.setText(precios.get(position).getPersonaTxt());
        if(precios != null){
            // Only avatars longer than two characters are loaded. The last three characters choose
            // the path and are compared case-sensitively, so "a.gif" takes the GIF path and
            // "a.GIF" goes to Picasso.
            if(precios.get(position).getAvatar().length() > 2){
                // GIF avatars go through Functions.loadImage; the rest are cropped to a circle
                if(precios.get(position).getAvatar().substring(precios.get(position).getAvatar().length() - 3).equals("gif")){
                    Functions.loadImage(precios.get(position).getAvatar(), holder.ivFotoUserPrecio);
                }else{
                    // The bgNotification colour fills the view while the avatar loads and if the
                    // load fails, and the circle crop is applied before display.
                    Picasso.get()
                        .load(precios.get(position).getAvatar())
                        .transform(new UltimasOpinionesAdapter.CircleTransform())
                        .error(R.color.bgNotification)
                        .placeholder(R.color.bgNotification)
                        .into(holder.ivFotoUserPrecio);
                }
            }else{
                // Holders are reused, so a Picasso request started for an earlier row could still
                // finish into this view. Cancelling it first stops an old avatar from replacing
                // the plain colour.
                Picasso.get().cancelRequest(holder.ivFotoUserPrecio);
                holder.ivFotoUserPrecio.setImageResource(R.color.bgNotification);
            }
        }
        holder.ivFotoUserPrecio.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.tvOpinionOferta.setText(precios.get(position).getOpinion());
        // Rank and photo count belong to the ranked list and are hidden here.
        holder.tvTopPrecio.setVisibility(View.GONE);
        holder.tvNumFotosOferta.setVisibility(View.GONE);

        holder.tvTituloPrecio.setText(precios.get(position).getTituloPrecio());
        holder.tvSectorLocation.setText(precios.get(position).getDescSector() + " > " + precios.get(position).getDescRegion());
        // The click listener, set up once in the holder constructor, reads this position back.
        holder.llAdapterCompleto.setTag(position);


    }

    @Override
    public int getItemCount() {
        if(precios != null){
            return precios.size();
        }else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(ImagenHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    public class ImagenHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tvOpinionOferta, tvSectorLocation, tvTituloPrecio, tvTopPrecio, tvNumFotosOferta, tvTipoPrecioOferta, tvPrecioOferta, tvPrecioAntesOferta;
        ImageView ivFotoUserPrecio, ivImagenPrecio;
        RelativeLayout rlModuloPrecio;
        LinearLayout llAdapterCompleto;

        ImagenHolder(View vista) {
            super(vista);
            this.view = vista;
            tvOpinionOferta = vista.findViewById(R.id.tv_opinion_oferta);
            tvSectorLocation = this.view.findViewById(R.id.tv_sector_location);
            tvTituloPrecio = this.view.findViewById(R.id.tv_titulo_precio);
            tvTopPrecio = this.view.findViewById(R.id.tv_top_precio);
            ivFotoUserPrecio = this.view.findViewById(R.id.iv_foto_user_precio);
            tvNumFotosOferta = this.view.findViewById(R.id.tv_num_fotos_oferta);
            tvTipoPrecioOferta = this.view.findViewById(R.id.tv_tipo_precio_oferta);
            tvPrecioOferta = this.view.findViewById(R.id.tv_precio_oferta);
            tvPrecioAntesOferta = this.view.findViewById(R.id.tv_precio_antes_oferta);
            rlModuloPrecio = this.view.findViewById(R.id.rl_modulo_precio);
            ivImagenPrecio = this.view.findViewById(R.id.iv_imagen_precio);
            llAdapterCompleto = this.view.findViewById(R.id.ll_adapter_completo);

            // The tag holds the adapter position set in onBindViewHolder
            llAdapterCompleto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    FichaOfertaTask ofTask = new FichaOfertaTask(context, precios.get(position));
                    ofTask.setShowLoading(false);
                    ofTask.execute();
                }
            });
        }

        public View getView() {
            return view;
        }
    }

    /**
     * A Picasso transformation that crops the bitmap to its centred square and returns a new
     * bitmap with only the inscribed circle painted.
     */
    public static class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // The shorter side sets the square. For example, a 300x200 source gives size 200, x =
            // 50 and y = 0, which cuts 50 pixels from each side.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap may return the source itself when the crop covers all of it, and
            // recycling it then would destroy pixels that are still needed. The source is
            // therefore recycled only when a separate copy was made, as Picasso expects of
            // transformations that return a new bitmap.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // CLAMP repeats edge pixels, which never show because the circle stays inside the
            // square.
            BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // The radius is half the side, so for size 200 the circle is centred at (100, 100)
            // with radius 100 and touches all four edges.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The square is no longer needed once its pixels have been drawn into the output.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key as part of its cache key, so circled results are cached apart
            // from plain loads of the same image.
            return "circle";
        }
    }

    /**
     * Static, so the last manager set here is shared by every instance.
     */
    public static void setFragmentManager(FragmentManager fragmentManager) {
        UltimasOpinionesAdapter.fragmentManager = fragmentManager;
    }
}
