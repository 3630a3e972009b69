/*
 * Loads the withholding-agreement details for one loan contract and lets the user sign or cancel
 * the agreement. initParams encrypts the contract number into ybmsg and calls getLoanInfo. Its
 * response fills wtxykhBean and instance, then posts message 1. Handler case 1 turns the code
 * fields into display text and fills one or two lists. It also sets isflag and havegongtong, which
 * decide the button label and which spinners show. A click on btn_next runs a check request on a
 * worker thread and posts message 0. On recode "000000" the handler calls getTj, and getTj's
 * success dialog sends the user back to MainActivity. The click handler reads isflag, havegongtong
 * and instance, so it depends on the load having finished.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.melriza.sxszgjj.Activity.MainActivity;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.WtxykhBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen driven by two async stages (load, then check and submit), which pass their results
 * through shared fields and the handler below.
 */
public class WtkhqyActivity extends BaseActivity {

    private static String TAG = WtkhqyActivity.class.getSimpleName();

    /**
     * Request payload, rebuilt before each request. The worker threads read it through toString,
     * so it is replaced by assignment rather than changed while a request may be in flight.
     */
    private JSONObject ybmsg;
    /**
     * Contract number from the launching Intent. Each payload carries it only in encrypted form.
     */
    private String jkhth;
    /**
     * Holds the parsed load response. getTj overwrites it with the submit response, so handler
     * case 1 must not run again after a submit.
     */
    private WtxykhBean wtxykhBean;
    private List<CommonBean> mList;
    private List<CommonBean> gongtongList;
    private ListView lv_1, lv_2;
    private TitleInfoAdapter mAdapter, gongtongAdapter;
    private LinearLayout linearlayout_gtjkr;
    private TitleSpinnerLayout zhujiekuanren_dksx, gongtongjiekuanren_dksx;
    private Button btn_next;
    /**
     * Selected order values from the two spinners. "" means the placeholder at position 0 is
     * selected; otherwise the value is "1" or "2".
     */
    private String zhujiekuanrenstring, gongtongjiekuanrenstring;
    private String havegongtong;//1无共同借款人，2有共同借款人，0数据异常
    /**
     * "1" when the button reads sign, "2" when it reads cancel. It is set in handler case 1 from
     * the raw dedprotoflag, and getTj's success message and the payloads read it later.
     */
    private String isflag;
    /**
     * Raw code of the dedprotoflag row, captured before the translation loop replaces that row's
     * info with display text.
     */
    private String dedprotoflag;
    protected MyDialog1 dialog;
    /**
     * instance comes from the load response and is echoed back in the check and submit payloads.
     */
    private String instance, sjhm;
    /**
     * Written by a worker thread and read by handler case 0. The message is sent only after the
     * assignment, so the handler sees the new value.
     */
    private JSONObject yzmRequest;
    /**
     * Replaced by each ProgressHUD.show call, so dismiss always acts on the most recently shown
     * HUD.
     */
    private ProgressHUD mProgressHUD;
    private String msginfo, loancontrnum;
    /**
     * Stays hidden until handler case 1 has filled the lists.
     */
    private ScrollView sv;


    /**
     * Layout resource inflated for this screen.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_hkfsbg;
    }

    /**
     * Dereferences btn_next and both spinners, so findView must have assigned them before this
     * runs.
     */
    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("委托扣划签约");

