/*
 * Runs the final step of an early-repayment flow. It shows the summary rows and the masked phone
 * number handed over in the Intent, sends an SMS code on request, and on submit chains two gateway
 * calls: first the code is checked, then the repayment is sent with the encrypted password and
 * amount. Every request reads its body from the shared ybmsg field, so each step rebuilds ybmsg
 * just before calling its request method. The repayment request is only made from the success
 * branch of the code check. A success dialog then moves on to DkywActivity.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

public class TqhkFinalActivity extends BaseActivity {

    private static String TAG = "HkfsbgSecActivity";

    private ListView lv_1;
    private EditText et_ylsjh,et_gjjmm,et_yzm;
    private Button btn_tj,btn_fsyzm;
    private TitleInfoAdapter mAdapter;
    private List<CommonBean> list;
    /**
     * Copied from Intent extras in initParams and passed through unchanged into the repayment
     * body, except repaytolamt, which getJy rewrites without its separators.
     */
    private String msginfo,sjhm,agentbankcode,repaytype,apprnum,settlemode,repaytolamt;
    /**
     * The request body shared by all three calls. Each one sends it as the "ybmapMessage"
     * parameter, so its contents at call time decide what the server receives.
     */
    private JSONObject ybmsg;
    /**
     * Stays null until a code-send request succeeds, which is why onDestroy checks it before
     * cancelling.
     */
    private TimeCount timer;
    protected MyDialog1 dialog;


    /**
     * initParams dereferences every one of these views, so they must be bound before it runs.
     */
    @Override
    protected void findView() {
        lv_1 = (ListView)findViewById(R.id.lv_1);
        btn_tj  = (Button) findViewById(R.id.btn_tj);
        et_gjjmm = (EditText)findViewById(R.id.et_gjjmm);
        et_ylsjh = (EditText)findViewById(R.id.et_ylsjh);
        et_yzm = (EditText)findViewById(R.id.et_yzm);
        btn_fsyzm = (Button) findViewById(R.id.btn_fsyzm);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("提前还款");
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the password and code
        // fields stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        msginfo = getIntent().getStringExtra("msginfo");
        sjhm = getIntent().getStringExtra("sjhm");
        agentbankcode = getIntent().getStringExtra("agentbankcode");
        repaytype = getIntent().getStringExtra("repaytype");
        apprnum = getIntent().getStringExtra("apprnum");
        settlemode = getIntent().getStringExtra("settlemode");
        repaytolamt = getIntent().getStringExtra("repaytolamt");
        // An unchecked cast: the "list" extra must hold a serializable List of CommonBean. The
        // adapter shows its rows.
        list = (List<CommonBean>) getIntent().getSerializableExtra("list");
        mAdapter = new TitleInfoAdapter(this,list);
        lv_1.setAdapter(mAdapter);
        // Sizes the list from its rows, so it has to come after setAdapter; before that there are
        // no rows to measure.
        Utils.setListViewHeightBasedOnChildren(lv_1);

        // Only the masked text is shown, and the field is locked. The request bodies use the
        // unmasked sjhm.
        et_ylsjh.setText(DataMasking.toDesensity(sjhm,3,4));
        et_ylsjh.setEnabled(false);

        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds the code-send body, with the account and phone encrypted by the app's
                    // aes. If a put throws, the error is only printed and getYzm still sends
                    // whatever ybmsg holds.
                    ybmsg = new JSONObject();
                    ybmsg.put("msginfo",msginfo);
                    ybmsg.put("transcode","WTYZ14");
                    ybmsg.put("singleflag","1");
                    ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                    ybmsg.put("telephone",BaseApp.getInstance().aes.encrypt(sjhm));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getYzm();
            }
        });
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failure shows a toast; no request is
                // sent in that case. For example, a password of "12345" passes the empty check,
                // fails the length-6 check and stops there, even if the code is blank.
                if(et_gjjmm.getText().toString().trim().equals("")){
                    ToastUtils.showShort(TqhkFinalActivity.this,"请输入公积金密码!");
                }else if (et_gjjmm.getText().toString().trim().length() != 6){
                    ToastUtils.showShort(TqhkFinalActivity.this,"密码不正确，请重新输入!");
                }else if (et_yzm.getText().toString().trim().equals("")){
                    ToastUtils.showShort(TqhkFinalActivity.this,"请输入短信验证码!");
                }else {
                    try {
                        // The check body holds only the encrypted account and SMS code. The
                        // password is not sent until the repayment step.
                        ybmsg = new JSONObject();
                        ybmsg.put("grzh",BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                        ybmsg.put("validcode",BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getJyyzm();
                }
            }
        });
    }

    private void getYzm(){
        // The HUD is kept in the inherited mprogressHUD field, and both onError and onSuccess
        // dismiss it.
        mprogressHUD = ProgressHUD.show(TqhkFinalActivity.this, "请稍候...", 6000L, null);
        // Builds the base parameters from a code and a gateway URL, then adds ybmsg as JSON. This
        // is why the click handler must fill ybmsg before calling here.
        RequestParams params = netapi.getGgParams("7006","https://www.gjj.example/miapp/app00035101.A3400/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        org.xutils.x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                // Errors are sorted by substrings of the exception text: connection, timeout, then
                // "404". Any other error shows no dialog here but is still passed on to
                // super.onError.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(TqhkFinalActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(TqhkFinalActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")){
                    showMsgDialog(TqhkFinalActivity.this, "errorCode: 404, msg: Not Found!");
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
                // Expects a JSON object with string fields "recode" and "msg". If either is
                // missing, jb.get returns null and getAsString throws.
                JsonObject jb = parser.parse(result).getAsJsonObject();
                String recode = jb.get("recode").getAsString();
                String msg = jb.get("msg").getAsString();
                if (recode.equals("000000")){//成功
                    Log.i("TAG","result=="+result);
                    // Starts a 60000 ms countdown with 1000 ms ticks, tied to the send button.
                    timer = new TimeCount(TqhkFinalActivity.this,60000L,1000L,btn_fsyzm,"1");
                    timer.start();
                }
                else if(recode.equals("299998")){
                    showTimeoutDialog(TqhkFinalActivity.this,msg);
                }
                else {
                    showMsgDialog(TqhkFinalActivity.this,msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Checks the entered SMS code. Only a "000000" reply goes on to build the repayment body and
     * call getJy.
     */
    private void getJyyzm() {
        mprogressHUD = ProgressHUD.show(TqhkFinalActivity.this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("5089","https://www.gjj.example/miapp/app00035101.A3401/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        org.xutils.x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(TqhkFinalActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(TqhkFinalActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")){
                    showMsgDialog(TqhkFinalActivity.this, "errorCode: 404, msg: Not Found!");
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
                JsonObject jb = parser.parse(result).getAsJsonObject();
                String recode = jb.get("recode").getAsString();
                String msg = jb.get("msg").getAsString();
                if (recode.equals("000000")){//成功
                    try {
                        // ybmsg is replaced again with the repayment fields from the Intent, the
                        // fixed step "4", and the password encrypted from et_gjjmm at the time of
                        // the reply. The amount is put here as received, and getJy overwrites it
                        // after stripping separators.
                        ybmsg = new JSONObject();
                        ybmsg.put("bankcode",agentbankcode);
                        ybmsg.put("repaytype",repaytype);
                        ybmsg.put("settlemode",settlemode);
                        ybmsg.put("stepseqno","4");
                        ybmsg.put("repaytolamt",repaytolamt);
                        ybmsg.put("apprnum",apprnum);
                        ybmsg.put("grmm",BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // getJy adds to this ybmsg rather than building a new one, so it depends on
                    // this branch having just filled it.
                    getJy();
                }
                else if(recode.equals("299998")){
                    showTimeoutDialog(TqhkFinalActivity.this,msg);
                }
                else {
                    showMsgDialog(TqhkFinalActivity.this,msg);
                }
                super.onSuccess(result);
            }
        });

    }

    /**
     * Sends the repayment itself. It must be called only after getJyyzm has filled ybmsg with the
     * repayment fields.
     */
    private void getJy() {
        // Strips thousands separators before the amount is encrypted into "money", e.g.
        // "12,345.00" becomes "12345.00". The ASCII comma is checked first; the full-width comma
        // is removed only when no ASCII comma is present. ybmsg, built earlier, gets the stripped
        // value too, so both carry the same amount.
        if (repaytolamt.contains(",")){
            repaytolamt = repaytolamt.replace(",","").trim();
        }else if (repaytolamt.contains("，")){
            repaytolamt = repaytolamt.replace("，","").trim();
        }
        try {
            ybmsg.put("repaytolamt",repaytolamt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mprogressHUD = ProgressHUD.show(TqhkFinalActivity.this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("5382","https://www.gjj.example/miapp/app00035101.A3414/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        // The amount goes out twice: in plain form inside ybmapMessage, and AES-encrypted as
        // "money", both from the same stripped value.
        params.addBodyParameter("money",BaseApp.getInstance().aes.encrypt(repaytolamt));

        Log.i("TAG", "params===" + params);
        org.xutils.x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mprogressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(TqhkFinalActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(TqhkFinalActivity.this, "请求服务器超时!");
                }else if (ex.toString().contains("404")){
                    showMsgDialog(TqhkFinalActivity.this, "errorCode: 404, msg: Not Found!");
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
                JsonObject jb = parser.parse(result).getAsJsonObject();
                String recode = jb.get("recode").getAsString();
                String msg = jb.get("msg").getAsString();
                if (recode.equals("000000")){//成功
                    // Only a "000000" reply reaches the success dialog. Failures leave the user on
                    // this screen, so they can correct the input and submit again.
                    showMsgDialog1();
                }
                else if(recode.equals("299998")){
                    showTimeoutDialog(TqhkFinalActivity.this,msg);
                }
                else {
                    showMsgDialog(TqhkFinalActivity.this,msg);
                }
                super.onSuccess(result);
            }
        });


    }


    /**
     * The dialog cannot be closed by Back or by tapping outside, so "确定" is the only way out. That
     * button opens DkywActivity; this activity is not finished here, so it stays on the back
     * stack.
     */
    protected void showMsgDialog1() {
        dialog = new MyDialog1(this);
        dialog.setTitle("提示");
        dialog.setMessage("提前还款业务办理成功!");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                startActivity(new Intent(TqhkFinalActivity.this,DkywActivity.class));
            }
        });
        dialog.show();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_tqhk_final;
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
