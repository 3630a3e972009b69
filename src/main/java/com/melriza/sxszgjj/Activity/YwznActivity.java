/*
 * Lists guide or FAQ items for the strucid given in the intent and opens a tapped item in
 * NewsDetailsActivity. doNetYwznList requests the list once at start-up. It decodes the result
 * array element by element with Gson into mAllList and sets a new adapter on it. The click
 * listener looks up the same list by row position, so rows and list entries must stay in step.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Adapter.NewsListAdapter;
import com.melriza.sxszgjj.Bean.NewsAndInformListBean;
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
 * @ 类描述：办事指南 (strucid 4) / 常见问题 (strucid 3) 列表。A row opens its text in
 * NewsDetailsActivity with the business type 5530.
 */
public class YwznActivity extends BaseActivity {

    private ListView listView;
    private String strucid;
    /**
     * Kept as a field because it titles both this screen and each detail screen it opens.
     */
    private String title;
    /**
     * Starts empty and is replaced, not cleared, on success; no adapter is set before then, so
     * there are no rows to tap.
     */
    private List<NewsAndInformListBean> mAllList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.listview_common;
    }

    @Override
    protected void findView() {
        listView = (ListView) findViewById(R.id.listview_common);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mAllList directly, which holds because the adapter is built on
                // that same list.
                Intent intent = new Intent(YwznActivity.this, NewsDetailsActivity.class);
                intent.putExtra("titleId", mAllList.get(position).getTitleId());
                // The list's title, not the item's, becomes the detail screen's page title.
                intent.putExtra("title", title);
                intent.putExtra("buztype", "5530");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        // strucid from the caller decides which list the request loads.
        strucid = getIntent().getStringExtra("strucid");
        title = getIntent().getStringExtra("title");
        setTitle(title);
        doNetYwznList();
    }

    /**
     * 获取指南列表
     */
    private void doNetYwznList() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        // Business type 5530 here is the same buztype that is passed to the detail screen.
        RequestParams params = netapi.getGgParams("5530", "https://www.housingfund.example/miapp/app00035101.A1105/gateway");
        params.addBodyParameter("strucid", strucid);
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogdismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(YwznActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(YwznActivity.this, "请求服务器超时!");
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
                    if (obj.has("recode")) {
                        if (obj.getString("recode").equals("000000")) {
                            // result is read as a string and parsed again with Gson; a two-element
                            // array, for example, gives two beans added in order, one per row.
                            JsonArray array = new JsonParser().parse(obj.getString("result")).getAsJsonArray();
                            Gson gson = new Gson();
                            // A fresh list on each load, so results are never appended to old
                            // rows.
                            mAllList = new ArrayList<>();
                            for (JsonElement elem : array) {
                                mAllList.add(gson.fromJson(elem, NewsAndInformListBean.class));
                            }
                            // A new adapter for each load, built on the list that the click
                            // listener reads.
                            listView.setAdapter(new NewsListAdapter(YwznActivity.this, mAllList));
                        } else {
                            showMsgDialog(YwznActivity.this, obj.optString("msg"));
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
