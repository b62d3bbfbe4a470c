// Stand-in for XXPermissions (com.hjq.permissions), written from the app's calls.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * XXPermissions.with(context).permission(...).request(callback): when all are granted the callback
 * gets them at once; otherwise the interceptor (XXPermissions.setInterceptor) launches the request,
 * by default PermissionFragment, which asks the system and reports granted or denied.
 */
public final class XXPermissions {

    private static IPermissionInterceptor sInterceptor;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /** The library's debug checks of the manifest; this stand-in makes none, so there is nothing to switch. */
    public static void setCheckMode(boolean checkMode) {
    }

    public static void setInterceptor(IPermissionInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static IPermissionInterceptor getInterceptor() {
        if (sInterceptor == null) {
            sInterceptor = new IPermissionInterceptor() {
            };
        }
        return sInterceptor;
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            add(permission);
        }
        return this;
    }

    public XXPermissions permission(String[]... permissions) {
        for (String[] group : permissions) {
            permission(group);
        }
        return this;
    }

    private void add(String permission) {
        if (permission != null && !permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    public void request(OnPermissionCallback callback) {
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || permissions.isEmpty()) {
            return;
        }
        IPermissionInterceptor interceptor = getInterceptor();
        List<String> allPermissions = new ArrayList<>(permissions);
        if (isGranted(activity, allPermissions)) {
            interceptor.grantedPermissionRequest(activity, allPermissions, allPermissions, true, callback);
            interceptor.finishPermissionRequest(activity, allPermissions, true, callback);
            return;
        }
        interceptor.launchPermissionRequest(activity, allPermissions, callback);
    }

    public static boolean isGranted(Context context, String... permissions) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, permissions);
        return isGranted(context, list);
    }

    public static boolean isGranted(Context context, String[]... permissions) {
        List<String> list = new ArrayList<>();
        for (String[] group : permissions) {
            Collections.addAll(list, group);
        }
        return isGranted(context, list);
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        return getDenied(context, permissions).isEmpty();
    }

    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Every permission, special ones included, is checked here with
            // ContextCompat.checkSelfPermission. The library checks special permissions such as
            // the overlay or all-files-access permission through their own system APIs, so such a
            // permission can count as denied here where the library counts it as granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
