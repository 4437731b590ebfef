/*
 * Carries one collection of user media as a Parcelable: two ids, photo and video counts, three
 * arrays of string references and an array of bitmaps. Values are filled in through setters, and
 * writeToParcel flattens them in a fixed order that the Parcel constructor reads back. The counts
 * are independent fields, because no setter derives numFotos or numVideos from the array lengths,
 * so callers must keep them consistent.
 */
package evraro.couk.evraro.classes;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class GaleriaUsuario implements Parcelable{

    private Integer idReserva;
    private Integer idEmpresa;
    private Integer numFotos;
    private Integer numVideos;

    private String[] imagenes;
    private String[] imagenesP;
    private String[] videos;
    private Bitmap[] bitmaps;

    /**
     * Starts the arrays as zero-length rather than null, so callers can iterate them right away.
     * numVideos is not assigned here and stays null.
     */
    public GaleriaUsuario (){
        this.idReserva=0;
        this.idEmpresa=0;
        this.numFotos=0;
        this.imagenes=new String[0];
        this.imagenesP=new String[0];
        this.videos=new String[0];
        this.bitmaps=new Bitmap[0];
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them. Changing one side without the
     * other misaligns every later value.
     */
    public GaleriaUsuario(Parcel in){
        this.idReserva=in.readInt();
        this.idEmpresa=in.readInt();
        this.numFotos=in.readInt();
        // numVideos goes through readValue, which restores either the boxed Integer or null as
        // written. This lets the unset value from the no-argument constructor survive a round
        // trip.
        this.numVideos=(Integer)in.readValue(Integer.class.getClassLoader());
        this.imagenes=in.createStringArray();
        this.imagenesP=in.createStringArray();
        this.videos=in.createStringArray();
        // The bitmap array is the last item in the parcel and is read back through Java
        // serialization.
        this.bitmaps=(Bitmap[])in.readSerializable();
    }

    /**
     * The first three numbers (idReserva, idEmpresa and numFotos) are plain ints and must be
     * non-null. numVideos is written as a tagged value, so it may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idReserva);
        dest.writeInt(this.idEmpresa);
        dest.writeInt(this.numFotos);
        dest.writeValue(this.numVideos);
        dest.writeStringArray(this.imagenes);
        dest.writeStringArray(this.imagenesP);
        dest.writeStringArray(this.videos);
        dest.writeSerializable(this.bitmaps);
    }

    public static final Creator<GaleriaUsuario> CREATOR
            = new Creator<GaleriaUsuario>() {
        public GaleriaUsuario createFromParcel(Parcel in) {
            return new GaleriaUsuario(in);
        }

        public GaleriaUsuario[] newArray(int size) {
            return new GaleriaUsuario[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "GaleriaUsuario{" +
                "idReserva=" + idReserva +
                ", idEmpresa=" + idEmpresa +
                ", numFotos=" + numFotos +
                ", numVideos=" + numVideos +
                ", imagenes=" + Arrays.toString(imagenes) +
                ", imagenesP=" + Arrays.toString(imagenesP) +
                ", videos=" + Arrays.toString(videos) +
                ", bitmaps=" + Arrays.toString(bitmaps) +
                '}';
    }

    public Integer getIdReserva() {
        return idReserva;
    }

    public void setIdReserva(Integer idReserva) {
        this.idReserva = idReserva;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public Integer getNumFotos() {
        return numFotos;
    }

    public void setNumFotos(Integer numFotos) {
        this.numFotos = numFotos;
    }

    public Integer getNumVideos() {
        return numVideos;
    }

    public void setNumVideos(Integer numVideos) {
        this.numVideos = numVideos;
    }

    public String[] getImagenes() {
        return imagenes;
    }

    public void setImagenes(String[] imagenes) {
        this.imagenes = imagenes;
    }

    public String[] getImagenesP() {
        return imagenesP;
    }

    public void setImagenesP(String[] imagenesP) {
        this.imagenesP = imagenesP;
    }

    public String[] getVideos() {
        return videos;
    }

    public void setVideos(String[] videos) {
        this.videos = videos;
    }

    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }
}
