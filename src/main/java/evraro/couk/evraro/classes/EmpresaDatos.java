/*
 * Holds one company's access and contact data as a mutable bean that Android can copy between
 * components through a Parcel. The no-argument constructor fills each of the eleven fields with an
 * empty string or zero. The Parcel constructor rebuilds an instance from the exact sequence that
 * writeToParcel emits, and CREATOR hands that constructor to the framework. Getters and setters
 * store and return values as given, with no checks.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Datos de acceso y contacto de una empresa.
 */
public class EmpresaDatos implements Parcelable {
    private String fax;
    /**
     * Boxed Integer, so a setter can store null, but writeToParcel unboxes it for writeInt and
     * would then throw NullPointerException; it must be non-null whenever the object is parceled.
     */
    private Integer idEmpresa;
    private String login;
    private String mail;
    private String nombre;
    private String numero_licencia;
    private String password;
    private String personaContacto;
    private String telefono;
    private String telefono_movil;
    private String web;

    /**
     * The framework reads this static field to rebuild instances from a Parcel and to allocate
     * typed arrays of them.
     */
    public static final Creator<EmpresaDatos> CREATOR = new Creator<EmpresaDatos>() {
        @Override
        public EmpresaDatos createFromParcel(Parcel in) {
            return new EmpresaDatos(in);
        }

        @Override
        public EmpresaDatos[] newArray(int size) {
            return new EmpresaDatos[size];
        }
    };

    /**
     * Uses empty strings and a zero id rather than nulls, so a fresh instance can be parceled at
     * once without unboxing a null id.
     */
    public EmpresaDatos() {
        this.fax = "";
        this.idEmpresa = 0;
        this.login = "";
        this.mail = "";
        this.nombre = "";
        this.numero_licencia = "";
        this.password = "";
        this.personaContacto = "";
        this.telefono = "";
        this.telefono_movil = "";
        this.web = "";
    }

    /**
     * Reads in the same order writeToParcel writes: fax, then the id as an int, then the nine
     * remaining strings. The Parcel holds no field names, so reordering one method without the
     * other shifts every later value into the wrong field.
     */
    public EmpresaDatos(Parcel in) {
        fax = in.readString();
        idEmpresa = in.readInt();
        login = in.readString();
        mail = in.readString();
        nombre = in.readString();
        numero_licencia = in.readString();
        password = in.readString();
        personaContacto = in.readString();
        telefono = in.readString();
        telefono_movil = in.readString();
        web = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. Each string is written as it is, and a null string comes back
     * as null from readString in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fax);
        dest.writeInt(idEmpresa);
        dest.writeString(login);
        dest.writeString(mail);
        dest.writeString(nombre);
        dest.writeString(numero_licencia);
        dest.writeString(password);
        dest.writeString(personaContacto);
        dest.writeString(telefono);
        dest.writeString(telefono_movil);
        dest.writeString(web);
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNumero_licencia() {
        return numero_licencia;
    }

    public void setNumero_licencia(String numero_licencia) {
        this.numero_licencia = numero_licencia;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPersonaContacto() {
        return personaContacto;
    }

    public void setPersonaContacto(String personaContacto) {
        this.personaContacto = personaContacto;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getTelefono_movil() {
        return telefono_movil;
    }

    public void setTelefono_movil(String telefono_movil) {
        this.telefono_movil = telefono_movil;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }
}
