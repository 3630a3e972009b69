/*
 * Loads loan details for a repayment account change and hands them to HkzhbgSecActivity.
 * initParams builds an encrypted account payload and calls getLoanInfo at once. Its success
 * handler stores msginfo, loancontrnum and sjhm, parses two lists and posts message 1 to handler,
 * which splits the first list across two ListViews. The next button forwards list2 and the stored
 * strings as extras, so they are null if pressed before a reply arrives.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HkzhbgActivity extends BaseActivity {
    private static String TAG = "HkfsbgActivity";
    private ListView lv_1,lv_2;
    private Button btn_next;
    private TitleInfoAdapter mAdapter,aAdapter;
    private ProgressHUD mProgressHUD;
    /**
     * list and list2 come from the result and result1 arrays of the reply; resultList and
     * detailList are rebuilt from list each time handler runs.
     */
    private List<CommonBean> list,list2,resultList,detailList;
    private JSONObject ybmsg;
    private String msginfo, loancontrnum, sjhm;
    private LinearLayout lv;

    @Override
    protected int getLayout() {
        return R.layout.activity_hkzhbg;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("还款账户变更");
        try {
            ybmsg = new JSONObject();
            ybmsg.put("accnum", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getLoanInfo();
        //下一步
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HkzhbgActivity.this, HkzhbgSecActivity.class);
                intent.putExtra("list", (Serializable) list2);
                intent.putExtra("msginfo", msginfo);
                intent.putExtra("loancontrnum", loancontrnum);
                intent.putExtra("sjhm", sjhm);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void findView() {
        lv_1 = (ListView) findViewById(R.id.lv_1);
        lv_2 = (ListView) findViewById(R.id.lv_2);
        lv = (LinearLayout) findViewById(R.id.lv);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    public void getLoanInfo() {
        String url = "https://api.housing-fund.example/miapp/app00035101.A2009/gateway";
        // This progress view is dismissed in onFinished as well as in the error and success
        // branches, so it also closes for errors that show no dialog.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5076", url);
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                if (e.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(HkzhbgActivity.this, "请检查网络设置!");
                } else if (e.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(HkzhbgActivity.this, "请求服务器超时!");
                } else if (e.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(HkzhbgActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(e, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "result===" + result);
                JsonParser parser = new JsonParser();
                JsonObject jo = parser.parse(result).getAsJsonObject();
                String recode = jo.get("recode").getAsString();
                String msg = jo.get("msg").getAsString();
                // These three values are kept whenever present, even when recode is not "000000".
                if (jo.has("msginfo")) {
                    msginfo = jo.get("msginfo").getAsString();
                }
                if (jo.has("loancontrnum")) {
                    loancontrnum = jo.get("loancontrnum").getAsString();
                }
                if (jo.has("sjhm")) {
                    sjhm = jo.get("sjhm").getAsString();
                }
                if (recode.equals("000000")) {
                    mProgressHUD.dismiss();
                    Gson gson = new Gson();
                    // Both arrays are read into CommonBean lists with Gson. list2 is not displayed
                    // here and only travels to the next screen.
                    list = gson.fromJson(jo.get("result"), new TypeToken<ArrayList<CommonBean>>() {
                    }.getType());
                    list2 = gson.fromJson(jo.get("result1"), new TypeToken<ArrayList<CommonBean>>() {
                    }.getType());
                    Log.i("TAG", "asd==" + list.size());
                    // Display work is handed to handler as message 1 instead of being done in this
                    // callback.
                    handler.sendEmptyMessage(1);
                } else if (recode.equals("299998")) {
                    mProgressHUD.dismiss();
                    showTimeoutDialog(HkzhbgActivity.this, msg);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(HkzhbgActivity.this, msg);
                }
                super.onSuccess(result);
            }

        });
    }

    /**
     * Created with the default constructor during construction on the main thread, so it uses that
     * thread's looper and handleMessage runs there; only message 1 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                lv.setVisibility(View.VISIBLE);
                resultList = new ArrayList<CommonBean>();
                detailList = new ArrayList<CommonBean>();
                // format "1" goes to the first list, format "2" to the second
                for (int i = 0; i < list.size(); i++) {
                    // Items whose format is neither "1" nor "2" appear in neither list.
                    if ("1".equals(list.get(i).getFormat())) {
                        resultList.add(list.get(i));
                    } else if ("2".equals(list.get(i).getFormat())) {
                        detailList.add(list.get(i));
                    }
                }
                // Each list gets a new adapter every time, so a repeated message 1 replaces the
                // rows rather than adding to them.
                mAdapter = new TitleInfoAdapter(HkzhbgActivity.this, resultList);
                lv_1.setAdapter(mAdapter);
                aAdapter = new TitleInfoAdapter(HkzhbgActivity.this, detailList);
                lv_2.setAdapter(aAdapter);
                Utils.setListViewHeightBasedOnChildren(lv_1);
                Utils.setListViewHeightBasedOnChildren(lv_2);
            }
        }
    };
}
