/*
 * Holds a user's profile and login fields, including a password and its confirmation, and makes
 * them Parcelable so the whole record can be passed between Android components. CREATOR and the
 * Parcel constructor rebuild it from the same nine-field sequence that writeToParcel emits: two
 * ints, then seven strings.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Datos de un usuario.
 */
public class Usuario implements Parcelable {
    private Integer genero;
    private Integer idUser;
    private String mail;
    private String nombre;
    private String password;
    private String passwordConfirm;
    private String poblacion;
    private String provincia;
    private String telefono;

    public static final Creator<Usuario> CREATOR = new Creator<Usuario>() {
        @Override
        public Usuario createFromParcel(Parcel in) {
            return new Usuario(in);
        }

        @Override
        public Usuario[] newArray(int size) {
            return new Usuario[size];
        }
    };

    /**
     * Defaults are zero for genero and idUser and empty strings elsewhere. This class never
     * compares password with passwordConfirm.
     */
    public Usuario() {
        this.genero = 0;
        this.idUser = 0;
        this.mail = "";
        this.nombre = "";
        this.password = "";
        this.passwordConfirm = "";
        this.poblacion = "";
        this.provincia = "";
        this.telefono = "";
    }

    /**
     * Must read in the order writeToParcel writes. The password fields sit in the middle, so
     * moving them also shifts poblacion, provincia and telefono.
     */
    public Usuario(Parcel in) {
        genero = in.readInt();
        idUser = in.readInt();
        mail = in.readString();
        nombre = in.readString();
        password = in.readString();
        passwordConfirm = in.readString();
        poblacion = in.readString();
        provincia = in.readString();
        telefono = in.readString();
    }

    /**
     * Returns zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * genero and idUser are unboxed by writeInt and must be non-null. The password strings are
     * written into the parcel exactly as held, with no transformation.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(genero);
        dest.writeInt(idUser);
        dest.writeString(mail);
        dest.writeString(nombre);
        dest.writeString(password);
        dest.writeString(passwordConfirm);
        dest.writeString(poblacion);
        dest.writeString(provincia);
        dest.writeString(telefono);
    }

    public Integer getGenero() {
        return genero;
    }

    public void setGenero(Integer genero) {
        this.genero = genero;
    }

    public Integer getIdUser() {
        return idUser;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }
}
