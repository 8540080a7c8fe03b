package com.zaldano.dreamfishseasons.common;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Consists of total SoundManager Operation for the Application Background Music
 * Ticks or Click Sounds Etc...
 */
public class TapFishSoundManager {
	// Static Values of SoundManager
	private static TapFishSoundManager soundManager = null;

	// Currently Playing Background Music
	private int currentBGM;

	private boolean backgroundMuted;

	// To store the MusicPlayer inorder to apply events like Play, Pause, Stop
	// etc...
	private HashMap<String, MediaPlayer> tickPlayerMap = null;
	// To Check Whether BackGound Music is Enable or not
	private boolean bgEnabled = true;
	// To Check Whether Ticks or Click Sounds Enable or not
	private boolean ticksEnabled = true;
	private boolean bgStopped = false;
	public boolean isMusicOn = true;

	// Player for the background music
	private MediaPlayer backgroundPlayer = null;

	private TapFishSoundManager() {
		super();
		tickPlayerMap = new HashMap<String, MediaPlayer>();
	}

	public static TapFishSoundManager getInstance() {
		if (soundManager == null) {
			soundManager = new TapFishSoundManager();
		}
		return soundManager;
	}

	/**
	 * Drops the player reference so the next playBackgroundMusic(int) builds a new player. The old
	 * player is released here.
	 */
	public void reset() {
		if (soundManager != null) {
			if (soundManager.backgroundPlayer != null) {
				soundManager.backgroundPlayer.release();
			}
			soundManager.backgroundPlayer = null;
		}
	}

	/**
	 * Plays a tick sound from a raw resource once; the player is stored under
	 * the resource id.
	 */
	public void playTickSound(int sound) {
		if (!isMusicOn || !ticksEnabled) {
			return;
		}
		MediaPlayer listTickSound = getMediaPlayerWithDataSourceSet(sound);
		prepareTickSoundAsynchronously(listTickSound, sound, false);
	}

	// / ///////////////Stop All Sounds//////////////////////////
	public void stopAllTickSounds() {
		// Paused players are reset and released too. The map is emptied afterwards so no released
		// player stays reachable.
		for (MediaPlayer mp : tickPlayerMap.values()) {
			if (mp.isPlaying()) {
				mp.pause();
			}
			mp.reset();
			mp.release();
		}
		if (tickPlayerMap != null) {
			tickPlayerMap.clear();
		}
	}

	public void stopAll() {
		stopBackgroundMusic();
		stopAllTickSounds();
	}

	// /////////////////// Music OFF//////////////////////////////
	public boolean isBackgroundMuted() {
		return backgroundMuted;
	}

	public void muteBackground() {
		backgroundMuted = true;
	}

	public void unMuteBackground() {
		backgroundMuted = false;
	}

	/**
	 * Creates the looping background player for the given resource if none
	 * exists yet and starts it.
	 * 
	 * @param file
	 */
	public void playBackgroundMusic(int file) {
		if (!isMusicOn) {
			return;
		}

		// If a player already exists, the argument is ignored and the current track resumes.
		// currentBGM is recorded only when a new player is built.
		if (backgroundPlayer == null) {
			backgroundPlayer = MediaPlayer.create(BaseActivity.getContext(), file);
			if (backgroundPlayer != null) {
				backgroundPlayer.setLooping(true);
			}
			currentBGM = file;
		}
		if (backgroundPlayer != null) {
			backgroundPlayer.start();
		}

	}

	public void stopBackgroundMusic() {
		// A playing or paused player is stopped and released, so the next play builds a new one.
		if (backgroundPlayer != null) {
			backgroundPlayer.stop();
			backgroundPlayer.release();
			backgroundPlayer = null;
		}
	}

