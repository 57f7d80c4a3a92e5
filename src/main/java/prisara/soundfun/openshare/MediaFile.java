/*
 * Treats a path as audio when its lowercased text after the last dot is in AUDIO_TYPES, so "a.MP3"
 * matches and a name without a dot never does.
 */
package prisara.soundfun.openshare;

import java.util.Arrays;
import java.util.List;

/**
 * 按扩展名判断音频文件
 */
public class MediaFile {
	private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "m4a", "wav", "amr",
			"awb", "wma", "ogg", "aac", "mid", "midi", "3gpp");

	public static boolean isAudioFileType(String path) {
		int dot = path.lastIndexOf('.');
		return dot >= 0 && AUDIO_TYPES.contains(path.substring(dot + 1).toLowerCase());
	}
}
