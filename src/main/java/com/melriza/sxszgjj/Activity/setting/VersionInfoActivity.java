/*
 * Shows the installed app version with a "V" prefix and a row that, when tapped, asks
 * UpdateManager to check for an update with true passed in. The row's value text is set once to
 * "already the latest version" and is not changed by any code on this screen.
 */
package com.melriza.sxszgjj.Activity.setting;

import android.view.View;
import android.widget.TextView;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Util.UpdateManager;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.HorizontalTitleValue;

public class VersionInfoActivity extends BaseActivity {

	private static String TAG = VersionInfoActivity.class.getSimpleName();
	
	private TextView versioncode;
	private HorizontalTitleValue update;
	private UpdateManager updateManager;

	
	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle(R.string.bbxx);
		
		// Created before the click listener is set, so a tap always finds it initialised.
		updateManager = new UpdateManager(VersionInfoActivity.this);
		versioncode.setText("V"+BaseApp.getInstance().getCurrenVersion());
		update.setValue("当前已是最新版本！");
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateManager.checkUpate(true);
			}
		});
	}

	@Override
	protected void findView() {
		versioncode = (TextView) findViewById(R.id.about_version);
		update = (HorizontalTitleValue) findViewById(R.id.about_version_info);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_version;
	}
}
