package prisara.soundfun;

import java.util.HashMap;

/**
 * 请求结果缓存：按URL保存服务器返回的文本
 */
public class RequestCache {
	private final HashMap<String, String> mCache = new HashMap<String, String>();

	/** The text kept for this url, or null. */
	public synchronized String get(String url) {
		return mCache.get(url);
	}

	public synchronized void put(String url, String text) {
		mCache.put(url, text);
	}
}
