/*
 * Shows a member's personal details fetched from a server, lets the user edit home address, postal
 * code, monthly income and landline number, choose zhiye and xueli from two spinners, and submit
 * the changes. initParams builds the ybmsg query and calls getGjjInfo. Its callback parses the
 * reply into zgxxbgBean and posts message 1 to the handler, which fills the views and spinners and
 * then reveals the ScrollView. The submit button calls getGjjInfoTj, which packs the edited values
 * into tjybmsg and sends them on a worker thread. The reply is stored in zdyRequest and message 0
 * is posted so the handler can report it on the main thread.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melriza.sxszgjj.Activity.MainActivity;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Bean.ZgxxbgBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ZgxxbgActivity extends BaseActivity {
    private static String TAG = ZgxxbgActivity.class.getSimpleName();
    protected MyDialog1 dialog;
    private ScrollView sv;
    private TextView xingminginfo;
    private TextView zjlxinfo;//证件类型
    private TextView zjhminfo;//证件号码
    private TextView sexinfo;
    private TextView birtherinfo;
    private TextView hunyininfo;
    private TextView telinfo;
    private TextView zhichenginfo;
    private TextView zhiwuinfo;
    private EditText et_house;
    private EditText et_yzbm;
    private EditText et_ysr;
    private EditText et_gddhm;
    private TitleSpinnerLayout zhiye;
    /**
     * The three zhiye arrays are parallel: index i in each describes the same profession entry, so
     * a spinner position maps straight to its code.
     */
    private String[] zhiyelisttitle;//显示职业信息
    private String[] zhiyelistinfo;//职业代码
    private String[] zhiyelistname;//"0"标记当前职业
    /**
     * Written only by the zhiye spinner listener, so it stays null until that listener fires, and
     * null is what getGjjInfoTj would put under "zy".
     */
    private String zhiyestring;//上送选择的职业信息
    private TitleSpinnerLayout xueli;
    private String[] xuelilisttitle;//显示学历信息
    private String[] xuelilistinfo;//学历代码
    private String[] xuelilistname;//"0"标记当前学历
    private String xuelistring;//上送选择的学历信息
    private Button button_tj;
    private ProgressHUD mProgressHUD;
    /**
     * ybmsg is built once in initParams for the fetch, while tjybmsg is rebuilt on every submit.
     */
    private JSONObject ybmsg;
    private JSONObject tjybmsg;
    private ZgxxbgBean zgxxbgBean;
    /**
     * Written by the worker thread in getGjjInfoTj and read by handler case 0 only after that
     * thread posts message 0.
     */
    private JSONObject zdyRequest;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread during activity construction, so both cases may touch views. Any what value other
     * than 0 or 1 is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    try {
                        // Missing keys become empty strings, so a reply without "recode" falls to
                        // the error dialog, showing "msg" or an empty message.
                        if (zdyRequest != null) {
                            String recode = zdyRequest.has("recode") ? zdyRequest.getString("recode") : "";
                            String message = zdyRequest.has("msg") ? zdyRequest.getString("msg") : "";
                            // Only "000000" counts as success; it opens the non-cancelable dialog
                            // that leads back to MainActivity.
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                showMsgDialog1(ZgxxbgActivity.this, "个人基本信息变更成功");
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(ZgxxbgActivity.this, message);
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(ZgxxbgActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    xingminginfo.setText(zgxxbgBean.getXingming());
                    // Each lookup scans the whole list and keeps the last entry whose ID equals
                    // the member's code. If none matches, the TextView keeps whatever text the
                    // layout gave it.
                    for (int i = 0; i < zgxxbgBean.getCertitype().size(); i++) {
                        if (zgxxbgBean.getCertitype().get(i).getApprflagID().equals(zgxxbgBean.getZjlx())) {
                            zjlxinfo.setText(zgxxbgBean.getCertitype().get(i).getApprflagMSG());
                        }
                    }
                    for (int i = 0; i < zgxxbgBean.getXingbie().size(); i++) {
                        if (zgxxbgBean.getXingbie().get(i).getApprflagID().equals(zgxxbgBean.getXb())) {
                            sexinfo.setText(zgxxbgBean.getXingbie().get(i).getApprflagMSG());
                        }
                    }
                    for (int i = 0; i < zgxxbgBean.getHunyi().size(); i++) {
                        if (zgxxbgBean.getHunyi().get(i).getApprflagID().equals(zgxxbgBean.getHyzk())) {
                            hunyininfo.setText(zgxxbgBean.getHunyi().get(i).getApprflagMSG());
                        }
                    }
                    zjhminfo.setText(zgxxbgBean.getZjhm());
                    birtherinfo.setText(zgxxbgBean.getCsrq());
                    telinfo.setText(zgxxbgBean.getSjhm());
                    zhichenginfo.setText(zgxxbgBean.getZhichen());
                    zhiwuinfo.setText(zgxxbgBean.getZhiwu());
                    et_house.setText(zgxxbgBean.getJtzz());
                    et_yzbm.setText(zgxxbgBean.getYzbm());
                    et_ysr.setText(zgxxbgBean.getJtysr());
                    et_gddhm.setText(zgxxbgBean.getGddhhm());
                    // Builds title, code and flag arrays of equal length. For example, with
                    // profession IDs [A, B, C] and zy = B, the flags become ["1", "0", "1"] and
                    // the loop below selects index 1.
                    zhiyelisttitle = new String[zgxxbgBean.getProfession().size()];
                    zhiyelistinfo = new String[zgxxbgBean.getProfession().size()];
                    zhiyelistname = new String[zgxxbgBean.getProfession().size()];
                    for (int i = 0; i < zgxxbgBean.getProfession().size(); i++) {
                        zhiyelisttitle[i] = zgxxbgBean.getProfession().get(i).getApprflagMSG();
                        zhiyelistinfo[i] = zgxxbgBean.getProfession().get(i).getApprflagID();
                        if (zgxxbgBean.getProfession().get(i).getApprflagID().equals(zgxxbgBean.getZy())) {
                            zhiyelistname[i] = "0";
                        } else {
                            zhiyelistname[i] = "1";
                        }
                    }
                    zhiye.setSpinnerAdapter(new TitleSpinnerAdapter(ZgxxbgActivity.this, zhiyelisttitle));
                    // The == test matches because every flag was assigned from the same "0" and
                    // "1" literals above, which Java interns.
                    for (int i = 0; i < zhiyelistname.length; i++) {
                        if (zhiyelistname[i] == "0") {
                            zhiye.setSelection(i);
                        }
                    }
                    zhiye.setPrompttitle("请选择职业");
                    zhiye.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Maps the chosen position back to the code at the same index, which
                            // is the value that gets submitted.
                            zhiyestring = zhiyelistinfo[position];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // Same construction as the zhiye arrays, keyed on the member's current xl
                    // code.
                    xuelilisttitle = new String[zgxxbgBean.getEducation().size()];
                    xuelilistinfo = new String[zgxxbgBean.getEducation().size()];
                    xuelilistname = new String[zgxxbgBean.getEducation().size()];
                    for (int i = 0; i < zgxxbgBean.getEducation().size(); i++) {
                        xuelilisttitle[i] = zgxxbgBean.getEducation().get(i).getApprflagMSG();
                        xuelilistinfo[i] = zgxxbgBean.getEducation().get(i).getApprflagID();
                        if (zgxxbgBean.getEducation().get(i).getApprflagID().equals(zgxxbgBean.getXl())) {
                            xuelilistname[i] = "0";
                        } else {
                            xuelilistname[i] = "1";
                        }
                    }
                    xueli.setSpinnerAdapter(new TitleSpinnerAdapter(ZgxxbgActivity.this, xuelilisttitle));
                    for (int i = 0; i < xuelilistname.length; i++) {
                        if (xuelilistname[i] == "0") {
                            xueli.setSelection(i);
                        }
                    }
                    xueli.setPrompttitle("请选择学历");
                    xueli.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            xuelistring = xuelilistinfo[position];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // The form becomes visible only after every field and both spinners have been
                    // filled.
                    sv.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_zgxxbg;
    }

    @Override
    protected void findView() {
        sv = (ScrollView) findViewById(R.id.sv);
        xingminginfo = (TextView) findViewById(R.id.xingminginfo);
        zjlxinfo = (TextView) findViewById(R.id.zjlxinfo);
        zjhminfo = (TextView) findViewById(R.id.zjhminfo);
        sexinfo = (TextView) findViewById(R.id.sexinfo);
        birtherinfo = (TextView) findViewById(R.id.birtherinfo);
        hunyininfo = (TextView) findViewById(R.id.hunyininfo);
        telinfo = (TextView) findViewById(R.id.telinfo);
        zhichenginfo = (TextView) findViewById(R.id.zhichenginfo);
        zhiwuinfo = (TextView) findViewById(R.id.zhiwuinfo);
        et_house = (EditText) findViewById(R.id.et_house);
        et_yzbm = (EditText) findViewById(R.id.et_yzbm);
        et_ysr = (EditText) findViewById(R.id.et_ysr);
        et_gddhm = (EditText) findViewById(R.id.et_gddhm);
        zhiye = (TitleSpinnerLayout) findViewById(R.id.zhiye);
        xueli = (TitleSpinnerLayout) findViewById(R.id.xueli);
        // Both spinners get text size 16 before any adapter is set.
        zhiye.setTextSize(16);
        xueli.setTextSize(16);
        button_tj = (Button) findViewById(R.id.button_tj);
    }

    /**
     * The fetch starts before the button listener is attached, but the request runs
     * asynchronously. A press before it returns would submit null spinner codes and whatever the
     * edit fields hold from the layout.
     */
    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("个人基本信息变更");
        try {
            ybmsg = new JSONObject();
            // custid is passed through BaseApp's aes.encrypt before it goes into the query;
            // acctype is sent as the fixed "2".
            ybmsg.put("custid", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
            ybmsg.put("acctype", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getGjjInfo();
        button_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGjjInfoTj();

            }
        });
    }

    public void getGjjInfo() {
        // The progress HUD is not cancelable by the user. It is dismissed in onFinished as well as
        // in each branch that shows a dialog.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        String urlString = "https://www.fund.example/miapp/app00035101.A1012/gateway";
        // netapi.getGgParams builds the request for code "5007", and the JSON query travels as the
        // "ybmapMessage" body parameter.
        final RequestParams params = netapi.getGgParams("5007", urlString);
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are classified by substrings of the exception's toString. A connection
                // failure asks the user to check the network, a socket timeout reports a server
                // timeout, and any text containing "404" reports Not Found. Other errors get no
                // dialog here and go only to super.onError.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZgxxbgActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZgxxbgActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZgxxbgActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                // GsonUtils fills a fresh ZgxxbgBean from the JSON text; a null result asks the
                // user to go back and re-enter.
                zgxxbgBean = GsonUtils.stringToObject(result, new ZgxxbgBean());
                if (zgxxbgBean != null) {
                    // Only a recode of "000000" leads to rendering through handler message 1. A
                    // code of "299998" opens the timeout dialog, and anything else shows the
                    // server's msg.
                    if (zgxxbgBean.getRecode().equals("000000")) {
                        handler.sendEmptyMessage(1);
                    } else if (zgxxbgBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(ZgxxbgActivity.this, zgxxbgBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(ZgxxbgActivity.this, zgxxbgBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZgxxbgActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Reads the current edit texts, trimmed, and the two spinner codes. custid is sent as stored,
     * while grzh goes through aes.encrypt.
     */
    public void getGjjInfoTj() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        try {
            tjybmsg = new JSONObject();
            tjybmsg.put("custid", BaseApp.getInstance().getCustid());
            tjybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
            tjybmsg.put("gddhhm", et_gddhm.getText().toString().trim());
            tjybmsg.put("zy", zhiyestring);
            tjybmsg.put("xl", xuelistring);
            tjybmsg.put("yzbm", et_yzbm.getText().toString().trim());
            tjybmsg.put("jtzz", et_house.getText().toString().trim());
            tjybmsg.put("jtysr", et_ysr.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // netapi.getZdyRequest returns its JSONObject directly, so the call runs off the main
        // thread, where Android forbids network access. The result goes back through message 0
        // because only the main thread may update the views and dialogs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> mParamsMap = new HashMap<String, String>();
                mParamsMap.put("ybmapMessage", tjybmsg.toString().trim());
                Log.i(TAG, "params===" + mParamsMap.toString().trim());
                // Uses request code "5832" and sends tjybmsg under the same "ybmapMessage" key as
                // the fetch.
                zdyRequest = netapi.getZdyRequest(mParamsMap, "5832", "https://www.fund.example/miapp/app00035101.A1013/gateway");
                Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Used only for the success case. Back and outside taps cannot close it, and its confirm
     * button dismisses it and starts MainActivity.
     */
    protected void showMsgDialog1(Activity context, String msgStr) {
        dialog = new MyDialog1(context);
        dialog.setTitle("提示");
        dialog.setMessage(msgStr);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                startActivity(new Intent(ZgxxbgActivity.this, MainActivity.class));
            }
        });
        dialog.show();
    }
}
