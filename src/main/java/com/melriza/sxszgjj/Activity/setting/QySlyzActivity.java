/*
 * Shows a transparent screen with no action bar that, as soon as it starts, asks the gateway
 * whether the current business number has passed verification, then closes itself. initParams sets
 * up the screen and calls getSlyz. getSlyz builds the shared request parameters, adds bizNo from
 * the BaseApp singleton and sends a GET through xUtils. Its callback dismisses the progress dialog
 * and, depending on recode and passed, stores flags in BaseApp, shows a toast or dialog, and
 * finishes. Back press returns result code 10.
 */
package com.melriza.sxszgjj.Activity.setting;

import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class QySlyzActivity extends BaseActivity{
    private static String TAG = "QySlyzActivity";
    /**
     * Created in getSlyz before the request is sent; the callbacks dismiss it, and onFinished
     * dismisses it too, which covers errors that none of the onError branches match.
     */
    private ProgressHUD mProgressHUD;

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(false);
        showActionBar(false);
        linearlayout_sxszgjj1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent));
        mContentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent));
        setTitle("业务办理认证");
        // The request fires each time the screen is initialised, with no user input.
        getSlyz();
    }

    @Override
    protected void findView() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_qyslyz;
    }

    public void getSlyz(){
        mProgressHUD = ProgressHUD.show(QySlyzActivity.this, "请稍候...", true, false, null);
        RequestParams ggParams = netapi.getGgParams("5449","https://fund.example/miapp/app00035101.A1009/gateway");
        // Sends whatever bizNo the BaseApp singleton holds at this moment.
        ggParams.addBodyParameter("bizNo", BaseApp.getInstance().getBizNo());
        Log.i("TAG","params==="+ggParams);
        x.http().get(ggParams, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are sorted by the exception's toString text, so a ConnectException gets
                // the network message. An error matching none of the three cases shows no dialog;
                // only onFinished hides the spinner.
                if(ex.toString().indexOf("ConnectException")>-1){
                    mProgressHUD.dismiss();
                    showMsgDialog(QySlyzActivity.this,"请检查网络设置!");
                }else if(ex.toString().indexOf("SocketTimeoutException")>-1){
                    mProgressHUD.dismiss();
                    showMsgDialog(QySlyzActivity.this,"请求服务器超时!");
                }else if (ex.toString().contains("404")){
                    mProgressHUD.dismiss();
                    showMsgDialog(QySlyzActivity.this,"errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                mProgressHUD.dismiss();
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG,"result==="+result);
                // Expects a JSON object with string fields recode and msg; any other body makes
                // parsing or get() throw.
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                String recode=jsonObject.get("recode").getAsString();
                String msg=jsonObject.get("msg").getAsString();
                if (recode.equals("000000")){
                    mProgressHUD.dismiss();
                    // With recode "000000" but no passed field, nothing else happens and the
                    // screen stays open.
                    if(jsonObject.has("passed")){
                        // Compared as text, so both a JSON true and the string "true" pass; any
                        // other value counts as failure.
                        boolean passed = "true".equals(jsonObject.get("passed").getAsString());
                        if(passed){
                            mProgressHUD.dismiss();
                            // Stores "1" in both the Return and First values of the app singleton
                            // before closing.
                            BaseApp.getInstance().setReturn("1");
                            BaseApp.getInstance().setFirst("1");
                            ToastUtils.showLong(QySlyzActivity.this, "人脸认证成功！");
                            finish();
                        }else{
                            mProgressHUD.dismiss();
                            finish();
                            ToastUtils.showLong(QySlyzActivity.this, "人脸认证失败！");
                        }
                    }
                }else  if(recode.equals("299998")){
                    mProgressHUD.dismiss();
                    finish();
                    showTimeoutDialog(QySlyzActivity.this,msg);
                } else {
                    mProgressHUD.dismiss();
                    finish();
                    showMsgDialog(QySlyzActivity.this,msg);
                }
                super.onSuccess(result);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller receives code 10 when the user backs out.
        setResult(10);
        super.onBackPressed();
    }
}
