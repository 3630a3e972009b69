/*
 * Asks for runtime permissions by group. request expands each group into its permissions, keeps
 * those the manifest declares and prompts for the ones not yet granted. The activity must then
 * pass control to requestPermissionRes on the same instance, which re-checks every kept permission
 * and calls onGranted or onDenied on the callback. The permissions set is filled by request and
 * read by requestPermissionRes, so that order is required.
 */
package com.melriza.sxszgjj.Common.Util.dynamicutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melriza.sxszgjj.Common.Base.BaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions by group: permission(groups...).callback(cb).request(activity), and
 * requestPermissionRes(activity) from the activity's onRequestPermissionsResult.
 * The groups are expanded into their permissions, keeping those the app's manifest declares.
 */
public class PermissionUtils {
    /**
     * requestPermissionRes never checks this code, so the activity decides which results it
     * forwards.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Insertion-ordered sets, so a group or permission named twice is kept once, in the order it
     * was first given.
     */
    private final Set<String> groups = new LinkedHashSet<>();
    private final Set<String> permissions = new LinkedHashSet<>();
    /**
     * Must be set before request, which calls it without a check.
     */
    private FullCallback callback;

    private PermissionUtils(String... permissionGroups) {
        groups.addAll(Arrays.asList(permissionGroups));
    }

    public static PermissionUtils permission(String... permissionGroups) {
        return new PermissionUtils(permissionGroups);
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Asks for the permissions not granted yet. When there are none, or below API 23 where
     * permissions are granted at install time, onGranted is called at once.
     */
    public void request(Activity activity) {
        // Cleared so that a repeated request on the same instance starts over.
        permissions.clear();
        List<String> declared = getManifestPermissions(activity);
        for (String group : groups) {
            for (String permission : getGroupPermissions(group)) {
                // A permission the manifest does not declare is dropped, and it is never asked for
                // or reported.
                if (declared.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted(new ArrayList<>(permissions));
            return;
        }
        List<String> toRequest = new ArrayList<>();
        for (String permission : permissions) {
            // Only ungranted permissions are requested, but requestPermissionRes later re-checks
            // the whole set.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(permission);
            }
        }
        if (toRequest.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions));
        } else {
            // Returns at once, and the user's answer arrives later in the activity's
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[toRequest.size()]), REQUEST_CODE);
        }
    }

    /**
     * Reports the outcome of request: onGranted when every permission is granted, otherwise
     * onDenied with the denied ones, those among them the user refused for good (no rationale
     * may be shown any more), and every permission asked for.
     */
    public void requestPermissionRes(Activity activity) {
        // The result arrays are not read, because each permission's current state is checked
        // again.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // A denied permission with no rationale left to show is reported as denied for
                // good.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    deniedForever.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            // The field itself is passed, not a copy, and a later request on this instance clears
            // it.
            callback.onDenied(deniedForever, denied, permissions);
        }
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void launchAppDetailsSettings() {
        // Starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity.
        BaseApp app = BaseApp.getInstance();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + app.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    private static List<String> getManifestPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // With no declared permissions, or no package info, the list is empty, so request
            // keeps nothing and reports onGranted with an empty list.
            if (info.requestedPermissions == null) {
                return new ArrayList<>();
            }
            return Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The dangerous permissions of each group the callers name.
     */
    private static String[] getGroupPermissions(String group) {
        // An unknown group name gives an empty array and is skipped without notice.
        switch (group) {
            case "android.permission-group.CALENDAR":
                return new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
            case "android.permission-group.CAMERA":
                return new String[]{"android.permission.CAMERA"};
            case "android.permission-group.CONTACTS":
                return new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                        "android.permission.GET_ACCOUNTS"};
            case "android.permission-group.LOCATION":
                return new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            case "android.permission-group.MICROPHONE":
                return new String[]{"android.permission.RECORD_AUDIO"};
            case "android.permission-group.PHONE":
                return new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
                        "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG",
                        "com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission.USE_SIP",
                        "android.permission.PROCESS_OUTGOING_CALLS"};
            case "android.permission-group.SENSORS":
                return new String[]{"android.permission.BODY_SENSORS"};
            case "android.permission-group.SMS":
                return new String[]{"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS",
                        "android.permission.READ_SMS", "android.permission.RECEIVE_WAP_PUSH",
                        "android.permission.RECEIVE_MMS"};
            case "android.permission-group.STORAGE":
                return new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            default:
                return new String[0];
        }
    }

    /**
     * Receives the outcome of request or requestPermissionRes: onGranted with the granted
     * permissions, or onDenied with those denied for good, all denied ones and every permission
     * asked for.
     */
    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied, Set<String> permissions);
    }
}
