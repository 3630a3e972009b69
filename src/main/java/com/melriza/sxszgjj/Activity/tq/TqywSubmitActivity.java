/*
 * Holds the two-request submit flow shared by the withdrawal screens: a subclass calls initCode
 * during setup, then calls submit from its own button with its business fields and the balances it
 * loaded. Both requests build their ybmapMessage JSON on the main thread, send it from a new
 * worker thread through netapi.getZdyRequest, store the reply in a field and post a message to
 * handler. The handler reads that reply back on the main thread. The message's what value picks
 * the reply field and the follow-up: a 60-second countdown on tv_fs after the code request, or the
 * success dialog after the submit. One progress-dialog field is reused by both requests.
 */
package com.melriza.sxszgjj.Activity.tq;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Util.DataMasking;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.TimeCountTv;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The submit step that 退休提取 (TqywTxtqSecActivity) and 购房两年内无交易提取 (GftqActivity) take as
 * TqywHgdtqFinalActivity does: the SMS code to the user's phone (5088/A3400) from tv_fs, then
 * 5368/A2902 with the fund password, the code and the amount split against the subsidy balance.
 * Success opens TqYwActivity.
 */
public abstract class TqywSubmitActivity extends BaseActivity {
    private static String TAG = "TqywSubmitActivity";
    private TextView tv_fs;
    private EditText et_gjjmm, et_yzm;
    /**
     * Written by the worker threads and read by handler after the posted message; each new request
     * overwrites the earlier reply. Null means the request returned nothing.
     */
    private JSONObject zdyRequest = null, yzmRequest = null;
    private ProgressHUD mProgressHUD;
    protected MyDialog1 dialog;
    /**
     * Created anew after each successful code request.
     */
    private TimeCountTv timer;

    /** The message of the success dialog. */
    protected abstract String successMessage();

