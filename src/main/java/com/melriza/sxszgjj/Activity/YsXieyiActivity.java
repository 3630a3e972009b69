/*
 * Shows the privacy agreement screen from a fixed layout, with back and forward views and a title,
 * and binds no views.
 */
package com.melriza.sxszgjj.Activity;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.R;

/**
 * 用户隐私协议
 */
public class YsXieyiActivity extends BaseActivity {

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("用户隐私协议");
    }

    @Override
    protected void findView() {

    }

    @Override
    protected int getLayout() {
        return R.layout.layout_ysxieyi;
    }
}
