/*
 * Computes the MD5 digest of a string and renders it as lowercase hex. It returns an empty string
 * for empty input or when the algorithm is unavailable.
 */
package app.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * 计算字符串的MD5值，返回小写十六进制字符串
     */
    public static String md5(String str) {
        // Null and empty input both return an empty string, the same result as a failed lookup of
        // the algorithm.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            //获取MD5摘要算法
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently
            // under another default.
            byte[] buffer = digest.digest(str.getBytes());
            //拼接字符串
            StringBuilder hex = new StringBuilder();
            //逐字节转为两位十六进制
            for (byte b : buffer) {
                //& 0xff 将字节转为无符号值
                String byteHex = Integer.toHexString(b & 0xff);
                // Example: byte 0x0A gives "a", which is padded to "0a", so a successful result is
                // 32 characters for the 16 digest bytes.
                if (byteHex.length() == 1) {
                    //补齐前导0
                    byteHex = "0" + byteHex;
                }
                hex.append(byteHex);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
