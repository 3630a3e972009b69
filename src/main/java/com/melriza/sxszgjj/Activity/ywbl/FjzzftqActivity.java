/*
 * Runs a multi-step housing withdrawal form: opening the screen asks the server for the member's
 * marital status, and only when that arrives does it fetch the account details. Those details fill
 * the header views, the info list and the bank spinner. Pressing next validates the form, then
 * queries the property record for the holder or the spouse on a worker thread; a successful reply
 * triggers the amount check, whose reply opens a confirm dialog that hands everything to
 * YwblSfrzActivity. Background results come back through fields read by the handler, keyed by
 * message codes 0, 1, 3 and 13, and every request rebuilds the shared ybmsg body.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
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

import com.bigkoo.pickerview.TimePickerView;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.HyzkBean;
import com.melriza.sxszgjj.Bean.JbxxBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.CashierInputFilter;
import com.melriza.sxszgjj.Common.Util.DateTimeUtil;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * initParams uses btn_next and spinner_fcgs, so it relies on findView having already bound those
 * views.
 */
public class FjzzftqActivity extends BaseActivity {
	private EditText et_bdcqzsbh, et_zjghbmxkzh, et_pjje, et_tqje, et_skryhzh, et_czrq;
	private Button btn_next, yes, no;
	private TextView tt_zhye, tt_grzh, tt_zjhm, tt_name, tt_zhzt, ktqje;
	private TextView tv_zhye, tv_grzh, tv_zjhm, tv_name, tv_zhzt;
	private ListView listview_jbxx;
	/**
	 * ybmsg is rebuilt by each request method, so a worker thread serializes whatever it holds
	 * when the thread runs. The three reply objects are written on worker threads and read in
	 * handler cases 0, 13 and 3.
	 */
	private JSONObject zdyRequest, ybmsg, bdcRequest,pobdcRequest;
	/**
	 * grzhye, xingming, dwzh, grzh, zjhm, dkye and dwmc come from the account reply in case 1. The
	 * tqrfw* values come from a successful property reply, and drawamt from the amount-check
	 * reply. fcgsString is "" (nothing chosen), "01" (holder) or "02" (spouse).
	 */
	private String grzhye, xingming, dwzh, grzh, zjhm, dkye, dwmc, fcgsString, tqrfwdz,tqrfwmj,tqrfwdjrq,drawamt;
	private List<CommonBean> mList;
	private List<CommonBean> list;
	private TitleInfoAdapter mAdapter;
	private AlertDialog dialog;
	private JbxxBean jbxxBean;
	private HyzkBean hyzkBean;
	protected MyDialog1 dialogtishi;
	private ScrollView sv;
	private static String TAG = "FjzzftqActivity";
	/**
	 * skrkhyhstring holds the ID of the chosen bank, taken from info_zllb, and is "" while the
	 * placeholder is selected.
	 */
	private String poBdcString, skrkhyhstring;
	/**
	 * Today as yyyy-MM-dd, in the same format getTime produces, so judgeParams can compare the two
	 * strings.
	 */
	private String curday;
	private AlertDialog.Builder builder;
	private TextView startPickDate;
	private TitleSpinnerLayout spinner_skrkhyh;
	private TitleSpinnerLayout spinner_fcgs;
	private ProgressHUD mProgressHUD;

	private int mEndYear;
	private int mEndMonth;
	private int mEndDay;
	String strCzrq = "";
	/**
	 * c2 is used only to compute today. c starts at now and is moved to each accepted bill date,
	 * so the picker reopens on the last valid choice.
	 */
	final Calendar c2 = Calendar.getInstance();
	final Calendar c = Calendar.getInstance();
	String selectDate;
	/**
	 * Whole days from the picked bill date to today; division by 86,400,000 ms truncates any
	 * partial day.
	 */
	private long between_days;

