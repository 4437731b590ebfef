/*
 * Holds a region's id, description and URL, and parcels them as one int followed by two strings.
 * The Parcel constructor, reached through CREATOR, reads them back in that order.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable{

    private Integer idRegion;
    private String descRegion,urlRegion;

    /**
     * Starts with 0 and empty strings, so a new object can be parcelled without unboxing a null.
     */
    public Region() {

        idRegion=0;
        descRegion=urlRegion="";

    }

    /**
     * The read order must match writeToParcel: the int, then descRegion, then urlRegion.
     */
    public Region(Parcel in) {

        idRegion=in.readInt();
        descRegion=in.readString();
        urlRegion=in.readString();

    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(idRegion);
        dest.writeString(descRegion);
        dest.writeString(urlRegion);

    }

    @Override
    public String toString() {
        return "Region{" +
                "idRegion=" + idRegion +
                ", descRegion='" + descRegion + '\'' +
                ", urlRegion='" + urlRegion + '\'' +
                '}';
    }

    public Integer getIdRegion() {
        return idRegion;
    }

    /**
     * Accepts null, but a null id makes writeInt throw in writeToParcel.
     */
    public void setIdRegion(Integer idRegion) {
        this.idRegion = idRegion;
    }

    public String getDescRegion() {
        return descRegion;
    }

    public void setDescRegion(String descRegion) {
        this.descRegion = descRegion;
    }

    public String getUrlRegion() {
        return urlRegion;
    }

    public void setUrlRegion(String urlRegion) {
        this.urlRegion = urlRegion;
    }
}
