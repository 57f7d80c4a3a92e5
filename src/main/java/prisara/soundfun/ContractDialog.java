/*
 * Shows the layout_contract view in an AlertDialog with the launcher icon and one button that has
 * no click listener.
 */
package prisara.soundfun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

public class ContractDialog extends AlertDialog {

	
	private WebView mWebView = null;
	
	public ContractDialog(Context context) {
		
		super(context);
	
		// Inflated with no parent, because setView puts it inside the dialog.
		View view = getLayoutInflater().inflate(R.layout.layout_contract, null);
		// 设置按钮
		setButton("", (DialogInterface.OnClickListener)null);
		// 设置图片
		setIcon(R.drawable.ic_launcher);
		// 设置标题
		setTitle(""  );
		// 显示view
		setView(view);
		 

		
	}
	
	
	
	
    
   
    
}
