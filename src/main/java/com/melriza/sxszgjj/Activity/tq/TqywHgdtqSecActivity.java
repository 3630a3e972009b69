/*
 * Middle step of the flow: initParams splits the CommonBean list passed in the intent into three
 * text views (skrzh, skryh, skrmc), a cap kept in kyye, three names that are hidden, and the
 * remaining rows shown in lv_1. The amount field accepts only what EditInputFilter lets through:
 * digits with at most one point and two decimals. The next button checks that the amount is
 * present and not above kyye, then passes the full list, hkzh, hqyhze and the amount as tqze to
 * TqywHgdtqFinalActivity. The previous button just finishes this screen.
 */
package com.melriza.sxszgjj.Activity.tq;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TqywHgdtqSecActivity extends BaseActivity {
    private static String TAG = "TqywTxtqActivity";
    private ListView lv_1;
    private Button btn_next,btn_syb;
    private TitleInfoAdapter mAdapter1;
    private List<CommonBean> mList,resultList;
    private TextView tv_yhmc,tv_yhkh,tv_skrxm;
    private EditText et_tqje;
    private String kyye,gjjye,hkzh,hqyhze,btye;

    @Override
    protected int getLayout() {
        return R.layout.activity_tqyw_hgdtqsec;
    }

    @Override
    protected void findView() {
        lv_1 = (ListView) findViewById(R.id.lv_1);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_syb = (Button) findViewById(R.id.btn_syb);
        tv_yhmc = (TextView) findViewById(R.id.tv_yhmc);
        tv_yhkh = (TextView) findViewById(R.id.tv_yhkh);
        et_tqje = (EditText) findViewById(R.id.et_tqje);
        tv_skrxm = (TextView) findViewById(R.id.tv_skrxm);
        // Installed in findView, before any text can be entered, so every edit to the amount
        // passes through the filter.
        et_tqje.setFilters( new InputFilter[]{new EditInputFilter()});

    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle(R.string.hdtq);
        mList = (List<CommonBean>) getIntent().getSerializableExtra("list");
        hkzh = getIntent().getStringExtra("hkzh");
        hqyhze = getIntent().getStringExtra("hqyhze");
        Log.i("TAG", "hkzh==" + hkzh + "==hqyhze==" + hqyhze);
        // resultList is a separate list holding only the displayed rows; mList itself is not
        // modified here.
        resultList = new ArrayList<CommonBean>();
        for (int i = 0;i < mList.size();i++){
            if ("skrzh".equals(mList.get(i).getName())){
                tv_yhkh.setText(mList.get(i).getInfo());
            }else if ("skryh".equals(mList.get(i).getName())){
                tv_yhmc.setText(mList.get(i).getInfo());
            }  else if ("kyye".equals(mList.get(i).getName())){
                kyye = mList.get(i).getInfo();
            } else if ("skrmc".equals(mList.get(i).getName())){
                tv_skrxm.setText(mList.get(i).getInfo());
            }else if ("zqorgcode".equals(mList.get(i).getName()) || "zqocid".equals(mList.get(i).getName()) || "hjstatus".equals(mList.get(i).getName())){
            }else {
                resultList.add(mList.get(i));
            }
        }


         et_tqje.setHint("最大可提取额度为" + kyye + "元");
        mAdapter1 = new TitleInfoAdapter(this, resultList);
        lv_1.setAdapter(mAdapter1);
        Utils.setListViewHeightBasedOnChildren(lv_1);
        btn_syb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(et_tqje.getText().toString().trim())) {
                    ToastUtils.showShort(TqywHgdtqSecActivity.this, "请输入提取金额");
                } else if (Double.parseDouble(et_tqje.getText().toString().trim()) > Double.parseDouble(kyye)){
                    ToastUtils.showShort(TqywHgdtqSecActivity.this, "提取金额不能大于" + kyye + "元");
                }else{
                    Intent intent = new Intent(TqywHgdtqSecActivity.this,TqywHgdtqFinalActivity.class);
                    // The whole original list is forwarded, not resultList, because the final
                    // screen looks up fields such as skrzh and zqorgcode that are not shown here.
                    intent.putExtra("mList", (Serializable) mList);
                    intent.putExtra("hkzh",hkzh);
                    intent.putExtra("hqyhze",hqyhze);
                    intent.putExtra("tqze",et_tqje.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });

    }



    /**
     * Returns "" to reject the typed text, the replaced span of dest to cancel the edit, or the
     * source slice to accept it.
     */
    class EditInputFilter implements InputFilter {
        private static final int POINTER_LENGTH = 2;
        private static final int MAX_VALUE = Integer.MAX_VALUE;
        private static final String POINTER = ".";
        private static final String ZERO = "0";


        /**
         * Matches any run of digits and points, including an empty one, so point counts are
         * checked separately below.
         */
        Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

        public EditInputFilter() {

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceText = source.toString();
            String destText = dest.toString();


            // An empty source is a deletion, and returning "" lets it go through unchanged.
            if(TextUtils.isEmpty(sourceText)){
                return "";
            }

            Matcher matcher = mPattern.matcher(source);

            if(destText.contains(POINTER)){
                if(!matcher.matches()) return "";
                else{
                    // Once dest has a point, a second point is refused, typed or pasted.
                    if(sourceText.contains(POINTER)){
                        return "";
                    }
                }

                int index = destText.indexOf(POINTER);
                // len is how many decimals an edit past the point leaves. With dest "12.34",
                // typing a digit anywhere after the point gives len 3, so it is refused. Returning
                // the replaced span cancels the edit.
                int len = destText.length() - index - 1 - (dend - dstart) + sourceText.length();


                // Edits before or at the point are not limited by this check; only edits after it
                // count decimals.
                if(dstart > index && len > POINTER_LENGTH){
                    return dest.subSequence(dstart, dend);
                }

            } else {
                if(!matcher.matches()){
                    return "";
                }else{
                    // A point typed as the first character is refused, so the text cannot begin
                    // with ".".
                    if(POINTER.equals(sourceText) && dstart == 0){
                        return "";
                    }

                    // Pasted text may bring one point, not two.
                    if(sourceText.indexOf(POINTER) != sourceText.lastIndexOf(POINTER)){
                        return "";
                    }

                    // When dest is exactly "0", only a point may be added: "0" then "." gives
                    // "0.", while "0" then "5" is refused.
                    if(ZERO.equals(destText) && !POINTER.equals(sourceText)){
                        return "";
                    }
                }
            }



            // The check joins dest and source in that order rather than at the cursor; for
            // example, dest "2147483647" plus "1" gives 21474836471, which is above the limit and
            // cancels the edit.
            double sumText = Double.parseDouble(destText + sourceText);
            if(sumText > MAX_VALUE){
                return dest.subSequence(dstart, dend);
            }

            // The typed text replaces the selected span (none for a plain insertion).
            return source.subSequence(start, end);
        }
    }


}
