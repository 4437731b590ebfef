/*
 * Supplies a two-page pager of company detail fragments. Each page is built from the fragment
 * manager, the pager itself and the element of fichasEmpresaFragment at that page's position.
 */
package evraro.couk.evraro.adapters.viewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import evraro.couk.evraro.fragmentN.FichaEmpresaFragment;

public class EmpresaVPAdapter extends FragmentStatePagerAdapter {

    FragmentManager fragmentManager;
    /**
     * Source list read by getItem; it must hold an entry for each position from 0 to getCount
     * minus one.
     */
    ArrayList<FichaEmpresaFragment> fichasEmpresaFragment;
    ViewPager vpEmpresa;

    public EmpresaVPAdapter(FragmentManager fm, ViewPager vpEmpresa) {
        super(fm);
        this.vpEmpresa	= vpEmpresa;
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {

        // Builds a fresh fragment each time; FragmentStatePagerAdapter calls this only when it has
        // no live fragment for the position.
        FichaEmpresaFragment fichaEmpresaFragment = FichaEmpresaFragment.newInstance(fragmentManager, vpEmpresa, fichasEmpresaFragment.get(position));
        return fichaEmpresaFragment;
    }

    @Override
    public int getCount() {
        // Fixed at two pages whatever the list holds.
        return 2;
    }
}
