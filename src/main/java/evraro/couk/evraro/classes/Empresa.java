/*
 * Holds one record of ids, counts, descriptive text, image and video lists, map coordinates and a
 * date, as mutable fields with getters and setters, and flattens it into an Android Parcel so it
 * can be passed between components and rebuilt on the other side. writeToParcel writes the fields
 * in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in
 * exactly that sequence, so the two must always change together. The no-argument constructor gives
 * every field except the parsed date a zero, empty string or empty array, which keeps the boxed
 * fields non-null for parceling. setFechaUltimaCompra is the one setter with logic: it keeps the
 * text date and a parsed Calendar side by side.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class Empresa implements Parcelable {
    /**
     * Parceled as an int (1 or 0), not as a boolean; it is set on its own and is not derived from
     * videos or numVideos.
     */
    private boolean hasVideo;
    /**
     * Parsed form of fechaUltimaCompra, filled by setFechaUltimaCompra; the no-argument
     * constructor leaves it null.
     */
    private Calendar dateFechaUltimaCompra;
    private Integer cliente;
    private Integer idEmpresa;
    private Integer idMadre;
    private Integer idPoblacion;
    private Integer idProvincia;
    private Integer idSector;
    private Integer numOpiniones;
    private Integer numVentas;
    private Integer precioActividad;
    private Integer valoracion;
    private Integer tipoCuenta;
    private Integer numReservasVerificadas;
    private Integer numVideos;
    private Integer numImagenes;
    private Integer topSectorProvincia;
    private Integer turismoActivo;
    private Integer numPrecios;
    private Integer empMadre;
    private String descPoblacion;
    private String descProvincia;
    private String descSector;
    private String descripcion;
    private String fechaUltimaCompra;
    private String fotoPrincipal;
    private String nombre;
    private String textoValoracion;
    private String lastminute;
    private String comoLlegar;
    private String telefono;
    private String url;
    private String descGrupo;
    /**
     * Three parallel string lists; nothing here keeps their lengths equal to each other or to
     * numImagenes and numVideos.
     */
    private String[] imagenes;
    private String[] imagenesDesc;
    private String[] videos;
    private Double latitude;
    private Double longitude;

    /**
     * Android finds this public static field named CREATOR by reflection to rebuild instances, so
     * its name and type must stay as they are.
     */
    public static final Creator<Empresa> CREATOR = new Creator<Empresa>() {
        @Override
        public Empresa createFromParcel(Parcel in) {
            return new Empresa(in);
        }

        @Override
        public Empresa[] newArray(int size) {
            return new Empresa[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel writes: 17 ints, 13 strings, 3 string arrays, 2
     * doubles, the hasVideo flag, empMadre, then the Calendar. Any field added or moved must be
     * placed at the same position on both sides, or every later value is read from the wrong
     * offset.
     */
    protected Empresa(Parcel in) {
        cliente = in.readInt();
        idEmpresa = in.readInt();
        idMadre = in.readInt();
        idPoblacion = in.readInt();
        idProvincia = in.readInt();
        idSector = in.readInt();
        numOpiniones = in.readInt();
        numVentas = in.readInt();
        precioActividad = in.readInt();
        valoracion = in.readInt();
        tipoCuenta = in.readInt();
        numReservasVerificadas = in.readInt();
        numVideos = in.readInt();
        numImagenes = in.readInt();
        topSectorProvincia = in.readInt();
        turismoActivo = in.readInt();
        numPrecios = in.readInt();
        descPoblacion = in.readString();
        descProvincia = in.readString();
        descSector = in.readString();
        descGrupo = in.readString();
        descripcion = in.readString();
        fechaUltimaCompra = in.readString();
        fotoPrincipal = in.readString();
        nombre = in.readString();
        textoValoracion = in.readString();
        lastminute = in.readString();
        comoLlegar = in.readString();
        telefono = in.readString();
        url = in.readString();
        imagenes = in.createStringArray();
        imagenesDesc = in.createStringArray();
        videos = in.createStringArray();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Only the value 1 gives true; any other int, including 0, reads as false.
        hasVideo = in.readInt() == 1;
        empMadre = in.readInt();
        // Comes back as null if null was written, as happens for an object built by the
        // no-argument constructor that never had a date set.
        dateFechaUltimaCompra = (Calendar) in.readSerializable();
    }

    /**
     * Every Integer, Double and array field is given a non-null value because writeToParcel
     * unboxes them; for example, a fresh object parcels as 17 zeros, 13 empty strings and three
     * zero-length arrays.
     */
    public Empresa() {
        this.cliente = 0;
        this.idEmpresa = 0;
        this.idMadre = 0;
        this.idPoblacion = 0;
        this.idProvincia = 0;
        this.idSector = 0;
        this.numOpiniones = 0;
        this.numVentas = 0;
        this.precioActividad = 0;
        this.valoracion = 0;
        this.tipoCuenta = 0;
        this.numReservasVerificadas = 0;
        this.descPoblacion = "";
        this.descProvincia = "";
        this.descSector = "";
        this.descGrupo = "";
        this.descripcion = "";
        this.fechaUltimaCompra = "";
        this.fotoPrincipal = "";
        this.nombre = "";
        this.textoValoracion = "";
        this.lastminute = "";
        this.comoLlegar = "";
        this.telefono = "";
        this.url = "";
        this.numVideos = 0;
        this.numImagenes = 0;
        this.topSectorProvincia = 0;
        this.turismoActivo = 0;
        this.numPrecios = 0;
        // Zero-length arrays rather than null, so writeStringArray writes a length of 0 and
        // createStringArray rebuilds empty arrays.
        this.imagenes = new String[0];
        this.imagenesDesc = new String[0];
        this.videos = new String[0];
        this.latitude = this.longitude = 0.0;
        this.hasVideo = false;
        this.empMadre = 0;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Order here is the wire format read by the Parcel constructor; empMadre is written after
     * hasVideo, not with the other ints, and the reader expects it there.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt takes an int, so each Integer is unboxed and a null field set through a setter
        // throws NullPointerException here.
        dest.writeInt(cliente);
        dest.writeInt(idEmpresa);
        dest.writeInt(idMadre);
        dest.writeInt(idPoblacion);
        dest.writeInt(idProvincia);
        dest.writeInt(idSector);
        dest.writeInt(numOpiniones);
        dest.writeInt(numVentas);
        dest.writeInt(precioActividad);
        dest.writeInt(valoracion);
        dest.writeInt(tipoCuenta);
        dest.writeInt(numReservasVerificadas);
        dest.writeInt(numVideos);
        dest.writeInt(numImagenes);
        dest.writeInt(topSectorProvincia);
        dest.writeInt(turismoActivo);
        dest.writeInt(numPrecios);
        dest.writeString(descPoblacion);
        dest.writeString(descProvincia);
        dest.writeString(descSector);
        dest.writeString(descGrupo);
        dest.writeString(descripcion);
        dest.writeString(fechaUltimaCompra);
        dest.writeString(fotoPrincipal);
        dest.writeString(nombre);
        dest.writeString(textoValoracion);
        dest.writeString(lastminute);
        dest.writeString(comoLlegar);
        dest.writeString(telefono);
        dest.writeString(url);
        dest.writeStringArray(imagenes);
        dest.writeStringArray(imagenesDesc);
        dest.writeStringArray(videos);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // The flag is turned into 1 or 0 to match the readInt() == 1 test on the reading side.
        dest.writeInt(hasVideo ? 1 : 0);
        dest.writeInt(empMadre);
        // Calendar is Serializable, so it goes through Java serialization, written last in the
        // sequence.
        dest.writeSerializable(dateFechaUltimaCompra);
    }

    /**
     * Arrays are shown via Arrays.toString so their elements appear, and the Calendar prints
     * through its own toString.
     */
    @Override
    public String toString() {
        return "Empresa{" +
                "cliente=" + cliente +
                ", idEmpresa=" + idEmpresa +
                ", idMadre=" + idMadre +
                ", idPoblacion=" + idPoblacion +
                ", idProvincia=" + idProvincia +
                ", idSector=" + idSector +
                ", numOpiniones=" + numOpiniones +
                ", numVentas=" + numVentas +
                ", precioActividad=" + precioActividad +
                ", valoracion=" + valoracion +
                ", tipoCuenta=" + tipoCuenta +
                ", numReservasVerificadas=" + numReservasVerificadas +
                ", numVideos=" + numVideos +
                ", numImagenes=" + numImagenes +
                ", topSectorProvincia=" + topSectorProvincia +
                ", turismoActivo=" + turismoActivo +
                ", numPrecios=" + numPrecios +
                ", empMadre=" + empMadre +
                ", descPoblacion='" + descPoblacion + '\'' +
                ", descProvincia='" + descProvincia + '\'' +
                ", descSector='" + descSector + '\'' +
                ", descGrupo='" + descGrupo + '\'' +
                ", descripcion='" + descripcion + '\'' +
                ", fechaUltimaCompra='" + fechaUltimaCompra + '\'' +
                ", fotoPrincipal='" + fotoPrincipal + '\'' +
                ", nombre='" + nombre + '\'' +
                ", textoValoracion='" + textoValoracion + '\'' +
                ", lastminute='" + lastminute + '\'' +
                ", comoLlegar='" + comoLlegar + '\'' +
                ", telefono='" + telefono + '\'' +
                ", url='" + url + '\'' +
                ", imagenes=" + Arrays.toString(imagenes) +
                ", imagenesDesc=" + Arrays.toString(imagenesDesc) +
                ", videos=" + Arrays.toString(videos) +
                ", dateFechaUltimaCompra=" + dateFechaUltimaCompra +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", hasVideo=" + hasVideo +
                '}';
    }

    public Integer getCliente() {
        return cliente;
    }

    public void setCliente(Integer cliente) {
        this.cliente = cliente;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public Integer getIdMadre() {
        return idMadre;
    }

    public void setIdMadre(Integer idMadre) {
        this.idMadre = idMadre;
    }

    public Integer getIdPoblacion() {
        return idPoblacion;
    }

    public void setIdPoblacion(Integer idPoblacion) {
        this.idPoblacion = idPoblacion;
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

    public Integer getNumOpiniones() {
        return numOpiniones;
    }

    public void setNumOpiniones(Integer numOpiniones) {
        this.numOpiniones = numOpiniones;
    }

    public Integer getNumVentas() {
        return numVentas;
    }

    public void setNumVentas(Integer numVentas) {
        this.numVentas = numVentas;
    }

    public Integer getPrecioActividad() {
        return precioActividad;
    }

    public void setPrecioActividad(Integer precioActividad) {
        this.precioActividad = precioActividad;
    }

    public Integer getValoracion() {
        return valoracion;
    }

    public void setValoracion(Integer valoracion) {
        this.valoracion = valoracion;
    }

    public Integer getTipoCuenta() {
        return tipoCuenta;
    }

    public void setTipoCuenta(Integer tipoCuenta) {
        this.tipoCuenta = tipoCuenta;
    }

    public Integer getNumReservasVerificadas() {
        return numReservasVerificadas;
    }

    public void setNumReservasVerificadas(Integer numReservasVerificadas) {
        this.numReservasVerificadas = numReservasVerificadas;
    }

    public String getDescPoblacion() {
        return descPoblacion;
    }

    public void setDescPoblacion(String descPoblacion) {
        this.descPoblacion = descPoblacion;
    }

    public String getDescProvincia() {
        return descProvincia;
    }

    public void setDescProvincia(String descProvincia) {
        this.descProvincia = descProvincia;
    }

    public String getDescSector() {
        return descSector;
    }

    public void setDescSector(String descSector) {
        this.descSector = descSector;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getFechaUltimaCompra() {
        return fechaUltimaCompra;
    }

    /**
     * The argument must be non-null, since equals is called on it. A new Calendar holding the
     * current time is made first, then overwritten with the parsed day; for an empty string or a
     * ParseException the Calendar keeps the current time, so getDateFechaUltimaCompra then returns
     * the moment of the call, not the stored text.
     */
    public void setFechaUltimaCompra(String fechaUltimaCompra) {
        this.fechaUltimaCompra = fechaUltimaCompra;

        this.dateFechaUltimaCompra = Calendar.getInstance();
        // Locale.ENGLISH makes digit parsing independent of the device locale; the result is
        // midnight of that day in the default time zone. SimpleDateFormat is lenient by default,
        // so an out-of-range month such as 13 rolls into January of the next year instead of
        // throwing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        try {
            if (!fechaUltimaCompra.equals("")) {
                this.dateFechaUltimaCompra.setTime(sdf.parse(fechaUltimaCompra));
                setDateFechaUltimaCompra(this.dateFechaUltimaCompra);
            }
        } catch (ParseException ex) {
            // A parse failure is only printed; the text value has already been stored above and is
            // kept.
            ex.printStackTrace();
        }
    }

    public String getFotoPrincipal() {
        return fotoPrincipal;
    }

    public void setFotoPrincipal(String fotoPrincipal) {
        this.fotoPrincipal = fotoPrincipal;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTextoValoracion() {
        return textoValoracion;
    }

    public void setTextoValoracion(String textoValoracion) {
        this.textoValoracion = textoValoracion;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * object and in the next parcel.
     */
    public String[] getImagenes() {
        return imagenes;
    }

    public void setImagenes(String[] imagenes) {
        this.imagenes = imagenes;
    }

    public Calendar getDateFechaUltimaCompra() {
        return dateFechaUltimaCompra;
    }

    /**
     * Sets only the Calendar; fechaUltimaCompra is left unchanged, so the two can differ after
     * this call.
     */
    public void setDateFechaUltimaCompra(Calendar dateFechaUltimaCompra) {
        this.dateFechaUltimaCompra = dateFechaUltimaCompra;
    }

    public String[] getImagenesDesc() {
        return imagenesDesc;
    }

    public void setImagenesDesc(String[] imagenesDesc) {
        this.imagenesDesc = imagenesDesc;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getLastminute() {
        return lastminute;
    }

    public void setLastminute(String lastminute) {
        this.lastminute = lastminute;
    }

    public String[] getVideos() {
        return videos;
    }

    public void setVideos(String[] videos) {
        this.videos = videos;
    }

    /**
     * A separate stored count, not computed from the length of videos.
     */
    public Integer getNumVideos() {
        return numVideos;
    }

    public void setNumVideos(Integer numVideos) {
        this.numVideos = numVideos;
    }

    public Integer getNumImagenes() {
        return numImagenes;
    }

    public void setNumImagenes(Integer numImagenes) {
        this.numImagenes = numImagenes;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getComoLlegar() {
        return comoLlegar;
    }

    public void setComoLlegar(String comoLlegar) {
        this.comoLlegar = comoLlegar;
    }

    public Integer getTurismoActivo() {
        return turismoActivo;
    }

    public void setTurismoActivo(Integer turismoActivo) {
        this.turismoActivo = turismoActivo;
    }

    public Integer getTopSectorProvincia() {
        return topSectorProvincia;
    }

    public void setTopSectorProvincia(Integer topSectorProvincia) {
        this.topSectorProvincia = topSectorProvincia;
    }

    public Integer getNumPrecios() {
        return numPrecios;
    }

    public void setNumPrecios(Integer numPrecios) {
        this.numPrecios = numPrecios;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescGrupo() {
        return descGrupo;
    }

    public void setDescGrupo(String descGrupo) {
        this.descGrupo = descGrupo;
    }

    public Integer getEmpMadre() {
        return empMadre;
    }

    /**
     * Written after hasVideo in writeToParcel, apart from the other ints.
     */
    public void setEmpMadre(Integer empMadre) {
        this.empMadre = empMadre;
    }
}
