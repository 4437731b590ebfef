/*
 * Displays a description passed in the launching intent's extras, with a bottom action area chosen
 * by the "type" extra. "pre" shows a purchase button that runs ShopBagFechaTask for "idPrecio".
 * "emp" shows a company info button that runs ContactarEmpresaTask, plus a phone button only when
 * "cliente" is 1. The close icon, the close header and Back all finish with the same zoom
 * transition. On API 23 and above, scrolling up reveals the close header and scrolling down hides
 * it.
 */
package evraro.couk.evraro.activities.comunes;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.empresa.contactar.ContactarEmpresaTask;
import evraro.couk.evraro.async.shopBag.ShopBagFechaTask;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;

public class DescripcionActivity extends Activity {
    private static final String TAG = "evraro.log.DescActi";
    /*################################### Variables globales de la clase ###############################################*/

    private Bundle bundle;
    private Button btnComprarFixed;
    private RelativeLayout rlModuloCompraFixed;
    private ImageButton btnTelefonoEmpresaFixed;
    private Button btnInfoEmpresaFixed;
    private RelativeLayout rlModuloInfoFixed;
    /*############################################# Program  ############################################################*/
    @Override
    protected void onCreate(Bundle savedInstanrceState){
        super.onCreate(savedInstanrceState);
        setContentView(R.layout.descripcion_activity_layout);
        bundle = getIntent().getExtras();

        ImageView ivClose = (ImageView) findViewById(R.id.iv_close_gral);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Must come right after finish() to replace the default exit animation with the
                // zoom-back pair.
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back) ;
            }
        });

        final RelativeLayout rlCloseGral = (RelativeLayout) this.findViewById(R.id.rl_close_gral);
        rlCloseGral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back) ;
            }
        });


        btnComprarFixed = (Button) this.findViewById(R.id.btn_comprar_fixed);
        rlModuloCompraFixed = (RelativeLayout) this.findViewById(R.id.rl_modulo_compra_fixed);
        btnTelefonoEmpresaFixed = (ImageButton) this.findViewById(R.id.btn_telefono_empresa_fixed);
        btnInfoEmpresaFixed = (Button) this.findViewById(R.id.btn_info_empresa_fixed);
        rlModuloInfoFixed = (RelativeLayout) this.findViewById(R.id.rl_modulo_info_fixed);

        // Any other "type" value matches neither branch, leaving all five purchase and company
        // views as the layout defines them.
        if (bundle.getString("type").equals("pre")) {
            btnComprarFixed.setVisibility(View.VISIBLE);
            rlModuloCompraFixed.setVisibility(View.VISIBLE);
            rlModuloInfoFixed.setVisibility(View.GONE);
            btnInfoEmpresaFixed.setVisibility(View.GONE);
            btnTelefonoEmpresaFixed.setVisibility(View.GONE);

            btnComprarFixed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopBagFechaTask shopBag = new ShopBagFechaTask(getApplicationContext());
                    // A missing "idPrecio" extra falls back to 0.
                    shopBag.setIdPrecio(bundle.getInt("idPrecio", 0));
                    shopBag.execute();
                }
            });

        } else if (bundle.getString("type").equals("emp")) {
            btnComprarFixed.setVisibility(View.GONE);
            rlModuloCompraFixed.setVisibility(View.GONE);
            rlModuloInfoFixed.setVisibility(View.VISIBLE);
            btnInfoEmpresaFixed.setVisibility(View.VISIBLE);
            // This visibility is provisional; the "cliente" check below hides the phone button
            // again for non-clients.
            btnTelefonoEmpresaFixed.setVisibility(View.VISIBLE);

            btnInfoEmpresaFixed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task is built with company id and name first; the user id is added only
                    // if a session exists.
                    ContactarEmpresaTask contactarEmpresaTask = new ContactarEmpresaTask(getApplicationContext(), bundle.getInt("idEmpresa"), bundle.getString("nombre"));
                    EvraroCookies cK = new EvraroCookies();
                    cK.setValues(getApplicationContext());
                    // An empty id_user means no logged-in user, so no user id is set. Otherwise
                    // the stored string is parsed to an int and would throw if it were not
                    // numeric.
                    if (!cK.getId_user().equals("")) {
                        contactarEmpresaTask.setIdUsuario(Integer.parseInt(cK.getId_user()));
                    }
                    contactarEmpresaTask.execute();
                }
            });

            // A missing "cliente" extra counts as 0, so the phone button stays hidden.
            if (bundle.getInt("cliente", 0) == 1) {
                //cliente evraro
                btnTelefonoEmpresaFixed.setVisibility(View.VISIBLE);
                btnTelefonoEmpresaFixed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the "telefono" extra as passed, with no check here.
                        Functions.callTlf(getApplicationContext(), bundle.getString("telefono"));
                    }
                });
            } else {
                btnTelefonoEmpresaFixed.setVisibility(View.GONE);
            }


        }

        TextView tvDescripcion = (TextView) this.findViewById(R.id.tv_descripcion);
        tvDescripcion.setText(bundle.getString("descripcion"));

        // View.setOnScrollChangeListener exists only from API 23 (M); on older devices the close
        // header simply keeps its layout visibility.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ScrollView psv = (ScrollView) this.findViewById(R.id.sv_descripcion);
            psv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // scrollY smaller than oldScrollY means the content moved toward the top. For
                    // example, going from 300 to 250 shows the header, while going from 250 to 300
                    // hides it.
                    if (scrollY < oldScrollY) {
                        // UP
                        rlCloseGral.setVisibility(View.VISIBLE);
                        // Raising the elevation keeps the header drawn above the scrolling content
                        // it overlaps.
                        rlCloseGral.setZ(1);
                    } else {
                        // DOWN
                        rlCloseGral.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

    }




    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
        // Gives the Back key the same zoom-back exit animation as the two close controls.
        overridePendingTransition(R.transition.zoom_in_back, R.transition.zoom_out_back) ;
    }

}
