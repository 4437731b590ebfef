/*
 * Models one booking with its state, dates, place, coordinates, price, party size, QR and
 * redemption fields, and is Parcelable so a booking can travel between Android screens. The
 * default constructor sets each of the 29 fields to an empty string, 0 or 0.0. writeToParcel emits
 * the fields in declaration order, and the Parcel constructor reads them back in that same order.
 * Because the Parcel stores no field names, the two lists must stay aligned one to one, and any
 * new field has to be added at the same position in both.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reserva de un usuario o de una empresa.
 */
public class Reserva implements Parcelable {
    /**
     * Each Integer field in this class (accion, idEmpresa, idPrecio, idReserva, internacional,
     * personas, showCanje, tipo, unitario, valid) is unboxed by writeInt, so none of them may be
     * null when the booking is parceled.
     */
    private Integer accion;
    private String codSf;
    private String direccion;
    private String estadoReserva;
    private String fecha;
    private String fechaInsert;
    private String foto;
    private Integer idEmpresa;
    private Integer idPrecio;
    private Integer idReserva;
    private Integer internacional;
    /**
     * latitude, longitude and precio are Doubles sent with writeDouble. Like the Integers, they
     * must be non-null at write time, and they default to 0.0.
     */
    private Double latitude;
    private String localizador;
    private Double longitude;
    private String mail;
    private String msjCanje;
    private String nombre;
    private Integer personas;
    private String poblacion;
    /**
     * Binary floating point, so an amount such as 0.1 is held only approximately; sums of several
     * prices can show tiny rounding differences.
     */
    private Double precio;
    private String qr;
    private String region;
    private String sector;
    private Integer showCanje;
    private String telefono;
    private Integer tipo;
    private String tituloPrecio;
    private Integer unitario;
    private Integer valid;

    /**
     * The framework looks up this field to turn a Parcel back into a Reserva and to create Reserva
     * arrays.
     */
    public static final Creator<Reserva> CREATOR = new Creator<Reserva>() {
        @Override
        public Reserva createFromParcel(Parcel in) {
            return new Reserva(in);
        }

        @Override
        public Reserva[] newArray(int size) {
            return new Reserva[size];
        }
    };

    /**
     * Gives every field a non-null default so that writeToParcel can run on a fresh instance
     * without unboxing null.
     */
    public Reserva() {
        this.accion = 0;
        this.codSf = "";
        this.direccion = "";
        this.estadoReserva = "";
        this.fecha = "";
        this.fechaInsert = "";
        this.foto = "";
        this.idEmpresa = 0;
        this.idPrecio = 0;
        this.idReserva = 0;
        this.internacional = 0;
        this.latitude = 0.0;
        this.localizador = "";
        this.longitude = 0.0;
        this.mail = "";
        this.msjCanje = "";
        this.nombre = "";
        this.personas = 0;
        this.poblacion = "";
        this.precio = 0.0;
        this.qr = "";
        this.region = "";
        this.sector = "";
        this.showCanje = 0;
        this.telefono = "";
        this.tipo = 0;
        this.tituloPrecio = "";
        this.unitario = 0;
        this.valid = 0;
    }

    /**
     * Reads 10 ints, 3 doubles and 16 strings in exactly the order writeToParcel writes them. For
     * example, latitude is read between internacional and localizador, so moving its write
     * anywhere else would make readDouble consume bytes meant for other fields and misalign
     * everything after it.
     */
    public Reserva(Parcel in) {
        accion = in.readInt();
        codSf = in.readString();
        direccion = in.readString();
        estadoReserva = in.readString();
        fecha = in.readString();
        fechaInsert = in.readString();
        foto = in.readString();
        idEmpresa = in.readInt();
        idPrecio = in.readInt();
        idReserva = in.readInt();
        internacional = in.readInt();
        latitude = in.readDouble();
        localizador = in.readString();
        longitude = in.readDouble();
        mail = in.readString();
        msjCanje = in.readString();
        nombre = in.readString();
        personas = in.readInt();
        poblacion = in.readString();
        precio = in.readDouble();
        qr = in.readString();
        region = in.readString();
        sector = in.readString();
        showCanje = in.readInt();
        telefono = in.readString();
        tipo = in.readInt();
        tituloPrecio = in.readString();
        unitario = in.readInt();
        valid = in.readInt();
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write here pairs with one read in the Parcel constructor, matched by position only.
     * flags is not used. A null Integer or Double field throws NullPointerException at its
     * writeInt or writeDouble call, while null strings pass through and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accion);
        dest.writeString(codSf);
        dest.writeString(direccion);
        dest.writeString(estadoReserva);
        dest.writeString(fecha);
        dest.writeString(fechaInsert);
        dest.writeString(foto);
        dest.writeInt(idEmpresa);
        dest.writeInt(idPrecio);
        dest.writeInt(idReserva);
        dest.writeInt(internacional);
        dest.writeDouble(latitude);
        dest.writeString(localizador);
        dest.writeDouble(longitude);
        dest.writeString(mail);
        dest.writeString(msjCanje);
        dest.writeString(nombre);
        dest.writeInt(personas);
        dest.writeString(poblacion);
        dest.writeDouble(precio);
        dest.writeString(qr);
        dest.writeString(region);
        dest.writeString(sector);
        dest.writeInt(showCanje);
        dest.writeString(telefono);
        dest.writeInt(tipo);
        dest.writeString(tituloPrecio);
        dest.writeInt(unitario);
        dest.writeInt(valid);
    }

    public Integer getAccion() {
        return accion;
    }

    public void setAccion(Integer accion) {
        this.accion = accion;
    }

    public String getCodSf() {
        return codSf;
    }

    public void setCodSf(String codSf) {
        this.codSf = codSf;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getEstadoReserva() {
        return estadoReserva;
    }

    public void setEstadoReserva(String estadoReserva) {
        this.estadoReserva = estadoReserva;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setFechaInsert(String fechaInsert) {
        this.fechaInsert = fechaInsert;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public Integer getIdPrecio() {
        return idPrecio;
    }

    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public Integer getIdReserva() {
        return idReserva;
    }

    public void setIdReserva(Integer idReserva) {
        this.idReserva = idReserva;
    }

    public Integer getInternacional() {
        return internacional;
    }

    public void setInternacional(Integer internacional) {
        this.internacional = internacional;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getLocalizador() {
        return localizador;
    }

    public void setLocalizador(String localizador) {
        this.localizador = localizador;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMsjCanje() {
        return msjCanje;
    }

    public void setMsjCanje(String msjCanje) {
        this.msjCanje = msjCanje;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getPersonas() {
        return personas;
    }

    public void setPersonas(Integer personas) {
        this.personas = personas;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public Integer getShowCanje() {
        return showCanje;
    }

    public void setShowCanje(Integer showCanje) {
        this.showCanje = showCanje;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public Integer getTipo() {
        return tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    public String getTituloPrecio() {
        return tituloPrecio;
    }

    public void setTituloPrecio(String tituloPrecio) {
        this.tituloPrecio = tituloPrecio;
    }

    public Integer getUnitario() {
        return unitario;
    }

    public void setUnitario(Integer unitario) {
        this.unitario = unitario;
    }

    public Integer getValid() {
        return valid;
    }

    public void setValid(Integer valid) {
        this.valid = valid;
    }
}
