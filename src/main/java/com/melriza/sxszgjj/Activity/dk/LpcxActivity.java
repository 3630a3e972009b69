/*
 * Fetches the partner developments once on start and shows them in a list. The request carries no
 * body fields. Each element of the reply becomes a ListCommonBean that holds that development's
 * CommonBean fields, and the beans are appended to mList. The adapter and the item click both read
 * mList, so a tap at a position sends that same development's fields to LpContentActivity.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.LpcxAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.ListCommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 合作楼盘: lists the partner developments; a tapped one opens LpContentActivity with its fields.
 */
public class LpcxActivity extends BaseActivity {

    private ListView listView;
    /**
     * Created empty so the click handler never meets null. It is appended to but never cleared, so
     * a second load would add rows after the first ones.
     */
    private List<ListCommonBean> mList = new ArrayList<>();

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
                Intent intent = new Intent(LpcxActivity.this, LpContentActivity.class);
                // The cast needs the stored list to be Serializable. Gson builds an ArrayList for
                // a List type, and ArrayList is Serializable.
                intent.putExtra("mList", (Serializable) mList.get(position).getList());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("合作楼盘");
        doNetLpList();
    }

    /**
     * 查询合作楼盘
     */
    private void doNetLpList() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("5532", "https://www.housingfund.example/miapp/app00035101.A1107/gateway");
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogdismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(LpcxActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(LpcxActivity.this, "请求服务器超时!");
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
                    // A reply without recode is ignored, with no dialog. Any code other than
                    // 000000 shows msg.
                    if (obj.has("recode")) {
                        if (obj.getString("recode").equals("000000")) {
                            // Each element of result is one development: an array of CommonBean fields.
                            Gson gson = new Gson();
                            // result is taken as text and parsed again by Gson, which must find an
                            // array. Each of its elements must itself be an array of field
                            // objects.
                            for (JsonElement elem : new JsonParser().parse(obj.getString("result")).getAsJsonArray()) {
                                ListCommonBean bean = new ListCommonBean();
                                bean.setList(gson.<List<CommonBean>>fromJson(elem, new TypeToken<List<CommonBean>>() {}.getType()));
                                mList.add(bean);
                            }
                            // The adapter is set once, after every development has been added to
                            // mList.
                            listView.setAdapter(new LpcxAdapter(LpcxActivity.this, mList));
                        } else {
                            showMsgDialog(LpcxActivity.this, obj.optString("msg"));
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
