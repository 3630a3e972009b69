/*
 * Builds and sends a borrower contact-change request that carries an SMS code typed by the user.
 * Both buttons share one click listener. Each path fills a JSON body in which the account number
 * and the code are AES-encrypted through BaseApp, then hands it to send as the ybmapMessage
 * parameter. A successful code request reaches the handler as message 0, which starts a 60-second
 * countdown on the code button. A successful submit only shows a confirmation dialog.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.TimeCount;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.EditTextLayout;
import com.melriza.sxszgjj.View.HorizontalTitleValue;
import com.melriza.sxszgjj.View.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Form screen with read-only xm and zjhm, editable contact fields, and an SMS-code field whose
 * button is driven by the countdown handler below. The code goes to the user's phone (A3400, code
 * 7006); 提交 sends the contact details with the code (A2707, code 5893).
 */
public class JkrlxfsxgActivity extends BaseActivity{

	private static String TAG = JkrlxfsxgActivity.class.getSimpleName();
	private HorizontalTitleValue xm,zjhm;
	private EditTextLayout dwdh,jtdh,jtzz,email,lxr,lxrdh,yzm;
	private Button getyzm,tj;
	/**
	 * A new TimeCount is assigned here on each successful code request, replacing the previous
	 * reference.
	 */
	private  TimeCount timer;
	
	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle(R.string.jkrlxfsxg);
	}

	@Override
	protected void findView() {
		xm = (HorizontalTitleValue) findViewById(R.id.jkrlxfsxg_xm);
		zjhm = (HorizontalTitleValue) findViewById(R.id.jkrlxfsxg_zjhm);
		dwdh = (EditTextLayout) findViewById(R.id.jkrlxfsxg_dwdh);
		jtdh = (EditTextLayout) findViewById(R.id.jkrlxfsxg_jtdh); 
		jtzz = (EditTextLayout) findViewById(R.id.jkrlxfsxg_jtzz);
		email = (EditTextLayout) findViewById(R.id.jkrlxfsxg_email);
		lxr = (EditTextLayout) findViewById(R.id.jkrlxfsxg_lxr);
		lxrdh = (EditTextLayout) findViewById(R.id.jkrlxfsxg_lxrdh);
		yzm = (EditTextLayout) findViewById(R.id.jkrlxfsxg_dxyzm);
		getyzm = (Button) findViewById(R.id.jkrlxfsxg_getyzm);
		tj = (Button) findViewById(R.id.jkrlxfsxg_tj);
		
		getyzm.setOnClickListener(listener);
		tj.setOnClickListener(listener);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_jkrlxfsxg;
	}
	
	/**
	 * Shared by both buttons and dispatched on the clicked view's id; any other id does nothing.
	 */
	private	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jkrlxfsxg_getyzm:
				getYzm();
				break;
			case R.id.jkrlxfsxg_tj:
				checkParams();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 校验参数
	 */
	private void checkParams() {
		
		String danwdh = dwdh.getText();
		String jiatdh = jtdh.getText();
		String jiattzz = jtzz.getText();
		String dzyx = email.getText();
		String lxrxm = lxr.getText();
		String lianxrdh = lxrdh.getText();
		String duxyzm = yzm.getText();
		
		// Only the SMS code is required. The contact fields are not checked and go into the body
		// exactly as read, empty or not.
		if("".equals(duxyzm)){
			ToastUtils.showShort(this, "短信验证码不能为空");
			return ;
		}
		JSONObject ybmsg = new JSONObject();
		try {
			// Only the account number and the code are encrypted; the contact fields are sent as
			// plain text.
			ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
			ybmsg.put("dwdh", danwdh);
			ybmsg.put("jtdh", jiatdh);
			ybmsg.put("jtzz", jiattzz);
			ybmsg.put("email", dzyx);
			ybmsg.put("lxr", lxrxm);
			ybmsg.put("lxrdh", lianxrdh);
			ybmsg.put("yzm", BaseApp.getInstance().aes.encrypt(duxyzm));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// false marks this as the submit, so a 000000 reply shows the success dialog instead of
		// starting the countdown.
		send("5893", "https://api.housing-fund.example/miapp/app00035101.A2707/gateway", ybmsg, false);
	}

	/**
	 * 获取验证码, as HkfsbgSecActivity sends it, to the user's own phone.
	 */
	private void getYzm() {
		JSONObject ybmsg = new JSONObject();
		try {
			ybmsg.put("transcode", "WTYZ14");
			ybmsg.put("singleflag", "1");
			ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
			ybmsg.put("telephone", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getPhone()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// true marks this as the code request, so a 000000 reply posts handler message 0 and
		// starts the countdown.
		send("7006", "https://api.housing-fund.example/miapp/app00035101.A3400/gateway", ybmsg, true);
	}

	/**
	 * Sends ybmsg. On "000000" the code request starts the countdown (handler message 0) and the
	 * submit shows the success message; "299998" opens the timeout dialog, any other code the msg.
	 */
	private void send(String buzType, String url, JSONObject ybmsg, final boolean code) {
		mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
		RequestParams params = netapi.getGgParams(buzType, url);
		params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
		Log.i("TAG", "params===" + params);
		x.http().get(params, new NetCommonCallBack<String>() {
			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				mprogressHUD.dismiss();
				// Errors are told apart only by the exception's text. One that matches none of the
				// three checks shows no dialog and is just passed to the base callback.
				if (e.toString().indexOf("ConnectException") > -1) {
					showMsgDialog(JkrlxfsxgActivity.this, "请检查网络设置!");
				} else if (e.toString().indexOf("SocketTimeoutException") > -1) {
					showMsgDialog(JkrlxfsxgActivity.this, "请求服务器超时!");
				} else if (e.toString().contains("404")) {
					showMsgDialog(JkrlxfsxgActivity.this, "errorCode: 404, msg: Not Found!");
				}
				super.onError(e, isOnCallback);
			}

			@Override
			public void onSuccess(String result) {
				mprogressHUD.dismiss();
				// The reply is parsed as a JSON object, and its recode and msg are both read as
				// strings before any branch is taken.
				JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
				String recode = jo.get("recode").getAsString();
				String msg = jo.get("msg").getAsString();
				if (recode.equals("000000")) {
					if (code) {
						handler.sendEmptyMessage(0);
					} else {
						showMsgDialog(JkrlxfsxgActivity.this, "借款人联系方式修改成功");
					}
				} else if (recode.equals("299998")) {
					showTimeoutDialog(JkrlxfsxgActivity.this, msg);
				} else {
					showMsgDialog(JkrlxfsxgActivity.this, msg);
				}
				super.onSuccess(result);
			}
		});
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Only what 0 is acted on. The countdown runs 60000 ms in 1000 ms ticks, which is 60
			// ticks, on the getyzm button.
			if(msg.what == 0){
				//创建计数器
				timer = new TimeCount(JkrlxfsxgActivity.this, 60000, 1000,getyzm,"22");
				//调用start方法开始倒计时
				timer.start();
			}
			
		};
	};
	
}
