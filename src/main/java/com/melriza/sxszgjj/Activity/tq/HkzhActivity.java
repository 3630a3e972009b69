/*
 * Lists entries for the signed-in certificate number, then, when one is tapped, runs two more
 * requests in a chain and opens TqywHgdtqActivity with the results. getLoanHth fills list and
 * posts what 1, which shows list in the view. A tap calls getLoanInfo, which fills mList and posts
 * what 2. That case reads hkzh and calls getLoanHqze, which fills zeList and starts the next
 * screen with hkzh and hqyhze. All three requests send the shared ybmsg body, which is rebuilt
 * before each call. The progress HUD from getLoanInfo stays up until getLoanHqze finishes, since
 * getLoanHqze opens none of its own.
 */
package com.melriza.sxszgjj.Activity.tq;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.HkzhAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.DkhthBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HkzhActivity extends BaseActivity {
	private ListView lv_dkhth;
	/**
	 * Body for whichever request runs next; each request sends its current contents, so it must be
	 * rebuilt with the right keys before every call.
	 */
	private JSONObject ybmsg;
	private static String TAG = "DkhthActivity";
	private List<DkhthBean> list;
	private List<CommonBean> mList;
	private List<CommonBean> zeList;
	private HkzhAdapter mAdapter;

	private ProgressHUD mProgressHUD;
	/**
	 * hkzh comes from the getLoanInfo response, ghje and hj from the getLoanHqze response, and
	 * hqyhze is whichever of those two is forwarded.
	 */
	private String hkzh, ghje, hj, hqyhze;

	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle("公积金还贷提取");
		// The first body carries only zjhm; it is what getLoanHth sends.
		ybmsg = new JSONObject();
		try {
			ybmsg.put("zjhm", BaseApp.getInstance().getCertinum());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getLoanHth();
		// position indexes list directly, which matches the rows because the adapter is built from
		// that same list in handler case 1.
		lv_dkhth.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					// A fresh object, so keys from an earlier step are not sent along with jkhth.
					ybmsg = new JSONObject();
					ybmsg.put("zjhm", BaseApp.getInstance().getCertinum());  //身份证号
					ybmsg.put("jkhth", list.get(position).getJkhtbh());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getLoanInfo();
			}
		});
	}

	/**
	 * Built while the activity is created, on the main thread, so its cases run on that thread's
	 * looper; the network callbacks post to it to move each next step there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// A new adapter is made over list each time a what 1 message arrives.
				mAdapter = new HkzhAdapter(HkzhActivity.this, list);
				lv_dkhth.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				// If several entries are named hkzh, the last one wins. If there are none, hkzh
				// is null.
				hkzh = null;
				for (int i = 0; i < mList.size(); i++) {
					if ("hkzh".equals(mList.get(i).getName())) {
						hkzh = mList.get(i).getInfo();
					}
				}
				// Builds today's date as year, month and day with zero padding; Calendar.MONTH
				// starts at 0, so March (index 2) becomes 3, then "03", and day 5 becomes "05".
				Calendar c = Calendar.getInstance();
				String current = c.get(Calendar.YEAR) + ""
						+ ((c.get(Calendar.MONTH) + 1) < 10 ? ("0" + (c
								.get(Calendar.MONTH) + 1)) : (c
								.get(Calendar.MONTH) + 1))
						+ (c.get(Calendar.DATE) < 10 ? ("0" + c
								.get(Calendar.DATE)) : c.get(Calendar.DATE));
				try {
					// Replaces the body completely, so zjhm and jkhth are not sent to getLoanHqze;
					// only hkzh, the date and the fixed codes are.
					ybmsg = new JSONObject();
					ybmsg.put("hkzh", hkzh);
					ybmsg.put("hkrq", current);
					ybmsg.put("hklx", "05");
					ybmsg.put("tqhkfs", "01");
					ybmsg.put("tqhkafter", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// No new HUD is shown here; getLoanHqze dismisses the one getLoanInfo opened.
				getLoanHqze();
				break;
			}
		}

	};

	@Override
	protected int getLayout() {
		return R.layout.activity_dkhth;
	}

	@Override
	protected void findView() {
		lv_dkhth = (ListView) findViewById(R.id.lv_dkhth);
	}

	/**
	 * Sends ybmsg, which holds zjhm and jkhth, and branches on recode: "000000" parses result into
	 * mList and posts what 2, "299998" shows the timeout dialog, and any other code shows msg.
	 */
	public void getLoanInfo() {
		mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
		RequestParams params = netapi.getGgParams("5071",
				"https://gateway.example/miapp/app00035101.A2003/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "result===" + result);
				JsonObject rootObj = new JsonParser().parse(result)
						.getAsJsonObject();
				String recode = rootObj.get("recode").getAsString();
				String msg = rootObj.get("msg").getAsString();
				// On success the HUD is left open for the follow-up request.
				if (recode.equals("000000")) {
					Gson gson = new Gson();
					mList = gson.fromJson(rootObj.get("result"),
							new TypeToken<ArrayList<CommonBean>>() {
							}.getType());
					Log.i("TAG", "asd==" + list.size());
					handler.sendEmptyMessage(2);
				} else if (recode.equals("299998")) {
					mProgressHUD.dismiss();
					showTimeoutDialog(HkzhActivity.this, msg);
				} else {
					mProgressHUD.dismiss();
					showMsgDialog(HkzhActivity.this, msg);
				}
				super.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Connection and timeout errors show a dialog here. Every error dismisses the HUD;
				// onFinished does not, because on success it stays up for getLoanHqze.
				if (ex.toString().indexOf("ConnectException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(HkzhActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(HkzhActivity.this, "请求服务器超时!");
				} else {
					mProgressHUD.dismiss();
				}
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onFinished() {
				super.onFinished();
			}
		});
	}

	/**
	 * Sends the zjhm-only body built in initParams; on "000000" it parses result into list and
	 * posts what 1, which fills the list view.
	 */
	public void getLoanHth() {
		mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
		RequestParams params = netapi.getGgParams("5071",
				"https://gateway.example/miapp/app00035101.A2009/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "result===" + result);
				JsonObject rootObj = new JsonParser().parse(result)
						.getAsJsonObject();
				String recode = rootObj.get("recode").getAsString();
				String msg = rootObj.get("msg").getAsString();
				if (recode.equals("000000")) {
					mProgressHUD.dismiss();
					Gson gson = new Gson();
					list = gson.fromJson(rootObj.get("result"),
							new TypeToken<ArrayList<DkhthBean>>() {
							}.getType());
					Log.i("TAG", "asd==" + list.size());
					handler.sendEmptyMessage(1);
				} else if (recode.equals("299998")) {
					mProgressHUD.dismiss();
					showTimeoutDialog(HkzhActivity.this, msg);
				} else {
					mProgressHUD.dismiss();
					showMsgDialog(HkzhActivity.this, msg);
				}
				super.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex.toString().indexOf("ConnectException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(HkzhActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(HkzhActivity.this, "请求服务器超时!");
				} else if (ex.toString().contains("404")) {
					mProgressHUD.dismiss();
					showMsgDialog(HkzhActivity.this, "errorCode: 404, msg: Not Found!");
				}
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onFinished() {
				super.onFinished();
				// Runs after every outcome, so the HUD is closed even on branches that did not
				// dismiss it.
				mProgressHUD.dismiss();
			}
		});
	}

	/**
	 * Uses the body built in handler case 2 and the HUD opened by getLoanInfo; on "000000" it
	 * picks the amount and starts TqywHgdtqActivity.
	 */
	public void getLoanHqze() {
		RequestParams params = netapi.getGgParams("7037",
				"https://gateway.example/miapp/app00035101.A2903/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "result===" + result);
				JsonObject rootObj = new JsonParser().parse(result)
						.getAsJsonObject();
				String recode = rootObj.get("recode").getAsString();
				String msg = rootObj.get("msg").getAsString();
				if (recode.equals("000000")) {
					mProgressHUD.dismiss();
					Gson gson = new Gson();
					zeList = gson.fromJson(rootObj.get("result"),
							new TypeToken<ArrayList<CommonBean>>() {
							}.getType());
					Log.i("TAG", "asd==" + zeList.size());
					// Cleared first so a value from an earlier tap is not reused; if a name
					// appears more than once, the last entry wins.
					ghje = hj = null;
					for (int i = 0; i < zeList.size(); i++) {
						if ("ghje".equals(zeList.get(i).getName())) {
							ghje = zeList.get(i).getInfo();
						} else if ("hj".equals(zeList.get(i).getName())) {
							hj = zeList.get(i).getInfo();
						}
					}
					// Uses ghje when it is non-empty, otherwise hj. hj stays null if this response
					// does not carry it.
					if (!"".equals(ghje) && null != ghje) {
						hqyhze = ghje;
					} else {
						hqyhze = hj;
					}
					// Example: ghje "" and hj "120.00" gives hqyhze "120.00"; ghje "80.00" gives
					// "80.00" whatever hj holds.
					Intent intent = new Intent(HkzhActivity.this,TqywHgdtqActivity.class);
					intent.putExtra("hkzh", hkzh);
					intent.putExtra("hqyhze", hqyhze);
					startActivity(intent);
				} else if (recode.equals("299998")) {
					mProgressHUD.dismiss();
					showTimeoutDialog(HkzhActivity.this, msg);
				} else {
					mProgressHUD.dismiss();
					showMsgDialog(HkzhActivity.this, msg);
				}
				super.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex.toString().indexOf("ConnectException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(HkzhActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(HkzhActivity.this, "请求服务器超时!");
				}
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onFinished() {
				super.onFinished();
				mProgressHUD.dismiss();
			}
		});
	}

}
