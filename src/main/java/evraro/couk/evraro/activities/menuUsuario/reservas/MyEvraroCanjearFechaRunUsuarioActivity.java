/*
 * Opens a web page for a reservation date change or payment inside a WebView and sends it by POST,
 * adding PayPal form fields when the intent asks for them. Intent extras choose the target:
 * relative paths are prefixed with the app's subdomain, and full URLs are used as they are.
 * Navigation stays inside the WebView for the app's own domain and for the listed login and
 * payment hosts, and all other links open in an external app. Closing, through either control or
 * the back key, also finishes the two earlier screens when they exist and reruns
 * MyEvraroReservaShowUsuarioTask for the reservation.
 */
package evraro.couk.evraro.activities.menuUsuario.reservas;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.async.menuUsuario.reservas.MyEvraroReservaShowUsuarioTask;
import evraro.couk.evraro.cookies.EvraroCookies;

public class MyEvraroCanjearFechaRunUsuarioActivity extends Activity {

    private final static String TAG = "evraro.log.sbPagoAct";

    private Tracker mTracker;

    private WebView webView;
    private ProgressBar mBar;

    private Integer idReserva;

    /**
     * paypal, metodoPago, sf and fecha feed the POST body only when paypal is true.
     */
    private Boolean paypal;
    private Integer metodoPago;
    private String sf;
    private String fecha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayuda_activity);

        paypal = getIntent().getBooleanExtra("paypal", false);
        metodoPago = getIntent().getIntExtra("metodoPago", 0);
        sf = getIntent().getStringExtra("sf");
        fecha = getIntent().getStringExtra("fecha");
        idReserva = getIntent().getIntExtra("idReserva", 0);

        // The "url" extra is required; a null value fails at the contains call below.
        String url = getIntent().getStringExtra("url");

        // A URL containing this path is treated as already complete and is not prefixed.
        Boolean isPedidoOk = url.contains("apps/BBVA-PedidoOk.php") ? true : false;

        ImageView ivCloseGral = (ImageView)findViewById(R.id.iv_close_gral);
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing ends this screen and any still-referenced date-change and reservation
                // screens, then starts the task that shows the reservation again. The user id
                // comes from the cookies, so parseInt throws if the stored id is not numeric.
                finish();

                if(MyEvraroCanjearFechaUsuarioActivity.myEvraroCanjearFechaUsuarioActivity!=null)
                    MyEvraroCanjearFechaUsuarioActivity.myEvraroCanjearFechaUsuarioActivity.finish();

                if(MyEvraroReservaShowUsuarioActivity.myEvraroReservaShowUsuarioActivity!=null)
                    MyEvraroReservaShowUsuarioActivity.myEvraroReservaShowUsuarioActivity.finish();

                EvraroCookies cook = new EvraroCookies();
                cook.setValues(getApplicationContext());
                MyEvraroReservaShowUsuarioTask myEvraroReservaShowUsuarioTask = new MyEvraroReservaShowUsuarioTask(getApplicationContext(),Integer.parseInt(cook.getId_user()), idReserva);
                myEvraroReservaShowUsuarioTask.execute();

                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        // Same behavior as the close icon, so the whole bar area reacts to a tap.
        RelativeLayout rlCloseGral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                if(MyEvraroCanjearFechaUsuarioActivity.myEvraroCanjearFechaUsuarioActivity!=null)
                    MyEvraroCanjearFechaUsuarioActivity.myEvraroCanjearFechaUsuarioActivity.finish();

                if(MyEvraroReservaShowUsuarioActivity.myEvraroReservaShowUsuarioActivity!=null)
                    MyEvraroReservaShowUsuarioActivity.myEvraroReservaShowUsuarioActivity.finish();

                EvraroCookies cook = new EvraroCookies();
                cook.setValues(getApplicationContext());
                MyEvraroReservaShowUsuarioTask myEvraroReservaShowUsuarioTask = new MyEvraroReservaShowUsuarioTask(getApplicationContext(),Integer.parseInt(cook.getId_user()), idReserva);
                myEvraroReservaShowUsuarioTask.execute();

                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        // One analytics event is sent per creation of this screen.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Ayuda");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Ayuda")
                .setLabel("Ayuda")
                .build());

        mBar = (ProgressBar) findViewById(R.id.loadprogress);

        mBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

        webView = (WebView) findViewById(R.id.wv_ayuda);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // The cache is cleared and disabled so each load goes to the network.
        webView.clearCache(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String ayudaUrlDestino = new String();

        if(isPedidoOk==false && paypal==false){
            ayudaUrlDestino = "https://" + MainActivity.SUBDOMAIN + "/" + url;
        }else{
            ayudaUrlDestino = url;
        }

        String postData = new String();

        // Example: sf "abc", metodoPago 2, fecha "d" gives
        // "sf=abc&metodo_pago=2&fecha=d&is_app=1". Without PayPal the body stays empty.
        if(paypal){
            postData = "sf=" + sf + "&metodo_pago=" + metodoPago + "&fecha=" + fecha + "&is_app=1";
        }

        Log.v(TAG,ayudaUrlDestino);
        Log.v(TAG,postData);

        // postUrl is used even when the body is empty, so the first request is always a POST.
        webView.postUrl(ayudaUrlDestino,postData.getBytes());

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                mBar.setProgress(progress);

                // The bar is hidden once loading completes and shown again whenever a new load
                // reports progress.
                if (progress == 100) {
                    mBar.setVisibility(View.GONE);
                } else {
                    mBar.setVisibility(View.VISIBLE);
                }

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.v(TAG,"La url del webview:"+url);

                // Only the app's subdomain and these login and payment prefixes are loaded inside
                // the WebView.
                if (url.startsWith("http://" + MainActivity.SUBDOMAIN) || url.startsWith("https://" + MainActivity.SUBDOMAIN)
                        || url.startsWith("https://www.facebook.com/login.php") || url.startsWith("https://www.facebook.com/dialog/oauth")
                        || url.startsWith("https://m.facebook.com/v2.4/dialog/oauth") || url.startsWith("https://m.facebook.com/v2.6/dialog/oauth")
                        || url.startsWith("https://m.facebook.com/login.php") || url.startsWith("https://www.facebook.com/logout.php")
                        || url.startsWith("https://m.facebook.com/logout.php") || url.startsWith("https://sis-t.redsys.es")
                        || url.startsWith("https://sas-t.redsys.es") || url.startsWith("https://www.paypal.com") || url.startsWith("https://www.sandbox.paypal.com")) {

                    if (url.startsWith("http://" + MainActivity.SUBDOMAIN) || url.startsWith("https://" + MainActivity.SUBDOMAIN)) {
                        String[] split_url = url.split(MainActivity.SUBDOMAIN);
                        mTracker.setScreenName(split_url[1]);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Share")
                                .setLabel(split_url[1])
                                .build());
                    }

                    webView.loadUrl(url);
                } else {

                    // Any other URL is handed to the system VIEW action, so an external app
                    // handles it.
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(viewIntent);

                }

                // Returns true in both branches because this method either loads the URL itself or
                // hands it off.
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does the same cleanup and reservation reload as the close controls.
        super.onBackPressed();
        finish();

        if(MyEvraroCanjearFechaUsuarioActivity.myEvraroCanjearFechaUsuarioActivity!=null)
            MyEvraroCanjearFechaUsuarioActivity.myEvraroCanjearFechaUsuarioActivity.finish();

        if(MyEvraroReservaShowUsuarioActivity.myEvraroReservaShowUsuarioActivity!=null)
            MyEvraroReservaShowUsuarioActivity.myEvraroReservaShowUsuarioActivity.finish();

        EvraroCookies cook = new EvraroCookies();
        cook.setValues(getApplicationContext());
        MyEvraroReservaShowUsuarioTask myEvraroReservaShowUsuarioTask = new MyEvraroReservaShowUsuarioTask(getApplicationContext(),Integer.parseInt(cook.getId_user()), idReserva);
        myEvraroReservaShowUsuarioTask.execute();

        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }
}
