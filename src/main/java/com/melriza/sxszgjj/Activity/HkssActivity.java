/*
 * Runs a loan repayment calculator screen. The user chooses a fund-only or combined loan type,
 * enters amounts, and picks a term and a repayment method. Each term selection calls getDkll,
 * which stores the two rates from the server and shows them in read-only fields. The calculate
 * button checks the inputs and calls doNetDkss. doNetDkss sends the fund amount, the term in
 * months and the repayment type, then opens DksssdbjActivity with the server's figures and the
 * locally held commercial amount and rate. EditInputFilter limits both amount fields to positive
 * decimals.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melriza.sxszgjj.Activity.dk.DksssdbjActivity;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.EditTextLayout;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HkssActivity extends BaseActivity{
    private static String TAG = "HkssActivity";

    private RadioGroup dklx;
    private RadioButton gjjdk,zhdk;
    private EditTextLayout gjjdkje,gjjdkll;
    private EditTextLayout sydkje,sydkll;
    private TitleSpinnerLayout dkqx,hkfs;
    private TextView cz,js;
    /**
     * loanDuration holds whole years as a string, or "" for the placeholder. The two rates are
     * filled only by getDkll. repaymentType is set by the hkfs spinner. All four are read when js
     * is tapped.
     */
    private String loanDuration,commercialLoanInterestRate,surplusLoanInterestRate,repaymentType;


    /**
     * One filter instance serves both amount fields and keeps no state between calls, so sharing
     * it is harmless.
     */
    InputFilter filters[] = {new EditInputFilter()};
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_hkss;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.hkss);

        // dklx is assigned only in findView, so this listener can be attached only after findView
        // has run. The fund-only case reuses gjjdkje and gjjdkll as the general amount and rate
        // fields and hides the commercial pair.
        dklx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  //设置点击事件
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.gjjdk:
                        gjjdkje.setTitle("贷款金额");
                        gjjdkll.setTitle("贷款利率");
                        gjjdkll.setHintValue("请输入贷款利率");
                        sydkje.setVisibility(View.GONE);
                        sydkll.setVisibility(View.GONE);
                        break;
                    case R.id.zhdk:
                        gjjdkje.setTitle("公积金贷款金额");
                        gjjdkll.setTitle("公积金贷款利率");
                        gjjdkll.setHintValue("请输入公积金贷款利率");
                        sydkje.setVisibility(View.VISIBLE);
                        sydkll.setVisibility(View.VISIBLE);
                        gjjdkje.setInfo("");
                        break;
                }
            }
        });

    }

    @Override
    protected void findView() {
        dklx=(RadioGroup)findViewById(R.id.dklx);
        gjjdk=(RadioButton)findViewById(R.id.gjjdk);
        zhdk=(RadioButton)findViewById(R.id.zhdk);
        gjjdkje=(EditTextLayout)findViewById(R.id.dkje);
        gjjdkje.setFilters(filters);
        sydkje=(EditTextLayout)findViewById(R.id.sydkje);
        sydkje.setFilters(filters);

        dkqx=(TitleSpinnerLayout) findViewById(R.id.dkqx);
        // getSqnx(31) gives the placeholder at index 0, then terms from 30 years at index 1 down
        // to 1 year at index 30.
        dkqx.setSpinnerAdapter(new TitleSpinnerAdapter(this, getSqnx(31)));
        // Index 11 maps to 31 - 11 = 20 years, shown as "20年240期".
        dkqx.setSelection(11);
        dkqx.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    loanDuration = "";
                } else {
                    // This reverses getSqnx: position p gives 31 - p years. For example, 1 gives
                    // 30 and 30 gives 1.
                    loanDuration = 31 - position + "";
                }
                // Rates are fetched on every selection, including the placeholder, which sends an
                // empty loanDuration.
                getDkll(loanDuration);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gjjdkll=(EditTextLayout)findViewById(R.id.gjjdkll);
        // The rate fields are read-only because their values come only from the getDkll response.
        gjjdkll.setEditEnable(false);
        sydkll=(EditTextLayout)findViewById(R.id.sydkll);
        sydkll.setEditEnable(false);

        String[] unit = {"请选择","等额本金", "等额本息"};
        hkfs = ((TitleSpinnerLayout) findViewById(R.id.hkfs));
        hkfs.setSpinnerAdapter(new TitleSpinnerAdapter(this, unit));
        hkfs.setPrompttitle("");
        hkfs.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Index 1 (等额本金) sends "20" and index 2 (等额本息) sends "10". These are the codes
                // posted as repaymentType.
                if (position == 0) {
                    repaymentType = "";
                } else if (position == 1) {
                    repaymentType = "20";
                } else {
                    repaymentType = "10";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cz=(TextView)findViewById(R.id.cz);
        js=(TextView)findViewById(R.id.js);

        cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the selection changes, checking gjjdk fires the dklx listener and hides the
                // commercial fields. The term, repayment method and rates are left as they were.
                gjjdk.setChecked(true);
                gjjdkje.setInfo("");
                sydkje.setInfo("");
            }
        });

        js.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of checks decides which message appears first. A combined loan needs
                // both amounts, while fund-only needs just gjjdkje.
                if ("".equals(gjjdkje.getText()) || (zhdk.isChecked() && "".equals(sydkje.getText()))) {
                    showMsgDialog(HkssActivity.this, "请输入贷款金额!");
                } else if (TextUtils.isEmpty(loanDuration)) {
                    showMsgDialog(HkssActivity.this, "请选择贷款期限!");
                } else if (TextUtils.isEmpty(repaymentType)) {
                    showMsgDialog(HkssActivity.this, "请选择还款方式!");
                } else {
                    doNetDkss();
                }
            }
        });
    }

    /**
     * 公积金贷款试算 (as DkedssActivity), then DksssdbjActivity with the commercial amount: the
     * commercial part of 组合贷款, else the fund amount.
     */
    private void doNetDkss() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        // Years become months. For example, "20" gives "240". parseInt gets only spinner-derived
        // digits here, because js has already rejected an empty loanDuration.
        final String months = Integer.parseInt(loanDuration) * 12 + "";
        // For a combined loan this is the separate commercial amount. For fund-only it repeats the
        // fund amount.
        final String commercialLoanAmount = zhdk.isChecked() ? sydkje.getText() : gjjdkje.getText();
        RequestParams params = netapi.getGgParams("5081", "https://www.provident-fund.example/miapp/app00035101.A1209/gateway");
        // Only the fund amount, the months and the repayment type go to the server. The commercial
        // amount and rate reach the next screen only through the intent.
        params.addBodyParameter("loanAmount", gjjdkje.getText());
        params.addBodyParameter("loanDuration", months);
        params.addBodyParameter("repaymentType", repaymentType);
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogdismiss();
                // Only connection failures and timeouts, matched by exception name, show a dialog.
                // Other errors just close the progress indicator.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(HkssActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(HkssActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                dialogdismiss();
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                dialogdismiss();
                Log.i("TAG", "result==" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // The next screen opens only when recode is "000000". Any other code shows the
                    // server's msg.
                    if (obj.has("recode")) {
                        if (obj.getString("recode").equals("000000")) {
                            JSONObject json = obj.getJSONObject("result");
                            Intent intent = new Intent(HkssActivity.this, DksssdbjActivity.class);
                            intent.putExtra("monthRepaymentAmount", json.getString("monthRepaymentAmount"));
                            intent.putExtra("repaymentSum", json.getString("repaymentSum"));
                            intent.putExtra("commercialLoanAmount", commercialLoanAmount);
                            // This extra carries months, not the years held in loanDuration.
                            intent.putExtra("loanDuration", months);
                            // This is the value stored by the last successful getDkll. It stays
                            // null if no rate response has arrived yet.
                            intent.putExtra("commercialLoanInterestRate", commercialLoanInterestRate);
                            intent.putExtra("repaymentType", repaymentType);
                            startActivity(intent);
                        } else {
                            showMsgDialog(HkssActivity.this, obj.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(result);
            }
        });
    }

    // 获取贷款利率
    private void getDkll(String loanDuration) {
        // Each call opens a new progress indicator and stores it in mprogressHUD, the same field
        // that doNetDkss uses.
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);

        String url = "https://gateway.example/miapp/APP_ID/gateway";
        RequestParams params = netapi.getGgParams("5090",url);   //指定功能号:5090
        params.addBodyParameter("loanDuration", loanDuration);  //指定功能号参数

        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogdismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(HkssActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(HkssActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                dialogdismiss();
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                dialogdismiss();
                Log.i("TAG", "result==" + result);
                // msg stays null when the reply has a recode but no msg key. That null is then
                // passed to the dialog.
                String msg = null;
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.has("recode")) {
                        String recode = jo.getString("recode");
                        if (jo.has("msg")) {
                            msg = jo.getString("msg");
                        }
                        if (recode.equals("000000")) {  //recode为000000时成功，否则提示msg
                            if (jo.has("result")) {
                                JSONObject json = jo.getJSONObject("result");
                                if(json.has("surplusLoanInterestRate")){
                                    // The surplus rate is shown in gjjdkll and the commercial rate
                                    // in sydkll. Each is updated only if its key is present, so a
                                    // missing key leaves the earlier value.
                                    surplusLoanInterestRate = json.getString("surplusLoanInterestRate");
                                    gjjdkll.setInfo(surplusLoanInterestRate);
                                }
                                if(json.has("commercialLoanInterestRate")){
                                    commercialLoanInterestRate = json.getString("commercialLoanInterestRate");
                                    sydkll.setInfo(commercialLoanInterestRate);
                                }
                            }
                        } else {
                            showMsgDialog(HkssActivity.this, msg);
                        }
                    } else {

                        // Both a reply without recode and an unparsable reply end in the same
                        // failure dialog.
                        showMsgDialog(HkssActivity.this, "获取利率失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMsgDialog(HkssActivity.this, "获取利率失败!");
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * 贷款期限下拉框
     */
    public String[] getSqnx(int num) {
        // For num = 31 this gives "请选择" followed by 30 entries, from "30年360期" down to "1年12期".
        String[] unit = new String[num];
        for (int k = 0; k < num; k++) {
            if (k == 0) {
                unit[k] = "请选择";
            } else {
                // k counts up while unitNo counts down, so list position and years move in
                // opposite directions.
                final int unitNo = num - k;
                unit[k] = unitNo + "年" + unitNo * 12 + "期";
            }
        }
        return unit;
    }

    class EditInputFilter implements InputFilter {
        /**
         * POINTER_LENGTH is the number of decimal places allowed after the point.
         */
        private static final int POINTER_LENGTH = 2;
        private static final String POINTER = ".";
        private static final String ZERO = "0";
        private static final int MAX_VALUE = Integer.MAX_VALUE;
        Pattern mPattern;


        public EditInputFilter() {
            // Digits with at most one point, so pasted text cannot bring a second one.
            mPattern = Pattern.compile("[0-9]*\\.?[0-9]*");

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String dValue = dest.toString();
            String iValue = source.toString();
            // Deletions arrive with an empty source. Returning "" replaces the range with nothing,
            // so deleting still works.
            if (TextUtils.isEmpty(iValue)) {
                return "";
            }
            Matcher matcher = mPattern.matcher(source);
            // The rules split on whether the current text already has a point, because only the
            // first point may be accepted.
            if (dValue.contains(POINTER)) {
                // 已经输入小数点的情况下，只能输入数字
                if (!matcher.matches()) {
                    return "";
                } else {
                    // 不能重复输入小数点
                    if (iValue.contains(POINTER)) {
                        return "";
                    }
                    // 只能输入两位小数   11.22 (counting the decimals the edit leaves, wherever it is made)
                    if (dstart > dValue.indexOf(POINTER) && dValue.length() - dValue.indexOf(POINTER) - 1
                            - (dend - dstart) + iValue.length() > POINTER_LENGTH) {
                        // Returning the replaced slice of dest leaves the field unchanged, which
                        // rejects the edit without clearing a selection.
                        return dest.subSequence(dstart, dend);
                    }
                }
            } else {
                //没有输入小数点的情况下，只能输入小数点和数字，首位不能输入小数点，0后只能输入小数点
                if (!matcher.matches()) {
                    return "";
                } else {
                    // A point cannot start an empty field. This also keeps "." from reaching
                    // parseDouble below on its own.
                    if ((POINTER.equals(iValue) && TextUtils.isEmpty(dValue))) {
                        return "";
                    }
                    // A lone "0" may be followed only by a point, which prevents values such as
                    // "05".
                    if (ZERO.equals(dValue) && !POINTER.equals(iValue)) {
                        return "";
                    }
                }
            }

            // 判断最大值
            double sumText = Double.parseDouble(dValue + iValue);
            if (sumText > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            }
            // Accepted as typed: it replaces the selected part of dest, if any.
            return null;
        }
    }
}
