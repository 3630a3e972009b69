/*
 * Runs the account login screen. It validates the form, asks the server for an SMS verification
 * code, then sends the login request and publishes the returned profile to BaseApp. Inputs are
 * checked in a fixed order, and each request body is a JSON object whose user-entered values pass
 * through BaseApp's aes.encrypt first. The code request runs on a plain thread and the login uses
 * an asynchronous xUtils GET; both results reach the UI through the Handler, where message 0 (or
 * 13 from LoginMsgReceiver) ends in afterLoginConnectSuc. ybmsg is shared state: the validation
 * methods rebuild it and the request code reads it.
 */
package com.melriza.sxszgjj.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriza.sxszgjj.Activity.setting.FindPsdActivity;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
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

/**
 * Login screen built on BaseActivity's getLayout, findView and initParams hooks; it sets result
 * code 7 for its caller on success and on back press.
 */
public class LoginActivity extends BaseActivity {
    private static String TAG = "LoginActivity";
    private TextView tv_wjmm, tv_register, text_xieyi;
    private ImageView iv_back;
    private Button btn_dl, button_fsyzm, btn_rlsb;
    private EditText et_yhm, et_mm, et_yzm, et_sjh;
    private CheckBox checkbox;
    /**
     * Profile values copied from a successful login response and later pushed into BaseApp; each
     * keeps its previous value, initially null, when the response lacks that key.
     */
    private String userIdType, username, certinumtype, certinum, tel, grzh, dwzh, dwmc, cdgx, sex, custid, __token;
    private SharedPreferences.Editor editor_user;
    private SharedPreferences spn_user;
    private ProgressHUD mProgressHUD;
    /**
     * Countdown started on the send-code button after the server accepts a code request.
     */
    private TimeCount timer;
    private LoginMsgReceiver msgReceiver;
    private String mqttname = "";
    private String mqttpasswd = "";
    private String clientId = "";
    private String topic = "";
    /**
     * Error text from a type 101 broadcast; the Handler's case 14 shows a default timeout message
     * while it is still empty.
     */
    private String errMsg = "";

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void findView() {
        // Every view used later is looked up here, so initParams and the click listener depend on
        // this having run first.
        tv_wjmm = (TextView) findViewById(R.id.tv_wjmm);
        tv_register = (TextView) findViewById(R.id.tv_register);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_dl = (Button) findViewById(R.id.btn_dl);
        button_fsyzm = (Button) findViewById(R.id.button_fsyzm);
        btn_rlsb = (Button) findViewById(R.id.btn_rlsb);
        et_yhm = (EditText) findViewById(R.id.et_yhm);
        et_mm = (EditText) findViewById(R.id.et_mm);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_sjh = (EditText) findViewById(R.id.et_sjh);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        text_xieyi = (TextView) findViewById(R.id.text_xieyi);
        // All five buttons share one listener that dispatches on view id; the back arrow gets its
        // own listener in initParams.
        tv_wjmm.setOnClickListener(listener);
        btn_dl.setOnClickListener(listener);
        btn_rlsb.setOnClickListener(listener);
        tv_register.setOnClickListener(listener);
        button_fsyzm.setOnClickListener(listener);
    }

