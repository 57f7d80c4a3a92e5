/*
 * Shows the page at the given URL in layout_notification's WebView inside an AlertDialog; the
 * title stays empty until the page finishes loading, when a message to mHandler sets it to the app
 * version string.
 */
package prisara.soundfun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NotificationDialog extends AlertDialog {

	private WebView mWebView = null;
	private Handler mHandler;
	private Context preContext;
	
	public NotificationDialog(Context context,String notificationUrlString) {

		
		super(context);
		
		preContext = context;
		
		// Uses the looper of the thread running the constructor, and any message sets the title,
		// whatever its what value.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
									
			setTitle(preContext.getResources().getString(R.string.appversion));
			};
			};
		
		View view = getLayoutInflater().inflate(R.layout.layout_notification, null);
		
		// 显示view
		setView(view);
		
		// 设置按钮
		setButton("", (DialogInterface.OnClickListener)null);
		// 设置图片
		setIcon(R.drawable.ic_launcher);
		// 设置标题
		setTitle(""  );
			
		
		
		//加载webview
		mWebView = (WebView)view.findViewById(R.id.notification_webview);
		// Colour 0 is fully transparent, so the dialog background shows behind the page.
		mWebView.setBackgroundColor(0);
		mWebView.setWebViewClient(new WebViewClient() {					
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mHandler.sendEmptyMessage(0);
				}
			});		
		
		mWebView.loadUrl(notificationUrlString);
		
		
		
		
	}

}
