/*
 * Runs the final step of a withdrawal for people leaving work to return home: it asks for an SMS
 * code, checks it, and then submits the withdrawal. Each step is a GET request whose body is the
 * shared ybmsg object. That object is rebuilt just before each call. The order is fixed: getYzm is
 * triggered by the send-code button; getJyyzm is triggered by the submit button after local
 * checks. getJy runs only from getJyyzm's success branch, and success ends in a dialog that opens
 * TqywActivity.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
 * 离职返乡提取
 */
public class LzfxtqFinalActivity extends BaseActivity {
    private static String TAG = "ZftqFinalActivity";
    private Button btn_tj, btn_fsyzm;
    private EditText et_gjjmm;
    private EditText et_ylsjh;
    private EditText et_yzm;
    private TimeCount timer;
    /**
     * Shared request body; each click handler or callback replaces it before the request that
     * reads it, so a request only ever carries the fields set in its own step.
     */
    private JSONObject ybmsg;
    /**
     * These three hold the intent extras read in initParams; sjhm and drawamt are reused in later
     * requests.
     */
    private String msginfo;
    private String sjhm;
    private String drawamt;
    @Override
    protected void findView() {
        btn_tj = (Button) findViewById(R.id.btn_tj);
        et_gjjmm = (EditText) findViewById(R.id.et_gjjmm);
        et_ylsjh = (EditText) findViewById(R.id.et_ylsjh);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        btn_fsyzm = findViewById(R.id.btn_fsyzm);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_zftq_final;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("离职返乡");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // If the launching activity omits an extra, the field stays null and that null is what
        // later goes into the masking call, the encryption calls and the withdrawal body.
        msginfo = getIntent().getStringExtra("msginfo");
        sjhm = getIntent().getStringExtra("sjhm");
        drawamt = getIntent().getStringExtra("drawamt");
        // The box shows sjhm after passing it through DataMasking with arguments 3 and 4, and is
        // disabled so it can't be edited. Requests send the sjhm extra itself, not the box's text.
        et_ylsjh.setText(DataMasking.toDesensity(sjhm, 3, 4));
        et_ylsjh.setEnabled(false);
        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Builds the code-request body: msginfo passed through from the previous
                    // screen, the transaction code, the single flag, and the account and phone
                    // number, both encrypted. A JSONException is only printed, and getYzm still
                    // runs with whatever was put so far.
                    ybmsg = new JSONObject();
                    ybmsg.put("msginfo", msginfo);
                    ybmsg.put("transcode", "WTYZ14");
                    ybmsg.put("singleflag", "1");
                    ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));//个人账号
                    ybmsg.put("telephone", BaseApp.getInstance().aes.encrypt(sjhm));//联系电话

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getYzm();
            }
        });
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. For example, a trimmed
                // password "12345" has length 5, so the second toast shows and the SMS code is
                // never looked at. Surrounding spaces are trimmed, so " 123456 " passes.
                if (et_gjjmm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(LzfxtqFinalActivity.this, "请输入公积金密码!");
                } else if (et_gjjmm.getText().toString().trim().length() != 6) {
                    ToastUtils.showShort(LzfxtqFinalActivity.this, "密码不正确，请重新输入!");
                } else if (et_yzm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(LzfxtqFinalActivity.this, "请输入短信验证码!");
                } else {
                    try {
                        // A fresh object replaces the code-request body, so only the encrypted
                        // account and the encrypted SMS code are sent for verification.
                        ybmsg = new JSONObject();
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));//个人账号
                        ybmsg.put("validcode", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));//短信验证码
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getJyyzm();
                }
            }
        });
    }

    private void getYzm() {
        // The same mprogressHUD field is reassigned by every request, and each callback dismisses
        // it on success or error.
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000, null);
        RequestParams params = netapi.getGgParams("7006", "https://fund.example/miapp/app00035101.A3400/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        // Parameters are built by netapi.getGgParams from an id and a gateway URL; ybmsg is
        // serialized into the single ybmapMessage parameter.
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                mprogressHUD.dismiss();
                // Exception text is matched against connect failures, timeouts and 404. Other
                // errors show no dialog here and are only passed to the base callback.
                if (throwable.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(LzfxtqFinalActivity.this, "请检查网络设置!");
                } else if (throwable.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(LzfxtqFinalActivity.this, "请求服务器超时!");
                } else if (throwable.toString().contains("404")) {
                    showMsgDialog(LzfxtqFinalActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();
                JsonParser parser = new JsonParser();
                // The response must be a JSON object with string fields recode and msg. "000000"
                // is taken as success, "299998" goes to the timeout dialog, and any other code
                // shows msg as given.
                JsonObject object = parser.parse(result).getAsJsonObject();
                String code = object.get("recode").getAsString();
                String msg = object.get("msg").getAsString();
                if (code.equals("000000")) {
                    Log.i("TAG", "result==" + result);
                    // The countdown object gets btn_fsyzm, a total of 60000 and a step of 1000; it
                    // is created only when the code request succeeds.
                    timer = new TimeCount(LzfxtqFinalActivity.this, 60000, 1000, btn_fsyzm, "1");
                    timer.start();
                } else if (code.equals("299998")) {
                    showTimeoutDialog(LzfxtqFinalActivity.this, msg);
                } else {
                    showMsgDialog(LzfxtqFinalActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    private void getJyyzm() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000, null);
        RequestParams params = netapi.getGgParams("5089", "https://fund.example/miapp/app00035101.A3401/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (throwable.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(LzfxtqFinalActivity.this, "请检查网络设置!");
                } else if (throwable.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(LzfxtqFinalActivity.this, "请求服务器超时!");
                } else if (throwable.toString().contains("404")) {
                    showMsgDialog(LzfxtqFinalActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(result).getAsJsonObject();
                String code = object.get("recode").getAsString();
                String msg = object.get("msg").getAsString();
                // The withdrawal body is built only after the SMS code is accepted. The password
                // is read from the field now, when the response arrives, not when the button was
                // tapped.
                if (code.equals("000000")){
                    try {
                        ybmsg = new JSONObject();
                        // The withdrawal reason is sent as the literal "85". The amount is the
                        // drawamt extra, unchanged and unencrypted inside ybmsg.
                        ybmsg.put("tqyy", "85"); //提取原因
                        ybmsg.put("drawamt", drawamt);  //提取金额
                        ybmsg.put("grmm", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));  //公积金密码
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount())); //个人账号
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Submission is chained here, so it never runs without a successful
                    // verification response.
                    getJy();
                }else if (code.equals("299998")){
                    showTimeoutDialog(LzfxtqFinalActivity.this,msg);
                }else {
                    showMsgDialog(LzfxtqFinalActivity.this,msg);
                }
                super.onSuccess(result);
            }
        });
    }

    private void getJy() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000, null);
        RequestParams params = netapi.getGgParams("5860", "https://fund.example/miapp/app00035101.A2015/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        // Besides the body, the amount is sent again as an encrypted money parameter.
        params.addBodyParameter("money", BaseApp.getInstance().aes.encrypt(drawamt));
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (throwable.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(LzfxtqFinalActivity.this, "请检查网络设置!");
                } else if (throwable.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(LzfxtqFinalActivity.this, "请求服务器超时!");
                } else if (throwable.toString().contains("404")) {
                    showMsgDialog(LzfxtqFinalActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("离职返乡提交", "result==" + result);
                mprogressHUD.dismiss();
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(result).getAsJsonObject();
                String code = object.get("recode").getAsString();
                String msg = object.get("msg").getAsString();
                if (code.equals("000000")) {
                    // Only a success code reaches the completion dialog; every other outcome
                    // leaves the user on this screen.
                    showMsgDialog1();
                } else if (code.equals("299998")) {
                    showTimeoutDialog(LzfxtqFinalActivity.this, msg);
                } else {
                    showMsgDialog(LzfxtqFinalActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Kept as a field so the confirm listener can dismiss the same instance it belongs to.
     */
    protected MyDialog1 dialog;

    protected void showMsgDialog1() {
        dialog = new MyDialog1(this);
        dialog.setTitle("提示");
        dialog.setMessage("离职返乡提取业务办理成功!");
        // Both cancel paths are turned off, so the confirm button is the only way out of the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                // Opens TqywActivity after closing the dialog; this activity is not finished here,
                // so it stays on the back stack.
                startActivity(new Intent(LzfxtqFinalActivity.this, TqywActivity.class));
            }
        });
        dialog.show();
    }
}
