/*
 * Logs a user in by face check, in two network steps joined by a trip to Alipay. The submit button
 * checks that both fields are filled. GoZfb then builds the verification request on a worker
 * thread, with the name and upper-cased ID number encrypted, and posts message 9. The handler
 * keeps bizNo and opens certifyUrl in Alipay, or offers Alipay's download page. Opening either
 * sets toAlipay, so the next onResume runs doLogin once with the same fields and bizNo. Its
 * success fills the account fields, and message 0 makes afterLoginConnectSuc store them and close
 * the screen.
 */
package com.melriza.sxszgjj.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 刷脸登录: the name and ID number start an Alipay face check (5449/A1008), as in
 * YwblSfrzActivity.GoZfb. Back on this screen (onResume) the face log-in (5432/A1003) logs in the
 * account for the checked bizNo, and the screen ends as LoginActivity does after a log-in.
 */
public class LoginSlActivity extends BaseActivity {
    private static String TAG = "LoginSlActivity";
    private EditText et_name, et_zjhm;
    private Button btn_tj;
    private ProgressHUD mProgressHUD;
    /**
     * Written by the worker thread in GoZfb and read by the handler on message 9; null is reported
     * as empty returned data.
     */
    private JSONObject zfbRequest;
    /**
     * The id of the verification from the first step; doLogin sends it with the log-in.
     */
    private String bizNo;
    /** True once Alipay (or its download page) was opened, until this screen is back. */
    private boolean toAlipay = false;
    /**
     * Filled key by key from the log-in answer; a key missing from the answer leaves its field at
     * the earlier value (null on first use), and afterLoginConnectSuc stores that value.
     */
    private String username, certinumtype, certinum, tel, grzh, dwzh, dwmc, cdgx, sex, custid, __token;

    @Override
    protected int getLayout() {
        return R.layout.activity_loginsl;
    }

