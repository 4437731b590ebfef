/*
 * Holds one movement record: a title, a date, a movement amount, a balance and a type code.
 * writeToParcel writes the two strings, then the two doubles, then the int, and the Parcel
 * constructor reads them back in that order. The no-argument constructor sets everything to "",
 * 0.0 or 0.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Recompensa implements Parcelable{


    private String tituloPre, fecha;
    /**
     * writeDouble unboxes these fields, so a null here makes writeToParcel throw. Nothing in this
     * class derives saldo from movimiento; both are stored as given.
     */
    private Double movimiento,saldo;
    private Integer tipoMovimiento;

    public Recompensa() {

        tituloPre=fecha="";
        movimiento=saldo=0.0;
        tipoMovimiento=0;

    }

    /**
     * The reads must follow the write order: two strings, two doubles, one int.
     */
    public Recompensa(Parcel in) {

        tituloPre=in.readString();
        fecha=in.readString();
        movimiento=in.readDouble();
        saldo=in.readDouble();
        tipoMovimiento=in.readInt();

    }

    public static final Creator<Recompensa> CREATOR = new Creator<Recompensa>() {
        @Override
        public Recompensa createFromParcel(Parcel in) {
            return new Recompensa(in);
        }

        @Override
        public Recompensa[] newArray(int size) {
            return new Recompensa[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This class starts with strings, unlike the others here, which start with ints; the read
        // side must keep this order.
        dest.writeString(tituloPre);
        dest.writeString(fecha);
        dest.writeDouble(movimiento);
        dest.writeDouble(saldo);
        dest.writeInt(tipoMovimiento);

    }

    @Override
    public String toString() {
        return "Recompensa{" +
                "tituloPre='" + tituloPre + '\'' +
                ", fecha='" + fecha + '\'' +
                ", movimiento=" + movimiento +
                ", saldo=" + saldo +
                ", tipoMovimiento=" + tipoMovimiento +
                '}';
    }

    public String getTituloPre() {
        return tituloPre;
    }

    public void setTituloPre(String tituloPre) {
        this.tituloPre = tituloPre;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public Double getMovimiento() {
        return movimiento;
    }

    public void setMovimiento(Double movimiento) {
        this.movimiento = movimiento;
    }

    public Double getSaldo() {
        return saldo;
    }

    /**
     * Accepts null, but a null stored here makes writeToParcel throw.
     */
    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public Integer getTipoMovimiento() {
        return tipoMovimiento;
    }

    public void setTipoMovimiento(Integer tipoMovimiento) {
        this.tipoMovimiento = tipoMovimiento;
    }

}
