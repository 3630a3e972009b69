/*
 * Fetches the newest version information from the gateway and compares its versionName with the
 * installed version. An error, a current version or a newer one each leads to its own toast or
 * dialog. On a newer version, a two-button dialog either opens the download URL in another app or
 * just closes.
 */
package com.melriza.sxszgjj.Common.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Net.NetApi;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * Asks the gateway for the newest version of the app and offers it when it is newer than the one
 * installed. The download itself is handed to the system's browser.
 */
public class UpdateManager {
    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /** The only caller is the user's tap on the version row, so every outcome is said. */
    public void checkUpate(boolean manual) {
        // getGgParams adds buzType and any token, and lets the gateway property redirect this URL.
        x.http().get(new NetApi().getGgParams("5436", "https://gateway.example/miapp/app00035101.A1005/gateway"),
                new NetCommonCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Any recode other than "000000" shows the gateway's msg and goes no
                            // further.
                            if (!"000000".equals(json.optString("recode"))) {
                                ToastUtils.showShort(context, json.optString("msg"));
                            } else if (!isNewer(json.getString("versionName"), BaseApp.getInstance().getCurrenVersion())) {
                                ToastUtils.showShort(context, "当前已是最新版本！");
                            } else {
                                showUpdateDialog(json.getString("versionName"), json.getString("downloadUrl"));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            ToastUtils.showShort(context, "检查更新失败!");
                        }
                        // Calling super keeps the base behaviour, which is empty for success and
                        // logs on error.
                        super.onSuccess(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showShort(context, "检查更新失败!");
                        super.onError(ex, isOnCallback);
                    }
                });
    }

    /** Whether the offered version is newer, comparing the numbers part by part ("1.10" > "1.9"). */
    private static boolean isNewer(String offered, String installed) {
        // split takes a regex, so the dot is escaped. For example, "1.10" against "1.9" compares 1
        // = 1, then 10 > 9, and returns true.
        String[] offeredParts = offered.split("\\.");
        String[] installedParts = installed.split("\\.");
        for (int i = 0; i < Math.max(offeredParts.length, installedParts.length); i++) {
            // A missing part counts as 0, so "2.0" and "2" are equal and the result is false.
            int offeredNumber = i < offeredParts.length ? Integer.parseInt(offeredParts[i]) : 0;
            int installedNumber = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
            if (offeredNumber != installedNumber) {
                return offeredNumber > installedNumber;
            }
        }
        return false;
    }

    private void showUpdateDialog(String versionName, final String downloadUrl) {
        final MyDialog dialog = new MyDialog(context);
        dialog.setTitle("提示");
        dialog.setMessage("发现新版本V" + versionName + "，是否更新？");
        dialog.setYesOnclickListener("立即更新", new MyDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Dismissed first, so the dialog is gone whatever startActivity does.
                dialog.dismiss();
                try {
                    // ACTION_VIEW hands the URL to whichever installed app handles it, and that
                    // app does the download.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                } catch (ActivityNotFoundException e) {
                    // Thrown when no installed app can open the URL, and a toast is shown instead.
                    ToastUtils.showShort(context, "请前往应用市场下载新版本");
                }
            }
        });
        dialog.setNoOnclickListener("以后再说", new MyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
