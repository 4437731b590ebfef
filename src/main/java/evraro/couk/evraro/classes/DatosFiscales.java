/*
 * Parcelable holder for fiscal and bank data. It has four numeric fields (control, cuenta as a
 * Long, entidad, oficina) and seven strings (cif, codPostal, direccion, iban, poblacion,
 * razonSocial, provincia). writeToParcel and the Parcel constructor move these eleven values in
 * one fixed order, numbers first and then strings, and CREATOR uses that constructor to rebuild an
 * instance. The no-argument constructor sets numbers to 0 and strings to "", and toString lists
 * every field for logging.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class DatosFiscales implements Parcelable{

    private Integer control;
    private Long cuenta;
    private Integer entidad;
    private Integer oficina;
    private String cif;
    private String codPostal;
    private String direccion;
    private String iban;
    private String poblacion;
    private String razonSocial;
    private String provincia;

    // -----------------------------------------------------------------------------------------------------------------
    //
    // Métodos requeridos para implementar Parcelable
    //
    // -----------------------------------------------------------------------------------------------------------------

    public static final Creator<DatosFiscales> CREATOR = new Creator<DatosFiscales>() {
        @Override
        public DatosFiscales createFromParcel(Parcel in) {
            // Called by Android when the object is read back out of a Parcel or Bundle.
            return new DatosFiscales(in);
        }

        @Override
        public DatosFiscales[] newArray(int size) {
            return new DatosFiscales[size];
        }
    };


    //
    // Constructor de la clase
    //
    public DatosFiscales(Parcel in) {
        // The read sequence int, long, int, int, then seven strings must mirror writeToParcel one
        // for one; a shift by one slot would misread every later value.
        control = in.readInt();
        // cuenta is a Long and is read with readLong as eight bytes, unlike the int fields around
        // it.
        cuenta = in.readLong();
        entidad = in.readInt();
        oficina = in.readInt();
        // Parcel string writes accept null, so a string field that was null comes back as null.
        cif = in.readString();
        codPostal = in.readString();
        direccion = in.readString();
        iban = in.readString();
        poblacion = in.readString();
        razonSocial = in.readString();
        provincia = in.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The numeric fields are unboxed when written, so control, cuenta, entidad and oficina
        // must not be null; the string fields may be.
        dest.writeInt( control );
        dest.writeLong( cuenta );
        dest.writeInt( entidad );
        dest.writeInt( oficina );
        dest.writeString( cif );
        dest.writeString( codPostal );
        dest.writeString( direccion );
        dest.writeString( iban );
        dest.writeString( poblacion );
        dest.writeString( razonSocial );
        dest.writeString( provincia );
    }
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }


    /**
     * Contructor de la clase
     */
    public DatosFiscales() {

        this.control = 0;
        // new Long(0) holds the same value as 0L.
        this.cuenta = new Long( 0 );
        this.entidad = 0;
        this.oficina = 0;
        this.cif = "";
        this.codPostal = "";
        this.direccion = "";
        this.iban = "";
        this.poblacion = "";
        this.razonSocial = "";
        this.provincia = "";
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are printed bare, for example
        // control=0, cif=''.
        return "DatosFiscales{" +
                "control=" + control +
                ", cuenta=" + cuenta +
                ", entidad=" + entidad +
                ", oficina=" + oficina +
                ", cif='" + cif + '\'' +
                ", codPostal='" + codPostal + '\'' +
                ", direccion='" + direccion + '\'' +
                ", iban='" + iban + '\'' +
                ", poblacion='" + poblacion + '\'' +
                ", razonSocial='" + razonSocial + '\'' +
                ", provincia='" + provincia + '\'' +
                '}';
    }

    /*                  SETTERS Y GETTERS            */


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
     * Setters store null as given; for the numeric fields such a value cannot be parcelled.
     */
    public void setCuenta(Long cuenta) {
        this.cuenta = cuenta;
    }
    public Integer getEntidad() {
        return entidad;
    }
    public void setEntidad(Integer entidad) {
        this.entidad = entidad;
    }
    public Integer getOficina() {
        return oficina;
    }
    public void setOficina(Integer oficina) {
        this.oficina = oficina;
    }
    public String getCif() {
        return cif;
    }
    public void setCif(String cif) {
        this.cif = cif;
    }
    public String getCodPostal() {
        return codPostal;
    }
    public void setCodPostal(String codPostal) {
        this.codPostal = codPostal;
    }
    public String getDireccion() {
        return direccion;
    }
    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }
    public String getIban() {
        return iban;
    }
    public void setIban(String iban) {
        this.iban = iban;
    }
    public String getPoblacion() {
        return poblacion;
    }
    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }
    public String getRazonSocial() {
        return razonSocial;
    }
    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }
    public String getProvincia() {
        return provincia;
    }
    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }
}
