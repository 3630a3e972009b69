/*
 * Shows a user's delegated-deduction details and, once the user confirms, submits a request to
 * cancel that delegation. initParams builds an encrypted request body and calls getLoanInfo. On
 * success, getLoanInfo stores the contract number and the result list, and the handler splits that
 * list between two list views. The button opens the confirmation dialog showSfcx, which rebuilds
 * ybmsg with the stored contract number and calls getJy. getJy's success opens showMsgDialog1,
 * which goes on to DkywActivity. The revoke step depends on the contract number that getLoanInfo
 * captured.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.sxszgjj.Adapter.TitleInfoAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.MyDialog;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.Utils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 委托扣划撤销页面
 */
public class WtkhcxActivity extends BaseActivity {

    /**
     * Log tag for the response log in getLoanInfo; the other logs use the literal "TAG".
     */
    private static String TAG = "HkfsbgActivity";
    private ProgressHUD mProgressHUD;

    /**
     * mAdapter feeds lv_1 with format "1" rows and detailAdapter feeds lv_2 with format "2" rows.
     * Both are rebuilt on every handler message.
     */
    private TitleInfoAdapter mAdapter, detailAdapter;
    private LinearLayout lv;
    private ListView lv_1, lv_2;
    /**
     * list holds the raw beans from the first response; resultList and detailList are the two
     * partitions built from it.
     */
    private List<CommonBean> list, resultList, detailList;

    private Button btn_next;

    /**
     * Filled from the getLoanInfo response only when the matching key is present. loancontrnum
     * comes from "jkhtbh" and is sent back when the user revokes.
     */
    private String msginfo, loancontrnum, sjhm, hkfs;

    /**
     * The request body, sent as the "ybmapMessage" parameter. It holds only the encrypted id
     * number for the first request and is replaced in showSfcx to also carry the contract number.
     */
    private JSONObject ybmsg;
    protected MyDialog1 dialog;
    protected MyDialog dialog1;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the
     * main thread; onSuccess reaches the views through sendEmptyMessage(1).
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                lv.setVisibility(View.VISIBLE);
                resultList = new ArrayList<>();
                detailList = new ArrayList<>();
                // Splits by each bean's format value. Example: formats "1","2","3" put one bean in
                // resultList, one in detailList, and drop the third.
                for (int i = 0; i < list.size(); i++) {
                    if ("1".equals(list.get(i).getFormat())) {
                        resultList.add(list.get(i));
                    } else if ("2".equals(list.get(i).getFormat())) {
                        detailList.add(list.get(i));
                    }
                }
                mAdapter = new TitleInfoAdapter(WtkhcxActivity.this, resultList);
                lv_1.setAdapter(mAdapter);

                detailAdapter = new TitleInfoAdapter(WtkhcxActivity.this, detailList);
                lv_2.setAdapter(detailAdapter);

