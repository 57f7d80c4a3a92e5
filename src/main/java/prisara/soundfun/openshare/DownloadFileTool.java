/*
 * Downloads a URL to a file given by folder and name, reporting progress to an optional listener
 * after each chunk. An existing file skips the download, and any failure after the file is opened
 * deletes it.
 */
package prisara.soundfun.openshare;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件工具：把URL的文件下载到指定目录
 */
public class DownloadFileTool {

	public interface DownloadProgressListener {
		void onReceivedProgressUpdate(int totalDownloaded, int fileSize);
	}

	public DownloadProgressListener downloadProgressListener;

	/**
	 * @return 1 when folder+name exists already, 0 after downloading it, 2 on any failure (no
	 *         partial file is left)
	 */
	public int downloadFile(URL url, String folder, String name, Context context) {
		// Plain concatenation, so folder must end with a separator, e.g. "rec/" + "a.mp3".
		File file = new File(folder + name);
		if (file.exists()) {
			return 1;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() != 200) {
				return 2;
			}
			// getContentLength is -1 when the server sends no length; listeners then receive -1 as
			// fileSize.
			int fileSize = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8 * 1024];
				int total = 0;
				int count;
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
					total += count;
					if (downloadProgressListener != null) {
						downloadProgressListener.onReceivedProgressUpdate(total, fileSize);
					}
				}
			} finally {
				os.close();
				is.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return 2;
		}
	}
}
