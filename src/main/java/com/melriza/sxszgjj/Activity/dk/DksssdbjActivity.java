/*
 * Fetches a repayment comparison for one loan from a gateway and shows it. findView reads six loan
 * figures from the launching Intent and binds the six result TextViews and the ScrollView.
 * initParams sets up the title bar and then calls getGjjInfo, which sends those figures as body
 * parameters while a progress dialog is shown. The xUtils callback parses the reply into
 * dksssdbjBean and, on recode "000000", posts message 1 so the handler copies the monthly and
 * total figures into the views and reveals the ScrollView; any other outcome shows a dialog
 * instead.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melriza.sxszgjj.Bean.DkssSdbjBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class DksssdbjActivity extends BaseActivity {
    String TAG = "DksssdbjActivity";
    private TextView tv_yhke_gjjdk,tv_yhke_sydk,tv_yhke_ce,tv_hkze_gjjdk,tv_hkze_sydk,tv_hkze_ce;
    private DkssSdbjBean dksssdbjBean;
    private ProgressHUD mProgressHUD;
    private ScrollView sv;
    /**
     * Raw strings from the Intent extras, forwarded to the request unchanged; an extra that is
     * absent leaves its field null.
     */
    String monthRepaymentAmount,     //月还款额
            repaymentSum,       //还款总额
            commercialLoanAmount,       //商业贷款金额
            loanDuration,       //贷款期限（月）
            commercialLoanInterestRate,       //商业贷款利率
            repaymentType;       //还款类型

    /**
     * Only message 1 is handled, and it reads dksssdbjBean, so it may be sent only after onSuccess
     * has stored a parsed bean and checked its recode.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv_yhke_gjjdk.setText(dksssdbjBean.getResult().getSurplusMonthRepaymentAmount());
                    tv_yhke_sydk.setText(dksssdbjBean.getResult().getCommercialMonthRepaymentAmount());
                    tv_yhke_ce.setText(dksssdbjBean.getResult().getBalanceMonthRepaymentAmount());
                    tv_hkze_gjjdk.setText(dksssdbjBean.getResult().getSurplusRepaymentSum());
                    tv_hkze_sydk.setText(dksssdbjBean.getResult().getCommercialRepaymentSum());
                    tv_hkze_ce.setText(dksssdbjBean.getResult().getBalanceRepaymentSum());
                    // The ScrollView is made visible only here, after all six values are filled
                    // in.
                    sv.setVisibility(View.VISIBLE);
                    break;
            }
        }

    };

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.dkedss);

        // getGjjInfo uses the extras stored by findView, so those must already have been read when
        // this runs.
        getGjjInfo();
    }

    @Override
    protected void findView() {

        // getStringExtra yields null for an extra that is missing or stored under a non-String
        // type.
        Intent intent = getIntent();
        monthRepaymentAmount = intent.getStringExtra("monthRepaymentAmount");
        repaymentSum = intent.getStringExtra("repaymentSum");
        commercialLoanAmount = intent.getStringExtra("commercialLoanAmount");
        loanDuration = intent.getStringExtra("loanDuration");
        commercialLoanInterestRate = intent.getStringExtra("commercialLoanInterestRate");
        repaymentType = intent.getStringExtra("repaymentType");

        tv_yhke_gjjdk = findViewById(R.id.tv_yhke_gjjdk);
        tv_yhke_sydk = findViewById(R.id.tv_yhke_sydk);
        tv_yhke_ce = findViewById(R.id.tv_yhke_ce);
        tv_hkze_gjjdk = findViewById(R.id.tv_hkze_gjjdk);
        tv_hkze_sydk = findViewById(R.id.tv_hkze_sydk);
        tv_hkze_ce = findViewById(R.id.tv_hkze_ce);
        sv = findViewById(R.id.sv);

    }

    public void getGjjInfo() {
        // The HUD cannot be cancelled by the user; it is dismissed in onFinished and also earlier
        // in each error and failure branch.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5082","https://www.provident-fund.example/miapp/app00035101.A1210/gateway");
        params.addBodyParameter("monthRepaymentAmount", monthRepaymentAmount);
        params.addBodyParameter("repaymentSum", repaymentSum);
        params.addBodyParameter("commercialLoanAmount", commercialLoanAmount);
        params.addBodyParameter("loanDuration", loanDuration);
        params.addBodyParameter("commercialLoanInterestRate", commercialLoanInterestRate);
        params.addBodyParameter("repaymentType", repaymentType);
        Log.i("TAG", "params===" + params);

        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The exception is classified by its toString text. A connection failure, a socket
                // timeout, or any text containing "404" each gets its own message. Any other error
                // shows no dialog here and only reaches the superclass handler.
                if (ex.toString().indexOf("ConnectException")>-1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(DksssdbjActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException")>-1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(DksssdbjActivity.this, "请求服务器超时!");
                }else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(DksssdbjActivity.this,"errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // This dismissal covers the cases no earlier branch closed, such as a successful
                // reply.
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "----result----"+result);
                dksssdbjBean = new DkssSdbjBean();
                // The freshly created bean is replaced by stringToObject's return value, so a null
                // result is caught below and shows the re-enter message.
                dksssdbjBean = GsonUtils.stringToObject(result, dksssdbjBean);
                if (DksssdbjActivity.this.dksssdbjBean!=null) {
                    // Success is judged by recode "000000". The "299998" branch compares getCode
                    // and opens the timeout dialog; any other reply shows the server's msg.
                    if (DksssdbjActivity.this.dksssdbjBean.getRecode().equals("000000") ) {
                        handler.sendEmptyMessage(1);
                    }else if(dksssdbjBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(DksssdbjActivity.this,DksssdbjActivity.this.dksssdbjBean.getMsg());
                    }else{
                        mProgressHUD.dismiss();
                        showMsgDialog(DksssdbjActivity.this,DksssdbjActivity.this.dksssdbjBean.getMsg());
                    }
                }else{
                    mProgressHUD.dismiss();
                    showMsgDialog(DksssdbjActivity.this,"数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_dkss_sdbj;
    }
}
