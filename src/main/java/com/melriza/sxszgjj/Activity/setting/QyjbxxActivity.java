/*
 * Collects name, ID number and a picture captcha for online signing, checks the captcha with the
 * gateway, then opens QyjbxxSubActivity with the name and ID number. initParams loads the first
 * captcha through getTxyzm and wires the listeners. The refresh icon reloads the captcha through
 * onClick. The next button checks that all three fields are filled and the agreement box is ticked
 * before calling getJyTxyzm. The captcha image arrives as base64 text, which stringtoBitmap
 * decodes. A Handler reacts to message 0 by reading recode and msg from zdyRequest.
 */
package com.melriza.sxszgjj.Activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Activity.ZcDetailsActivity;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class QyjbxxActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Tag for the result logs; the params logs use the literal "TAG".
     */
    private static String TAG = "FindPsdActivity";
    private EditText et_name;
    private EditText et_zjhm;
    private EditText et_yzm;
    private ImageView iv_yzm;
    private ImageView iv_sx;
    private Button btn_next;
    private ProgressHUD mProgressHUD;
    private JSONObject ybmsg;
    /**
     * Read by the handler; while null, a message 0 leads to the empty-data dialog.
     */
    private JSONObject zdyRequest = null;
    /**
     * Built in initParams with memory and disc caching off and RGB_565 pixels.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private CheckBox ifread;
    private TextView proto;
    /**
     * Mirrors the checkbox through its listener; starts false, so the box must be ticked before
     * the captcha check runs.
     */
    private boolean hasagree=false;
    /**
     * Last captcha image as base64 text; empty until the first successful fetch.
     */
    private String imgbase64="";

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(false);
        setTitle("网上签约");
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Loading placeholder, shown until getTxyzm's callback puts in the decoded image or the
        // failure image.
        iv_yzm.setImageResource(R.mipmap.my_img_jzz);
        getTxyzm();
        iv_sx.setOnClickListener(this);
        ifread.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasagree=isChecked;
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order: name, ID number, captcha, then agreement, and only
                // the first problem gets a toast. Because of trim, input made only of spaces
                // counts as empty.
                if("".equals(et_name.getText().toString().trim())){
                    ToastUtils.showLong(QyjbxxActivity.this, "请输入您的姓名");
                }else if("".equals(et_zjhm.getText().toString().trim())){
                    ToastUtils.showLong(QyjbxxActivity.this, "请输入您的证件号码");
                }else if("".equals(et_yzm.getText().toString().trim())){
                    ToastUtils.showLong(QyjbxxActivity.this, "请输入图形验证码");
                }else{
                    if(!hasagree){
                        ToastUtils.showLong(QyjbxxActivity.this, "请阅读并同意协议");
                    }else{
                        getJyTxyzm();
                    }
                }
            }
        });

        proto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the agreement text; the title and titleId extras tell ZcDetailsActivity
                // what to display.
                Intent intent = new Intent(QyjbxxActivity.this,ZcDetailsActivity.class);
                intent.putExtra("title", "网上签约协议");
                intent.putExtra("titleId", "5555");
                startActivity(intent);
            }
        });
    }

    public void getTxyzm(){
        // Fetches a new captcha with no progress dialog; on a network error the placeholder stays
        // in place.
        RequestParams ggParams = netapi.getGgParams("5431","https://fund.example/miapp/app00035101.A3201/gateway");
        Log.i("TAG","params==="+ggParams);
        x.http().get(ggParams, new NetCommonCallBack<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(ex.toString().indexOf("ConnectException")>-1){
                    showMsgDialog(QyjbxxActivity.this,"请检查网络设置!");
                }else if(ex.toString().indexOf("SocketTimeoutException")>-1){
                    showMsgDialog(QyjbxxActivity.this,"请求服务器超时!");
                }else if (ex.toString().contains("404")){
                    showMsgDialog(QyjbxxActivity.this,"errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG,"result==="+result);
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                String recode=jsonObject.get("recode").getAsString();
                String msg=jsonObject.get("msg").getAsString();
                if (recode.equals("000000")){
                    // A success reply without imgbase64 and any reply whose recode is not "000000"
                    // both show the failure image.
                    if(jsonObject.has("imgbase64")){
                        imgbase64 = jsonObject.get("imgbase64").getAsString();
                        // If decoding fails, stringtoBitmap returns null and the view is left
                        // without an image.
                        iv_yzm.setImageBitmap(stringtoBitmap(imgbase64));
                    }else{
                        iv_yzm.setImageResource(R.mipmap.my_img_jzsb);
                    }
                } else{
                    iv_yzm.setImageResource(R.mipmap.my_img_jzsb);
                }
                super.onSuccess(result);
            }
        });
    }

    public void getJyTxyzm(){
        // The spinner blocks input while the typed captcha is checked; each exit path below
        // dismisses it.
        mProgressHUD = ProgressHUD.show(QyjbxxActivity.this, "请稍候...", true, false, null);
        RequestParams ggParams = netapi.getGgParams("1000 ","https://fund.example/miapp/app00035101.A3202/gateway");
        // Sends the trimmed captcha text the user typed.
        ggParams.addBodyParameter("imgcheckid", et_yzm.getText().toString().trim());
        Log.i("TAG","params==="+ggParams);
        x.http().get(ggParams, new NetCommonCallBack<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(ex.toString().indexOf("ConnectException")>-1){
                    mProgressHUD.dismiss();
                    showMsgDialog(QyjbxxActivity.this,"请检查网络设置!");
                }else if(ex.toString().indexOf("SocketTimeoutException")>-1){
                    mProgressHUD.dismiss();
                    showMsgDialog(QyjbxxActivity.this,"请求服务器超时!");
                }else if (ex.toString().contains("404")){
                    mProgressHUD.dismiss();
                    showMsgDialog(QyjbxxActivity.this,"errorCode: 404, msg: Not Found!");
                }
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Dismisses after super, covering errors that none of the onError branches match.
                mProgressHUD.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG,"result==="+result);
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                String recode=jsonObject.get("recode").getAsString();
                String msg=jsonObject.get("msg").getAsString();
                if (recode.equals("000000")){
                    mProgressHUD.dismiss();
                    // The check passed, so the trimmed name and ID number go to the next screen as
                    // "name" and "zjhm". This activity is not finished, so back returns here.
                    Intent intent= new Intent(QyjbxxActivity.this, QyjbxxSubActivity.class);
                    intent.putExtra("name",et_name.getText().toString().trim());
                    intent.putExtra("zjhm",et_zjhm.getText().toString().trim());
                    startActivity(intent);
                }else {
                    mProgressHUD.dismiss();
                    showMsgDialog(QyjbxxActivity.this,msg);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Decodes with Base64.DEFAULT. Malformed text throws, which is caught, so null is returned;
     * bytes that BitmapFactory cannot decode also give null.
     */
    public Bitmap stringtoBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void findView() {
        // initParams uses these views, so they must be bound before it runs.
        et_name=(EditText)findViewById(R.id.et_name);
        et_zjhm=(EditText)findViewById(R.id.et_zjhm);
        et_yzm=(EditText)findViewById(R.id.et_yzm);
        iv_yzm=(ImageView)findViewById(R.id.iv_yzm);
        iv_sx=(ImageView)findViewById(R.id.iv_sx);
        btn_next=(Button)findViewById(R.id.btn_next);
        ifread=(CheckBox)findViewById(R.id.activity_register_if_agree);
        proto=(TextView)findViewById(R.id.activity_register_proto);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_qyjbxx;
    }

    /**
     * Only message 0 is handled. recode and msg default to empty strings, so a missing recode
     * falls into the dialog branch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    if (null != zdyRequest) {
                        String recode = "";
                        String message = "";
                        if (zdyRequest.has("recode")) {
                            recode = zdyRequest.getString("recode");
                        }
                        if (zdyRequest.has("msg")) {
                            message = zdyRequest.getString("msg");
                        }
                        if ("000000".equals(recode)) {
                            // Assumes mProgressHUD was already created by getJyTxyzm.
                            mProgressHUD.dismiss();
                            ToastUtils.showLong(QyjbxxActivity.this,"银行卡绑定成功!");
                            finish();
                        } else {
                            mProgressHUD.dismiss();
                            showMsgDialog(QyjbxxActivity.this,message);
                        }
                    } else {
                        mProgressHUD.dismiss();
                        showMsgDialog(QyjbxxActivity.this,"返回数据为空！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    };

    @Override
    public void onBackPressed() {
        // Set before super so the caller receives code 10 when the user backs out.
        setResult(10);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the refresh icon is registered with this listener; any other id is ignored.
        switch (view.getId()){
            case R.id.iv_sx:
                // Puts the placeholder back first so the old captcha is not shown while the new
                // one loads.
                iv_yzm.setImageResource(R.mipmap.my_img_jzz);
                getTxyzm();
                break;
        }
    }

}
