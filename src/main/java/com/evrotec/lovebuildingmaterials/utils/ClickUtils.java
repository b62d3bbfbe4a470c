package com.evrotec.lovebuildingmaterials.utils;

/**
 * Guards against double taps.
 */
public class ClickUtils {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * True when at least a second has passed since the last accepted click (the click may go
     * ahead), false for a repeated tap.
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean flag = curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME;
        if (flag) {
            lastClickTime = curClickTime;
        }
        return flag;
    }
}
