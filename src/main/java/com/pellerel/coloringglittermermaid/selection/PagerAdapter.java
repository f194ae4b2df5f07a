/*
 * Supplies 16 pages: positions 0 to 14 each get a PageFragment of four pictures, and position 15
 * gets LastPageFragment. SelectionActivity's bounds checks rely on 15 being the last index.
 */
package com.pellerel.coloringglittermermaid.selection;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 16;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 15) {
            return LastPageFragment.newInstance();
        }

        return PageFragment.newInstance(position);
    }

}
