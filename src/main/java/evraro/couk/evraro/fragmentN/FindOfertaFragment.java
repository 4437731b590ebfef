/*
 * Builds the offer search screen: "what" and "where" autocomplete fields, a price range bar, eight
 * category toggle buttons, a recent-search list and a search button, all feeding one static Find
 * that outlives any single fragment instance. Typing three or more characters in a field starts an
 * autocomplete task. Toggles and the range bar change Find and pass it, with the widgets, to a
 * filter task through modificarFiltros. A recent item starts a company or price search according
 * to its stored type. The search button copies both texts into Find, saves a suggestion with a URL
 * built from the selected or typed values, puts the search at the front of the stored recent list
 * and starts a price search. The selections, flags, text fields and Find are static, so setFind
 * and the static setters act on whichever view was created last.
 */
package evraro.couk.evraro.fragmentN;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.busc.BusquedasRecientesAdapter;
import evraro.couk.evraro.async.autocomplete.DondeAutocompleteTask;
import evraro.couk.evraro.async.autocomplete.QueAutocompleteTask;
import evraro.couk.evraro.async.busc.BuscEmpresaTask;
import evraro.couk.evraro.async.busc.BuscPrecioTask;
import evraro.couk.evraro.async.busc.FindFiltersOfertaTask;
import evraro.couk.evraro.async.busc.SaveSuggestTask;
import evraro.couk.evraro.classes.DondeAutocomplete;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.QueAutocomplete;
import evraro.couk.evraro.components.ExpandableHeightListView;
import evraro.couk.evraro.cookies.EvraroCookies;
import evraro.couk.evraro.functions.Functions;
import evraro.couk.evraro.rangeseekbar.RangeSeekBar;

public class FindOfertaFragment extends Fragment{
    private static final String TAG = "evraro.log.FindOferta";

    private FragmentManager fragmentManager;
    /**
     * Chosen "what" suggestion. When its URL is non-empty, the search button uses that URL instead
     * of the typed text. It is static, so every instance shares it, and it is set from outside
     * through setQueSelected.
     */
    private static QueAutocomplete queSelected;
    /**
     * Chosen "where" suggestion. Its urlEmpresas replaces the typed location, but only while the
     * "what" part has not switched the URL to query form.
     */
    private static DondeAutocomplete dondeSelected;
    /**
     * True while the "what" field lacks focus, or after setAutocompleteQueOfertaSelected(true).
     * The text watcher starts lookups only while this is false.
     */
    private static boolean autocompleteQueOfertaSelected;
    private static boolean autocompleteDondeOfertaSelected;
    /**
     * These are static so that the static setFind can write to them. They point at the views from
     * the most recent onCreateView and are null before the first one runs.
     */
    private static AutoCompleteTextView actQueOferta;
    private static AutoCompleteTextView actDondeOferta;
    private TextView tvErrorOferta;
    private RangeSeekBar rsbRangoPreciosOferta;
    private Button btnLastMinuteOferta;
    private Button btnAlojamientoOferta;
    private Button btnMultiaventuraOferta;
    private Button btnTransporteOferta;
    private Button btnGruposOferta;
    private Button btnComidaOferta;
    private Button btnColegiosOferta;
    private Button btnNinosOferta;
    /**
     * Recent searches read once when the view is built. The adapter and the item click handler
     * both index into this same list, so a clicked position always matches the row shown.
     */
    private ArrayList<Find> busquedasRecientesOferta;
    /**
     * Recent searches read again from storage on every search click, then written back after the
     * new entry is added.
     */
    private ArrayList<Find> busquedasRecientes;
    private LinearLayout llBusquedasRecientesOferta;
    private ExpandableHeightListView lvRecientesOferta;
    private LinearLayout llModuloIncluye;
    private Space sIncluye;
    private FrameLayout fragmentContainerBusc;
    private Button btnBuscar;
    private ProgressBar pbLoading;
    private ScrollView svFindOferta;
    private ViewPager vpFind;
    /**
     * Search criteria shared by all instances. The filter buttons, the range bar and the search
     * button all change this object in place.
     */
    private static Find find;

