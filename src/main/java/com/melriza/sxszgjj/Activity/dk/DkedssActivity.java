/*
 * Collects a loan amount, a term and a repayment method, checks that all three are set, and sends
 * them to the trial service. The two spinner listeners write loanDuration and repaymentType, and
 * the button handler and doNetDkss read them. dkje is read directly when the button is pressed. A
 * successful reply starts DksssdbjActivity with the reply's figures and the inputs that produced
 * them, so the next screen needs no second request.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.CashierInputFilter;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.EditTextLayout;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 贷款额度试算: loan amount, term and repayment method. The trial (A1209, code 5081) answers the
 * fund loan's monthly repayment and total and the commercial rate of the term; DksssdbjActivity
 * then compares the fund loan with a commercial loan of the same amount.
 */
public class DkedssActivity extends BaseActivity {

    private EditTextLayout dkje;
    private TitleSpinnerLayout dkqx, hkfs;
    private TextView btn_ss;
    /** Term in years ("" for the prompt; "20" as selected at first) and repayment method: "20" 等额本金, "10" 等额本息. */
    private String loanDuration = "20", repaymentType = "";

    @Override
    protected int getLayout() {
        return R.layout.activity_dkedss;
    }

    @Override
    protected void findView() {
        dkje = (EditTextLayout) findViewById(R.id.dkje);
        // getText() on this layout is what the button handler tests for emptiness and what
        // doNetDkss sends as loanAmount unchanged.
        dkje.setFilters(new InputFilter[]{new CashierInputFilter()});

        dkqx = (TitleSpinnerLayout) findViewById(R.id.dkqx);
        // As in HkssActivity: index 0 is the prompt, index k is 31 - k years; index 11 is 20 years.
        dkqx.setSpinnerAdapter(new TitleSpinnerAdapter(this, getSqnx(31)));
        // Selecting index 11 keeps the spinner in step with the field's starting value "20", so an
        // untouched spinner and the field agree before any callback arrives.
        dkqx.setSelection(11);
        dkqx.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The expression parses as (31 - position) + "", so the subtraction happens before
                // the concatenation: position 1 gives "30", position 30 gives "1", and the prompt
                // gives "" so the button check rejects it.
                loanDuration = position == 0 ? "" : 31 - position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The order of these entries fixes the codes chosen in the listener below: index 1 is 等额本金
        // and index 2 is 等额本息.
        String[] unit = {"请选择", "等额本金", "等额本息"};
        hkfs = (TitleSpinnerLayout) findViewById(R.id.hkfs);
        hkfs.setSpinnerAdapter(new TitleSpinnerAdapter(this, unit));
        hkfs.setPrompttitle("");
        hkfs.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // repaymentType also starts as "", so the user must make a choice here before
                    // the request can be sent.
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

        btn_ss = (TextView) findViewById(R.id.btn_ss);
        btn_ss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first empty input, so only one message
                // is shown per tap.
                if ("".equals(dkje.getText())) {
                    showMsgDialog(DkedssActivity.this, "请输入贷款金额!");
                } else if ("".equals(loanDuration)) {
                    showMsgDialog(DkedssActivity.this, "请选择贷款期限!");
                } else if ("".equals(repaymentType)) {
                    showMsgDialog(DkedssActivity.this, "请选择还款方式!");
                } else {
                    doNetDkss();
                }
            }
        });
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.dkedss);
    }

    /**
     * 公积金贷款试算, then the comparison with a commercial loan
     */
    private void doNetDkss() {
        // The dialog is closed by dialogdismiss in each callback, so it is closed on success, on
        // error and on finish.
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        // amount is kept final so the success callback can pass the exact text that was sent as
        // commercialLoanAmount.
        final String amount = dkje.getText();
        // parseInt can't meet "" here because the button handler already rejected it. The term is
        // sent in months, for example "20" years becomes "240".
        final String months = Integer.parseInt(loanDuration) * 12 + "";
        RequestParams params = netapi.getGgParams("5081", "https://www.provident-fund.example/miapp/app00035101.A1209/gateway");
        params.addBodyParameter("loanAmount", amount);
        params.addBodyParameter("loanDuration", months);
        params.addBodyParameter("repaymentType", repaymentType);
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogdismiss();
                // Only connection and timeout failures get a dialog; any other error is passed to
                // the base callback without a message.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(DkedssActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(DkedssActivity.this, "请求服务器超时!");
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
                    // A reply without recode is ignored. A recode other than 000000 shows the
                    // server's msg, or "" if msg is absent.
                    if (obj.has("recode")) {
                        if (obj.getString("recode").equals("000000")) {
                            JSONObject json = obj.getJSONObject("result");
                            Intent intent = new Intent(DkedssActivity.this, DksssdbjActivity.class);
                            intent.putExtra("monthRepaymentAmount", json.getString("monthRepaymentAmount"));
                            intent.putExtra("repaymentSum", json.getString("repaymentSum"));
                            intent.putExtra("commercialLoanAmount", amount);
                            // The next screen receives months, not years, together with the
                            // repaymentType code.
                            intent.putExtra("loanDuration", months);
                            intent.putExtra("commercialLoanInterestRate", json.getString("commercialLoanInterestRate"));
                            intent.putExtra("repaymentType", repaymentType);
                            startActivity(intent);
                        } else {
                            showMsgDialog(DkedssActivity.this, obj.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The base callback is called even when the reply text could not be parsed.
                super.onSuccess(result);
            }
        });
    }

    /**
     * 贷款期限下拉框
     */
    public String[] getSqnx(int num) {
        // Index 0 is the prompt and index k holds num - k years. For num 31, index 1 is "30年360期"
        // and index 30 is "1年12期". A num of 0 gives an empty array, and 1 gives only the prompt.
        String[] unit = new String[num];
        for (int k = 0; k < num; k++) {
            if (k == 0) {
                unit[k] = "请选择";
            } else {
                final int unitNo = num - k;
                unit[k] = unitNo + "年" + unitNo * 12 + "期";
            }
        }
        return unit;
    }
}
