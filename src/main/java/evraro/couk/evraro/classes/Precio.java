/*
 * Holds the data of one priced item in mutable fields and moves it between Android components
 * through a Parcel. writeToParcel writes every field in a fixed sequence: 19 ints, then 18
 * strings, then 5 doubles, then 2 string arrays. The Parcel constructor, reached through CREATOR,
 * reads them back in that same sequence. The no-argument constructor fills every field with 0,
 * 0.0, an empty string or an empty array, so an object built that way can be written without
 * unboxing a null. Getters, setters and package-level field access read and change that state
 * directly, with no checks.
 */
package evraro.couk.evraro.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Precio implements Parcelable {


    /**
     * These boxed Integer fields have no access modifier, so any class in this package can change
     * them without the setters. writeToParcel unboxes each one through writeInt, so any of them
     * left null makes writing throw a NullPointerException.
     */
    Integer idPrecio,diasUltCompra,puntuacion,numOpiniones,numImagenes, descuentoCantidad,oferta_pd,valid_pd,favorito, idFavorito,
            alojamiento,transporte, maxPersonas,minPersonas, diaCaducidad,mesCaducidad,anyoCaducidad, isFlash, position;

    /**
     * These String fields are written with writeString, which accepts null. A null written there
     * comes back as null from readString, not as "".
     */
    String tituloPrecio,fotoPrincipal,descSector, descRegion, textOpinion,valoracion_txt,personaTxt,url,ultimaCompra,
            descripcion, incluye, alojamiento_text, transporte_text, duracion, horario, opinion,avatar,fechaCaducidad;
    /**
     * These Double fields are unboxed by writeDouble, so the same no-null rule as for the Integer
     * fields applies.
     */
    Double precio,precioAntes, latitude,longitude, cantidadRecompensa;
    /**
     * Two String arrays; nothing in this class ties their lengths to each other or to numImagenes.
     */
    String[] imagenes,imagenesDesc;

    /**
     * Gives every field a non-null starting value, so a newly built object can go straight to
     * writeToParcel, and toString prints empty values instead of null.
     */
    public Precio() {

        // The chain assigns right to left: position gets a boxed 0 first, and each field to its
        // left receives that same Integer object. Sharing it does no harm because Integer is
        // immutable.
        idPrecio=diasUltCompra=puntuacion=numOpiniones=numImagenes=descuentoCantidad=
        oferta_pd=valid_pd=favorito=idFavorito=alojamiento=transporte=
        maxPersonas=minPersonas=diaCaducidad=mesCaducidad=anyoCaducidad=isFlash=position=0;

        tituloPrecio=fotoPrincipal=descSector= descRegion= textOpinion=valoracion_txt=personaTxt=url=ultimaCompra=
        descripcion= incluye= alojamiento_text= transporte_text= duracion= horario= opinion=avatar=fechaCaducidad= "";

        // The literal must be 0.0: a plain 0 is an int, and Java will not box an int into a
        // Double, so the line would not compile.
        precio=precioAntes=latitude=longitude=cantidadRecompensa=0.0;
        // Empty arrays instead of null, so writeStringArray records a length of 0 and toString
        // shows [].
        imagenes=new String[0];imagenesDesc=new String[0];
        
    }


    /**
     * Rebuilds an object from a Parcel positioned at data that writeToParcel wrote. Each read
     * consumes the next value, so this sequence must match writeToParcel field for field, or later
     * fields silently receive other fields' values.
     */
    public Precio(Parcel in) {
        // For example, if writeToParcel wrote diasUltCompra before idPrecio while this read stayed
        // first, idPrecio would hold the diasUltCompra value and the reverse, with no error
        // raised.
        idPrecio=in.readInt();
        diasUltCompra=in.readInt();
        puntuacion=in.readInt();
        numOpiniones=in.readInt();
        numImagenes=in.readInt();
        descuentoCantidad=in.readInt();
        oferta_pd=in.readInt();
        valid_pd=in.readInt();
        favorito=in.readInt();
        idFavorito=in.readInt();
        alojamiento=in.readInt();
        transporte=in.readInt();
        maxPersonas=in.readInt();
        minPersonas=in.readInt();
        diaCaducidad=in.readInt();
        mesCaducidad=in.readInt();
        anyoCaducidad=in.readInt();
        isFlash=in.readInt();
        position=in.readInt();
        // Strings start only after all 19 ints have been consumed, matching the write side.
        tituloPrecio=in.readString();
        fotoPrincipal=in.readString();
        descSector=in.readString();
        descRegion=in.readString();
        textOpinion=in.readString();
        valoracion_txt=in.readString();
        personaTxt=in.readString();
        url=in.readString();
        ultimaCompra=in.readString();
        descripcion=in.readString();
        incluye=in.readString();
        alojamiento_text=in.readString();
        transporte_text=in.readString();
        duracion=in.readString();
        horario=in.readString();
        opinion=in.readString();
        avatar=in.readString();
        fechaCaducidad=in.readString();
        // The doubles follow the 18 strings; each primitive from readDouble is boxed into its
        // Double field.
        precio=in.readDouble();
        precioAntes=in.readDouble();
        latitude=in.readDouble();
        longitude=in.readDouble();
        cantidadRecompensa=in.readDouble();
        // createStringArray allocates a new array of the length that writeStringArray stored, so
        // an empty array from the default constructor comes back empty.
        imagenes=in.createStringArray();
        imagenesDesc=in.createStringArray();

    }

    /**
     * Parcelable requires this public static field named CREATOR. createFromParcel delegates to
     * the Parcel constructor, and newArray returns an array of the requested size filled with
     * nulls.
     */
    public static final Creator<Precio> CREATOR = new Creator<Precio>() {
        @Override
        public Precio createFromParcel(Parcel in) {
            return new Precio(in);
        }

        @Override
        public Precio[] newArray(int size) {
            return new Precio[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that no field is a file descriptor, which is the only thing this flag
        // reports.
        return 0;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them. A new field needs a
     * write here and a read there at the same position. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Auto-unboxing happens at this call, so a null idPrecio throws before anything else is
        // written.
        dest.writeInt(idPrecio);
        dest.writeInt(diasUltCompra);
        dest.writeInt(puntuacion);
        dest.writeInt(numOpiniones);
        dest.writeInt(numImagenes);
        dest.writeInt(descuentoCantidad);
        dest.writeInt(oferta_pd);
        dest.writeInt(valid_pd);
        dest.writeInt(favorito);
        dest.writeInt(idFavorito);
        dest.writeInt(alojamiento);
        dest.writeInt(transporte);
        dest.writeInt(maxPersonas);
        dest.writeInt(minPersonas);
        dest.writeInt(diaCaducidad);
        dest.writeInt(mesCaducidad);
        dest.writeInt(anyoCaducidad);
        dest.writeInt(isFlash);
        dest.writeInt(position);
        // The strings go after the 19 ints, in the same order the constructor reads them.
        dest.writeString(tituloPrecio);
        dest.writeString(fotoPrincipal);
        dest.writeString(descSector);
        dest.writeString(descRegion);
        dest.writeString(textOpinion);
        dest.writeString(valoracion_txt);
        dest.writeString(personaTxt);
        dest.writeString(url);
        dest.writeString(ultimaCompra);
        dest.writeString(descripcion);
        dest.writeString(incluye);
        dest.writeString(alojamiento_text);
        dest.writeString(transporte_text);
        dest.writeString(duracion);
        dest.writeString(horario);
        dest.writeString(opinion);
        dest.writeString(avatar);
        dest.writeString(fechaCaducidad);
        // The doubles are written after all 18 strings and before the arrays.
        dest.writeDouble(precio);
        dest.writeDouble(precioAntes);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(cantidadRecompensa);
        // writeStringArray records the length before the elements, which is what createStringArray
        // reads back.
        dest.writeStringArray(imagenes);
        dest.writeStringArray(imagenesDesc);
    }


    @Override
    public String toString() {
        // Lists every field. Arrays are printed element by element through Arrays.toString, not as
        // an identity hash, and strings are wrapped in single quotes.
        return "Precio{" +
                "idPrecio=" + idPrecio +
                ", diasUltCompra=" + diasUltCompra +
                ", puntuacion=" + puntuacion +
                ", numOpiniones=" + numOpiniones +
                ", numImagenes=" + numImagenes +
                ", descuentoCantidad=" + descuentoCantidad +
                ", oferta_pd=" + oferta_pd +
                ", valid_pd=" + valid_pd +
                ", favorito=" + favorito +
                ", idFavorito=" + idFavorito +
                ", alojamiento=" + alojamiento +
                ", transporte=" + transporte +
                ", maxPersonas=" + maxPersonas +
                ", minPersonas=" + minPersonas +
                ", diaCaducidad=" + diaCaducidad +
                ", mesCaducidad=" + mesCaducidad +
                ", anyoCaducidad=" + anyoCaducidad +
                ", isFlash=" + isFlash +
                ", position=" + position +
                ", tituloPrecio='" + tituloPrecio + '\'' +
                ", fotoPrincipal='" + fotoPrincipal + '\'' +
                ", descSector='" + descSector + '\'' +
                ", descRegion='" + descRegion + '\'' +
                ", textOpinion='" + textOpinion + '\'' +
                ", valoracion_txt='" + valoracion_txt + '\'' +
                ", personaTxt='" + personaTxt + '\'' +
                ", url='" + url + '\'' +
                ", ultimaCompra='" + ultimaCompra + '\'' +
                ", descripcion='" + descripcion + '\'' +
                ", incluye='" + incluye + '\'' +
                ", alojamiento_text='" + alojamiento_text + '\'' +
                ", transporte_text='" + transporte_text + '\'' +
                ", duracion='" + duracion + '\'' +
                ", horario='" + horario + '\'' +
                ", opinion='" + opinion + '\'' +
                ", avatar='" + avatar + '\'' +
                ", fechaCaducidad='" + fechaCaducidad + '\'' +
                ", precio=" + precio +
                ", precioAntes=" + precioAntes +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", cantidadRecompensa=" + cantidadRecompensa +
                ", imagenes=" + Arrays.toString(imagenes) +
                ", imagenesDesc=" + Arrays.toString(imagenesDesc) +
                '}';
    }

    public Integer getIdPrecio() {
        return idPrecio;
    }

    /**
     * Accepts null, but a null stored here makes the next writeToParcel call throw.
     */
    public void setIdPrecio(Integer idPrecio) {
        this.idPrecio = idPrecio;
    }

    public Integer getDiasUltCompra() {
        return diasUltCompra;
    }

    public void setDiasUltCompra(Integer diasUltCompra) {
        this.diasUltCompra = diasUltCompra;
    }

    public String getTituloPrecio() {
        return tituloPrecio;
    }

    public void setTituloPrecio(String tituloPrecio) {
        this.tituloPrecio = tituloPrecio;
    }

    public String getFotoPrincipal() {
        return fotoPrincipal;
    }

    public void setFotoPrincipal(String fotoPrincipal) {
        this.fotoPrincipal = fotoPrincipal;
    }

    /**
     * Returns the boxed Double itself; unboxing it where a double is expected throws if it was set
     * to null.
     */
    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    public Double getPrecioAntes() {
        return precioAntes;
    }

    public void setPrecioAntes(Double precioAntes) {
        this.precioAntes = precioAntes;
    }

    public Integer getPuntuacion() {
        return puntuacion;
    }

    public void setPuntuacion(Integer puntuacion) {
        this.puntuacion = puntuacion;
    }

    public Integer getNumOpiniones() {
        return numOpiniones;
    }

    public void setNumOpiniones(Integer numOpiniones) {
        this.numOpiniones = numOpiniones;
    }

    public Integer getNumImagenes() {
        return numImagenes;
    }

    public void setNumImagenes(Integer numImagenes) {
        this.numImagenes = numImagenes;
    }

    public Integer getDescuentoCantidad() {
        return descuentoCantidad;
    }

    public void setDescuentoCantidad(Integer descuentoCantidad) {
        this.descuentoCantidad = descuentoCantidad;
    }

    public Integer getIsFlash() {
        return isFlash;
    }

    public void setIsFlash(Integer isFlash) {
        this.isFlash = isFlash;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getDescSector() {
        return descSector;
    }

    public void setDescSector(String descSector) {
        this.descSector = descSector;
    }

    public String getDescRegion() {
        return descRegion;
    }

    public void setDescRegion(String descRegion) {
        this.descRegion = descRegion;
    }

    public String getTextOpinion() {
        return textOpinion;
    }

    public void setTextOpinion(String textOpinion) {
        this.textOpinion = textOpinion;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to its elements show in this object
     * and in anything parcelled from it later.
     */
    public String[] getImagenes() {
        return imagenes;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to its elements are
     * visible here.
     */
    public void setImagenes(String[] imagenes) {
        this.imagenes = imagenes;
    }

    public Integer getOferta_pd() {
        return oferta_pd;
    }

    public void setOferta_pd(Integer oferta_pd) {
        this.oferta_pd = oferta_pd;
    }

    public Integer getValid_pd() {
        return valid_pd;
    }

    public void setValid_pd(Integer valid_pd) {
        this.valid_pd = valid_pd;
    }

    public String getValoracion_txt() {
        return valoracion_txt;
    }

    public void setValoracion_txt(String valoracion_txt) {
        this.valoracion_txt = valoracion_txt;
    }

    public String getPersonaTxt() {
        return personaTxt;
    }

    public void setPersonaTxt(String personaTxt) {
        this.personaTxt = personaTxt;
    }

    public Integer getFavorito() {
        return favorito;
    }

    public void setFavorito(Integer favorito) {
        this.favorito = favorito;
    }

    public Integer getIdFavorito() {
        return idFavorito;
    }

    public void setIdFavorito(Integer idFavorito) {
        this.idFavorito = idFavorito;
    }

    /**
     * Like getImagenes, hands out the stored array itself, not a copy.
     */
    public String[] getImagenesDesc() {
        return imagenesDesc;
    }

    public void setImagenesDesc(String[] imagenesDesc) {
        this.imagenesDesc = imagenesDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUltimaCompra() {
        return ultimaCompra;
    }

    public void setUltimaCompra(String ultimaCompra) {
        this.ultimaCompra = ultimaCompra;
    }

    public Integer getAlojamiento() {
        return alojamiento;
    }

    public void setAlojamiento(Integer alojamiento) {
        this.alojamiento = alojamiento;
    }

    public Integer getTransporte() {
        return transporte;
    }

    public void setTransporte(Integer transporte) {
        this.transporte = transporte;
    }

    public Integer getMaxPersonas() {
        return maxPersonas;
    }

    public void setMaxPersonas(Integer maxPersonas) {
        this.maxPersonas = maxPersonas;
    }

    public Integer getMinPersonas() {
        return minPersonas;
    }

    public void setMinPersonas(Integer minPersonas) {
        this.minPersonas = minPersonas;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getIncluye() {
        return incluye;
    }

    public void setIncluye(String incluye) {
        this.incluye = incluye;
    }

    public String getAlojamiento_text() {
        return alojamiento_text;
    }

    public void setAlojamiento_text(String alojamiento_text) {
        this.alojamiento_text = alojamiento_text;
    }

    public String getTransporte_text() {
        return transporte_text;
    }

    public void setTransporte_text(String transporte_text) {
        this.transporte_text = transporte_text;
    }

    public String getDuracion() {
        return duracion;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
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

    public Double getCantidadRecompensa() {
        return cantidadRecompensa;
    }

    public void setCantidadRecompensa(Double cantidadRecompensa) {
        this.cantidadRecompensa = cantidadRecompensa;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The day, month and year fields are stored separately from fechaCaducidad; no code here keeps
     * them in step.
     */
    public Integer getDiaCaducidad() {
        return diaCaducidad;
    }

    public void setDiaCaducidad(Integer diaCaducidad) {
        this.diaCaducidad = diaCaducidad;
    }

    public Integer getMesCaducidad() {
        return mesCaducidad;
    }

    public void setMesCaducidad(Integer mesCaducidad) {
        this.mesCaducidad = mesCaducidad;
    }

    public Integer getAnyoCaducidad() {
        return anyoCaducidad;
    }

    public void setAnyoCaducidad(Integer anyoCaducidad) {
        this.anyoCaducidad = anyoCaducidad;
    }

    public String getFechaCaducidad() {
        return fechaCaducidad;
    }

    public void setFechaCaducidad(String fechaCaducidad) {
        this.fechaCaducidad = fechaCaducidad;
    }
}
