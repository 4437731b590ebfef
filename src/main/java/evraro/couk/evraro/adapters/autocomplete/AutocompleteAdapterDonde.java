/*
 * Feeds the location dropdown of an AutoCompleteTextView with DondeAutocomplete entries. Heading
 * rows are drawn bold and cannot be clicked; every other row is a tappable choice. The caller
 * installs a list with setaDonde, and the filter reports that list only when its reference has
 * changed since the previous pass, which redraws the dropdown. A tap either asks for fine-location
 * permission for the geolocation entry, or copies the entry's town, province and region ids and
 * text into the shared Find of the company or offer search fragment, chosen by type. The activity,
 * text field, offer fragment and price bar setters must run before any tap, because the click code
 * uses those fields directly.
 */
package evraro.couk.evraro.adapters.autocomplete;

import android.Manifest;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.classes.DondeAutocomplete;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.fragmentN.FindEmpresaFragment;
import evraro.couk.evraro.fragmentN.FindOfertaFragment;
import evraro.couk.evraro.rangeseekbar.RangeSeekBar;

public class AutocompleteAdapterDonde extends BaseAdapter implements Filterable {

    private static final String TAG = "evraro.log.DondeAuto";
    private Context context;
    /**
     * List currently shown and counted; setaDonde replaces it without touching aDondeTotal.
     */
    private ArrayList<DondeAutocomplete> aDonde;
    /**
     * List given to the constructor; click handlers look up the tapped position in this list, not
     * in aDonde.
     */
    private ArrayList<DondeAutocomplete> aDondeTotal;
    /**
     * Last list the filter reported, compared by reference to tell whether a new list has arrived.
     */
    private ArrayList<DondeAutocomplete> resultadosOld;
    private TextView tvValue, tvDondeQue, tvDivider;
    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    private AutoCompleteTextView actDonde;
    /**
     * "EMP" sends selections to FindEmpresaFragment and "PRE" to FindOfertaFragment; with any
     * other value a normal choice only updates the text field.
     */
    private String type;
    private FindOfertaFragment findOfertaFragment;
    private RangeSeekBar rsbRangoPreciosOferta;
    private View view;
    private int mPosition;

    /**
     * Both list fields start as the same instance, so positions in the shown list and in
     * aDondeTotal match until setaDonde is called.
     */
    public AutocompleteAdapterDonde(Context context, ArrayList<DondeAutocomplete> dondes, String type) {
        this.context = context;
        this.aDonde = dondes;
        this.aDondeTotal = dondes;
        this.type = type;
    }

    /**
     * Leaves every field unset, and context has no setter, so only instances built with the other
     * constructor can inflate rows.
     */
    public AutocompleteAdapterDonde() {
    }

