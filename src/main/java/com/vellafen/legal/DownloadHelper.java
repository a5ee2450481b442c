/*
 * Starts background downloads of the legal data and verifies downloaded files by MD5. Each run
 * overload wraps a DownloadTask in a new thread. If the URL cannot be parsed, it reports an empty
 * result straight to the matching native handler and starts no thread. DownloadTask calls
 * checkChecksum after writing a zip.
 */
package com.vellafen.legal;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class DownloadHelper
{
    private static final String TAG = "NwLegal:Java:Download";

    static boolean checkChecksum(String expectedChecksum, File file) {
        boolean ok = false;
        // An empty expected checksum or a null file fails the check. A hashing or read error is
        // swallowed and also yields false.
        if (!expectedChecksum.isEmpty() && file != null) {
            try {
                String checksum = getMD5Sum(file);
                ok = checksum.equalsIgnoreCase(expectedChecksum);
            } catch (NoSuchAlgorithmException|IOException e) {
            }
        } else {
            Log.e(TAG, "checksum empty or null file");
        }
        return ok;
    }

    static String getMD5Sum(File file) throws IOException, NoSuchAlgorithmException {

        MessageDigest md5 = MessageDigest.getInstance("MD5");

        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[8192];
            int byteCount;
            while ((byteCount = in.read(bytes)) > 0) {
                md5.update(bytes, 0, byteCount);
            }
            byte[] digest = md5.digest();
            BigInteger bi = new BigInteger(1, digest);
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0f gives only 31
            // hex digits. Padding to 32 with spaces and turning the spaces into zeros restores the
            // leading 0.
            return String.format("%32s", bi.toString(16)).replace(' ', '0');
        } finally {
            in.close();
        }
    }

    public static void run(String url) {
        try {
            // The JSON download carries no checksum; only the zip overload below passes one.
            new Thread(new DownloadTask(new URL(url), DownloadTask.LEGAL_JSON, null)).start();
        } catch (MalformedURLException e) {
            NwLegal.nativeProcessLegalConfigJson("");
        }
    }

    public static void run(String url, String expectedChecksum) {
        try {
            new Thread(new DownloadTask(new URL(url), DownloadTask.LEGAL_UPDATE, expectedChecksum)).start();
        } catch (MalformedURLException e) {
            NwLegal.nativeProcessLegalZip("", expectedChecksum);
        }
    }
}
