/*
 * Shows the details of the loan whose contract number arrives in the jkhth extra. initParams
 * encrypts that number into ybmsg, starts getLoanInfo and wires the buttons, so the views from
 * findView must already exist when it runs. getLoanInfo parses the reply into list and posts
 * handler message 1. The handler moves the dkye row into the header and builds aList from seven
 * named rows for the list view. Tapping next then swaps in every remaining row.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class LoanInfoActivity extends BaseActivity{

	private static String TAG = LoanInfoActivity.class.getSimpleName();
	private ListView lv_1;
	private TitleInfoAdapter mAdapter;
	private JSONObject ybmsg;
	private Button btn_mxcx,btn_hkjh;
	private TextView tt_zhye , tv_zhmx , next , tv_zhye;
	private ProgressHUD mProgressHUD;
	/**
	 * After message 1 this no longer holds the dkye row, because the handler removes it; next
	 * shows what is left.
	 */
	private List<CommonBean> list;//第一次正常取的list
	/**
	 * Rebuilt on each message 1, holding copies of the matching rows in server order.
	 */
	private List<CommonBean> aList;//新生成的list
	private ScrollView sv;
	private String jkhth;
	
	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle("贷款信息");
		// The same value is sent encrypted under key jkhtbh and passed unencrypted to
		// LoanMxsubActivity.
		jkhth = getIntent().getStringExtra("jkhth");
		
		try {
			ybmsg = new JSONObject();
			ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhth));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is asynchronous, so the listeners below are wired before any reply can
		// arrive.
		getLoanInfo();
		
		btn_mxcx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoanInfoActivity.this , LoanMxsubActivity.class);
				intent.putExtra("jkhth", jkhth);
				startActivity(intent);
			}
		});
		
		// Same destination and extra as btn_mxcx.
		tv_zhmx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoanInfoActivity.this , LoanMxsubActivity.class);
				intent.putExtra("jkhth", jkhth);
				startActivity(intent);
			}
		});
		
		btn_hkjh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens GrzhActivity without passing the contract number.
				Intent intent = new Intent(LoanInfoActivity.this , GrzhActivity.class);
				startActivity(intent);
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replaces the summary rows with the full list (every row except dkye) and hides
				// next, so the expansion happens once.
				mProgressHUD = ProgressHUD.show(LoanInfoActivity.this, "请稍候...", false, false, null);
				next.setVisibility(View.GONE);
				mAdapter = new TitleInfoAdapter(LoanInfoActivity.this, list);
				lv_1.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				Utils.setListViewHeightBasedOnChildren(lv_1);
				mProgressHUD.dismiss();
			}
		});
	}

	@Override
	protected void findView() {
		tt_zhye = (TextView) findViewById(R.id.tt_zhye);
		tv_zhye = (TextView) findViewById(R.id.tv_zhye);
		tv_zhmx = (TextView) findViewById(R.id.tv_zhmx);
		next = (TextView) findViewById(R.id.next);
		btn_mxcx = (Button) findViewById(R.id.btn_mxcx);
		btn_hkjh = (Button) findViewById(R.id.btn_hkjh);
		lv_1 = (ListView) findViewById(R.id.lv_1);
		sv = (ScrollView) findViewById(R.id.sv);
		
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_layout_loaninfo;
	}

	/**
	 * 贷款信息查询
	 */
	public void getLoanInfo(){
		
		mProgressHUD = ProgressHUD.show(LoanInfoActivity.this, "请稍候...", false, false, null);
		RequestParams params = netapi.getGgParams("5071", "https://gateway.example/miapp/app00035101.A2003/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);

		x.http().get(params, new NetCommonCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "result===" + result);
				JsonObject jsonobj = new JsonParser().parse(result).getAsJsonObject();
				String recode = jsonobj.get("recode").getAsString();
				String msg = jsonobj.get("msg").getAsString();

				// Only the parsing happens here; the views are filled by the handler through
				// message 1, and the HUD stays up until that handler or onFinished dismisses it.
				if (recode.equals("000000")) {
					Gson gson = new Gson();
					list = gson.fromJson(jsonobj.get("result"), new TypeToken<ArrayList<CommonBean>>() {
							}.getType());
					Log.i("TAG", "asd==" + list.size());
					handler.sendEmptyMessage(1);
				} else if (recode.equals("299998")) {
					mProgressHUD.dismiss();
					showTimeoutDialog(LoanInfoActivity.this, msg);
				} else {
					mProgressHUD.dismiss();
					showMsgDialog(LoanInfoActivity.this, msg);
				}
				super.onSuccess(result);
			}
			
			@Override
			public void onFinished() {
				super.onFinished();
				// xUtils calls onFinished after success and after error, so the HUD is dismissed
				// on every outcome; the dismissals in the branches only hide it earlier.
				mProgressHUD.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Only connect and timeout failures show a dialog; any other error goes straight
				// to the base callback.
				if (ex.toString().indexOf("ConnectException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(LoanInfoActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(LoanInfoActivity.this, "请求服务器超时!");
				}
				super.onError(ex, isOnCallback);
			}

		});
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what ==1){
			aList = new ArrayList<CommonBean>();
				for (int i = 0; i < list.size(); i++) {
					// Example: rows [dkye, jkhtbh, dkll]. At i=0 the header is filled and dkye is
					// removed. i-- gives -1 and the loop step brings it back to 0, where jkhtbh
					// now sits and is copied. dkll at index 1 is copied next.
					if("dkye".equals(list.get(i).getName())){
						tt_zhye.setText(list.get(i).getTitle());
						tv_zhye.setText(list.get(i).getInfo());
						list.remove(i);
						// the next item now sits at index i; check it in the next pass
						i--;
						continue;
					}
					// The checks are independent ifs on distinct names, so a row matches at most
					// one. Rows with any other name are left out of aList but stay in list.
					if ("jkhtbh".equals(list.get(i).getName())) {
						CommonBean bean = new CommonBean();
						bean.setTitle(list.get(i).getTitle());
						bean.setName(list.get(i).getName());
						bean.setInfo(list.get(i).getInfo());
						aList.add(bean);
					} 
					if ("dkffrq".equals(list.get(i).getName())) {
						CommonBean bean = new CommonBean();
						bean.setTitle(list.get(i).getTitle());
						bean.setName(list.get(i).getName());
						bean.setInfo(list.get(i).getInfo());
						aList.add(bean);
					} 
					if ("dkqs".equals(list.get(i).getName())) {
						CommonBean bean = new CommonBean();
						bean.setTitle(list.get(i).getTitle());
						bean.setName(list.get(i).getName());
						bean.setInfo(list.get(i).getInfo());
						aList.add(bean);
					} 
					if ("ydhkr".equals(list.get(i).getName())) {
						CommonBean bean = new CommonBean();
						bean.setTitle(list.get(i).getTitle());
						bean.setName(list.get(i).getName());
						bean.setInfo(list.get(i).getInfo());
						aList.add(bean);
					} 
					if ("yhke".equals(list.get(i).getName())) {
						CommonBean bean = new CommonBean();
						bean.setTitle(list.get(i).getTitle());
						bean.setName(list.get(i).getName());
						bean.setInfo(list.get(i).getInfo());
						aList.add(bean);
					}
					if ("htzt".equals(list.get(i).getName())) {
						CommonBean bean = new CommonBean();
						bean.setTitle(list.get(i).getTitle());
						bean.setName(list.get(i).getName());
						bean.setInfo(list.get(i).getInfo());
						aList.add(bean);
					}
					if ("dkll".equals(list.get(i).getName())) {
						CommonBean bean = new CommonBean();
						bean.setTitle(list.get(i).getTitle());
						bean.setName(list.get(i).getName());
						bean.setInfo(list.get(i).getInfo());
						aList.add(bean);
					}
					
				}
				mProgressHUD.dismiss();
				mAdapter = new TitleInfoAdapter(LoanInfoActivity.this, aList);
				lv_1.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				Utils.setListViewHeightBasedOnChildren(lv_1);
				
				// This is the only place in the code that makes the ScrollView visible, so it
				// appears only after a successful load.
				sv.smoothScrollTo(0, 0);
				sv.setVisibility(View.VISIBLE);
			}
		};
	};
}
