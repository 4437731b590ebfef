/*
 * Holds one pricing season for an offer and makes it Parcelable. It stores day and month bounds,
 * start and end dates as text, person limits, three prices, linked ids and a title. CREATOR
 * rebuilds it through the Parcel constructor, which must read the fifteen fields in the exact
 * order and types that writeToParcel writes. The class does no checking between fields, so bounds
 * and prices are stored exactly as given.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Temporada de precio de una oferta.
 */
public class Temporada implements Parcelable {
    private Integer diaFin;
    private Integer diaInicio;
    private String fechaFin;
    private String fechaIni;
    private Integer idDescuento;
    private Integer idPrecio;
    private Integer idTemporada;
    private Integer maxPersonas;
    private Integer mesFin;
    private Integer mesInicio;
    private Integer minPersonas;
    /**
     * precio, precioPd and precioTemp are kept independently; nothing in this class derives one
     * from another.
     */
    private Double precio;
    private Double precioPd;
    private Double precioTemp;
    private String titulo;

    public static final Creator<Temporada> CREATOR = new Creator<Temporada>() {
        @Override
        public Temporada createFromParcel(Parcel in) {
            return new Temporada(in);
        }

        @Override
        public Temporada[] newArray(int size) {
            return new Temporada[size];
        }
    };

    /**
     * All numbers start at zero and all strings empty, so a new season has no null field and can
     * be parcelled right away.
     */
    public Temporada() {
        this.diaFin = 0;
        this.diaInicio = 0;
        this.fechaFin = "";
        this.fechaIni = "";
        this.idDescuento = 0;
        this.idPrecio = 0;
        this.idTemporada = 0;
        this.maxPersonas = 0;
        this.mesFin = 0;
        this.mesInicio = 0;
        this.minPersonas = 0;
        this.precio = 0.0;
        this.precioPd = 0.0;
        this.precioTemp = 0.0;
        this.titulo = "";
    }

    /**
     * Reads two ints, two strings, seven ints, three doubles and a string, mirroring
     * writeToParcel. fechaFin is read before fechaIni and diaFin before diaInicio, so any
     * reordering must be made on both sides.
     */
    public Temporada(Parcel in) {
        diaFin = in.readInt();
        diaInicio = in.readInt();
        fechaFin = in.readString();
        fechaIni = in.readString();
        idDescuento = in.readInt();
        idPrecio = in.readInt();
        idTemporada = in.readInt();
        maxPersonas = in.readInt();
        mesFin = in.readInt();
        mesInicio = in.readInt();
        minPersonas = in.readInt();
        precio = in.readDouble();
        precioPd = in.readDouble();
        precioTemp = in.readDouble();
        titulo = in.readString();
    }

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The twelve Integer and Double fields are all unboxed here, so none of them may be null. A
     * null title or date string is written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(diaFin);
        dest.writeInt(diaInicio);
        dest.writeString(fechaFin);
        dest.writeString(fechaIni);
        dest.writeInt(idDescuento);
        dest.writeInt(idPrecio);
        dest.writeInt(idTemporada);
        dest.writeInt(maxPersonas);
        dest.writeInt(mesFin);
        dest.writeInt(mesInicio);
        dest.writeInt(minPersonas);
        dest.writeDouble(precio);
        dest.writeDouble(precioPd);
        dest.writeDouble(precioTemp);
        dest.writeString(titulo);
    }

    public Integer getDiaFin() {
        return diaFin;
    }

    public void setDiaFin(Integer diaFin) {
        this.diaFin = diaFin;
    }

    public Integer getDiaInicio() {
        return diaInicio;
    }

    public void setDiaInicio(Integer diaInicio) {
        this.diaInicio = diaInicio;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public Integer getIdDescuento() {
        return idDescuento;
    }

    public void setIdDescuento(Integer idDescuento) {
        this.idDescuento = idDescuento;
    }

    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public Integer getIdTemporada() {
        return idTemporada;
    }

    public void setIdTemporada(Integer idTemporada) {
        this.idTemporada = idTemporada;
    }

    public void setMaxPersonas(Integer maxPersonas) {
        this.maxPersonas = maxPersonas;
    }

    public Integer getMesFin() {
        return mesFin;
    }

    public void setMesFin(Integer mesFin) {
        this.mesFin = mesFin;
    }

    public Integer getMesInicio() {
        return mesInicio;
    }

    public void setMesInicio(Integer mesInicio) {
        this.mesInicio = mesInicio;
    }

    public void setMinPersonas(Integer minPersonas) {
        this.minPersonas = minPersonas;
    }

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    public void setPrecioPd(Double precioPd) {
        this.precioPd = precioPd;
    }

    public void setPrecioTemp(Double precioTemp) {
        this.precioTemp = precioTemp;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
