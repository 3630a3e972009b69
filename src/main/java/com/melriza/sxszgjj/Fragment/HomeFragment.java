/*
 * Drives the home screen: a set of shortcut labels that open feature screens, and a short list of
 * the latest news fetched from the server. findView binds the views and attaches one shared click
 * listener to all of them. initParams then creates the NetApi, posts the news request and
 * registers the list's item click. The request callback parses the JSON reply, keeps at most five
 * entries in mAllList and binds them to lv_xwdt, so the item click reads the same list the adapter
 * shows. Four shortcuts check the login state at tap time and send a logged-out user to
 * LoginActivity instead.
 */
package com.melriza.sxszgjj.Fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Activity.LoginActivity;
import com.melriza.sxszgjj.Activity.NewsDetailsActivity;
import com.melriza.sxszgjj.Activity.NewsTitleActivity;
import com.melriza.sxszgjj.Activity.NewsZcfgListActivity;
import com.melriza.sxszgjj.Activity.YwznActivity;
import com.melriza.sxszgjj.Activity.dk.DkedssActivity;
import com.melriza.sxszgjj.Activity.dk.DkzhActivity;
import com.melriza.sxszgjj.Activity.gjj.GjjInfoActivity;
import com.melriza.sxszgjj.Activity.wdcx.WdcxTabActivity;
import com.melriza.sxszgjj.Activity.ywbl.HkywActivity;
import com.melriza.sxszgjj.Activity.ywbl.TqywActivity;
import com.melriza.sxszgjj.Adapter.NewsListAdapter;
import com.melriza.sxszgjj.Bean.FunctionBean;
import com.melriza.sxszgjj.Bean.NewsAndInformListBean;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Base.BaseFragment;
import com.melriza.sxszgjj.Common.Net.NetApi;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeFragment extends BaseFragment {
    List<FunctionBean> funcList;
    private ImageView iv_ckgd;
    private TextView home_gjjzh;
    private TextView home_dkzh;
    private TextView home_tqyw;
    private TextView home_hkyw;
    private TextView home_bszh;
    private TextView home_dkss;
    private TextView home_wdcx;
    private TextView home_zccx;
    private ScrollView sv;
    private ListView lv_xwdt;
    /**
     * Recreated on each successful reply rather than updated in place.
     */
    private NewsListAdapter mAdapter;
    //初始信息Bean
    private List<NewsAndInformListBean> mList;
    //信息条数
    private List<NewsAndInformListBean> mAllList;
    /**
     * Created in initParams just before doNetNewsList, which uses it to build the request
     * parameters.
     */
    public NetApi netapi;

    private String TAG = "HomeFragment";

    /**
     * Relies on findView having already bound lv_xwdt, since the item click listener is set on it
     * here.
     */
    @Override
    protected void initParams() {
        //实例化公共方法
        netapi = new NetApi();
        //发送网络请求
        doNetNewsList();

        //首页列表点击
        lv_xwdt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                // The position indexes mAllList, the same list passed to the adapter, so it stays
                // within the at most five rows shown.
                intent.putExtra("titleId",mAllList.get(position).getTitleId());
                intent.putExtra("title", "新闻动态");
                // The title and buztype extras are the same for every row; only titleId varies
                // with the tapped item.
                intent.putExtra("buztype", "5527");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void findView(View view) {
        home_gjjzh = (TextView)view.findViewById(R.id.home_gjjzh);
        home_dkzh = (TextView)view.findViewById(R.id.home_dkzh);
        home_tqyw = (TextView)view.findViewById(R.id.home_tqyw);
        home_hkyw = (TextView)view.findViewById(R.id.home_hkyw);
        home_bszh = (TextView)view.findViewById(R.id.home_bszh);
        home_dkss = (TextView)view.findViewById(R.id.home_dkss);
        home_wdcx = (TextView)view.findViewById(R.id.home_wdcx);
        home_zccx = (TextView)view.findViewById(R.id.home_zccx);
        iv_ckgd = (ImageView) view.findViewById(R.id.iv_ckgd);
        lv_xwdt = (ListView) view.findViewById(R.id.lv_xwdt);
        sv = (ScrollView) view.findViewById(R.id.sv);

        //设置监听
        home_gjjzh.setOnClickListener(clickListener);
        home_dkzh.setOnClickListener(clickListener);
        home_tqyw.setOnClickListener(clickListener);
        home_hkyw.setOnClickListener(clickListener);
        home_bszh.setOnClickListener(clickListener);
        home_dkss.setOnClickListener(clickListener);
        home_wdcx.setOnClickListener(clickListener);
        home_zccx.setOnClickListener(clickListener);
        iv_ckgd.setOnClickListener(clickListener);

    }





    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each id maps to one destination; the first four cases test BaseApp.isLoggedOut on
            // every tap, so logging in or out takes effect without rebuilding the fragment.
            switch (v.getId()) {
                case R.id.home_gjjzh:
                    if(!BaseApp.getInstance().isLoggedOut()){
                        Intent intent = new Intent(getActivity(), GjjInfoActivity.class); //公积金账户
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), LoginActivity.class); //登录
                        startActivity(intent);
                    }
                    break;
                case R.id.home_dkzh:
                    if(!BaseApp.getInstance().isLoggedOut()){
                        Intent intent = new Intent(getActivity(), DkzhActivity.class); //贷款账户
                        intent.putExtra("flag","1");
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), LoginActivity.class); //登录
                        startActivity(intent);
                    }
                    break;
                case R.id.home_tqyw:
                    if(!BaseApp.getInstance().isLoggedOut()){
                        Intent intent = new Intent(getActivity(), TqywActivity.class); //提取业务
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), LoginActivity.class); //登录
                        startActivity(intent);
                    }
                    break;
                case R.id.home_hkyw:
                    if(!BaseApp.getInstance().isLoggedOut()){
                        Intent intent = new Intent(getActivity(), HkywActivity.class); //还款业务
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), LoginActivity.class); //登录
                        startActivity(intent);
                    }
                    break;
                case R.id.home_bszh:
                    // This declaration is scoped to the whole switch block, which is why the
                    // home_dkss and home_wdcx cases assign intent without declaring it; the
                    // earlier cases declare their own intent inside if blocks.
                    Intent intent = new Intent(getActivity(), YwznActivity.class);//办事指南
                    intent.putExtra("strucid", "4");
                    intent.putExtra("title", "办事指南");
                    startActivity(intent);
                    break;
                case R.id.home_dkss:
                    intent = new Intent(getActivity(), DkedssActivity.class); //贷款额度试算
                    startActivity(intent);
                    break;
                case R.id.home_wdcx:
                    intent = new Intent(getActivity(), WdcxTabActivity.class); //网点查询
                    startActivity(intent);
                    break;
                case R.id.home_zccx:
                    startActivity(new Intent(getActivity(), NewsZcfgListActivity.class));//政策法规查询
                    break;
                case R.id.iv_ckgd:
                    startActivity(new Intent(getActivity(), NewsTitleActivity.class));//查看更多
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 获取首页列表
     */
    private void doNetNewsList() {
        // Builds the common request parameters for service code 5501 through NetApi, then adds the
        // paging and filter fields below.
        RequestParams params = netapi.getGgParams("5501", "https://gjj.example/miapp/app00035101.A1101/gateway");
        //分页
        params.addBodyParameter("pagenum", "0");
        // Page 0 with up to ten rows is requested, although onSuccess keeps at most five of them.
        params.addBodyParameter("pagerows", "10");
        //分类为新闻动态
        params.addBodyParameter("classification", "0101");
        params.addBodyParameter("keyword", "");

        Log.i("TAG","params==="+params);
        x.http().post(params, new NetCommonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "result==" + result);
                // Both lists are rebuilt on every reply, so a repeated request replaces the shown
                // news instead of appending to it.
                mList = new ArrayList<NewsAndInformListBean>();
                mAllList = new ArrayList<NewsAndInformListBean>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String recode = null;
                    String msg = null;
                    //是否返回
                    if (jsonObject.has("recode")) {
                        // A reply without recode is ignored entirely: no list update and no
                        // dialog.
                        recode = jsonObject.getString("recode");
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.getString("msg");
                        }
                        // Only recode "000000" is treated as success; any other value shows msg,
                        // which stays null when the reply has no msg key.
                        if (recode.equals("000000")) {
                            if (jsonObject.has("result")) {
                                // The result field is read back as a string and reparsed with Gson
                                // as a JSON array, each element mapped to one
                                // NewsAndInformListBean.
                                JsonParser parser = new JsonParser();
                                JsonArray array = parser.parse(
                                        jsonObject.getString("result")).getAsJsonArray();

                                Gson gson = new GsonBuilder().create();
                                for (JsonElement elem : array) {
                                    NewsAndInformListBean item = gson.fromJson(elem, NewsAndInformListBean.class);
                                    mList.add(item);

                                }
                                //最多显示5条数据
                                if(mList.size() <= 5){
                                    // Five or fewer parsed items are copied as they are.
                                    mAllList.addAll(mList);
                                }else{
                                    // Example: seven parsed items put indices 0 to 4 into mAllList
                                    // and drop the last two.
                                    for (int i = 0; i < 5 ; i++){
                                        mAllList.add(mList.get(i));
                                    }
                                }

                                //设置ScrollView滑动到顶部
                                sv.smoothScrollTo(0, 0);
                                // A new adapter is set each time around the freshly built
                                // mAllList, followed by the notify call.
                                mAdapter = new NewsListAdapter(getActivity(),mAllList);
                                lv_xwdt.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                                // Runs after setAdapter so it works on the rows just bound.
                                Utils.setListViewHeightBasedOnChildren(lv_xwdt);
                            }
                        } else {
                            //提示服务器的错误
                            showMsgDialog(getActivity(), msg);

                        }
                    }

                } catch (JSONException e) {
                    // A malformed reply only logs a stack trace; no dialog is shown and the list
                    // keeps its previous adapter.
                    e.printStackTrace();
                }
                // The base callback is still invoked after parsing, whether or not the reply was
                // usable.
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Matches on the exception's string form, so only connection and timeout failures
                // get a dialog here; other errors go straight to the base handler.
                if(ex.toString().indexOf("ConnectException") > -1){
                    //请求数据失败
                    showMsgDialog(getActivity(),"请检查网络设置!");
                }else if(ex.toString().indexOf("SocketTimeoutException") > -1){
                    //请求服务器连接超时
                    showMsgDialog(getActivity(),"请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Supplies fragment_home, which holds every view id that findView looks up.
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }
}
