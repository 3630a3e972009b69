/*
 * Second step of the housing-fund loan application. It takes the co-borrower details passed in by
 * DkslActivity and collects property and loan details through three spinners and six text fields.
 * On submit it checks them, builds a JSON request and encrypts the identifying values with
 * BaseApp's aes. It then posts the request on a worker thread. The worker stores the reply in
 * zdyRequest and posts message 0, and the main-thread handler turns that reply into a dialog.
 * initParams uses the views, so findView must already have run.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melriza.sxszgjj.Activity.MainActivity;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页 面 名: 公积金贷款申请
 */

public class Dksl2Activity extends BaseActivity {
    private static final String TAG = "Dksl2Activity";

    /**
     * Each spinner's listener writes its choice, as a code string, into dntfd, fwxz or dbfsString.
     * The submit check reads only those fields, never the spinners.
     */
    private TitleSpinnerLayout spinner_fwxz, spinner_dntdk, spinner_dbfs;
    private EditText et_fwzj, et_wqhth, et_gfsfk, et_bdcqzsbh, et_dksqje, et_dksqqx;
    private Button btn_tj;
    /**
     * An empty string means nothing is chosen yet. Only dntfd is reset to empty, when its 请选择 row
     * is picked. The other two keep the last code they were given.
     */
    private String dntfd = "";//第n套房贷
    private String fwxz = "";//房屋性质
    private String dbfsString = "";//担保方式

    /**
     * getStringExtra gives null when the extra is absent. These three values are written into the
     * request unchanged, apart from encryption.
     */
    private String gtjkrzjhm;//共同借款人证件号码
    private String gtjkrxm;//共同借款人姓名
    private String gtjkrxb;//共同借款人性别

    /**
     * Shared between showMsgDialog1 and its yes listener, which dismisses it through this field.
     */
    protected MyDialog1 dialog;
    /**
     * Shown at the start of getTj and dismissed only by the handler, once a reply is handled.
     */
    private ProgressHUD mProgressHUD;
    /**
     * Built on the main thread in getTj and then serialised by the worker thread.
     */
    private JSONObject ybmsg;
    /**
     * Written by the worker thread before it posts message 0. The handler reads it only after that
     * message arrives.
     */
    private JSONObject zdyRequest;

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("公积金贷款申请");

        // These extras come from DkslActivity. Without a co-borrower they are empty strings.
        gtjkrzjhm = getIntent().getStringExtra("gtjkrzjhm");
        gtjkrxm = getIntent().getStringExtra("gtjkrxm");
        gtjkrxb = getIntent().getStringExtra("gtjkrxb");

        spinner_fwxz.setTitle("房屋性质");
        spinner_dntdk.setTitle("第N套贷款");
        spinner_dbfs.setTitle("担保方式");

        // Attaches the three spinner adapters and listeners before the submit button becomes
        // usable.
        initSpinner();
        // Checks run in a fixed order. The first failing one shows a toast and stops, so only one
        // problem is reported per tap. An amount that is no number (empty, or a lone ".") counts as
        // not entered.
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //房屋详情
                if (fwxz.equals("")) {
                    ToastUtils.showShort(Dksl2Activity.this, "请输入房屋性质！");
                } else if (dntfd.equals("")) {
                    ToastUtils.showShort(Dksl2Activity.this, "请输入第N套房贷！");
                } else if (!et_fwzj.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")) {
                    ToastUtils.showShort(Dksl2Activity.this, "请输入房屋总价！");
                } else if (!et_gfsfk.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")) {
                    ToastUtils.showShort(Dksl2Activity.this, "请输入购房首付款！");
                } else if (et_wqhth.getText().toString().trim().equals("")
                        && et_bdcqzsbh.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(Dksl2Activity.this, "请输入网签合同号或不动产权证书编号！");
                } else if (dbfsString.equals("")) {
                    ToastUtils.showShort(Dksl2Activity.this, "请选择担保方式！");
                } else if (!et_dksqje.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")) {
                    ToastUtils.showShort(Dksl2Activity.this, "请输入贷款申请金额！");
                } else if (et_dksqqx.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(Dksl2Activity.this, "请输入贷款申请期限！");
                } else if (Double.parseDouble(et_gfsfk.getText().toString().trim())
                        > Double.parseDouble(et_fwzj.getText().toString().trim())) {
                    ToastUtils.showShort(Dksl2Activity.this, "首付款不能大于房屋总价！");
                } else {
                    // The amount must divide evenly by 10000. For example 250000 % 10000 = 0 and
                    // is submitted, while 255000 leaves 5000 and shows the toast. This check runs
                    // only after all earlier checks pass.
                    if(Double.valueOf(et_dksqje.getText().toString().trim())%10000!=0) {

                        Toast.makeText(Dksl2Activity.this, "申请金额录入有误,请输入10000的整数倍金额!", Toast.LENGTH_SHORT).show();
                    }else {
                      //贷款受理提交
                        getTj();
                    }

                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_dksl2;
    }

    @Override
    protected void findView() {
        spinner_fwxz = (TitleSpinnerLayout) findViewById(R.id.spinner_fwxz);
        spinner_dntdk = (TitleSpinnerLayout) findViewById(R.id.spinner_dntdk);
        spinner_dbfs = (TitleSpinnerLayout) findViewById(R.id.spinner_dbfs);

        et_fwzj = (EditText) findViewById(R.id.et_fwzj);
        et_wqhth = (EditText) findViewById(R.id.et_wqhth);
        et_gfsfk = (EditText) findViewById(R.id.et_gfsfk);
        et_bdcqzsbh = (EditText) findViewById(R.id.et_bdcqzsbh);
        et_dksqje = (EditText) findViewById(R.id.et_dksqje);
        et_dksqqx = (EditText) findViewById(R.id.et_dksqqx);
        btn_tj = (Button) findViewById(R.id.btn_tj);

    }

