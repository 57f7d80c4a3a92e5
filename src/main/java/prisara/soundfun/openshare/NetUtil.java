package prisara.soundfun.openshare;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import prisara.soundfun.galhttprequest.GalHttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {

	private static final String TAG = "NetUtil";

	/**
	 * True as soon as any network reports CONNECTED. Otherwise it shows a toast, so callers need a
	 * Looper thread.
	 */
	public static boolean isConnected(Context context) {
		boolean connected = false;
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo[] info = conn.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo networkInfo : info) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						Log.e(TAG, "the net is ok");
						return true;
					}
				}
			}
		}
		Toast.makeText(context, "没有联网哦！", Toast.LENGTH_SHORT).show();
		return connected;
	}

	/**
	 * Get方式获得返回
	 * 
	 * @param strUrl
	 * @param context
	 * @return
	 */
	public static JSONObject getResponseForGet(String strUrl, Context context) {
		// Offline and failed requests both return null, so callers cannot tell them apart.
		if (isConnected(context)) {
			return getResponseForGet(strUrl);
		} else
			return null;
	}

	/**
	 * Get方式获得返回
	 * 
	 * @param strUrl
	 * @return
	 */
	public static JSONObject getResponseForGet(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		return getResponse(httpRequest);
	}

	public static JSONObject getResponseForPost(String market_uri,
			List<NameValuePair> nameValuePairs, Context context) {
		if (isConnected(context)) {
			return getResponseForPost(market_uri, nameValuePairs);
		} else
			return null;
	}

	/***
	 * 向market_uri的服务器发送post请求
	 * 
	 * @param market_uri
	 * @param nameValuePairs
	 * @return
	 */
	public static JSONObject getResponseForPost(String market_uri,
			List<NameValuePair> nameValuePairs) {
		// A null or empty URL returns null without sending anything.
		if (market_uri != null && !"".equals(market_uri)) {
			HttpPost request = new HttpPost(market_uri);
			// 设置参数
			try {
				// The form is sent as UTF-8, as RequestPost sends it.
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				return getResponse(request);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static JSONObject getResponse(HttpUriRequest request) {
		HttpResponse httpResponse = null;
		try {
			// Blocking call with a new client each time, so it must run off the main thread.
			httpResponse = new DefaultHttpClient().execute(request);
			int statuscode = httpResponse.getStatusLine().getStatusCode();
			// Only status 200 is parsed. Any other status, I/O error or body that is not a JSON
			// object gives null.
			if (200 == statuscode) {
				String results = EntityUtils.toString(httpResponse.getEntity());
				Log.i(TAG, "results=" + results);
				return new JSONObject(results);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * get a link http request ,get the requesting data, and cast them into java
	 * object using GSon
	 * 
	 * @param context
	 * @param RequstURL
	 *            the uri, and pass in the parameter
	 * @param ObjectType
	 *            the object class types wanted for output
	 * @return a java object casted from the json data from the request
	 * @throws IOException
	 */
	public static Object NetObjectTransport(Context context,
			String RequstURL, Type ObjectType) throws IOException {
		GalHttpRequest galHttpRequest = GalHttpRequest.requestWithURL(context,
				RequstURL);
		InputStream isnewInputStream = galHttpRequest.startSynchronous();
		StringBuffer sb = new StringBuffer();
		// This overload decodes the body as GB2312, while the parameter overload uses utf-8. Line
		// breaks are dropped before parsing.
		BufferedReader br = new BufferedReader(new InputStreamReader(
				isnewInputStream, "GB2312"));
		String data = "";
		while ((data = br.readLine()) != null) {
			sb.append(data);
		}
		br.close();
		String result = sb.toString();
		Gson gson = new Gson();
		// Gson returns null for an empty body. Malformed JSON throws an unchecked Gson exception,
		// which IOException does not cover.
		return gson.fromJson(result, ObjectType);

	}

	/**
	 * get a link http request ,get the requesting data, and cast them into java
	 * object using GSon
	 * 
	 * @param context
	 * @param BaseUrl
	 *            the uri
	 * @param par
	 *            the parameter
	 * @param ObjectType
	 * @return
	 * @throws IOException
	 */
	public static Object NetObjectTransport(Context context, String BaseUrl,
			NameValuePair[] par, Type ObjectType) throws IOException {
		GalHttpRequest galHttpRequest = GalHttpRequest.requestWithURL(context,
				BaseUrl, par);
		// Caching is turned off only in this overload.
		galHttpRequest.setCacheEnable(false);
		InputStream isnewInputStream = galHttpRequest.startSynchronous();
		StringBuffer sb = new StringBuffer();
		BufferedReader br = new BufferedReader(new InputStreamReader(
				isnewInputStream, "utf-8"));
		String data = "";
		while ((data = br.readLine()) != null) {
			sb.append(data);
		}
		br.close();
		String result = sb.toString();

		Gson gson = new Gson();

		return gson.fromJson(result, ObjectType);

	}

	public static String RequestPost(Context context, String BaseUrl,
			List<? extends NameValuePair> par) throws IOException {
		HttpPost httpRequest = new HttpPost(BaseUrl);
		// A non-200 status yields an empty string, not null. I/O errors propagate to the caller.
		String strResult = "";
		httpRequest.setEntity(new UrlEncodedFormEntity(par, "UTF-8"));
		HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		}
		return strResult;

	}

}
