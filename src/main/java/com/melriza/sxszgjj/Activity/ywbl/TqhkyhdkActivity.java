/*
 * Shows a borrower's loan details for early repayment by bank withholding. Once the user picks
 * full or partial repayment and an amount, it forwards the request to YwblSfrzActivity. initParams
 * reads the contract number from the launching intent, wires the Next button and starts
 * getGjjInfo, which sends the encrypted contract number to the gateway. A successful reply is
 * stored in tqhkBean and handed to the handler, which builds the displayed rows, computes the
 * minimum repayment and reveals the scroll view. The spinner listener set in findView writes
 * tqhklx, which the Next button reads together with ahdrepaylowamt and plantotalamt, so both
 * depend on the reply having been processed.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.annotation.SuppressLint;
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

/**
 * 提前还款
 */

public class TqhkyhdkActivity extends BaseActivity {
    private static String TAG = "TqhkyhdkActivity";
    private ListView lv1;
    private Button btn_next;
    private JSONObject ybmsg;
    /**
     * Rows shown in lv1, built by the handler from result1 plus one computed minimum row; their
     * name keys are also how the owed amounts are read out.
     */
    private List<CommonBean> resultList1;
    private String oweprin;
    private String oweint;
    private String owepun;
    private String newint;
    /**
     * Repayment type code set by the spinner: empty for the prompt entry, "2" for full and "3" for
     * partial; it is also forwarded as repaytype.
     */
    private String tqhklx;
    private String ahdpartrepaylow;
    /**
     * ahdrepaylowamt is the full-precision sum of five values from the reply; ahdrepayamt is what
     * a partial payment leaves after covering that minimum.
     */
    private Double ahdrepaylowamt;
    private Double ahdrepayamt;
    /**
     * Raw code from the agentbankcode row, forwarded as dedbankcode; the list shows the matching
     * bank name from fkyh instead.
     */
    private String agentbankcode;
    private String jkhtbh;
    /**
     * Put into et_hkje when full repayment is chosen, so it becomes cashsum and repaytolamt for
     * that case.
     */
    private String plantotalamt;
    private EditText et_hkje;
    private TitleSpinnerLayout tqhk_hklx;
    private TitleInfoAdapter mAdapter;
    private TqhkBean tqhkBean;
    private ProgressHUD mProgressHUD;
    /**
     * Taken from a successful reply and passed to the next screen unchanged.
     */
    private String instance;
    private ScrollView sv;

    @Override
    protected int getLayout() {
        return R.layout.activity_tqhk;
    }

