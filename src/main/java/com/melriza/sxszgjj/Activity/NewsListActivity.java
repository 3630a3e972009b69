/*
 * Shows a paged list of news items fetched from a gateway for the classification given in the
 * launching intent, and opens a detail screen when a row is tapped. Every fetch goes through
 * doNetNewsList with a flag: 1 for the first page or a pull-to-refresh, and 2 for the next page. A
 * good reply is parsed into mList, appended to mAllList, and posted to the handler as a message
 * whose what is that flag. The handler then moves pagenum, turns load-more on or off, and either
 * binds a new adapter on mAllList or refreshes the one already bound.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Adapter.NewsListAdapter;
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
 * @ 类描述：新闻动态列表界面
 */
public class NewsListActivity extends BaseActivity {

    private XListView listView;
    private NewsListAdapter mAdapter;
    /**
     * Holds the rows of the latest reply only; the handler reads its size to decide whether more
     * pages may exist.
     */
    private List<NewsAndInformListBean> mList;
    /**
     * Page index sent with the next request; it starts at 0 and rises only after a full page has
     * arrived.
     */
    private int pagenum = 0;
    /**
     * Page size sent to the server; the handler tests against the literal 10, so the two must
     * agree.
     */
    private int pagerows = 10;
    /**
     * Business type passed to getGgParams for every list request; the detail screen is opened with
     * its own type instead.
     */
    private String buzType = "5501";
    /**
     * Replaced in initParams by the intent's classification extra, then sent unchanged with every
     * request.
     */
    private String classification = "";
    private Boolean loadMoreFlg = true;
    /**
     * Every row loaded since the last refresh, in arrival order; both the adapter and the tap
     * handler index into this list.
     */
    private List<NewsAndInformListBean> mAllList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_news_list;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("新闻动态");
        Intent intent = getIntent();
        classification = intent.getStringExtra("classification");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsListActivity.this, NewsDetailsActivity.class);
                // The tap position is one ahead of the list index, so the first news row is at
                // position 1 and position-1 picks its bean from mAllList.
                intent.putExtra("titleId",mAllList.get(position-1).getTitleId());
                intent.putExtra("title","新闻动态");
                intent.putExtra("buztype","5527");
                startActivity(intent);
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 0. The list is emptied in place, so the rows shown and
                // the taps on them read the same list also when the first page never comes; the
                // flag 1 branch of the handler then binds a new adapter to it.
                pagenum = 0;
                mAllList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                doNetNewsList(1);
            }

            @Override
            public void onLoadMore() {
                // Asks for pagenum, which the handler has already moved past the last full page.
                doNetNewsList(2);
            }
        });
        // The first page loads as soon as the screen is set up; this relies on findView having
        // run, since listView is set there.
        doNetNewsList(1);
    }

    @Override
    protected void findView() {
        listView = (XListView) findViewById(R.id.listview_common);
        // Load-more stays off until a full first page has arrived, and only the handler turns it
        // on.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
    }

    /**
     * 获取新闻列表
     */
    private void doNetNewsList(final int flag) {
        mprogressHUD = ProgressHUD.show(NewsListActivity.this, "请稍候...",
                6000L, null);
        RequestParams params = netapi.getGgParams(buzType,"https://www.housingfund.example/miapp/app00035101.A1101/gateway");
        params.addBodyParameter("pagenum", pagenum + "");
        params.addBodyParameter("pagerows", pagerows+ "");
        params.addBodyParameter("classification",classification);
        params.addBodyParameter("keyword", "");
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogdismiss();
                // Only connection failures and timeouts, found in the exception's text, get a
                // dialog; any other error closes the progress view without one.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(NewsListActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(NewsListActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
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
                Log.i("TAG", "result==" + result);
                // mList is replaced for every reply, so after the loop it holds this page alone.
                mList = new ArrayList<NewsAndInformListBean>();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("recode")) {
                        String recode = obj.getString("recode");
                        String msg = null;
                        if (obj.has("msg")) {
                            msg = obj.getString("msg");
                        }
                        // Only recode 000000 counts as success; any other code shows the server's
                        // msg, which stays null when the reply has none.
                        if (recode.equals("000000")) {
                            if (obj.has("result")) {
                                JsonParser parser = new JsonParser();
                                // result arrives as a string holding a JSON array, and Gson maps
                                // each element to one bean.
                                JsonArray Jarray = parser.parse(
                                        obj.getString("result")).getAsJsonArray();
                                Gson gson = new GsonBuilder().create();
                                for (JsonElement jsonElement : Jarray) {
                                    NewsAndInformListBean bean = gson.fromJson(
                                            jsonElement, NewsAndInformListBean.class);
                                    mList.add(bean);
                                }
                                // Rows are appended before the message is sent, so the handler
                                // finds them already in mAllList.
                                mAllList.addAll(mList);

                                Message msgs = new Message();
                                msgs.what = flag;
                                handler.sendMessage(msgs);
                            }
                        } else {
                            listView.stopRefresh();
                            showMsgDialog(NewsListActivity.this, msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(result);
            }
        });
    }

    // what: 1 = refresh, 2 = load more
    private Handler handler = new Handler() {
        // The handler is built with the activity, so this runs on that thread's looper, which is
        // where the list view is updated.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // A page of 10 means more may follow. Example: 10 rows at pagenum 0 leave
                    // pagenum 1 for the next pull, while 7 rows leave pagenum at 0 and turn
                    // load-more off.
                    if (mList.size() >= 10) {
                        pagenum++;
                        loadMoreFlg = true;
                        listView.setPullLoadEnable(loadMoreFlg);
                    } else {
                        loadMoreFlg = false;
                        listView.setPullLoadEnable(loadMoreFlg);
                    }
                    // Each first-page load or refresh binds a new adapter on the same mAllList.
                    mAdapter = new NewsListAdapter(NewsListActivity.this, mAllList);
                    listView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    listView.stopRefresh();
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
                    // mAdapter is already set here, because load-more stays off until a flag 1 run
                    // has bound one.
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }

        ;
    };

}
