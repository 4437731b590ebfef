/*
 * A plain mutable holder for one autocomplete suggestion: the value and region text shown to the
 * user, plus category, type, URL, a flash flag and group, sector and own ids. Unlike the other
 * classes here it does not implement Parcelable, so it cannot go into an Intent or Bundle as it
 * is.
 */
package evraro.couk.evraro.classes;

/**
 * Sugerencia del autocompletado "qué".
 */
public class QueAutocomplete {
    private String category;
    private Integer id;
    private Integer id_grupo;
    private Integer id_sector;
    /**
     * An Integer flag, not a boolean; neither the setter nor the constructor limits it to 0 or 1.
     */
    private Integer isFlash;
    private String type;
    private String url;
    private String value;
    private String value_region;

    /**
     * Every field starts as an empty string or zero, so readers need no null checks unless a
     * setter later stores null.
     */
    public QueAutocomplete() {
        this.category = "";
        this.id = 0;
        this.id_grupo = 0;
        this.id_sector = 0;
        this.isFlash = 0;
        this.type = "";
        this.url = "";
        this.value = "";
        this.value_region = "";
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId_grupo() {
        return id_grupo;
    }

    public void setId_grupo(Integer id_grupo) {
        this.id_grupo = id_grupo;
    }

    public Integer getId_sector() {
        return id_sector;
    }

    public void setId_sector(Integer id_sector) {
        this.id_sector = id_sector;
    }

    public Integer getIsFlash() {
        return isFlash;
    }

    public void setIsFlash(Integer isFlash) {
        this.isFlash = isFlash;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
}
