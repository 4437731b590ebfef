/*
 * Holds a company's full contract with the platform, including billing and bank data, dates,
 * prices with tax, and commission and renewal flags, and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor walk all forty fields in declaration order,
 * using strings, ints, one long and three doubles; CREATOR calls that constructor. Seven fields
 * have a setter but no getter, so once set they leave the object only through the parcel.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contrato de una empresa con la plataforma.
 */
public class Contrato implements Parcelable {
    /**
     * Integer, Long and Double fields are unboxed when parceled, so none may be null at
     * writeToParcel time; String fields may be null.
     */
    private String accion;
    private String cif;
    private String codigoPostal;
    private Integer comision;
    private String condicionesPago;
    private String contactoEvraro;
    private Integer control;
    /**
     * The only Long field, and the only one written with writeLong and read with readLong.
     */
    private Long cuenta;
    private Integer descuento;
    private String direccion;
    private String email;
    private Integer entidad;
    private String estado;
    private String fecha;
    private String fechaFin;
    private String fechaInicio;
    private String iban;
    private Integer idContrato;
    private String localidad;
    private String metodoPago;
    private String nombreEmpresa;
    private String numeroTransaccion;
    private Integer oficina;
    private Integer pagado;
    private Integer pendientePrimerPago;
    private String personaContacto;
    private Integer porcentaje_iva;
    /**
     * The three prices are the only Double fields and travel as 8-byte doubles.
     */
    private Double precio;
    private Double precioIva;
    private Double precioTotal;
    private String provincia;
    private String razonSocial;
    private Integer renovacion;
    private Integer renovacionAuto;
    private Integer status;
    private String telefono;
    private String texto;
    private String tipoCuenta;
    private Integer tipoCuentaNum;
    private Integer validComision;

    /**
     * Rebuilds a Contrato, or an array of them, from a parcel; newArray only allocates, leaving
     * every slot null.
     */
    public static final Creator<Contrato> CREATOR = new Creator<Contrato>() {
        @Override
        public Contrato createFromParcel(Parcel in) {
            return new Contrato(in);
        }

        @Override
        public Contrato[] newArray(int size) {
            return new Contrato[size];
        }
    };

    /**
     * Zero and empty defaults let a fresh object be parceled at once without unboxing a null.
     */
    public Contrato() {
        this.accion = "";
        this.cif = "";
        this.codigoPostal = "";
        this.comision = 0;
        this.condicionesPago = "";
        this.contactoEvraro = "";
        this.control = 0;
        // 0L is needed because a plain int 0 does not autobox to Long.
        this.cuenta = 0L;
        this.descuento = 0;
        this.direccion = "";
        this.email = "";
        this.entidad = 0;
        this.estado = "";
        this.fecha = "";
        this.fechaFin = "";
        this.fechaInicio = "";
        this.iban = "";
        this.idContrato = 0;
        this.localidad = "";
        this.metodoPago = "";
        this.nombreEmpresa = "";
        this.numeroTransaccion = "";
        this.oficina = 0;
        this.pagado = 0;
        this.pendientePrimerPago = 0;
        this.personaContacto = "";
        this.porcentaje_iva = 0;
        // 0.0 is needed for the same reason, since an int literal does not box to Double.
        this.precio = 0.0;
        this.precioIva = 0.0;
        this.precioTotal = 0.0;
        this.provincia = "";
        this.razonSocial = "";
        this.renovacion = 0;
        this.renovacionAuto = 0;
        this.status = 0;
        this.telefono = "";
        this.texto = "";
        this.tipoCuenta = "";
        this.tipoCuentaNum = 0;
        this.validComision = 0;
    }

