/*
 * Runs the SMS-verified signing step for an entrusted deduction agreement, taking the phone
 * number, message info and loan contract number from the launching intent. The send-code button
 * asks the gateway to text a code and starts a countdown on that button. The submit button checks
 * the input, then chains two requests: code verification first, and only on success the signing
 * request with the password. Every request reads the shared ybmsg field, so each caller must fill
 * it right before the call. A final success shows a dialog that leads on to DkywActivity.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.DataMasking;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.TimeCount;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 委托扣划签约：短信验证码验证
 */
public class WtkhqySecActivity extends BaseActivity {
    private static String TAG = "HkfsbgSecActivity";
    private Button btn_tj;
    private EditText et_gjjmm, et_ylsjh, et_yzm;
    private Button btn_fsyzm;
    /**
     * Body of whichever request runs next. Each click handler and the verification callback
     * replaces it with a fresh object just before its request, so no fields carry over between
     * steps.
     */
    private JSONObject ybmsg;
    /**
     * Both come from intent extras and are null if the caller left them out. sjhm is shown masked
     * and sent encrypted as telephone.
     */
    private String msginfo, sjhm;
    /**
     * Created only after a successful send, so it stays null until then; onDestroy checks for
     * that.
     */
    private TimeCount timer;
    protected MyDialog1 dialog;
    /**
     * Sent encrypted as jkhtbh in the final signing request only.
     */
    private String loancontrnum;


    @Override
    protected int getLayout() {
        return R.layout.activity_wtkhqysec;
    }


