/*
 * Lazily created singleton that plays one looping background track and any number of one-shot tick
 * sounds through Android MediaPlayer, each built from the BaseActivity context. Tick players stay
 * in a list until the completion listener removes and releases them, or until stopAllTickSounds
 * releases the rest. For background music, bgEnabled gates playback, and bgStopped makes the
 * no-argument resume rebuild the track from currentBGM and the stored volume. Mute, unmute and the
 * volume setter use backgroundPlayer directly, so playBackgroundMusic(id, volume) must have
 * created it first. onDestroy releases everything and clears the singleton.
 */
package com.dalrinor.gapi.common.soundmanager;

import android.media.MediaPlayer;

import com.dalrinor.gapi.activity.BaseActivity;

import java.util.ArrayList;

/**
 * For playing background music call
 * SoundManager.getInstance().playBackgroundMusic(id, volume);
 */

public class SoundManager {

	private static SoundManager soundManager = null;
	private ArrayList<MediaPlayer> tickPlayerList = null;
	private boolean backgroundMuted;
	private boolean bgEnabled = true;
	private boolean ticksEnabled = true;
	private boolean bgStopped = false;
	/**
	 * A finished tick player is removed from the list before it is released, so stopAllTickSounds
	 * does not release it a second time.
	 */
	public MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(mp != null){
				tickPlayerList.remove(mp);
				mp.reset();
				mp.release();
			}
		}
	};
	/**
	 * This is the last applied background volume. unMuteBackground restores it, and resuming after
	 * stopBackgroundMusic reuses it.
	 */
	private float backgroundMusicVolume = 0.0f;
	private MediaPlayer backgroundPlayer = null;
	private int currentBGM;

	private SoundManager(){
		tickPlayerList = new ArrayList<MediaPlayer>(1);
	}

	public static SoundManager getInstance(){
		if(soundManager == null) {
			soundManager = new SoundManager();
		}
		return soundManager;
	}
	/**
	 * Releases the background player and zeroes the volume, but leaves the tick list, the flags
	 * and currentBGM unchanged.
	 */
	public void reset(){
		soundManager.backgroundMusicVolume = 0f;
		if(soundManager.backgroundPlayer != null) {
			soundManager.backgroundPlayer.reset();
			soundManager.backgroundPlayer.release();
		}
		soundManager.backgroundPlayer=null;
	}
	/**
	 * evry time a new mediaplayer will be created so don't call it frequently
	 * @param resId
	 */
	public void playTickSound(int resId)
	{
		// When ticks are disabled the call does nothing. Otherwise each call gets its own player,
		// so overlapping ticks play at the same time.
		if(ticksEnabled){
			MediaPlayer tickPlayer = MediaPlayer.create(BaseActivity.getContext(), resId);
			tickPlayer.setVolume(100f, 100f);
			tickPlayer.setLooping(false);
			tickPlayer.start();
			tickPlayer.setOnCompletionListener(listener);
			tickPlayerList.add(tickPlayer);
		}

	}
	public void stopAllTickSounds(){
		int size = tickPlayerList.size();
		for(int i=0;i<size;i++){
			MediaPlayer mediaPlayer  = tickPlayerList.get(i); 
			if(mediaPlayer !=null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}
				mediaPlayer.reset();
				mediaPlayer.release();
			}
		}
		// The list is cleared only after every player in it has been paused if playing, reset and
		// released.
		tickPlayerList.clear();
	}

	public void stopAll()
	{
		stopBackgroundMusic();
		stopAllTickSounds();
	}

	public boolean isBackgroundMuted() {
		return backgroundMuted;
	}

	public void muteBackground() {
		backgroundMuted = true;
		backgroundPlayer.setVolume(0f, 0f);
	}
	public void unMuteBackground(){
		backgroundMuted = false;
		backgroundPlayer.setVolume(this.backgroundMusicVolume, this.backgroundMusicVolume);
	}

	public float getBackGroundMusicVolume()
	{
		return backgroundMusicVolume;

	}

	public void setBackgroundMusicVolume(float volume)
	{
		this.backgroundMusicVolume = volume;
		backgroundPlayer.setVolume(volume, volume);
	}

	/**
	 * Any previous player is released first, so at most one background player exists. If
	 * MediaPlayer.create returns null, backgroundPlayer stays null and currentBGM and the volume
	 * keep their old values.
	 */
	public void playBackgroundMusic(int id, float volume){
		if(bgEnabled) {
			if(backgroundPlayer != null) {
				backgroundPlayer.reset();
				backgroundPlayer.release();
				backgroundPlayer = null;
			}
			backgroundPlayer = MediaPlayer.create(BaseActivity.getContext(), id);
			if(backgroundPlayer!=null){
				backgroundPlayer.setLooping(true);
				backgroundPlayer.setVolume(volume, volume);
				this.backgroundMusicVolume = volume;
				backgroundPlayer.start();
				currentBGM = id;
			}
		}
	}

	/**
	 * The player is paused rather than released, and bgStopped is set, so the next
	 * playBackgroundMusic() restarts the track from the beginning.
	 */
	public void stopBackgroundMusic(){
		if(backgroundPlayer != null && backgroundPlayer.isPlaying()){
			backgroundPlayer.pause();
			bgStopped = true;
		}
	}

	/**
	 * bgStopped is left unchanged here, so playBackgroundMusic() resumes from the paused position.
	 */
	public void pauseBackgroundMusic(){
		if(backgroundPlayer != null && backgroundPlayer.isPlaying()){
			if(backgroundPlayer.isPlaying()) {
				backgroundPlayer.pause();
			}
		}
	}

	/**
	 * After a stop, the track is recreated through the two-argument overload. The start() that
	 * follows either resumes a paused player or is issued to the one just started.
	 */
	public void playBackgroundMusic(){
		if(bgEnabled) {
			if(bgStopped) {
				bgStopped = false;
				playBackgroundMusic(currentBGM, backgroundMusicVolume);
			}
			backgroundPlayer.start();
		}
	}

	public boolean isBackgroundMusicPlaying(){
		return (backgroundPlayer != null)?backgroundPlayer.isPlaying():false;
	}

	public void enableBackgroundMusic(){
		bgEnabled = true;
	}
	/**
	 * Disabling also stops the music, so enabling it again and calling playBackgroundMusic()
	 * starts the track over.
	 */
	public void disableBackgroundMusic() {
		bgEnabled = false;
		stopBackgroundMusic();
	}

	public boolean isBackgroundMusicEnabled() {
		return bgEnabled;
	}

	public void enableTicks(){
		ticksEnabled = true;
	}
	public void disableTicks() {
		ticksEnabled = false;
		stopAllTickSounds();
	}

	public boolean isTickSoundEnabled() {
		return ticksEnabled;
	}

	public void onDestroy()
	{
		stopAll();
		if(backgroundPlayer != null) {
			backgroundPlayer.reset();
			backgroundPlayer.release();
			backgroundPlayer = null;
		}
		// Dropping the singleton makes the next getInstance build a fresh manager with default
		// flags and an empty tick list.
		soundManager = null;
	}
}
