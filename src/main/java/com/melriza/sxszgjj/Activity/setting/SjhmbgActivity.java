/*
 * Changes the phone number bound to the signed-in account through three chained server requests:
 * send an SMS code to the new number, verify that code, then submit the change with the account
 * password and the address carried from the previous screen. The starting intent supplies a
 * CommonBean list and a msginfo string. The field ybmsg is the request body shared between steps:
 * each click handler or success callback rebuilds it right before calling the next request method,
 * which sends whatever ybmsg holds at that moment. Every response is parsed with Gson and branched
 * on its recode, and success at the last step ends in a confirmation dialog.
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

/**
 * @des 手机号码变更
 */

public class SjhmbgActivity extends BaseActivity {
    private static String TAG = SjhmbgActivity.class.getSimpleName();

    private EditTextLayout dxyzm;
    private TextView tv_oldsjh;
    private EditText et_newsjh, et_gjjmm;
    private Button btn_next, btn_fsyzm;

    /**
     * Recreated on every successful code send; counts down 60000 ms in 1000 ms ticks on the
     * send-code button.
     */
    private TimeCount timer;
    /**
     * Profile entries passed in by the caller; only the entries named "sjhm" and "jtzz" are read.
     */
    private List<CommonBean> list;
    /**
     * msginfo is forwarded only in the send-code request; jtzz is held until the final change
     * request needs it.
     */
    private String msginfo, jtzz;
    /**
     * Overwritten before each request, so the methods that send it must be called only after the
     * matching body has been built.
     */
    private JSONObject ybmsg;
    protected MyDialog1 dialog1;


    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(false);
        setTitle(R.string.grsjhmbg);

