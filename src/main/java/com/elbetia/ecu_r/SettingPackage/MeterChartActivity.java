/*
 * Hosts the meter charts as two swipeable pages under a toolbar whose back arrow closes the
 * screen. onCreate sets up the toolbar and title, then initTabView gives the pager adapter a
 * titles list and a fragments list matched by index, and links the tabs to the pager.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.FragmentPagerTabAdapter;
import com.elbetia.ecu_r.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MeterChartActivity extends BaseActivity {

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerTabAdapter adapter;

    private void initTabView() {
        tabLayout = findViewTyped(R.id.tabLayout);
        viewPager = findViewTyped(R.id.viewPager);

        // Titles pair with fragments by position: real-time with MeterLineChartFragment,
        // statistics with MeterBarChartFragment, so both lists must change together.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.real_time));
        titles.add(getString(R.string.statistics));

        fragments.add(new MeterLineChartFragment());
        fragments.add(new MeterBarChartFragment());

        adapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);   //给ViewPager设置适配器
        tabLayout.setupWithViewPager(viewPager);   //将TabLayout和ViewPager关联起来。
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_chart);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = findViewById(androidx.core.R.id.title);
        title.setText(R.string.micro_inverter_data);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow finishes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.white);
        initTabView();
    }

}
