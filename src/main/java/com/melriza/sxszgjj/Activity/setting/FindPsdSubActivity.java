/*
 * Runs the second step of the password reset, where only a new password is entered. Name, zjhm and
 * tel come from the launching Intent and are read once in initParams. After checking that the
 * password was typed twice and matches, the click builds ybmsg with the encrypted new password and
 * sends it through netapi.getZdyRequest on a worker thread. The worker stores the reply in
 * zdyRequest and posts message 0 to handler. On "000000" the handler shows a toast and opens
 * LoginActivity, and otherwise it shows the server's msg. getJy builds the same request as an
 * xUtils POST and parses the reply with Gson.
 */
package com.melriza.sxszgjj.Activity.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Activity.LoginActivity;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FindPsdSubActivity extends BaseActivity {

    private static String TAG = "FindPsdActivity";

    private EditText et_xmm, et_cfmm;
    private Button btn_next;

    /**
     * These three are filled from Intent extras in initParams. getStringExtra returns null for a
     * missing extra.
     */
    private String name;
    private String tel;
    private String zjhm;
    /**
     * Written by the worker thread and read by handler after message 0.
     */
    private JSONObject zdyRequest = null;
    private JSONObject ybmsg;

    private ProgressHUD mProgressHUD;

    @Override
    protected int getLayout() {
        return R.layout.activity_wjmmsub;
    }

    @Override
    protected void findView() {
        et_xmm = (EditText) findViewById(R.id.et_xmm);
        et_cfmm = (EditText) findViewById(R.id.et_cfmm);
        btn_next = (Button) findViewById(R.id.findpsd_next);
    }

    @Override
    protected void initParams() {

        showBackwardView(true);
        showForwardView(false);
        setTitle("个人公积金密码重置");

        // These must be set before the click handler reads them; a missing extra leaves the field
        // null.
        name = getIntent().getStringExtra("name");
        zjhm = getIntent().getStringExtra("zjhm");
        tel = getIntent().getStringExtra("tel");

        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only emptiness and a match between the two fields are checked here; there is no
                // isPassword format check on this screen.
                if ("".equals(et_xmm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdSubActivity.this, "请输入新个人公积金密码");
                } else if ("".equals(et_cfmm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdSubActivity.this, "请再次输入新个人公积金密码");
                } else if (!et_xmm.getText().toString().trim().equals(et_cfmm.getText().toString().trim())) {
                    ToastUtils.showLong(FindPsdSubActivity.this, "两次输入的登录密码不一致");
                } else {
                    try {
                        ybmsg = new JSONObject();
                        // Name and zjhm are put as received, and only the new password is
                        // encrypted. With org.json, putting a null value removes the key, so a
                        // missing extra drops that key from the payload.
                        ybmsg.put("xm", name);
                        ybmsg.put("zjhm", zjhm);
                        ybmsg.put("newpassword", BaseApp.getInstance().aes.encrypt(et_xmm.getText().toString().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed by each handler branch for message 0.
                    mProgressHUD = ProgressHUD.show(FindPsdSubActivity.this, "请稍候...", true, false, null);
                    // Keeps the blocking netapi call off the main thread; the result comes back
                    // through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            // tel is sent as the plain form parameter; it isn't part of ybmsg.
                            params.put("tel", tel);
                            params.put("ybmapMessage", ybmsg.toString().trim());
                            zdyRequest = netapi.getZdyRequest(params, "5437",
                                    "https://gateway.example/miapp/app00035101.A1004/gateway");
                            Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    }).start();
                }

            }
        });

    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    try {
                        if (zdyRequest != null) {
                            // A missing "recode" becomes an empty string, so the reply falls to
                            // the error branch.
                            String recode = zdyRequest.has("recode") ? zdyRequest.getString("recode") : "";
                            String msg = "";
                            if (zdyRequest.has("msg")) {
                                msg = zdyRequest.getString("msg");
                            }
                            // On success the login screen is started on top; this activity isn't
                            // finished here.
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                ToastUtils.showLong(FindPsdSubActivity.this, "密码找回成功!");
                                Intent intent = new Intent(FindPsdSubActivity.this, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(FindPsdSubActivity.this, msg);
                            }

                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(FindPsdSubActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

            }
        }
    };

    /**
     * Same service code, gateway and body as the worker-thread request, sent form-urlencoded as
     * UTF-8 through x.http().
     */
    private void getJy() {
        RequestParams params = netapi.getGgParams("5437", "https://gateway.example/miapp/app00035101.A1004/gateway");
        params.addBodyParameter("tel", tel);
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        params.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        params.setCharset("utf-8");
        Log.i("TAG", "params===" + params);
        x.http().request(HttpMethod.POST, params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are sorted by their string form: ConnectException gives the network
                // prompt, SocketTimeoutException gives the timeout prompt, and any text containing
                // "404" gives the not-found prompt. All other errors go only to super.onError.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(FindPsdSubActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(FindPsdSubActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(FindPsdSubActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                // Expects both "recode" and "msg" keys in the JSON reply. On "000000" it follows
                // the same toast-and-login path as handler, and otherwise it shows msg.
                JsonObject jobject = new JsonParser().parse(result).getAsJsonObject();
                String recode = jobject.get("recode").getAsString();
                String msg = jobject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    mProgressHUD.dismiss();
                    ToastUtils.showLong(FindPsdSubActivity.this, "密码找回成功!");
                    Intent intent = new Intent(FindPsdSubActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(FindPsdSubActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }


}
