/*
 * Runs a property-fee withdrawal flow: it loads the member's account details, checks a house or
 * real-estate certificate, asks the server for a withdrawable amount, and hands the confirmed
 * amount to YwblSfrzActivity. getGjjInfo runs first and posts message 1, which fills the labels,
 * the info list and the bank spinner. The button then calls getJyFcxx or getJyBdcjjk; their
 * replies (messages 2 and 3) store the property data and chain into getJy, whose reply (message 0)
 * opens the amount dialog. Each worker thread writes zdyRequest and the handler on the activity's
 * thread reads it, while ybmsg is rebuilt before each request.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.JbxxBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

//物业费提取
public class WyftqActivity extends BaseActivity {
	private static String TAG = "WyftqActivity";
	private EditText et_bdcqzsbh, et_fwmj, et_skryhzh;
	private TextView tt_zhye, tv_zhye, tt_grzh, tv_grzh, tt_zjhm, tv_zjhm, tt_name, tv_name, tt_zhzt, tv_zhzt;
	private ProgressHUD mProgressHUD;
	/**
	 * ybmsg is the payload sent as "ybmapMessage" and is replaced before every request, so only
	 * the latest one is kept. zdyRequest holds the most recent parsed reply from a worker-thread
	 * request and is read by the handler case that request posts.
	 */
	private JSONObject ybmsg, zdyRequest;
	private JbxxBean jbxxBean;
	private Button btn_next, yes, no;
	private TextView text_zllb;
	private TitleSpinnerLayout spinner_skrkhyh, zllb;
	/**
	 * These are filled from the info reply (grzh, xingming, zjhm, dwzh, dwmc, grzhye, dkye) and
	 * the property reply (tqrfw*). zllbString holds "", "0" or "2" from the type spinner, and
	 * skrkhyhstring holds the id of the chosen bank.
	 */
	private String zjhm, xingming, dwmc, dwzh, flag, grzh, zllbString,
			drawamt, tqrfwdjrq, tqrfwdz, tqrfwmj, grzhye, dkye, skrkhyhstring;
	private ListView listview_jbxx;
	private ScrollView sv;
	private List<CommonBean> mList;
	private TitleInfoAdapter mAdapter;
	private AlertDialog dialog;
	private TextView ktqje;
	private EditText et_tqje, et_dialog_fwmj,et_fwdz, et_wyf;
	private AlertDialog.Builder builder;

	@Override
	protected int getLayout() {
		return R.layout.activity_wyftq;
	}

	@Override
	protected void findView() {
		et_bdcqzsbh = (EditText) findViewById(R.id.et_bdcqzsbh);
		et_fwmj = (EditText) findViewById(R.id.et_fwmj);
		et_skryhzh = (EditText) findViewById(R.id.et_skryhzh);
		tt_zhye = (TextView) findViewById(R.id.tt_zhye);
		tv_zhye = (TextView) findViewById(R.id.tv_zhye);
		tt_grzh = (TextView) findViewById(R.id.tt_grzh);
		tv_grzh = (TextView) findViewById(R.id.tv_grzh);
		tt_zjhm = (TextView) findViewById(R.id.tt_zjhm);
		tv_zjhm = (TextView) findViewById(R.id.tv_zjhm);
		tt_name = (TextView) findViewById(R.id.tt_name);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tt_zhzt = (TextView) findViewById(R.id.tt_zhzt);
		tv_zhzt = (TextView) findViewById(R.id.tv_zhzt);
		text_zllb = (TextView) findViewById(R.id.text_zllb);
		btn_next = (Button) findViewById(R.id.btn_next);
		listview_jbxx = (ListView) findViewById(R.id.listview_jbxx);
		sv = (ScrollView) findViewById(R.id.sv);
		zllb = (TitleSpinnerLayout) findViewById(R.id.zllb);
		zllb.setTextSize(16);
		spinner_skrkhyh = (TitleSpinnerLayout) findViewById(R.id.spinner_skrkhyh);
		spinner_skrkhyh.setTextSize(16);
	}
	
	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle("物业费提取");
		// flag picks the extras bundle built in showJeqrDialog: "1" and "2" each start
		// YwblSfrzActivity with different keys, and any other value starts nothing.
		flag = this.getIntent().getStringExtra("flag");
		// Checks run in a fixed order and only the first failure is reported: bank account, then
		// certificate type, then certificate number, then area. The request goes out only when all
		// four pass.
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(et_skryhzh.getText().toString().trim().equals("")){
					ToastUtils.showShort(WyftqActivity.this, "请输入收款人银行账号");
				}else if(zllbString.equals("")){
					ToastUtils.showShort(WyftqActivity.this, "请选择资料类别");
				}else if(et_bdcqzsbh.getText().toString().trim().equals("")){
					// An empty type was already caught above, so here zllbString is "0" or "2",
					// and the prompt names the certificate the user chose.
					if(zllbString.equals("0")){
						ToastUtils.showShort(WyftqActivity.this, "请输入房产证号");
					}else if(zllbString.equals("2")){
						ToastUtils.showShort(WyftqActivity.this, "请输入不动产权证号");
					}
				}else if(et_fwmj.getText().toString().trim().equals("")){
					ToastUtils.showShort(WyftqActivity.this, "请输入房屋面积");
				}else{
					// Both branches send the same fields to different gateways. Their replies
					// arrive as handler messages 2 and 3, which both continue into getJy.
					if (zllbString.equals("0")){//房产证号
						getJyFcxx();
					}else if(zllbString.equals("2")){//不动产证号
						getJyBdcjjk();
					}
				}
			}
		});
		// This first payload carries only the encrypted custid and acctype for getGjjInfo. Later
		// requests build a fresh object.
		ybmsg = new JSONObject();
		try {
			ybmsg.put("custid", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
			ybmsg.put("acctype", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getGjjInfo();
		// Spinner positions map to zllbString as follows: 0 gives "", 1 gives "0" and 2 gives "2".
		// So choosing "不动产权证号" sends tqrzllb "2".
		String[] zltqlb = new String[] { "请选择", "房产证号", "不动产权证号" };
		zllb.setSpinnerAdapter(new TitleSpinnerAdapter(WyftqActivity.this, zltqlb));
		zllb.setSelection(0);
		zllb.setPrompttitle("请选择");
		zllb.setSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 clears the type so the button reports it missing, while the label
				// keeps the house-certificate wording.
				if (position == 0) {
					zllbString = "";
					text_zllb.setText("房产证号");
					et_bdcqzsbh.setHint("请输入房产证号");
				} else if (position == 1) {
					zllbString = "0";
					text_zllb.setText("房产证号");
					et_bdcqzsbh.setHint("请输入房产证号");
				} else if (position == 2) {
					zllbString = "2";
					text_zllb.setText("不动产权证号");
					et_bdcqzsbh.setHint("请输入不动产权证号");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/*
	 * 查询个人信息
	 */
	public void getGjjInfo() {
		mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
		RequestParams params =netapi.getGgParams("5007", "https://gjj.example/miapp/app00035101.A3406/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {

			@Override
			public void onSuccess(String data) {
				// A recode of "000000" defers all view work to the handler's case 1. Otherwise
				// getCode "299998" opens the timeout dialog, and any other code shows the server
				// message.
				jbxxBean = GsonUtils.stringToObject(data, new JbxxBean());
				if (jbxxBean != null) {
					if(jbxxBean.getRecode().equals("000000")){
						handler.sendEmptyMessage(1);
					}else if (jbxxBean.getCode().equals("299998")) {
						mProgressHUD.dismiss();
						showTimeoutDialog(WyftqActivity.this,jbxxBean.getMsg());
					} else {
						mProgressHUD.dismiss();
						showMsgDialog(WyftqActivity.this,jbxxBean.getMsg());
					}
				} else {
					mProgressHUD.dismiss();
					showMsgDialog(WyftqActivity.this,"数据有误,请返回上一界面后重新进入");
				}
				super.onSuccess(data);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The error is classified by searching the exception's text for ConnectException,
				// SocketTimeoutException or "404". Only these three get a specific dialog.
				if (ex.toString().indexOf("ConnectException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(WyftqActivity.this,"请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(WyftqActivity.this,"请求服务器超时!");
				} else if (ex.toString().contains("404")) {
					mProgressHUD.dismiss();
					showMsgDialog(WyftqActivity.this,"errorCode: 404, msg: Not Found!");
				}
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onFinished() {
				// Runs after both success and error, so the progress dialog is also closed for
				// errors that matched none of the cases above.
				super.onFinished();
				mProgressHUD.dismiss();
			}
		});
	}

	/**
	 * Handler created with the activity, so each worker thread's result is handled on the
	 * activity's thread. The message codes are 0 for the 5045 amount, 1 for personal info, and 2
	 * or 3 for the house or real-estate lookup.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msgs) {
			String msg = "";
			switch (msgs.what) {
			// A success that carries drawamt opens the amount dialog, while a success without it
			// only closes the progress dialog. A failure with a recode shows msg, and one without
			// a recode shows "__errmsg".
			case 0:// 5045试算
				try {
					String recode = "";
					if (zdyRequest != null) {
						if (zdyRequest.has("recode"))
							recode = zdyRequest.getString("recode");
						if (zdyRequest.has("msg"))
							msg = zdyRequest.getString("msg");
						if ("000000".equals(recode)) {
							mProgressHUD.dismiss();
							if (zdyRequest.has("drawamt")){
								drawamt = zdyRequest.getString("drawamt");//可提取金额
								showJeqrDialog(drawamt);
							}
						} else {
							if (zdyRequest.has("recode")) {
								mProgressHUD.dismiss();
								showMsgDialog(WyftqActivity.this,msg);
							} else {
								mProgressHUD.dismiss();
								showMsgDialog(WyftqActivity.this,zdyRequest.getString("__errmsg"));
							}
						}

					} else {
						mProgressHUD.dismiss();
						showMsgDialog(WyftqActivity.this,"返回数据为空！");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 1:// 获取个人基本信息
				// Each result item is matched by name. The ones with fixed views update those
				// views and the fields used later in the payloads, and every item is also copied
				// into mList for filtering.
				mList = new ArrayList<>();
				for (int i = 0; i < jbxxBean.getResult().size(); i++) {
					if (jbxxBean.getResult().get(i).getName().equals("grzhye")) {
						grzhye = jbxxBean.getResult().get(i).getInfo();
						tt_zhye.setText(jbxxBean.getResult().get(i).getTitle());
						tv_zhye.setText(jbxxBean.getResult().get(i).getInfo());
					}
					if (jbxxBean.getResult().get(i).getName().equals("dkye")) {
						dkye = jbxxBean.getResult().get(i).getInfo();
					}
					if (jbxxBean.getResult().get(i).getName().equals("grzh")) {
						grzh = jbxxBean.getResult().get(i).getInfo();
						tt_grzh.setText(jbxxBean.getResult().get(i).getTitle());
						tv_grzh.setText(jbxxBean.getResult().get(i).getInfo());
					}
					if (jbxxBean.getResult().get(i).getName().equals("xingming")) {
						xingming = jbxxBean.getResult().get(i).getInfo();
						tt_name.setText(jbxxBean.getResult().get(i).getTitle());
						tv_name.setText(jbxxBean.getResult().get(i).getInfo());
					}
					if (jbxxBean.getResult().get(i).getName().equals("dwzh")) {
						dwzh = jbxxBean.getResult().get(i).getInfo();
					}
					if (jbxxBean.getResult().get(i).getName().equals("dwmc")) {
						dwmc = jbxxBean.getResult().get(i).getInfo();
					}
					if (jbxxBean.getResult().get(i).getName().equals("zjhm")) {
						zjhm = jbxxBean.getResult().get(i).getInfo();
						tt_zjhm.setText(jbxxBean.getResult().get(i).getTitle());
						tv_zjhm.setText(jbxxBean.getResult().get(i).getInfo());
					}
					// The status value is looked up in the zhzt table. For example, if grzhzt's
					// info equals an entry's ApprflagID, tv_zhzt shows that entry's ApprflagMSG.
					for (int j = 0; j < jbxxBean.getZhzt().size(); j++) {
						if (jbxxBean.getResult().get(i).getName().equals("grzhzt")) {
							tt_zhzt.setText(jbxxBean.getResult().get(i).getTitle());
							if (jbxxBean.getResult().get(i).getInfo().equals(jbxxBean.getZhzt().get(j).getApprflagID())) {
								tv_zhzt.setText(jbxxBean.getZhzt().get(j).getApprflagMSG());
							}
						}
					}

					CommonBean bean = new CommonBean();
					bean.setTitle(jbxxBean.getResult().get(i).getTitle());
					bean.setName(jbxxBean.getResult().get(i).getName());
					bean.setInfo(jbxxBean.getResult().get(i).getInfo());
					mList.add(bean);
				}
				// Drops the rows already shown in the fixed views, plus dkye, xb and isloanflag,
				// so the list shows only the remaining fields.
				for (Iterator iterator = mList.iterator(); iterator.hasNext();) {
					CommonBean bean = (CommonBean) iterator.next();
					if (bean.getName().equals("grzhye")) {
						iterator.remove();
					}
					if (bean.getName().equals("grzh")) {
						iterator.remove();
					}
					if (bean.getName().equals("xingming")) {
						iterator.remove();
					}
					if (bean.getName().equals("zjhm")) {
						iterator.remove();
					}
					if (bean.getName().equals("dkye")) {
						iterator.remove();
					}
					if (bean.getName().equals("xb")) {
						iterator.remove();
					}
					if (bean.getName().equals("grzhzt")) {
						iterator.remove();
					}
					if (bean.getName().equals("isloanflag")) {
						iterator.remove();
					}
				}
				// khyh holds the bank labels and info_zllb the bank ids, at the same index. The
				// spinner shows labels and the id is what gets sent. For example, position 2 gives
				// skrkhyhstring = info_zllb[2].
				String[] khyh = new String[jbxxBean.getYhmc().size()];
				final String[] info_zllb = new String[jbxxBean.getYhmc().size()];
				for (int i = 0; i < jbxxBean.getYhmc().size(); i++) {
					khyh[i] = jbxxBean.getYhmc().get(i).getApprflagMSG();
					info_zllb[i] = jbxxBean.getYhmc().get(i).getApprflagID();
				}
				spinner_skrkhyh.setSpinnerAdapter(new TitleSpinnerAdapter(WyftqActivity.this, khyh));
				// Preselects the bank whose id equals getSkrkhyh(). If several match, the last one
				// wins, and if none match no selection is set here.
				for(int i = 0; i < khyh.length; i++){
					if (info_zllb[i].equals(jbxxBean.getSkrkhyh())) {//spinner默认被选中项
						spinner_skrkhyh.setSelection(i);
					}
				}
				spinner_skrkhyh.setPrompttitle("请选择");
				spinner_skrkhyh.setSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The id sent later as the payee bank comes from this listener, at the
						// same index as the label the user picked.
						skrkhyhstring = info_zllb[position];
						Log.e(TAG, "-----skrkhyhstring--" + skrkhyhstring);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				// An extra row shows the account holder name. It has no name set, unlike the rows
				// copied from the result.
				CommonBean bean = new CommonBean();
				bean.setTitle("收款人账户名称");
				bean.setInfo(xingming);
				mList.add(bean);
				mAdapter = new TitleInfoAdapter(WyftqActivity.this, mList);
				listview_jbxx.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// The list height is adjusted through Utils, and only then is the scroll view
				// holding the form made visible.
				Utils.setListViewHeightBasedOnChildren(listview_jbxx);
				sv.setVisibility(View.VISIBLE);
				break;
			// Cases 2 and 3 handle the reply the same way. On success they store the registration
			// date, address and area, then call getJy, which opens its own progress dialog.
			case 2:// 5103.房产信息
				try {
					String recode = "";
					if (zdyRequest != null) {
						if (zdyRequest.has("recode"))
							recode = zdyRequest.getString("recode");
						if (zdyRequest.has("msg"))
							msg = zdyRequest.getString("msg");
						if ("000000".equals(recode)) {
							mProgressHUD.dismiss();
							if (zdyRequest.has("tqrfwdjrq"))
								tqrfwdjrq= zdyRequest.getString("tqrfwdjrq");//房产登记时间
							if (zdyRequest.has("tqrfwdz"))
								tqrfwdz= zdyRequest.getString("tqrfwdz");//房产地址
							if (zdyRequest.has("tqrfwmj"))
								tqrfwmj= zdyRequest.getString("tqrfwmj");//FWMJ
							// getJy works from the area typed in et_fwmj, not from tqrfwmj.
							// tqrfwmj is only displayed in the dialog.
							getJy();//算剩余可提金额
						} else {
							if (zdyRequest.has("recode")) {
								mProgressHUD.dismiss();
								showMsgDialog(WyftqActivity.this,msg);
							} else {
								mProgressHUD.dismiss();
								showMsgDialog(WyftqActivity.this,zdyRequest.getString("__errmsg"));
							}
						}

					} else {
						mProgressHUD.dismiss();
						showMsgDialog(WyftqActivity.this,"返回数据为空！");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 3://5103.不动产不动产权证号
				try {
					String recode = "";
					if (zdyRequest != null) {
						if (zdyRequest.has("recode"))
							recode = zdyRequest.getString("recode");
						if (zdyRequest.has("msg"))
							msg = zdyRequest.getString("msg");
						if ("000000".equals(recode)) {
							mProgressHUD.dismiss();
							if (zdyRequest.has("tqrfwdjrq"))
								tqrfwdjrq= zdyRequest.getString("tqrfwdjrq");//房产登记时间
							if (zdyRequest.has("tqrfwdz"))
								tqrfwdz= zdyRequest.getString("tqrfwdz");//房产地址
							if (zdyRequest.has("tqrfwmj"))
								tqrfwmj= zdyRequest.getString("tqrfwmj");//FWMJ
							getJy();//算剩余可提金额
						} else {
							if (zdyRequest.has("recode")) {
								mProgressHUD.dismiss();
								showMsgDialog(WyftqActivity.this,msg);
							} else {
								mProgressHUD.dismiss();
								showMsgDialog(WyftqActivity.this,zdyRequest.getString("__errmsg"));
							}
						}

					} else {
						mProgressHUD.dismiss();
						showMsgDialog(WyftqActivity.this,"返回数据为空！");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 5045试算可提取金额
	 */
	private void getJy() {
		mProgressHUD = ProgressHUD.show(this, "请稍候...", true, false, null);
		// The fee amount is the entered area × 12 × 1.6. For example, an area of 50 gives 50 × 12
		// = 600, and 600 × 1.6 = 960, which is sent as jfje "960.0".
		Double tqjes = Double.valueOf(et_fwmj.getText().toString().trim()) * 12 * 1.6;
		try {
			// Account number, name and ID numbers are encrypted with the app's aes, while bal,
			// jkhtbh (the certificate number) and buyhousename go in plain form. The keys set to
			// "" are still sent.
			ybmsg = new JSONObject();
			ybmsg.put("drawreason", "12");
			ybmsg.put("bal", grzhye);
			ybmsg.put("accnum", BaseApp.getInstance().aes.encrypt(grzh));
			ybmsg.put("accname", BaseApp.getInstance().aes.encrypt(xingming));
			ybmsg.put("certinum", BaseApp.getInstance().aes.encrypt(zjhm));
			ybmsg.put("certitype", "01");
			ybmsg.put("jkhtbh", et_bdcqzsbh.getText().toString().trim());
			ybmsg.put("buyhousename", xingming);
			ybmsg.put("buyhouseamt", "");
			ybmsg.put("owncertinum", BaseApp.getInstance().aes.encrypt(zjhm));
			ybmsg.put("amt1", "");
			ybmsg.put("amt2", "");
			ybmsg.put("gfrq", "");
			ybmsg.put("pjrq", "");
			ybmsg.put("jfje", tqjes.toString());//缴费金额
			ybmsg.put("buyhousetype", "");
			ybmsg.put("cltflag", "");
			ybmsg.put("area", "");
			ybmsg.put("firstamt", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// netapi.getZdyRequest returns the reply directly, so it runs on a new thread. The
		// handler's case 0 reads zdyRequest afterwards.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<>();
				map.put("ybmapMessage", ybmsg.toString().trim());
				zdyRequest = netapi.getZdyRequest(map, "5045", "https://gjj.example/miapp/app00035101.A2025/gateway");
				Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 5103提取（查询房产信息）
	 */
	private void getJyFcxx() {
		// The payload has the same four plain fields as getJyBdcjjk. The two methods differ only
		// in the gateway path and in posting message 2 rather than 3.
		mProgressHUD = ProgressHUD.show(this, "请稍候...", true, false, null);
		try {
			ybmsg = new JSONObject();
			ybmsg.put("tqrxm", xingming);
			ybmsg.put("tqrzjhm", zjhm);
			ybmsg.put("tqrzllb", zllbString);
			ybmsg.put("tqrzlbh", et_bdcqzsbh.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<>();
				map.put("ybmapMessage", ybmsg.toString().trim());
				zdyRequest = netapi.getZdyRequest(map, "5103", "https://gjj.example/miapp/app00035101.A3421/gateway");
				Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 5103提取（查询不动产信息）
	 */
	private void getJyBdcjjk() {
		// Used for type "2". The reply goes to handler case 3.
		mProgressHUD = ProgressHUD.show(this, "请稍候...", true, false, null);
		try {
			ybmsg = new JSONObject();
			ybmsg.put("tqrxm",  xingming);
			ybmsg.put("tqrzjhm", zjhm);
			ybmsg.put("tqrzllb", zllbString);
			ybmsg.put("tqrzlbh", et_bdcqzsbh.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<>();
				map.put("ybmapMessage", ybmsg.toString().trim());
				zdyRequest = netapi.getZdyRequest(map, "5103", "https://gjj.example/miapp/app00035101.A3422/gateway");
				Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds the confirmation dialog from drawamt and the stored property data. The area and
	 * address come from the 5103 reply and are shown read-only.
	 */
	public void showJeqrDialog(String drawamt) {
		builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dailog_newjeqr, null);
		yes = (Button) layout.findViewById(R.id.yes);
		no = (Button) layout.findViewById(R.id.no);
		ktqje = (TextView) layout.findViewById(R.id.ktqje);
		et_tqje = (EditText) layout.findViewById(R.id.et_tqje);
		et_dialog_fwmj = (EditText) layout.findViewById(R.id.et_dialog_fwmj);
		et_wyf = (EditText) layout.findViewById(R.id.et_wyf);
		et_fwdz = (EditText) layout.findViewById(R.id.et_fwdz);
		ktqje.setText("可提取金额 :" + drawamt);
		et_dialog_fwmj.setText(tqrfwmj);
		et_dialog_fwmj.setEnabled(false);
		et_fwdz.setText(tqrfwdz);
		et_fwdz.setEnabled(false);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The amount must be a multiple of 100, no more than drawamt and no more than
				// grzhye. For example, 250 fails the first check, and 300 with drawamt "200" fails
				// the second.
				if (et_tqje.getText().toString().trim().equals("")) {
					ToastUtils.showShort(WyftqActivity.this, "请输入提取金额！");
				} else {
					if (Double.valueOf(et_tqje.getText().toString().trim()) % 100 != 0) {
						Toast.makeText(WyftqActivity.this, "提取金额录入有误,请输入100的整数倍金额!", Toast.LENGTH_SHORT).show();
					} else if (Double.valueOf(et_tqje.getText().toString().trim()) > Double.valueOf(drawamt)) {
						ToastUtils.showShort(WyftqActivity.this, "提取金额不能大于可提取金额！");
					} else if (Double.valueOf(et_tqje.getText().toString().trim()) > Double.valueOf(grzhye)) {
						ToastUtils.showShort(WyftqActivity.this, "提取金额不能大于公积金账户余额！");
					} else {
						dialog.dismiss();
						// Flag "1" sends the withdrawal keys with payee details. Flag "2" sends
						// another key set, where freeuse5/freeuse6 carry the certificate number
						// and area, and matename/matecertinum carry the bank account and bank id.
						if (flag.equals("1")) {
							Intent intent = new Intent(WyftqActivity.this, YwblSfrzActivity.class);
							intent.putExtra("flag", "wyftq");// 物业费
							intent.putExtra("accnum", grzh);//个人账号
							intent.putExtra("accname", jbxxBean.getXingming());
							intent.putExtra("drawreason", "12");
							intent.putExtra("amt1", "");
							intent.putExtra("amt2", "");
							intent.putExtra("certinum", zjhm);
							intent.putExtra("certitype", "01");
							intent.putExtra("unitaccnum", BaseApp.getInstance().getDwzh());
							intent.putExtra("drawamt", et_tqje.getText().toString().trim());
							intent.putExtra("stepseqno", "1");
							intent.putExtra("owncertinum", zjhm);
							intent.putExtra("buyhousename", jbxxBean.getXingming());
							intent.putExtra("owncertitype", "01");
							intent.putExtra("payeebankaccnm0", jbxxBean.getXingming());
							intent.putExtra("payeebankname", skrkhyhstring);//spinner选中项对应的ID
							intent.putExtra("payeebankacc0", et_skryhzh.getText().toString().trim());
							// unitaccnum was set above from BaseApp; this later put replaces it,
							// so the intent carries dwzh.
							intent.putExtra("unitaccnum", dwzh);
							intent.putExtra("buyhousedate", "");
							intent.putExtra("buyhouseamt", "");
							intent.putExtra("firstamt", "");
							intent.putExtra("relation", "01");
							intent.putExtra("cltflag", "");
							intent.putExtra("drawreasoncode2", et_bdcqzsbh.getText().toString().trim());
							intent.putExtra("billamt", et_tqje.getText().toString().trim());
							startActivity(intent);
						} else if (flag.equals("2")) {
							Intent intent = new Intent(WyftqActivity.this, YwblSfrzActivity.class);
							intent.putExtra("flag", "yblwyftq");// 物业费
							intent.putExtra("dpbusitype", "10");
							intent.putExtra("unitaccnum2",grzh);//个人账号
							intent.putExtra("unitaccname",xingming);
							intent.putExtra("certitype","01");
							intent.putExtra("certinum", zjhm);
							intent.putExtra("payvounum", "12");
							intent.putExtra("freeuse1", "01");//资料类别
							intent.putExtra("freeuse5", et_bdcqzsbh.getText().toString().trim());//房产证号
							intent.putExtra("freeuse6", et_fwmj.getText().toString().trim());//房屋面积
							intent.putExtra("amt2", drawamt);//可提取金额
							intent.putExtra("indiprop", et_tqje.getText().toString().trim());//提取金额
							intent.putExtra("matename", et_skryhzh.getText().toString().trim());
							intent.putExtra("matecertinum", skrkhyhstring);//spinner选中项对应的ID
							intent.putExtra("accname1", xingming);
							startActivity(intent);
						}
					}
				}
			}
		});
		// Closes the dialog without changing anything, so the user can edit the form and request
		// the amount again.
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog cannot be cancelled from outside, so it closes only through the yes or no
		// buttons, which both use the dialog field assigned here.
		builder.setCancelable(false);
		builder.setView(layout);
		dialog = builder.show();
	}
}
