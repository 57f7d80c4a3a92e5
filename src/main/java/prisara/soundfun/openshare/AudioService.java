/*
 * Computes a CRC32 checksum of a sound file and uploads the file to the share server. GetCRCString
 * reads the file in 8 KB chunks and returns the checksum as decimal text. uploadSound sends that
 * text with the show name, file name, user and contributor as URL-encoded query parameters and
 * streams the raw file bytes as the POST body.
 */
package prisara.soundfun.openshare;

import prisara.soundfun.Constans;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.CRC32;

/**
 * 声音文件的CRC校验与上传
 */
public class AudioService {

	/** The CRC32 of the file's bytes as text, "" when it can't be read. */
	public static String GetCRCString(String path) {
		CRC32 crc = new CRC32();
		try {
			InputStream is = new FileInputStream(path);
			byte[] buffer = new byte[8 * 1024];
			int count;
			while ((count = is.read(buffer)) > 0) {
				crc.update(buffer, 0, count);
			}
			is.close();
		} catch (IOException e) {
			return "";
		}
		// getValue is the unsigned 32-bit checksum, so the text is a decimal number from 0 to
		// 4294967295.
		return String.valueOf(crc.getValue());
	}

	/**
	 * Posts the file's bytes with its fields in the query string; true when the server took it.
	 */
	public static boolean uploadSound(String showName, String fileName, String user,
			String contributor, String crc, File file) throws IOException {
		String url = Constans.FILEACCEPTSERVLET + "?showname=" + URLEncoder.encode(showName, "UTF-8")
				+ "&filename=" + URLEncoder.encode(fileName, "UTF-8")
				+ "&user=" + URLEncoder.encode(user, "UTF-8")
				+ "&contributor=" + URLEncoder.encode(contributor, "UTF-8")
				+ "&crc=" + URLEncoder.encode(crc, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		// Fixed-length streaming declares the exact file size up front, so the body is sent as it
		// is written instead of being buffered whole first.
		conn.setFixedLengthStreamingMode(file.length());
		OutputStream os = conn.getOutputStream();
		InputStream is = new FileInputStream(file);
		byte[] buffer = new byte[8 * 1024];
		int count;
		while ((count = is.read(buffer)) > 0) {
			os.write(buffer, 0, count);
		}
		is.close();
		os.close();
		return conn.getResponseCode() == 200;
	}
}