	@Override
	protected int getLayout() {
		return R.layout.activity_fjzzftq;
	}

	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle("建造、翻建自住住房提取");
		mEndYear = c2.get(Calendar.YEAR);
		mEndMonth = c2.get(Calendar.MONTH);
		mEndDay = c2.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so 1 is added first; months and days below 10 get a
		// leading zero, e.g. month index 2 becomes "03" and day 5 becomes "05".
		curday = mEndYear + "-" + ((mEndMonth + 1) < 10 ? ("0" + (mEndMonth + 1)) : (mEndMonth + 1)) + "-" + (mEndDay < 10 ? ("0" + mEndDay) : mEndDay);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and only the first failure shows a toast; no request is
				// sent until every field passes.
				if (fcgsString.equals("")) {
					ToastUtils.showShort(FjzzftqActivity.this, "请选择房产归属");
				}else if (skrkhyhstring.equals("")){
					ToastUtils.showShort(FjzzftqActivity.this, "请选择收款人开户银行");
				}else if (et_skryhzh.getText().toString().trim().equals("")) {
					ToastUtils.showShort(FjzzftqActivity.this, "请输入收款人银行账号");
				} else if (et_skryhzh.getText().toString().trim().length() < 12) {
					ToastUtils.showShort(FjzzftqActivity.this, "收款人银行账号长度为12-30位");
				} else if (et_bdcqzsbh.getText().toString().trim().equals("")) {
					ToastUtils.showShort(FjzzftqActivity.this, "请输入不动产权证号");
				} else if (et_bdcqzsbh.getText().toString().trim().length() != 7) {
					ToastUtils.showShort(FjzzftqActivity.this, "不动产权证必须为7位数字");
				} else if (et_zjghbmxkzh.getText().toString().trim().equals("")) {
					ToastUtils.showShort(FjzzftqActivity.this, "请输入建筑规划部门许可证号");
				} else if (et_pjje.getText().toString().trim().equals("")) {
					ToastUtils.showShort(FjzzftqActivity.this, "请输入票据金额");
				}  else if (startPickDate.getText().toString().trim().equals("请选择票据日期")) {
					ToastUtils.showShort(FjzzftqActivity.this, "请选择票据日期");
				} else {
					// "01" looks up the property under the holder's own name and ID; any other
					// value uses the spouse's details from hyzkBean.
					if (fcgsString.equals("01")) {
						getJyBdcjjk();
					}else {
						getJypoBdcjjk();
					}
				}

			}
		});
		// Position 0 is a placeholder that clears fcgsString, so the next button rejects it;
		// positions 1 and 2 map to "01" and "02".
		final String[] mrsh = new String[]{"请选择","本人","配偶"};
		spinner_fcgs.setSpinnerAdapter(new TitleSpinnerAdapter(this, mrsh));
		spinner_fcgs.setSelection(0);
		spinner_fcgs.setPrompttitle("请选择");
		spinner_fcgs.setSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					fcgsString = "";
				}else if (position == 1) {
					fcgsString = "01";
				}else if (position == 2) {
					fcgsString = "02";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Starts the request chain; account info is fetched only after this succeeds, because case
		// 1 reads hyzkBean.
		getHyzk();
	}

	/**
	 * Created in a field initializer, so it is bound to the activity's creating thread and can
	 * touch views. Worker threads post here after storing their result in a field.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// recode "000000" opens the confirm dialog with drawamt, if the reply has it. Any
				// other recode shows the server msg. A reply with no recode shows __errmsg, and a
				// null reply shows a fixed message.
				case 0:
					try {
						if (zdyRequest != null) {
							String recode = "";
							if (zdyRequest.has("recode")) {
								recode = zdyRequest.getString("recode");
							}
							String msgbox = "";
							if (zdyRequest.has("msg")) {
								msgbox = zdyRequest.getString("msg");
							}
							if ("000000".equals(recode)) {
								mProgressHUDjy.dismiss();
								if (zdyRequest.has("drawamt")) {
									drawamt = zdyRequest.getString("drawamt");
									showJeqrDialog(drawamt);
								}
							} else if (zdyRequest.has("recode")) {
								mProgressHUDjy.dismiss();
								showMsgDialog(FjzzftqActivity.this, msgbox);
							} else {
								mProgressHUDjy.dismiss();
								showMsgDialog(FjzzftqActivity.this, zdyRequest.getString("__errmsg"));
							}
						} else {
							mProgressHUDjy.dismiss();
							showMsgDialog(FjzzftqActivity.this, "返回数据为空！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Copies known entries into fields and header views by name, and copies every
				// entry into mList for the list below.
				case 1:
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
						// Acts only on the grzhzt entry: it scans every status pair and shows the
						// message whose ID equals that entry's info.
						for (int n = 0; n < jbxxBean.getZhzt().size(); n++) {
							if (jbxxBean.getResult().get(i).getName().equals("grzhzt")) {
								tt_zhzt.setText(jbxxBean.getResult().get(i).getTitle());
								if (jbxxBean.getResult().get(i).getInfo().equals(jbxxBean.getZhzt().get(n).getApprflagID())) {
									tv_zhzt.setText(jbxxBean.getZhzt().get(n).getApprflagMSG());
								}
							}
						}

						CommonBean bean = new CommonBean();
						bean.setTitle(jbxxBean.getResult().get(i).getTitle());
						bean.setName(jbxxBean.getResult().get(i).getName());
						bean.setInfo(jbxxBean.getResult().get(i).getInfo());
						mList.add(bean);
					}
					// Drops the entries already shown in the header, plus xb and isloanflag; the
					// iterator's own remove keeps the loop valid while deleting.
					for (Iterator it = mList.iterator(); it.hasNext(); ) {
						CommonBean b = (CommonBean) it.next();
						if (b.getName().equals("grzhye")) {
							it.remove();
						}
						if (b.getName().equals("grzh")) {
							it.remove();
						}
						if (b.getName().equals("xingming")) {
							it.remove();
						}
						if (b.getName().equals("zjhm")) {
							it.remove();
						}
						if (b.getName().equals("dkye")) {
							it.remove();
						}
						if (b.getName().equals("xb")) {
							it.remove();
						}
						if (b.getName().equals("grzhzt")) {
							it.remove();
						}
						if (b.getName().equals("isloanflag")) {
							it.remove();
						}
					}
					// Both arrays are one longer than the bank list so index 0 is a placeholder
					// with an empty ID. With 3 banks the arrays have 4 slots, and position 2
					// yields the ID of yhmc.get(1).
					final String[] khyh = new String[jbxxBean.getYhmc().size()+1];
					final String[] info_zllb = new String[jbxxBean.getYhmc().size()+1];
					khyh[0]="请选择";
					info_zllb[0]="";
					for (int i = 1; i <= jbxxBean.getYhmc().size(); i++) {
						khyh[i] = jbxxBean.getYhmc().get(i-1).getApprflagMSG();
						info_zllb[i] = jbxxBean.getYhmc().get(i-1).getApprflagID();
					}
					spinner_skrkhyh.setSpinnerAdapter(new TitleSpinnerAdapter(FjzzftqActivity.this, khyh));
					spinner_skrkhyh.setSelection(0);
					spinner_skrkhyh.setPrompttitle("请选择");
					spinner_skrkhyh.setSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							skrkhyhstring = info_zllb[position];
							Log.e(TAG, "-----skrkhyhstring--"+skrkhyhstring);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					// Married members get spouse rows and the ownership spinner. Otherwise the
					// spinner is hidden and fcgsString is forced to "01", so the next button
					// always takes the holder's property query.
					if (hyzkBean.getHyzt().equals("已婚")) {
						CommonBean bean = new CommonBean();
						bean.setTitle("婚姻状况");
						bean.setName("hyzk");
						bean.setInfo(hyzkBean.getHyzt());
						mList.add(bean);
						CommonBean bean1 = new CommonBean();
						bean1.setTitle("配偶姓名");
						bean1.setName("poxm");
						bean1.setInfo(hyzkBean.getPoxm());
						mList.add(bean1);
						CommonBean bean2 = new CommonBean();
						bean2.setTitle("配偶证件号码");
						bean2.setName("pozjhm");
						bean2.setInfo(hyzkBean.getPozjhm());
						mList.add(bean2);
						spinner_fcgs.setVisibility(View.VISIBLE);
					}else {
						spinner_fcgs.setVisibility(View.GONE);
						fcgsString = "01";
					}
					// Added after the removal loop, so this row stays; it has no name, only a
					// title and info.
					CommonBean bean = new CommonBean();
					bean.setTitle("收款人账户名称");
					bean.setInfo(xingming);
					mList.add(bean);

					// A frozen account ("1") shows the blocking dialog and never attaches the
					// list, so sv stays hidden.
					if (jbxxBean.getFrzflag().equals("1")) {
						showMsgDialogtishi();
					} else {
						mAdapter = new TitleInfoAdapter(FjzzftqActivity.this, mList);
						listview_jbxx.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						Utils.setListViewHeightBasedOnChildren(listview_jbxx);
						sv.setVisibility(View.VISIBLE);
					}
					break;
				// Handles the spouse property reply. Success stores registration date, address and
				// area and moves on to the amount check. E99999 shows a not-found message, and
				// other outcomes follow the same rules as case 0.
				case 3:
					try{
						if (pobdcRequest != null) {
							String recode = "";
							if (pobdcRequest.has("recode")) {
								recode = pobdcRequest.getString("recode");
							}
							String msgbox = "";
							if (pobdcRequest.has("msg")) {
								msgbox = pobdcRequest.getString("msg");
							}
							if ("000000".equals(recode)) {
								mProgressHUDpo.dismiss();
								if (pobdcRequest.has("tqrfwdjrq")) {
									tqrfwdjrq = pobdcRequest.getString("tqrfwdjrq");
								}
								if (pobdcRequest.has("tqrfwdz")) {
									tqrfwdz = pobdcRequest.getString("tqrfwdz");
								}
								if (pobdcRequest.has("tqrfwmj")) {
									tqrfwmj = pobdcRequest.getString("tqrfwmj");
								}
								getJy();
							} else if ("E99999".equals(recode)) {
								mProgressHUDpo.dismiss();
								showMsgDialog(FjzzftqActivity.this, "没有查到不动产信息！");
							} else if (pobdcRequest.has("recode")) {
								mProgressHUDpo.dismiss();
								showMsgDialog(FjzzftqActivity.this, msgbox);
							} else {
								mProgressHUDpo.dismiss();
								showMsgDialog(FjzzftqActivity.this, pobdcRequest.getString("__errmsg"));
							}
						} else {
							mProgressHUDpo.dismiss();
							showMsgDialog(FjzzftqActivity.this, "返回数据为空！");
						}

					}catch (JSONException e){
						e.printStackTrace();
					}
					break;
				// Same handling as case 3, but for the holder's own property reply, with its own
				// progress indicator.
				case 13:
					try {
						if (bdcRequest != null) {
							String recode = "";
							if (bdcRequest.has("recode")) {
								recode = bdcRequest.getString("recode");
							}
							String msgbox = "";
							if (bdcRequest.has("msg")) {
								msgbox = bdcRequest.getString("msg");
							}
							if ("000000".equals(recode)) {
								mProgressHUDbdc.dismiss();
								if (bdcRequest.has("tqrfwdjrq")) {
									tqrfwdjrq = bdcRequest.getString("tqrfwdjrq");
								}
								if (bdcRequest.has("tqrfwdz")) {
									tqrfwdz = bdcRequest.getString("tqrfwdz");
								}
								if (bdcRequest.has("tqrfwmj")) {
									tqrfwmj = bdcRequest.getString("tqrfwmj");
								}
								getJy();

							} else if ("E99999".equals(recode)) {
								mProgressHUDbdc.dismiss();
								showMsgDialog(FjzzftqActivity.this, "没有查到不动产信息!");
							} else if (bdcRequest.has("recode")) {
								mProgressHUDbdc.dismiss();
								showMsgDialog(FjzzftqActivity.this, msgbox);
							} else {
								mProgressHUDbdc.dismiss();
								showMsgDialog(FjzzftqActivity.this, bdcRequest.getString("__errmsg"));
							}
						} else {
							mProgressHUDbdc.dismiss();
							showMsgDialog(FjzzftqActivity.this, "返回数据为空！");
						}
					}catch (JSONException e){
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	protected void findView() {
		et_bdcqzsbh = (EditText) findViewById(R.id.et_bdcqzsbh);
		et_zjghbmxkzh = (EditText) findViewById(R.id.et_zjghbmxkzh);
		et_pjje = (EditText) findViewById(R.id.et_pjje);
		et_skryhzh = (EditText) findViewById(R.id.et_skryhzh);
		et_czrq = (EditText) findViewById(R.id.et_czrq);
		startPickDate = (TextView) findViewById(R.id.startPickDate);
		startPickDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePicker();
			}
		});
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
		btn_next = (Button) findViewById(R.id.btn_next);
		listview_jbxx = (ListView) findViewById(R.id.listview_jbxx);
		sv = (ScrollView) findViewById(R.id.sv);
		spinner_skrkhyh = (TitleSpinnerLayout) findViewById(R.id.spinner_skrkhyh);
		spinner_fcgs = (TitleSpinnerLayout) findViewById(R.id.spinner_fcgs);
		spinner_skrkhyh.setTextSize(16);
		spinner_fcgs.setTextSize(16);
		// The same filter is applied to the withdrawal amount field in showJeqrDialog.
		InputFilter[] filters = {new CashierInputFilter()};
		et_pjje.setFilters(filters);
	}

	/**
	 * Sends the encrypted customer ID with a GET. recode "000000" posts message 1 so the view work
	 * runs in the handler. Code "299998" shows the timeout dialog, other codes show the server
	 * message, and a reply that cannot be parsed shows a retry hint.
	 */
	public void getGjjInfo() {
		try {
			ybmsg = new JSONObject();
			ybmsg.put("custid", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
			ybmsg.put("acctype", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
		RequestParams params = netapi.getGgParams("5007", "https://api.example/miapp/app00035101.A3406/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Only connection, timeout and 404 errors get a dialog; every error is still
				// passed to the base callback.
				if (ex.toString().indexOf("ConnectException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(FjzzftqActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					mProgressHUD.dismiss();
					showMsgDialog(FjzzftqActivity.this, "请求服务器超时!");
				} else if (ex.toString().contains("404")) {
					mProgressHUD.dismiss();
					showMsgDialog(FjzzftqActivity.this, "errorCode: 404, msg: Not Found!");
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
					if (jbxxBean.getRecode().equals("000000")) {
						handler.sendEmptyMessage(1);
					} else if (jbxxBean.getCode().equals("299998")) {
						mProgressHUD.dismiss();
						showTimeoutDialog(FjzzftqActivity.this, jbxxBean.getMsg());
					} else {
						mProgressHUD.dismiss();
						showMsgDialog(FjzzftqActivity.this, jbxxBean.getMsg());
					}
				} else {
					mProgressHUD.dismiss();
					showMsgDialog(FjzzftqActivity.this, "数据有误,请返回上一界面后重新进入");
				}
				super.onSuccess(result);
			}
		});
	}
	/**
	 * Shown by getJy and dismissed in handler case 0.
	 */
	private ProgressHUD mProgressHUDjy;
	/**
	 * Builds the amount-check body from the form, the account fields and hyzkBean, with drawreason
	 * fixed at "02".
	 */
	private void getJy() {
		mProgressHUDjy = ProgressHUD.show(this, "请稍候...", true, false, null);
		try {
			ybmsg = new JSONObject();
			ybmsg.put("billamt", et_pjje.getText().toString().trim());
			ybmsg.put("billdate", startPickDate.getText().toString().trim());
			ybmsg.put("drawreason", "02");
			ybmsg.put("bal", grzhye);
			ybmsg.put("accnum", grzh);
			ybmsg.put("accname", xingming);
			ybmsg.put("certinum", zjhm);
			ybmsg.put("certitype", "01");
			ybmsg.put("relation", fcgsString);
			ybmsg.put("jkhtbh", et_bdcqzsbh.getText().toString().trim());
			ybmsg.put("gfrq","");
			ybmsg.put("pjrq", startPickDate.getText().toString().trim());
			ybmsg.put("jfje", et_pjje.getText().toString().trim());
			// Owner and mate fields swap by ownership: "01" lists the holder as owner and the
			// spouse as mate, and "02" reverses them.
			if (fcgsString.equals("01")) {
				ybmsg.put("owncertinum", zjhm);
				ybmsg.put("buyhousename", xingming);
				ybmsg.put("owncertitype","01");
				ybmsg.put("matecertinum", hyzkBean.getPozjhm());
				ybmsg.put("matecertitype", "01");
				ybmsg.put("matename", hyzkBean.getPoxm());
			}else {
				ybmsg.put("owncertinum", hyzkBean.getPozjhm());
				ybmsg.put("buyhousename", hyzkBean.getPoxm());
				ybmsg.put("owncertitype", "01");
				ybmsg.put("matecertinum", zjhm);
				ybmsg.put("matecertitype", "01");
				ybmsg.put("matename", xingming);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request runs off the main thread. Its reply is left in zdyRequest and read when
		// message 0 is handled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.put("ybmapMessage", ybmsg.toString().trim());
				zdyRequest = netapi.getZdyRequest(params, "5045", "https://api.example/miapp/app00035101.A2025/gateway");
				Log.i(TAG, "zdyRequest==" + zdyRequest);
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The entered amount is checked in order: not empty, not zero, a multiple of 1000, at most the
	 * permitted amount, and at most the account balance. For example, 2500 gives 2500 % 1000 = 500
	 * and is rejected; 3000 against a permitted 2800 fails the fourth check.
	 */
	public void showJeqrDialog(final String amount) {
		builder = new AlertDialog.Builder(this);
		final View view = LayoutInflater.from(this).inflate(R.layout.dailog_fjzzftqjeqr, null);
		yes = (Button) view.findViewById(R.id.yes);
		no = (Button) view.findViewById(R.id.no);
		ktqje = (TextView) view.findViewById(R.id.ktqje);
		TextView fwmj = (TextView) view.findViewById(R.id.fwmj);
		TextView fwdz = (TextView) view.findViewById(R.id.fwdz);
		et_tqje = (EditText) view.findViewById(R.id.et_tqje);
		fwmj.setText("房屋面积 :" +tqrfwmj);
		fwdz.setText("房屋地址 :" +tqrfwdz);
		ktqje.setText("可提取金额 :" + amount + "元");
		InputFilter[] filters = {new CashierInputFilter()};
		et_tqje.setFilters(filters);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_tqje.getText().toString().trim().equals("")) {
					ToastUtils.showShort(FjzzftqActivity.this, "请输入提取金额！");
				} else if (Double.valueOf(et_tqje.getText().toString().trim()) == 0) {
					ToastUtils.showShort(FjzzftqActivity.this, "提取金额不能等于0！");
				}
				else if(Double.valueOf(et_tqje.getText().toString().trim()) %1000 !=0){
					Toast.makeText(FjzzftqActivity.this, "提取金额录入有误,请输入1000的整数倍金额!",Toast.LENGTH_SHORT).show();
					return;
				}
				else if (Double.valueOf(et_tqje.getText().toString().trim()) > Double.valueOf(amount)) {
					ToastUtils.showShort(FjzzftqActivity.this, "提取金额不能大于可提取金额！");
				} else if (Double.valueOf(et_tqje.getText().toString().trim()) > Double.valueOf(grzhye)) {
					ToastUtils.showShort(FjzzftqActivity.this, "提取金额不能大于公积金账户余额！");
				} else {
					// Closes the dialog and passes the form, account and property values on as
					// extras. flag "fjzzftq", dpbusitype "06" and the type codes are fixed values.
					dialog.dismiss();
					Intent intent = new Intent(FjzzftqActivity.this, YwblSfrzActivity.class);
					intent.putExtra("flag", "fjzzftq");
					intent.putExtra("dpbusitype", "06");
					intent.putExtra("unitaccnum2",grzh);//个人账号
					intent.putExtra("unitaccname",jbxxBean.getXingming());//姓名
					intent.putExtra("certitype","01");
					intent.putExtra("certinum",zjhm);//证件号码
					intent.putExtra("payvounum","02");
					intent.putExtra("freeuse1",fcgsString);//房产归属
					intent.putExtra("freeuse5",et_bdcqzsbh.getText().toString().trim());//不动产权证号
					intent.putExtra("freeuse6",et_zjghbmxkzh.getText().toString().trim());//建筑规划部门许可证号
					intent.putExtra("amt1",et_pjje.getText().toString().trim());//票据金额
					intent.putExtra("enddate",startPickDate.getText().toString().trim());//票据日期
					intent.putExtra("amt2",amount);//可提取金额
					intent.putExtra("indiprop",et_tqje.getText().toString().trim());//提取金额
					intent.putExtra("matename",et_skryhzh.getText().toString().trim());//收款人银行账号
					intent.putExtra("matecertinum",skrkhyhstring);//收款人开户银行
					intent.putExtra("accname1",xingming);//姓名
					intent.putExtra("unitaccnum1",hyzkBean.getPoxm());//配偶姓名
					intent.putExtra("accnum1","01");
					intent.putExtra("accname2",hyzkBean.getPozjhm());//配偶证件号码
					intent.putExtra("reason",tqrfwdz);//房屋地址
					intent.putExtra("fwmj",tqrfwmj);//房屋面积
					intent.putExtra("gfrq",tqrfwdjrq);
					intent.putExtra("hyzt",hyzkBean.getHyzt());//婚姻状况
					intent.putExtra("pjrq",startPickDate.getText().toString().trim());
					startActivity(intent);
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// The dialog cannot be cancelled by back or by tapping outside; only the no button or a
		// passing submit closes it. It is kept in `dialog` so both listeners can dismiss it.
		builder.setCancelable(false);
		builder.setView(view);
		dialog = builder.show();
	}

	public void showDatePicker() {
		TimePickerView pickerview = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {//选中事件回调
				selectDate = getTime(date);
				judgeParams(selectDate, curday);
			}
		})

				.setType(TimePickerView.Type.YEAR_MONTH_DAY)
				.setCancelText("取消")
				.setSubmitText("确定")
				.setContentSize(20)
				.setTitleSize(20)
				.setOutSideCancelable(true)
				.isCyclic(true)
				.setTextColorCenter(Color.BLACK)
				.setTitleColor(Color.BLACK)
				.setSubmitColor(Color.BLUE)
				.setCancelColor(Color.GRAY)
				.isCenterLabel(false)
				.build();
		// Opens on c, which is the last accepted bill date, or now before any date has been
		// accepted.
		pickerview.setDate(c);
		pickerview.show();

	}

	/**
	 * Produces yyyy-MM-dd, the format curday uses and judgeParams parses.
	 */
	public String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
		return format.format(date);
	}

	/**
	 * A result of -1 from the date helper is refused with the future-date toast; 0 or 1 goes on to
	 * the age check. A date 367 or more days before today is refused, so 400 days fails and 366
	 * days passes. Only an accepted date updates c and the date view.
	 */
	public void judgeParams(final String selectDate, final String curday) {
		int result = DateTimeUtil.isDateStartSmaller(selectDate, curday);
		if (result == -1) {
			ToastUtils.showShort(FjzzftqActivity.this, "票据日期不能大于当前日期！");
		} else if (result == 0 || result == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			long time1 = 0L;
			try {
				cal.setTime(sdf.parse(selectDate));
				time1 = cal.getTimeInMillis();
				cal.setTime(sdf.parse(curday));
				long time2 = cal.getTimeInMillis();
				// 1000 * 3600 * 24 = 86,400,000, which still fits in an int before the long
				// division.
				between_days = (time2 - time1) / (1000 * 3600 * 24);
				Log.e(TAG, "----tianshu----" + Integer.parseInt(String.valueOf(between_days)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (Integer.parseInt(String.valueOf(between_days)) >= 367) {
				Toast.makeText(FjzzftqActivity.this, "票据日期与当前的时间间隔为一年", Toast.LENGTH_SHORT).show();
			} else {
				SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd");
				Date dt = null;
				try {
					// Reads the field this.selectDate, which onTimeSelect set to the same value as
					// the parameter just before calling here.
					dt = myFmt2.parse(this.selectDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				c.setTime(dt);
				// Date.getYear() is the year minus 1900, so subtracting 100 and adding 2000
				// restores the full year. Month and day are zero-padded as in curday, giving
				// yyyy-MM-dd again.
				strCzrq = ((dt.getYear() - 100) + 2000) + "-" + ((c.getTime().getMonth() + 1) < 10 ? ("0" + (c.getTime().getMonth() + 1)) : (c.getTime().getMonth() + 1)) + "-" + (c.getTime().getDate() < 10 ? ("0" + c.getTime().getDate()) : c.getTime().getDate());
				startPickDate.setText(strCzrq);
			}
		}
	}

	/**
	 * Looks up the property by the holder's name and ID with certificate type "2" and the entered
	 * certificate number; the reply reaches handler case 13.
	 */
	private void getJyBdcjjk() {
		mProgressHUDbdc = ProgressHUD.show(this, "请稍候...", true, false, null);
		try {
			ybmsg = new JSONObject();
			ybmsg.put("tqrxm", xingming);
			ybmsg.put("tqrzjhm", zjhm);
			ybmsg.put("tqrzllb", "2");
			ybmsg.put("tqrzlbh", et_bdcqzsbh.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.put("ybmapMessage", ybmsg.toString().trim());
				bdcRequest = netapi.getZdyRequest(params, "5103", "https://api.example/miapp/app00035101.A3422/gateway");
				Log.i(TAG, "bdcRequest==" + bdcRequest);
				Message msg = new Message();
				msg.what = 13;
				handler.sendMessage(msg);
			}
		}).start();
	}
	private ProgressHUD mProgressHUDbdc;
	/**
	 * Same lookup as getJyBdcjjk, but with the spouse's name and ID from hyzkBean; the reply
	 * reaches handler case 3.
	 */
	private void getJypoBdcjjk() {
		mProgressHUDpo = ProgressHUD.show(this, "请稍候...", true, false, null);
		try {
			ybmsg = new JSONObject();
			ybmsg.put("tqrxm", hyzkBean.getPoxm());
			ybmsg.put("tqrzjhm", hyzkBean.getPozjhm());
			ybmsg.put("tqrzllb", "2");
			ybmsg.put("tqrzlbh", et_bdcqzsbh.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.put("ybmapMessage", ybmsg.toString().trim());
				pobdcRequest = netapi.getZdyRequest(params, "5103", "https://api.example/miapp/app00035101.A3422/gateway");
				Log.i(TAG, "pobdcRequest==" + pobdcRequest);
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}).start();
	}
	private ProgressHUD mProgressHUDpo;

	/**
	 * Sends the logged-in member's certificate number. Success with a non-empty marital status
	 * moves on to getGjjInfo; an empty status shows a counter-service message and the chain stops.
	 */
	public void getHyzk() {
		mProgressHUDhyzk = ProgressHUD.show(this, "请稍候...", false, false, null);
		try {
			ybmsg = new JSONObject();
			ybmsg.put("tqrzjhm",BaseApp.getInstance().getCertinum());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = netapi.getGgParams("5103", "https://api.example/miapp/app00035101.A3423/gateway");
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex.toString().indexOf("ConnectException") > -1) {
					mProgressHUDhyzk.dismiss();
					showMsgDialog(FjzzftqActivity.this, "请检查网络设置!");
				} else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
					mProgressHUDhyzk.dismiss();
					showMsgDialog(FjzzftqActivity.this, "请求服务器超时!");
				} else if (ex.toString().contains("404")) {
					mProgressHUDhyzk.dismiss();
					showMsgDialog(FjzzftqActivity.this, "errorCode: 404, msg: Not Found!");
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
						if (!hyzkBean.getHyzt().equals("")){
							getGjjInfo();
						}else {
							showMsgDialog(FjzzftqActivity.this, "婚姻状况接口异常，请稍后再试或到柜台办理");
						}
					} else if (hyzkBean.getCode().equals("299998")) {
						mProgressHUDhyzk.dismiss();
						showTimeoutDialog(FjzzftqActivity.this, hyzkBean.getMsg());
					} else {
						mProgressHUDhyzk.dismiss();
						showMsgDialog(FjzzftqActivity.this, hyzkBean.getMsg());
					}
				} else {
					mProgressHUDhyzk.dismiss();
					showMsgDialog(FjzzftqActivity.this, "数据有误,请返回上一界面后重新进入");
				}
				super.onSuccess(result);
			}
		});
	}

	private ProgressHUD mProgressHUDhyzk;
	/**
	 * Shown for a frozen account. Confirming closes the screen, while tapping outside only
	 * dismisses the dialog and leaves the form hidden.
	 */
	protected void showMsgDialogtishi() {
		dialogtishi = new MyDialog1(this);
		dialogtishi.setTitle("提示");
		dialogtishi.setMessage("账户冻结，不能办理该提取");
		dialogtishi.setCanceledOnTouchOutside(true);
		dialogtishi.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				dialogtishi.dismiss();
				finish();
			}
		});
		dialogtishi.show();
	}
}
