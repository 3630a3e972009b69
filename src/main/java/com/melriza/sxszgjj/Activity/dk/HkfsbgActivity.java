/*
 * Loads the loan details needed before a repayment-method change, shows them in two lists and
 * passes key values to HkfsbgSecActivity when the next button is clicked. getLoanInfo sends ybmsg,
 * which holds the encrypted account number, through xUtils and parses the reply with Gson. A reply
 * with recode 000000 fills list, and the handler then splits it by format into lv_1 and lv_2. The
 * response callback and the handler write msginfo, loancontrnum, sjhm and hkfs, and the click
 * listener reads them, so they are null until a successful reply arrives.
 */
package com.melriza.sxszgjj.Activity.dk;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HkfsbgActivity extends BaseActivity {

	private static String TAG = "HkfsbgActivity";
	private ListView lv_1,lv_2;
	private Button btn_next;
	private LinearLayout lv;
	// ListView适配器
	private TitleInfoAdapter mAdapter;
	private TitleInfoAdapter aAdapter;
	private ProgressHUD mProgressHUD;
	/**
	 * list holds the whole parsed "result" array; resultList and detailList are rebuilt from it
	 * each time the handler gets message 1.
	 */
	private List<CommonBean> list,resultList,detailList;
	private JSONObject ybmsg;
	
	/**
	 * msginfo, loancontrnum and sjhm come from top-level reply fields, and hkfs comes from the
	 * result entry whose name is "hkfs"; all four are only forwarded as Intent extras.
	 */
	private String msginfo,loancontrnum,sjhm,hkfs;

	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle("还款方式变更");
		try {
			// If put throws, ybmsg is left as the empty object created here, and getLoanInfo still
			// sends it.
			ybmsg = new JSONObject();
			ybmsg.put("accnum", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// getLoanInfo serializes ybmsg, so ybmsg must be built before this call; btn_next below
		// must already be bound by findView.
		getLoanInfo();
		
		btn_next.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The extras are whatever the last reply supplied, so a click before any
				// successful reply forwards nulls.
				Intent intent=new Intent(HkfsbgActivity.this, HkfsbgSecActivity.class);
				intent.putExtra("yhkfs", hkfs);
				intent.putExtra("msginfo", msginfo);
				intent.putExtra("loancontrnum", loancontrnum);
				intent.putExtra("sjhm", sjhm);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void findView() {
		lv_1 = (ListView) findViewById(R.id.lv_1);
		lv_2 = (ListView) findViewById(R.id.lv_2);
		lv = (LinearLayout) findViewById(R.id.lv);
		btn_next = (Button) findViewById(R.id.btn_next);
	}
	
	public void getLoanInfo() {
		// The HUD is dismissed in every branch below and again in onFinished, which xUtils calls
		// after onSuccess or onError.
		mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
		RequestParams params = netapi.getGgParams(
				"5076", "https://www.provident-fund.example/miapp/app00035101.A2009/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				// Errors are matched on the text of ex.toString(); any other error shows no dialog
				// here, and the HUD is closed only by onFinished.
				if (ex.toString().indexOf("ConnectException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(HkfsbgActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(HkfsbgActivity.this, "请求服务器超时!");
				} else if (ex.toString().contains("404")) {
					mProgressHUD.dismiss();
					showMsgDialog(HkfsbgActivity.this,
							"errorCode: 404, msg: Not Found!");
				}

				super.onError(ex, isOnCallback);
			}


			@Override
			public void onFinished() {
				super.onFinished();
				mProgressHUD.dismiss();
			}

			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "result===" + result);
				// recode and msg are read unconditionally, so a reply missing either fails here,
				// while the three optional fields are taken whenever present, whatever the recode.
				JsonObject jObject = new JsonParser().parse(result).getAsJsonObject();
				String recode = jObject.get("recode").getAsString();
				String msg=jObject.get("msg").getAsString();
				if(jObject.has("msginfo")) {
					msginfo=jObject.get("msginfo").getAsString();
				}
				if(jObject.has("loancontrnum")) {
					loancontrnum=jObject.get("loancontrnum").getAsString();
				}
				if(jObject.has("sjhm")) {
					sjhm=jObject.get("sjhm").getAsString();
				}
				if (recode.equals("000000")) {
					mProgressHUD.dismiss();
					Gson gson = new Gson();
					// The "result" array becomes a CommonBean list, and the list views are filled
					// later, when the handler processes message 1.
					list = gson.fromJson(jObject.get("result"),
							new TypeToken<ArrayList<CommonBean>>() {
							}.getType());
					Log.i("TAG", "asd==" + list.size());
					handler.sendEmptyMessage(1);
				} else if(recode.equals("299998")){ //判断登录是否超时
					mProgressHUD.dismiss();
					showTimeoutDialog(HkfsbgActivity.this, msg);
				}else {
					mProgressHUD.dismiss();
					showMsgDialog(HkfsbgActivity.this, msg);
				}

				super.onSuccess(result);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Entries with format "1" go to lv_1, format "2" to lv_2, and others are dropped; hkfs
			// is matched by name whatever the format. For example, [{format 1, name hkfs, info A},
			// {format 2}, {format 3}] gives one row in each list and hkfs = A.
			if (msg.what==1) {
				lv.setVisibility(View.VISIBLE);
				resultList = new ArrayList<CommonBean>();
				detailList = new ArrayList<CommonBean>();
				for (int i = 0; i < list.size(); i++) {
					if("1".equals(list.get(i).getFormat())) {
						resultList.add(list.get(i));
					}
					else if("2".equals(list.get(i).getFormat())) {
						detailList.add(list.get(i));
					}
					if("hkfs".equals(list.get(i).getName())) {
						hkfs=list.get(i).getInfo();
					}
				}
				// ListView适配器
				mAdapter = new TitleInfoAdapter(HkfsbgActivity.this, resultList);
				lv_1.setAdapter(mAdapter);
				
				aAdapter = new TitleInfoAdapter(HkfsbgActivity.this, detailList);
				lv_2.setAdapter(aAdapter);
				
				
				Utils.setListViewHeightBasedOnChildren(lv_1);
				Utils.setListViewHeightBasedOnChildren(lv_2);
			}
		};
	};

	@Override
	protected int getLayout() {
		return R.layout.activity_hkfsbg;
	}

}