                // Runs after each adapter is attached, so it works on the new rows.
                Utils.setListViewHeightBasedOnChildren(lv_1);
                Utils.setListViewHeightBasedOnChildren(lv_2);
            }
        }
    };


    @Override
    protected int getLayout() {
        return R.layout.activity_wtkhcx;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("委托扣划撤销");
        // This first body carries only "zjhm", the id number from BaseApp encrypted with its aes
        // helper. A JSONException is only printed, and the request is still sent.
        ybmsg = new JSONObject();
        try {
            ybmsg.put("zjhm", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCertinum()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getLoanInfo();
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSfcx();
            }
        });
    }

    @Override
    protected void findView() {
        lv_1 = (ListView) findViewById(R.id.lv_1);
        lv_2 = (ListView) findViewById(R.id.lv_2);
        lv = (LinearLayout) findViewById(R.id.lv);

        btn_next = (Button) findViewById(R.id.btn_next);

    }

    /**
     * Sends the query, then routes the reply: "000000" fills list and signals the handler,
     * "299998" shows the timeout dialog, and any other code shows the server's msg.
     */
    public void getLoanInfo() {
        mProgressHUD = ProgressHUD.show(WtkhcxActivity.this, "请稍候...", false, false, null);
        RequestParams params = netapi.getGgParams("5384", "https://gjj.example/miapp/app00035101.A2703/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params,
                new NetCommonCallBack<String>() {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors are matched by substring of ex.toString(), so "404" anywhere in
                        // the text counts. Other errors get no message here, and the progress view
                        // is still closed in onFinished.
                        if (ex.toString().indexOf("ConnectException") > -1) {
                            mProgressHUD.dismiss();
                            showMsgDialog(WtkhcxActivity.this, "请检查网络设置!");
                        } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                            mProgressHUD.dismiss();
                            showMsgDialog(WtkhcxActivity.this, "请求服务器超时!");
                        } else if (ex.toString().contains("404")) {
                            mProgressHUD.dismiss();
                            showMsgDialog(WtkhcxActivity.this, "errorCode: 404, msg: Not Found!");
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
                        JsonParser parser = new JsonParser();
                        // recode and msg are read without a has() check, while the three optional
                        // keys below are stored whatever recode turns out to be.
                        JsonObject jsonObject = parser.parse(result).getAsJsonObject();
                        String recode = jsonObject.get("recode").getAsString();
                        String msg = jsonObject.get("msg").getAsString();
                        if (jsonObject.has("msginfo")) {
                            msginfo = jsonObject.get("msginfo").getAsString();
                        }
                        if (jsonObject.has("jkhtbh")) {
                            loancontrnum = jsonObject.get("jkhtbh").getAsString();
                        }
                        if (jsonObject.has("sjhm")) {
                            sjhm = jsonObject.get("sjhm").getAsString();
                        }
                        if (recode.equals("000000")) {
                            mProgressHUD.dismiss();
                            Gson gson = new Gson();
                            // The "result" array is parsed into CommonBean objects; the views are
                            // only touched later, on the handler's thread.
                            list = gson.fromJson(jsonObject.get("result"), new TypeToken<ArrayList<CommonBean>>() {
                            }.getType());
                            Log.i("TAG", "asd==" + list.size());
                            handler.sendEmptyMessage(1);
                        } else if (recode.equals("299998")) {
                            mProgressHUD.dismiss();
                            showTimeoutDialog(WtkhcxActivity.this, msg);
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(WtkhcxActivity.this, msg);
                        }
                        super.onSuccess(result);
                    }
                });
    }

    /**
     * Submits the revoke with the ybmsg that showSfcx just rebuilt. Here the progress view is
     * closed in onError and onSuccess rather than onFinished.
     */
    private void getJy() {
        mprogressHUD = ProgressHUD.show(WtkhcxActivity.this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("5891", "https://gjj.example/miapp/app00035101.A2706/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        Log.i("TAG", "params===" + params);
        x.http().get(params,
                new NetCommonCallBack<String>() {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Closed before the error is classified, so it also closes for errors that
                        // match none of the three cases.
                        mprogressHUD.dismiss();
                        if (ex.toString().indexOf("ConnectException") > -1) {
                            showMsgDialog(WtkhcxActivity.this, "请检查网络设置!");
                        } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                            showMsgDialog(WtkhcxActivity.this, "请求服务器超时!");
                        } else if (ex.toString().contains("404")) {
                            showMsgDialog(WtkhcxActivity.this, "errorCode: 404, msg: Not Found!");
                        }
                        super.onError(ex, isOnCallback);
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                    }

                    @Override
                    public void onSuccess(String result) {
                        mprogressHUD.dismiss();
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(result).getAsJsonObject();
                        String recode = jsonObject.get("recode").getAsString();
                        String msg = jsonObject.get("msg").getAsString();
                        // Only "000000" leads to the success dialog and from there to
                        // DkywActivity.
                        if (recode.equals("000000")) {
                            showMsgDialog1();
                        } else if (recode.equals("299998")) { //服务超时
                            showTimeoutDialog(WtkhcxActivity.this, msg);
                        } else {
                            showMsgDialog(WtkhcxActivity.this, msg);
                        }
                        super.onSuccess(result);
                    }
                });
    }

    /**
     * The dialog can't be cancelled or dismissed by an outside touch, so "确定" is the only way out.
     * It starts DkywActivity without finishing this activity.
     */
    protected void showMsgDialog1() {
        dialog = new MyDialog1(this);
        dialog.setTitle("提示");
        dialog.setMessage("委托扣划撤销办理成功");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                startActivity(new Intent(WtkhcxActivity.this, DkywActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation before anything is sent. "取消" only closes the dialog, and "确定"
     * rebuilds the body and calls getJy.
     */
    protected void showSfcx() {
        dialog1 = new MyDialog(this);
        dialog1.setTitle("提示");
        dialog1.setMessage("您确定要撤销委托扣划业务吗？");
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setCancelable(false);
        dialog1.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog1.dismiss();
                try {
                    // A new object replaces the first body, adding "jkhtbh" (the contract number
                    // from getLoanInfo) next to the encrypted "zjhm". Both values are encrypted
                    // with the same aes helper.
                    ybmsg = new JSONObject();
                    ybmsg.put("jkhtbh", BaseApp.getInstance().aes.encrypt(loancontrnum));
                    ybmsg.put("zjhm", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCertinum()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getJy();
            }
        });
        dialog1.setNoOnclickListener("取消", new MyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }
}
