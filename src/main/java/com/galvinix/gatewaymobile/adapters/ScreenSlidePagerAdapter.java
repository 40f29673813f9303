/*
 * Supplies a fragment pager with one FragmentArea per area, passing each fragment its area's id as
 * the "areaId" argument and using the area's name as the page title. The area list is copied at
 * construction, so later changes to the caller's list do not change the page count. Positions 0 to
 * 3 reuse four fragments created up front, and any later position gets a new fragment on each
 * call.
 */
package com.galvinix.gatewaymobile.adapters;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galvinix.gatewaymobile.fragments.FragmentArea;
import com.galvinix.gatewaymobile.models.AreaModel;

import java.util.ArrayList;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<AreaModel> areas;
    private FragmentArea fragmentArea0;
    private FragmentArea fragmentArea1;
    private FragmentArea fragmentArea2;
    private FragmentArea fragmentArea3;

    public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<AreaModel> areas) {
        super(fm);
        // Copies the list, so the caller's list must not be null.
        this.areas = new ArrayList<>(areas);
        fragmentArea0 = new FragmentArea();
        fragmentArea1 = new FragmentArea();
        fragmentArea2 = new FragmentArea();
        fragmentArea3 = new FragmentArea();
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("ScreenSlidePagerAdapter", "getItem position:" + position);
        Bundle bundle = null;
        // A position outside the list gets a fragment with no new arguments.
        if (areas != null && areas.size() > position && position >= 0) {
            bundle = new Bundle();
            bundle.putInt("areaId", areas.get(position).getId());
        }
        Fragment fragment = getAreaFragment(position);
        if (bundle != null) {
            // For a cached position, this overwrites the arguments of the same fragment instance
            // every time the pager asks for that page.
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (areas != null) {
            if (position < areas.size() && areas.get(position) != null) {
                return areas.get(position).getName();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    // The first four pages reuse cached fragments; later pages get a fresh one
    private FragmentArea getAreaFragment(int position) {
        switch (position) {
            case 0:
                return fragmentArea0;
            case 1:
                return fragmentArea1;
            case 2:
                return fragmentArea2;
            case 3:
                return fragmentArea3;
        }

        return new FragmentArea();
    }

}
