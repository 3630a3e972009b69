/*
 * Shows the repayment detail rows for one loan contract. initParams reads the contract number and
 * the optional date range from the Intent, then calls getGjjMx, which sends them as one JSON body.
 * Each successful response is turned into rows and appended to mAllList. A Handler message then
 * either builds the XListView adapter or notifies the existing one, and decides whether
 * pull-to-load stays on. Pull-to-refresh and the query button both reset the paging counters and
 * empty the list before asking again, so a new query starts from nothing.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.HkmxAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.ListCommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.XListview.XListView;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoanMxsubActivity extends BaseActivity {
    private static String TAG = "LoanMxsubActivity";

    private XListView mxListView;
    private JSONObject ybmsg;
    private HkmxAdapter mAdapter;
    /**
     * Rows from the latest response only; the handler compares its size with 10 to decide whether
     * another page may follow.
     */
    private List<ListCommonBean> mList;
    /**
     * Every row fetched since the last reset. It is the list handed to HkmxAdapter, so once that
     * adapter exists, refresh and query clear it in place rather than replace it.
     */
    private List<ListCommonBean> mAllList = new ArrayList<>();

    private ProgressHUD mProgressHUD;
    /**
     * Paging counters, reset to 1 and 10 before each fresh query. The handler advances each by 10
     * when a response brings at least 10 rows, e.g. after one full page they become 11 and 20.
     */
    private int pagenum = 1;
    private int pagerows = 10;

    /**
     * Passed to setPullLoadEnable each time it changes.
     */
    private Boolean loadMoreFlg = true;

    private String jkhth, startdate, enddate;

    @Override
    protected int getLayout() {
        return R.layout.activity_gjjmxsub;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("还款明细");
        jkhth = getIntent().getStringExtra("jkhth");
        // LoanInfoHkmxActivity's range (yyyy-MM-dd); LoanInfoActivity gives none, and all are listed.
        startdate = getIntent().getStringExtra("startdate");
        enddate = getIntent().getStringExtra("enddate");
        // The first load uses index 1 so the handler builds and attaches a new adapter.
        getGjjMx(1);
        mxListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pagenum = 1;
                pagerows = 10;
                // Clearing in place keeps the same list object already given to HkmxAdapter, and
                // the notify call makes the old rows vanish at once. Before any adapter exists, a
                // fresh list is enough.
                if (mAdapter != null) {
                    mAllList.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAllList = new ArrayList<>();
                }
                getGjjMx(1);
            }

            @Override
            public void onLoadMore() {
                // Turns pull-to-load off; no further request is made here.
                loadMoreFlg = false;
                mxListView.setPullLoadEnable(loadMoreFlg);
            }
        });
    }

    @Override
    protected void findView() {
        mxListView = findViewById(R.id.gjjmx_lv);
        // Pull-to-load starts off and is switched on only by the handler, after a response brings
        // at least 10 rows.
        mxListView.setPullLoadEnable(false);
        mxListView.setPullRefreshEnable(true);
    }


    /**
     * Query-button handler: the same reset as pull-to-refresh, then a new index-1 request.
     */
    private View.OnClickListener timeListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gjjmx_bt_cx) {
                pagenum = 1;
                pagerows = 10;
                if (mAdapter != null) {
                    mAllList.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAllList = new ArrayList<>();
                }
                getGjjMx(1);
            }
        }
    };


    /**
     * Fetches the rows for jkhth and the date range. index comes back as the handler message's
     * what, so 1 builds a new adapter and 2 only notifies the existing one.
     */
    public void getGjjMx(int index) {
        ybmsg = new JSONObject();
        try {
            // Only the contract number passes through BaseApp's aes.encrypt; the dates are sent
            // unchanged.
            ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhth));
            // org.json drops a key whose value is null, so when the Intent gives no range, begdate
            // and enddate are left out of the body.
            ybmsg.put("begdate", startdate);
            ybmsg.put("enddate", enddate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5072",
                "https://www.housingfund.example/miapp/app00035101.A2004/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are told apart by the exception's text. Any other error shows no dialog
                // here, and onFinished still dismisses the HUD.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LoanMxsubActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LoanMxsubActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(LoanMxsubActivity.this, "errorCode: 404, msg: Not Found!");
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
                Log.i(TAG, "result===" + result);
                // A fresh list per response, so mList holds just this page when the handler checks
                // its size.
                mList = new ArrayList<>();
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // A body without recode leads to no dialog and no message; only the super call
                    // follows.
                    if (json.has("recode")) {
                        String recode = json.getString("recode");
                        String msg = null;
                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        }
                        if (recode.equals("000000")) {
                            mProgressHUD.dismiss();
                            if (json.has("result")) {
                                // getString yields the text of result whether it came as an array
                                // or as a string holding one. That text is re-parsed as an array
                                // whose elements are themselves arrays of fields.
                                JsonArray jsonArray = new JsonParser().parse(json.getString("result")).getAsJsonArray();
                                Gson gson = new GsonBuilder().create();
                                List<CommonBean> cblist = null;
                                for (JsonElement tmjson : jsonArray) {
                                    // Each inner array becomes one ListCommonBean row, e.g.
                                    // [[a,b],[c]] gives two rows with 2 and 1 fields.
                                    cblist = gson.fromJson(tmjson, new TypeToken<List<CommonBean>>() {
                                    }.getType());
                                    ListCommonBean lcbean = new ListCommonBean();
                                    lcbean.setList(cblist);
                                    mList.add(lcbean);
                                }

                                Log.i(TAG, "mlist==" + mList.size());
                                // An empty page still reaches the handler, which then turns
                                // pull-to-load off.
                                if (mList.size() == 0) {
                                    showMsgDialog(LoanMxsubActivity.this, "暂无信息");
                                }
                                mAllList.addAll(mList);
                                Log.i(TAG, "mAllList==" + mAllList.size());
                                Message message = new Message();
                                message.what = index;
                                handler.sendMessage(message);
                            }
                        } else if (recode.equals("299998")) {
                            mProgressHUD.dismiss();
                            mxListView.stopRefresh();
                            showTimeoutDialog(LoanMxsubActivity.this, msg);
                        } else {
                            mProgressHUD.dismiss();
                            mxListView.stopRefresh();
                            showMsgDialog(LoanMxsubActivity.this, msg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a malformed body only the refresh indicator is stopped; no rows are added
                    // and no message is sent.
                    mxListView.stopRefresh();
                }
                super.onSuccess(result);
            }

        });
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A page of 10 or more rows means more may follow. For example, 12 rows move
                    // pagenum 1→11 and pagerows 10→20 and enable pull-to-load, while 7 rows
                    // disable it.
                    if (mList.size() >= 10) {
                        pagenum = pagenum + 10;
                        pagerows = pagerows + 10;
                        loadMoreFlg = true;
                        mxListView.setPullLoadEnable(loadMoreFlg);
                    } else {
                        loadMoreFlg = false;
                        mxListView.setPullLoadEnable(loadMoreFlg);
                    }
                    // Case 1 builds a new adapter over mAllList each time, which suits the first
                    // load and every reset.
                    mAdapter = new HkmxAdapter(LoanMxsubActivity.this, mAllList);
                    mxListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mxListView.stopRefresh();
                    break;
                case 2:
                    if (mList.size() >= 10) {
                        pagenum = pagenum + 10;
                        pagerows = pagerows + 10;
                        loadMoreFlg = true;
                        mxListView.setPullLoadEnable(loadMoreFlg);
                    } else {
                        loadMoreFlg = false;
                        mxListView.setPullLoadEnable(loadMoreFlg);
                    }
                    // Case 2 relies on an adapter already set by an earlier case-1 load.
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
