/*
 * No-op implementation of the xUtils callback that subclasses override only where needed, and
 * errors alone leave a trace as a log warning.
 */
package com.melriza.sxszgjj.Common.Net;

import android.util.Log;

import org.xutils.common.Callback;

/**
 * Base of every gateway callback. The screens show their own results and errors, so this only
 * logs.
 */
public class NetCommonCallBack<ResultType> implements Callback.CommonCallback<ResultType> {
    private static final String TAG = "NetCommonCallBack";

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Subclasses that override onError call super to keep this log line, as UpdateManager
        // does.
        Log.w(TAG, "request failed: " + ex);
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
