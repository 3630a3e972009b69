/*
 * Shows the 贷款业务 (loan business) menu, whose single row, layout_gjjdksq, opens DkslActivity.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.R;

public class DkywActivity extends BaseActivity {
    private static String TAG = DkywActivity.class.getSimpleName();
    private LinearLayout layout_gjjdksq;

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("贷款业务");
        // This dereferences layout_gjjdksq, so findView must have assigned it before initParams
        // runs. Otherwise a NullPointerException is thrown here.
        layout_gjjdksq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DkywActivity.this, DkslActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void findView() {
        // The cast requires the layout_gjjdksq view in activity_dkyw to be a LinearLayout.
        layout_gjjdksq = (LinearLayout) findViewById(R.id.layout_gjjdksq);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_dkyw;
    }
}
