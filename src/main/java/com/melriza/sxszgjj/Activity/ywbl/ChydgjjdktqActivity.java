/*
 * Runs a form for withdrawing funds to repay a loan held elsewhere, as the screen title says. On
 * start it fetches the applicant's marital status, then the account details, and fills the header
 * views, a detail list and two spinners from them. A query button fetches the prior year's
 * repayment amount, asking first with the spouse's ID when married, and the next button accepts
 * the form only after that query has filled the amount. Submission chains two calls: a shared
 * lookup whose returned values are kept in fields, then a check call whose permitted amount caps
 * the entered withdrawal before YwblSfrzActivity opens with every collected value. Most results
 * reach the UI through one Handler keyed by message codes 0, 1, 3, 4 and 12, and ybmsg is rebuilt
 * as the request body before each call.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChydgjjdktqActivity extends BaseActivity {
    /**
     * tqje takes the withdrawal amount, synhke the prior-year repayment amount that the query
     * fills in, and dkze the loan total, as the validation prompts in initParams show.
     */
    private EditText tqje;
    private EditText synhke;
    private EditText dkze;
    private EditText et_skryhzh;
    private EditText et_dkhtbh;
    private ScrollView sv;
    /**
     * Each tt_/tv_ pair takes a title and a value that handler case 1 copies from the matching
     * item of the account-info result.
     */
    private TextView tt_zhye;
    private TextView tv_zhye;
    private TextView tt_grzh;
    private TextView tv_grzh;
    private TextView tt_zjhm;
    private TextView tv_zjhm;
    private TextView tt_name;
    private TextView tv_name;
    private TextView tt_zhzt;
    private TextView tv_zhzt;
    private TitleSpinnerLayout spinner_dkzx;
    private TitleSpinnerLayout spinner_skrkhyh;
    private Button btn_next;
    private Button button_find;

    /**
     * Every request method replaces this one request body before it sends. Worker threads
     * serialize it inside run(), so it must already hold the body that method just built.
     */
    private JSONObject ybmsg;
    /**
     * grzhye and the fields below are filled by name in handler case 1. grzhye is later parsed
     * with Double.valueOf in case 0, so it must hold a number by then.
     */
    private String grzhye;
    private String grzh;
    private String xingming;
    private String zjhm;
    private String dkye;
    private String dwzh;
    private String dwmc, amt2, drawamt;
    private ListView listview_jbxx;
    private List<CommonBean> mList;
    private TitleInfoAdapter mAdapter;
    /**
     * Each of these is written by a worker thread and then read by handler case 3, 4, 0 and 12 in
     * turn, after the thread posts its message.
     */
    private JSONObject snhkeRequest, posnhkeRequest, zdyRequest, gxcxRequest;
    /**
     * Each request shows its own HUD, so the handler case for that request dismisses the right
     * dialog even if another one is open.
     */
    private ProgressHUD mProgressHUD, mProgressHUDhke, mProgressHUDgxcx, mProgressHUDpohke, mProgressHUDhyzk;
    private static String TAG = "ChydgjjdktqActivity";
    protected MyDialog1 dialogtishi;
    private JbxxBean jbxxBean;
    private HyzkBean hyzkBean;
    /**
     * Holds the id from the payee-bank spinner. Position 0 is the "请选择" placeholder with an empty
     * id, which the next button rejects.
     */
    private String skrkhyhstring;
    /**
     * Holds the id from the loan-centre spinner, sent as query1 by both prior-year queries.
     */
    private String dkzxstring;
    /**
     * relation through billdate are copied from the shared-lookup response in case 12, one key at
     * a time when present. A key missing from a later response leaves the earlier value in place.
     * getJy and the next activity read these values.
     */
    private String relation;
    private String procode;
    private String firstflag;
    private String owncertinum;
    private String buyhousename;
    private String owncertitype;
    private String matenum18;
    private String matecertitype;
    private String matename;
    private String sendnode;
    private String billdate;
    /**
     * Set true only by case 3 once a prior-year amount is in synhke. It is cleared when the
     * contract number is edited or a loan centre is picked, and the next button refuses to go on
     * while it is false.
     */
    private boolean isfind = false;
    /**
     * Set to "0" when the spouse query returns 000000 and to "1" when it returns E90063. Case 3
     * reads it only on the married path.
     */
    private String poisdkString;

    /**
     * Supplies the layout that findView binds against.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_chydgjjdktq_first;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("偿还异地公积金贷款提取");

        // The checks run in order and stop at the first failure with a toast. The order matters
        // because later steps parse text that earlier steps have already tested: dkze is checked
        // for "" before Double.valueOf, and synhke has been set by the query whenever isfind is
        // true.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_dkhtbh.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(ChydgjjdktqActivity.this, "请输入贷款合同编号");
                } else if (!isfind) {
                    ToastUtils.showShort(ChydgjjdktqActivity.this, "请点击查询按钮查询上一年还款额");
                } else if (dkze.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(ChydgjjdktqActivity.this, "请输入贷款总额");
                } else if (Double.valueOf(dkze.getText().toString().trim()) < Double.valueOf(synhke.getText().toString().trim())) {
                    ToastUtils.showShort(ChydgjjdktqActivity.this, "贷款总额应大于上一年还款额");
                } else if (skrkhyhstring.equals("")) {
                    ToastUtils.showShort(ChydgjjdktqActivity.this, "请选择收款人开户银行");
                } else if (et_skryhzh.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(ChydgjjdktqActivity.this, "请输入收款人银行账号");
                } else if (et_skryhzh.getText().toString().trim().length() < 12) {
                    ToastUtils.showShort(ChydgjjdktqActivity.this, "收款人银行账号长度为12-30位");
                } else if (tqje.getText().toString().trim().equals("")){
                    ToastUtils.showShort(ChydgjjdktqActivity.this, "请输入提取金额");
                }
                else if (tqje.getText().toString().trim().equals("0")) {
                    ToastUtils.showShort(ChydgjjdktqActivity.this, "提取金额不能等于0");
                } else {
                    //提取金额需为1000的整数倍
                    if(Double.valueOf(tqje.getText().toString().trim()) % 1000 != 0) {
                        Toast.makeText(ChydgjjdktqActivity.this, "提取金额录入有误,请输入1000的整数倍金额!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Starts the submit chain: the shared lookup posts 12, case 12 calls getJy on
                    // success, and getJy posts 0.
                    getGxcx();
                }

            }
        });

        // The contract number must be filled first. The path then depends on the marital status
        // from getHyzk: "已婚" runs the spouse query first (case 4), which goes on to getSnhke for
        // both 000000 and E90063. Any other status goes straight to getSnhke (case 3).
        button_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_dkhtbh.getText().toString().trim().equals("")) {
                    Toast.makeText(ChydgjjdktqActivity.this, "请输入贷款合同编号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (hyzkBean.getHyzt().equals("已婚")) {
                    getPoSnhke();
                } else {
                    getSnhke();
                }

            }
        });
        // Any edit to the contract number drops the earlier query result, so the user has to query
        // again before the next button accepts the form.
        et_dkhtbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                isfind = false;
                synhke.setText("");
            }
        });

        // Starts the load chain: marital status, then getGjjInfo on success, then handler case 1
        // to fill the screen.
        getHyzk();
    }

    @Override
    protected void findView() {
        tt_zhye = (TextView) findViewById(R.id.tt_zhye);
        tv_zhye = (TextView) findViewById(R.id.tv_zhye);
        tt_grzh = (TextView) findViewById(R.id.tt_grzh);
        tv_grzh = (TextView) findViewById(R.id.tv_grzh);
        tt_zjhm = (TextView) findViewById(R.id.tt_zjhm);
        tv_zjhm = (TextView) findViewById(R.id.tv_zjhm);
        tt_name = (TextView) findViewById(R.id.tt_name);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tt_zhzt = (TextView) findViewById(R.id.tt_zhzt);
        tv_zhzt = (TextView) findViewById(R.id.tv_zhzt);
        tqje = (EditText) findViewById(R.id.tqje);
        synhke = (EditText) findViewById(R.id.synhke);
        dkze = (EditText) findViewById(R.id.dkze);
        et_dkhtbh = (EditText) findViewById(R.id.et_dkhtbh);
        et_skryhzh = (EditText) findViewById(R.id.et_skryhzh);
        listview_jbxx = (ListView) findViewById(R.id.listview_jbxx);
        btn_next = (Button) findViewById(R.id.btn_next);
        button_find = (Button) findViewById(R.id.button_find);
        sv = (ScrollView) findViewById(R.id.sv);
        spinner_skrkhyh = (TitleSpinnerLayout) findViewById(R.id.spinner_skrkhyh);
        spinner_dkzx = (TitleSpinnerLayout) findViewById(R.id.spinner_dkzx);
        spinner_skrkhyh.setTextSize(16);
        spinner_dkzx.setTextSize(16);

        //采用过滤器的方式，限制金额输入
        InputFilter[] filters = {new CashierInputFilter()};
        // Both amount fields share one filter array.
        tqje.setFilters(filters);
        dkze.setFilters(filters);
    }
    //获取个人基本信息
    public void getGjjInfo() {
        // Fetches the account information by xUtils GET with service code 5007. The customer id is
        // encrypted with the app's aes helper before it goes into the body. In this class it is
        // called from getHyzk once a non-empty marital status has arrived, and on success it posts
        // message 1 so that parsing happens in the handler.
        try {
            ybmsg = new JSONObject();
            ybmsg.put("custid", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
            ybmsg.put("acctype", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressHUD = ProgressHUD.show(ChydgjjdktqActivity.this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5007", "https://service.example/miapp/app00035101.A3406/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // Errors are sorted by substrings of their text: connection, timeout, then 404.
                // Any other error gets no dialog here but still goes to super.onError.
                if (error.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ChydgjjdktqActivity.this, "请检查网络设置!");
                } else if (error.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ChydgjjdktqActivity.this, "请求服务器超时!");
                } else if (error.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ChydgjjdktqActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(error, isOnCallback);
            }

            @Override
            public void onFinished() {
                // Runs whatever the outcome, so the dismiss calls in the branches only close the
                // HUD sooner.
                super.onFinished();
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(final String result) {
                jbxxBean = GsonUtils.stringToObject(result, new JbxxBean());
                if (jbxxBean != null) {
                    // 000000 is treated as success and hands off to case 1. 299998 shows the
                    // timeout dialog, and any other code shows the server's message. The success
                    // test reads getRecode, while the timeout test reads getCode.
                    if (jbxxBean.getRecode().equals("000000")) {
                        handler.sendEmptyMessage(1);
                    } else if (jbxxBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(ChydgjjdktqActivity.this, jbxxBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(ChydgjjdktqActivity.this, jbxxBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(ChydgjjdktqActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }
        });
    }
    //异地还贷提取申请
    private void getJy() {
        // Builds the check request from the account fields and from the values case 12 stored,
        // then sends it with code 5045 on a worker thread, and case 0 acts on the reply. It has to
        // run after case 12 because relation, procode, sendnode and the owner and spouse fields
        // come from that response. sendnode is sent as jkhtbh.
        mProgressHUD = ProgressHUD.show(ChydgjjdktqActivity.this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("drawreason", "06");  //提取原因
            ybmsg.put("bal", grzhye);// 账户余额
            ybmsg.put("accnum", grzh);// 账号
            ybmsg.put("accname", xingming);// 姓名
            ybmsg.put("certinum", zjhm); // 证件号码
            ybmsg.put("certitype", "01"); // 证件类型
            ybmsg.put("repaymode", "0");//分期还款方式
            ybmsg.put("relation", relation);
            ybmsg.put("jkhtbh", sendnode);
            ybmsg.put("procode", procode);
            ybmsg.put("firstflag", firstflag);
            ybmsg.put("owncertinum", owncertinum);
            ybmsg.put("owncertitype", owncertitype);
            ybmsg.put("matecertinum", matenum18);
            ybmsg.put("matecertitype", matecertitype);
            ybmsg.put("matename", matename);
            ybmsg.put("matename", matename);
            // amt1 and amt2 are read from the text fields at call time. The same fields go into
            // the intent in case 0.
            ybmsg.put("amt1", dkze.getText().toString().trim());// 贷款总额
            ybmsg.put("amt2", synhke.getText().toString().trim());// 上一年还款额
            ybmsg.put("buyhousename", buyhousename);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getZdyRequest is called on this thread and its returned JSONObject is stored in
        // zdyRequest before the message is posted, so case 0 reads the finished response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                zdyRequest = netapi.getZdyRequest(map, "5045", "https://service.example/miapp/app00035101.A2025/gateway");
                Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The first request on this screen, code 5103, keyed by the certificate number the app holds.
     * Success with a non-empty status goes on to getGjjInfo. An empty status shows a dialog and
     * the account information is never loaded. hyzkBean is kept because "已婚" picks the spouse
     * paths in button_find, case 1, case 3 and getGxcx.
     */
    public void getHyzk() {
        mProgressHUDhyzk = ProgressHUD.show(ChydgjjdktqActivity.this, "请稍候...", false, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("tqrzjhm", BaseApp.getInstance().getCertinum());//提取人证件号码
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = netapi.getGgParams("5103", "https://service.example/miapp/app00035101.A3423/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                if (error.toString().indexOf("ConnectException") > -1) {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(ChydgjjdktqActivity.this, "请检查网络设置!");
                } else if (error.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(ChydgjjdktqActivity.this, "请求服务器超时!");
                } else if (error.toString().contains("404")) {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(ChydgjjdktqActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(error, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUDhyzk.dismiss();
            }

            @Override
            public void onSuccess(final String result) {
                hyzkBean = GsonUtils.stringToObject(result, new HyzkBean());
                if (hyzkBean != null) {
                    if (hyzkBean.getRecode().equals("000000")) {
                        mProgressHUDhyzk.dismiss();
                        // A success code alone is not enough: the status text must also be
                        // non-empty, or the load stops here.
                        if (!hyzkBean.getHyzt().equals("")) {
                            getGjjInfo();
                        } else {
                            showMsgDialog(ChydgjjdktqActivity.this, "婚姻状况接口异常，请稍后再试或到柜台办理");
                        }
                    } else if (hyzkBean.getCode().equals("299998")) {
                        mProgressHUDhyzk.dismiss();
                        showTimeoutDialog(ChydgjjdktqActivity.this, hyzkBean.getMsg());
                    } else {
                        mProgressHUDhyzk.dismiss();
                        showMsgDialog(ChydgjjdktqActivity.this, hyzkBean.getMsg());
                    }
                } else {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(ChydgjjdktqActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * The Handler is created while the activity object is built, so it is bound to the main
     * thread's looper. Worker threads post here, which keeps all view updates on the main thread.
     * The codes are: 0 the check reply, 1 account info, 3 own prior-year amount, 4 spouse
     * prior-year amount, 12 shared lookup.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // The JSON cases share one pattern: a null response shows "返回数据为空", recode
                        // 000000 counts as success, any other recode shows the server's msg, and a
                        // response without recode shows its __errmsg.
                        if (zdyRequest != null) {
                            String recode = "";
                            String msg1 = "";
                            if (zdyRequest.has("recode"))
                                recode = zdyRequest.getString("recode");
                            if (zdyRequest.has("msg"))
                                msg1 = zdyRequest.getString("msg");
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                // The comparisons and the navigation run only when the reply
                                // carries drawamt.
                                if (zdyRequest.has("drawamt")) {
                                    drawamt = zdyRequest.getString("drawamt");
                                    // Two caps apply in turn, the account balance and then the
                                    // server's drawamt. With a balance of 8000 and a drawamt of
                                    // 5000, an entry of 6000 passes the first check (6000 ≤ 8000)
                                    // but fails the second with "不能大于5000". An entry of 5000 moves
                                    // on.
                                    if (Double.valueOf(tqje.getText().toString().trim()) > Double.valueOf(grzhye)) {
                                        showMsgDialog(ChydgjjdktqActivity.this, "提取金额不能大于账户余额");
                                    } else {
                                        if (Double.valueOf(tqje.getText().toString().trim()) > Double.valueOf(drawamt)) {
                                            showMsgDialog(ChydgjjdktqActivity.this, "输入的提取金额不能大于" + drawamt);
                                        } else {
                                            // The intent sends the amount the user entered as
                                            // drawamt, not the server's cap. It also carries
                                            // values from the account info, from the shared lookup
                                            // and from the form. flag "chydgjjdktq" and stepseqno
                                            // "1" are fixed strings.
                                            Intent intent = new Intent(
                                                    ChydgjjdktqActivity.this, YwblSfrzActivity.class);
                                            intent.putExtra("flag", "chydgjjdktq");
                                            intent.putExtra("accnum", grzh);
                                            intent.putExtra("accname", xingming);
                                            intent.putExtra("drawreason", "06");
                                            intent.putExtra("drawreasoncode1", sendnode);
                                            intent.putExtra("certinum", zjhm);
                                            intent.putExtra("certitype", "01");
                                            intent.putExtra("drawamt", tqje.getText().toString().trim());
                                            intent.putExtra("stepseqno", "1");
                                            intent.putExtra("owncertinum", owncertinum);
                                            intent.putExtra("buyhousename", buyhousename);
                                            intent.putExtra("owncertitype", owncertitype);
                                            intent.putExtra("matecertinum", matenum18);
                                            intent.putExtra("matecertitype", matecertitype);
                                            intent.putExtra("matename", matename);
                                            intent.putExtra("payeebankaccnm0", xingming);//收款人账户名称
                                            intent.putExtra("payeebankname", skrkhyhstring);//收款人开户银行
                                            intent.putExtra("payeebankacc0", et_skryhzh.getText().toString().trim());//收款人银行账号
                                            intent.putExtra("unitaccnum", dwzh);
                                            intent.putExtra("relation", relation);
                                            intent.putExtra("procode", procode);
                                            intent.putExtra("amt1", dkze.getText().toString().trim());
                                            intent.putExtra("amt2", synhke.getText().toString().trim());
                                            intent.putExtra("firstflag", firstflag);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            } else {
                                if (zdyRequest.has("recode")) {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(ChydgjjdktqActivity.this, msg1);
                                } else {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(ChydgjjdktqActivity.this, zdyRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(ChydgjjdktqActivity.this, "返回数据为空！");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Walks the result list once. Known names update fields and header views, and
                    // every item, known or not, is also copied into mList.
                    mList = new ArrayList<CommonBean>();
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
                        // The inner loop does something only for the grzhzt item: its info is a
                        // code, matched against each zhzt entry's id so that the matching message
                        // is shown. If nothing matches, tv_zhzt keeps whatever text it had.
                        for (int j = 0; j < jbxxBean.getZhzt().size(); j++) {
                            if (jbxxBean.getResult().get(i).getName().equals("grzhzt")) {
                                tt_zhzt.setText(jbxxBean.getResult().get(i).getTitle());
                                if (jbxxBean.getResult().get(i).getInfo().equals(jbxxBean.getZhzt().get(j).getApprflagID())) {
                                    tv_zhzt.setText(jbxxBean.getZhzt().get(j).getApprflagMSG());
                                }
                            }
                        }
                        CommonBean bean = new CommonBean();
                        bean.setTitle(jbxxBean.getResult().get(i).getTitle());
                        bean.setName(jbxxBean.getResult().get(i).getName());
                        bean.setInfo(jbxxBean.getResult().get(i).getInfo());
                        mList.add(bean);
                    }
                    // Drops the items already shown in the header, plus xb and isloanflag. Items
                    // such as dwzh and dwmc stay in the list. Each name equals at most one
                    // literal, so remove() runs at most once per next(), which Iterator requires.
                    for (Iterator<CommonBean> iterator = mList.iterator(); iterator.hasNext(); ) {
                        CommonBean bean = iterator.next();
                        if (bean.getName().equals("grzhye")) {
                            iterator.remove();
                        }
                        if (bean.getName().equals("grzh")) {
                            iterator.remove();
                        }
                        if (bean.getName().equals("xingming")) {
                            iterator.remove();
                        }
                        if (bean.getName().equals("zjhm")) {
                            iterator.remove();
                        }
                        if (bean.getName().equals("dkye")) {
                            iterator.remove();
                        }
                        if (bean.getName().equals("xb")) {
                            iterator.remove();
                        }
                        if (bean.getName().equals("grzhzt")) {
                            iterator.remove();
                        }
                        if (bean.getName().equals("isloanflag")) {
                            iterator.remove();
                        }
                    }
                    // These arrays are one longer than yhmc: index 0 is the "请选择" placeholder with
                    // an empty id, and entry i maps to yhmc entry i-1. With three banks the arrays
                    // have length 4, and position 2 gives the id of yhmc entry 1.
                    final String[] info_zllb_skrkhh = new String[jbxxBean.getYhmc().size() + 1];
                    final String[] title_zllb_skrkhh = new String[jbxxBean.getYhmc().size() + 1];
                    title_zllb_skrkhh[0] = "请选择";
                    info_zllb_skrkhh[0] = "";
                    for (int i = 1; i <= jbxxBean.getYhmc().size(); i++) {
                        title_zllb_skrkhh[i] = jbxxBean.getYhmc().get(i - 1).getApprflagMSG();
                        info_zllb_skrkhh[i] = jbxxBean.getYhmc().get(i - 1).getApprflagID();
                    }
                    spinner_skrkhyh.setSpinnerAdapter(new TitleSpinnerAdapter(ChydgjjdktqActivity.this, title_zllb_skrkhh));
                    spinner_skrkhyh.setSelection(0);
                    spinner_skrkhyh.setPrompttitle("请选择");
                    spinner_skrkhyh.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            skrkhyhstring = info_zllb_skrkhh[position];
                            Log.e(TAG, "-----skrkhyhstring--" + skrkhyhstring);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // This spinner has no placeholder, so position i maps straight to query1 entry
                    // i. Picking a centre clears isfind and synhke, because the centre id is sent
                    // as query1 with the prior-year query.
                    final String[] info_zllb_dkzx = new String[jbxxBean.getQuery1().size()];
                    final String[] title_zllb_dkzx = new String[jbxxBean.getQuery1().size()];
                    for (int i = 0; i < jbxxBean.getQuery1().size(); i++) {
                        title_zllb_dkzx[i] = jbxxBean.getQuery1().get(i).getApprflagMSG();
                        info_zllb_dkzx[i] = jbxxBean.getQuery1().get(i).getApprflagID();
                    }
                    spinner_dkzx.setSpinnerAdapter(new TitleSpinnerAdapter(ChydgjjdktqActivity.this, title_zllb_dkzx));
                    spinner_dkzx.setSelection(0);
                    spinner_dkzx.setPrompttitle("请选择");
                    spinner_dkzx.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            dkzxstring = info_zllb_dkzx[position];
                            isfind = false;
                            synhke.setText("");
                            Log.e(TAG, "-----dkzxstring--" + dkzxstring);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    // The spouse rows are added after the filter loop, so it does not remove them.
                    if (hyzkBean.getHyzt().equals("已婚")) {
                        CommonBean bean1 = new CommonBean();
                        bean1.setTitle("婚姻状况");
                        bean1.setName("hyzk");
                        bean1.setInfo(hyzkBean.getHyzt());
                        mList.add(bean1);

                        CommonBean bean2 = new CommonBean();
                        bean2.setTitle("配偶姓名");
                        bean2.setName("poxm");
                        bean2.setInfo(hyzkBean.getPoxm());
                        mList.add(bean2);

                        CommonBean bean3 = new CommonBean();
                        bean3.setTitle("配偶证件号码");
                        bean3.setName("pozjhm");
                        bean3.setInfo(hyzkBean.getPozjhm());
                        mList.add(bean3);
                    }
                    // Always added, showing the holder's name. The same name is sent as
                    // payeebankaccnm0 in case 0. No name is set on this row.
                    CommonBean bean4 = new CommonBean();
                    bean4.setTitle("收款人账户名称");
                    bean4.setInfo(xingming);
                    mList.add(bean4);
                    // When frzflag is "1", the frozen dialog appears and the list is never
                    // attached. sv is made visible only in the other branch.
                    if (jbxxBean.getFrzflag().equals("1")) {
                        showMsgDialogtishi();
                    } else {
                        mAdapter = new TitleInfoAdapter(ChydgjjdktqActivity.this, mList);
                        listview_jbxx.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        Utils.setListViewHeightBasedOnChildren(listview_jbxx);
                        sv.setVisibility(View.VISIBLE);
                    }
                    break;
                // Own prior-year result. On 000000 the amount goes into synhke and isfind turns
                // true. On E90063, a married applicant whose spouse query gave "0" falls back to
                // the spouse's amt2 from posnhkeRequest; every other E90063 case shows "贷款信息不存在".
                // Example: spouse query 000000 with amt2 12000 and own query E90063 puts 12000 in
                // synhke and marks the query done.
                case 3:
                    try {
                        if (snhkeRequest != null) {
                            String recode = "";
                            String msg1 = "";
                            if (snhkeRequest.has("recode"))
                                recode = snhkeRequest.getString("recode");
                            if (snhkeRequest.has("msg"))
                                msg1 = snhkeRequest.getString("msg");
                            if ("000000".equals(recode)) {
                                mProgressHUDhke.dismiss();
                                if (snhkeRequest.has("amt2")) {
                                    // amt2 is a field, so when a reply lacks amt2 the value stored
                                    // earlier is written to synhke.
                                    amt2 = snhkeRequest.getString("amt2");
                                }
                                synhke.setText(amt2);
                                isfind = true;
                            } else if ("E90063".equals(recode)) {
                                mProgressHUDhke.dismiss();
                                if (hyzkBean.getHyzt().equals("已婚")) {
                                    if (poisdkString.equals("0")) {
                                        if (posnhkeRequest.has("amt2")) {
                                            amt2 = posnhkeRequest.getString("amt2");
                                        }
                                        synhke.setText(amt2);
                                        isfind = true;
                                    } else {
                                        showMsgDialog(ChydgjjdktqActivity.this, "贷款信息不存在");
                                    }
                                } else {
                                    showMsgDialog(ChydgjjdktqActivity.this, "贷款信息不存在");
                                }
                            } else {
                                if (snhkeRequest.has("recode")) {
                                    mProgressHUDhke.dismiss();
                                    showMsgDialog(ChydgjjdktqActivity.this, msg1);
                                } else {
                                    mProgressHUDhke.dismiss();
                                    showMsgDialog(ChydgjjdktqActivity.this, snhkeRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDhke.dismiss();
                            showMsgDialog(ChydgjjdktqActivity.this, "返回数据为空！");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The spouse result only sets poisdkString. Both 000000 and E90063 go on to the
                // applicant's own query, and any other code stops with a dialog.
                case 4:
                    try {
                        if (posnhkeRequest != null) {
                            String recode = "";
                            String msg1 = "";
                            if (posnhkeRequest.has("recode"))
                                recode = posnhkeRequest.getString("recode");
                            if (posnhkeRequest.has("msg"))
                                msg1 = posnhkeRequest.getString("msg");
                            if ("000000".equals(recode)) {
                                mProgressHUDpohke.dismiss();
                                poisdkString = "0";
                                getSnhke();
                            } else if ("E90063".equals(recode)) {
                                mProgressHUDpohke.dismiss();
                                poisdkString = "1";
                                getSnhke();
                            } else {
                                if (posnhkeRequest.has("recode")) {
                                    mProgressHUDpohke.dismiss();
                                    showMsgDialog(ChydgjjdktqActivity.this, msg1);
                                } else {
                                    mProgressHUDpohke.dismiss();
                                    showMsgDialog(ChydgjjdktqActivity.this, posnhkeRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDpohke.dismiss();
                            showMsgDialog(ChydgjjdktqActivity.this, "返回数据为空！");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Every key present is copied before recode is checked, so a failed reply can
                // still overwrite the stored values. Only 000000 goes on to getJy.
                case 12:
                    try {
                        if (gxcxRequest != null) {
                            String recode = "";
                            String msg1 = "";
                            if (gxcxRequest.has("recode"))
                                recode = gxcxRequest.getString("recode");
                            if (gxcxRequest.has("msg"))
                                msg1 = gxcxRequest.getString("msg");
                            if (gxcxRequest.has("relation"))
                                relation = gxcxRequest.getString("relation");
                            if (gxcxRequest.has("procode"))
                                procode = gxcxRequest.getString("procode");
                            if (gxcxRequest.has("firstflag"))
                                firstflag = gxcxRequest.getString("firstflag");
                            if (gxcxRequest.has("owncertinum"))
                                owncertinum = gxcxRequest.getString("owncertinum");
                            if (gxcxRequest.has("buyhousename"))
                                buyhousename = gxcxRequest.getString("buyhousename");
                            if (gxcxRequest.has("owncertitype"))
                                owncertitype = gxcxRequest.getString("owncertitype");
                            if (gxcxRequest.has("matenum18"))
                                matenum18 = gxcxRequest.getString("matenum18");
                            if (gxcxRequest.has("matecertitype"))
                                matecertitype = gxcxRequest.getString("matecertitype");
                            if (gxcxRequest.has("matename"))
                                matename = gxcxRequest.getString("matename");
                            if (gxcxRequest.has("sendnode"))
                                sendnode = gxcxRequest.getString("sendnode");
                            if (gxcxRequest.has("billdate"))
                                billdate = gxcxRequest.getString("billdate");
                            if ("000000".equals(recode)) {
                                mProgressHUDgxcx.dismiss();
                                getJy();
                            } else {
                                if (gxcxRequest.has("recode")) {
                                    mProgressHUDgxcx.dismiss();
                                    showMsgDialog(ChydgjjdktqActivity.this, msg1);
                                } else {
                                    mProgressHUDgxcx.dismiss();
                                    showMsgDialog(ChydgjjdktqActivity.this, gxcxRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDgxcx.dismiss();
                            showMsgDialog(ChydgjjdktqActivity.this, "返回数据为空！");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        ;
    };

    //上一年还贷额信息查询
    private void getSnhke() {
        // Queries the prior-year amount by contract number, the applicant's own ID and the chosen
        // centre id, code 5103, with the result going to case 3. The button calls it directly when
        // not married, and case 4 calls it on the married path.
        mProgressHUDhke = ProgressHUD.show(ChydgjjdktqActivity.this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("loancontrnum", et_dkhtbh.getText().toString().trim());
            ybmsg.put("certinum", zjhm);
            ybmsg.put("query1", dkzxstring);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                snhkeRequest = netapi.getZdyRequest(map, "5103", "https://service.example/miapp/app00035101.A3425/gateway");
                Log.i(TAG, "snhkeRequest==" + String.valueOf(snhkeRequest));
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }).start();
    }
    //配偶上一年还贷额信息查询
    private void getPoSnhke() {
        // Sends the same query as getSnhke but with the spouse's ID from hyzkBean, and posts its
        // result to case 4 rather than case 3.
        mProgressHUDpohke = ProgressHUD.show(ChydgjjdktqActivity.this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("loancontrnum", et_dkhtbh.getText().toString().trim());
            ybmsg.put("certinum", hyzkBean.getPozjhm());
            ybmsg.put("query1", dkzxstring);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                posnhkeRequest = netapi.getZdyRequest(map, "5103", "https://service.example/miapp/app00035101.A3425/gateway");
                Log.i(TAG, "posnhkeRequest==" + String.valueOf(posnhkeRequest));
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }).start();
    }
//公共查询
    private void getGxcx() {
        // The shared lookup uses the contract number as drawreasoncode and the unit account held
        // by the app, not the dwzh field. The spouse's ID and name are sent only when married,
        // otherwise empty strings. The result goes to case 12.
        mProgressHUDgxcx = ProgressHUD.show(ChydgjjdktqActivity.this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("drawreason", "06");
            ybmsg.put("unitaccnum", BaseApp.getInstance().getDwzh());//单位账号
            ybmsg.put("certinum", zjhm);
            ybmsg.put("accname", xingming);
            if (hyzkBean.getHyzt().equals("已婚")) {
                ybmsg.put("matecertinum",hyzkBean.getPozjhm());
            } else {
                ybmsg.put("matecertinum","");
            }
            if (hyzkBean.getHyzt().equals("已婚")) {
                ybmsg.put("peoplenames", hyzkBean.getPoxm());
            } else {
                ybmsg.put("peoplenames", "");
            }
            ybmsg.put("drawreasoncode", et_dkhtbh.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                gxcxRequest = netapi.getZdyRequest(map, "5103", "https://service.example/miapp/app00035101.A3424/gateway");
                Log.i(TAG, "gxcxRequest==" + String.valueOf(gxcxRequest));
                Message msg = new Message();
                msg.what = 12;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Frozen-account dialog. Its confirm button dismisses it and finishes the activity, so the
     * form cannot be used. Because canceling on an outside touch is enabled, such a touch closes
     * only the dialog and leaves the page with the list never attached.
     */
    protected void showMsgDialogtishi() {
        dialogtishi = new MyDialog1(this);
        dialogtishi.setTitle("提示");
        dialogtishi.setMessage("账户冻结，不能办理该提取");
        dialogtishi.setCanceledOnTouchOutside(true);
        dialogtishi.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialogtishi.dismiss();
                ChydgjjdktqActivity.this.finish();

            }
        });
        dialogtishi.show();
    }

}
