/*
 * Shows a web payment page for one contract inside a WebView. onCreate reads the contract and
 * company ids from the launching Intent and posts them to a script on MainActivity.SUBDOMAIN. It
 * then installs two clients: a WebChromeClient that drives the progress bar, and a WebViewClient
 * that decides where each followed link goes. Links on the app's own host or on the listed login
 * and payment hosts stay in the WebView, and any other link is handed to another app. Reaching the
 * contracts menu page closes the activity, and every exit path uses the same zoom transition.
 */
package evraro.couk.evraro.activities.menuEmpresa.contratos;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.apache.http.util.EncodingUtils;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;

public class MenuContratoPagoPaypalActivity extends AppCompatActivity {
    /**
     * Both ids are read from the Intent in onCreate; a missing extra gives 0, and that 0 is still
     * posted.
     */
    private Integer idContrato,idEmpresa;
    private WebView webView;
    private ProgressBar mBar;
    /**
     * Analytics tracker shared by onCreate and the link handler, which reports each page visited
     * on the app's own host.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the help screen layout, which supplies the close icon, its surrounding area, the
        // progress bar and the WebView looked up below.
        setContentView(R.layout.ayuda_activity);

        idContrato = getIntent().getIntExtra("idContrato", 0);
        idEmpresa = getIntent().getIntExtra("idEmpresa", 0);

        ImageView ivClose = (ImageView) findViewById(R.id.iv_close_gral);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        RelativeLayout rlClose = (RelativeLayout) findViewById(R.id.rl_close_gral);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
            }
        });

        // Records the screen event once per creation, before any page is loaded.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Ayuda");
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Ayuda").setLabel("Ayuda").build());

        mBar = (ProgressBar) findViewById(R.id.loadprogress);
        mBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

        webView = (WebView) findViewById(R.id.wv_ayuda);
        webView.getSettings().setJavaScriptEnabled(true);
        // The cache is cleared and disabled so each visit fetches the payment page from the server
        // rather than from a stored copy.
        webView.clearCache(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String url = "https://"+ MainActivity.SUBDOMAIN+"/json/json-emp-shopBagPP.php";
        String postData = "id_empresa=" + idEmpresa + "&id_c=" + idContrato;

        // The ids travel in a POST body, e.g. company 7 and contract 12 give id_empresa=7&id_c=12.
        webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                mBar.setProgress(progress);
                // Progress runs from 0 to 100; the bar shows while below 100, hides once a page
                // reports 100, and reappears for the next load.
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
                // Every branch returns true, so the WebView never loads a followed link by itself:
                // either another app opens it through ACTION_VIEW, or loadUrl below loads it. Only
                // the app's own host and the listed login and payment hosts stay in the WebView.
                if (!url.startsWith("http://"+MainActivity.SUBDOMAIN) &&
                        !url.startsWith("https://"+MainActivity.SUBDOMAIN) &&
                        !url.startsWith("https://www.facebook.com/login.php") &&
                        !url.startsWith("https://www.facebook.com/dialog/oauth") &&
                        !url.startsWith("https://m.facebook.com/v2.4/dialog/oauth") &&
                        !url.startsWith("https://m.facebook.com/v2.6/dialog/oauth") &&
                        !url.startsWith("https://m.facebook.com/login.php") &&
                        !url.startsWith("https://www.facebook.com/logout.php") &&
                        !url.startsWith("https://m.facebook.com/logout.php") &&
                        !url.startsWith("https://sis-t.redsys.es") &&
                        !url.startsWith("https://sas-t.redsys.es") &&
                        !url.startsWith("https://www.paypal.com")
                        ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    // Reaching the contracts menu page ends the payment flow by finishing the
                    // activity; the URL is still passed to loadUrl afterwards.
                    if (url.startsWith("https://" + MainActivity.SUBDOMAIN + "/apps/emp-MenuContratos.php")) {
                        finish();
                    }
                    if (url.startsWith("http://"+MainActivity.SUBDOMAIN) || url.startsWith("https://" + MainActivity.SUBDOMAIN)) {
                        String[] texto = url.split(MainActivity.SUBDOMAIN);
                        mTracker.setScreenName(texto[1]);
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").setLabel(texto[1]).build());
                    }
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaves with the same zoom transition as the close controls.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);

    }
}
