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

import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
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

/**
 * 退休提取, last step: shows the check's result (list) with the payee, takes the amount (at most
 * kyye), the fund password and the SMS code, and submits. The amount is split against btye as in
 * TqywHgdtqFinalActivity; grzhye is sent as the fund balance.
 */
public class TqywTxtqSecActivity extends BaseActivity {
    private static String TAG = "TqywTxtqSecActivity";
    private ListView lv_1;
    private TextView tv_yhmc, tv_yhkh, tv_skrxm, tv_fs;
    private EditText et_tqje, et_gjjmm, et_ylsjh, et_yzm;
    private Button btn_tj;
    private List<CommonBean> mList, resultList;
    private String grzhye, btye, kyye, dwzh, hjny, zqorgcode, zqocid, hjstatus, skrmc, skryh, skrzh, tqze, endtime;
    private JSONObject ybmsg, zdyRequest = null, yzmRequest = null;
    private ProgressHUD mProgressHUD;
    protected MyDialog1 dialog;
    private TimeCountTv timer;

    @Override
    protected int getLayout() {
        return R.layout.activity_tqyw_txtqsec;
    }

    @Override
    protected void findView() {
        lv_1 = (ListView) findViewById(R.id.lv_1);
        tv_yhmc = (TextView) findViewById(R.id.tv_yhmc);
        tv_yhkh = (TextView) findViewById(R.id.tv_yhkh);
        tv_skrxm = (TextView) findViewById(R.id.tv_skrxm);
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
        setTitle(R.string.txtq);
        Calendar c = Calendar.getInstance();
        endtime = c.get(Calendar.YEAR) + ((c.get(Calendar.MONTH) + 1) < 10 ? ("0" + (c.get(Calendar.MONTH) + 1)) : (c.get(Calendar.MONTH) + 1) + "")
                + (c.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + c.get(Calendar.DAY_OF_MONTH)) : c.get(Calendar.DAY_OF_MONTH) + "");
        mList = (List<CommonBean>) getIntent().getSerializableExtra("list");
        grzhye = getIntent().getStringExtra("grzhye");
        btye = getIntent().getStringExtra("btye");
        resultList = new ArrayList<CommonBean>();
        // The payee and kyye go to their own views and fields, zqorgcode, zqocid and hjstatus are
        // hidden, everything else is listed.
        for (int i = 0; i < mList.size(); i++) {
            String name = mList.get(i).getName();
            String info = mList.get(i).getInfo();
            if ("skrzh".equals(name)) {
                skrzh = info;
                tv_yhkh.setText(info);
            } else if ("skryh".equals(name)) {
                skryh = info;
                tv_yhmc.setText(info);
            } else if ("skrmc".equals(name)) {
                skrmc = info;
                tv_skrxm.setText(info);
            } else if ("kyye".equals(name)) {
                kyye = info;
            } else if ("zqorgcode".equals(name)) {
                zqorgcode = info;
            } else if ("zqocid".equals(name)) {
                zqocid = info;
            } else if ("hjstatus".equals(name)) {
                hjstatus = info;
            } else {
                if ("dwzh".equals(name)) {
                    dwzh = info;
                } else if ("hjny".equals(name)) {
                    hjny = info;
                }
                resultList.add(mList.get(i));
            }
        }
        et_tqje.setHint("最大可提取额度为" + kyye + "元");
        lv_1.setAdapter(new TitleInfoAdapter(this, resultList));
        Utils.setListViewHeightBasedOnChildren(lv_1);
        et_ylsjh.setText(DataMasking.toDesensity(BaseApp.getInstance().getPhone(), 3, 4));
        et_ylsjh.setEnabled(false);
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
                mProgressHUD = ProgressHUD.show(TqywTxtqSecActivity.this, "请稍候...", true, false, null);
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
                if ("".equals(tqze)) {
                    ToastUtils.showShort(TqywTxtqSecActivity.this, "请输入提取金额");
                    return;
                }
                if (Double.parseDouble(tqze) > Double.parseDouble(kyye)) {
                    ToastUtils.showShort(TqywTxtqSecActivity.this, "提取金额不能大于" + kyye + "元");
                    return;
                }
                if ("".equals(et_gjjmm.getText().toString().trim())) {
                    ToastUtils.showShort(TqywTxtqSecActivity.this, "请输入个人公积金密码");
                    return;
                }
                if ("".equals(et_yzm.getText().toString().trim())) {
                    ToastUtils.showShort(TqywTxtqSecActivity.this, "请输入验证码");
                    return;
                }
                try {
                    ybmsg = new JSONObject();
                    ybmsg.put("dwzh", dwzh);
                    ybmsg.put("grzh", BaseApp.getInstance().getSurplusAccount());
                    ybmsg.put("cllx", "03");
                    ybmsg.put("hjny", hjny);
                    ybmsg.put("zqorgcode", zqorgcode);
                    ybmsg.put("zqocid", zqocid);
                    ybmsg.put("qkfs", "01");
                    ybmsg.put("skrmc", skrmc);
                    ybmsg.put("skryh", skryh);
                    ybmsg.put("skrzh", skrzh);
                    ybmsg.put("hjstatus", hjstatus);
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
                mProgressHUD = ProgressHUD.show(TqywTxtqSecActivity.this, "请稍候...", true, false, null);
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

    /** what 1 answers the code request and what 0 the submit. */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject reply = msg.what == 1 ? yzmRequest : zdyRequest;
            mProgressHUD.dismiss();
            if (reply == null) {
                showMsgDialog(TqywTxtqSecActivity.this, "返回数据为空！");
                return;
            }
            try {
                String recode = reply.has("recode") ? reply.getString("recode") : "";
                String message = reply.has("msg") ? reply.getString("msg") : "";
                if (!"000000".equals(recode)) {
                    showMsgDialog(TqywTxtqSecActivity.this, message);
                } else if (msg.what == 1) {
                    timer = new TimeCountTv(TqywTxtqSecActivity.this, 60 * 1000, 1000, tv_fs, "1");
                    timer.start();
                } else {
                    showMsgDialog1(TqywTxtqSecActivity.this, "退休提取业务办理成功");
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
                startActivity(new Intent(TqywTxtqSecActivity.this, TqYwActivity.class));
            }
        });
        dialog.show();
    }
}
