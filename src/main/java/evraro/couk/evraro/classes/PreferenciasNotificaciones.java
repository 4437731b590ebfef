/*
 * Stores one notification preference as an integer active flag, an id and a name, and passes it
 * between Android components as two ints followed by a string in a Parcel.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Preferencia de notificación de una empresa.
 */
public class PreferenciasNotificaciones implements Parcelable {
    /**
     * An Integer rather than a boolean, so nothing here limits it to 0 or 1. It is written with
     * writeInt and must be non-null at that point.
     */
    private Integer active;
    private Integer id;
    private String nombre;

    public static final Creator<PreferenciasNotificaciones> CREATOR = new Creator<PreferenciasNotificaciones>() {
        @Override
        public PreferenciasNotificaciones createFromParcel(Parcel in) {
            return new PreferenciasNotificaciones(in);
        }

        @Override
        public PreferenciasNotificaciones[] newArray(int size) {
            return new PreferenciasNotificaciones[size];
        }
    };

    public PreferenciasNotificaciones() {
        this.active = 0;
        this.id = 0;
        this.nombre = "";
    }

    /**
     * Reads active before id, matching writeToParcel. Both are ints, so swapping them on one side
     * only would exchange the two values without any error.
     */
    public PreferenciasNotificaciones(Parcel in) {
        active = in.readInt();
        id = in.readInt();
        nombre = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(active);
        dest.writeInt(id);
        dest.writeString(nombre);
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
