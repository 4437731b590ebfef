/*
 * Bundles a price with its discount id, party-size limits, antelacion value, a period text and
 * several date lists and arrays, and moves it between Android components through a Parcel. Scalars
 * go through writeInt, writeDouble and writeString. The two Calendar arrays and the three lists go
 * through Java serialization with writeSerializable. The Parcel constructor reads all twelve
 * fields back in the same order. Getters and setters keep and return the caller's own list and
 * array objects, so a change made through one reference shows up through the other.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Precio o tramo de descuento de la cesta de compra, con sus fechas.
 */
public class ShopPrecio implements Parcelable {
    private Integer antelacion;
    /**
     * Declared as ArrayList, which is Serializable, so the list can be passed straight to
     * writeSerializable.
     */
    private ArrayList<Integer> diasCerrados;
    /**
     * Calendar is Serializable, so the whole array is written by Java serialization and comes back
     * as new Calendar objects rather than the same instances.
     */
    private Calendar[] disableDays;
    private Calendar[] enableDays;
    private ArrayList<String> fechasValidas;
    private Integer idDescuento;
    private Integer idPrecio;
    private Integer maximoPersonas;
    private Integer minimoPersonas;
    private String periodo;
    private Double precio;
    private ArrayList<String> sDates;

    public static final Creator<ShopPrecio> CREATOR = new Creator<ShopPrecio>() {
        @Override
        public ShopPrecio createFromParcel(Parcel in) {
            return new ShopPrecio(in);
        }

        @Override
        public ShopPrecio[] newArray(int size) {
            return new ShopPrecio[size];
        }
    };

    /**
     * Starts with empty lists and zero-length arrays instead of nulls, so callers can iterate them
     * immediately.
     */
    public ShopPrecio() {
        this.antelacion = 0;
        this.diasCerrados = new ArrayList<>();
        this.disableDays = new Calendar[0];
        this.enableDays = new Calendar[0];
        this.fechasValidas = new ArrayList<>();
        this.idDescuento = 0;
        this.idPrecio = 0;
        this.maximoPersonas = 0;
        this.minimoPersonas = 0;
        this.periodo = "";
        this.precio = 0.0;
        this.sDates = new ArrayList<>();
    }

    /**
     * The casts are unchecked: readSerializable returns a Serializable and the list element types
     * are not verified, so a list holding the wrong type would fail only when an element is used.
     * Reads must follow writeToParcel's order exactly.
     */
    public ShopPrecio(Parcel in) {
        antelacion = in.readInt();
        diasCerrados = (ArrayList<Integer>) in.readSerializable();
        disableDays = (Calendar[]) in.readSerializable();
        enableDays = (Calendar[]) in.readSerializable();
        fechasValidas = (ArrayList<String>) in.readSerializable();
        idDescuento = in.readInt();
        idPrecio = in.readInt();
        maximoPersonas = in.readInt();
        minimoPersonas = in.readInt();
        periodo = in.readString();
        precio = in.readDouble();
        sDates = (ArrayList<String>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null list or array is written as null by writeSerializable and read back as null, so the
     * empty defaults from the no-argument constructor are not restored on the other side. The
     * Integer and Double fields must be non-null, or unboxing throws.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(antelacion);
        dest.writeSerializable(diasCerrados);
        dest.writeSerializable(disableDays);
        dest.writeSerializable(enableDays);
        dest.writeSerializable(fechasValidas);
        dest.writeInt(idDescuento);
        dest.writeInt(idPrecio);
        dest.writeInt(maximoPersonas);
        dest.writeInt(minimoPersonas);
        dest.writeString(periodo);
        dest.writeDouble(precio);
        dest.writeSerializable(sDates);
    }

    public Integer getAntelacion() {
        return antelacion;
    }

    public void setAntelacion(Integer antelacion) {
        this.antelacion = antelacion;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this object's state
     * directly.
     */
    public ArrayList<Integer> getDiasCerrados() {
        return diasCerrados;
    }

    public void setDiasCerrados(ArrayList<Integer> diasCerrados) {
        this.diasCerrados = diasCerrados;
    }

    public Calendar[] getDisableDays() {
        return disableDays;
    }

    public void setDisableDays(Calendar[] disableDays) {
        this.disableDays = disableDays;
    }

    public void setEnableDays(Calendar[] enableDays) {
        this.enableDays = enableDays;
    }

    public void setFechasValidas(ArrayList<String> fechasValidas) {
        this.fechasValidas = fechasValidas;
    }

    public Integer getIdDescuento() {
        return idDescuento;
    }

    public void setIdDescuento(Integer idDescuento) {
        this.idDescuento = idDescuento;
    }

    public Integer getIdPrecio() {
        return idPrecio;
    }

    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public Integer getMaximoPersonas() {
        return maximoPersonas;
    }

    public void setMaximoPersonas(Integer maximoPersonas) {
        this.maximoPersonas = maximoPersonas;
    }

    public Integer getMinimoPersonas() {
        return minimoPersonas;
    }

    public void setMinimoPersonas(Integer minimoPersonas) {
        this.minimoPersonas = minimoPersonas;
    }

    public String getPeriodo() {
        return periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    public void setsDates(ArrayList<String> sDates) {
        this.sDates = sDates;
    }
}
