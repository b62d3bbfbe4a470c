package com.evrotec.lovebuildingmaterials.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Null-safe strings and the number formats shown in the app (money with two decimals, prices and
 * lengths without trailing zeros, whole numbers).
 */
public class StringUtils {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** The string, or "" for null. */
    public static String checkStr(String str) {
        return str == null ? "" : str;
    }

    /** The string, or defaultStr when it is null or empty. */
    public static String checkStr(String str, String defaultStr) {
        return TextUtils.isEmpty(str) ? defaultStr : str;
    }

    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean isPhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** Two decimals, e.g. 12.5 gives "12.50". */
    public static String formatMoney(double money) {
        return new DecimalFormat("0.00").format(round(money, 2));
    }

    public static String formatMoney(String money) {
        return formatMoney(toDouble(money));
    }

    public static String formatDoubleMoney(double money) {
        return formatMoney(money);
    }

    public static String formatDoubleMoney(String money) {
        return formatMoney(toDouble(money));
    }

    /** Thousands grouped, two decimals, e.g. "12345.6" gives "12,345.60". */
    public static String formatThousandMoney(String money) {
        return new DecimalFormat("#,##0.00").format(round(toDouble(money), 2));
    }

    /** At most two decimals without trailing zeros, e.g. 12.50 gives "12.5", 3.0 gives "3". */
    public static String formatPrice(double price) {
        return new DecimalFormat("0.##").format(round(price, 2));
    }

    public static String formatPrice(String price) {
        return formatPrice(toDouble(price));
    }

    /** The whole number part, e.g. "120.00" gives "120" and "-5.5" gives "-5". */
    public static String formatIntNum(String num) {
        return new BigDecimal(toDouble(num)).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    /** A length rounded to two decimals. */
    public static double formatLength(double length) {
        return round(length, 2);
    }

    private static double round(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static double toDouble(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Double.parseDouble(str.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
