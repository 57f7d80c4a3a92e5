/*
 * Holds one shared sound's metadata and keeps every string field in memory only in RC4-encrypted
 * form, while the three int fields stay plain. Each constructor and setter passes its input
 * through StringWithRC4 before storing it, and each getter passes the stored value through it
 * again. The cipher restarts from the same fixed key on every call, so the second pass gives back
 * the original text. CheckItemfine is a separate static check on raw values, meant to run before
 * an item is built.
 */
package prisara.soundfun.openshare;

public class SoundItem {
	/**
	 * These string fields, and the ones declared below, hold ciphertext. Read them through the
	 * getters rather than directly, or callers get scrambled characters.
	 */
	private String soundNameShowString;
	private String soundNameStoreString;
	
	public String getSoundFailReasonString() {
		return StringWithRC4(this.soundFailReasonString);
	}
	public void setSoundFailReasonString(String soundFailReasonString) {
		this.soundFailReasonString = StringWithRC4(soundFailReasonString);
	}
	/**
	 * Each getter decrypts the source's value and StringWithRC4 encrypts it again, so the copy
	 * ends up holding the same stored ciphertext as the source.
	 */
	public SoundItem(SoundItem mSoundItem){
		this.SoundNum=mSoundItem.getSoundNum();
		this.soundNameShowString=StringWithRC4(mSoundItem.getSoundNameShowString());
		this.soundNameStoreString=StringWithRC4(mSoundItem.getSoundNameStoreString());
		this.soundContributorString=StringWithRC4(mSoundItem.getSoundContributorString());
		this.soundFileCRC=StringWithRC4(mSoundItem.getSoundFileCRC());
		this.soundUser=StringWithRC4(mSoundItem.getSoundUser());
		this.soundState=StringWithRC4(mSoundItem.getSoundState());
		this.soundAddtime=StringWithRC4(mSoundItem.getSoundAddtime());
		
		this.soundDowloadURL=StringWithRC4(mSoundItem.getSoundDowloadURL());
		this.soundrecommand=mSoundItem.getSoundrecommand();
		this.sounduses=mSoundItem.getSounduses();
		this.soundfilesize=StringWithRC4(mSoundItem.getSoundfilesize());
		this.soundFailReasonString=StringWithRC4(mSoundItem.getSoundFailReasonString());
	}
	public String getSoundUser() {
		return StringWithRC4(this.soundUser);
	}
	public void setSoundUser(String soundUser) {
		this.soundUser = StringWithRC4(soundUser);
	}
	private String soundContributorString;
	private String soundFileCRC;
	private String soundUser;
	private String soundState;
	private String soundAddtime;
	private int SoundNum;
	private String soundDowloadURL;
	private int soundrecommand;
	private int sounduses;
	private String soundfilesize;
	private String soundFailReasonString;
	/**
	 * The one key behind every StringWithRC4 call, so getters decrypt with the same keystream that
	 * setters and constructors encrypted with.
	 */
	private static final String rc4Key = "prisaraSoundFunShare";
	
	/**
	 * Every string argument must be non-null, because StringWithRC4 dereferences its input. The
	 * int arguments are stored unchanged.
	 */
	public SoundItem(int soundnum, String soundnameshowstring, String soundnamestorestring,
			String soundcontributorstring, String soundfilecrc, String sounduser,
			String soundstate, String soundaddtime, String SoundDowloadURL, int soundrecommand, int sounduses, String soundfilesize,String reason) {
		super();
		this.SoundNum = soundnum;
		this.soundNameShowString = StringWithRC4(soundnameshowstring);
		this.soundNameStoreString = StringWithRC4(soundnamestorestring);
		this.soundContributorString = StringWithRC4(soundcontributorstring);
		this.soundFileCRC = StringWithRC4(soundfilecrc);
		this.soundUser=StringWithRC4(sounduser);
		this.soundState = StringWithRC4(soundstate);
		this.soundAddtime = StringWithRC4(soundaddtime);
		this.soundDowloadURL = StringWithRC4(SoundDowloadURL);
		this.soundrecommand = soundrecommand;
		this.sounduses = sounduses;
		this.soundfilesize=StringWithRC4(soundfilesize);
		this.soundFailReasonString = StringWithRC4(reason);
	}
	
	/**
	 * Tests the values in a fixed order and stops at the first failure, printing one console line
	 * for it. Returns true only when every string is non-null and non-blank after trim and both
	 * counts are zero or more. No SoundNum is passed in, so that value is never checked here.
	 */
	public static Boolean CheckItemfine(String soundnameshowstring, String soundnamestorestring,
			String soundcontributorstring, String soundfilecrc, String sounduser,
			String soundstate, String soundaddtime, String SoundDowloadURL, int soundrecommand, int sounduses, String soundfilesize,String reason){
		Boolean isfine=true;
			if(soundnameshowstring==null||soundnameshowstring.trim().equals("")){
				isfine=false;
				System.out.println("soundNameShowString为空！");
			}else if(soundnamestorestring==null||soundnamestorestring.trim().equals("")){
				isfine=false;
				System.out.println("soundNameStoreString为空！");
			}
			else if(soundcontributorstring==null||soundcontributorstring.trim().equals("")){
				isfine=false;
				System.out.println("soundContributorString为空！");
			}
			else if(soundfilecrc==null||soundfilecrc.trim().equals("")){
				isfine=false;
				System.out.println("soundFileCRC为空！");
			}
			else if(sounduser==null||sounduser.trim().equals("")){
				isfine=false;
				System.out.println("");
			}
			else if(soundstate==null||soundstate.trim().equals("")){
				isfine=false;
				System.out.println("");
			}
			else if(soundaddtime==null||soundaddtime.trim().equals("")){
				isfine=false;
				System.out.println("soundAddtime为空！");
			}
			else if(SoundDowloadURL==null||SoundDowloadURL.trim().equals("")){
				isfine=false;
				System.out.println("soundDowloadURL为空！");
			}
			else if(soundrecommand<0){
				isfine=false;
				System.out.println("soundrecommand错误");
			}
			else if(sounduses<0){
				isfine=false;
				System.out.println("soundrecommand错误");
			}
			else if(soundfilesize==null||soundfilesize.trim().equals("")){
				isfine=false;
				System.out.println("soundfilesize错误");
			}
			else if(reason==null||reason.trim().equals("")){
				isfine=false;
				System.out.println("");
			}
		return isfine;
		
	}
	public int getSoundNum() {
		return SoundNum;
	}
	
