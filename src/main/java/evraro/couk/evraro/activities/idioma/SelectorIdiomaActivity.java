/*
 * Lets the user pick Spanish or English and then applies that choice across the app. onCreate
 * binds the views and highlights the row that matches the language stored through
 * Functions.readLanguage. It wires the two rows so that tapping one moves the highlight, records
 * the choice in languageSelected and relabels the screen. The continue button turns the choice
 * into a locale and host values written into MainActivity's static fields, stores the language,
 * updates the resource configuration and recreates MainActivity. The close icon, its surrounding
 * layout and the back key each finish the screen with a zoom transition.
 */
package evraro.couk.evraro.activities.idioma;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.async.index.IndexTask;
import evraro.couk.evraro.functions.Functions;

public class SelectorIdiomaActivity extends Activity{

    private static final String TAG = "evraro.log.InspireAct";

    private ImageView ivCloseGral;
    private RelativeLayout rlCloseGral;

    private TextView tvSpanish, tvEnglish, tvSeleccionaIdioma;
    /**
     * Holds the pending choice, 1 for Spanish and 2 for English; nothing changes app-wide until
     * the continue button is pressed.
     */
    private Integer languageSelected;
    private Button btnContinuar;

    private LinearLayout llEnglishSelector,llSpanishSelector;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_idioma_layout);


        ivCloseGral = findViewById(R.id.iv_close_gral);
        rlCloseGral = findViewById(R.id.rl_close_gral);

        tvSpanish = findViewById(R.id.tv_spanish);
        tvEnglish = findViewById(R.id.tv_english);

        btnContinuar = findViewById(R.id.btn_continuar);


        llEnglishSelector = findViewById(R.id.ll_english_selector);
        llSpanishSelector = findViewById(R.id.ll_spanish_selector);

        tvSeleccionaIdioma = findViewById(R.id.tv_selecciona_idioma);
        // Both close targets run the same body, so a tap on the icon or on the larger layout
        // around it dismisses the screen without applying a choice.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition
                        .zoom_in_back, R.transition.zoom_out_back);
            }
        });

        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition
                        .zoom_in_back, R.transition.zoom_out_back);
            }
        });

        Resources.getSystem().getConfiguration().locale.getDisplayLanguage();
        // Spanish is the default; any stored language other than "es", such as "fr", moves the
        // highlight to the English row and sets the choice to 2.
        this.languageSelected = 1;
        if(!Functions.readLanguage(getApplicationContext()).equals("es")){
            llSpanishSelector.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            llEnglishSelector.setBackground(getDrawable(R.drawable.border_blue_bg_white));
            this.languageSelected = 2;
        }


        // The labels depend on both the tapped row and the stored language: with "en" stored,
        // tapping Spanish shows the `_e` strings, and with any other stored value it shows the
        // plain ones. The English handler below does the reverse, so the `_e` set appears when the
        // tapped row disagrees with the stored "en" check.
        llSpanishSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSpanishSelector.setBackground(getDrawable(R.drawable.border_blue_bg_white));
                llEnglishSelector.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                languageSelected = 1;
                if(Functions.readLanguage(getApplicationContext()).equals("en")){
                    tvEnglish.setText(getString(R.string.Ingles_e));
                    tvSpanish.setText(getString(R.string.Espanol_e));
                    tvSeleccionaIdioma.setText(getString(R.string.Selecciona_el_idioma_e));
                    btnContinuar.setText(getString(R.string.Continuar_e));
                }else{
                    tvEnglish.setText(getString(R.string.Ingles));
                    tvSpanish.setText(getString(R.string.Espanol));
                    tvSeleccionaIdioma.setText(getString(R.string.Selecciona_el_idioma));
                    btnContinuar.setText(getString(R.string.Continuar));

                }
            }
        });

        // Mirrors the Spanish handler: with "en" stored, tapping English shows the plain strings;
        // otherwise it shows the `_e` strings.
        llEnglishSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llEnglishSelector.setBackground(getDrawable(R.drawable.border_blue_bg_white));
                llSpanishSelector.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                languageSelected = 2;
                if(Functions.readLanguage(getApplicationContext()).equals("en")){
                    tvEnglish.setText(getString(R.string.Ingles));
                    tvSpanish.setText(getString(R.string.Espanol));
                    tvSeleccionaIdioma.setText(R.string.Selecciona_el_idioma);
                    btnContinuar.setText(getString(R.string.Continuar));

                }else{
                    tvEnglish.setText(getString(R.string.Ingles_e));
                    tvSpanish.setText(getString(R.string.Espanol_e));
                    tvSeleccionaIdioma.setText(R.string.Selecciona_el_idioma_e);
                    btnContinuar.setText(getString(R.string.Continuar_e));
                }
            }
        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale locale;
                // Each branch sets the locale, rebuilds cookies for one host and rewrites the same
                // five static fields on MainActivity, so those globals always change together. The
                // final else repeats the Spanish branch, so any unexpected value falls back to
                // Spanish.
                if (languageSelected.equals(1)) {
                    locale = new Locale("es");
                    Functions.redoCookies(getApplicationContext(),"www.travelsite.example");
                    MainActivity.SUBDOMAIN = "www.travelsite.example";
                    MainActivity.SUBDOMAIN_EMPRESA = "www.travelsite.example";
                    MainActivity.EVRARO = "Travelsite.example";
                    MainActivity.SUBDOMAIN_DESKTOP = "www.travelsite.example";
                    MainActivity.LANGUAGE = "es";
                } else if (languageSelected.equals(2)) {
                    locale = new Locale("en");
                    Functions.redoCookies(getApplicationContext(),"en.travelsite.example");
                    MainActivity.SUBDOMAIN = "en.travelsite.example";
                    MainActivity.SUBDOMAIN_EMPRESA = "en.travelsite.example";
                    MainActivity.EVRARO = "en.Travelsite.example";
                    MainActivity.SUBDOMAIN_DESKTOP = "en.travelsite.example";
                    MainActivity.LANGUAGE = "en";
                } else {
                    locale = new Locale("es");
                    Functions.redoCookies(getApplicationContext(),"www.travelsite.example");
                    MainActivity.SUBDOMAIN = "www.travelsite.example";
                    MainActivity.SUBDOMAIN_EMPRESA = "www.travelsite.example";
                    MainActivity.EVRARO = "Travelsite.example";
                    MainActivity.SUBDOMAIN_DESKTOP = "www.travelsite.example";
                    MainActivity.LANGUAGE = "es";
                }

                // Locale.setDefault changes the process-wide default, storeLanguage persists "es"
                // or "en" for the next readLanguage call, and updateConfiguration makes resource
                // lookups through this base context resolve in the new language.
                Locale.setDefault(locale);
                Functions.storeLanguage(getApplicationContext(), locale.getLanguage());
                Configuration configuration = new Configuration();
                configuration.locale = locale;
                getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                // Tab position 2 is preset on the existing bottom bar and recorded in
                // preSelectedBar before MainActivity is finished. IndexTask receives the current
                // fragment manager and MainActivity.wrActivity through its setters.
                MainActivity.bottomBar.setDefaultTabPosition(2);
                MainActivity.preSelectedBar = 2;
                IndexTask blogTask = new IndexTask(getApplicationContext());
                blogTask.setFragmentManager(MainActivity.fragmentManager);
                IndexTask.setWrActivity(MainActivity.wrActivity);
                // Restart the main screen so it picks up the new language
                MainActivity.mainActivity.finish();

                // This screen finishes before the new MainActivity is launched, and idiomaCambiado
                // is set to true after the launch request.
                Intent intent = new Intent(SelectorIdiomaActivity.this, MainActivity.class);
                finish();
                startActivity(intent);
                MainActivity.idiomaCambiado = true;
            }
        });

    }

    /**
     * Finishes with the same zoom transition used by the close controls instead of the default
     * back animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition
                .zoom_in_back, R.transition.zoom_out_back);
    }
}
