/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 8 KB reads, then formats
 * the 16 digest bytes as hex.
 */
package com.zm.h5rt.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
    /**
     * @return the file's MD5 in 32 lower-case hex digits, or null when it cannot be read
     */
    public static String calculateMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                // Closing in finally releases the file even when a read throws; the outer catch
                // then still turns that into null.
                is.close();
            }
            // The signum 1 makes BigInteger read the bytes as unsigned, and %032x puts back
            // leading zeros that the number drops, so a digest starting with byte 0x0a still
            // yields 32 digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
