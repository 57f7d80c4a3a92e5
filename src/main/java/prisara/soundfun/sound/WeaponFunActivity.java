/*
 * Runs a weapon mini-game screen where tapping the weapon image fires one of seven shots, a long
 * press reloads and the left and right buttons switch between weapon images. A single MediaPlayer
 * is shared by every action: each tap or long press stops and releases the current player before
 * creating a new one for the next sound. bulletsLeft drives both firing and the magazine picture,
 * because it is used directly as an index into the bullets drawable list. All images are rescaled
 * against the screen size read once in initdata.
 */
package prisara.soundfun.sound;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import prisara.soundfun.Constans;
import prisara.soundfun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 武器模式
 */
public class WeaponFunActivity extends Activity implements MediaPlayer.OnCompletionListener{

	/**
	 * Holds only the most recently started sound; it is replaced on each shot or reload, and it is
	 * null after onPause.
	 */
	private MediaPlayer mediaPlayer;
	
	/* UI */
	private ImageView weaponImageView;
	private ImageView bulletImageView;
	private Button leftWeaponButton;
	private Button rightWeaponButton;
	private TextView mHintsTextView;
	/**
	 * Ranges from 0 to 7 and doubles as the index into bullets, so it must never exceed
	 * bullets.size() - 1.
	 */
	private int bulletsLeft = 7;
	/**
	 * Filled by initdata before any bitmap is scaled; while they are still 0 the scale factors
	 * would be 0.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_weaponfunmode);
        // The order matters: initdata must fill bullets and the screen size, and initWidget must
        // find the views, before flashWeapon draws into them.
        initdata();
        initWidget();
        flashWeapon();
        SoundActivity.activityList.add(this);
	}
	
	/**
	 * Entry i of bullets is the magazine picture for i shots left, so index 0 is the empty
	 * magazine and index 7 is full.
	 */
	private void initdata(){
		if(bullets != null) bullets.clear();
		bullets = new ArrayList<Integer>();
		bullets.add(R.drawable.ballesvide);
		bullets.add(R.drawable.ballesgun1);
		bullets.add(R.drawable.ballesgun2);
		bullets.add(R.drawable.ballesgun3);
		bullets.add(R.drawable.ballesgun4);
		bullets.add(R.drawable.ballesgun5);
		bullets.add(R.drawable.ballesgun6);
		bullets.add(R.drawable.ballesgun7);
		//获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();    
        getWindowManager().getDefaultDisplay().getMetrics(dm);    
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
	}
	
