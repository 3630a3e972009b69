/*
 * Runs a housing-fund withdrawal form for repaying a fund loan, as a chain of requests. On start
 * it fetches the user's marital status, and only on success fetches account and loan details.
 * Those details fill the header views, a detail list and a payee-bank spinner. On submit it checks
 * the inputs, queries the related-party data and then the allowed withdrawal amount, and opens the
 * identity-verification screen with every collected value. The two network callbacks and the two
 * worker threads all report to one Handler. Through shared fields, each step reads values saved by
 * the step before it, so the calls must run in this order.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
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
import com.melriza.sxszgjj.Bean.HyzkBean;
import com.melriza.sxszgjj.Bean.JbxxBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.CashierInputFilter;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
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

/**
 * 公积金贷款提取
 */
public class ChgjjdktqActivity extends BaseActivity {
	private static String TAG = "ChgjjdktqActivity";
	private TextView tt_zhye, tv_zhye;
	private TextView tt_grzh, tv_grzh;
	private TextView tt_zjhm, tv_zjhm;
	private TextView tt_name, tv_name;
	private TextView tt_zhzt, tv_zhzt;
	private EditText tqje;
	private EditText et_skryhzh;
	private Button btn_next;
	private ListView listview_jbxx;
	private ProgressHUD mProgressHUD;
	private ProgressHUD mProgressHUDhyzk;
	private ProgressHUD mProgressHUDgxcx;
	private JbxxBean jbxxBean;
	private HyzkBean hyzkBean;
	private TitleInfoAdapter mAdapter;
	private List<CommonBean> mList;
	private JSONObject ybmsg;
	private JSONObject zdyRequest;
	private JSONObject gxcxRequest;
	protected MyDialog1 dialogtishi;
	private ScrollView sv;
	/**
	 * Account values read from the account-info result in handler case 1; the submit-time requests
	 * read them later.
	 */
	private String grzhye, grzh, xingming, zjhm, dkye, relation, procode,firstflag;
	/**
	 * Buyer and spouse values copied from the related-party response in handler case 12 and passed
	 * on to the withdrawal-limit request and the next screen.
	 */
	private String dwzh, dwmc,owncertinum,buyhousename,owncertitype,matenum18,matecertitype,matename;
	/**
	 * drawamt is the server's withdrawal ceiling; skrkhyhstring is the bank ID of the chosen
	 * spinner item; sendnode is sent as the loan contract number in getJy.
	 */
	private String drawamt, skrkhyhstring,sendnode,billdate;
	private TitleSpinnerLayout spinner_skrkhyh;

	@Override
	protected int getLayout() {
		return R.layout.activity_chgjjdktq_first;
	}

