/*
 * Runs a GET for one URL and hands back the response body as a stream, optionally keeping each
 * body in the app's cache directory. A caller gets an instance from a requestWithURL factory,
 * which fixes the full URL, may turn caching off with setCacheEnable, and then calls
 * startSynchronous. While caching is on, the first successful body for a URL is written to a file
 * named from that URL, and later requests for the same URL are answered from that file without the
 * network.
 */
package prisara.soundfun.galhttprequest;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * GET请求，可按URL把返回内容缓存在应用的缓存目录中
 */
public class GalHttpRequest {
	private Context mContext;
	private String mUrl;
	private boolean mCacheEnable = true;

	private GalHttpRequest(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	public static GalHttpRequest requestWithURL(Context context, String url) {
		return new GalHttpRequest(context, url);
	}

	/** The params go in the query string, URL-encoded. */
	public static GalHttpRequest requestWithURL(Context context, String url,
			NameValuePair[] params) {
		StringBuilder sb = new StringBuilder(url);
		// A URL that already has a query gets '&', otherwise '?' opens one; after the first pair
		// sep is always '&', so pairs a=1 and b=2 on "/p" give "/p?a=1&b=2".
		char sep = url.contains("?") ? '&' : '?';
		try {
			for (NameValuePair pair : params) {
				sb.append(sep).append(URLEncoder.encode(pair.getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				sep = '&';
			}
		} catch (IOException e) {
			// The checked encoding exception is rethrown unchecked, so callers of this factory
			// need not declare it.
			throw new IllegalArgumentException(e);
		}
		return new GalHttpRequest(context, sb.toString());
	}

	public void setCacheEnable(boolean cacheEnable) {
		mCacheEnable = cacheEnable;
	}

	/** The body of the GET; a kept body answers a repeated request while the cache is on. */
	public InputStream startSynchronous() throws IOException {
		// The name comes only from the URL's hashCode in hex, so the same URL always maps to the
		// same file.
		File cacheFile = new File(mContext.getCacheDir(), "gal_" + Integer.toHexString(mUrl.hashCode()));
		if (mCacheEnable && cacheFile.exists()) {
			return new FileInputStream(cacheFile);
		}
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(mUrl));
		// Any status other than 200 fails before anything is written, so an error body is never
		// kept.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " " + mUrl);
		}
		// The whole body is buffered in memory so it can be both saved to the cache file and
		// returned.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		response.getEntity().writeTo(body);
		if (mCacheEnable) {
			FileOutputStream out = new FileOutputStream(cacheFile);
			body.writeTo(out);
			out.close();
		}
		return new ByteArrayInputStream(body.toByteArray());
	}
}
