/*
 * Runs the housing-fund withdrawal for buying a self-occupied home. It loads the member's marital
 * status and account details, collects the payee bank, price, down payment and contract or
 * property-certificate number, then runs a chain of server lookups before handing off to
 * YwblSfrzActivity. getHyzk runs first from initParams, and getGjjInfo runs only when that reply
 * carries a non-empty marital status; its reply fills the header and info list in handler case 1.
 * The next button validates the form and starts either the contract chain (getJyPofcxx for a
 * married member, then getJyfcxx) or the certificate chain (getJyPobdc for a married member, then
 * getJybdc). Both chains end in getGxcx and then getJy, whose drawable amount opens the
 * confirmation dialog. Each of these later steps builds its body in the shared ybmsg field, calls
 * netapi.getZdyRequest on a new thread, stores the reply in its own field and posts a what code to
 * handler, which starts the next step on the main thread.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.HyzkBean;
import com.melriza.sxszgjj.Bean.JbxxBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.CashierInputFilter;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 购房提取
 */
public class GmzzftqActivity extends BaseActivity {
    private static String TAG = "GmzzftqActivity";
    private EditText et_gfze, et_gfhtbh, et_sfk, et_tqje, et_skryhzh;
    private TitleSpinnerLayout spinner_skrkhyh, zllb, fwxz;
    private TextView startPickDate, tv_zhye, tt_zhye, tt_grzh, tv_grzh, tt_zjhm, tv_zjhm, tt_name, tv_name, tt_zhzt, tv_zhzt, text_hth;
    private Button btn_next, yes, no;
    private ListView listview_jbxx;
    /**
     * Bank ID chosen in spinner_skrkhyh. The placeholder row maps to "", which lets the next
     * button tell that no bank was picked. It is sent on as payeebankname.
     */
    private String skrkhyhstring;
    /**
     * House type code set by the fwxz spinner: "" for the placeholder, "1" or "2" for the two
     * choices. It is sent as buyhousetype in getJy and in the intent.
     */
    private String fwxzString;
    /**
     * Material type code set by the zllb spinner: "" when unselected, "1" for a contract number,
     * "2" for a property certificate number. It picks the lookup chain the next button starts, and
     * it goes into every house lookup as tqrzllb.
     */
    private String zllbString;
    /**
     * House date, address and area. They come from whichever house lookup succeeded, the member's
     * own or the spouse's. They are shown in the confirmation dialog and sent on to getJy and
     * YwblSfrzActivity.
     */
    private String tqrfwdjrq, tqrfwdz, tqrfwmj;
    private ScrollView sv;
    private String currentDate;
    private String selectDate;
    /**
     * Marital status reply from getHyzk. A getHyzt value of "已婚" turns on every spouse step, in
     * the lookup chains, in getGxcx and in the extra list rows. getGjjInfo is only called after
     * this field is set.
     */
    private HyzkBean hyzkBean;
    /**
     * ybmsg is the request body that each call rebuilds before sending. Each of the other objects
     * holds one reply. That reply is written by the worker thread of one request and read by the
     * matching handler case.
     */
    private JSONObject ybmsg, zdyRequest, fcxxRequest, pofcxxRequest, bdcRequest, pobdcRequest, gxcxRequest;
    /**
     * Account details reply. Case 1 copies its named result items into the member fields below,
     * and showJeqrDialog reads getXingming from it again.
     */
    private JbxxBean jbxxBean;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private TitleInfoAdapter mAdapter;
    private List<CommonBean> mList;
    /**
     * One progress HUD per request. Each request dismisses its own HUD in its handler case or
     * callback.
     */
    private ProgressHUD mProgressHUDjbxx, mProgressHUDhyzk, mProgressHUDjy, mProgressHUDfcxx, mProgressHUDbdc, mProgressHUDpobdc,
            mProgressHUDpofcxx, mProgressHUDgxcx;
    /**
     * Last picked date as yyyy-MM-dd text, shown in startPickDate.
     */
    String strCzrq = "";
    /**
     * Holds the last picked date. The picker reopens on it, so before any pick it opens on today.
     */
    final Calendar c = Calendar.getInstance();
    final Calendar c1 = Calendar.getInstance();
    /**
     * Values copied from the getGxcx reply in case 12. getJy sends them in its body, and
     * showJeqrDialog passes them on in the intent.
     */
    private String relation, procode, firstflag, owncertinum, buyhousename, owncertitype, matenum18, matecertitype, matename, sendnode, billdate;
    protected MyDialog1 dialogtishi;
    /**
     * Member fields filled from the account details in case 1. drawamt holds the drawable amount
     * returned by getJy.
     */
    private String xingming, zjhm, dkye, grzhye, grzh, dwzh, drawamt, dwmc;
    /**
     * Flags set by the spouse lookups. poBdcString is "0" or "1" from case 3, and poyfflag is "1"
     * or "0" from case 13. The member lookups read them when their own lookup finds no house.
     */
    private String poBdcString, poyfflag, yfflag;

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("购买自住住房提取");
        // The checks run in order and stop at the first failure, each showing a toast. A lookup
        // chain starts only when all of them pass. The empty checks on et_sfk and et_gfze come
        // before the Double comparison, so that comparison never parses empty text.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请选择收款人开户银行
                if (skrkhyhstring.equals("")) {
                    ToastUtils.showShort(GmzzftqActivity.this, "请选择收款人开户银行");
                }
                //请输入收款人银行账号
                else if (et_skryhzh.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(GmzzftqActivity.this, "请输入收款人银行账号");
                }
                //收款人银行账号长度校验
                else if (et_skryhzh.getText().toString().trim().length() < 12) {
                    ToastUtils.showShort(GmzzftqActivity.this, "收款人银行账号长度为12-30位");
                }
                //请输入购房总额
                else if (et_gfze.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(GmzzftqActivity.this, "请输入购房总额");
                }
                //请选择资料类别
                else if (zllbString.equals("")) {
                    ToastUtils.showShort(GmzzftqActivity.this, "请选择资料类别");
                }
                //请选择房屋性质
                else if (fwxzString.equals("")) {
                    ToastUtils.showShort(GmzzftqActivity.this, "请选择房屋性质");
                }
                //请输入购房合同编号
                else if (et_gfhtbh.getText().toString().trim().equals("")) {
                    if (zllbString.equals("1")) {
                        ToastUtils.showShort(GmzzftqActivity.this, "请输入网签合同号");
                    } else if (zllbString.equals("2")) {
                        ToastUtils.showShort(GmzzftqActivity.this, "请输入不动产权证号");
                    }
                }
                //请输入首付款
                else if (et_sfk.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(GmzzftqActivity.this, "请输入首付款金额");
                }
                //购房总款必须大于等于首付款
                else if (Double.valueOf(et_sfk.getText().toString().trim()) > Double.valueOf(et_gfze.getText().toString().trim())) {
                    ToastUtils.showShort(GmzzftqActivity.this, "购房总款必须大于等于首付款");
                } else if (zllbString.equals("1") || zllbString.equals("0")) {
                    if (hyzkBean.getHyzt().equals("已婚")) {
                        getJyPofcxx();
                    } else {
                        getJyfcxx();
                    }
                } else if (zllbString.equals("2")) {
                    //不动产权证号必须为7位数字
                    if (et_gfhtbh.getText().toString().trim().length() == 7) {
                        if (hyzkBean.getHyzt().equals("已婚")) {
                            getJyPobdc();
                        } else {
                            getJybdc();
                        }
                    } else {
                        ToastUtils.showShort(GmzzftqActivity.this, "不动产证号必须为7位数字");
                    }
                }
            }
        });
        //获取婚姻状况
        getHyzk();
    }

    @Override
    protected void findView() {
        et_gfze = (EditText) findViewById(R.id.et_gfze);
        et_sfk = (EditText) findViewById(R.id.et_sfk);
        et_gfhtbh = (EditText) findViewById(R.id.et_gfhtbh);
        et_skryhzh = (EditText) findViewById(R.id.et_skryhzh);
        spinner_skrkhyh = (TitleSpinnerLayout) findViewById(R.id.spinner_skrkhyh);
        spinner_skrkhyh.setTextSize(16);
        zllb = (TitleSpinnerLayout) findViewById(R.id.zllb);
        fwxz = (TitleSpinnerLayout) findViewById(R.id.fwxz);
        zllb.setTextSize(16);
        fwxz.setTextSize(16);

        // Row positions map to zllbString: 0 gives "", 1 gives "1", 2 gives "2".
        String[] zllbTitles = new String[]{"请选择", "网签合同编号", "不动产权证号"};
        zllb.setSpinnerAdapter(new TitleSpinnerAdapter(this, zllbTitles));
        zllb.setSelection(0);
        zllb.setPrompttitle("请选择");
        zllb.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //请选择
                if (position == 0) {
                    et_gfhtbh.setHint("请选择资料类别");
                    zllbString = "";
                    et_gfhtbh.setText("");
                    et_gfhtbh.setEnabled(false);
                    text_hth.setText("-");
                } else if (position == 1) {
                    et_gfhtbh.setHint("请输入网签合同编号");
                    // The text is cleared on every switch, so a number typed for one type is not
                    // kept for the other.
                    et_gfhtbh.setText("");
                    et_gfhtbh.setEnabled(true);
                    zllbString = "1";
                    text_hth.setText("网签合同编号");
                    // setFilters replaces any earlier filter array. Switching rows swaps between
                    // the 30 and 7 character caps instead of stacking them.
                    et_gfhtbh.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    et_gfhtbh.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (position == 2) {
                    et_gfhtbh.setHint("请输入不动产权证号");
                    et_gfhtbh.setText("");
                    zllbString = "2";
                    et_gfhtbh.setEnabled(true);
                    text_hth.setText("不动产权证号");

                    // The 7 character cap here lets the next button treat a length of exactly 7 as
                    // a complete certificate number.
                    et_gfhtbh.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                    et_gfhtbh.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Row positions map to fwxzString: 0 gives "", 1 gives "1", 2 gives "2".
        String[] fwxzTitles = new String[]{"请选择", "一手房", "二手房"};
        fwxz.setSpinnerAdapter(new TitleSpinnerAdapter(this, fwxzTitles));
        fwxz.setSelection(0);
        fwxz.setPrompttitle("请选择");
        fwxz.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    fwxzString = "";
                } else if (position == 1) {
                    fwxzString = "1";
                } else if (position == 2) {
                    fwxzString = "2";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        startPickDate = (TextView) findViewById(R.id.startPickDate);
        // The picked date is only shown in startPickDate; none of the requests below send it.
        startPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        tt_zhye = (TextView) findViewById(R.id.tt_zhye);
        tv_zhye = (TextView) findViewById(R.id.tv_zhye);
        tt_grzh = (TextView) findViewById(R.id.tt_grzh);
        tv_grzh = (TextView) findViewById(R.id.tv_grzh);
        tt_zjhm = (TextView) findViewById(R.id.tt_zjhm);
        tv_zjhm = (TextView) findViewById(R.id.tv_zjhm);
        tt_name = (TextView) findViewById(R.id.tt_name);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tt_zhzt = (TextView) findViewById(R.id.tt_zhzt);
        tv_zhzt = (TextView) findViewById(R.id.tv_zhzt);
        text_hth = (TextView) findViewById(R.id.text_hth);
        btn_next = (Button) findViewById(R.id.btn_next);
        listview_jbxx = (ListView) findViewById(R.id.listview_jbxx);
        sv = (ScrollView) findViewById(R.id.sv);
        //金额输入框过滤
        InputFilter[] filters = {new CashierInputFilter()};
        et_gfze.setFilters(filters);
        et_sfk.setFilters(filters);


    }

    @Override
    protected int getLayout() {
        return R.layout.activity_gmzzftq;
    }


    /**
     * Loads the member's account details and is called only from getHyzk after a non-empty marital
     * status. The customer ID is encrypted with the app's aes helper before it goes into the body.
     * A successful reply is handled in handler case 1, not here.
     */
    public void getGjjInfo() {
        try {
            ybmsg = new JSONObject();
            ybmsg.put("custid", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
            ybmsg.put("acctype", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressHUDjbxx = ProgressHUD.show(GmzzftqActivity.this, "请稍候...", false, false,
                null);
        RequestParams params = netapi.getGgParams("5007", "https://housing-fund.example/miapp/app00035101.A3406/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // A null bean goes to the generic error dialog below.
                jbxxBean = GsonUtils.stringToObject(result, new JbxxBean());
                if (jbxxBean != null) {
                    // Success is read from getRecode, while the timeout case is read from getCode
                    // with "299998". Any other reply shows its own msg.
                    if (jbxxBean.getRecode().equals("000000")) {
                        mProgressHUDjbxx.dismiss();
                        // The list building runs in handler case 1 on the main thread; only the
                        // bean is stored here.
                        handler.sendEmptyMessage(1);
                    } else if (jbxxBean.getCode().equals("299998")) {
                        mProgressHUDjbxx.dismiss();
                        showTimeoutDialog(GmzzftqActivity.this, jbxxBean.getMsg());
                    } else {
                        mProgressHUDjbxx.dismiss();
                        showMsgDialog(GmzzftqActivity.this, jbxxBean.getMsg());
                    }
                } else {
                    mProgressHUDjbxx.dismiss();
                    showMsgDialog(GmzzftqActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }

            // onFinished dismisses the HUD again, so it also closes for error types that onError
            // does not match.
            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUDjbxx.dismiss();
            }


            // Only connection, timeout and 404 failures get a dialog here. Other errors pass
            // straight to super.onError, and the HUD still closes in onFinished.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUDjbxx.dismiss();
                    showMsgDialog(GmzzftqActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUDjbxx.dismiss();
                    showMsgDialog(GmzzftqActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUDjbxx.dismiss();
                    showMsgDialog(GmzzftqActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }
        });
    }


    /**
     * Created on the main thread with the default constructor, so it runs on the main looper.
     * Worker threads post these what codes: 0 for getJy, 1 for the account details, 2 for the
     * member contract lookup, 3 for the spouse certificate lookup, 12 for getGxcx, 13 for the
     * spouse contract lookup and 14 for the member certificate lookup.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply without a recode key keeps retCode at "", so it fails the "000000" test and
            // takes the error path.
            String retCode = "";
            String retMSG = "";
            switch (msg.what) {
                case 0:
                    try {
                        if (zdyRequest != null) {
                            if (zdyRequest.has("recode")) {
                                retCode = zdyRequest.getString("recode");
                            }
                            if (zdyRequest.has("msg")) {
                                retMSG = zdyRequest.getString("msg");
                            }

                            if ("000000".equals(retCode)) {
                                mProgressHUDjy.dismiss();
                                // On success without a drawamt key, the HUD closes but no dialog
                                // opens.
                                if (zdyRequest.has("drawamt")) {
                                    drawamt = zdyRequest.getString("drawamt");
                                    showJeqrDialog(drawamt);
                                }
                            } else {
                                // A reply without recode is shown through its "__errmsg" text. If
                                // that key is also missing, getString throws JSONException, which
                                // the catch below prints.
                                if (zdyRequest.has("recode")) {
                                    mProgressHUDjy.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, retMSG);
                                } else {
                                    mProgressHUDjy.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, zdyRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDjy.dismiss();
                            showMsgDialog(GmzzftqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Each result item is visited once. Named items fill the member fields and the
                    // header TextViews, and every item is also copied into mList for the info
                    // list.
                    mList = new ArrayList<CommonBean>();
                    for (int i = 0; i < jbxxBean.getResult().size(); i++) {
                        if (jbxxBean.getResult().get(i).getName().equals("grzhye")) {
                            grzhye = jbxxBean.getResult().get(i).getInfo();
                            tt_zhye.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_zhye.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("dkye")) {
                            dkye = jbxxBean.getResult().get(i).getInfo();
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("grzh")) {
                            grzh = jbxxBean.getResult().get(i).getInfo();
                            tt_grzh.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_grzh.setText(jbxxBean.getResult().get(i).getInfo());

                        }
                        if (jbxxBean.getResult().get(i).getName().equals("xingming")) {
                            xingming = jbxxBean.getResult().get(i).getInfo();
                            tt_name.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_name.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("dwzh")) {
                            dwzh = jbxxBean.getResult().get(i).getInfo();
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("dwmc")) {
                            dwmc = jbxxBean.getResult().get(i).getInfo();
                        }
                        if (jbxxBean.getResult().get(i).getName().equals("zjhm")) {
                            zjhm = jbxxBean.getResult().get(i).getInfo();
                            tt_zjhm.setText(jbxxBean.getResult().get(i).getTitle());
                            tv_zjhm.setText(jbxxBean.getResult().get(i).getInfo());
                        }
                        // Maps the grzhzt code to its message by scanning the getZhzt table for a
                        // matching apprflagID. The name check is repeated on each pass of the
                        // inner loop. A code with no match leaves tv_zhzt unchanged.
                        for (int j = 0; j < jbxxBean.getZhzt().size(); j++) {
                            if (jbxxBean.getResult().get(i).getName().equals("grzhzt")) {
                                tt_zhzt.setText(jbxxBean.getResult().get(i).getTitle());
                                if (jbxxBean.getResult().get(i).getInfo().equals(jbxxBean.getZhzt().get(j).getApprflagID())) {
                                    tv_zhzt.setText(jbxxBean.getZhzt().get(j).getApprflagMSG());
                                }
                            }
                        }
                        CommonBean commonBean = new CommonBean();
                        commonBean.setTitle(jbxxBean.getResult().get(i).getTitle());
                        commonBean.setName(jbxxBean.getResult().get(i).getName());
                        commonBean.setInfo(jbxxBean.getResult().get(i).getInfo());
                        mList.add(commonBean);
                    }

                    // Removes the items already shown in the header or not meant for the list.
                    // Removing through the iterator keeps the loop free of
                    // ConcurrentModificationException.
                    Iterator<CommonBean> iterator = mList.iterator();
                    while (iterator.hasNext()) {
                        CommonBean p = iterator.next();
                        if (p.getName().equals("grzhye")) {
                            iterator.remove();
                        }
                        if (p.getName().equals("grzh")) {
                            iterator.remove();
                        }
                        if (p.getName().equals("xingming")) {
                            iterator.remove();
                        }
                        if (p.getName().equals("zjhm")) {
                            iterator.remove();
                        }
                        if (p.getName().equals("dkye")) {
                            iterator.remove();
                        }
                        if (p.getName().equals("xb")) {
                            iterator.remove();
                        }
                        if (p.getName().equals("grzhzt")) {
                            iterator.remove();
                        }
                        if (p.getName().equals("isloanflag")) {
                            iterator.remove();
                        }
                    }

                    // Parallel arrays hold the titles for display and the bank IDs for the
                    // request, each with a placeholder at index 0. Example: two banks give arrays
                    // of length 3, and picking row 2 sets skrkhyhstring to the second bank's
                    // apprflagID.
                    String[] skrkhyhTitles = new String[jbxxBean.getYhmc().size() + 1];
                    final String[] info_zllb = new String[jbxxBean.getYhmc().size() + 1];
                    skrkhyhTitles[0] = "请选择";
                    info_zllb[0] = "";
                    for (int i = 1; i <= jbxxBean.getYhmc().size(); i++) {
                        skrkhyhTitles[i] = jbxxBean.getYhmc().get(i - 1).getApprflagMSG();
                        info_zllb[i] = jbxxBean.getYhmc().get(i - 1).getApprflagID();
                    }
                    spinner_skrkhyh.setSpinnerAdapter(new TitleSpinnerAdapter(GmzzftqActivity.this, skrkhyhTitles));
                    spinner_skrkhyh.setSelection(0);
                    spinner_skrkhyh.setPrompttitle("请选择");

                    spinner_skrkhyh.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The listener's position indexes info_zllb directly, so a row and its
                            // bank ID always match.
                            skrkhyhstring = info_zllb[position];
                            Log.e(TAG, "-----skrkhyhstring--" + skrkhyhstring);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // The spouse rows are added after the filtering above, so they always stay in
                    // the list for a married member.
                    if (hyzkBean.getHyzt().equals("已婚")) {
                        CommonBean commonBean = new CommonBean();
                        commonBean.setTitle("婚姻状况");
                        commonBean.setName("hyzk");
                        commonBean.setInfo(hyzkBean.getHyzt());
                        mList.add(commonBean);
                        CommonBean commonBean1 = new CommonBean();
                        commonBean1.setTitle("配偶姓名");
                        commonBean1.setName("poxm");
                        commonBean1.setInfo(hyzkBean.getPoxm());
                        mList.add(commonBean1);
                        CommonBean commonBean2 = new CommonBean();
                        commonBean2.setTitle("配偶证件号码");
                        commonBean2.setName("pozjhm");
                        commonBean2.setInfo(hyzkBean.getPozjhm());
                        mList.add(commonBean2);
                    }
                    // The payee account name row shows the member's own name. showJeqrDialog later
                    // sends payeebankaccnm0 from jbxxBean.getXingming.
                    CommonBean commonBean3 = new CommonBean();
                    commonBean3.setTitle("收款人账户名称");
                    commonBean3.setInfo(xingming);
                    mList.add(commonBean3);
                    // A frzflag of "1" shows the frozen-account dialog, whose confirm closes the
                    // activity. On that path the list is not filled and the scroll view is not
                    // made visible.
                    if (jbxxBean.getFrzflag().equals("1")) {
                        showMsgDialogtishi();
                    } else {
                        mAdapter = new TitleInfoAdapter(GmzzftqActivity.this, mList);
                        listview_jbxx.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        Utils.setListViewHeightBasedOnChildren(listview_jbxx);
                        // The scroll view holding the form becomes visible only on this path.
                        sv.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    try {
                        if (fcxxRequest != null) {
                            if (fcxxRequest.has("recode")) {
                                retCode = fcxxRequest.getString("recode");
                            }
                            if (fcxxRequest.has("msg")) {
                                retMSG = fcxxRequest.getString("msg");
                            }

                            // On success the member's house date, address and area are stored, and
                            // the chain moves on to getGxcx. A key missing from the reply leaves
                            // the earlier value.
                            if ("000000".equals(retCode)) {
                                mProgressHUDfcxx.dismiss();
                                if (fcxxRequest.has("tqrfwdjrq")) {
                                    tqrfwdjrq = fcxxRequest.getString("tqrfwdjrq");
                                }
                                if (fcxxRequest.has("tqrfwdz")) {
                                    tqrfwdz = fcxxRequest.getString("tqrfwdz");
                                }
                                if (fcxxRequest.has("tqrfwmj")) {
                                    tqrfwmj = fcxxRequest.getString("tqrfwmj");
                                }
                                getGxcx();
                            } else if ("E90063".equals(retCode)) {
                                mProgressHUDfcxx.dismiss();
                                // The spouse's house data is used only if the earlier spouse
                                // lookup succeeded. pofcxxRequest still holds that reply, and its
                                // date, address and area replace the member's missing ones.
                                if (hyzkBean.getHyzt().equals("已婚")) {
                                    if (poyfflag.equals("1")) {
                                        if (pofcxxRequest.has("tqrfwdjrq")) {
                                            tqrfwdjrq = pofcxxRequest.getString("tqrfwdjrq");
                                        }
                                        if (pofcxxRequest.has("tqrfwdz")) {
                                            tqrfwdz = pofcxxRequest.getString("tqrfwdz");
                                        }
                                        if (pofcxxRequest.has("tqrfwmj")) {
                                            tqrfwmj = pofcxxRequest.getString("tqrfwmj");
                                        }
                                        getGxcx();
                                    } else {
                                        showMsgDialog(GmzzftqActivity.this, "您好，您和您配偶名下无房产信息，不能做购房提取！");
                                    }
                                } else {
                                    showMsgDialog(GmzzftqActivity.this, "您好，您名下无房产信息，不能做购房提取！");
                                }
                            } else {
                                if (fcxxRequest.has("recode")) {
                                    mProgressHUDfcxx.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, retMSG);
                                } else {
                                    mProgressHUDfcxx.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, fcxxRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDfcxx.dismiss();
                            showMsgDialog(GmzzftqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 3:
                    try {
                        if (pobdcRequest != null) {
                            if (pobdcRequest.has("recode")) {
                                retCode = pobdcRequest.getString("recode");
                            }
                            if (pobdcRequest.has("msg")) {
                                retMSG = pobdcRequest.getString("msg");
                            }

                            // Both the success code and "E99999" continue to getJybdc, and only
                            // poBdcString differs: "0" after success, "1" after E99999. Case 14
                            // reads the flag only if the member's own certificate lookup returns
                            // E99999.
                            if ("000000".equals(retCode)) {
                                mProgressHUDpobdc.dismiss();
                                poBdcString = "0";
                                getJybdc();
                            } else if ("E99999".equals(retCode)) {
                                mProgressHUDpobdc.dismiss();
                                poBdcString = "1";
                                getJybdc();
                            } else {
                                if (pobdcRequest.has("recode")) {
                                    mProgressHUDpobdc.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, retMSG);
                                } else {
                                    mProgressHUDpobdc.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, pobdcRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDpobdc.dismiss();
                            showMsgDialog(GmzzftqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 12:
                    try {
                        if (gxcxRequest != null) {
                            if (gxcxRequest.has("recode")) {
                                retCode = gxcxRequest.getString("recode");
                            }
                            if (gxcxRequest.has("msg")) {
                                retMSG = gxcxRequest.getString("msg");
                            }
                            // Every returned field is copied before the code is checked, so values
                            // from a failed reply are kept too. Keys absent from the reply leave
                            // earlier values in place.
                            if (gxcxRequest.has("relation")) {
                                relation = gxcxRequest.getString("relation");
                            }
                            if (gxcxRequest.has("procode")) {
                                procode = gxcxRequest.getString("procode");
                            }
                            if (gxcxRequest.has("firstflag")) {
                                firstflag = gxcxRequest.getString("firstflag");
                            }
                            if (gxcxRequest.has("owncertinum")) {
                                owncertinum = gxcxRequest.getString("owncertinum");
                            }
                            if (gxcxRequest.has("buyhousename")) {
                                buyhousename = gxcxRequest.getString("buyhousename");
                            }
                            if (gxcxRequest.has("owncertitype")) {
                                owncertitype = gxcxRequest.getString("owncertitype");
                            }
                            if (gxcxRequest.has("matenum18")) {
                                matenum18 = gxcxRequest.getString("matenum18");
                            }
                            if (gxcxRequest.has("matecertitype")) {
                                matecertitype = gxcxRequest.getString("matecertitype");
                            }
                            if (gxcxRequest.has("matename")) {
                                matename = gxcxRequest.getString("matename");
                            }
                            if (gxcxRequest.has("sendnode")) {
                                sendnode = gxcxRequest.getString("sendnode");
                            }
                            if (gxcxRequest.has("billdate")) {
                                billdate = gxcxRequest.getString("billdate");
                            }
                            // Success moves on to getJy, which sends these values in its body.
                            if ("000000".equals(retCode)) {
                                mProgressHUDgxcx.dismiss();
                                getJy();
                            } else {
                                if (gxcxRequest.has("recode")) {
                                    mProgressHUDgxcx.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, retMSG);
                                } else {
                                    mProgressHUDgxcx.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, gxcxRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDgxcx.dismiss();
                            showMsgDialog(GmzzftqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    try {
                        if (pofcxxRequest != null) {
                            if (pofcxxRequest.has("recode")) {
                                retCode = pofcxxRequest.getString("recode");
                            }
                            if (pofcxxRequest.has("msg")) {
                                retMSG = pofcxxRequest.getString("msg");
                            }

                            // Neither of these two codes ends the flow. poyfflag records the
                            // outcome ("1" after success, "0" after E90063), and the member's own
                            // lookup always runs next. Case 2 reads poyfflag only if that lookup
                            // returns E90063.
                            if ("000000".equals(retCode)) {
                                mProgressHUDpofcxx.dismiss();
                                poyfflag = "1";
                                getJyfcxx();
                            } else if ("E90063".equals(retCode)) {
                                mProgressHUDpofcxx.dismiss();
                                poyfflag = "0";
                                getJyfcxx();
                            } else {
                                if (pofcxxRequest.has("recode")) {
                                    mProgressHUDpofcxx.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, retMSG);
                                } else {
                                    mProgressHUDpofcxx.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, pofcxxRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDpofcxx.dismiss();
                            showMsgDialog(GmzzftqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 14:
                    try {
                        if (bdcRequest != null) {
                            if (bdcRequest.has("recode")) {
                                retCode = bdcRequest.getString("recode");
                            }
                            if (bdcRequest.has("msg")) {
                                retMSG = bdcRequest.getString("msg");
                            }

                            // On success this mirrors case 2: it stores the house date, address
                            // and area, then runs getGxcx.
                            if ("000000".equals(retCode)) {
                                mProgressHUDbdc.dismiss();
                                if (bdcRequest.has("tqrfwdjrq")) {
                                    tqrfwdjrq = bdcRequest.getString("tqrfwdjrq");
                                }
                                if (bdcRequest.has("tqrfwdz")) {
                                    tqrfwdz = bdcRequest.getString("tqrfwdz");
                                }
                                if (bdcRequest.has("tqrfwmj")) {
                                    tqrfwmj = bdcRequest.getString("tqrfwmj");
                                }
                                getGxcx();
                            } else if ("E99999".equals(retCode)) {
                                mProgressHUDbdc.dismiss();
                                if (hyzkBean.getHyzt().equals("已婚")) {
                                    // poBdcString "1" means the spouse lookup also found nothing.
                                    // Otherwise the spouse's reply in pobdcRequest supplies the
                                    // house date, address and area.
                                    if (poBdcString.equals("1")) {
                                        showMsgDialog(GmzzftqActivity.this, "您好，您和您配偶名下无房产信息，不能做购房提取！");
                                    } else {
                                        if (pobdcRequest.has("tqrfwdjrq")) {
                                            tqrfwdjrq = pobdcRequest.getString("tqrfwdjrq");
                                        }
                                        if (pobdcRequest.has("tqrfwdz")) {
                                            tqrfwdz = pobdcRequest.getString("tqrfwdz");
                                        }
                                        if (pobdcRequest.has("tqrfwmj")) {
                                            tqrfwmj = pobdcRequest.getString("tqrfwmj");
                                        }
                                        getGxcx();
                                    }
                                } else {
                                    showMsgDialog(GmzzftqActivity.this, "您好，您名下无房产信息，不能做购房提取！");
                                }
                            } else {
                                if (bdcRequest.has("recode")) {
                                    mProgressHUDbdc.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, retMSG);
                                } else {
                                    mProgressHUDbdc.dismiss();
                                    showMsgDialog(GmzzftqActivity.this, bdcRequest.getString("__errmsg"));
                                }
                            }
                        } else {
                            mProgressHUDbdc.dismiss();
                            showMsgDialog(GmzzftqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Last server step before the confirmation dialog. The body mixes the member fields from case
     * 1, the two form amounts, the house date and area from the lookup and the getGxcx fields.
     * sendnode goes out under the key jkhtbh and matenum18 under matecertinum. The reply is
     * handled in case 0.
     */
    private void getJy() {
        mProgressHUDjy = ProgressHUD.show(this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("drawreason", "01");//提取原因
            ybmsg.put("bal", grzhye);//账户余额
            ybmsg.put("accnum", grzh);//账号
            ybmsg.put("accname", xingming);//姓名
            ybmsg.put("certinum", zjhm);//证件号码
            ybmsg.put("certitype", "01");//证件类型
            ybmsg.put("houseaddr", "");
            ybmsg.put("isflag", "0");
            ybmsg.put("buyhouseamt", et_gfze.getText().toString().trim());//购房款
            ybmsg.put("firstamt", et_sfk.getText().toString().trim());//首付款
            ybmsg.put("gfrq", tqrfwdjrq);//购房日期
            ybmsg.put("buyhousetype", fwxzString);//房屋性质
            ybmsg.put("area", tqrfwmj);//房屋面积
            ybmsg.put("relation", relation);
            ybmsg.put("jkhtbh", sendnode);
            ybmsg.put("procode", procode);
            ybmsg.put("firstflag", firstflag);
            ybmsg.put("owncertinum", owncertinum);
            ybmsg.put("buyhousename", buyhousename);
            ybmsg.put("owncertitype", owncertitype);
            ybmsg.put("matecertinum", matenum18);
            ybmsg.put("matecertitype", matecertitype);
            ybmsg.put("matename", matename);
            ybmsg.put("cltflag", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ybmsg is read when run starts. Each request in the chain starts only after the previous
        // reply has been handled, so ybmsg still holds this body.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                zdyRequest = netapi.getZdyRequest(map, "5045", "https://housing-fund.example/miapp/app00035101.A2025/gateway");
                Log.i(TAG, "zdyRequest==" + zdyRequest);
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Shows the house date, address and area with the drawable amount str, and checks the amount
     * typed into et_tqje before starting YwblSfrzActivity. The dialog cannot be cancelled, so it
     * closes only through yes after every check passes, or through no.
     */
    public void showJeqrDialog(String str) {
        builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dailog_gftqjeqr, null);// 引入窗口配置文件
        yes = (Button) layout.findViewById(R.id.yes);
        no = (Button) layout.findViewById(R.id.no);
        TextView ktqje = (TextView) layout.findViewById(R.id.ktqje);
        TextView fwmj = (TextView) layout.findViewById(R.id.fwmj);
        TextView fwdz = (TextView) layout.findViewById(R.id.fwdz);
        TextView gfrq = (TextView) layout.findViewById(R.id.gfrq);
        et_tqje = (EditText) layout.findViewById(R.id.et_tqjeqr);
        fwmj.setText("房屋面积 :" + tqrfwmj);
        fwdz.setText("房屋地址 :" + tqrfwdz);
        gfrq.setText("购房日期 :" + tqrfwdjrq);
        ktqje.setText("可提取金额 :" + str);
        //金额输入框过滤
        InputFilter[] filters = {new CashierInputFilter()};
        et_tqje.setFilters(filters);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请输入提取金额
                if (et_tqje.getText().toString().trim().equals("")) {
                    ToastUtils.showShort(GmzzftqActivity.this, "请输入提取金额！");
                }//提取金额不能等于0
                else if (Double.valueOf(et_tqje.getText().toString().trim()) == 0) {
                    ToastUtils.showShort(GmzzftqActivity.this, "提取金额不能等于0！");
                } else if (tqrfwdjrq.equals("")) {
                    ToastUtils.showShort(GmzzftqActivity.this, "购房日期不能为空！");
                } else if (Double.valueOf(et_tqje.getText().toString().trim()) % 1000 != 0) {
                    Toast.makeText(GmzzftqActivity.this, "提取金额录入有误,请输入1000的整数倍金额!", Toast.LENGTH_SHORT).show();
                }
                //提取金额不能大于可提取金额
                else if (Double.valueOf(et_tqje.getText().toString().trim()) > Double.valueOf(str)) {
                    ToastUtils.showShort(GmzzftqActivity.this, "提取金额不能大于可提取金额！");
                }
                //提取金额不能大于公积金账户余额
                else if (Double.valueOf(et_tqje.getText().toString().trim()) > Double.valueOf(grzhye)) {
                    ToastUtils.showShort(GmzzftqActivity.this, "提取金额不能大于公积金账户余额！");
                } else {
                    // The dialog closes, and the values gathered across the chain go into the
                    // intent. accname and payeebankaccnm0 come from jbxxBean.getXingming, and
                    // drawreasoncode1 is the raw contract or certificate number.
                    dialog.dismiss();
                    Intent intent = new Intent(GmzzftqActivity.this, YwblSfrzActivity.class);
                    intent.putExtra("flag", "gmzzftq");
                    intent.putExtra("accnum", grzh);//账号
                    intent.putExtra("accname", jbxxBean.getXingming());//账户名称
                    intent.putExtra("drawreason", "01");//提取原因
                    intent.putExtra("certinum", zjhm);//证件号码
                    intent.putExtra("certitype", "01");//证件类型
                    intent.putExtra("drawamt", et_tqje.getText().toString().trim());//提取金额
                    intent.putExtra("stepseqno", "1");
                    intent.putExtra("isflag", "0");
                    intent.putExtra("buyhousetype", fwxzString);//房屋性质
                    intent.putExtra("fyxx", tqrfwdz);//房屋地址
                    intent.putExtra("mianji", tqrfwmj);//房屋面积
                    intent.putExtra("payeebankaccnm0", jbxxBean.getXingming());//账户名称
                    intent.putExtra("payeebankname", skrkhyhstring);//收款人开户银行
                    intent.putExtra("payeebankacc0", et_skryhzh.getText().toString().trim());//收款人银行账号
                    intent.putExtra("unitaccnum", dwzh);//单位账号
                    intent.putExtra("buyhouseamt", et_gfze.getText().toString().trim());//购房款
                    intent.putExtra("firstamt", et_sfk.getText().toString().trim());//首付款
                    intent.putExtra("drawreasoncode1", et_gfhtbh.getText().toString().trim());//合同号/不动产证号
                    intent.putExtra("owncertinum", owncertinum);
                    intent.putExtra("buyhousename", buyhousename);
                    intent.putExtra("owncertitype", owncertitype);
                    intent.putExtra("matecertinum", matenum18);
                    intent.putExtra("matecertitype", matecertitype);
                    intent.putExtra("matename", matename);
                    intent.putExtra("relation", relation);
                    intent.putExtra("procode", procode);
                    intent.putExtra("firstflag", firstflag);
                    intent.putExtra("buyhousedate", tqrfwdjrq);
                    startActivity(intent);
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // dialog is kept in a field because the yes and no listeners dismiss it through that
        // field.
        builder.setCancelable(false);
        builder.setView(layout);
        dialog = builder.show();
    }


    /**
     * 日期选择控件
     */
    public void showDatePicker() {
        // On a pick, the date is formatted to yyyy-MM-dd, parsed back into dt1 and stored in c,
        // then rebuilt as text for startPickDate.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectDate = getTime(date);
                currentDate = getTime(c1.getTime());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date dt1 = null;
                try {
                    dt1 = format.parse(selectDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                c.setTime(dt1);
                // getYear counts from 1900, so subtracting 100 and adding 2000 gives the full
                // year: a pick in 2021 gives getYear 121, and 121 - 100 + 2000 = 2021. Month and
                // day get a leading zero below 10, so March 5 becomes 03-05.
                strCzrq = (dt1.getYear() - 100 + 2000) + "-" + (c.getTime().getMonth() + 1 < 10 ? ("0" + (c.getTime().getMonth() + 1)) : (c.getTime().getMonth() + 1)) + "-"
                        + (c.getTime().getDate() < 10 ? ("0" + c.getTime().getDate()) : c.getTime().getDate());
                startPickDate.setText(strCzrq);

            }
        }).setType(TimePickerView.Type.YEAR_MONTH_DAY)//设置显示的内容

                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(20)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLUE)//确定按钮文字颜色
                .setCancelColor(Color.GRAY)//取消按钮文字颜色
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        // Starting the wheel at c makes it reopen on the last picked date.
        pvTime.setDate(c);
        pvTime.show();
    }

    public String getTime(Date date) {
        // The pattern keeps only the date, so a date parsed back from this text falls at the start
        // of that day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
        return format.format(date);
    }

    /**
     * The member's own certificate lookup. Its body has the same four keys as getJyfcxx and is
     * sent to a different gateway. The reply goes into bdcRequest and is handled in case 14.
     */
    private void getJybdc() {
        mProgressHUDbdc = ProgressHUD.show(this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("tqrxm", xingming);//提取人姓名
            ybmsg.put("tqrzjhm", zjhm);//提取人证件号码
            ybmsg.put("tqrzllb", zllbString);//提取人资料类别 1网签合同编号，2不动产权证号
            ybmsg.put("tqrzlbh", et_gfhtbh.getText().toString().trim());//编号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                bdcRequest = netapi.getZdyRequest(map, "5103", "https://housing-fund.example/miapp/app00035101.A3422/gateway");
                Log.i(TAG, "bdcRequest==" + bdcRequest);
                Message msg = new Message();
                msg.what = 14;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The same certificate lookup as getJybdc, but with the spouse's name and ID from hyzkBean.
     * The next button calls it only for a married member, and case 3 handles the reply.
     */
    private void getJyPobdc() {
        mProgressHUDpobdc = ProgressHUD.show(this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("tqrxm", hyzkBean.getPoxm());//提取人姓名
            ybmsg.put("tqrzjhm", hyzkBean.getPozjhm());//提取人证件号码
            ybmsg.put("tqrzllb", zllbString);//提取人资料类别 1网签合同编号，2不动产权证号
            ybmsg.put("tqrzlbh", et_gfhtbh.getText().toString().trim());//编号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                pobdcRequest = netapi.getZdyRequest(map, "5103", "https://housing-fund.example/miapp/app00035101.A3422/gateway");
                Log.i(TAG, "PobdcRequest==" + pobdcRequest);
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The member's own contract lookup. The next button calls it directly for an unmarried member,
     * and case 13 calls it after the spouse lookup. The reply is handled in case 2.
     */
    private void getJyfcxx() {
        mProgressHUDfcxx = ProgressHUD.show(this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("tqrxm", xingming);//提取人姓名
            ybmsg.put("tqrzjhm", zjhm);//提取人证件号码
            ybmsg.put("tqrzllb", zllbString);//提取人资料类别 1网签合同编号，2不动产权证号
            ybmsg.put("tqrzlbh", et_gfhtbh.getText().toString().trim());//编号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                fcxxRequest = netapi.getZdyRequest(map, "5103", "https://housing-fund.example/miapp/app00035101.A3421/gateway");
                Log.i(TAG, "fcxxRequest==" + fcxxRequest);
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The same contract lookup as getJyfcxx, but with the spouse's name and ID. The next button
     * calls it only for a married member, and case 13 handles the reply.
     */
    private void getJyPofcxx() {
        mProgressHUDpofcxx = ProgressHUD.show(this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("tqrxm", hyzkBean.getPoxm());//提取人姓名
            ybmsg.put("tqrzjhm", hyzkBean.getPozjhm());//提取人证件号码
            ybmsg.put("tqrzllb", zllbString);//提取人资料类别 1网签合同编号，2不动产权证号
            ybmsg.put("tqrzlbh", et_gfhtbh.getText().toString().trim());//编号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                pofcxxRequest = netapi.getZdyRequest(map, "5103", "https://housing-fund.example/miapp/app00035101.A3421/gateway");
                Log.i(TAG, "PofcxxRequest==" + pofcxxRequest);
                Message msg = new Message();
                msg.what = 13;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The first request of the screen, keyed by the member's ID number from BaseApp. A successful
     * reply with an empty marital status stops the flow with a dialog. Otherwise getGjjInfo runs,
     * so every later step sees a non-null hyzkBean.
     */
    public void getHyzk() {
        mProgressHUDhyzk = ProgressHUD.show(this, "请稍候...", false, false,
                null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("tqrzjhm", BaseApp.getInstance().getCertinum());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = netapi.getGgParams("5103", "https://housing-fund.example/miapp/app00035101.A3423/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                hyzkBean = GsonUtils.stringToObject(result, new HyzkBean());
                if (hyzkBean != null) {
                    // Success, timeout and other replies are told apart the same way as in
                    // getGjjInfo, from getRecode and getCode.
                    if (hyzkBean.getRecode().equals("000000")) {
                        mProgressHUDhyzk.dismiss();
                        //判断接口获取的婚姻状况
                        if (!hyzkBean.getHyzt().equals("")) {
                            getGjjInfo();
                        } else {
                            showMsgDialog(GmzzftqActivity.this, "婚姻状况接口异常，请稍后再试或到柜台办理");
                        }
                    } else if (hyzkBean.getCode().equals("299998")) {
                        mProgressHUDhyzk.dismiss();
                        showTimeoutDialog(GmzzftqActivity.this, hyzkBean.getMsg());
                    } else {
                        mProgressHUDhyzk.dismiss();
                        showMsgDialog(GmzzftqActivity.this, hyzkBean.getMsg());
                    }
                } else {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(GmzzftqActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUDhyzk.dismiss();
            }


            // Same failure handling as getGjjInfo: only connection, timeout and 404 errors show a
            // dialog, and onFinished closes the HUD.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(GmzzftqActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(GmzzftqActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(GmzzftqActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Called after a house lookup succeeds, or after the spouse's house data is taken over. The
     * spouse name and ID are sent only for a married member and are empty strings otherwise. The
     * unit account comes from BaseApp, not the dwzh field. The reply is handled in case 12.
     */
    private void getGxcx() {
        mProgressHUDgxcx = ProgressHUD.show(this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("drawreason", "01");//提取原因
            ybmsg.put("unitaccnum", BaseApp.getInstance().getDwzh());//单位账号
            ybmsg.put("certinum", zjhm);//证件号码
            ybmsg.put("accname", xingming);//姓名
            if (hyzkBean.getHyzt().equals("已婚")) {
                ybmsg.put("matecertinum", hyzkBean.getPozjhm());//配偶证件号码
            } else {
                ybmsg.put("matecertinum", "");//配偶证件号码
            }
            if (hyzkBean.getHyzt().equals("已婚")) {
                ybmsg.put("peoplenames", hyzkBean.getPoxm());//配偶姓名
            } else {
                ybmsg.put("peoplenames", "");//配偶姓名
            }
            ybmsg.put("drawreasoncode", et_gfhtbh.getText().toString().trim());//合同编号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                gxcxRequest = netapi.getZdyRequest(map, "5103", "https://housing-fund.example/miapp/app00035101.A3424/gateway");
                Log.i(TAG, "gxcxRequest==" + gxcxRequest);
                Message msg = new Message();
                msg.what = 12;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Shown by case 1 when frzflag is "1". Confirming closes both the dialog and the activity,
     * while a tap outside only closes the dialog and leaves the form hidden.
     */
    protected void showMsgDialogtishi() {
        dialogtishi = new MyDialog1(this);
        dialogtishi.setTitle("提示");
        dialogtishi.setMessage("账户冻结，不能办理该提取");
        dialogtishi.setCanceledOnTouchOutside(true);
        dialogtishi.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialogtishi.dismiss();
                finish();
            }
        });
        dialogtishi.show();
    }
}
