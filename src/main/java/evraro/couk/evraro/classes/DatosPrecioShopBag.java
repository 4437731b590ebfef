/*
 * Parcelable holder for shopping-bag price data: Integer minPers, maxPers, idDescuento and
 * personas, plus Double precioTotal and precio. writeToParcel and the Parcel constructor carry the
 * six values in the same order, four ints then precioTotal and then precio. CREATOR rebuilds
 * instances through that constructor, and the no-argument constructor zeroes everything. None of
 * the methods here computes or checks one field from another.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class DatosPrecioShopBag implements Parcelable {

    private Integer minPers;
    private Integer maxPers;
    private Integer idDescuento;
    private Integer personas;
    private Double precioTotal;
    private Double precio;

    // -----------------------------------------------------------------------------------------------------------------
    //
    // Métodos requeridos para implementar Parcelable
    //
    // -----------------------------------------------------------------------------------------------------------------

    public static final Creator<DatosPrecioShopBag> CREATOR = new Creator<DatosPrecioShopBag>() {
        @Override
        public DatosPrecioShopBag createFromParcel(Parcel in) {
            // Used by Android to recreate the object from a Parcel.
            return new DatosPrecioShopBag(in);
        }

        @Override
        public DatosPrecioShopBag[] newArray(int size) {
            return new DatosPrecioShopBag[size];
        }
    };
    //
    // Constructor de la clase
    //
    public DatosPrecioShopBag(Parcel in) {
        // Reads follow the write order, and both doubles come last with precioTotal before precio;
        // swapping those two lines would silently exchange the two prices.
        minPers = in.readInt();
        maxPers = in.readInt();
        idDescuento = in.readInt();
        personas = in.readInt();
        precioTotal = in.readDouble();
        precio = in.readDouble();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All six fields are unboxed, so none may be null when the object is parcelled.
        dest.writeInt( minPers );
        dest.writeInt( maxPers );
        dest.writeInt( idDescuento );
        dest.writeInt( personas );
        dest.writeDouble( precioTotal );
        dest.writeDouble( precio );
    }
    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }



    /*                  CONSTRUCTOR                 */


    /**
     * Constructor de la clase
     */
    public DatosPrecioShopBag() {

        this.minPers = 0;
        this.maxPers = 0;
        this.idDescuento = 0;
        this.personas = 0;
        // Here precio is assigned before precioTotal, unlike the parcel order; in this constructor
        // the order has no effect.
        this.precio = 0D;
        this.precioTotal = 0D;

    }


    @Override
    public String toString() {
        // Lists all six fields in parcel order; the doubles print in Java form, so zero appears as
        // 0.0.
        return "DatosPrecioShopBag{" +
                "minPers=" + minPers +
                ", maxPers=" + maxPers +
                ", idDescuento=" + idDescuento +
                ", personas=" + personas +
                ", precioTotal=" + precioTotal +
                ", precio=" + precio +
                '}';
    }

    /*                          SETTERS AND GETTERS                */


    public Double getPrecio() {
        // Getters return the stored boxed values, which are non-null unless a setter stored null.
        return precio;
    }
    public void setPrecio(Double precio) {
        this.precio = precio;
    }
    public Double getPrecioTotal() {
        return precioTotal;
    }
    public void setPrecioTotal(Double precioTotal) {
        this.precioTotal = precioTotal;
    }
    public Integer getMaxPers() {
        return maxPers;
    }
    /**
     * Nothing ties maxPers to minPers, so any pair can be stored, including a maximum below the
     * minimum.
     */
    public void setMaxPers(Integer maxPers) {
        this.maxPers = maxPers;
    }
    public Integer getMinPers() {
        return minPers;
    }
    public void setMinPers(Integer minPers) {
        this.minPers = minPers;
    }
    public Integer getIdDescuento() {
        return idDescuento;
    }
    public void setIdDescuento(Integer idDescuento) {
        this.idDescuento = idDescuento;
    }
    public Integer getPersonas() {
        return personas;
    }
    public void setPersonas(Integer personas) {
        this.personas = personas;
    }
}
