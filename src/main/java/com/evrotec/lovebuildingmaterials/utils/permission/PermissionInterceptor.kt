/*
 * Intercepts XXPermissions requests so that a non-cancelable explanation dialog, naming the
 * permissions not yet granted, appears before any system prompt. Confirming hands the full
 * permission list and the same callback to PermissionFragment, passing this interceptor along with
 * them. Declining skips the system prompt and reports only the missing permissions to the callback
 * as denied.
 */
package com.evrotec.lovebuildingmaterials.utils.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.utils.LogUtils

class PermissionInterceptor : IPermissionInterceptor {

    /**
     * 显示权限申请的说明弹窗
     */
    override fun launchPermissionRequest(
        activity: Activity,
        allPermissions: MutableList<String>,
        callback: OnPermissionCallback?
    ) {
        LogUtils.d("XXPermissions", "launchPermissionRequest")
        // Computed once and used twice: it names the permissions in the message, and it is the
        // list reported on decline.
        val deniedPermissions = XXPermissions.getDenied(activity, allPermissions) //未成功的权限列表
        val message = activity.getString(
            R.string.common_permission_message,
            PermissionNameConvert.getPermissionString(activity, deniedPermissions))

        AlertDialog.Builder(activity)
            .setTitle(R.string.common_permission_description)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.common_permission_granted
            ) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                // Requests every permission asked for, not only the denied ones, from a fresh
                // ArrayList copy of the list.
                PermissionFragment.launch(  //申请全部权限
                    activity,
                    ArrayList(allPermissions),
                    this,
                    callback,
                )
            }.setNegativeButton(R.string.common_permission_denied
            ) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                // No system prompt is shown on this path, so the callback learns of the denial
                // only here.
                callback?.onDenied(deniedPermissions, false)
            }
            .show()
    }
}
