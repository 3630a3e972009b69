/*
 * Lets the user pick one of their loan entries and opens a follow-up screen for it. initParams
 * reads the flag extra, which chooses the title and spinner label and, when the button is pressed,
 * which of six activities to start with the chosen value under "jkhth". It then builds ybmsg from
 * the getCertinum value encrypted with BaseApp's aes, and calls getLoanInfo. That callback turns
 * the reply's nested JSON array into ListCommonBean groups appended to mAllList, and message 1
 * makes the handler fill the spinner from them and reveal the ScrollView. findView must run first,
 * since initParams uses the spinner and button it binds.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Activity.ywbl.TqhkActivity;
import com.melriza.sxszgjj.Activity.ywbl.TqhkyhdkActivity;
import com.melriza.sxszgjj.Activity.ywbl.WtkhqyActivity;
import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.ListCommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DkzhActivity extends BaseActivity {
    private List<ListCommonBean> mList;
    /**
     * Holds groups from every successful reply and is only appended to, so a second reply would
     * add its groups after those of the first.
     */
    private List<ListCommonBean> mAllList = new ArrayList<ListCommonBean>();
    private static String TAG = "DkzhActivity";
    private ProgressHUD mProgressHUD;
    /**
     * JSON body sent as ybmapMessage; it is built in initParams before getLoanInfo reads it.
     */
    private JSONObject ybmsg;
    private String curstartday;
    private String curendday;
    private Button btn_mxcx;
    private ScrollView sv;
    private TitleSpinnerLayout dkhth;
    private int mStartYear;
    private int mStartMonth;
    private int mStartDay;
    private int mEndYear;
    private int mEndMonth;
    private int mEndDay;
    /**
     * Last value reported by the spinner's selection listener; it stays null until the listener
     * fires and is passed as it is to the started screen.
     */
    private String dkhthstring;
    private List<String> list;
    /**
     * Expected to be "1" to "6"; it picks the title, the spinner label and the target screen on
     * click.
     */
    private String flag;

    /**
     * Rebuilds the spinner from every group in mAllList, keeping the info of each CommonBean whose
     * name is "jkhtbh". For example, two groups with one such entry each give a two-item spinner,
     * while a group with none adds nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    list = new ArrayList<String>();
                    for (int i = 0; i < mAllList.size(); i++) {
                        for (int j = 0; j < mAllList.get(i).getList().size(); j++) {
                            if (mAllList.get(i).getList().get(j).getName().equals("jkhtbh")) {
                                list.add(mAllList.get(i).getList().get(j).getInfo());
                            }
                        }
                    }
                    // strArray keeps the order of list, so the spinner position maps straight to
                    // the value stored in dkhthstring.
                    final String[] strArray = list.toArray(new String[list.size()]);

                    dkhth.setSpinnerAdapter(new TitleSpinnerAdapter(DkzhActivity.this, strArray));
                    dkhth.setPrompttitle("请贷款合同号");
                    dkhth.setSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            dkhthstring = strArray[position];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    sv.setVisibility(View.VISIBLE);

                    break;
            }
        }

    };

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        // Each flag sets the title. "3" gives the spinner a different label, while the others
        // share the same label; any other value leaves both unchanged.
        if (flag.equals("1")) {
            setTitle("贷款账户");
            dkhth.setTitleText("贷款合同号");
        } else if (flag.equals("2")) {
            setTitle("还款明细查询");
            dkhth.setTitleText("贷款合同号");
        } else if (flag.equals("3")) {
            setTitle("贷款进度");
            dkhth.setTitleText("贷款申请编号");
        } else if (flag.equals("4")) {
            setTitle("委托扣划协议签订");
            dkhth.setTitleText("贷款合同号");
        } else if (flag.equals("5")) {
            setTitle("提前还款(公积金代扣)");
            dkhth.setTitleText("贷款合同号");
        } else if (flag.equals("6")) {
            setTitle("提前还款(银行代扣)");
            dkhth.setTitleText("贷款合同号");
        }


        // Both dates come from one Calendar read: the start is today, and the end has the year
        // plus one with the same month and day.
        Calendar ca = Calendar.getInstance();
        mEndYear = ca.get(Calendar.YEAR) + 1;
        mEndMonth = ca.get(Calendar.MONTH);
        mEndDay = ca.get(Calendar.DAY_OF_MONTH);
        mStartYear = ca.get(Calendar.YEAR);
        mStartMonth = ca.get(Calendar.MONTH);
        mStartDay = ca.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based, so 1 is added before padding: month index 2 with day 5
        // gives "-03-05", and month index 11 with day 25 gives "-12-25". The end date copies the
        // day without checking it, so day 29 of February carries into a year that may not have it.
        curstartday = mStartYear + "-" + ((mStartMonth + 1) < 10 ? "0" + (mStartMonth + 1) : (mStartMonth + 1)) + "-" + (mStartDay < 10 ? "0" + (mStartDay) : (mStartDay));
        curendday = mEndYear + "-" + ((mEndMonth + 1) < 10 ? "0" + (mEndMonth + 1) : (mEndMonth + 1)) + "-" + (mEndDay < 10 ? "0" + (mEndDay) : (mEndDay));

        btn_mxcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch passes the same "jkhth" extra and differs only in the target
                // activity; a flag outside "1" to "6" makes the click do nothing.
                if (flag.equals("1")) {
                    Intent intent1 = new Intent(DkzhActivity.this, LoanInfoActivity.class);
                    intent1.putExtra("jkhth", dkhthstring);
                    startActivity(intent1);
                } else if (flag.equals("2")) {
                    Intent intent1 = new Intent(DkzhActivity.this, LoanMxsubActivity.class);
                    intent1.putExtra("jkhth", dkhthstring);
                    startActivity(intent1);
                } else if (flag.equals("3")) {
                    Intent intent1 = new Intent(DkzhActivity.this, DkjdActivity.class);
                    intent1.putExtra("jkhth", dkhthstring);
                    startActivity(intent1);
                } else if (flag.equals("4")) {
                    Intent intent1 = new Intent(DkzhActivity.this, WtkhqyActivity.class);
                    intent1.putExtra("jkhth", dkhthstring);
                    startActivity(intent1);
                } else if (flag.equals("5")) {
                    Intent intent1 = new Intent(DkzhActivity.this, TqhkActivity.class);
                    intent1.putExtra("jkhth", dkhthstring);
                    startActivity(intent1);
                } else if (flag.equals("6")) {
                    Intent intent1 = new Intent(DkzhActivity.this, TqhkyhdkActivity.class);
                    intent1.putExtra("jkhth", dkhthstring);
                    startActivity(intent1);
                }
            }
        });

        try {
            ybmsg = new JSONObject();
            // The value is encrypted before it goes into the body. If put throws, ybmsg stays an
            // empty object and the request sends "{}".
            ybmsg.put("zjhm", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCertinum()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getLoanInfo();
    }

    @Override
    protected void findView() {
        // Bound here because initParams calls methods on dkhth and btn_mxcx as soon as it runs.
        dkhth = (TitleSpinnerLayout) findViewById(R.id.dkhth);
        btn_mxcx = (Button) findViewById(R.id.btn_mxcx);
        sv = (ScrollView) findViewById(R.id.sv);

        dkhth.setTextSize(18);
        dkhth.setBackgrounds(R.mipmap.btn_account_down);

    }

    public void getLoanInfo() {
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5076", "https://www.provident-fund.example/miapp/app00035101.A2009/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);

        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only connection failures and socket timeouts get a dialog here; any other error
                // relies on the superclass and on onFinished to close the HUD.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(DkzhActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(DkzhActivity.this, "请求服务器超时!");
                }

                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "result===" + result);
                // mList is created anew for each reply, so only this reply's groups are appended
                // to mAllList.
                mList = new ArrayList<ListCommonBean>();
                try {
                    JSONObject obj = new JSONObject(result);
                    // A reply with no recode, or a success without a result key, shows nothing and
                    // leaves the ScrollView unchanged; onFinished still closes the HUD.
                    if (obj.has("recode")) {
                        String code = obj.getString("recode");
                        String msg = null;
                        if (obj.has("msg")) {
                            msg = obj.getString("msg");
                        }
                        if (code.equals("000000")) {
                            // The progress dialog is closed in each branch here, and again in
                            // onFinished for errors and replies these branches do not take.
                            mProgressHUD.dismiss();
                            if (obj.has("result")) {
                                // The result key holds the array as a JSON string, so it is read
                                // as a string and parsed again. Each outer element must itself be
                                // an array of CommonBean objects, and gson maps it to one
                                // ListCommonBean.
                                JsonArray jsonArray = new JsonParser().parse(obj.getString("result")).getAsJsonArray();
                                Gson gson = new GsonBuilder().create();
                                //使用迭代循环数组
                                for (JsonElement group : jsonArray) {
                                    List<CommonBean> bodylist = gson.fromJson(group,
                                            new TypeToken<List<CommonBean>>() {
                                            }.getType());
                                    ListCommonBean bean = new ListCommonBean();
                                    bean.setList(bodylist);
                                    mList.add(bean);
                                }
                                Log.i(TAG, "mlist==" + mList.size());
                                mAllList.addAll(mList);
                                Log.i(TAG, "mAllList==" + mAllList.size());
                                // The UI update is posted to the handler with what = 1, the only
                                // case it handles.
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        } else if (code.equals("299998")) {
                            mProgressHUD.dismiss();
                            showTimeoutDialog(DkzhActivity.this, msg);
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(DkzhActivity.this, msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.onSuccess(result);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_layout_dkzh;
    }
}
