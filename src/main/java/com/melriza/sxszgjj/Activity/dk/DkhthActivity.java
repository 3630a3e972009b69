/*
 * Fetches the loan contracts tied to the signed-in user's certificate number and lists them, then
 * opens a follow-up screen for the row the user taps. initParams reads the "type" extra, which
 * picks both the title and the click target, builds the request body and starts getLoanHth. The
 * response callback parses the rows into list and posts message 1 to handler, which attaches the
 * adapter. The click listener reads the same list, so a tap passes the tapped row's getJkhtbh
 * value on as the "jkhth" extra.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Activity.HkjhActivity;
import com.melriza.sxszgjj.Adapter.DkhthAdapter;
import com.melriza.sxszgjj.Bean.DkhthBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/***
 * 贷款Activity
 */

public class DkhthActivity extends BaseActivity {
    private static String TAG = "DkhthActivity";
    private ListView lv_dkhth;
    private ProgressHUD mProgressHUD;
    private DkhthAdapter mAdapter;
    /**
     * JSON request body holding "zjhm"; it is built in initParams before getLoanHth serializes it.
     */
    private JSONObject ybmsg;
    /**
     * Rows parsed from the response "result" array; the handler and the click listener both read
     * it.
     */
    private List<DkhthBean> list;
    /**
     * Raw "type" extra; "0" to "7" select a title and a target screen, while any other value or
     * null leaves the title unchanged and makes taps do nothing.
     */
    private String type;


    @Override
    protected int getLayout() {
        return R.layout.activity_dkhth;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        //判断类型
        type=getIntent().getStringExtra("type");
        // The constant is on the left of each equals call, so a missing extra simply matches no
        // branch.
        if("0".equals(type)){
            this.setTitle("贷款基本信息查询");
        }else if("1".equals(type)){
            this.setTitle("还款明细查询");
        }else if("2".equals(type)){
            this.setTitle("逾期明细查询");
        }else if("3".equals(type)){
            this.setTitle("还款计划查询");
        }else if("4".equals(type)){
            this.setTitle("贷款进度查询");
        }else if("5".equals(type)){
            this.setTitle("还款方式变更");
        }else if("6".equals(type)){
            this.setTitle("贷款还款账号变更");
        }else if("7".equals(type)){
            this.setTitle("贷款缩期");
        }
        // ybmsg is created before put, so if put throws, an object without zjhm is still sent.
        try {
            ybmsg = new JSONObject();
            ybmsg.put("zjhm", BaseApp.getInstance().getCertinum());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getLoanHth();
        // Relies on findView having already assigned lv_dkhth; position i indexes list directly
        // because the adapter is built from that same list.
        lv_dkhth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if("0".equals(type)){
                    // Types 0, 2, 4 and 7 all open LoanInfoActivity; only 1, 3, 5 and 6 lead to
                    // their own screens.
                    openActivityByLogin(LoanInfoActivity.class,list.get(i).getJkhtbh());
                }else if("1".equals(type)){
                    openActivityByLogin(LoanInfoHkmxActivity.class,list.get(i).getJkhtbh());
                }else if("2".equals(type)){
                    openActivityByLogin(LoanInfoActivity.class,list.get(i).getJkhtbh());
                }else if("3".equals(type)){
                    openActivityByLogin(HkjhActivity.class,list.get(i).getJkhtbh());
                }else if("4".equals(type)){
                    openActivityByLogin(LoanInfoActivity.class,list.get(i).getJkhtbh());
                }else if("5".equals(type)){
                    openActivityByLogin(HkfsbgActivity.class,list.get(i).getJkhtbh());
                }else if("6".equals(type)){
                    openActivityByLogin(HkzhbgActivity.class,list.get(i).getJkhtbh());
                }else if("7".equals(type)){
                    openActivityByLogin(LoanInfoActivity.class,list.get(i).getJkhtbh());
                }

            }
        });

    }
    /**
     * Starts the given screen with the selected contract number stored under the "jkhth" extra.
     */
    public void openActivityByLogin(Class activity,String jkhth) {
            Intent intent= new Intent(this, activity);
            intent.putExtra("jkhth",jkhth);
            startActivity(intent);
    }

    @Override
    protected void findView() {
        lv_dkhth = (ListView) findViewById(R.id.lv_dkhth);
    }

    public void getLoanHth() {
        // Kept in a field so that every callback branch, and onFinished, can dismiss it.
        mProgressHUD = ProgressHUD.show(this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5071","https://www.fund.example/miapp/app00035101.A2009/gateway");
        // The body carries ybmsg as a JSON string such as {"zjhm":"<certificate number>"}.
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "result===" + result);
                JsonParser jsonParser = new JsonParser();
                // Expects a JSON object with string fields "recode" and "msg", plus a "result"
                // array when recode is "000000".
                JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
                String recode = jsonObject.get("recode").getAsString();
                String msg = jsonObject.get("msg").getAsString();
                if (recode.equals("000000")) {
                    mProgressHUD.dismiss();
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic ArrayList<DkhthBean>
                    // type, so Gson builds DkhthBean elements rather than maps.
                    list = gson.fromJson(jsonObject.get("result"), new TypeToken<ArrayList<DkhthBean>>() {
                    }.getType());
                    Log.i("TAG", "asd==" + list.size());
                    // The adapter is attached in handler rather than here.
                    handler.sendEmptyMessage(1);
                } else if (recode.equals("299998")) {
                    mProgressHUD.dismiss();
                    showTimeoutDialog(DkhthActivity.this, msg);
                } else {
                    mProgressHUD.dismiss();
                    showMsgDialog(DkhthActivity.this, msg);
                }
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Matches on the exception's text, so "java.net.ConnectException: ..." selects
                // this branch.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(DkhthActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    mProgressHUD.dismiss();
                    showMsgDialog(DkhthActivity.this, "请求服务器超时!");
                } else if (ex.toString().contains("404")) {
                    mProgressHUD.dismiss();
                    showMsgDialog(DkhthActivity.this, "errorCode: 404, msg: Not Found!");

                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or error, so the dialog also goes away for errors that
                // matched none of the branches above.
                mProgressHUD.dismiss();
            }
        });
    }


    /**
     * Built during field initialization on the main thread, so with no Looper argument it delivers
     * messages there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A new adapter is created for every successful response instead of the existing
                // one being updated.
                mAdapter = new DkhthAdapter(DkhthActivity.this, list);
                lv_dkhth.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }

    };
}
