/*
 * Fills user and company fields (ids, mails, names, counters, permissions) by parsing the cookies
 * the WebView holds for the server at MainActivity.SUBDOMAIN, then fetches the user's image in the
 * background. setValues gets the cookie header from getWebviewCookies, splits it and decodes three
 * colon-separated cookies into the fields. It then starts a thread that asks the server for an
 * image path with readPHPFile and downloads that path as a Drawable. Parsing must finish first,
 * because the thread builds its request from the parsed ids.
 */
package evraro.couk.evraro.cookies;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import evraro.couk.evraro.MainActivity;

public class EvraroCookies {
    /**
     * Identity fields default to empty strings and keep that value when no matching cookie is
     * parsed.
     */
    private String id_user = "";
    private String id_empresa = "";
    private String mail_user = "";
    private String mail_empresa = "";
    private String nombre_user = "";
    private String nombre_empresa = "";
    /**
     * Written by the thread that setValues starts and null until then, so a read right after
     * setValues may still see null.
     */
    private Drawable ruta_imagen_user;
    /**
     * Counters keep the raw cookie text, default to "0" and are never parsed to numbers here.
     */
    private String favoritos = "0";
    private String buzon = "0";
    private String reservas = "0";
    private String solicitudes = "0";
    private String uNotificaciones = "0";
    private String idUserEmpresa = "";
    private Integer permisoCompleto = 0;
    private Integer permisoReservas = 0;
    private Integer permisoSolicitudes = 0;
    private static final String TAG = "evraro.log.YCoockies";

