/*
 * Gallery pager over a list of Galeria items. Each page is inflated from
 * image_gallery_pager_adapter and shows either a still image or, for a video item, a preview frame
 * with a play icon. Tapping a page toggles the rlCloseGral overlay and, for a video, opens
 * VideoPlayerGaleriaActivity with that item. The imageView and ivVideoIcon fields are reassigned
 * on every page build, so the click handler finds its item through the view tag instead. Pager
 * state is not saved; pages are rebuilt from galeria.
 */
package evraro.couk.evraro.adapters.viewPager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.galeria.VideoPlayerGaleriaActivity;
import evraro.couk.evraro.classes.Galeria;
import evraro.couk.evraro.components.TouchImageView;
import evraro.couk.evraro.functions.Functions;

public class UserGalleryPagerAdapter extends PagerAdapter implements View.OnTouchListener{
    private final static String TAG = "evraro.log.galleryAdap";
    private TouchImageView imageView;
    private ImageView ivVideoIcon;
    private Activity activity;
    private Context context;
    /**
     * Page data; a null list yields zero pages.
     */
    private ArrayList<Galeria> galeria;
    private ArrayList<TouchImageView> imageViews;
    Float dY;
    Float dX;
    /**
     * Overlay whose visibility each tap flips between VISIBLE and GONE.
     */
    private RelativeLayout rlCloseGral;
    private Window window;
    private ActionBar actionBar;

    public UserGalleryPagerAdapter(Context context, Activity activity, ArrayList<Galeria> galeria, RelativeLayout rlCloseGral) {
        this.context = context;
        this.activity = activity;
        this.galeria = galeria;
        imageViews = new ArrayList<TouchImageView>();
        this.rlCloseGral = rlCloseGral;
    }

    @Override
    public int getCount() {
        if (galeria!=null)
            return galeria.size();
        else
            return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it is attached later by container.addView.
        View itemView = inflater.inflate(context.getResources().getLayout(R.layout.image_gallery_pager_adapter), null);
        imageView = itemView.findViewById(R.id.tiv_imagen_galeria);
        ivVideoIcon = itemView.findViewById(R.id.iv_video_icon);

        if(!imageViews.contains(imageView)){
            imageViews.add(imageView);
        }
        // The tag carries the position into onClick, because imageView points to whichever page
        // was built last.
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the tapped page's index back from its tag.
                final int imagenClick = (int) view.getTag();

                if (rlCloseGral.getVisibility() == View.GONE) {
                    rlCloseGral.setVisibility(View.VISIBLE);
                } else {
                    rlCloseGral.setVisibility(View.GONE);
                }

                if(galeria.get(imagenClick).getVideo()) {
                    // Only video items open the player; a tap on an image only toggles the
                    // overlay.
                    Intent intent = new Intent(context, VideoPlayerGaleriaActivity.class);
                    // NEW_TASK lets startActivity succeed when context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The cast requires Galeria to be Parcelable; the player receives the item
                    // under the key galeria.
                    intent.putExtra("galeria", (Parcelable) galeria.get(imagenClick));
                    context.startActivity(intent);
                }


            }
        });
        // A non-empty remote URL takes priority; otherwise the local URI from getUriImage is
        // loaded.
        if(!galeria.get(position).getUrlImagen().equals("")) {
            if(galeria.get(position).getVideo()) {
                try {
                    // Any failure while building the preview is printed, and the page keeps no
                    // frame and leaves the icon as inflated.
                    imageView.setImageBitmap(Functions.getVideoPreview(galeria.get(position).getUrlImagen()));
                    ivVideoIcon.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                Functions.loadImage(galeria.get(position).getUrlImagen(), imageView);
                // Still images hide the play icon.
                ivVideoIcon.setVisibility(View.GONE);
            }
        }
        else
            Functions.loadImage(galeria.get(position).getUriImage(), imageView);
        container.addView(itemView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // The page key is the inflated root view, which isViewFromObject compares by identity.
        return itemView;


    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public Parcelable saveState() {
        // Null state with an empty restoreState means nothing of the pager survives recreation.
        return null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Example: with the view's top at 0 and the finger at raw Y 800, dY is -800.
                dY = view.getY() - motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                    // Swiping far enough upwards closes the gallery
                    if (motionEvent.getRawY() + dY < -300){
                        // A finger moving to 450 places the top at -350, beyond -300, so the view
                        // jumps there and the activity finishes.
                        view.setY(motionEvent.getRawY() + dY);
                        activity.finish();
                    }
                break;
            default:
                // Only down and move events are consumed.
                return false;
        }
        return true;
    }

    public void setWindow(Window window){
        this.window = window;
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }
}
