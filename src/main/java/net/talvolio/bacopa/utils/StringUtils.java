package net.talvolio.bacopa.utils;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
	private static MessageDigest digester;
	static {
		try {
			digester = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Expects the body's text form to hold the text after the first colon inside one wrapping
	 * character on each side; the text itself may hold colons. With no colon the text part reads "null".
	 */
	public static String getEMMessagePlainBody(EMMessage msg){
		if(msg == null)
			return "";
		String text = null;
		String msgs[] = msg.getBody().toString().split(":", 2);
		if(msgs.length > 1)
			text = msgs[1].substring(1, msgs[1].length() -1);
		String fromUserName = "";
		try {
			fromUserName = msg.getStringAttribute("FromUserName");
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		return fromUserName + ":" + text;
	}
	public static synchronized String encryptMd5(String str) {
		if (str == null || str.length() == 0) {
			throw new IllegalArgumentException(
					"String to encryptMd5 cannot be null or zero length");
		}
		// getBytes() uses the platform default charset, so hashes of non-ASCII text follow that
		// charset.
		digester.update(str.getBytes());
		byte[] hash = digester.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Pads each byte to two hex digits, e.g. 0x0a gives "0a", so the result is always 32
			// characters.
			if ((hash[i] & 0xff) < 0x10) {
				hexString.append("0"
						+ Integer.toHexString((0xFF & hash[i])));
			} else {
				hexString.append(Integer.toHexString(0xFF & hash[i]));
			}
		}
		return hexString.toString();
	}
	public static Integer IntFromString(String num) {
		// Null or unparsable input returns -999999999, which cannot be told apart from that number
		// parsed.
		int value = -999999999;
		try {
			 value = Integer.parseInt(num);
		} catch (Exception e) {
		}
		return value;
	}
}
