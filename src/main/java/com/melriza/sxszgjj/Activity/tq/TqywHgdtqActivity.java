/*
 * Fetches a list of entries from a gateway service and splits it between two list views. A button
 * then sends a second request and opens TqywHgdtqSecActivity with the parsed result. Both requests
 * send the shared ybmsg field as their body, so each caller rebuilds ybmsg right before calling
 * getFxxx or getTjjc. The first response goes through the handler as message 1, which dismisses
 * the progress dialog and fills the adapters. The second response starts the next screen directly,
 * forwarding hkzh and hqyhze exactly as they arrived in the launching intent.
 */
package com.melriza.sxszgjj.Activity.tq;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TqywHgdtqActivity extends BaseActivity {

    private static String TAG = "TqywTxtqActivity";
    private LinearLayout lv;
    private ListView lv_1;
    private ListView lv_2;
    private String hkzh;
    private Button btn_next;
    private ProgressHUD mProgressHUD;
    /**
     * Request body for whichever call runs next. It is replaced by a new object before each
     * request, so it only ever holds the keys of the call that built it.
     */
    private JSONObject ybmsg;
    /**
     * Written only by getFxxx's success branch and read only by the handler, which that branch
     * triggers afterwards.
     */
    private List<CommonBean> mList;
    private List<CommonBean> resultList1;
    private List<CommonBean> resultList2;
    private TitleInfoAdapter mAdapter1;
    private TitleInfoAdapter mAdapter2;
    /**
     * Parsed result of getTjjc, sent on to the next screen as the "list" extra.
     */
    private List<CommonBean> tjjcList;
    private String hqyhze;

    @Override
    protected int getLayout() {
        return R.layout.activity_tqyw_hgdtq;
    }

    @Override
    protected void findView() {
        lv = (LinearLayout) findViewById(R.id.lv);
        lv_1 = (ListView) findViewById(R.id.lv_1);
        lv_2 = (ListView) findViewById(R.id.lv_2);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.hdtq);

        // getStringExtra returns null when an extra is missing; these values are logged and
        // forwarded without any check.
        hkzh = getIntent().getStringExtra("hkzh");
        hqyhze = getIntent().getStringExtra("hqyhze");
        Log.i("TAG", "hkzh==" + hkzh + "==hqyhze==" + hqyhze);
        try {
            // Must be built before getFxxx below, because that method serializes ybmsg at call
            // time.
            ybmsg = new JSONObject();
            ybmsg.put("cxlx", "03");
            ybmsg.put("cxlxz", BaseApp.getInstance().getSurplusAccount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getFxxx();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A fresh object rather than more puts on the old one, so the keys sent by
                    // getFxxx are not also sent with this request.
                    ybmsg = new JSONObject();
                    ybmsg.put("coreUserid", BaseApp.getInstance().getCoreUserid());
                    ybmsg.put("grzh", BaseApp.getInstance().getSurplusAccount());
                    ybmsg.put("zjhm", BaseApp.getInstance().getCertinum());
                    ybmsg.put("hkzh", hkzh);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getTjjc();
            }
        });
    }

    //取风险信息
    private void getFxxx() {
        // The dialog is stored in a field so the callback branches, or the handler, can dismiss it
        // later; each call replaces the previous reference.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5001", "https://housingfund.example/miapp/YOUR_APP_ID.A2001/gateway");
        // The whole JSON request travels as one body parameter holding ybmsg's string form.
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mProgressHUD.dismiss();
                // Errors are told apart by the text of the exception. Connect failures and
                // timeouts show a message; any other error only dismisses the dialog.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(TqywHgdtqActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(TqywHgdtqActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(result).getAsJsonObject();
                String recode = obj.get("recode").getAsString();
                String msg = obj.get("msg").getAsString();
                // "000000" is handled as success and "299998" opens the timeout dialog. Any other
                // code shows the server's msg text in a plain dialog.
                if (recode.equals("000000")) {
                    Gson gson = new Gson();
                    JsonElement jsonBody = obj.get("result");
                    Type listType = new TypeToken<ArrayList<CommonBean>>() {
                    }.getType();
                    // On success the dialog stays up; the handler dismisses it once the lists are
                    // built.
                    mList = gson.fromJson(jsonBody, listType);
                    Log.i("TAG", "asd==" + mList.size());
                    // Message 1 is the only value handleMessage acts on.
                    handler.sendEmptyMessage(1);
                } else if (recode.equals("299998")) {
                    mProgressHUD.dismiss();
                    showTimeoutDialog(TqywHgdtqActivity.this, msg);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqywHgdtqActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    //贷款合规核查类信息校验
    private void getTjjc() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("7016", "https://housingfund.example/miapp/YOUR_APP_ID.A2901/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mProgressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(TqywHgdtqActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(TqywHgdtqActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(result).getAsJsonObject();
                String recode = obj.get("recode").getAsString();
                String msg = obj.get("msg").getAsString();
                // Same response shape and code handling as getFxxx, but success goes straight to
                // the next screen instead of through the handler.
                if (recode.equals("000000")) {
                    Gson gson = new Gson();
                    JsonElement jsonBody = obj.get("result");
                    Type listType = new TypeToken<ArrayList<CommonBean>>() {
                    }.getType();
                    tjjcList = gson.fromJson(jsonBody, listType);
                    // A null "result" makes tjjcList null, and size() would throw here.
                    Log.i("TAG", "asd==" + tjjcList.size());
                    mProgressHUD.dismiss();
                    Intent intent = new Intent(TqywHgdtqActivity.this, TqywHgdtqSecActivity.class);
                    // Gson builds an ArrayList for this TypeToken, and that is what lets the cast
                    // to Serializable succeed.
                    intent.putExtra("list", (Serializable) tjjcList);
                    intent.putExtra("hkzh", hkzh);
                    intent.putExtra("hqyhze", hqyhze);
                    startActivity(intent);
                } else if (recode.equals("299998")) {
                    mProgressHUD.dismiss();
                    showTimeoutDialog(TqywHgdtqActivity.this, msg);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(TqywHgdtqActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Created with no Looper argument, so the handler is tied to the looper of the thread that
     * constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed here rather than in onSuccess, so it stays visible until the
            // lists are in place.
            if (msg.what == 1) {
                mProgressHUD.dismiss();
                lv.setVisibility(View.VISIBLE);
                resultList1 = new ArrayList<CommonBean>();
                resultList2 = new ArrayList<CommonBean>();
                // Sorts by format. For example, formats "2", "1", "", null, "2" put the two "2"
                // entries in resultList2 and "1" in resultList1. The "" entry is dropped. The null
                // entry goes to resultList1, because "".equals(null) is false.
                for (int i = 0; i < mList.size(); i++) {
                    if ("2".equals(mList.get(i).getFormat())) {
                        resultList2.add(mList.get(i));
                    } else if (!"".equals(mList.get(i).getFormat())) {
                        resultList1.add(mList.get(i));
                    }
                }

                // The pairing is crossed: resultList2 (format "2") goes to lv_1, and every other
                // non-empty format goes to lv_2.
                mAdapter1 = new TitleInfoAdapter(TqywHgdtqActivity.this, resultList2);
                mAdapter2 = new TitleInfoAdapter(TqywHgdtqActivity.this, resultList1);
                lv_1.setAdapter(mAdapter1);
                lv_2.setAdapter(mAdapter2);
                // Runs after setAdapter so that each list's height is set from the adapter just
                // attached.
                Utils.setListViewHeightBasedOnChildren(lv_1);
                Utils.setListViewHeightBasedOnChildren(lv_2);
            }
        }
    };
}
