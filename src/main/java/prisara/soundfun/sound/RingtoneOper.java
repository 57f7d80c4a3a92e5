/*
 * Copies bundled raw sounds to files and registers an audio file in the media store as a ringtone,
 * notification sound or alarm, then makes it the system default for that role. copyRawSound writes
 * the file. setVoice looks up the file's path in the media store: it updates the role flags of an
 * existing row or inserts a new row, then passes the row's content URI to RingtoneManager.
 * setVoice uses the context stored by the constructor, so an instance must exist before it is
 * called.
 */
package prisara.soundfun.sound;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RingtoneOper {
	/**
	 * Role codes passed to setVoice as id. The same value picks both the media store flags and the
	 * RingtoneManager type, and ALL applies all three types.
	 */
	public static final int RINGTONE = 0;// 铃声
	public static final int NOTIFICATION = 1;// 短信铃声
	public static final int ALARM = 2;// 闹钟铃声
	public static final int ALL = 3; // 所有声音;
	/**
	 * The context is static, so every instance uses the one passed to the most recent constructor.
	 * setVoice reads this field, while copyRawSound uses its own parameter.
	 */
	private static Context context = null;

	public RingtoneOper(Context context) {
		this.context = context;
	}
	
	/**
	 * Copies a raw resource to desPath/desname only when that file does not exist yet, so an
	 * existing file is never overwritten. mkdir creates only the last directory level. Errors are
	 * printed and swallowed, so the caller cannot tell whether the copy happened; a partly written
	 * file is removed, so a later call copies it again.
	 */
	public void copyRawSound(Context context, String desPath, String desname, int SoundRes){
		File dirFile = new File(desPath); 
		if(!dirFile.exists()){
		dirFile.mkdir(); 
		} 
		boolean bFound = (new File(desPath + "/" + desname)).exists(); 
		try { 
		if (!bFound) { // 如果目标文件不存在 
		String destname = desPath + "/" + desname;
		FileOutputStream os = new FileOutputStream(destname); 
		// Copies in 8192-byte chunks (1024 * 8); the loop ends when read returns 0 or -1.
		byte[] buffer = new byte[1024 * 8]; 
		int count = 0; 
		// 复制raw资源中的声音文件
		InputStream is = context.getResources().openRawResource(SoundRes);
		while ((count = is.read(buffer)) > 0) { 
		os.write(buffer, 0, count); 
		} 
		os.close(); 
		is.close(); 
		} 
		} catch (Exception e) { 
		e.printStackTrace(); 
		new File(desPath + "/" + desname).delete();
		}
	}

	/**
	 * @param path
	 *            文件的绝对路径
	 * @param id
	 *            0表示 设置为铃声,1表示通知铃声,2闹钟铃声,3所有声音
	 * @param displayname
	 *            媒体库中的标题和显示名
	 */
	public void setVoice(String path, int id, String displayname) {
		/**
		 * 在媒体数据库中插入音频文件的数据：is_music 是否为音乐 is_ringtone 是否为铃声 is_notification
		 * 是否为消息铃声 is_alarm 是否为闹铃声
		 */
		ContentValues cv = new ContentValues();
		// Ends up as the content URI given to RingtoneManager: built from the row id found by the
		// query, or returned by insert.
		Uri newUri = null;
		// 查询音频文件
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor cursor = context.getContentResolver().query(uri, null, "_data=?",
				new String[] { path }, null);
		// A row already exists, so only the role flags are updated; its title and other columns
		// are left as they were.
		if (cursor.moveToFirst() && cursor.getCount() > 0) {
			// The query used a null projection, and the first column of the matched row is taken
			// as its id; it is parsed with Long.valueOf below.
			String _id = cursor.getString(0);
			cursor.close();
			// Every case clears IS_MUSIC and sets only the matching role flags, except ALL, which
			// sets all three.
			switch (id) {
			case RINGTONE:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				cv.put(MediaStore.Audio.Media.IS_ALARM, false);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case NOTIFICATION:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				cv.put(MediaStore.Audio.Media.IS_ALARM, false);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case ALARM:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				cv.put(MediaStore.Audio.Media.IS_ALARM, true);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case ALL:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				cv.put(MediaStore.Audio.Media.IS_ALARM, true);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			// With an id outside 0 to 3, no flags are put, no default is set and no toast is
			// shown.
			default:
				break;
			}
			// 更新媒体数据库中的文件记录
			context.getContentResolver().update(uri, cv, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
			// 获取生成的音频文件的Uri,（以后拿这个Uri就可以设置铃声）
			newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
			// 更改成功之后，对默认铃声进行设置
			switch (id) {
			case RINGTONE:
				// 设置为铃声
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE, newUri);
				Toast.makeText(context, "设置铃声成功！", Toast.LENGTH_SHORT).show();
				break;
			case NOTIFICATION:
				// 设置为短信铃声
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, newUri);
				Toast.makeText(context, "设置短信通知声成功！", Toast.LENGTH_SHORT).show();

				break;
			case ALARM:
				// 设置为闹钟铃声
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_ALARM, newUri);
				Toast.makeText(context, "设置闹铃成功！", Toast.LENGTH_SHORT).show();
				break;
			// ALL points all three default types at the same URI and shows no toast.
			case ALL:
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE, newUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, newUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_ALARM, newUri);
				break;
			default:
				break;
			}

		} else {
			// No row has this path, so the branch inserts a new one carrying the flags plus the
			// path, title and display name.
			cursor.close();
			uri = MediaStore.Audio.Media.getContentUriForPath(path);
			cv = new ContentValues();
			switch (id) {
			case RINGTONE:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				cv.put(MediaStore.Audio.Media.IS_ALARM, false);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case NOTIFICATION:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				cv.put(MediaStore.Audio.Media.IS_ALARM, false);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case ALARM:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				cv.put(MediaStore.Audio.Media.IS_ALARM, true);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case ALL:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				cv.put(MediaStore.Audio.Media.IS_ALARM, true);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			default:
				break;
			}
			// The data column ties the new row to the file path. The next setVoice call for the
			// same path finds it through the query above and takes the update branch.
			cv.put(MediaStore.MediaColumns.DATA, path);
			cv.put(MediaStore.MediaColumns.TITLE, displayname);
			cv.put(MediaStore.MediaColumns.DISPLAY_NAME, displayname);
			// Insert always targets the external audio table, whichever table getContentUriForPath
			// picked. The URI it returns already identifies the new row, so no id is appended.
			newUri = context.getContentResolver().insert(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
			switch (id) {
			case RINGTONE:
				// 设置为铃声
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE, newUri);
				Toast.makeText(context, "设置铃声成功！", Toast.LENGTH_SHORT).show();
				break;
			case NOTIFICATION:
				// 设置为短信铃声
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, newUri);
				Toast.makeText(context, "设置短信通知声成功！", Toast.LENGTH_SHORT).show();

				break;
			case ALARM:
				// 设置为闹钟铃声
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_ALARM, newUri);
				Toast.makeText(context, "设置闹铃成功！", Toast.LENGTH_SHORT).show();
				break;
			case ALL:
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE, newUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, newUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_ALARM, newUri);
				break;
			default:
				break;
			}

		}

	}

}
