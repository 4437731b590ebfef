/*
 * Links a user id and mail to a company id, together with three integer values named completo,
 * reservas and solicitudes, and makes the record Parcelable. The Parcel constructor, reached via
 * CREATOR, reads three ints, one string and two ints, the same order writeToParcel writes.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Usuario de una empresa y sus permisos.
 */
public class UsuarioEmpresa implements Parcelable {
    private Integer completo;
    private Integer idEmpresa;
    private Integer idUsuario;
    private String mail;
    private Integer reservas;
    private Integer solicitudes;

    public static final Creator<UsuarioEmpresa> CREATOR = new Creator<UsuarioEmpresa>() {
        @Override
        public UsuarioEmpresa createFromParcel(Parcel in) {
            return new UsuarioEmpresa(in);
        }

        @Override
        public UsuarioEmpresa[] newArray(int size) {
            return new UsuarioEmpresa[size];
        }
    };

    /**
     * Every Integer starts at zero and mail starts empty, so a fresh instance can be written to a
     * Parcel without any setter call.
     */
    public UsuarioEmpresa() {
        this.completo = 0;
        this.idEmpresa = 0;
        this.idUsuario = 0;
        this.mail = "";
        this.reservas = 0;
        this.solicitudes = 0;
    }

    /**
     * Reading order must match writeToParcel field for field. Integers rebuilt here are never
     * null.
     */
    public UsuarioEmpresa(Parcel in) {
        completo = in.readInt();
        idEmpresa = in.readInt();
        idUsuario = in.readInt();
        mail = in.readString();
        reservas = in.readInt();
        solicitudes = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All five Integer fields are unboxed by writeInt, so each must be non-null when this runs or
     * a NullPointerException is thrown.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(completo);
        dest.writeInt(idEmpresa);
        dest.writeInt(idUsuario);
        dest.writeString(mail);
        dest.writeInt(reservas);
        dest.writeInt(solicitudes);
    }

    public Integer getCompleto() {
        return completo;
    }

    public void setCompleto(Integer completo) {
        this.completo = completo;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public Integer getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Integer idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public Integer getReservas() {
        return reservas;
    }

    public void setReservas(Integer reservas) {
        this.reservas = reservas;
    }

    public Integer getSolicitudes() {
        return solicitudes;
    }

    public void setSolicitudes(Integer solicitudes) {
        this.solicitudes = solicitudes;
    }
}
