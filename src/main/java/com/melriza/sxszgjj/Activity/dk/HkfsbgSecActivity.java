/*
 * Walks the user through changing a loan's repayment method using three chained requests. The
 * previous screen passes in the current method, msginfo, the phone number and the loan contract
 * number as intent extras. The send-code button asks for an SMS code through getYzm. The submit
 * button checks the form, verifies the code through getJyyzm and, only when that returns "000000",
 * sends the change through getJy. All three requests share the ybmsg field, and each click or
 * success handler rebuilds it just before the next request reads it. A final success dialog leads
 * to DkywActivity.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Activity.ywbl.DkywActivity;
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

public class HkfsbgSecActivity extends BaseActivity {
    private static String TAG = HkfsbgSecActivity.class.getSimpleName();
    private TextView tv_xhkfs;
    private EditText et_bgyy, et_gjjmm, et_ylsjh, et_yzm;
    /**
     * newhkfs holds the code sent for the new method and is set only in initParams; the other
     * values come from the intent.
     */
    private String yhkfs, msginfo, sjhm, newhkfs, loancontrnum;
    private Button btn_tj, btn_fsyzm;
    /**
     * Request payload shared by all three requests and rebuilt from scratch before each one. Each
     * request serializes it at call time, so a later rebuild does not change a request already
     * sent.
     */
    private JSONObject ybmsg;
    protected MyDialog1 dialog;
    /**
     * Created only after a code request succeeds and null until then, which is why onDestroy
     * checks it.
     */
    private TimeCount timer;

    @Override
    protected int getLayout() {
        return R.layout.activity_hkfsbgsec;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("还款方式变更");
        Intent intent = getIntent();
        yhkfs = intent.getStringExtra("yhkfs");
        msginfo = intent.getStringExtra("msginfo");
        sjhm = intent.getStringExtra("sjhm");
        loancontrnum = intent.getStringExtra("loancontrnum");
        // The new method is always the opposite of the current one: "等额本息" becomes "等额本金" with
        // code "02", and the reverse gives "01". Any other yhkfs leaves newhkfs null and tv_xhkfs
        // with its layout text.
        if("等额本息".equals(yhkfs)){
            tv_xhkfs.setText("等额本金");
            newhkfs = "02";
        }else if("等额本金".equals(yhkfs)){
            tv_xhkfs.setText("等额本息");
            newhkfs = "01";
        }
        // Only the masked number is shown and the field is disabled, while the code request below
        // sends the full sjhm from the intent.
        et_ylsjh.setText(DataMasking.toDesensity(sjhm, 3, 4));
        et_ylsjh.setEnabled(false);
        //提交
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //变更原因
                if (("").equals(et_bgyy.getText().toString().trim())) {
                    ToastUtils.showShort(HkfsbgSecActivity.this, "请输入变更原因");
                    return;
                }
                if (et_gjjmm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(HkfsbgSecActivity.this, "请输入公积金密码!");
                    return;
                }
                if (et_gjjmm.getText().toString().trim().length() != 6) {
                    ToastUtils.showShort(HkfsbgSecActivity.this, "密码不正确，请重新输入!");
                    return;
                }
                if (et_yzm.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(HkfsbgSecActivity.this, "请输入短信验证码!");
                    return;
                }
                // This payload is only for checking the code; the password and reason are read
                // again from the fields after the check succeeds. A JSONException is only printed,
                // and the request still goes out with whatever was put before it.
                try {
                    ybmsg = new JSONObject();
                    ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                    ybmsg.put("validcode", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getJyyzm();
            }
        });
        //验证码
        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code request needs no form input. The phone number and account are encrypted
                // with the app's aes helper, while msginfo and the fixed transcode and singleflag
                // values are sent as given.
                try {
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
    }


    @Override
    protected void findView() {
        tv_xhkfs = (TextView) findViewById(R.id.tv_xhkfs);
        et_bgyy = (EditText) findViewById(R.id.et_bgyy);
        btn_tj = (Button) findViewById(R.id.btn_tj);
        et_gjjmm = (EditText) findViewById(R.id.et_gjjmm);
        et_ylsjh = (EditText) findViewById(R.id.et_ylsjh);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        btn_fsyzm = (Button) findViewById(R.id.btn_fsyzm);
    }

    /**
     * Sends the SMS code request, posting ybmsg as ybmapMessage with the 7006 service code from
     * netapi, and starts the countdown only on "000000".
     */
    private void getYzm() {
        String url = "https://api.housing-fund.example/miapp/app00035101.A3400/gateway";
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("7006", url);
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (e.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(HkfsbgSecActivity.this, "请检查网络设置!");
                } else if (e.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(HkfsbgSecActivity.this, "请求服务器超时!");
                } else if (e.toString().contains("404")) {
                    showMsgDialog(HkfsbgSecActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(e, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();
                JsonParser parser = new JsonParser();
                // Each response is expected to carry recode and msg. "000000" takes the success
                // path, "299998" goes to the timeout dialog and any other code shows msg.
                JsonObject jo = parser.parse(result).getAsJsonObject();
                String recode = jo.get("recode").getAsString();
                String msg = jo.get("msg").getAsString();
                if (recode.equals("000000")) {
                    Log.i("TAG", "result==" + result);
                    // The countdown starts only after the server accepts the request, so a failed
                    // request leaves no timer running.
                    timer = new TimeCount(HkfsbgSecActivity.this, 60000L, 1000L, btn_fsyzm, "1");
                    timer.start();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(HkfsbgSecActivity.this, msg);
                } else {
                    showMsgDialog(HkfsbgSecActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Verifies the SMS code for the account. Its success handler is the only place that builds the
     * change payload and calls getJy, so the change is never sent without a passed check.
     */
    private void getJyyzm() {
        String url = "https://api.housing-fund.example/miapp/app00035101.A3401/gateway";
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("5089", url);
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (e.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(HkfsbgSecActivity.this, "请检查网络设置!");
                } else if (e.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(HkfsbgSecActivity.this, "请求服务器超时!");
                } else if (e.toString().contains("404")) {
                    showMsgDialog(HkfsbgSecActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(e, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();
                JsonParser parser = new JsonParser();
                JsonObject jo = parser.parse(result).getAsJsonObject();
                String recode = jo.get("recode").getAsString();
                String msg = jo.get("msg").getAsString();
                if (recode.equals("000000")) {
                    try {
                        // Replaces the code-check payload with the change request: encrypted
                        // contract number, password and reason, plus newhkfs and the fixed
                        // chgretflag. The fields are read now, after the check, so edits made
                        // while it ran are included.
                        ybmsg = new JSONObject();
                        ybmsg.put("loancontrnum", BaseApp.getInstance().aes.encrypt(loancontrnum));
                        ybmsg.put("dkhkfs", newhkfs);
                        ybmsg.put("chgretflag", "4");
                        ybmsg.put("grmm", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
                        ybmsg.put("loanreason", BaseApp.getInstance().aes.encrypt(et_bgyy.getText().toString().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getJy();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(HkfsbgSecActivity.this, msg);
                } else {
                    showMsgDialog(HkfsbgSecActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Sends the repayment method change; only a "000000" reply opens the success dialog.
     */
    private void getJy() {
        String url = "https://api.housing-fund.example/miapp/app00035101.A2701/gateway";
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("5893", url);
        // the body carries the fund password, so the params are not logged
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (e.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(HkfsbgSecActivity.this, "请检查网络设置!");
                } else if (e.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(HkfsbgSecActivity.this, "请求服务器超时!");
                } else if (e.toString().contains("404")) {
                    showMsgDialog(HkfsbgSecActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(e, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                mprogressHUD.dismiss();
                JsonParser parser = new JsonParser();
                JsonObject jo = parser.parse(result).getAsJsonObject();
                String recode = jo.get("recode").getAsString();
                String msg = jo.get("msg").getAsString();
                if (recode.equals("000000")) {
                    showMsgDialog1();
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(HkfsbgSecActivity.this, msg);
                } else {
                    showMsgDialog(HkfsbgSecActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Neither back nor an outside touch can close the dialog, so confirming is the only way out.
     * That dismisses it and opens DkywActivity without finishing this screen.
     */
    protected void showMsgDialog1() {
        dialog = new MyDialog1(this);
        dialog.setTitle("提示");
        dialog.setMessage("还款方式变更成功");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                Intent intent = new Intent(HkfsbgSecActivity.this, DkywActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would hold this screen and its button until it ends.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
