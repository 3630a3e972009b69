/*
 * Shows a paged list of downloadable items fetched over HTTP, split into four categories picked
 * from a radio group, and opens a detail screen for a tapped row. doNetNewsList sends the current
 * pagenum, pagerows and classification. On success it parses the result array into mList, appends
 * it to mAllList and posts a message whose what is the caller's index. For index 1 the handler
 * binds a new adapter; for index 2 it only notifies the existing one. Refresh and tab changes
 * reset pagenum to 0 and empty mAllList before fetching, while load-more keeps both so the next
 * page is appended.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Adapter.CyxzListAdapter;
import com.melriza.sxszgjj.Bean.NewsAndInformListBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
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

/**
 * 常用下载
 */
public class CyxzActivity extends BaseActivity {
    private XListView listView;
    private CyxzListAdapter mAdapter;
    /**
     * Zero-based page number sent with each request; only the handler advances it, and only after
     * a full page arrives, so the next load-more asks for the following page.
     */
    private int pagenum = 0;
    /**
     * Rows per page asked of the server; the handler's full-page test uses a literal 10, which
     * matches this value.
     */
    private int pagerows = 10;
    private RadioGroup newsGroup;
    /**
     * Holds only the latest page's parsed rows; the handler reads its size to decide whether more
     * pages may exist.
     */
    private List<NewsAndInformListBean> mList;
    private String buzType = "5529";
    /**
     * Code of the tab now shown; doNetNewsList snapshots it so replies for another tab can be
     * dropped.
     */
    private String classification = "0301";
    private Boolean loadMoreFlg = true;
    /**
     * Every page loaded for the current tab, in order; the adapter and the click listener both
     * index into this list.
     */
    private List<NewsAndInformListBean> mAllList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_cyxz_list;
    }

    @Override
    protected void findView() {
        listView = (XListView) findViewById(R.id.listview_common);
        // Load-more starts off and is switched on by the handler once a full page has arrived.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        newsGroup = (RadioGroup) findViewById(R.id.activity_newslist_rgp);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("常用下载");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent toD = new Intent(CyxzActivity.this, CyxzDetailsActivity.class);
                // The tapped position runs one ahead of the data index: the first data row, at
                // position 1, reads mAllList.get(0).
                toD.putExtra("titleId", mAllList.get(position - 1).getTitleId());
                toD.putExtra("fileTitle", mAllList.get(position - 1).getTitle());
                toD.putExtra("title", "常用下载");
                toD.putExtra("buztype",buzType);
                startActivity(toD);
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 0. The list is emptied in place, so the rows shown and
                // the taps on them read the same list also when the first page never comes; the
                // index-1 message then binds a fresh adapter to it.
                pagenum = 0;
                mAllList.clear();//所有的数据源
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                doNetNewsList(1);
            }
            @Override
            public void onLoadMore() {
                // Index 2 makes the handler keep the current adapter and only notify it of the
                // appended rows.
                doNetNewsList(2);
            }
        });
        // Installs the tab listener and fetches the first tab with index 1, so the first load goes
        // through handler case 1 and creates the adapter.
        getNewsList(1);
    }

    /**
     * Built with no Looper argument, so it handles messages on the thread that created the
     * activity; the network callback posts here to touch the adapter and list view.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: a page of 10 rows moves pagenum from 0 to 1 and enables load-more;
                    // a page of 7 leaves pagenum alone and disables it.
                    if (mList.size() >= 10) {
                        pagenum++;
                        loadMoreFlg = true;
                        listView.setPullLoadEnable(loadMoreFlg);
                    } else {
                        loadMoreFlg = false;
                        listView.setPullLoadEnable(loadMoreFlg);
                    }
                    // A fresh adapter over mAllList is bound for the first load, a refresh and
                    // every tab switch.
                    mAdapter = new CyxzListAdapter(CyxzActivity.this, mAllList);
                    listView.setAdapter(mAdapter);

                    mAdapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
                case 2:
                    if (mList.size() >= 10) {
                        pagenum++;
                        loadMoreFlg = true;
                        listView.setPullLoadEnable(loadMoreFlg);
                    } else {
                        loadMoreFlg = false;
                        listView.setPullLoadEnable(loadMoreFlg);
                    }
                    mAdapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
            }
        }
    };

    /**
     * 查询列表接口
     */
    private void doNetNewsList(final int index) {
        // A HUD is shown per request and dismissed again in onError, onFinished and onSuccess.
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        String url = "https://www.sxzfzj.cn/miapp/app00035101.A1103/gateway";
        final RequestParams params = netapi.getGgParams(buzType, url);
        params.addBodyParameter("pagenum", "" + pagenum);
        params.addBodyParameter("pagerows", "" + pagerows);
        params.addBodyParameter("keyword", "");
        params.addBodyParameter("classification", classification);
        final String asked = classification;
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable e, boolean b) {
                dialogdismiss();
                // Only connection and timeout failures get a dialog; any other error just
                // dismisses the HUD.
                if (e.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(CyxzActivity.this, "请检查网络设置!");
                } else if (e.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(CyxzActivity.this, "请求服务器超时!");
                }
                super.onError(e, b);
            }

            @Override
            public void onFinished() {
                dialogdismiss();
                // Whatever the outcome, the pull that started this request ends here.
                listView.stopRefresh();
                listView.stopLoadMore();
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                dialogdismiss();
                // A late page of a tab the user has left is not added to the new tab's rows.
                if (!asked.equals(classification)) {
                    return;
                }
                Log.i("TAG","result=="+result);
                // Replaced before parsing so the handler sees only this reply's rows.
                mList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("recode")) {
                        String recode = object.getString("recode");
                        String msg = null;
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }
                        if (recode.equals("000000")) {
                            // On success without a result key no message is posted, so pagenum and
                            // load-more stay as they were; onFinished still ends the pull.
                            if (object.has("result")) {
                                JsonParser parser = new JsonParser();
                                JsonArray Jarray = parser.parse(object.getString("result")).getAsJsonArray();
                                Gson gson = new GsonBuilder().create();
                                for (JsonElement bean : Jarray) {
                                    NewsAndInformListBean infBean = gson.fromJson(bean, NewsAndInformListBean.class);
                                    mList.add(infBean);
                                }
                                mAllList.addAll(mList);
                                Message message = new Message();
                                message.what = index;
                                handler.sendMessage(message);
                            }
                        } else {
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            // Shows the server's msg, which is null when the reply has no msg key.
                            showMsgDialog(CyxzActivity.this, msg);
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable replies are only logged; the list keeps its rows and onFinished
                    // ends the pull.
                    e.printStackTrace();
                }
                super.onSuccess(result);
            }
        });
    }


    /**
     * Every tab switch reuses this index, which initParams passes as 1, so each switch rebinds a
     * new adapter through handler case 1.
     */
    private void getNewsList(final int index) {
//        组按钮监听
        newsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.activity_newslist_rb1:
                        pagenum = 0;
                        // With an adapter bound, the list is emptied in place so that adapter sees
                        // the change; before any adapter exists, a new empty list simply replaces
                        // it.
                        if (mAdapter != null) {
                            mAllList.clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAllList = new ArrayList<>();
                        }
                        classification = "0301";
                        doNetNewsList(index);
                        break;
                    case R.id.activity_newslist_rb2:
                        pagenum = 0;
                        if (mAdapter != null) {
                            mAllList.clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAllList = new ArrayList<>();
                        }
                        classification = "0302";
                        doNetNewsList(index);
                        break;
                    case R.id.activity_newslist_rb3:
                        pagenum = 0;
                        if (mAdapter != null) {
                            mAllList.clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAllList = new ArrayList<>();
                        }
                        classification = "0303";
                        doNetNewsList(index);
                        break;
                    case R.id.activity_newslist_rb4:
                        pagenum = 0;
                        if (mAdapter != null) {
                            mAllList.clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAllList = new ArrayList<>();
                        }
                        classification = "0304";
                        doNetNewsList(index);
                        break;
                    default:
                        break;
                }

            }
        });

        // The first fetch sets the first tab's code directly rather than waiting for a check
        // change.
        classification = "0301";
        doNetNewsList(index);
    }
}
