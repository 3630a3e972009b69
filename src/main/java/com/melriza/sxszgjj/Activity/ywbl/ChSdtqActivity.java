/*
 * Runs a withdrawal flow that lets a fund member draw from their account to repay a commercial
 * loan. It walks the user through a chain of network calls, starting with getHyzk, then
 * getGjjInfo, then an optional spouse loan lookup, the member's own loan lookup, getGxcx and
 * getJy. Background threads or xUtils callbacks store each response in a field and post a numbered
 * message, and the handler reads that field on the main thread and starts the next step. State is
 * shared through many activity fields: account data, the marital result, loan amounts, bank IDs
 * and the isfind flag. The flow ends by handing the collected values to YwblSfrzActivity.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
 * netapi, showMsgDialog, showTimeoutDialog, showBackwardView and showForwardView are not declared
 * here, so they come from BaseActivity.
 */
public class ChSdtqActivity extends BaseActivity {
    private static String TAG = "ChSdtqActivity";
    /**
     * Records the spouse lookup outcome for case 3: "0" when the spouse lookup returned 000000 and
     * "1" when it returned E90063. It is set only on the married path, before getSnhke runs.
     */
    private String poisdkString;
    /**
     * Loan total from whichever loan lookup supplied the values. The value "0.00" makes the
     * loan-total field editable so the user can type it.
     */
    private String htdkje;
    /**
     * True only after a loan lookup has filled the loan fields. Editing the contract number or
     * changing the loan bank sets it back to false, and btn_next refuses to continue while it is
     * false.
     */
    private boolean isfind = false;
    @Override
    protected int getLayout() {
        return R.layout.activity_chsdtq ;
    }

    /**
     * Marital-status result, loaded first by getHyzk. getGjjInfo runs only after it succeeds, so
     * case 1, the query button and getGxcx can read getHyzt().
     */
    private HyzkBean hyzkBean;
    /**
     * Rows shown in listview_jbxx, rebuilt from scratch each time case 1 runs.
     */
    private List<CommonBean> mList;
    /**
     * Request body shared by every request method. Each one replaces it, and the background
     * threads serialize it inside run().
     */
    private JSONObject ybmsg;
    private TitleInfoAdapter mAdapter;
    /**
     * grzhye, dkye, grzh, xingming, dwzh, dwmc and zjhm are copied from the matching result
     * entries in case 1. grzhye also caps the amount in showJeqrDialog.
     */
    private String grzhye;
    private String dkye;
    private String grzh;
    private String xingming;
    private String dwzh;
    /**
     * Progress indicator shared by getGjjInfo and getJy. Each call replaces the reference with a
     * new one.
     */
    private ProgressHUD mProgressHUD;
    private String dwmc;
    private String zjhm;
    private ProgressHUD mProgressHUDpohke;
    private ProgressHUD mProgressHUDhke;
    /**
     * Response of getJy, written on a worker thread and read by handler case 0.
     */
    private JSONObject zdyRequest;
    /**
     * Withdrawable amount returned by getJy. It is shown in the dialog and used there as the upper
     * limit.
     */
    private String drawamt;
    /**
     * The fields from owncertinum to firstflag are filled by case 12 from the getGxcx response
     * when the keys are present. They are forwarded unchanged into getJy's body and into the
     * extras sent to YwblSfrzActivity.
     */
    private String owncertinum;
    private String buyhousename;
    private String owncertitype;
    private String matenum18;
    private String matecertitype;
    private String matename;
    private String sendnode;
    private String billdate;
    private String firstflag;

    private JSONObject gxcxRequest;

    /**
     * relation, procode and shbxhj are also forwarded to getJy and YwblSfrzActivity. shbxhj comes
     * from whichever loan lookup is used and is also shown in skrsynhkze.
     */
    private String relation;
    private String procode;
    private String shbxhj;

