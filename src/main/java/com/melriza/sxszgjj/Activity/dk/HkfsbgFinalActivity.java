/*
 * Completes a repayment-method change: the old and new methods, loan number and reason come from
 * the starting Intent, and the user enters a password and a verification code. Each button
 * rebuilds the shared ybmsg, shows the HUD and calls netapi.getZdyRequest on a new thread, because
 * that call returns the reply directly. The thread stores the reply in yzmRequest or zdyRequest
 * and posts message 1 or 0. The handler, created on the main thread with the activity, then reads
 * that field, dismisses the HUD and either starts the resend countdown, shows the success dialog
 * or shows the server's msg.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Util.DataMasking;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.TimeCountTv;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HkfsbgFinalActivity extends BaseActivity {

	private Button btn_tj;
	//公积金密码、预留手机号、验证码
	private EditText et_gjjmm,et_ylsjh,et_yzm;
	private TextView tv_fs;// 验证码按钮
	protected MyDialog1 dialog;
	private JSONObject ybmsg;
	/**
	 * Written by the worker threads and read in handleMessage only after the matching message
	 * arrives; the handler reports a null value as empty return data.
	 */
	private JSONObject zdyRequest = null, yzmRequest = null;
	private ProgressHUD mProgressHUD;
	private static String TAG = "TqywTxtqActivity";
	private TimeCountTv timer;
	/**
	 * Any of these is null when its extra is missing; org.json's put then drops that key from the
	 * submit message.
	 */
	private String yhkfs,newhkfs,loanhth,bgyy;

	@Override
	protected int getLayout() {
		return R.layout.activity_gftqfinal;
	}

	@Override
	protected void findView() {
		btn_tj = (Button) findViewById(R.id.btn_tj);
		et_gjjmm = (EditText) findViewById(R.id.et_gjjmm);
		et_ylsjh = (EditText) findViewById(R.id.et_ylsjh);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		tv_fs = (TextView) findViewById(R.id.tv_fs);
	}

	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle("还款方式变更");
        
		yhkfs=getIntent().getStringExtra("yhkfs");
		newhkfs=getIntent().getStringExtra("newhkfs");
		loanhth=getIntent().getStringExtra("loanhth");
		bgyy=getIntent().getStringExtra("bgyy");
		
		// The field shows the stored phone through DataMasking.toDesensity and cannot be edited;
		// both requests take sjhm from BaseApp.getPhone, not from this text.
		et_ylsjh.setText(DataMasking.toDesensity(BaseApp.getInstance().getPhone(), 3, 4));
		et_ylsjh.setEnabled(false);
		
		// 验证码
		tv_fs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// ybmsg is shared with the submit listener, so each click rebuilds it before
					// the thread serializes it.
					ybmsg = new JSONObject();
					ybmsg.put("xingming", BaseApp.getInstance().getUserName());
					ybmsg.put("zjhm", BaseApp.getInstance().getCertinum());
					ybmsg.put("sjhm", BaseApp.getInstance().getPhone());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mProgressHUD = ProgressHUD.show(HkfsbgFinalActivity.this, "请稍候...", true,
						false, null);

				new Thread(new Runnable() {

					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("ybmapMessage", ybmsg.toString().trim());

						yzmRequest = netapi.getZdyRequest(params, "5379",
								"https://www.provident-fund.example/miapp/app00035101.A3400/gateway");
						Log.i(TAG, "yzmRequest==" + yzmRequest);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();
			}
		});


		// 提交
		btn_tj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are required after trimming; an empty one stops with a toast before
				// the HUD or any request.
				if ("".equals(et_gjjmm.getText().toString().trim())) {
					ToastUtils.showShort(HkfsbgFinalActivity.this, "请输入个人公积金密码");
					return;
				}
				if ("".equals(et_yzm.getText().toString().trim())) {
					ToastUtils.showShort(HkfsbgFinalActivity.this, "请输入验证码");
					return;
				}


				try {
					ybmsg = new JSONObject();
					ybmsg.put("ywlx", "03");
					ybmsg.put("xhkfs", newhkfs);
					ybmsg.put("oldhkfs", yhkfs);
					ybmsg.put("bgyy", bgyy);
					ybmsg.put("sqbh", loanhth);
					ybmsg.put("grzh", BaseApp.getInstance().getSurplusAccount());
					ybmsg.put("coreUserid", BaseApp.getInstance().getCoreUserid());
					ybmsg.put("sjhm", BaseApp.getInstance().getPhone());
					// Only the password and the verification code go through BaseApp's
					// aes.encrypt; the other fields are sent as read.
					ybmsg.put("mima", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
					ybmsg.put("yzm", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mProgressHUD = ProgressHUD.show(HkfsbgFinalActivity.this, "请稍候...", true,
						false, null);

				new Thread(new Runnable() {

					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("ybmapMessage", ybmsg.toString().trim());

						zdyRequest = netapi.getZdyRequest(params, "5893",
								"https://www.provident-fund.example/miapp/app00035101.A2701/gateway");
						Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
	}

	// 线程间操作
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Both values start empty, so a reply lacking recode takes the failure branch
					// and may show an empty message.
					String zdyRecode="";
					String zdyMsg="";
					try {
						if(zdyRequest!=null) {
							if(zdyRequest.has("recode")) {
								zdyRecode = zdyRequest.getString("recode");
							}
							if(zdyRequest.has("msg")) {
								zdyMsg = zdyRequest.getString("msg");
							}
							// On success the dialog from showMsgDialog1 leads on to DhbgActivity;
							// any other recode shows the server's msg.
							if("000000".equals(zdyRecode)) {
								mProgressHUD.dismiss();
								showMsgDialog1(HkfsbgFinalActivity.this, "还款方式变更办理成功");
							}else {
								mProgressHUD.dismiss();
								showMsgDialog(HkfsbgFinalActivity.this, zdyMsg);
							}
						}else {
							mProgressHUD.dismiss();
							showMsgDialog(HkfsbgFinalActivity.this, "返回数据为空！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					String yzmRecode="";
					String yzmMsg="";
					try {
						if(yzmRequest!=null) {
							if(yzmRequest.has("recode")) {
								yzmRecode = yzmRequest.getString("recode");
							}
							if(yzmRequest.has("msg")) {
								yzmMsg = yzmRequest.getString("msg");
							}
							if("000000".equals(yzmRecode)) {
								mProgressHUD.dismiss();
								// 60 * 1000 = 60000 ms in total with a tick every 1000 ms, so
								// tv_fs is driven by 60 ticks after a code is sent successfully.
								timer = new TimeCountTv(HkfsbgFinalActivity.this, 60 * 1000,
										1 * 1000, tv_fs, "1");
								timer.start();
							}else {
								mProgressHUD.dismiss();
								showMsgDialog(HkfsbgFinalActivity.this, yzmMsg);
							}
						}else {
							mProgressHUD.dismiss();
							showMsgDialog(HkfsbgFinalActivity.this, "返回数据为空！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};


	/**
	 * The dialog cannot be dismissed by a touch outside or by back; its only button closes it and
	 * starts DhbgActivity, and this activity is not finished.
	 */
	protected void showMsgDialog1(Activity activity, String msg) {
		dialog = new MyDialog1(activity);
		dialog.setTitle("提示");
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				dialog.dismiss();
				Intent intent = new Intent(HkfsbgFinalActivity.this,
						DhbgActivity.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}
}
