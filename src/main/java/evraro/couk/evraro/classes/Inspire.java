/*
 * Describes one sector entry with its text, image and counters, plus the regions it covers. The
 * regions are stored as three separate lists of ids, names and URLs. The object is Parcelable: the
 * scalar fields go into the parcel first, then the three lists through Java serialization, and
 * they are read back in the same order. setIdsRegion recomputes totalRegiones from the id list,
 * while the name and URL setters leave it unchanged.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Inspire implements Parcelable {

    private String type;
    private String descSector;
    private String urlSector;
    private String foto;
    private Integer idSector;
    private Integer numVentas;
    private Integer numVentasSemana;
    private Integer totalExperiencias;
    private Integer totalRegiones;
    private ArrayList<Integer> idsRegion;
    private ArrayList<String> descRegion;
    private ArrayList<String> urlRegion;

    /**
     * Every field starts non-null (empty strings, zero counters, empty lists), so a new instance
     * can be parceled without further setup.
     */
    public Inspire(){
        this.type="";
        this.descSector="";
        this.urlSector="";
        this.foto="";
        this.idSector=0;
        this.numVentas=0;
        this.numVentasSemana=0;
        this.totalExperiencias=0;
        this.totalRegiones=0;
        this.idsRegion =new ArrayList<>();
        this.descRegion =new ArrayList<>();
        this.urlRegion =new ArrayList<>();
    }

    /**
     * Reads the nine scalar fields and then the three lists, in the order writeToParcel wrote
     * them. readSerializable returns a Serializable, so each list needs an unchecked cast, and its
     * element type is not checked here.
     */
    public Inspire(Parcel in){
        this.type=in.readString();
        this.descSector=in.readString();
        this.urlSector=in.readString();
        this.foto=in.readString();
        this.idSector=in.readInt();
        this.numVentas=in.readInt();
        this.numVentasSemana=in.readInt();
        this.totalExperiencias=in.readInt();
        this.totalRegiones=in.readInt();
        this.idsRegion=(ArrayList<Integer>)in.readSerializable();
        this.descRegion=(ArrayList<String>)in.readSerializable();
        this.urlRegion=(ArrayList<String>)in.readSerializable();
    }

    /**
     * writeInt unboxes idSector and each counter, so these must be non-null. The lists go through
     * writeSerializable, which accepts ArrayList because it is Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.descSector);
        dest.writeString(this.urlSector);
        dest.writeString(this.foto);
        dest.writeInt(this.idSector);
        dest.writeInt(this.numVentas);
        dest.writeInt(this.numVentasSemana);
        dest.writeInt(this.totalExperiencias);
        dest.writeInt(this.totalRegiones);
        dest.writeSerializable(this.idsRegion);
        dest.writeSerializable(this.descRegion);
        dest.writeSerializable(this.urlRegion);
    }

    /**
     * Android requires this field under exactly this name. It delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Inspire> CREATOR
            = new Parcelable.Creator<Inspire>() {
        public Inspire createFromParcel(Parcel in) {
            return new Inspire(in);
        }

        public Inspire[] newArray(int size) {
            return new Inspire[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists are printed with ArrayList.toString, for example idsRegion=[1, 2].
     */
    @Override
    public String toString() {
        return "Inspire{" +
                "type='" + type + '\'' +
                ", descSector='" + descSector + '\'' +
                ", urlSector='" + urlSector + '\'' +
                ", foto='" + foto + '\'' +
                ", idSector=" + idSector +
                ", numVentas=" + numVentas +
                ", numVentasSemana=" + numVentasSemana +
                ", totalExperiencias=" + totalExperiencias +
                ", totalRegiones=" + totalRegiones +
                ", idsRegion=" + idsRegion +
                ", descRegion=" + descRegion +
                ", urlRegion=" + urlRegion +
                '}';
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescSector() {
        return descSector;
    }

    public void setDescSector(String descSector) {
        this.descSector = descSector;
    }

    public String getUrlSector() {
        return urlSector;
    }

    public void setUrlSector(String urlSector) {
        this.urlSector = urlSector;
    }

    public Integer getIdSector() {
        return idSector;
    }

    public void setIdSector(Integer idSector) {
        this.idSector = idSector;
    }

    public Integer getNumVentas() {
        return numVentas;
    }

    public void setNumVentas(Integer numVentas) {
        this.numVentas = numVentas;
    }

    public Integer getNumVentasSemana() {
        return numVentasSemana;
    }

    public void setNumVentasSemana(Integer numVentasSemana) {
        this.numVentasSemana = numVentasSemana;
    }

    public Integer getTotalExperiencias() {
        return totalExperiencias;
    }

    public void setTotalExperiencias(Integer totalExperiencias) {
        this.totalExperiencias = totalExperiencias;
    }

    public ArrayList<Integer> getIdsRegion() {
        return idsRegion;
    }

    /**
     * Stores the list and sets totalRegiones to its size: a list of three ids gives 3, and null
     * gives 0. A later setTotalRegiones call overrides this derived count until setIdsRegion runs
     * again.
     */
    public void setIdsRegion(ArrayList<Integer> idsRegion) {
        this.idsRegion =new ArrayList<>();
        this.idsRegion = idsRegion;
        if(idsRegion==null){
            this.totalRegiones=0;
        }else{
            this.totalRegiones=idsRegion.size();
        }
    }

    public ArrayList<String> getDescRegion() {
        return descRegion;
    }

    /**
     * Replaces only the names list, and totalRegiones still follows idsRegion. The id, name and
     * URL lists are never checked for matching lengths.
     */
    public void setDescRegion(ArrayList<String> descRegion) {
        this.descRegion =new ArrayList<>();
        this.descRegion = descRegion;
    }

    public ArrayList<String> getUrlRegion() {
        return urlRegion;
    }

    public void setUrlRegion(ArrayList<String> urlRegion) {
        this.urlRegion =new ArrayList<>();
        this.urlRegion = urlRegion;
    }

    public Integer getTotalRegiones() {
        return totalRegiones;
    }

    /**
     * Sets the count directly, without looking at idsRegion.
     */
    public void setTotalRegiones(Integer totalRegiones) {
        this.totalRegiones = totalRegiones;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }
}
