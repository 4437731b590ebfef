/*
 * Drives the company search page: two autocomplete fields for what and where, a list of stored
 * recent searches, and a search button. The search state lives in static fields (the shared Find,
 * the chosen suggestions, the suppress flags and the two text fields themselves), so static
 * setters can change it from outside an instance, and FindVPFragment moves the Find between this
 * page and the offers page. Typing three or more characters into a field starts an autocomplete
 * task unless its flag suppresses it. Pressing search fills the shared Find, builds a URL for
 * SaveSuggestTask from chosen suggestions or typed text, updates the recent list, and starts
 * BuscEmpresaTask.
 */
package evraro.couk.evraro.fragmentN;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import evraro.couk.evraro.MainActivity;
import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.listview.busc.BusquedasRecientesAdapter;
import evraro.couk.evraro.async.autocomplete.DondeAutocompleteTask;
import evraro.couk.evraro.async.autocomplete.QueAutocompleteTask;
import evraro.couk.evraro.async.busc.BuscEmpresaTask;
import evraro.couk.evraro.async.busc.BuscPrecioTask;
import evraro.couk.evraro.async.busc.SaveSuggestTask;
import evraro.couk.evraro.classes.DondeAutocomplete;
import evraro.couk.evraro.classes.Find;
import evraro.couk.evraro.classes.QueAutocomplete;
import evraro.couk.evraro.components.ExpandableHeightListView;
import evraro.couk.evraro.functions.Functions;

public class FindEmpresaFragment extends Fragment {

    private static final String TAG = "evraro.log.FindEmpresa";

    /**
     * While true, typing in the what field starts no autocomplete request; it turns false when the
     * field gains focus and true when it loses focus, and setAutocompleteQueEmpresaSelected lets
     * other code set it.
     */
    private static boolean autocompleteQueEmpresaSelected;
    /**
     * Same rule for the where field, set by its focus listener and by
     * setAutocompleteDondeEmpresaSelected.
     */
    private static boolean autocompleteDondeEmpresaSelected;
    /**
     * Shared search state: read back into the fields by onCreateView and setFind, filled and
     * stored by the search button, and handed to the autocomplete and search tasks; it must be
     * non-null when search is pressed.
     */
    private static Find find;
    /**
     * Suggestion chosen for the what field; a non-empty getUrl() takes priority over the typed
     * text when the URL is built.
     */
    private static QueAutocomplete queSelected;
    /**
     * Suggestion chosen for the where field; its getUrlEmpresas() is used only when the what part
     * did not become a typed-text query parameter.
     */
    private static DondeAutocomplete dondeSelected;
    private ScrollView svFindEmpresa;
    private Button btnEmpresasEmpresa;
    private Button btnOfertasEmpresa;
    private TextView tvErrorEmpresa;
    /**
     * Static so the static setFind can write into the fields; they point at the views of the most
     * recently inflated layout.
     */
    private static AutoCompleteTextView actQueEmpresa;
    private static AutoCompleteTextView actDondeEmpresa;
    private LinearLayout llBusquedasRecientesEmpresa;
    private ExpandableHeightListView lvRecientesEmpresa;
    private Button btnBuscar;
    private FragmentManager fragmentManager;
    private ViewPager vpFind;
    private FrameLayout fragmentContainerBusc;
    private ArrayList<Find> busquedasRecientes;
    private ArrayList<Find> busquedasRecientesShow;
    private ProgressBar pbLoading;

    /**
     * Each new instance resets the shared flags and suggestions to empty values, so a recreated
     * fragment starts with no chosen suggestion.
     */
    public FindEmpresaFragment() {
        autocompleteQueEmpresaSelected = false;
        autocompleteDondeEmpresaSelected = false;
        queSelected = new QueAutocomplete();
        dondeSelected = new DondeAutocomplete();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_empresas_layout, container, false);

