/*
 * Full-screen image gallery pager. Each page is a new TouchImageView loaded from the URL at its
 * index in images, and an upward drag on any page closes the hosting activity. instantiateItem
 * adds the view to the container and returns the view itself as the page key; isViewFromObject
 * compares that key by identity and destroyItem removes it. Pager state is neither saved nor
 * restored.
 */
package evraro.couk.evraro.adapters.viewPager;

import android.app.Activity;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import evraro.couk.evraro.components.TouchImageView;
import evraro.couk.evraro.functions.Functions;

public class GalleryPagerAdapter extends PagerAdapter implements View.OnTouchListener{
    private final static String TAG = "evraro.log.galleryAdap";
    private TouchImageView imageView;
    private Activity activity;
    /**
     * Image URLs; the array length is the page count, so the array must not be null.
     */
    private String[] images;
    private ArrayList<TouchImageView> imageViews;
    /**
     * Offset from the view's top to the finger's raw screen Y. It is captured on ACTION_DOWN and
     * reused on each ACTION_MOVE.
     */
    Float dY;
    Float dX;

    public GalleryPagerAdapter(Activity activity, String[] images) {
        this.activity = activity;
        this.images = images;
        imageViews = new ArrayList<TouchImageView>();
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==(ImageView)object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        imageView = new TouchImageView(activity);

        if(!imageViews.contains(imageView)){
            imageViews.add(imageView);
        }
        // The tag records this view's page index.
        imageView.setTag(position);
        imageView.setOnTouchListener(this);
        // Functions.loadImage fills the view from images[position].
        Functions.loadImage(images[position], imageView);
        container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // The returned object is the view itself, which is what isViewFromObject and destroyItem
        // expect.
        return imageView;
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
        // Returning null, together with an empty restoreState, means pages are rebuilt from images
        // after recreation rather than restored.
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
                        // With dY at -800, a finger at 450 puts the top at -350, past -300, so the
                        // view follows and the activity finishes. At 600 the top would be -200 and
                        // nothing moves.
                        view.setY(motionEvent.getRawY() + dY);
                        activity.finish();
                    }
                break;
            default:
                // Other actions are not consumed; returning true for down and move keeps move
                // events coming to this listener.
                return false;
        }
        return true;
    }
}
