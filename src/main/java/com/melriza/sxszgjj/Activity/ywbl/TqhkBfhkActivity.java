/*
 * Runs a partial early loan repayment screen. It shows the minimum amount (amt) and the full
 * amount (totalamt) from the launching Intent, and lets the user type a repayment amount, which
 * EditInputFilter restricts. The next button checks that amount against the minimum. A valid
 * amount is packed, with Intent data and identity values AES-encrypted through BaseApp, into the
 * ybmsg JSON, which getGjjInfo sends as the ybmapMessage parameter. The response fills apprnum,
 * settlemode, msginfo, sjhm and list, and on the proceeding result code the handler forwards them
 * with the entered amount to TqhkFinalActivity.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TqhkBfhkActivity extends BaseActivity {
    private static String TAG = "GjjInfoActivity";
    /**
     * Minimum repayment taken from the Intent, shown in tv_zdxe and parsed as a double for the
     * lower bound check, so a typed 500 against amt "1000" is refused.
     */
    private String amt;
    private String agentbankcode;
    private String bankrettol;
    private String accrettol;
    private String totalamt;
    private String remainterms;
    private String loancontrnum;
    private String repaymode;
    private String skzhhm;
    /**
     * apprnum, sjhm, settlemode and msginfo are set from the response only when their keys are
     * present, so a missing key leaves any earlier value in place.
     */
    private String apprnum;
    private String repaytype;
    private String sjhm;
    private String settlemode;//返回参数
    private String msginfo;
    /**
     * Request body built by the next button and read by getGjjInfo; a new object replaces it on
     * each valid click.
     */
    private JSONObject ybmsg;
    /**
     * Parsed from the response result array and forwarded as Serializable, which holds because the
     * Gson target type is ArrayList.
     */
    private List<CommonBean> list;
    private ProgressHUD mProgressHUD;
    private TextView tv_zdxe, tv_qbhkje;
    private EditText et_hkje;
    private Button btn_syb, btn_xyb;

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("提前还款");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);
        // Each value shown or forwarded later comes from these extras, and a missing extra leaves
        // the field null.
        loancontrnum = getIntent().getStringExtra("loancontrnum");
        remainterms = getIntent().getStringExtra("remainterms");
        accrettol = getIntent().getStringExtra("accrettol");
        totalamt = getIntent().getStringExtra("totalamt");
        bankrettol = getIntent().getStringExtra("bankrettol");
        repaymode = getIntent().getStringExtra("repaymode");
        skzhhm = getIntent().getStringExtra("skzhhm");
        agentbankcode = getIntent().getStringExtra("agentbankcode");
        amt = getIntent().getStringExtra("amt");
        repaytype = getIntent().getStringExtra("repaytype");
        // Needs findView to have assigned the views before this runs.
        tv_zdxe.setText(amt);
        tv_qbhkje.setText(totalamt);

        btn_syb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_xyb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is caught here before any parse; otherwise the amounts are compared
                // as numbers, so "1000.00" against amt "1000" passes.
                if ("".equals(et_hkje.getText().toString().trim())) {
                    ToastUtils.showLong(TqhkBfhkActivity.this, "请输入还款金额");
                } else if (Double.parseDouble(et_hkje.getText().toString().trim()) < Double.parseDouble(amt)) {
                    ToastUtils.showLong(TqhkBfhkActivity.this, "提前还款最少还款" + amt + "元");
                } else {
                    try {
                        ybmsg = new JSONObject();
                        // Identity and account values are AES-encrypted through BaseApp before
                        // being put, while the amount, codes and terms go as plain strings.
                        ybmsg.put("certinum1", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCertinum()));
                        ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                        // The same trimmed amount fills three keys, and transfsum is fixed at "0".
                        ybmsg.put("ahdrepayamt", et_hkje.getText().toString().trim());
                        ybmsg.put("cashsum", et_hkje.getText().toString().trim());
                        ybmsg.put("repaytolamt", et_hkje.getText().toString().trim());
                        ybmsg.put("repaytype", repaytype);
                        ybmsg.put("transfsum", "0");
                        ybmsg.put("loancontrnum", loancontrnum);
                        ybmsg.put("newloanterm", remainterms);
                        ybmsg.put("newrepaymode", repaymode);
                        ybmsg.put("payerbankacc", BaseApp.getInstance().aes.encrypt(skzhhm));
                        ybmsg.put("payerbankaccnm", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getUserName()));
                        ybmsg.put("payercertinum", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCertinum()));
                        ybmsg.put("payerbankcode", agentbankcode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called only after ybmsg is filled, because getGjjInfo serializes it at call
                    // time.
                    getGjjInfo();
                }
            }
        });

    }

    /**
     * Runs on the thread that created it. Message 1, posted after a proceeding response, opens the
     * final step with the fields the response just set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent intent = new Intent(TqhkBfhkActivity.this, TqhkFinalActivity.class);
                intent.putExtra("agentbankcode", agentbankcode);
                intent.putExtra("repaytype", repaytype);
                intent.putExtra("apprnum", apprnum);
                intent.putExtra("settlemode", settlemode);
                intent.putExtra("msginfo", msginfo);
                // Read when the message is handled, so it is the amount on screen at that moment.
                intent.putExtra("repaytolamt", et_hkje.getText().toString().trim());
                intent.putExtra("sjhm", sjhm);
                intent.putExtra("list", (Serializable) list);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void findView() {
        tv_zdxe = (TextView) findViewById(R.id.tv_zdxe);
        tv_qbhkje = (TextView) findViewById(R.id.tv_qbhkje);
        et_hkje = (EditText) findViewById(R.id.et_hkje);
        btn_syb = (Button) findViewById(R.id.btn_syb);
        btn_xyb = (Button) findViewById(R.id.btn_xyb);
        // Every keystroke into the amount box passes through EditInputFilter.
        InputFilter[] filters = {new EditInputFilter()};
        et_hkje.setFilters(filters);
    }

    public void getGjjInfo() {
        // The non-cancelable progress dialog is dismissed in onFinished as well as in the error
        // and success branches.
        mProgressHUD = ProgressHUD.show(TqhkBfhkActivity.this, "请稍候...", false, false, null);
        RequestParams mParams = netapi.getGgParams("7008", "https://www.housingfund.example/miapp/app00035101.A3413/gateway");
        // ybmsg must already be built by the next button; its JSON text goes as one parameter.
        mParams.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + mParams);
        x.http().get(mParams, new NetCommonCallBack<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only three error kinds, matched by text in the exception string, show a dialog;
                // any other error reaches only super.onError, and onFinished still dismisses the
                // progress dialog.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkBfhkActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkBfhkActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkBfhkActivity.this, "errorCode: 404, msg: Not Found!");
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
                // recode and msg are read without has checks, while the four keys after them are
                // optional.
                JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
                String recode = jo.get("recode").getAsString();
                String msg = jo.get("msg").getAsString();
                if (jo.has("apprnum")) {
                    apprnum = jo.get("apprnum").getAsString();
                }
                if (jo.has("settlemode")) {
                    settlemode = jo.get("settlemode").getAsString();
                }
                if (jo.has("msginfo")) {
                    msginfo = jo.get("msginfo").getAsString();
                }
                if (jo.has("sjhm")) {
                    sjhm = jo.get("sjhm").getAsString();
                }
                if (recode.equals("000000")) {
                    mProgressHUD.dismiss();
                    Gson gson = new Gson();
                    // The result array becomes list, then message 1 moves the screen forward
                    // through handler.
                    list = gson.fromJson(jo.get("result"), new TypeToken<ArrayList<CommonBean>>() {
                    }.getType());
                    Log.i("TAG", "asd==" + list.size());
                    handler.sendEmptyMessage(1);
                } else if (recode.equals("299998")) {
                    mProgressHUD.dismiss();
                    showTimeoutDialog(TqhkBfhkActivity.this, msg);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkBfhkActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Limits et_hkje to a non-negative number with at most one point, two decimals and a value no
     * greater than Integer.MAX_VALUE. Returning "" drops the typed text, returning
     * dest.subSequence(dstart, dend) keeps the replaced span so the edit is refused, and returning
     * null accepts the edit.
     */
    class EditInputFilter implements InputFilter {
        private static final String POINTER = ".";
        private static final String ZERO = "0";
        private static final int MAX_VALUE = Integer.MAX_VALUE;
        private static final int POINTER_LENGTH = 2;

        Pattern mPattern = Pattern.compile("[0-9]*\\.?[0-9]*");

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            String sourceText = source.subSequence(start, end).toString();
            String destText = dest.toString();
            //验证删除等按键
            if (TextUtils.isEmpty(sourceText)) {
                // Deletions arrive with an empty source, and returning "" lets the span be
                // removed.
                return "";
            }
            //验证非数字或者小数点的情况
            Matcher matcher = mPattern.matcher(source);
            // The pattern is matched against the whole source, not only the start to end part.
            if (destText.contains(POINTER)) {
                if (!matcher.matches()) {
                    return "";
                } else {
                    if (sourceText.contains(POINTER)) { //只能输入一个小数点
                        return "";
                    }
                }
                //验证小数点精度，保证小数点后只能输入两位
                int index = destText.indexOf(POINTER);
                // The count of decimals an edit past the point leaves. For "12.34", a digit typed
                // anywhere after the point gives length 3, so it is refused.
                int length = destText.length() - index - 1 - (dend - dstart) + sourceText.length();
                // Edits at or before the point skip this check, so digits can still be added to
                // the integer part. With dest "12.3" and "4" typed at position 4, length is
                // 4-2-1-0+1 = 2, which is accepted.
                if (dstart > index && length > POINTER_LENGTH) {
                    return dest.subSequence(dstart, dend);
                }
            } else {
                // Without a point in dest, a leading "0" or "." into an empty field is refused.
                // Once the text is exactly "0", only a point may follow, so "0" then "5" is
                // dropped while "0" then "." gives "0.".
                if (!matcher.matches()) {
                    return "";
                } else if ((POINTER.equals(sourceText) || ZERO.equals(sourceText)) && TextUtils.isEmpty(destText)) { //首位不能输入小数点
                    return "";
                } else if(ZERO.equals(destText) && !POINTER.equals(sourceText)){
                 return "";
                }
            }
            //验证输入金额的大小 (the text as it would be after the edit)
            double sumText = Double.parseDouble(dest.subSequence(0, dstart) + sourceText + dest.subSequence(dend, dest.length()));
            // An edit that would push the value above 2147483647 is refused.
            if (sumText > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            }
            // Accepts the edit as it is, so the new text replaces the selected or composing span.
            return null;
        }
    }


    /**
     * Layout supplying the ids that findView looks up.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_tqhk_bfhk;
    }


}
