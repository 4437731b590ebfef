/*
 * Serializable value holder for one award record: Integer fields ano, bronce, idAward,
 * idProvincia, idSector, oro and plata, plus two description strings, descRegion and descSector.
 * The no-argument constructor gives every number 0 and every string "", so getters return non-null
 * values until a setter stores null. toString prints all nine fields for logging.
 */
package evraro.couk.evraro.classes;

import java.io.Serializable;

public class Award implements Serializable {

    private Integer ano;
    private Integer bronce;
    private Integer idAward;
    private Integer idProvincia;
    private Integer idSector;
    private Integer oro;
    private Integer plata;
    private String descRegion;
    private String descSector;



    /**
     * Inicializamos todas las variables
     */
    public Award() {
        // Defaults are boxed zeros, so callers can unbox them without a null check.
        this.ano = 0;
        this.bronce = 0;
        this.idAward = 0;
        this.idProvincia = 0;
        this.idSector = 0;
        this.oro = 0;
        this.plata = 0;
        descRegion = "";
        descSector = "";
    }



    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an empty description prints as
        // descRegion='' and a null one as descRegion='null'.
        return "Award{" +
                "ano=" + ano +
                ", bronce=" + bronce +
                ", idAward=" + idAward +
                ", idProvincia=" + idProvincia +
                ", idSector=" + idSector +
                ", oro=" + oro +
                ", plata=" + plata +
                ", descRegion='" + descRegion + '\'' +
                ", descSector='" + descSector + '\'' +
                '}';
    }

 /*              SETTERS Y GETTERS               */


    public Integer getAno() {
        return ano;
    }
    /**
     * Setters store the value as given, including null, with no range check.
     */
    public void setAno(Integer ano) {
        this.ano = ano;
    }
    public Integer getBronce() {
        return bronce;
    }
    public void setBronce(Integer bronce) {
        this.bronce = bronce;
    }
    public Integer getIdAward() {
        return idAward;
    }
    public void setIdAward(Integer idAward) {
        this.idAward = idAward;
    }
    public Integer getIdProvincia() {
        return idProvincia;
    }
    public void setIdProvincia(Integer idProvincia) {
        this.idProvincia = idProvincia;
    }
    public Integer getIdSector() {
        return idSector;
    }
    public void setIdSector(Integer idSector) {
        this.idSector = idSector;
    }
    public Integer getOro() {
        return oro;
    }
    public void setOro(Integer oro) {
        this.oro = oro;
    }
    public Integer getPlata() {
        return plata;
    }
    public void setPlata(Integer plata) {
        this.plata = plata;
    }
    public String getDescRegion() {
        return descRegion;
    }
    public void setDescRegion(String descRegion) {
        this.descRegion = descRegion;
    }
    public String getDescSector() {
        return descSector;
    }
    public void setDescSector(String descSector) {
        this.descSector = descSector;
    }

}
