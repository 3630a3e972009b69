/*
 * Loads the fund account's transactions once on start and shows them in a list. initParams puts
 * the encrypted account into ybmsg and calls getGjjMx. A success rebuilds mList from the reply,
 * then posts message 1 to handler, which builds the adapter from mList and closes the progress
 * dialog. The dialog is also closed on each failure branch and in onFinished, so every path closes
 * it at least once.
 */
package com.melriza.sxszgjj.Activity.gjj;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.MxcxAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.ListCommonBean;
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
 * Fund account transactions (公积金明细), opened by the action com.sxszgjj.app.GJJMXCX from
 * GjjInfoActivity. Each inner array of the reply's "result" becomes one row of MxcxAdapter.
 */
public class GjjMxcxActivity extends BaseActivity {

    private static String TAG = "GjjMxcxActivity";

    private ListView listView;
    private MxcxAdapter mAdapter;
    private List<ListCommonBean> mList = new ArrayList<>();
    private ProgressHUD mProgressHUD;
    private JSONObject ybmsg;

    @Override
    protected int getLayout() {
        return R.layout.listview_common;
    }

    @Override
    protected void findView() {
        // No cast is needed because this findViewById call is generic.
        listView = findViewById(R.id.listview_common);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("公积金明细");
        ybmsg = new JSONObject();
        try {
            // The fund account is sent encrypted with BaseApp's aes, and it is the only request
            // field.
            ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getGjjMx();
    }

    public void getGjjMx() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5002",
                "https://www.housingfund.example/miapp/app00035101.A2002/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Each known error closes the dialog itself. Other errors rely on onFinished to
                // close it.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(GjjMxcxActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(GjjMxcxActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(GjjMxcxActivity.this, "errorCode: 404, msg: Not Found!");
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
                String recode = jsonObject.get("recode").getAsString();
                String msg = jsonObject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    Gson gson = new Gson();
                    // The field is replaced rather than cleared, and handler reads whichever list
                    // the field holds when the message is handled.
                    mList = new ArrayList<>();
                    for (JsonElement row : jsonObject.get("result").getAsJsonArray()) {
                        List<CommonBean> cblist = gson.fromJson(row, new TypeToken<List<CommonBean>>() {
                        }.getType());
                        ListCommonBean lcbean = new ListCommonBean();
                        lcbean.setList(cblist);
                        mList.add(lcbean);
                    }
                    // An empty result still goes on to the handler, so the list is given an empty
                    // adapter as well as the message.
                    if (mList.size() == 0) {
                        showMsgDialog(GjjMxcxActivity.this, "暂无信息");
                    }
                    // The adapter is set through handler rather than here. Message 1 is the only
                    // case handleMessage acts on.
                    handler.sendEmptyMessage(1);
                } else if (recode.equals("299998")) {
                    mProgressHUD.dismiss();
                    showTimeoutDialog(GjjMxcxActivity.this, msg);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(GjjMxcxActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mAdapter = new MxcxAdapter(GjjMxcxActivity.this, mList);
                    listView.setAdapter(mAdapter);
                    mProgressHUD.dismiss();
                    break;
            }
        }
    };
}
