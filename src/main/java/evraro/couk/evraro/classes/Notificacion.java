/*
 * Carries a single user notification (date, id, message, status, title and URL) and lets Android
 * copy it across components through a Parcel. The Parcel constructor reads back the same sequence
 * that writeToParcel writes, and CREATOR exposes that constructor to the framework.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notificación de un usuario.
 */
public class Notificacion implements Parcelable {
    private String fecha;
    /**
     * id and status are Integers sent with writeInt, so both must be non-null when the object is
     * parceled, or unboxing throws NullPointerException.
     */
    private Integer id;
    private String mensaje;
    private Integer status;
    private String titulo;
    private String url;

    public static final Creator<Notificacion> CREATOR = new Creator<Notificacion>() {
        @Override
        public Notificacion createFromParcel(Parcel in) {
            return new Notificacion(in);
        }

        @Override
        public Notificacion[] newArray(int size) {
            return new Notificacion[size];
        }
    };

    /**
     * Defaults are empty strings and zeros, which keeps writeToParcel from unboxing a null id or
     * status on a fresh instance.
     */
    public Notificacion() {
        this.fecha = "";
        this.id = 0;
        this.mensaje = "";
        this.status = 0;
        this.titulo = "";
        this.url = "";
    }

    /**
     * The order must mirror writeToParcel: fecha, id, mensaje, status, titulo, url. The two ints
     * sit between strings, so swapping any pair on one side misreads the rest of the stream.
     */
    public Notificacion(Parcel in) {
        fecha = in.readString();
        id = in.readInt();
        mensaje = in.readString();
        status = in.readInt();
        titulo = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fecha);
        dest.writeInt(id);
        dest.writeString(mensaje);
        dest.writeInt(status);
        dest.writeString(titulo);
        dest.writeString(url);
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
