/*
 * Shows the shop bag web page inside a WebView for a given price and season. onCreate reads both
 * ids from the Intent and configures the WebView with JavaScript, DOM storage, zoom and no
 * caching. It then POSTs the ids as form data to the shop bag page on MainActivity.SUBDOMAIN. A
 * plain WebViewClient keeps navigation inside the view, and a WebChromeClient drives the progress
 * bar until loading completes.
 */
package evraro.couk.evraro.activities.shopBag;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.os.Build;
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

import com.google.android.gms.analytics.Tracker;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;

public class ShopBagWebView extends Activity {

    //----------------- Variables -----------------------------------------------------------------
    private WebView webView;
    private ProgressBar mBar;
    private Tracker mTracker;

    static final String STABLE_PACKAGE = "com.android.chrome";

    private static final String TAG="evraro.log.SBWebView";
    /**
     * Both default to 0 when their Intent extra is missing.
     */
    private Integer idPrecio, temporada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the help layout, which provides the close controls, the progress bar and the
        // WebView found below.
        setContentView(R.layout.ayuda_activity);

        this.idPrecio =getIntent().getIntExtra("id_precio",0);
        this.temporada=getIntent().getIntExtra("temporada",0);

        // Boton de cerrar generico
        final ImageView closeActivity=(ImageView)findViewById(R.id.iv_close_gral);
        closeActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in,R.transition.right_out);
            }
        });

        RelativeLayout rlCloseGral=(RelativeLayout)findViewById(R.id.rl_close_gral);
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.transition.right_in,R.transition.right_out);
            }
        });


        // Barra de progreso
        mBar= (ProgressBar)findViewById(R.id.loadprogress);
        // Tints the page progress bar with the primary colour.
        mBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        webView = (WebView) findViewById(R.id.wv_ayuda);

        // Configuracion del webview
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        // Overview mode with a wide viewport fits wide pages to the screen width on first load.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Pinch zoom is enabled but the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        // Borra la caché
        webView.clearCache(true);
        // Together with clearCache and LOAD_NO_CACHE, this makes each load fetch from the network
        // instead of stored copies.
        webSettings.setAppCacheEnabled(false);

        // Evito que los datos se cacheen en el móvil
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Uses a hardware layer on KitKat and later, and a software layer on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // AAccelerated webview view
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // Software webview view
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Force links and redirects to open in the WebView instead of in a browser
        webView.setWebViewClient(new WebViewClient());

        // Url y datos del post
        String url = "https://" + MainActivity.SUBDOMAIN + "/shop-Bag.php";
        // With idPrecio 12 and temporada 3 the body is "id_precio=12&id_temporada=3&is_app=1";
        // both values are integers, so no URL encoding is needed.
        String postData =
                "id_precio="+ idPrecio+
                        "&id_temporada="+temporada+
                        "&is_app=1";

        Log.v(TAG,url);
        Log.v(TAG,postData);

        // The cache and SSL choices are cleared again right before posting, so the request starts
        // without prior state.
        webView.clearCache(true);
        webView.clearSslPreferences();
        webView.postUrl(url, postData.getBytes() );

        // Remote debugging of web contents is enabled only for debuggable builds on KitKat and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //-----------chromeClient--------------------------------------------------------------------

        final WebChromeClient chromeClient=new WebChromeClient();
        webView.setWebChromeClient(chromeClient);

         // WebView keeps only the last chrome client set, so this one handles progress updates.
         webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mBar.setProgress(newProgress);
                // The bar is hidden once loading reaches 100 and shown again for any lower
                // progress, such as a new navigation.
                if(newProgress==100){
                    mBar.setVisibility(View.GONE);
                }else{
                    mBar.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
