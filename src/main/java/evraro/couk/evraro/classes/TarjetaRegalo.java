/*
 * Holds one gift-card movement: a date, a linked id, an amount, an order text, a balance and a
 * type code. It is Parcelable so it can travel between Android components. The Parcel constructor,
 * reached through CREATOR, reads the six fields back in the same order writeToParcel writes them.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Movimiento de la tarjeta regalo de un usuario.
 */
public class TarjetaRegalo implements Parcelable {
    private String fecha;
    private Integer idReserva;
    private Double movimiento;
    private String pedido;
    private Double saldo;
    private Integer tipoMovimiento;

    public static final Creator<TarjetaRegalo> CREATOR = new Creator<TarjetaRegalo>() {
        @Override
        public TarjetaRegalo createFromParcel(Parcel in) {
            return new TarjetaRegalo(in);
        }

        @Override
        public TarjetaRegalo[] newArray(int size) {
            return new TarjetaRegalo[size];
        }
    };

    /**
     * Zero and empty-string defaults keep every field non-null, which writeToParcel relies on for
     * the numeric fields.
     */
    public TarjetaRegalo() {
        this.fecha = "";
        this.idReserva = 0;
        this.movimiento = 0.0;
        this.pedido = "";
        this.saldo = 0.0;
        this.tipoMovimiento = 0;
    }

    /**
     * Order and types must mirror writeToParcel exactly: string, int, double, string, double, int.
     * A mismatch silently misreads every later field.
     */
    public TarjetaRegalo(Parcel in) {
        fecha = in.readString();
        idReserva = in.readInt();
        movimiento = in.readDouble();
        pedido = in.readString();
        saldo = in.readDouble();
        tipoMovimiento = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeDouble unboxes movimiento and saldo, and writeInt unboxes idReserva and tipoMovimiento,
     * so all four must be non-null at this point.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fecha);
        dest.writeInt(idReserva);
        dest.writeDouble(movimiento);
        dest.writeString(pedido);
        dest.writeDouble(saldo);
        dest.writeInt(tipoMovimiento);
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setIdReserva(Integer idReserva) {
        this.idReserva = idReserva;
    }

    public Double getMovimiento() {
        return movimiento;
    }

    public void setMovimiento(Double movimiento) {
        this.movimiento = movimiento;
    }

    public String getPedido() {
        return pedido;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public Double getSaldo() {
        return saldo;
    }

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
