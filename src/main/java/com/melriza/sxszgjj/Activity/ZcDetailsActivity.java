package com.melriza.sxszgjj.Activity;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.R;

/**
 * The agreement of online signing, opened from its link in QyjbxxActivity with the extras title and
 * titleId ("5555"). Like YsXieyiActivity, the text lives in the layout; agreeing is the checkbox
 * back in QyjbxxActivity.
 */
public class ZcDetailsActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_zcdetails;
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(false);
        setTitle(getIntent().getStringExtra("title"));
    }
}
