/*
 * Shows a list of MotivoBaja reason options and turns a tap on one into a single selection. The
 * tapped index is written to MyEvraroBajaUsuarioActivity.optionSelected. The tapped text is
 * coloured colorPrimary and every other bound reason text colorPrimaryDark. The EditText given
 * through setEtEspecificaMotivo is shown or hidden depending on the index. setTotal and
 * setEtEspecificaMotivo must both be called before the first tap, because the listener unboxes
 * total and uses the EditText.
 */
package evraro.couk.evraro.adapters.listview.menuUsuario.datos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.datos.MyEvraroBajaUsuarioActivity;
import evraro.couk.evraro.classes.MotivoBaja;

public class MyEvraroBajaUsuarioAdapter extends ArrayAdapter<MotivoBaja> {
    private static final String TAG = "evraro.log.MYBajaAdap";
    private Context context;

    private Integer total;
    private EditText etEspecificaMotivo;

    private TextView tvMotivoAdapter;

    /**
     * Holds every distinct TextView bound so far. Recycled rows reuse their TextView, so the
     * contains check keeps each one once and the list grows only with the number of row views
     * created.
     */
    private ArrayList<TextView> tvs;

    public MyEvraroBajaUsuarioAdapter(Context context,
                                       ArrayList<MotivoBaja> motivos) {
        super(context,
                R.layout.myyumping_baja_usuario_adapter,
                motivos);

        this.context = context;

        tvs = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.myyumping_baja_usuario_adapter,
                    null);
        }

        tvMotivoAdapter = v.findViewById(R.id.tv_motivo_adapter);

        if(!tvs.contains(tvMotivoAdapter)) {
            tvs.add(tvMotivoAdapter);
        }

        tvMotivoAdapter.setText(getItem(position).getText());

        tvMotivoAdapter.setTag(position);
        tvMotivoAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int posicion = (Integer) v.getTag();

                // Taps at or past total are ignored. For example, with total 5, tapping index 4
                // shows the EditText, while tapping index 2 hides it and empties it.
                if(posicion < total) {
                    MyEvraroBajaUsuarioActivity.optionSelected = posicion;

                    // The last option asks the user to specify the reason
                    if (posicion == (total - 1)) {
                        etEspecificaMotivo.setVisibility(View.VISIBLE);
                    } else {
                        etEspecificaMotivo.setVisibility(View.GONE);
                        etEspecificaMotivo.setText("");
                    }

                    // All known texts are reset first so that only the tapped reason stays
                    // highlighted.
                    for (int i = 0; i < tvs.size(); i++) {
                        TextView textView = tvs.get(i);

                        textView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                    }

                    // The listener's v is the tapped TextView itself, and findViewById on a view
                    // returns that view when its own id matches.
                    TextView tv = v.findViewById(R.id.tv_motivo_adapter);
                    tv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        return v;
    }

    @Override
    public void addAll(Collection<? extends MotivoBaja> collection) {
        super.addAll(collection);
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setEtEspecificaMotivo(EditText etEspecificaMotivo) {
        this.etEspecificaMotivo = etEspecificaMotivo;
    }
}
