/*
 * Shows a list of saved cards (Token items) with each card's alias and insertion date, and lets
 * the user rename or delete a card in its own row. getView binds each row and stores that row's
 * layout, name label, edit field and save button in parallel lists indexed by position. The click
 * listeners find their row through the position kept in the view tag, then use those lists to
 * switch one row into edit mode and reset the others. Save and delete hand the row's views to
 * background tasks. Delete also passes idUser, so setIdUser must be called before it.
 */
package evraro.couk.evraro.adapters.listview.menuUsuario.tarjetas;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import evraro.couk.evraro.R;
import evraro.couk.evraro.activities.menuUsuario.tarjetas.MyEvraroTarjetasUsuarioActivity;
import evraro.couk.evraro.async.menuUsuario.tarjetas.MyEvraroTarjetasDeleteUsuarioTask;
import evraro.couk.evraro.async.menuUsuario.tarjetas.MyEvraroTarjetasSaveUsuarioTask;
import evraro.couk.evraro.classes.Token;

public class MyEvraroTarjetasUsuarioAdapter extends ArrayAdapter<Token> implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "evraro.log.MYTarAdap";
    /**
     * These row-view fields are overwritten on every getView call, so after binding they point at
     * the last row bound; the listeners never read them and go through the per-position lists
     * instead.
     */
    private ImageButton ibEditarTarjeta;
    private ImageButton ibEliminarTarjeta;
    private TextView tvFechaTarjeta;
    private ImageButton ibGuardarNombreTarjeta;
    private EditText etNombreTarjeta;
    private TextView tvNombreTarjeta;
    private LinearLayout llTarjetaUsuario;
    private Context context;
    private Integer idUser;
    /**
     * These four lists run in parallel and are indexed by adapter position, each entry being the
     * view last bound for that position; the edit listeners loop over every entry to reset all
     * tracked rows.
     */
    private ArrayList<LinearLayout> tarjetasLayouts;
    private ArrayList<ImageButton> saveButtons;
    private ArrayList<EditText> editNames;
    private ArrayList<TextView> viewNames;
    /**
     * This is the same list handed to the superclass: getCount reads its size and the delete
     * listener removes from it.
     */
    private ArrayList<Token> tarjetas;

    public MyEvraroTarjetasUsuarioAdapter(Context context, ArrayList<Token> items) {
        super(context, R.layout.myyumping_tarjetas_usuario_adapter, items);
        this.context = context;
        tarjetasLayouts = new ArrayList<>();
        saveButtons = new ArrayList<>();
        editNames = new ArrayList<>();
        viewNames = new ArrayList<>();
        tarjetas = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A row is inflated only when no recycled view is given; a recycled view keeps its
        // children, which are looked up again below.
        if (v == null) {

            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.myyumping_tarjetas_usuario_adapter, null);

        }

        Log.v(TAG, "posición del adapter: " + String.valueOf(position));

        ibEditarTarjeta = (ImageButton) v.findViewById(R.id.ib_editar_tarjeta);
        ibEliminarTarjeta = (ImageButton) v.findViewById(R.id.ib_eliminar_tarjeta);
        tvFechaTarjeta = (TextView) v.findViewById(R.id.tv_fecha_tarjeta);
        ibGuardarNombreTarjeta = (ImageButton) v.findViewById(R.id.ib_guardar_nombre_tarjeta);
        etNombreTarjeta = (EditText) v.findViewById(R.id.et_nombre_tarjeta);
        tvNombreTarjeta = (TextView) v.findViewById(R.id.tv_nombre_tarjeta);
        llTarjetaUsuario = (LinearLayout) v.findViewById(R.id.ll_tarjeta_usuario);

        // Keep the current views for each position so the listeners can reach them
        try {
            // set throws when position is at or past the list size, so the list is padded with the
            // current view up to position and then extended at position. For example, size 2 and
            // position 5 adds copies at 2, 3 and 4, then the real entry at 5, giving size 6.
            tarjetasLayouts.set(position, llTarjetaUsuario);
        } catch (IndexOutOfBoundsException e) {
            while (tarjetasLayouts.size() < position) tarjetasLayouts.add(llTarjetaUsuario);
            tarjetasLayouts.add(position, llTarjetaUsuario);
        }

        try {
            saveButtons.set(position, ibGuardarNombreTarjeta);
        } catch (IndexOutOfBoundsException e) {
            while (saveButtons.size() < position) saveButtons.add(ibGuardarNombreTarjeta);
            saveButtons.add(position, ibGuardarNombreTarjeta);
        }

        try {
            editNames.set(position, etNombreTarjeta);
        } catch (IndexOutOfBoundsException e) {
            while (editNames.size() < position) editNames.add(etNombreTarjeta);
            editNames.add(position, etNombreTarjeta);
        }

        try {
            viewNames.set(position, tvNombreTarjeta);
        } catch (IndexOutOfBoundsException e) {
            while (viewNames.size() < position) viewNames.add(tvNombreTarjeta);
            viewNames.add(position, tvNombreTarjeta);
        }

        tvNombreTarjeta.setText(getItem(position).getAlias());

        tvFechaTarjeta.setText(getItem(position).getFec_insert());

        // The position travels in the view tag, so each listener acts on the row it was bound for
        // rather than on the last row bound.
        ibEliminarTarjeta.setTag(position);

        ibEliminarTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int pos = ((Integer) view.getTag()).intValue();

                // The task is built from getItem(pos) before the item is removed, because after
                // removal that index holds the next card. The shortened list and the removed row's
                // layout are then passed to the task.
                MyEvraroTarjetasDeleteUsuarioTask myEvraroTarjetasDeleteUsuarioTask = new MyEvraroTarjetasDeleteUsuarioTask(context, idUser, getItem(pos).getIdToken());
                tarjetas.remove(pos);
                myEvraroTarjetasDeleteUsuarioTask.setTarjetas(tarjetas);
                myEvraroTarjetasDeleteUsuarioTask.setLlTarjetaUsuario(tarjetasLayouts.get(pos));
                myEvraroTarjetasDeleteUsuarioTask.execute();

            }
        });

        ibEditarTarjeta.setTag(position);

        ibEditarTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int pos = ((Integer) view.getTag()).intValue();

                // Every tracked row is first set back to display mode, and only row pos is
                // switched to edit mode, so at most one tracked row shows its edit field and save
                // button.
                for (EditText et : editNames) {
                    et.setVisibility(View.GONE);
                }
                editNames.get(pos).setVisibility(View.VISIBLE);
                editNames.get(pos).requestFocus();


                for (TextView t : viewNames) {
                    t.setVisibility(View.VISIBLE);
                }
                viewNames.get(pos).setVisibility(View.GONE);

                for (ImageButton ib : saveButtons) {
                    ib.setVisibility(View.GONE);
                }
                saveButtons.get(pos).setVisibility(View.VISIBLE);

            }
        });

        tvNombreTarjeta.setTag(position);

        tvNombreTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int pos = ((Integer) view.getTag()).intValue();
                Log.v(TAG, "la posicion solicitada: " + String.valueOf(pos));
                Log.v(TAG, "la lista de edittext: " + editNames.toString());

                // This is the same toggle as the edit button, so tapping the name also opens
                // editing.
                for (EditText et : editNames) {
                    et.setVisibility(View.GONE);
                }
                editNames.get(pos).setVisibility(View.VISIBLE);
                editNames.get(pos).requestFocus();


                for (TextView t : viewNames) {
                    t.setVisibility(View.VISIBLE);
                }
                viewNames.get(pos).setVisibility(View.GONE);

                for (ImageButton ib : saveButtons) {
                    ib.setVisibility(View.GONE);
                }
                saveButtons.get(pos).setVisibility(View.VISIBLE);

            }
        });

        ibGuardarNombreTarjeta.setTag(position);

        ibGuardarNombreTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int pos = ((Integer) view.getTag()).intValue();
                Log.v(TAG, "la posición seleccionada para guardar: " + String.valueOf(pos));

                // The new alias is read from the row's edit field and sent with the card's id
                // token. The local Token takes the alias at once, and the task receives the row's
                // edit field, save button and label.
                MyEvraroTarjetasSaveUsuarioTask myEvraroTarjetasSaveUsuarioTask = new MyEvraroTarjetasSaveUsuarioTask(context,
                        editNames.get(pos).getText().toString(),
                        getItem(pos).getIdToken());

                getItem(pos).setAlias(editNames.get(pos).getText().toString());
                myEvraroTarjetasSaveUsuarioTask.setEtNombreTarjeta(editNames.get(pos));
                myEvraroTarjetasSaveUsuarioTask.setIbGuardarNombreTarjeta(saveButtons.get(pos));
                myEvraroTarjetasSaveUsuarioTask.setTvNombreTarjeta(viewNames.get(pos));

                myEvraroTarjetasSaveUsuarioTask.execute();


            }
        });


        return v;


    }

    @Override
    public void addAll(Collection<? extends Token> collection) {
        super.addAll(collection);
    }

    /**
     * If this is never called, the delete task receives a null user id.
     */
    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        Log.v(TAG, "posición: " + String.valueOf(i) + " id: " + String.valueOf(l));

        // Selecting position 1 lets the list's children take focus and focuses the edit field
        // stored at index 1. Any other selection hands focus back to the list, but only if the
        // list does not already hold it.
        if (i == 1) {

            MyEvraroTarjetasUsuarioActivity.lvTarjetasUsuario.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            editNames.get(i).requestFocus();

        } else {

            if (!MyEvraroTarjetasUsuarioActivity.lvTarjetasUsuario.isFocused()) {
                MyEvraroTarjetasUsuarioActivity.lvTarjetasUsuario.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                MyEvraroTarjetasUsuarioActivity.lvTarjetasUsuario.requestFocus();
            }

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        MyEvraroTarjetasUsuarioActivity.lvTarjetasUsuario.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public int getCount() {
        // The count is the size of the list given to the constructor, or 0 when that list is null.
        if (tarjetas != null) {
            return tarjetas.size();
        } else {
            return 0;
        }

    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
