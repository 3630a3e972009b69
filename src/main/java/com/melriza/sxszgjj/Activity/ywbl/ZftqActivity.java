/*
 * Runs a no-house withdrawal screen as a strictly ordered chain of gateway calls. Each request
 * method builds its payload in the shared ybmsg field, then sends it either through an xutils GET
 * or on a worker thread that stores a JSONObject field and posts a numbered message. The
 * main-thread handler reads the matching field for each message code and starts the next step.
 * Later steps read state written by earlier ones: hyzkBean, jbxxBean, the account strings filled
 * by message 1 and the relation fields filled by message 12. Calling a step before its predecessor
 * has finished leaves those fields null.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.HyzkBean;
import com.melriza.sxszgjj.Bean.JbxxBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.CashierInputFilter;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen for the no-house withdrawal. The flow is a chain of requests, each started from the
 * result of the one before it. getHyzk reads marital status. If married, getJyPoFc checks the
 * spouse's property and then getJyFc checks the user's own; otherwise only getJyFc runs.
 * getGjjInfo loads the account and fills the form. Pressing next runs getGxcx, which leads to
 * getJy and then the amount dialog in showJeqrDialog.
 */
public class ZftqActivity extends BaseActivity {

    private static String TAG = ZftqActivity.class.getSimpleName();
    private ScrollView sv;
    private JbxxBean jbxxBean;
    /**
     * Holds the yyyy-MM-dd string that getTime makes from the picker's choice; it is parsed
     * straight back in the picker callback.
     */
    private String selectDate;
    /**
     * The account strings here are filled only by handler case 1 from result rows matched by name,
     * and stay null until then; getGxcx, getJy and the amount dialog all read them.
     */
    private String grzhye;
    private String grzh;
    private String dkye;
    private String dwzh;
    private String dwmc;
    private String xingming;
    private String zjhm;
    /**
     * Like the fields below it, this is copied from the relation query reply in case 12 and later
     * forwarded by getJy and by the intent built in showJeqrDialog.
     */
    private String relation; //关系
    private String procode;
    private TitleInfoAdapter mAdapter;
    private ListView listview_jbxx;
    private HyzkBean hyzkBean;
    private List<CommonBean> mList;
    private TextView tt_grzh, tv_grzh;
    private TextView tt_name, tv_name;
    private TextView tt_zjhm, tv_zjhm;
    private TextView tt_zhye, tv_zhye;
    private TextView tt_zhzt, tv_zhzt;
    private EditText et_pjje;
    private TextView startPickDate;
    /**
     * Remembers the last date picked, so showDatePicker can reopen the picker at that date; until
     * a pick is made it holds the time the activity was created.
     */
    final Calendar c = Calendar.getInstance();// 获得一个日历的实例
    final Calendar c1 = Calendar.getInstance();// 获得一个日历的实例
    /**
     * The picked date as shown in startPickDate; it stays empty until the first selection.
     */
    String strCzrq = "";
    private int mEndYear;
    private int mEndMonth;
    private int mEndDay;
    /**
     * Today as yyyy-MM-dd, built once in initParams. It is used as the fallback bill date and as
     * part of drawreasoncode, so it does not change if the screen stays open past midnight.
     */
    private String currentDate;
    private String firstflag; //首套
    private String owncertinum; //购房身份证件号码
    private String buyhousename; //购房人
    private String owncertitype; //身份证件种类
    private String matenum18; //配偶证件号码
    private String matecertitype; //配偶证件种类
    private String matename; //配偶姓名
    private String sendnode; //批准文号即维护流水号
    /**
     * Each request method replaces ybmsg with a new object, and the worker threads serialize the
     * field only when they run. Only one request may be built at a time, which the
     * one-step-at-a-time chain provides.
     */
    private JSONObject ybmsg, gxcxRequest, jiaoyanFcRequest, jiaoyanPoFcRequest, jiaoyanRequest;
    // Empty until a relation query reply carries them; a reply without them means no earlier bill.
    private String billdate = "";
    private String billamt = "";

    /**
     * Set by the bank spinner listener to the ID at the chosen position, or to "" when the
     * placeholder at position 0 is chosen. The next-button check treats "" as no bank chosen.
     */
    private String skrkhyhstring;
    private TitleSpinnerLayout spinner_skrkhyh;
    private Button btn_next;
    private EditText et_skryhzh;

    /**
     * Sets the title bar, computes currentDate, starts the chain with getHyzk, and wires the next
     * button. The button only validates the payee fields and then hands off to getGxcx.
     */
    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("无房提取");


        Calendar ca = Calendar.getInstance();

        mEndYear = ca.get(Calendar.YEAR);
        mEndMonth = ca.get(Calendar.MONTH);//月份从0开始
        mEndDay = ca.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1; month and day are padded to two digits. For
        // example, month index 2 and day 5 give year-03-05.
        currentDate = mEndYear + "-" + (mEndMonth + 1 < 10 ? ("0" + (mEndMonth + 1)) : (mEndMonth + 1))
                + "-" + (mEndDay < 10 ? ("0" + mEndDay) : mEndDay);