	public void pauseBackgroundMusic() {
		if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
			if (backgroundPlayer.isPlaying()) {
				backgroundPlayer.pause();
			}
		}
	}

	/**
	 * Replays currentBGM. Unlike the int overload, this one also honours bgEnabled.
	 */
	public void playBackgroundMusic() {
		if (!isMusicOn || !bgEnabled) {
			return;
		}
		if (bgStopped) {
			bgStopped = false;
		}
		playBackgroundMusic(currentBGM);
	}

	public boolean isBackgroundMusicPlaying() {
		if (backgroundPlayer != null) {
			return backgroundPlayer.isPlaying();
		}
		return false;
	}

	public void enableBackgroundMusic() {
		bgEnabled = true;
	}

	public void disableBackgroundMusic() {
		bgEnabled = false;
		stopBackgroundMusic();
	}

	public boolean isBackgroundMusicEnabled() {
		return bgEnabled;
	}

	public void enableTicks() {
		ticksEnabled = true;
	}

	public void disableTicks() {
		ticksEnabled = false;
		stopAllTickSounds();
	}

	public boolean isTickSoundEnabled() {
		return ticksEnabled;
	}

	/**
	 * Clears the singleton so the next getInstance starts with an empty player map.
	 */
	public void onDestroy() {
		stopAll();
		soundManager = null;
	}

	// Plays a looping sound from a file, stored under the fish id
	public void playTickSound(String fileLocation, int fishId) {
		if (!isMusicOn || !ticksEnabled) {
			return;
		}
		MediaPlayer listTickSound = getMediaPlayerWithDataSourceSet(fileLocation);
		prepareTickSoundAsynchronously(listTickSound, fishId, true);
	}

	/**
	 * Keys are the id followed by "_"; for example, id 12 is stored as "12_".
	 */
	public void stopTickSoundWithKey(int key) {
		if (tickPlayerMap != null) {
			MediaPlayer mp = tickPlayerMap.get(key + "_");
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp.reset();
				mp.release();

				tickPlayerMap.remove(key + "_");
			}
		}
	}

	/**
	 * Returns null if the resource cannot be opened, and prepareTickSoundAsynchronously skips a
	 * null player.
	 */
	private MediaPlayer getMediaPlayerWithDataSourceSet(int sound) {
		AssetFileDescriptor afd = null;
		MediaPlayer player = null;
		try {
			afd = BaseActivity.getContext().getResources().openRawResourceFd(sound);
			if (afd != null) {
				player = new MediaPlayer();
				player.reset();
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}
		} catch (Exception e) {
			GapiLog.e("TapFishSoundManager", e);
		} finally {
			if (afd != null) {
				try {
					afd.close();
				} catch (Exception e) {
					GapiLog.e("TapFishSoundManager", e);
				}
			}
		}
		return player;
	}
	
	private MediaPlayer getMediaPlayerWithDataSourceSet(String fileLocation) {
		MediaPlayer player = null;
		FileInputStream fis = null;
		try {
			File file = new File(fileLocation);
			fis = new FileInputStream(file);
			player = new MediaPlayer();
			player.reset();
			player.setDataSource(fis.getFD());
		} catch (Exception e) {
			GapiLog.e("TapFishSoundManager", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					GapiLog.e("TapFishSoundManager", e);
				}
			}
		}
		return player;
	}

	private void prepareTickSoundAsynchronously(MediaPlayer listTickSound, final int playResourceID, final boolean isLoop) {
		if (listTickSound != null) {
			try {
				listTickSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						// The flags are checked again here because ticks may be turned off between
						// prepareAsync and this callback.
						if (isMusicOn && ticksEnabled && player != null) {
							player.setLooping(isLoop);
							player.start();
						}
					}
				});

				listTickSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// If the player is not in the map, key stays "" and the remove does
						// nothing. Looping players never complete, so they stay in the map until
						// stopTickSoundWithKey or stopAllTickSounds.
						String key = "";
						if (mp != null) {
							if (tickPlayerMap != null) {
								for (String itr : tickPlayerMap.keySet()) {
									if (tickPlayerMap.get(itr) == mp) {
										key = itr;
										break;
									}
								}
							}
							tickPlayerMap.remove(key);
							mp.reset();
							mp.release();
						}
					}
				});
				listTickSound.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning false makes MediaPlayer call onCompletion, which removes and
						// releases the player.
						return false;
					}
				});
				listTickSound.prepareAsync();
				// The player is stored once preparation has started. A second sound with the same
				// id replaces the earlier map entry; an earlier looping player is stopped first.
				if (isLoop) {
					stopTickSoundWithKey(playResourceID);
				}
				tickPlayerMap.put(playResourceID + "_", listTickSound);
			} catch (Exception e) {
				GapiLog.e("TapFishSoundManager", e);
			}
		}
	}
}
