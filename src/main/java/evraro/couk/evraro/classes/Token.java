/*
 * Holds a saved payment card entry and makes it Parcelable. The entry has an alias, an insert
 * date, a numeric id, a token string and a checked flag. The Boolean flag is not written as a
 * boolean but as an int, 1 or 0.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tarjeta guardada (token de pago).
 */
public class Token implements Parcelable {
    private String alias;
    private Boolean checked;
    private String fec_insert;
    private Integer idToken;
    private String token;

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };

    public Token() {
        this.alias = "";
        this.checked = false;
        this.fec_insert = "";
        this.idToken = 0;
        this.token = "";
    }

    /**
     * checked is restored as true only when the stored int is exactly 1, matching the 1 or 0 that
     * writeToParcel writes.
     */
    public Token(Parcel in) {
        alias = in.readString();
        checked = in.readInt() == 1;
        fec_insert = in.readString();
        idToken = in.readInt();
        token = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The ternary unboxes checked and writeInt unboxes idToken, so both must be non-null. The
     * default constructor sets them to false and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alias);
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(fec_insert);
        dest.writeInt(idToken);
        dest.writeString(token);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getFec_insert() {
        return fec_insert;
    }

    public void setFec_insert(String fec_insert) {
        this.fec_insert = fec_insert;
    }

    public Integer getIdToken() {
        return idToken;
    }

    public void setIdToken(Integer idToken) {
        this.idToken = idToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
