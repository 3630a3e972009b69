/*
 * Shows a set of account items fetched from a gateway, then fetches a second data set and opens
 * the next screen with it. initParams builds the ybmsg query and calls getFxxx. On success,
 * getFxxx parses the result into mList and posts message 1 to the handler. The handler sorts the
 * items into two lists, picks out the grzhye and btye values, and binds both list views. Clicking
 * the next button rebuilds ybmsg and calls getTjjc, which passes tjjcList, grzhye and btye to
 * TqywTxtqSecActivity. Both requests share ybmsg and mProgressHUD, so each request sends whichever
 * ybmsg was built last.
 */
package com.melriza.sxszgjj.Activity.tq;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TqywTxtqActivity extends BaseActivity {
	private static String TAG = "TqywTxtqActivity";
	private ListView lv_1, lv_2;
	private LinearLayout lv;
	private TitleInfoAdapter mAdapter1, mAdapter2;
	private ProgressHUD mProgressHUD;
	private List<CommonBean> mList, tjjcList, resultList1, resultList2;
	/**
	 * Set only by the handler from items with these names. They stay null if the first load has
	 * not finished or no item matches, and are still passed on as extras.
	 */
	private String grzhye, btye;
	private Button btn_next;
	/**
	 * Request body for both calls. initParams fills it with cxlx and cxlxz for getFxxx; the click
	 * listener replaces it with user id, account and certificate number before getTjjc.
	 */
	private JSONObject ybmsg;
	@Override
	protected int getLayout() {
		return R.layout.activity_tqyw_txtq;
	}

	@Override
	protected void findView() {
		lv = (LinearLayout) findViewById(R.id.lv);
		lv_1 = (ListView) findViewById(R.id.lv_1);
		lv_2 = (ListView) findViewById(R.id.lv_2);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle(R.string.txtq);
		try {
			ybmsg = new JSONObject();
			ybmsg.put("cxlx", "03");
			ybmsg.put("cxlxz", BaseApp.getInstance().getSurplusAccount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getFxxx();
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// A new object is built so the keys used by the first request are not sent
					// with the second one.
					ybmsg = new JSONObject();
					ybmsg.put("coreUserid", BaseApp.getInstance().getCoreUserid());
					ybmsg.put("grzh", BaseApp.getInstance().getSurplusAccount());
					ybmsg.put("zjhm", BaseApp.getInstance().getCertinum());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getTjjc();
			}
		});
	}

	private void getFxxx() {
		// Each request replaces mProgressHUD, and every error and result branch dismisses it. On
		// the success path of getFxxx, the handler does the dismissing.
		mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
		RequestParams params = netapi.getGgParams("5001", "https://gateway.example/miapp/app00035101.A2001/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mProgressHUD.dismiss();
				// Only connection and timeout errors get a dialog. Any other error just closes the
				// progress indicator.
				if (ex.toString().indexOf("ConnectException") > -1) {
					showMsgDialog(TqywTxtqActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					showMsgDialog(TqywTxtqActivity.this, "请求服务器超时!");
				}
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onFinished() {
				super.onFinished();
			}

			@Override
			public void onSuccess(String result) {
				JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
				String recode = jsonObject.get("recode").getAsString();
				String msg = jsonObject.get("msg").getAsString();
				// A recode of 000000 means success and 299998 shows the timeout dialog. Any other
				// code shows the server's msg text.
				if (recode.equals("000000")) {
					Gson gson = new Gson();
					mList = gson.fromJson(jsonObject.get("result"),
							new TypeToken<ArrayList<CommonBean>>() {
							}.getType());
					Log.i("TAG", "asd==" + mList.size());
					// The parsed list is passed to the handler by message 1, and the handler
					// updates the views.
					handler.sendEmptyMessage(1);
				} else if ("299998".equals(recode)) {
					mProgressHUD.dismiss();
					showTimeoutDialog(TqywTxtqActivity.this, msg);
				} else {
					mProgressHUD.dismiss();
					showMsgDialog(TqywTxtqActivity.this, msg);
				}
				super.onSuccess(result);
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mProgressHUD.dismiss();
				lv.setVisibility(View.VISIBLE);
				resultList1 = new ArrayList<CommonBean>();
				resultList2 = new ArrayList<CommonBean>();
				// Items with format "2" go to resultList2, which is shown in lv_1. Every other
				// format goes to resultList1, shown in lv_2, except the empty string. For example,
				// formats "2", "1" and "" put one item in each list and drop the third. A null
				// format is not equal to "", so it lands in resultList1.
				for (int i = 0; i < mList.size(); i++) {
					if ("2".equals(mList.get(i).getFormat())) {
						resultList2.add(mList.get(i));
					} else if (!"".equals(mList.get(i).getFormat())) {
						resultList1.add(mList.get(i));
					}
				}
				// This is a separate pass over all items, whatever their format. If a name appears
				// more than once, the last match wins.
				for (int i = 0; i < mList.size(); i++) {
					if ("grzhye".equals(mList.get(i).getName())) {
						grzhye = mList.get(i).getInfo();
					} else if ("btye".equals(mList.get(i).getName())) {
						btye = mList.get(i).getInfo();
					}
				}
				// The names are crossed: mAdapter1 gets resultList2 and mAdapter2 gets
				// resultList1, which matches the split above.
				mAdapter1 = new TitleInfoAdapter(TqywTxtqActivity.this,resultList2);
				mAdapter2 = new TitleInfoAdapter(TqywTxtqActivity.this,resultList1);
				lv_1.setAdapter(mAdapter1);
				lv_2.setAdapter(mAdapter2);
				// Called after setAdapter for each list, so the adapter is already attached when
				// the height is set.
				Utils.setListViewHeightBasedOnChildren(lv_1);
				Utils.setListViewHeightBasedOnChildren(lv_2);
			}
		};
	};

	private void getTjjc() {
		mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
		RequestParams params = netapi.getGgParams("7017", "https://gateway.example/miapp/app00035101.A2501/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mProgressHUD.dismiss();
				if (ex.toString().indexOf("ConnectException") > -1) {
					showMsgDialog(TqywTxtqActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					showMsgDialog(TqywTxtqActivity.this, "请求服务器超时!");
				}
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onFinished() {
				super.onFinished();
			}

			@Override
			public void onSuccess(String result) {
				JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
				String recode = jsonObject.get("recode").getAsString();
				String msg = jsonObject.get("msg").getAsString();
				if (recode.equals("000000")) {
					Gson gson = new Gson();
					tjjcList = gson.fromJson(jsonObject.get("result"),new TypeToken<ArrayList<CommonBean>>() {}.getType());
					Log.i("TAG", "asd==" + tjjcList.size());
					mProgressHUD.dismiss();
					Intent intent = new Intent(TqywTxtqActivity.this,TqywTxtqSecActivity.class);
					// Gson builds an ArrayList from the TypeToken, and that is what makes the cast
					// to Serializable work for the intent extra.
					intent.putExtra("list", (Serializable) tjjcList);
					intent.putExtra("grzhye",grzhye);
					intent.putExtra("btye",btye);
					startActivity(intent);
				} else if ("299998".equals(recode)) {
					mProgressHUD.dismiss();
					showTimeoutDialog(TqywTxtqActivity.this, msg);
				} else {
					mProgressHUD.dismiss();
					showMsgDialog(TqywTxtqActivity.this, msg);
				}
				super.onSuccess(result);
			}
		});
	}
}
