/*
 * Loads the current account's details with one gateway query as soon as the screen starts, lists
 * them, and keeps the values of the rows named grzhye and btye for the submit step. initParams
 * sets up the inherited SMS-code controls through initCode, starts the query and installs the
 * submit click. The click reads btye and grzhye, which stay null until the query succeeds. The
 * amount typed in et_tqje and the fixed fields cllx and qkfs go to the inherited submit, which
 * adds the password, the code and the amount split.
 */
package com.melriza.sxszgjj.Activity.tq;

import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.CashierInputFilter;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 购房两年内无交易提取: shows the account (5001/A2001, with grzhye and btye), takes the amount, the
 * fund password and the SMS code, and submits through TqywSubmitActivity; the gateway answers how
 * much the purchase allows.
 */
public class GftqActivity extends TqywSubmitActivity {
    private ListView lv_1;
    private EditText et_tqje;
    private Button btn_tj;
    /**
     * The rows of the last successful account query; each success replaces the list rather than
     * adding to it.
     */
    private List<CommonBean> mList;
    /**
     * Filled only from a "000000" reply; null before that, or when the reply has no row of that
     * name.
     */
    private String grzhye, btye;
    /**
     * This class's own progress handle for the account query, separate from the one the parent
     * class keeps for its requests.
     */
    private ProgressHUD mProgressHUD;

    @Override
    protected int getLayout() {
        return R.layout.activity_gftq;
    }

    @Override
    protected void findView() {
        lv_1 = (ListView) findViewById(R.id.lv_1);
        et_tqje = (EditText) findViewById(R.id.et_tqje);
        btn_tj = (Button) findViewById(R.id.btn_tj);
        // The filter limits what can be typed as an amount; its rules live in CashierInputFilter.
        et_tqje.setFilters(new InputFilter[]{new CashierInputFilter()});
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.fc2nwjytq);
        // initCode must run before btn_tj can be tapped, because submit reads the password and
        // code fields that initCode looks up.
        initCode();
        // The query is asynchronous, so the click below can fire before it returns; the btye check
        // covers that case.
        getFxxx();
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tqze = et_tqje.getText().toString().trim();
                if (btye == null) {
                    // The account has not been loaded.
                    return;
                }
                // An empty amount is rejected with a toast; any other text goes on to submit,
                // which parses it as a number.
                if ("".equals(tqze)) {
                    ToastUtils.showShort(GftqActivity.this, "请输入提取金额");
                    return;
                }
                // Only this business's own fields are built here; submit adds the account, the
                // amounts, the password and the code. The unit account comes from the app-wide
                // session.
                JSONObject ybmsg = new JSONObject();
                try {
                    ybmsg.put("dwzh", BaseApp.getInstance().getDwzh());
                    ybmsg.put("cllx", "01");
                    ybmsg.put("qkfs", "01");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // grzhye is passed as the fund balance and btye as the subsidy balance, which
                // submit draws on first.
                submit(ybmsg, tqze, btye, grzhye);
            }
        });
    }

    //取账户信息
    private void getFxxx() {
        // cxlx "03", with the account number as cxlxz, selects the current account's details.
        JSONObject ybmsg = new JSONObject();
        try {
            ybmsg.put("cxlx", "03");
            ybmsg.put("cxlxz", BaseApp.getInstance().getSurplusAccount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog can't be cancelled, so the user waits until onSuccess or onError dismisses
        // it.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5001", "https://gateway.example/miapp/app00035101.A2001/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mProgressHUD.dismiss();
                // Only connection and timeout failures get a dialog; any other error just closes
                // the progress dialog and goes on to the shared callback.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(GftqActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(GftqActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onSuccess(String result) {
                mProgressHUD.dismiss();
                // The reply must be a JSON object with recode and msg fields.
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                String recode = jsonObject.get("recode").getAsString();
                String msg = jsonObject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    mList = new Gson().fromJson(jsonObject.get("result"),
                            new TypeToken<ArrayList<CommonBean>>() {
                            }.getType());
                    // Scans every row; if a name appears twice, the later row's value wins.
                    for (int i = 0; i < mList.size(); i++) {
                        if ("grzhye".equals(mList.get(i).getName())) {
                            grzhye = mList.get(i).getInfo();
                        } else if ("btye".equals(mList.get(i).getName())) {
                            btye = mList.get(i).getInfo();
                        }
                    }
                    // After the adapter is set, setListViewHeightBasedOnChildren sizes the list to
                    // its rows.
                    lv_1.setAdapter(new TitleInfoAdapter(GftqActivity.this, mList));
                    Utils.setListViewHeightBasedOnChildren(lv_1);
                } else if ("299998".equals(recode)) {
                    showTimeoutDialog(GftqActivity.this, msg);
                } else {
                    showMsgDialog(GftqActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    @Override
    protected String successMessage() {
        // The title string followed by "业务办理成功", so the dialog names the business that was done.
        return getString(R.string.fc2nwjytq) + "业务办理成功";
    }
}
