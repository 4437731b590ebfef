/*
 * Runs a background loop that, while userSaved stays true, reads the WebView cookies for the
 * current subdomain every three seconds, takes the user and company ids from two of them, and
 * POSTs those ids to the server with the app version, country id and android_id. run drives each
 * round: getWebviewCookies supplies the raw cookie string, and saveID builds and sends the form
 * request, returning the first response line. The country id and subdomain are read again from
 * static fields of MainActivity on each round. The cookie lookup uses the context stored through
 * setContext, and setUserSaved(false) stops the loop at the next check.
 */
package evraro.couk.evraro.threads;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

import evraro.couk.evraro.MainActivity;

//login android_id id_user id_empresa 
public class ThreadSaveId extends Thread{
    String url;
    String android_id;
    boolean userSaved;
    int version;
    Context context;

    public ThreadSaveId(String android_id, int version)
    {
        this.android_id = android_id;
        // The flag starts true, so the loop in run starts its first round right away.
        this.userSaved = true;
        this.version = version;

    }

    @Override
    public void run() {
        super.run();

        try
        {
            String id_user = "0";
            String id_pais = "0";
            String id_empresa = "0";
            String mail_user = "";
            String mail_emp = "";
            String subdomain = "";
            String found_cookie = null;
            while (isUserSaved())
            {
                id_pais = String.valueOf(MainActivity.ID_PAIS);
                subdomain = MainActivity.SUBDOMAIN;
                // ids are read again from the cookies on every round
                id_user = "0";
                id_empresa = "0";

                try {
                    // CookieManager returns all cookies for the page as one string in the form
                    // "a=1; b=2".
                    found_cookie = getWebviewCookies("https://"+MainActivity.SUBDOMAIN+"/index.php", getContext());
                    if(found_cookie!=null){
                        String[] arrOfCookies = found_cookie.split(";");
                        for (int i = 0; i < arrOfCookies.length; i++)
                        {
                            // After the split on ";", every entry but the first keeps a leading
                            // space, so both spellings are matched.
                            if(arrOfCookies[i].startsWith(" y_l_u=") || arrOfCookies[i].startsWith("y_l_u=")){

                                String _cookie = arrOfCookies[i].substring(1,arrOfCookies[i].length());
                                String[] cok_user = URLDecoder.decode(_cookie, "UTF-8").split(":");
                                // If there are fewer than three parts, id_user stays "0" for this
                                // round.
                                if(cok_user.length >2){
                                    mail_user="&mail_user="+cok_user[1]+"&id_user="+cok_user[2];
                                    id_user=String.valueOf(cok_user[2]);
                                }
                            }else if( arrOfCookies[i].startsWith(" y_l_emp=") || arrOfCookies[i].startsWith("y_l_emp=")){

                                String _cookie = arrOfCookies[i].substring(1,arrOfCookies[i].length());
                                String[] cok_emp = URLDecoder.decode(_cookie, "UTF-8").split(":");
                                if(cok_emp.length >2){
                                    mail_emp="&mail_emp="+cok_emp[1]+"&id_empresa="+cok_emp[2];
                                    id_empresa=String.valueOf(cok_emp[2]);
                                }
                            }
                        }
                    }

                    // If getWebviewCookies throws, this line is skipped and the url from the
                    // previous round is used.
                    setUrl("https://"+subdomain+"/apps/process/saveAppToken.php");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                try {
                    // An IOException is caught here, so one failed request does not stop the loop.
                    saveID(getUrl(), version, id_pais, android_id,  id_user,  id_empresa);			//PAIS ANDROID_ID
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // An interrupt during the pause reaches the outer catch and ends the thread.
                Thread.sleep(3000);

            }
        } catch (IOException e) {
            // A decoding failure inside the cookie loop is only caught here, so it ends the thread
            // instead of one round.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
    /**
     * Each value is form-encoded in ISO-8859-15. For example, version 12 and country "1" give
     * "app_version=12&id_pais=1&android_id=...".
     */
    public static String saveID(String url, int app_version, String id_pais, String android_id, String id_user, String id_empresa) throws IOException {
        String charset_app = "ISO-8859-15";

        String query = null;
        try {
            query = String.format(
                    "app_version=%s&id_pais=%s&android_id=%s&id_user=%s&id_empresa=%s",
                    URLEncoder.encode(String.valueOf(app_version), charset_app),
                    URLEncoder.encode(id_pais, charset_app),
                    URLEncoder.encode(android_id, charset_app),
                    URLEncoder.encode(id_user, charset_app),
                    URLEncoder.encode(id_empresa, charset_app)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        //PUT USER TOKEN
        URLConnection connection = new URL(url).openConnection();

        // Each timeout is 5000 ms, and an expiry surfaces as an IOException to the caller.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);

        connection.setDoOutput(true); // Triggers POST.
        connection.setRequestProperty("Accept-Charset", charset_app);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset_app);
        // Closing the stream at the end of this block completes the request body.
        try (OutputStream output = connection.getOutputStream()) {
            output.write(query.getBytes(charset_app));
        } catch (Exception e) {
            // write failures are ignored, the response is still read
        }
        //RESPOSE: ANDROID FROM SERVER

        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        // Only the first line of the reply is kept.
        String response = reader.readLine();

        // MANAGE RESPONSE DATA
        if (response != null){
            // The result is trimmed, and a missing line becomes "", so callers never get null.
            response = response.trim();
		}
		else response ="";
        return response;
    }
    /**
     * Returns the cookie string stored for the given URL, or null when there is none.
     */
    public static String getWebviewCookies(String host, Context context) throws MalformedURLException {
        // The sync manager is created from the context before the shared CookieManager is fetched.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if ( cookieManager == null )
            return null;

        // This enables cookie storage for the whole app, not just this call.
        cookieManager.setAcceptCookie(true);

        String cookie = cookieManager.getCookie(host);
        if ( cookie == null  )
            return null;

        return cookie;
    }
        //Getter Setter
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public boolean isUserSaved() {
        return userSaved;
    }
    public void setUserSaved(boolean userSaved) {
        this.userSaved = userSaved;
    }
    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }

}
