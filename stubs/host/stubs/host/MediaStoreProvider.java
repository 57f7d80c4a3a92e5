/*
 * Host's part (Robolectric stands in for the Android device): the device's MediaStore, as a small
 * provider for the authority "media" that keeps what is inserted and answers queries by _data
 * or by row id.
 */
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores inserted rows in one static list, numbering ids from 1, and serves query and update from
 * the same row matcher.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final String[] COLUMNS = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
			MediaStore.MediaColumns.TITLE, MediaStore.Audio.Media.IS_RINGTONE,
			MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_MUSIC };
	public static final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		rows.clear();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String[] columns = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : find(uri, selection, args)) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		List<ContentValues> found = find(uri, selection, args);
		for (ContentValues row : found) {
			row.putAll(values);
		}
		return found.size();
	}

	private List<ContentValues> find(Uri uri, String selection, String[] args) {
		List<ContentValues> found = new ArrayList<ContentValues>();
		for (ContentValues row : rows) {
			boolean byId = selection == null && String.valueOf(row.get(MediaStore.MediaColumns._ID))
					.equals(uri.getLastPathSegment());
			// Selection text is ignored; only args[0] is compared with _data, whereas the
			// platform's MediaStore evaluates the selection.
			boolean byData = selection != null && args != null && args[0].equals(row.get(MediaStore.MediaColumns.DATA));
			if (byId || byData) {
				found.add(row);
			}
		}
		return found;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