        jkhth = getIntent().getStringExtra("jkhth");
        ybmsg = new JSONObject();
        try {
            // A JSONException is only printed, which would leave ybmsg without the contract number
            // for getLoanInfo.
            ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhth));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns before the response arrives. The handler's message 1 is processed on the main
        // thread after this method finishes, so the spinner adapters set below exist when case 1
        // calls setSelection.
        getLoanInfo();
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the group count found by handler case 1: "1" for one result group,
                // "2" for two, and anything else shows an error.
                if (havegongtong.equals("1")) {
                    try {
                        // With one group, seqno comes from the first spinner, which case 1 forced
                        // to position 1, so it is "1". resuflag and seqno1 are sent empty, and the
                        // request uses code "7011" instead of "5088".
                        ybmsg = new JSONObject();
                        ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhth));
                        ybmsg.put("isflag", isflag);
                        ybmsg.put("seqno", zhujiekuanrenstring);
                        ybmsg.put("resuflag", "");
                        ybmsg.put("seqno1", "");
                        ybmsg.put("flag", "2");
                        ybmsg.put("instance", instance);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mProgressHUD = ProgressHUD.show(WtkhqyActivity.this, "校验中...", true, false, null);
                    // getZdyRequest returns its JSON directly instead of through a callback, so it
                    // runs off the main thread. The result reaches the UI only through handler
                    // message 0.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("ybmapMessage", ybmsg.toString().trim());
                            String url = "https://www.gjj.example/miapp/app00035101.A2704/gateway";
                            yzmRequest = netapi.getZdyRequest(paramsMap, "7011", url);
                            Log.i(TAG, "yzmRequest==" + String.valueOf(yzmRequest));
                            Message msg1 = new Message();
                            msg1.what = 0;
                            handler.sendMessage(msg1);
                        }
                    }).start();

                } else if (havegongtong.equals("2")) {
                    // When signing with two groups, both orders must be chosen and must differ.
                    // For example, "1" and "1" shows the same-order toast, while "1" and "2" sends
                    // seqno "1" and seqno1 "2".
                    if (isflag.equals("1")) {
                        if (zhujiekuanrenstring.equals("")) {
                            ToastUtils.showShort(WtkhqyActivity.this, "请选择主借款人扣划顺序！");
                        } else if (gongtongjiekuanrenstring.equals("")) {
                            ToastUtils.showShort(WtkhqyActivity.this, "请选择共同借款人扣划顺序！");
                        } else {
                            // Compares the stored values, not the positions. Both spinners use the
                            // same option array, so these give the same result.
                            if (zhujiekuanrenstring.equals(gongtongjiekuanrenstring)) {
                                ToastUtils.showShort(WtkhqyActivity.this, "扣划顺序不能一致,请重新选择！");
                            } else {
                                try {
                                    ybmsg = new JSONObject();
                                    ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhth));
                                    ybmsg.put("isflag", isflag);
                                    ybmsg.put("seqno", zhujiekuanrenstring);
                                    // Unlike the single-group payload, resuflag repeats isflag and
                                    // seqno1 carries the second spinner's value.
                                    ybmsg.put("resuflag", isflag);
                                    ybmsg.put("seqno1", gongtongjiekuanrenstring);
                                    ybmsg.put("flag", "2");
                                    ybmsg.put("instance", instance);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mProgressHUD = ProgressHUD.show(WtkhqyActivity.this, "校验中...", true, false, null);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, String> paramsMap = new HashMap<String, String>();
                                        paramsMap.put("ybmapMessage", ybmsg.toString().trim());
                                        String url = "https://www.gjj.example/miapp/app00035101.A2704/gateway";
                                        yzmRequest = netapi.getZdyRequest(paramsMap, "5088", url);
                                        Log.i(TAG, "yzmRequest==" + String.valueOf(yzmRequest));
                                        Message msg1 = new Message();
                                        msg1.what = 0;
                                        handler.sendMessage(msg1);
                                    }
                                }).start();

                            }

                        }
                    } else if (isflag.equals("2")) {
                        try {
                            ybmsg = new JSONObject();
                            ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhth));
                            ybmsg.put("isflag", isflag);
                            ybmsg.put("seqno", zhujiekuanrenstring);
                            ybmsg.put("resuflag", isflag);
                            ybmsg.put("seqno1", gongtongjiekuanrenstring);
                            ybmsg.put("flag", "2");
                            ybmsg.put("instance", instance);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mProgressHUD = ProgressHUD.show(WtkhqyActivity.this, "校验中...", true, false, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> paramsMap = new HashMap<String, String>();
                                paramsMap.put("ybmapMessage", ybmsg.toString().trim());
                                String url = "https://www.gjj.example/miapp/app00035101.A2704/gateway";
                                yzmRequest = netapi.getZdyRequest(paramsMap, "5088", url);
                                Log.i(TAG, "yzmRequest==" + String.valueOf(yzmRequest));
                                Message msg1 = new Message();
                                msg1.what = 0;
                                handler.sendMessage(msg1);
                            }
                        }).start();
                    }
                } else {
                    // Reached when havegongtong is "0", meaning the load returned neither one nor
                    // two groups.
                    showMsgDialog(WtkhqyActivity.this, "数据异常，请稍候再试！");
                }
            }
        });
        // Position 0 is the placeholder and maps to "". Positions 1 and 2 map to "1" and "2", so
        // choosing position 2 stores "2".
        String[] zhujiekuanrenSelects = {"请选择", "1", "2"};
        zhujiekuanren_dksx.setSpinnerAdapter(new TitleSpinnerAdapter(WtkhqyActivity.this, zhujiekuanrenSelects));
        zhujiekuanren_dksx.setPrompttitle("请选择扣划顺序");
        zhujiekuanren_dksx.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Resets to "" so that the validation above treats returning to the placeholder as
                // no choice.
                if (position == 0)
                    zhujiekuanrenstring = "";
                else {
                    zhujiekuanrenstring = zhujiekuanrenSelects[position];
                    Log.e(TAG, "----zhujiekuanrenstring---------" + zhujiekuanrenstring);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Same options and mapping as the first spinner, which is what lets the equality check
        // above work on stored values.
        String[] gongtongjiekuanrenSelects = {"请选择", "1", "2"};
        gongtongjiekuanren_dksx.setSpinnerAdapter(new TitleSpinnerAdapter(WtkhqyActivity.this, gongtongjiekuanrenSelects));
        gongtongjiekuanren_dksx.setPrompttitle("请选择扣划顺序");
        gongtongjiekuanren_dksx.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0)
                    gongtongjiekuanrenstring = "";
                else {
                    gongtongjiekuanrenstring = gongtongjiekuanrenSelects[position];
                    Log.e(TAG, "----gongtongjiekuanrenstring---------" + gongtongjiekuanrenstring);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the main thread. Message 0 carries the check result in yzmRequest;
     * message 1 means wtxykhBean holds loaded data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // A null yzmRequest, or a missing recode or msg key, falls into the error
                        // paths. Missing keys leave recode "" and msg1 "", so a reply without
                        // recode shows an empty message.
                        if (yzmRequest != null) {
                            String recode = "";
                            String msg1 = "";
                            if (yzmRequest.has("recode")) {
                                recode = yzmRequest.getString("recode");
                            }
                            if (yzmRequest.has("msg")) {
                                msg1 = yzmRequest.getString("msg");
                            }
                            // This HUD is dismissed before getTj shows its own "submitting" HUD,
                            // so only one HUD is visible at a time.
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                getTj();
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(WtkhqyActivity.this, msg1);
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(WtkhqyActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // One result group: the second block is hidden, and the first spinner is
                    // locked at position 1 so the payload's seqno is "1".
                    if (wtxykhBean.getResult().size() == 1) {
                        havegongtong = "1";//无共同借款人
                        mList = new ArrayList<>();
                        linearlayout_gtjkr.setVisibility(View.GONE);
                        zhujiekuanren_dksx.setSelection(1);
                        zhujiekuanren_dksx.setEnabled(false);

                        // For rows named certitype, dedoptype or dedprotoflag, replaces the info
                        // code with the apprflagMSG of the lookup entry whose apprflagID matches.
                        // A code with no match stays as the raw value.
                        for (int i = 0; i < wtxykhBean.getResult().size(); i++) {
                            for (int j = 0; j < wtxykhBean.getResult().get(i).size(); j++) {
                                if (wtxykhBean.getResult().get(i).get(j).getName().equals("certitype")) {
                                    for (int k = 0; k < wtxykhBean.getCertitype().size(); k++) {
                                        if (wtxykhBean.getResult().get(i).get(j).getInfo().equals(wtxykhBean.getCertitype().get(k).getApprflagID())) {
                                            wtxykhBean.getResult().get(i).get(j).setInfo(wtxykhBean.getCertitype().get(k).getApprflagMSG());
                                        }
                                    }
                                }
                                if (wtxykhBean.getResult().get(i).get(j).getName().equals("dedoptype")) {
                                    for (int k = 0; k < wtxykhBean.getDedoptype().size(); k++) {
                                        if (wtxykhBean.getResult().get(i).get(j).getInfo().equals(wtxykhBean.getDedoptype().get(k).getApprflagID())) {
                                            wtxykhBean.getResult().get(i).get(j).setInfo(wtxykhBean.getDedoptype().get(k).getApprflagMSG());
                                        }
                                    }
                                }
                                if (wtxykhBean.getResult().get(i).get(j).getName().equals("dedprotoflag")) {
                                    dedprotoflag = wtxykhBean.getResult().get(i).get(j).getInfo();
                                    for (int k = 0; k < wtxykhBean.getDedprotoflag().size(); k++) {
                                        if (wtxykhBean.getResult().get(i).get(j).getInfo().equals(wtxykhBean.getDedprotoflag().get(k).getApprflagID())) {
                                            wtxykhBean.getResult().get(i).get(j).setInfo(wtxykhBean.getDedprotoflag().get(k).getApprflagMSG());
                                        }
                                    }
                                }
                            }
                        }
                        // Copies every row of every group into plain CommonBeans for the adapter.
                        // With one group this is just that group's rows.
                        for (int i = 0; i < wtxykhBean.getResult().size(); i++) {
                            for (int j = 0; j < wtxykhBean.getResult().get(i).size(); j++) {
                                CommonBean commonBean = new CommonBean();
                                commonBean.setTitle(wtxykhBean.getResult().get(i).get(j).getTitle());
                                commonBean.setInfo(wtxykhBean.getResult().get(i).get(j).getInfo());
                                commonBean.setName(wtxykhBean.getResult().get(i).get(j).getName());
                                mList.add(commonBean);
                            }
                        }
                        // Maps the raw dedprotoflag code, not the translated text. "1" gives the
                        // cancel label and isflag "2"; "2" or any other value gives the sign label
                        // and isflag "1". isflag is set only when a row named dedprotoflag exists.
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getName().equals("dedprotoflag")){
                                if(dedprotoflag.equals("1")){
                                    btn_next.setText("解除");
                                    isflag="2";
                                }else if(dedprotoflag.equals("2")){
                                    btn_next.setText("签约");
                                    isflag="1";
                                }else {
                                    btn_next.setText("签约");
                                    isflag="1";
                                }
                            }
                        }
                        /**
                         * 根据名称删除
                         */
                        Iterator<CommonBean> it = mList.iterator();
                        // Removes the dedseq, dedprotonum and dedprotoflag rows from display. This
                        // runs after the flag loop because that loop needs the dedprotoflag row.
                        // Removal goes through the iterator, because removing from mList inside a
                        // plain for-each would throw ConcurrentModificationException.
                        while (it.hasNext()) {
                            CommonBean commonBean = it.next();
                            if (commonBean.getName().equals("dedseq"))
                                it.remove();
                            if (commonBean.getName().equals("dedprotonum"))
                                it.remove();
                            if (commonBean.getName().equals("dedprotoflag"))
                                it.remove();
                        }
                        // The order spinner shows only when signing. When cancelling, no order is
                        // collected.
                        if (isflag.equals("1")) {
                            zhujiekuanren_dksx.setVisibility(View.VISIBLE);
                        } else if (isflag.equals("2")) {
                            zhujiekuanren_dksx.setVisibility(View.GONE);
                        }
                        // A new adapter is built over the freshly made list each time this case
                        // runs.
                        mAdapter = new TitleInfoAdapter(WtkhqyActivity.this, mList);
                        lv_1.setAdapter(mAdapter);
                        Utils.setListViewHeightBasedOnChildren(lv_1);
                        sv.setVisibility(View.VISIBLE);
                    } else if (wtxykhBean.getResult().size() == 2) {
                        havegongtong = "2";//有共同借款人
                        linearlayout_gtjkr.setVisibility(View.VISIBLE);
                        gongtongList = new ArrayList<>();
                        mList = new ArrayList<>();
                        // Same code-to-text translation over both groups. Because group 1 is
                        // visited last, dedprotoflag ends up holding group 1's raw code if both
                        // groups have that row.
                        for (int i = 0; i < wtxykhBean.getResult().size(); i++) {
                            for (int j = 0; j < wtxykhBean.getResult().get(i).size(); j++) {
                                if (wtxykhBean.getResult().get(i).get(j).getName().equals("certitype")) {
                                    for (int k = 0; k < wtxykhBean.getCertitype().size(); k++) {
                                        if (wtxykhBean.getResult().get(i).get(j).getInfo().equals(wtxykhBean.getCertitype().get(k).getApprflagID())) {
                                            wtxykhBean.getResult().get(i).get(j).setInfo(wtxykhBean.getCertitype().get(k).getApprflagMSG());
                                        }
                                    }
                                }
                                if (wtxykhBean.getResult().get(i).get(j).getName().equals("dedoptype")) {
                                    for (int k = 0; k < wtxykhBean.getDedoptype().size(); k++) {
                                        if (wtxykhBean.getResult().get(i).get(j).getInfo().equals(wtxykhBean.getDedoptype().get(k).getApprflagID())) {
                                            wtxykhBean.getResult().get(i).get(j).setInfo(wtxykhBean.getDedoptype().get(k).getApprflagMSG());
                                        }
                                    }
                                }
                                if (wtxykhBean.getResult().get(i).get(j).getName().equals("dedprotoflag")) {
                                    dedprotoflag = wtxykhBean.getResult().get(i).get(j).getInfo();
                                    for (int k = 0; k < wtxykhBean.getDedprotoflag().size(); k++) {
                                        if (wtxykhBean.getResult().get(i).get(j).getInfo().equals(wtxykhBean.getDedprotoflag().get(k).getApprflagID())) {
                                            wtxykhBean.getResult().get(i).get(j).setInfo(wtxykhBean.getDedprotoflag().get(k).getApprflagMSG());
                                        }
                                    }
                                }
                            }
                        }
                        // Only group 0 goes into mList, unlike the one-group case, which flattens
                        // all groups.
                        for (int i = 0; i < wtxykhBean.getResult().get(0).size(); i++) {
                            CommonBean commonBean = new CommonBean();
                            commonBean.setName(wtxykhBean.getResult().get(0).get(i).getName());
                            commonBean.setTitle(wtxykhBean.getResult().get(0).get(i).getTitle());
                            commonBean.setInfo(wtxykhBean.getResult().get(0).get(i).getInfo());
                            mList.add(commonBean);
                        }
                        for (int i = 0; i < wtxykhBean.getResult().get(1).size(); i++) {
                            CommonBean commonBean = new CommonBean();
                            commonBean.setName(wtxykhBean.getResult().get(1).get(i).getName());
                            commonBean.setTitle(wtxykhBean.getResult().get(1).get(i).getTitle());
                            commonBean.setInfo(wtxykhBean.getResult().get(1).get(i).getInfo());
                            gongtongList.add(commonBean);
                        }
                        // Checks for a dedprotoflag row in mList only, but reads the dedprotoflag
                        // field set by the translation loop across both groups.
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getName().equals("dedprotoflag")){
                                if(dedprotoflag.equals("1")){
                                    btn_next.setText("解除");
                                    isflag="2";
                                }else if(dedprotoflag.equals("2")){
                                    btn_next.setText("签约");
                                    isflag="1";
                                }else {
                                    btn_next.setText("签约");
                                    isflag="1";
                                }
                            }
                        }
                        /**
                         * 根据名称删除
                         */
                        Iterator<CommonBean> it = gongtongList.iterator();
                        while (it.hasNext()) {
                            CommonBean commonBean = it.next();
                            if (commonBean.getName().equals("dedseq"))
                                it.remove();
                            if (commonBean.getName().equals("dedprotonum"))
                                it.remove();
                            if (commonBean.getName().equals("dedprotoflag"))
                                it.remove();
                        }
                        Iterator<CommonBean> it1 = mList.iterator();
                        while (it1.hasNext()) {
                            CommonBean commonBean = it1.next();
                            if (commonBean.getName().equals("dedseq"))
                                it1.remove();
                            if (commonBean.getName().equals("dedprotonum"))
                                it1.remove();
                            if (commonBean.getName().equals("dedprotoflag"))
                                it1.remove();
                        }
                        // Both order spinners follow isflag together: both shown when signing,
                        // both hidden when cancelling.
                        if (isflag.equals("1")) {
                            zhujiekuanren_dksx.setVisibility(View.VISIBLE);
                            gongtongjiekuanren_dksx.setVisibility(View.VISIBLE);
                        } else if (isflag.equals("2")) {
                            zhujiekuanren_dksx.setVisibility(View.GONE);
                            gongtongjiekuanren_dksx.setVisibility(View.GONE);
                        }
                        mAdapter = new TitleInfoAdapter(WtkhqyActivity.this, mList);
                        lv_1.setAdapter(mAdapter);
                        Utils.setListViewHeightBasedOnChildren(lv_1);
                        gongtongAdapter = new TitleInfoAdapter(WtkhqyActivity.this, gongtongList);
                        lv_2.setAdapter(gongtongAdapter);
                        Utils.setListViewHeightBasedOnChildren(lv_2);
                        sv.setVisibility(View.VISIBLE);
                    } else {
                        havegongtong = "0";

                        showMsgDialog(WtkhqyActivity.this, "数据异常,请稍候再试！");
                    }

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Must run before initParams, which uses these views. The text size is set here, once, for
     * both spinners.
     */
    @Override
    protected void findView() {
        lv_1 = (ListView) findViewById(R.id.lv_1);
        lv_2 = (ListView) findViewById(R.id.lv_2);
        sv = (ScrollView) findViewById(R.id.sv);
        linearlayout_gtjkr = (LinearLayout) findViewById(R.id.linearlayout_gtjkr);
        zhujiekuanren_dksx = (TitleSpinnerLayout) findViewById(R.id.zhujiekuanren_dksx);
        gongtongjiekuanren_dksx = (TitleSpinnerLayout) findViewById(R.id.gongtongjiekuanren_dksx);
        btn_next = (Button) findViewById(R.id.btn_next);
        zhujiekuanren_dksx.setTextSize(16);
        gongtongjiekuanren_dksx.setTextSize(16);
    }


    /**
     * Fetches the agreement details with request code "5860" and the encrypted contract number in
     * ybmapMessage. The response is handled on the callback and then passed to handler case 1.
     */
    public void getLoanInfo() {
        // 显示ProgressDialog
        mProgressHUD = ProgressHUD.show(WtkhqyActivity.this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5860", "https://www.gjj.example/miapp/app00035101.A2703/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Picks a message by matching the exception's text. Errors matching none of the
                // three patterns show no dialog, and the HUD is then closed by onFinished.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(WtkhqyActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(WtkhqyActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(WtkhqyActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                // Dismisses the HUD on every outcome. Several branches also dismiss it earlier, so
                // a second dismiss on the same HUD may occur.
                super.onFinished();
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                wtxykhBean = GsonUtils.stringToObject(s, new WtxykhBean());
                if (wtxykhBean != null) {
                    // Success is judged by recode "000000". Only then is instance stored and
                    // message 1 posted, so the handler never sees a failed response.
                    if (wtxykhBean.getRecode().equals("000000")) {
                        instance = wtxykhBean.getInstance();
                        handler.sendEmptyMessage(1);
                    } else if (wtxykhBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(WtkhqyActivity.this, wtxykhBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(WtkhqyActivity.this, wtxykhBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(WtkhqyActivity.this, "数据有误,请返回上一界面后重新进入");
                }

                super.onSuccess(s);
            }
        });
    }

    /**
     * Submits the sign or cancel action after a successful check. The payload holds only the
     * encrypted contract number and instance; the order choices were already sent with the check
     * request.
     */
    public void getTj() {
        try {
            ybmsg = new JSONObject();
            ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhth));
            ybmsg.put("instance", instance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 显示ProgressDialog
        mProgressHUD = ProgressHUD.show(WtkhqyActivity.this, "提交中...", false, false, null);
        // Same request code as getLoanInfo but a different gateway path, so the path alone
        // separates the load from the submit.
        RequestParams params = netapi.getGgParams("5860", "https://www.gjj.example/miapp/app00035101.A2705/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same exception-text matching as getLoanInfo. Unmatched errors rely on onFinished
                // to close the HUD.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(WtkhqyActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(WtkhqyActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(WtkhqyActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                wtxykhBean = GsonUtils.stringToObject(s, new WtxykhBean());
                if (wtxykhBean != null) {
                    // The success text is chosen by isflag as set during the load. If isflag is
                    // neither "1" nor "2", no dialog appears and the user stays on this screen.
                    if (wtxykhBean.getRecode().equals("000000")) {
                        if (isflag.equals("1")) {
                            showMsgDialog12(WtkhqyActivity.this, "委托扣划协议签订成功！");
                        } else if (isflag.equals("2")) {
                            showMsgDialog12(WtkhqyActivity.this, "委托扣划协议解除成功！");
                        }
                    } else if (wtxykhBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(WtkhqyActivity.this, wtxykhBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(WtkhqyActivity.this, wtxykhBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(WtkhqyActivity.this, "数据有误,请返回上一界面后重新进入");
                }

                super.onSuccess(s);
            }
        });
    }


    /**
     * Shows a message whose confirm button leaves this screen. Other dialogs here only show text.
     */
    protected void showMsgDialog12(Activity ac, String msg) {
        dialog = new MyDialog1(ac);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity in
                // the task, which includes this one, so the user does not return to the completed
                // form.
                Intent intent = new Intent(WtkhqyActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        dialog.show();
    }
}
