/*
 * Confirms an early loan repayment and submits it. The total amount from the launching intent is
 * shown, and the other extras are kept for the request. On the next-step click, a JSON request is
 * built from those extras and from the user identity held by BaseApp, then sent by GET through
 * xUtils. A reply with the success code fills the result list and reply fields, then posts a
 * handler message that opens TqhkFinalActivity with them. initParams uses the views that findView
 * assigns, so those fields must be set before it runs.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TqhkZchkActivity extends BaseActivity {

    private static String TAG = "TqhkZchkActivity";

    private TextView tv_qbhkje;
    private Button btn_syb, btn_xyb;

    /**
     * Request body, rebuilt from scratch on every next-step click and read by getGjjInfo.
     */
    private JSONObject ybmsg;

    /**
     * Filled from the reply's result1 array on success, then handed to the next screen.
     */
    private List<CommonBean> list;

    /**
     * Taken from the reply, each only when its key is present, so a reply without a key keeps any
     * value an earlier reply set.
     */
    private String apprnum, settlemode, msginfo, sjhm;

    /**
     * Copied from the launching intent in initParams; each is null if its extra was not supplied.
     */
    private String loancontrnum, remainterms, accrettol, totalamt,
            bankrettol, repaymode, skzhhm, agentbankcode, amt, repaytype;


    private ProgressHUD mProgressHUD;

    /**
     * Only what == 1, sent from onSuccess after code 000000, opens the final screen; other
     * messages are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                Intent intent = new Intent(TqhkZchkActivity.this, TqhkFinalActivity.class);
                intent.putExtra("agentbankcode", agentbankcode);
                intent.putExtra("repaytype", repaytype);
                intent.putExtra("apprnum", apprnum);
                intent.putExtra("settlemode", settlemode);
                intent.putExtra("msginfo", msginfo);
                // The next screen receives totalamt under the key repaytolamt, matching the
                // request field of the same name.
                intent.putExtra("repaytolamt", totalamt);
                intent.putExtra("sjhm", sjhm);
                // The cast selects putExtra's Serializable overload; Gson builds an ArrayList for
                // the ArrayList type token used below.
                intent.putExtra("list",(Serializable)list);
                startActivity(intent);

            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_tqhk_zchk;
    }

    @Override
    protected void initParams() {

        showBackwardView(true);
        showForwardView(true);
        setTitle("提前还款");
        // Resizes the window when the soft keyboard shows instead of covering the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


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

        // Shows the full repayment amount passed in as totalamt.
        tv_qbhkje.setText(totalamt);

        btn_syb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous-step button simply closes this screen, so the earlier screen shows
                // again.
                finish();
            }
        });

        btn_xyb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Identity and account fields go through aes.encrypt, while amounts, codes and
                    // the contract number go as plain text. cashsum and repaytolamt both carry
                    // totalamt, and transfsum and ahdrepayamt are fixed at "0". A JSONException is
                    // only printed, and getGjjInfo still runs afterward.
                    ybmsg = new JSONObject();
                    ybmsg.put("certinum1", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCertinum()));
                    ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
                    ybmsg.put("ahdrepayamt", "0");
                    ybmsg.put("cashsum", totalamt);
                    ybmsg.put("repaytolamt", totalamt);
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
                // Must run after ybmsg is filled, since the request body is read from it.
                getGjjInfo();
            }
        });

    }


    @Override
    protected void findView() {
        tv_qbhkje = (TextView)findViewById(R.id.tv_qbhkje);
        btn_syb = (Button)findViewById(R.id.btn_syb);
        btn_xyb = (Button)findViewById(R.id.btn_xyb);
    }

    public void getGjjInfo() {
        // The progress dialog is shown as not cancelable. It is dismissed in onFinished and also
        // in each handled branch.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("7008",
                "https://fund-service.example/miapp/app00035101.A3413/gateway");
        // The whole request travels as one parameter holding the JSON text.
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params,new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error is classified by its text. For example, a java.net.ConnectException
                // message contains ConnectException and gets the network-settings dialog. Errors
                // matching none of the three checks show no dialog here.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkZchkActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkZchkActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkZchkActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished dismisses the progress dialog whatever the outcome.
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                JsonParser parser = new JsonParser();//创建解析器
                JsonObject json = parser.parse(result).getAsJsonObject();//获得JsonObject对象
                // recode and msg are read for every reply, before the optional fields.
                String code = json.get("recode").getAsString();
                String msg = json.get("msg").getAsString();
                if(json.has("apprnum")){
                    apprnum = json.get("apprnum").getAsString();
                }
                if(json.has("settlemode")){
                    settlemode = json.get("settlemode").getAsString();
                }
                if(json.has("msginfo")){
                    msginfo = json.get("msginfo").getAsString();
                }
                if(json.has("sjhm")){
                    sjhm = json.get("sjhm").getAsString();
                }
                // A reply with recode "000000" has its result1 array parsed into list and moves on
                // to the final screen. Recode "299998" shows the timeout dialog with msg, and any
                // other code shows msg in a plain dialog.
                if (code.equals("000000")) {
                    mProgressHUD.dismiss();
                    Gson gson = new Gson();
                    JsonElement result1 = json.get("result1");
                    list = gson.fromJson(result1, new TypeToken<ArrayList<CommonBean>>() {
                    }.getType());
                    Log.i("TAG", "asd==" + list.size());
                    // Navigation goes through the handler rather than starting the activity
                    // directly in this callback.
                    handler.sendEmptyMessage(1);
                } else if (code.equals("299998")) {
                    mProgressHUD.dismiss();
                    showTimeoutDialog(TqhkZchkActivity.this, msg);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqhkZchkActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }
}
