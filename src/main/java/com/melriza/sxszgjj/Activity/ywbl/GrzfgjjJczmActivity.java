/*
 * Fetches the signed-in customer's account details from a gateway and shows a chosen subset as
 * title/info rows. initParams builds the request JSON from BaseApp's custid and dwzh, then calls
 * getGjjInfo, which sends it with xUtils. When recode is "000000", getGjjInfo deserializes the
 * result rows and the grzhzt code table into fields. It then posts message 1 to handler, which
 * filters and reformats those rows into mList, binds them to lv1 and reveals layout_bg. Other
 * recodes and recognised network errors end in a dialog instead.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.GrzhztBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

//个人住房公积金缴存证明
public class GrzfgjjJczmActivity extends BaseActivity {
    private static String TAG = GrzfgjjJczmActivity.class.getSimpleName();
    private ListView lv1;
    private LinearLayout layout_bg;
    /**
     * list holds every row deserialized from the server's result array. mList is the filtered,
     * display-ready copy that handler builds from it for the adapter.
     */
    private List<CommonBean> list,mList;
    /**
     * Lookup table from the response's grzhzt array, pairing each status code (apprflagID) with
     * its display text (apprflagMSG).
     */
    private List<GrzhztBean> grzhztlist;
    private TitleInfoAdapter mAdapter;
    private ProgressHUD mProgressHUD;
    /**
     * Request payload, built once in initParams and serialized into the ybmapMessage parameter by
     * getGjjInfo.
     */
    private JSONObject ybmsg;

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("个人住房公积金缴存证明");
        ybmsg = new JSONObject();
        try {
            ybmsg.put("custid", BaseApp.getInstance().getCustid());
            ybmsg.put("acctype", "2");
            ybmsg.put("dwzh", BaseApp.getInstance().getDwzh());
        }catch (JSONException e){
            // A JSONException is only printed, so the request below still goes out with whatever
            // keys were put before the failure.
            e.printStackTrace();
        }
        // Runs after ybmsg is filled, because getGjjInfo serializes it into the request.
        getGjjInfo();

    }

    @Override
    protected void findView() {
        lv1 = (ListView) findViewById(R.id.lv_1);
        layout_bg = (LinearLayout) findViewById(R.id.layout_bg);
    }

    /**
     * Built with the no-argument constructor, so messages are delivered on the Looper of the
     * thread that constructs the activity. onSuccess reaches this code only through message 1.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Message 1 is sent only after list and grzhztlist have both been assigned. Rows
                // keep the order the server sent them, not the order of these checks. Names not
                // tested below are dropped, and a name that appears twice is added twice.
                case 1:
                    mList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Plain rows are copied field by field into new CommonBean objects rather
                        // than added as the same instances.
                        if(list.get(i).getName().equals("xingming")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            bean.setInfo(list.get(i).getInfo());
                            mList.add(bean);
                        }

                        if(list.get(i).getName().equals("zjhm")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            bean.setInfo(list.get(i).getInfo());
                            mList.add(bean);
                        }
                        if(list.get(i).getName().equals("dwmc")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            bean.setInfo(list.get(i).getInfo());
                            mList.add(bean);
                        }

                        if(list.get(i).getName().equals("dwxz")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            bean.setInfo(list.get(i).getInfo());
                            mList.add(bean);
                        }

                        if(list.get(i).getName().equals("mateaccnum")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            bean.setInfo(list.get(i).getInfo());
                            mList.add(bean);
                        }

                        if(list.get(i).getName().equals("paybegym")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            bean.setInfo(list.get(i).getInfo());
                            mList.add(bean);
                        }
                        if(list.get(i).getName().equals("lpaym")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            bean.setInfo(list.get(i).getInfo());
                            mList.add(bean);
                        }
                        // For grzhzt, the code in info is swapped for the matching apprflagMSG.
                        // For example, info "1" and a table entry with apprflagID "1" yield that
                        // entry's message. With several matches the last one wins; with none, no
                        // info is set on the bean.
                        if(list.get(i).getName().equals("grzhzt")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            for (int j = 0; j < grzhztlist.size(); j++) {
                                if(list.get(i).getInfo().equals(grzhztlist.get(j).getApprflagID())){
                                    // The source row in list is overwritten as well, so afterwards
                                    // it holds the message instead of the code.
                                    list.get(i).setInfo(grzhztlist.get(j).getApprflagMSG());
                                    bean.setInfo(list.get(i).getInfo());
                                }
                            }
                            mList.add(bean);
                        }
                        if(list.get(i).getName().equals("bal")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            bean.setInfo(list.get(i).getInfo());
                            mList.add(bean);
                        }

                        // tqcs and dkcs are shown only as 有 or 无. The info text is parsed as a
                        // double, so "3" gives 有 while "0" or "-2" gives 无. Text that is not a
                        // number makes Double.valueOf throw NumberFormatException.
                        if(list.get(i).getName().equals("tqcs")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            if(Double.valueOf(list.get(i).getInfo())>0){
                                bean.setInfo("有");
                            }else {
                                bean.setInfo("无");
                            }
                            mList.add(bean);
                        }

                        if(list.get(i).getName().equals("dkcs")){
                            CommonBean bean=new CommonBean();
                            bean.setTitle(list.get(i).getTitle());
                            bean.setName(list.get(i).getName());
                            if(Double.valueOf(list.get(i).getInfo())>0){
                                bean.setInfo("有");
                            }else {
                                bean.setInfo("无");
                            }
                            mList.add(bean);
                        }
                    }

                    // A new adapter is created on each message, replacing any earlier one on lv1.
                    mAdapter = new TitleInfoAdapter(GrzfgjjJczmActivity.this, mList);
                    lv1.setAdapter(mAdapter);
                    // Runs after setAdapter, so it works on the rows just bound.
                    Utils.setListViewHeightBasedOnChildren(lv1);
                    // Made visible only here, on the successful path.
                    layout_bg.setVisibility(View.VISIBLE);

                    break;
            }
        }
    };

    /**
     * Sends ybmsg to the gateway and routes the reply. Parsing happens in onSuccess, and building
     * the display rows is left to handler.
     */
    public void getGjjInfo() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        // The request comes from netapi.getGgParams with a transaction code and gateway address.
        // ybmsg is added as the ybmapMessage body parameter on a GET.
        RequestParams params = netapi.getGgParams("5837","https://gjj.example/miapp/app00035101.A2026/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG","params==="+params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are classified by searching the exception's text. Only connection
                // failures, timeouts and texts containing "404" produce a dialog; any other error
                // goes only to super.onError.
                if (ex.toString().indexOf("ConnectException") > -1){
                    mProgressHUD.dismiss();
                    showMsgDialog(GrzfgjjJczmActivity.this, "请检查网络设置!");
                }
                else if (ex.toString().indexOf("SocketTimeoutException") > -1){
                    mProgressHUD.dismiss();
                    showMsgDialog(GrzfgjjJczmActivity.this, "请求服务器超时!");
                }
                else if (ex.toString().contains("404")){
                    mProgressHUD.dismiss();
                    showMsgDialog(GrzfgjjJczmActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // xUtils calls onFinished after either onSuccess or onError. The HUD is therefore
                // closed even for errors the checks above do not match.
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                // The reply must be a JSON object with string members recode and msg, and recode
                // decides the branch.
                JsonObject returnData = new JsonParser().parse(result).getAsJsonObject();
                String recode = returnData.get("recode").getAsString();
                String chn_msg = returnData.get("msg").getAsString();
                if (recode.equals("000000")) {
                    mProgressHUD.dismiss();
                    Gson gson = new Gson();
                    // Gson maps the result array to CommonBean rows and the grzhzt array to the
                    // status lookup table used by handler.
                    list = gson.fromJson(returnData.get("result"), new TypeToken<ArrayList<CommonBean>>() {
                    }.getType());
                    grzhztlist =gson.fromJson(returnData.get("grzhzt"), new TypeToken<ArrayList<GrzhztBean>>() {
                    }.getType());
                    Log.i("TAG","asd=="+list.size());
                    Log.i("TAG","grzhztlist=="+grzhztlist.size());
                    // Building the display rows is queued onto handler rather than done inside
                    // this callback.
                    handler.sendEmptyMessage(1);
                } else if (recode.equals("299998")) {
                    mProgressHUD.dismiss();
                    showTimeoutDialog(GrzfgjjJczmActivity.this, chn_msg);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(GrzfgjjJczmActivity.this, chn_msg);
                }
                super.onSuccess(result);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_grzfgjjjczm;
    }
}
