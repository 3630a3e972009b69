/*
 * Checks the version row against the version stored in the gateway: the same or an older version
 * gives the up-to-date toast, and only a newer one gives the upgrade dialog.
 */
package com.melriza.sxszgjj.Activity.setting;

import com.google.gson.JsonObject;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** The version row asks the gateway for the newest version. */
public class VersionInfoActivityTest extends AppTestBase {

    @Test
    public void saysUpToDateThenOffersANewerVersion() {
        final VersionInfoActivity screen = fromMore("版本信息", VersionInfoActivity.class);
        // V1.0 is the installed version the stored values below are compared with.
        assertTrue(texts(screen.getWindow().getDecorView()).contains("V1.0"));

        click(screen, R.id.about_version_info);
        waitUntil("the up-to-date toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前已是最新版本！".equals(lastToast());
            }
        });

        JsonObject version = gateway.store().root().getAsJsonObject("oldMenu").getAsJsonObject("version");
        // 0.9 is older than 1.0, so the check must compare versions, not merely test whether they
        // differ.
        version.addProperty("versionName", "0.9");
        // Clears toasts so the next wait needs a fresh toast; the first one carries the same text
        // and would match at once.
        ShadowToast.reset();
        click(screen, R.id.about_version_info);
        waitUntil("the up-to-date toast for an older version", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前已是最新版本！".equals(lastToast());
            }
        });

        // 1.1 is newer, so a dialog naming it appears; the store is asked on each click, so the
        // change takes effect without reopening the screen.
        version.addProperty("versionName", "1.1");
        click(screen, R.id.about_version_info);
        waitForDialog("发现新版本V1.1");
    }
}
