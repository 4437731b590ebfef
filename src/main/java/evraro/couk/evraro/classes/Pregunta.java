/*
 * Holds one question record's ids and texts and carries it between Android components through a
 * Parcel. writeToParcel writes three ints and then five strings, and the Parcel constructor,
 * called by CREATOR, reads them back in that same order. The no-argument constructor sets every
 * field to 0 or "", so a new object has no nulls.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Pregunta implements Parcelable {

    /**
     * writeInt unboxes these fields, so any of them set to null makes writeToParcel throw a
     * NullPointerException.
     */
    private Integer idPregunta,idPrecio,internacional;
    private String pregunta,tituloPrecio,nombrePregunta,fecha,estado;

    public Pregunta() {

        idPregunta=idPrecio=internacional=0;
        pregunta=tituloPrecio=nombrePregunta=
        fecha=estado="";

    }

    /**
     * The read order must match writeToParcel exactly: idPregunta, idPrecio and internacional,
     * then the five strings. Swapping two reads silently exchanges their values.
     */
    public Pregunta(Parcel in) {

        idPregunta=in.readInt();
        idPrecio=in.readInt();
        internacional=in.readInt();
        pregunta=in.readString();
        tituloPrecio=in.readString();
        nombrePregunta=in.readString();
        fecha=in.readString();
        estado=in.readString();

    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray returns an array of the
     * requested size filled with nulls.
     */
    public static final Creator<Pregunta> CREATOR = new Creator<Pregunta>() {
        @Override
        public Pregunta createFromParcel(Parcel in) {
            return new Pregunta(in);
        }

        @Override
        public Pregunta[] newArray(int size) {
            return new Pregunta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, and describeContents returns 0 because no field is a file
     * descriptor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idPregunta);
        dest.writeInt(idPrecio);
        dest.writeInt(internacional);
        // A null string is accepted here and comes back as null, not "".
        dest.writeString(pregunta);
        dest.writeString(tituloPrecio);
        dest.writeString(nombrePregunta);
        dest.writeString(fecha);
        dest.writeString(estado);
    }

    @Override
    public String toString() {
        // Strings are shown in single quotes, so an empty field prints as '' and a null one as
        // 'null'.
        return "Pregunta{" +
                "idPregunta=" + idPregunta +
                ", idPrecio=" + idPrecio +
                ", internacional=" + internacional +
                ", pregunta='" + pregunta + '\'' +
                ", tituloPrecio='" + tituloPrecio + '\'' +
                ", nombrePregunta='" + nombrePregunta + '\'' +
                ", fecha='" + fecha + '\'' +
                ", estado='" + estado + '\'' +
                '}';
    }

    public Integer getIdPregunta() {
        return idPregunta;
    }

    public void setIdPregunta(Integer idPregunta) {
        this.idPregunta = idPregunta;
    }

    public Integer getIdPrecio() {
        return idPrecio;
    }

    /**
     * Accepts null, but a null stored here makes the next writeToParcel call throw.
     */
    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public Integer getInternacional() {
        return internacional;
    }

    public void setInternacional(Integer internacional) {
        this.internacional = internacional;
    }

    public String getPregunta() {
        return pregunta;
    }

    public void setPregunta(String pregunta) {
        this.pregunta = pregunta;
    }

    public String getTituloPrecio() {
        return tituloPrecio;
    }

    public void setTituloPrecio(String tituloPrecio) {
        this.tituloPrecio = tituloPrecio;
    }

    public String getNombrePregunta() {
        return nombrePregunta;
    }

    public void setNombrePregunta(String nombrePregunta) {
        this.nombrePregunta = nombrePregunta;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
