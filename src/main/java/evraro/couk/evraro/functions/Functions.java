/*
 * Static helpers used across the app: blocking form-POST and multipart uploads, Gson lists kept in
 * default SharedPreferences, equality checks for recent searches and viewed items, WebView cookie
 * handling, text and number formatting, and Picasso image loading. The network methods block the
 * calling thread. deleteCookie and redoCookies share the static cookiesSave list. Each fills it
 * synchronously and reads it back in CookieManager's removal callback. changeLanguage ties several
 * helpers together: it moves cookies with redoCookies before changing MainActivity's domain
 * fields, saves the language with storeLanguage, then restarts the main activity.
 */
package evraro.couk.evraro.functions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.async.empresa.FichaEmpresaTask;
import evraro.couk.evraro.async.index.IndexTask;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.CambioIdioma;
import evraro.couk.evraro.classes.Empresa;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.classes.VistoRecientemente;
import evraro.couk.evraro.components.MyTagHandler;

public class Functions {
    /**
     * Log tag used by every Log.v call in this class.
     */
    private static final String TAG = "evraro.log.Functions";
    private static String resultado;
    /**
     * Holds cookie strings between the synchronous scan in deleteCookie or redoCookies and the
     * later removeAllCookies callback. The callback reads the field when it fires, so it sees
     * whichever list the most recent call assigned.
     */
    private static ArrayList<String> cookiesSave;

    /**
     * Sends urlParameters as a URL-encoded form body and returns the first line of the reply,
     * trimmed, or "" when the reply is empty. In each array, index 0 is the name and index 1 is
     * the value. The call blocks the caller, and IOExceptions from connecting or reading propagate
     * to it.
     */
    public static String GetJSONInfo(String urlSendFire, List<String[]> urlParameters) throws IOException {
        String urlParamString = "";
        String queryString = "";
        String[] array = new String[0];
        if(urlParameters != null){
            array = new String[urlParameters.size()];
            for(int i = 0 ; i < urlParameters.size(); i++){
                String[] parametro = urlParameters.get(i);
                // Names go straight into the pattern, while values become %s placeholders. For
                // [["q","a b"],["n","1"]] the pattern is "q=%s&n=%s" and the encoded values are
                // "a+b" and "1", which gives "q=a+b&n=1".
                urlParamString += parametro[0] + "=%s";
                if((i + 1) != urlParameters.size()){
                    urlParamString += "&";
                }
                array[i] = URLEncoder.encode(String.valueOf(parametro[1]), "UTF-8");
            }
        }
        // The encoded values are format arguments, not part of the pattern, so percent escapes
        // such as %C3 are copied unchanged. With null parameters both the pattern and the body are
        // empty.
        queryString = String.format(urlParamString, (Object[]) array);


        Log.v(TAG, "queryString..." + queryString);
        Log.v(TAG, "urlSendFire..." + urlSendFire);

        URL url = new URL(urlSendFire);
        URLConnection urlConnection = null;


        urlConnection = url.openConnection(); // Abrir conexión
        // Connecting and reading each wait at most 20 seconds before throwing
        // SocketTimeoutException.
        urlConnection.setConnectTimeout(20000);
        urlConnection.setReadTimeout(20000);
        urlConnection.setDoOutput(true);  // Activa el método POST
        urlConnection.setRequestProperty("Accept-Charset", "UTF-8"); // Establece codificación
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + "UTF-8");  // Tipo de contenido

        try (OutputStream output = urlConnection.getOutputStream()) { // Escribe la cadena de query en el cuerpo
            output.write(queryString.getBytes("UTF-8"));
        } catch (Exception e) {
            // Los errores al escribir se ignoran y se intenta leer la respuesta igualmente
        }

        // For an HTTP URL an error status makes getInputStream throw, so only successful replies
        // reach this reader. Bytes are decoded with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        // Only the first line is read, so a reply spread over several lines is reduced to its
        // first line.
        String JsonResults = br.readLine();

        if (JsonResults == null) {
            return "";
        }

