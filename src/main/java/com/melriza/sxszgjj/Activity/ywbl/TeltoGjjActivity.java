/*
 * Links a mobile number to the signed-in housing-fund account in two steps: the SMS button
 * requests a verification code, and the submit button checks the transaction password and then
 * sends the link request. Both request results go through handler on the main thread. The worker
 * thread stores the SMS result in yzmRequest and the link result in zdyRequest, then posts what=1
 * or what=0. ybmsg is rebuilt before each request. mProgressHUD is reassigned for each request and
 * dismissed by whichever callback or handler branch ends it.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Activity.MainActivity;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.TimeCount;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TeltoGjjActivity extends BaseActivity {
    /**
     * Log tag for the request logs of the SMS and link requests.
     */
    private static String TAG = "TeltoGjjActivity";
    /**
     * Filled from BaseApp in findView. tv_xingming and tv_zjhm are read back from the screen to
     * build the SMS request.
     */
    private TextView tv_grzh,tv_xingming,tv_zjlx,tv_zjhm;
    private EditText et_jymm,et_ywmm,et_yzm;
    private Button button_tj,btn_fsyzm;
    /**
     * ybmsg holds the payload of the request being built. yzmRequest and zdyRequest are written on
     * a worker thread and read only after handler receives the matching message.
     */
    private JSONObject ybmsg,zdyRequest,yzmRequest;
    /**
     * Countdown started on btn_fsyzm after an SMS code is sent successfully.
     */
    private TimeCount timer;
    private ScrollView sv;
    protected MyDialog1 dialog;
    /**
     * A single reference reused for every request, so it always points at the most recently shown
     * HUD.
     */
    private ProgressHUD mProgressHUD;

    @Override
    protected void findView() {
        sv=(ScrollView)findViewById(R.id.sv);
        tv_grzh=(TextView)findViewById(R.id.tv_grzh);
        tv_xingming=(TextView)findViewById(R.id.tv_xingming);
        tv_zjlx=(TextView)findViewById(R.id.tv_zjlx);
        tv_zjhm=(TextView)findViewById(R.id.tv_zjhm);
        et_jymm=(EditText)findViewById(R.id.et_jymm);
        et_ywmm=(EditText)findViewById(R.id.et_ywmm);
        et_yzm=(EditText)findViewById(R.id.et_yzm);
        button_tj=(Button) findViewById(R.id.findpsd_next);
        btn_fsyzm = (Button) findViewById(R.id.btn_fsyzm);
        // Account, name and certificate number come from the session held in BaseApp and are not
        // editable here.
        tv_grzh.setText(BaseApp.getInstance().getSurplusAccount());
        tv_xingming.setText(BaseApp.getInstance().getUserName());
        tv_zjhm.setText(BaseApp.getInstance().getCertinum());
    }

    @Override
    protected void initParams() {
        // Shows the back and forward views and sets the title, which reads "link mobile number and
        // fund account".
        showBackwardView(true);
        showForwardView(true);
        setTitle("手机号和公积金账户关联");

        // Checks run in order and the first failure shows its toast: empty password, a password
        // isNumberPassword accepts, a password isPassword rejects, empty phone, then empty SMS
        // code. Only when all pass does getGjjInfo run.
        button_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(et_jymm.getText().toString().trim().equals("")){
                    ToastUtils.showLong(TeltoGjjActivity.this, "请输入交易密码");
                }else if(isNumberPassword(et_jymm.getText().toString().trim())) {
                    ToastUtils.showLong(TeltoGjjActivity.this, "纯六位数字密码不符合安全要求！请点击下方<忘记密码>按钮进行密码重置！");
                }else if(!isPassword(et_jymm.getText().toString().trim())){
                    ToastUtils.showLong(TeltoGjjActivity.this, "密码格式需为8-15位且包含大小字母、数字和特殊符号!");
                }else if(et_ywmm.getText().toString().trim().equals("")){
                    ToastUtils.showLong(TeltoGjjActivity.this, "请输入您的手机号码");
                }else if(et_yzm.getText().toString().trim().equals("")){
                    ToastUtils.showLong(TeltoGjjActivity.this, "请输入短信验证码");
                }else{ getGjjInfo();

                }
            }
        });

        // Requesting a code needs only a non-empty password and phone number.
        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if("".equals(et_jymm.getText().toString().trim())){
                    ToastUtils.showLong(TeltoGjjActivity.this, "请输入交易密码");
                } else if(et_ywmm.getText().toString().trim().equals("")){
                    ToastUtils.showLong(TeltoGjjActivity.this, "请输入您的手机号码");
                }else{
                    try {
                        // Name, phone and certificate number are each encrypted with BaseApp's
                        // aes, while flag goes as the literal "0". On a JSONException the trace is
                        // printed and the request is still sent with whatever was put.
                        ybmsg = new JSONObject();
                        ybmsg.put("xingming", BaseApp.getInstance().aes.encrypt(tv_xingming.getText().toString().trim()));
                        ybmsg.put("sjhm", BaseApp.getInstance().aes.encrypt(et_ywmm.getText().toString().trim()));
                        ybmsg.put("zjhm", BaseApp.getInstance().aes.encrypt(tv_zjhm.getText().toString().trim()));
                        ybmsg.put("flag", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This HUD stays up until handler case 1 dismisses it.
                    mProgressHUD = ProgressHUD.show(TeltoGjjActivity.this, "请稍候...", true, false, null);
                    //请求短信验证码
                    new Thread(new Runnable() {
                        public void run() {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("ybmapMessage", ybmsg.toString().trim());
                            String url = "https://gateway.example/miapp/app00035101.A3400/gateway";
                            // getZdyRequest runs on this worker thread, and its result is stored
                            // before the message is posted, so the handler never reads a stale
                            // value for this request.
                            yzmRequest = netapi.getZdyRequest(map, "5088", url);
                            Log.i(TAG, "yzmRequest==" + yzmRequest);
                            // what=1 selects the SMS-code branch of handler.
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Used only after a successful link. The dialog cannot be cancelled or closed by an outside
     * touch, so OK is the only way out, and it opens MainActivity.
     */
    protected void showMsgDialog1(Activity context, String msg) {
        dialog = new MyDialog1(context);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setYesOnclickListener("确定",
                new MyDialog1.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        dialog.dismiss();
                        Intent intent = new Intent(TeltoGjjActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
        dialog.show();
    }

    /**
     * 手机号和公积金账户关联校验交易密码
     */
    public void getGjjInfo() {

        try {
            // Password and account number are encrypted with BaseApp's aes before being wrapped
            // under the ybmapMessage body parameter.
            ybmsg = new JSONObject();
            ybmsg.put("jymm",BaseApp.getInstance().aes.encrypt(et_jymm.getText().toString().trim()));
            ybmsg.put("grzh",BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressHUD = ProgressHUD.show(this, "校验中...", false, false, null);
        // Builds the base parameters for service code 5413 and adds the payload before the GET is
        // sent through xUtils.
        RequestParams params = netapi.getGgParams("5413","https://gateway.example/miapp/app00035101.A0002/gateway");
        params.addBodyParameter("ybmapMessage",ybmsg.toString().trim());
        Log.i("TAG","params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are matched by substring of ex.toString(). Only these three get a message;
                // any other error just closes the HUD. (onFinished does not, because a successful
                // check opens the HUD of the link request.)
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TeltoGjjActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TeltoGjjActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TeltoGjjActivity.this
                            , "errorCode: 404, msg: Not Found!");
                } else {
                    mProgressHUD.dismiss();
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                // Example: for {"recode":"000000","msg":"","jymmCorrect":"true"} the verify HUD is
                // closed, the link payload is built, and a new "关联中..." HUD appears. With
                // jymmCorrect "false", the wrong-password dialog appears instead.
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                String recode = jsonObject.get("recode").getAsString();
                String msg = jsonObject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    mProgressHUD.dismiss();
                    // jymmCorrect is compared as a string, so only the exact text "true" counts.
                    String msflag = jsonObject.get("jymmCorrect").getAsString();
                    if (msflag.equals("true")) {

                        try {
                            ybmsg = new JSONObject();
                            // The link request sends the customer id from BaseApp under grzh,
                            // together with the encrypted phone number and the SMS code.
                            ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
                            ybmsg.put("sjhm", BaseApp.getInstance().aes.encrypt(et_ywmm.getText().toString().trim()));
                            ybmsg.put("dxyzm", et_yzm.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The link HUD replaces the one dismissed above, and handler case 0
                        // dismisses it.
                        mProgressHUD = ProgressHUD.show(TeltoGjjActivity.this, "关联中...", false, false, null);
                        //提交手机号关联请求
                        new Thread(new Runnable() {
                            public void run() {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("ybmapMessage", ybmsg.toString().trim());
                                String url = "https://gateway.example/miapp/app00035101.A2023/gateway";
                                // Service code 5414, run off the main thread like the SMS request.
                                // The result lands in zdyRequest before what=0 is posted.
                                zdyRequest = netapi.getZdyRequest(map, "5414", url);
                                Log.i(TAG, "zdyRequest==" + zdyRequest);
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        }).start();
                    }else {
                        // The HUD was already dismissed at the start of the 000000 branch, so only
                        // the dialog is shown.
                        showMsgDialog(TeltoGjjActivity.this, "交易密码错误,请重新输入！");
                    }
                } else if (recode.equals("299998")) {
                    mProgressHUD.dismiss();
                    showTimeoutDialog(TeltoGjjActivity.this, msg);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(TeltoGjjActivity.this, msg);
                }

                // The base callback runs after this handling, whatever branch was taken.
                super.onSuccess(result);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_teltogjj;
    }

    // 0：关联结果，1：短信验证码结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stays empty when the response has no msg field, so such a failure shows an empty
            // message.
            String msgg = "";
            switch (msg.what) {
                case 0:
                    try {
                    // A null result means getZdyRequest returned nothing, which is reported as
                    // empty returned data.
                    if(zdyRequest!=null){
                        String recode = "";
                        if(zdyRequest.has("recode")) {recode = zdyRequest.getString("recode");}
                        if(zdyRequest.has("msg")) {msgg = zdyRequest.getString("msg");}
                        // Example: {"recode":"000000"} saves the phone and shows the success
                        // dialog. {"recode":"100","msg":"x"} shows "x". {} falls through to the
                        // __errmsg field.
                        if("000000".equals(recode)){
                            mProgressHUD.dismiss();
                            // The linked number is stored in the BaseApp session before the dialog
                            // opens, so MainActivity sees it after OK.
                            BaseApp.getInstance().setPhone(et_ywmm.getText().toString().trim());
                            showMsgDialog1(TeltoGjjActivity.this, "关联成功!");

                        }else if(zdyRequest.has("recode")){
                            mProgressHUD.dismiss();
                            showMsgDialog(TeltoGjjActivity.this, msgg);
                        }else{
                            mProgressHUD.dismiss();
                            // If __errmsg is also absent, getString throws JSONException, which is
                            // caught below. The HUD has already been dismissed at that point, so
                            // no dialog appears.
                            showMsgDialog(TeltoGjjActivity.this, zdyRequest.getString("__errmsg"));

                        }
                    }else{
                        mProgressHUD.dismiss();
                        showMsgDialog(TeltoGjjActivity.this, "返回数据为空！");
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        // Same null and recode checks as case 0, but any non-success result, with
                        // or without a recode, shows msgg.
                        if (yzmRequest != null) {
                            String recode = "";
                            if (yzmRequest.has("recode")) {
                                recode = yzmRequest.getString("recode");
                            }
                            if (yzmRequest.has("msg")) {
                                msgg = yzmRequest.getString("msg");
                            }
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                showMsgDialog(TeltoGjjActivity.this,"获取成功.请注意查收！");
                                // Starts a TimeCount bound to btn_fsyzm with 60000 and 1000,
                                // created only after a successful send.
                                timer = new TimeCount(TeltoGjjActivity.this, 60000, 1000,btn_fsyzm,"1");
                                timer.start();
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(TeltoGjjActivity.this, msgg);
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(TeltoGjjActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
