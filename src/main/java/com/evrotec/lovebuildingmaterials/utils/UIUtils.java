/*
 * Small view helpers that resolve resources and sizes through a Context, falling back to the
 * application context (getColor always, getMetrics when given null). The icon helpers size
 * drawables in pixels converted by BaseUtil.dip2Px. lightOff and lightOn set the same window alpha
 * and are meant to be paired. setKeyWordColor colours text once, while setPoint reshapes a field
 * on every edit.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.view.DefindTextviewListener;

/**
 * View helpers: colours, screen size, compound icons, window dimming.
 */
public class UIUtils {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(BaseApplication.mContext, colorRes);
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context) {
        // Both screen-size methods rely on this substitution of the application context for a null
        // context.
        if (context == null) {
            context = BaseApplication.mContext;
        }
        return context.getResources().getDisplayMetrics();
    }

    /** Strikes the text through (a crossed-out market price). */
    public static void addCenterLine(TextView textView) {
        // The flags are OR-ed into the existing ones, so a second call changes nothing and other
        // paint flags survive.
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /** Puts the drawable, widthDp x heightDp, left of the text with paddingDp between. */
    public static void addLeftIcon(Context context, int resId, int widthDp, int heightDp, int paddingDp, TextView textView) {
        Drawable drawable = getIcon(context, resId, widthDp, heightDp);
        // setCompoundDrawables needs the bounds that getIcon sets; passing null for the other
        // sides also clears any icons there.
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(BaseUtil.dip2Px(context, paddingDp));
    }

    /** Puts the drawable, widthDp x heightDp, right of the text with paddingDp between. */
    public static void addRightIcon(Context context, int resId, int widthDp, int heightDp, int paddingDp, TextView textView) {
        Drawable drawable = getIcon(context, resId, widthDp, heightDp);
        textView.setCompoundDrawables(null, null, drawable, null);
        textView.setCompoundDrawablePadding(BaseUtil.dip2Px(context, paddingDp));
    }

    private static Drawable getIcon(Context context, int resId, int widthDp, int heightDp) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // A missing resource yields null, which the caller then sets as no icon.
            drawable.setBounds(0, 0, BaseUtil.dip2Px(context, widthDp), BaseUtil.dip2Px(context, heightDp));
        }
        return drawable;
    }

    /** Dims the window behind a popup. */
    public static void lightOff(Activity activity) {
        setWindowAlpha(activity, 0.5f);
    }

    /** Undoes lightOff. */
    public static void lightOn(Activity activity) {
        setWindowAlpha(activity, 1f);
    }

    private static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // A value of 0.5 dims and 1 restores; the changed params take effect only once
        // setAttributes writes them back.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /** The text with every occurrence of keyWord in the given colour. */
    public static SpannableString setKeyWordColor(String text, String keyWord, int colorRes) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        // Null text gives an empty span; an empty keyword must stop here, because indexOf would
        // keep returning the same index and the loop would never end.
        if (text == null || keyWord == null || keyWord.isEmpty()) {
            return span;
        }
        int color = getColor(colorRes);
        int start = text.indexOf(keyWord);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after each match, so matches never overlap: in "aaa" with keyword
            // "aa" only the first two characters are coloured.
            start = text.indexOf(keyWord, start + keyWord.length());
        }
        return span;
    }

    /** Lets the field take at most `digits` decimals (and no leading "."). */
    public static void setPoint(final EditText editText, final int digits) {
        editText.addTextChangedListener(new DefindTextviewListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // A leading "." becomes "0."; the insert fires afterTextChanged again, so the
                // return stops this pass from acting on the stale string.
                if (str.startsWith(".")) {
                    s.insert(0, "0");
                    return;
                }
                int dot = str.indexOf('.');
                // Decimals beyond the limit are cut: with digits 2, "1.234" has dot 1 and 3
                // decimals, so delete(4, 5) leaves "1.23".
                if (dot >= 0 && str.length() - dot - 1 > digits) {
                    s.delete(dot + digits + 1, s.length());
                }
            }
        });
    }
}