        JsonResults = JsonResults.trim();
        return JsonResults;
    }

    /**
     * Sube un fichero en multipart a la página de subida y devuelve lo que responde (null si no responde 200).
     */
    public static String uploadFile(String serverUrl, File sourceFile, String uploadedFile){

        // Returns null unless the server answers 200. Every exception is caught and printed, so
        // callers get null both for a failed upload and for a non-200 reply.
        String resultJson = null;
        try{

            FileInputStream fileInputStream 		= new FileInputStream(sourceFile);
            URL url 								= new URL(serverUrl);

            Log.v(TAG, serverUrl);

            HttpURLConnection connection 			= (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The multipart boundary is the literal "*****". The body opens with "--*****" and
            // closes with "--*****--", each followed by CRLF.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
            connection.setRequestProperty("uploaded_file", uploadedFile);
            DataOutputStream dataOutputStream 		= new DataOutputStream(connection.getOutputStream());
            dataOutputStream.writeBytes("--" + "*****" + "\r\n");
            // The server sees the part name "uploaded_file" and the filename taken from
            // uploadedFile. The same name is also sent as a request header.
            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + uploadedFile +"\"" + "\r\n");
            dataOutputStream.writeBytes("\r\n");


            // Each pass reads at most 8192 bytes, sized by available(). A 20000-byte local file
            // goes out as 8192, 8192 and 3616 bytes. Once available() reaches 0, the read asks for
            // 0 bytes, returns 0 and ends the loop.
            int bytesAvailable 						= fileInputStream.available();
            int maxBufferSize 						= 8192;
            int bufferSize 							= Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer 							= new byte[bufferSize];
            int bytesRead 							= fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0){

                dataOutputStream.write(buffer, 0, bytesRead);
                bytesAvailable 						= fileInputStream.available();
                bufferSize 							= Math.min(bytesAvailable, maxBufferSize);
                bytesRead 							= fileInputStream.read(buffer, 0, bufferSize);
            }

            dataOutputStream.writeBytes("\r\n");
            dataOutputStream.writeBytes("--" + "*****" + "--" + "\r\n");
            // getResponseCode finishes sending the body and blocks until the status line arrives.
            int serverResponseCode 					= connection.getResponseCode();
            connection.getResponseMessage();

            if (serverResponseCode == 200){

                // Reads the response from the inputstream and stores it in the message
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder resultStringBuilder = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    // Every line keeps a trailing newline, unlike GetJSONInfo, which returns only
                    // its first line, trimmed.
                    resultStringBuilder.append(inputLine + '\n');
                }
                in.close();
                resultJson 						= resultStringBuilder.toString();

            }

            Log.v(TAG, "el resultado del JSON..." + resultJson);

            // close the streams
            fileInputStream.close();
            dataOutputStream.flush();
            dataOutputStream.close();
        }
        catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (NetworkOnMainThreadException e){

            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return resultJson;
    }

    /*SharedPreferences*/
    public static ArrayList<Find> readList(Context cx) {
        // Reads the JSON list that writeList stores under "MyObject". When nothing is stored, the
        // default "" makes Gson return null, so callers get null rather than an empty list.
        Gson gson;
        String obj;
        SharedPreferences settings;
        settings = PreferenceManager.getDefaultSharedPreferences(cx.getApplicationContext());
        gson = new Gson();
        obj = settings.getString("MyObject", "");
        return gson.fromJson(obj, new TypeToken<List<Find> >(){}.getType());
    }

    /**
     * Replaces the whole stored list with arr serialised by Gson. commit writes synchronously and
     * blocks until the preferences are saved.
     */
    public static void writeList(Context cx, ArrayList<Find> arr) {
        SharedPreferences settings;
        Gson gson;
        SharedPreferences.Editor prefsEditor;
        settings = PreferenceManager.getDefaultSharedPreferences(cx.getApplicationContext());
        prefsEditor = settings.edit();
        gson = new Gson();
        String obj = gson.toJson(arr);
        prefsEditor.putString("MyObject", obj);
        prefsEditor.commit();
    }

    /**
     * Counterpart of vistosRecientementeWrite under the key "visto". Returns null when that key
     * was never written.
     */
    public static ArrayList<VistoRecientemente> vistosRecientementeRead(Context cx) {
        Gson gsonDos;
        String objDos;
        SharedPreferences settingsDos;
        settingsDos = PreferenceManager.getDefaultSharedPreferences(cx.getApplicationContext());
        gsonDos = new Gson();
        objDos = settingsDos.getString("visto", "");
        ArrayList<VistoRecientemente> dossier = gsonDos.fromJson(objDos, new TypeToken< List< VistoRecientemente> >(){}.getType());
        return dossier;
    }

    /**
     * Stores any string under any key in the default preferences. readPreferences reads it back
     * and returns "" for a missing key.
     */
    public static void storePreferences(Context cx, String titulo, String contenido) {
        SharedPreferences.Editor prefs;
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(cx.getApplicationContext());
        prefs = preferences.edit();
        prefs.putString(titulo, contenido);
        prefs.commit();
    }

    public static String readPreferences(Context cx, String tit) {
        SharedPreferences arrayList;
        arrayList = PreferenceManager.getDefaultSharedPreferences(cx.getApplicationContext());
        String respuesta = arrayList.getString(tit, "");
        return respuesta;
    }

    /**
     * readLanguage reads the "language" key written here. changeLanguage calls this with the
     * locale's language code, "es" or "en".
     */
    public static void storeLanguage(Context cx, String lang) {
        SharedPreferences.Editor prefs;
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(cx.getApplicationContext());
        prefs = preferences.edit();
        prefs.putString("language", lang);
        prefs.commit();
    }

    public static String readLanguage(Context cx) {
        SharedPreferences preferencie;
        preferencie = PreferenceManager.getDefaultSharedPreferences(cx.getApplicationContext());
        String respuesta = preferencie.getString("language", "");
        return respuesta;
    }

    /**
     * Overwrites the "visto" list in one commit, so callers must pass the full list, not only the
     * new entries.
     */
    public static void vistosRecientementeWrite(Context cx, ArrayList<VistoRecientemente> arr) {
        SharedPreferences settingsDos;
        Gson gsonDos;
        SharedPreferences.Editor prefsEditorDos;
        settingsDos = PreferenceManager.getDefaultSharedPreferences(cx.getApplicationContext());
        prefsEditorDos = settingsDos.edit();
        gsonDos = new Gson();
        String objDos = gsonDos.toJson(arr);
        prefsEditorDos.putString("visto", objDos);
        prefsEditorDos.commit();
    }

    /**
     * Two viewed items count as the same when both type and id are equal by equals; other fields
     * are ignored. getType and getId are called on both objects.
     */
    public static boolean compareVistosRecientemente(VistoRecientemente recientesOne, VistoRecientemente recientesTwo){
        boolean isSame = false;
        if(recientesOne.getType().equals(recientesTwo.getType())){
            if(recientesOne.getId().equals(recientesTwo.getId())){
                isSame = true;
            }
        }
        return isSame;
    }

    /**
     * Company searches match when search text, location text and recents type are all equal. The
     * offer filters are not compared.
     */
    public static boolean compareRecientesEmpresa(Find busquedaEmpresaOne, Find busquedaEmpresaTwo){
        boolean isSame = false;
        if(busquedaEmpresaOne.getTxtStrSearch().equals(busquedaEmpresaTwo.getTxtStrSearch()) ){
            if(busquedaEmpresaOne.getTxtStrLoc().equals(busquedaEmpresaTwo.getTxtStrLoc())){
                if(busquedaEmpresaOne.getTypeRecientes().equals(busquedaEmpresaTwo.getTypeRecientes())) {
                    isSame = true;
                }
            }
        }
        return isSame;
    }

    /**
     * Offer searches match only when text, location and type are equal and every filter flag and
     * both price bounds also compare equal with ==. A difference in any one of them makes the two
     * searches distinct.
     */
    public static boolean compareRecientesOferta(Find busquedaOfertaOne, Find busquedaOfertaTwo){
        boolean isSame = false;
        if(busquedaOfertaOne.getTxtStrSearch().equals(busquedaOfertaTwo.getTxtStrSearch()) ){
            if(busquedaOfertaOne.getTxtStrLoc().equals(busquedaOfertaTwo.getTxtStrLoc())){
                if(busquedaOfertaOne.getTypeRecientes().equals(busquedaOfertaTwo.getTypeRecientes())) {
                    if(busquedaOfertaOne.getAlojamiento() == busquedaOfertaTwo.getAlojamiento()) {
                        if(busquedaOfertaOne.getComidas() == busquedaOfertaTwo.getComidas()) {
                            if(busquedaOfertaOne.getTransporte() == busquedaOfertaTwo.getTransporte()) {
                                if(busquedaOfertaOne.getLastMinute() == busquedaOfertaTwo.getLastMinute()) {
                                    if(busquedaOfertaOne.getColegios() == busquedaOfertaTwo.getColegios()) {
                                        if(busquedaOfertaOne.getNinos() == busquedaOfertaTwo.getNinos()) {
                                            if(busquedaOfertaOne.getGrupos() == busquedaOfertaTwo.getGrupos()) {
                                                if(busquedaOfertaOne.getMultiaventura() == busquedaOfertaTwo.getMultiaventura()) {
                                                    if(busquedaOfertaOne.getBuscMaxPre() == busquedaOfertaTwo.getBuscMaxPre()) {
                                                        if(busquedaOfertaOne.getBuscMinPre() == busquedaOfertaTwo.getBuscMinPre()) {
                                                            isSame = true;
                                                        }
                                                    }}}}}}}}}}}}
        return isSame;
    }

   /**
    * Sizes a ListView to the combined height of all its rows. Each row is taken from the adapter,
    * measured at the list's width with unspecified height, and added to the total; divider heights
    * are added between rows. Three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. A
    * list with no adapter is left unchanged.
    */
   public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous row as convertView lets the adapter reuse one view for
            // measuring instead of inflating a new view for each row.
            view = listAdapter.getView(i, view, listView);
            // Layout params are set only on the first row returned. When the adapter reuses
            // convertView, the later rows are that same view.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public static String extractVideoId(String videoUrl) throws MalformedURLException {
        String videoId = "";
        try {
            if (videoUrl.contains("youtu")) {
                String[] urlParts = videoUrl.split("/");
                videoId = urlParts[3];
                if(videoId.contains("watch")){ videoId = videoId.split("=")[1]; }
            } else if (videoUrl.contains("vimeo")) {
                String[] urlParts = videoUrl.split("/");
                videoId = urlParts[3];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoId;
    }

    /**
     * Converts HTML to plain text. When the text is longer than numCar, it cuts at numCar
     * characters, drops the last space-separated piece (which may be a split word) and ends the
     * last kept word with "...". For "uno dos tres" with numCar 9, "uno dos t" splits into uno,
     * dos, t, giving "uno dos...". If the cut text contains no space, the result is empty.
     */
    public static String sortText(String mensaje, Integer numCar){
        String cadena = Html.fromHtml(mensaje).toString();

        if(cadena.length() > numCar){
            String[] partes = cadena.substring(0,numCar).split(" ");
            cadena = "";
            for(int i=0;i<partes.length-1;i++){
                if(i < partes.length -2){
                    cadena += partes[i] + " ";
                }else{
                    cadena += partes[i] + "...";
                }


            }

        }

        return cadena;
    }

    /**
     * Returns the text content of the HTML, with tags removed and entities decoded by
     * Html.fromHtml.
     */
    public static String strip_tags(String cadena){
        String texto = Html.fromHtml(cadena).toString();

        return texto;

    }

    /**
     * Reverse-geocodes one point with the device locale and returns "first address line, locality,
     * country". On an I/O error or invalid coordinates it returns a message text instead of an
     * address, and it returns "" when no address is found.
     */
    public static String getLocationAddress(final double LATITUDE, final double LONGITUDE, final Context mainActivity) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(mainActivity, Locale.getDefault());
        List< Address > addresses = null;
        try {
            addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
        } catch(IOException e) {
            e.printStackTrace();
            strAdd = "IO Exception trying to get address:" + e;
            return strAdd;
        }
        catch (IllegalArgumentException e2) {
            String errorString = "Illegal arguments " + Double.toString(LATITUDE)
                    + " , "
                    + Double.toString(LONGITUDE)
                    + " passed to address service";
            e2.printStackTrace();
            return errorString;

        }

        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            strAdd = String.format(
                    "%s, %s, %s",
                    address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                    address.getLocality(),
                    address.getCountryName());
            return strAdd;
        } else {
            return "";
        }

    }

    /**
     * Opens the dialer with the trimmed number filled in; ACTION_DIAL does not place the call
     * itself. FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
     * application context.
     */
    public static void callTlf(Context cx, String tlf){
        String uri = "tel:" + tlf.trim();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri));
        cx.startActivity(intent);
    }

    /**
     * Parses the HTML and passes any tags Html does not handle itself to MyTagHandler.
     */
    public static Spanned printHtml(String str){
        return Html.fromHtml(str, null, new MyTagHandler());
    }

    /**
     * Returns the view's top-left corner in screen coordinates as {x, y}.
     */
    public static int[] getViewLocations(View v) {
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        return locations;
    }

    /**
     * Maps a state code. Values below 3, including any negative value, pass through unchanged, and
     * every value from 3 up becomes 6; for example, 5 becomes 6.
     */
    public static Integer getSolState(Integer state){
        int std = 0;
        if(state < 3){
            std = state;
        }else if(state > 2){
            std = 6;
        }

        return std;
    }

    /**
     * Maps a state code. Negatives become 0, 0 and 1 stay as they are, and 2 or more shift up by
     * one, so 2 becomes 3 and 4 becomes 5; 2 itself is never returned.
     */
    public static Integer getResState(Integer state){
        int std = 0;
        if(state >= 0){
            if(state < 2){
                std = state;
            }else {
                std = (state + 1);
            }
        }

        return std;
    }

    /**
     * Removes from the current SUBDOMAIN every cookie whose name appears in cookieToSave and keeps
     * the rest. The kept cookies are collected first, then all cookies are removed, and the kept
     * ones are set again once removal finishes. For "a=1; b=2" with the list ["a"], only "b=2"
     * survives.
     */
    public static void deleteCookie(List<String> cookieToSave, Context cx) {

        cookiesSave = new ArrayList<>();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(MainActivity.SUBDOMAIN);
        if(cookieString != null) {
            String[] cookies = cookieString.split(";");
            for ( int i=0; i<cookies.length; i++) {
                // getCookie returns "name=value" pairs joined by "; ". The name is the text before
                // the first "=", trimmed of the leading space.
                String[] tok = cookies[i].split("=");
                if (!cookieToSave.contains(tok[0].trim())) {
                    Log.v(TAG, cookies[i]);
                    cookiesSave.add(cookies[i]);
                }
            }
            // removeAllCookies clears cookies for every domain, not only SUBDOMAIN. The callback
            // runs after removal, so the cookies re-added here are not wiped by it.
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    for (Object aCookiesSave : cookiesSave) {
                        String cookie = (String) aCookiesSave;
                        cookieManager.setCookie(MainActivity.SUBDOMAIN, cookie.trim());
                    }
                    Log.v(TAG, "cookies que se quedan: " + cookieManager.getCookie(MainActivity.SUBDOMAIN));
                }
            });
        }
    }

    /**
     * Copies every cookie of the current SUBDOMAIN to newDomain after clearing the store. It must
     * run while MainActivity.SUBDOMAIN still holds the old host; changeLanguage calls it before
     * reassigning the domain fields. If the old host has no cookies, nothing is removed.
     */
    public static void redoCookies(Context cx, final String newDomain){
        String oldDomain = MainActivity.SUBDOMAIN;
        cookiesSave = new ArrayList<>();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(MainActivity.SUBDOMAIN);
        Log.v(TAG, oldDomain + " , " + newDomain);
        Log.v(TAG, "las cookies para el cambio: " + cookieString);
        if(cookieString != null) {
            String [] cookies = cookieString.split(";");
            for ( int i=0; i<cookies.length; i++) {
                cookiesSave.add(cookies[i]);
            }
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    Iterator it = cookiesSave.iterator();
                    while (it.hasNext()) {
                        String cookie = (String) it.next();
                        Log.v(TAG, cookie);
                        // Cookies are set only for newDomain, so after the callback the old host
                        // has none of them.
                        cookieManager.setCookie(newDomain, cookie.trim());
                    }
                }
            });
        }
    }

    /**
     * Adds one "name=value" cookie string for the current SUBDOMAIN.
     */
    public static void doCookie(Context cx, String cookie){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(MainActivity.SUBDOMAIN, cookie.trim());
    }

    /**
     * Appends the divisa string resource directly after the price, with no separator in between.
     */
    public static String showPrecioMoneda(Context cx, String precio){

        return precio +  cx.getString(R.string.divisa);
    }

    /**
     * Loads a URL or path with Picasso, showing the bgNotification colour while loading and on
     * failure. Picasso throws IllegalArgumentException for some inputs, such as an empty path;
     * that exception is printed and not passed to the caller.
     */
    public static void loadImage(String stringImg, ImageView img){
        try {
            Picasso.get()
                    .load(stringImg)
                    .error(R.color.bgNotification)
                    .placeholder(R.color.bgNotification)
                    .into(img);
        }catch (java.lang.IllegalArgumentException e){
            e.printStackTrace();
        }

    }

    /**
     * Same as the string version, but takes a Uri.
     */
    public static void loadImage(Uri location, ImageView img){
        try {
            Picasso.get()
                    .load(location)
                    .error(R.color.bgNotification)
                    .placeholder(R.color.bgNotification)
                    .into(img);
        }catch (java.lang.IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * fit() scales the image to the ImageView's measured size, so Picasso waits for layout before
     * it loads.
     */
    public static void loadImageFit(String stringImg, ImageView img){
        try {
            Picasso.get()
                    .load(stringImg)
                    .fit()
                    .error(R.color.bgNotification)
                    .placeholder(R.color.bgNotification)
                    .into(img);
        }catch (java.lang.IllegalArgumentException e){
            e.printStackTrace();
        }

    }

    /**
     * NFC composes characters: "e" followed by a combining acute accent becomes the single
     * character "é". Strings that differed only in that form then compare equal.
     */
    public static String NormalizeString(String str){
        String raw = Normalizer.normalize(str, Normalizer.Form.NFC);
        return raw;
    }

    /**
     * Accepts an optional sign, optional leading digits, an optional point and at least one final
     * digit. "-3.5" and ".5" pass; "5." and "1e3" do not.
     */
    public static boolean isNumeric(final String str) {

        // null or empty
        if (str == null || str.length() == 0) {
            return false;
        }

        return str.matches("[-+]?\\d*\\.?\\d+");

    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 32 characters. Returns "" if MD5 is unavailable.
     */
    public static String Md5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits, so substring(1,3) keeps a zero-padded
                // pair. Byte 0x0a becomes "10a" and then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    /**
     * Changes margins only when the view's layout params support them; otherwise nothing happens.
     * requestLayout makes the new margins take effect.
     */
    public static void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Encodes as JPEG at quality 100. JPEG has no alpha channel, so transparency is lost.
     */
    public static byte[] bitmaptoByte(Bitmap bmp) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] byteArray = out.toByteArray();
        out.close();
        return byteArray;
    }

    /**
     * Decodes the whole array. BitmapFactory returns null when the bytes are not a supported
     * image.
     */
    public static Bitmap bytetoBitmap(byte[] photoAsPic){
        return BitmapFactory.decodeByteArray(photoAsPic, 0, photoAsPic.length);
    }

    /**
     * Returns a representative frame from the video at videoPath, chosen by getFrameAtTime called
     * with no time. Failures are rethrown as a Throwable whose message includes the cause's
     * message. The finally block releases the retriever on both the success and failure paths.
     */
    public static Bitmap getVideoPreview(String videoPath) throws Throwable {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // From SDK 14 the overload with a headers map is used, which accepts network URLs as
            // well as local paths.
            if (Build.VERSION.SDK_INT >= 14)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            return mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());
        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
    }


    /**
     * Switches the app language to "es" or "en", treating any other code as "es", then restarts
     * MainActivity and acts on cambioIdioma. The order matters: cookies are copied while SUBDOMAIN
     * still holds the old host. The domain fields, default locale, stored language and resource
     * configuration are all updated before the restart.
     */
    public static void changeLanguage(Context cx, String lang, CambioIdioma cambioIdioma, Activity act){
        Locale myLocale;
        if(lang.equals("es")){
            myLocale = new Locale("es");
            redoCookies(cx, "www.activityportal.example");
            MainActivity.SUBDOMAIN = "www.activityportal.example";
            MainActivity.SUBDOMAIN_EMPRESA = "www.activityportal.example";
            MainActivity.EVRARO = "Activityportal.example";
            MainActivity.SUBDOMAIN_DESKTOP = "www.activityportal.example";
            MainActivity.LANGUAGE = "es";
        } else if(lang.equals("en")){
            myLocale = new Locale("en");
            redoCookies(cx, "en.activityportal.example");
            MainActivity.SUBDOMAIN = "en.activityportal.example";
            MainActivity.SUBDOMAIN_EMPRESA = "en.activityportal.example";
            MainActivity.EVRARO = "en.Activityportal.example";
            MainActivity.SUBDOMAIN_DESKTOP = "en.activityportal.example";
            MainActivity.LANGUAGE = "en";
        } else {
            myLocale = new Locale("es");
            redoCookies(cx, "www.activityportal.example");
            MainActivity.SUBDOMAIN = "www.activityportal.example";
            MainActivity.SUBDOMAIN_EMPRESA = "www.activityportal.example";
            MainActivity.EVRARO = "Activityportal.example";
            MainActivity.SUBDOMAIN_DESKTOP = "www.activityportal.example";
            MainActivity.LANGUAGE = "es";
        }
        // Setting the default locale and updating the resources configuration makes later
        // getString calls return texts in the new language.
        Locale.setDefault(myLocale);
        Functions.storeLanguage(cx, myLocale.getLanguage());
        Configuration config = new Configuration();
        config.locale = myLocale;
        cx.getResources().updateConfiguration(config, cx.getResources().getDisplayMetrics());

        // The bottom bar is set to tab 2 for the restarted activity.
        MainActivity.bottomBar.setDefaultTabPosition(2);
        MainActivity.preSelectedBar = 2;

        IndexTask reboot = new IndexTask(cx);
        reboot.setFragmentManager(MainActivity.fragmentManager);
        IndexTask.setWrActivity(MainActivity.wrActivity);

        // idiomaCambiado is set before MainActivity is restarted. Both the current main activity
        // and act are finished, and FLAG_ACTIVITY_NEW_TASK lets cx be a non-Activity context.
        MainActivity.idiomaCambiado = true;
        MainActivity.mainActivity.finish();
        Intent intent = new Intent(cx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cx.startActivity(intent);
        act.finish();


        // "pre" runs FichaOfertaTask for a Precio carrying only the id, and "emp" runs
        // FichaEmpresaTask for an Empresa carrying only the id. Any other type starts no task.
        // Both tasks run with loading display and animation turned off.
        switch(cambioIdioma.getTipo()){
            case "pre":
                Precio precio = new Precio();
                precio.setIdPrecio(cambioIdioma.getId());
                FichaOfertaTask fichaOfertaTask = new FichaOfertaTask(cx, precio);
                fichaOfertaTask.setShowLoading(false);
                fichaOfertaTask.setAnimated(false);
                fichaOfertaTask.execute();
                break;
            case "emp":
                Empresa empresa = new Empresa();
                empresa.setIdEmpresa(cambioIdioma.getId());
                FichaEmpresaTask fichaEmpresaTask = new FichaEmpresaTask(cx, empresa);
                fichaEmpresaTask.setShowLoading(false);
                fichaEmpresaTask.setAnimated(false);
                fichaEmpresaTask.execute();
                break;
        }
    }

}
