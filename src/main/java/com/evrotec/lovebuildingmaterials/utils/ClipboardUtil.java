/*
 * Copies text to the system clipboard as a plain-text clip and shows a success toast; empty text
 * or a missing clipboard service does nothing, not even the toast.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtil {
    /**
     * 复制到粘贴板
     *
     * @param context
     * @param text
     */
    public static final void copyText(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && !TextUtils.isEmpty(text)) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            ToastUtils.getInstance().showToast("复制成功");
        }
    }
}
