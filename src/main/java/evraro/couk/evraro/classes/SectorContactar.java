/*
 * Pairs a sector description with a child company id and name so that the pair can be offered as a
 * choice and handed between Android components. It is parceled as a string, an int and a string,
 * and the Parcel constructor reads them back in that order.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Actividad (empresa hija) a elegir al contactar con una empresa.
 */
public class SectorContactar implements Parcelable {
    private String descSector;
    /**
     * Sent with writeInt, so it must be non-null when parceled; the default constructor sets it to
     * 0.
     */
    private Integer id_empresa_hija;
    private String nombreEmpresa;

    public static final Creator<SectorContactar> CREATOR = new Creator<SectorContactar>() {
        @Override
        public SectorContactar createFromParcel(Parcel in) {
            return new SectorContactar(in);
        }

        @Override
        public SectorContactar[] newArray(int size) {
            return new SectorContactar[size];
        }
    };

    public SectorContactar() {
        this.descSector = "";
        this.id_empresa_hija = 0;
        this.nombreEmpresa = "";
    }

    /**
     * Mirrors writeToParcel. The int between the two strings keeps descSector and nombreEmpresa
     * apart, but any change to the order must be made on both sides.
     */
    public SectorContactar(Parcel in) {
        descSector = in.readString();
        id_empresa_hija = in.readInt();
        nombreEmpresa = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descSector);
        dest.writeInt(id_empresa_hija);
        dest.writeString(nombreEmpresa);
    }

    public String getDescSector() {
        return descSector;
    }

    public void setDescSector(String descSector) {
        this.descSector = descSector;
    }

    public Integer getId_empresa_hija() {
        return id_empresa_hija;
    }

    public void setId_empresa_hija(Integer id_empresa_hija) {
        this.id_empresa_hija = id_empresa_hija;
    }

    public void setNombreEmpresa(String nombreEmpresa) {
        this.nombreEmpresa = nombreEmpresa;
    }
}
