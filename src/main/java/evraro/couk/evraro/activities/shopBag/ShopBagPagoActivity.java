/*
 * Shows the final payment step of the shop bag flow in a WebView by POSTing form data to a page on
 * the app's own subdomain. onCreate reads the page path from the launching Intent. The
 * order-confirmation path sends only the transaction id, and any other path sends the order,
 * customer and optional card fields taken from the Intent extras. The close icon, its surrounding
 * layout and the back key all finish this screen along with the other shop-bag activities held in
 * their static references. Link taps stay inside the WebView for the own subdomain and a fixed
 * list of login and payment hosts, and open in an external app otherwise.
 */
package evraro.couk.evraro.activities.shopBag;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import evraro.couk.evraro.AnalyticsApplication;
import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Temporada;

/**
 * Holds every request value in fields filled once in onCreate, so the POST body can be assembled
 * from them after the Intent has been read.
 */
public class ShopBagPagoActivity extends Activity {

    private static final String TAG = "evraro.log.sbPagoAct";
    private Tracker mTracker;
    private WebView webView;
    private ProgressBar mBar;

    /**
     * Only the fields given an initializer here start as empty strings; transaccion, nombre, mail
     * and telefono stay null until onCreate assigns them.
     */
    String transaccion,
            codPromocional = "",
            nombre,
            mail,
            telefono,
            fecha = "",
            tar1 = "",
            tar2 = "",
            tar3 = "",
            tar4 = "",
            mesCad = "",
            anoCad = "",
            cvv = "";

    /**
     * In this comma list only paypal gets an initializer (0); every other Integer stays null on
     * the order-confirmation path, which never reads them.
     */
    Integer idPrecio,
            idDescuento,
            metodoPago,
            idUser,
            opc,
            tr,
            chb,
            personas,
            idProvincia,
            idToken,
            secureActivo,
            idCompra,
            paypal = 0;
    /**
     * Stays 0.00 unless the paypal extra equals 1.
     */
    Double gastoPaypal = 0.00;
    Temporada temporada;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the help layout, which supplies the close controls, progress bar and WebView
        // looked up below.
        setContentView(R.layout.ayuda_activity);

        String url = getIntent().getStringExtra("url");
        Boolean pedidoOk;

        // The path string picks the mode: exactly "apps/BBVA-PedidoOk.php" means only the
        // transaction id is needed, and any other path reads the full set of order extras.
        if (url.equals("apps/BBVA-PedidoOk.php")) {
            pedidoOk = true;
            transaccion = getIntent().getStringExtra("transaccion");
            Log.v(TAG, "transacción: " + transaccion);
        }else{
            pedidoOk = false;
            idPrecio = getIntent().getIntExtra("idPrecio", 0);
            idDescuento = getIntent().getIntExtra("idDescuento", 0);
            // The default applies only when the key is absent; a stored null is returned as null.
            codPromocional = getIntent().getExtras().getString("codPromocional", "");
            metodoPago = getIntent().getIntExtra("metodoPago", 2);
            idUser = getIntent().getIntExtra("idUser", 0);
            fecha = getIntent().getExtras().getString("fecha", "");
            opc = getIntent().getIntExtra("tipoCompra", 2);
            // tr and chb arrive as strings and are parsed here, so a non-numeric value throws
            // NumberFormatException while a missing key gives 0.
            tr = Integer.valueOf(getIntent().getExtras().getString("tr", "0"));
            chb = Integer.valueOf(getIntent().getExtras().getString("chb", "0"));
            personas = getIntent().getIntExtra("personas", 0);
            idProvincia = getIntent().getIntExtra("idProvincia", 0);
            nombre = getIntent().getStringExtra("nombre");
            mail = getIntent().getStringExtra("mail");
            telefono = getIntent().getStringExtra("telefono");
            idToken = getIntent().getIntExtra("idToken", 0);
            secureActivo = getIntent().getIntExtra("secureActivo", 0);
            idCompra = getIntent().getIntExtra("idCompra", 0);
            // Card fields are read only for a new card; otherwise they stay empty and are posted
            // as empty values such as "tar1=".
            if(getIntent().getBooleanExtra("newCard", false)){
                tar1 = getIntent().getStringExtra("tar1");
                tar2 = getIntent().getStringExtra("tar2");
                tar3 = getIntent().getStringExtra("tar3");
                tar4 = getIntent().getStringExtra("tar4");
                mesCad = getIntent().getStringExtra("mesCad");
                anoCad = getIntent().getStringExtra("anoCad");
                cvv = getIntent().getStringExtra("cvv");
            }
            paypal = getIntent().getIntExtra("paypal", 0);
            // equals is used because paypal is a boxed Integer.
            if(paypal.equals(1)){
                gastoPaypal = getIntent().getDoubleExtra("gastoPaypal", 0);
            }
            // May be null; the POST builder then sends id_temporada=0.
            temporada = getIntent().getParcelableExtra("temporada");
        }

