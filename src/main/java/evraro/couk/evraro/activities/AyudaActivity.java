/*
 * Shows a help page from the site in a WebView with caching turned off, after sending a screen
 * event to the Analytics tracker taken from the application object. A WebChromeClient moves a
 * progress bar with the page's load progress. A WebViewClient decides for each link whether it
 * stays in the WebView or opens in another app, and on-site links are also reported as events with
 * their path. Closing through either close control or back finishes the activity with the same
 * zoom animation.
 */
package evraro.couk.evraro.activities;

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

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;

/**
 * The fields let the anonymous clients created in onCreate reach the view, tracker and bar after
 * onCreate returns.
 */
public class AyudaActivity extends AppCompatActivity {
    private WebView webView;
    private Tracker mTracker;
    private ProgressBar mBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayuda_activity);

        ImageView ivR=(ImageView)findViewById(R.id.iv_close_gral);
        ivR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);

            }
        });

        // The icon and the layout around it both close the screen, so a tap on either area does
        // the same thing.
        RelativeLayout rlR=(RelativeLayout)findViewById(R.id.rl_close_gral);
        rlR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);

            }
        });
        // The cast needs the manifest's application class to be AnalyticsApplication, or it throws
        // ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Ayuda");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Ayuda")
                .setLabel("Ayuda")
                .build());

        mBar = (ProgressBar) findViewById(R.id.loadprogress);
        ColorStateList animalescolor = ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary));
        mBar.setProgressTintList(animalescolor);

        webView = (WebView) findViewById(R.id.wv_ayuda);
        webView.getSettings().setJavaScriptEnabled(true);
        // Clearing the cache and using LOAD_NO_CACHE make each visit fetch the help page from the
        // network instead of a stored copy.
        webView.clearCache(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The URL uses the same host prefix that shouldOverrideUrlLoading checks, so links inside
        // the help page count as on-site.
        String url="https://"+MainActivity.SUBDOMAIN+"/apps/ayuda.php";
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Update the progress bar with page loading progress
                mBar.setProgress(progress);
                // Progress runs from 0 to 100. The bar hides only at 100 and shows again when a
                // new load reports less.
                if (progress == 100) {
                    // Hide the progress bar if loading is complete
                    mBar.setVisibility(View.GONE);
                } else {
                    // Show the progress bar if the loading is not complete
                    mBar.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links outside the site and its login/payment providers open in an external app
                if(!url.startsWith("http://" + MainActivity.SUBDOMAIN) && !url.startsWith("https://" + MainActivity.SUBDOMAIN) && !url.startsWith("https://www.facebook.com/login.php")
                        && !url.startsWith("https://www.facebook.com/dialog/oauth") && !url.startsWith("https://m.facebook.com/v2.4/dialog/oauth") && !url.startsWith("https://m.facebook.com/v2.6/dialog/oauth") && !url.startsWith("https://m.facebook.com/login.php")  && !url.startsWith("https://www.facebook.com/logout.php")
                        && !url.startsWith("https://m.facebook.com/logout.php") && !url.startsWith("https://sis-t.redsys.es") && !url.startsWith("https://sas-t.redsys.es") && !url.startsWith("https://www.paypal.com")) {
                    // ACTION_VIEW gives the link to any app that handles it. startActivity throws
                    // ActivityNotFoundException if no app does.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                else{
                    if(url.startsWith("http://" + MainActivity.SUBDOMAIN) || url.startsWith("https://" + MainActivity.SUBDOMAIN)){
                        String[] items = url.split(MainActivity.SUBDOMAIN);
                        mTracker.setScreenName(items[1]);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Share")
                                .setLabel(items[1])
                                .build());

                    }
                    // Loading the URL here keeps allowed links, including the login and payment
                    // providers, inside this WebView.
                    webView.loadUrl(url);
                }
                // Returning true in both branches tells the WebView that the app has handled the
                // navigation itself.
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
        super.onBackPressed();
        finish();
        // Uses the same zoom exit animation as the two close controls.
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back);
    }
}
