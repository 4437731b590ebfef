/*
 * Holds a reason's display text and its value as two strings, and lets Android pass it between
 * components as a Parcelable. writeToParcel writes text and then value, and the Parcel constructor
 * reads them back in that same order, so the two methods must change together.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/** *
 * Clase que contiene la información sobre un motivo de baja.
 */

public class MotivoBaja implements Parcelable {

    private String text;
    private String value;

    public MotivoBaja() {
        this.text = "";
        this.value = "";
    }

    /**
     * Reads the fields in the order writeToParcel writes them; swapping the two reads would put
     * the value into text.
     */
    public MotivoBaja(Parcel in) {
        this.text = in.readString();
        this.value = in.readString();
    }

    /**
     * Android calls this to rebuild instances from a Parcel, so the field must stay public, static
     * and named CREATOR.
     */
    public static final Creator<MotivoBaja> CREATOR = new Creator<MotivoBaja>() {
        @Override
        public MotivoBaja createFromParcel(Parcel in) {
            return new MotivoBaja(in);
        }

        @Override
        public MotivoBaja[] newArray(int size) {
            return new MotivoBaja[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.text);
        parcel.writeString(this.value);
    }

    @Override
    public String toString() {
        return "MotivosBaja{" +
                "text='" + text + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
