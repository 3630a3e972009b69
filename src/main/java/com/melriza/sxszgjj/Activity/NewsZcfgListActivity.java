/*
 * Shows paged policy entries under radio tabs, where each tab selects one classification sent to
 * the gateway, and opens a detail screen when a row is tapped. initParams wires the tap and pull
 * listeners, then calls getNewsList, which registers the tab listener and loads the first tab's
 * first page. Every load goes through doNetNewsList with a flag, 1 for a first page and 2 for the
 * next. A good reply is parsed into mList, appended to mAllList and posted to the handler, which
 * moves pagenum, sets load-more, and binds or refreshes the adapter. The tab listener, the network
 * callback and the handler all share classification, pagenum, mList and mAllList.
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
import com.melriza.sxszgjj.Adapter.NewsZcfgListAdapter;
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
 * @ 类描述：政策法规列表页
 */
public class NewsZcfgListActivity extends BaseActivity {

    private RadioGroup newsGroup;//切换组
    private XListView listView;
    private NewsZcfgListAdapter mAdapter;
    /**
     * Holds the rows of the latest reply only; the handler reads its size to decide whether
     * another page may exist.
     */
    private List<NewsAndInformListBean> mList;
    /**
     * Page index sent with the next request; it is reset to 0 on refresh and on every tab change,
     * and rises only after a full page.
     */
    private int pagenum = 0;
    /**
     * Page size sent to the server; the handler tests against the literal 10, so the two must
     * agree.
     */
    private int pagerows = 10;
    /**
     * Used as the business type for list requests and also passed to the detail screen as buztype.
     */
    private String buzType = "5522";
    /**
     * Set to the current tab's code before each tab's first load, and stays empty until
     * getNewsList runs.
     */
    private String classification = "";
    private Boolean loadMoreFlg = true;
    /**
     * Every row of the current tab loaded since its last reset, in arrival order; the adapter and
     * the tap handler both index into it.
     */
    private List<NewsAndInformListBean> mAllList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_news_zcfg;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("政策查询");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsZcfgListActivity.this, NewsDetailsActivity.class);
                // The tap position is one ahead of the list index, so the first row is at position
                // 1 and position-1 picks its bean from mAllList.
                intent.putExtra("titleId",mAllList.get(position-1).getTitleId());
                intent.putExtra("title","政策查询");
                intent.putExtra("buztype","5522");
                startActivity(intent);
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pagenum = 0;
                // A refresh restarts at page 0. The list is emptied in place, so the rows shown and
                // the taps on them read the same list also when the first page never comes; the
                // flag 1 branch of the handler then binds a new adapter to it.
                mAllList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // keep the currently selected classification
                doNetNewsList(1);
            }

            @Override
            public void onLoadMore() {
                // Asks for pagenum of the current tab, which the handler has already moved past
                // the last full page.
                doNetNewsList(2);
            }
        });
        // getNewsList uses newsGroup, so findView must have run first; passing flag 1 makes every
        // tab switch bind a fresh adapter.
        getNewsList(1);
    }

    @Override
    protected void findView() {
        listView = (XListView) findViewById(R.id.listview_common);
        // Load-more stays off until a full first page has arrived, and only the handler turns it
        // on.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        newsGroup = (RadioGroup) findViewById(R.id.activity_newslist_rgp);
    }

    private void doNetNewsList(final int flag) {
        mprogressHUD = ProgressHUD.show(NewsZcfgListActivity.this, "请稍候...",
                6000L, null);
        RequestParams params = netapi.getGgParams(buzType,"https://www.housingfund.example/miapp/app00035101.A1101/gateway");
        params.addBodyParameter("pagenum", pagenum + "");
        params.addBodyParameter("pagerows", pagerows+ "");
        params.addBodyParameter("classification",classification);
        // Keeps the tab this request was made for. Example: a request for 0201 whose reply lands
        // after a switch to 0202 finds asked 0201 not equal to classification, so the reply is
        // dropped.
        final String asked = classification;
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogdismiss();
                // Only connection failures and timeouts, found in the exception's text, get a
                // dialog; any other error closes the progress view without one.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(NewsZcfgListActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(NewsZcfgListActivity.this, "请求服务器超时!");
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
                    // A late page of a tab the user has left is not added to the new tab's rows.
                    if (!asked.equals(classification)) {
                        return;
                    }
                    Log.i("TAG", "result==" + result);
                    // mList is replaced for every reply, so after the loop it holds this page
                    // alone.
                    mList = new ArrayList<NewsAndInformListBean>();
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("recode")) {
                            String recode = obj.getString("recode");
                            String msg = null;
                            if (obj.has("msg")) {
                                msg = obj.getString("msg");
                            }
                            // 000000 is treated as success; 280001 only ends the pull with no
                            // dialog; any other code shows msg, which stays null when the reply
                            // has none.
                            if (recode.equals("000000")) {
                                if (obj.has("result")) {
                                    JsonParser parser = new JsonParser();
                                    // result arrives as a string holding a JSON array, and Gson
                                    // maps each element to one bean.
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
                            }else if (recode.equals("280001")){
                                listView.stopRefresh();
                            }else {
                                listView.stopRefresh();
                                showMsgDialog(NewsZcfgListActivity.this, msg);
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
                    // Example: 10 rows at pagenum 0 leave pagenum 1 and load-more on, while 4 rows
                    // leave pagenum at 0 and turn load-more off.
                    if (mList.size() >= 10) {
                        pagenum++;
                        loadMoreFlg = true;
                        listView.setPullLoadEnable(loadMoreFlg);
                    } else {
                        loadMoreFlg = false;
                        listView.setPullLoadEnable(loadMoreFlg);
                    }
                    // Each first-page load, refresh or tab switch binds a new adapter on the
                    // current mAllList.
                    mAdapter = new NewsZcfgListAdapter(NewsZcfgListActivity.this, mAllList);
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

    /**
     * Registers the tab listener, then loads tab 0201. Each tab case resets pagenum, empties the
     * rows and sets its classification before fetching with the flag given here.
     */
    private void getNewsList(final int flag){
        newsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.activity_newslist_rb1:
                        pagenum = 0;
                        // With an adapter bound, its list is emptied in place and redrawn at once;
                        // without one, nothing shows mAllList yet, so a new list can replace it.
                        if(mAdapter != null){
                            mAllList.clear();
                            mAdapter.notifyDataSetChanged();
                        }else {
                            mAllList = new ArrayList<>();
                        }
                        // classification must be set before the fetch, because doNetNewsList reads
                        // it both for the request and for the late-reply check.
                        classification="0201";
                        doNetNewsList(flag);
                        break;
                    case R.id.activity_newslist_rb2:
                        pagenum = 0;
                        if(mAdapter != null){
                            mAllList.clear();
                            mAdapter.notifyDataSetChanged();
                        }else {
                            mAllList = new ArrayList<>();
                        }
                        classification="0202";
                        doNetNewsList(flag);
                        break;
                    case R.id.activity_newslist_rb3:
                        pagenum = 0;
                        if(mAdapter != null){
                            mAllList.clear();
                            mAdapter.notifyDataSetChanged();
                        }else {
                            mAllList = new ArrayList<>();
                        }
                        classification="0203";
                        doNetNewsList(flag);
                        break;
                    case R.id.activity_newslist_rb4:
                        pagenum = 0;
                        if(mAdapter != null){
                            mAllList.clear();
                            mAdapter.notifyDataSetChanged();
                        }else {
                            mAllList = new ArrayList<>();
                        }
                        classification="0204";
                        doNetNewsList(flag);
                        break;
                    // Any other checked id leaves the current rows, page and classification as
                    // they are.
                    default:
                        break;
                }
            }
        });
        // The first load asks for 0201 directly and does not wait for a radio change.
        classification="0201";
        doNetNewsList(flag);
    }
}
