/*
 * Shows one download item. The title comes from the intent, and the date, description and file
 * name come from one GET request sent as soon as the screen is set up. initParams reads titleId
 * and buztype before doNetDetails sends them. A successful answer stores fileUrl and makes the
 * attachment line visible, and a tap on that line hands the URL to whatever app handles
 * ACTION_VIEW. Error answers and connection or timeout failures end in a message dialog instead.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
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
 * 常用下载详情: the download titleId (its title fileTitle), its description and its file, which
 * a tap opens for download.
 */
public class CyxzDetailsActivity extends BaseActivity {

    /**
     * tv_file is the only clickable view; once loaded it shows "附件：" followed by the file name.
     */
    private TextView tv_title, tv_date, tv_content, tv_file;
    private String titleId;
    private String buztype;
    /**
     * Set only by a successful load and read by the tap listener at click time; optString makes it
     * an empty string when the answer has no fileUrl.
     */
    private String fileUrl;

    @Override
    protected int getLayout() {
        return R.layout.activity_cyxz_details;
    }

    @Override
    protected void findView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_file = (TextView) findViewById(R.id.tv_file);
        tv_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored URL is parsed and opened with ACTION_VIEW, so the system chooses
                // which app opens it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl)));
            }
        });
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        tv_title.setText(intent.getStringExtra("fileTitle"));
        titleId = intent.getStringExtra("titleId");
        buztype = intent.getStringExtra("buztype");
        // Called after the extras are read, because the request sends titleId and buztype.
        doNetDetails();
    }

    /**
     * 获取下载详情
     */
    private void doNetDetails() {
        mprogressHUD = ProgressHUD.show(this, "请稍候...", 6000L, null);
        // buztype from the intent sets the business type of the common request that netapi builds.
        RequestParams params = netapi.getGgParams(buztype, "https://www.sxzfzj.cn/miapp/app00035101.A1104/gateway");
        params.addBodyParameter("titleId", titleId);
        Log.i("TAG", "params===" + params);
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable e, boolean b) {
                dialogdismiss();
                // Only connection and timeout failures get a dialog; other errors just close the
                // HUD and go to super.onError.
                if (e.toString().indexOf("ConnectException") > -1) {
                    showMsgDialog(CyxzDetailsActivity.this, "请检查网络设置!");
                } else if (e.toString().indexOf("SocketTimeoutException") > -1) {
                    showMsgDialog(CyxzDetailsActivity.this, "请求服务器超时!");
                }
                super.onError(e, b);
            }

            @Override
            public void onFinished() {
                // Runs after onSuccess or onError, so the HUD is closed again whatever the
                // outcome.
                dialogdismiss();
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                dialogdismiss();
                Log.i("TAG", "result==" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // An answer without recode is ignored; a recode other than "000000" shows the
                    // server's msg.
                    if (object.has("recode")) {
                        if (object.getString("recode").equals("000000")) {
                            JSONObject item = object.getJSONObject("result");
                            tv_date.setText(item.optString("date"));
                            tv_content.setText(item.optString("content"));
                            // optString returns "" for missing keys, so absent fields show blank
                            // instead of throwing.
                            fileUrl = item.optString("fileUrl");
                            tv_file.setText("附件：" + item.optString("fileName"));
                            tv_file.setVisibility(View.VISIBLE);
                        } else {
                            showMsgDialog(CyxzDetailsActivity.this, object.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(result);
            }
        });
    }
}
