package com.melriza.sxszgjj.Activity.wdcx;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.R;

// TODO(skeleton): its issue writes this screen.
public class WdcxTabActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.listview_common;
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
    }
}
