/*
 * Wraps one gallery item that points either at a local Uri or at a URL string, with a flag saying
 * whether it is a video. It is Parcelable so that it can travel between Android components.
 */
package evraro.couk.evraro.classes;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Galeria implements Parcelable {

    private Uri uriImage;
    private String urlImagen;
    private Boolean video;

    /**
     * Uri-based item. urlImagen is set to an empty string rather than null.
     */
    public Galeria(Uri uri, Boolean video){
        this.uriImage=uri;
        this.urlImagen="";
        this.video=video;
    }

    /**
     * URL-based item. uriImage stays null, and writeParcelable and readParcelable carry that null
     * through the parcel.
     */
    public Galeria(String url, Boolean video){
        this.urlImagen=url;
        this.uriImage=null;
        this.video=video;
    }

    public Galeria(Parcel in) {
        this.urlImagen = in.readString();
        this.uriImage=in.readParcelable(Bitmap.class.getClassLoader());
        this.video=in.readByte() != 0;
    }

    /**
     * Writes urlImagen, then uriImage, then video as a single byte (1 for true, 0 for false). The
     * Parcel constructor reads them in the same order and turns any non-zero byte back into true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.urlImagen);
        dest.writeParcelable(this.uriImage, flags);
        dest.writeByte((byte) (this.video ? 1 : 0));
    }

    public static final Parcelable.Creator<Galeria> CREATOR
            = new Parcelable.Creator<Galeria>() {
        public Galeria createFromParcel(Parcel in) {
            return new Galeria(in);
        }

        public Galeria[] newArray(int size) {
            return new Galeria[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Galeria{" +
                "uriImage=" + uriImage +
                ", urlImagen='" + urlImagen + '\'' +
                ", video=" + video +
                '}';
    }

    public Uri getUriImage() {
        return uriImage;
    }

    public void setUriImage(Uri uriImage) {
        this.uriImage = uriImage;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public Boolean getVideo() {
        return video;
    }

    public void setVideo(Boolean video) {
        this.video = video;
    }
}
