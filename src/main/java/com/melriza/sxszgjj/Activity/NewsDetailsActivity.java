/*
 * Fetches one article by id and business type, both taken from the launching intent, and fills the
 * title, date and content views from the answer. initParams sets the page title from the "title"
 * extra before the request, so the header shows before the content arrives. An error answer or a
 * connection or timeout failure ends in a dialog, and every callback closes the HUD.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.util.Log;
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
 * @ 类描述：新闻、政策、办事指南详情界面。Loads the item titleId with the business type buztype
 * (5527 news, 5522 policy, 5530 guide or FAQ) and shows its title, date and content.
 */
public class NewsDetailsActivity extends BaseActivity {

    private TextView tv_title, tv_date, tv_content;
    /**
     * YwznActivity, for example, sends buztype "5530" with the tapped row's titleId.
     */
    private String titleId;
    private String buztype;

    @Override
    protected int getLayout() {
        return R.layout.activity_news_details;
    }

    @Override
    protected void findView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        titleId = intent.getStringExtra("titleId");
        buztype = intent.getStringExtra("buztype");
        // Called once when the screen is set up; returning to the screen does not reload it.
        doNetNewsDetails();
    }

    /**
     * 获取详情
     */
    private void doNetNewsDetails() {
        mprogressHUD = ProgressHUD.show(NewsDetailsActivity.this, "请稍候...", 6000L, null);
        // The business type comes from the caller, so this one screen serves each kind of article.
        RequestParams params = netapi.getGgParams(buztype, "https://www.housingfund.example/miapp/app00035101.A1102/gateway");
        params.addBodyParameter("titleId", titleId);
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogdismiss();
                // Only these two kinds of failure show a message; other errors pass to
                // super.onError.
                if (ex.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(NewsDetailsActivity.this, "请检查网络设置!");
                } else if (ex.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(NewsDetailsActivity.this, "请求服务器超时!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                dialogdismiss();
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                dialogdismiss();
                Log.i("TAG", "result==" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // An answer without recode shows no dialog and leaves the views empty.
                    if (obj.has("recode")) {
                        // getJSONObject throws if result is missing or is not an object; the catch
                        // prints the exception and the views stay empty.
                        if (obj.getString("recode").equals("000000")) {
                            JSONObject item = obj.getJSONObject("result");
                            // The heading here comes from the answer, whereas CyxzDetailsActivity
                            // takes it from an extra.
                            tv_title.setText(item.optString("title"));
                            tv_date.setText(item.optString("date"));
                            tv_content.setText(item.optString("content"));
                        } else {
                            showMsgDialog(NewsDetailsActivity.this, obj.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even after a parse failure, since the catch does not return.
                super.onSuccess(result);
            }
        });
    }
}
