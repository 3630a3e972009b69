package com.melriza.sxszgjj;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.melriza.sxszgjj.Activity.GuideActivity;
import com.melriza.sxszgjj.Activity.LoginActivity;
import com.melriza.sxszgjj.Activity.MainActivity;
import com.melriza.sxszgjj.Activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: WelcomeActivity, its permissions, the guide, the main screen. */
public class WelcomeActivityTest extends AppTestBase {

    private String[] requestedPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        return info.requestedPermissions;
    }

    private Intent welcomeLeadsTo() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideThenMainWithNewsAndLaterRunsGoStraightToMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requestedPermissions());

        Intent next = welcomeLeadsTo();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = start(GuideActivity.class, next);
        click(guide, R.id.guide_start);
        final MainActivity main = startNext(guide, MainActivity.class);

        final ListView news = (ListView) main.findViewById(R.id.lv_xwdt);
        waitUntil("the home page's news", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return news.getAdapter() != null;
            }
        });
        assertEquals(5, news.getAdapter().getCount());
        String newest = gateway.store().root().getAsJsonObject("news").getAsJsonArray("0101")
                .get(0).getAsJsonObject().get("title").getAsString();
        assertTrue(texts(news).contains(newest));

        click(main, R.id.main_tab_service);
        ListView service = (ListView) main.findViewById(R.id.listview_common);
        assertEquals(7, service.getAdapter().getCount());

        click(main, R.id.home_gjjzh);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertEquals(MainActivity.class.getName(), welcomeLeadsTo().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsShowTipsDialogWhoseCancelClosesTheApp() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.CAMERA"));

        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        waitForDialog("前往设置界面");
        clickDialogButton("取消权限");
        assertTrue(welcome.isFinishing());
    }
}
