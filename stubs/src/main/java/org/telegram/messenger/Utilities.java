// Stand-in for the host's Utilities: hashing, hex, random and the callback shapes called.
package org.telegram.messenger;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class Utilities {

    public static SecureRandom random = new SecureRandom();

    public static String MD5(String md5) {
        if (md5 == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(md5.getBytes("UTF-8"));
            return bytesToHex(digest).toLowerCase();
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    public static byte[] computeSHA256(byte[] convertme, int offset, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(convertme, offset, len);
            return md.digest();
        } catch (Exception e) {
            FileLog.e(e);
            return new byte[32];
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public interface Callback<T> {
        void run(T arg);
    }

    public interface Callback2<T, T2> {
        void run(T arg, T2 arg2);
    }

    public interface Callback5<T, T2, T3, T4, T5> {
        void run(T arg, T2 arg2, T3 arg3, T4 arg4, T5 arg5);
    }

    public interface Callback5Return<T, T2, T3, T4, T5, R> {
        R run(T arg, T2 arg2, T3 arg3, T4 arg4, T5 arg5);
    }

    public interface CallbackReturn<Arg, ReturnType> {
        ReturnType run(Arg arg);
    }

    public static volatile DispatchQueue globalQueue = new DispatchQueue("globalQueue");

    public static volatile DispatchQueue searchQueue = new DispatchQueue("searchQueue");
}
