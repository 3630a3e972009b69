/*
 * Checks a bank card number against the caller's name and zjhm. The call to netapi.getZdyRequest
 * returns its reply directly, so it runs on a new thread. The thread stores the reply in
 * zdyRequest and sends message 0 to handler, which runs on the thread that built the activity.
 * handler reads the stored reply and either opens QyjbxxFinalActivity or shows a message.
 */
package com.melriza.sxszgjj.Activity.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank-card verification of online signing, the other choice of QyjbxxSubActivity. The card is
 * checked against name and zjhm (the caller's extras); on success QyjbxxFinalActivity opens with
 * the same two extras.
 */
public class QyyhrzActivity extends BaseActivity {
    private static String TAG = "QyyhrzActivity";
    private EditText et_yhkh;//银行卡号
    private Button btn_next;
    private ProgressHUD mProgressHUD;
    private String name;
    private String zjhm;
    private JSONObject ybmsg;
    /**
     * Written by the worker thread before it sends the message and read only by handler
     * afterwards. A null value means no reply was returned and shows "返回数据为空！".
     */
    private JSONObject zdyRequest = null;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    if (zdyRequest != null) {
                        // Missing fields become "", so a reply without recode takes the failure
                        // branch and shows msg, or an empty message if msg is also missing.
                        String recode = zdyRequest.has("recode") ? zdyRequest.getString("recode") : "";
                        String message = zdyRequest.has("msg") ? zdyRequest.getString("msg") : "";
                        if ("000000".equals(recode)) {
                            mProgressHUD.dismiss();
                            Intent intent = new Intent(QyyhrzActivity.this, QyjbxxFinalActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("zjhm", zjhm);
                            startActivity(intent);
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(QyyhrzActivity.this, message);
                        }
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(QyyhrzActivity.this, "返回数据为空！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_qyyhrz;
    }

    @Override
    protected void findView() {
        et_yhkh = (EditText) findViewById(R.id.et_yhkh);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(false);
        setTitle("网上签约");
        name = getIntent().getStringExtra("name");
        zjhm = getIntent().getStringExtra("zjhm");
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(et_yhkh.getText().toString().trim())) {
                    ToastUtils.showLong(QyyhrzActivity.this, "请输入银行卡号");
                } else {
                    try {
                        ybmsg = new JSONObject();
                        // Name and certificate number go as they came from the caller; only the
                        // card number is encrypted.
                        ybmsg.put("xingming", name);//姓名
                        ybmsg.put("zjhm", zjhm);//证件号码
                        ybmsg.put("yhkh", BaseApp.getInstance().aes.encrypt(et_yhkh.getText().toString().trim()));//银行卡号
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is shown before the thread starts and is closed in each branch of
                    // handler.
                    mProgressHUD = ProgressHUD.show(QyyhrzActivity.this, "请稍候...", true, false, null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("ybmapMessage", ybmsg.toString().trim());
                            // The call runs here, off the thread that built the activity, because
                            // it returns only when the reply is available.
                            zdyRequest = netapi.getZdyRequest(params, "7021", "https://gateway.example/miapp/app00035101.A3104/gateway");
                            Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
                            Message message = new Message();
                            message.what = 0;
                            // Only message 0 is handled, and it is what sends control back to
                            // handler.
                            handler.sendMessage(message);
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Result code 10 is set only when the user leaves with the back key, so the caller can
        // tell this exit apart.
        setResult(10);
        super.onBackPressed();
    }
}
