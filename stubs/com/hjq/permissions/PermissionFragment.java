// Stand-in for XXPermissions (com.hjq.permissions), written from the app's calls.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks the system for the permissions (requestPermissions) and hands the
 * result to the interceptor: granted, denied (and granted for the granted part), then finish.
 */
@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {

    private static final String REQUEST_PERMISSIONS = "request_permissions";
    private static int sNextRequestCode = 1;

    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;
    private boolean requested;

    public static void launch(Activity activity, ArrayList<String> permissions, IPermissionInterceptor interceptor,
                              OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(REQUEST_PERMISSIONS, permissions);
        bundle.putInt("request_code", sNextRequestCode++ & 0xff);
        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, fragment.toString()).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requested) {
            return;
        }
        requested = true;
        ArrayList<String> permissions = getArguments().getStringArrayList(REQUEST_PERMISSIONS);
        requestPermissions(permissions.toArray(new String[0]), getArguments().getInt("request_code"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = getActivity();
        ArrayList<String> allPermissions = getArguments().getStringArrayList(REQUEST_PERMISSIONS);
        if (activity == null || requestCode != getArguments().getInt("request_code")) {
            return;
        }
        IPermissionInterceptor interceptor = this.interceptor != null ? this.interceptor : XXPermissions.getInterceptor();
        OnPermissionCallback callback = this.callback;
        this.callback = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (denied.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, allPermissions, granted, true, callback);
        } else {
            boolean never = false;
            for (String permission : denied) {
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    never = true;
                    break;
                }
            }
            interceptor.deniedPermissionRequest(activity, allPermissions, denied, never, callback);
            if (!granted.isEmpty()) {
                interceptor.grantedPermissionRequest(activity, allPermissions, granted, false, callback);
            }
        }
        interceptor.finishPermissionRequest(activity, allPermissions, false, callback);
    }
}
