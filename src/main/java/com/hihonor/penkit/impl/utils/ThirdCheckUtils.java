/*
 * Computes an uppercase hex fingerprint of an installed package's signing certificate.
 * getAppSignature checks its inputs, and getSignaturesByFormat fetches the signatures through
 * PackageManager. getFingerprint then parses the first signature as an X.509 certificate and
 * digests its encoding, and byteArrayToHex renders the digest. Failures are logged and returned as
 * an empty string rather than thrown.
 */
package com.hihonor.penkit.impl.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Locale;

public class ThirdCheckUtils {
    private static final String SHA256_FORMAT = "SHA256";

    private static final String TAG = "ThirdCheckUtils";

    private static String byteArrayToHex(byte[] byteArray) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it renders as "FF"
            // rather than a sign-extended value.
            String hexValue = Integer.toHexString(byteArray[i] & 0xFF).toUpperCase(Locale.ENGLISH);
            // Single digits are zero-padded so each byte takes two characters, e.g. {0x0A, 0xFF}
            // becomes "0A:FF".
            if (hexValue.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hexValue);
            if (i != byteArray.length - 1) {
                stringBuilder.append(":");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null when the package name is empty or the context is null, and an empty string when
     * no signature is found or it cannot be processed; otherwise returns the colon-free hex
     * digest.
     */
    public static String getAppSignature(Context context, String packageName) {
        String signatures = null;
        if (!TextUtils.isEmpty(packageName) && context != null) {
            signatures = getSignaturesByFormat(context, packageName, SHA256_FORMAT);
        }
        return signatures;
    }

    private static Signature[] getAppSignatures(Context context, String packageName) {
        Log.d(TAG, "getAppSignatures in " + packageName);
        Signature[] signatures = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // 通过包管理器获得指定包名包含签名的包信息
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves the result null, and getSignaturesByFormat treats null like
            // an empty array.
            Log.e(TAG, "getAppSignatures NameNotFoundException");
        }

        return signatures;
    }

    private static String getFingerprint(Signature signature, String type) {
        Log.d(TAG, "getFingerprint in");
        byte[] cert = signature.toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(cert);
        CertificateFactory factory;
        try {
            factory = CertificateFactory.getInstance("X509");
            Certificate certificate = factory.generateCertificate(input);
            MessageDigest md = MessageDigest.getInstance(type);
            // The digest covers the whole encoded certificate, not just its key.
            byte[] publicKey = md.digest(certificate.getEncoded());
            return byteArrayToHex(publicKey);
        } catch (NoSuchAlgorithmException | CertificateException e) {
            Log.e(TAG, "getFingerprint error");
            // An unknown algorithm name or an unparsable certificate yields an empty string.
            return "";
        } finally {
            FileUtil.close(input);
        }
    }

    private static String getSignaturesByFormat(Context context, String packageName, String type) {
        Log.d(TAG, "getSignaturesByFormat in");
        Signature[] arr = getAppSignatures(context, packageName);
        if (arr == null || arr.length <= 0) {
            Log.w(TAG, "getSignaturesByFormat size == 0 ");
            return "";
        }
        // Only the first signature is fingerprinted, and its colons are stripped, so a 32-byte
        // digest becomes 64 hex characters.
        return getFingerprint(arr[0], type).replaceAll(":", "");
    }
}
