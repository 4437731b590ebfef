/*
 * Holds one dated entry, with two ids, three counts and a date kept as text, and writes it to an
 * Android Parcel so it can be passed between components. writeToParcel writes five ints then the
 * string, and the Parcel constructor reads them back in that same order, so both must change
 * together.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Fecha implements Parcelable {
    private Integer id;
    private Integer idPrecio;
    private Integer dispo;
    private Integer capacidad;
    private Integer ocupado;
    private String fecha;

    /**
     * Android looks up this public static CREATOR field by name to rebuild parceled instances.
     */
    public static final Creator<Fecha> CREATOR = new Creator<Fecha>() {
        @Override
        public Fecha createFromParcel(Parcel in) {
            return new Fecha(in);
        }

        @Override
        public Fecha[] newArray(int size) {
            return new Fecha[size];
        }
    };

    public Fecha() {
        // All five counters start at 0 so writeToParcel, which unboxes them, does not meet a null.
        this.id = this.idPrecio = this.dispo = this.capacidad = this.ocupado = 0;
        this.fecha = "";
    }

    /**
     * Reads id, idPrecio, dispo, capacidad, ocupado, then fecha, matching writeToParcel; a field
     * added to one side must go at the same position on the other.
     */
    public Fecha(Parcel in) {
        id = in.readInt();
        idPrecio = in.readInt();
        dispo = in.readInt();
        capacidad = in.readInt();
        ocupado = in.readInt();
        fecha = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each Integer is unboxed by writeInt, so a null set through a setter throws here.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(idPrecio);
        dest.writeInt(dispo);
        dest.writeInt(capacidad);
        dest.writeInt(ocupado);
        dest.writeString(fecha);
    }

    @Override
    public String toString() {
        return "Fecha{" +
                "id=" + id +
                ", idPrecio=" + idPrecio +
                ", dispo=" + dispo +
                ", capacidad=" + capacidad +
                ", ocupado=" + ocupado +
                ", fecha='" + fecha + '\'' +
                '}';
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdPrecio() {
        return idPrecio;
    }

    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public String getFecha() {
        return fecha;
    }

    /**
     * Stored as given; unlike Empresa, no date parsing is done here.
     */
    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public Integer getDispo() {
        return dispo;
    }

    public void setDispo(Integer dispo) {
        this.dispo = dispo;
    }

    public Integer getCapacidad() {
        return capacidad;
    }

    public void setCapacidad(Integer capacidad) {
        this.capacidad = capacidad;
    }

    public Integer getOcupado() {
        return ocupado;
    }

    public void setOcupado(Integer ocupado) {
        this.ocupado = ocupado;
    }
}
