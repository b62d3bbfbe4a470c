/*
 * Builds its children in code: a centred vertical column with a 24dp icon over an 11sp label, plus
 * an unread badge and a dot laid on top near the icon's upper right. setStatus switches the look
 * between chosen and not chosen, and setUnreadNum and isShowNotify show or hide the two markers.
 * The tab starts unselected.
 */
package com.evrotec.lovebuildingmaterials.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab of a bottom bar: an icon over a label, from the layout's android:src (a selector with
 * state_selected for the chosen tab) and android:text, with an unread-count badge and a red dot.
 */
public class BottomBarItem extends FrameLayout {

    private final ImageView icon;
    private final TextView text;
    private final TextView unread;
    private final View notify;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android.R.attr.src < android.R.attr.text: the array must be in ascending order.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        Drawable drawable = a.getDrawable(0);
        CharSequence label = a.getText(1);
        a.recycle();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        icon.setImageDrawable(drawable);
        // With no src in the layout, the icon takes no room and the label sits centred on its own.
        icon.setVisibility(drawable == null ? GONE : VISIBLE);
        content.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        text = new TextView(context);
        text.setText(label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        text.setGravity(Gravity.CENTER);
        content.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        unread = new TextView(context);
        unread.setTextColor(Color.WHITE);
        unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        unread.setGravity(Gravity.CENTER);
        unread.setMinWidth(dp(16));
        unread.setPadding(dp(3), 0, dp(3), 0);
        unread.setBackground(redShape(GradientDrawable.RECTANGLE));
        unread.setVisibility(GONE);
        // Centred at the top, then the left margin shifts it right by the full 24dp, because
        // FrameLayout adds the margin to the centred position. Its centre therefore sits 24dp
        // right of the tab's centre, 12dp beyond the icon's right edge.
        LayoutParams unreadParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        unreadParams.leftMargin = dp(24);
        unreadParams.topMargin = dp(2);
        addView(unread, unreadParams);

        notify = new View(context);
        notify.setBackground(redShape(GradientDrawable.OVAL));
        notify.setVisibility(GONE);
        // Same placement as the badge: the dot's centre sits 20dp right of the tab's centre, just
        // past the icon's corner.
        LayoutParams notifyParams = new LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        notifyParams.leftMargin = dp(20);
        notifyParams.topMargin = dp(4);
        addView(notify, notifyParams);

        setStatus(false);
    }

    /** Marks the tab as the chosen one (selected icon state, red label) or not. */
    public void setStatus(boolean selected) {
        // setSelected also reaches the child views, so a selector in src switches to its
        // state_selected image.
        setSelected(selected);
        text.setTextColor(Color.parseColor(selected ? "#e53f42" : "#666666"));
    }

    /** Shows num on the badge (99+ above 99); 0 or less hides it. */
    public void setUnreadNum(int num) {
        // The text is set even when the badge is hidden. For example, 100 shows "99+", 5 shows
        // "5", and 0 hides the badge.
        unread.setText(num > 99 ? "99+" : String.valueOf(num));
        unread.setVisibility(num > 0 ? VISIBLE : GONE);
    }

    /** Shows or hides the red dot. */
    public void isShowNotify(boolean show) {
        notify.setVisibility(show ? VISIBLE : GONE);
    }

    private GradientDrawable redShape(int shape) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(Color.parseColor("#e53f42"));
        // An 8dp radius on the 16dp tall badge rounds its ends fully; the oval dot ignores the
        // radius.
        drawable.setCornerRadius(dp(8));
        return drawable;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel; for example, 3dp at density 1.5 gives 4.5 + 0.5, so 5px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