        // Close popup
        ImageView iv_close_gral = (ImageView) findViewById(R.id.iv_close_gral);
        // Closing ends this screen and the datos and fecha screens through their static
        // references, with only the tarjeta reference null-checked before its finish.
        iv_close_gral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopBagPagoActivity.this.finish();
                ShopBagDatosActivity.shopBagDatosActivity.finish();
                ShopBagFechaActivity.shopBagFechaActivity.finish();
                if(ShopBagTarjetaActivity.shopBagTarjetaActivity != null){
                    ShopBagTarjetaActivity.shopBagTarjetaActivity.finish();
                }
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });
        RelativeLayout rl_close_gral = (RelativeLayout) findViewById(R.id.rl_close_gral);
        // The surrounding layout repeats the icon's close behaviour, so a tap on either one has
        // the same effect.
        rl_close_gral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopBagPagoActivity.this.finish();
                ShopBagDatosActivity.shopBagDatosActivity.finish();
                ShopBagFechaActivity.shopBagFechaActivity.finish();
                if(ShopBagTarjetaActivity.shopBagTarjetaActivity != null){
                    ShopBagTarjetaActivity.shopBagTarjetaActivity.finish();
                }
                overridePendingTransition(R.transition.right_in, R.transition.right_out);
            }
        });


        // The visit is logged under the screen name and label "Ayuda", the same as the help screen
        // whose layout is reused.
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Ayuda");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Ayuda")
                .setLabel("Ayuda")
                .build());

        mBar = (ProgressBar) findViewById(R.id.loadprogress);
        // Tints the load bar with the app's primary colour; the WebChromeClient below drives its
        // value.
        mBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        webView = (WebView) findViewById(R.id.wv_ayuda);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Always load fresh content, never from cache
        webView.clearCache(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String urlT = "https://" + MainActivity.SUBDOMAIN + "/" + url;
        String postData = new String();
        try {
            if(pedidoOk){
                // With transaccion "123" the body is "idPedido=123".
                postData = "idPedido=" + transaccion;
            }else{
                // Falls back to 0 when no temporada was passed.
                Integer idTemporada = 0;
                if(temporada != null){
                    idTemporada = temporada.getIdTemporada().intValue();
                }
                // Only the promo code, name, mail and phone go through URLEncoder; the other
                // values are appended as they are, and is_app and gc are always 1.
                postData = "id_precio=" + idPrecio
                        + "&id_descuento=" + idDescuento
                        + "&cod_promocional=" + URLEncoder.encode(codPromocional, "UTF-8")
                        + "&metodo_pago=" + metodoPago
                        + "&id_user=" + idUser
                        + "&Fecha=" + fecha
                        + "&opc=" + opc
                        + "&tr=" + tr
                        + "&chb=" + chb
                        + "&Personas=" + personas
                        + "&id_provincia=" + idProvincia
                        + "&Nombre=" + URLEncoder.encode(nombre, "UTF-8")
                        + "&Mail=" + URLEncoder.encode(mail, "UTF-8")
                        + "&Telefono=" + URLEncoder.encode(telefono, "UTF-8")
                        + "&is_app=" + 1
                        + "&gc=" + 1
                        + "&token=" + idToken
                        + "&tar1=" + tar1
                        + "&tar2=" + tar2
                        + "&tar3=" + tar3
                        + "&tar4=" + tar4
                        + "&mes_cad=" + mesCad
                        + "&ano_cad=" + anoCad
                        + "&cvc2=" + cvv
                        + "&secure_activo=" + secureActivo
                        + "&id_compra=" + idCompra
                        + "&id_temporada=" + idTemporada
                ;
            }
        } catch (UnsupportedEncodingException e) {
            // postData is assigned only after the whole expression succeeds, so on this exception
            // it stays the empty string and an empty body is posted.
            e.printStackTrace();
        }

        Log.v(TAG, urlT);
        // getBytes uses the platform default charset, and postUrl sends these bytes as the POST
        // body.
        webView.postUrl(urlT, postData.getBytes());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden; any lower value, including on a later navigation,
                // shows it again.
                mBar.setProgress(progress);
                if (progress == 100) {
                    // Progress Complete
                    mBar.setVisibility(View.GONE);
                } else {
                    mBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Allowed URLs stay in this webview (own-domain paths are sent to Analytics as screen names); any other URL opens externally
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "La url del webview:" + url);
                // Prefix matching means any URL that starts with the subdomain string passes,
                // whatever path follows it.
                if (url.startsWith("http://" + MainActivity.SUBDOMAIN)
                        || url.startsWith("https://" + MainActivity.SUBDOMAIN)
                        || url.startsWith("https://www.facebook.com/login.php")
                        || url.startsWith("https://www.facebook.com/dialog/oauth")
                        || url.startsWith("https://m.facebook.com/v2.4/dialog/oauth")
                        || url.startsWith("https://m.facebook.com/v2.6/dialog/oauth")
                        || url.startsWith("https://m.facebook.com/login.php")
                        || url.startsWith("https://www.facebook.com/logout.php")
                        || url.startsWith("https://m.facebook.com/logout.php")
                        || url.startsWith("https://sis-t.redsys.es")
                        || url.startsWith("https://sas-t.redsys.es")
                        || url.startsWith("https://www.paypal.com")
                        || url.startsWith("https://www.sandbox.paypal.com")
                        ) {
                    if (url.startsWith("http://" + MainActivity.SUBDOMAIN)
                            || url.startsWith("https://" + MainActivity.SUBDOMAIN)) {
                        String[] urlBits = url.split(MainActivity.SUBDOMAIN);
                        mTracker.setScreenName(urlBits[1]);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Share")
                                .setLabel(urlBits[1])
                                .build());
                    }
                    // Loading the URL here and returning true keeps the navigation inside this
                    // WebView.
                    webView.loadUrl(url);
                    return true;
                } else {
                    // Hands the link to whichever app handles ACTION_VIEW, and returning true
                    // stops the WebView from loading it as well.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Adds nothing beyond the default WebViewClient behaviour.
                super.onPageFinished(view, url);
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Ends the other shop-bag screens the same way as the close controls, so going back leaves
        // the whole flow.
        finish();
        ShopBagDatosActivity.shopBagDatosActivity.finish();
        ShopBagFechaActivity.shopBagFechaActivity.finish();
        if(ShopBagTarjetaActivity.shopBagTarjetaActivity != null){
            ShopBagTarjetaActivity.shopBagTarjetaActivity.finish();
        }
        overridePendingTransition(R.transition.right_in, R.transition.right_out);
    }


}
