/*
 * Runs the last step of online signing: the user enters the reserved phone number, asks for an SMS
 * code, then sets and confirms a new password. Name and ID number arrive as intent extras and go
 * into both requests. Each click builds its request into the ybmsg field and starts a new thread
 * that calls netapi.getZdyRequest, stores the reply in a field and posts a Message. The handler
 * then reads that field on the main thread, with what 1 for the code request and 0 for the
 * submission. A recode of "000000" starts the resend countdown or shows the success dialog leading
 * to LoginActivity, and any other recode shows the reply's msg.
 */
package com.melriza.sxszgjj.Activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melriza.sxszgjj.Activity.LoginActivity;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.TimeCountTv;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QyjbxxFinalActivity extends BaseActivity{
    private TextView tv_fs;//发送
    private EditText et_ylsjh;//预留手机号
    private EditText et_yzm;//验证码
    private EditText et_xmm;//新密码
    private EditText et_cfmm;//重复密码
    private Button btn_next;
    private ProgressHUD mProgressHUD;
    private static String TAG = "FindPsdActivity";
    /**
     * Reply to the submission, written by the worker thread before it posts what 0; the handler
     * treats null as an empty reply.
     */
    private JSONObject zdyRequest=null;
    /**
     * Request body rebuilt by whichever click listener fires last; the worker thread serializes
     * this field when it runs, not a copy made at click time.
     */
    private JSONObject ybmsg;
    /**
     * A fresh countdown is created for every successful code request.
     */
    private TimeCountTv timer;
    /**
     * Start as empty strings but are replaced in initParams by getStringExtra, which gives null
     * when the caller left out the extra.
     */
    private String name = "";
    private String zjhm = "";
    /**
     * Reply to the SMS-code request, written by the worker thread before it posts what 1.
     */
    private JSONObject yzmRequest=null;
    protected MyDialog1 dialog;
    /**
     * Built during construction on the main thread, so the no-argument Handler is bound to the
     * main looper and handleMessage can touch views and dialogs.
     */
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String recode = "";
            String message = "";
            switch (msg.what) {
                case 1://获取验证码
                    try {
                        if (yzmRequest != null) {
                            // Missing keys fall back to empty strings, so a reply without recode
                            // takes the failure branch and shows an empty message.
                            recode = yzmRequest.has("recode") ? yzmRequest.getString("recode") : "";
                            message = yzmRequest.has("msg") ? yzmRequest.getString("msg") : "";
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                // 60000 ms in total with a 1000 ms tick, so the countdown on tv_fs
                                // runs for 60 one-second steps.
                                timer = new TimeCountTv(QyjbxxFinalActivity.this, 1000*60, 1000, tv_fs, "1");
                                timer.start();
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(QyjbxxFinalActivity.this, message);
                            }
                        } else {
                            mProgressHUD.dismiss();
                            // A null reply means the call gave nothing back; the progress HUD is
                            // still dismissed so the screen is not left blocked.
                            showMsgDialog(QyjbxxFinalActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0://确定
                    try {
                        if (zdyRequest != null) {
                            // Same parsing as the code reply: absent keys become empty strings and
                            // only "000000" counts as success.
                            recode = zdyRequest.has("recode") ? zdyRequest.getString("recode") : "";
                            message = zdyRequest.has("msg") ? zdyRequest.getString("msg") : "";
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                // Success leads to the non-cancelable dialog below, whose only
                                // button goes to LoginActivity.
                                showMsgDialog1(QyjbxxFinalActivity.this,"网上签约办理成功!");
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(QyjbxxFinalActivity.this, message);
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(QyjbxxFinalActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_qyjbxxfinal;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(false);
        setTitle("网上签约");
        // These two extras are sent unchanged, unencrypted, in both request bodies.
        name = getIntent().getStringExtra("name");
        zjhm = getIntent().getStringExtra("zjhm");
        Log.i(TAG, "name==" + name + "===zjhm===" + zjhm);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure with a toast: with a
                // filled phone but an empty code only the code prompt shows, a password of "12345"
                // fails the length check, and "123456" passes it but is refused next as the
                // initial password.
                if ("".equals(et_ylsjh.getText().toString().trim())) {
                    ToastUtils.showLong(QyjbxxFinalActivity.this, "请输入预留手机号");
                } else if ("".equals(et_yzm.getText().toString().trim())) {
                    ToastUtils.showLong(QyjbxxFinalActivity.this, "请输入短信验证码");
                } else if ("".equals(et_xmm.getText().toString().trim())) {
                    ToastUtils.showLong(QyjbxxFinalActivity.this, "请输入新个人公积金密码");
                } else if (et_xmm.getText().toString().trim().length() < 6) {
                    ToastUtils.showLong(QyjbxxFinalActivity.this, "密码由6位数字组成");
                } else if ("123456".equals(et_xmm.getText().toString().trim())) {
                    ToastUtils.showLong(QyjbxxFinalActivity.this, "密码不能设置为初始密码");
                } else if ("".equals(et_cfmm.getText().toString().trim())) {
                    ToastUtils.showLong(QyjbxxFinalActivity.this, "请再次输入新个人公积金密码");
                } else if (!et_xmm.getText().toString().trim().equals(et_cfmm.getText().toString().trim())) {
                    ToastUtils.showLong(QyjbxxFinalActivity.this, "两次密码输入不一致");
                } else {
                    try {
                        // The phone goes in plain under tel, while the password and SMS code pass
                        // through BaseApp's aes.encrypt first; jylx is always "1" here.
                        ybmsg = new JSONObject();
                        ybmsg.put("xingming", name);//姓名
                        ybmsg.put("zjhm", zjhm);//证件号码
                        ybmsg.put("tel", et_ylsjh.getText().toString().trim());//预留手机号
                        ybmsg.put("jylx", "1");//交易类型
                        ybmsg.put("mima", BaseApp.getInstance().aes.encrypt(et_xmm.getText().toString().trim()));//新个人公积金密码
                        ybmsg.put("yzm", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));//短信验证码
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shown before the thread starts and dismissed only in the handler, so the HUD
                    // blocks input until a reply arrives.
                    mProgressHUD = ProgressHUD.show(QyjbxxFinalActivity.this, "请稍候...", true, false, null);
                    // The blocking request runs off the main thread; its result reaches the UI
                    // only through the field and the handler message.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            // The whole JSON body travels as one string parameter named
                            // ybmapMessage.
                            params.put("ybmapMessage", ybmsg.toString().trim());
                            zdyRequest = netapi.getZdyRequest(params, "7022", "https://gateway.example/miapp/app00035101.A3105/gateway");
                            Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
                            Message message = new Message();
                            // what 0 selects the submission branch of the handler.
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    }).start();
                }
            }
        });

        tv_fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone number is required before a code can be requested.
                if ("".equals(et_ylsjh.getText().toString().trim())) {
                   ToastUtils.showLong(QyjbxxFinalActivity.this,"请输入公积金中心预留手机号");
                } else {
                    try {
                        ybmsg = new JSONObject();
                        ybmsg.put("xingming", name);  //姓名
                        ybmsg.put("zjhm", zjhm);//证件号码
                        // This request names the phone field sjhm, while the submission uses tel.
                        ybmsg.put("sjhm", et_ylsjh.getText().toString().trim());//手机号码
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mProgressHUD = ProgressHUD.show(QyjbxxFinalActivity.this, "请稍候...", true, false, null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("ybmapMessage", ybmsg.toString().trim());
                            yzmRequest = netapi.getZdyRequest(params, "5088", "https://gateway.example/miapp/app00035101.A3400/gateway");
                            Log.i(TAG, "yzmRequest==" + String.valueOf(yzmRequest));
                            Message message = new Message();
                            // what 1 selects the code-request branch of the handler.
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    protected void findView() {
        // initParams attaches listeners to these fields, so they must be bound before it runs or
        // those calls would hit null.
        tv_fs = (TextView) findViewById(R.id.tv_fs);
        et_ylsjh = (EditText) findViewById(R.id.et_ylsjh);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_xmm = (EditText) findViewById(R.id.et_xmm);
        et_cfmm = (EditText) findViewById(R.id.et_cfmm);
        btn_next=(Button)findViewById(R.id.btn_next);
    }

    @Override
    public void onBackPressed() {
        // The result code has to be set before super.onBackPressed finishes the activity, or the
        // caller would not receive 10.
        setResult(10);
        super.onBackPressed();
    }

    /**
     * Both cancel options are switched off, so the confirm button is the way out; it dismisses the
     * dialog and opens LoginActivity.
     */
    protected void showMsgDialog1(Activity context, String msg) {
        dialog = new MyDialog1(context);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);//点击屏幕不消失
        dialog.setCancelable(false);//点击其他地方不消失
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                startActivity(new Intent(QyjbxxFinalActivity.this, LoginActivity.class));
            }
        });
        dialog.show();
    }
}
