/*
 * Takes the check result from the "list" Intent extra, together with grzhye and btye, and sorts
 * its rows into payee views, hidden fields and a displayed list. The amount is capped at kyye.
 * When btn_tj is pressed, the hidden values and the payee values are sent back as the business
 * fields. initCode runs before the button listener is set, because submit reads the fields that
 * initCode finds.
 */
package com.melriza.sxszgjj.Activity.tq;

import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Util.CashierInputFilter;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退休提取, last step: shows the check's result (list) with the payee, takes the amount (at most
 * kyye), the fund password and the SMS code, and submits through TqywSubmitActivity; grzhye is sent
 * as the fund balance.
 */
public class TqywTxtqSecActivity extends TqywSubmitActivity {
    private ListView lv_1;
    private TextView tv_yhmc, tv_yhkh, tv_skrxm;
    private EditText et_tqje;
    private Button btn_tj;
    private List<CommonBean> mList, resultList;
    /**
     * All set only from the list in initParams; a name missing from it leaves its field null.
     */
    private String grzhye, btye, kyye, dwzh, hjny, zqorgcode, zqocid, hjstatus, skrmc, skryh, skrzh;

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
        btn_tj = (Button) findViewById(R.id.btn_tj);
        et_tqje.setFilters(new InputFilter[]{new CashierInputFilter()});
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.txtq);
        // The list must be present in the Intent, because the loop below iterates over it
        // directly.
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
                // dwzh and hjny are kept for the submit and are still shown in the list.
                if ("dwzh".equals(name)) {
                    dwzh = info;
                } else if ("hjny".equals(name)) {
                    hjny = info;
                }
                resultList.add(mList.get(i));
            }
        }
        // The hint shows kyye exactly as received, as text.
        et_tqje.setHint("最大可提取额度为" + kyye + "元");
        lv_1.setAdapter(new TitleInfoAdapter(this, resultList));
        Utils.setListViewHeightBasedOnChildren(lv_1);
        initCode();
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tqze = et_tqje.getText().toString().trim();
                if ("".equals(tqze)) {
                    ToastUtils.showShort(TqywTxtqSecActivity.this, "请输入提取金额");
                    return;
                }
                // The cap is inclusive: with kyye "1000", an amount of "1000" passes and "1000.01"
                // is rejected.
                if (Double.parseDouble(tqze) > Double.parseDouble(kyye)) {
                    ToastUtils.showShort(TqywTxtqSecActivity.this, "提取金额不能大于" + kyye + "元");
                    return;
                }
                JSONObject ybmsg = new JSONObject();
                try {
                    ybmsg.put("dwzh", dwzh);
                    // cllx is "03" here, where GftqActivity sends "01"; qkfs is "01" in both.
                    ybmsg.put("cllx", "03");
                    ybmsg.put("hjny", hjny);
                    ybmsg.put("zqorgcode", zqorgcode);
                    ybmsg.put("zqocid", zqocid);
                    ybmsg.put("qkfs", "01");
                    ybmsg.put("skrmc", skrmc);
                    ybmsg.put("skryh", skryh);
                    ybmsg.put("skrzh", skrzh);
                    ybmsg.put("hjstatus", hjstatus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // btye and grzhye come straight from the Intent extras, not from the list.
                submit(ybmsg, tqze, btye, grzhye);
            }
        });
    }

    @Override
    protected String successMessage() {
        return "退休提取业务办理成功";
    }
}
