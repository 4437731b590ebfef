/*
 * Represents another company linked to the current one, holding its id, login, name and password,
 * and moves between Android components through a Parcel. writeToParcel and the Parcel constructor
 * must keep the same order, one int followed by three strings, and CREATOR exposes the reading
 * side to the framework.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Empresa relacionada con la empresa actual.
 */
public class Relacion implements Parcelable {
    /**
     * Written with writeInt, so it must be non-null when parceling. The default constructor sets
     * it to 0.
     */
    private Integer idEmpresa;
    private String login;
    private String nombre;
    private String password;

    public static final Creator<Relacion> CREATOR = new Creator<Relacion>() {
        @Override
        public Relacion createFromParcel(Parcel in) {
            return new Relacion(in);
        }

        @Override
        public Relacion[] newArray(int size) {
            return new Relacion[size];
        }
    };

    public Relacion() {
        this.idEmpresa = 0;
        this.login = "";
        this.nombre = "";
        this.password = "";
    }

    /**
     * Mirrors writeToParcel. The three strings carry no markers, so swapping login and nombre on
     * one side only would exchange their values silently.
     */
    public Relacion(Parcel in) {
        idEmpresa = in.readInt();
        login = in.readString();
        nombre = in.readString();
        password = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idEmpresa);
        dest.writeString(login);
        dest.writeString(nombre);
        dest.writeString(password);
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
