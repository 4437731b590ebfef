/*
 * Opens the shop-bag page for one contract in a WebView. onCreate reads id_contrato from the
 * Intent, posts it with is_app=1 to a page on MainActivity.SUBDOMAIN, and sets a WebChromeClient
 * that drives the progress bar. Its WebViewClient only logs each followed URL and keeps the
 * default handling, so links load inside the same WebView. Both close controls finish with a slide
 * transition.
 */
package evraro.couk.evraro.activities.menuEmpresa.contratos;

import android.app.Activity;
import android.content.res.ColorStateList;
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

public class MenuContratosPagosWebview extends Activity {

    /**
     * Read once from the id_contrato extra; 0 when the extra is absent.
     */
    private Integer idContrato;
    private WebView webView;
    /**
     * Log tag for the verbose URL and request-body logs below.
     */
    private static final String TAG="evraro.log.ESBWebView";
    private ProgressBar mBar;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ayuda_activity);

        idContrato = getIntent().getIntExtra("id_contrato", 0);

        ImageView ivClose = (ImageView) findViewById(R.id.iv_close_gral);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        RelativeLayout rlClose = (RelativeLayout) findViewById(R.id.rl_close_gral);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Records one ShopBag screen event per creation.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("ShopBag");
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("ShopBag").setLabel("ShopBag").build());

        mBar = (ProgressBar) findViewById(R.id.loadprogress);
        mBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

        webView = (WebView) findViewById(R.id.wv_ayuda);
        webView.getSettings().setJavaScriptEnabled(true);
        // The cache is cleared and disabled so the page is fetched from the server rather than
        // from a cached copy.
        webView.clearCache(true);

        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String url="https://"+ MainActivity.SUBDOMAIN+"/emp-MenuShopBag.php";
        // Posted as the request body, e.g. contract 12 gives id_c=12&is_app=1. getBytes uses the
        // platform default charset, which for these digits and ASCII letters yields one byte per
        // character.
        String postData = "id_c=" + idContrato + "&is_app=1" ;
        Log.v(TAG, url);
        Log.v(TAG, postData);

        webView.postUrl(url, postData.getBytes());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                mBar.setProgress(progress);
                // The bar hides at 100 and shows again when a later load reports less.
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
                Log.v(TAG, "La url del webview:" + url);
                // Deferring to the default lets the WebView load the URL itself, whatever its
                // host.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

    }

}
