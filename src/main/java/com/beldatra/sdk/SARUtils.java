package com.beldatra.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class SARUtils {

	private static String TAG = "SARUtils";

	/**
	 * Calculates an hash MD5 based on the string received in aString
	 * 
	 * @param aString
	 * @return Returns MD5 string
	 */
	public static String hash_MD5(String aString) {

		String aRetVal = null;
		if (aString != null) {
			try {
				// Create MD5 Hash
				MessageDigest digest = MessageDigest.getInstance("MD5");
				// This uses the platform default charset, so non-ASCII input can hash differently
				// across devices.
				byte[] messageDigest = digest.digest(aString.getBytes());
				// Create Hex String
				StringBuffer aBuf = new StringBuffer();
				int aIndex = 0;
				// OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the last
				// two. For example, byte 0x0a becomes "10a", then "0a". The result is 32 lowercase
				// hex characters.
				for (; aIndex < messageDigest.length; aIndex++)
					aBuf.append(Integer.toHexString(messageDigest[aIndex] & 0xff | 0x100)
							.substring(1, 3));
				aRetVal = aBuf.toString();

			} catch (NoSuchAlgorithmException e) {
				SARLog.e("BeldaTraSDK", TAG + " : " + e);
			}
		}
		// Returns null for null input or when MD5 is unavailable.
		return aRetVal;
	}

}
