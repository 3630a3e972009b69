/*
 * Drives a withdrawal screen: it loads the user's account details, lets the user pick a payee bank
 * and enter a payee account number, checks the request with the server, and then confirms the
 * amount before starting YwblSfrzActivity. getGjjInfo sends a GET with the encrypted customer id,
 * parses a successful reply into jbxxBean and posts message 1 to handler, which fills the header
 * fields, the detail list and the bank spinner. The next button validates the input and calls
 * getJy, which runs a returning gateway call on a worker thread, stores the reply in
 * jiaoyanRequest and posts message 9. Message 9 reads the interest from that reply and opens
 * showJeqrDialog, whose confirm button passes the collected values on in an intent. Each request
 * rebuilds ybmsg and replaces mProgressHUD.
 */
package com.melriza.sxszgjj.Activity.ywbl;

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

public class CgcjdjtqActivity extends BaseActivity {
    private static String TAG = CgcjdjtqActivity.class.getSimpleName();
    private TextView tt_zhye;
    private TextView tv_zhye;
    private EditText et_skryhzh;
    private TextView tt_grzh;
    private TextView tv_grzh;
    private TextView tt_zjhm;
    private TextView tv_zjhm;
    private TextView tt_name;
    private TextView tv_name;
    private TextView tt_zhzt;
    private TextView tv_zhzt;
    private ListView listview_jbxx;
    private Button btn_next;
    private ProgressHUD mProgressHUD;
    /**
     * Parsed reply of the account-info request, set in onSuccess and read by handler message 1, so
     * it must be non-null before message 1 is sent.
     */
    private JbxxBean jbxxBean;
    private List<CommonBean> mList;
    private TitleInfoAdapter mAdapter;
    /**
     * Request body, rebuilt before each call: the account-info request sends custid and acctype,
     * and getJy replaces it with an object holding only the encrypted grzh value.
     */
    private JSONObject ybmsg;
    /**
     * Id of the bank chosen in spinner_skrkhyh, taken from the id array that runs parallel to the
     * names. It is empty when the placeholder at position 0 is chosen and null before any
     * selection, and both states block the next button.
     */
    private String skrkhyhstring;
    /**
     * Values picked by name out of the account-info reply in message 1. grzhye is later added to
     * the interest to form the amount, and the others are passed on in the confirmation intent.
     * xhlx holds the interest string from the check reply.
     */
    private String grzhye, grzh, zjhm, xingming, dwzh, dwmc, dkye, xhlx;
    private TitleSpinnerLayout spinner_skrkhyh;
    private ScrollView sv;
    /**
     * Reply of the check request, written on the worker thread in getJy and read by handler
     * message 9, which is only posted after the assignment.
     */
    private JSONObject jiaoyanRequest;
    private AlertDialog.Builder builder;
    /**
     * Set by builder.show() in showJeqrDialog; both button listeners close the dialog through this
     * field.
     */
    private AlertDialog dialog;
    private Button yes;
    private Button no;
    private TextView ktqje;
    private LinearLayout linearlayout_tqje;

    @Override
    protected int getLayout() {
        return R.layout.activity_cgcjdjtq;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("出国出境定居提取");
        try {
            ybmsg = new JSONObject();
            // The customer id is encrypted through the application's aes object before it is put
            // in the body.
            ybmsg.put("custid", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
            ybmsg.put("acctype", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The detail list and bank spinner stay unfilled until this request's reply is handled as
        // message 1.
        getGjjInfo();
        // btn_next must already be bound by findView, or this call throws NullPointerException.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null covers no selection yet; the empty string is the id behind the "请选择"
                // placeholder.
                if (skrkhyhstring == null || skrkhyhstring.equals("")) {
                    ToastUtils.showShort(CgcjdjtqActivity.this, "请选择收款人开户银行");
                } else if (et_skryhzh.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(CgcjdjtqActivity.this, "请输入收款人银行账号");
                } else if (et_skryhzh.getText().toString().trim().length() < 12) {
                    ToastUtils.showShort(CgcjdjtqActivity.this, "收款人银行账号长度为12-30位");
                } else {
                    getJy();
                }
            }
        });
    }

    @Override
    protected void findView() {
        tt_zhye = (TextView) findViewById(R.id.tt_zhye);
        tv_zhye = ((TextView) findViewById(R.id.tv_zhye));
        et_skryhzh = ((EditText) findViewById(R.id.et_skryhzh));
        tt_grzh = ((TextView) findViewById(R.id.tt_grzh));
        tv_grzh = ((TextView) findViewById(R.id.tv_grzh));
        tt_zjhm = ((TextView) findViewById(R.id.tt_zjhm));
        tv_zjhm = ((TextView) findViewById(R.id.tv_zjhm));
        tt_name = ((TextView) findViewById(R.id.tt_name));
        tv_name = ((TextView) findViewById(R.id.tv_name));
        tt_zhzt = ((TextView) findViewById(R.id.tt_zhzt));
        tv_zhzt = ((TextView) findViewById(R.id.tv_zhzt));
        btn_next = ((Button) findViewById(R.id.btn_next));
        listview_jbxx = ((ListView) findViewById(R.id.listview_jbxx));
        sv = (ScrollView) findViewById(R.id.sv);
        spinner_skrkhyh = (TitleSpinnerLayout) findViewById(R.id.spinner_skrkhyh);
        spinner_skrkhyh.setTextSize(16);
    }


