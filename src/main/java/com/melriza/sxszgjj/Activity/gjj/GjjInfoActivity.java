/*
 * Shows the member's housing provident fund account information. initParams puts the stored
 * account number, encrypted, into the request body and calls getGjjInfo, which asks the gateway
 * for a flat list of titled fields. On success the Handler moves the entry named grzhye into the
 * two header views and rewrites the dwjcbl and grjcbl values as whole percentages. The remaining
 * entries go into a ListView inside the ScrollView. The button and the tv_zhmx text both start
 * whatever activity declares the action com.sxszgjj.app.GJJMXCX.
 */
package com.melriza.sxszgjj.Activity.gjj;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GjjInfoActivity extends BaseActivity {

    private static String TAG = "GjjInfoActivity";

    private TextView tt_zhye, tv_zhye, tv_zhmx;
    private ListView lv1;
    private Button btn_mxcx;
    private TitleInfoAdapter mAdapter;

    private LinearLayout layout_bg;
    private ProgressHUD mProgressHUD;

    /**
     * Built once in initParams and reused by getGjjInfo, so that setup has to come before the
     * request.
     */
    private JSONObject ybmsg;

    /**
     * Fields from the last successful response; the handler edits and shrinks it in place before
     * binding.
     */
    private List<CommonBean> list;

    private ScrollView sv;

    @Override
    protected int getLayout() {
        return R.layout.activity_layout_gjj;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("公积金信息");
        ybmsg = new JSONObject();
        try {
            // The account number passes through BaseApp's aes.encrypt and is sent under grzh.
            ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getGjjInfo();

        // Both the button and the detail text start the same implicit action, so the target is
        // whichever activity declares it.
        btn_mxcx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.sxszgjj.app.GJJMXCX");
                startActivity(intent);
            }
        });
        tv_zhmx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.sxszgjj.app.GJJMXCX");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void findView() {
        tt_zhye = findViewById(R.id.tt_zhye);
        tv_zhye = findViewById(R.id.tv_zhye);
        tv_zhmx = findViewById(R.id.tv_zhmx);
        lv1 = findViewById(R.id.lv_1);
        btn_mxcx = findViewById(R.id.btn_mxcx);
        layout_bg = findViewById(R.id.layout_bg);
        sv = findViewById(R.id.sv);
    }

    /**
     * Needs ybmsg to be built already. On code 000000 it stores the parsed fields in list and
     * posts message 1 to the handler.
     */
    public void getGjjInfo() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5001",
                "https://www.housingfund.example/miapp/app00035101.A2001/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // As in the other screens, errors are told apart by the exception's text; others
                // show no dialog here.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(GjjInfoActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(GjjInfoActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(GjjInfoActivity.this, "errorCode: 404, msg: Not Found!");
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
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                // recode and msg are both read before the code is checked, so every response is
                // expected to carry them.
                String recode = jsonObject.get("recode").getAsString();
                String msg = jsonObject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    Gson gson = new Gson();
                    // result is read as a JSON array of objects, each mapped to one CommonBean.
                    list = gson.fromJson(jsonObject.get("result"), new TypeToken<ArrayList<CommonBean>>() {
                    }.getType());
                    Log.i("TAG", "asd==" + list.size());
                    handler.sendEmptyMessage(1);
                } else if (recode.equals("299998")) {
                    mProgressHUD.dismiss();
                    showTimeoutDialog(GjjInfoActivity.this, msg);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(GjjInfoActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The content layout becomes visible only once data has arrived.
                    layout_bg.setVisibility(View.VISIBLE);
                    for (int i = 0; i < list.size(); i++) {
                        // The grzhye entry fills the header pair and is removed, so it appears
                        // only there and not in the list.
                        if ("grzhye".equals(list.get(i).getName())) {
                            tt_zhye.setText(list.get(i).getTitle());
                            tv_zhye.setText(list.get(i).getInfo());
                            list.remove(i);
                            // the next entry has moved to index i; check it again
                            i--;
                            continue;
                        }
                        if ("dwjcbl".equals(list.get(i).getName())) {
                            // Keeps the whole part, e.g. "12.00" becomes "12%" and "5.00" "5%".
                            list.get(i).setInfo(list.get(i).getInfo().split("\\.")[0] + "%");
                        }
                        if ("grjcbl".equals(list.get(i).getName())) {
                            // Keeps the whole part, e.g. "12.00" becomes "12%" and "5.00" "5%".
                            list.get(i).setInfo(list.get(i).getInfo().split("\\.")[0] + "%");
                        }
                    }
                    mAdapter = new TitleInfoAdapter(GjjInfoActivity.this, list);
                    lv1.setAdapter(mAdapter);
                    // Called after the adapter is set so the final rows are the ones measured; the
                    // ScrollView then returns to the top.
                    Utils.setListViewHeightBasedOnChildren(lv1);
                    sv.smoothScrollTo(0, 0);
                    mProgressHUD.dismiss();
            }
        }
    };

}