	private void initWidget(){
		mHintsTextView = (TextView)findViewById(R.id.wm_tv_hints);
		mHintsTextView.setVisibility(View.GONE);
		mediaPlayer = new MediaPlayer();
		leftWeaponButton = (Button)findViewById(R.id.wm_iv_left);
		rightWeaponButton = (Button)findViewById(R.id.wm_iv_right);
		weaponImageView = (ImageView)findViewById(R.id.wm_iv_weapon);
		bulletImageView = (ImageView)findViewById(R.id.wm_iv_bullet);
		
		weaponImageView.setOnClickListener(new MyBtnListener());
		leftWeaponButton.setOnClickListener(new MyBtnListener());
		rightWeaponButton.setOnClickListener(new MyBtnListener());
        
		//重新装弹
		weaponImageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A reload clears any "no bullets" hint, refills to 7 and plays the refill sound,
				// replacing whatever sound was playing.
				mHintsTextView.setVisibility(View.GONE);
				if(mediaPlayer != null){
					mediaPlayer.stop();
					mediaPlayer.release();
				}
				bulletsLeft = 7;
				bulletImageView.setImageDrawable(getBulletLeftBitmap(bulletsLeft));
				mediaPlayer = MediaPlayer.create(WeaponFunActivity.this, R.raw.bullet_refill);
				mediaPlayer.start();
				// Returning true consumes the long press, so the same gesture does not also fire a
				// shot through MyBtnListener.
				return true;
			}
		});
        
	}
	
	class MyBtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.wm_iv_weapon:
				// The null check covers the state after onPause, where the player has been
				// released and set to null.
				if(mediaPlayer != null){
					mediaPlayer.stop();
					mediaPlayer.release();
				}
				// With bulletsLeft at 0 the shot is refused, so the count stays at or above 0 and
				// the bullets index stays valid.
				if(bulletsLeft - 1 >= 0){
					bulletsLeft--;
					BaseSoundAdapter mybaseSoundAdapter = new BaseSoundAdapter(WeaponFunActivity.this, FUNMODE_CLICK);
					// Picks the shot sound from the click-mode BaseSoundAdapter list at
					// currentWeaponNum, so that list needs at least as many entries as weapons.
					mediaPlayer = MediaPlayer.create(WeaponFunActivity.this, mybaseSoundAdapter.resItems.get(currentWeaponNum).getSoundResId());
					mediaPlayer.start();
					bulletImageView.setImageDrawable(getBulletLeftBitmap(bulletsLeft));
				}else{
					// An empty magazine shows the hint and plays the empty sound; the count is
					// unchanged until a long press reloads.
					mHintsTextView.setVisibility(View.VISIBLE);
					mediaPlayer = MediaPlayer.create(WeaponFunActivity.this, R.raw.nobullet);
					mediaPlayer.start();
				}
				break;
			case R.id.wm_iv_left:
				// Keeps currentWeaponNum between 0 and Constans.MAX_WEAPON - 1; a switch refills
				// the magazine and redraws both images.
				if(currentWeaponNum - 1 >= 0){
					currentWeaponNum--;
					bulletsLeft = 7; //将子弹数设置为满
					flashWeapon();
				}else{
					Toast.makeText(WeaponFunActivity.this, "左边没有武器了哦！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.wm_iv_right:
				if(currentWeaponNum + 1 < Constans.MAX_WEAPON){
					currentWeaponNum++;
					bulletsLeft = 7; //将子弹数设置为满
					flashWeapon();
				}else{
					Toast.makeText(WeaponFunActivity.this, "右边没有武器了哦！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	}
	
	public List<Integer>bullets;//子弹
	private final int FUNMODE_SHAKE = 1;
    private final int FUNMODE_CLICK = 2;
	/**
	 * Indexes both imgRes and the adapter's sound list.
	 */
	private int currentWeaponNum = 0; //刷新用来记录当前武器的
	/**
	 * Weapon images, indexed by currentWeaponNum.
	 */
	public int[] imgRes = {R.drawable.wp_1, R.drawable.wp_3, R.drawable.wp_4};
	
	//初始化武器
	private void flashWeapon(){
		// Redraws the magazine for the current count and decodes the weapon picture for
		// currentWeaponNum.
		bulletImageView.setImageDrawable(getBulletLeftBitmap(bulletsLeft));
		weaponImageView.setImageDrawable(changeWeaponBitmapDrawable(BitmapFactory.decodeResource(getResources(),
				imgRes[currentWeaponNum])));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here and nulling the field lets the click handlers skip stop and release when
		// the screen comes back.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private BitmapDrawable getBulletLeftBitmap(int bulletNum){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bullets.get(bulletNum));
		// Each axis is scaled on its own so the picture fills half the screen width and 15% of its
		// height. For example, on a 1080x1920 screen a 200x100 bitmap gets x = 1080/200*0.5 = 2.7
		// and y = 1920/100*0.15 = 2.88, which gives 540x288.
		float potionfloatx = (float) (((float)screenWidth / bitmap.getWidth()) * 0.5);
		float potionfloaty = (float) (((float)screenHeight / bitmap.getHeight()) * 0.15);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(zoomBitmap(bitmap, potionfloatx, potionfloaty));
		return bitmapDrawable;
	}
	
	private BitmapDrawable changeWeaponBitmapDrawable(Bitmap bitmap){
		BitmapDrawable bitmapDrawable;
		// Only a picture larger than the screen on either axis is scaled, each axis to 80% of the
		// screen. For example, 1200x800 on 1080x1920 gives x = 0.72 and y = 1.92, so the result is
		// 864x1536 and the shorter side grows.
		if(bitmap.getHeight() > screenHeight || bitmap.getWidth() > screenWidth ){
			float potionfloatx = (float) (((float)screenWidth / bitmap.getWidth()) * 0.8);
			float potionfloaty = (float) (((float)screenHeight / bitmap.getHeight()) * 0.8);
			bitmapDrawable = new BitmapDrawable(zoomBitmap(bitmap, potionfloatx, potionfloaty));
		}else{
			bitmapDrawable = new BitmapDrawable(bitmap);
		}
		return bitmapDrawable;
	}
	
	public static Bitmap zoomBitmap(Bitmap bitmap, float Xportion,float Yportion)  
	  {  
	    int width = bitmap.getWidth();  
	    int height = bitmap.getHeight();  
	    //根据缩放比例获取到新的长度和宽度  
	    Matrix matrix = new Matrix();  
	    matrix.postScale(Xportion, Yportion); //长和宽放大缩小的比例  
	    // Returns a new filtered bitmap about width*Xportion by height*Yportion in size, built
	    // from the whole source.
	    Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  
	    return newbmp;  
	  }
}
