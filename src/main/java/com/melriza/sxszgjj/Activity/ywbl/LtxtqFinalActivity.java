/*
 * Drives a three-step server exchange for a withdrawal request: send an SMS code to a phone
 * number, verify the code the user typed, and then submit the withdrawal with the user's password
 * and amount. The msginfo, sjhm and drawamt values come from the launching Intent. Each step first
 * rebuilds the shared ybmsg payload and then sends it as the ybmapMessage body parameter. getJy is
 * called only from a successful getJyyzm, so the submission cannot happen until the code has been
 * verified. Success opens a dialog that starts TqywActivity.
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

public class LtxtqFinalActivity extends BaseActivity {
    private static String TAG = "ZftqFinalActivity";
    private EditText et_gjjmm;
    private EditText et_ylsjh;
    private EditText et_yzm;
    private Button btn_fsyzm;
    private Button btn_tj;
    /**
     * Taken from the Intent extra "msginfo" and sent unchanged only in the payload that requests
     * the SMS code.
     */
    private String msginfo;
    /**
     * Holds the request payload. A click handler or callback rebuilds it before each network
     * method, and that method serializes whatever it holds at call time, so the payload must be
     * built before the call.
     */
    private JSONObject ybmsg;
    /**
     * Raw phone number from the Intent. The screen shows only a masked copy, while the code
     * request sends this value encrypted.
     */
    private String sjhm;
    /**
     * Created only after a successful code request, so the countdown runs just when a code was
     * actually sent.
     */
    private TimeCount timer;
    /**
     * Amount string from the Intent. The final submission sends it twice: as plain text inside
     * ybmsg and encrypted as the separate "money" parameter.
     */
    private String drawamt;
    /**
     * Kept in a field so the yes-button listener can dismiss the same dialog it belongs to.
     */
    protected MyDialog1 dialog;

    @Override
    protected void findView() {
        btn_tj =  findViewById(R.id.btn_tj);
        et_gjjmm =  findViewById(R.id.et_gjjmm);
        et_ylsjh =  findViewById(R.id.et_ylsjh);
        et_yzm =  findViewById(R.id.et_yzm);
        btn_fsyzm =  findViewById(R.id.btn_fsyzm);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("离退休提取");
        // Resizes the window when the soft keyboard opens, so the password and code fields stay
        // reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        msginfo = getIntent().getStringExtra("msginfo");
        sjhm = getIntent().getStringExtra("sjhm");
        drawamt = getIntent().getStringExtra("drawamt");
        // Displays only the masked number and disables the field, so the user cannot edit the
        // number the code is sent to.
        et_ylsjh.setText(DataMasking.toDesensity(sjhm, 3, 4));
        et_ylsjh.setEnabled(false);
        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If put throws partway, ybmsg keeps the keys added so far and getYzm still runs
                // with that partial payload.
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
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty password, then a trimmed length other than 6,
                // then an empty code. Only the first failing check shows a toast, and nothing is
                // sent. For example, "12345" fails the second check.
                if (et_gjjmm.getText().toString().trim().equals("")){
                    ToastUtils.showShort(LtxtqFinalActivity.this, "请输入公积金密码!");
                }else  if (et_gjjmm.getText().toString().trim().length() != 6) {
                    ToastUtils.showShort(LtxtqFinalActivity.this, "密码不正确，请重新输入!");
                }else if (et_yzm.getText().toString().trim().equals("")){
                    ToastUtils.showShort(LtxtqFinalActivity.this, "请输入短信验证码!");
                }else {
                    // The verification payload carries only the encrypted account and code. The
                    // password is not read into a request until verification succeeds.
                    try {
                        ybmsg = new JSONObject();
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                        ybmsg.put("validcode", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getJyyzm();
                }

            }
        });
    }
    /**
     * 获取验证码
     */
    private void getYzm(){
        // The overlay is stored in the inherited mprogressHUD field, which onError and onSuccess
        // both dismiss.
        mprogressHUD = ProgressHUD.show(LtxtqFinalActivity.this,"请稍候...",6000,null);
        // getGgParams receives a transaction code and the gateway address. The serialized payload
        // is then attached as a single body parameter.
        RequestParams params = netapi.getGgParams("7006","https://fund.example/miapp/app00035101.A3400/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                // Maps failures by substring of ex.toString(). An error matching none of the three
                // cases shows no dialog here and is only passed to the superclass.
                if (ex.toString().indexOf("ConnectException")>-1){
                    showMsgDialog(LtxtqFinalActivity.this,"请检查网络设置!");
                }else if (ex.toString().indexOf("SocketTimeoutException")>-1){
                    showMsgDialog(LtxtqFinalActivity.this,"请求服务器超时!");
                }else if(ex.toString().contains("404")){
                    showMsgDialog(LtxtqFinalActivity.this,"errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(final String result) {
                mprogressHUD.dismiss();
                JsonParser parser=new JsonParser();
                // Reads recode and msg from the response. "000000" takes the success branch,
                // "299998" opens the timeout dialog, and any other code shows msg.
                JsonObject obj=parser.parse(result).getAsJsonObject();
                String recode = obj.get("recode").getAsString();
                String msg = obj.get("msg").getAsString();
                if (recode.equals("000000")) {
                    Log.i("TAG", "result==" + result);
                    // Starts a countdown on btn_fsyzm of 60000 ms in 1000 ms steps, which gives 60
                    // ticks.
                    timer = new TimeCount(LtxtqFinalActivity.this, 60000, 1000, btn_fsyzm,"1");
                    timer.start();
                }else if (recode.equals("299998")){
                    showTimeoutDialog(LtxtqFinalActivity.this,msg);
                }else {
                    if (obj.has("recode")){
                        showMsgDialog(LtxtqFinalActivity.this,msg);
                    }else {
                        showMsgDialog(LtxtqFinalActivity.this,obj.get("__errmsg").getAsString());
                    }
                    showMsgDialog(LtxtqFinalActivity.this,msg);
                }
                super.onSuccess(result);
            }
        });
    }
    /**
     * 校验验证码
     */
    private void getJyyzm(){
        // Same overlay pattern as getYzm, reassigning the shared mprogressHUD field.
        mprogressHUD = ProgressHUD.show(LtxtqFinalActivity.this, "请稍候...", 6000, null);
        // Sends the payload built in the submit handler, holding only the account and the code.
        RequestParams params = netapi.getGgParams("5089","https://fund.example/miapp/app00035101.A3401/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException")>-1){
                    showMsgDialog(LtxtqFinalActivity.this,"请检查网络设置!");
                }else if (ex.toString().indexOf("SocketTimeoutException")>-1){
                    showMsgDialog(LtxtqFinalActivity.this,"请求服务器超时!");
                }else if(ex.toString().contains("404")){
                    showMsgDialog(LtxtqFinalActivity.this,"errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(final String result) {
                mprogressHUD.dismiss();
                JsonParser parser=new JsonParser();
                JsonObject obj=parser.parse(result).getAsJsonObject();
                String recode = obj.get("recode").getAsString();
                String msg = obj.get("msg").getAsString();
                // On a verified code, ybmsg is replaced by the submission payload, and getJy is
                // called right away. This keeps the submit request from being reachable without
                // this success branch.
                if (recode.equals("000000")) {
                    try {
                        ybmsg = new JSONObject();
                        ybmsg.put("tqyy", "03");
                        ybmsg.put("drawamt", drawamt);
                        // The password is trimmed and encrypted here, at submission time, so it
                        // reflects the field's contents when verification returns.
                        ybmsg.put("grmm", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getJy();
                }else if (recode.equals("299998")){
                    showTimeoutDialog(LtxtqFinalActivity.this,msg);
                }else {
                    showMsgDialog(LtxtqFinalActivity.this,msg);
                }
                super.onSuccess(result);
            }

        });
    }
    /**
     * 离退休提取提交
     */

    private void getJy(){
        // Shows the overlay again for the final request. It is dismissed in both onError and
        // onSuccess, just as in the earlier steps.
        mprogressHUD = ProgressHUD.show(LtxtqFinalActivity.this,"请稍候...",6000,null);
        RequestParams params = netapi.getGgParams("5860","https://fund.example/miapp/app00035101.A2015/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        // Added outside ybmapMessage as its own body parameter, encrypted separately from the
        // plain drawamt in the payload.
        params.addBodyParameter("money", BaseApp.getInstance().aes.encrypt(drawamt));
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException")>-1){
                    showMsgDialog(LtxtqFinalActivity.this,"请检查网络设置!");
                }else if (ex.toString().indexOf("SocketTimeoutException")>-1){
                    showMsgDialog(LtxtqFinalActivity.this,"请求服务器超时!");
                }else if(ex.toString().contains("404")){
                    showMsgDialog(LtxtqFinalActivity.this,"errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(final String result) {
                // Logs the raw submission response before parsing.
                Log.i("离退休提交","result==" + result);
                mprogressHUD.dismiss();
                JsonParser parser=new JsonParser();
                JsonObject obj=parser.parse(result).getAsJsonObject();
                String recode = obj.get("recode").getAsString();
                String msg = obj.get("msg").getAsString();
                // Only a "000000" response opens the success dialog. The other branches mirror
                // those of the earlier steps.
                if (recode.equals("000000")) {
                    showMsgDialog1();
                }else if (recode.equals("299998")){
                    showTimeoutDialog(LtxtqFinalActivity.this,msg);
                }else {
                    showMsgDialog(LtxtqFinalActivity.this,msg);
                }
                super.onSuccess(result);
            }

        });
    }
    protected void showMsgDialog1() {
        dialog = new MyDialog1(this);
        dialog.setTitle("提示");
        dialog.setMessage("离退休提取业务办理成功!");
        // With both cancel paths turned off, the confirm button is the only way to close the
        // dialog and move on.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                // Dismisses first, then opens TqywActivity from this activity's context.
                startActivity(new Intent(LtxtqFinalActivity.this,TqywActivity.class));
            }
        });
        dialog.show();
    }
    @Override
    protected int getLayout() {
        // The returned layout must contain the five view ids bound in findView, otherwise
        // findViewById yields null for the missing ones.
        return R.layout.activity_zftq_final;
    }
}