    @Override
    protected void findView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_zjhm = (EditText) findViewById(R.id.et_zjhm);
        btn_tj = (Button) findViewById(R.id.btn_tj);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(false);
        setTitle("刷脸登录");
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked after trim, so a field of only spaces counts as empty;
                // the name is checked first, so only one toast shows at a time.
                if ("".equals(et_name.getText().toString().trim())) {
                    ToastUtils.showLong(LoginSlActivity.this, "请输入您的真实姓名");
                } else if ("".equals(et_zjhm.getText().toString().trim())) {
                    ToastUtils.showLong(LoginSlActivity.this, "请输入您的证件号码");
                } else {
                    GoZfb();
                }
            }
        });
    }

    /**
     * Back from Alipay: logs in with the face check just made. No turnPath is sent to A1008: the
     * app's return links open QySlyzActivity, whose flags are the business screens' (YwblSfrzActivity).
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (toAlipay) {
            // Cleared before the request, so later resumes do not repeat the log-in.
            toAlipay = false;
            doLogin();
        }
    }

    private void GoZfb() {
        mProgressHUD = ProgressHUD.show(LoginSlActivity.this, "校验中...", true, false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                // The ID number is upper-cased before encryption here and in doLogin, so a
                // trailing x is sent as X in both requests.
                params.put("fullName", BaseApp.getInstance().aes.encrypt(et_name.getText().toString().trim()));
                params.put("bodyCardNumber", BaseApp.getInstance().aes.encrypt(et_zjhm.getText().toString().trim().toUpperCase()));
                // The request runs on this background thread; its result reaches the main thread
                // through the zfbRequest field and message 9, not as a return value.
                zfbRequest = netapi.getZdyRequest(params, "5449", "https://www.fund-service.example/miapp/app00035101.A1008/gateway");
                Log.i(TAG, "zfbRequest==" + String.valueOf(zfbRequest));
                Message msg = new Message();
                msg.what = 9;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Handles both steps on the thread that created the activity: message 9 comes from GoZfb and
     * message 0 from doLogin's success; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    afterLoginConnectSuc();
                    break;
                case 9:
                    try {
                        // The HUD from GoZfb is dismissed before any outcome is shown.
                        mProgressHUD.dismiss();
                        if (zfbRequest != null) {
                            // A missing recode or msg becomes an empty string, so an answer
                            // without recode takes the error branch with an empty message.
                            String recode = zfbRequest.has("recode") ? zfbRequest.getString("recode") : "";
                            String recode_msg = zfbRequest.has("msg") ? zfbRequest.getString("msg") : "";
                            if ("000000".equals(recode)) {
                                // A missing bizNo or certifyUrl raises a JSONException, which the
                                // catch below prints without showing a dialog.
                                bizNo = zfbRequest.getString("bizNo");
                                doVerify(zfbRequest.getString("certifyUrl"));
                            } else {
                                showMsgDialog(LoginSlActivity.this, recode_msg);
                            }
                        } else {
                            showMsgDialog(LoginSlActivity.this, "返回数据为空！");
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

    //检查是否已安装支付宝
    private boolean hasApplication() {
        // Asks the package manager which activities handle the alipays scheme; a null or empty
        // list means Alipay counts as not installed.
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    private void doVerify(String url) {
        if (hasApplication()) {
            ToastUtils.showShort(this, "正在跳转支付宝....");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The certify URL is URL-encoded into the url parameter of the alipays link.
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url)));
            // Set just before leaving, so onResume starts doLogin when the user comes back.
            toAlipay = true;
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent action = new Intent(Intent.ACTION_VIEW);
                            action.setData(Uri.parse("https://m.alipay.com"));
                            // Also set on the download path, so returning from the browser tries
                            // the log-in too.
                            toAlipay = true;
                            startActivity(action);
                        }
                    }).setNegativeButton("算了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining only closes the dialog; toAlipay stays false, so no log-in
                    // follows.
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /** The face log-in: answers what the log-in (5432/A1002) answers, for the account of a passed face check. */
    private void doLogin() {
        // The HUD stays up until message 0 or a failure branch dismisses it.
        mProgressHUD = ProgressHUD.show(this, "登录中...", true, false, null);
        JSONObject ybmsg = new JSONObject();
        try {
            // The name and ID number are read again from the fields, trimmed and upper-cased in
            // the same way GoZfb did.
            ybmsg.put("dlzjhm", BaseApp.getInstance().aes.encrypt(et_zjhm.getText().toString().trim().toUpperCase()));
            ybmsg.put("xingming", BaseApp.getInstance().aes.encrypt(et_name.getText().toString().trim()));
            ybmsg.put("bizNo", bizNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The plain ID number and the type "02" go to getLoginGgParams; afterLoginConnectSuc later
        // stores the same "02" as the user-id type.
        RequestParams params = netapi.getLoginGgParams(et_zjhm.getText().toString().trim().toUpperCase(), "02", "5432", "https://www.fund-service.example/miapp/app00035101.A1003/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString());
        params.addBodyParameter("devtoken", BaseApp.getInstance().getDevtoken());
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only connection, timeout and 404 errors dismiss the HUD and show a dialog; other
                // errors go straight to super.onError.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LoginSlActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LoginSlActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LoginSlActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsons = new JSONObject(result);
                    // Three outcomes: recode "000000" succeeds, any other recode shows msg, and an
                    // answer with no recode shows __errmsg.
                    if (jsons.has("recode")) {
                        if ("000000".equals(jsons.getString("recode"))) {
                            if (jsons.has("tel")) tel = jsons.getString("tel");
                            if (jsons.has("certinumtype")) certinumtype = jsons.getString("certinumtype");
                            if (jsons.has("username")) username = jsons.getString("username");
                            if (jsons.has("certinum")) certinum = jsons.getString("certinum");
                            if (jsons.has("grzh")) grzh = jsons.getString("grzh");
                            if (jsons.has("dwzh")) dwzh = jsons.getString("dwzh");
                            if (jsons.has("dwmc")) dwmc = jsons.getString("dwmc");
                            if (jsons.has("cdgx")) cdgx = jsons.getString("cdgx");
                            if (jsons.has("sex")) sex = jsons.getString("sex");
                            if (jsons.has("custid")) custid = jsons.getString("custid");
                            if (jsons.has("__token")) __token = jsons.getString("__token");
                            // The upper-cased ID number is saved as the default log-in account.
                            BaseApp.getInstance().setMoren(et_zjhm.getText().toString().trim().toUpperCase());//默认登录账号
                            // The rest runs in the handler, where afterLoginConnectSuc dismisses
                            // the HUD.
                            handler.sendEmptyMessage(0);
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(LoginSlActivity.this, jsons.has("msg") ? jsons.getString("msg") : "");
                        }
                    } else {
                        mProgressHUD.dismiss();
                        // getString throws if __errmsg is missing as well; the catch then shows
                        // the general failure dialog.
                        showMsgDialog(LoginSlActivity.this, jsons.getString("__errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressHUD.dismiss();
                    showMsgDialog(LoginSlActivity.this, "网络请求失败!!!");
                }
                super.onSuccess(result);
            }
        });
    }

    /** As LoginActivity.afterLoginConnectSuc: the session, the LOGINOK broadcast, and close. */
    private void afterLoginConnectSuc() {
        // Result code 7 goes back to a caller that started this screen for a result.
        setResult(7);
        mProgressHUD.dismiss();
        // certinum is stored both as the user id and as the certificate number.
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
        // Marks the session with the same type "02" that the log-in request used.
        BaseApp.getInstance().setUserIdType("02");
        Intent intent = new Intent();
        intent.putExtra("login", true);
        intent.setAction("com.wh.gjj.sxszgjj.LOGINOK");
        // setPackage limits the LOGINOK broadcast to receivers in this app's package.
        intent.setPackage("com.melriza.sxszgjj");
        sendBroadcast(intent);
        finish();
    }
}
