/*
 * Loads a text by titleId and shows only its content, with the page title taken from the intent.
 * The request always uses business type 5530 rather than one given by the caller. Success fills
 * tv_content, any other recode shows the server's msg, and connection or timeout failures show a
 * dialog.
 */
package com.melriza.sxszgjj.Activity;

import android.widget.TextView;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The agreement of online signing, opened from its link in QyjbxxActivity with the extras title and
 * titleId ("5555"). The text is fetched by titleId through the article operation (A1102, 5530), as
 * NewsDetailsActivity does; agreeing is the checkbox back in QyjbxxActivity.
 */
public class ZcDetailsActivity extends BaseActivity {

    private TextView tv_content;

    @Override
    protected int getLayout() {
        return R.layout.activity_zcdetails;
    }

    @Override
    protected void findView() {
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        // This screen has no forward button, unlike the news detail screen.
        showForwardView(false);
        setTitle(getIntent().getStringExtra("title"));
        // titleId goes straight from the intent into the request and is not kept in a field.
        doNetDetails(getIntent().getStringExtra("titleId"));
    }

    /**
     * 获取协议内容
     */
    private void doNetDetails(String titleId) {
        mprogressHUD = ProgressHUD.show(ZcDetailsActivity.this, "请稍候...", 6000L, null);
        RequestParams params = netapi.getGgParams("5530", "https://www.housingfund.example/miapp/app00035101.A1102/gateway");
        params.addBodyParameter("titleId", titleId);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogdismiss();
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(ZcDetailsActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(ZcDetailsActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                // Closes the HUD whatever the outcome, on top of the dismissals in onError and
                // onSuccess.
                dialogdismiss();
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                dialogdismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    // optString gives "" when recode is missing, so such an answer shows the msg
                    // dialog here; the other detail screens show nothing in that case.
                    if ("000000".equals(obj.optString("recode"))) {
                        // Only content is read from the result; any title or date in it is not
                        // used.
                        tv_content.setText(obj.getJSONObject("result").optString("content"));
                    } else {
                        showMsgDialog(ZcDetailsActivity.this, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(result);
            }
        });
    }
}