    @Override
    protected void initParams() {
        // initParams uses btn_next, so findView has to have run before it.
        showBackwardView(true);
        showForwardView(true);
        setTitle("提前还款(银行代扣)");
        // Read from the extra key "jkhth"; sent encrypted to the gateway and forwarded unencrypted
        // to the next screen.
        jkhtbh = getIntent().getStringExtra("jkhth");
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A typed partial amount that is no number (a lone ".") counts as not entered.
                if (tqhklx.equals("")){
                    ToastUtils.showShort(TqhkyhdkActivity.this, "请选择还款方式");
                }else if (et_hkje.getText().toString().trim().equals("")
                        || tqhklx.equals("3") && !et_hkje.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")){
                    ToastUtils.showShort(TqhkyhdkActivity.this, "请输入还款金额");
                }else if (tqhklx.equals("2")){
                    // Full repayment: ahdrepayamt is fixed at "0", and cashsum and repaytolamt
                    // both carry the plantotalamt text the spinner put in the locked field.
                    Intent intent = new Intent(TqhkyhdkActivity.this, YwblSfrzActivity.class);
                    intent.putExtra("flag", "tqhkyh");
                    intent.putExtra("ahdrepayamt", "0");
                    intent.putExtra("repayorder", "1");
                    intent.putExtra("stepseqno", "1");
                    intent.putExtra("shttermflag", "0");
                    intent.putExtra("settlemode", "2");
                    intent.putExtra("cashsum", et_hkje.getText().toString().trim());
                    intent.putExtra("dedbankcode", agentbankcode);
                    intent.putExtra("jkhtbh", jkhtbh);
                    intent.putExtra("newrepaymode", "");
                    intent.putExtra("transfsum", "0");
                    intent.putExtra("repaytolamt", et_hkje.getText().toString().trim());
                    intent.putExtra("repaytype",tqhklx);
                    intent.putExtra("instance",instance);
                    startActivity(intent);
                }else if (tqhklx.equals("3")){
                    //部分还款
                    Double hkje = Double.valueOf(et_hkje.getText().toString().trim());
                    // A partial amount must reach the full-precision minimum and be a whole
                    // multiple of 10000; with a minimum of 1523.456, 15000 passes the first check
                    // but fails the second (remainder 5000), while 20000 passes both.
                    if (Double.valueOf(et_hkje.getText().toString().trim()) < ahdrepaylowamt){
                        ToastUtils.showShort(TqhkyhdkActivity.this, "还款金额不能小于" + ahdrepaylowamt.toString() + "元");
                    }else if (hkje%10000 != 0){
                        Toast.makeText(TqhkyhdkActivity.this,"提取金额录入有误,请输入10000的整数倍金额!",Toast.LENGTH_SHORT).show();
                    }else {
                        // The part above the minimum goes out as ahdrepayamt: 20000 - 1523.456 =
                        // 18476.544, formatted to "18476.54"; cashsum and repaytolamt still carry
                        // the typed 20000.
                        ahdrepayamt = Double.valueOf(et_hkje.getText().toString().trim()) - ahdrepaylowamt;
                        Intent intent = new Intent(TqhkyhdkActivity.this, YwblSfrzActivity.class);
                        intent.putExtra("flag", "tqhkyh");
                        intent.putExtra("ahdrepayamt", formatDouble4(ahdrepayamt));
                        intent.putExtra("repayorder", "1");
                        intent.putExtra("stepseqno", "1");
                        intent.putExtra("shttermflag", "0");
                        intent.putExtra("settlemode", "2");
                        intent.putExtra("cashsum", et_hkje.getText().toString().trim());
                        intent.putExtra("dedbankcode", agentbankcode);
                        intent.putExtra("jkhtbh", jkhtbh);
                        intent.putExtra("newrepaymode", "");
                        intent.putExtra("transfsum", "0");
                        intent.putExtra("repaytolamt", et_hkje.getText().toString().trim());
                        intent.putExtra("repaytype",tqhklx);
                        intent.putExtra("instance",instance);
                        startActivity(intent);
                    }
                }
            }
        });
        // Loading starts after the listener is set; until the reply is handled, ahdrepaylowamt and
        // plantotalamt stay null.
        getGjjInfo();
    }

    @Override
    protected void findView() {
        lv1 = (ListView) findViewById(R.id.lv_1);
        btn_next = (Button) findViewById(R.id.btn_next);
        tqhk_hklx = (TitleSpinnerLayout) findViewById(R.id.tqhk_hklx);
        et_hkje = (EditText) findViewById(R.id.et_hkje);
        sv = (ScrollView) findViewById(R.id.sv);
        //还款类型
        tqhk_hklx.setTextSize(16);
        // Spinner positions map to tqhklx in onItemSelected: 0 gives empty, 1 gives "2", 2 gives
        // "3".
        String[] tqhkTypes = {"请选择","提前全部还款", "提前部分还款"};
        tqhk_hklx.setSpinnerAdapter(new TitleSpinnerAdapter(this, tqhkTypes));
        tqhk_hklx.setSelection(0);
        tqhk_hklx.setPrompttitle("请选择还款方式");
        tqhk_hklx.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                if (position == 0){
                    tqhklx = "";
                    et_hkje.setEnabled(true);
                    et_hkje.setText("");
                }else if (position == 1){
                    tqhklx = "2";
                    // Full repayment locks the field and fills it with plantotalamt; choosing
                    // another entry re-enables and clears it.
                    et_hkje.setEnabled(false);
                    et_hkje.setText(plantotalamt);
                }else if (position == 2){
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
     * 获取公积金信息
     */
    public void getGjjInfo() {
        ybmsg = new JSONObject();
        try {
            // Only the contract number is sent, encrypted with the app-wide aes instance, inside
            // the ybmapMessage body parameter.
            ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhtbh));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog is dismissed in onFinished, which xUtils calls after success or
        // error, as well as in the error and non-success branches.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false,
                null);//打开mProgressHUD
        RequestParams params = netapi.getGgParams("5891", "https://gjj.example/miapp/app00035101.A3415/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are told apart by matching the exception text; any other error shows no
                // dialog here and only onFinished closes the progress dialog.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkyhdkActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkyhdkActivity.this, "请求服务器超时!");
                }else if(ex.toString().contains("404")){
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkyhdkActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUD.dismiss();//关闭mProgressHUD
            }

            @Override
            public void onSuccess(String result) {
                tqhkBean = GsonUtils.stringToObject(result, new TqhkBean());
                if (tqhkBean != null) {
                    // Only recode "000000" counts as success; the table is then built through the
                    // handler with bare message code 1, so tqhkBean must already hold the reply.
                    if (tqhkBean.getRecode().equals("000000")) {
                        instance = tqhkBean.getInstance();
                        handler.sendEmptyMessage(1);
                    } else if (tqhkBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(TqhkyhdkActivity.this, tqhkBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(TqhkyhdkActivity.this, tqhkBean.getMsg());
                    }


                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkyhdkActivity.this, "数据有误,请返回上一界面后重新进入");
                }

                super.onSuccess(result);
            }

        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    resultList1 = new ArrayList<CommonBean>();
                    // An agentbankcode row is replaced by each fkyh entry whose apprflagID equals
                    // its code, shown with that entry's apprflagMSG; if none matches, the row is
                    // dropped. All other rows are copied as they are.
                    for (int i = 0; i < tqhkBean.getResult1().size(); i++) {
                        if (tqhkBean.getResult1().get(i).getName().equals("agentbankcode")) {
                            agentbankcode = tqhkBean.getResult1().get(i).getInfo();
                            for (int j = 0; j < tqhkBean.getFkyh().size(); j++) {
                                if (tqhkBean.getResult1().get(i).getInfo().equals(tqhkBean.getFkyh().get(j).getApprflagID())) {
                                    CommonBean commonBean = new CommonBean();
                                    commonBean.setTitle(tqhkBean.getResult1().get(i).getTitle());
                                    commonBean.setInfo(tqhkBean.getFkyh().get(j).getApprflagMSG());
                                    commonBean.setName(tqhkBean.getResult1().get(i).getName());
                                    resultList1.add(commonBean);
                                }
                            }
                        } else {
                            CommonBean commonBean = new CommonBean();
                            commonBean.setTitle(tqhkBean.getResult1().get(i).getTitle());
                            commonBean.setInfo(tqhkBean.getResult1().get(i).getInfo());
                            commonBean.setName(tqhkBean.getResult1().get(i).getName());
                            resultList1.add(commonBean);
                        }
                    }

                    // Each named value is read from the copied rows; if a name appears twice, the
                    // later row wins.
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
                    // The minimum sums the five values, e.g. 1000 + 20.456 + 3 + 0 + 500 =
                    // 1523.456; each must have been present and numeric in the reply.
                    ahdrepaylowamt = Double.valueOf(oweprin) + Double.valueOf(oweint) + Double.valueOf(owepun) + Double.valueOf(newint) + Double.valueOf(ahdpartrepaylow);
                    CommonBean lowamtBean = new CommonBean();
                    lowamtBean.setTitle("提前还款最低限额");
                    lowamtBean.setName("ahdrepaylowamt");
                    // Only the shown value is rounded to two places; ahdrepaylowamt keeps full precision and is
                    // what the partial-repayment check compares against.
                    Double roundedLowamt = Double.valueOf(formatDouble4(ahdrepaylowamt));
                    // formatDouble4 gives values below 1 no leading zero (0.5 becomes ".50"),
                    // which Double.valueOf still parses. Under 1 the row shows 0.00 and the hint
                    // omits the limit. Otherwise the row uses Double.toString, so 1523.40 appears
                    // as 1523.4 while the hint shows 1523.40.
                    if (roundedLowamt < 1){
                        lowamtBean.setInfo("0.00");
                        et_hkje.setHint("请输入还款金额");
                    }else {
                        lowamtBean.setInfo(roundedLowamt.toString());
                        et_hkje.setHint("还款额不能小于" + formatDouble4(ahdrepaylowamt) + "元");
                    }

                    resultList1.add(lowamtBean);

                    // The ahdpartrepaylow row only feeds the minimum, so it is taken out of the
                    // displayed list after the computed row is appended.
                    for (int i = 0; i < resultList1.size(); i++) {
                        if (resultList1.get(i).getName().equals("ahdpartrepaylow")) {
                            resultList1.remove(i);
                        }
                    }
                    mAdapter = new TitleInfoAdapter(TqhkyhdkActivity.this, resultList1);
                    lv1.setAdapter(mAdapter);
                    // The ListView sits inside sv, so its height is sized to fit all rows before
                    // the scroll view is made visible.
                    Utils.setListViewHeightBasedOnChildren(lv1);
                    sv.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    //将double类型的数字保留两位
    public static String formatDouble4(double d) {
        // "#.00" always yields two decimals with a dot separator whatever the device locale,
        // rounding half-even; e.g. 18476.544 becomes "18476.54" and 0.5 becomes ".50".
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(d);
    }
}
