/*
 * Builds one flat list of a company's media, with video URLs first when it has video and image
 * URLs after them, and shows it in a RecyclerView. Video entries get a thumbnail plus a play
 * overlay; image entries get the picture. Tapping a video opens a URL containing "vimeo" through
 * an ACTION_VIEW intent and any other URL in the YouTube standalone player. Tapping an image opens
 * ImagenesEmpresaActivity at that image's index among the images. All position arithmetic relies
 * on videos occupying indices 0 to getNumVideos()-1, and the static EmpresaActivity from
 * setEmpresaActivity is the activity handed to the YouTube player intent.
 */
package evraro.couk.evraro.adapters.recycler.imagenes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.net.MalformedURLException;
import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.empresa.EmpresaActivity;
import evraro.couk.evraro.activities.empresa.ImagenesEmpresaActivity;
import evraro.couk.evraro.async.empresa.LoadVideoTask;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.functions.Functions;

public class ImagenesFichaEmpresaAdapter extends RecyclerView.Adapter<ImagenesFichaEmpresaAdapter.ImagenHolder>{
    private static final String TAG="evraro.log.rvFichaEmp";
    private Empresa empresa;
    private Context context;
    /**
     * Indices below getNumVideos() hold video URLs and the rest hold images. For example, 2 videos
     * and 3 images give size 5, with images at 2 to 4.
     */
    private ArrayList<String> multimedia;
    private static EmpresaActivity empresaActivity;

    public ImagenesFichaEmpresaAdapter(Empresa empresa, Context context){
        this.empresa=empresa;

        multimedia=new ArrayList<>();

        // If a declared count exceeds its array's length, the exception stops filling partway, and
        // the adapter shows only the entries added before it.
        try {
            if (this.empresa.isHasVideo()) {
                for (int i = 0; i < this.empresa.getNumVideos(); i++) {
                    multimedia.add(this.empresa.getVideos()[i]);
                }
            }

            for (int i = 0; i < this.empresa.getNumImagenes(); i++) {
                multimedia.add(this.empresa.getImagenes()[i]);
            }

        }catch(ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }


        this.context=context;


    }

    /**
     * An inner rather than static class, so its listener can read the adapter's empresa,
     * multimedia and context.
     */
    public class ImagenHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView imagen;
        RelativeLayout rlPlay;
        VideoView video;


        ImagenHolder(final View view) {
            super(view);

            this.view = view;
            imagen = (ImageView) view.findViewById(R.id.imagen_listado);
            // The overlay layout that onBindViewHolder shows on video entries and hides on image
            // entries.
            rlPlay= (RelativeLayout) this.view.findViewById(R.id.rl_play);

            //when click in every element of listview
            imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //get position under holder
                    int position=(int)v.getTag();

                    //check if company has video
                    if(empresa.isHasVideo()){
                        //check if is video
                        if(position<empresa.getNumVideos()) {
                            // Any URL without "vimeo" is treated as a YouTube link, and
                            // extractVideoId may throw MalformedURLException, in which case the
                            // tap only prints a stack trace.
                            try {
                                if (!multimedia.get(position).contains("vimeo")) {

                                    //check YoutTube Api
                                    if(YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context).equals(YouTubeInitializationResult.SUCCESS)){
                                        //launch video
                                        Intent intent = YouTubeStandalonePlayer.createVideoIntent(empresaActivity, context.getString(R.string.google_api_android), Functions.extractVideoId(multimedia.get(position)));
                                        // Android requires this flag when startActivity is called
                                        // on a non-Activity context, so the call works whatever
                                        // context the adapter received.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        context.startActivity(intent);
                                    }else{
                                        // If the YouTube service check returns anything other than
                                        // SUCCESS, the tap only shows a short toast.
                                        Toast.makeText(context, context.getString(R.string.video_no_compatible),Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    //open vimeo video
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(multimedia.get(position)));
                                    // The Vimeo URL is handed to whichever installed app handles
                                    // ACTION_VIEW for it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                        }else{
                            //if not, open image gallery
                            Intent intent=new Intent(context,ImagenesEmpresaActivity.class);
                            intent.putExtra("empresa",empresa);
                            // The image index subtracts the video count. For example, with 2
                            // videos, a tap at position 3 opens the gallery at image 1.
                            intent.putExtra("position",position-empresa.getNumVideos());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }else{
                        //if not, open image gallery
                        Intent intent=new Intent(context,ImagenesEmpresaActivity.class);
                        intent.putExtra("empresa",empresa);
                        // Without video, the list holds only images, so the adapter position is
                        // the image index whenever getNumVideos() is zero.
                        intent.putExtra("position",position-empresa.getNumVideos());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
        }

        public ImageView getImagen() {
            return imagen;
        }
        public View getView() {
            return view;
        }
    }

    @Override
    public ImagenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.ficha_empresa_imagenes_adapter,parent,false);
        return new ImagenHolder(view);
    }

    @Override
    public void onBindViewHolder(ImagenHolder holder, int position) {

        //check if company has video
        if(empresa.isHasVideo()) {
            //check if is video
            if(position<empresa.getNumVideos()){
                // A YouTube thumbnail is built by placing the extracted video id before "/0.jpg"
                // on the YouTube image host. If extraction throws, the row keeps whatever image
                // and overlay state it had.
                try {
                    if (multimedia.get(position).contains("vimeo")){
                        //if true, load vimeo preview
                        LoadVideoTask loadVideoTask = new LoadVideoTask(context, multimedia.get(position), holder.imagen);
                        // LoadVideoTask fills holder.imagen asynchronously, so the preview appears
                        // after binding returns.
                        loadVideoTask.execute();
                        // Visibility is set explicitly in every branch because one holder is
                        // recycled between video and image rows.
                        holder.rlPlay.setVisibility(View.VISIBLE);
                        holder.imagen.setVisibility(View.VISIBLE);
                    }else{
                        //if not, load youtube thumbnail
                        Functions.loadImageFit("http://img.youtube.com/vi/" + Functions.extractVideoId(multimedia.get(position)) + "/0.jpg", holder.imagen);
                        holder.rlPlay.setVisibility(View.VISIBLE);
                        holder.imagen.setVisibility(View.VISIBLE);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }else{
                //if not, download image
                Functions.loadImageFit(multimedia.get(position), holder.imagen);
                // Hiding the overlay here keeps a recycled video row from showing a play button
                // over an image.
                holder.rlPlay.setVisibility(View.GONE);
                holder.imagen.setVisibility(View.VISIBLE);
            }
        }else{
            //if not, download image
            Log.v(TAG,"imagen a cargar..."+multimedia.get(position));
            Functions.loadImageFit(multimedia.get(position), holder.imagen);
            holder.rlPlay.setVisibility(View.GONE);
            holder.imagen.setVisibility(View.VISIBLE);
        }
        // The tag stores the adapter position, which the click listener compares with
        // getNumVideos() to tell videos from images.
        holder.imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imagen.setTag(position);

    }

    @Override
    public int getItemCount() {
        if(multimedia!=null){
            return multimedia.size();
        }else{
            return 0;
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(ImagenHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation so it does not continue on the recycled view.
        holder.itemView.clearAnimation();
    }

    /**
     * Stored statically and shared by every instance. The YouTube branch of the click listener
     * reads it.
     */
    public static void setEmpresaActivity(EmpresaActivity empresaActivity) {
        ImagenesFichaEmpresaAdapter.empresaActivity = empresaActivity;
    }
}
