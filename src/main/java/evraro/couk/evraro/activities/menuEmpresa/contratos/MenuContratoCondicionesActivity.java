/*
 * Shows the legal-conditions text that the caller passes in the "condicionesLegales" extra,
 * rendered through Functions.printHtml into a single text view. The screen can be left three ways:
 * the close icon, the layout around it, or the back key. Each of them finishes the activity with
 * the same zoom-back animation.
 */
package evraro.couk.evraro.activities.menuEmpresa.contratos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evraro.couk.evraro.R;
import evraro.couk.evraro.functions.Functions;

public class MenuContratoCondicionesActivity extends Activity {

    private static final String TAG = "evraro.log.DescActi";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_contrato_condiciones_layout);

        // The text is read straight from the launching intent, so whatever the caller puts under
        // "condicionesLegales" is what the screen shows.
        String descripcion = getIntent().getStringExtra("condicionesLegales");
        ImageView ivCloseGral = findViewById(R.id.iv_close_gral);
        // The icon and its enclosing layout share the same close behaviour, so a tap on either one
        // leaves the screen.
        ivCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The transition must be set right after finish() so that the exit uses the
                // zoom-back pair instead of the system default animation.
                overridePendingTransition(R.transition.zoom_in_back,R.transition.zoom_out_back);
            }
        });
        RelativeLayout rlCloseGral = findViewById(R.id.rl_close_gral);
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back,R.transition.zoom_out_back);
            }
        });

        TextView tvDescripcion = findViewById(R.id.tv_descripcion);
        tvDescripcion.setText(Functions.printHtml(descripcion));

    }

    @Override
    public void onBackPressed() {
        // The exit animation is set after the back handling, so leaving with the back key looks
        // the same as leaving with the close buttons.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.transition.zoom_in_back,R.transition.zoom_out_back);

    }
}
