package app.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * 计算字符串的MD5值，返回小写十六进制字符串
     */
    public static String md5(String str) {
        // Null and empty input both return an empty string rather than a digest.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            //获取MD5摘要算法
            MessageDigest mg = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            byte[] buffer = mg.digest(str.getBytes());
            //拼接字符串
            StringBuilder sck = new StringBuilder();
            //逐字节转为两位十六进制
            for (byte b : buffer) {
                byte value = b;
                //& 0xff 将字节转为无符号值
                String md5 = Integer.toHexString(value & 0xff);
                // Pads single digits, e.g. byte 0x0a gives "a" then "0a", keeping the result at 32
                // characters.
                if (md5.length() == 1) {
                    //补齐前导0
                    md5 = "0" + md5;
                }
                sck.append(md5);
            }
            return sck.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }
}