        // Requires the intent to carry a "list" extra; if it is absent, list is null and the loop
        // below throws.
        list = (List<CommonBean>) getIntent().getSerializableExtra("list");
        msginfo = getIntent().getStringExtra("msginfo");
        // If a name occurs more than once the last entry wins; if no "jtzz" entry exists, jtzz
        // stays null for the final request.
        for (int i = 0; i < list.size(); i++) {
            if ("sjhm".equals(list.get(i).getName())) {
                tv_oldsjh.setText(list.get(i).getInfo());
            } else if ("jtzz".equals(list.get(i).getName())) {
                jtzz = list.get(i).getInfo();
            }
        }

        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks only the trimmed length, not the characters: "1380013800" (10 chars) is
                // rejected, while any 11-character text passes.
                if (et_newsjh.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(SjhmbgActivity.this, "请输入新手机号码!");
                } else if (et_newsjh.getText().toString().trim().length() != 11) {
                    ToastUtils.showShort(SjhmbgActivity.this, "请输入正确的手机号码!");
                } else {//新手机号码前去短信验证码交易
                    try {
                        // If a put throws, the exception is only printed and getYzm still runs
                        // with whatever fields were added.
                        ybmsg = new JSONObject();
                        ybmsg.put("msginfo", msginfo);
                        ybmsg.put("transcode", "WTYZ14");
                        ybmsg.put("singleflag", "1");
                        // Account and new number are AES-encrypted with the app-wide cipher before
                        // being placed in the body.
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                        ybmsg.put("telephone", BaseApp.getInstance().aes.encrypt(et_newsjh.getText().toString().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getYzm();
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, password, then new number, then SMS code; the first failure
                // shows a toast and nothing is sent.
                if (et_gjjmm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(SjhmbgActivity.this, "请输入公积金密码!");
                } else if (et_gjjmm.getText().toString().trim().length() != 6) {
                    ToastUtils.showShort(SjhmbgActivity.this, "密码不正确，请重新输入!");
                } else if (et_newsjh.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(SjhmbgActivity.this, "请输入新手机号码!");
                } else if (et_newsjh.getText().toString().trim().length() != 11) {
                    ToastUtils.showShort(SjhmbgActivity.this, "请输入正确的手机号码!");
                } else if (dxyzm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(SjhmbgActivity.this, "请输入短信验证码!");
                } else {
                    try {
                        // The verify body carries account, code and number but no msginfo.
                        ybmsg = new JSONObject();
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                        ybmsg.put("validcode", BaseApp.getInstance().aes.encrypt(dxyzm.getText().toString().trim()));
                        ybmsg.put("telephone", BaseApp.getInstance().aes.encrypt(et_newsjh.getText().toString().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The password is not sent here; it is read again from et_gjjmm only after the
                    // code is verified.
                    getJyyzm();
                }
            }
        });

    }

    @Override
    protected void findView() {
        dxyzm = (EditTextLayout) findViewById(R.id.dxyzm);
        tv_oldsjh = (TextView) findViewById(R.id.tv_oldsjh);
        et_gjjmm = (EditText) findViewById(R.id.et_gjjmm);
        et_newsjh = (EditText) findViewById(R.id.et_newsjh);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_fsyzm = (Button) findViewById(R.id.btn_fsyzm);

        // Phone keypad for the SMS code, capped at 8 characters.
        dxyzm.setInputType(InputType.TYPE_CLASS_PHONE);
        dxyzm.setMaxLength(8);
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_sjhmbg;
    }


    private void getYzm() {

        // Each request shows the progress HUD, and both onSuccess and onError dismiss it before
        // branching.
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);

        // The body travels as a single "ybmapMessage" parameter holding the JSON text of ybmsg.
        RequestParams params = netapi.getGgParams("7006", "https://gateway.example/miapp/app00035101.A3400/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);

        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();

                // Assumes a JSON object with string fields "recode" and "msg"; if either field is
                // missing, get returns null and getAsString throws.
                JsonObject json = new JsonParser().parse(result).getAsJsonObject();

                String recode, msg;
                recode = json.get("recode").getAsString();
                msg = json.get("msg").getAsString();

                // "000000" is the only success code; "299998" opens the timeout dialog and any
                // other code shows the server's msg.
                if (recode.equals("000000")) {
                    Log.i("TAG", "result==" + result);
                    // Only a successful send starts the countdown, so a failed request leaves the
                    // button as it was.
                    timer = new TimeCount(SjhmbgActivity.this, 60 * 1000, 1 * 1000, btn_fsyzm, "1");
                    timer.start();
                } else if (recode.equals("299998")) {//登录超时
                    showTimeoutDialog(SjhmbgActivity.this, msg);
                } else {
                    showMsgDialog(SjhmbgActivity.this, msg);
                }
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                // The error kind is found by searching the exception text; an error matching none
                // of the three cases shows no dialog here.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(SjhmbgActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(SjhmbgActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(SjhmbgActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }


    /**
     * Verifies the SMS code; on success it builds the change body and chains straight into getJy.
     */
    private void getJyyzm() {

        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);

        RequestParams params = netapi.getGgParams("5089", "https://gateway.example/miapp/app00035101.A3401/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);

        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();

                JsonObject json = new JsonParser().parse(result).getAsJsonObject();

                String recode, msg;
                recode = json.get("recode").getAsString();
                msg = json.get("msg").getAsString();

                if (recode.equals("000000")) {
                    try {
                        // The new number and password are read from the fields at response time,
                        // so edits made while the request was pending are what get submitted.
                        ybmsg = new JSONObject();
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                        ybmsg.put("sjhm", BaseApp.getInstance().aes.encrypt(et_newsjh.getText().toString().trim()));
                        ybmsg.put("grmm", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
                        // jtzz comes from the intent list in initParams, not from any input on
                        // this screen.
                        ybmsg.put("jtzz", BaseApp.getInstance().aes.encrypt(jtzz));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    getJy();
                } else if (recode.equals("299998")) {//登录超时
                    showTimeoutDialog(SjhmbgActivity.this, msg);
                } else {
                    showMsgDialog(SjhmbgActivity.this, msg);
                }
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(SjhmbgActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(SjhmbgActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(SjhmbgActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }


    /**
     * Submits the change itself using the body built in getJyyzm's success branch.
     */
    private void getJy() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);

        RequestParams params = netapi.getGgParams("5857", "https://gateway.example/miapp/app00035101.A2007/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());

        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();

                JsonObject json = new JsonParser().parse(result).getAsJsonObject();

                String recode, msg;
                recode = json.get("recode").getAsString();
                msg = json.get("msg").getAsString();

                if (recode.equals("000000")) {
                    // The confirmation dialog appears only on this final success.
                    showBlcgDialog();
                } else if (recode.equals("299998")) {//登录超时
                    showTimeoutDialog(SjhmbgActivity.this, msg);
                } else {
                    showMsgDialog(SjhmbgActivity.this, msg);
                }
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();

                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(SjhmbgActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(SjhmbgActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    showMsgDialog(SjhmbgActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Not cancelable by back or outside touch, so the Yes button is the only way out; it saves the
     * new number in BaseApp before opening GjywActivity.
     */
    protected void showBlcgDialog() {
        dialog1 = new MyDialog1(this);
        dialog1.setTitle("提示");
        dialog1.setMessage("手机号码变更成功");
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setCancelable(false);
        dialog1.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog1.dismiss();
                // Stores the value currently in the field, which is the number that was submitted
                // unless it was edited after submitting.
                BaseApp.getInstance().setPhone(et_newsjh.getText().toString().trim());
                startActivity(new Intent(SjhmbgActivity.this, GjywActivity.class));
            }
        });
        dialog1.show();
    }
}
