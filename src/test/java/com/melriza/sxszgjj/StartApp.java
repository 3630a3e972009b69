package com.melriza.sxszgjj;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.melriza.sxszgjj.Activity.GuideActivity;
import com.melriza.sxszgjj.Activity.MainActivity;
import com.melriza.sxszgjj.Activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the gateway stand-in, then WelcomeActivity with the
 * permissions a user grants, followed to the screen it reaches, which is printed.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("gateway stand-in on http://127.0.0.1:" + gateway.port());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        WelcomeActivity welcome = start(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = start(GuideActivity.class, next);
            print("first run: " + GuideActivity.class.getSimpleName(), guide);
            click(guide, R.id.guide_start);
            next = shadowOf(guide).getNextStartedActivity();
        }
        final MainActivity main = start(MainActivity.class, next);
        waitUntil("the home page's news", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView news = (ListView) main.findViewById(R.id.lv_xwdt);
                return news.getAdapter() != null && news.getAdapter().getCount() > 0;
            }
        });
        print(MainActivity.class.getSimpleName(), main);
    }

    private static void print(String name, Activity activity) {
        System.out.println("== " + name);
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
