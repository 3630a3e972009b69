/*
 * Runs the password reset form, including the request for a verification code. Each button click
 * checks the fields in a fixed order and builds a fresh JSON payload in ybmsg, with most fields
 * encrypted by the app's aes. It then shows a progress HUD and sends the payload through
 * netapi.getZdyRequest on a worker thread. The worker stores the reply in zdyRequest or yzmRequest
 * and posts message 0 (reset) or 1 (code) to handler, which reads that field, dismisses the HUD
 * and shows the outcome. A successful code request starts a 60-second countdown on the send
 * button, and a successful reset closes the screen.
 */
package com.melriza.sxszgjj.Activity.setting;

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

public class FindPsdActivity extends BaseActivity {

    private static String TAG = "FindPsdActivity";

    /**
     * findView binds these, so initParams must run after it. et_ywmm must hold exactly 11
     * characters, and its text is sent both as the plain "tel" parameter and encrypted as "sjhm".
     */
    private EditText et_zjhm, et_ywmm, et_yzm, et_xmm, et_cfmm, et_name;
    private Button btn_next, btn_fsyzm;
    protected MyDialog1 dialog;
    /**
     * Each click replaces this object before its worker thread starts, and the worker serializes
     * whichever object the field holds when it runs.
     */
    private JSONObject ybmsg;

    /**
     * Created only after a code request succeeds.
     */
    private TimeCount timer;//  自定义计时器
    /**
     * Copied from the code-request reply whenever that reply has a "grzh" key.
     */
    private String grzh;

    /**
     * The worker threads write these two fields and handler reads them after the matching message
     * arrives. A null value is reported as "返回数据为空！".
     */
    private JSONObject zdyRequest = null;
    private JSONObject yzmRequest = null;
    private ProgressHUD mProgressHUD;

    @Override
    protected int getLayout() {
        return R.layout.activity_wjmm;
    }

    @Override
    protected void findView() {
        et_zjhm = (EditText) findViewById(R.id.et_zjhm);
        et_ywmm = (EditText) findViewById(R.id.et_ywmm);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_xmm = (EditText) findViewById(R.id.et_xmm);
        et_cfmm = (EditText) findViewById(R.id.et_cfmm);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_next = (Button) findViewById(R.id.findpsd_next);
        btn_fsyzm = (Button) findViewById(R.id.btn_fsyzm);
    }

    @Override
    protected void initParams() {

        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.forgot_pwd);

