/*
 * Shows the 归集业务 menu screen and routes taps on its rows to other screens. layout_zgxxbg opens
 * ZgxxbgActivity, layout_phonetogjj opens TeltoGjjActivity and layout_jczm opens
 * GrzfgjjJczmActivity, none with extras. findView fills the row fields from activity_gjyw, and
 * initParams attaches listeners to them.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.R;

//归集业务
public class GjywActivity extends BaseActivity {
    private static String TAG = "WdgjjActivity";
    private LinearLayout layout_zgxxbg, layout_cxmmgb, layout_zfmmxg, layout_phonetogjj,layout_jczm;

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("归集业务");

        // Every listener here reads a field assigned in findView, so that lookup has to happen
        // first.
        layout_zgxxbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(GjywActivity.this, ZgxxbgActivity.class);
                startActivity(it);
            }
        });
        layout_phonetogjj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(GjywActivity.this, TeltoGjjActivity.class);
                startActivity(it);
            }
        });

        layout_jczm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(GjywActivity.this, GrzfgjjJczmActivity.class);
                startActivity(it);
            }
        });

    }

    @Override
    protected void findView() {
        // Each lookup is cast to LinearLayout, so the matching views in activity_gjyw must be
        // LinearLayouts or a ClassCastException is thrown.
        layout_zgxxbg = (LinearLayout) findViewById(R.id.layout_zgxxbg);
        layout_cxmmgb = (LinearLayout) findViewById(R.id.layout_cxmmgb);
        layout_zfmmxg = (LinearLayout) findViewById(R.id.layout_zfmmxg);
        layout_phonetogjj = (LinearLayout) findViewById(R.id.layout_phonetogjj);
        layout_jczm = (LinearLayout) findViewById(R.id.layout_jczm);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_gjyw;
    }
}
