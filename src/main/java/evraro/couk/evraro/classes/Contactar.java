/*
 * Holds the fields of an information request sent to a company, including name, email, phone,
 * date, party size and comment, and passes them between Android components as a Parcelable.
 * CREATOR rebuilds an object through the Parcel constructor, which must read in the same order
 * writeToParcel writes.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Datos de una solicitud de información enviada a una empresa.
 */
public class Contactar implements Parcelable {
    private String comentario;
    private String email;
    private String fecha;
    private Integer idEmpresa;
    private Integer listado;
    private String nombre;
    private Integer numPersonas;
    private String telefono;

    public static final Creator<Contactar> CREATOR = new Creator<Contactar>() {
        @Override
        public Contactar createFromParcel(Parcel in) {
            return new Contactar(in);
        }

        @Override
        public Contactar[] newArray(int size) {
            return new Contactar[size];
        }
    };

    /**
     * Empty strings and zeros keep a fresh object parcelable. writeInt unboxes idEmpresa, listado
     * and numPersonas and throws NullPointerException on null, while writeString accepts null.
     */
    public Contactar() {
        this.comentario = "";
        this.email = "";
        this.fecha = "";
        this.idEmpresa = 0;
        this.listado = 0;
        this.nombre = "";
        this.numPersonas = 0;
        this.telefono = "";
    }

    /**
     * The order is string, string, string, int, int, string, int, string. Adding a field after
     * email in writeToParcel alone would make this constructor read it as fecha and shift
     * everything after it.
     */
    public Contactar(Parcel in) {
        comentario = in.readString();
        email = in.readString();
        fecha = in.readString();
        idEmpresa = in.readInt();
        listado = in.readInt();
        nombre = in.readString();
        numPersonas = in.readInt();
        telefono = in.readString();
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comentario);
        dest.writeString(email);
        dest.writeString(fecha);
        dest.writeInt(idEmpresa);
        dest.writeInt(listado);
        dest.writeString(nombre);
        dest.writeInt(numPersonas);
        dest.writeString(telefono);
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public Integer getListado() {
        return listado;
    }

    public void setListado(Integer listado) {
        this.listado = listado;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getNumPersonas() {
        return numPersonas;
    }

    public void setNumPersonas(Integer numPersonas) {
        this.numPersonas = numPersonas;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }
}
