/*
 * A registration screen with two buttons, one to request a verification code and one to submit the
 * registration. Each button checks the form fields in a fixed order and shows a toast for the
 * first failure. When every check passes it builds the ybmsg JSON with values AES-encrypted
 * through BaseApp, shows a progress HUD and calls netapi.getZdyRequest on a background thread. The
 * worker stores the parsed reply in zdyRequest or yzmRequest, then posts message 0 or 1 to the
 * main-thread handler, which reads recode and msg, dismisses the HUD and shows the outcome in a
 * dialog.
 */
package com.melriza.sxszgjj.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.TimeCount;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity {

    /**
     * Bound in findView; every check and request value reads the trimmed text of these fields.
     */
    private EditText et_name, et_zjhm, et_ywmm, et_yzm, et_xmm, et_cfmm;
    final String TAG = "RegisterActivity";
    private Button btn_next, btn_fsyzm;
    private TimeCount timer;
    protected MyDialog1 dialog;
    private ProgressHUD mProgressHUD;
    /**
     * Request body shared by both buttons: it is rebuilt on each accepted click and then read by
     * the worker thread that click starts.
     */
    private JSONObject ybmsg;
    /**
     * Written by a worker thread before it posts its message and read by the handler afterwards;
     * null makes the handler report empty returned data.
     */
    private JSONObject zdyRequest = null, yzmRequest = null;
    /**
     * Set from the code-request reply when that reply contains grzh.
     */
    private String grzh;

    /**
     * Attaches listeners to btn_next and btn_fsyzm, so findView must already have bound those
     * buttons.
     */
    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.register);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks stop at the first failure, so each click shows one toast; with both
                // ID number and name empty, only the ID number prompt appears.
                if ("".equals(et_zjhm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请输入您的证件号码");
                } else if ("".equals(et_name.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请输入您的真实姓名");
                } else if ("".equals(et_xmm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请输入登录密码");
                } else if (!isPassword(et_xmm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "密码由8-15位数字、大小写字母、字符及特殊字符组成");
                } else if ("".equals(et_cfmm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请再次输入登录密码");
                } else if (!et_xmm.getText().toString().trim().equals(et_cfmm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "两次输入的登录密码不一致");
                } else if ("".equals(et_ywmm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请输入您的手机号码");
                } else if (et_ywmm.getText().toString().trim().length() != 11) {
                    ToastUtils.showLong(RegisterActivity.this, "您的手机号码不正确，请重新输入");
                } else if ("".equals(et_yzm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请输入短息验证码");
                } else {
                    // All user values except the verification code are encrypted; certitype is a
                    // fixed value. The ID number is upper-cased before encryption, so "x" and "X"
                    // produce the same ciphertext.
                    try {
                        ybmsg = new JSONObject();
                        ybmsg.put("pwd", BaseApp.getInstance().aes.encrypt(et_xmm.getText().toString().trim()));
                        ybmsg.put("accname", BaseApp.getInstance().aes.encrypt(et_name.getText().toString().trim()));
                        ybmsg.put("sjhm", BaseApp.getInstance().aes.encrypt(et_ywmm.getText().toString().trim()));
                        ybmsg.put("certitype", "01");
                        ybmsg.put("certinum", BaseApp.getInstance().aes.encrypt(et_zjhm.getText().toString().trim().toUpperCase()));
                        ybmsg.put("actmp100", et_yzm.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shown before the thread starts; the handler dismisses it once the reply is
                    // read.
                    mProgressHUD = ProgressHUD.show(RegisterActivity.this, "请稍候...", true, false, null);
                    //创建子线程，内部使用网络框架实现网络交互
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            // The whole JSON object is sent as one string value under a single
                            // parameter.
                            params.put("ybmapMessage", ybmsg.toString().trim());

                            zdyRequest = netapi.getZdyRequest(params, "5431", "https://gateway.example/miapp/app00035101.A1001/gateway");
                            Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));

                            // what = 0 selects the registration branch of the handler.
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        });

        btn_fsyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same check order as registration, except there is no code check and the password
                // only needs to be at least 6 characters rather than pass isPassword.
                if ("".equals(et_zjhm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请输入您的证件号码");
                } else if ("".equals(et_name.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请输入您的真实姓名");
                } else if ("".equals(et_xmm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请输入登录密码");
                } else if (et_xmm.getText().toString().trim().length() < 6) {
                    ToastUtils.showLong(RegisterActivity.this, "密码由6位数字组成");
                } else if ("".equals(et_cfmm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请再次输入登录密码");
                } else if (!et_xmm.getText().toString().trim().equals(et_cfmm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "两次输入的登录密码不一致");
                } else if ("".equals(et_ywmm.getText().toString().trim())) {
                    ToastUtils.showLong(RegisterActivity.this, "请输入您的手机号码");
                } else if (et_ywmm.getText().toString().trim().length() != 11) {
                    ToastUtils.showLong(RegisterActivity.this, "您的手机号码不正确，请重新输入");
                } else {
                    try {
                        // This request uses different keys from registration: xingming, sjhm and
                        // zjhm, holding the encrypted name, phone number and upper-cased ID
                        // number.
                        ybmsg = new JSONObject();
                        ybmsg.put("xingming", BaseApp.getInstance().aes.encrypt(et_name.getText().toString().trim()));
                        ybmsg.put("sjhm", BaseApp.getInstance().aes.encrypt(et_ywmm.getText().toString().trim()));
                        ybmsg.put("zjhm", BaseApp.getInstance().aes.encrypt(et_zjhm.getText().toString().trim().toUpperCase()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mProgressHUD = ProgressHUD.show(RegisterActivity.this, "请稍候...", true, false, null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("ybmapMessage", ybmsg.toString().trim());

                            yzmRequest = netapi.getZdyRequest(params, "5088", "https://gateway.example/miapp/app00035101.A3400/gateway");
                            Log.i(TAG, "yzmRequest==" + String.valueOf(yzmRequest));

                            Message msg = new Message();
                            // what = 1 selects the verification-code branch of the handler.
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    protected void findView() {
        et_zjhm = (EditText) findViewById(R.id.et_zjhm);
        et_ywmm = (EditText) findViewById(R.id.et_ywmm);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_xmm = (EditText) findViewById(R.id.et_xmm);
        et_cfmm = (EditText) findViewById(R.id.et_cfmm);
        et_name = (EditText) findViewById(R.id.et_name);
        // The submit button is bound from the view id findpsd_next.
        btn_next = (Button) findViewById(R.id.findpsd_next);
        btn_fsyzm = (Button) findViewById(R.id.btn_fsyzm);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_register;
    }


    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates it.
     * Here that is the activity's main thread, so handleMessage can update the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    // Keys missing from the reply leave code and msgyz empty, which sends the flow
                    // into the failure path.
                    String code = "", msgyz = "";
                    try {
                        if (zdyRequest != null) {
                            if (zdyRequest.has("recode")) {
                                code = zdyRequest.getString("recode");
                            }
                            if (zdyRequest.has("msg")) {
                                msgyz = zdyRequest.getString("msg");
                            }
                            // Only the exact string "000000" counts as success; for example,
                            // recode "000001" shows the server's msg instead.
                            if ("000000".equals(code)) {
                                mProgressHUD.dismiss();
                                showMsgDialog1(RegisterActivity.this, "注册成功!");
                            } else {
                                // If recode is present, the server's msg is shown. If not,
                                // __errmsg is read; getString throws JSONException when that key
                                // is absent too, and the catch below handles it.
                                if (zdyRequest.has("recode")) {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(RegisterActivity.this, msgyz);
                                } else {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(RegisterActivity.this, zdyRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(RegisterActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 1: {
                    try {
                        if (yzmRequest != null) {
                            String code = "", msgyz = "";
                            if (yzmRequest.has("recode")) {
                                code = yzmRequest.getString("recode");
                            }
                            if (yzmRequest.has("grzh")) {
                                grzh = yzmRequest.getString("grzh");
                            }
                            if (yzmRequest.has("msg")) {
                                msgyz = yzmRequest.getString("msg");
                            }
                            if ("000000".equals(code)) {
                                mProgressHUD.dismiss();
                                // Starts a TimeCount on the send button with a total of 60000 ms
                                // and a tick every 1000 ms.
                                timer = new TimeCount(RegisterActivity.this, 60000, 1000, btn_fsyzm, "1");
                                timer.start();
                                showMsgDialog(RegisterActivity.this, "获取成功.请注意查收！");
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(RegisterActivity.this, msgyz);
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(RegisterActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onBackPressed() {
        // The result code is set before super.onBackPressed finishes the activity, so the caller
        // receives 10 when the user leaves with back.
        setResult(10);
        super.onBackPressed();
    }

    /**
     * The dialog cannot be cancelled or dismissed by touching outside it, so only its OK button
     * closes it, and that button also finishes the activity.
     */
    protected void showMsgDialog1(Activity mOwnActivity, String message) {
        dialog = new MyDialog1(mOwnActivity);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
