// Stand-in for XXPermissions (com.hjq.permissions), written from the app's calls.
package com.hjq.permissions;

import java.util.List;

/** Result of a request: the granted permissions (all: every one asked for), or the denied ones. */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    /** never: one of them was denied for good (the system no longer asks). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
