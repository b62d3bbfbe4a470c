/*
 * Turns Android permission strings into readable, localized group names joined into one message.
 * getPermissionString first runs permissionsToNames, which maps each known permission to a string
 * resource. Each resulting name is kept once, in the order it first appears. listToString then
 * joins the names with the 、 separator. Many permissions share a label, some labels depend on the
 * running API level, and unlisted permissions are dropped, so the output can be shorter than the
 * input or empty. An empty name list becomes the generic unknown-permission text.
 */
package com.evrotec.lovebuildingmaterials.utils.permission;

import android.content.Context;
import android.os.Build;

import com.evrotec.lovebuildingmaterials.R;

import java.util.ArrayList;
import java.util.List;

public final class PermissionNameConvert {

    /**
     * When no name survives the mapping, because the input is null or holds only unrecognized or
     * version-skipped permissions, the caller gets the unknown-permission string instead of an
     * empty message.
     */
    public static String getPermissionString(Context context, List<String> permissions) {
        return listToString(context, permissionsToNames(context, permissions));
    }

    /**
     * 将 List 数据转成 String 类型
     */
    public static String listToString(Context context, List<String> data) {
        // Null and empty lists share the fallback text, so an empty list never renders as an empty
        // string.
        if (data == null || data.isEmpty()){
            return context.getString(R.string.common_permission_unknown);
        }

        StringBuilder builder = new StringBuilder();

        // The separator goes before every element except the first; for example, [Camera,
        // Microphone, SMS] becomes "Camera、Microphone、SMS". The first-element test looks at the
        // builder's length, so a leading empty value makes the next value append with no
        // separator.
        for (String value : data) {
            if (builder.length() == 0) {
                builder.append(value);
            } else {
                builder.append("、").append(value);
            }
        }
        return builder.toString();
    }

