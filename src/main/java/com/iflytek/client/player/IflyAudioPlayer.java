/*
 * Plays 16-bit mono PCM at 16 kHz, the synthesizers' output format, on an AudioTrack of the
 * given stream. play starts the track on first use and writes the chunk; stop drops what is
 * still queued.
 */
package com.iflytek.client.player;

import android.media.AudioFormat;
import android.media.AudioTrack;

public class IflyAudioPlayer {
	private static final int SAMPLE_RATE = 16000;
	private final int mStreamType;
	private final AudioTrack mTrack;

	@SuppressWarnings("deprecation")
	public IflyAudioPlayer(int streamType) {
		mStreamType = streamType;
		int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mTrack = new AudioTrack(streamType, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, SAMPLE_RATE), AudioTrack.MODE_STREAM);
	}

	public int getStreamType() {
		return mStreamType;
	}

	/**
	 * Returns the number of bytes written, or a negative AudioTrack error.
	 */
	public int play(int len, byte[] buf) {
		if (mTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			mTrack.play();
		}
		return mTrack.write(buf, 0, len);
	}

	public void stop() {
		if (mTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			mTrack.pause();
			mTrack.flush();
			mTrack.stop();
		}
	}

	public void release() {
		mTrack.release();
	}
}
