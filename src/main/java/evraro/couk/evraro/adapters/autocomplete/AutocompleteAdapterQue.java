/*
 * Feeds an AutoCompleteTextView dropdown with QueAutocomplete entries. Rows whose value is the
 * Actividades text, or starts with the Empresas_de or Ofertas_de text, are drawn as bold headings
 * without a click listener; every other row is a tappable choice. A list set through setaQue is
 * reported by the filter only when its reference has changed since the previous pass. Tapping an
 * entry of type "goUrl" starts FichaEmpresaTask or FichaOfertaTask with the entry's id. Any other
 * entry copies its group and sector ids and text into the shared Find of the company or offer
 * search fragment, picked by type. The text field setter must run before any tap, and for offers
 * also the offer fragment and price bar setters.
 */
package evraro.couk.evraro.adapters.autocomplete;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import evraro.couk.evraro.R;
import evraro.couk.evraro.async.empresa.FichaEmpresaTask;
import evraro.couk.evraro.async.oferta.FichaOfertaTask;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.QueAutocomplete;
import evraro.couk.evraro.fragmentN.FindEmpresaFragment;
import evraro.couk.evraro.fragmentN.FindOfertaFragment;
import evraro.couk.evraro.rangeseekbar.RangeSeekBar;

public class AutocompleteAdapterQue extends BaseAdapter implements Filterable {

    private static final String TAG = "evraro.log.AutoQue";
    private Context context;
    /**
     * List currently shown and counted; setaQue swaps it and may set it to null.
     */
    private ArrayList<QueAutocomplete> aQue;
    /**
     * List given to the constructor; click handlers look up the tapped position here, not in aQue.
     */
    private ArrayList<QueAutocomplete> aQueTotal;
    /**
     * Last list the filter reported, compared by reference to spot a newly set list.
     */
    private ArrayList<QueAutocomplete> resultadosOld;
    private TextView tvValue, tvDondeQue, tvDivider;
    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    private AutoCompleteTextView actQue;
    /**
     * "EMP" routes taps to company screens and "PRE" to offer screens; any other value reaches
     * only the text field update.
     */
    private String type;
    private FindOfertaFragment findOfertaFragment;
    private RangeSeekBar rsbRangoPreciosOferta;
    private View view;
    private int mPosition;

    /**
     * aQue and aQueTotal begin as one instance, so positions agree until setaQue installs a
     * different list.
     */
    public AutocompleteAdapterQue(Context context, ArrayList<QueAutocomplete> ques, String type) {
        this.context = context;
        this.aQue = ques;
        this.aQueTotal = ques;
        this.type = type;
    }

    /**
     * Leaves every field unset, and context has no setter, so this instance cannot inflate rows in
     * getView.
     */
    public AutocompleteAdapterQue() {
    }

