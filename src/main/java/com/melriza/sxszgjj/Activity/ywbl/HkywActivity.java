/*
 * Shows the 还款业务 menu and routes taps to other screens. The layout_tqhk, layout_tqhkyh and
 * layout_wtkhqy rows all open DkzhActivity and differ only in the "flag" extra they send ("5", "6"
 * and "4"), so that string is what separates their behaviour there. layout_wtkhcx, layout_hkfsbg
 * and layout_hkzhbg open WtkhcxActivity, HkfsbgActivity and HkzhbgActivity with no extras.
 * initParams relies on findView having assigned every row field first.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.melriza.sxszgjj.Activity.dk.DkzhActivity;
import com.melriza.sxszgjj.Activity.dk.HkfsbgActivity;
import com.melriza.sxszgjj.Activity.dk.HkzhbgActivity;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.R;

public class HkywActivity extends BaseActivity {
    private static String TAG = HkywActivity.class.getSimpleName();
    private LinearLayout layout_tqhk, layout_wtkhqy, layout_wtkhbg, layout_wtkhcx, layout_hkfsbg, layout_hkzhbg, layout_tqhkyh;

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("还款业务");
        layout_tqhk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HkywActivity.this, DkzhActivity.class);
                // flag is put as a String, so the receiving screen must read it with
                // getStringExtra. Reading it as an int would return the default value instead.
                intent.putExtra("flag", "5");
                startActivity(intent);
            }
        });
        layout_tqhkyh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HkywActivity.this, DkzhActivity.class);
                intent.putExtra("flag", "6");
                startActivity(intent);
            }
        });
        layout_wtkhqy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HkywActivity.this, DkzhActivity.class);
                intent.putExtra("flag", "4");
                startActivity(intent);
            }
        });
        layout_wtkhcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the DkzhActivity rows, these intents carry no flag, so their targets get
                // no choice passed from here.
                startActivity(new Intent(HkywActivity.this, WtkhcxActivity.class));
            }
        });
        layout_hkfsbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HkywActivity.this, HkfsbgActivity.class));
            }
        });
        layout_hkzhbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HkywActivity.this, HkzhbgActivity.class));
            }
        });
    }

    @Override
    protected void findView() {
        // Each row is cast to LinearLayout, so the matching views in activity_hkyw must be
        // LinearLayouts or a ClassCastException is thrown.
        layout_tqhk = (LinearLayout) findViewById(R.id.layout_tqhk);
        layout_wtkhqy = (LinearLayout) findViewById(R.id.layout_wtkhqy);
        layout_wtkhbg = (LinearLayout) findViewById(R.id.layout_wtkhbg);
        layout_wtkhcx = (LinearLayout) findViewById(R.id.layout_wtkhcx);
        layout_hkfsbg = (LinearLayout) findViewById(R.id.layout_hkfsbg);
        layout_hkzhbg = (LinearLayout) findViewById(R.id.layout_hkzhbg);
        layout_tqhkyh = (LinearLayout) findViewById(R.id.layout_tqhkyh);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_hkyw;
    }
}