    @Override
    protected void initParams() {
        spn_user = getSharedPreferences("spn_user", Context.MODE_PRIVATE);
        editor_user = spn_user.edit();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
        // Pre-fills the account with the default that onSuccess stores via setMoren, which is
        // already trimmed and upper-cased.
        if (!"".equals(BaseApp.getInstance().getMoren())) {
            et_yhm.setText(BaseApp.getInstance().getMoren());
        }
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        spanString.append("我已同意《用户隐私协议》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, YsXieyiActivity.class);
                startActivity(intent);
            }
        };
        // Offsets 4 to 12 cover the bracketed agreement title: the text is 12 characters, the
        // first 4 are plain, and characters 4 through 11 run from the opening bracket to the
        // closing one, so only that part is tappable.
        spanString.setSpan(clickableSpan, 4, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_xieyi.setText(spanString);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#DD4E45"));
        spanString.setSpan(span, 4, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the title
        // would only be coloured. The text is set again after the colour span is added so the
        // displayed text carries both spans.
        text_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        text_xieyi.setText(spanString);
    }

    /**
     * Checks run in order and stop at the first failure with a toast, so the user sees one problem
     * at a time; only when every check passes is the request body built and doLogin called.
     */
    public void checkParamsToLogin() {
        if ("".equals(et_yhm.getText().toString().trim())) {
            ToastUtils.showLong(LoginActivity.this, "请输入登录账号");
        } else if ("".equals(et_mm.getText().toString().trim())) {
            ToastUtils.showLong(LoginActivity.this, "请输入登录密码");
        } else if ("".equals(et_mm.getText().toString().trim())) {
            ToastUtils.showLong(LoginActivity.this, "请输入登录密码");
        } else if (isNumberPassword(et_mm.getText().toString().trim())) {
            ToastUtils.showLong(LoginActivity.this, "纯六位数字密码不符合安全要求！请点击下方<忘记密码>按钮进行密码重置！");
        } else if (!isPassword(et_mm.getText().toString().trim())) {
            ToastUtils.showLong(LoginActivity.this, "密码格式需为8-15位且包含大小字母、数字和特殊符号!");
        } else if (et_sjh.getText().toString().trim().equals("")) {
            ToastUtils.showLong(LoginActivity.this, "请输入手机号");
        } else if (et_yzm.getText().toString().trim().equals("")) {
            ToastUtils.showLong(LoginActivity.this, "请输入验证码");
        } else if (!checkbox.isChecked()) {
            ToastUtils.showLong(LoginActivity.this, "请阅读《用户隐私协议》");
        } else {
            try {
                ybmsg = new JSONObject();
                // The account is trimmed and upper-cased before encryption, as in the code
                // request, so both requests and the stored default use the same form of the
                // account.
                ybmsg.put("dlzjhm", BaseApp.getInstance().aes.encrypt(et_yhm.getText().toString().trim().toUpperCase()));
                ybmsg.put("dlmm", BaseApp.getInstance().aes.encrypt(et_mm.getText().toString().trim()));
                ybmsg.put("flag", "8");
                ybmsg.put("dlsjh", BaseApp.getInstance().aes.encrypt(et_sjh.getText().toString().trim()));
                ybmsg.put("dxyzm", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The progress dialog is shown before doLogin and dismissed in its callbacks or in
            // afterLoginConnectSuc.
            mProgressHUD = ProgressHUD.show(this, "登录中...", true, false, null);
            // An account of exactly 11 characters is sent with type "05", anything else with "02":
            // "13800000000" gives "05", an 18-character ID number gives "02".
            if (et_yhm.getText().toString().trim().length() == 11) {
                userIdType = "05";
            } else {
                userIdType = "02";
            }
            doLogin();
        }
    }

    /**
     * Needs the same fields as login except the verification code, since this request is what
     * sends that code.
     */
    public void checkParamsGetYzm() {
        if ("".equals(et_yhm.getText().toString().trim())) {
            ToastUtils.showLong(LoginActivity.this, "请输入登录账号");
        } else if ("".equals(et_mm.getText().toString().trim())) {
            ToastUtils.showLong(LoginActivity.this, "请输入登录密码");
        } else if (isNumberPassword(et_mm.getText().toString().trim())) {
            ToastUtils.showLong(LoginActivity.this, "纯六位数字密码不符合安全要求！请点击下方<忘记密码>按钮进行密码重置！");
        } else if (!isPassword(et_mm.getText().toString().trim())) {
            ToastUtils.showLong(LoginActivity.this, "密码格式需为8-15位且包含大小字母、数字和特殊符号!");
        } else if (et_sjh.getText().toString().trim().equals("")) {
            ToastUtils.showLong(LoginActivity.this, "请输入手机号");
        } else if (!checkbox.isChecked()) {
            ToastUtils.showLong(LoginActivity.this, "请阅读《用户隐私协议》");
        } else {
            try {
                ybmsg = new JSONObject();
                ybmsg.put("flag", "6");
                ybmsg.put("sjhm", BaseApp.getInstance().aes.encrypt(et_sjh.getText().toString().trim()));
                ybmsg.put("zjhm", BaseApp.getInstance().aes.encrypt(et_yhm.getText().toString().trim().toUpperCase()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mProgressHUD = ProgressHUD.show(this, "请稍候...", true, false, null);
            // getZdyRequest returns its JSONObject directly, so it runs off the main thread; the
            // result is left in the yzmRequest field and message 1 hands it to the Handler, which
            // touches the views on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> MyParams = new HashMap<>();
                    MyParams.put("ybmapMessage", ybmsg.toString().trim());
                    yzmRequest = netapi.getZdyRequest(MyParams, "5088", "https://www.fund-service.example/miapp/app00035101.A3400/gateway");
                    Log.i(TAG, "yzmRequest==" + yzmRequest);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Shared between the background thread, doLogin and the Handler: ybmsg is written before a
     * request starts, yzmRequest is written by the code thread and read in case 1.
     */
    private JSONObject yzmRequest, zfbRequest, ybmsg;

    /**
     * Receives the completion of both requests plus the MQTT results relayed by LoginMsgReceiver,
     * so all dialog and view work happens on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String recode = "";
            String msga = "";
            switch (msg.what) {
                case 0:
                    afterLoginConnectSuc();
                    break;
                case 1:
                    //获取验证码
                    try {
                        // A null response means the request produced nothing; it gets its own
                        // message instead of falling through to the recode check.
                        if (yzmRequest != null) {
                            if (yzmRequest.has("recode")) {
                                recode = yzmRequest.getString("recode");
                            }
                            if (yzmRequest.has("grzh")) {
                                grzh = yzmRequest.getString("grzh");
                            }
                            if (yzmRequest.has("msg")) msga = yzmRequest.getString("msg");
                            // Only recode "000000" counts as success; a missing recode leaves it
                            // empty, so the server's msg, or an empty string, is shown instead.
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                // 60000 ms in 1000 ms steps, so the countdown on the send-code
                                // button ticks 60 times.
                                timer = new TimeCount(LoginActivity.this, 60000, 1000, button_fsyzm, "1");
                                timer.start();
                                showMsgDialog(LoginActivity.this, "获取成功.请注意查收！");
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(LoginActivity.this, msga);
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(LoginActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    Log.i(TAG, "mqtt connected");
                    afterLoginConnectSuc();//连接MQTT成功后登录成功
                    break;
                case 14:
                    mProgressHUD.dismiss();
                    if ("".equals(errMsg)) {
                        showMsgDialog(LoginActivity.this, "很抱歉，与新媒体服务器连接超时，请稍后重试！");
                    } else {
                        showMsgDialog(LoginActivity.this, errMsg);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_wjmm:
                    Intent intent = new Intent(LoginActivity.this, FindPsdActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_register:
                    Intent intent_register = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent_register);
                    break;
                case R.id.btn_dl:
                    checkParamsToLogin();
                    break;
                case R.id.button_fsyzm:
                    checkParamsGetYzm();
                    break;
                case R.id.btn_rlsb:
                    Intent intent_rl = new Intent(LoginActivity.this, LoginSlActivity.class);
                    startActivity(intent_rl);
                    break;
                default:
                    break;
            }
        }
    };

    private void doLogin() {
        // The account sent here is upper-cased like the encrypted copy in ybmsg; userIdType must
        // already be set by checkParamsToLogin.
        RequestParams params = netapi.getLoginGgParams(et_yhm.getText().toString().trim().toUpperCase(), userIdType, "5432", "https://www.fund-service.example/miapp/app00035101.A1002/gateway");//登录接口
        params.addBodyParameter("ybmapMessage", ybmsg.toString());
        params.addBodyParameter("devtoken", BaseApp.getInstance().getDevtoken());
        Log.i("TAG", "login request sent");
        // xUtils calls onError or onSuccess, then onFinished; the progress dialog is dismissed in
        // both branches so it never stays up after a reply.
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are matched by the exception text. Only these three cases show a message;
                // any other error just dismisses the progress dialog.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LoginActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LoginActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LoginActivity.this, "errorCode: 404, msg: Not Found!");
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
                mProgressHUD.dismiss();
                Log.i("TAG", "login result received");
                JSONObject jsons = null;
                try {
                    // Malformed JSON and a reply missing every expected key both end in the catch
                    // block's generic failure dialog.
                    jsons = new JSONObject(result);
                    String msga = null;
                    if (jsons.has("recode")) {
                        String recode = jsons.getString("recode");
                        if (jsons.has("msg")) msga = jsons.getString("msg");
                        // On "000000" the profile fields are read and the account is saved as the
                        // default; message 0 then finishes the login on the main thread.
                        if (recode.equals("000000")) {
                            Log.i("TAG", "4444");
                            if (jsons.has("tel")) tel = jsons.getString("tel");
                            if (jsons.has("certinumtype"))
                                certinumtype = jsons.getString("certinumtype");
                            if (jsons.has("username")) username = jsons.getString("username");
                            if (jsons.has("certinum")) certinum = jsons.getString("certinum");
                            if (jsons.has("grzh")) grzh = jsons.getString("grzh");
                            if (jsons.has("dwzh")) dwzh = jsons.getString("dwzh");
                            if (jsons.has("dwmc")) dwmc = jsons.getString("dwmc");
                            if (jsons.has("cdgx")) cdgx = jsons.getString("cdgx");
                            if (jsons.has("sex")) sex = jsons.getString("sex");
                            if (jsons.has("custid")) custid = jsons.getString("custid");
                            if (jsons.has("__token")) __token = jsons.getString("__token");
                            BaseApp.getInstance().setMoren(et_yhm.getText().toString().trim().toUpperCase());//默认登录账号
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(LoginActivity.this, msga);
                        }
                    } else {
                        mProgressHUD.dismiss();
                        // With no recode the reply must carry __errmsg; if it does not, getString
                        // throws and the catch block shows the generic failure instead.
                        showMsgDialog(LoginActivity.this, jsons.getString("__errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressHUD.dismiss();
                    showMsgDialog(LoginActivity.this, "网络请求失败!!!");
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Every profile field is written to BaseApp before the broadcast goes out, so receivers of the
     * login-ok action can read the new session. The user id is set to certinum, the same value as
     * setCertinum.
     */
    private void afterLoginConnectSuc() {
        // Result 7 is set before finish so the caller receives it.
        setResult(7);//登录当前Activity返回码
        mProgressHUD.dismiss();
        BaseApp.getInstance().setUserId(certinum);
        BaseApp.getInstance().setSurplusAccount(grzh);
        BaseApp.getInstance().setCertinum(certinum);
        BaseApp.getInstance().setCertinumType(certinumtype);
        BaseApp.getInstance().setUserName(username);
        BaseApp.getInstance().setPhone(tel);
        BaseApp.getInstance().setDwzh(dwzh);
        BaseApp.getInstance().setCdgx(cdgx);
        BaseApp.getInstance().setToken(__token);
        BaseApp.getInstance().setDwmc(dwmc);
        BaseApp.getInstance().setSex(sex);
        BaseApp.getInstance().setCustid(custid);
        BaseApp.getInstance().setUserIdType(userIdType);
        editor_user.commit();
        Intent intent = new Intent();
        intent.putExtra("login", true);
        intent.setAction("com.wh.gjj.sxszgjj.LOGINOK");
        // Setting the package confines the login-ok broadcast to receivers inside this app.
        intent.setPackage("com.melriza.sxszgjj");
        LoginActivity.this.sendBroadcast(intent);
        // Closing the screen last means the broadcast and result are already in place when the
        // caller resumes.
        finish();
    }

    /**
     * Turns MQTT status broadcasts into Handler messages: type 100 becomes 13 and finishes the
     * login, type 101 stores the message text and becomes 14.
     */
    public class LoginMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "======LoginMsgReceiver========");
            // A broadcast without a type extra reads as 0 and is ignored.
            int type = intent.getIntExtra("type", 0);
            Log.i(TAG, "======LoginMsgReceiver========type:::" + type);
            // 100: connected, 101: connection error
            if (type == 100) {
                handler.sendEmptyMessage(13);
            } else if (type == 101) {
                errMsg = intent.getStringExtra("msg");
                handler.sendEmptyMessage(14);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only when BaseApp.OPEN_MQTT_CONNECT is true, and before
        // super.onDestroy().
        if (BaseApp.OPEN_MQTT_CONNECT) {
            unregisterReceiver(msgReceiver);//注销广播接收器
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back press reports the same result code 7 as a successful login; the back arrow in
        // initParams finishes without setting it.
        LoginActivity.this.setResult(7);
        super.onBackPressed();
    }
}