    /**
     * 下拉框
     */
    private void initSpinner() {
        //第n套贷款
        String[] dntfdTitles = new String[]{"请选择", "首套", "二套"};
        spinner_dntdk.setSpinnerAdapter(new TitleSpinnerAdapter(this, dntfdTitles));
        spinner_dntdk.setSelection(0);
        spinner_dntdk.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the 请选择 placeholder. The other positions are sent as their own
                // index, so 首套 becomes "1" and 二套 becomes "2".
                if (position == 0) {
                    dntfd = "";
                } else {
                    dntfd = position + "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This list has no placeholder, so any reported selection sets one of the three codes.
        String[] fwxzTitles = new String[]{"商品房", "经济适用房", "二手房"};
        spinner_fwxz.setSpinnerAdapter(new TitleSpinnerAdapter(this, fwxzTitles));
        spinner_fwxz.setSelection(0);
        spinner_fwxz.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // The branches map list positions to server codes one-to-one. Keep them in
                    // step with the order of fwxzTitles.
                    fwxz = "01";
                } else if (position == 1) {
                    fwxz = "07";
                } else if (position == 2) {
                    fwxz = "70";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // As with fwxz, each position maps to a fixed code: 0 to "01" and 1 to "05". There is no
        // empty choice.
        String[] dbfsTitles = new String[]{"房产抵押担保", "职工个人阶段性担保加房产抵押"};
        spinner_dbfs.setSpinnerAdapter(new TitleSpinnerAdapter(this, dbfsTitles));
        spinner_dbfs.setSelection(0);
        spinner_dbfs.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    dbfsString = "01";
                } else if (position == 1) {
                    dbfsString = "05";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * 贷款受理提交接口
     */
    private void getTj() {
        // The HUD is modal and not cancellable, so the screen stays blocked until the handler
        // dismisses it.
        mProgressHUD = ProgressHUD.show(Dksl2Activity.this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            // The account number, co-borrower name and ID, contract number and property
            // certificate number go through the shared aes. Sex, codes, amounts and term are sent
            // as plain text.
            ybmsg.put("grzh", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getSurplusAccount()));//个人账户
            ybmsg.put("gtjkrxm", BaseApp.getInstance().aes.encrypt(gtjkrxm));//共同借款人姓名
            ybmsg.put("gtjkrxb", gtjkrxb);//共同借款人性别
            ybmsg.put("gtjkrzjhm", BaseApp.getInstance().aes.encrypt(gtjkrzjhm));//共同借款人证件号码
            ybmsg.put("fwxz", fwxz);//房屋性质
            ybmsg.put("dntfdk", dntfd);//第n套房贷款
            ybmsg.put("fwzj", et_fwzj.getText().toString().trim());//房屋总价
            ybmsg.put("gfsfk", et_gfsfk.getText().toString().trim());//购房首付款
            ybmsg.put("wqhth", BaseApp.getInstance().aes.encrypt(et_wqhth.getText().toString().trim()));//网签合同号
            ybmsg.put("bdcqzh", BaseApp.getInstance().aes.encrypt(et_bdcqzsbh.getText().toString().trim()));//不动产权证号
            ybmsg.put("dbfs", dbfsString);//担保方式
            // The repayment method is fixed at "02" and is not chosen on this screen.
            ybmsg.put("hkfs", "02");//还款方式
            ybmsg.put("sqje", et_dksqje.getText().toString().trim());//申请金额
            ybmsg.put("sqnx", et_dksqqx.getText().toString().trim());//申请期限
            ybmsg.put("instance", "");//实例


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The network call runs off the main thread. The result is handed back through handler
        // rather than by touching views here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                // The whole JSON body travels as one string under the key ybmapMessage.
                map.put("ybmapMessage", ybmsg.toString().trim());
                // The reply, or null, is stored before the message is sent. This order lets the
                // handler see it.
                zdyRequest = netapi.getZdyRequest(map, "5087",
                        "https://gateway.example/miapp/app00035101.A3402/gateway");
                Log.i(TAG, "zdyRequest==" + zdyRequest);
                // what = 0 is the only code handleMessage acts on.
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    if (zdyRequest != null) {
                        // A missing key becomes "", so a reply without recode never matches the
                        // success code.
                        String recode = zdyRequest.has("recode") ? zdyRequest.getString("recode") : "";
                        String errmsg = zdyRequest.has("msg") ? zdyRequest.getString("msg") : "";

                        // Only a recode of exactly "000000" counts as success. It leads to the
                        // non-cancellable dialog that returns to MainActivity.
                        if ("000000".equals(recode)) {
                            mProgressHUD.dismiss();
                            showMsgDialog1("公积金贷款申请成功！");
                        } else {
                            // If recode is present the server's "msg" is shown; if it is absent
                            // the text under "__errmsg" is used instead, or "返回数据为空！" without it.
                            if (zdyRequest.has("recode")) {
                                mProgressHUD.dismiss();
                                showMsgDialog(Dksl2Activity.this, errmsg);
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(Dksl2Activity.this, zdyRequest.optString("__errmsg", "返回数据为空！"));
                            }
                        }
                    } else {
                        // A null reply, from the worker's call, is reported with the same text as
                        // an empty one.
                        mProgressHUD.dismiss();
                        showMsgDialog(Dksl2Activity.this, "返回数据为空！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The dialog cannot be cancelled by touching outside it or pressing back, so 确定 is the only
     * way out. That button closes it and starts MainActivity.
     */
    protected void showMsgDialog1(String msg) {
        dialog = new MyDialog1(this);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                startActivity(new Intent(Dksl2Activity.this, MainActivity.class));
            }
        });
        dialog.show();
    }


}