        // Recovers the pager from the container when setVpFind was not called, as when the
        // fragment is recreated without newInstance.
        if (vpFind == null && container instanceof ViewPager) {
            vpFind = (ViewPager) container;
        }
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }

        svFindEmpresa = view.findViewById(R.id.sv_find_empresa);
        btnEmpresasEmpresa = view.findViewById(R.id.btn_empresas_empresa);
        btnOfertasEmpresa = view.findViewById(R.id.btn_ofertas_empresa);
        actQueEmpresa = view.findViewById(R.id.act_que_empresa);
        actDondeEmpresa = view.findViewById(R.id.act_donde_empresa);
        tvErrorEmpresa = view.findViewById(R.id.tv_error_empresa);
        llBusquedasRecientesEmpresa = view.findViewById(R.id.ll_busquedas_recientes_empresa);
        lvRecientesEmpresa = view.findViewById(R.id.lv_recientes_empresa);
        btnBuscar = view.findViewById(R.id.btn_buscar_empresa);
        pbLoading = view.findViewById(R.id.pb_loading_empresa);

        // The recent searches section stays hidden until a stored list is found below.
        svFindEmpresa.setVisibility(View.VISIBLE);
        tvErrorEmpresa.setVisibility(View.GONE);
        llBusquedasRecientesEmpresa.setVisibility(View.GONE);

        actQueEmpresa.clearFocus();
        actDondeEmpresa.clearFocus();

        // This runs before the TextWatchers are attached, so restoring the text starts no
        // autocomplete request; empty values leave the fields as inflated.
        if(find != null) {
            if (!find.getTxtStrSearch().equals("")) {
                actQueEmpresa.setText(find.getTxtStrSearch());
            }
            if (!find.getTxtStrLoc().equals("")) {
                actDondeEmpresa.setText(find.getTxtStrLoc());
            }
        }

        //EVENTOS

        btnOfertasEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the offers page; FindVPFragment then hands the shared Find to it with
                // type "PRE".
                vpFind.setCurrentItem(1, true);
            }
        });

        actQueEmpresa.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus re-enables autocomplete and losing it suppresses it, so text set
                // while the field is not focused starts no request.
                if(hasFocus) {
                    autocompleteQueEmpresaSelected = false;
                }
                else {
                    autocompleteQueEmpresaSelected = true;
                }
            }
        });

        actQueEmpresa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(!autocompleteQueEmpresaSelected) {

                    // Requests start at three characters: typing "pan" starts one task and "pana"
                    // another, each with type "EMP" and the shared Find.
                    if(actQueEmpresa.getText().length() > 2) {
                        QueAutocompleteTask queAutocompleteTask = new QueAutocompleteTask(actQueEmpresa.getText().toString(), getContext(), actQueEmpresa, "EMP");
                        queAutocompleteTask.setFragmentManager(fragmentManager);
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

        actDondeEmpresa.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    autocompleteDondeEmpresaSelected = false;
                } else {
                    autocompleteDondeEmpresaSelected = true;
                }
            }
        });

        actDondeEmpresa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!autocompleteDondeEmpresaSelected) {

                    if (actDondeEmpresa.getText().length() > 2) {
                        DondeAutocompleteTask dondeAutocompleteTask = new DondeAutocompleteTask(actDondeEmpresa.getText().toString(), getContext(), actDondeEmpresa, "EMP");
                        dondeAutocompleteTask.setFragmentActivity(getActivity());

                        // A null chosen suggestion is replaced by an empty one, which the search
                        // button then treats as no suggestion.
                        if (queSelected == null) {
                            queSelected = new QueAutocomplete();
                        }

                        dondeAutocompleteTask.setFragmentManager(fragmentManager);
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

        // A null result means nothing is stored, so the section stays hidden and no click handler
        // is set.
        busquedasRecientesShow = Functions.readList(getContext());

        if (busquedasRecientesShow == null) {
            llBusquedasRecientesEmpresa.setVisibility(View.GONE);
        }
        else {
            BusquedasRecientesAdapter busquedasRecientesAdapter = new BusquedasRecientesAdapter(getContext(), busquedasRecientesShow);

            lvRecientesEmpresa.setAdapter(busquedasRecientesAdapter);
            lvRecientesEmpresa.setExpanded(true);
            llBusquedasRecientesEmpresa.setVisibility(View.VISIBLE);
            lvRecientesEmpresa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // getCurrentFocus() is null when no view has focus, so the keyboard is hidden
                    // only when one does.
                    if(getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // The stored type picks the task: "EMP" runs a company search, "PRE" a price
                    // search, and any other value does nothing; the clicked entry is passed as is
                    // and the shared Find is left unchanged.
                    if (busquedasRecientesShow.get(position).getType().equals("EMP")) {
                        BuscEmpresaTask buscEmpresaTask = new BuscEmpresaTask(getContext(), busquedasRecientesShow.get(position));
                        buscEmpresaTask.setFragmentManager(fragmentManager);
                        buscEmpresaTask.setPbLoading(pbLoading);
                        buscEmpresaTask.setBtnBuscar(btnBuscar);
                        buscEmpresaTask.setVpFind(vpFind);

                        buscEmpresaTask.execute();

                    } else if (busquedasRecientesShow.get(position).getType().equals("PRE")) {
                        BuscPrecioTask buscPrecioTask = new BuscPrecioTask(getContext(), busquedasRecientesShow.get(position));
                        buscPrecioTask.setFragmentManager(fragmentManager);
                        buscPrecioTask.setPbLoading(pbLoading);
                        buscPrecioTask.setBtnBuscar(btnBuscar);
                        buscPrecioTask.setVpFind(vpFind);
                        buscPrecioTask.execute();
                    }
                }
            });
        }

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The shared Find is overwritten with the typed text and the company type; the
                // recent list and the search below both use this object.
                find.setTypeRecientes("Empresa");
                find.setType("EMP");
                find.setTxtStrSearch(actQueEmpresa.getText().toString());
                find.setTxtStrLoc(actDondeEmpresa.getText().toString());

                // The URL is built and saved only if at least one field has text; the recent list
                // update and the search below run in every case.
                if (find.getTxtStrSearch().length() > 0 || find.getTxtStrLoc().length() > 0) {

                    String queUrl = new String();
                    String dondeUrl = new String();
                    Boolean txtSearchUsed = new Boolean(false);
                    Boolean queSelectedUsed = new Boolean(false);
                    Boolean useAventura = new Boolean(true);

                    // A chosen what suggestion with a URL is used first, and it also rules out the
                    // R.string.aventura fallback.
                    if (queSelected != null && !queSelected.getUrl().equals("")) {
                        queUrl = queSelected.getUrl();
                        queSelectedUsed = true;
                        useAventura = false;
                    }

                    // Typed what text becomes a query parameter only when no suggestion URL was
                    // used.
                    if (!actQueEmpresa.getText().toString().equals("") && !queSelectedUsed) {
                        queUrl = "txtSearch=" + Uri.encode(actQueEmpresa.getText().toString());
                        txtSearchUsed = true;
                        useAventura = false;
                    }

                    Boolean dondeSelectedUsed = false;

                    // The where suggestion's path is used only if the what part is not a query
                    // parameter, so path and query forms are not mixed.
                    if (dondeSelected != null && !txtSearchUsed) {
                        if (!dondeSelected.getUrlEmpresas().equals("")) {
                            dondeUrl = dondeSelected.getUrlEmpresas();
                            dondeSelectedUsed = true;
                        }
                    }

                    // Typed where text is used when no where suggestion was; if the what part came
                    // from a suggestion, it is rewritten as typed text so both go as query
                    // parameters.
                    if (!actDondeEmpresa.getText().toString().equals("") && !dondeSelectedUsed) {
                        if (queSelectedUsed) {
                            queUrl = "txtSearch=" + Uri.encode(actQueEmpresa.getText().toString());
                            txtSearchUsed = true;
                        }
                        // The "&" is added only after a txtSearch part: with an empty what field
                        // and no suggestion this gives "txtStrLoc=Madrid", and with "pan" typed
                        // the full query is "txtSearch=pan&txtStrLoc=Madrid".
                        dondeUrl = (txtSearchUsed == true ? "&" : "") + "txtStrLoc=" + Uri.encode(actDondeEmpresa.getText().toString());
                        // Setting the flag here means typed where text always selects the redirect
                        // form below.
                        txtSearchUsed = true;
                        useAventura = false;
                    }

                    String url = new String();
                    url = "https://" + MainActivity.SUBDOMAIN + "/apps/";

                    // Query form example: typed "pan" and "Madrid" give
                    // .../apps/busc-Redirect.php?txtSearch=pan&txtStrLoc=Madrid; in the path form,
                    // suggestion URLs "a" and "b" give .../apps/a/b.
                    if (txtSearchUsed) {
                        url = url + "busc-Redirect.php?" + queUrl + dondeUrl;
                    }
                    else {
                        // With neither a what suggestion nor typed what text, the
                        // R.string.aventura value fills the what part.
                        if (useAventura) {
                            queUrl = getContext().getString(R.string.aventura);
                        }
                        url = url + queUrl;

                        // The "/" goes only between two non-empty parts, so a single part gets no
                        // trailing slash.
                        if (!queUrl.equals("") && !dondeUrl.equals("")) {
                            url = url + "/";
                        }
                        url = url + dondeUrl;
                    }
                    // The built URL goes only to SaveSuggestTask; the search task below works from
                    // the shared Find.
                    SaveSuggestTask saveSuggestTask = new SaveSuggestTask(getContext(), actQueEmpresa.getText().toString(), actDondeEmpresa.getText().toString(), url);
                    saveSuggestTask.execute();
                }

                // The stored list is read again on each press, and a missing list starts empty.
                busquedasRecientes = Functions.readList(getContext());

                if (busquedasRecientes == null) {
                    busquedasRecientes = new ArrayList<Find>();
                }
                Boolean repetido = false;

                // Any match marks the search as a repeat, and a repeat is neither added nor
                // written.
                for (int i = 0; i < busquedasRecientes.size(); i++) {
                    if (Functions.compareRecientesEmpresa(busquedasRecientes.get(i), find)) {
                        repetido = true;
                    }
                }

                if (repetido == false) {
                    // The list keeps at most three entries, newest first: stored [A, B, C] plus a
                    // new D gives [D, A, B].
                    if (busquedasRecientes.size() == 3) {
                        ArrayList<Find> auxiliar =  new ArrayList<Find>();

                        auxiliar.add(find);
                        auxiliar.add(busquedasRecientes.get(0));
                        auxiliar.add(busquedasRecientes.get(1));

                        busquedasRecientes.clear();
                        busquedasRecientes = auxiliar;

                    } else {
                        // Below three entries the new search is simply put in front.
                        busquedasRecientes.add(0, find);
                    }
                    // The list is written back only when it changed.
                    Functions.writeList(getContext(), busquedasRecientes);
                }
                // The company search runs on every press, even when both fields are empty or the
                // search was a repeat.
                BuscEmpresaTask buscEmpresaTask = new BuscEmpresaTask(getContext(), find);
                buscEmpresaTask.setFragmentManager(fragmentManager);
                buscEmpresaTask.setPbLoading(pbLoading);
                buscEmpresaTask.setBtnBuscar(btnBuscar);
                buscEmpresaTask.setVpFind(vpFind);
                buscEmpresaTask.execute();
            }
        });
        return view;
    }

    /**
     * Wires the host's fragment manager, pager and container into a new instance and makes the
     * pager visible; the constructor has already reset the static state.
     */
    public static FindEmpresaFragment newInstance(FragmentManager fragmentManager, ViewPager vpFind, FrameLayout fragmentContainerBusc) {
        FindEmpresaFragment findEmpresaFragment = new FindEmpresaFragment();

        findEmpresaFragment.setFragmentManager(fragmentManager);
        findEmpresaFragment.setVpFind(vpFind);
        findEmpresaFragment.setFragmentContainerBusc(fragmentContainerBusc);
        vpFind.setVisibility(View.VISIBLE);

        return findEmpresaFragment;
    }

    /**
     * Static, so the change applies to every instance, not only the one on screen.
     */
    public static void setAutocompleteQueEmpresaSelected(boolean autocompleteQueEmpresaSelected) {
        FindEmpresaFragment.autocompleteQueEmpresaSelected = autocompleteQueEmpresaSelected;
    }

    public static void setAutocompleteDondeEmpresaSelected(boolean autocompleteDondeEmpresaSelected) {
        FindEmpresaFragment.autocompleteDondeEmpresaSelected = autocompleteDondeEmpresaSelected;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public static void setQueSelected(QueAutocomplete queSelected) {
        FindEmpresaFragment.queSelected = queSelected;
    }

    public static void setDondeSelected(DondeAutocomplete dondeSelected) {
        FindEmpresaFragment.dondeSelected = dondeSelected;
    }

    public void setBusquedasRecientes(ArrayList<Find> busquedasRecientes) {
        this.busquedasRecientes = busquedasRecientes;
    }

    public void setVpFind(ViewPager vpFind) {
        this.vpFind = vpFind;
    }

    /**
     * Replaces the shared Find and copies its non-empty texts into the static fields; that needs
     * onCreateView to have assigned the fields, and because the TextWatchers are attached by then,
     * this setText can start an autocomplete request when the field's flag is false.
     */
    public static void setFind(Find find) {
        FindEmpresaFragment.find = find;

        if(FindEmpresaFragment.find != null) {
            if (!FindEmpresaFragment.find.getTxtStrSearch().equals("")) {
                actQueEmpresa.setText(FindEmpresaFragment.find.getTxtStrSearch());
            }
            if (!FindEmpresaFragment.find.getTxtStrLoc().equals("")) {
                actDondeEmpresa.setText(FindEmpresaFragment.find.getTxtStrLoc());
            }
        }
    }

    /**
     * Returns the shared object itself; FindVPFragment changes its type in place and gives the
     * same instance to the other page.
     */
    public static Find getFind() {
        return find;
    }

    public void setFragmentContainerBusc(FrameLayout fragmentContainerBusc) {
        this.fragmentContainerBusc = fragmentContainerBusc;
    }
}