    private List<CommonBean> list;
    /**
     * The amount-confirmation dialog currently open. The buttons created in showJeqrDialog dismiss
     * it through this field.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private TextView ktqje;
    private EditText et_tqje;
    private Button yes;
    private Button no;
    private ProgressHUD mProgressHUDhyzk;
    /**
     * ID of the loan bank picked in spinner_sdyhmc. Its list has no placeholder entry, so every
     * position maps to a real ID.
     */
    private String sdyhmcString;
    /**
     * ID of the payee bank picked in spinner_skrkhyh. Position 0 is a placeholder whose ID is "",
     * and both buttons check for that empty value.
     */
    private String skrkhyhstring;
    protected MyDialog1 dialogtishi;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the activity. That lets worker threads hand results back to the UI. Message codes: 0
     * is the getJy result, 1 is account info loaded, 3 is the member's own loan lookup, 4 is the
     * spouse loan lookup, and 12 is the getGxcx result.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case 0:
                    try {
                        // A null response means netapi returned nothing, and the user is told the
                        // returned data is empty.
                        if(zdyRequest!=null){
                            String recode = "";
                            String msg = "";
                            if(zdyRequest.has("recode")){
                                recode = zdyRequest.getString("recode");
                            }
                            if(zdyRequest.has("msg")){
                                msg = zdyRequest.getString("msg");
                            }
                            // 000000 is the success code here. The dialog opens only if drawamt is
                            // also present; otherwise the progress indicator closes and nothing
                            // else happens.
                            if("000000".equals(recode)){
                                mProgressHUD.dismiss();
                                if(zdyRequest.has("drawamt")){
                                    drawamt = zdyRequest.getString("drawamt");
                                    showJeqrDialog(drawamt);
                                }
                            }else{
                                // If a recode is present but is not a success, the server's msg is
                                // shown. If recode is absent, the text under __errmsg is shown,
                                // and getString throws JSONException when that key is missing too,
                                // which lands in the catch block.
                                if(zdyRequest.has("recode")){
                                    mProgressHUD.dismiss();
                                    showMsgDialog(ChSdtqActivity.this, msg);
                                }else{
                                    mProgressHUD.dismiss();
                                    showMsgDialog(ChSdtqActivity.this, zdyRequest.getString("__errmsg"));
                                }
                            }
                        }else{
                            mProgressHUD.dismiss();
                            showMsgDialog(ChSdtqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            case 1:
                // A new list is created so that running case 1 again does not duplicate rows.
                mList = new ArrayList<>();
                // Every result entry is copied into mList. Entries with certain names also set the
                // matching field and fill the fixed header views above the list.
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
                    // Translates the account-status code into display text. For each result entry
                    // the loop walks the whole getZhzt() table but acts only on the grzhzt entry.
                    // If that entry's info is "1" and getZhzt().get(2) has ApprflagID "1", then
                    // tv_zhzt shows that entry's ApprflagMSG.
                    for (int k = 0; k < jbxxBean.getZhzt().size(); k++) {
                        if(jbxxBean.getResult().get(i).getName().equals("grzhzt")){
                            tt_zhzt.setText(jbxxBean.getResult().get(i).getTitle());
                            if(jbxxBean.getResult().get(i).getInfo().equals(jbxxBean.getZhzt().get(k).getApprflagID())){
                                tv_zhzt.setText(jbxxBean.getZhzt().get(k).getApprflagMSG());
                            }
                        }
                    }
                    CommonBean bean = new CommonBean();
                    bean.setTitle(jbxxBean.getResult().get(i).getTitle());
                    bean.setName(jbxxBean.getResult().get(i).getName());
                    bean.setInfo(jbxxBean.getResult().get(i).getInfo());
                    mList.add(bean);
                }
                    // 去除list中的某一项
                Iterator it = mList.iterator();
                while (it.hasNext()) {
                    CommonBean s = (CommonBean) it.next();
                    if (s.getName().equals("grzhye")) {
                        it.remove();
                    }
                    if (s.getName().equals("grzh")) {
                        it.remove();
                    }
                    if (s.getName().equals("xingming")) {
                        it.remove();
                    }
                    if (s.getName().equals("zjhm")) {
                        it.remove();
                    }
                    if (s.getName().equals("dkye")) {
                        it.remove();
                    }
                    if (s.getName().equals("xb")) {
                        it.remove();
                    }
                    if (s.getName().equals("grzhzt")) {
                        it.remove();
                    }
                    if (s.getName().equals("isloanflag")) {
                        it.remove();
                    }
                }
                // Both arrays are one longer than getYhmc() so that index 0 can hold the
                // placeholder. With 3 banks the arrays have 4 slots, and choosing position 2 gives
                // getYhmc().get(1).getApprflagID().
                final String[] skrkhyhTitles = new String[jbxxBean.getYhmc().size() + 1];
                final String[] info_zllb = new String[jbxxBean.getYhmc().size() + 1];
                skrkhyhTitles[0] = "请选择";
                info_zllb[0] = "";
                for (int i = 1; i <= jbxxBean.getYhmc().size(); i++) {
                    skrkhyhTitles[i] = jbxxBean.getYhmc().get(i - 1).getApprflagMSG();
                    info_zllb[i] = jbxxBean.getYhmc().get(i - 1).getApprflagID();
                }
                spinner_skrkhyh.setSpinnerAdapter(new TitleSpinnerAdapter(ChSdtqActivity.this, skrkhyhTitles));
                spinner_skrkhyh.setSelection(0);
                spinner_skrkhyh.setPrompttitle("请选择");
                spinner_skrkhyh.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        skrkhyhstring = info_zllb[position];
                        Log.e(TAG, "-----skrkhyhstring--"+skrkhyhstring);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // This spinner has no placeholder. Position i maps directly to
                // getZhkhyhmc().get(i).
                final String[] sdyhmcTitles = new String[jbxxBean.getZhkhyhmc().size()];
                final String[] sdyhmc_zllb = new String[jbxxBean.getZhkhyhmc().size()];
                for (int i = 0; i < jbxxBean.getZhkhyhmc().size(); i++) {
                    sdyhmcTitles[i] = jbxxBean.getZhkhyhmc().get(i).getApprflagMSG();
                    sdyhmc_zllb[i] = jbxxBean.getZhkhyhmc().get(i).getApprflagID();
                }
                spinner_sdyhmc.setSpinnerAdapter(new TitleSpinnerAdapter(ChSdtqActivity.this, sdyhmcTitles));
                spinner_sdyhmc.setSelection(0);
                spinner_sdyhmc.setPrompttitle("请选择");
                spinner_sdyhmc.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A different loan bank makes the previous lookup invalid. The handler
                        // clears both amount fields, locks the total field and resets isfind, so
                        // the user must press the query button again.
                        sdyhmcString = sdyhmc_zllb[position];
                        isfind = false;
                        skrsddkze.setText("");
                        skrsddkze.setEnabled(false);
                        skrsynhkze.setText("");
                        Log.e(TAG, "-----sdyhmcString--" + sdyhmcString);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // These rows are added after the removal loop, so they stay in the list. They
                // appear only when the status equals 已婚, and that same value is checked before
                // every spouse field is used.
                if (hyzkBean.getHyzt().equals("已婚")) {
                    CommonBean bean = new CommonBean();
                    bean.setTitle("婚姻状况");
                    bean.setName("hyzk");
                    bean.setInfo(hyzkBean.getHyzt());
                    mList.add(bean);
                    CommonBean bean1 = new CommonBean();
                    bean1.setTitle("配偶姓名");
                    bean1.setName("poxm");
                    bean1.setInfo(hyzkBean.getPoxm());
                    mList.add(bean1);
                    CommonBean bean2 = new CommonBean();
                    bean2.setTitle("配偶证件号码");
                    bean2.setName("pozjhm");
                    bean2.setInfo(hyzkBean.getPozjhm());
                    mList.add(bean2);
                }
                // This row has no name set and reuses the member's name as the payee account name.
                CommonBean bean2 = new CommonBean();
                bean2.setTitle("收款人账户名称");
                bean2.setInfo(xingming);
                mList.add(bean2);
                // When getFrzflag() is "1", the frozen-account dialog is shown, and its confirm
                // button closes the activity. The adapter is set and sv is made visible only in
                // the else branch.
                if(jbxxBean.getFrzflag().equals("1")){
                    showMsgDialogtishi();
                }else{
                    mAdapter = new TitleInfoAdapter(ChSdtqActivity.this, mList);
                    listview_jbxx.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    Utils.setListViewHeightBasedOnChildren(listview_jbxx);
                    sv.setVisibility(View.VISIBLE);
                }
                break;
                // Own loan lookup result, reached either directly from the query button or after
                // case 4 on the married path.
                case 3:
                    try {
                        if(snhkeRequest!=null){
                            String recode = "";
                            String msg = "";
                            if(snhkeRequest.has("recode")){
                                recode = snhkeRequest.getString("recode");
                            }
                            if(snhkeRequest.has("msg")){
                                msg = snhkeRequest.getString("msg");
                            }
                            if("000000".equals(recode)){
                                mProgressHUDhke.dismiss();
                                if(snhkeRequest.has("shbxhj")){
                                    shbxhj = snhkeRequest.getString("shbxhj");
                                }
                                if(snhkeRequest.has("htdkje")){
                                    htdkje = snhkeRequest.getString("htdkje");
                                }
                                // The lookup succeeded, so next may proceed. A loan total of
                                // "0.00" unlocks skrsddkze for manual entry; any other value is
                                // shown locked.
                                isfind = true;
                                if("0.00".equals(htdkje)){
                                    skrsddkze.setEnabled(true);
                                    skrsddkze.setText(htdkje);
                                }else{
                                    skrsddkze.setEnabled(false);
                                    skrsddkze.setText(htdkje);
                                }
                                skrsynhkze.setText(shbxhj);
                            }else if("E90063".equals(recode)){
                                mProgressHUDhke.dismiss();
                                if(hyzkBean.getHyzt().equals("已婚")){
                                    if(poisdkString.equals("0")){
                                        if(posnhkeRequest.has("shbxhj")){
                                            shbxhj = posnhkeRequest.getString("shbxhj");
                                        }
                                        if(posnhkeRequest.has("htdkje")){
                                            htdkje = posnhkeRequest.getString("htdkje");
                                        }
                                        isfind = true;
                                        if("0.00".equals(htdkje)){
                                            skrsddkze.setEnabled(true);
                                            skrsddkze.setText(htdkje);
                                        }else{
                                            skrsddkze.setEnabled(false);
                                            skrsddkze.setText(htdkje);
                                        }
                                        skrsynhkze.setText(shbxhj);
                                    }else{
                                        showMsgDialog(ChSdtqActivity.this, "贷款信息不存在");
                                    }
                                }else{
                                    showMsgDialog(ChSdtqActivity.this, "贷款信息不存在");
                                }
                            }else{
                                if(snhkeRequest.has("recode")){
                                    mProgressHUDhke.dismiss();
                                    showMsgDialog(ChSdtqActivity.this, msg);
                                }else{
                                    mProgressHUDhke.dismiss();
                                    showMsgDialog(ChSdtqActivity.this, snhkeRequest.getString("__errmsg"));
                                }
                            }
                        }else{
                            mProgressHUDhke.dismiss();
                            showMsgDialog(ChSdtqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Spouse loan lookup result. Both 000000 and E90063 continue to the member's own
                // lookup, with poisdkString recording which of the two arrived. Any other code
                // stops the chain with a message.
                case 4:
                    try {
                        if(posnhkeRequest!=null){
                            String recode = "";
                            String msg = "";
                            if(posnhkeRequest.has("recode")){
                                recode = posnhkeRequest.getString("recode");
                            }
                            if(posnhkeRequest.has("msg")){
                                msg = posnhkeRequest.getString("msg");
                            }
                            if("000000".equals(recode)){
                                mProgressHUDpohke.dismiss();
                                poisdkString  = "0";
                                getSnhke();
                            }else if("E90063".equals(recode)){
                                mProgressHUDpohke.dismiss();
                                poisdkString  = "1";
                                getSnhke();
                            }else {
                                if(posnhkeRequest.has("recode")){
                                    mProgressHUDpohke.dismiss();
                                    showMsgDialog(ChSdtqActivity.this, msg);
                                }else{
                                    mProgressHUDpohke.dismiss();
                                    showMsgDialog(ChSdtqActivity.this, posnhkeRequest.getString("__errmsg"));
                                }
                            }
                        }else{
                            mProgressHUDpohke.dismiss();
                            showMsgDialog(ChSdtqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 12:
                    try {
                        if(gxcxRequest!=null){
                            String recode = "";
                            String msg = "";
                            if(gxcxRequest.has("recode")){
                                recode = gxcxRequest.getString("recode");
                            }
                            if(gxcxRequest.has("msg")){
                                msg = gxcxRequest.getString("msg");
                            }
                            // All of these fields are copied before the recode is checked, so a
                            // failed response can still overwrite values from an earlier call.
                            if(gxcxRequest.has("relation")){
                                relation = gxcxRequest.getString("relation");
                            }
                            if(gxcxRequest.has("procode")){
                                procode = gxcxRequest.getString("procode");
                            }
                            if(gxcxRequest.has("firstflag")){
                                firstflag = gxcxRequest.getString("firstflag");
                            }
                            if(gxcxRequest.has("owncertinum")){
                                owncertinum = gxcxRequest.getString("owncertinum");
                            }
                            if(gxcxRequest.has("buyhousename")){
                                buyhousename = gxcxRequest.getString("buyhousename");
                            }
                            if(gxcxRequest.has("owncertitype")){
                                owncertitype = gxcxRequest.getString("owncertitype");
                            }
                            if(gxcxRequest.has("matenum18")){
                                matenum18 = gxcxRequest.getString("matenum18");
                            }
                            if(gxcxRequest.has("matecertitype")){
                                matecertitype = gxcxRequest.getString("matecertitype");
                            }
                            if(gxcxRequest.has("matename")){
                                matename = gxcxRequest.getString("matename");
                            }
                            if(gxcxRequest.has("sendnode")){
                                sendnode = gxcxRequest.getString("sendnode");
                            }
                            if(gxcxRequest.has("billdate")){
                                billdate = gxcxRequest.getString("billdate");
                            }
                            // Only a success continues to getJy, which requests the withdrawable
                            // amount.
                            if("000000".equals(recode)){
                                mProgressHUDgxcx.dismiss();
                               getJy();
                            }else{
                                if(gxcxRequest.has("recode")){
                                    mProgressHUDgxcx.dismiss();
                                    showMsgDialog(ChSdtqActivity.this, msg);
                                }else{
                                    mProgressHUDgxcx.dismiss();
                                    showMsgDialog(ChSdtqActivity.this, gxcxRequest.getString("__errmsg"));
                                }
                            }
                        }else{
                            mProgressHUDgxcx.dismiss();
                            showMsgDialog(ChSdtqActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private JSONObject posnhkeRequest;
    private JSONObject snhkeRequest;
    private ProgressHUD mProgressHUDgxcx;

    /**
     * Wires both buttons and the contract-number watcher, then starts the load chain with getHyzk.
     */
    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("偿还商业贷款提取");
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and the first failure stops: payee bank chosen, account
                // number present, account number at least 12 characters after trimming (11 is
                // rejected, 12 passes), contract number, loan total, then a completed lookup.
                if(skrkhyhstring.equals("")){
                    ToastUtils.showShort(ChSdtqActivity.this,"请选择收款人开户银行");
                }else if(skryhzh.getText().toString().trim().equals("")){
                    ToastUtils.showShort(ChSdtqActivity.this,"请输入收款人银行账号");
                }else if(skryhzh.getText().toString().trim().length()<12){
                    ToastUtils.showShort(ChSdtqActivity.this,"收款人银行账号长度为12-30位");
                }else if(et_sddkhtbh.getText().toString().trim().equals("")){
                    ToastUtils.showShort(ChSdtqActivity.this,"请输入商贷贷款合同编号");
                }
                else if(skrsddkze.getText().toString().trim().equals("")){
                    ToastUtils.showShort(ChSdtqActivity.this,"请输入收款人商贷贷款总额");
                }
                else if(!isfind){
                    ToastUtils.showShort(ChSdtqActivity.this,"请点击查询按钮查询上一年还款总额");
                } else{
                    // Passing every check starts getGxcx, whose handler case leads to getJy and
                    // then the amount dialog.
                    getGxcx();
                }
            }
        });
        button_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same first four checks as btn_next. The loan total and isfind are not checked
                // because this button is what fills them.
                if(skrkhyhstring.equals("")){
                    ToastUtils.showShort(ChSdtqActivity.this,"请选择收款人开户银行");
                }else if(skryhzh.getText().toString().trim().equals("")){
                    Toast.makeText(ChSdtqActivity.this,"请输入收款人银行账号", Toast.LENGTH_SHORT).show();
                }else if(skryhzh.getText().toString().trim().length()<12){
                    Toast.makeText(ChSdtqActivity.this,"收款人银行账号长度为12-30位", Toast.LENGTH_SHORT).show();
                } else if(et_sddkhtbh.getText().toString().trim().equals("")){
                    Toast.makeText(ChSdtqActivity.this,"请输入商贷贷款合同编号", Toast.LENGTH_SHORT).show();
                }
                else{
                    // A married user starts with the spouse lookup; case 4 then always calls
                    // getSnhke or stops. Other users go straight to their own lookup.
                    if(hyzkBean.getHyzt().equals("已婚")){
                        getPoSnhke();
                    }else{
                        getSnhke();
                    }
                }
            }
        });
        // Any change to the contract number clears the lookup results and requires a new query, so
        // the amounts always match the current contract number.
        et_sddkhtbh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isfind = false;
                skrsddkze.setText("");
                skrsddkze.setEnabled(false);
                skrsynhkze.setText("");
            }
        });
        getHyzk();
    }
    /**
     * Binds every view field used elsewhere. These fields are null until this runs, so the handler
     * and listeners depend on it having run first.
     */
    @Override
    protected void findView() {
        et_sddkhtbh = (EditText) findViewById(R.id.et_sddkhtbh);
        skrsynhkze = (EditText) findViewById(R.id.skrsynhkze);
        skryhzh = (EditText) findViewById(R.id.skryhzh);
        skrsddkze = (EditText) findViewById(R.id.skrsddkze);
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
        btn_next = (Button) findViewById(R.id.btn_next);
        button_find = (Button) findViewById(R.id.button_find);
        listview_jbxx = (ListView) findViewById(R.id.listview_jbxx);
        sv = (ScrollView) findViewById(R.id.sv);
        spinner_skrkhyh = (TitleSpinnerLayout) findViewById(R.id.spinner_skrkhyh);
        spinner_sdyhmc = (TitleSpinnerLayout) findViewById(R.id.spinner_sdyhmc);
        spinner_skrkhyh.setTextSize(16);
        spinner_sdyhmc.setTextSize(16);
    }

    /**
     * Loads account information. custid is encrypted with BaseApp's aes and sent with acctype "2"
     * as the ybmapMessage parameter. Parsing and UI filling happen in handler case 1.
     */
    public void getGjjInfo() {
        try {
            ybmsg = new JSONObject();
            ybmsg.put("custid", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
            ybmsg.put("acctype", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5007", "https://www.fund-service.example/miapp/app00035101.A3406/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String error = ex.toString();
                // Errors are classified by substrings of ex.toString(). Any other error gets no
                // message here and only reaches super.onError.
                if (error.indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ChSdtqActivity.this, "请检查网络设置!");
                } else if (error.indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ChSdtqActivity.this, "请求服务器超时!");
                } else if(error.contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(ChSdtqActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String mResult) {
                // A successful response is stored in jbxxBean and handled by posting message 1. A
                // code of 299998 opens the timeout dialog instead of the plain message dialog.
                jbxxBean = GsonUtils.stringToObject(mResult, new JbxxBean());
                if (jbxxBean != null) {
                    if (jbxxBean.getRecode().equals("000000")) {
                        handler.sendEmptyMessage(1);
                    } else if (jbxxBean.getCode().equals("299998")) {
                        mProgressHUD.dismiss();
                        showTimeoutDialog(ChSdtqActivity.this, jbxxBean.getMsg());
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(ChSdtqActivity.this, jbxxBean.getMsg());
                    }
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(ChSdtqActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(mResult);
            }
        });
    }

    /**
     * Builds the withdrawal request for the 5045 call. It combines account data, the fields saved
     * by case 12, the loan total typed or returned in skrsddkze, and shbxhj.
     */
    private void getJy() {
        mProgressHUD = ProgressHUD.show(ChSdtqActivity.this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("drawreason", "06");
            ybmsg.put("bal", grzhye);
            ybmsg.put("accnum", grzh);
            ybmsg.put("accname", xingming);
            ybmsg.put("certinum", zjhm);
            ybmsg.put("certitype", "01");
            ybmsg.put("repaymode", "0");
            ybmsg.put("relation", relation);
            ybmsg.put("jkhtbh", sendnode);
            ybmsg.put("procode", procode);
            ybmsg.put("firstflag", firstflag);
            ybmsg.put("owncertinum", owncertinum);
            ybmsg.put("owncertitype", owncertitype);
            ybmsg.put("matecertinum", matenum18);
            ybmsg.put("matecertitype", matecertitype);
            ybmsg.put("matename", matename);
            ybmsg.put("matename", matename);
            ybmsg.put("amt1", skrsddkze.getText().toString().trim());
            ybmsg.put("amt2", shbxhj);
            ybmsg.put("buyhousename", buyhousename);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getZdyRequest is called on a new thread and its return value is used directly. The
        // result is parked in zdyRequest, and message 0 lets the handler touch views on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                zdyRequest = netapi.getZdyRequest(map, "5045", "https://www.fund-service.example/miapp/app00035101.A2025/gateway");
                Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Asks for the amount to withdraw, where str is the drawamt returned by getJy. The amount must
     * be non-empty and non-zero, a whole multiple of 1000, at most str, and at most grzhye. For
     * example, 2500 fails because 2500 % 1000 is 500. 3000 with str "5000.00" and grzhye "2800.00"
     * passes the limit against str but fails against grzhye.
     */
    public void showJeqrDialog(String str) {
        builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dailog_sdtqjeqr,null);
        yes = (Button) view.findViewById(R.id.yes);
        no = (Button) view.findViewById(R.id.no);
        ktqje = (TextView) view.findViewById(R.id.ktqje);
        et_tqje = (EditText) view.findViewById(R.id.et_tqje);
        ktqje.setText("可提取金额 :"+str+"元");
        InputFilter[] filters = {new CashierInputFilter()};
        et_tqje.setFilters(filters);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(et_tqje.getText().toString().trim().equals("")){
                    ToastUtils.showShort(ChSdtqActivity.this,"请输入提取金额！");
                }else if(Double.valueOf(et_tqje.getText().toString().trim()) == 0){
                    ToastUtils.showShort(ChSdtqActivity.this,"提取金额不能等于0！");
                }else if(!(Double.valueOf(et_tqje.getText().toString().trim()) % 1000==0)){
                    Toast.makeText(ChSdtqActivity.this,"提取金额录入有误,请输入1000的整数倍金额!",Toast.LENGTH_SHORT).show();
                }else if (Double.valueOf(et_tqje.getText().toString().trim())>Double.valueOf(str)){
                    ToastUtils.showShort(ChSdtqActivity.this,"提取金额不能大于可提取金额！");
                }else if (Double.valueOf(et_tqje.getText().toString().trim())>Double.valueOf(grzhye)){
                    ToastUtils.showShort(ChSdtqActivity.this,"提取金额不能大于公积金账户余额！");
                }else{
                    // The user-entered amount is sent as drawamt, not the server maximum.
                    // stepseqno "1" and flag "chsdtq" go along with every value collected earlier.
                    dialog.dismiss();
                    Intent intent = new Intent(ChSdtqActivity.this, YwblSfrzActivity.class);
                    intent.putExtra("flag","chsdtq");
                    intent.putExtra("accnum",grzh);
                    intent.putExtra("accname",xingming);
                    intent.putExtra("drawreason","06");
                    intent.putExtra("drawreasoncode1",sendnode);
                    intent.putExtra("certinum",zjhm);
                    intent.putExtra("certitype","01");
                    intent.putExtra("drawamt",et_tqje.getText().toString().trim());
                    intent.putExtra("stepseqno","1");
                    intent.putExtra("owncertinum",owncertinum);
                    intent.putExtra("buyhousename",buyhousename);
                    intent.putExtra("owncertitype",owncertitype);
                    intent.putExtra("matecertinum",matenum18);
                    intent.putExtra("matecertitype",matecertitype);
                    intent.putExtra("matename",matename);
                    intent.putExtra("payeebankaccnm0",xingming);
                    intent.putExtra("payeebankname",skrkhyhstring);
                    intent.putExtra("payeebankacc0",skryhzh.getText().toString().trim());
                    intent.putExtra("unitaccnum",dwzh);
                    intent.putExtra("relation",relation);
                    intent.putExtra("procode",procode);
                    intent.putExtra("amt1",skrsddkze.getText().toString().trim());
                    intent.putExtra("amt2",shbxhj);
                    intent.putExtra("firstflag",firstflag);
                    startActivity(intent);

                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so only a valid confirm or the no button closes it.
        builder.setCancelable(false);
        builder.setView(view);
        dialog = builder.show();
    }


    /**
     * First call of the flow. It looks up marital status by the ID number from BaseApp and
     * continues to getGjjInfo only when the response succeeds and getHyzt() is non-empty.
     */
    public void getHyzk() {
        mProgressHUDhyzk = ProgressHUD.show(this, "请稍候...", false, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("tqrzjhm", BaseApp.getInstance().getCertinum());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = netapi.getGgParams("5103", "https://www.fund-service.example/miapp/app00035101.A3423/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String error = ex.toString();
                if (error.indexOf("ConnectException") > -1) {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(ChSdtqActivity.this, "请检查网络设置!");
                } else if (error.indexOf("SocketTimeoutException") > -1) {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(ChSdtqActivity.this, "请求服务器超时!");
                } else if(error.contains("404")) {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(ChSdtqActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUDhyzk.dismiss();
            }

            @Override
            public void onSuccess(String mResult) {
                hyzkBean = GsonUtils.stringToObject(mResult, new HyzkBean());
                if (hyzkBean != null) {
                    if (hyzkBean.getRecode().equals("000000")) {
                        mProgressHUDhyzk.dismiss();
                        // An empty status stops the flow with a message, because later steps
                        // branch on this value.
                        if(!hyzkBean.getHyzt().equals("")){
                            getGjjInfo();
                        }else{
                            showMsgDialog(ChSdtqActivity.this, "婚姻状况接口异常，请稍后再试或到柜台办理");
                        }
                    } else if (hyzkBean.getCode().equals("299998")) {
                        mProgressHUDhyzk.dismiss();
                        showTimeoutDialog(ChSdtqActivity.this, hyzkBean.getMsg());
                    } else {
                        mProgressHUDhyzk.dismiss();
                        showMsgDialog(ChSdtqActivity.this, hyzkBean.getMsg());
                    }
                } else {
                    mProgressHUDhyzk.dismiss();
                    showMsgDialog(ChSdtqActivity.this, "数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(mResult);
            }
        });
    }

    /**
     * Spouse loan lookup using the spouse's ID number and the contract number. The spouse's name
     * is sent encrypted only for one specific loan bank ID; otherwise an encrypted empty string is
     * sent. The response goes to posnhkeRequest and message 4.
     */
    private void getPoSnhke() {
        mProgressHUDpohke = ProgressHUD.show(ChSdtqActivity.this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            if(sdyhmcString.equals("ccb")){
                ybmsg.put("accname", BaseApp.getInstance().aes.encrypt(hyzkBean.getPoxm()));
            }else{
                ybmsg.put("accname", BaseApp.getInstance().aes.encrypt(""));
            }
            ybmsg.put("jkhtbh", et_sddkhtbh.getText().toString().trim());
            ybmsg.put("certinum", hyzkBean.getPozjhm());
            ybmsg.put("zhkhyhmc", sdyhmcString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                posnhkeRequest = netapi.getZdyRequest(map, "7039", "https://www.fund-service.example/miapp/app00035101.A3427/gateway");
                Log.i(TAG, "posnhkeRequest==" + String.valueOf(posnhkeRequest));
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Own loan lookup. It calls the same 7039 service as getPoSnhke but with the member's name and
     * ID number, stores the response in snhkeRequest and posts message 3.
     */
    private void getSnhke() {
        mProgressHUDhke = ProgressHUD.show(ChSdtqActivity.this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            if(sdyhmcString.equals("ccb")){
                ybmsg.put("accname", BaseApp.getInstance().aes.encrypt(xingming));
            }else{
                ybmsg.put("accname", BaseApp.getInstance().aes.encrypt(""));
            }
            ybmsg.put("jkhtbh", et_sddkhtbh.getText().toString().trim());
            ybmsg.put("certinum", zjhm);
            ybmsg.put("zhkhyhmc", sdyhmcString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                snhkeRequest = netapi.getZdyRequest(map, "7039", "https://www.fund-service.example/miapp/app00035101.A3427/gateway");
                Log.i(TAG, "snhkeRequest==" + String.valueOf(snhkeRequest));
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }).start();

    }
    /**
     * Fetches the relation and property fields needed by getJy. The unit account number is read
     * from BaseApp, not from dwzh. Spouse ID and name are filled only for married users and sent
     * empty otherwise.
     */
    private void getGxcx() {
        mProgressHUDgxcx = ProgressHUD.show(ChSdtqActivity.this, "请稍候...", true, false, null);
        try {
            ybmsg = new JSONObject();
            ybmsg.put("drawreason", "06");
            ybmsg.put("unitaccnum", BaseApp.getInstance().getDwzh());
            ybmsg.put("certinum", zjhm);
            ybmsg.put("accname", xingming);
            if(hyzkBean.getHyzt().equals("已婚")){
                ybmsg.put("matecertinum", hyzkBean.getPozjhm());
            }else{
                ybmsg.put("matecertinum", "");
            }
            if(hyzkBean.getHyzt().equals("已婚")){
                ybmsg.put("peoplenames", hyzkBean.getPoxm());
            }else{
                ybmsg.put("peoplenames", "");
            }
            // The contract number typed by the user is sent as drawreasoncode.
            ybmsg.put("drawreasoncode", et_sddkhtbh.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("ybmapMessage", ybmsg.toString().trim());
                gxcxRequest = netapi.getZdyRequest(map, "5103", "https://www.fund-service.example/miapp/app00035101.A3424/gateway");
                Log.i(TAG, "gxcxRequest==" + String.valueOf(gxcxRequest));
                Message msg = new Message();
                msg.what = 12;
                handler.sendMessage(msg);
            }
        }).start();

    }
    /**
     * View references assigned in findView. The header views here show the entries removed from
     * mList in case 1.
     */
    private TextView tt_zhye;
    private TextView tv_zhye;
    private TextView tt_grzh;
    private TextView tv_grzh;
    private TextView tt_zjhm;
    private TextView tv_zjhm;
    private TextView tt_name;
    private TextView tv_name;
    private TextView tt_zhzt;
    private TextView tv_zhzt;
    private Button btn_next;
    private Button button_find;
    private ListView listview_jbxx;
    /**
     * Parsed account information, written by getGjjInfo's onSuccess and read by handler case 1.
     */
    private JbxxBean jbxxBean;
    private ScrollView sv;
    private TitleSpinnerLayout spinner_skrkhyh;
    private EditText skryhzh;
    private EditText skrsddkze;
    private EditText et_sddkhtbh;
    private TitleSpinnerLayout spinner_sdyhmc;
    private EditText skrsynhkze;

    //提示信息
    protected void showMsgDialogtishi() {
        // Shown when the account is frozen. Confirming dismisses the dialog and finishes the
        // activity, so the withdrawal cannot continue.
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
