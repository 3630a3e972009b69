/*
 * A menu of three after-loan changes, each row opening its own screen: repayment method, repayment
 * account and the borrower's contact details. It makes no requests. findView binds the rows and
 * initParams attaches their listeners, so the two must run in that order.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.R;

/**
 * 贷后变更 menu, where a finished repayment-method change returns to: the repayment method, the
 * repayment account and the borrower's contact details.
 */
public class DhbgActivity extends BaseActivity {
    private LinearLayout layout_hkfsbg, layout_hkzhbg, layout_jkrlxfsxg;

    /**
     * Uses the rows bound in findView; the listeners would be set on null if initParams ran before
     * findView.
     */
    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("贷后变更");
        layout_hkfsbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row starts a new screen on top of this menu, which stays underneath.
                startActivity(new Intent(DhbgActivity.this, HkfsbgActivity.class));
            }
        });
        layout_hkzhbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DhbgActivity.this, HkzhbgActivity.class));
            }
        });
        layout_jkrlxfsxg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DhbgActivity.this, JkrlxfsxgActivity.class));
            }
        });
    }

    @Override
    protected void findView() {
        layout_hkfsbg = (LinearLayout) findViewById(R.id.layout_hkfsbg);
        layout_hkzhbg = (LinearLayout) findViewById(R.id.layout_hkzhbg);
        layout_jkrlxfsxg = (LinearLayout) findViewById(R.id.layout_jkrlxfsxg);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_dhbg;
    }
}
