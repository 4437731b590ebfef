/*
 * Plain holder for one autocomplete entry. It has seven strings (category, geoloc, value,
 * value_region, type, urlEmpresas, urlOfertas) and four Integer fields (id_poblacion,
 * id_provincia, id_region, total). Unlike the other holders in this package it is neither
 * Serializable nor Parcelable. The constructor sets strings to "" and numbers to 0, and the
 * getters and setters pass values through unchanged.
 */
package evraro.couk.evraro.classes;

public class DondeAutocomplete {

    /**
     * These fields have no access modifier, so classes in the same package can read and write them
     * directly without going through the setters.
     */
    String category;
    String geoloc;
    String value;
    String value_region;
    String type;
    String urlEmpresas;
    String urlOfertas;

    Integer id_poblacion;
    Integer id_provincia;
    Integer id_region;
    Integer total;


    public DondeAutocomplete()
    {
        // Empty strings instead of null let callers call equals or concatenate before any setter
        // has run.
        this.category = "";
        this.geoloc = "";
        this.value = "";
        this.value_region = "";
        this.type = "";
        this.urlEmpresas = "";
        this.urlOfertas = "";

        // Boxed zeros make the Integer getters return 0, not null, before any setter runs.
        this.id_poblacion = 0;
        this.id_provincia = 0;
        this.id_region    = 0;
        this.total        = 0;
    }

         /*     SETTERS Y GETTERS    */

    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public String getGeoloc() {
        return geoloc;
    }
    public void setGeoloc(String geoloc) {
        this.geoloc = geoloc;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getValue_region() {
        return value_region;
    }
    public void setValue_region(String value_region) {
        this.value_region = value_region;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getUrlEmpresas() {
        return urlEmpresas;
    }
    public void setUrlEmpresas(String urlEmpresas) {
        this.urlEmpresas = urlEmpresas;
    }
    public String getUrlOfertas() {
        return urlOfertas;
    }
    public void setUrlOfertas(String urlOfertas) {
        this.urlOfertas = urlOfertas;
    }
    public Integer getId_poblacion() {
        return id_poblacion;
    }
    public void setId_poblacion(Integer id_poblacion) {
        this.id_poblacion = id_poblacion;
    }
    public Integer getId_provincia() {
        return id_provincia;
    }
    public void setId_provincia(Integer id_provincia) {
        this.id_provincia = id_provincia;
    }
    public Integer getId_region() {
        return id_region;
    }
    public void setId_region(Integer id_region) {
        this.id_region = id_region;
    }
    public Integer getTotal() {
        return total;
    }
    /**
     * As with every setter here, the value is stored as given, null included.
     */
    public void setTotal(Integer total) {
        this.total = total;
    }
}
