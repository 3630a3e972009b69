/*
 * Lists service outlets for the selected area, fetching them from the gateway each time the area
 * changes. The area field holds the checked radio button's code and starts at "01", which
 * initParams loads first. Every change of the checked button updates it and repeats the query.
 * Each reply installs a fresh adapter built from the reply's result array.
 */
package com.melriza.sxszgjj.Activity.wdcx;

import android.util.Log;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Adapter.WdcxListAdapter;
import com.melriza.sxszgjj.Bean.WdcxBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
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
 * 网点查询: one tab per area (01 市区, 02 诸暨, 03 嵊州, 04 新昌); each lists the area's service outlets.
 */
public class WdcxTabActivity extends BaseActivity {

    private RadioGroup areaGroup;
    private ListView listView;
    /**
     * Read by doNetWdcxList when it builds the request, so it must be set before the query starts.
     */
    private String area = "01";

    @Override
    protected int getLayout() {
        return R.layout.activity_wdcx_tab;
    }

    @Override
    protected void findView() {
        areaGroup = (RadioGroup) findViewById(R.id.activity_wdcx_rgp);
        listView = (ListView) findViewById(R.id.lv_wdcx);
        areaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed here leaves area unchanged, and the query still reruns with it.
                switch (checkedId) {
                    case R.id.activity_wdcx_rb1:
                        area = "01";
                        break;
                    case R.id.activity_wdcx_rb2:
                        area = "02";
                        break;
                    case R.id.activity_wdcx_rb3:
                        area = "03";
                        break;
                    case R.id.activity_wdcx_rb4:
                        area = "04";
                        break;
                    default:
                        break;
                }
                doNetWdcxList();
            }
        });
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.blwd);
        doNetWdcxList();
    }

    /**
     * 查询网点
     */
    private void doNetWdcxList() {
        // Each query opens a new progress dialog into the inherited mprogressHUD.
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("5531", "https://www.housingfund.example/miapp/app00035101.A1106/gateway");
        // The area code is the only field the request adds.
        params.addBodyParameter("area", area);
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogdismiss();
                // Only connection and timeout failures get a message; other errors just close the
                // progress dialog.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(WdcxTabActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(WdcxTabActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                dialogdismiss();
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                dialogdismiss();
                Log.i("TAG", "result==" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // A reply without recode shows nothing and leaves the list as it was.
                    if (obj.has("recode")) {
                        if (obj.getString("recode").equals("000000")) {
                            // getString gives the result value as text, which is parsed again as a
                            // JSON array; each element becomes one WdcxBean, in reply order.
                            JsonArray array = new JsonParser().parse(obj.getString("result")).getAsJsonArray();
                            Gson gson = new Gson();
                            List<WdcxBean> list = new ArrayList<>();
                            for (JsonElement elem : array) {
                                list.add(gson.fromJson(elem, WdcxBean.class));
                            }
                            // A new adapter each time, so the list shows only the latest area's
                            // outlets.
                            listView.setAdapter(new WdcxListAdapter(WdcxTabActivity.this, list));
                        } else {
                            // optString gives an empty string when msg is absent.
                            showMsgDialog(WdcxTabActivity.this, obj.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(result);
            }
        });
    }
}
