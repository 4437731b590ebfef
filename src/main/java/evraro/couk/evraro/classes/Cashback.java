/*
 * Parcelable holder for a cashback record with three Integer ids and a Double total. writeToParcel
 * writes idCashback, idUser, idPais and total in that order, and the Parcel constructor reads them
 * back in the same order. CREATOR calls that constructor when the object is rebuilt from a Parcel.
 * The no-argument constructor sets all fields to zero.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Cashback  implements Parcelable {

    private Integer idCashback;
    private Integer idUser;
    private Integer idPais;
    private Double total;

    // -----------------------------------------------------------------------------------------------------------------
    //
    // Métodos requeridos para implementar Parcelable
    //
    // -----------------------------------------------------------------------------------------------------------------

    public static final Creator<Cashback> CREATOR = new Creator<Cashback>() {
        @Override
        public Cashback createFromParcel(Parcel in) {
            // CREATOR is the static field Android looks up by name to unparcel; newArray only
            // allocates an array of nulls.
            return new Cashback(in);
        }

        @Override
        public Cashback[] newArray(int size) {
            return new Cashback[size];
        }
    };

    //
    // Constructor de la clase
    //
    public Cashback(Parcel in) {
        // Reads must match the write order exactly, three ints then one double; reordering would
        // put, for example, idUser into idCashback.
        idCashback = in.readInt();
        idUser = in.readInt();
        idPais = in.readInt();
        total = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Integer and the Double are unboxed here, so all four fields must be non-null before
        // the object is parcelled.
        dest.writeInt( idCashback );
        dest.writeInt( idUser );
        dest.writeInt( idPais );
        dest.writeDouble( total );
    }
    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }


    /**
     * Contructor de la clase
     */
    public Cashback() {

        // The zero defaults mean a freshly built object never unboxes null in writeToParcel.
        this.idCashback = 0;
        this.idUser = 0;
        this.idPais = 0;
        this.total = 0D;
    }

    @Override
    public String toString() {
        return "Cashback{" +
                "idCashback=" + idCashback +
                ", idUser=" + idUser +
                ", idPais=" + idPais +
                ", total=" + total +
                '}';
    }

    /*                  SETTER Y GETTERS          */


    public Integer getIdCashback() {
        return idCashback;
    }
    public void setIdCashback(Integer idCashback) {
        this.idCashback = idCashback;
    }
    public Integer getIdUser() {
        return idUser;
    }
    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }
    public Integer getIdPais() {
        return idPais;
    }
    public void setIdPais(Integer idPais) {
        this.idPais = idPais;
    }
    public Double getTotal() {
        return total;
    }
    public void setTotal(Double total) {
        this.total = total;
    }
}