    /** Shows the user's phone masked and sends the SMS code when tv_fs is tapped. Call from initParams. */
    protected void initCode() {
        tv_fs = (TextView) findViewById(R.id.tv_fs);
        et_gjjmm = (EditText) findViewById(R.id.et_gjjmm);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        EditText et_ylsjh = (EditText) findViewById(R.id.et_ylsjh);
        // Only a masked form of the session phone is shown, and the field is disabled so it can't
        // be edited; the requests send the unmasked number from the session.
        et_ylsjh.setText(DataMasking.toDesensity(BaseApp.getInstance().getPhone(), 3, 4));
        et_ylsjh.setEnabled(false);
        //发送验证码
        tv_fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final JSONObject ybmsg = new JSONObject();
                try {
                    ybmsg.put("xingming", BaseApp.getInstance().getUserName());
                    ybmsg.put("zjhm", BaseApp.getInstance().getCertinum());
                    ybmsg.put("sjhm", BaseApp.getInstance().getPhone());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The progress dialog opens before the thread starts; handler dismisses it when
                // the reply is posted.
                mProgressHUD = ProgressHUD.show(TqywSubmitActivity.this, "请稍候...", true, false, null);
                // The network call runs off the main thread; its reply reaches the UI only through
                // handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> parms = new HashMap<String, String>();
                        parms.put("ybmapMessage", ybmsg.toString().trim());
                        yzmRequest = netapi.getZdyRequest(parms, "5088",
                                "https://www.fund-center.example/miapp/app00035101.A3400/gateway");
                        Log.i(TAG, "yzmRequest==" + yzmRequest);
                        // Message 1 tells handler to read yzmRequest.
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });
    }

    /**
     * Checks the fund password and the code, then sends ybmsg (the business's own fields) with the
     * common ones. The subsidy balance btye is used first, the fund balance for the rest.
     */
    protected void submit(final JSONObject ybmsg, final String tqze, String btye, String gjjye) {
        // Precondition: initCode has run, since it looks up et_gjjmm and et_yzm. An empty password
        // or code stops here with a toast, and nothing is sent.
        if ("".equals(et_gjjmm.getText().toString().trim())) {
            ToastUtils.showShort(this, "请输入个人公积金密码");
            return;
        }
        if ("".equals(et_yzm.getText().toString().trim())) {
            ToastUtils.showShort(this, "请输入验证码");
            return;
        }
        try {
            // Adds to the caller's object, so any caller key with one of these names is replaced.
            ybmsg.put("grzh", BaseApp.getInstance().getSurplusAccount());
            ybmsg.put("coreUserid", BaseApp.getInstance().getCoreUserid());
            // The subsidy balance covers as much of the amount as it can and the fund pays the
            // rest. Example: tqze "200" with btye "300" gives je "0" and btje "200"; tqze "500"
            // with btye "300" gives je "200.0" and btje "300".
            if (Double.parseDouble(tqze) <= Double.parseDouble(btye)) {
                ybmsg.put("je", "0");
                ybmsg.put("btje", tqze);
            } else {
                // BigDecimal keeps the subtraction exact in decimal, but the result goes back
                // through double, so it is written with a decimal part, as in "200.0".
                ybmsg.put("je", new BigDecimal(tqze).subtract(new BigDecimal(btye)).doubleValue() + "");
                ybmsg.put("btje", btye);
            }
            ybmsg.put("gjjye", gjjye);
            ybmsg.put("btye", btye);
            // The request date is today on the device clock, as eight digits: year, month, day.
            // The fixed locale keeps the output independent of the device's locale setting.
            ybmsg.put("sprq", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
            ybmsg.put("sjhm", BaseApp.getInstance().getPhone());
            // The password and the code are both encrypted with the app's shared aes instance
            // before they are put in the message, not sent as typed.
            ybmsg.put("mima", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
            ybmsg.put("yzm", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressHUD = ProgressHUD.show(this, "请稍候...", true, false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("ybmapMessage", ybmsg.toString().trim());
                // money and tel travel as separate parameters next to the message; money is the
                // whole amount, not the split.
                parms.put("money", tqze);
                parms.put("tel", BaseApp.getInstance().getPhone());
                zdyRequest = netapi.getZdyRequest(parms, "5368",
                        "https://www.fund-center.example/miapp/app00035101.A2902/gateway");
                Log.i(TAG, "zdyRequest==" + zdyRequest);
                // Message 0 tells handler to read zdyRequest.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /** what 1 answers the code request and what 0 the submit. */
    private Handler handler = new Handler() {
        // The Handler is created together with the activity, so this runs on the main thread,
        // where the dialogs and the timer can be touched.
        public void handleMessage(Message msg) {
            // The message's what value selects which stored reply to read.
            JSONObject reply = msg.what == 1 ? yzmRequest : zdyRequest;
            mProgressHUD.dismiss();
            // A null reply means the request produced nothing; the user sees a generic message.
            if (reply == null) {
                showMsgDialog(TqywSubmitActivity.this, "返回数据为空！");
                return;
            }
            try {
                // A missing recode counts as a failure, and a missing msg leaves the dialog text
                // empty.
                String recode = reply.has("recode") ? reply.getString("recode") : "";
                String message = reply.has("msg") ? reply.getString("msg") : "";
                // Any code other than "000000" shows the server's message, for either request.
                if (!"000000".equals(recode)) {
                    showMsgDialog(TqywSubmitActivity.this, message);
                } else if (msg.what == 1) {
                    // Starts a 60-second countdown on tv_fs with one-second ticks, and only after
                    // the code request succeeded.
                    timer = new TimeCountTv(TqywSubmitActivity.this, 60 * 1000, 1000, tv_fs, "1");
                    timer.start();
                } else {
                    // Only a successful submit reaches the success dialog.
                    showSuccessDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /** The success dialog: its only button opens TqYwActivity. */
    private void showSuccessDialog() {
        // Neither a touch outside nor the back key closes the dialog, so its button is the only
        // way on.
        dialog = new MyDialog1(this);
        dialog.setTitle("提示");
        dialog.setMessage(successMessage());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                // This screen is not finished here; TqYwActivity opens on top of it.
                startActivity(new Intent(TqywSubmitActivity.this, TqYwActivity.class));
            }
        });
        dialog.show();
    }
}
