/*
 * Holds a small summary of a recently viewed item: a type string, a numeric id, a name, an
 * activity, a province and a photo string. Unlike the other model classes here it does not
 * implement Parcelable, so it carries only a no-argument constructor, getters and setters.
 */
package evraro.couk.evraro.classes;

/**
 * Empresa u oferta vista recientemente (se guarda con Gson en la preferencia "visto").
 */
public class VistoRecientemente {
    private String type;
    private Integer id;
    private String nombre;
    private String actividad;
    private String provincia;
    private String foto;

    /**
     * Starts with empty strings and id 0, so a new entry has no null field until a setter assigns
     * one.
     */
    public VistoRecientemente() {
        this.type = "";
        this.id = 0;
        this.nombre = "";
        this.actividad = "";
        this.provincia = "";
        this.foto = "";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getActividad() {
        return actividad;
    }

    public void setActividad(String actividad) {
        this.actividad = actividad;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }
}
