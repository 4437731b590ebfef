/*
 * Holds a company's sector description with its company and sector ids, and passes between Android
 * components as a Parcelable.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Actividad (sector) de una empresa, para los filtros del menú de empresa.
 */
public class Actividad implements Parcelable {
    private String descActividad;
    private Integer idEmpresa;
    private Integer idSector;

    public static final Creator<Actividad> CREATOR = new Creator<Actividad>() {
        @Override
        public Actividad createFromParcel(Parcel in) {
            return new Actividad(in);
        }

        @Override
        public Actividad[] newArray(int size) {
            return new Actividad[size];
        }
    };

    /**
     * The empty and zero defaults let writeToParcel unbox the ids on a fresh object; a null
     * Integer set later throws NullPointerException there.
     */
    public Actividad() {
        this.descActividad = "";
        this.idEmpresa = 0;
        this.idSector = 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, int, int. Changing one side alone
     * shifts every later value.
     */
    public Actividad(Parcel in) {
        descActividad = in.readString();
        idEmpresa = in.readInt();
        idSector = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descActividad);
        dest.writeInt(idEmpresa);
        dest.writeInt(idSector);
    }

    public String getDescActividad() {
        return descActividad;
    }

    public void setDescActividad(String descActividad) {
        this.descActividad = descActividad;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public Integer getIdSector() {
        return idSector;
    }

    public void setIdSector(Integer idSector) {
        this.idSector = idSector;
    }
}