    /**
     * 将权限名转换成可读的名称，重复的名称只保留一个
     */
    public static List<String> permissionsToNames(Context context, List<String> permissions) {
        // The same list object is returned on every path, so a null context or a null permission
        // list gives an empty list, not null.
        List<String> names = new ArrayList<>();
        if (context == null) {
            return names;
        }
        if (permissions == null) {
            return names;
        }
        // A null element in permissions makes the string switch throw a NullPointerException.
        for (String permission : permissions) {
            String value;
            // Every branch resolves a label and adds it only if it is absent. Because
            // List.contains scans the names gathered so far, duplicates merge and the first-seen
            // order is kept.
            switch (permission) {
                // Read and write storage share one label, so a request with both adds a single
                // entry.
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                case "android.permission.READ_EXTERNAL_STORAGE":
                    value = context.getString(R.string.common_permission_storage);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.SCHEDULE_EXACT_ALARM":
                    value = context.getString(R.string.common_permission_alarms_reminders);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.MANAGE_EXTERNAL_STORAGE":
                    // Below API 30 this permission adds nothing, so a list that holds only it ends
                    // up empty and is rendered as the unknown text.
                    if (Build.VERSION.SDK_INT >= 30) {
                        value = context.getString(R.string.common_permission_all_file_access);
                        if (!names.contains(value)) {
                            names.add(value);
                        }
                    }
                    break;
                case "android.permission.REQUEST_INSTALL_PACKAGES":
                    value = context.getString(R.string.common_permission_install_unknown_apps);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.SYSTEM_ALERT_WINDOW":
                    value = context.getString(R.string.common_permission_display_over_other_apps);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.WRITE_SETTINGS":
                    value = context.getString(R.string.common_permission_modify_system_settings);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.NOTIFICATION_SERVICE":
                    value = context.getString(R.string.common_permission_allow_notifications);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                // Posting notifications and binding a notification listener share the
                // notification-access label, which is a different resource from the one used for
                // NOTIFICATION_SERVICE.
                case "android.permission.POST_NOTIFICATIONS":
                case "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE":
                    value = context.getString(R.string.common_permission_allow_notifications_access);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.PACKAGE_USAGE_STATS":
                    value = context.getString(R.string.common_permission_apps_with_usage_access);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.ACCESS_NOTIFICATION_POLICY":
                    value = context.getString(R.string.common_permission_do_not_disturb_access);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS":
                    value = context.getString(R.string.common_permission_ignore_battery_optimize);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                // Nearby Wi-Fi, Bluetooth scan and phone-state permissions all resolve to the
                // phone label, so any mix of them yields one entry.
                case "android.permission.NEARBY_WIFI_DEVICES":
                    value = context.getString(R.string.common_permission_phone);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.BLUETOOTH_SCAN":
                    value = context.getString(R.string.common_permission_phone);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.READ_PHONE_STATE":
                    value = context.getString(R.string.common_permission_phone);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                // The call-log group switches labels at API 29. Below 29 it merges into the phone
                // label; from 29 on it gets the separate call-log label. So on an older device,
                // READ_CALL_LOG plus CALL_PHONE yields a single entry.
                case "android.permission.WRITE_CALL_LOG": {
                    value = Build.VERSION.SDK_INT < 29 ? context.getString(R.string.common_permission_phone) : context.getString(R.string.common_permission_call_logs);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                }
                case "android.permission.READ_CALL_LOG": {
                    value = Build.VERSION.SDK_INT < 29 ? context.getString(R.string.common_permission_phone) : context.getString(R.string.common_permission_call_logs);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                }
                case "android.permission.PROCESS_OUTGOING_CALLS": {
                    value = Build.VERSION.SDK_INT < 29 ? context.getString(R.string.common_permission_phone) : context.getString(R.string.common_permission_call_logs);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                }
                // These telephony permissions use the phone label unconditionally, so they merge
                // with the phone-state and Bluetooth entries above.
                case "android.permission.CALL_PHONE":
                case "android.permission.ANSWER_PHONE_CALLS":
                case "android.permission.USE_SIP":
                case "android.permission.READ_PHONE_NUMBERS":
                case "com.android.voicemail.permission.ADD_VOICEMAIL":
                    value = context.getString(R.string.common_permission_phone);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.ACCESS_MEDIA_LOCATION":
                    // Media location adds a label only on API 29 and above. On earlier versions it
                    // contributes nothing.
                    if (Build.VERSION.SDK_INT >= 29) {
                        value = context.getString(R.string.common_permission_access_media_location);
                        if (!names.contains(value)) {
                            names.add(value);
                        }
                    }
                    break;
                case "android.permission.ACCESS_BACKGROUND_LOCATION":
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                    // The background label is chosen only on API 29 and above, and only when the
                    // whole request list holds neither fine nor coarse location. For example,
                    // [ACCESS_BACKGROUND_LOCATION] alone on API 30 gives the background label, but
                    // [ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION] gives the plain location
                    // label, kept once. Because the test checks the whole list, fine and coarse
                    // themselves always get the plain label.
                    value = Build.VERSION.SDK_INT >= 29 && !permissions.contains("android.permission.ACCESS_FINE_LOCATION") && !permissions.contains("android.permission.ACCESS_COARSE_LOCATION") ?
                            context.getString(R.string.common_permission_location_background) : context.getString(R.string.common_permission_location);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.RECORD_AUDIO":
                    value = context.getString(R.string.common_permission_microphone);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.ACTIVITY_RECOGNITION":
                    // Activity recognition uses one of two labels, split at API 30, so the same
                    // permission reads differently on older devices.
                    value = Build.VERSION.SDK_INT < 30 ? context.getString(R.string.common_permission_activity_recognition_api29) : context.getString(R.string.common_permission_activity_recognition_api30);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                // Account and contact permissions collapse into one contacts entry.
                case "android.permission.GET_ACCOUNTS":
                case "android.permission.WRITE_CONTACTS":
                case "android.permission.READ_CONTACTS": {
                    value = context.getString(R.string.common_permission_contacts);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                }
                case "android.permission.READ_CALENDAR":
                case "android.permission.WRITE_CALENDAR": {
                    value = context.getString(R.string.common_permission_calendar);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                }
                case "android.permission.CAMERA":
                    value = context.getString(R.string.common_permission_camera);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                // Foreground and background body-sensor access share one label.
                case "android.permission.BODY_SENSORS":
                case "android.permission.BODY_SENSORS_BACKGROUND":
                    value = context.getString(R.string.common_permission_body_sensors);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                // Every SMS, MMS and WAP push permission shares the SMS label.
                case "android.permission.SEND_SMS":
                case "android.permission.RECEIVE_SMS":
                case "android.permission.RECEIVE_MMS":
                case "android.permission.RECEIVE_WAP_PUSH":
                case "android.permission.READ_SMS":
                    value = context.getString(R.string.common_permission_sms);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                // The media-read permissions and selected visual media resolve to the same
                // resource as CAMERA, so they merge with a camera request into one entry.
                case "android.permission.READ_MEDIA_AUDIO":
                    value = context.getString(R.string.common_permission_camera);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.READ_MEDIA_VIDEO":
                    value = context.getString(R.string.common_permission_camera);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.READ_MEDIA_IMAGES":
                    value = context.getString(R.string.common_permission_camera);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                // Bluetooth advertise and connect also resolve to the phone label, joining the
                // other Bluetooth and phone permissions.
                case "android.permission.BLUETOOTH_ADVERTISE":
                    value = context.getString(R.string.common_permission_phone);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.BLUETOOTH_CONNECT":
                    value = context.getString(R.string.common_permission_phone);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.PICTURE_IN_PICTURE":
                    value = context.getString(R.string.common_permission_picture_in_picture);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.READ_MEDIA_VISUAL_USER_SELECTED":
                    value = context.getString(R.string.common_permission_camera);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                case "android.permission.BIND_VPN_SERVICE":
                    value = context.getString(R.string.common_permission_vpn);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                // This string sits outside the android.permission namespace, yet it matches by
                // exact text like every other case.
                case "com.android.permission.GET_INSTALLED_APPS":
                    value = context.getString(R.string.common_permission_get_installed_apps);
                    if (!names.contains(value)) {
                        names.add(value);
                    }
                    break;
                // Unrecognized permissions land here and add nothing, which is one reason the
                // result can have fewer names than the input.
                default:
                    break;
            }
        }
        return names;
    }
}
