package com.melriza.sxszgjj.Common.Util;

import android.content.Context;

// TODO(skeleton): the version issue writes the update check.
public class UpdateManager {
    public UpdateManager(Context context) {
    }

    public void checkUpate(boolean manual) {
    }
}
