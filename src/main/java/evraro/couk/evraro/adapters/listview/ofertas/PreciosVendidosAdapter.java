/*
 * Binds each Precio in a ranked list row: photo, a "TOP n" rank taken from the row position, days
 * since the last purchase, title, current price and a struck-through earlier price. getView reuses
 * or inflates the row layout, looks its views up into the fields, and fills them from
 * getItem(position). It stores the position as a tag on both the button and the outer layout. Both
 * click handlers read that tag back and start a FichaOfertaTask for that item with its loading
 * indicator turned off.
 */
package evraro.couk.evraro.adapters.listview.ofertas;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.Precio;
import evraro.couk.evraro.functions.Functions;

public class PreciosVendidosAdapter extends ArrayAdapter<Precio> {

    /**
     * The same list handed to the ArrayAdapter superclass; rows read their data through getItem
     * rather than this field.
     */
    private ArrayList<Precio> items;

    /**
     * These views are looked up again on every getView call, so they refer to the row bound last,
     * not to any fixed position.
     */
    private LinearLayout llOfertaMasVendida;
    private ImageView ivImagenPrecioEmpresa;
    private TextView tvTopPrecioEmpresa;
    private TextView tvUltReservaPrecioEmpresa;
    private TextView tvTituloPrecioEmpresa;
    private TextView tvPrecioOfertaEmpresa;
    private TextView tvPrecioAntesEmpresa;
    private Button btnVerMasPrecioEmpresa;

    public PreciosVendidosAdapter(Context context, ArrayList<Precio> precios) {
        super(context, R.layout.ofertas_mas_vendidas_adapter, precios);
        this.items = precios;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled row keeps its old contents, so every
        // view below must be set on each call or it shows the previous item's values.
        if(v==null){
            LayoutInflater inflater =  (LayoutInflater)this.getContext().getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.ofertas_mas_vendidas_adapter, null);
        }

        llOfertaMasVendida = (LinearLayout) v.findViewById(R.id.ll_oferta_mas_vendida);
        ivImagenPrecioEmpresa = (ImageView) v.findViewById(R.id.iv_imagen_precio_empresa);
        tvTopPrecioEmpresa = (TextView) v.findViewById(R.id.tv_top_precio_empresa);
        tvUltReservaPrecioEmpresa = (TextView) v.findViewById(R.id.tv_ult_reserva_precio_empresa);
        tvTituloPrecioEmpresa = (TextView) v.findViewById(R.id.tv_titulo_precio_empresa);
        tvPrecioOfertaEmpresa = (TextView) v.findViewById(R.id.tv_precio_oferta_empresa);
        tvPrecioAntesEmpresa = (TextView) v.findViewById(R.id.tv_precio_antes_empresa);
        btnVerMasPrecioEmpresa = (Button) v.findViewById(R.id.btn_ver_mas_precio_empresa);

        Functions.loadImage(getItem(position).getFotoPrincipal(), ivImagenPrecioEmpresa);
        // The rank is one-based, so position 0 shows "TOP 1".
        Integer numTop = position + 1;
        tvTopPrecioEmpresa.setText("TOP " + numTop);
        tvTopPrecioEmpresa.setVisibility(View.VISIBLE);
        // Both branches set visibility because the row may be recycled. INVISIBLE keeps this
        // line's space, unlike the GONE used for the old price.
        if(getItem(position).getDiasUltCompra() > 0){
            tvUltReservaPrecioEmpresa.setText(getContext().getString(R.string.ultima_reserva_hace) + " " + getItem(position).getDiasUltCompra() + " " + getContext().getString(R.string.dias));
            tvUltReservaPrecioEmpresa.setVisibility(View.VISIBLE);
        }
        else
            tvUltReservaPrecioEmpresa.setVisibility(View.INVISIBLE);

        // The click handler reads the position from the tag rather than capturing the argument, so
        // it opens the item the view was last bound to.
        btnVerMasPrecioEmpresa.setTag(position);
        btnVerMasPrecioEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                FichaOfertaTask ficha = new FichaOfertaTask(getContext(), getItem(position));
                ficha.setShowLoading(false);
                ficha.execute();
            }
        });

        // Prints at most three fraction digits and drops trailing zeros: 9.0 prints "9" and
        // 12.34567 prints "12.346".
        NumberFormat formatter = new DecimalFormat("##.###");
        tvTituloPrecioEmpresa.setText(getItem(position).getTituloPrecio());
        tvPrecioOfertaEmpresa.setText(Functions.showPrecioMoneda(getContext(), String.valueOf(formatter.format(getItem(position).getPrecio()))));
        if(getItem(position).getPrecioAntes() > 0){
            tvPrecioAntesEmpresa.setVisibility(View.VISIBLE);
            tvPrecioAntesEmpresa.setText(Functions.showPrecioMoneda(getContext(), formatter.format(getItem(position).getPrecioAntes())));
            // Strike-through is OR-ed into the existing paint flags so other flags on the text
            // stay set.
            tvPrecioAntesEmpresa.setPaintFlags(tvPrecioAntesEmpresa.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else
            tvPrecioAntesEmpresa.setVisibility(View.GONE);


        // Tapping anywhere on the row opens the same detail as the button.
        llOfertaMasVendida.setTag(position);
        llOfertaMasVendida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                FichaOfertaTask ficha = new FichaOfertaTask(getContext(), getItem(position));
                ficha.setShowLoading(false);
                ficha.execute();
            }
        });


        return v;
    }
}