        // Checks run top to bottom and only the first failure shows a toast, with no request sent.
        // For example, a filled name with an empty et_zjhm shows "请输入您的证件号码" and stops there.
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("".equals(et_name.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "请输入您的真实姓名");
                } else if ("".equals(et_zjhm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "请输入您的证件号码");
                } else if ("".equals(et_ywmm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "请输入您的手机号码");
                } else if (et_ywmm.getText().toString().trim().length() != 11) {
                    ToastUtils.showLong(FindPsdActivity.this, "您的手机号码不正确，请重新输入");
                } else if ("".equals(et_yzm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "请输入验证码");
                } else if ("".equals(et_xmm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "请输入新个人公积金密码");
                } else if (!isPassword(et_xmm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "密码格式需为8-15位且包含大小字母、数字和特殊符号!");
                } else if ("".equals(et_cfmm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "请再次输入新登录密码");
                } else if (!et_xmm.getText().toString().trim().equals(et_cfmm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "两次输入的登录密码不一致");
                } else {
                    // Password, name, phone and zjhm go through aes.encrypt, zjlx is the fixed
                    // "01", and vercode is sent as typed. If a put throws, the stack trace is
                    // printed and the partly filled ybmsg is still sent.
                    try {
                        ybmsg = new JSONObject();
                        ybmsg.put("password", BaseApp.getInstance().aes.encrypt(et_xmm.getText().toString().trim()));
                        ybmsg.put("xingming", BaseApp.getInstance().aes.encrypt(et_name.getText().toString().trim()));
                        ybmsg.put("sjhm", BaseApp.getInstance().aes.encrypt(et_ywmm.getText().toString().trim()));
                        ybmsg.put("zjlx", "01");
                        ybmsg.put("zjhm", BaseApp.getInstance().aes.encrypt(et_zjhm.getText().toString().trim()));
                        ybmsg.put("vercode", et_yzm.getText().toString().trim());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shown before the thread starts; the handler branches for message 0 dismiss
                    // it.
                    mProgressHUD = ProgressHUD.show(FindPsdActivity.this, "请稍候...", true, false, null);
                    // Runs the blocking netapi call off the main thread and passes the result back
                    // through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            // The phone number travels here in plain text, while ybmsg carries its
                            // encrypted copy.
                            params.put("tel", et_ywmm.getText().toString().trim());
                            params.put("ybmapMessage", ybmsg.toString().trim());
                            zdyRequest = netapi.getZdyRequest(params, "5437",
                                    "https://gateway.example/miapp/app00035101.A1004/gateway");
                            Log.i(TAG, "zdyRequest==" + zdyRequest);
                            Message message = new Message();
                            // 0 sends handler to the reset-result branch.
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    }).start();
                }

            }
        });

        // The code request needs only the first four checks: name, zjhm, a non-empty phone number
        // and an 11-character phone number. Its payload holds the three encrypted identity fields,
        // and no "tel" parameter is sent.
        btn_fsyzm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("".equals(et_name.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "请输入您的真实姓名");
                } else if ("".equals(et_zjhm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "请输入您的证件号码");
                } else if ("".equals(et_ywmm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdActivity.this, "请输入您的手机号码");
                } else if (et_ywmm.getText().toString().trim().length() != 11) {
                    ToastUtils.showLong(FindPsdActivity.this, "您的手机号码不正确，请重新输入");
                } else {
                    try {
                        ybmsg = new JSONObject();

                        ybmsg.put("xingming", BaseApp.getInstance().aes.encrypt(et_name.getText().toString().trim()));
                        ybmsg.put("sjhm", BaseApp.getInstance().aes.encrypt(et_ywmm.getText().toString().trim()));
                        ybmsg.put("zjhm", BaseApp.getInstance().aes.encrypt(et_zjhm.getText().toString().trim()));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mProgressHUD = ProgressHUD.show(FindPsdActivity.this, "请稍候...", true, false, null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("ybmapMessage", ybmsg.toString().trim());
                            yzmRequest = netapi.getZdyRequest(params, "5088",
                                    "https://gateway.example/miapp/app00035101.A3400/gateway");
                            Log.i(TAG, "yzmRequest==" + yzmRequest);
                            Message message = new Message();
                            // 1 sends handler to the code-result branch.
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }).start();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives result code
        // 10.
        setResult(10);
        super.onBackPressed();
    }

    /**
     * 提示框，点击确定后关闭当前页面
     */
    protected void showMsgDialog1(Activity activity, String message) {
        dialog = new MyDialog1(activity);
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

    // what 0: 密码找回结果; what 1: 验证码发送结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    try {
                        if (zdyRequest != null) {
                            // A missing "recode" becomes an empty string, so the "000000"
                            // comparison fails instead of throwing.
                            String recode = zdyRequest.has("recode") ? zdyRequest.getString("recode") : "";
                            String msg = "";
                            if (zdyRequest.has("msg")) {
                                msg = zdyRequest.getString("msg");
                            }
                            // There are three outcomes. "000000" shows the closing dialog. Any
                            // other recode shows msg, which is empty if the reply has no "msg".
                            // With no recode at all, "__errmsg" is shown.
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                showMsgDialog1(FindPsdActivity.this, "密码找回成功!");

                            } else if (zdyRequest.has("recode")) {
                                mProgressHUD.dismiss();
                                showMsgDialog(FindPsdActivity.this, msg);

                            } else {
                                mProgressHUD.dismiss();
                                // getString throws JSONException if "__errmsg" is absent; the
                                // catch below prints the stack trace.
                                showMsgDialog(FindPsdActivity.this, zdyRequest.getString("__errmsg"));
                            }

                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(FindPsdActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 1:
                    try {
                        if (yzmRequest != null) {
                            String recode = yzmRequest.has("recode") ? yzmRequest.getString("recode") : "";
                            String msg = "";
                            if (yzmRequest.has("grzh"))
                                grzh = yzmRequest.getString("grzh");
                            if (yzmRequest.has("msg")) {
                                msg = yzmRequest.getString("msg");
                            }
                            // The TimeCount is given 60000 ms in 1000 ms steps, which is 60 ticks
                            // on btn_fsyzm.
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                showMsgDialog(FindPsdActivity.this, "获取成功.请注意查收！");
                                timer = new TimeCount(FindPsdActivity.this, 60000L, 1000L, btn_fsyzm, "1");
                                timer.start();
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(FindPsdActivity.this, msg);
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(FindPsdActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };
}
