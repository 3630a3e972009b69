/*
 * Shows the progress of a single loan contract, chosen by the "jkhth" extra. initParams builds a
 * request body holding the AES-encrypted certificate number and calls getLoanJd, whose success
 * callback stores the parsed DkjdBean in dkjdBean and posts message 1. The handler picks out the
 * response group whose "jkhtbh" pair equals jkhth and swaps its "dkhkfs" and "htzt" codes for
 * messages from the bean's hkfs and dkhtzt lookup lists. It then fills lv_dkjdfx with those pairs
 * and lv_dkjd with the whole bean plus the raw status code, and shows the scroll view.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.melriza.sxszgjj.Adapter.DkjdAdapter;
import com.melriza.sxszgjj.Adapter.TitleInfoDkjdAdapter;
import com.melriza.sxszgjj.Bean.DkjdBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/***
 * 贷款进度查询
 */
public class DkjdActivity extends BaseActivity {

    private static String TAG = "DkjdActivity";
    private ListView lv_dkjd;
    private ListView lv_dkjdfx;
    private String jkhth;
    private ProgressHUD mProgressHUD;
    private DkjdAdapter mAdapter;
    private TitleInfoDkjdAdapter xAdapter;
    private JSONObject ybmsg;
    /**
     * Name/info pairs of the matched contract group(s); they are shown in lv_dkjdfx after their
     * codes are translated.
     */
    private List<DkjdBean.ResultBean> mList;
    private DkjdBean dkjdBean;
    /**
     * Holds one element, the full response bean, which DkjdAdapter receives as its list.
     */
    private List<DkjdBean> dkhtztBeanList;
    private ScrollView sv;
    /**
     * Raw contract status code that is handed to DkjdAdapter.
     */
    private String htzt;

    @Override
    protected int getLayout() {
        return R.layout.activity_dkjd;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        this.setTitle(R.string.dkjd);
        jkhth = getIntent().getStringExtra("jkhth");
        try {
            ybmsg = new JSONObject();
            // The certificate number is encrypted with BaseApp's aes before it is placed in the
            // body.
            ybmsg.put("zjhm", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCertinum()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getLoanJd();
    }

    @Override
    protected void findView() {
        lv_dkjd = (ListView) findViewById(R.id.lv_dkjd);
        lv_dkjdfx = (ListView) findViewById(R.id.lv_dkjdfx);
        sv = (ScrollView) findViewById(R.id.sv);

    }

    public void getLoanJd() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5445","https://www.fund.example/miapp/app00035101.A2005/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);

        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // A null result, for example from an unparseable body, falls into the "数据有误"
                // branch below.
                dkjdBean = GsonUtils.stringToObject(result, new DkjdBean());
                if (dkjdBean != null) {
                    if (dkjdBean.getRecode().equals("000000")) {
                        // The progress dialog stays up here until onFinished dismisses it.
                        handler.sendEmptyMessage(1);
                    } else if (dkjdBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(DkjdActivity.this, dkjdBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(DkjdActivity.this, dkjdBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(DkjdActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(DkjdActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(DkjdActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUD.dismiss();
            }
        });

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mList = new ArrayList<>();
                dkhtztBeanList = new ArrayList<>();
                // dkjdBean.getResult() is a list of groups, and each group is a list of name/info
                // pairs.
                for (int i = 0; i < dkjdBean.getResult().size(); i++) {
                    for (int j = 0; j < dkjdBean.getResult().get(i).size(); j++) {
                        // With groups [[jkhtbh=A, htzt=X], [jkhtbh=B, htzt=Y]] and jkhth "B", the
                        // second group's two pairs are appended to mList; if several groups match,
                        // all of them are appended.
                        if (dkjdBean.getResult().get(i).get(j).getName().equals("jkhtbh") && dkjdBean.getResult().get(i).get(j).getInfo().equals(jkhth)) {
                            mList.addAll(dkjdBean.getResult().get(i));
                        }
                        // htzt is overwritten by every entry's "htzt" pair; the matched contract's
                        // own raw code is taken again below, before it is translated.
                        if (dkjdBean.getResult().get(i).get(j).getName().equals("htzt")) {
                            htzt = dkjdBean.getResult().get(i).get(j).getInfo();
                        }
                    }
                }
                // The adapter reads the hkfs/dkhtzt data from the bean itself, so the whole bean
                // is wrapped as its only row.
                dkhtztBeanList.add(dkjdBean);
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getName().equals("dkhkfs")) {
                        for (int j = 0; j < dkjdBean.getHkfs().size(); j++) {
                            // Example: a dkhkfs pair with info "X" and an hkfs entry whose
                            // apprflagID is "X" gets that entry's apprflagMSG as its new info; an
                            // unmatched code is left as it is.
                            if (mList.get(i).getInfo().equals(dkjdBean.getHkfs().get(j).getApprflagID())) {
                                mList.get(i).setInfo(dkjdBean.getHkfs().get(j).getApprflagMSG());
                            }
                        }
                    }
                    // The lookup loops do not stop at the first match, so a later entry with the
                    // same apprflagID wins.
                    if (mList.get(i).getName().equals("htzt")) {
                        htzt = mList.get(i).getInfo();
                        for (int j = 0; j < dkjdBean.getDkhtzt().size(); j++) {
                            if (mList.get(i).getInfo().equals(dkjdBean.getDkhtzt().get(j).getApprflagID())) {
                                mList.get(i).setInfo(dkjdBean.getDkhtzt().get(j).getApprflagMSG());
                            }
                        }
                    }
                }
                xAdapter = new TitleInfoDkjdAdapter(DkjdActivity.this, mList);
                lv_dkjdfx.setAdapter(xAdapter);
                xAdapter.notifyDataSetChanged();
                // Called after setAdapter so that the helper works from the rows the new adapter
                // supplies.
                Utils.setListViewHeightBasedOnChildren(lv_dkjdfx);

                mAdapter = new DkjdAdapter(DkjdActivity.this, dkhtztBeanList, htzt);
                lv_dkjd.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(lv_dkjd);
                // The scroll view is made visible only on this success path.
                sv.setVisibility(View.VISIBLE);
            }
        }

    };

}
