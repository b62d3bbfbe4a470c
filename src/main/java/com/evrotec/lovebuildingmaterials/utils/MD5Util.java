/*
 * MD5 hashing that returns the 16-byte digest as a 32-character lower-case hex string, with or
 * without a salt appended to the input.
 */
package com.evrotec.lovebuildingmaterials.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String encoderWithSalt(String data, String salt) {
        try {
            StringBuffer sb = new StringBuffer();
            MessageDigest md5 = MessageDigest
                    .getInstance("MD5");
            // The salt is appended to the data before hashing, and getBytes uses the platform
            // default charset, so non-ASCII input hashes by that encoding.
            byte[] encryption = md5.digest((data + salt).getBytes());
            for (byte b : encryption) {
                // Masking with 0xff turns the signed byte into 0 to 255, e.g. -1 gives "ff";
                // values below 16, such as 0x0a, give one digit and are padded to "0a".
                String s = Integer.toHexString(b & 0xff);
                if (s.length() < 2) {
                    sb.append("0" + s);
                } else {
                    sb.append(s);
                }
            }
            data = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            // Returns null when MD5 is unavailable, while encode returns an empty string in that
            // case.
            return null;
        }

        return data;
    }

    /**
     * 用md5加密字符串
     *
     * @param content
     * @return
     */
    public static String encode(String content) {
        try {
            // Algorithm names are case-insensitive to MessageDigest, so "md5" matches "MD5".
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            byte[] btInput = messageDigest.digest(content.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : btInput) {
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    sb.append("0");
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
