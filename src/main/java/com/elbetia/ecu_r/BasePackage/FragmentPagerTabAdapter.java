/*
 * Supplies a ViewPager with a fixed list of fragments and tab titles matched by index, so titles
 * needs an entry for every fragment position. The page count comes from the fragment list alone.
 * destroyItem is overridden with an empty body, so pages that leave view are not torn down.
 */
package com.elbetia.ecu_r.BasePackage;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentPagerTabAdapter extends FragmentPagerAdapter {
    //ViewPager中的fragment列表
    List<Fragment> fragments;
    //tab标题
    List<String> titles;


    public FragmentPagerTabAdapter(FragmentManager fm,List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments=fragments;
        this.titles=titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    //不销毁fragment
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }



    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