    /**
     * Every row counts as enabled, headings included; headings are kept inert by dropping their
     * click listener instead.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    /**
     * Rows are recycled, so every style set in one branch below is set again in the other.
     * Otherwise a heading's bold 20sp text would carry over into a choice row reused from it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mPosition = position;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.que_autocomplete_adapter, null);
        }

        // The looked-up views are kept in fields that the next call overwrites, so they only ever
        // refer to the row being drawn now.
        view = convertView;
        tvValue = (TextView) view.findViewById(R.id.tv_value);
        tvDondeQue = (TextView) view.findViewById(R.id.tv_donde_que);
        tvDivider = (TextView) view.findViewById(R.id.tv_divider);



        // Hides the divider under the last row, e.g. position 3 of 4 entries; both branches below
        // set the divider visibility again.
        if(mPosition == getCount() - 1){
            tvDivider.setVisibility(View.GONE);
        }else{
            tvDivider.setVisibility(View.VISIBLE);
        }

        tvValue.setText(aDonde.get(position).getValue());
        // Setting empty text explicitly keeps a recycled row from showing the previous entry's
        // region.
        if(!aDonde.get(position).getValue_region().equals("")){
            tvDondeQue.setText(aDonde.get(position).getValue_region());
        }else{
            tvDondeQue.setText("");
        }

        // A row is a heading when its value equals the Provincias string or starts with the
        // Poblaciones string; all other rows are selectable.
        if(!aDonde.get(position).getValue().equals(context.getResources().getString(R.string.Provincias)) &&
                !aDonde.get(position).getValue().startsWith(context.getResources().getString(R.string.Poblaciones))){
            // The position rides in the tag, so the listener knows which entry was tapped.
            tvValue.setTag(position);
            tvValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer i = (Integer) v.getTag();
                    // Hides the soft keyboard from whichever view holds focus; fragmentActivity
                    // must already be set through setFragmentActivity.
                    InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(fragmentActivity.getCurrentFocus() != null){
                        imm.hideSoftInputFromWindow(fragmentActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }


                    // The geolocation entry fills no ids. It stores the current Find in
                    // MainActivity.findGeoloc with its type and requests fine location, whose
                    // result reaches the activity under request code 5.
                    if (aDondeTotal.get(i).getGeoloc().equals("geoloc")) {
                        if (type.equals("EMP")) {
                            MainActivity.findGeoloc = FindEmpresaFragment.getFind();
                        } else if (type.equals("PRE")) {
                            MainActivity.findGeoloc = FindOfertaFragment.getFind();
                            actDonde.dismissDropDown();
                        }
                        MainActivity.findGeoloc.setType(type);
                        ActivityCompat.requestPermissions(MainActivity.mainActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
                    } else {
                        // Marks that a location was picked from the list, then copies the entry's
                        // town, province and region ids and its text into the fragment's Find and
                        // writes it back.
                        if (type.equals("EMP")) {
                            FindEmpresaFragment.setAutocompleteDondeEmpresaSelected(true);
                            FindEmpresaFragment.setDondeSelected(aDondeTotal.get(i));
                            Find f = FindEmpresaFragment.getFind();
                            f.setIdPoblacion(aDondeTotal.get(i).getId_poblacion());
                            f.setIdProvincia(aDondeTotal.get(i).getId_provincia());
                            f.setIdRegion(aDondeTotal.get(i).getId_region());
                            f.setTxtStrLoc(aDondeTotal.get(i).getValue());
                            FindEmpresaFragment.setFind(f);

                        } else if (type.equals("PRE")) {
                            FindOfertaFragment.setAutocompleteDondeOfertaSelected(true);
                            FindOfertaFragment.setDondeSelected(aDondeTotal.get(i));
                            Find f = FindOfertaFragment.getFind();
                            f.setIdPoblacion(aDondeTotal.get(i).getId_poblacion());
                            f.setIdProvincia(aDondeTotal.get(i).getId_provincia());
                            f.setIdRegion(aDondeTotal.get(i).getId_region());
                            f.setTxtStrLoc(aDondeTotal.get(i).getValue());
                            FindOfertaFragment.setFind(f);
                            // Offer searches apply the new filters at once and re-enable the price
                            // range bar; company searches only store the Find.
                            findOfertaFragment.modificarFiltros(context, FindOfertaFragment.getFind());
                            rsbRangoPreciosOferta.setEnabled(true);
                            actDonde.dismissDropDown();
                        }
                        // Shows the chosen value in the field; the geolocation branch leaves the
                        // typed text as it is.
                        actDonde.setText(aDondeTotal.get(i).getValue());
                    }
                    // Focus is dropped after every tap, the geolocation one included.
                    actDonde.clearFocus();
                }
            });
            // The row view itself is disabled; taps are handled by the listener on tvValue.
            view.setEnabled(false);
            tvValue.setTextSize(18);
            tvValue.setTypeface(Typeface.DEFAULT);
            // Choice rows are indented 70 pixels and headings 50, with the other paddings kept.
            tvValue.setPadding(70, tvValue.getPaddingTop(), tvValue.getPaddingRight(), tvValue.getPaddingBottom());
            tvDivider.setVisibility(View.VISIBLE);
        }else{
            // Clearing the listener matters when this row was recycled from a choice row that
            // still held one.
            tvValue.setOnClickListener(null);
            tvValue.setFocusable(true);
            tvValue.setFocusableInTouchMode(true);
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
        return aDonde.size();
    }

    @Override
    public Object getItem(int i) {
        return aDonde.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell entries apart.
        return 0;
    }

    @Override
    public Filter getFilter() {
        // A fresh Filter is built on each call and keeps no state of its own; the memory of the
        // last report lives in resultadosOld.
        Filter filter = new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // The typed text is never matched against entries; only the list already in aDonde
                // is reported. E.g. after setaDonde(listB), the first pass returns listB and its
                // size, and a later pass with no new list returns an empty result of count 0.
                if (constraint != null) {
                    // Only report results when a new list has been set since the last pass
                    if (aDonde != resultadosOld) {
                        resultadosOld = aDonde;
                        Filter.FilterResults filterResults = new Filter.FilterResults();
                        filterResults.values = aDonde;
                        filterResults.count = aDonde.size();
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
                // A count of zero, from an unchanged list, a null constraint or an empty list,
                // invalidates the dropdown instead of refreshing it.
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

    public void setActDonde(AutoCompleteTextView actDonde) {
        this.actDonde = actDonde;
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
     * Replaces only the shown list; the filter reports it on its next pass because the reference
     * differs from resultadosOld.
     */
    public void setaDonde(ArrayList<DondeAutocomplete> aDonde) {
        this.aDonde = aDonde;
    }
}
