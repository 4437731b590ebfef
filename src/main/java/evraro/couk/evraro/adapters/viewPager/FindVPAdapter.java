/*
 * Drives a two-tab search pager: position 0 shows a company search and position 1 an offer search.
 * Before creating either fragment, getItem copies the current search value from the other tab's
 * static holder, so a search entered on one tab carries over when the other tab's page is rebuilt.
 * Both fragments receive the same fragment manager, pager and frame container.
 */
package evraro.couk.evraro.adapters.viewPager;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import evraro.couk.evraro.fragmentN.FindEmpresaFragment;
import evraro.couk.evraro.fragmentN.FindOfertaFragment;

public class FindVPAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    private ViewPager vpFind;
    /**
     * Frame container handed to both search fragments.
     */
    private FrameLayout fragmentContainerBusc;

    public FindVPAdapter(FragmentManager fm, ViewPager vpFind, FrameLayout fragmentContainerBusc) {
        super(fm);
        this.vpFind	= vpFind;
        this.fragmentManager = fm;
        this.fragmentContainerBusc = fragmentContainerBusc;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // Only positions 0 and 1 occur because getCount is 2; any other position would return
        // null.
        switch (position) {
            case 0:
                // The copy happens before newInstance, so the new company fragment starts from the
                // offer tab's search value.
                FindEmpresaFragment.setFind(FindOfertaFragment.getFind());
                f = FindEmpresaFragment.newInstance(fragmentManager, vpFind, fragmentContainerBusc);
                break;
            case 1:
                // Mirror of case 0: the offer fragment starts from the company tab's search value.
                FindOfertaFragment.setFind(FindEmpresaFragment.getFind());
                f = FindOfertaFragment.newInstance(fragmentManager, vpFind, fragmentContainerBusc);
                break;
        }

        return f;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
