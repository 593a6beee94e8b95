/*
 * Hosts the home, data and settings tabs as fragments in one container and swaps between them by
 * hiding and showing rather than replacing. initFragments builds all three but adds only the start
 * tab, chosen by the fragment_flag intent extra. switchFragment adds the others the first time
 * they are selected. A second Back press within two seconds closes every activity.
 */
package com.elbetia.ecu_r;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.manager.AppStack;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements
        HomeFragment.FragmentInteractionListener,
        DataFragment.OnFragmentInteractionListener,
        SettingFragment.OnFragmentInteractionListener {
    private HomeFragment homeFragment;
    private DataFragment dataFragment;
    private SettingFragment settingFragment;
    private BottomNavigationView bottomNavigation;
    private TextView titleView;
    /**
     * Tab order is fixed at 0 home, 1 data, 2 settings, matching the fragment_flag values and the
     * bottom menu item positions.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the visible fragment; switchFragment hides the fragment at this index before
     * showing the target.
     */
    private int currentIndex = 0;
    /**
     * Starts at 0, so the first Back press is always more than 2000 ms later and only shows the
     * hint.
     */
    private long lastBackPressTime = 0;

    private void initFragments() {
        homeFragment = new HomeFragment();
        dataFragment = new DataFragment();
        settingFragment = new SettingFragment();
        fragments.add(homeFragment);
        fragments.add(dataFragment);
        fragments.add(settingFragment);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, as in the intent LanguageActivity sends, so the
        // home tab appears.
        int startTab = intent.getIntExtra("fragment_flag", 0);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        switch (startTab) {
            case 0:
                t.add(R.id.fragment_container, fragments.get(0));
                t.show(fragments.get(0));
                currentIndex = 0;
                break;
            case 1:
                t.add(R.id.fragment_container, fragments.get(1));
                t.show(fragments.get(1));
                currentIndex = 1;
                titleView.setText(R.string.tab_data);
                break;
            case 2:
                t.add(R.id.fragment_container, fragments.get(2));
                t.show(fragments.get(2));
                currentIndex = 2;
                titleView.setText(R.string.tab_settings);
                break;
        }
        t.commit();
        // Checks the menu item at the same position so the bottom bar agrees with the fragment
        // shown.
        bottomNavigation.getMenu().getItem(startTab).setChecked(true);
    }

    public void switchFragment(int targetIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = fragments.get(currentIndex);
        Fragment targetFragment = fragments.get(targetIndex);
        // Moving to another tab hides the current one and either adds the target on its first
        // visit or shows it again, keeping each fragment alive between switches. Reselecting the
        // current tab only adds it if it was never added.
        if (currentFragment != targetFragment) {
            if (!targetFragment.isAdded()) {
                transaction.hide(currentFragment);
                transaction.add(R.id.fragment_container, targetFragment);
            } else {
                transaction.hide(currentFragment);
                transaction.show(targetFragment);
            }
        } else {
            if (!targetFragment.isAdded()) {
                transaction.add(R.id.fragment_container, targetFragment);
                transaction.show(targetFragment);
            }
        }
        transaction.commit();
        // Updated after commit so the next call hides the fragment just shown.
        currentIndex = targetIndex;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    titleView.setText(R.string.tab_home);
                    switchFragment(0);
                    return true;
                case R.id.navigation_dashboard:
                    titleView.setText(R.string.tab_data);
                    switchFragment(1);
                    return true;
                case R.id.navigation_notifications:
                    titleView.setText(R.string.tab_settings);
                    switchFragment(2);
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.tab_home);
        applyStatusBarColor(R.color.main_status_bar);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        bottomNavigation.setItemBackgroundResource(R.color.bottom_nav_bg);
        ColorStateList colorStateList = getBaseContext().getResources().getColorStateList(R.color.main_nav_item_color);
        bottomNavigation.setItemIconTintList(colorStateList);
        bottomNavigation.setItemTextColor(colorStateList);
        // Must run after titleView and bottomNavigation are assigned, since initFragments uses
        // both.
        initFragments();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // Example: presses at 10000 and 11500 ms differ by 1500, so the second closes the app.
            // A second press at 12500 ms would instead show the hint and restart the window.
            if (currentTime - lastBackPressTime > 2000) {
                showShortToast(getResources().getString(R.string.press_back_again));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AppStack.getInstance(ComApplication.getInstance()).finishAllActivities();
                this.finish();
            }
            // Returning true consumes Back, so the default handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Skips super, so the base class writes nothing into outState, fragment state included.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
