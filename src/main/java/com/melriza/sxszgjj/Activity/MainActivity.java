/*
 * Hosts three tab fragments in one container. Switching shows one fragment and hides the others
 * instead of replacing it, so each keeps its state between taps. initParams creates and adds all
 * three at once and then selects the home tab; every tap goes through showTab with the tapped
 * TextView.
 */
package com.melriza.sxszgjj.Activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Fragment.BmfwFragment;
import com.melriza.sxszgjj.Fragment.GdFragment;
import com.melriza.sxszgjj.Fragment.HomeFragment;
import com.melriza.sxszgjj.R;

/**
 * The main screen: the home page, the service list and 更多 as three tabs. One instance (singleTask),
 * which the business screens return to.
 */
public class MainActivity extends BaseActivity {
    private TextView main_tab_home;
    private TextView main_tab_service;
    private TextView main_tab_more;
    private HomeFragment homeFragment;
    private BmfwFragment bmfwFragment;
    private GdFragment gdFragment;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void findView() {
        main_tab_home = (TextView) findViewById(R.id.main_tab_home);
        main_tab_service = (TextView) findViewById(R.id.main_tab_service);
        main_tab_more = (TextView) findViewById(R.id.main_tab_more);
        // One listener serves all three tabs; showTab tells them apart by object identity.
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(v);
            }
        };
        main_tab_home.setOnClickListener(tabListener);
        main_tab_service.setOnClickListener(tabListener);
        main_tab_more.setOnClickListener(tabListener);
    }

    @Override
    protected void initParams() {
        setTitle(R.string.app_name);
        homeFragment = new HomeFragment();
        bmfwFragment = new BmfwFragment();
        gdFragment = new GdFragment();
        // commitNow adds all three synchronously, so the showTab call just after can show and hide
        // them.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_fragment, homeFragment)
                .add(R.id.main_fragment, bmfwFragment)
                .add(R.id.main_fragment, gdFragment)
                .commitNow();
        showTab(main_tab_home);
    }

    /** Shows the fragment of the tapped tab, hides the others and marks the tab in the title bar's colour. */
    private void showTab(View tab) {
        // The arrays are parallel: tab i belongs to fragment i, so adding a tab means extending
        // both arrays in the same order.
        TextView[] tabs = { main_tab_home, main_tab_service, main_tab_more };
        Fragment[] fragments = { homeFragment, bmfwFragment, gdFragment };
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // This compares references; a view that is not one of the three tabs would hide every
            // fragment and grey every tab.
            boolean shown = tabs[i] == tab;
            if (shown) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setTextColor(shown ? getResources().getColor(R.color.title_bar) : Color.GRAY);
        }
        // Committed synchronously, so the switch is finished when showTab returns.
        transaction.commitNow();
    }
}
