/*
 * Holds one reply: its date and time as text, reply and user ids, the company name, a direction
 * value and the reply text. It can be passed between Android components through a Parcel. The
 * Parcel constructor reads the fields back in the order writeToParcel writes them: two strings,
 * two ints, a string, an int and a string.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Respuesta a una opinión, pregunta o solicitud.
 */
public class Respuesta implements Parcelable {
    private String fecha;
    private String hora;
    /**
     * idRespuesta, idUser and sentido are Integers written with writeInt, so they must be non-null
     * whenever the reply is parceled.
     */
    private Integer idRespuesta;
    private Integer idUser;
    private String nombreEmpresa;
    /**
     * A plain Integer; nothing in this class restricts which values it may take.
     */
    private Integer sentido;
    private String textoRespuesta;

    public static final Creator<Respuesta> CREATOR = new Creator<Respuesta>() {
        @Override
        public Respuesta createFromParcel(Parcel in) {
            return new Respuesta(in);
        }

        @Override
        public Respuesta[] newArray(int size) {
            return new Respuesta[size];
        }
    };

    /**
     * Empty strings and zeros keep a fresh reply parcelable and free of nulls.
     */
    public Respuesta() {
        this.fecha = "";
        this.hora = "";
        this.idRespuesta = 0;
        this.idUser = 0;
        this.nombreEmpresa = "";
        this.sentido = 0;
        this.textoRespuesta = "";
    }

    /**
     * The order must mirror writeToParcel. The two ints after hora are read back to back, so
     * swapping idRespuesta and idUser on one side would exchange them without error.
     */
    public Respuesta(Parcel in) {
        fecha = in.readString();
        hora = in.readString();
        idRespuesta = in.readInt();
        idUser = in.readInt();
        nombreEmpresa = in.readString();
        sentido = in.readInt();
        textoRespuesta = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fecha);
        dest.writeString(hora);
        dest.writeInt(idRespuesta);
        dest.writeInt(idUser);
        dest.writeString(nombreEmpresa);
        dest.writeInt(sentido);
        dest.writeString(textoRespuesta);
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setIdRespuesta(Integer idRespuesta) {
        this.idRespuesta = idRespuesta;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public String getNombreEmpresa() {
        return nombreEmpresa;
    }

    public void setNombreEmpresa(String nombreEmpresa) {
        this.nombreEmpresa = nombreEmpresa;
    }

    public Integer getSentido() {
        return sentido;
    }

    public void setSentido(Integer sentido) {
        this.sentido = sentido;
    }

    public String getTextoRespuesta() {
        return textoRespuesta;
    }

    public void setTextoRespuesta(String textoRespuesta) {
        this.textoRespuesta = textoRespuesta;
    }
}
