/*
 * Shows the repayment plan of one loan contract, fetched with a single request. initParams reads
 * the contract number and date range from the Intent and builds ybmsg, with the contract number
 * encrypted through the app's aes object, before getLoanHkjh sends it. On success each element of
 * the result array, itself an array, becomes one ListCommonBean. These are appended to mAllList,
 * and message 1 makes the handler bind an adapter and dismiss the HUD. Failure codes show the
 * server's message, with "299998" routed to a timeout dialog.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.HkjhAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.ListCommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HkjhActivity extends BaseActivity {
    private ProgressHUD mProgressHUD;
    private ListView hkjh;
    private HkjhAdapter mAdapter;
    /**
     * Rows parsed from the latest reply only; they are then appended to mAllList, which the
     * adapter shows.
     */
    private List<ListCommonBean> mList;
    private String starttime;
    private String endtime;
    /**
     * Request body, built once in initParams and sent as a string in the ybmapMessage parameter,
     * so it must exist before getLoanHkjh runs.
     */
    private JSONObject ybmsg;
    private String jkhth;
    private String TAG = "HkjhActivity";
    private List<ListCommonBean> mAllList = new ArrayList<>();
    @Override
    protected int getLayout() {
        return R.layout.activity_hkjh;
    }

    @Override
    protected void findView() {
        hkjh = (ListView) findViewById(R.id.dkss_result_hkjh_list);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("还款计划查询");
        Intent intent = getIntent();
        starttime=intent.getStringExtra("starttime");
        endtime=intent.getStringExtra("endtime");
        jkhth = intent.getStringExtra("jkhth");
        try {
            ybmsg=new JSONObject();
            // If a put throws, the exception is only logged and the request still goes out with
            // the fields added so far.
            ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhth));
            ybmsg.put("begdate", starttime);
            ybmsg.put("enddate", endtime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getLoanHkjh();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Runs once per successful reply; the adapter is bound over mAllList, not
                    // mList.
                    mAdapter = new HkjhAdapter(HkjhActivity.this, mAllList);
                    hkjh.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mProgressHUD.dismiss();
                    break;
            }
        }
    };

    public void getLoanHkjh() {
        // Kept in a field so the callbacks and the handler can dismiss it.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        String url = "https://www.sxzfzj.cn/miapp/app00035101.A2006/gateway";
        RequestParams params = netapi.getGgParams("5073", url);
        params.addBodyParameter("ybmapMessage",ybmsg.toString().trim());
        Log.i("TAG","params==="+params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable e, boolean b) {
                // Only connection and timeout failures show a dialog here; onFinished dismisses
                // the HUD for every outcome.
                if (e.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(HkjhActivity.this, "请检查网络设置!");
                } else if (e.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(HkjhActivity.this, "请求服务器超时!");
                }
                super.onError(e, b);
            }
            @Override
            public void onFinished() {
                mProgressHUD.dismiss();
                super.onFinished();
            }
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "result===" + result);
                mList = new ArrayList<ListCommonBean>();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("recode")) {
                        String recode = object.getString("recode");
                        String msg=null;
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }
                        if (recode.equals("000000")) {
                            if (object.has("result")){
                                JsonParser parser = new JsonParser();
                                JsonArray Jarray = parser.parse(object.getString("result")).getAsJsonArray();
                                Gson gson = new GsonBuilder().create();
                                for (JsonElement bean : Jarray) {
                                    // Each element is decoded as a list of CommonBean: for
                                    // example, a result of [[a,b],[c]] yields two ListCommonBean
                                    // rows holding 2 and 1 entries.
                                    Type dataType = new TypeToken<List<CommonBean>>(){}.getType();
                                    List<CommonBean> bodylist = gson.fromJson(bean, dataType);
                                    ListCommonBean infbean=new ListCommonBean();
                                    infbean.setList(bodylist);
                                    mList.add(infbean);
                                }
                                // An empty plan shows a notice but still posts message 1, so an
                                // empty adapter is bound.
                                if(mList.size()==0){
                                    showMsgDialog(HkjhActivity.this,"暂无信息");
                                }
                                Log.i(TAG, "mlist==" + mList.size());
                                mAllList.addAll(mList);
                                Log.i(TAG, "mAllList==" + mAllList.size());
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }

                        }else if(recode.equals("299998")){
                            // This code differs from other failures only in the dialog it opens.
                            mProgressHUD.dismiss();
                            showTimeoutDialog(HkjhActivity.this, msg);
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(HkjhActivity.this, msg);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; no dialog is shown and no
                    // adapter is bound.
                    e.printStackTrace();
                }
                super.onSuccess(result);
            }
        });
    }

}