	/**
	 * Wires the submit button, then starts the load chain with getHyzk; getGjjInfo only runs from
	 * inside that call's success callback.
	 */
	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle("偿还公积金贷款提取");
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // The checks run in order and stop at the first failure: bank chosen, account
                // number present and at least 12 characters, amount present and non-zero. Spinner
                // position 0 maps to an empty ID, so leaving the placeholder selected is rejected
                // here.
                if (skrkhyhstring.equals("")) {
                    ToastUtils.showShort(ChgjjdktqActivity.this, "请选择收款人开户银行");
                } else if (et_skryhzh.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(ChgjjdktqActivity.this, "请输入收款人银行账号");
                }else if (et_skryhzh.getText().toString().trim().length() < 12) {
					ToastUtils.showShort(ChgjjdktqActivity.this, "收款人银行账号长度为12-30位");
				} else if (tqje.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(ChgjjdktqActivity.this, "请输入提取金额");
                } else if (Double.valueOf(tqje.getText().toString().trim()) == 0){
					ToastUtils.showShort(ChgjjdktqActivity.this, "提取金额不能等于0");
				}else {
					// The amount must be a whole multiple of 1000. For example, 2500 % 1000 = 500
					// and is rejected, while 3000 % 1000 = 0.0 and moves on to getGxcx.
					if(Double.valueOf(tqje.getText().toString().trim())%1000!=0.0){
						Toast.makeText(ChgjjdktqActivity.this,"提取金额录入有误,请输入1000的整数倍金额!", Toast.LENGTH_SHORT).show();
					}else{
						getGxcx();
					}
                    }
			}
		});
		getHyzk();
	}

	@Override
	protected void findView() {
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

		tqje = (EditText) findViewById(R.id.tqje);
		et_skryhzh = (EditText) findViewById(R.id.et_skryhzh);


		listview_jbxx = (ListView) findViewById(R.id.listview_jbxx);
		btn_next = (Button) findViewById(R.id.btn_next);
		sv = (ScrollView) findViewById(R.id.sv);
		spinner_skrkhyh = (TitleSpinnerLayout) findViewById(R.id.spinner_skrkhyh);
		spinner_skrkhyh.setTextSize(16);
		// Installs CashierInputFilter on the amount field, so the Double.valueOf calls in the
		// click handler parse what this filter lets through.
		InputFilter[] filters = {new CashierInputFilter()};
		tqje.setFilters(filters);
	}

	/**
	 * Loads account and loan details; on a "000000" result code it posts message 1 so the Handler
	 * fills the screen from jbxxBean on the main thread.
	 */
	public void getGjjInfo() {
		ybmsg = new JSONObject();
		try {
			// The customer ID is encrypted with the app-wide aes instance before it is sent.
			ybmsg.put("custid",BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
			ybmsg.put("acctype", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
		RequestParams params = netapi.getGgParams("5007", "https://gateway.example/miapp/app00035101.A3406/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Only connection failures, timeouts and 404s get a dialog; for any other error
				// the HUD is still dismissed in onFinished.
				if (ex.toString().indexOf("ConnectException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(ChgjjdktqActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(ChgjjdktqActivity.this, "请求服务器超时!");
				} else if (ex.toString().contains("404")) {
					mProgressHUD.dismiss();
					showMsgDialog(ChgjjdktqActivity.this, "errorCode: 404, msg: Not Found!");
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
				jbxxBean = GsonUtils.stringToObject(result, new JbxxBean());
				if (jbxxBean != null) {
					// Success leaves the HUD up here; onFinished dismisses it anyway. When the
					// result code is not "000000" and the code is "299998", a timeout dialog is
					// shown; any other failure shows the server message.
					if (jbxxBean.getRecode().equals("000000")) {
						handler.sendEmptyMessage(1);
					} else {
						if (jbxxBean.getCode().equals("299998")) {
							mProgressHUD.dismiss();
							ChgjjdktqActivity.this.showTimeoutDialog(ChgjjdktqActivity.this, jbxxBean.getMsg());
						} else {
							mProgressHUD.dismiss();
							ChgjjdktqActivity.this.showMsgDialog(ChgjjdktqActivity.this, jbxxBean.getMsg());
						}
					}
				} else {
					mProgressHUD.dismiss();
					showMsgDialog(ChgjjdktqActivity.this, "数据有误,请返回上一界面后重新进入");
				}
				super.onSuccess(result);
			}
		});

	}
	/**
	 * Asks the server for the withdrawal ceiling. The payload mixes account fields from case 1,
	 * related-party fields from case 12, and the loan total and last-year repayment from jbxxBean,
	 * so it must run only after both steps.
	 */
	private void getJy() {
		mProgressHUD = ProgressHUD.show(this, "请稍候...", true, false, null);
		ybmsg = new JSONObject();
		try {
			ybmsg.put("drawreason", "06");
			ybmsg.put("bal",grzhye);
			ybmsg.put("accnum", grzh);
			ybmsg.put("accname", xingming);
			ybmsg.put("certinum", zjhm);
			ybmsg.put("certitype", "01");
			ybmsg.put("repaymode","0");
			ybmsg.put("relation", relation);
			ybmsg.put("jkhtbh", sendnode);
			ybmsg.put("procode", procode);
			ybmsg.put("firstflag", firstflag);
			ybmsg.put("owncertinum", owncertinum);
			ybmsg.put("owncertitype", owncertitype);
			ybmsg.put("matecertinum", matenum18);
			ybmsg.put("matecertitype", matecertitype);
			ybmsg.put("matename", matename);
			ybmsg.put("matename", matename);
			ybmsg.put("amt1", jbxxBean.getDkze());//公积金贷款金额
			ybmsg.put("amt2", jbxxBean.getSynhke());//上一年还款总额
			ybmsg.put("buyhousename", buyhousename);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request runs on a worker thread; its result is stored in zdyRequest before message 0
		// is posted, so the Handler reads a value that is already set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.put("ybmapMessage", ybmsg.toString().trim());
				zdyRequest = netapi.getZdyRequest(params, "5045", "https://gateway.example/miapp/app00035101.A2025/gateway");
				Log.i(TAG, "zdyRequest==" + zdyRequest);
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Queries related-party data for the loan. It needs hyzkBean and jbxxBean, which the load
	 * chain has filled by the time the submit button can pass its checks.
	 */
	private void getGxcx() {
		mProgressHUDgxcx = ProgressHUD.show(this, "请稍候...", true, false, null);
		ybmsg = new JSONObject();
		try {
			ybmsg.put("drawreason", "06");
			ybmsg.put("unitaccnum",BaseApp.getInstance().getDwzh());
			ybmsg.put("certinum", zjhm);
			ybmsg.put("accname", xingming);
			// Spouse ID and name are sent only when the marital status is "已婚"; otherwise both
			// keys are sent as empty strings.
			if(hyzkBean.getHyzt().equals("已婚")){
				ybmsg.put("matecertinum", hyzkBean.getPozjhm());
			}else {
				ybmsg.put("matecertinum","");
			}
			if(hyzkBean.getHyzt().equals("已婚")){
				ybmsg.put("peoplenames", hyzkBean.getPoxm());
			}else {
				ybmsg.put("peoplenames","");
			}
			// The loan contract number from the account info is sent as the draw-reason code.
			ybmsg.put("drawreasoncode",jbxxBean.getJkhtbh());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same worker-thread pattern as getJy: gxcxRequest is assigned first, then message 12 is
		// posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.put("ybmapMessage", ybmsg.toString().trim());
				gxcxRequest = netapi.getZdyRequest(params, "5103", "https://gateway.example/miapp/app00035101.A3424/gateway");
				Log.i(TAG, "gxcxRequest==" + gxcxRequest);
				Message msg = new Message();
				msg.what = 12;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Fetches marital status by the user's ID number. A success with a non-empty status is the
	 * only path that calls getGjjInfo; an empty status stops the flow with a dialog.
	 */
	public void getHyzk() {//返回—配偶信息
		mProgressHUDhyzk = ProgressHUD.show(this, "请稍候...", false, false, null);
		ybmsg = new JSONObject();
		try {
			ybmsg.put("tqrzjhm", BaseApp.getInstance().getCertinum());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = netapi.getGgParams("5103", "https://gateway.example/miapp/app00035101.A3423/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex.toString().indexOf("ConnectException") > -1) {
					mProgressHUDhyzk.dismiss();
					showMsgDialog(ChgjjdktqActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					mProgressHUDhyzk.dismiss();
					showMsgDialog(ChgjjdktqActivity.this, "请求服务器超时!");
				} else if (ex.toString().contains("404")) {
					mProgressHUDhyzk.dismiss();
					showMsgDialog(ChgjjdktqActivity.this, "errorCode: 404, msg: Not Found!");
				}
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onFinished() {
				super.onFinished();
				mProgressHUDhyzk.dismiss();
			}

			@Override
			public void onSuccess(String result) {
				hyzkBean = GsonUtils.stringToObject(result, new HyzkBean());
				if (hyzkBean != null) {
					if (hyzkBean.getRecode().equals("000000")) {
						mProgressHUDhyzk.dismiss();
						if(!hyzkBean.getHyzt().equals("")){
							getGjjInfo();
						}else{
							showMsgDialog(ChgjjdktqActivity.this, "婚姻状况接口异常，请稍后再试或到柜台办理");
						}
					} else {
						if (hyzkBean.getCode().equals("299998")) {
							mProgressHUDhyzk.dismiss();
							ChgjjdktqActivity.this.showTimeoutDialog(ChgjjdktqActivity.this, hyzkBean.getMsg());
						} else {
							mProgressHUDhyzk.dismiss();
							ChgjjdktqActivity.this.showMsgDialog(ChgjjdktqActivity.this, hyzkBean.getMsg());
						}
					}
				} else {
					mProgressHUDhyzk.dismiss();
					showMsgDialog(ChgjjdktqActivity.this, "数据有误,请返回上一界面后重新进入");
				}
				super.onSuccess(result);
			}
		});
	}
	/**
	 * A Handler created with no Looper argument binds to the thread that creates the activity, so
	 * every branch updates views on the UI thread. Message 1 fills the screen, message 12 handles
	 * the related-party reply, and message 0 handles the withdrawal-ceiling reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					String recode = "";
					String message = "";
					try {
						if (zdyRequest != null) {
							if (zdyRequest.has("recode")) {
								recode = zdyRequest.getString("recode");
							}
							if (zdyRequest.has("msg")) {
								message = zdyRequest.getString("msg");
							}
							// The HUD is dismissed only on this path and the two error paths
							// below. A success that lacks "drawamt" does nothing more.
							if ("000000".equals(recode)) {
								mProgressHUD.dismiss();
								if (zdyRequest.has("drawamt")) {
									drawamt = zdyRequest.getString("drawamt");
									// The entered amount is checked against the balance first,
									// then against the ceiling. For example, with a balance of
									// 5000, a ceiling of 3000 and an input of 4000, the first
									// check passes and the second shows "不能大于3000".
									if (Double.valueOf(tqje.getText().toString().trim()) > Double.valueOf(grzhye)) {
										showMsgDialog(ChgjjdktqActivity.this, "提取金额不能大于账户余额");
									} else if (Double.valueOf(tqje.getText().toString().trim()) > Double.valueOf(drawamt)) {
										ChgjjdktqActivity.this.showMsgDialog(ChgjjdktqActivity.this, "输入的提取金额不能大于" + drawamt);
									} else {
										// Passes every value the next screen needs as extras,
										// including the trimmed amount and account number as typed
										// and the flag "chgjjdktq" with stepseqno "1".
										Intent it = new Intent(ChgjjdktqActivity.this, YwblSfrzActivity.class);
										it.putExtra("flag", "chgjjdktq");
										it.putExtra("accnum", grzh);
										it.putExtra("accname", xingming);
										it.putExtra("drawreason", "06");
										it.putExtra("drawreasoncode1", sendnode);

										it.putExtra("certinum", zjhm);
										it.putExtra("certitype", "01");
										it.putExtra("drawamt", tqje.getText().toString().trim());
										it.putExtra("stepseqno", "1");
										it.putExtra("owncertinum", owncertinum);//公积金买房人身份证号
										it.putExtra("buyhousename", buyhousename);//买房人姓名
										it.putExtra("owncertitype", owncertitype);//买房人证件类型
										it.putExtra("matecertinum", matenum18);//买房人配偶身份证号
										it.putExtra("matecertitype", matecertitype);//买房人配偶证件类型
										it.putExtra("matename", matename);//买房人配偶姓名
										it.putExtra("payeebankaccnm0", xingming);//收款人银行账户名称
										it.putExtra("payeebankname", skrkhyhstring);//收款人银行名称
										it.putExtra("payeebankacc0", et_skryhzh.getText().toString().trim());//收款人银行账号
										it.putExtra("unitaccnum", dwzh);//单位账号
										it.putExtra("relation", relation);
										it.putExtra("procode", procode);
										it.putExtra("amt1",jbxxBean.getDkze()); //公积金贷款总金额
										it.putExtra("amt2",jbxxBean.getSynhke()); //上一年度还款总额
										it.putExtra("firstflag",firstflag);
										startActivity(it);
									}

								}

							} else {
								// A reply that has a result code gets its "msg" shown. A reply
								// without one falls back to "__errmsg"; if that key is also
								// missing, getString throws and the catch below only prints the
								// trace.
								if (zdyRequest.has("recode")) {
									mProgressHUD.dismiss();
									showMsgDialog(ChgjjdktqActivity.this, message);
								} else {
									mProgressHUD.dismiss();
									showMsgDialog(ChgjjdktqActivity.this, zdyRequest.getString("__errmsg"));
								}
							}
						} else {
							mProgressHUD.dismiss();
							showMsgDialog(ChgjjdktqActivity.this, "返回数据为空！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 1:
					mList = new ArrayList<CommonBean>();
					// An empty loan contract number means there is no loan, so the screen shows a
					// toast and closes instead of building the form.
					if("".equals(jbxxBean.getJkhtbh())){
						ToastUtils.showShort(ChgjjdktqActivity.this, "当前账户没有贷款信息,不可办理该业务！");
						ChgjjdktqActivity.this.finish();
					}else{
						// For each result entry, the code matches it by name to a field and, for
						// some names, fills a header title and value; every entry is also copied
						// into mList.
						for (int j = 0; j < jbxxBean.getResult().size(); j++) {
							if (jbxxBean.getResult().get(j).getName().equals("grzhye")) {
								grzhye = jbxxBean.getResult().get(j).getInfo();
								tt_zhye.setText(jbxxBean.getResult().get(j).getTitle());
								tv_zhye.setText(jbxxBean.getResult().get(j).getInfo());
							}
							if (jbxxBean.getResult().get(j).getName().equals("dkye")) {
								dkye = jbxxBean.getResult().get(j).getInfo();
							}
							if (jbxxBean.getResult().get(j).getName().equals("grzh")) {
								grzh = jbxxBean.getResult().get(j).getInfo();
								tt_grzh.setText(jbxxBean.getResult().get(j).getTitle());
								tv_grzh.setText(jbxxBean.getResult().get(j).getInfo());
							}
							if (jbxxBean.getResult().get(j).getName().equals("xingming")) {
								xingming = jbxxBean.getResult().get(j).getInfo();
								tt_name.setText(jbxxBean.getResult().get(j).getTitle());
								tv_name.setText(jbxxBean.getResult().get(j).getInfo());
							}
							if (jbxxBean.getResult().get(j).getName().equals("dwzh")) {
								dwzh = jbxxBean.getResult().get(j).getInfo();
							}
							if (jbxxBean.getResult().get(j).getName().equals("dwmc")) {
								dwmc = jbxxBean.getResult().get(j).getInfo();
							}
							if (jbxxBean.getResult().get(j).getName().equals("zjhm")) {
								zjhm = jbxxBean.getResult().get(j).getInfo();
								tt_zjhm.setText(jbxxBean.getResult().get(j).getTitle());
								tv_zjhm.setText(jbxxBean.getResult().get(j).getInfo());
							}
							// The status lookup runs once per zhzt entry for every result entry,
							// but only acts on "grzhzt". It shows the message whose ID equals the
							// entry's info; with no match the status value stays empty.
							for (int k = 0; k < jbxxBean.getZhzt().size(); k++) {
								if (jbxxBean.getResult().get(j).getName().equals("grzhzt")) {
									tt_zhzt.setText(jbxxBean.getResult().get(j).getTitle());
									if (jbxxBean.getResult().get(j).getInfo().equals(jbxxBean.getZhzt().get(k).getApprflagID())) {
										tv_zhzt.setText(jbxxBean.getZhzt().get(k).getApprflagMSG());
									}
								}
							}
							CommonBean cBean = new CommonBean();
							cBean.setTitle(jbxxBean.getResult().get(j).getTitle());
							cBean.setName(jbxxBean.getResult().get(j).getName());
							cBean.setInfo(jbxxBean.getResult().get(j).getInfo());
							mList.add(cBean);
						}
						// Removes the rows already shown in the header or not meant for display.
						// Names are distinct, so at most one remove runs per element, which
						// Iterator.remove allows.
						Iterator<CommonBean> it = mList.iterator();
						while (it.hasNext()) {
							CommonBean bean = it.next();
							if (bean.getName().equals("grzhye")) {
								it.remove();
							}
							if (bean.getName().equals("grzh")) {
								it.remove();
							}
							if (bean.getName().equals("xingming")) {
								it.remove();
							}
							if (bean.getName().equals("zjhm")) {
								it.remove();
							}
							if (bean.getName().equals("dkye")) {
								it.remove();
							}
							if (bean.getName().equals("xb")) {
								it.remove();
							}
							if (bean.getName().equals("grzhzt")) {
								it.remove();
							}
							if (bean.getName().equals("isloanflag")) {
								it.remove();
							}
						}
						// Both arrays have one extra slot so that index 0 is the "请选择" placeholder
						// with an empty ID. With 3 banks, the arrays have length 4 and slots 1 to
						// 3 hold banks 0 to 2, so a spinner position maps straight to its bank ID.
						final String[] info_zllb = new String[jbxxBean.getYhmc().size() + 1];
						final String[] titles = new String[jbxxBean.getYhmc().size() + 1];
						titles[0] = "请选择";
						info_zllb[0] = "";
						for (int i = 1; i <= jbxxBean.getYhmc().size(); i++) {
							titles[i] = jbxxBean.getYhmc().get(i - 1).getApprflagMSG();
							info_zllb[i] = jbxxBean.getYhmc().get(i - 1).getApprflagID();
						}
						spinner_skrkhyh.setSpinnerAdapter(new TitleSpinnerAdapter(ChgjjdktqActivity.this, titles));
						spinner_skrkhyh.setSelection(0);
						spinner_skrkhyh.setPrompttitle("请选择");
						spinner_skrkhyh.setSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								skrkhyhstring = info_zllb[position];
								Log.e(TAG, "-----skrkhyhstring--" + skrkhyhstring);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
						// Spouse rows are added only for the married status, after the filtering
						// above, so they are never removed.
						if (hyzkBean.getHyzt().equals("已婚")) {
							CommonBean cBean = new CommonBean();
							cBean.setTitle("婚姻状况");
							cBean.setName("hyzk");
							cBean.setInfo(hyzkBean.getHyzt());
							mList.add(cBean);
							CommonBean cBean1 = new CommonBean();
							cBean1.setTitle("配偶姓名");
							cBean1.setName("poxm");
							cBean1.setInfo(hyzkBean.getPoxm());
							mList.add(cBean1);
							CommonBean cBean2 = new CommonBean();
							cBean2.setTitle("配偶证件号码");
							cBean2.setName("pozjhm");
							cBean2.setInfo(hyzkBean.getPozjhm());
							mList.add(cBean2);
						}
						CommonBean cBean = new CommonBean();//收款人账户名称
						cBean.setTitle("收款人账户名称");
						cBean.setInfo(xingming);
						mList.add(cBean);

						CommonBean cBean1 = new CommonBean();
						cBean1.setTitle("贷款总额");
						cBean1.setInfo(jbxxBean.getDkze());
						mList.add(cBean1);


						CommonBean cBean2 = new CommonBean();
						cBean2.setTitle("上一年还款总额");
						cBean2.setInfo(jbxxBean.getSynhke());
						mList.add(cBean2);





						// A frozen-flag value of "1" shows a blocking dialog that closes the
						// screen; otherwise the list is bound and the scroll view made visible.
						if (jbxxBean.getFrzflag().equals("1")) {
							showMsgDialogtishi();
						} else {

							mAdapter = new TitleInfoAdapter(ChgjjdktqActivity.this, mList);
							listview_jbxx.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							// Sets the list height from its children, so the ListView shows every
							// row inside the ScrollView instead of scrolling on its own.
							Utils.setListViewHeightBasedOnChildren(listview_jbxx);
							sv.setVisibility(View.VISIBLE);
						}
					}

					break;
				case 12:
					try {
						String recode2 = "";
						String msg2 = "";
						if (gxcxRequest != null) {
							if (gxcxRequest.has("recode")) {
								recode2 = gxcxRequest.getString("recode");
							}
							if (gxcxRequest.has("msg")) {
								msg2 = gxcxRequest.getString("msg");
							}
							// Each key present in the reply is copied into its field whatever the
							// result code is, so a failed reply can still overwrite values from an
							// earlier attempt.
							if (gxcxRequest.has("relation")) {
								relation = gxcxRequest.getString("relation");
							}
							if (gxcxRequest.has("procode")) {
								procode = gxcxRequest.getString("procode");
							}
							if (gxcxRequest.has("firstflag")) {
								firstflag = gxcxRequest.getString("firstflag");
							}
							if (gxcxRequest.has("owncertinum")) {
								owncertinum = gxcxRequest.getString("owncertinum");
							}
							if (gxcxRequest.has("buyhousename")) {
								buyhousename = gxcxRequest.getString("buyhousename");
							}
							if (gxcxRequest.has("owncertitype")) {
								owncertitype = gxcxRequest.getString("owncertitype");
							}
							if (gxcxRequest.has("matenum18")) {
								matenum18 = gxcxRequest.getString("matenum18");
							}
							if (gxcxRequest.has("matecertitype")) {
								matecertitype = gxcxRequest.getString("matecertitype");
							}
							if (gxcxRequest.has("matename")) {
								matename = gxcxRequest.getString("matename");
							}
							if (gxcxRequest.has("sendnode")) {
								sendnode = gxcxRequest.getString("sendnode");
							}
							if (gxcxRequest.has("billdate")) {
								billdate = gxcxRequest.getString("billdate");
							}

							// Only a "000000" result code moves on to getJy, which reads the
							// fields just set above.
							if ("000000".equals(recode2)) {
								mProgressHUDgxcx.dismiss();
								getJy();

							} else {
								if (gxcxRequest.has("recode")) {
									mProgressHUDgxcx.dismiss();
									ChgjjdktqActivity.this.showMsgDialog(ChgjjdktqActivity.this, msg2);
								} else {
									mProgressHUDgxcx.dismiss();
									ChgjjdktqActivity.this.showMsgDialog(ChgjjdktqActivity.this, gxcxRequest.getString("__errmsg"));
								}
							}
						} else {
							mProgressHUDgxcx.dismiss();
							showMsgDialog(ChgjjdktqActivity.this, "返回数据为空！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * Dialog for a frozen account; its confirm button dismisses the dialog and finishes the
	 * activity, so the user cannot go on with the form.
	 */
	protected void showMsgDialogtishi() {
		dialogtishi = new MyDialog1(ChgjjdktqActivity.this);
		dialogtishi.setTitle("提示");
		dialogtishi.setMessage("账户冻结，不能办理该提取");
		dialogtishi.setCanceledOnTouchOutside(true);
		dialogtishi.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				dialogtishi.dismiss();
				ChgjjdktqActivity.this.finish();
			}
		});
		dialogtishi.show();
	}
}
