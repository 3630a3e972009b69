/*
 * First step of the housing-fund loan application. It lists the applicant's name, sex and ID
 * number from BaseApp and asks whether there is a co-borrower. The yes/no spinner sends handler
 * message 2 or 3 to show or hide the co-borrower fields. On 下一步 the input is checked and
 * Dksl2Activity is started with three extras holding the co-borrower's ID number, name and sex
 * code.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Bean.ChgjjdkTqBean;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.Common.Util.Validator;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 页 面 名: 公积金贷款申请
 */

public class DkslActivity extends BaseActivity {
    private static final String TAG = "DkslActivity";

    private ListView listview_common1;
    private List<CommonBean> mList;
    private TitleInfoAdapter mAdapter;
    private TextView tv_title1;

    /**
     * "" means not chosen, "1" means yes and "2" means no. btn_next branches on exactly these
     * three values.
     */
    private String gtjkrString = "";//是否有共同借款人
    /**
     * "" means not chosen, "1" means male and "2" means female, the same codes the sex row reads
     * from BaseApp.
     */
    private String xingbieString = "";//共同借款人性别
    private LinearLayout ll_par, linearlayout_show;
    private Button btn_next;

    private EditText et_gtjkrzjhm, et_gtjkrxm;
    private TitleSpinnerLayout spinner_gjjdkbz, spinner_gtjkrxb;


    private ChgjjdkTqBean chgjjdkTqBean;
    private ProgressHUD mProgressHUD;
    private JSONObject ybmsg;


    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("公积金贷款申请");

        // Read-only rows for the list. Each CommonBean pairs a key name with a display title and a
        // value.
        mList = new ArrayList<>();
        //姓名,性别,证件号码
        CommonBean bean1 = new CommonBean();
        bean1.setName("xingming");
        bean1.setTitle("姓名");
        bean1.setInfo(BaseApp.getInstance().getUserName());
        mList.add(bean1);
        CommonBean bean4 = new CommonBean();
        bean4.setName("sex");
        bean4.setTitle("性别");
        // Any sex value other than "1" or "2" leaves the row's info unset.
        if (BaseApp.getInstance().getSex().equals("1")) {
            bean4.setInfo("男");
        } else if (BaseApp.getInstance().getSex().equals("2")) {
            bean4.setInfo("女");
        }
        mList.add(bean4);
        CommonBean bean2 = new CommonBean();
        bean2.setName("zjhm");
        bean2.setTitle("身份证号");
        bean2.setInfo(BaseApp.getInstance().getCertinum());
        mList.add(bean2);

        mAdapter = new TitleInfoAdapter(this, mList);
        listview_common1.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        Utils.setListViewHeightBasedOnChildren(listview_common1);
        String[] gtjkrTitles = new String[]{"请选择", "是", "否"};
        spinner_gjjdkbz.setSpinnerAdapter(new TitleSpinnerAdapter(this, gtjkrTitles));
        spinner_gjjdkbz.setSelection(0);
        // Changing the choice toggles linearlayout_show through the handler. Only 是 shows the
        // co-borrower fields; 请选择 and 否 hide them.
        spinner_gjjdkbz.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    gtjkrString = "";
                    handler.sendEmptyMessage(3);
                } else if (position == 1) {
                    gtjkrString = "1";
                    handler.sendEmptyMessage(2);
                } else if (position == 2) {
                    gtjkrString = "2";
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] xingbieTitles = new String[]{"请选择", "男", "女"};
        spinner_gtjkrxb.setSpinnerAdapter(new TitleSpinnerAdapter(this, xingbieTitles));
        spinner_gtjkrxb.setSelection(0);
        // Position maps directly to the sex code sent to the next screen. The placeholder clears
        // it.
        spinner_gtjkrxb.setSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    xingbieString = "";
                } else if (position == 1) {
                    xingbieString = "1";
                } else if (position == 2) {
                    xingbieString = "2";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks stop at the first failure. A co-borrower needs a non-blank ID that passes
                // Validator.isIDCard, a non-blank name and a chosen sex.
                if (gtjkrString.equals("")) {
                    ToastUtils.show(DkslActivity.this, "请选择是否有共同借款人！", Toast.LENGTH_SHORT);
                } else if (gtjkrString.equals("1")) {
                    if (et_gtjkrzjhm.getText().toString().trim().equals("")) {
                        ToastUtils.show(DkslActivity.this, "请输入共同借款人证件号码！", Toast.LENGTH_SHORT);
                    } else if (!Validator.isIDCard(et_gtjkrzjhm.getText().toString().trim())) {
                        ToastUtils.show(DkslActivity.this, "共同借款人证件号码不合法，请重新输入！", Toast.LENGTH_SHORT);
                    } else if (et_gtjkrxm.getText().toString().trim().equals("")) {
                        ToastUtils.show(DkslActivity.this, "请输入共同借款人姓名！", Toast.LENGTH_SHORT);
                    } else if (xingbieString.equals("")) {
                        ToastUtils.show(DkslActivity.this, "请选择共同借款人性别！", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent(DkslActivity.this, Dksl2Activity.class);
                        intent.putExtra("gtjkrzjhm", et_gtjkrzjhm.getText().toString().trim());
                        intent.putExtra("gtjkrxm", et_gtjkrxm.getText().toString().trim());
                        intent.putExtra("gtjkrxb", xingbieString);
                        // The ID number is compared with BaseApp.getCertinum(). A match shows a
                        // toast and blocks navigation, even though the intent is already built.
                        if (et_gtjkrzjhm.getText().toString().trim().equals(BaseApp.getInstance().getCertinum())) {
                            ToastUtils.showShort(DkslActivity.this, "借款人与共同借款人不能是同一个人！");
                        } else {

                            startActivity(intent);
                        }
                    }
                } else if (gtjkrString.equals("2")) {
                    // With no co-borrower the co-borrower details go empty, whatever was typed
                    // into the hidden fields before switching to 否.
                    Intent intent = new Intent(DkslActivity.this, Dksl2Activity.class);
                    intent.putExtra("gtjkrzjhm", "");
                    intent.putExtra("gtjkrxm", "");
                    intent.putExtra("gtjkrxb", "");
                    startActivity(intent);
                }


            }
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_dksl;
    }

    @Override
    protected void findView() {
        // The list header text is set here rather than in initParams.
        listview_common1 = (ListView) findViewById(R.id.listview_common1);
        tv_title1 = (TextView) findViewById(R.id.title);
        tv_title1.setText("借款人信息");

        spinner_gjjdkbz = (TitleSpinnerLayout) findViewById(R.id.spinner_gjjdkbz);
        spinner_gtjkrxb = (TitleSpinnerLayout) findViewById(R.id.spinner_gtjkrxb);
        spinner_gjjdkbz.setTextSize(16);
        spinner_gtjkrxb.setTextSize(16);
        et_gtjkrzjhm = (EditText) findViewById(R.id.et_gtjkrzjhm);
        et_gtjkrxm = (EditText) findViewById(R.id.et_gtjkrxm);
        linearlayout_show = (LinearLayout) findViewById(R.id.linearlayout_show);
        btn_next = (Button) findViewById(R.id.btn_next);
        ll_par = (LinearLayout) findViewById(R.id.ll_par);

    }

    /**
     * Runs on the thread that created it. Message 2 shows the co-borrower block, message 3 hides
     * it, and any other code does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    linearlayout_show.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    linearlayout_show.setVisibility(View.GONE);
                    break;

            }
        }
    };
}
