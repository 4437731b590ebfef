/*
 * Holds one day's forecast as five strings (day, date, image, maximum and minimum) and makes it
 * Parcelable. Temperatures are kept as text, so their format and unit are whatever the setter
 * received.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Previsión meteorológica de un día.
 */
public class Weather implements Parcelable {
    private String dia;
    private String fecha;
    private String image;
    private String maxima;
    private String minima;

    public static final Creator<Weather> CREATOR = new Creator<Weather>() {
        @Override
        public Weather createFromParcel(Parcel in) {
            return new Weather(in);
        }

        @Override
        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };

    public Weather() {
        this.dia = "";
        this.fecha = "";
        this.image = "";
        this.maxima = "";
        this.minima = "";
    }

    /**
     * Reads the five strings in the same order writeToParcel writes them. Because every field is a
     * String, a wrong order would swap values rather than fail.
     */
    public Weather(Parcel in) {
        dia = in.readString();
        fecha = in.readString();
        image = in.readString();
        maxima = in.readString();
        minima = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so unlike the numeric model classes, no field here has to be
     * non-null before parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dia);
        dest.writeString(fecha);
        dest.writeString(image);
        dest.writeString(maxima);
        dest.writeString(minima);
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMaxima() {
        return maxima;
    }

    public void setMaxima(String maxima) {
        this.maxima = maxima;
    }

    public String getMinima() {
        return minima;
    }

    public void setMinima(String minima) {
        this.minima = minima;
    }
}
