/*
 * Builds one permission prompt per instance on first show and reuses it afterwards. Its two
 * buttons forward to whichever OutSetInfance is set at click time, so the listener may be set
 * before or after the dialog is shown. isShowLoadingDialog and dismissLoadingDialog both work on
 * that same cached dialog.
 */
package com.melriza.sxszgjj.Common.Util.dynamicutils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user the app cannot go on without its permissions. "取消权限" calls outListener and
 * "前往设置界面" calls setListener; the back key and outside taps do not close it.
 */
public class TipsDialog {
    private Context context;
    private AlertDialog dialog;
    /**
     * Read when a button is clicked, not when the dialog is built, so setting it later still takes
     * effect; while it is null both buttons only close the dialog, as AlertDialog buttons do.
     */
    private OutSetInfance outSetInfance;

    public TipsDialog(Context context) {
        this.context = context;
    }

    public void setOutSetInfance(OutSetInfance outSetInfance) {
        this.outSetInfance = outSetInfance;
    }

    public void showLoadingDialog() {
        // The dialog is built only once, so the title, message and listeners are fixed after the
        // first call; later calls show that same instance again.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("应用需要相关权限才能正常使用，请在设置界面中开启所需权限。")
                    .setCancelable(false)
                    .setNegativeButton("取消权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (outSetInfance != null) {
                                outSetInfance.outListener();
                            }
                        }
                    })
                    .setPositiveButton("前往设置界面", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (outSetInfance != null) {
                                outSetInfance.setListener();
                            }
                        }
                    })
                    .create();
        }
        // Calling this while the dialog is already showing leaves it showing as one dialog, not a
        // second copy.
        dialog.show();
    }

    /**
     * Safe to call when the dialog was never shown or is already closed.
     */
    public void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowLoadingDialog() {
        return dialog != null && dialog.isShowing();
    }

    public interface OutSetInfance {
        void outListener();

        void setListener();
    }
}
