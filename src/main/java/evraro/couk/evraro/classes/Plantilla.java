/*
 * Holds a template record, made of an integer id and four strings for name, title, description and
 * files, and makes it a Parcelable so Android can pass it between components. writeToParcel writes
 * the id followed by the four strings, and the Parcel constructor reads them back in the same
 * order. A new field must be added at the same position in both.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/** *
 * Clase que contiene la información sobre una plantilla.
 */

public class Plantilla implements Parcelable {
    private Integer idPlantilla;
    private String nombre;
    private String titulo;
    private String descripcion;
    /**
     * ficheros is a single string; nothing here splits it into separate files.
     */
    private String ficheros;

    public Plantilla() {
        this.idPlantilla = 0;
        this.nombre = "";
        this.titulo = "";
        this.descripcion = "";
        this.ficheros = "";
    }

    /**
     * Mirrors writeToParcel: the id first, then nombre, titulo, descripcion and ficheros.
     */
    public Plantilla(Parcel in) {
        this.idPlantilla = in.readInt();
        this.nombre = in.readString();
        this.titulo = in.readString();
        this.descripcion = in.readString();
        this.ficheros = in.readString();
    }

    /**
     * Parcelable requires this field; Android calls it to rebuild a Plantilla, or an array of
     * them, from a Parcel.
     */
    public static final Creator<Plantilla> CREATOR = new Creator<Plantilla>() {
        @Override
        public Plantilla createFromParcel(Parcel in) {
            return new Plantilla(in);
        }

        @Override
        public Plantilla[] newArray(int size) {
            return new Plantilla[size];
        }
    };

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // idPlantilla is unboxed here, so setIdPlantilla(null) makes parceling throw
        // NullPointerException.
        parcel.writeInt(this.idPlantilla);
        parcel.writeString(this.nombre);
        parcel.writeString(this.titulo);
        parcel.writeString(this.descripcion);
        parcel.writeString(this.ficheros);
    }

    @Override
    public String toString() {
        return "Plantilla{" +
                "idPlantilla=" + idPlantilla +
                ", nombre='" + nombre + '\'' +
                ", titulo='" + titulo + '\'' +
                ", descripcion='" + descripcion + '\'' +
                ", ficheros='" + ficheros + '\'' +
                '}';
    }

    public Integer getIdPlantilla() {
        return idPlantilla;
    }

    public void setIdPlantilla(Integer idPlantilla) {
        this.idPlantilla = idPlantilla;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getFicheros() {
        return ficheros;
    }

    public void setFicheros(String ficheros) {
        this.ficheros = ficheros;
    }
}
