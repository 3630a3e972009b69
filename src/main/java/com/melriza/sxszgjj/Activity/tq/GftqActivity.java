package com.melriza.sxszgjj.Activity.tq;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.CashierInputFilter;
import com.melriza.sxszgjj.Common.Util.DataMasking;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.TimeCountTv;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 购房两年内无交易提取: shows the account (5001/A2001, with grzhye and btye), takes the amount, the
 * fund password and the SMS code, and submits. The amount is split against btye as in
 * TqywHgdtqFinalActivity; the gateway answers how much the purchase allows.
 */
public class GftqActivity extends BaseActivity {
    private static String TAG = "GftqActivity";
    private ListView lv_1;
    private TextView tv_fs;
    private EditText et_tqje, et_gjjmm, et_ylsjh, et_yzm;
    private Button btn_tj;
    private List<CommonBean> mList;
    private String grzhye, btye, tqze, endtime;
    private JSONObject ybmsg, zdyRequest = null, yzmRequest = null;
    private ProgressHUD mProgressHUD;
    protected MyDialog1 dialog;
    private TimeCountTv timer;

    @Override
    protected int getLayout() {
        return R.layout.activity_gftq;
    }

    @Override
    protected void findView() {
        lv_1 = (ListView) findViewById(R.id.lv_1);
        et_tqje = (EditText) findViewById(R.id.et_tqje);
        et_gjjmm = (EditText) findViewById(R.id.et_gjjmm);
        et_ylsjh = (EditText) findViewById(R.id.et_ylsjh);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        tv_fs = (TextView) findViewById(R.id.tv_fs);
        btn_tj = (Button) findViewById(R.id.btn_tj);
        et_tqje.setFilters(new InputFilter[]{new CashierInputFilter()});
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.fc2nwjytq);
        Calendar c = Calendar.getInstance();
        endtime = c.get(Calendar.YEAR) + ((c.get(Calendar.MONTH) + 1) < 10 ? ("0" + (c.get(Calendar.MONTH) + 1)) : (c.get(Calendar.MONTH) + 1) + "")
                + (c.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + c.get(Calendar.DAY_OF_MONTH)) : c.get(Calendar.DAY_OF_MONTH) + "");
        et_ylsjh.setText(DataMasking.toDesensity(BaseApp.getInstance().getPhone(), 3, 4));
        et_ylsjh.setEnabled(false);
        getFxxx();
        //发送验证码
        tv_fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ybmsg = new JSONObject();
                    ybmsg.put("xingming", BaseApp.getInstance().getUserName());
                    ybmsg.put("zjhm", BaseApp.getInstance().getCertinum());
                    ybmsg.put("sjhm", BaseApp.getInstance().getPhone());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressHUD = ProgressHUD.show(GftqActivity.this, "请稍候...", true, false, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> parms = new HashMap<String, String>();
                        parms.put("ybmapMessage", ybmsg.toString().trim());
                        yzmRequest = netapi.getZdyRequest(parms, "5088",
                                "https://www.fund-center.example/miapp/app00035101.A3400/gateway");
                        Log.i(TAG, "yzmRequest==" + yzmRequest);
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tqze = et_tqje.getText().toString().trim();
                if (btye == null) {
                    // The account has not been loaded.
                    return;
                }
                if ("".equals(tqze)) {
                    ToastUtils.showShort(GftqActivity.this, "请输入提取金额");
                    return;
                }
                if ("".equals(et_gjjmm.getText().toString().trim())) {
                    ToastUtils.showShort(GftqActivity.this, "请输入个人公积金密码");
                    return;
                }
                if ("".equals(et_yzm.getText().toString().trim())) {
                    ToastUtils.showShort(GftqActivity.this, "请输入验证码");
                    return;
                }
                try {
                    ybmsg = new JSONObject();
                    ybmsg.put("dwzh", BaseApp.getInstance().getDwzh());
                    ybmsg.put("grzh", BaseApp.getInstance().getSurplusAccount());
                    ybmsg.put("cllx", "01");
                    ybmsg.put("qkfs", "01");
                    ybmsg.put("coreUserid", BaseApp.getInstance().getCoreUserid());
                    // The subsidy balance is used first, the fund balance for the rest.
                    if (Double.parseDouble(tqze) <= Double.parseDouble(btye)) {
                        ybmsg.put("je", "0");
                        ybmsg.put("btje", tqze);
                    } else {
                        ybmsg.put("je", (Double.parseDouble(tqze) - Double.parseDouble(btye)) + "");
                        ybmsg.put("btje", btye);
                    }
                    ybmsg.put("gjjye", grzhye);
                    ybmsg.put("btye", btye);
                    ybmsg.put("sprq", endtime);
                    ybmsg.put("sjhm", BaseApp.getInstance().getPhone());
                    ybmsg.put("mima", BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
                    ybmsg.put("yzm", BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressHUD = ProgressHUD.show(GftqActivity.this, "请稍候...", true, false, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> parms = new HashMap<String, String>();
                        parms.put("ybmapMessage", ybmsg.toString().trim());
                        parms.put("money", tqze);
                        parms.put("tel", BaseApp.getInstance().getPhone());
                        zdyRequest = netapi.getZdyRequest(parms, "5368",
                                "https://www.fund-center.example/miapp/app00035101.A2902/gateway");
                        Log.i(TAG, "zdyRequest==" + zdyRequest);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        });
    }

    //取账户信息
    private void getFxxx() {
        try {
            ybmsg = new JSONObject();
            ybmsg.put("cxlx", "03");
            ybmsg.put("cxlxz", BaseApp.getInstance().getSurplusAccount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5001", "https://gateway.example/miapp/app00035101.A2001/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mProgressHUD.dismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(GftqActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(GftqActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onSuccess(String result) {
                mProgressHUD.dismiss();
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                String recode = jsonObject.get("recode").getAsString();
                String msg = jsonObject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    mList = new Gson().fromJson(jsonObject.get("result"),
                            new TypeToken<ArrayList<CommonBean>>() {
                            }.getType());
                    for (int i = 0; i < mList.size(); i++) {
                        if ("grzhye".equals(mList.get(i).getName())) {
                            grzhye = mList.get(i).getInfo();
                        } else if ("btye".equals(mList.get(i).getName())) {
                            btye = mList.get(i).getInfo();
                        }
                    }
                    lv_1.setAdapter(new TitleInfoAdapter(GftqActivity.this, mList));
                    Utils.setListViewHeightBasedOnChildren(lv_1);
                } else if ("299998".equals(recode)) {
                    showTimeoutDialog(GftqActivity.this, msg);
                } else {
                    showMsgDialog(GftqActivity.this, msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /** what 1 answers the code request and what 0 the submit. */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject reply = msg.what == 1 ? yzmRequest : zdyRequest;
            mProgressHUD.dismiss();
            if (reply == null) {
                showMsgDialog(GftqActivity.this, "返回数据为空！");
                return;
            }
            try {
                String recode = reply.has("recode") ? reply.getString("recode") : "";
                String message = reply.has("msg") ? reply.getString("msg") : "";
                if (!"000000".equals(recode)) {
                    showMsgDialog(GftqActivity.this, message);
                } else if (msg.what == 1) {
                    timer = new TimeCountTv(GftqActivity.this, 60 * 1000, 1000, tv_fs, "1");
                    timer.start();
                } else {
                    showMsgDialog1(GftqActivity.this, getString(R.string.fc2nwjytq) + "业务办理成功");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /** The success dialog: its only button opens TqYwActivity. */
    protected void showMsgDialog1(Activity mContext, String msg) {
        dialog = new MyDialog1(mContext);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                startActivity(new Intent(GftqActivity.this, TqYwActivity.class));
            }
        });
        dialog.show();
    }
}