    public void getGjjInfo() {
        // The progress dialog is shown as not cancelable, so it stays until one of the callbacks
        // below dismisses it.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5007", "https://gateway.example/miapp/app00035101.A3406/gateway");
        // The body goes in as a single parameter holding the JSON text of ybmsg.
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onFinished() {
                // onFinished dismisses the progress dialog whatever the outcome, including the
                // paths that leave the work to message 1.
                super.onFinished();
                mProgressHUD.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are told apart by the text of the exception: connection failure, timeout
                // and a 404 get their own messages; any other error only reaches the base
                // callback.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(CgcjdjtqActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(CgcjdjtqActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(CgcjdjtqActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onSuccess(String result) {
                // A reply that cannot be parsed gives null and falls to the generic error dialog
                // at the end.
                jbxxBean = GsonUtils.stringToObject(result, new JbxxBean());
                if (jbxxBean != null) {
                    // Only a recode of "000000" counts as success, and the screen is filled in
                    // handler message 1 rather than here.
                    if (jbxxBean.getRecode().equals("000000")) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // For any other recode the code field decides: "299998" opens the timeout
                        // dialog with the server's message, and anything else a plain message
                        // dialog.
                        if (jbxxBean.getCode().equals("299998")) {
                            mProgressHUD.dismiss();
                            showTimeoutDialog(CgcjdjtqActivity.this, jbxxBean.getMsg());
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(CgcjdjtqActivity.this, jbxxBean.getMsg());
                        }
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(CgcjdjtqActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }
        });

    }

