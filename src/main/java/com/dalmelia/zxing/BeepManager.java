/*
 * Gives feedback after a successful scan: a short, quiet beep on the music stream and a 200 ms
 * vibration. updatePrefs decides from the ringer mode whether to beep and builds the player once.
 * playBeepSoundAndVibrate uses the player, and close releases it. The methods are synchronized
 * because they share mediaPlayer.
 */
package com.dalmelia.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.dalmelia.apdemo.util.Utils;

import java.io.IOException;

/**
 * Plays raw/beep and vibrates once a code is read. The beep is left out when the phone's ringer is
 * silent or on vibrate.
 */
public final class BeepManager {

	/**
	 * Volume for both channels, on the 0 to 1 scale that setVolume takes.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;

	public BeepManager(Activity activity) {
		this.activity = activity;
		this.mediaPlayer = null;
		updatePrefs();
	}

	public synchronized void updatePrefs() {
		AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Only the normal ringer mode allows the beep. Silent and vibrate turn it off, but the
		// vibration still happens.
		playBeep = audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		// The player is built only once. A later call made while the ringer is silent keeps the
		// existing player and only stops its use through playBeep.
		if (playBeep && mediaPlayer == null) {
			// Lets the hardware volume keys adjust the music stream, which the beep plays on,
			// while this activity is in front.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = buildMediaPlayer(activity);
		}
	}

	public synchronized void playBeepSoundAndVibrate() {
		// mediaPlayer is null when building it failed, so the beep is skipped in that case.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public synchronized void close() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Returns a prepared player for the raw beep resource. When the resource can't be opened or
	 * the player rejects it, the player is released and null is returned.
	 */
	private static MediaPlayer buildMediaPlayer(Context activity) {
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor file = activity.getResources().openRawResourceFd(Utils.getResourceIdByName("R.raw.beep"));
			try {
				player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			} finally {
				// The descriptor is closed once setDataSource has run, whether or not it
				// succeeded.
				file.close();
			}
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			player.prepare();
			return player;
		} catch (IOException ioe) {
			player.release();
			return null;
		} catch (RuntimeException re) {
			player.release();
			return null;
		}
	}
}
