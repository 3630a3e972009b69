package com.melriza.sxszgjj.Activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Fragment.BmfwFragment;
import com.melriza.sxszgjj.Fragment.HomeFragment;
import com.melriza.sxszgjj.R;

/**
 * The main screen: the home page and the service list as two tabs. One instance (singleTask),
 * which the business screens return to.
 */
public class MainActivity extends BaseActivity {
    private TextView main_tab_home;
    private TextView main_tab_service;
    private HomeFragment homeFragment;
    private BmfwFragment bmfwFragment;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void findView() {
        main_tab_home = (TextView) findViewById(R.id.main_tab_home);
        main_tab_service = (TextView) findViewById(R.id.main_tab_service);
        main_tab_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        main_tab_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
    }

    @Override
    protected void initParams() {
        setTitle(R.string.app_name);
        homeFragment = new HomeFragment();
        bmfwFragment = new BmfwFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_fragment, homeFragment)
                .add(R.id.main_fragment, bmfwFragment)
                .commitNow();
        showTab(true);
    }

    private void showTab(boolean home) {
        Fragment shown = home ? homeFragment : bmfwFragment;
        Fragment hidden = home ? bmfwFragment : homeFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(shown).hide(hidden).commitNow();
        main_tab_home.setTextColor(home ? getResources().getColor(R.color.title_bar) : Color.GRAY);
        main_tab_service.setTextColor(home ? Color.GRAY : getResources().getColor(R.color.title_bar));
    }
}
