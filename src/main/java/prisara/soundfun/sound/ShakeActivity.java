/*
 * Plays a random sound from the odd or animal list each time the device is shaken. onResume
 * registers this activity with a ShakeDetector and starts it, and onPause unregisters it. Each
 * onShake calls RandSound, which releases the previous MediaPlayer and creates a new one for the
 * chosen resource. The SoundType extra set by SoundActivity picks the list.
 */
package prisara.soundfun.sound;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import prisara.soundfun.Constans;
import prisara.soundfun.R;

import java.util.Random;

public class ShakeActivity extends Activity implements
		ShakeDetector.OnShakeListener {

	/**
	 * 摇晃检测器
	 */
	private ShakeDetector mShakeDetector;
	private MediaPlayer mediaPlayer;
	private String currentTypeString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shake);
		initShakeDetector();
		initData();
		// Adding itself to SoundActivity's static list lets killall finish this screen when the
		// user quits.
		SoundActivity.activityList.add(this);
	}
	
	private void initData(){
		mediaPlayer = new MediaPlayer();
		currentTypeString = getIntent().getStringExtra("SoundType");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		if (mShakeDetector != null) {
			mShakeDetector.unregisterOnShakeListener(this);
		}
		
		MobclickAgent.onPause(this);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		mShakeDetector.registerOnShakeListener(this);
		mShakeDetector.start();
		MobclickAgent.onResume(this);
	}
	private void initShakeDetector() {
		mShakeDetector = new ShakeDetector(this);
		mShakeDetector.shakeThreshold = 1300;
	}

	/**
	 * Builds a fresh adapter on every shake only to read its resource list. nextInt returns an
	 * index from 0 to MAX - 1; if MAX_ODD were 10, the index would be 0 to 9.
	 */
	public void RandSound() {
		int ResID = 0;
		int randomNum = 0;
		if(currentTypeString.equals("OddSound")){
			// The odd adapter must hold at least MAX_ODD items, and the animal adapter MAX_ANIMAL.
			// Any other SoundType leaves ResID at 0.
			randomNum = new Random().nextInt(Constans.MAX_ODD);
			BaseSoundAdapter mybaseSoundAdapter = new BaseSoundAdapter(ShakeActivity.this, BaseSoundAdapter.TYPE_ODD);
			ResID = mybaseSoundAdapter.resItems.get(randomNum).getSoundResId();
		}else if(currentTypeString.equals("AnimalSound")){
			randomNum = new Random().nextInt(Constans.MAX_ANIMAL);
			BaseSoundAdapter mybaseSoundAdapter = new BaseSoundAdapter(ShakeActivity.this, BaseSoundAdapter.TYPE_ANIMAL);
			ResID = mybaseSoundAdapter.resItems.get(randomNum).getSoundResId();
		}
		
		// The previous player is released before a new one is created, so only one sound plays at
		// a time.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, ResID);
		mediaPlayer.start();
	}

	@Override
	public void onShake() {
		RandSound();
	}
	
	
}