    /**
     * Each read must match the type and position of its write. Reading cuenta with readInt, for
     * example, would consume only 4 of its 8 bytes and misalign all 32 fields after it.
     */
    public Contrato(Parcel in) {
        accion = in.readString();
        cif = in.readString();
        codigoPostal = in.readString();
        // readInt, readLong and readDouble return primitives, so every numeric field of a rebuilt
        // object is non-null.
        comision = in.readInt();
        condicionesPago = in.readString();
        contactoEvraro = in.readString();
        control = in.readInt();
        cuenta = in.readLong();
        descuento = in.readInt();
        direccion = in.readString();
        email = in.readString();
        entidad = in.readInt();
        estado = in.readString();
        fecha = in.readString();
        fechaFin = in.readString();
        fechaInicio = in.readString();
        iban = in.readString();
        idContrato = in.readInt();
        localidad = in.readString();
        metodoPago = in.readString();
        nombreEmpresa = in.readString();
        numeroTransaccion = in.readString();
        oficina = in.readInt();
        pagado = in.readInt();
        pendientePrimerPago = in.readInt();
        personaContacto = in.readString();
        porcentaje_iva = in.readInt();
        precio = in.readDouble();
        precioIva = in.readDouble();
        precioTotal = in.readDouble();
        provincia = in.readString();
        razonSocial = in.readString();
        renovacion = in.readInt();
        renovacionAuto = in.readInt();
        status = in.readInt();
        telefono = in.readString();
        texto = in.readString();
        tipoCuenta = in.readString();
        tipoCuentaNum = in.readInt();
        validComision = in.readInt();
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries positions, not field names, so this sequence must stay identical to
        // the Parcel constructor whenever a field is added or removed.
        dest.writeString(accion);
        dest.writeString(cif);
        dest.writeString(codigoPostal);
        dest.writeInt(comision);
        dest.writeString(condicionesPago);
        dest.writeString(contactoEvraro);
        dest.writeInt(control);
        dest.writeLong(cuenta);
        dest.writeInt(descuento);
        dest.writeString(direccion);
        dest.writeString(email);
        dest.writeInt(entidad);
        dest.writeString(estado);
        dest.writeString(fecha);
        dest.writeString(fechaFin);
        dest.writeString(fechaInicio);
        dest.writeString(iban);
        dest.writeInt(idContrato);
        dest.writeString(localidad);
        dest.writeString(metodoPago);
        dest.writeString(nombreEmpresa);
        dest.writeString(numeroTransaccion);
        dest.writeInt(oficina);
        dest.writeInt(pagado);
        dest.writeInt(pendientePrimerPago);
        dest.writeString(personaContacto);
        dest.writeInt(porcentaje_iva);
        // Doubles are written bit for bit, so a price such as 19.99 reads back exactly as written.
        dest.writeDouble(precio);
        dest.writeDouble(precioIva);
        dest.writeDouble(precioTotal);
        dest.writeString(provincia);
        dest.writeString(razonSocial);
        dest.writeInt(renovacion);
        dest.writeInt(renovacionAuto);
        dest.writeInt(status);
        dest.writeString(telefono);
        dest.writeString(texto);
        dest.writeString(tipoCuenta);
        dest.writeInt(tipoCuentaNum);
        dest.writeInt(validComision);
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public Integer getComision() {
        return comision;
    }

    public void setComision(Integer comision) {
        this.comision = comision;
    }

    public String getCondicionesPago() {
        return condicionesPago;
    }

    public void setCondicionesPago(String condicionesPago) {
        this.condicionesPago = condicionesPago;
    }

    public String getContactoEvraro() {
        return contactoEvraro;
    }

    public void setContactoEvraro(String contactoEvraro) {
        this.contactoEvraro = contactoEvraro;
    }

    public Integer getControl() {
        return control;
    }

    public void setControl(Integer control) {
        this.control = control;
    }

    public Long getCuenta() {
        return cuenta;
    }

    /**
     * Accepts null, but a null cuenta makes writeToParcel throw on unboxing.
     */
    public void setCuenta(Long cuenta) {
        this.cuenta = cuenta;
    }

    /**
     * descuento has no getter; after this setter its value is reachable only through the parcel.
     */
    public void setDescuento(Integer descuento) {
        this.descuento = descuento;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getEntidad() {
        return entidad;
    }

    public void setEntidad(Integer entidad) {
        this.entidad = entidad;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public Integer getIdContrato() {
        return idContrato;
    }

    public void setIdContrato(Integer idContrato) {
        this.idContrato = idContrato;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(String metodoPago) {
        this.metodoPago = metodoPago;
    }

    public String getNombreEmpresa() {
        return nombreEmpresa;
    }

    public void setNombreEmpresa(String nombreEmpresa) {
        this.nombreEmpresa = nombreEmpresa;
    }

    public void setNumeroTransaccion(String numeroTransaccion) {
        this.numeroTransaccion = numeroTransaccion;
    }

    public Integer getOficina() {
        return oficina;
    }

    public void setOficina(Integer oficina) {
        this.oficina = oficina;
    }

    /**
     * pagado and pendientePrimerPago are also setter-only, and a null passed to either fails only
     * later, when writeToParcel unboxes it.
     */
    public void setPagado(Integer pagado) {
        this.pagado = pagado;
    }

    public void setPendientePrimerPago(Integer pendientePrimerPago) {
        this.pendientePrimerPago = pendientePrimerPago;
    }

    public String getPersonaContacto() {
        return personaContacto;
    }

    public void setPersonaContacto(String personaContacto) {
        this.personaContacto = personaContacto;
    }

    /**
     * porcentaje_iva is a whole-number Integer with no getter.
     */
    public void setPorcentaje_iva(Integer porcentaje_iva) {
        this.porcentaje_iva = porcentaje_iva;
    }

    public Double getPrecio() {
        return precio;
    }

    /**
     * Prices are stored as given; nothing in this class derives precioIva or precioTotal from
     * precio or porcentaje_iva.
     */
    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    public Double getPrecioIva() {
        return precioIva;
    }

    public void setPrecioIva(Double precioIva) {
        this.precioIva = precioIva;
    }

    public Double getPrecioTotal() {
        return precioTotal;
    }

    public void setPrecioTotal(Double precioTotal) {
        this.precioTotal = precioTotal;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    /**
     * renovacion and renovacionAuto also lack getters and must be non-null before parceling.
     */
    public void setRenovacion(Integer renovacion) {
        this.renovacion = renovacion;
    }

    public void setRenovacionAuto(Integer renovacionAuto) {
        this.renovacionAuto = renovacionAuto;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getTipoCuenta() {
        return tipoCuenta;
    }

    public void setTipoCuenta(String tipoCuenta) {
        this.tipoCuenta = tipoCuenta;
    }

    public Integer getTipoCuentaNum() {
        return tipoCuentaNum;
    }

    public void setTipoCuentaNum(Integer tipoCuentaNum) {
        this.tipoCuentaNum = tipoCuentaNum;
    }

    public Integer getValidComision() {
        return validComision;
    }

    public void setValidComision(Integer validComision) {
        this.validComision = validComision;
    }
}