    /**
     * Handles both replies: message 1 renders the account info and message 9 handles the check
     * result. The no-argument constructor binds it to the looper of the thread that creates the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String rsp = "";
            String msgText = "";
            switch (msg.what) {
                case 1:
                    // A fresh list on each pass, so a repeated message 1 does not stack old rows.
                    mList = new ArrayList<CommonBean>();
                    // Each result item may fill a field and a header view by its name, and every
                    // item is first copied into mList.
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
                        // Runs once per status entry for every item, but only acts on the grzhzt
                        // item, whose info is looked up as an apprflagID to show the matching
                        // apprflagMSG.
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
                    // Drops the rows already shown in the header or not meant for the list. The
                    // name checks exclude each other, so remove is called at most once per
                    // element; a second call would throw IllegalStateException.
                    Iterator<CommonBean> iterator = mList.iterator();
                    while (iterator.hasNext()) {
                        CommonBean next = iterator.next();
                        if (next.getName().equals("grzhye")) {
                            iterator.remove();
                        }
                        if (next.getName().equals("grzh")) {
                            iterator.remove();
                        }
                        if (next.getName().equals("xingming")) {
                            iterator.remove();
                        }
                        if (next.getName().equals("zjhm")) {
                            iterator.remove();
                        }
                        if (next.getName().equals("dkye")) {
                            iterator.remove();
                        }
                        if (next.getName().equals("xb")) {
                            iterator.remove();
                        }
                        if (next.getName().equals("grzhzt")) {
                            iterator.remove();
                        }
                        if (next.getName().equals("isloanflag")) {
                            iterator.remove();
                        }
                    }

                    // Both arrays carry a placeholder at index 0, so bank j - 1 sits at index j;
                    // with two banks each array has length 3 and position 2 maps to the second
                    // bank's id.
                    final String[] values = new String[jbxxBean.getYhmc().size() + 1];
                    final String[] info_zllb = new String[jbxxBean.getYhmc().size() + 1];
                    values[0] = "请选择";
                    info_zllb[0] = "";
                    for (int j = 1; j <= jbxxBean.getYhmc().size(); j++) {
                        values[j] = jbxxBean.getYhmc().get(j - 1).getApprflagMSG();
                        info_zllb[j] = jbxxBean.getYhmc().get(j - 1).getApprflagID();
                    }
                    spinner_skrkhyh.setSpinnerAdapter(new TitleSpinnerAdapter(CgcjdjtqActivity.this, values));
                    spinner_skrkhyh.setSelection(0);
                    spinner_skrkhyh.setPrompttitle("请选择");
                    spinner_skrkhyh.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // Position indexes info_zllb directly, so the placeholder yields the
                            // empty id.
                            skrkhyhstring = info_zllb[pos];
                            Log.e(TAG, "-----skrkhyhstring--" + skrkhyhstring);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }

                    });

                    // Extra row appended after filtering, showing the account holder's name as the
                    // payee account name.
                    CommonBean bean = new CommonBean();
                    bean.setTitle("收款人账户名称");
                    bean.setInfo(xingming);
                    mList.add(bean);
                    mAdapter = new TitleInfoAdapter(CgcjdjtqActivity.this, mList);
                    listview_jbxx.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // Sizes the list to all its rows so it lays out fully inside the scroll view.
                    Utils.setListViewHeightBasedOnChildren(listview_jbxx);
                    sv.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    try {
                        // A null reply means the gateway call returned nothing; each branch below
                        // dismisses the progress dialog before showing its message.
                        if (jiaoyanRequest != null) {
                            if (jiaoyanRequest.has("recode")) {
                                rsp = jiaoyanRequest.getString("recode");
                            }
                            if (jiaoyanRequest.has("msg")) {
                                msgText = jiaoyanRequest.getString("msg");
                            }
                            // The interest comes from intamt and is kept in xhlx for the
                            // confirmation dialog.
                            if (jiaoyanRequest.has("intamt")) {
                                xhlx = jiaoyanRequest.getString("intamt");
                            }
                            // Success needs both the "000000" recode and a non-empty interest;
                            // with an empty interest the failure message is shown instead.
                            if ("000000".equals(rsp)) {
                                mProgressHUD.dismiss();
                                if (xhlx != null && !xhlx.equals("")) {
                                    showJeqrDialog(xhlx);
                                } else {
                                    showMsgDialog(CgcjdjtqActivity.this, "获取销户利息失败!");
                                }

                            } else {
                                // A reply with a recode shows its msg; a reply without one shows
                                // __errmsg, and if that key is also missing getString throws
                                // JSONException, caught below after the progress dialog is already
                                // gone.
                                if (jiaoyanRequest.has("recode")) {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(CgcjdjtqActivity.this, msgText);
                                } else {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(CgcjdjtqActivity.this, jiaoyanRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(CgcjdjtqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void getJy() {
        // Unlike the info request, this progress dialog is cancelable.
        mProgressHUD = ProgressHUD.show(this, "校验中...", true, false, null);
        try {
            ybmsg = new JSONObject();
            // The check sends only the encrypted account number, replacing the body built in
            // initParams.
            ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getZdyRequest returns its reply directly, so it runs off the main thread and hands the
        // result back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> mapMessage = new HashMap<String, String>();
                mapMessage.put("ybmapMessage", ybmsg.toString().trim());
                // The reply lands in the shared field before message 9 is posted.
                jiaoyanRequest = netapi.getZdyRequest(mapMessage, "5041", "https://gateway.example/miapp/app00035101.A3407/gateway");
                Log.i(TAG, "jiaoyanRequest==" + String.valueOf(jiaoyanRequest));
                android.os.Message msg = new android.os.Message();
                msg.what = 9;//页面校验
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Shows the confirmation dialog. The withdrawal amount is the balance plus the interest from
     * the check, to two decimals, for example "2000" and "15.5" give "2015.50". Both strings must
     * parse as numbers, or Double.valueOf throws NumberFormatException.
     */
    public void showJeqrDialog(String lx) {

        builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dailog_jeqr, null);
        yes = (Button) view.findViewById(R.id.yes);
        no = (Button) view.findViewById(R.id.no);
        ktqje = (TextView) view.findViewById(R.id.ktqje);
        linearlayout_tqje = (LinearLayout) view.findViewById(R.id.linearlayout_tqje);
        // The extra amount row in the dialog layout is hidden; only the total in ktqje is shown.
        linearlayout_tqje.setVisibility(View.GONE);
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        final String Dje = String.format(Locale.US, "%.2f", Double.valueOf(grzhye) + Double.valueOf(lx));
        ktqje.setText("提取金额 :" + Dje);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(CgcjdjtqActivity.this, YwblSfrzActivity.class);
                // The flag and fixed type codes name this withdrawal case for the next screen.
                intent.putExtra("flag", "cgcjdjtq");
                intent.putExtra("dpbusitype", "05");
                intent.putExtra("unitaccnum2", grzh);
                intent.putExtra("unitaccname", xingming);
                intent.putExtra("certitype", "01");
                intent.putExtra("certinum", zjhm);
                intent.putExtra("payvounum", "05");
                // The payee account number travels under matename and the chosen bank id under
                // matecertinum.
                intent.putExtra("matename", et_skryhzh.getText().toString().trim());
                intent.putExtra("matecertinum", skrkhyhstring);
                intent.putExtra("accname1", xingming);
                // The confirmed total, balance plus interest, is sent under grzhye instead of the
                // raw balance.
                intent.putExtra("grzhye", Dje);
                startActivity(intent);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setView(view);
        // show() builds the dialog, and dialog is assigned before any button can be tapped.
        dialog = builder.show();
    }
}
