/*
 * Holds twelve Integer search options, covering flags, a sort choice, a price range and a total,
 * as plain mutable fields with getters and setters. It is not Parcelable, so it is passed only by
 * reference. The constructor sets all twelve fields to 0, which is the only initialisation; no
 * setter checks its value.
 */
package evraro.couk.evraro.classes;

public class Filters {
    private Integer lastMinute;
    private Integer alojamiento;
    private Integer comidas;
    private Integer transporte;
    private Integer grupos;
    private Integer multiaventura;
    private Integer colegios;
    private Integer ninos;
    private Integer orderBy;
    private Integer buscMinPre;
    private Integer buscMaxPre;
    private Integer total;

    /**
     * Three chained assignments of four fields each cover all twelve fields, so no getter returns
     * null on a fresh object.
     */
    public Filters() {
        this.lastMinute = this.alojamiento = this.comidas = this.transporte = 0;
        this.grupos = this.multiaventura = this.colegios = this.ninos = 0;
        this.orderBy = this.buscMinPre = this.buscMaxPre = this.total = 0;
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

    public void setColegios(Integer colegios) {
        this.colegios = colegios;
    }

    public Integer getNinos() {
        return ninos;
    }

    public void setNinos(Integer ninos) {
        this.ninos = ninos;
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getBuscMinPre() {
        return buscMinPre;
    }

    /**
     * Nothing here checks that the minimum stays at or below buscMaxPre; both are stored as given.
     */
    public void setBuscMinPre(Integer buscMinPre) {
        this.buscMinPre = buscMinPre;
    }

    public Integer getBuscMaxPre() {
        return buscMaxPre;
    }

    public void setBuscMaxPre(Integer buscMaxPre) {
        this.buscMaxPre = buscMaxPre;
    }

    /**
     * Stored like the other fields; nothing here derives it from the filter values.
     */
    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