        // getHyzk must run first, because the whole chain and the later reads of hyzkBean in
        // getGxcx and case 1 depend on its result.
        getHyzk();

        btn_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The checks run in order and stop at the first failure: bank chosen, then
                        // account entered, then account length.
                        if (skrkhyhstring.equals("")) {
                            ToastUtils.showShort(ZftqActivity.this, "请选择收款人开户银行");
                        } else if (et_skryhzh.getText().toString().trim().equals("")) {
                            ToastUtils.showShort(ZftqActivity.this, "请输入收款人银行账号");

                        } else if (et_skryhzh.getText().toString().trim().length() < 12) {
                            ToastUtils.showShort(ZftqActivity.this, "收款人银行账号长度为12-30位");

                        } else {
                            // Reached only when all three payee checks pass; the amount dialog
                            // comes two replies later, after the relation query and the check in
                            // getJy.
                            getGxcx();
                        }

                    }
                }
        );
    }

    /**
     * Binds the views from the layout, hooks the date field to the picker and limits the bill
     * amount field with CashierInputFilter. The bank spinner only gets its entries later, in
     * handler case 1.
     */
    @Override
    protected void findView() {
        tt_zhye = (TextView) findViewById(R.id.tt_zhye);
        tv_zhye = (TextView) findViewById(R.id.tv_zhye);
        et_skryhzh = (EditText) findViewById(R.id.et_skryhzh);
        tt_grzh = (TextView) findViewById(R.id.tt_grzh);
        tv_grzh = (TextView) findViewById(R.id.tv_grzh);
        tt_zjhm = (TextView) findViewById(R.id.tt_zjhm);
        tv_zjhm = (TextView) findViewById(R.id.tv_zjhm);
        tt_name = (TextView) findViewById(R.id.tt_name);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tt_zhzt = (TextView) findViewById(R.id.tt_zhzt);
        tv_zhzt = (TextView) findViewById(R.id.tv_zhzt);
        et_pjje = (EditText) findViewById(R.id.et_pjje);
        startPickDate = (TextView) findViewById(R.id.startPickDate);
        // Tapping the date text opens the picker; the chosen date is written back into this same
        // view.
        startPickDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        btn_next = (Button) findViewById(R.id.btn_next);
        listview_jbxx = (ListView) findViewById(R.id.listview_jbxx);
        sv = (ScrollView) findViewById(R.id.sv);
        // The spinner is bound here but stays empty until case 1 sets its adapter and listener.
        spinner_skrkhyh = (TitleSpinnerLayout) findViewById(R.id.spinner_skrkhyh);


        //收款人开户银行
        spinner_skrkhyh.setTextSize(16);
        //设置金额只能输入0.00
        InputFilter[] filters = { new CashierInputFilter()} ;
        et_pjje.setFilters(filters);


    }

    /**
     * Shared by getGjjInfo, getHyzk, getGxcx and getJy. Each show replaces the field, so a dismiss
     * always acts on the HUD from the most recent of these calls.
     */
    private ProgressHUD mProgressHUD;

    /**
     * Loads the account details: the encrypted customer id and acctype "2" go out as ybmapMessage.
     * A reply with recode "000000" posts message 1, so the form is filled inside the handler.
     */
    public void getGjjInfo() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        try {
            ybmsg = new JSONObject();
            // The customer id is passed through the app's aes helper before it is sent; the
            // certificate number in getHyzk is sent as it is.
            ybmsg.put("custid", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
            ybmsg.put("acctype", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Service code "5007" and the gateway URL are passed to netapi.getGgParams; the JSON
        // payload rides along as the ybmapMessage body parameter.
        RequestParams params = netapi.getGgParams("5007", "https://www.gjj.example/miapp/app00035101.A3406/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are told apart by searching the exception's text. A connect failure, a
                // timeout and a 404 each get their own dialog; any other error shows none here.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZftqActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZftqActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZftqActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished dismisses again, so the HUD also closes on paths that did not dismiss
                // it earlier, such as the unmatched error case or the success path that posts
                // message 1.
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                jbxxBean = GsonUtils.stringToObject(result, new JbxxBean());
                if (jbxxBean != null) {
                    // Success is judged by recode, but the timeout case is judged by the separate
                    // code field equal to "299998"; any other reply shows the server's msg.
                    if (jbxxBean.getRecode().equals("000000")) {
                        // Filling the form is deferred to message 1 rather than done inline, so
                        // all view updates for the account run in one place in the handler.
                        handler.sendEmptyMessage(1);
                    } else if (jbxxBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(ZftqActivity.this, jbxxBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(ZftqActivity.this, jbxxBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZftqActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * First call of the chain. It sends the logged-in user's certificate number and reads the
     * marital status that decides whether the spouse property check runs.
     */
    public void getHyzk() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        try {
            ybmsg = new JSONObject();
            // Only the certificate number is sent; the spouse's name and number come back in the
            // reply and are read later by getJyPoFc, getGxcx and case 1.
            ybmsg.put("tqrzjhm", BaseApp.getInstance().getCertinum());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = netapi.getGgParams("5103", "https://www.gjj.example/miapp/app00035101.A3423/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZftqActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZftqActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZftqActivity.this, "errorCode: 404, msg: Not Found!");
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
                hyzkBean = GsonUtils.stringToObject(result, new HyzkBean());
                // GsonUtils may return null for an unparseable reply, which shows the re-enter
                // dialog and stops the chain.
                if (hyzkBean != null) {

                    if (hyzkBean.getRecode().equals("000000")) {
                        mProgressHUD.dismiss();
                        // An empty status stops the chain with an error dialog. Exactly "已婚" leads
                        // to the spouse check, and any other non-empty value goes straight to the
                        // user's own property check.
                        if (!hyzkBean.getHyzt().equals("")) {
                            if (hyzkBean.getHyzt().equals("已婚")) {
                                getJyPoFc();
                            } else {
                                getJyFc();
                            }
                        } else {
                            showMsgDialog(ZftqActivity.this, "婚姻状况接口异常，请稍后再试或到柜台办理");
                        }
                    } else if (hyzkBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(ZftqActivity.this, hyzkBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(ZftqActivity.this, hyzkBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(ZftqActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Builds the withdrawal check under reason "71" from the account fields, the loan figures in
     * jbxxBean and the relation fields from case 12. It runs netapi.getZdyRequest on a new thread,
     * which stores jiaoyanRequest before posting message 9.
     */
    private void getJy() {
        mProgressHUD = ProgressHUD.show(ZftqActivity.this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            // The same reason code "71" is sent by getGxcx and put in the intent in
            // showJeqrDialog; all three must agree.
            ybmsg.put("drawreason", "71");
            ybmsg.put("bal", grzhye);
            ybmsg.put("accnum", grzh);
            ybmsg.put("accname", xingming);
            ybmsg.put("certinum", zjhm);
            ybmsg.put("certitype", "01");
            ybmsg.put("houseaddr", "");
            ybmsg.put("isflag", "0");
            ybmsg.put("buyhouseamt", "");
            ybmsg.put("firstamt", "");
            ybmsg.put("gfrq", "");
            ybmsg.put("buyhousetype", "");
            ybmsg.put("area", "");
            // jbxxBean is dereferenced here, so getJy must only run after getGjjInfo has
            // succeeded; the next button is only usable once the form has been filled.
            ybmsg.put("amt1", jbxxBean.getDkze());
            ybmsg.put("amt2", jbxxBean.getSynhke());
            ybmsg.put("repaymode", "0");
            // These relation values are null unless the reply in case 12 carried the matching
            // keys; JSONObject.put with a null value leaves the key out of the payload.
            ybmsg.put("relation", relation);
            ybmsg.put("jkhtbh", sendnode);
            ybmsg.put("procode", procode);
            ybmsg.put("firstflag", firstflag);
            ybmsg.put("owncertinum", owncertinum);
            ybmsg.put("buyhousename", buyhousename);
            ybmsg.put("owncertitype", owncertitype);
            ybmsg.put("matecertinum", matenum18);
            ybmsg.put("matecertitype", matecertitype);
            ybmsg.put("matename", matename);

            // Both bill values must be non-empty to reuse the earlier bill. Otherwise today's date
            // and getMaxamt() are sent. The same rule is repeated for the intent in showJeqrDialog, so
            // the two must stay in step.
            if (!billdate.equals("") && !billamt.equals("")) {
                ybmsg.put("pjrq", billdate);
                ybmsg.put("jfje", billamt);
            } else {
                ybmsg.put("pjrq", currentDate);
                ybmsg.put("jfje", jbxxBean.getMaxamt());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The result is assigned to jiaoyanRequest before the message is sent, so the handler sees
        // it when case 9 runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("ybmapMessage", ybmsg.toString().trim());
                jiaoyanRequest = netapi.getZdyRequest(parameters, "5045", "https://www.gjj.example/miapp/app00035101.A2025/gateway");
                Log.i(TAG, "jiaoyanRequest==" + jiaoyanRequest);
                Message message = new Message();
                message.what = 9;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Relation query run after the next button's checks. It sends the unit account, the holder's
     * certificate number and name, and the spouse details only when married. The reply goes to
     * gxcxRequest and message 12.
     */
    private void getGxcx() {
        mProgressHUD = ProgressHUD.show(ZftqActivity.this, "请稍候...", true, false, null);

        try {
            ybmsg = new JSONObject();
            ybmsg.put("drawreason", "71");
            ybmsg.put("unitaccnum", BaseApp.getInstance().getDwzh());
            ybmsg.put("certinum", zjhm);
            ybmsg.put("accname", xingming);

            // Reads hyzkBean, which is set by getHyzk; the same married test decides both the
            // spouse certificate and the spouse name below.
            if (hyzkBean.getHyzt().equals("已婚")) {
                ybmsg.put("matecertinum", hyzkBean.getPozjhm());
            } else {
                ybmsg.put("matecertinum", "");
            }
            if (hyzkBean.getHyzt().equals("已婚")) {
                ybmsg.put("peoplenames", hyzkBean.getPoxm());
            } else {
                ybmsg.put("peoplenames", "");
            }
            // Plain concatenation with no separator: a certificate number C and currentDate D give
            // the string C followed by D.
            ybmsg.put("drawreasoncode", zjhm + currentDate);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The worker thread reads ybmsg when it starts, after the try block above has finished
        // filling it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("ybmapMessage", ybmsg.toString().trim());
                gxcxRequest = netapi.getZdyRequest(parameters, "5103", "https://www.gjj.example/miapp/app00035101.A3424/gateway");
                Log.i(TAG, "gxcxRequest==" + gxcxRequest);
                Message message = new Message();
                message.what = 12;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Checks property in the logged-in user's own name. The name and certificate number come from
     * BaseApp, and the result goes to jiaoyanFcRequest and message 10.
     */
    private void getJyFc() {
        // Uses its own HUD field, apart from mProgressHUDpofc and mProgressHUD. When this call is
        // chained from case 11 or from getHyzk, dismissing in case 10 closes this HUD and not the
        // one that triggered it.
        mProgressHUDfc = ProgressHUD.show(ZftqActivity.this, "请稍候...", true, false, null);

        try {
            ybmsg = new JSONObject();
            ybmsg.put("tqrxm", BaseApp.getInstance().getUserName());
            ybmsg.put("tqrzjhm", BaseApp.getInstance().getCertinum());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("ybmapMessage", ybmsg.toString().trim());
                // Uses the same service code and URL as the spouse check; only the payload, the
                // result field and the message code differ.
                jiaoyanFcRequest = netapi.getZdyRequest(parameters, "5103", "https://www.gjj.example/miapp/app00035101.A3420/gateway");
                Log.i(TAG, "jiaoyanFcRequest==" + jiaoyanFcRequest);
                Message message = new Message();
                message.what = 10;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Checks property in the spouse's name, using the spouse's name and certificate number from
     * hyzkBean. Runs only when the status is married, and case 11 continues to getJyFc only if no
     * property is found.
     */
    private void getJyPoFc() {
        mProgressHUDpofc = ProgressHUD.show(ZftqActivity.this, "请稍候...", true, false, null);

        try {
            ybmsg = new JSONObject();
            ybmsg.put("tqrxm", hyzkBean.getPoxm());
            ybmsg.put("tqrzjhm", hyzkBean.getPozjhm());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("ybmapMessage", ybmsg.toString().trim());
                jiaoyanPoFcRequest = netapi.getZdyRequest(parameters, "5103", "https://www.gjj.example/miapp/app00035101.A3420/gateway");
                Log.i(TAG, "jiaoyanPoRequest==" + jiaoyanPoFcRequest);
                Message message = new Message();
                message.what = 11;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread. Codes 1, 9, 10, 11 and 12 map to the account load, the withdrawal check,
     * the own property check, the spouse property check and the relation query.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Walks the account rows once, copying known names into fields and header views,
                // and copies every row into mList. Rows shown elsewhere are then stripped, spouse
                // rows added, the bank spinner built, and the list shown unless the account is
                // frozen.
                case 1:
                    mList = new ArrayList<CommonBean>();
                    // Each name test is a separate if rather than else-if, so a row can only match
                    // the one test for its own name; rows with other names are just copied into
                    // mList.
                    for (int i = 0; i < jbxxBean.getResult().size(); i++) {
                        if (jbxxBean.getResult().get(i).getName().equals("grzhye")) {
                            grzhye = jbxxBean.getResult().get(i).getInfo();
                            tt_zhye.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_zhye.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("dkye")) {
                            dkye = jbxxBean.getResult().get(i).getInfo();
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("grzh")) {
                            grzh = jbxxBean.getResult().get(i).getInfo();
                            tt_grzh.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_grzh.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("xingming")) {
                            xingming = jbxxBean.getResult().get(i).getInfo();
                            tt_name.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_name.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("dwzh")) {
                            dwzh = jbxxBean.getResult().get(i).getInfo();
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("dwmc")) {
                            dwmc = jbxxBean.getResult().get(i).getInfo();
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("zjhm")) {
                            zjhm = jbxxBean.getResult().get(i).getInfo();
                            tt_zjhm.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_zjhm.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        // The inner loop runs for every row but acts only on the grzhzt row. It
                        // sets the status text to the message whose ID equals that row's info, and
                        // if no ID matches, tv_zhzt keeps its earlier text.
                        for (int j = 0; j < jbxxBean.getZhzt().size(); j++) {
                            if (jbxxBean.getResult().get(i).getName().equals("grzhzt")) {
                                tt_zhzt.setText(jbxxBean.getResult().get(i).getTitle());
                                if (jbxxBean.getResult().get(i).getInfo().equals(jbxxBean.getZhzt().get(j).getApprflagID())) {
                                    tv_zhzt.setText(jbxxBean.getZhzt().get(j).getApprflagMSG());
                                }
                            }

                        }
                        // Every row is added here, including those already shown in the header
                        // views; the removal loop below takes those out again.
                        CommonBean commonBean = new CommonBean();
                        commonBean.setTitle(jbxxBean.getResult().get(i).getTitle());
                        commonBean.setName(jbxxBean.getResult().get(i).getName());
                        commonBean.setInfo(jbxxBean.getResult().get(i).getInfo());
                        mList.add(commonBean);


                    }


                    // Spouse rows are appended only for exactly "已婚"; they pass through the
                    // removal loop untouched because their names are not on its list.
                    if (hyzkBean.getHyzt().equals("已婚")) {
                        CommonBean commonBean = new CommonBean();
                        commonBean.setTitle("婚姻状况");
                        commonBean.setName("hyzk");
                        commonBean.setInfo(hyzkBean.getHyzt());
                        mList.add(commonBean);

                        CommonBean commonBean1 = new CommonBean();
                        commonBean1.setTitle("配偶姓名");
                        commonBean1.setName("poxm");
                        commonBean1.setInfo(hyzkBean.getPoxm());
                        mList.add(commonBean1);

                        CommonBean commonBean2 = new CommonBean();
                        commonBean2.setTitle("配偶证件号码");
                        commonBean2.setName("pozjhm");
                        commonBean2.setInfo(hyzkBean.getPozjhm());
                        mList.add(commonBean2);
                    }




                    //循环到需要删除的模块内容然后将其移除
                    for (Iterator<CommonBean> iterator = mList.iterator(); iterator.hasNext(); ) {
                        CommonBean moudleBean = iterator.next();
                        if (moudleBean.getName().equals("grzhye")) {
                            iterator.remove();
                        }

                        if (moudleBean.getName().equals("grzh")) {
                            iterator.remove();
                        }

                        if (moudleBean.getName().equals("xingming")) {
                            iterator.remove();
                        }
                        if (moudleBean.getName().equals("zjhm")) {
                            iterator.remove();
                        }
                        if (moudleBean.getName().equals("dkye")) {
                            iterator.remove();
                        }
                        if (moudleBean.getName().equals("xb")) {
                            iterator.remove();
                        }
                        if (moudleBean.getName().equals("grzhzt")) {
                            iterator.remove();
                        }

                        if (moudleBean.getName().equals("isloanflag")) {
                            iterator.remove();
                        }

                    }

                    //收款人开户银行
                    final String[] name = new String[jbxxBean.getYhmc().size() + 1];
                    final String[] info_zllb = new String[jbxxBean.getYhmc().size() + 1];
                    name[0] = "请选择";
                    info_zllb[0] = "";
                    for (int y = 1; y <= jbxxBean.getYhmc().size(); y++) {
                        name[y] = jbxxBean.getYhmc().get(y - 1).getApprflagMSG();
                        info_zllb[y] = jbxxBean.getYhmc().get(y - 1).getApprflagID();
                    }
                    spinner_skrkhyh.setSpinnerAdapter(new TitleSpinnerAdapter(ZftqActivity.this, name));
                    spinner_skrkhyh.setSelection(0);
                    spinner_skrkhyh.setPrompttitle("请选择");
                    spinner_skrkhyh.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The same position indexes both arrays, so the spinner text and the
                            // stored ID stay in step; position 0 yields "".
                            skrkhyhstring = info_zllb[position];
                            Log.e(TAG, "-----skrkhyhstring--" + skrkhyhstring);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });








                    //收款人账户名称
                    CommonBean commonBean = new CommonBean();
                    // Added after the removal loop so the filter never sees it; the payee name
                    // shown is the account holder's name, which is also sent as payeebankaccnm0.
                    commonBean.setTitle("收款人账户名称");
                    commonBean.setInfo(xingming);
                    mList.add(commonBean);

                    //能否提取判断（冻结，正常）
                    if (jbxxBean.getFrzflag().equals("1")) {
                        //冻结
                        showMsgDialogtishi();
                    } else {
                        //正常
                        mAdapter = new TitleInfoAdapter(ZftqActivity.this, mList);
                        listview_jbxx.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        Utils.setListViewHeightBasedOnChildren(listview_jbxx);
                        sv.setVisibility(View.VISIBLE);
                    }



                    break;
                //房产校验
                case 10:
                    // Handles the own property check. A success reply with yfflag "1" stops with a
                    // dialog, any other yfflag continues to getGjjInfo, and a success reply
                    // without yfflag only closes the HUD.
                    String recode10 = "";
                    String msg10 = "";
                    try {
                        if (jiaoyanFcRequest != null) {
                            recode10 = jiaoyanFcRequest.has("recode") ? jiaoyanFcRequest.getString("recode") : "";
                            msg10 = jiaoyanFcRequest.has("msg") ? jiaoyanFcRequest.getString("msg") : "";

                            if ("000000".equals(recode10)) {
                                mProgressHUDfc.dismiss();
                                if (jiaoyanFcRequest.has("yfflag")) {
                                    yfflag = jiaoyanFcRequest.getString("yfflag");
                                    if (yfflag.equals("1")) {
                                        //公积金账户名下有房，请去柜台申请提取
                                        showMsgDialog(ZftqActivity.this, "您好，您名下有房产信息，不能做无房提取！");
                                    } else {
                                        getGjjInfo();
                                    }
                                }
                            } else {
                                // A failure reply is reported with its msg when recode is present,
                                // otherwise with __errmsg. If __errmsg is also absent, getString
                                // throws and the catch below only logs the stack trace.
                                if (jiaoyanFcRequest.has("recode")) {
                                    mProgressHUDfc.dismiss();
                                    showMsgDialog(ZftqActivity.this, msg10);
                                } else {
                                    mProgressHUDfc.dismiss();
                                    showMsgDialog(ZftqActivity.this, jiaoyanFcRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDfc.dismiss();
                            showMsgDialog(ZftqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                //配偶房产校验
                case 11:
                    // Mirrors case 10 for the spouse. The same yfflag field is reused, and passing
                    // this check starts getJyFc, whose reply arrives later as message 10.
                    String recode11 = "";
                    String msg11 = "";
                    try {
                        if (jiaoyanPoFcRequest != null) {
                            recode11 = jiaoyanPoFcRequest.has("recode") ? jiaoyanPoFcRequest.getString("recode") : "";
                            msg11 = jiaoyanPoFcRequest.has("msg") ? jiaoyanPoFcRequest.getString("msg") : "";

                            if ("000000".equals(recode11)) {
                                mProgressHUDpofc.dismiss();
                                if (jiaoyanPoFcRequest.has("yfflag")) {
                                    yfflag = jiaoyanPoFcRequest.getString("yfflag");
                                    if (yfflag.equals("1")) {
                                        //公积金配偶账户名下有房，请去柜台申请提取
                                        showMsgDialog(ZftqActivity.this, "您好，您配偶名下有房产信息，不能做无房提取！");
                                    } else {
                                        // Only after the spouse is shown to have no property does
                                        // the user's own check run, so a married user always
                                        // passes both checks in this order.
                                        getJyFc();
                                    }
                                }
                            } else {
                                if (jiaoyanPoFcRequest.has("recode")) {
                                    mProgressHUDpofc.dismiss();
                                    showMsgDialog(ZftqActivity.this, msg11);
                                } else {
                                    mProgressHUDpofc.dismiss();
                                    showMsgDialog(ZftqActivity.this, jiaoyanPoFcRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDpofc.dismiss();
                            showMsgDialog(ZftqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                //关系查询
                case 12:
                    // Every key present in the reply is copied, even on a failure reply. Keys
                    // missing from this reply leave values from an earlier press of next in place.
                    String recode12 = "";
                    String msg12 = "";
                    try {
                        if (gxcxRequest != null) {
                            recode12 = gxcxRequest.has("recode") ? gxcxRequest.getString("recode") : "";
                            msg12 = gxcxRequest.has("msg") ? gxcxRequest.getString("msg") : "";

                            // These values feed both getJy and the intent in showJeqrDialog, so
                            // they must be read before either runs; on success getJy is only
                            // reached after this block.
                            if (gxcxRequest.has("relation")) {
                                relation = gxcxRequest.getString("relation");
                            }
                            if (gxcxRequest.has("procode")) {
                                procode = gxcxRequest.getString("procode");
                            }

                            if (gxcxRequest.has("firstflag")) {
                                firstflag = gxcxRequest.getString("firstflag");
                            }

                            if (gxcxRequest.has("owncertinum")) {
                                owncertinum = gxcxRequest.getString("owncertinum");
                            }


                            if (gxcxRequest.has("buyhousename")) {
                                buyhousename = gxcxRequest.getString("buyhousename");
                            }
                            if (gxcxRequest.has("owncertitype")) {
                                owncertitype = gxcxRequest.getString("owncertitype");
                            }
                            if (gxcxRequest.has("matenum18")) {
                                matenum18 = gxcxRequest.getString("matenum18");
                            }
                            if (gxcxRequest.has("billdate")) {
                                billdate = gxcxRequest.getString("billdate");
                            }
                            if (gxcxRequest.has("billamt")) {
                                billamt = gxcxRequest.getString("billamt");
                            }

                            if (gxcxRequest.has("matecertitype")) {
                                matecertitype = gxcxRequest.getString("matecertitype");
                            }
                            if (gxcxRequest.has("matename")) {
                                matename = gxcxRequest.getString("matename");
                            }
                            //产生维护流水号
                            if (gxcxRequest.has("sendnode")) {
                                sendnode = gxcxRequest.getString("sendnode");
                            }

                            // The HUD is dismissed before the next step, because getJy shows a new
                            // HUD into the same mProgressHUD field.
                            if ("000000".equals(recode12)) {
                                mProgressHUD.dismiss();

                                // If either bill value is empty, the check runs at once. Otherwise
                                // the user first sees a notice that the earlier bill date and
                                // amount will be reused, and its confirm button calls getJy.
                                if (billdate.equals("") || billamt.equals("")) {
                                    getJy();
                                } else {
                                    //提示
                                    showMsgDialogGxts(ZftqActivity.this, "您或您的配偶一年内已经进行过提取，本次提取将使用上次提取的票据金额和票据日期");
                                }

                            } else {
                                if (gxcxRequest.has("recode")) {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(ZftqActivity.this, msg12);
                                } else {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(ZftqActivity.this, gxcxRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(ZftqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                //交易校验接口
                case 9:
                    // Reads the withdrawal check reply in the same shape as the other cases:
                    // recode and msg, with __errmsg as the fallback when recode is missing.
                    String recode = "";
                    String msga = "";
                    try {
                        if (jiaoyanRequest != null) {
                            recode = jiaoyanRequest.has("recode") ? jiaoyanRequest.getString("recode") : "";
                            msga = jiaoyanRequest.has("msg") ? jiaoyanRequest.getString("msg") : "";

                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                // The amount dialog opens only when a success reply carries
                                // drawamt. That value becomes the upper limit in showJeqrDialog.
                                if (jiaoyanRequest.has("drawamt")) {
                                    drawamt = jiaoyanRequest.getString("drawamt");
                                    showJeqrDialog(drawamt);
                                }

                            } else {
                                if (jiaoyanRequest.has("recode")) {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(ZftqActivity.this, msga);
                                } else {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(ZftqActivity.this, jiaoyanRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(ZftqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private Button yes, no;
    private TextView ktqje;
    private EditText et_tqje;
    private String drawamt;

    /**
     * Shows the withdrawal limit, validates the entered amount against the limit and the account
     * balance, then starts YwblSfrzActivity with every value the later steps need. Cancelling only
     * closes the dialog, so the user can press next again.
     */
    public void showJeqrDialog(String ktqje11) {
        builder = new AlertDialog.Builder(ZftqActivity.this);
        LayoutInflater inflater = LayoutInflater.from(ZftqActivity.this);
        View view = inflater.inflate(R.layout.dailog_zftqjeqr, null);
        yes = (Button) view.findViewById(R.id.yes);
        no = (Button) view.findViewById(R.id.no);
        ktqje = (TextView) view.findViewById(R.id.ktqje);
        et_tqje = (EditText) view.findViewById(R.id.et_tqje);
        // The limit is shown exactly as the server sent it in drawamt, and the same string is
        // parsed again for each press of yes.
        ktqje.setText("可提取金额 :" + ktqje11);

        //设置金额只能输入0.00
        InputFilter[] filters = { new CashierInputFilter()} ;
        et_tqje.setFilters(filters);


        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: empty, literal "0", not a
                // multiple of 1000, above the limit, above the balance.
                if (et_tqje.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(ZftqActivity.this, "请输入提取金额！");
                } else if (et_tqje.getText().toString().trim().equals("0")) {
                    ToastUtils.showShort(ZftqActivity.this, "提取金额不能等于0！");
                } else if (Double.valueOf(et_tqje.getText().toString().trim()) % 1000 != 0) {
                    Toast.makeText(ZftqActivity.this, "提取金额录入有误,请输入1000的整数倍金额!", Toast.LENGTH_SHORT).show();
                } else if (Double.valueOf(et_tqje.getText().toString().trim()) > Double.valueOf(ktqje11)) {
                    ToastUtils.showShort(ZftqActivity.this, "提取金额不能大于可提取金额！");
                } else if (Double.valueOf(et_tqje.getText().toString().trim()) > Double.valueOf(grzhye)) {
                    ToastUtils.showShort(ZftqActivity.this, "提取金额不能大于公积金账户余额！");
                }

                else {
                    dialog.dismiss();

                    // Every value the identity verification screen needs is passed as a string
                    // extra; flag "yblzftq" is the only one that names this withdrawal type.
                    Intent intent = new Intent(ZftqActivity.this, YwblSfrzActivity.class);

                    intent.putExtra("flag", "yblzftq");
                    intent.putExtra("accnum", grzh);
                    intent.putExtra("accname", xingming);
                    intent.putExtra("drawreason", "71");
                    intent.putExtra("certinum", zjhm);
                    intent.putExtra("certitype", "01");
                    intent.putExtra("drawamt", et_tqje.getText().toString().trim());
                    intent.putExtra("stepseqno", "1");
                    intent.putExtra("payeebankaccnm0", xingming);
                    intent.putExtra("payeebankname", skrkhyhstring);
                    intent.putExtra("payeebankacc0", et_skryhzh.getText().toString().trim());
                    intent.putExtra("unitaccnum", dwzh);
                    intent.putExtra("drawreasoncode1", sendnode);
                    // Unlike getJy, which sends owncertinum, buyhousename and owncertitype from
                    // the relation reply, these three extras use the account holder's own
                    // certificate number, name and type "01".
                    intent.putExtra("owncertinum", zjhm);
                    intent.putExtra("buyhousename", xingming);
                    intent.putExtra("owncertitype", "01");
                    intent.putExtra("matecertinum", matenum18);
                    intent.putExtra("matecertitype", matecertitype);
                    intent.putExtra("matename", matename);
                    intent.putExtra("relation", relation);
                    intent.putExtra("procode", procode);
                    intent.putExtra("firstflag", firstflag);

                    if (billdate.equals("") || billamt.equals("")) {
                        intent.putExtra("billamt", jbxxBean.getMaxamt());
                        intent.putExtra("billdate", currentDate);

                    } else {
                        intent.putExtra("billamt", billamt);
                        intent.putExtra("billdate", billdate);

                    }

                    // The dialog has already been dismissed, but this activity stays open, so
                    // returning comes back to the filled form.
                    startActivity(intent);
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // With cancel disabled, the dialog closes only through no or through a yes press that
        // passes every check.
        builder.setCancelable(false);
        builder.setView(view);
        dialog = builder.show();
    }

    /**
     * Builds a year-month-day picker that opens at the date held in c. On selection it formats the
     * date, parses it back into c and writes a padded yyyy-MM-dd string into startPickDate.
     */
    public void showDatePicker() {
        TimePickerView pvTime = new TimePickerView.Builder(ZftqActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The round trip through getTime and parse drops the time of day, so c holds
                // midnight of the chosen day.
                selectDate = getTime(date);
                Date rq = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    rq = sdf.parse(selectDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                c.setTime(rq);
                // Date.getYear counts from 1900, so subtracting 100 and adding 2000 equals getYear
                // plus 1900, the full calendar year. Month and day are padded to two digits in the
                // same way as currentDate.
                strCzrq = (rq.getYear() - 100 + 2000) + "-" + (c.getTime().getMonth() + 1 < 10 ? "0" + (c.getTime().getMonth() + 1) : c.getTime().getMonth() + 1) + "-"
                        + (c.getTime().getDate() < 10 ? "0" + c.getTime().getDate() : c.getTime().getDate());
                startPickDate.setText(strCzrq);
            }
        }).setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setCancelText("取消").setSubmitText("确定")
                .setContentSize(20).setTitleSize(20)
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTextColorCenter(Color.BLACK)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLUE)
                .setCancelColor(Color.GRAY)
                .isCenterLabel(false)
                .build();
        // Seeding the picker with c makes it reopen on the last picked date, or on the current
        // date before any pick.
        pvTime.setDate(c);
        pvTime.show();
    }

    /**
     * Formats as yyyy-MM-dd with a fixed locale, so the digits and order do not depend on the
     * device's language.
     */
    public String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
        return format.format(date);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_zftq;
    }

    protected MyDialog1 dialog1;
    private ProgressHUD mProgressHUDfc, mProgressHUDpofc;
    /**
     * Written by both cases 10 and 11, so it holds the flag from whichever property check replied
     * last.
     */
    private String yfflag;

    /**
     * Notice shown when the relation reply carries an earlier bill date and amount. Only its
     * confirm button continues to getJy; touching outside closes it without running the check.
     */
    protected void showMsgDialogGxts(Activity activity, String message) {

        dialog1 = new MyDialog1(activity);
        dialog1.setTitle("提示");
        dialog1.setMessage(message);
        // Because outside touches close it, the flow can stop here silently, and the user must
        // press next again to repeat the relation query.
        dialog1.setCanceledOnTouchOutside(true);
        dialog1.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog1.dismiss();
                // The dialog is dismissed first, and getJy then shows its own HUD and uses the
                // bill values kept from case 12.
                getJy();
            }
        });
        dialog1.show();
    }

    protected MyDialog1 dialogtishi;

    /**
     * Told the account is frozen; its confirm button closes the whole screen, since no withdrawal
     * can go ahead.
     */
    protected void showMsgDialogtishi() {
        dialogtishi = new MyDialog1(this);
        dialogtishi.setTitle("提示");
        dialogtishi.setMessage("账户冻结，不能办理该提取");
        // Touching outside closes only this dialog and leaves the screen open, with sv never made
        // visible.
        dialogtishi.setCanceledOnTouchOutside(true);
        dialogtishi.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialogtishi.dismiss();
                // Finishing here ends the flow, because the frozen branch in case 1 never attaches
                // the list or shows the form.
                finish();

            }
        });
        dialogtishi.show();

    }


}
