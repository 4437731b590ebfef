/*
 * Fills one row per recent search with its type, search text, location, price range and a
 * comma-separated list of the options it included. Views are looked up again on every getView call
 * and written into fields, with no holder. Each part is hidden with GONE when its data is empty or
 * zero, so the row shrinks to the parts that carry data.
 */
package evraro.couk.evraro.adapters.listview.busc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.functions.Functions;

public class BusquedasRecientesAdapter extends ArrayAdapter<Find> {

    private ArrayList<Find> items;
    private TextView tvTypeRecientes, tvQueRecientes, tvRangoPreciosRecientes, tvDondeRecientes, tvIncluyeRecientes;

    public BusquedasRecientesAdapter(Context context, ArrayList<Find> busquedasProvincia) {
        // The same layout id is used by getView when it inflates a row itself.
        super(context, R.layout.busquedas_recientes_adapter, busquedasProvincia);
        this.items = busquedasProvincia;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.busquedas_recientes_adapter, null);
        }

        // Looked up on every call, so these fields only ever hold the views of the row bound most
        // recently.
        tvTypeRecientes = (TextView) v.findViewById(R.id.tv_type_recientes);
        tvQueRecientes = (TextView) v.findViewById(R.id.tv_que_reciente);
        tvDondeRecientes = (TextView) v.findViewById(R.id.tv_donde_reciente);
        tvRangoPreciosRecientes = (TextView) v.findViewById(R.id.tv_rango_precios_recientes);
        tvIncluyeRecientes = (TextView) v.findViewById(R.id.tv_incluye_recientes);

        tvTypeRecientes.setText(getItem(position).getTypeRecientes() + ":");

        // When a location is shown, the search text gets a trailing comma so the two read as one
        // phrase, e.g. "kayak," then the location.
        boolean dondeSet = false;
        if (!getItem(position).getTxtStrLoc().equals("")) {
            tvDondeRecientes.setVisibility(View.VISIBLE);
            tvDondeRecientes.setText(getItem(position).getTxtStrLoc());
            dondeSet = true;
        } else {
            tvDondeRecientes.setVisibility(View.GONE);
            dondeSet = false;
        }
        if (!getItem(position).getTxtStrSearch().equals("")) {
            tvQueRecientes.setVisibility(View.VISIBLE);
            // Empty text hides the view, so only non-empty search text is shown.
            String txtQue = new String(getItem(position).getTxtStrSearch());
            if (dondeSet) {
                txtQue = txtQue + ",";
            }
            tvQueRecientes.setText(txtQue);
        } else {
            tvQueRecientes.setVisibility(View.GONE);
        }

        // The range appears only when both bounds are above zero; a single bound hides it.
        if (getItem(position).getBuscMinPre() > 0 && getItem(position).getBuscMaxPre() > 0) {
            // No decimals, rounding half-even by default, e.g. 20.5 gives "20" and 21.5 gives
            // "22".
            NumberFormat df = new DecimalFormat("##");
            tvRangoPreciosRecientes.setText(getContext().getString(R.string.Precios) + ": de " +
                    Functions.showPrecioMoneda(getContext(), String.valueOf(df.format(getItem(position).getBuscMinPre()))) + " a " +
                    Functions.showPrecioMoneda(getContext(), String.valueOf(df.format(getItem(position).getBuscMaxPre()))));
            tvRangoPreciosRecientes.setVisibility(View.VISIBLE);
        } else {
            tvRangoPreciosRecientes.setVisibility(View.GONE);
        }

        // The label is built first; estanTodosAFalse stays true until the first matching option,
        // which is appended with no separator, while each later one is preceded by ", ".
        String txtIncluye = new String(getContext().getString(R.string.Que_incluya) +": ");
        boolean estanTodosAFalse = true;

        // Only a value of exactly 1 counts, and the options are always listed in this fixed order,
        // e.g. accommodation and meals give "label: accommodation, meals".
        if (getItem(position).getLastMinute() == 1) {
            estanTodosAFalse = false;
            txtIncluye = txtIncluye + getContext().getString(R.string.last_minute);
        }
        if (getItem(position).getAlojamiento() == 1) {
            if (estanTodosAFalse) {
                estanTodosAFalse = false;
            } else {
                txtIncluye = txtIncluye + ", ";
            }
            txtIncluye = txtIncluye + getContext().getString(R.string.alojamiento);
        }
        if (getItem(position).getMultiaventura() == 1) {
            if (estanTodosAFalse) {
                estanTodosAFalse = false;
            } else {
                txtIncluye = txtIncluye + ", ";
            }
            txtIncluye = txtIncluye + getContext().getString(R.string.multiaventura);
        }
        if (getItem(position).getTransporte() == 1) {
            if (estanTodosAFalse) {
                estanTodosAFalse = false;
            } else {
                txtIncluye = txtIncluye + ", ";
            }
            txtIncluye = txtIncluye + getContext().getString(R.string.transporte);
        }
        if (getItem(position).getGrupos() == 1) {
            if (estanTodosAFalse) {
                estanTodosAFalse = false;
            } else {
                txtIncluye = txtIncluye + ", ";
            }
            txtIncluye = txtIncluye + getContext().getString(R.string.grupos);
        }
        if (getItem(position).getComidas() == 1) {
            if (estanTodosAFalse) {
                estanTodosAFalse = false;
            } else {
                txtIncluye = txtIncluye + ", ";
            }
            txtIncluye = txtIncluye + getContext().getString(R.string.comida);
        }
        if (getItem(position).getColegios() == 1) {
            if (estanTodosAFalse) {
                estanTodosAFalse = false;
            } else {
                txtIncluye = txtIncluye + ", ";
            }
            txtIncluye = txtIncluye + getContext().getString(R.string.colegios);
        }
        if (getItem(position).getNinos() == 1) {
            if (estanTodosAFalse) {
                estanTodosAFalse = false;
            } else {
                txtIncluye = txtIncluye + ", ";
            }
            txtIncluye = txtIncluye + getContext().getString(R.string.ninos);
        }

        // With no option set the whole line is hidden, label included.
        if (!estanTodosAFalse) {
            tvIncluyeRecientes.setText(txtIncluye);
            tvIncluyeRecientes.setVisibility(View.VISIBLE);
        } else {
            tvIncluyeRecientes.setVisibility(View.GONE);
        }

        return v;

    }
}