    public void setValues(final Context context){
        String cookies = new String();
        try {
            cookies = getWebviewCookies("https://" + MainActivity.SUBDOMAIN + "/apps/index.php", context);
            if(cookies!=null) {
                // CookieManager joins entries with "; ", so every entry but the first carries a
                // leading space, which is why each name is tested both with and without it.
                String listcookies[] = cookies.split(";");
                for (int i = 0; i < listcookies.length; i++) {
                    if(listcookies[i].startsWith(" y_l_u=") || (listcookies[i].startsWith("y_l_u="))){
                        // After URL-decoding, substring(1) drops the first character, which is
                        // either the leading space or the name's first letter. Index 0 of the
                        // split holds the cookie name plus the first field and is not used. For
                        // example, "y_l_u=a:m:42:n" splits into "_l_u=a", "m", "42", "n", which
                        // gives mail m, id 42 and name n.
                        String[] array = URLDecoder.decode(listcookies[i].substring(1, listcookies[i].length()), "ISO-8859-15").split(":");
                        if (array.length > 1) {
                            setId_user(array[2]);
                            setMail_user(array[1]);
                            setNombre_user(array[3]);
                            // Fields 6 and 7 go to favoritos and buzon, and field 8 goes to
                            // uNotificaciones. Cookies with six fields or fewer leave these at
                            // their defaults.
                            if (array.length>6){
                                setFavoritos(array[6]);
                                setBuzon(array[7]);
                            }
                            if (array.length>8){
                                setuNotificaciones(array[8]);
                            }
                        }
                    } else if(listcookies[i].startsWith(" y_l_emp=") || (listcookies[i].startsWith("y_l_emp="))){
                        String[] array = URLDecoder.decode(listcookies[i].substring(1, listcookies[i].length()), "ISO-8859-15").split(":");
                        if (array.length > 1) {
                            setId_empresa(array[2]);
                            setMail_empresa(array[1]);
                            setNombre_empresa(array[3]);
                            if (array.length>6){
                                setReservas(array[6]);
                                setSolicitudes(array[7]);
                            }
                        }
                    } else if (listcookies[i].trim().startsWith("y_l_empu") || listcookies[i].trim().startsWith(" y_l_empu")){
                        String[] array = URLDecoder.decode(listcookies[i].substring(1, listcookies[i].length()), "ISO-8859-15").split(":");
                        if (array.length > 1) {
                            setIdUserEmpresa(array[1]);
                            setPermisoCompleto(Integer.parseInt(array[2]));
                            setPermisoReservas(Integer.parseInt(array[3]));
                            setPermisoSolicitudes(Integer.parseInt(array[4]));
                        }
                    }

                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) { 
            e.printStackTrace();
        }

        //leer cargar imagen de Usuario
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ruta = "https://" + MainActivity.SUBDOMAIN + "/json/getImagen.php?id_user=" + getId_user() + "&id_empresa=" + getId_empresa();
                    String rutaImagenUser = readPHPFile(ruta);
                    if (rutaImagenUser == null) {
                        setRuta_imagen_user(drawableFromUrl(""));
                    }else{
                        // Paths with this prefix are loaded through a plain URLConnection, and all
                        // others through an HttpURLConnection. Both end in a BitmapDrawable.
                        if (rutaImagenUser.startsWith("https://graph.3.com/")) {
                            setRuta_imagen_user(getBitmapFacebook(rutaImagenUser));
                        }else{
                            setRuta_imagen_user(drawableFromUrl(rutaImagenUser));
                        }
                    }
                } catch (IOException e){
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Returns the Cookie header string that the WebView's CookieManager holds for the URL, or null
     * when it has none. Building a URL from the string is where MalformedURLException can arise.
     */
    public static String getWebviewCookies(String URL, Context context) throws MalformedURLException {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) {
            return null;
        }

        URL url = new URL(URL);

        cookieManager.setAcceptCookie(true);

        String cookies = cookieManager.getCookie(URL);
        if (cookies == null) {
            cookies = null;
        }
        return cookies;
    }

    /**
     * Returns only the first line of the response, or null when the body is empty. Both connecting
     * and reading give up with an IOException after 5000 ms.
     */
    public String readPHPFile(String ruta) throws IOException {
        URL url = new URL(ruta);
        URLConnection tc = url.openConnection();
        tc.setConnectTimeout(5000);
        tc.setReadTimeout(5000);

        BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
        String line;
        line = in.readLine();
        return line;
    }

    /**
     * Returns the decoded Bitmap, or null on an IOException or when BitmapFactory cannot decode
     * the data.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the stream of a plain URLConnection and wraps the result using the system resources,
     * so no Context is needed.
     */
    public Drawable getBitmapFacebook(String image_url) throws IOException {
        URL fb_url = new URL(image_url);
        InputStream is = fb_url.openConnection().getInputStream();
        Bitmap fb_imagen = BitmapFactory.decodeStream(is);
        Drawable imagendrawable = new BitmapDrawable(Resources.getSystem(),fb_imagen);
        return imagendrawable;
    }

    /**
     * Static variant that opens an HttpURLConnection explicitly and wraps the decoded bitmap the
     * same way.
     */
    public static Drawable drawableFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
        connection.connect();
        Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());

        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * setValues fills every field through these setters, so a value set by hand is overwritten on
     * the next parse of the matching cookie.
     */
    public String getMail_empresa() {
        return mail_empresa;
    }

    public void setMail_empresa(String mail_empresa) {
        this.mail_empresa = mail_empresa;
    }

    public String getMail_user() {
        return mail_user;
    }

    public void setMail_user(String mail_user) {
        this.mail_user = mail_user;
    }

    public String getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(String id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getNombre_user() {
        return nombre_user;
    }

    public void setNombre_user(String nombre_user) {
        this.nombre_user = nombre_user;
    }

    public String getNombre_empresa() {
        return nombre_empresa;
    }

    public void setNombre_empresa(String nombre_empresa) {
        this.nombre_empresa = nombre_empresa;
    }

    public Drawable getRuta_imagen_user() {
        return ruta_imagen_user;
    }

    public void setRuta_imagen_user(Drawable ruta_imagen_user) {
        this.ruta_imagen_user = ruta_imagen_user;
    }

    public String getFavoritos() {
        return favoritos;
    }

    public void setFavoritos(String favoritos) {
        this.favoritos = favoritos;
    }

    public String getBuzon() {
        return buzon;
    }

    public void setBuzon(String buzon) {
        this.buzon = buzon;
    }

    public String getReservas() {
        return reservas;
    }

    public void setReservas(String reservas) {
        this.reservas = reservas;
    }

    public String getSolicitudes() {
        return solicitudes;
    }

    public void setSolicitudes(String solicitudes) {
        this.solicitudes = solicitudes;
    }

    public String getuNotificaciones() {
        return uNotificaciones;
    }

    public void setuNotificaciones(String uNotificaciones) {
        this.uNotificaciones = uNotificaciones;
    }

    public void setIdUserEmpresa(String id_user_empresa) {
        this.idUserEmpresa = id_user_empresa;
    }
    public String getIdUserEmpresa() {return idUserEmpresa;}

    /**
     * The permission fields start at 0 and change only when a y_l_empu cookie is parsed.
     */
    public Integer getPermisoCompleto() {return permisoCompleto;}
    public void setPermisoCompleto(Integer permisoCompleto) {this.permisoCompleto = permisoCompleto;}

    public Integer getPermisoReservas() {return permisoReservas;}
    public void setPermisoReservas(Integer permisoReservas) {this.permisoReservas = permisoReservas;}

    public Integer getPermisoSolicitudes() {return permisoSolicitudes;}
    public void setPermisoSolicitudes(Integer permisoSolicitudes) {this.permisoSolicitudes = permisoSolicitudes;}
}
