/*
 * Shows a splash screen that, on every resume, requests a fixed list of permission groups through
 * PermissionUtils. When all are granted, goIntoView fades in the welcome view over 2 seconds and
 * then opens GuideActivity on first launch or MainActivity otherwise. On denial, a TipsDialog
 * offers either to quit or to open the app's settings. System permission results come back through
 * onRequestPermissionsResult, which hands them to the same PermissionUtils instance.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Util.dynamicutils.PermissionUtils;
import com.melriza.sxszgjj.Common.Util.dynamicutils.TipsDialog;
import com.melriza.sxszgjj.R;

import java.util.List;
import java.util.Set;

/**
 * 欢迎页：申请权限后进入引导页或主页
 */
public class WelcomeActivity extends AppCompatActivity {
    public static final String TAG = "WelcomeActivity";
    public SharedPreferences _preferences;
    public SharedPreferences.Editor editor;

    private PermissionUtils permissionUtils;
    private TipsDialog tipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content is added, which is why these
        // calls come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Intent intent = getIntent();
        //判断是否从桌面图标启动
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        _preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = _preferences.edit();
        Log.i(TAG, "come welcome");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the denial dialog is already showing, resume does nothing, so no second permission
        // request is stacked on top of it.
        if (tipsDialog != null) {
            if (tipsDialog.isShowLoadingDialog()) {
                return;
            }
        }
        // The dialog is created once and reused, while its listener is set again on each resume.
        if (tipsDialog == null) {
            tipsDialog = new TipsDialog(this);
        }
        /**
         * 设置监听
         */
        tipsDialog.setOutSetInfance(new TipsDialog.OutSetInfance() {
            @Override
            public void outListener() {
                /******** 取消权限 ************/
                finish();
            }

            @Override
            public void setListener() {
                /*******前往设置界面*******/
                if (permissionUtils != null) {
                    if (tipsDialog != null) {
                        tipsDialog.dismissLoadingDialog();
                    }
                    PermissionUtils.launchAppDetailsSettings();
                }
            }
        });
        // A new request is built on every resume that gets past the dialog check, so returning
        // from settings asks again.
        permissionUtils = PermissionUtils.permission("android.permission-group.CALENDAR", "android.permission-group.CAMERA", "android.permission-group.CONTACTS",
                "android.permission-group.LOCATION", "android.permission-group.MICROPHONE", "android.permission-group.PHONE", "android.permission-group.SENSORS", "android.permission-group.SMS", "android.permission-group.STORAGE")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        /**********全部获取权限成功********/
                        goIntoView();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied, Set<String> permissions) {
                        /**********权限被拒绝********/
                        if (tipsDialog != null) {
                            // Shows the dialog only if it is not already visible, so repeated
                            // denials do not stack dialogs.
                            if (!tipsDialog.isShowLoadingDialog()) {
                                tipsDialog.showLoadingDialog();
                            }
                        }
                    }
                });
        permissionUtils.request(this);
    }


    private void goIntoView() {
        //2秒后跳转
        findViewById(R.id.welcome).animate().alpha(1.0f).setDuration(2000).withEndAction(new Runnable() {
            @Override
            public void run() {
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only the value "0" leads to the guide; any other value, including null,
                        // opens MainActivity. Both paths finish the splash.
                        if ("0".equals(BaseApp.getInstance().getIsFirstInMb())) {//首次进入
                            Intent intent = new Intent();
                            intent.setClass(WelcomeActivity.this, GuideActivity.class);
                            startActivity(intent);
                            WelcomeActivity.this.finish();
                        } else {
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);
                            WelcomeActivity.this.finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog when the activity is destroyed, so its window does not outlive the
        // activity.
        if (tipsDialog != null) {
            tipsDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Android 6.0申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionUtils.requestPermissionRes(this);
        }
    }
}
