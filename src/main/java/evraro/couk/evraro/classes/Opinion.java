/*
 * Carries one opinion's data (ids, text fields, a numeric rating and image names) and moves it
 * across Android components as a Parcelable. writeToParcel and the Parcel constructor form a pair:
 * four ints, nine strings, one double and a string array are written and read in the same fixed
 * sequence. Any field added to one must be added at the same place in the other. The imagenesDesc
 * array is outside that sequence, so an instance rebuilt from a parcel carries it as null, while
 * toString still prints it.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/** *
 * Clase que contiene la información sobre una Opinion.
 */

public class Opinion implements Parcelable {
    /**
     * Fields have package access, so classes in this package may set them directly and bypass the
     * setters.
     */
    Integer idOpinion;
    Integer repetiria;
    String fechaOpinion;
    String descripcion;
    String asunto;
    String valoracionTxt;
    String nombreUsuario;
    String fotoUsuario;
    String respuesta;
    String descSector;
    String estado;
    Double valoracion;
    String[] imagenes;
    String[] imagenesDesc;
    /**
     * numImages is stored on its own; nothing here ties it to the length of imagenes.
     */
    Integer numImages;
    Integer internacional;

    /**
     * Gives every field a non-null default except imagenesDesc, which stays null. The defaults
     * matter because writeToParcel unboxes the Integer and Double fields.
     */
    public Opinion() {
        this.idOpinion = 0;
        this.repetiria = 0;
        this.numImages = 0;
        this.internacional = 0;
        this.fechaOpinion = "";
        this.descripcion = "";
        this.asunto = "";
        this.valoracionTxt = "";
        this.nombreUsuario = "";
        this.fotoUsuario = "";
        this.respuesta = "";
        this.descSector = "";
        this.estado = "";
        this.valoracion = 0.0;
        this.imagenes = new String[] {};
    }

    /**
     * Reads in exactly the order writeToParcel writes: the four ints, then the nine strings, then
     * valoracion, then imagenes. A mismatch silently shifts values into the wrong fields.
     */
    public Opinion(Parcel in) {
        this.idOpinion = in.readInt();
        this.repetiria = in.readInt();
        this.numImages = in.readInt();
        this.internacional = in.readInt();
        this.fechaOpinion = in.readString();
        this.descripcion = in.readString();
        this.asunto = in.readString();
        this.valoracionTxt = in.readString();
        this.nombreUsuario = in.readString();
        this.fotoUsuario = in.readString();
        this.respuesta = in.readString();
        this.descSector = in.readString();
        this.estado = in.readString();
        this.valoracion = in.readDouble();
        // createStringArray returns null when a null array was written, so imagenes can come back
        // null.
        this.imagenes = in.createStringArray();
    }

    /**
     * Android uses this to rebuild an Opinion, or an array of them, from a Parcel; the field must
     * stay public, static and named CREATOR.
     */
    public static final Creator<Opinion> CREATOR = new Creator<Opinion>() {
        @Override
        public Opinion createFromParcel(Parcel in) {
            return new Opinion(in);
        }

        @Override
        public Opinion[] newArray(int size) {
            return new Opinion[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeInt and writeDouble auto-unbox each Integer and the Double, so a null stored through a
     * setter makes this throw NullPointerException. For example, setRepetiria(null) followed by
     * parceling fails at the second write.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.idOpinion);
        parcel.writeInt(this.repetiria);
        parcel.writeInt(this.numImages);
        parcel.writeInt(this.internacional);
        parcel.writeString(this.fechaOpinion);
        parcel.writeString(this.descripcion);
        parcel.writeString(this.asunto);
        parcel.writeString(this.valoracionTxt);
        parcel.writeString(this.nombreUsuario);
        parcel.writeString(this.fotoUsuario);
        parcel.writeString(this.respuesta);
        parcel.writeString(this.descSector);
        parcel.writeString(this.estado);
        parcel.writeDouble(this.valoracion);
        parcel.writeStringArray(this.imagenes);
    }

    /**
     * Arrays.toString prints null for a missing array, so imagenesDesc shows as null on default
     * instances.
     */
    @Override
    public String toString() {
        return "Opinion{" +
                "idOpinion=" + idOpinion +
                ", repetiria=" + repetiria +
                ", numImages=" + numImages +
                ", internacional=" + internacional +
                ", fechaOpinion='" + fechaOpinion + '\'' +
                ", descripcion='" + descripcion + '\'' +
                ", asunto='" + asunto + '\'' +
                ", valoracionTxt='" + valoracionTxt + '\'' +
                ", nombreUsuario='" + nombreUsuario + '\'' +
                ", fotoUsuario='" + fotoUsuario + '\'' +
                ", respuesta='" + respuesta + '\'' +
                ", descSector='" + descSector + '\'' +
                ", estado='" + estado + '\'' +
                ", valoracion=" + valoracion +
                ", imagenes=" + Arrays.toString(imagenes) +
                ", imagenesDesc=" + Arrays.toString(imagenesDesc) +
                '}';
    }

    public Integer getIdOpinion() {
        return idOpinion;
    }

    public void setIdOpinion(Integer idOpinion) {
        this.idOpinion = idOpinion;
    }

    public Integer getRepetiria() {
        return repetiria;
    }

    public void setRepetiria(Integer repetiria) {
        this.repetiria = repetiria;
    }

    public String getFechaOpinion() {
        return fechaOpinion;
    }

    public Integer getInternacional() {
        return internacional;
    }

    public void setInternacional(Integer internacional) {
        this.internacional = internacional;
    }

    public void setFechaOpinion(String fechaOpinion) {
        this.fechaOpinion = fechaOpinion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getValoracionTxt() {
        return valoracionTxt;
    }

    public void setValoracionTxt(String valoracionTxt) {
        this.valoracionTxt = valoracionTxt;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public String getFotoUsuario() {
        return fotoUsuario;
    }

    public void setFotoUsuario(String fotoUsuario) {
        this.fotoUsuario = fotoUsuario;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public String getDescSector() {
        return descSector;
    }

    public void setDescSector(String descSector) {
        this.descSector = descSector;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Double getValoracion() {
        return valoracion;
    }

    public void setValoracion(Double valoracion) {
        this.valoracion = valoracion;
    }

    public String[] getImagenes() {
        return imagenes;
    }

    /**
     * Stores the caller's array reference without copying it, so later changes to that array show
     * through this object.
     */
    public void setImagenes(String[] imagenes) {
        this.imagenes = imagenes;
    }

    /**
     * Returns null unless setImagenesDesc was called, since neither constructor fills it.
     */
    public String[] getImagenesDesc() {
        return imagenesDesc;
    }

    public void setImagenesDesc(String[] imagenesDesc) {
        this.imagenesDesc = imagenesDesc;
    }

    public Integer getNumImages() {
        return numImages;
    }

    public void setNumImages(Integer numImages) {
        this.numImages = numImages;
    }
}
