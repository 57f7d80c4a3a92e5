/*
 * Lets the user browse folders starting at the external storage root and pick one file, returning
 * its absolute path in the RESULT_PATH extra. onCreate sets RESULT_CANCELED first, so leaving
 * without a choice reports a cancel. getDir fills mFiles and the list rows in the same order, so a
 * clicked row's position indexes mFiles directly; onListItemClick opens folders in place and
 * finishes with a chosen file.
 */
package prisara.soundfun.openshare;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import prisara.soundfun.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件选择界面：从SD卡根目录浏览，选中文件后以RESULT_PATH返回其路径
 */
public class FileDialog extends ListActivity {
	public static final String RESULT_PATH = "RESULT_PATH";
	private static final String ITEM_KEY = "key";
	private static final String ITEM_IMAGE = "image";

	private TextView mPathTextView;
	private List<File> mFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);
		mPathTextView = (TextView) findViewById(R.id.path);
		setResult(RESULT_CANCELED);
		getDir(Environment.getExternalStorageDirectory());
	}

	private void getDir(File dir) {
		File[] children = dir.listFiles();
		// listFiles gives null for a folder that can't be read; the previous listing then stays on
		// screen.
		if (children == null) {
			Toast.makeText(this, getString(R.string.cant_read_folder), Toast.LENGTH_SHORT).show();
			return;
		}
		mPathTextView.setText(dir.getAbsolutePath());
		// Arrays.sort orders File objects by path name, so entries appear alphabetically.
		Arrays.sort(children);
		mFiles.clear();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		File root = Environment.getExternalStorageDirectory();
		// The "../" row is left out at the storage root, so browsing cannot climb above it through
		// the list.
		if (!dir.equals(root) && dir.getParentFile() != null) {
			mFiles.add(dir.getParentFile());
			rows.add(row("../", R.drawable.folder));
		}
		for (File child : children) {
			mFiles.add(child);
			rows.add(row(child.getName(), child.isDirectory() ? R.drawable.folder : R.drawable.file));
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.file_dialog_row,
				new String[] { ITEM_KEY, ITEM_IMAGE }, new int[] { R.id.fdrowtext, R.id.fdrowimage }));
	}

	private Map<String, Object> row(String name, int image) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put(ITEM_KEY, name);
		row.put(ITEM_IMAGE, image);
		return row;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = mFiles.get(position);
		if (file.isDirectory()) {
			getDir(file);
		} else {
			Intent result = new Intent();
			result.putExtra(RESULT_PATH, file.getAbsolutePath());
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
