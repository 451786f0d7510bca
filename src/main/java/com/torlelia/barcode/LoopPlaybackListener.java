package com.torlelia.barcode;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

/**
 * Rewinds the player to the start when playback completes.
 */
final class LoopPlaybackListener implements OnCompletionListener {
	
	@Override
	public final void onCompletion(final MediaPlayer mp) {
		// Rewinding alone does not resume playback; start() must be called again.
		mp.seekTo(0);
	}
	
}
