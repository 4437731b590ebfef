/*
 * Holds a full set of search filters as one mutable value that Android can pass between components
 * as a Parcelable. The no-argument constructor gives every filter a neutral starting value, and
 * callers then change filters through setters. writeToParcel and the Parcel constructor flatten
 * and rebuild the object field by field in one shared order. Two setters also change the shared
 * diaesp field: setting colegios or ninos to 1 overwrites diaesp, so whichever of those calls runs
 * last decides its value.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Find implements Parcelable {

    private Integer idSector;
    private Integer idGrupo;
    private Integer idRegion;
    private Integer idProvincia;
    private Integer idPoblacion;
    private Integer lastMinute;
    private Integer alojamiento;
    private Integer comidas;
    private Integer transporte;
    private Integer grupos;
    private Integer multiaventura;
    private Integer colegios;
    private Integer ninos;
    private Integer orderBy;
    /**
     * Starts at 1 in the no-argument constructor, unlike the other integer filters, which start at
     * 0.
     */
    private Integer is_app;
    private Integer buscMinPre;
    private Integer buscMaxPre;
    private Integer radio;
    private String txtStrSearch;
    private String txtStrLoc;
    /**
     * Starts as "EMP" in the no-argument constructor, while the other strings start empty.
     */
    private String type;
    private Double idLt;
    private Double idLg;
    private String typeRecientes;
    /**
     * Written directly by setDiaesp, and also overwritten with 8 by setColegios(1) and with 7 by
     * setNinos(1).
     */
    private Integer diaesp;
    private Integer isFlash;

    /**
     * Gives every field a non-null value: numbers are 0 or 0.0 and strings are empty, except
     * is_app = 1 and type = "EMP". writeToParcel unboxes every Integer and Double, so a freshly
     * built Find can be parceled without further setup.
     */
    public Find (){
        this.idSector=0;
        this.idGrupo=0;
        this.idRegion=0;
        this.idProvincia=0;
        this.idPoblacion=0;
        this.lastMinute=0;
        this.alojamiento=0;
        this.comidas=0;
        this.transporte=0;
        this.grupos=0;
        this.multiaventura=0;
        this.colegios=0;
        this.ninos=0;
        this.orderBy=0;
        this.is_app=1;
        this.buscMinPre=0;
        this.buscMaxPre=0;
        this.radio=0;
        this.txtStrSearch="";
        this.txtStrLoc="";
        this.type="EMP";
        this.idLt=0.0;
        this.idLg=0.0;
        this.typeRecientes="";
        this.diaesp=0;
        this.isFlash=0;
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them: 18 ints (idSector through
     * radio), three strings, the two doubles, typeRecientes, then diaesp and isFlash. Reordering a
     * field here without the same change there shifts every later read. Fields are assigned
     * directly rather than through setters, so the stored diaesp comes back as written and the
     * setColegios and setNinos side effects are not replayed.
     */
    public Find(Parcel in) {
        this.idSector = in.readInt();
        this.idGrupo = in.readInt();
        this.idRegion=in.readInt();
        this.idProvincia=in.readInt();
        this.idPoblacion=in.readInt();
        this.lastMinute=in.readInt();
        this.alojamiento=in.readInt();
        this.comidas=in.readInt();
        this.transporte=in.readInt();
        this.grupos=in.readInt();
        this.multiaventura=in.readInt();
        this.colegios=in.readInt();
        this.ninos=in.readInt();
        this.orderBy=in.readInt();
        this.is_app=in.readInt();
        this.buscMinPre=in.readInt();
        this.buscMaxPre=in.readInt();
        this.radio=in.readInt();
        this.txtStrSearch=in.readString();
        this.txtStrLoc=in.readString();
        this.type=in.readString();
        this.idLt=in.readDouble();
        this.idLg=in.readDouble();
        this.typeRecientes=in.readString();
        this.diaesp=in.readInt();
        this.isFlash=in.readInt();
    }

    /**
     * Writes fields in the fixed order the Parcel constructor reads them. writeInt and writeDouble
     * take primitives, so every Integer and Double field must be non-null when this runs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idSector);
        dest.writeInt(this.idGrupo);
        dest.writeInt(this.idRegion);
        dest.writeInt(this.idProvincia);
        dest.writeInt(this.idPoblacion);
        dest.writeInt(this.lastMinute);
        dest.writeInt(this.alojamiento);
        dest.writeInt(this.comidas);
        dest.writeInt(this.transporte);
        dest.writeInt(this.grupos);
        dest.writeInt(this.multiaventura);
        dest.writeInt(this.colegios);
        dest.writeInt(this.ninos);
        dest.writeInt(this.orderBy);
        dest.writeInt(this.is_app);
        dest.writeInt(this.buscMinPre);
        dest.writeInt(this.buscMaxPre);
        dest.writeInt(this.radio);
        dest.writeString(this.txtStrSearch);
        dest.writeString(this.txtStrLoc);
        dest.writeString(this.type);
        dest.writeDouble(this.idLt);
        dest.writeDouble(this.idLg);
        dest.writeString(this.typeRecientes);
        dest.writeInt(this.diaesp);
        dest.writeInt(this.isFlash);
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild Find objects.
     * createFromParcel delegates to the Parcel constructor, and newArray allocates a typed array
     * for the framework.
     */
    public static final Parcelable.Creator<Find> CREATOR
            = new Parcelable.Creator<Find>() {
        public Find createFromParcel(Parcel in) {
            return new Find(in);
        }

        public Find[] newArray(int size) {
            return new Find[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor, which is the only special content this
     * bitmask reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here differs from the parcel layout and has no effect on serialization.
     */
    @Override
    public String toString() {
        return "Find{" +
                "idSector=" + idSector +
                ", idGrupo=" + idGrupo +
                ", idRegion=" + idRegion +
                ", idProvincia=" + idProvincia +
                ", idPoblacion=" + idPoblacion +
                ", lastMinute=" + lastMinute +
                ", alojamiento=" + alojamiento +
                ", comidas=" + comidas +
                ", transporte=" + transporte +
                ", grupos=" + grupos +
                ", multiaventura=" + multiaventura +
                ", colegios=" + colegios +
                ", ninos=" + ninos +
                ", orderBy=" + orderBy +
                ", is_app=" + is_app +
                ", buscMinPre=" + buscMinPre +
                ", buscMaxPre=" + buscMaxPre +
                ", radio=" + radio +
                ", diaesp=" + diaesp +
                ", isFlash=" + isFlash +
                ", txtStrSearch='" + txtStrSearch + '\'' +
                ", txtStrLoc='" + txtStrLoc + '\'' +
                ", type='" + type + '\'' +
                ", typeRecientes='" + typeRecientes + '\'' +
                ", idLt=" + idLt +
                ", idLg=" + idLg +
                '}';
    }

    public Integer getIdSector() {
        return idSector;
    }

    public void setIdSector(Integer idSector) {
        this.idSector = idSector;
    }

    public Integer getIdGrupo() {
        return idGrupo;
    }

    public void setIdGrupo(Integer idGrupo) {
        this.idGrupo = idGrupo;
    }

    public Integer getIdRegion() {
        return idRegion;
    }

    public void setIdRegion(Integer idRegion) {
        this.idRegion = idRegion;
    }

    public Integer getIdProvincia() {
        return idProvincia;
    }

    public void setIdProvincia(Integer idProvincia) {
        this.idProvincia = idProvincia;
    }

    public Integer getIdPoblacion() {
        return idPoblacion;
    }

    public void setIdPoblacion(Integer idPoblacion) {
        this.idPoblacion = idPoblacion;
    }

    public Integer getLastMinute() {
        return lastMinute;
    }

    public void setLastMinute(Integer lastMinute) {
        this.lastMinute = lastMinute;
    }

    public Integer getAlojamiento() {
        return alojamiento;
    }

    public void setAlojamiento(Integer alojamiento) {
        this.alojamiento = alojamiento;
    }

    public Integer getComidas() {
        return comidas;
    }

    public void setComidas(Integer comidas) {
        this.comidas = comidas;
    }

    public Integer getTransporte() {
        return transporte;
    }

    public void setTransporte(Integer transporte) {
        this.transporte = transporte;
    }

    public Integer getGrupos() {
        return grupos;
    }

    public void setGrupos(Integer grupos) {
        this.grupos = grupos;
    }

    public Integer getMultiaventura() {
        return multiaventura;
    }

    public void setMultiaventura(Integer multiaventura) {
        this.multiaventura = multiaventura;
    }

    public Integer getColegios() {
        return colegios;
    }

    /**
     * Besides storing colegios, sets diaesp to 8 when the new value is exactly 1. Any other value,
     * including 0 or null, leaves diaesp as it was, so setting colegios back to 0 does not undo
     * the earlier change. Example: setColegios(1) then setNinos(1) ends with diaesp 7, while the
     * reverse order ends with 8.
     */
    public void setColegios(Integer colegios) {
        this.colegios = colegios;
        // The null check runs first, so a null argument is stored without being unboxed.
        if(colegios!=null && colegios==1){
            setDiaesp(8);
        }
    }

    public Integer getNinos() {
        return ninos;
    }

    /**
     * Stores ninos and, when it equals 1, sets diaesp to 7, replacing any 8 set earlier by
     * setColegios. Other values leave diaesp untouched.
     */
    public void setNinos(Integer ninos) {
        this.ninos = ninos;
        if(ninos==1){
            setDiaesp(7);
        }
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getIs_app() {
        return is_app;
    }

    public void setIs_app(Integer is_app) {
        this.is_app = is_app;
    }

    public Integer getBuscMinPre() {
        return buscMinPre;
    }

    public void setBuscMinPre(Integer buscMinPre) {
        this.buscMinPre = buscMinPre;
    }

    public Integer getBuscMaxPre() {
        return buscMaxPre;
    }

    public void setBuscMaxPre(Integer buscMaxPre) {
        this.buscMaxPre = buscMaxPre;
    }

    public Integer getRadio() {
        return radio;
    }

    public void setRadio(Integer radio) {
        this.radio = radio;
    }

    public String getTxtStrSearch() {
        return txtStrSearch;
    }

    public void setTxtStrSearch(String txtStrSearch) {
        this.txtStrSearch = txtStrSearch;
    }

    public String getTxtStrLoc() {
        return txtStrLoc;
    }

    public void setTxtStrLoc(String txtStrLoc) {
        this.txtStrLoc = txtStrLoc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getIdLt() {
        return idLt;
    }

    public void setIdLt(Double idLt) {
        this.idLt = idLt;
    }

    public Double getIdLg() {
        return idLg;
    }

    public void setIdLg(Double idLg) {
        this.idLg = idLg;
    }

    public String getTypeRecientes() {
        return typeRecientes;
    }

    public void setTypeRecientes(String typeRecientes) {
        this.typeRecientes = typeRecientes;
    }

    public Integer getDiaesp() {
        return diaesp;
    }

    /**
     * setColegios and setNinos make their diaesp change through this setter, so any logic added
     * here also runs for them.
     */
    public void setDiaesp(Integer diaesp) {
        this.diaesp = diaesp;
    }

    public Integer getIsFlash() {
        return isFlash;
    }

    public void setIsFlash(Integer isFlash) {
        this.isFlash = isFlash;
    }
}