    /**
     * All rows report enabled; heading rows are made inert by clearing their click listener
     * instead.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    /**
     * Rows are recycled, so the font, size, padding, listener and divider are set in both
     * branches. Otherwise a reused heading would keep its bold 20sp text as a choice row, or a
     * reused choice would keep its listener as a heading.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mPosition = position;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.que_autocomplete_adapter, null);
        }

        view = convertView;
        tvValue = (TextView) view.findViewById(R.id.tv_value);
        tvDondeQue = (TextView) view.findViewById(R.id.tv_donde_que);
        tvDivider = (TextView) view.findViewById(R.id.tv_divider);



        // Hides the divider under the last row, e.g. position 2 of 3 entries; both branches below
        // set the divider visibility again.
        if(mPosition == getCount() - 1){
            tvDivider.setVisibility(View.GONE);
        }else{
            tvDivider.setVisibility(View.VISIBLE);
        }

        tvValue.setText(aQue.get(position).getValue());
        // The empty-text branch keeps a recycled row from showing the previous entry's region.
        if(!aQue.get(position).getValue_region().equals("")){
            tvDondeQue.setText(aQue.get(position).getValue_region());
        }else{
            tvDondeQue.setText("");
        }

        // Headings are the exact Actividades text or values starting with the Empresas_de or
        // Ofertas_de text; every other row gets a listener.
        if(!aQue.get(position).getValue().equals(context.getString(R.string.Actividades)) &&
                !aQue.get(position).getValue().startsWith(context.getString(R.string.Empresas_de)) &&
                !aQue.get(position).getValue().startsWith(context.getString(R.string.Ofertas_de))){
            // The tag carries the position into the listener, which reads it back as an Integer.
            tvValue.setTag(position);
            tvValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer i = (Integer) v.getTag();
                        // Keyboard hiding is skipped when no activity was set or no view holds
                        // focus.
                        if(fragmentActivity != null && fragmentActivity.getCurrentFocus() != null){
                            InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(fragmentActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        Log.v(TAG, aQueTotal.get(i).toString());

                        // goUrl entries open a record instead of filtering: the entry's id goes to
                        // FichaEmpresaTask or FichaOfertaTask, with null as the second argument.
                        // The field text and the Find are left untouched.
                        if (aQueTotal.get(i).getType().equals("goUrl")) {
                            if (type.equals("EMP")) {
                                FichaEmpresaTask t = new FichaEmpresaTask(context, null);
                                t.setIdEmpresa(aQueTotal.get(i).getId());
                                t.execute();

                            } else if (type.equals("PRE")) {
                                FichaOfertaTask t = new FichaOfertaTask(context, null);
                                t.setIdPrecio(aQueTotal.get(i).getId());
                                t.execute();
                                actQue.dismissDropDown();
                            }
                        } else {
                            // Marks that a term was picked from the list, then copies the entry's
                            // group and sector ids and its text into the company Find and stores
                            // it back.
                            if (type.equals("EMP")) {
                                FindEmpresaFragment.setAutocompleteQueEmpresaSelected(true);
                                FindEmpresaFragment.setQueSelected(aQueTotal.get(i));
                                Find f = FindEmpresaFragment.getFind();
                                f.setIdGrupo(aQueTotal.get(i).getId_grupo());
                                f.setIdSector(aQueTotal.get(i).getId_sector());
                                f.setTxtStrSearch(aQueTotal.get(i).getValue());
                                FindEmpresaFragment.setFind(f);

                            } else if (type.equals("PRE")) {
                                FindOfertaFragment.setAutocompleteQueOfertaSelected(true);
                                FindOfertaFragment.setQueSelected(aQueTotal.get(i));
                                Find f = FindOfertaFragment.getFind();
                                f.setIdGrupo(aQueTotal.get(i).getId_grupo());
                                f.setIdSector(aQueTotal.get(i).getId_sector());
                                f.setTxtStrSearch(aQueTotal.get(i).getValue());
                                // Only offer searches carry the entry's flash flag into the Find.
                                f.setIsFlash(aQueTotal.get(i).getIsFlash());
                                FindOfertaFragment.setFind(f);
                                // Applies the updated Find straight away and re-enables the price
                                // range bar; findOfertaFragment and rsbRangoPreciosOferta must
                                // already be set.
                                findOfertaFragment.modificarFiltros(context, FindOfertaFragment.getFind());
                                rsbRangoPreciosOferta.setEnabled(true);
                                actQue.dismissDropDown();
                            }
                            // Shows the chosen value in the field for both search kinds; goUrl
                            // taps never reach here.
                            actQue.setText(aQueTotal.get(i).getValue());
                        }
                    // Focus is cleared after every tap, goUrl included, so actQue must be set even
                    // for company searches.
                    actQue.clearFocus();
                }
            });
            // The row view itself is disabled; selection goes through the listener on tvValue.
            view.setEnabled(false);
            tvValue.setTextSize(18);
            tvValue.setTypeface(Typeface.DEFAULT);
            // Choice rows are indented 70 pixels and headings 50, keeping the other paddings.
            tvValue.setPadding(70, tvValue.getPaddingTop(), tvValue.getPaddingRight(), tvValue.getPaddingBottom());
            tvDivider.setVisibility(View.VISIBLE);
        }else{
            tvValue.setFocusable(true);
            tvValue.setFocusableInTouchMode(true);
            // Clearing the listener keeps a heading recycled from a choice row from acting on
            // taps.
            tvValue.setOnClickListener(null);
            tvValue.setClickable(true);
            tvValue.setTypeface(Typeface.DEFAULT_BOLD);
            tvValue.setTextSize(20);
            tvValue.setPadding(50, tvValue.getPaddingTop(), tvValue.getPaddingRight(), tvValue.getPaddingBottom());
            tvDivider.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the dropdown can be shown before any list exists.
        if(aQue != null){
            return aQue.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return aQue.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every entry reports id 0, so ids cannot distinguish entries.
        return 0;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // The typed text is never compared with entries; only a newly set list is passed
                // on. E.g. after setaQue(listC) the first pass reports listC with its size, and a
                // repeat pass without a new list returns count 0.
                if (constraint != null) {
                    // Only report results when a new list has been set since the last pass
                    if (aQue != resultadosOld) {
                        resultadosOld = aQue;
                        Filter.FilterResults filterResults = new Filter.FilterResults();
                        filterResults.values = aQue;
                        // If the newly set list is null, the count stays at its default 0, which
                        // leads publishResults to invalidate.
                        if(aQue != null){
                            filterResults.count = aQue.size();
                        }
                        return filterResults;
                    } else {
                        return new Filter.FilterResults();
                    }
                }else{
                    return new Filter.FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any zero count, whether from an unchanged list, a null constraint, a null list
                // or an empty one, invalidates the dropdown instead of refreshing it.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setActQue(AutoCompleteTextView actQue) {
        this.actQue = actQue;
    }

    public void setFindOfertaFragment(FindOfertaFragment findOfertaFragment) {
        this.findOfertaFragment = findOfertaFragment;
    }

    public void setRsbRangoPreciosOferta(RangeSeekBar rsbRangoPreciosOferta) {
        this.rsbRangoPreciosOferta = rsbRangoPreciosOferta;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces only the shown list; aQueTotal, used by the click handler, keeps the constructor's
     * list.
     */
    public void setaQue(ArrayList<QueAutocomplete> aQue) {
        this.aQue = aQue;
    }

    /**
     * Returns the shown list, which may be null, not the constructor's list.
     */
    public ArrayList<QueAutocomplete> getaQue() {
        return aQue;
    }
}
