/*
 * Holds one information request as plain fields and makes it Parcelable so Android can pass it
 * between components. An instance is built either empty through the no-argument constructor or
 * rebuilt through CREATOR, which calls the Parcel constructor. writeToParcel produces the matching
 * stream. The reading constructor and writeToParcel must list the eleven fields in the same order
 * and with the same read and write types, because a Parcel carries no field names.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Solicitud de información recibida por una empresa.
 */
public class Solicitud implements Parcelable {
    private String comentario;
    private String descSector;
    private String estado;
    private String fecha;
    private Integer idEstado;
    private Integer idSolicitud;
    private Integer internacional;
    private String mail;
    private String nombre;
    private Integer personas;
    private String telefono;

    /**
     * Android uses this static field when unparcelling. newArray only allocates an array of nulls
     * of the requested size.
     */
    public static final Creator<Solicitud> CREATOR = new Creator<Solicitud>() {
        @Override
        public Solicitud createFromParcel(Parcel in) {
            return new Solicitud(in);
        }

        @Override
        public Solicitud[] newArray(int size) {
            return new Solicitud[size];
        }
    };

    /**
     * Starts every String as the empty string and every Integer at zero, so no field is null until
     * a setter or an unparcelled null string puts one there.
     */
    public Solicitud() {
        this.comentario = "";
        this.descSector = "";
        this.estado = "";
        this.fecha = "";
        this.idEstado = 0;
        this.idSolicitud = 0;
        this.internacional = 0;
        this.mail = "";
        this.nombre = "";
        this.personas = 0;
        this.telefono = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving, adding or removing a
     * field on one side only shifts every later read. Integers come back through readInt, so they
     * are never null afterwards.
     */
    public Solicitud(Parcel in) {
        comentario = in.readString();
        descSector = in.readString();
        estado = in.readString();
        fecha = in.readString();
        idEstado = in.readInt();
        idSolicitud = in.readInt();
        internacional = in.readInt();
        mail = in.readString();
        nombre = in.readString();
        personas = in.readInt();
        telefono = in.readString();
    }

    /**
     * Zero because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every Integer field is unboxed by writeInt, so it must be non-null here or a
     * NullPointerException is thrown. String fields may be null and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comentario);
        dest.writeString(descSector);
        dest.writeString(estado);
        dest.writeString(fecha);
        dest.writeInt(idEstado);
        dest.writeInt(idSolicitud);
        dest.writeInt(internacional);
        dest.writeString(mail);
        dest.writeString(nombre);
        dest.writeInt(personas);
        dest.writeString(telefono);
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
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

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setIdEstado(Integer idEstado) {
        this.idEstado = idEstado;
    }

    public Integer getIdSolicitud() {
        return idSolicitud;
    }

    public void setIdSolicitud(Integer idSolicitud) {
        this.idSolicitud = idSolicitud;
    }

    public Integer getInternacional() {
        return internacional;
    }

    public void setInternacional(Integer internacional) {
        this.internacional = internacional;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getPersonas() {
        return personas;
    }

    public void setPersonas(Integer personas) {
        this.personas = personas;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }
}
