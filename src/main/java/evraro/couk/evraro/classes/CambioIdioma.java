package evraro.couk.evraro.classes;

/**
 * Ficha (oferta "pre" o empresa "emp") que se vuelve a abrir tras cambiar de idioma.
 */
public class CambioIdioma {
    private Integer id;
    private String tipo;

    /**
     * Starts with id 0 and an empty type; nothing in this class changes them.
     */
    public CambioIdioma() {
        this.id = 0;
        this.tipo = "";
    }

    public Integer getId() {
        return id;
    }

    public String getTipo() {
        return tipo;
    }
}
