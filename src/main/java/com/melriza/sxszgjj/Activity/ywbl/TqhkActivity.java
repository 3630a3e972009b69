/*
 * Runs the early loan repayment screen. On start it loads the loan's figures for the contract
 * number passed in the intent. The handler then lists them and works out the minimum repayment.
 * The user picks full or partial repayment from the spinner, and the button checks the amount
 * before a second request verifies it. On success the next activity starts with the repayment
 * extras. Both requests and the handler share tqhkBean, instance, plantotalamt and ahdrepaylowamt,
 * so the partial path only works after the first response has been handled.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.TqhkBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TqhkActivity extends BaseActivity {

    private static String TAG = "TqhkActivity";

    private ListView lv1;
    private TitleInfoAdapter mAdapter;
    /**
     * Holds the most recently parsed response. The first request fills it, and the handler reads
     * its result list; the verification request overwrites it later.
     */
    private TqhkBean tqhkBean;
    private JSONObject ybmsg;
    private List<CommonBean> resultList1;
    private Button btn_next;
    private ProgressHUD mProgressHUD;
    /**
     * tqhklx is "" when nothing is chosen, "2" for full repayment and "3" for partial. instance
     * comes from the first response and is sent on to the verification request and the next
     * screen. The rest hold loan figures picked out of the result list by name.
     */
    private String jkhtbh, tqhklx, plantotalamt, instance, newint,
            oweprin, owepun, ahdpartrepaylow, oweint;
    private TitleSpinnerLayout tqhk_hklx;
    private EditText et_hkje;
    private ScrollView sv;
    /**
     * ahdrepaylowamt is the minimum partial amount computed by the handler. ahdrepayamt is the
     * partial amount above that minimum, filled only when verification succeeds.
     */
    private Double ahdrepayamt, ahdrepaylowamt;

    @Override
    protected int getLayout() {
        return R.layout.activity_tqhk;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("提前还款(公积金代扣)");
        // The intent extra key is "jkhth", but the value is kept as jkhtbh. It is encrypted in
        // both requests and passed unencrypted to the next screen.
        jkhtbh = getIntent().getStringExtra("jkhth");
        // btn_next must already be bound by findView when this runs.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The type is "" until a real option is picked, which stops submission here. A
                // typed partial amount that is no number (a lone ".") counts as not entered.
                if (tqhklx.equals("")) {
                    ToastUtils.showShort(TqhkActivity.this, "请选择还款方式");
                } else if (et_hkje.getText().toString().trim().equals("")
                        || tqhklx.equals("3") && !et_hkje.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")) {
                    ToastUtils.showShort(TqhkActivity.this, "请输入还款金额");
                } else {
                    // Full repayment needs no amount check here, because the field is disabled and
                    // holds plantotalamt.
                    if (tqhklx.equals("2")) {
                        getTqhkJY();
                    } else if(tqhklx.equals("3")) {
                        // The regex above has already accepted the text, so it parses. Example:
                        // 25000 % 10000 is 5000, so it is rejected, while 20000 passes if it is
                        // not below the minimum.
                        Double   hkje = Double.valueOf(et_hkje.getText().toString().trim());
                        // The amount is checked against the unrounded minimum ahdrepaylowamt first, and only
                        // then for the 10000 step.
                        if( Double.valueOf(et_hkje.getText().toString().trim())<ahdrepaylowamt ){
                            ToastUtils.showShort(TqhkActivity.this,"还款金额不能小于"+ahdrepaylowamt.toString()+"元");
                        }else if(hkje%10000!=0){
                            Toast.makeText(TqhkActivity.this,"提取金额录入有误,请输入10000的整数倍金额!",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            getTqhkJY();
                        }


                    }
                }
            }
        });


        // Loading the loan figures is the last setup step. It fills ahdrepaylowamt and
        // plantotalamt, which the spinner and button rely on.
        getGjjInfo();
    }

    @Override
    protected void findView() {
        lv1 = (ListView) findViewById(R.id.lv_1);
        btn_next = (Button) findViewById(R.id.btn_next);
        tqhk_hklx = (TitleSpinnerLayout) findViewById(R.id.tqhk_hklx);
        et_hkje = (EditText) findViewById(R.id.et_hkje);
        sv = (ScrollView) findViewById(R.id.sv);

        // Spinner positions map to tqhklx: 0 to "", 1 to "2" (full) and 2 to "3" (partial).
        tqhk_hklx.setTextSize(16);
        String[] hklx = new String[]{
                "请选择",
                "提前全部还款",
                "提前部分还款"
        };
        tqhk_hklx.setSpinnerAdapter(new TitleSpinnerAdapter(this, hklx));
        tqhk_hklx.setSelection(0);
        tqhk_hklx.setPrompttitle("请选择还款方式");
        tqhk_hklx.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    tqhklx = "";
                    et_hkje.setEnabled(true);
                    et_hkje.setText("");
                } else if (position == 1) {
                    // Full repayment locks the field and shows plantotalamt, which is the amount
                    // later sent as transfamt.
                    tqhklx = "2";
                    et_hkje.setEnabled(false);
                    et_hkje.setText(plantotalamt);
                } else if (position == 2) {
                    tqhklx = "3";
                    et_hkje.setEnabled(true);
                    et_hkje.setText("");
                }
                Log.e(TAG, "tqhklx===" + tqhklx);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Requests the loan details for the contract, with the contract number encrypted, currflag "1"
     * and the cdgx value from the app. A success code stores instance and posts message 1, and the
     * handler then builds the list.
     */
    public void getGjjInfo() {

        ybmsg = new JSONObject();
        try {
            ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhtbh));
            ybmsg.put("currflag", "1");
            ybmsg.put("cdgx", BaseApp.getInstance().getCdgx());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog is not cancelable, so the screen stays blocked until a callback
        // dismisses it.
        mProgressHUD = ProgressHUD.show(TqhkActivity.this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5890", "https://www.fundservice.example/miapp/app00035101.A3412/gateway");
        // The whole JSON payload travels as a single body parameter named ybmapMessage.
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);

        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are sorted by matching text in the exception's string form. Connection
                // failures, timeouts and 404 get their own dialog, and any other error only
                // reaches the parent callback.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished dismisses the dialog whatever the outcome, which covers branches that
                // show no dialog of their own.
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String s) {

                tqhkBean = GsonUtils.stringToObject(s, new TqhkBean());
                if (tqhkBean != null) {
                    // Success is judged by getRecode, while token expiry ("299998") is checked on
                    // getCode.
                    if (tqhkBean.getRecode().equals("000000")) {
                        instance = tqhkBean.getInstance();

                        // The list is built through the handler rather than inline; the parsed
                        // response stays in tqhkBean for it to read.
                        handler.sendEmptyMessage(1);
                    } else if (tqhkBean.getCode().equals("299998")) {//token失效
                        mProgressHUD.dismiss();
                        showTimeoutDialog(TqhkActivity.this, tqhkBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(TqhkActivity.this, tqhkBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(s);
            }
        });
    }
    /**
     * Rounds to two decimals with US symbols, so the point is always '.' and the text parses back
     * with Double.valueOf. Example: 107.754 gives "107.75". With the "#" integer part, 0.5 gives
     * ".50".
     */
    public static String formatDouble4(double d) {
        // 格式化小数
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(d);
    }
    /**
     * Verifies the repayment with the server. It sends the encrypted contract and personal
     * account, the amount as typed, flag "3" and the instance from the first response. On success
     * it opens YwblSfrzActivity with everything that screen needs.
     */
    public void getTqhkJY() {

        ybmsg = new JSONObject();
        try {
            ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhtbh));//贷款合同
            ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));//余额个人账号
            // For full repayment this text is plantotalamt copied into the field by the spinner
            // listener.
            ybmsg.put("transfamt", et_hkje.getText().toString().trim());//		转账金额
            ybmsg.put("flag", "3");//flag 提前还款标志
            ybmsg.put("instance", instance);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressHUD = ProgressHUD.show(TqhkActivity.this, "校验中...", false, false, null);
        RequestParams params = netapi.getGgParams("7011", "https://www.fundservice.example/miapp/app00035101.A2704/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);

        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String s) {

                tqhkBean = GsonUtils.stringToObject(s, new TqhkBean());
                if (tqhkBean != null) {
                    if (tqhkBean.getRecode().equals("000000")) {
                        Intent intent = new Intent(TqhkActivity.this, YwblSfrzActivity.class);
                        intent.putExtra("flag", "tqhk");

                        // Full repayment sends "0" as ahdrepayamt; only partial repayment computes
                        // it.
                        if (tqhklx.equals("2")) {
                            intent.putExtra("ahdrepayamt","0");
                        } else {
                            // The amount sent on is the entered total minus the minimum ahdrepaylowamt, rounded
                            // to two places. For example, 20000 − 107.75 = 19892.25.
                            ahdrepayamt  = Double.valueOf(et_hkje.getText().toString().trim())-ahdrepaylowamt;
                            intent.putExtra("ahdrepayamt",formatDouble4(ahdrepayamt));
                        }
                        // These extras are fixed values, the same for both repayment types.
                        intent.putExtra("repayorder", "1");
                        intent.putExtra("stepseqno", "1");
                        intent.putExtra("shttermflag", "0");
                        intent.putExtra("settlemode", "1");
                        intent.putExtra("cashsum", "0");
                        intent.putExtra("dedbankcode", "");
                        intent.putExtra("jkhtbh", jkhtbh);
                        intent.putExtra("newrepaymode", "");
                        // transfsum and repaytolamt both carry the entered total, not the amount
                        // above the minimum.
                        intent.putExtra("transfsum", et_hkje.getText().toString().trim());
                        intent.putExtra("repaytolamt", et_hkje.getText().toString().trim());
                        intent.putExtra("repaytype", tqhklx);
                        intent.putExtra("instance", instance);
                        startActivity(intent);

                    } else if (tqhkBean.getCode().equals("299998")) {//token失效
                        mProgressHUD.dismiss();
                        showTimeoutDialog(TqhkActivity.this, tqhkBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(TqhkActivity.this, tqhkBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(s);
            }
        });
    }

    /**
     * Handles message 1 posted by the first request's success callback and fills the views with
     * the loan figures.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Copies each title, info and name from the response into CommonBeans, which feed
                // the list adapter.
                resultList1 = new ArrayList<CommonBean>();
                for (int i = 0; i < tqhkBean.getResult1().size(); i++) {
                    CommonBean mTitleInfoBean = new CommonBean();
                    mTitleInfoBean.setTitle(tqhkBean.getResult1().get(i).getTitle());
                    mTitleInfoBean.setInfo(tqhkBean.getResult1().get(i).getInfo());
                    mTitleInfoBean.setName(tqhkBean.getResult1().get(i).getName());
                    resultList1.add(mTitleInfoBean);
                }

                // Picks figures by name; if a name repeats, the last match wins. All five
                // components must be present with numeric info for the sum below.
                for (int i = 0; i < resultList1.size(); i++) {
                    if (resultList1.get(i).getName().equals("oweprin")) {
                        oweprin = resultList1.get(i).getInfo();
                    }
                    if (resultList1.get(i).getName().equals("oweint")) {
                        oweint = resultList1.get(i).getInfo();
                    }
                    if (resultList1.get(i).getName().equals("plantotalamt")) {
                        plantotalamt = resultList1.get(i).getInfo();
                    }
                    if (resultList1.get(i).getName().equals("owepun")) {
                        owepun = resultList1.get(i).getInfo();
                    }
                    if (resultList1.get(i).getName().equals("newint")) {
                        newint = resultList1.get(i).getInfo();
                    }
                    if (resultList1.get(i).getName().equals("ahdpartrepaylow")) {
                        ahdpartrepaylow = resultList1.get(i).getInfo();
                    }
                }
                // The minimum partial repayment is the sum of the five components. Example: 100 +
                // 5.5 + 0 + 2.25 + 0 gives 107.75.
                ahdrepaylowamt = Double.valueOf(oweprin) + Double.valueOf(oweint)+ Double.valueOf(owepun) + Double.valueOf(newint)+Double.valueOf(ahdpartrepaylow);
                CommonBean bean1 = new CommonBean();
                bean1.setTitle("提前还款最低限额");
                bean1.setName("ahdrepaylowamt");
                // Rounds through formatDouble4 and parses back, so the displayed value has at most
                // two decimals.
                Double roundedLowamt = Double.valueOf(formatDouble4(ahdrepaylowamt));
                // A minimum under 1 is shown as 0.00 with a plain hint. The check at submit still
                // compares against the unrounded ahdrepaylowamt.
                if (roundedLowamt < 1) {
                    bean1.setInfo("0.00");
                    et_hkje.setHint("请输入还款金额");
                } else {
                    bean1.setInfo(roundedLowamt.toString());
                    et_hkje.setHint("还款额不能小于"+formatDouble4(ahdrepaylowamt)+"元");
                }

                // The computed minimum becomes an extra row in the displayed list.
                resultList1.add(bean1);
                // ahdpartrepaylow is counted in ahdrepaylowamt but removed from the displayed list. The new
                // ahdrepaylowamt row is added before this loop, so it stays.
                for(int i=0;i<resultList1.size();i++){
                    if(resultList1.get(i).getName().equals("ahdpartrepaylow")){
                        resultList1.remove(i);
                    }
                }
                // A new adapter is built over the final list each time the message is handled.
                mAdapter = new TitleInfoAdapter(TqhkActivity.this, resultList1);
                lv1.setAdapter(mAdapter);
                // Sizes the list to its rows so it shows in full inside the scroll view.
                Utils.setListViewHeightBasedOnChildren(lv1);
                // The scroll view is made visible only here, after the list is filled.
                sv.setVisibility(View.VISIBLE);
            }
        }

    };

}
