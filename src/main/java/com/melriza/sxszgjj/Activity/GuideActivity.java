/*
 * Shows the welcome guide. Its start button stores "1" through setIsFirstInMb, opens MainActivity
 * and finishes itself, so Back does not return to the guide.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.view.View;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;

/**
 * The first-run guide. Passing it clears the first-run flag, so later starts go straight to the
 * main screen.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_guide;
    }

    @Override
    protected void findView() {
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before navigating, and finish() then takes the guide off the
                // back stack.
                BaseApp.getInstance().setIsFirstInMb("1");
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void initParams() {
        setTitle("欢迎使用");
    }
}
