/*
 * Reads the beep and vibrate preferences and builds a MediaPlayer for the raw beep resource once;
 * playAndVibrate then beeps and vibrates as those settings allow. loadPreferences can be called
 * again to pick up changed settings. It never rebuilds an existing player, and while the player is
 * null playAndVibrate skips the beep.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the beep sound and vibrates after a scan, as the preferences say. The beep stays silent
 * while the ringer is not in normal mode.
 */
final class BeepManager {

	private static final String TAG = BeepManager.class.getSimpleName();

	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	BeepManager(Activity activity) {
		this.activity = activity;
		this.mediaPlayer = null;
		loadPreferences();
	}

	void loadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// When these preferences were never set, the beep is on and vibration is off.
		playBeep = prefs.getBoolean("preferences_play_beep", true);
		vibrate = prefs.getBoolean("preferences_vibrate", false);
		if (playBeep) {
			AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				playBeep = false;
			}
		}
		// A player built earlier is kept even if playBeep later turns false; playAndVibrate checks
		// playBeep before starting it.
		if (playBeep && mediaPlayer == null) {
			// The volume keys change the media volume the beep plays at.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = buildMediaPlayer(activity);
		}
	}

	void playAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private static MediaPlayer buildMediaPlayer(Context activity) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// rewinds after each beep, so the next start() plays it from the beginning
		mediaPlayer.setOnCompletionListener(new LoopPlaybackListener());
		try {
			AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			} finally {
				file.close();
			}
			mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			// prepare() is synchronous, so the player can start() as soon as this returns.
			mediaPlayer.prepare();
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			// On a load or prepare failure the player is released and null is returned.
			// loadPreferences stores that null, so calling it again retries the build.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}
}
