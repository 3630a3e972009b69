/*
 * Runs identity verification through Alipay face recognition and then submits one of twelve
 * business requests chosen by the flag extra. initParams copies the extras that belong to that
 * flag into fields. The button opens a confirmation, GoZfb asks the gateway for a verification
 * session on a worker thread, and the handler's case 9 passes the returned certify URL to
 * doVerify, which opens Alipay. When the screen resumes with BaseApp's return and first flags both
 * "1", getTj builds the payload, sends it on another worker thread and reports through case 0. For
 * tqhk and tqhkyh, getTqhkTj then sends a second request. Worker threads write the response fields
 * before they message the handler.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melriza.sxszgjj.Activity.MainActivity;
import com.melriza.sxszgjj.Bean.TqhkResultBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.GsonUtils;
import com.melriza.sxszgjj.Common.Util.MyDialog;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class YwblSfrzActivity extends BaseActivity {
    private static String TAG = YwblSfrzActivity.class.getSimpleName();

    /**
     * Set in handler case 0 only when the first response has an apprnum key. getTqhkTj sends it
     * back as the link between the two steps. If it is still null there, JSONObject.put removes
     * the key, so the second request goes out without it.
     */
    private String apprnum;
    /**
     * Holds only the most recent progress HUD. Every show replaces it, so each dismiss in the
     * handler and in the callbacks closes whichever HUD was shown last.
     */
    private ProgressHUD mProgressHUD;
    /**
     * Payload for the first submission. getTj rebuilds it from the fields on each call and sends
     * it as the trimmed ybmapMessage string. getTqhkTj replaces it with the second-step payload.
     */
    private JSONObject ybmsg;

    private Button btn_tj;

    /**
     * Written by the worker threads in getTj and GoZfb and read by the handler after message 0 or
     * 9 arrives. Each is assigned before its message is sent. A null value is what getZdyRequest
     * returned, and it leads to the empty-data dialog.
     */
    private JSONObject zdyRequest;
    private JSONObject zfbRequest;
    /**
     * Chooses the business type for the whole screen. It is read once in initParams and compared
     * again in getTj, in its worker thread, in the handler and in getTqhkTj. The same twelve
     * values appear in each of those chains, so a new type must be added to all of them.
     */
    private String flag;
    /**
     * Filled from BaseApp in findView. GoZfb reads the text back from these views, so whatever
     * they display is what goes to verification and what is stored in BaseApp afterwards.
     */
    private TextView tv_name,tv_zjhm;
    /**
     * dialog holds the final result dialog from showMsgDialog1, and dialog3 holds the confirmation
     * shown before verification. Both are reassigned on every show, so their listeners dismiss the
     * latest instance.
     */
    protected MyDialog1 dialog;
    protected MyDialog dialog3;

    /**
     * Request values copied from intent extras in initParams. Each flag fills only its own subset,
     * and the rest stay null because getStringExtra returns null for absent keys. getTj puts the
     * same subset into ybmsg, so the two lists have to match.
     */
    private String accnum;
    private String accname;
    private String drawreason;
    private String drawreasoncode1;
    private String certinum;
    private String certitype;
    private String drawamt;
    private String stepseqno;
    private String owncertinum;
    private String buyhousename;
    private String owncertitype;
    private String matecertinum;
    private String matecertitype;
    private String matename;
    private String relation;
    private String procode;
    private String amt1;
    private String amt2;
    private String firstflag;
    private String payeebankaccnm0;
    private String payeebankname;
    private String payeebankacc0;
    private String unitaccnum;

    /**
     * dpbusitype through accname1 belong to the cgcjdjtq, fjzzftq and yblwyftq payloads. grzhye is
     * read only for cgcjdjtq and never goes into ybmsg; it is used only as the encrypted money
     * parameter.
     */
    private String dpbusitype;
    private String unitaccnum2;
    private String unitaccname;
    private String payvounum;
    private String accname1;
    private String grzhye;
    private String freeuse1;
    private String freeuse5;
    private String freeuse6;
    /**
     * enddate, reason, fwmj, gfrq, hyzt, pjrq, unitaccnum1, accnum1 and accname2 are read and sent
     * only for fjzzftq. indiprop is shared with yblwyftq, and for both flags it also supplies the
     * money parameter.
     */
    private String enddate;
    private String indiprop;
    private String reason;
    private String fwmj;
    private String gfrq;
    private String hyzt;
    private String pjrq;
    private String unitaccnum1;
    private String accnum1;
    private String accname2;
    /**
     * bal is read and sent only for ltxtq. buyhousedate is used by wyftq and gmzzftq.
     */
    private String bal;
    private String buyhousedate;
    private String buyhouseamt;
    private String firstamt;
    /**
     * cltflag and drawreasoncode2 are used only by wyftq. isflag, buyhousetype, fyxx and mianji
     * are used only by gmzzftq, and billdate only by yblzftq. billamt is shared by wyftq and
     * yblzftq.
     */
    private String cltflag;
    private String drawreasoncode2;
    private String billamt;
    private String isflag;
    private String buyhousetype;
    private String fyxx;
    private String mianji;
    private String billdate;
    /**
     * ahdrepayamt through instance are filled only for tqhk and tqhkyh. repaytolamt is also the
     * money parameter of the first request and is sent again by getTqhkTj.
     */
    private String ahdrepayamt;
    private String repayorder;
    private String shttermflag;
    private String settlemode;
    private String cashsum;
    private String dedbankcode;
    private String jkhtbh;
    private String newrepaymode;
    private String transfsum;
    private String repaytolamt;
    private String repaytype;
    private String instance;

    @Override
    protected void findView() {
        // initParams attaches the click listener to btn_tj, so this binding must run before
        // initParams.
        btn_tj = findViewById(R.id.btn_tj);
        tv_name = findViewById(R.id.tv_name);
        tv_zjhm = findViewById(R.id.tv_zjhm);

        // The labels are filled at once from the signed-in user's data in BaseApp, not from intent
        // extras, so the person verified may differ from the certinum extra carried for the
        // business payload.
        tv_name.setText(BaseApp.getInstance().getUserName());
        tv_zjhm.setText(BaseApp.getInstance().getCertinum());
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_ywblsfrz;
    }

    @Override
    protected void initParams() {
        // Title bar setup comes before reading the extras, so the bar is configured even though
        // the extras decide the rest.
        showBackwardView(true);
        showForwardView(true);
        setTitle("业务办理身份认证");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Intent intent = getIntent();
        // Every later branch calls equals on this value, and there is no default branch, so an
        // unrecognized flag leaves all the request fields null.
        flag = intent.getStringExtra("flag");
        // chgjjdktq, chsdtq and chydgjjdktq read exactly the same keys. Their payloads differ only
        // in the transaction code and gateway path chosen in getTj's worker thread.
        if (flag.equals("chgjjdktq")){
            accnum = intent.getStringExtra("accnum");
            accname = intent.getStringExtra("accname");
            drawreason = intent.getStringExtra("drawreason");
            drawreasoncode1 = intent.getStringExtra("drawreasoncode1");
            certinum = intent.getStringExtra("certinum");
            certitype = intent.getStringExtra("certitype");
            drawamt = intent.getStringExtra("drawamt");
            stepseqno = intent.getStringExtra("stepseqno");
            owncertinum = intent.getStringExtra("owncertinum");
            buyhousename = intent.getStringExtra("buyhousename");
            owncertitype = intent.getStringExtra("owncertitype");
            matecertinum = intent.getStringExtra("matecertinum");
            matecertitype = intent.getStringExtra("matecertitype");
            matename = intent.getStringExtra("matename");
            payeebankaccnm0 = intent.getStringExtra("payeebankaccnm0");
            payeebankname = intent.getStringExtra("payeebankname");
            payeebankacc0 = intent.getStringExtra("payeebankacc0");
            unitaccnum = intent.getStringExtra("unitaccnum");
            relation = intent.getStringExtra("relation");
            procode = intent.getStringExtra("procode");
            amt1 = intent.getStringExtra("amt1");
            amt2 = intent.getStringExtra("amt2");
            firstflag = intent.getStringExtra("firstflag");
        }else if (flag.equals("chsdtq")){
            accnum = intent.getStringExtra("accnum");
            accname = intent.getStringExtra("accname");
            drawreason = intent.getStringExtra("drawreason");
            drawreasoncode1 = intent.getStringExtra("drawreasoncode1");
            certinum = intent.getStringExtra("certinum");
            certitype = intent.getStringExtra("certitype");
            drawamt = intent.getStringExtra("drawamt");
            stepseqno = intent.getStringExtra("stepseqno");
            owncertinum = intent.getStringExtra("owncertinum");
            buyhousename = intent.getStringExtra("buyhousename");
            owncertitype = intent.getStringExtra("owncertitype");
            matecertinum = intent.getStringExtra("matecertinum");
            matecertitype = intent.getStringExtra("matecertitype");
            matename = intent.getStringExtra("matename");
            payeebankaccnm0 = intent.getStringExtra("payeebankaccnm0");
            payeebankname = intent.getStringExtra("payeebankname");
            payeebankacc0 = intent.getStringExtra("payeebankacc0");
            unitaccnum = intent.getStringExtra("unitaccnum");
            relation = intent.getStringExtra("relation");
            procode = intent.getStringExtra("procode");
            amt1 = intent.getStringExtra("amt1");
            amt2 = intent.getStringExtra("amt2");
            firstflag = intent.getStringExtra("firstflag");
        }else if (flag.equals("cgcjdjtq")){
            dpbusitype = intent.getStringExtra("dpbusitype");
            unitaccnum2 = intent.getStringExtra("unitaccnum2");
            unitaccname = intent.getStringExtra("unitaccname");
            certitype = intent.getStringExtra("certitype");
            certinum = intent.getStringExtra("certinum");
            payvounum = intent.getStringExtra("payvounum");
            matename = intent.getStringExtra("matename");
            matecertinum = intent.getStringExtra("matecertinum");
            accname1 = intent.getStringExtra("accname1");
            grzhye = intent.getStringExtra("grzhye");
        }else if (flag.equals("fjzzftq")) {
            dpbusitype = intent.getStringExtra("dpbusitype");
            unitaccnum2 = intent.getStringExtra("unitaccnum2");
            unitaccname = intent.getStringExtra("unitaccname");
            certitype = intent.getStringExtra("certitype");
            certinum = intent.getStringExtra("certinum");
            payvounum = intent.getStringExtra("payvounum");
            freeuse1 = intent.getStringExtra("freeuse1");
            freeuse5 = intent.getStringExtra("freeuse5");
            freeuse6 = intent.getStringExtra("freeuse6");
            amt1 = intent.getStringExtra("amt1");
            enddate = intent.getStringExtra("enddate");
            amt2 = intent.getStringExtra("amt2");
            indiprop = intent.getStringExtra("indiprop");
            matename = intent.getStringExtra("matename");
            matecertinum = intent.getStringExtra("matecertinum");
            accname1 = intent.getStringExtra("accname1");
            unitaccnum1 = intent.getStringExtra("unitaccnum1");
            accnum1 = intent.getStringExtra("accnum1");
            accname2 = intent.getStringExtra("accname2");
            reason = intent.getStringExtra("reason");
            fwmj = intent.getStringExtra("fwmj");
            gfrq = intent.getStringExtra("gfrq");
            hyzt = intent.getStringExtra("hyzt");
            pjrq = intent.getStringExtra("pjrq");
        }else if (flag.equals("ltxtq")){
            accnum = intent.getStringExtra("accnum");
            accname = intent.getStringExtra("accname");
            bal = intent.getStringExtra("bal");
            certinum = intent.getStringExtra("certinum");
            certitype = intent.getStringExtra("certitype");
            drawamt = intent.getStringExtra("drawamt");
            drawreason = intent.getStringExtra("drawreason");
            payeebankacc0 = intent.getStringExtra("payeebankacc0");
            payeebankaccnm0 = intent.getStringExtra("payeebankaccnm0");
            payeebankname = intent.getStringExtra("payeebankname");
            unitaccnum = intent.getStringExtra("unitaccnum");
        }else if (flag.equals("wyftq")){
            accnum = intent.getStringExtra("accnum");
            accname = intent.getStringExtra("accname");
            drawreason = intent.getStringExtra("drawreason");
            amt1 = intent.getStringExtra("amt1");
            amt2 = intent.getStringExtra("amt2");
            certinum = intent.getStringExtra("certinum");
            certitype = intent.getStringExtra("certitype");
            drawamt = intent.getStringExtra("drawamt");
            stepseqno = intent.getStringExtra("stepseqno");
            owncertinum = intent.getStringExtra("owncertinum");
            buyhousename = intent.getStringExtra("buyhousename");
            owncertitype = intent.getStringExtra("owncertitype");
            payeebankaccnm0 = intent.getStringExtra("payeebankaccnm0");
            payeebankname = intent.getStringExtra("payeebankname");
            payeebankacc0 = intent.getStringExtra("payeebankacc0");
            unitaccnum = intent.getStringExtra("unitaccnum");
            buyhousedate = intent.getStringExtra("buyhousedate");
            buyhouseamt = intent.getStringExtra("buyhouseamt");
            firstamt = intent.getStringExtra("firstamt");
            relation = intent.getStringExtra("relation");
            cltflag = intent.getStringExtra("cltflag");
            drawreasoncode2 = intent.getStringExtra("drawreasoncode2");
            billamt = intent.getStringExtra("billamt");
        }else if (flag.equals("gmzzftq")){
            accnum = intent.getStringExtra("accnum");
            accname = intent.getStringExtra("accname");
            drawreason = intent.getStringExtra("drawreason");
            certinum = intent.getStringExtra("certinum");
            certitype = intent.getStringExtra("certitype");
            drawamt = intent.getStringExtra("drawamt");
            stepseqno = intent.getStringExtra("stepseqno");
            isflag = intent.getStringExtra("isflag");
            buyhousetype = intent.getStringExtra("buyhousetype");
            fyxx = intent.getStringExtra("fyxx");
            mianji = intent.getStringExtra("mianji");
            payeebankaccnm0 = intent.getStringExtra("payeebankaccnm0");
            payeebankname = intent.getStringExtra("payeebankname");
            payeebankacc0 = intent.getStringExtra("payeebankacc0");
            unitaccnum = intent.getStringExtra("unitaccnum");
            buyhouseamt = intent.getStringExtra("buyhouseamt");
            firstamt = intent.getStringExtra("firstamt");
            drawreasoncode1 = intent.getStringExtra("drawreasoncode1");
            owncertinum = intent.getStringExtra("owncertinum");
            buyhousename = intent.getStringExtra("buyhousename");
            owncertitype = intent.getStringExtra("owncertitype");
            matecertinum = intent.getStringExtra("matecertinum");
            matecertitype = intent.getStringExtra("matecertitype");
            matename = intent.getStringExtra("matename");
            relation = intent.getStringExtra("relation");
            procode = intent.getStringExtra("procode");
            firstflag = intent.getStringExtra("firstflag");
            buyhousedate = intent.getStringExtra("buyhousedate");
        }else if (flag.equals("tqhk")){
            ahdrepayamt = intent.getStringExtra("ahdrepayamt");
            repayorder = intent.getStringExtra("repayorder");
            stepseqno = intent.getStringExtra("stepseqno");
            shttermflag = intent.getStringExtra("shttermflag");
            settlemode = intent.getStringExtra("settlemode");
            cashsum = intent.getStringExtra("cashsum");
            dedbankcode = intent.getStringExtra("dedbankcode");
            jkhtbh = intent.getStringExtra("jkhtbh");
            newrepaymode = intent.getStringExtra("newrepaymode");
            transfsum = intent.getStringExtra("transfsum");
            repaytolamt = intent.getStringExtra("repaytolamt");
            repaytype = intent.getStringExtra("repaytype");
            instance = intent.getStringExtra("instance");
        }else if (flag.equals("tqhkyh")){
            ahdrepayamt = intent.getStringExtra("ahdrepayamt");
            repayorder = intent.getStringExtra("repayorder");
            stepseqno = intent.getStringExtra("stepseqno");
            shttermflag = intent.getStringExtra("shttermflag");
            settlemode = intent.getStringExtra("settlemode");
            cashsum = intent.getStringExtra("cashsum");
            dedbankcode = intent.getStringExtra("dedbankcode");
            jkhtbh = intent.getStringExtra("jkhtbh");
            newrepaymode = intent.getStringExtra("newrepaymode");
            transfsum = intent.getStringExtra("transfsum");
            repaytolamt = intent.getStringExtra("repaytolamt");
            repaytype = intent.getStringExtra("repaytype");
            instance = intent.getStringExtra("instance");
        }else if (flag.equals("yblzftq")){
            accnum = intent.getStringExtra("accnum");
            accname = intent.getStringExtra("accname");
            drawreason = intent.getStringExtra("drawreason");
            certinum = intent.getStringExtra("certinum");
            certitype = intent.getStringExtra("certitype");
            drawamt = intent.getStringExtra("drawamt");
            stepseqno = intent.getStringExtra("stepseqno");
            payeebankaccnm0 = intent.getStringExtra("payeebankaccnm0");
            payeebankname = intent.getStringExtra("payeebankname");
            payeebankacc0 = intent.getStringExtra("payeebankacc0");
            unitaccnum = intent.getStringExtra("unitaccnum");
            billamt = intent.getStringExtra("billamt");
            billdate = intent.getStringExtra("billdate");
            drawreasoncode1 = intent.getStringExtra("drawreasoncode1");
            owncertinum = intent.getStringExtra("owncertinum");
            buyhousename = intent.getStringExtra("buyhousename");
            owncertitype = intent.getStringExtra("owncertitype");
            matecertinum = intent.getStringExtra("matecertinum");
            matecertitype = intent.getStringExtra("matecertitype");
            matename = intent.getStringExtra("matename");
            relation = intent.getStringExtra("relation");
            procode = intent.getStringExtra("procode");
            firstflag = intent.getStringExtra("firstflag");
        }else if (flag.equals("yblwyftq")){
            dpbusitype = intent.getStringExtra("dpbusitype");
            unitaccnum2 = intent.getStringExtra("unitaccnum2");
            unitaccname = intent.getStringExtra("unitaccname");
            certitype = intent.getStringExtra("certitype");
            certinum = intent.getStringExtra("certinum");
            payvounum = intent.getStringExtra("payvounum");
            freeuse1 = intent.getStringExtra("freeuse1");
            freeuse5 = intent.getStringExtra("freeuse5");
            freeuse6 = intent.getStringExtra("freeuse6");
            amt2 = intent.getStringExtra("amt2");
            indiprop = intent.getStringExtra("indiprop");

            matename = intent.getStringExtra("matename");
            matecertinum = intent.getStringExtra("matecertinum");
            accname1 = intent.getStringExtra("accname1");
        }else if (flag.equals("chydgjjdktq")){
            accnum = intent.getStringExtra("accnum");
            accname = intent.getStringExtra("accname");
            drawreason = intent.getStringExtra("drawreason");
            drawreasoncode1 = intent.getStringExtra("drawreasoncode1");
            certinum = intent.getStringExtra("certinum");
            certitype = intent.getStringExtra("certitype");
            drawamt = intent.getStringExtra("drawamt");
            stepseqno = intent.getStringExtra("stepseqno");
            owncertinum = intent.getStringExtra("owncertinum");
            buyhousename = intent.getStringExtra("buyhousename");
            owncertitype = intent.getStringExtra("owncertitype");
            matecertinum = intent.getStringExtra("matecertinum");
            matecertitype = intent.getStringExtra("matecertitype");
            matename = intent.getStringExtra("matename");
            payeebankaccnm0 = intent.getStringExtra("payeebankaccnm0");
            payeebankname = intent.getStringExtra("payeebankname");
            payeebankacc0 = intent.getStringExtra("payeebankacc0");
            unitaccnum = intent.getStringExtra("unitaccnum");
            relation = intent.getStringExtra("relation");
            procode = intent.getStringExtra("procode");
            amt1 = intent.getStringExtra("amt1");
            amt2 = intent.getStringExtra("amt2");
            firstflag = intent.getStringExtra("firstflag");
        }


        // The click does not submit the form. It only opens the verification prompt, and the form
        // itself is sent later from onResume once the global flags allow it.
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogGoActivity();
            }
        });
    }

    //对话框
    protected void showDialogGoActivity() {
        // A new dialog is built on each tap. Only the confirm button starts GoZfb. Cancel or a
        // touch outside closes it without any request.
        dialog3 = new MyDialog(YwblSfrzActivity.this);
        dialog3.setTitle("提示");
        dialog3.setMessage("该业务需要进行刷脸认证,是否跳转到支付宝进行认证?");
        dialog3.setCanceledOnTouchOutside(true);
        dialog3.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog3.dismiss();
                GoZfb();
            }
        });
        dialog3.setNoOnclickListener("取消", new MyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog3.dismiss();
            }
        });
        dialog3.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // getTj runs only when return and first are both "1". When return is "1", first is then
        // set to "2" whether or not a submission happened. For example, with return "1" and first
        // "1", the first resume submits and the next resume does nothing.
        if (BaseApp.getInstance().getReturn().equals("1")){
            if (BaseApp.getInstance().getFirst().equals("1")){
                Log.e(TAG, "--------1---");
                getTj();
            }
            // doVerify also sets first to "2" before opening Alipay, so a resume right after
            // returning submits only if both flags are set to "1" again before it.
            BaseApp.getInstance().setFirst("2");
        }else{
            Log.e(TAG, "--------2---");
        }
    }

    /**
     * Builds ybmsg for the current flag, shows a HUD, sends the request on a worker thread and
     * hands the response to the handler as what 0. Encryption differs per flag: certinum is
     * encrypted for cgcjdjtq, fjzzftq, ltxtq and wyftq. ltxtq also encrypts accnum, accname and
     * the three payee bank fields, wyftq also encrypts accnum, and tqhk and tqhkyh encrypt only
     * jkhtbh. Every other value goes into ybmsg in plain form.
     */
    private void getTj(){
        if (flag.equals("chgjjdktq")){
            try {
                // JSONObject.put with a null value removes the key instead of storing null, so an
                // extra absent from the intent is missing from the payload rather than sent as
                // null. The catch only prints, so the request still goes out.
                ybmsg = new JSONObject();
                ybmsg.put("accnum", accnum);
                ybmsg.put("accname", accname);
                ybmsg.put("drawreason", drawreason);
                ybmsg.put("drawreasoncode1", drawreasoncode1);
                ybmsg.put("certinum", certinum);
                ybmsg.put("certitype", certitype);
                ybmsg.put("drawamt", drawamt);
                ybmsg.put("stepseqno", stepseqno);
                ybmsg.put("owncertinum", owncertinum);
                ybmsg.put("buyhousename", buyhousename);
                ybmsg.put("owncertitype", owncertitype);
                ybmsg.put("matecertinum", matecertinum);
                ybmsg.put("matecertitype", matecertitype);
                ybmsg.put("matename", matename);
                ybmsg.put("payeebankaccnm0", payeebankaccnm0);
                ybmsg.put("payeebankname", payeebankname);
                ybmsg.put("payeebankacc0", payeebankacc0);
                ybmsg.put("unitaccnum", unitaccnum);
                ybmsg.put("relation", relation);
                ybmsg.put("procode", procode);
                ybmsg.put("amt1", amt1);
                ybmsg.put("amt2", amt2);
                ybmsg.put("firstflag", firstflag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("chsdtq")){
            try {
                ybmsg = new JSONObject();
                ybmsg.put("accnum", accnum);
                ybmsg.put("accname", accname);
                ybmsg.put("drawreason", drawreason);
                ybmsg.put("drawreasoncode1", drawreasoncode1);
                ybmsg.put("certinum", certinum);
                ybmsg.put("certitype", certitype);
                ybmsg.put("drawamt", drawamt);
                ybmsg.put("stepseqno", stepseqno);
                ybmsg.put("owncertinum", owncertinum);
                ybmsg.put("buyhousename", buyhousename);
                ybmsg.put("owncertitype", owncertitype);
                ybmsg.put("matecertinum", matecertinum);
                ybmsg.put("matecertitype", matecertitype);
                ybmsg.put("matename", matename);
                ybmsg.put("payeebankaccnm0", payeebankaccnm0);
                ybmsg.put("payeebankname", payeebankname);
                ybmsg.put("payeebankacc0", payeebankacc0);
                ybmsg.put("unitaccnum", unitaccnum);
                ybmsg.put("relation", relation);
                ybmsg.put("procode", procode);
                ybmsg.put("amt1", amt1);
                ybmsg.put("amt2", amt2);
                ybmsg.put("firstflag", firstflag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("cgcjdjtq")){
            try {
                ybmsg = new JSONObject();
                ybmsg.put("dpbusitype",dpbusitype);
                ybmsg.put("unitaccnum2",unitaccnum2);
                ybmsg.put("unitaccname",unitaccname);
                ybmsg.put("certitype",certitype);
                // Here only certinum is encrypted. The other cgcjdjtq values, including the spouse
                // certificate number, go in plain.
                ybmsg.put("certinum", BaseApp.getInstance().aes.encrypt(certinum));
                ybmsg.put("payvounum",payvounum);
                ybmsg.put("matename",matename);
                ybmsg.put("matecertinum",matecertinum);
                ybmsg.put("accname1",accname1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("fjzzftq")) {
            try {
                ybmsg = new JSONObject();
                ybmsg.put("dpbusitype", dpbusitype);
                ybmsg.put("unitaccnum2", unitaccnum2);
                ybmsg.put("unitaccname", unitaccname);
                ybmsg.put("certitype", certitype);
                ybmsg.put("certinum", BaseApp.getInstance().aes.encrypt(certinum));
                ybmsg.put("payvounum", payvounum);
                ybmsg.put("freeuse1", freeuse1);
                ybmsg.put("freeuse5", freeuse5);
                ybmsg.put("freeuse6", freeuse6);
                ybmsg.put("amt1", amt1);
                ybmsg.put("enddate", enddate);
                ybmsg.put("amt2", amt2);
                ybmsg.put("indiprop", indiprop);
                ybmsg.put("matename", matename);
                ybmsg.put("matecertinum", matecertinum);
                ybmsg.put("accname1", accname1);
                ybmsg.put("unitaccnum1", unitaccnum1);
                ybmsg.put("accnum1", accnum1);
                ybmsg.put("accname2", accname2);
                ybmsg.put("reason", reason);
                ybmsg.put("fwmj", fwmj);
                ybmsg.put("gfrq", gfrq);
                ybmsg.put("hyzt", hyzt);
                ybmsg.put("pjrq", pjrq);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("ltxtq")){
            try {
                ybmsg = new JSONObject();
                // ltxtq encrypts the account number, the name, the certificate number and all
                // three payee bank fields. bal, drawamt, drawreason, certitype and unitaccnum stay
                // plain.
                ybmsg.put("accnum",BaseApp.getInstance().aes.encrypt(accnum));
                ybmsg.put("accname", BaseApp.getInstance().aes.encrypt(accname));
                ybmsg.put("bal", bal);
                ybmsg.put("certinum", BaseApp.getInstance().aes.encrypt(certinum));
                ybmsg.put("certitype", certitype);
                ybmsg.put("drawamt", drawamt);
                ybmsg.put("drawreason", drawreason);
                ybmsg.put("payeebankacc0", BaseApp.getInstance().aes.encrypt(payeebankacc0));
                ybmsg.put("payeebankaccnm0", BaseApp.getInstance().aes.encrypt(payeebankaccnm0));
                ybmsg.put("payeebankname", BaseApp.getInstance().aes.encrypt(payeebankname));
                ybmsg.put("unitaccnum", unitaccnum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("wyftq")){
            try {
                ybmsg = new JSONObject();
                // wyftq encrypts accnum and certinum, but the payee bank fields stay plain, unlike
                // ltxtq.
                ybmsg.put("accnum", BaseApp.getInstance().aes.encrypt(accnum));
                ybmsg.put("accname", accname);
                ybmsg.put("drawreason", drawreason);
                ybmsg.put("amt1", amt1);
                ybmsg.put("amt2", amt2);
                ybmsg.put("certinum", BaseApp.getInstance().aes.encrypt(certinum));
                ybmsg.put("certitype", certitype);
                ybmsg.put("drawamt", drawamt);
                ybmsg.put("stepseqno", stepseqno);
                ybmsg.put("owncertinum", owncertinum);
                ybmsg.put("buyhousename", buyhousename);
                ybmsg.put("owncertitype", owncertitype);
                ybmsg.put("payeebankaccnm0", payeebankaccnm0);
                ybmsg.put("payeebankname", payeebankname);
                ybmsg.put("payeebankacc0", payeebankacc0);
                ybmsg.put("unitaccnum", unitaccnum);
                ybmsg.put("buyhousedate", buyhousedate);
                ybmsg.put("buyhouseamt", buyhouseamt);
                ybmsg.put("firstamt", firstamt);
                ybmsg.put("relation", relation);
                ybmsg.put("cltflag", cltflag);
                ybmsg.put("drawreasoncode2", drawreasoncode2);
                ybmsg.put("billamt", billamt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("gmzzftq")){
            try {
                ybmsg = new JSONObject();
                ybmsg.put("accnum", accnum);
                ybmsg.put("accname", accname);
                ybmsg.put("drawreason", drawreason);
                // gmzzftq sends certinum unencrypted, as do chgjjdktq, chsdtq, yblzftq, yblwyftq
                // and chydgjjdktq.
                ybmsg.put("certinum", certinum);
                ybmsg.put("certitype", certitype);
                ybmsg.put("drawamt", drawamt);
                ybmsg.put("stepseqno", stepseqno);
                ybmsg.put("isflag", isflag);
                ybmsg.put("buyhousetype", buyhousetype);
                ybmsg.put("fyxx", fyxx);
                ybmsg.put("mianji", mianji);
                ybmsg.put("payeebankaccnm0", payeebankaccnm0);
                ybmsg.put("payeebankname", payeebankname);
                ybmsg.put("payeebankacc0", payeebankacc0);
                ybmsg.put("unitaccnum", unitaccnum);
                ybmsg.put("buyhouseamt", buyhouseamt);
                ybmsg.put("firstamt", firstamt);
                ybmsg.put("drawreasoncode1", drawreasoncode1);
                ybmsg.put("owncertinum", owncertinum);
                ybmsg.put("buyhousename", buyhousename);
                ybmsg.put("owncertitype", owncertitype);
                ybmsg.put("matecertinum", matecertinum);
                ybmsg.put("matecertitype", matecertitype);
                ybmsg.put("matename", matename);
                ybmsg.put("relation", relation);
                ybmsg.put("procode", procode);
                ybmsg.put("firstflag", firstflag);
                ybmsg.put("buyhousedate", buyhousedate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("tqhk")){
            try {
                ybmsg = new JSONObject();
                ybmsg.put("ahdrepayamt", ahdrepayamt);
                ybmsg.put("repayorder", repayorder);
                ybmsg.put("stepseqno", stepseqno);
                ybmsg.put("shttermflag", shttermflag);
                ybmsg.put("settlemode", settlemode);
                ybmsg.put("cashsum", cashsum);
                ybmsg.put("dedbankcode", dedbankcode);
                // Only the loan contract number is encrypted in the first repayment payload. The
                // amounts and modes are sent as read from the intent.
                ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhtbh));
                ybmsg.put("newrepaymode", newrepaymode);
                ybmsg.put("transfsum", transfsum);
                ybmsg.put("repaytolamt", repaytolamt);
                ybmsg.put("repaytype", repaytype);
                ybmsg.put("instance", instance);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("tqhkyh")){
            try {
                ybmsg = new JSONObject();
                ybmsg.put("ahdrepayamt", ahdrepayamt);
                ybmsg.put("repayorder", repayorder);
                ybmsg.put("stepseqno", stepseqno);
                ybmsg.put("shttermflag", shttermflag);
                ybmsg.put("settlemode", settlemode);
                ybmsg.put("cashsum", cashsum);
                ybmsg.put("dedbankcode", dedbankcode);
                ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(jkhtbh));
                ybmsg.put("newrepaymode", newrepaymode);
                ybmsg.put("transfsum", transfsum);
                ybmsg.put("repaytolamt", repaytolamt);
                ybmsg.put("repaytype", repaytype);
                ybmsg.put("instance", instance);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("yblzftq")){
            try {
                ybmsg = new JSONObject();
                ybmsg.put("accnum", accnum);
                ybmsg.put("accname", accname);
                ybmsg.put("drawreason", drawreason);
                ybmsg.put("certinum", certinum);
                ybmsg.put("certitype", certitype);
                ybmsg.put("drawamt", drawamt);
                ybmsg.put("stepseqno", stepseqno);
                ybmsg.put("payeebankaccnm0", payeebankaccnm0);
                ybmsg.put("payeebankname", payeebankname);
                ybmsg.put("payeebankacc0", payeebankacc0);
                ybmsg.put("unitaccnum", unitaccnum);
                ybmsg.put("billamt", billamt);
                ybmsg.put("billdate", billdate);
                ybmsg.put("drawreasoncode1", drawreasoncode1);
                ybmsg.put("owncertinum", owncertinum);
                ybmsg.put("buyhousename", buyhousename);
                ybmsg.put("owncertitype", owncertitype);
                ybmsg.put("matecertinum", matecertinum);
                ybmsg.put("matecertitype", matecertitype);
                ybmsg.put("matename", matename);
                ybmsg.put("relation", relation);
                ybmsg.put("procode", procode);
                ybmsg.put("firstflag", firstflag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("yblwyftq")){
            try {
                ybmsg = new JSONObject();
                ybmsg.put("dpbusitype", dpbusitype);
                ybmsg.put("unitaccnum2", unitaccnum2);
                ybmsg.put("unitaccname", unitaccname);
                ybmsg.put("certitype", certitype);
                ybmsg.put("certinum", certinum);
                ybmsg.put("payvounum", payvounum);
                ybmsg.put("freeuse1", freeuse1);
                ybmsg.put("freeuse5", freeuse5);
                ybmsg.put("freeuse6", freeuse6);
                ybmsg.put("amt2", amt2);
                ybmsg.put("indiprop", indiprop);

                ybmsg.put("matename", matename);
                ybmsg.put("matecertinum", matecertinum);
                ybmsg.put("accname1", accname1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag.equals("chydgjjdktq")){
            try {
                ybmsg = new JSONObject();
                ybmsg.put("accnum", accnum);
                ybmsg.put("accname", accname);
                ybmsg.put("drawreason", drawreason);
                ybmsg.put("drawreasoncode1", drawreasoncode1);
                ybmsg.put("certinum", certinum);
                ybmsg.put("certitype", certitype);
                ybmsg.put("drawamt", drawamt);
                ybmsg.put("stepseqno", stepseqno);
                ybmsg.put("owncertinum", owncertinum);
                ybmsg.put("buyhousename", buyhousename);
                ybmsg.put("owncertitype", owncertitype);
                ybmsg.put("matecertinum", matecertinum);
                ybmsg.put("matecertitype", matecertitype);
                ybmsg.put("matename", matename);
                ybmsg.put("payeebankaccnm0", payeebankaccnm0);
                ybmsg.put("payeebankname", payeebankname);
                ybmsg.put("payeebankacc0", payeebankacc0);
                ybmsg.put("unitaccnum", unitaccnum);
                ybmsg.put("relation", relation);
                ybmsg.put("procode", procode);
                ybmsg.put("amt1", amt1);
                ybmsg.put("amt2", amt2);
                ybmsg.put("firstflag", firstflag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Shown on the main thread before the worker starts. The handler's case 0 dismisses it on
        // every branch except the JSONException catch.
        mProgressHUD = ProgressHUD.show(YwblSfrzActivity.this, "提交中...", true, false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking gateway call runs off the main thread. Every flag adds an encrypted
                // money parameter, but its source varies: drawamt for seven flags, grzhye for
                // cgcjdjtq, indiprop for fjzzftq and yblwyftq, and repaytolamt for tqhk and
                // tqhkyh.
                Map<String, String> params = new HashMap<>();
                // The whole payload travels as one JSON string under ybmapMessage. The encrypted
                // values inside it are already encrypted before serialization.
                params.put("ybmapMessage",ybmsg.toString().trim());
                if (flag.equals("chgjjdktq")){
                    params.put("money", BaseApp.getInstance().aes.encrypt(drawamt));
                    // Each flag pairs with its own transaction code and gateway path. tqhk and
                    // tqhkyh share code 5889 and differ only in the path. The result replaces
                    // zdyRequest even when it is null.
                    zdyRequest = netapi.getZdyRequest(params, "5368", "https://api.example/miapp/YOUR_APP_ID.A2024/gateway");
                }else if (flag.equals("chsdtq")){
                    params.put("money", BaseApp.getInstance().aes.encrypt(drawamt));
                    zdyRequest = netapi.getZdyRequest(params, "7008", "https://api.example/miapp/YOUR_APP_ID.A3405/gateway");
                }else if (flag.equals("cgcjdjtq")){
                    params.put("money", BaseApp.getInstance().aes.encrypt(grzhye));
                    zdyRequest = netapi.getZdyRequest(params, "7014", "https://api.example/miapp/YOUR_APP_ID.A3403/gateway");
                }else if (flag.equals("fjzzftq")) {
                    params.put("money", BaseApp.getInstance().aes.encrypt(indiprop));
                    zdyRequest = netapi.getZdyRequest(params, "7004", "https://api.example/miapp/YOUR_APP_ID.A3404/gateway");
                }else if (flag.equals("ltxtq")) {
                    params.put("money", BaseApp.getInstance().aes.encrypt(drawamt));
                    zdyRequest = netapi.getZdyRequest(params, "5365", "https://api.example/miapp/YOUR_APP_ID.A3408/gateway");
                }else if (flag.equals("wyftq")) {
                    params.put("money", BaseApp.getInstance().aes.encrypt(drawamt));
                    zdyRequest = netapi.getZdyRequest(params, "5367", "https://api.example/miapp/YOUR_APP_ID.A3410/gateway");
                }else if (flag.equals("gmzzftq")) {
                    params.put("money", BaseApp.getInstance().aes.encrypt(drawamt));
                    zdyRequest = netapi.getZdyRequest(params, "5379", "https://api.example/miapp/YOUR_APP_ID.A3411/gateway");
                }else if (flag.equals("tqhk")) {
                    params.put("money", BaseApp.getInstance().aes.encrypt(repaytolamt));
                    zdyRequest = netapi.getZdyRequest(params, "5889", "https://api.example/miapp/YOUR_APP_ID.A3414/gateway");
                }else if (flag.equals("tqhkyh")) {
                    params.put("money", BaseApp.getInstance().aes.encrypt(repaytolamt));
                    zdyRequest = netapi.getZdyRequest(params, "5889", "https://api.example/miapp/YOUR_APP_ID.A3416/gateway");
                }else if (flag.equals("yblzftq")){
                    params.put("money", BaseApp.getInstance().aes.encrypt(drawamt));
                    zdyRequest = netapi.getZdyRequest(params, "7006", "https://api.example/miapp/YOUR_APP_ID.A3409/gateway");
                }else if (flag.equals("yblwyftq")){
                    params.put("money", BaseApp.getInstance().aes.encrypt(indiprop));
                    zdyRequest = netapi.getZdyRequest(params, "7023", "https://api.example/miapp/YOUR_APP_ID.A3419/gateway");
                }else if (flag.equals("chydgjjdktq")){
                    params.put("money", BaseApp.getInstance().aes.encrypt(drawamt));
                    zdyRequest = netapi.getZdyRequest(params, "5407", "https://api.example/miapp/YOUR_APP_ID.A3426/gateway");
                }

                Log.i(TAG, "zdyRequest==" + String.valueOf(zdyRequest));
                // The message carries no data, and the handler reads the response from zdyRequest.
                // That is why the assignment must come before sendMessage.
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void GoZfb(){
        // Shown before the worker starts and dismissed in every branch of the handler's case 9
        // except when the parsing throws.
        mProgressHUD = ProgressHUD.show(YwblSfrzActivity.this, "校验中...", true, false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                // Name and certificate number are read from the labels on the worker thread.
                // Reading the text does not modify the views.
                params.put("fullName", BaseApp.getInstance().aes.encrypt(tv_name.getText().toString().trim()));
                params.put("bodyCardNumber", BaseApp.getInstance().aes.encrypt(tv_zjhm.getText().toString().trim()));
                // A fixed return path is sent, encrypted like the identity values.
                params.put("turnPath", BaseApp.getInstance().aes.encrypt("payreturn://goods:2222/sxszgjj"));
                Log.i(TAG, "params==" + params.toString());

                // Uses the same getZdyRequest helper as the business submission, with its own code
                // and path. The result goes to zfbRequest so that it cannot overwrite a pending
                // zdyRequest.
                zfbRequest = netapi.getZdyRequest(params, "5449", "https://api.example/miapp/YOUR_APP_ID.A1008/gateway");
                Log.i(TAG, "zfbRequest==" + String.valueOf(zfbRequest));
                Message msg = new Message();
                // what 9 routes the result to the verification branch of the handler, separate
                // from case 0.
                msg.what = 9;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
     * that constructs the activity, the main thread. All dialog and HUD calls below therefore run
     * there. Codes other than 0 and 9 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        if (zdyRequest != null) {
                            // Both default to empty strings. A response without recode fails the
                            // "000000" comparison, and the literal is placed first so the
                            // comparison needs no null check.
                            String recode = "";
                            String recode_msg = "";

                            if (zdyRequest.has("recode")) {
                                recode = zdyRequest.getString("recode");
                            }
                            if (zdyRequest.has("msg")) {
                                recode_msg = zdyRequest.getString("msg");
                            }
                            if (zdyRequest.has("apprnum")) {
                                apprnum = zdyRequest.getString("apprnum");
                            }
                            // Only "000000" counts as success. cgcjdjtq and fjzzftq tell the user
                            // that the pre-submission is in and to bring the materials to the
                            // center counter. tqhk and tqhkyh skip the dialog and start getTqhkTj,
                            // which shows its own HUD. The other flags show a plain success
                            // message.
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                if (flag.equals("chgjjdktq")){
                                    showMsgDialog1("业务办理成功！");
                                }else if (flag.equals("chsdtq")){
                                    showMsgDialog1("业务办理成功！");
                                }else if (flag.equals("cgcjdjtq")){
                                    showMsgDialog1("您预办理的业务已经提交成功，请及时携带相关材料到中心柜台办理！");
                                }else if (flag.equals("fjzzftq")){
                                    showMsgDialog1("您预办理的业务已经提交成功，请及时携带相关材料到中心柜台办理！");
                                }else if (flag.equals("chydgjjdktq")){
                                    showMsgDialog1("业务办理成功！");
                                }else if (flag.equals("ltxtq")){
                                    showMsgDialog1("业务办理成功！");
                                }else if (flag.equals("yblzftq")){
                                    showMsgDialog1("业务办理成功!");
                                }else if (flag.equals("wyftq")){
                                    showMsgDialog1("业务办理成功！");
                                }else if (flag.equals("yblwyftq")){
                                    showMsgDialog1("业务办理成功！");
                                }else if (flag.equals("gmzzftq")){
                                    showMsgDialog1("业务办理成功！");
                                }else if (flag.equals("tqhk")) {
                                    getTqhkTj();
                                }else if (flag.equals("tqhkyh")) {
                                    getTqhkTj();
                                }
                            } else {
                                // Any failure sets return to "2", so onResume will not resubmit
                                // until the flag is set to "1" again. With a recode present, its
                                // msg is shown, which is empty if msg is absent. Without a recode,
                                // __errmsg is shown, and if that key is missing getString throws
                                // into the catch below.
                                BaseApp.getInstance().setReturn("2");
                                if (zdyRequest.has("recode")) {
                                    mProgressHUD.dismiss();
                                    showMsgDialog(YwblSfrzActivity.this, recode_msg);
                                }else{
                                    mProgressHUD.dismiss();
                                    showMsgDialog(YwblSfrzActivity.this, zdyRequest.getString("__errmsg"));
                                }
                            }

                        } else {
                            // A null response means the gateway call returned nothing, and the
                            // user sees the empty-data message.
                            BaseApp.getInstance().setReturn("2");
                            mProgressHUD.dismiss();
                            showMsgDialog(YwblSfrzActivity.this, "返回数据为空！");
                        }
                    } catch (JSONException e) {
                        // Parsing failures also set return to "2", so a broken response does not
                        // trigger another submission on resume.
                        BaseApp.getInstance().setReturn("2");
                        e.printStackTrace();
                    }
                    break;
                // On "000000" the response must carry bizNo and certifyUrl. getString throws if
                // either is missing, and the catch only prints the trace after the HUD is already
                // gone, so that case ends without a dialog. Unlike case 0, no branch here changes
                // BaseApp's return flag.
                case 9:
                    try {
                        if (zfbRequest != null) {
                            String recode = "";
                            String recode_msg = "";
                            String bizNo = "";
                            String certifyUrl = "";
                            if (zfbRequest.has("recode")) {
                                recode = zfbRequest.getString("recode");
                            }
                            if (zfbRequest.has("msg")) {
                                recode_msg = zfbRequest.getString("msg");
                            }
                            if ("000000".equals(recode)) {
                                mProgressHUD.dismiss();
                                bizNo = zfbRequest.getString("bizNo");
                                certifyUrl = zfbRequest.getString("certifyUrl");
                                // bizNo is kept only in a local variable, so storing it together
                                // with the verified name and certificate number in BaseApp is what
                                // leaves them available after this method returns.
                                BaseApp.getInstance().setBizNo(bizNo);
                                BaseApp.getInstance().setSlname(tv_name.getText().toString().trim());
                                BaseApp.getInstance().setSlzjhm(tv_zjhm.getText().toString().trim());
                                Log.i(TAG, "bizNo====" + bizNo);
                                Log.i(TAG, "certifyUrl====" + certifyUrl);
                                doVerify(certifyUrl);
                            } else {
                                mProgressHUD.dismiss();
                                showMsgDialog(YwblSfrzActivity.this, recode_msg);
                            }
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(YwblSfrzActivity.this, "返回数据为空！");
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

    /**
     * Final dialog for a finished business request. Back and outside touches are disabled, so
     * confirm is the only exit. Confirm sets return to "2" and starts MainActivity with CLEAR_TOP,
     * which removes the activities above MainActivity, this one included, when MainActivity is
     * already in the task.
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
                BaseApp.getInstance().setReturn("2");
                Intent intent = new Intent(YwblSfrzActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        dialog.show();
    }

    //检查是否已安装支付宝
    private boolean hasApplication() {
        // Asks the package manager whether any activity handles the alipays scheme. A null or
        // empty list means no handler, and doVerify then falls back to the download prompt.
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    /**
     * With Alipay available, first is set to "2" and the certify URL is wrapped in an alipays
     * start link.
     */
    private void doVerify(String url) {
        if (hasApplication()) {
            BaseApp.getInstance().setFirst("2");
            ToastUtils.showShort(this, "正在跳转支付宝....");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The certify URL is URL-encoded before it becomes the url query value, so its own &
            // and = do not split the outer query. For example, a=1&b=2 becomes a%3D1%26b%3D2. The
            // one-argument encode uses the platform default charset, which on Android is UTF-8.
            Uri uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url));
            intent.setData(uri);
            startActivity(intent);
        } else {
            // Without a handler, the user may open the Alipay mobile site in a browser. Declining
            // only closes the dialog, and the stored bizNo is left as it is.
            new AlertDialog.Builder(this)
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent action = new Intent(Intent.ACTION_VIEW);
                            action.setData(Uri.parse("https://m.alipay.com"));
                            startActivity(action);
                        }
                    }).setNegativeButton("算了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Second step for tqhk and tqhkyh, reached only after the first submission returns "000000".
     * It sends apprnum from that response, a fixed stepseqno of "4" in place of the extra, and
     * repaytolamt, and it replaces ybmsg with this payload. The response is parsed into
     * TqhkResultBean, and success ends in showMsgDialog1.
     */
    public void getTqhkTj(){
        JSONObject yMessage = ybmsg = new JSONObject();
        try {
            yMessage.put("apprnum",apprnum);
            yMessage.put("stepseqno","4");
            yMessage.put("repaytolamt",repaytolamt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This HUD replaces the one dismissed in case 0 and is closed in onFinished whatever the
        // outcome.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5887", "https://api.example/miapp/YOUR_APP_ID.A3417/gateway");
        // The payload is attached under the same ybmapMessage name as the first request, so both
        // steps share one parameter format.
        params.addBodyParameter("ybmapMessage",yMessage.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are classified by searching the exception's text. Connection failures,
                // timeouts and a 404 get their own dialogs. Any other error gets no dialog from
                // this method, and the HUD still closes in onFinished.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(YwblSfrzActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(YwblSfrzActivity.this, "请求服务器超时!");
                } else if(ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(YwblSfrzActivity.this, "errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            // 网络访问结束时执行
            @Override
            public void onFinished() {
                // Runs after both success and error, so the HUD from this method is dismissed on
                // every path. The earlier dismiss calls only close it before a dialog appears.
                super.onFinished();
               mProgressHUD.dismiss();
            }

            // 网络访问成功
            @Override
            public void onSuccess(String result) {
                // A null bean from parsing leads to the message asking the user to go back and
                // enter the screen again, after return is set to "2".
                TqhkResultBean tqhkResultBean =GsonUtils.stringToObject(result,new TqhkResultBean());
                if (tqhkResultBean!=null){
                    // Success is read from recode, while the timeout branch checks the separate
                    // code field. A failed response is therefore routed by code, not by recode.
                    if (tqhkResultBean.getRecode().equals("000000")) {
                        if (flag.equals("tqhk")){
                            showMsgDialog1("业务办理成功！");
                        }else if (flag.equals("tqhkyh")){
                            showMsgDialog1("业务办理成功！");
                        }
                    }else{
                        // Only code 299998 uses showTimeoutDialog. Every other failure shows the
                        // server message with the ordinary dialog, and both paths set return to
                        // "2" first.
                        if (tqhkResultBean.getCode().equals("299998")){
                            BaseApp.getInstance().setReturn("2");
                            mProgressHUD.dismiss();
                            showTimeoutDialog(YwblSfrzActivity.this,tqhkResultBean.getMsg());
                        }else{
                            mProgressHUD.dismiss();
                            BaseApp.getInstance().setReturn("2");
                            showMsgDialog(YwblSfrzActivity.this, tqhkResultBean.getMsg());
                        }
                    }
                }else{
                    BaseApp.getInstance().setReturn("2");
                    mProgressHUD.dismiss();
                    showMsgDialog(YwblSfrzActivity.this,"数据有误,请返回上一界面后重新进入");
                }
                super.onSuccess(result);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not only back, sets return to "2" before the default handling. onResume
        // will then not submit until the flag is set to "1" again.
        BaseApp.getInstance().setReturn("2");
        return super.onKeyDown(keyCode, event);
    }
}
