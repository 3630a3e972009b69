/*
 * Lets the user pick how to prove identity for online signing, by bank card or by face
 * recognition. The two checkboxes, and the rows that contain them, are kept mutually exclusive,
 * and isYhk and isSl follow their state. The bank-card choice passes name and ID number on to
 * QyyhrzActivity. The face choice sends the encrypted name, ID number and return path on a
 * background thread; the handler keeps bizNo, name and ID number in BaseApp and hands certifyUrl
 * to the Alipay app, or offers its download page when no app handles the scheme. Each resume with
 * BaseApp's return and first flags both "1" opens QyjbxxFinalActivity and sets first to "2".
 */
package com.melriza.sxszgjj.Activity.setting;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QyjbxxSubActivity extends BaseActivity {
    private LinearLayout ll_yhk;//银行卡验证
    private LinearLayout ll_slrz;//刷脸认证
    private CheckBox cb_yhk;//银行卡验证
    private CheckBox cb_slrz;//刷脸认证
    private String name;
    private String zjhm;
    private JSONObject ybmsg;
    private Button btn_next;
    private ProgressHUD mProgressHUD;
    private static String TAG = "QyjbxxSubActivity";
    /**
     * Reply to the face-recognition request, written by the worker thread before it posts what 0.
     */
    private JSONObject zdyRequest=null;
    /**
     * Follows cb_yhk and is changed only by that checkbox's listener.
     */
    private boolean isYhk = false;
    /**
     * Follows cb_slrz and is changed only by that checkbox's listener.
     */
    private boolean isSl = false;//选择的是那个

    /**
     * Bound to the main looper because it is built during construction, so it can show dialogs and
     * start activities.
     */
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String recode = "";
            String message = "";
            switch (msg.what) {
                case 0://确定
                    try {
                        if (zdyRequest != null) {
                            // Absent recode or msg become empty strings, so such a reply takes the
                            // failure branch.
                            recode = zdyRequest.has("recode") ? zdyRequest.getString("recode") : "";
                            message = zdyRequest.has("msg") ? zdyRequest.getString("msg") : "";
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                // getString throws when bizNo or certifyUrl is missing; the catch
                                // only prints the trace, so no verification starts, though the HUD
                                // is already gone.
                                String bizNo = zdyRequest.getString("bizNo");
                                String certifyUrl = zdyRequest.getString("certifyUrl");
                                // Kept in the app-wide BaseApp instance, which outlives this
                                // activity while the other app is in front.
                                BaseApp.getInstance().setBizNo(bizNo);
                                BaseApp.getInstance().setSlname(name);
                                BaseApp.getInstance().setSlzjhm(zjhm);
                                Log.i(TAG, "bizNo====" + bizNo);
                                Log.i(TAG, "certifyUrl====" + certifyUrl);
                                doVerify(certifyUrl);
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(QyjbxxSubActivity.this, message);
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(QyjbxxSubActivity.this, "返回数据为空！");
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
        return R.layout.activity_qyjbxxsub;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(false);
        setTitle("网上签约");
        // Passed on unchanged to QyyhrzActivity, to the face request and to QyjbxxFinalActivity.
        name = getIntent().getStringExtra("name");
        zjhm = getIntent().getStringExtra("zjhm");
        // Tapping a row checks its box and clears the other one; the checkbox listeners below keep
        // the flags in step.
        ll_yhk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_yhk.setChecked(true);
                cb_slrz.setChecked(false);//银行卡验证
            }
        });
        ll_slrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_slrz.setChecked(true);
                cb_yhk.setChecked(false);//刷脸认证
            }
        });
        // Checking one box clears the other, whose listener then sets its own flag to false, so at
        // most one flag is true; clearing a box directly leaves both false.
        cb_yhk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isYhk = true;
                    cb_slrz.setChecked(false);
                } else {
                    isYhk = false;
                }
            }
        });

        cb_slrz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSl = true;
                    cb_yhk.setChecked(false);
                } else {
                    isSl = false;
                }
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "isYhk===" + isYhk + "---isSl---" + isSl);
                // Because at most one flag is set, at most one branch runs: with both boxes
                // cleared only the prompt below appears.
                if (isYhk) {
                    Intent intent = new Intent(QyjbxxSubActivity.this, QyyhrzActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("zjhm", zjhm);
                    startActivity(intent);
                }
                if (isSl) {
                    // Shown before the thread starts and dismissed only by the handler.
                    mProgressHUD = ProgressHUD.show(QyjbxxSubActivity.this, "请稍候...", true, false, null);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            // Unlike a single JSON body, the three values go as separate
                            // parameters, each passed through aes.encrypt, the return address
                            // included.
                            params.put("fullName", BaseApp.getInstance().aes.encrypt(name));//姓名
                            params.put("bodyCardNumber", BaseApp.getInstance().aes.encrypt(zjhm));//证件号码
                            params.put("turnPath", BaseApp.getInstance().aes.encrypt("example://goods:1111/wsqy"));//返回地址
                            Log.i(TAG, "params==" + params.toString());
                            zdyRequest = netapi.getZdyRequest(params, "5449", "https://gateway.example/miapp/app00035101.A1008/gateway");
                            Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    };
                    // The blocking call runs off the main thread; the result comes back only
                    // through zdyRequest and the handler message.
                    new Thread(runnable).start();
                }
                // Reached only when neither box is checked.
                if (!(isYhk) && !(isSl)) {
                    showMsgDialog(QyjbxxSubActivity.this, "请选择认证方式");
                }
            }
        });
    }

    @Override
    protected void findView() {
        ll_yhk = (LinearLayout) findViewById(R.id.ll_yhk);
        ll_slrz = (LinearLayout) findViewById(R.id.ll_slrz);
        cb_yhk = (CheckBox) findViewById(R.id.cb_yhk);
        cb_slrz = (CheckBox) findViewById(R.id.cb_slrz);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    /**
     * 判断是否安装了支付宝应用
     */
    private boolean hasApplication() {
        // Asks the package manager which activities can view an alipays URI; a non-empty list
        // means some installed app handles that scheme, and a null list counts as not installed.
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    /**
     * 调用支付宝刷脸认证，拉起支付宝实现认证
     */
    private void doVerify(String certifyUrl) {
        if (hasApplication()) {
            Intent action = new Intent(Intent.ACTION_VIEW);
            // certifyUrl is URL-encoded so its own ?, & and = characters stay inside the url
            // parameter instead of splitting the outer query.
            action.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(certifyUrl)));
            startActivity(action);
        } else {
            // With no handler for the scheme, the positive button opens the download page in a
            // browser and the negative one just closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent action = new Intent(Intent.ACTION_VIEW);
                            action.setData(Uri.parse("https://m.alipay.com"));
                            startActivity(action);
                        }
                    }).setNegativeButton("算了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Back from Alipay: QySlyzActivity set both flags once the face check passed, so signing goes on
     * to QyjbxxFinalActivity, as the bank-card path does; the first flag is then spent, as in
     * YwblSfrzActivity.onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first start included; both flags must equal "1".
        if (BaseApp.getInstance().getReturn().equals("1") && BaseApp.getInstance().getFirst().equals("1")) {
            // Setting first to "2" before starting the next screen means later resumes skip this
            // block, so QyjbxxFinalActivity opens only once each time the flags are set.
            BaseApp.getInstance().setFirst("2");
            Intent intent = new Intent(QyjbxxSubActivity.this, QyjbxxFinalActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("zjhm", zjhm);
            startActivity(intent);
        }
    }

    /******************
     * 返回时设置结果码
     **********************/
    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives result code
        // 10.
        setResult(10);
        super.onBackPressed();
    }
}