    public FindOfertaFragment(){
        // Reuses the static Find if one exists, so filters and texts chosen earlier survive a new
        // fragment. Only the two autocomplete flags are reset.
        FindOfertaFragment.find = (Find) (FindOfertaFragment.find == null ? new Find() : FindOfertaFragment.find);
        autocompleteQueOfertaSelected = false;
        autocompleteDondeOfertaSelected = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.find_ofertas_layout, container, false);

        // A ViewPager container becomes the pager unless newInstance already supplied one. The
        // pager is later handed to the search tasks.
        if (vpFind == null && container instanceof ViewPager) {
            vpFind = (ViewPager) container;
        }
        // Falls back to the fragment's own manager when newInstance did not inject one.
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }

        // Hides the keyboard only when some view holds focus, because the window token comes from
        // that focused view.
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        svFindOferta = (ScrollView) v.findViewById(R.id.sv_find_oferta);
        actQueOferta = (AutoCompleteTextView) v.findViewById(R.id.act_que_oferta);
        actDondeOferta = (AutoCompleteTextView) v.findViewById(R.id.act_donde_oferta);
        tvErrorOferta = (TextView) v.findViewById(R.id.tv_error_oferta);
        rsbRangoPreciosOferta = (RangeSeekBar) v.findViewById(R.id.rsb_rango_precios_oferta);
        btnLastMinuteOferta = (Button) v.findViewById(R.id.btn_lastminute_oferta);
        btnAlojamientoOferta = (Button) v.findViewById(R.id.btn_alojamiento_oferta);
        btnMultiaventuraOferta = (Button) v.findViewById(R.id.btn_multiaventura_oferta);
        btnTransporteOferta = (Button) v.findViewById(R.id.btn_transporte_oferta);
        btnGruposOferta = (Button) v.findViewById(R.id.btn_grupos_oferta);
        btnComidaOferta = (Button) v.findViewById(R.id.btn_comida_oferta);
        btnColegiosOferta = (Button) v.findViewById(R.id.btn_colegios_oferta);
        btnNinosOferta = (Button) v.findViewById(R.id.btn_ninos_oferta);
        llBusquedasRecientesOferta = (LinearLayout) v.findViewById(R.id.ll_busquedas_recientes_oferta);
        lvRecientesOferta = (ExpandableHeightListView) v.findViewById(R.id.lv_recientes_oferta);
        llModuloIncluye = (LinearLayout) v.findViewById(R.id.ll_modulo_incluye);
        sIncluye = (Space) v.findViewById(R.id.s_incluye);
        fragmentContainerBusc = (FrameLayout) v.findViewById(R.id.fragment_container_busc);
        btnBuscar = (Button) v.findViewById(R.id.btn_buscar_oferta);
        pbLoading = (ProgressBar) v.findViewById(R.id.pb_loading_oferta);

        actQueOferta.clearFocus();
        actDondeOferta.clearFocus();

        // The range bar starts disabled and the error text hidden on every view creation. The bar
        // is then passed by reference to the autocomplete and filter tasks.
        rsbRangoPreciosOferta.setEnabled(false);
        tvErrorOferta.setVisibility(View.GONE);


        // Restores the texts from the shared Find. This runs before the text watchers below are
        // attached, so restoring does not start an autocomplete lookup. An empty string leaves the
        // field as inflated.
        if(FindOfertaFragment.find != null){
            if(!FindOfertaFragment.find.getTxtStrSearch().equals("")){
                actQueOferta.setText(FindOfertaFragment.find.getTxtStrSearch());
            }
            if(!FindOfertaFragment.find.getTxtStrLoc().equals("")){
                actDondeOferta.setText(FindOfertaFragment.find.getTxtStrLoc());
            }
        }

        actQueOferta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus re-arms lookups and losing focus suppresses them, so text written
                // into an unfocused field does not start a request.
                if(hasFocus){
                    autocompleteQueOfertaSelected = false;
                }else{
                    autocompleteQueOfertaSelected = true;
                }
            }
        });

        actQueOferta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A lookup needs the flag off and at least three characters. For example, "ka"
                // does nothing, while "kay" starts a task with the current text and type "PRE".
                if(!autocompleteQueOfertaSelected){
                    if(actQueOferta.getText().length() > 2){
                        // A new task is created for every keystroke past two characters. Each task
                        // gets the manager, this fragment, the range bar, the activity and the
                        // shared Find.
                        QueAutocompleteTask queAutocompleteTask = new QueAutocompleteTask(actQueOferta.getText().toString(), getContext(), actQueOferta, "PRE");
                        queAutocompleteTask.setFragmentManager(fragmentManager);
                        queAutocompleteTask.setFindOfertaFragment(FindOfertaFragment.this);
                        queAutocompleteTask.setRsbRangoPreciosOferta(rsbRangoPreciosOferta);
                        queAutocompleteTask.setFragmentActivity(getActivity());
                        queAutocompleteTask.setFind(find);
                        queAutocompleteTask.execute();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        actDondeOferta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    autocompleteDondeOfertaSelected = false;
                }else{
                    autocompleteDondeOfertaSelected = true;
                }
            }
        });

        actDondeOferta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the "what" field: the flag must be off and the text must have three
                // or more characters.
                if(!autocompleteDondeOfertaSelected){
                    if (actDondeOferta.getText().length() > 2) {
                        DondeAutocompleteTask dondeAutocompleteTask = new DondeAutocompleteTask(actDondeOferta.getText().toString(), getContext(), actDondeOferta, "PRE");
                        // From here on queSelected is non-null, so the search button's null check
                        // passes and its URL value decides the branch.
                        if(queSelected == null){
                            queSelected = new QueAutocomplete();
                        }
                        dondeAutocompleteTask.setFragmentManager(fragmentManager);
                        dondeAutocompleteTask.setFindOfertaFragment(FindOfertaFragment.this);
                        dondeAutocompleteTask.setRsbRangoPreciosOferta(rsbRangoPreciosOferta);
                        dondeAutocompleteTask.setFragmentActivity(getActivity());
                        dondeAutocompleteTask.setFind(find);
                        dondeAutocompleteTask.execute();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A null result means no stored list. An empty but non-null list still shows the recent
        // section.
        busquedasRecientesOferta = Functions.readList(getContext());

        // The sIncluye spacer stands in for the recent section: it is shown when the section is
        // hidden and hidden when the section is shown.
        if(busquedasRecientesOferta == null){
            llBusquedasRecientesOferta.setVisibility(View.GONE);
            sIncluye.setVisibility(View.VISIBLE);
        }else{
            BusquedasRecientesAdapter busquedasRecientesAdapter = new BusquedasRecientesAdapter(getContext(), busquedasRecientesOferta);
            lvRecientesOferta.setAdapter(busquedasRecientesAdapter);
            lvRecientesOferta.setExpanded(true);

            lvRecientesOferta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if(getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Dispatches by the stored search type: "EMP" runs a company search, "PRE"
                    // runs a price search, and any other type does nothing. Both tasks get the
                    // same progress bar, search button and pager.
                    if(busquedasRecientesOferta.get(position).getType().equals("EMP")){
                        BuscEmpresaTask buscEmpresaTask = new BuscEmpresaTask(getContext(), busquedasRecientesOferta.get(position));
                        buscEmpresaTask.setFragmentManager(fragmentManager);
                        buscEmpresaTask.setPbLoading(pbLoading);
                        buscEmpresaTask.setBtnBuscar(btnBuscar);
                        buscEmpresaTask.setVpFind(vpFind);
                        buscEmpresaTask.execute();
                    }else if(busquedasRecientesOferta.get(position).getType().equals("PRE")){
                        BuscPrecioTask buscPrecioTask = new BuscPrecioTask(getContext(), busquedasRecientesOferta.get(position));
                        buscPrecioTask.setFragmentManager(fragmentManager);
                        buscPrecioTask.setPbLoading(pbLoading);
                        buscPrecioTask.setBtnBuscar(btnBuscar);
                        buscPrecioTask.setVpFind(vpFind);
                        buscPrecioTask.execute();
                    }
                }
            });

            llBusquedasRecientesOferta.setVisibility(View.VISIBLE);
            sIncluye.setVisibility(View.GONE);
        }


        btnLastMinuteOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the button's text colour equals bgNotification.
                // Otherwise the flag flips: 1 becomes 0, and any other value becomes 1. The filter
                // task then runs with the updated Find.
                if(btnLastMinuteOferta.getCurrentTextColor() != getContext().getResources().getColor(R.color.bgNotification)){
                    if(find.getLastMinute() == 1){
                        find.setLastMinute(0);
                    }else{
                        find.setLastMinute(1);
                    }
                    modificarFiltros(getContext(), find);
                }
            }
        });

        btnAlojamientoOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same colour check and 0/1 toggle as the last-minute button, here on the
                // accommodation flag. The remaining category buttons follow the same pattern.
                if(btnAlojamientoOferta.getCurrentTextColor() != getContext().getResources().getColor(R.color.bgNotification)){
                    if(find.getAlojamiento() == 1){
                        find.setAlojamiento(0);
                    }else{
                        find.setAlojamiento(1);
                    }
                    modificarFiltros(getContext(), find);
                }
            }
        });

        btnMultiaventuraOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnMultiaventuraOferta.getCurrentTextColor() != getContext().getResources().getColor(R.color.bgNotification)){
                    if(find.getMultiaventura() == 1){
                        find.setMultiaventura(0);
                    }else{
                        find.setMultiaventura(1);
                    }
                    modificarFiltros(getContext(), find);
                }
            }
        });

        btnTransporteOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnTransporteOferta.getCurrentTextColor() != getContext().getResources().getColor(R.color.bgNotification)){
                    if(find.getTransporte() == 1){
                        find.setTransporte(0);
                    }else{
                        find.setTransporte(1);
                    }
                    modificarFiltros(getContext(), find);
                }
            }
        });

        btnGruposOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnGruposOferta.getCurrentTextColor() != getContext().getResources().getColor(R.color.bgNotification)){
                    if(find.getGrupos() == 1){
                        find.setGrupos(0);
                    }else{
                        find.setGrupos(1);
                    }
                    modificarFiltros(getContext(), find);
                }
            }
        });

        btnComidaOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnComidaOferta.getCurrentTextColor() != getContext().getResources().getColor(R.color.bgNotification)){
                    if(find.getComidas() == 1){
                        find.setComidas(0);
                    }else{
                        find.setComidas(1);
                    }
                    modificarFiltros(getContext(), find);
                }
            }
        });

        btnColegiosOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnColegiosOferta.getCurrentTextColor() != getContext().getResources().getColor(R.color.bgNotification)){
                    if(find.getColegios() == 1){
                        find.setColegios(0);
                    }else{
                        find.setColegios(1);
                    }
                    modificarFiltros(getContext(), find);
                }
            }
        });

        btnNinosOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnNinosOferta.getCurrentTextColor() != getContext().getResources().getColor(R.color.bgNotification)){
                    if(find.getNinos() == 1){
                        find.setNinos(0);
                    }else{
                        find.setNinos(1);
                    }
                    modificarFiltros(getContext(), find);
                }
            }
        });

        rsbRangoPreciosOferta.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
                // The casts assume the bar reports Integer values; any other Number subtype throws
                // ClassCastException. Each change stores both bounds and reruns the filter task.
                find.setBuscMinPre((Integer)minValue);
                find.setBuscMaxPre((Integer) maxValue);
                modificarFiltros(getContext(), find);
            }
        });

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Marks the shared Find as an offer search of type "PRE" and copies both texts
                // into it first, so the recent-list comparison and the price task below see the
                // current input.
                find.setTypeRecientes("Oferta");
                find.setType("PRE");
                find.setTxtStrSearch(actQueOferta.getText().toString());
                find.setTxtStrLoc(actDondeOferta.getText().toString());

                // A URL is built and a suggestion saved only when the "what" or "where" text is
                // non-empty. The recent-list update and the price search after this block run even
                // when both texts are empty.
                if((find.getTxtStrSearch().length() > 0) || (find.getTxtStrLoc().length() > 0)) {
                    String strSearchUrl = new String();
                    String strLocUrl = new String();
                    Boolean addTxtSearch = new Boolean(false);
                    Boolean addQueSelected = new Boolean(false);
                    // Stays true in this method, so the path form of the URL always starts with
                    // the ofertas_m string.
                    Boolean addQueSelectedPrefix = new Boolean(true);

                    // A selected suggestion with a non-empty URL wins over typed text for the
                    // "what" part. Typed text is used only when there is no such URL, and it
                    // switches the URL to query form.
                    if (queSelected != null) {
                        if (!queSelected.getUrl().equals("")) {
                            strSearchUrl = queSelected.getUrl();
                            addQueSelected = true;
                        }
                    }
                    if (!actQueOferta.getText().toString().equals("")) {
                        if (!addQueSelected) {
                            strSearchUrl = "txtSearch=" + Uri.encode(actQueOferta.getText().toString());
                            addTxtSearch = true;
                        }
                    }

                    Boolean addDondeSelected = false;
                    // The "where" suggestion URL is taken only when the "what" part is not already
                    // in query form and the URL is non-empty.
                    if (dondeSelected != null) {
                        if (!addTxtSearch) {
                            if (!dondeSelected.getUrlEmpresas().equals("")) {
                                strLocUrl = dondeSelected.getUrlEmpresas();
                                addDondeSelected = true;
                            }
                        }
                    }
                    // Typed "where" text without a usable suggestion forces query form. A selected
                    // "what" URL is replaced by the typed "what" text, and "&" joins the two parts
                    // when a search part exists. For example, "kayak" and "san jose" typed with
                    // nothing selected give txtSearch=kayak&txtStrLoc=san%20jose, while "where"
                    // alone gives just txtStrLoc=…
                    if (!actDondeOferta.getText().toString().equals("")) {
                        if (!addDondeSelected) {
                            if (addQueSelected) {
                                strSearchUrl = "txtSearch=" + Uri.encode(actQueOferta.getText().toString());
                                addTxtSearch = true;
                            }
                            strLocUrl = (addTxtSearch ? "&" : "") +
                                    "txtStrLoc=" + Uri.encode(actDondeOferta.getText().toString());

                            addTxtSearch = true;
                        }
                    }
                    // Query form is ofertas.php? followed by the search part and the location
                    // part. Otherwise the URL is a path: ofertas_m, then the "what" URL, then the
                    // "where" URL, with "/" between the last two only when both are non-empty. For
                    // example, URLs a and b give ofertas_m/a/b, and b alone gives ofertas_m/b.
                    String url = "https://" + MainActivity.SUBDOMAIN + "/apps/";
                    if (addTxtSearch) {
                        url += "ofertas.php?" + strSearchUrl + strLocUrl;
                    } else {
                        url += (addQueSelectedPrefix ? getContext().getString(R.string.ofertas_m) + "/" : "") +
                                strSearchUrl +
                                (!strSearchUrl.equals("") && !strLocUrl.equals("") ? "/" : "") +
                                strLocUrl;
                    }

                    // The suggestion is saved with both raw texts and the URL built above.
                    SaveSuggestTask saveSuggestTask = new SaveSuggestTask(getContext(),
                            actQueOferta.getText().toString(),
                            actDondeOferta.getText().toString(),
                            url);

                    saveSuggestTask.execute();
                }

                // Re-reads the stored list instead of reusing the one shown, so entries written
                // since the view was built are included. A null result becomes an empty list.
                busquedasRecientes = Functions.readList(getContext());
                if(busquedasRecientes == null){
                    busquedasRecientes = new ArrayList<Find>();
                }
                // This local Boolean shadows the static field, which is why the rest of this
                // listener reaches the field as FindOfertaFragment.find.
                Boolean find = false;
                // The loop checks every entry and does not stop at the first match. Any match
                // skips both the insert and the write.
                for(int i = 0; i < busquedasRecientes.size(); i++){
                    if(Functions.compareRecientesOferta(busquedasRecientes.get(i), FindOfertaFragment.find)){
                        find = true;
                    }
                }
                if(!find){
                    // With exactly three stored entries, the new search goes first and the entry
                    // at index 2 is dropped: [A,B,C] becomes [new,A,B]. With any other size, the
                    // new search is inserted at the front: [A] becomes [new,A].
                    if(busquedasRecientes.size() == 3){
                        ArrayList<Find> listTmp = new ArrayList<Find>();
                        listTmp.add(FindOfertaFragment.find);
                        listTmp.add(busquedasRecientes.get(0));
                        listTmp.add(busquedasRecientes.get(1));
                        busquedasRecientes.clear();
                        busquedasRecientes = listTmp;
                    }else{
                        busquedasRecientes.add(0, FindOfertaFragment.find);
                    }
                    Functions.writeList(getContext(), busquedasRecientes);
                }

                // The price search always runs with the shared Find, whether or not a URL was
                // built above.
                BuscPrecioTask buscPrecioTask = new BuscPrecioTask(getContext(), FindOfertaFragment.find);
                buscPrecioTask.setFragmentManager(fragmentManager);
                buscPrecioTask.setPbLoading(pbLoading);
                buscPrecioTask.setBtnBuscar(btnBuscar);
                buscPrecioTask.setVpFind(vpFind);
                buscPrecioTask.execute();

            }
        });

        return v;
    }

    /**
     * Starts a filter task around the given Find, or a fresh Find when the argument is null. The
     * task is handed all eight category buttons, the range bar, the search button and the progress
     * bar. This is called after every toggle and every range change.
     */
    public void modificarFiltros(Context ctx, Find find){
        FindFiltersOfertaTask findFiltersOfertaTask = new FindFiltersOfertaTask(ctx, (Find) (find == null ? new Find() : find));
        findFiltersOfertaTask.setFragmentManager(fragmentManager);
        findFiltersOfertaTask.setBtnAlojamientoOferta(btnAlojamientoOferta);
        findFiltersOfertaTask.setBtnBuscar(btnBuscar);
        findFiltersOfertaTask.setBtnColegiosOferta(btnColegiosOferta);
        findFiltersOfertaTask.setBtnComidaOferta(btnComidaOferta);
        findFiltersOfertaTask.setBtnGruposOferta(btnGruposOferta);
        findFiltersOfertaTask.setBtnLastMinuteOferta(btnLastMinuteOferta);
        findFiltersOfertaTask.setBtnMultiaventuraOferta(btnMultiaventuraOferta);
        findFiltersOfertaTask.setRsbRangoPreciosOferta(rsbRangoPreciosOferta);
        findFiltersOfertaTask.setBtnNinosOferta(btnNinosOferta);
        findFiltersOfertaTask.setBtnTransporteOferta(btnTransporteOferta);
        findFiltersOfertaTask.setPbLoading(pbLoading);
        findFiltersOfertaTask.execute();
    }

    /**
     * Creates the fragment with the manager, pager and container injected before its view exists.
     * It also makes the pager visible, so vpFind must not be null.
     */
    public static FindOfertaFragment newInstance(FragmentManager fragmentManager, ViewPager vpFind, FrameLayout fragmentContainerBusc){
        FindOfertaFragment findOfertaFragment = new FindOfertaFragment();
        findOfertaFragment.setFragmentManager(fragmentManager);
        findOfertaFragment.setVpFind(vpFind);
        findOfertaFragment.setFragmentContainerBusc(fragmentContainerBusc);
        vpFind.setVisibility(View.VISIBLE);
        return findOfertaFragment;
    }

    /**
     * The QR scanner item is hidden first and shown only when the company cookie values qualify:
     * company id, company name and company user id all non-empty, and either the reservations
     * permission or the full permission equal to 1. Client values alone, a non-empty user id and
     * name, leave it hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try{
            inflater.inflate(R.menu.main, menu);

            EvraroCookies cookies = new EvraroCookies();
            cookies.setValues(getContext());

            boolean isCliente = false;
            boolean isEmpresa = false;

            if(!cookies.getId_user().equals("") && !cookies.getNombre_user().equals("")){
                isCliente = true;
            }
            if(!cookies.getId_empresa().equals("") && !cookies.getNombre_empresa().equals("")  &&
                    !cookies.getIdUserEmpresa().equals("") &&
                    (cookies.getPermisoReservas().equals(1) || cookies.getPermisoCompleto().equals(1))){
                isEmpresa = true;
            }
            menu.findItem(R.id.action_qr_scanner).setVisible(false);;

            if(isEmpresa){
                menu.findItem(R.id.action_qr_scanner).setVisible(true);
            }else if(isCliente){
                menu.findItem(R.id.action_qr_scanner).setVisible(false);
            }

        }catch (InflateException e) {
            // An inflation failure is only printed. The QR item's visibility is then not set by
            // this method.
            e.printStackTrace();
        }
    }

    /**
     * Setting this to true makes the "what" text watcher skip lookups until the field next gains
     * focus, which resets the flag to false.
     */
    public static void setAutocompleteQueOfertaSelected(boolean autocompleteQueOfertaSelected) {
        FindOfertaFragment.autocompleteQueOfertaSelected = autocompleteQueOfertaSelected;
    }

    public static void setAutocompleteDondeOfertaSelected(boolean autocompleteDondeOfertaSelected) {
        FindOfertaFragment.autocompleteDondeOfertaSelected = autocompleteDondeOfertaSelected;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Static, so the selection applies to whichever instance handles the next search click.
     */
    public static void setQueSelected(QueAutocomplete queSelected) {
        FindOfertaFragment.queSelected = queSelected;
    }

    public static void setDondeSelected(DondeAutocomplete dondeSelected) {
        FindOfertaFragment.dondeSelected = dondeSelected;
    }

    /**
     * Replaced on the next search click, which re-reads the stored list anyway.
     */
    public void setBusquedasRecientes(ArrayList<Find> busquedasRecientes) {
        this.busquedasRecientes = busquedasRecientes;
    }

    public void setVpFind(ViewPager vpFind) {
        this.vpFind = vpFind;
    }

    /**
     * Replaces the shared Find and writes its non-empty texts into the static fields, so
     * onCreateView must already have run; before that, both text views are null. Text written here
     * passes through the watchers, which start a lookup only when the field's flag is false and
     * the text has three or more characters. A null Find leaves the fields unchanged, and the next
     * constructor call then creates a fresh Find.
     */
    public static void setFind(Find find) {
        FindOfertaFragment.find = find;

        if(FindOfertaFragment.find != null){
            if(!FindOfertaFragment.find.getTxtStrSearch().equals("")){
                actQueOferta.setText(FindOfertaFragment.find.getTxtStrSearch());
            }
            if(!FindOfertaFragment.find.getTxtStrLoc().equals("")){
                actDondeOferta.setText(FindOfertaFragment.find.getTxtStrLoc());
            }
        }
    }

    /**
     * Returns the shared instance itself, so changes the caller makes to it reach this fragment's
     * state.
     */
    public static Find getFind() {
        return find;
    }

    public void setFragmentContainerBusc(FrameLayout fragmentContainerBusc) {
        this.fragmentContainerBusc = fragmentContainerBusc;
    }
}
