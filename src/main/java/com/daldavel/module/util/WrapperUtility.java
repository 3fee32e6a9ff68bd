/*
 * Device and hashing helpers: reads the Wi-Fi MAC address through the system WifiManager, and
 * turns message digests into hex text.
 */
package com.daldavel.module.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WrapperUtility {

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/**
	 * The digest of bytes by the named algorithm ("MD5", "SHA-1"), in lower-case hex.
	 */
	public static String getHashHex(byte[] bytes, String algorithm) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
				// Masking gives 0 to 255, printed as two digits: byte -1 becomes 255, "ff", and
				// byte 10 becomes "0a", so a 16-byte MD5 digest gives 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm comes back unchecked, with its name as the message.
			throw new IllegalArgumentException(algorithm, e);
		}
	}

	public static String CC_MD5(byte[] bytes) {
		return getHashHex(bytes, "MD5");
	}
}
