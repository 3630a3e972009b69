/*
 * Takes the user through three requests in a fixed order: send the SMS code, check the code, then
 * submit the new account. Every request goes through request, which sends the current ybmsg. The
 * step value decides what a success leads to: a SEND success starts the countdown, a CHECK success
 * builds and sends the SUBMIT, and a SUBMIT success shows the final dialog. ybmsg is rebuilt
 * before each request, so each step sends only its own fields.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Activity.ywbl.DkywActivity;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.DataMasking;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.TimeCount;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Second step of the repayment-account change, like HkfsbgSecActivity: shows the current account
 * ("list" from HkzhbgActivity), sends the SMS code to the reserved phone (A3400, code 7006), checks
 * it (A3401, code 5089) and submits the new account (A2702, code 5893). On success it opens
 * DkywActivity.
 */
public class HkzhbgSecActivity extends BaseActivity {
    /**
     * These values are passed through request to onSuccess and pick the follow-up for each step.
     * No step comes after SUBMIT.
     */
    private static final int SEND = 1, CHECK = 2, SUBMIT = 3;
    private ListView lv_1;
    private EditText et_xhkzh, et_gjjmm, et_ylsjh, et_yzm;
    private Button btn_tj, btn_fsyzm;
    /**
     * All three come from HkzhbgActivity's extras. sjhm is both shown masked and sent encrypted as
     * the phone number for the code.
     */
    private String msginfo, sjhm, loancontrnum;
    private JSONObject ybmsg;
    protected MyDialog1 dialog;
    private TimeCount timer;

    @Override
    protected int getLayout() {
        return R.layout.activity_hkzhbgsec;
    }

    @Override
    protected void findView() {
        lv_1 = (ListView) findViewById(R.id.lv_1);
        et_xhkzh = (EditText) findViewById(R.id.et_xhkzh);
        et_gjjmm = (EditText) findViewById(R.id.et_gjjmm);
        et_ylsjh = (EditText) findViewById(R.id.et_ylsjh);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        btn_tj = (Button) findViewById(R.id.btn_tj);
        btn_fsyzm = (Button) findViewById(R.id.btn_fsyzm);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("还款账户变更");
        Intent intent = getIntent();
        List<CommonBean> list = (List<CommonBean>) intent.getSerializableExtra("list");
        msginfo = intent.getStringExtra("msginfo");
        sjhm = intent.getStringExtra("sjhm");
        loancontrnum = intent.getStringExtra("loancontrnum");
        // HkzhbgActivity's button works before its reply is in, so the list may be missing.
        if (list != null) {
            lv_1.setAdapter(new TitleInfoAdapter(this, list));
            Utils.setListViewHeightBasedOnChildren(lv_1);
        }
        et_ylsjh.setText(DataMasking.toDesensity(sjhm, 3, 4));
        // The field is display only: the SMS request reads sjhm, not this text, so disabling it
        // stops edits that would have no effect.
        et_ylsjh.setEnabled(false);

        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ybmsg = new JSONObject();
                    ybmsg.put("msginfo", msginfo);
                    ybmsg.put("transcode", "WTYZ14");
                    ybmsg.put("singleflag", "1");
                    // The fund account and the phone number are encrypted with BaseApp's aes
                    // before they are put into ybmsg.
                    ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                    ybmsg.put("telephone", BaseApp.getInstance().aes.encrypt(sjhm));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request("7006", "https://api.housing-fund.example/miapp/app00035101.A3400/gateway", SEND);
            }
        });
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first failure. The password must be exactly six
                // characters after trimming, so "12345" and "1234567" are both rejected.
                if (et_xhkzh.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(HkzhbgSecActivity.this, "请输入新还款账号");
                    return;
                }
                if (et_gjjmm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(HkzhbgSecActivity.this, "请输入公积金密码!");
                    return;
                }
                if (et_gjjmm.getText().toString().trim().length() != 6) {
                    ToastUtils.showShort(HkzhbgSecActivity.this, "密码不正确，请重新输入!");
                    return;
                }
                if (et_yzm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(HkzhbgSecActivity.this, "请输入短信验证码!");
                    return;
                }
                try {
                    ybmsg = new JSONObject();
                    ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                    // Only the account and the code are sent for the check. The new account and
                    // the password stay in their fields until the check succeeds.
                    ybmsg.put("validcode", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request("5089", "https://api.housing-fund.example/miapp/app00035101.A3401/gateway", CHECK);
            }
        });
    }

    /** Sends ybmsg; step says what a success leads to: the countdown, the submit, or the dialog. */
    private void request(String buzType, String url, final int step) {
        // Each step shows its own progress dialog. A CHECK success dismisses its dialog before
        // starting the SUBMIT, which opens a new one.
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams(buzType, url);
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (e.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(HkzhbgSecActivity.this, "请检查网络设置!");
                } else if (e.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(HkzhbgSecActivity.this, "请求服务器超时!");
                } else if (e.toString().contains("404")) {
                    showMsgDialog(HkzhbgSecActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(e, isOnCallback);
            }

            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();
                JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
                String recode = jo.get("recode").getAsString();
                String msg = jo.get("msg").getAsString();
                if (recode.equals("000000")) {
                    if (step == SEND) {
                        // The countdown runs 60000 ms in 1000 ms ticks on the send button, which
                        // gives sixty ticks.
                        timer = new TimeCount(HkzhbgSecActivity.this, 60000L, 1000L, btn_fsyzm, "1");
                        timer.start();
                    } else if (step == CHECK) {
                        try {
                            ybmsg = new JSONObject();
                            // The new account and the password are read when the check reply
                            // arrives, so edits made between the tap and the reply are sent.
                            ybmsg.put("loancontrnum", BaseApp.getInstance().aes.encrypt(loancontrnum));
                            ybmsg.put("hkzh", BaseApp.getInstance().aes.encrypt(et_xhkzh.getText().toString().trim()));
                            ybmsg.put("grmm", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // request calls itself here, so the submit happens only after a successful
                        // check, and a failed check stops the chain with a message.
                        request("5893", "https://api.housing-fund.example/miapp/app00035101.A2702/gateway", SUBMIT);
                    } else {
                        showMsgDialog1();
                    }
                } else if (recode.equals("299998")) {
                    // 299998 goes to showTimeoutDialog; every other non-zero code shows the
                    // server's msg.
                    showTimeoutDialog(HkzhbgSecActivity.this, msg);
                } else {
                    showMsgDialog(HkzhbgSecActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /** Success dialog that cannot be cancelled; its button opens DkywActivity. */
    protected void showMsgDialog1() {
        // The dialog is kept in a field so the button listener can dismiss it.
        dialog = new MyDialog1(this);
        dialog.setTitle("提示");
        dialog.setMessage("还款账户变更成功");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                // This screen is not finished here, so it stays below DkywActivity in the back
                // stack.
                startActivity(new Intent(HkzhbgSecActivity.this, DkywActivity.class));
            }
        });
        dialog.show();
    }
}
