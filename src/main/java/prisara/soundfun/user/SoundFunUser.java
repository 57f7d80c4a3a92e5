/*
 * Holds a user's login name, password, show name and email as URL-encoded text and returns each
 * decoded, plus static helpers for Base64 and a hex MD5. Each getter decodes with UTF-8 on every
 * call, so a "+" in the stored text comes back as a space, and a field left null makes URLDecoder
 * throw.
 */
package prisara.soundfun.user;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用户信息：由服务器返回的JSON经Gson填充，字段值为URL编码
 */
public class SoundFunUser {
	private String loginNameString;
	private String passwordString;
	private String showNameString;
	private String emailString;

	public String getLoginNameString() throws UnsupportedEncodingException {
		return URLDecoder.decode(loginNameString, "UTF-8");
	}

	public String getPasswordString() throws UnsupportedEncodingException {
		return URLDecoder.decode(passwordString, "UTF-8");
	}

	public String getShowNameString() throws UnsupportedEncodingException {
		return URLDecoder.decode(showNameString, "UTF-8");
	}

	public String getEmailString() throws UnsupportedEncodingException {
		return URLDecoder.decode(emailString, "UTF-8");
	}

	/** 本地保存用户信息时的编码 */
	public static byte[] encode(byte[] data) {
		// NO_WRAP keeps the Base64 output on a single line with no trailing newline.
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}

	/** 密码的MD5（十六进制） */
	public static String MD5Encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes each byte non-negative so it prints as exactly two
				// lowercase hex digits, giving a 32-character result.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
