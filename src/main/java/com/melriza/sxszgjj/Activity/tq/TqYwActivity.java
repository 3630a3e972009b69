/*
 * Shows a menu of three withdrawal services built from string and image resources. Tapping row 0,
 * 1 or 2 opens HkzhActivity, TqywTxtqActivity or GftqActivity through openActivityByLogin.
 */
package com.melriza.sxszgjj.Activity.tq;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melriza.sxszgjj.Adapter.CommonTitleItemAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.FunctionBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 提取业务展示Activity
 */
public class TqYwActivity extends BaseActivity {

	private static String TAG = TqYwActivity.class.getSimpleName();
	private ListView listView;
	private int currentItemId = 0;

	private List<FunctionBean> list;
	private List<CommonBean> mList;

	@Override
	protected int getLayout() {
		return R.layout.listview_common;
	}

	@Override
	protected void findView() {
		listView = (ListView) findViewById(R.id.listview_common);
	}

	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle(R.string.tqyw);

		list = initData();
		listView.setAdapter(new CommonTitleItemAdapter(this, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cases follow the order of the arrays in initData, so reordering those arrays
				// sends a row to a different screen.
				switch (position) {
				case 0:// 公积金还贷提取
					openActivityByLogin(HkzhActivity.class);
					break;
				case 1:// 提取
					openActivityByLogin(TqywTxtqActivity.class);
					break;
				case 2:
					openActivityByLogin(GftqActivity.class);
					break;
				// Positions beyond 2 do nothing.
				default:
					break;
				}
			}
		});

	}

	/**
	 * Checks run in this order. When isLoggedOut() returns true, the login screen is opened by its
	 * implicit action. Otherwise an empty glyhkh stops with a dialog, and anything else opens
	 * targetClass. A null glyhkh is not equal to "" and so reaches the target.
	 */
	public void openActivityByLogin(Class targetClass) {
		BaseApp global = BaseApp.getInstance();
		if (global.isLoggedOut()) {
			Intent loginIntent = new Intent();
			loginIntent.setAction("com.sxszgjj.app.LOGIN");
			startActivity(loginIntent);
		} else if (("").equals(global.getGlyhkh())) {
	    	showMsgDialog(TqYwActivity.this,"请先绑定银行卡，再办理此业务。");
		} else {
			Intent intent = new Intent(TqYwActivity.this,targetClass);
			startActivity(intent);
		}
	}


	private List<FunctionBean> initData() {
		List<FunctionBean> list = new ArrayList<FunctionBean>();
		// title and imgId are parallel arrays; the loop runs over title.length, so imgId needs at
		// least as many entries, in the same order.
		int[] title = { R.string.hdtq, R.string.txtq, R.string.fc2nwjytq };
		int[] imgId = { R.mipmap.business_icon_hdtq,
				R.mipmap.business_icon_txxhtq, R.mipmap.business_icon_gftq };
		FunctionBean bean;
		for (int i = 0; i < title.length; i++) {
			bean = new FunctionBean();
			bean.setImgRes(imgId[i]);
			// Every entry gets category "1" and an empty action; a row's screen is chosen by its
			// position in onItemClick.
			bean.setCategory("1");
			bean.setFucName(getResources().getString(title[i]));
			bean.setAction("");
			list.add(bean);
		}
		return list;
	}

}
