/*
 * Collects the server endpoints and storage paths the app shares, reads the user fields saved
 * locally in the SoundFunUser preferences, and offers an RC4-style stream transform keyed by
 * keyString. Each user getter decodes the stored value with SoundFunUser.decode and keeps only the
 * text before the first "sec" marker.
 */
package prisara.soundfun;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import prisara.soundfun.user.SoundFunUser;

public class Constans {
	public static final  String	 STRNetAddr = "http://www.soundshow.example:8080";
	
	public static final String LOGIN_URL ="http://www.soundshow.example:8080/SoundFunWeb/servlet/SoundFunLoginServlet";
	public static final String REGISTER_URL = "http://www.soundshow.example:8080/SoundFunWeb/servlet/SoundFunRegisterServlet";
	public static final String CHANGEPASSWORD_URL = "http://www.soundshow.example:8080/SoundFunWeb/servlet/SoundFunUserChangePswServlet";
	public static final String FILEACCEPTSERVLET = "http://www.soundshow.example:8080/SoundFunWeb/servlet/FileAcceptServlet";
	public static final String REQUEST_HOTS = "http://www.soundshow.example:8080/SoundFunWeb/servlet/GetHotListServlet";
	public static final String REQUEST_MYSHARE = "http://www.soundshow.example:8080/SoundFunWeb/servlet/GetMyShareListServlet";
	public static final String REQUEST_NEW = "http://www.soundshow.example:8080/SoundFunWeb/servlet/GetNewestListServlet";
	public static final String FILESTOREPATH_BASE="http://www.soundshow.example:8080/SoundFunWeb/files/";
	
	public static boolean DEBUG = true;

	public static final int MAX_ANIMAL = 52;
	public static final int MAX_WEAPON = 3;
	public static final int MAX_ODD = 18;

	//下面在根目录下创造文件夹
	public static final String BASE_RECORD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/SoundFunShow/Sound/";

	// RC4 密钥
	private static final String keyString="";
	
	
	public static String  getLocalUserShowName(Context context)
	{
		SharedPreferences Sp = context.getSharedPreferences("SoundFunUser", Context.MODE_PRIVATE);  
		String showNamesec = Sp.getString("showname", "");
		String showName = new String(SoundFunUser.decode(showNamesec));
		// The decoded text must contain "sec", or indexOf returns -1 and substring throws; for
		// example a decoded "abcsec" gives "abc". The two getters below follow the same rule.
		showName = showName.substring(0,showName.indexOf("sec"));
		return showName;
	}
	
	public static String  getLocalUserName(Context context)
	{
		SharedPreferences Sp = context.getSharedPreferences("SoundFunUser", Context.MODE_PRIVATE);  
		String usernamesec = Sp.getString("user", "");
		String username = new String(SoundFunUser.decode(usernamesec));
		username = username.substring(0,username.indexOf("sec"));
		return username;
	}
	
	public static String  getLocalUserEmail(Context context)
	{
		SharedPreferences Sp = context.getSharedPreferences("SoundFunUser", Context.MODE_PRIVATE);  
		String emailsec = Sp.getString("email", "");
		String email = new String(SoundFunUser.decode(emailsec));
		email = email.substring(0,email.indexOf("sec"));
		return email;
	}
	
	
	
	
	
	public static String StringWithRC4(String aInput) {
		 
		// iS is the 256-entry permutation state; iK repeats the key characters, each cast to a
		// byte, to fill 256 slots.
		int[] iS = new int[256];
		byte[] iK = new byte[256];
		short x;
  
		for (int i = 0; i < 256; i++)
			iS[i] = i;
 
		for (x = 0; x < 256; x++) {
			iK[x] =  (byte) keyString.charAt(x%keyString.length()); 
		}
 
		int j = 0;
		// Key scheduling: each step mixes a key byte into j and swaps iS[i] with iS[j], so the
		// order of iS depends on the key.
		for (int i = 0; i < 255; i++) {
			j = (j + iS[i] + iK[i]) % 256;
			int temp = iS[i];
			iS[i] = iS[j];
			iS[j] = temp;
		}
 
		int i = 0;
		j = 0;
  
		char[] iInputChar = aInput.toCharArray();
		char[] iOutputChar = new char[iInputChar.length];
		// Each input char is XORed with one keystream value, so running the output through again
		// with the same key restores the input; the state advances once per char.
		for (short iC = 0; iC < iInputChar.length; iC++) {
			i = (i + 1) % 256;
			j = (j + iS[i]) % 256;
			int temp = iS[i];
			iS[i] = iS[j];
			iS[j] = temp;
			// Picks the keystream index from the two swapped entries, e.g. iS[i]=200 and iS[j]=100
			// give t=300%256=44.
			int t = (iS[i] + (iS[j] % 256)) % 256;
			int iY = iS[t];
			char iCY =  (char) iY;
			iOutputChar[iC] = (char) (iInputChar[iC] ^ iCY); 
		}
 
		return new String(iOutputChar);
	}

	
}
