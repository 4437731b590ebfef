/*
 * Describes one region entry with its name, image and URL, plus the sectors offered there. The
 * sectors are held as three separate lists of names, ids and URLs. The object is Parcelable for
 * moving between Android components, and the Parcel constructor and writeToParcel share one field
 * order: three strings, three ints, then the lists through Java serialization. setIdsSector keeps
 * totalSectores in step with the id list.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InspireProvincias implements Parcelable {

    private String descRegion;
    private String foto;
    private String url_region;
    private Integer idRegion;
    private Integer totalExperiencias;
    private Integer totalSectores;
    private ArrayList<String> descsSector;
    private ArrayList<Integer> idsSector;
    private ArrayList<String> urlsSector;

    /**
     * Every field starts non-null (empty strings, zero counters, empty lists), so a new instance
     * can be parceled immediately.
     */
    public InspireProvincias(){
        this.descRegion="";
        this.foto="";
        this.url_region="";
        this.idRegion=0;
        this.totalExperiencias=0;
        this.totalSectores=0;
        this.descsSector=new ArrayList<>();
        this.idsSector=new ArrayList<>();
        this.urlsSector=new ArrayList<>();
    }

    /**
     * Mirrors writeToParcel exactly. The lists come back through readSerializable with unchecked
     * casts, in the order names, ids, URLs.
     */
    public InspireProvincias(Parcel in){
        this.descRegion=in.readString();
        this.foto=in.readString();
        this.url_region=in.readString();
        this.idRegion=in.readInt();
        this.totalExperiencias=in.readInt();
        this.totalSectores=in.readInt();
        this.descsSector=(ArrayList<String>)in.readSerializable();
        this.idsSector=(ArrayList<Integer>)in.readSerializable();
        this.urlsSector=(ArrayList<String>)in.readSerializable();
    }


    /**
     * writeInt unboxes idRegion, totalExperiencias and totalSectores, so these must be non-null.
     * The three lists are written after them as Serializable objects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.descRegion);
        dest.writeString(this.foto);
        dest.writeString(this.url_region);
        dest.writeInt(this.idRegion);
        dest.writeInt(this.totalExperiencias);
        dest.writeInt(this.totalSectores);
        dest.writeSerializable(this.descsSector);
        dest.writeSerializable(this.idsSector);
        dest.writeSerializable(this.urlsSector);
    }

    /**
     * The Android framework finds this field by the name CREATOR to rebuild instances and typed
     * arrays.
     */
    public static final Parcelable.Creator<InspireProvincias> CREATOR
            = new Parcelable.Creator<InspireProvincias>() {
        public InspireProvincias createFromParcel(Parcel in) {
            return new InspireProvincias(in);
        }

        public InspireProvincias[] newArray(int size) {
            return new InspireProvincias[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "InspireProvincias{" +
                "descRegion='" + descRegion + '\'' +
                ", foto='" + foto + '\'' +
                ", url_region='" + url_region + '\'' +
                ", idRegion=" + idRegion +
                ", totalExperiencias=" + totalExperiencias +
                ", totalSectores=" + totalSectores +
                ", descsSector=" + descsSector +
                ", idsSector=" + idsSector +
                ", urlsSector=" + urlsSector +
                '}';
    }

    public String getDescRegion() {
        return descRegion;
    }

    public void setDescRegion(String descRegion) {
        this.descRegion = descRegion;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getUrl_region() {
        return url_region;
    }

    public void setUrl_region(String url_region) {
        this.url_region = url_region;
    }

    public Integer getIdRegion() {
        return idRegion;
    }

    public void setIdRegion(Integer idRegion) {
        this.idRegion = idRegion;
    }

    public Integer getTotalExperiencias() {
        return totalExperiencias;
    }

    public void setTotalExperiencias(Integer totalExperiencias) {
        this.totalExperiencias = totalExperiencias;
    }

    public ArrayList<String> getDescsSector() {
        return descsSector;
    }

    /**
     * Replaces only the names list. totalSectores and the other lists do not change, so the list
     * lengths are not kept in step.
     */
    public void setDescsSector(ArrayList<String> descsSector) {
        this.descsSector = descsSector;
    }

    public ArrayList<Integer> getIdsSector() {
        return idsSector;
    }

    /**
     * Stores the ids and recomputes totalSectores from them: [4, 9] gives 2, an empty list gives
     * 0, and null also gives 0 instead of calling size().
     */
    public void setIdsSector(ArrayList<Integer> idsSector) {
        this.idsSector = idsSector;
        if(idsSector!=null){
            this.totalSectores=idsSector.size();
        }else{
            this.totalSectores=0;
        }
    }

    public ArrayList<String> getUrlsSector() {
        return urlsSector;
    }

    public void setUrlsSector(ArrayList<String> urlsSector) {
        this.urlsSector = urlsSector;
    }

    public Integer getTotalSectores() {
        return totalSectores;
    }

    /**
     * Sets the count without consulting idsSector. A later setIdsSector call replaces it again.
     */
    public void setTotalSectores(Integer totalSectores) {
        this.totalSectores = totalSectores;
    }
}
