/*
 * Final step of a flow that sends a JSON "ybmapMessage" through netapi.getZdyRequest, with two
 * actions: requesting a code and submitting. initParams copies named values out of the CommonBean
 * list and the extras passed by the previous screen. After that, each click builds ybmsg on the
 * main thread and starts a worker thread that stores the reply in yzmRequest or zdyRequest. The
 * worker then posts a bare message to handler, whose what value (1 for the code request, 0 for the
 * submit) picks the branch that reads that field back on the main thread. The branch then
 * dismisses the progress HUD and either starts a countdown, shows the reply's msg, or opens a
 * non-cancellable success dialog. The list-derived fields must be filled in initParams before the
 * submit click reads them.
 */
package com.melriza.sxszgjj.Activity.tq;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Util.DataMasking;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.TimeCountTv;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TqywHgdtqFinalActivity extends BaseActivity {
    private static String TAG = "TqywTxtqActivity";
    private Button btn_tj;
    private EditText et_gjjmm,et_ylsjh,et_yzm;
    /**
     * Today's date as eight digits, year then two-digit month then two-digit day, built once in
     * initParams and sent as sprq.
     */
    private String endtime;
    private TextView tv_fs;
    private List<CommonBean> mList;
    /**
     * Filled in initParams by matching CommonBean names; any name absent from the list leaves its
     * field null, and that null then goes into ybmsg.
     */
    private String dwzh,hjny,zqorgcode,
            zqocid,skrmc,skryh,skrzh,gjjye,btye,hjstatus,tqze,hqyhze,hkzh;
    /**
     * ybmsg is rebuilt on each click and read by the worker thread; the two reply fields are
     * written by workers and read in handler, so a null reply is reported as empty data.
     */
    private JSONObject ybmsg,zdyRequest = null,yzmRequest = null;
    private ProgressHUD mProgressHUD;
    /**
     * Captured when the activity object is created, so endtime reflects that moment rather than
     * the moment of submission.
     */
    final Calendar c = Calendar.getInstance();
    protected MyDialog1 dialog;
    private int mEndYear;
    private int mEndMonth;
    private int mEndDay;
    private TimeCountTv timer;

    @Override
    protected int getLayout() {
        return R.layout.activity_tqyw_hgdtqfinal;
    }

    @Override
    protected void findView() {
        btn_tj = (Button) findViewById(R.id.btn_tj);
        et_gjjmm = (EditText) findViewById(R.id.et_gjjmm);
        et_ylsjh = (EditText) findViewById(R.id.et_ylsjh);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        tv_fs = (TextView) findViewById(R.id.tv_fs);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.hdtq);
        mEndYear = c.get(Calendar.YEAR);
        mEndMonth = c.get(Calendar.MONTH);
        mEndDay = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1; month index 2 becomes "03" and day 7 becomes
        // "07", while values of 10 and up are used as they are.
        endtime = mEndYear + ((mEndMonth + 1) < 10 ? ("0" + (mEndMonth + 1)) : (mEndMonth + 1) + "") + (mEndDay < 10 ? ("0" + mEndDay) : mEndDay + "");
        mList = (List<CommonBean>) getIntent().getSerializableExtra("mList");
        tqze = getIntent().getStringExtra("tqze");
        hkzh = getIntent().getStringExtra("hkzh");
        hqyhze = getIntent().getStringExtra("hqyhze");
        Log.i("TAG", "hkzh==" + hkzh + "==hqyhze==" + hqyhze);
        // Names not matched are ignored, and a repeated name keeps the value of its last
        // occurrence.
        for (int i = 0; i < mList.size(); i++) {
            if ("dwzh".equals(mList.get(i).getName())) {
                dwzh = mList.get(i).getInfo();
            } else if ("hjny".equals(mList.get(i).getName())) {
                hjny = mList.get(i).getInfo();
            } else if ("zqorgcode".equals(mList.get(i).getName())) {
                zqorgcode = mList.get(i).getInfo();
            } else if ("zqocid".equals(mList.get(i).getName())) {
                zqocid = mList.get(i).getInfo();
            } else if ("skrmc".equals(mList.get(i).getName())) {
                skrmc = mList.get(i).getInfo();
            } else if ("skryh".equals(mList.get(i).getName())) {
                skryh = mList.get(i).getInfo();
            } else if ("skrzh".equals(mList.get(i).getName())) {
                skrzh = mList.get(i).getInfo();
            } else if ("gjjye".equals(mList.get(i).getName())) {
                gjjye = mList.get(i).getInfo();
            } else if ("btye".equals(mList.get(i).getName())) {
                btye = mList.get(i).getInfo();
            }  else if ("hjstatus".equals(mList.get(i).getName())) {
                hjstatus = mList.get(i).getInfo();
            }
        }

        // Only the masked form is displayed and the field is disabled; both requests send the
        // unmasked phone from BaseApp instead.
        et_ylsjh.setText(DataMasking.toDesensity(BaseApp.getInstance().getPhone(), 3, 4));
        et_ylsjh.setEnabled(false);
        //发送验证码
        tv_fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The code request carries only these three BaseApp values; it does not depend
                    // on anything typed on this screen.
                    ybmsg = new JSONObject();
                    ybmsg.put("xingming", BaseApp.getInstance().getUserName());
                    ybmsg.put("zjhm", BaseApp.getInstance().getCertinum());
                    ybmsg.put("sjhm", BaseApp.getInstance().getPhone());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressHUD = ProgressHUD.show(TqywHgdtqFinalActivity.this, "请稍候...", true, false,
                        null);
                // The network call runs off the main thread; the result goes back through
                // yzmRequest, and the message only signals completion.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> parms = new HashMap<String, String>();
                        parms.put("ybmapMessage", ybmsg.toString().trim());
                        yzmRequest = netapi.getZdyRequest(
                                parms,
                                "5088",
                               "https://www.fund-center.example/miapp/app00035101.A3400/gateway");
                        Log.i(TAG, "yzmRequest==" + yzmRequest);
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Both inputs must be non-blank after trimming before anything is built or sent;
                 // the first blank one shows a toast and stops the click.
                 if ("".equals(et_gjjmm.getText().toString().trim())) {
                    ToastUtils.showShort(TqywHgdtqFinalActivity.this, "请输入个人公积金密码");
                    return;
                }
                if ("".equals(et_yzm.getText().toString().trim())) {
                    ToastUtils.showShort(TqywHgdtqFinalActivity.this, "请输入验证码");
                    return;
                }
                try {
                    ybmsg = new JSONObject();
                    ybmsg.put("dwzh", dwzh);
                    ybmsg.put("grzh", BaseApp.getInstance().getSurplusAccount());
                    ybmsg.put("cllx", "64");
                    ybmsg.put("hjny", hjny);
                    ybmsg.put("zqorgcode", zqorgcode);
                    ybmsg.put("zqocid", zqocid);
                    ybmsg.put("qkfs", "06");
                    ybmsg.put("skrmc", skrmc);
                    ybmsg.put("skryh", skryh);
                    ybmsg.put("skrzh", skrzh);
                    ybmsg.put("hjstatus", hjstatus);
                    ybmsg.put("coreUserid", BaseApp.getInstance().getCoreUserid());
                    // tqze is split against btye. When tqze ≤ btye, btje takes all of tqze and je
                    // is 0. Otherwise btje takes all of btye and je gets the rest, taken in
                    // BigDecimal so no binary tail is sent. For example, tqze 5000 and btye 3000
                    // give je "2000.0" (Double text) and btje "3000". Both strings must parse as
                    // numbers, because the catch below handles only JSONException.
                    if (Double.parseDouble(tqze) <= Double.parseDouble(btye)) {
                        ybmsg.put("je", "0");
                        ybmsg.put("btje", tqze);
                    } else {
                        // BigDecimal subtraction avoids binary rounding in the difference before
                        // it is turned back into a double string.
                        ybmsg.put("je", new BigDecimal(tqze).subtract(new BigDecimal(btye)).doubleValue() + "");
                        ybmsg.put("btje", btye);
                    }
                    ybmsg.put("gjjye", gjjye);
                    ybmsg.put("btye", btye);
                    ybmsg.put("sprq", endtime);
                    ybmsg.put("hqyhze", hqyhze);
                    ybmsg.put("hkzh",hkzh);
                    ybmsg.put("sjhm", BaseApp.getInstance().getPhone());
                    // The password and code are passed through BaseApp's aes.encrypt before
                    // sending, while the phone and other values go as they are.
                    ybmsg.put("mima",  BaseApp.getInstance().aes.encrypt(et_gjjmm.getText().toString().trim()));
                    ybmsg.put("yzm",   BaseApp.getInstance().aes.encrypt(et_yzm.getText().toString().trim()));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressHUD = ProgressHUD.show(TqywHgdtqFinalActivity.this, "请稍候...", true, false,
                        null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> parms = new HashMap<String, String>();
                        parms.put("ybmapMessage", ybmsg.toString().trim());
                        // money carries the full tqze as entered, alongside the je/btje split
                        // inside the JSON.
                        parms.put("money", tqze);
                        parms.put("tel", BaseApp.getInstance().getPhone());
                        zdyRequest = netapi.getZdyRequest(
                                parms,
                                "5368",
                                "https://www.fund-center.example/miapp/app00035101.A2902/gateway");
                        Log.i(TAG, "zdyRequest==" + zdyRequest);
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                }).start();
            }

        });



    }

    /**
     * Created while the activity is constructed, so it runs on the main thread; both branches
     * treat recode "000000" as success, show the reply's msg (empty if absent) for any other
     * recode, and show a fixed text when the reply is null.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        if (yzmRequest != null) {
                            // A reply without recode yields "", which takes the failure branch.
                            String recode = yzmRequest.has("recode") ? yzmRequest.getString("recode") : "";
                            String message = yzmRequest.has("msg") ? yzmRequest.getString("msg") : "";

                            if ("000000".equals(recode)){
                                mProgressHUD.dismiss();
                                // Counts down 60 000 ms in 1 000 ms ticks on tv_fs; a new
                                // TimeCountTv replaces the field on each successful request.
                                timer = new TimeCountTv(TqywHgdtqFinalActivity.this, 60*1000, 1000, tv_fs, "1");
                                timer.start();
                            }else {
                                mProgressHUD.dismiss();
                                showMsgDialog(TqywHgdtqFinalActivity.this,message );
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(TqywHgdtqFinalActivity.this,"返回数据为空！" );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    try {
                        if (zdyRequest != null) {
                            String recode = zdyRequest.has("recode") ? zdyRequest.getString("recode") : "";
                            String message = zdyRequest.has("msg") ? zdyRequest.getString("msg") : "";

                            if ("000000".equals(recode)){
                                mProgressHUD.dismiss();
                                // Success opens the dialog whose only button leads to
                                // TqYwActivity, instead of the plain message dialog.
                                showMsgDialog1(TqywHgdtqFinalActivity.this,"还公贷提取业务办理成功");

                            }else {
                                mProgressHUD.dismiss();
                                showMsgDialog(TqywHgdtqFinalActivity.this,message );
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(TqywHgdtqFinalActivity.this,"返回数据为空！" );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;


            }
        }
    };


    /**
     * Replaces the shared dialog field each time it is called. The dialog cannot be cancelled by
     * touching outside it or by pressing back, so the yes button is the only way out; that button
     * dismisses the dialog and starts TqYwActivity without finishing this screen.
     */
    protected void showMsgDialog1(Activity mContext, String msg) {
        dialog = new MyDialog1(mContext);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        // 点击对话框外无效
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                startActivity(new Intent(TqywHgdtqFinalActivity.this,TqYwActivity.class));

            }
        });
        dialog.show();
    }


}
