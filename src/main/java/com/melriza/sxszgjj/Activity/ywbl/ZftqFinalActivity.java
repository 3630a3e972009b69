/*
 * Runs the last step of a rental withdrawal: the user asks for an SMS code, enters the fund
 * password and code, and the screen chains three gateway requests. Extras msginfo, sjhm and
 * drawamt come in with the Intent. The shared field ybmsg is rebuilt before each request and
 * serialized into its ybmapMessage body parameter. Submitting calls getJyyzm to check the code.
 * Only a "000000" recode there builds the withdrawal message and calls getJy, whose success shows
 * a dialog that opens TqywActivity.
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

public class ZftqFinalActivity extends BaseActivity {

    private static String TAG = "ZftqFinalActivity";
    private Button btn_tj;
    private EditText et_gjjmm;
    private EditText et_ylsjh;
    private EditText et_yzm;
    private Button btn_fsyzm;
    /**
     * Request payload reused by all three calls. Each click handler or success branch replaces it
     * just before the next request reads it, so a request always sends the last message built.
     */
    private JSONObject ybmsg;
    /**
     * Intent extras from the previous screen, read once in initParams. sjhm is the phone number
     * sent in clear to encrypt(), and drawamt is the amount sent to getJy twice.
     */
    private String msginfo;
    private String sjhm;
    private String drawamt;
    /**
     * Created only after the code request returns "000000". It is never created if the user
     * submits without asking for a code.
     */
    private TimeCount timer;
    protected MyDialog1 dialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_zftq_final;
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
        setTitle("租房提取");
        // Resize mode lets the layout shrink when the keyboard opens, so the lower fields and
        // button stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        msginfo = getIntent().getStringExtra("msginfo");
        sjhm = getIntent().getStringExtra("sjhm");
        drawamt = getIntent().getStringExtra("drawamt");

        // The field shows only a masked form of sjhm and is disabled. The code request sends sjhm
        // itself, not this field's text.
        et_ylsjh.setText(DataMasking.toDesensity(sjhm, 3, 4));
        et_ylsjh.setEnabled(false);
        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new object per click, so a later tap never carries keys from an earlier
                    // submit message. If put throws, the handler still calls getYzm with whatever
                    // keys were added.
                    ybmsg = new JSONObject();
                    ybmsg.put("msginfo", msginfo);
                    ybmsg.put("transcode", "WTYZ14");
                    ybmsg.put("singleflag", "1");
                    ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));//String	个人账号
                    ybmsg.put("telephone", BaseApp.getInstance().aes.encrypt(sjhm));//String	手机号
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even if building ybmsg failed, because the catch only prints the stack
                // trace.
                getYzm();
            }
        });
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three checks run in order and stop at the first failure. The password is
                // trimmed first, so " 123456 " passes while "12345" gets the wrong-password toast.
                if (et_gjjmm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(ZftqFinalActivity.this, "请输入公积金密码!");
                    return;
                }
                if (et_gjjmm.getText().toString().trim().length() != 6) {
                    ToastUtils.showShort(ZftqFinalActivity.this, "密码不正确，请重新输入!");
                    return;
                }
                if (et_yzm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(ZftqFinalActivity.this, "请输入短信验证码!");
                    return;
                }
                try {
                    // The check message carries only the encrypted account and code. The password
                    // is held back until the code passes, then sent in getJy's message.
                    ybmsg = new JSONObject();
                    ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));//String	 个人账号
                    ybmsg.put("validcode", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));//String	 验证码
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Submit does not require getYzm to have run first. It only needs a non-empty code
                // field.
                getJyyzm();
            }
        });
    }

    private void getYzm() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        // Fetches shared params for this request id and gateway address, then adds the JSON
        // message as one body field. The same pattern repeats in getJyyzm and getJy with other
        // ids.
        RequestParams params = netapi.getGgParams("7006", "https://gateway.example/miapp/app00035101.A3400/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                // Only these three error texts show a dialog. Any other failure just hides the
                // progress indicator before the superclass handles it.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(ZftqFinalActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(ZftqFinalActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(ZftqFinalActivity.this, "errorCode: 404, msg: Not Found!");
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
                // The reply must be a JSON object with string fields recode and msg. "000000"
                // counts as success, "299998" goes to the timeout dialog, and any other code shows
                // msg.
                JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                String recode = json.get("recode").getAsString();
                String msg = json.get("msg").getAsString();
                if (recode.equals("000000")) {
                    Log.i("TAG", "result==" + result);
                    // Gets a 60000 ms length, a 1000 ms step and the send button, started only
                    // when the code was actually accepted for sending.
                    timer = new TimeCount(ZftqFinalActivity.this, 60000L, 1000L, btn_fsyzm, "1");
                    timer.start();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(ZftqFinalActivity.this, msg);
                } else {
                    showMsgDialog(ZftqFinalActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Checks the SMS code against the gateway. Success moves straight on to the withdrawal without
     * another click.
     */
    private void getJyyzm() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("5089", "https://gateway.example/miapp/app00035101.A3401/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        x.http().get(params, new NetCommonCallBack<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(ZftqFinalActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(ZftqFinalActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(ZftqFinalActivity.this, "errorCode: 404, msg: Not Found!");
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
                JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                String recode = json.get("recode").getAsString();
                String msg = json.get("msg").getAsString();
                if (recode.equals("000000")) {
                    try {
                        // Replaces the check message with the withdrawal message. It reads the
                        // password field at reply time, so an edit made while waiting is what gets
                        // sent.
                        ybmsg = new JSONObject();
                        ybmsg.put("tqyy", "73");
                        ybmsg.put("drawamt", drawamt);//String	金额
                        ybmsg.put("grmm", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));//公积金密码
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));//个人账号
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs only after ybmsg holds the withdrawal fields, because getJy serializes
                    // ybmsg as soon as it is called.
                    getJy();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(ZftqFinalActivity.this, msg);
                } else {
                    showMsgDialog(ZftqFinalActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Sends the withdrawal itself, the last request in the chain.
     */
    private void getJy() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("5860", "https://gateway.example/miapp/app00035101.A2015/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        // Unlike the other requests, this one also sends the amount encrypted as a separate money
        // field, besides the plain drawamt inside ybmsg.
        params.addBodyParameter("money", BaseApp.getInstance().aes.encrypt(drawamt));
        x.http().get(params, new NetCommonCallBack<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(ZftqFinalActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(ZftqFinalActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(ZftqFinalActivity.this, "errorCode: 404, msg: Not Found!");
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
                JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                String recode = json.get("recode").getAsString();
                String msg = json.get("msg").getAsString();
                if (recode.equals("000000")) {
                    // The only path to the success dialog is a "000000" reply to all three
                    // requests in turn.
                    showMsgDialog1();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(ZftqFinalActivity.this, msg);
                } else {
                    showMsgDialog(ZftqFinalActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * 显示提示框1
     */
    protected void showMsgDialog1() {
        // Stored in a field so the yes-listener can dismiss the same instance it was attached to.
        dialog = new MyDialog1(this);
        dialog.setTitle("提示");
        dialog.setMessage("租房提取业务办理成功!");
        // Both settings block closing the dialog by touching outside or pressing back. The user
        // must press the button, which always leads to TqywActivity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                // Starts TqywActivity without finishing this screen or setting flags, so this
                // activity stays on the back stack.
                startActivity(new Intent(ZftqFinalActivity.this, TqywActivity.class));
            }
        });
        dialog.show();
    }

}
