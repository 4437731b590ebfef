/*
 * Renders gift-card movement rows, filling in each TarjetaRegalo's order, date, movement amount
 * and resulting balance. Amounts go through a DecimalFormat and then through
 * Functions.showPrecioMoneda with the adapter's context. The movement amount gets a + or - prefix
 * chosen by movement type. Rows are recycled: a layout is inflated only when no convertView is
 * supplied.
 */
package evraro.couk.evraro.adapters.listview.menuUsuario.tarjetasRegalo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.TarjetaRegalo;
import evraro.couk.evraro.functions.Functions;

public class MyEvraroTRUsuarioAdapter extends ArrayAdapter<TarjetaRegalo> {

    private static final String TAG = "evraro.log.MYRecAdap";
    /**
     * These fields are overwritten on every getView call with the views of the row being bound.
     */
    private TextView tvSaldoTR;
    private TextView tvMovimientoTR;
    private TextView tvFechaTR;
    private TextView tvPedidoTR;

    private Context context;

    private Integer idUser;

    public MyEvraroTRUsuarioAdapter(Context context, ArrayList<TarjetaRegalo> items) {
        super(context, R.layout.myyumping_recompensas_usuario_adapter, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {

            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.myyumping_recompensas_usuario_adapter, null);

        }

        tvSaldoTR = (TextView) v.findViewById(R.id.tv_saldo_recompensa);
        tvMovimientoTR = (TextView) v.findViewById(R.id.tv_movimiento_recompensa);
        tvFechaTR = (TextView) v.findViewById(R.id.tv_fecha_recompensa);
        tvPedidoTR = (TextView) v.findViewById(R.id.tv_pedido_recompensa);

        // The pattern keeps at most three fraction digits and drops trailing zeros, so 12.50 shows
        // as 12.5 and 3.14159 as 3.142. The integer part is never cut, so 1234.5 stays 1234.5.
        // Separators follow the default locale.
        NumberFormat formatter = new DecimalFormat("##.###");

        tvPedidoTR.setText(getItem(position).getPedido());
        tvFechaTR.setText(getItem(position).getFecha());

        // Movement type 1 adds to the balance, type 2 subtracts from it
        if (getItem(position).getTipoMovimiento().equals(1)) {
            tvMovimientoTR.setText("+" + Functions.showPrecioMoneda(context, String.valueOf(formatter.format(getItem(position).getMovimiento()))));
        } else if (getItem(position).getTipoMovimiento().equals(2)) {
            tvMovimientoTR.setText("-" + Functions.showPrecioMoneda(context, String.valueOf(formatter.format(getItem(position).getMovimiento()))));
        } else {
            // Any other movement type is shown without a sign.
            tvMovimientoTR.setText(Functions.showPrecioMoneda(context, String.valueOf(formatter.format(getItem(position).getMovimiento()))));
        }

        // The balance uses the same formatting as the movement but never gets a sign.
        tvSaldoTR.setText(Functions.showPrecioMoneda(context, String.valueOf(formatter.format(getItem(position).getSaldo()))));

        return v;


    }

    @Override
    public void addAll(Collection<? extends TarjetaRegalo> collection) {
        super.addAll(collection);
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

}
