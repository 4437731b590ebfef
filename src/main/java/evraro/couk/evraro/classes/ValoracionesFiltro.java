/*
 * Holds, for each of the ratings 0, 2, 4, 6, 8 and 10, a count of opinions and a separate integer
 * percentage, and makes the twelve values Parcelable. The class only stores what it is given: it
 * never computes a percentage from the counts or checks that they add up. Any consistency between
 * the two groups depends on the values passed to the setters. All twelve fields travel as ints,
 * first the six percentages, then the six counts.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Número y porcentaje de opiniones por valoración.
 */
public class ValoracionesFiltro implements Parcelable {
    /**
     * One percentage slot per rating, in steps of two from 0 to 10. Because they are ints, a
     * fraction must be rounded or truncated before it is set: 1 opinion out of 3 is 33.33 percent,
     * which can be stored as 33 but not as 33.33.
     */
    private Integer porcentajeValoracion0;
    private Integer porcentajeValoracion2;
    private Integer porcentajeValoracion4;
    private Integer porcentajeValoracion6;
    private Integer porcentajeValoracion8;
    private Integer porcentajeValoracion10;
    /**
     * Count slots for the same six ratings. A rating other than these six values, such as 3 or 7,
     * has no field here.
     */
    private Integer valoracion0;
    private Integer valoracion2;
    private Integer valoracion4;
    private Integer valoracion6;
    private Integer valoracion8;
    private Integer valoracion10;

    public static final Creator<ValoracionesFiltro> CREATOR = new Creator<ValoracionesFiltro>() {
        @Override
        public ValoracionesFiltro createFromParcel(Parcel in) {
            return new ValoracionesFiltro(in);
        }

        @Override
        public ValoracionesFiltro[] newArray(int size) {
            return new ValoracionesFiltro[size];
        }
    };

    /**
     * All counts and percentages start at zero and none is null, so writeToParcel can unbox them
     * without a setter being called first.
     */
    public ValoracionesFiltro() {
        this.porcentajeValoracion0 = 0;
        this.porcentajeValoracion2 = 0;
        this.porcentajeValoracion4 = 0;
        this.porcentajeValoracion6 = 0;
        this.porcentajeValoracion8 = 0;
        this.porcentajeValoracion10 = 0;
        this.valoracion0 = 0;
        this.valoracion2 = 0;
        this.valoracion4 = 0;
        this.valoracion6 = 0;
        this.valoracion8 = 0;
        this.valoracion10 = 0;
    }

    /**
     * Reads the six percentages from 0 to 10, then the six counts in the same order. Because all
     * twelve are ints, swapping two reads would not fail; it would silently exchange the values.
     */
    public ValoracionesFiltro(Parcel in) {
        porcentajeValoracion0 = in.readInt();
        porcentajeValoracion2 = in.readInt();
        porcentajeValoracion4 = in.readInt();
        porcentajeValoracion6 = in.readInt();
        porcentajeValoracion8 = in.readInt();
        porcentajeValoracion10 = in.readInt();
        valoracion0 = in.readInt();
        valoracion2 = in.readInt();
        valoracion4 = in.readInt();
        valoracion6 = in.readInt();
        valoracion8 = in.readInt();
        valoracion10 = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the parcel layout read back by the Parcel constructor. Each Integer
     * is unboxed, so every field must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(porcentajeValoracion0);
        dest.writeInt(porcentajeValoracion2);
        dest.writeInt(porcentajeValoracion4);
        dest.writeInt(porcentajeValoracion6);
        dest.writeInt(porcentajeValoracion8);
        dest.writeInt(porcentajeValoracion10);
        dest.writeInt(valoracion0);
        dest.writeInt(valoracion2);
        dest.writeInt(valoracion4);
        dest.writeInt(valoracion6);
        dest.writeInt(valoracion8);
        dest.writeInt(valoracion10);
    }

    public Integer getPorcentajeValoracion0() {
        return porcentajeValoracion0;
    }

    public void setPorcentajeValoracion0(Integer porcentajeValoracion0) {
        this.porcentajeValoracion0 = porcentajeValoracion0;
    }

    public Integer getPorcentajeValoracion2() {
        return porcentajeValoracion2;
    }

    public void setPorcentajeValoracion2(Integer porcentajeValoracion2) {
        this.porcentajeValoracion2 = porcentajeValoracion2;
    }

    public Integer getPorcentajeValoracion4() {
        return porcentajeValoracion4;
    }

    public void setPorcentajeValoracion4(Integer porcentajeValoracion4) {
        this.porcentajeValoracion4 = porcentajeValoracion4;
    }

    public Integer getPorcentajeValoracion6() {
        return porcentajeValoracion6;
    }

    public void setPorcentajeValoracion6(Integer porcentajeValoracion6) {
        this.porcentajeValoracion6 = porcentajeValoracion6;
    }

    public Integer getPorcentajeValoracion8() {
        return porcentajeValoracion8;
    }

    public void setPorcentajeValoracion8(Integer porcentajeValoracion8) {
        this.porcentajeValoracion8 = porcentajeValoracion8;
    }

    public Integer getPorcentajeValoracion10() {
        return porcentajeValoracion10;
    }

    public void setPorcentajeValoracion10(Integer porcentajeValoracion10) {
        this.porcentajeValoracion10 = porcentajeValoracion10;
    }

    public Integer getValoracion0() {
        return valoracion0;
    }

    public void setValoracion0(Integer valoracion0) {
        this.valoracion0 = valoracion0;
    }

    public Integer getValoracion2() {
        return valoracion2;
    }

    public void setValoracion2(Integer valoracion2) {
        this.valoracion2 = valoracion2;
    }

    public Integer getValoracion4() {
        return valoracion4;
    }

    public void setValoracion4(Integer valoracion4) {
        this.valoracion4 = valoracion4;
    }

    public Integer getValoracion6() {
        return valoracion6;
    }

    public void setValoracion6(Integer valoracion6) {
        this.valoracion6 = valoracion6;
    }

    public Integer getValoracion8() {
        return valoracion8;
    }

    public void setValoracion8(Integer valoracion8) {
        this.valoracion8 = valoracion8;
    }

    public Integer getValoracion10() {
        return valoracion10;
    }

    public void setValoracion10(Integer valoracion10) {
        this.valoracion10 = valoracion10;
    }
}
