/*
 * Hosts the two search pages in a ViewPager, the company page at position 0 and the offers page at
 * position 1. Each view creation gives both pages a fresh Find and clears hanBuscado. On a page
 * change, the Find of the page that was left gets a new type and is handed to the page now shown,
 * so both pages end up holding the same object. When hanBuscado is true on resume, the pager is
 * hidden.
 */
package evraro.couk.evraro.fragmentN;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import evraro.couk.evraro.R;
import evraro.couk.evraro.adapters.viewPager.FindVPAdapter;
import evraro.couk.evraro.classes.Find;

public class FindVPFragment extends Fragment {

    private static final String TAG = "evraro.log.FindVPFragm";
    /**
     * Static flag that other code can set; it is reset to false each time this view is created and
     * is read in onResume.
     */
    public static Boolean hanBuscado;
    FragmentManager fragmentManager;
    private ViewPager vpFind;
    private FrameLayout fragmentContainerBusc;
    FindVPAdapter findVPAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_layout, container, false);
        hanBuscado = false;

        vpFind = view.findViewById(R.id.vp_find);
        fragmentContainerBusc = view.findViewById(R.id.fragment_container_busc);

        findVPAdapter = new FindVPAdapter(getChildFragmentManager(), vpFind, fragmentContainerBusc);
        // Both pages start each view creation from a new Find, set before the adapter is attached.
        FindEmpresaFragment.setFind(new Find());
        FindOfertaFragment.setFind(new Find());
        vpFind.setAdapter(findVPAdapter);

        vpFind.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                Log.v(TAG, "Cambio de fragmento");

                // The same object moves between pages and its type is changed in place, to "EMP"
                // for the company page and "PRE" for the offers page.
                if (position == 0) {
                    Find auxFind = FindOfertaFragment.getFind();
                    auxFind.setType("EMP");
                    FindEmpresaFragment.setFind(auxFind);
                } else if (position == 1) {
                    Find auxFind = FindEmpresaFragment.getFind();
                    auxFind.setType("PRE");
                    FindOfertaFragment.setFind(auxFind);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once a search has been flagged, the pager stays hidden on every return to this fragment.
        if (hanBuscado) {
            vpFind.setVisibility(View.GONE);
        }
    }
}