	public String getSoundfilesize() {
		return StringWithRC4(soundfilesize);
	}

	public void setSoundfilesize(String soundfilesize) {
		this.soundfilesize = StringWithRC4(soundfilesize);
	}
	
	public void setSoundNum(int soundNum) {
		SoundNum = soundNum;
	}
	public String getSoundNameShowString() {
		return StringWithRC4(soundNameShowString);
	}
	public void setSoundNameShowString(String soundNameShowString) {
		this.soundNameShowString = StringWithRC4(soundNameShowString);
	}
	public String getSoundNameStoreString() {
		return StringWithRC4(soundNameStoreString);
	}
	public void setSoundNameStoreString(String soundNameStoreString) {
		this.soundNameStoreString = StringWithRC4(soundNameStoreString);
	}
	public String getSoundContributorString() {
		return StringWithRC4(soundContributorString);
	}
	public void setSoundContributorString(String soundContributorString) {
		this.soundContributorString = StringWithRC4(soundContributorString);
	}
	public String getSoundFileCRC() {
		return StringWithRC4(soundFileCRC);
	}
	public void setSoundFileCRC(String soundFileCRC) {
		this.soundFileCRC = StringWithRC4(soundFileCRC);
	}
	public String getSoundState() {
		return StringWithRC4(soundState);
	}
	public void setSoundState(String soundState) {
		this.soundState = StringWithRC4(soundState);
	}

	public String getSoundAddtime() {
		return StringWithRC4(soundAddtime);
	}

	public void setSoundAddtime(String soundAddtime) {
		this.soundAddtime = StringWithRC4(soundAddtime);
	}
	
	public String getSoundDowloadURL() {
		return StringWithRC4(soundDowloadURL);
	}
	
	public void setSoundDowloadURL(String soundDowloadURL) {
		this.soundDowloadURL = StringWithRC4(soundDowloadURL);
	}
	public int getSoundrecommand() {
		return soundrecommand;
	}
	public void setSoundrecommand(int soundrecommand) {
		this.soundrecommand = soundrecommand;
	}
	public int getSounduses() {
		return sounduses;
	}
	public void setSounduses(int sounduses) {
		this.sounduses = sounduses;
	}

	// RC4 stream cipher: the same call both encrypts and decrypts.
	public static String StringWithRC4(String aInput) {
		// iS becomes the 256-entry permutation, and iK holds the key characters repeated
		// cyclically to fill 256 bytes.
		int[] iS = new int[256];
		byte[] iK = new byte[256];
		int i;
		int j;


		for (i = 0; i < 256; i++) {
			iS[i] = i;
		}
		for (short i1 = 0; i1 < 256; i1++) {
			iK[i1] = (byte) rc4Key.charAt((i1 % rc4Key.length()));
		}
		j = 0;


		// The key-scheduling pass swaps entries of iS using the key bytes. Its result depends only
		// on rc4Key, so every call starts from the same permutation.
		for (i = 0; i < 255; i++) {
			j = (iS[i] + j + iK[i]) % 256;
			int temp = iS[i];
			iS[i] = iS[j];
			iS[j] = temp;
		}

		i = 0;
		j = 0;
		// A null input throws NullPointerException here, and an empty input returns an empty
		// string.
		char[] iInputChar = aInput.toCharArray();
		char[] iOutputChar = new char[iInputChar.length];
		// For each character, i and j advance and iS[i] and iS[j] are swapped, then iS[t] is taken
		// as the next keystream value in 0..255. Because the state is rebuilt per call, the nth
		// character of any input always meets the same keystream value.
		for (short x = 0; x < iInputChar.length; x++) {
			i = (i + 1) % 256;
			j = (iS[i] + j) % 256;
			int temp = iS[i];
			iS[i] = iS[j];
			iS[j] = temp;
			int t = (iS[i] + (iS[j] % 256)) % 256;
			int iY = iS[t];
			char iCY = (char) iY;
			// XOR with a value below 256 changes only the low eight bits of each 16-bit char, so
			// the high bits pass through untouched. For instance, 'a' (0x61) XOR 0x3C gives 0x5D,
			// and 0x5D XOR 0x3C gives 0x61 again. This is why one method both encrypts and
			// decrypts.
			iOutputChar[x] =(char) (iInputChar[x] ^ iCY);
		}
		return new String(iOutputChar);
	}
}
