/*
 * Lists the loan contracts of the certificate number stored in BaseApp, then lets the user pick
 * one to see its repayment plan. initParams builds ybmsg once and starts getLoanHth. A success
 * reply fills the list field and sets the adapter, and the item click reads that same list by
 * position. The progress dialog is closed only in onFinished, so it closes once whatever the
 * outcome.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Activity.HkjhActivity;
import com.melriza.sxszgjj.Adapter.DkhthAdapter;
import com.melriza.sxszgjj.Bean.DkhthBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 还款计划查询: LoanInfoActivity's 还款计划 button opens it with no extras, so it lists the
 * logged-in user's loan contracts (A2009, code 5071) and a tapped contract opens HkjhActivity
 * with it as "jkhth".
 */
public class GrzhActivity extends BaseActivity {
    private static String TAG = "GrzhActivity";
    private ListView lv_dkhth;
    private ProgressHUD mProgressHUD;
    private List<DkhthBean> list;
    private JSONObject ybmsg;

    @Override
    protected int getLayout() {
        return R.layout.activity_dkhth;
    }

    @Override
    protected void findView() {
        lv_dkhth = (ListView) findViewById(R.id.lv_dkhth);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("还款计划查询");
        try {
            ybmsg = new JSONObject();
            // The certificate number is sent as it is, with no encryption, as the only field of
            // the request.
            ybmsg.put("zjhm", BaseApp.getInstance().getCertinum());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getLoanHth();
        lv_dkhth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(GrzhActivity.this, HkjhActivity.class);
                // Items appear only after the adapter is built from list, so list is set and
                // position i indexes it directly.
                intent.putExtra("jkhth", list.get(i).getJkhtbh());
                startActivity(intent);
            }
        });
    }

    public void getLoanHth() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5071", "https://www.fund.example/miapp/app00035101.A2009/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        x.http().get(params, new NetCommonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                // The reply must have both recode and msg as strings, because both are read before
                // the code is checked.
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                String recode = jsonObject.get("recode").getAsString();
                String msg = jsonObject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    // The contract list is rebuilt from result on every success. The adapter is
                    // then given this new list, which the click handler also reads.
                    list = new Gson().fromJson(jsonObject.get("result"), new TypeToken<ArrayList<DkhthBean>>() {
                    }.getType());
                    lv_dkhth.setAdapter(new DkhthAdapter(GrzhActivity.this, list));
                } else if (recode.equals("299998")) {
                    showTimeoutDialog(GrzhActivity.this, msg);
                } else {
                    showMsgDialog(GrzhActivity.this, msg);
                }
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(GrzhActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(GrzhActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUD.dismiss();
            }
        });
    }
}
