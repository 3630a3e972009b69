/*
 * Shows a retirement-withdrawal screen that loads the member's account data with request 5007 and,
 * on confirmation, opens the identity-check screen with the withdrawal details. The 5007 reply
 * reaches `handler` as message 1. That handler fills the header text views, the extra-info list
 * and the payee-bank spinner, and stores `grzhye`, `grzh`, `xingming`, `zjhm` and `dwzh` for later
 * use. When the next button passes its input checks, `getJy` runs request 5041 on a worker thread
 * and posts message 9. That branch either reports an error or calls `showJeqrDialog`, whose
 * confirm button starts `YwblSfrzActivity` with the fields stored earlier. Both requests send
 * `ybmsg` as their body, and each rebuilds it first.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.JbxxBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LtxtqActivity extends BaseActivity {
    /**
     * Log tag used by the spinner and request-5041 logging; `getGjjInfo` logs under the literal
     * "TAG" instead.
     */
    private static String TAG = "LtxtqActivity";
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
    private Button btn_next;
    private ListView listview_jbxx;
    private ScrollView sv;
    private ProgressHUD mProgressHUD;
    private TitleInfoAdapter mAdapter;
    /**
     * Rows for `listview_jbxx`, rebuilt on each message 1 from every result entry except those
     * shown in the header views or filtered out.
     */
    private List<CommonBean> mList;
    private JbxxBean jbxxBean;
    private String grzhye;
    private String dkye;
    private String grzh;
    private String xingming;
    private String dwzh;
    private String dwmc;
    private String zjhm;
    private TitleSpinnerLayout spinner_skrkhyh;
    /**
     * Bank id picked in the spinner; it stays empty until message 1 builds the spinner and a
     * non-placeholder item is chosen, so the next button cannot proceed before the account data
     * has loaded.
     */
    private String skrkhyhstring = "";

    private EditText et_skryhzh;

    //交易校验
    protected MyDialog1 dialogtishi;
    /**
     * Written by the worker thread in `getJy` and read on the handler's thread in case 9; the
     * handler message sent after the assignment is what orders the two.
     */
    private JSONObject jiaoyanRequest;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private JSONObject ybmsg;
    private Button yes;
    private Button no;
    private TextView ktqje;
    private LinearLayout linearlayout_tqje;
    /**
     * Holds the `intamt` string from the last 5041 reply; `showJeqrDialog` adds it to the balance.
     */
    private String xhlx;

    @Override
    protected int getLayout() {
        return R.layout.activity_ltxtq;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("离退休提取");
        try {
            // Body for request 5007, built before `getGjjInfo` serializes it; the customer id is
            // AES-encrypted through the app singleton.
            ybmsg = new JSONObject();
            ybmsg.put("custid", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
            ybmsg.put("acctype", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getGjjInfo();
        // The checks run in order and the first failure shows a toast; input is trimmed, so an
        // entry of spaces counts as empty.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (skrkhyhstring.equals("")){
                    ToastUtils.showShort(LtxtqActivity.this,"请选择收款人开户银行");
                }else if (et_skryhzh.getText().toString().trim().equals("")){
                    ToastUtils.showShort(LtxtqActivity.this,"请输入收款人银行账号");
                }else if (et_skryhzh.getText().toString().trim().length()<12){
                    ToastUtils.showShort(LtxtqActivity.this,"收款人银行账号长度为12-30位");
                }else {
                    //交易校验5041
                    getJy();
                }
            }
        });
    }

    @Override
    protected void findView() {
        tt_zhye = findViewById(R.id.tt_zhye);
        tv_zhye = findViewById(R.id.tv_zhye);
        tt_grzh = findViewById(R.id.tt_grzh);
        tv_grzh = findViewById(R.id.tv_grzh);
        tt_zjhm = findViewById(R.id.tt_zjhm);
        tv_zjhm = findViewById(R.id.tv_zjhm);
        tt_name = findViewById(R.id.tt_name);
        tv_name = findViewById(R.id.tv_name);
        tt_zhzt = findViewById(R.id.tt_zhzt);
        tv_zhzt = findViewById(R.id.tv_zhzt);
        btn_next = findViewById(R.id.btn_next);
        listview_jbxx = findViewById(R.id.listview_jbxx);
        sv = findViewById(R.id.sv);
        et_skryhzh =findViewById(R.id.et_skryhzh);
        spinner_skrkhyh =findViewById(R.id.spinner_skrkhyh);
        spinner_skrkhyh.setTextSize(16);
    }


    //获取公积金信息
    public void getGjjInfo() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        // Request code 5007 with its gateway; the JSON body travels as the single `ybmapMessage`
        // parameter.
        RequestParams params = netapi.getGgParams("5007", "https://api.example/miapp/app00035101.A3406/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are sorted by the exception's text; any other error only reaches the
                // base callback, and `onFinished` still dismisses the progress overlay.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LtxtqActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LtxtqActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")){
                    mProgressHUD.dismiss();
                    showMsgDialog(LtxtqActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String baseBean) {
                // A null parse result takes the final branch, which asks the user to re-enter the
                // screen.
                jbxxBean = GsonUtils.stringToObject(baseBean, new JbxxBean());
                if (jbxxBean != null) {
                    // On success the UI work is handed to `handler` message 1 rather than done
                    // inline; the next branch tests `getCode()`, not `getRecode()`, for the
                    // session-timeout value.
                    if (jbxxBean.getRecode().equals("000000")) {
                        handler.sendEmptyMessage(1);
                    } else if (jbxxBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(LtxtqActivity.this, jbxxBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(LtxtqActivity.this, jbxxBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(LtxtqActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(baseBean);
            }
        });
    }


    private List<CommonBean> list;
    /**
     * The handler is created while the activity is constructed, so it is bound to that thread's
     * looper, and messages posted from `getJy`'s worker thread are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Walks `getResult()` once. Each entry whose name matches a known key is copied
                // into a field or header view, and every entry is copied into `mList`.
                case 1:
                    mList = new ArrayList<>();
                    for (int i = 0; i < jbxxBean.getResult().size(); i++) {
                        if (jbxxBean.getResult().get(i).getName().equals("grzhye")) {//账户余额
                            grzhye = jbxxBean.getResult().get(i).getInfo();
                            tt_zhye.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_zhye.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("dkye")) {
                            dkye = jbxxBean.getResult().get(i).getInfo();
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("grzh")) {//个人账号
                            grzh = jbxxBean.getResult().get(i).getInfo();
                            tt_grzh.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_grzh.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("xingming")){//姓名
                            xingming = jbxxBean.getResult().get(i).getInfo();
                            tt_name.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_name.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("dwzh")){//单位账号
                            dwzh = jbxxBean.getResult().get(i).getInfo();
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("dwmc")){//单位名称
                            dwmc = jbxxBean.getResult().get(i).getInfo();
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("zjhm")){//证件号码
                            zjhm = jbxxBean.getResult().get(i).getInfo();
                            tt_zjhm.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_zjhm.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        // The status check runs once per `getZhzt()` entry and only for the
                        // `grzhzt` result. An info value other than "02" opens a closing dialog
                        // and returns from `handleMessage`, so the list, spinner and scroll view
                        // are never set up. If `getZhzt()` is empty, no check runs.
                        for (int j = 0; j < jbxxBean.getZhzt().size(); j++) {
                            if (jbxxBean.getResult().get(i).getName().equals("grzhzt")) {//账户状态
                                tt_zhzt.setText(jbxxBean.getResult().get(i).getTitle());
                                if (!jbxxBean.getResult().get(i).getInfo().equals("02")) {
                                    showMsgDialogtishi(LtxtqActivity.this,"当前账户不符合办理该业务条件，请确认后再试！");
                                    return;
                                }
                                // Maps the status code to its label, e.g. info "02" matching an
                                // entry whose id is "02" shows that entry's message in `tv_zhzt`.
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
                    // Drops the rows already shown in header views plus `dkye`, `xb`, `grzhzt` and
                    // `isloanflag`; each name matches at most one test, so `remove` runs at most
                    // once per item.
                    Iterator<CommonBean> iterator = mList.iterator();
                    while (iterator.hasNext()) {
                        CommonBean info = iterator.next();
                        if (info.getName().equals("grzhye")) {
                            iterator.remove();
                        }
                        if (info.getName().equals("grzh")) {
                            iterator.remove();
                        }
                        if (info.getName().equals("xingming")) {
                            iterator.remove();
                        }
                        if (info.getName().equals("zjhm")) {
                            iterator.remove();
                        }
                        if (info.getName().equals("dkye")) {
                            iterator.remove();
                        }
                        if (info.getName().equals("xb")) {
                            iterator.remove();
                        }
                        if (info.getName().equals("grzhzt")) {
                            iterator.remove();
                        }
                        if (info.getName().equals("isloanflag")) {
                            iterator.remove();
                        }
                    }

                    // Both arrays get a placeholder at index 0, so spinner positions line up with
                    // `yhmc` shifted by one. With 3 banks the arrays have 4 slots, position 2 maps
                    // to `yhmc` index 1, and position 0 maps to "", which the next-button check
                    // rejects.
                    final String[] khyh = new String[jbxxBean.getYhmc().size() + 1];
                    final String[] info_zllb = new String[jbxxBean.getYhmc().size() + 1];
                    khyh[0] = "请选择";
                    info_zllb[0] = "";
                    for (int i = 1; i <= jbxxBean.getYhmc().size(); i++) {
                        khyh[i] = jbxxBean.getYhmc().get(i - 1).getApprflagMSG();
                        info_zllb[i] = jbxxBean.getYhmc().get(i - 1).getApprflagID();
                    }
                    spinner_skrkhyh.setSpinnerAdapter(new TitleSpinnerAdapter(LtxtqActivity.this, khyh));
                    spinner_skrkhyh.setSelection(0);
                    spinner_skrkhyh.setPrompttitle("请选择");
                    spinner_skrkhyh.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            skrkhyhstring = info_zllb[position];
                            Log.e(TAG, "-----skrkhyhstring--" + skrkhyhstring);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

                    // Extra row appended after filtering, showing the member name as payee account
                    // name; it has no `name`, so it is not matched by any key above.
                    CommonBean bean = new CommonBean();
                    bean.setTitle("收款人账户名称");
                    bean.setInfo(xingming);
                    mList.add(bean);

                    mAdapter = new TitleInfoAdapter(LtxtqActivity.this, mList);
                    listview_jbxx.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // Runs after the adapter is attached so the list's height reflects the new
                    // rows inside the scroll view, which only becomes visible once this branch
                    // completes.
                    Utils.setListViewHeightBasedOnChildren(listview_jbxx);
                    sv.setVisibility(View.VISIBLE);
                    break;
                // Handles the 5041 reply. A `recode` of "000000" with a non-empty `intamt` opens
                // the amount dialog. Any other `recode` shows `msg`. A reply without `recode`
                // shows `__errmsg`, and if that key is missing `getString` throws and the
                // exception is only printed.
                case 9:
                    try {
                        if (jiaoyanRequest!=null){
                            String recode="";
                            String msg="";
                            if (jiaoyanRequest.has("recode")){
                                recode=jiaoyanRequest.getString("recode");
                            }
                            if (jiaoyanRequest.has("msg")){
                                msg=jiaoyanRequest.getString("msg");
                            }
                            if (jiaoyanRequest.has("intamt")){
                                xhlx=jiaoyanRequest.getString("intamt");
                            }
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                if (xhlx != null && !xhlx.equals("")){
                                    showJeqrDialog(xhlx);
                                }else {
                                    showMsgDialog(LtxtqActivity.this,"获取销户利息失败!");
                                }
                            }else if (jiaoyanRequest.has("recode")){
                                mProgressHUD.dismiss();
                                showMsgDialog(LtxtqActivity.this,msg);
                            }  else {
                                mProgressHUD.dismiss();
                                showMsgDialog(LtxtqActivity.this, jiaoyanRequest.getString("__errmsg"));
                            }
                        }else {
                            mProgressHUD.dismiss();
                            showMsgDialog(LtxtqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Replaces `ybmsg` with the encrypted surplus account, then makes the 5041 call on a new
     * thread and reports back through handler message 9.
     */
    private void getJy() {
        // Unlike the 5007 overlay, this one is created with cancelable set to true.
        mProgressHUD = ProgressHUD.show(this, "校验中...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<>();
                param.put("ybmapMessage", ybmsg.toString().trim());
                jiaoyanRequest = netapi.getZdyRequest(param, "5041", "https://api.example/miapp/app00035101.A3407/gateway");
                Log.i(TAG, "jiaoyanRequest==" + jiaoyanRequest);
                Message msg = new Message();
                msg.what = 9;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds a non-cancelable confirmation dialog from `dailog_jeqr` with the amount row container
     * hidden. It relies on the fields stored in handler case 1, so it is only reached after a
     * successful 5007 load.
     */
    public void showJeqrDialog(String interest) {
        builder = new AlertDialog.Builder(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dailog_jeqr, null);
        yes = inflate.findViewById(R.id.yes);
        no = inflate.findViewById(R.id.no);
        ktqje = inflate.findViewById(R.id.ktqje);
        linearlayout_tqje = inflate.findViewById(R.id.linearlayout_tqje);
        linearlayout_tqje.setVisibility(View.GONE);
        // Both grzhye and interest must parse as decimal numbers, or Double.valueOf throws. The sum
        // is taken to two decimals: "1000.00" plus "12.50" gives "1012.50", shown as
        // "提取金额 :1012.50" and passed on as drawamt "1012.50".
        Double balance = Double.valueOf(grzhye);
        Double interestAmount = Double.valueOf(interest);
        final String drawamt = String.format(Locale.US, "%.2f", balance + interestAmount);
        ktqje.setText("提取金额 :" + drawamt);

        // Confirm passes the raw balance as `bal` and the balance plus interest as `drawamt`, with
        // fixed codes "01" for certificate type and "03" for draw reason.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(LtxtqActivity.this, YwblSfrzActivity.class);
                intent.putExtra("flag", "ltxtq");
                intent.putExtra("accnum", grzh);
                intent.putExtra("accname", xingming);
                intent.putExtra("bal", grzhye);
                intent.putExtra("certinum", zjhm);
                intent.putExtra("certitype", "01");
                intent.putExtra("drawamt", drawamt);
                intent.putExtra("drawreason", "03");
                intent.putExtra("payeebankacc0", et_skryhzh.getText().toString().trim());
                intent.putExtra("payeebankaccnm0", xingming);
                intent.putExtra("payeebankname", skrkhyhstring);
                intent.putExtra("unitaccnum", dwzh);
                startActivity(intent);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.setView(inflate);
        // `dialog` is assigned here, before either button can be clicked, so both listeners can
        // dismiss it.
        dialog = builder.show();
    }

    /**
     * Message dialog whose confirm button also finishes the activity; case 1 uses it when the
     * account status rules out this withdrawal, closing the screen.
     */
    protected void showMsgDialogtishi(final Activity ctx, String msg) {
        dialogtishi = new MyDialog1(ctx);
        dialogtishi.setTitle("提示");
        dialogtishi.setMessage(msg);
        dialogtishi.setCanceledOnTouchOutside(true);
        dialogtishi.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialogtishi.dismiss();
                finish();
            }
        });
        dialogtishi.show();
    }
}
