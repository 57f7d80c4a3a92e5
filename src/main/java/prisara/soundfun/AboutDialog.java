/*
 * Builds an about box from the layout_about view, with the launcher icon, the app version string
 * as its title, and one button that has no click listener.
 */
package prisara.soundfun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 关于说明框的界面.
 */
public class AboutDialog extends AlertDialog {

	public AboutDialog(Context context) {
		super(context);
		View view = getLayoutInflater().inflate(R.layout.layout_about, null);
		// 设置按钮
		setButton("", (DialogInterface.OnClickListener) null);
		// 设置图片
		setIcon(R.drawable.ic_launcher);
		// 设置标题
		setTitle(context.getResources().getString(R.string.appversion));
		// 显示view
		setView(view);
	}
}
