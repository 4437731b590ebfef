/*
 * Lists the price tiers (ShopPrecio) of a shopping-bag offer, showing each tier's period, its
 * people range as "min-max" and its formatted price. Tapping a row records its position and opens
 * ShopBagSelectDatosActivity with the tier, its price and discount ids, and the Temporada taken
 * from the hosting activity's intent. As a date picker listener, it writes the chosen day in
 * dd/MM/yyyy form into ShopBagFechaActivity's static fechaActividad.
 */
package evraro.couk.evraro.adapters.listview.shopBag;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.shopBag.ShopBagFechaActivity;
import evraro.couk.evraro.activities.shopBag.ShopBagSelectDatosActivity;
import evraro.couk.evraro.classes.ShopPrecio;
import evraro.couk.evraro.classes.Temporada;
import evraro.couk.evraro.functions.Functions;

public class ShopPreciosAdapter  extends ArrayAdapter<ShopPrecio> implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener{
    private static final String TAG = "evraro.log.PreAdapter";

    private ArrayList<EditText> etFechas;

    private Calendar[] daysArray;

    private FragmentManager fragmentManager;

    /**
     * Index of the row tapped last; it stays 0 until the first click.
     */
    private Integer positionSelected;

    /**
     * Turns true the first time row 0 is bound and is never reset afterwards.
     */
    private Boolean primeroSelected = false;

    /**
     * The click handler casts this to Activity, so the adapter must be created with an Activity
     * context.
     */
    private Context context;

    private LinearLayout llEscaladoShopbag;
    private TextView tvPrecioElemento;
    private TextView tvUnitarioPrecio;
    private TextView tvLimitePersonas;
    private LinearLayout llLimitePersonas;
    private TextView tvPeriodoPrecio;
    private TextView tvMostrarPrecio;
    /**
     * Rebuilt on each bind from the tier's minimum and maximum people count.
     */
    private String[] personas;


    public ShopPreciosAdapter(Context context, ArrayList<ShopPrecio> shopPreciosEscaladoOferta) {
        super(context, R.layout.shop_bag_precios_adapter, shopPreciosEscaladoOferta);
        this.context = context;
        etFechas = new ArrayList<>();
        this.positionSelected = 0;
    }



    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        if(v==null){
            LayoutInflater inflater =  (LayoutInflater)this.getContext().getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.shop_bag_precios_adapter, null);
        }

        tvPrecioElemento = (TextView) v.findViewById(R.id.tv_precio_elemento);
        tvUnitarioPrecio = (TextView) v.findViewById(R.id.tv_unitario_precio);
        tvLimitePersonas = (TextView) v.findViewById(R.id.tv_limite_personas);
        llLimitePersonas = (LinearLayout) v.findViewById(R.id.ll_limite_personas);
        tvPeriodoPrecio = (TextView) v.findViewById(R.id.tv_periodo_precio);
        llEscaladoShopbag = (LinearLayout) v.findViewById(R.id.ll_escalado_shopbag);

        NumberFormat formatter = new DecimalFormat("##.###");

        if(primeroSelected == false && position == 0) {
            primeroSelected = true;
        }

        tvPeriodoPrecio.setText(getItem(position).getPeriodo());
        tvLimitePersonas.setText( getItem(position).getMinimoPersonas() + "-" + getItem(position).getMaximoPersonas() );

        // Equal limits give a single entry. Otherwise every count from min to max is listed: min 2
        // and max 4 give {"2","3","4"}, a length of 4-2+1 = 3.
        if(getItem(position).getMaximoPersonas().equals(getItem(position).getMinimoPersonas())){
            personas = new String[1];
            personas[0] = String.valueOf(getItem(position).getMaximoPersonas());
        }else{
            Integer i = 0;
            personas = new String[(getItem(position).getMaximoPersonas() - getItem(position).getMinimoPersonas()) + 1];
            for ( Integer integer = getItem(position).getMinimoPersonas(); integer < getItem(position).getMaximoPersonas()+1; integer++){
                personas[i] = String.valueOf(integer);
                ++i;
            }
        }

        llEscaladoShopbag.setTag(position);
        llEscaladoShopbag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    positionSelected = position;
                    // The intent is built on FacebookSdk's application context, so
                    // FLAG_ACTIVITY_NEW_TASK is set. It is then started through the stored context
                    // with the left_in and left_out animations.
                    Intent i = new Intent(FacebookSdk.getApplicationContext(), ShopBagSelectDatosActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("shopPrecio", getItem(position));
                    i.putExtra("id_precio", getItem(position).getIdPrecio());
                    i.putExtra("id_descuento", getItem(position).getIdDescuento());
                    // The season is copied from the hosting activity's intent and is null if that
                    // intent has no "temporada" extra.
                    i.putExtra("temporada", (Temporada) ((Activity) context).getIntent().getParcelableExtra("temporada"));
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(FacebookSdk.getApplicationContext(), R.transition.left_in, R.transition.left_out);
                    context.startActivity(i, options.toBundle());
                }
            });

        // Uses the same format as the other price lists, so there are at most three fraction
        // digits and no trailing zeros.
        tvPrecioElemento.setText(Functions.showPrecioMoneda(context, formatter.format(getItem(position).getPrecio()) ));

        return v;
    }

    public void setFragmentManager(FragmentManager manager){
        this.fragmentManager = manager;
    }

    public void setTvMostrarPrecio(TextView tv_mostrar_precio) {
        this.tvMostrarPrecio = tv_mostrar_precio;
    }

    /**
     * Calendar months are zero-based, like monthOfYear, so the value is passed straight through
     * and month index 0 prints as "01". Each call replaces the static value.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar myCalendar = Calendar.getInstance(Locale.GERMANY);
        myCalendar.set(year, monthOfYear, dayOfMonth);
        ShopBagFechaActivity.fechaActividad = formatoDelTexto.format(myCalendar.getTime());

    }

}
