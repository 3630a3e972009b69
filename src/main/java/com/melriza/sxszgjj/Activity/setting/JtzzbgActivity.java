/*
 * Lets the user replace the home address on the account returned by getSurplusAccount, using a
 * chain of three gateway requests. initParams fills the screen from the "list" extra and wires two
 * buttons: one requests an SMS code, the other validates the form and asks the server to check
 * that code. Only when the check replies "000000" is the final request built, carrying the
 * encrypted phone, password and new address. A "000000" reply to that request opens a confirmation
 * dialog that cannot be cancelled. All three requests send the shared ybmsg field, and each step
 * rebuilds it just before its call.
 */
package com.melriza.sxszgjj.Activity.setting;

import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Activity.ywbl.GjywActivity;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.DataMasking;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.TimeCount;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.EditTextLayout;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class JtzzbgActivity extends BaseActivity {
    private static String TAG = "SjhmbgActivity";

    private Button btn_next, btn_fsyzm;
    private EditText et_gjjmm, et_xjtzz;
    /**
     * sjhm keeps the raw phone number, which is used in the code request and the final submission,
     * while the screen shows only the DataMasking result. jtzz is the current address and is only
     * displayed. Both stay null when the list has no matching entry.
     */
    private String sjhm, msginfo, jtzz;
    private TextView et_newsjh, tv_yjtzz;
    /**
     * Request body shared by getYzm, getJyyzm and getJy. Whichever step last rebuilt it decides
     * what the next request sends.
     */
    private JSONObject ybmsg;
    /**
     * A new instance is created and started on each successful code request.
     */
    private TimeCount timer;
    protected MyDialog1 dialog1;
    private EditTextLayout dxyzm;
    /**
     * Name/info pairs passed in by the launching screen. Only the entries named "sjhm" and "jtzz"
     * are read.
     */
    private List<CommonBean> list;

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(false);
        setTitle("家庭住址变更");
        // This relies on findView having already bound et_newsjh and tv_yjtzz. Names must match
        // exactly, and if a name repeats, the later entry wins because each match overwrites the
        // field.
        list = (List<CommonBean>) getIntent().getSerializableExtra("list");
        msginfo = getIntent().getStringExtra("msginfo");
        for (int i = 0; i < list.size(); i++) {
            if ("sjhm".equals(list.get(i).getName())) {
                sjhm = list.get(i).getInfo();
                et_newsjh.setText(DataMasking.toDesensity(sjhm, 3, 4));
            } else if ("jtzz".equals(list.get(i).getName())) {
                jtzz = list.get(i).getInfo();
                tv_yjtzz.setText(jtzz);
            }
        }
        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The code request carries msginfo from the intent, fixed transcode and
                    // singleflag values, and the account and phone encrypted with the app's aes
                    // instance. A JSONException is only printed, so getYzm still runs with
                    // whatever was put before it.
                    ybmsg = new JSONObject();
                    ybmsg.put("msginfo", msginfo);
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
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, so only one toast
                // appears. The trimmed password must be exactly six characters: "12345" or
                // "1234567" shows the incorrect-password toast and sends no request.
                if (et_xjtzz.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(JtzzbgActivity.this, "请输入新家庭住址!");
                } else if (et_gjjmm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(JtzzbgActivity.this, "请输入公积金密码!");
                } else if (et_gjjmm.getText().toString().trim().length() != 6) {
                    ToastUtils.showShort(JtzzbgActivity.this, "密码不正确，请重新输入!");
                } else if (dxyzm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(JtzzbgActivity.this, "请输入短信验证码!");
                } else {
                    try {
                        // Only the account and the code go to validation. The password and new
                        // address are read later, in getJyyzm's success branch, so any edits made
                        // while the check is in flight are what get submitted.
                        ybmsg = new JSONObject();
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                        ybmsg.put("validcode", BaseApp.getInstance().aes.encrypt(dxyzm.getText().toString().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getJyyzm();
                }
            }
        });
    }

    @Override
    protected void findView() {
        dxyzm = (EditTextLayout) findViewById(R.id.dxyzm);
        tv_yjtzz = (TextView) findViewById(R.id.tv_yjtzz);
        et_gjjmm = (EditText) findViewById(R.id.et_gjjmm);
        et_xjtzz = (EditText) findViewById(R.id.et_xjtzz);
        et_newsjh = (TextView) findViewById(R.id.et_newsjh);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_fsyzm = (Button) findViewById(R.id.btn_fsyzm);
        // The code field uses a phone-style keypad and accepts at most 8 characters.
        dxyzm.setInputType(InputType.TYPE_CLASS_PHONE);
        dxyzm.setMaxLength(8);
    }

    /**
     * 请求验证码
     */
    private void getYzm() {
        // The progress overlay is given 6 * 1000 = 6000 ms and is dismissed in both onError and
        // onSuccess.
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6 * 1000, null);
        // netapi.getGgParams builds the base request from the code and gateway address. ybmsg is
        // then attached as the form field ybmapMessage.
        RequestParams params = netapi.getGgParams("7006", "https://fund.example/miapp/app00035101.A3400/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                // The error kind is found by searching the exception's text. Connection failures,
                // timeouts and anything containing "404" each get their own dialog; any other
                // error only reaches super.onError.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(JtzzbgActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(JtzzbgActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(JtzzbgActivity.this, "errorCode: 404, msg: Not Found!");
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
                // The reply must be a JSON object with string "recode" and "msg". "000000" is the
                // only value that starts the resend timer, "299998" goes to showTimeoutDialog, and
                // any other value shows the server's msg.
                JsonObject obj = parser.parse(result).getAsJsonObject();
                String recode = obj.get("recode").getAsString();
                String msg = obj.get("msg").getAsString();
                if (recode.equals("000000")) {
                    Log.i("TAG", "result==" + result);
                    // The timer is tied to btn_fsyzm with 60000 ms total and 1000 ms steps.
                    timer = new TimeCount(JtzzbgActivity.this, 60000, 1000, btn_fsyzm, "1");
                    timer.start();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(JtzzbgActivity.this, msg);
                } else {
                    showMsgDialog(JtzzbgActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * 校验验证码
     */
    private void getJyyzm() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6 * 1000, null);
        // Same request pattern as getYzm, but ybmsg here holds only the account and the entered
        // code.
        RequestParams params = netapi.getGgParams("5089", "https://fund.example/miapp/app00035101.A3401/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(JtzzbgActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(JtzzbgActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(JtzzbgActivity.this, "errorCode: 404, msg: Not Found!");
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
                JsonObject obj = parser.parse(result).getAsJsonObject();
                String recode = obj.get("recode").getAsString();
                String msg = obj.get("msg").getAsString();
                // A successful check is the only path to getJy. ybmsg is rebuilt from sjhm and the
                // current password and address fields, all encrypted. Any other reply leaves the
                // user on the form, and the code can be entered again.
                if (recode.equals("000000")) {
                    try {
                        ybmsg = new JSONObject();
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                        ybmsg.put("sjhm", BaseApp.getInstance().aes.encrypt(sjhm));
                        ybmsg.put("grmm", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
                        ybmsg.put("jtzz", BaseApp.getInstance().aes.encrypt(et_xjtzz.getText().toString().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getJy();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(JtzzbgActivity.this, msg);
                } else {
                    showMsgDialog(JtzzbgActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * 提交家庭住址变更
     */
    private void getJy() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6 * 1000, null);
        // Final submission, which sends the body built in getJyyzm's success branch.
        RequestParams params = netapi.getGgParams("5857", "https://fund.example/miapp/app00035101.A2007/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(JtzzbgActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(JtzzbgActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(JtzzbgActivity.this, "errorCode: 404, msg: Not Found!");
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
                JsonObject obj = parser.parse(result).getAsJsonObject();
                String recode = obj.get("recode").getAsString();
                String msg = obj.get("msg").getAsString();
                // Only "000000" counts as a completed change and opens the confirmation dialog.
                if (recode.equals("000000")) {
                    showBlcgDialog();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(JtzzbgActivity.this, msg);
                } else {
                    showMsgDialog(JtzzbgActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * The dialog ignores back and outside touches, so the confirm button is the only way out. It
     * closes the dialog and starts GjywActivity.
     */
    protected void showBlcgDialog() {
        dialog1 = new MyDialog1(JtzzbgActivity.this);
        dialog1.setTitle("提示");
        dialog1.setMessage("家庭住址变更成功");
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setCancelable(false);
        dialog1.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog1.dismiss();
                Intent intent = new Intent(JtzzbgActivity.this, GjywActivity.class);
                startActivity(intent);
            }
        });
        dialog1.show();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_jtzzbg;
    }
}