    @Override
    protected void findView() {
        btn_tj = (Button) findViewById(R.id.btn_tj);
        et_gjjmm = (EditText) findViewById(R.id.et_gjjmm);
        et_ylsjh = (EditText) findViewById(R.id.et_ylsjh);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        btn_fsyzm = (Button) findViewById(R.id.btn_fsyzm);
    }


    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("委托扣划签约");
        msginfo = getIntent().getStringExtra("msginfo");
        sjhm = getIntent().getStringExtra("sjhm");
        loancontrnum = getIntent().getStringExtra("loancontrnum");
        // The field shows a masked form of the number the code goes to, and disabling it keeps the
        // user from editing that number.
        et_ylsjh.setText(DataMasking.toDesensity(sjhm, 3, 4));
        et_ylsjh.setEnabled(false);
        //提交事件
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and the first failure shows a toast and stops. For
                // example, a trimmed password of "12345" passes the empty check but fails the
                // length-6 check, so no request is sent.
                if (et_gjjmm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(WtkhqySecActivity.this, "请输入公积金密码!");
                    return;
                } else if (et_gjjmm.getText().toString().trim().length() != 6) {
                    ToastUtils.showShort(WtkhqySecActivity.this, "密码不正确，请重新输入!");
                    return;
                } else if (et_yzm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(WtkhqySecActivity.this, "请输入短信验证码!");
                    return;
                }
                try {
                    ybmsg = new JSONObject();
                    // Only the account and the code are sent at this stage. Both are encrypted
                    // with the app-wide aes instance before they go into the JSON.
                    ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                    ybmsg.put("validcode", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The password is not read into the body yet; it stays in its field until
                // verification succeeds.
                getJyyzm();
            }
        });
        //发送验证码
        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ybmsg = new JSONObject();
                    ybmsg.put("msginfo", msginfo);
                    // transcode and singleflag are fixed values sent with every send-code request.
                    // The phone number is sent encrypted, unlike msginfo, which is passed as
                    // received.
                    ybmsg.put("transcode", "WTYZ14");
                    ybmsg.put("singleflag", "1");
                    ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                    ybmsg.put("telephone", BaseApp.getInstance().aes.encrypt(sjhm));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getYzm();
            }
        });
    }

    /**
     * 发送验证码
     */
    private void getYzm() {
        // The progress HUD is dismissed in both onSuccess and onError, so each finished request
        // closes it.
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        String url = "https://fund-gateway.example/miapp/app00035101.A3400/gateway";
        // Each of the three requests uses its own code with getGgParams: 7006 here, 5089 for
        // verification and 5888 for signing.
        RequestParams params = netapi.getGgParams("7006", url);
        // The whole ybmsg object travels as one JSON string in the ybmapMessage parameter.
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                // Errors are matched by the text of the exception. Only connection failures,
                // timeouts and 404s get a dialog here; any other error is left to the superclass
                // handling.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(WtkhqySecActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(WtkhqySecActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(WtkhqySecActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();
                JsonParser parser = new JsonParser();
                // The reply must be a JSON object with string recode and msg fields. The code
                // "000000" means success, "299998" opens the timeout dialog, and any other code
                // shows msg.
                JsonObject jsonObject = parser.parse(result).getAsJsonObject();
                String recode = jsonObject.get("recode").getAsString();
                String msg = jsonObject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    Log.i("TAG", "result==" + result);
                    // 60000 ms total with a 1000 ms tick gives 60 ticks on the send button. The
                    // new timer replaces the field, so onDestroy cancels only the latest one.
                    timer = new TimeCount(WtkhqySecActivity.this, 60000L, 1000L, btn_fsyzm, "1");
                    timer.start();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(WtkhqySecActivity.this, msg);
                } else {
                    showMsgDialog(WtkhqySecActivity.this, msg);
                }

                super.onSuccess(result);
            }
        });
    }


    /**
     * Verifies the SMS code with the account and code that the submit click placed in ybmsg. It
     * continues to the signing request only when recode is "000000"; otherwise the chain stops
     * with a dialog.
     */
    private void getJyyzm() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        String url = "https://fund-gateway.example/miapp/app00035101.A3401/gateway";
        RequestParams params = netapi.getGgParams("5089", url);
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(WtkhqySecActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(WtkhqySecActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(WtkhqySecActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(result).getAsJsonObject();
                String recode = jsonObject.get("recode").getAsString();
                String msg = jsonObject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    try {
                        // This rebuilds ybmsg for the signing request with the contract number,
                        // the certificate number from BaseApp and the password. The code is not
                        // resent, so getJy relies on this verification having just passed.
                        ybmsg = new JSONObject();
                        ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(loancontrnum));
                        ybmsg.put("zjhm", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCertinum()));
                        ybmsg.put("grmm", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getJy();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(WtkhqySecActivity.this, msg);
                } else {
                    showMsgDialog(WtkhqySecActivity.this, msg);
                }

                super.onSuccess(result);
            }
        });
    }

    /**
     * Final signing request, sent only from the verification callback with the ybmsg built there.
     */
    private void getJy() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        String url = "https://fund-gateway.example/miapp/app00035101.A2705/gateway";
        RequestParams params = netapi.getGgParams("5888", url);
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        // the body carries the password, so only the address is logged
        Log.i("TAG", "params===" + params.getUri());
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(WtkhqySecActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(WtkhqySecActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(WtkhqySecActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(result).getAsJsonObject();
                String recode = jsonObject.get("recode").getAsString();
                String msg = jsonObject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    // Only a "000000" reply reaches the success dialog. Other codes leave the user
                    // on this screen with a message.
                    showMsgDialog1();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(WtkhqySecActivity.this, msg);
                } else {
                    showMsgDialog(WtkhqySecActivity.this, msg);
                }

                super.onSuccess(result);
            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so its confirm button is the
     * only way out.
     */
    protected void showMsgDialog1() {
        dialog = new MyDialog1(this);
        dialog.setTitle("提示");
        dialog.setMessage("委托扣划签约办理成功");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                // The activity is not finished here, so this screen stays on the back stack behind
                // DkywActivity.
                startActivity(new Intent(WtkhqySecActivity.this, DkywActivity.class));
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The countdown holds the send button; it stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
