/*
 * Plays short prompt tones stored as raw resources, one resource per tone type, on a single shared
 * MediaPlayer. Threads take turns on the player by locking on it. playSound blocks the caller
 * until the tone has finished. playWaitSound arms a timer, and the timer's onFinish loops the tone
 * unless stopPlay resets the timer first. setSoundResource has to run first, because every slot
 * starts at 0 and a 0 slot plays nothing.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.iflytek.util.log.LoggingTime;

import java.io.IOException;

public class SoundManager implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	/** 提示类型开始录音 */
	public static final int TONE_START = 0;
	/** 结束录音 */
	public static final int TONE_STOP = 1;
	/** 等待 */
	public static final int TONE_WAIT = 2;
	/** 结果 */
	public static final int TONE_RESULT = 3;

	/** 错误 */
	public static final int TONE_ERROR = 4;
	private static final String TAG = "SPEECH_SoundManager";

	/**
	 * 播放开始提示音后的等待时延
	 */
	private int mStartDelay = 350;
	private static final int TONE_PLAY_WAIT_DELAY = 50;
	
	private static final int SIZE_OF_TONE = 5;
	private static final int START_WAIT_DELAY = 800;

	/**
	 * One resource id per tone type, indexed by the TONE_ constants; 0 means that type is silent.
	 */
	private int[] mToneResource = new int[SIZE_OF_TONE];
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private Context mContext;
	private WaitTimer mWaitTimer;
	
	

	public SoundManager(Context context) {
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mContext = context;
		// The wait tone starts 800 ms after playWaitSound; the 400 ms tick interval has no effect
		// because onTick is empty.
		mWaitTimer = new WaitTimer(START_WAIT_DELAY, 400);
	}

	/**
	 * 设置所有音频资源
	 * 
	 * @param res
	 */
	public void setSoundResource(int[] res) {
		// Clearing first keeps types not covered by a shorter array silent: a 3-element array
		// leaves TONE_RESULT and TONE_ERROR at 0.
		for (int i = 0; i < mToneResource.length; i++) {
			mToneResource[i] = 0;
		}
		if (res == null) {
			LoggingTime.e(TAG, "setToneResource null resource.");
		} else {
			int len = res.length;
			// Entries beyond the five tone slots are ignored.
			if (res.length > mToneResource.length) {
				len = mToneResource.length;
			}
			System.arraycopy(res, 0, mToneResource, 0, len);
		}
	}

	public void playWaitSound(int type) {
		if (type < 0 || type > TONE_ERROR) {
			return;
		}
		// play wait;
		int res = mToneResource[type];
		if (res != 0) {
			mWaitTimer.setResource(res);
			// Returns at once; the tone only starts when the timer finishes, and only if no reset
			// happened before then.
			mWaitTimer.start();
		}
	}

	public void stopPlay() {
		LoggingTime.d(TAG,"WaitTimer cancel");
		synchronized (mMediaPlayer) {
			// Resetting zeroes the pending resource, so an onFinish already waiting for this lock
			// sees 0 and plays nothing.
			mWaitTimer.reset();
			if (mMediaPlayer.isPlaying()) {
				try {
					mMediaPlayer.stop();
				} catch (IllegalStateException e) {
					LoggingTime.d(TAG,"stopPlay",e);
				}
			}
		}
	}

	/**
	 * 播放音频
	 * 
	 * @param type
	 *            音频类型
	 */
	public void playSound(int type) {
		if (type < 0 || type > TONE_ERROR) {
			return;
		}
		// play type
		int res = mToneResource[type];
		if (res != 0) {
			// The lock is held for the whole playback below, so a stopPlay from another thread
			// waits until this tone has ended.
			synchronized (mMediaPlayer) {
				AssetFileDescriptor fd;
				boolean isPrepare = false;
				try {
					fd = mContext.getResources().openRawResourceFd(res);
					isPrepare = setDataSource(fd);
					fd.close();
				} catch (Resources.NotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (isPrepare) {
					mMediaPlayer.setLooping(false);
					startPlay();
					LoggingTime.i(TAG, "playSound start type = "+type);
					// After the start tone, the caller sleeps mStartDelay (350 ms by default) and
					// then keeps polling, so this call takes at least that long unless interrupted.
					if (type == TONE_START) {
						try {
							LoggingTime.i(TAG, "playSound mStartDelay="+mStartDelay);
							Thread.sleep(mStartDelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
						}
					}
					// Polls every 50 ms until the non-looping tone completes, so the call returns
					// only after playback ends or the caller is interrupted, whose flag is kept.
					while (mMediaPlayer.isPlaying()) {
						try {
							Thread.sleep(TONE_PLAY_WAIT_DELAY);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							break;
						}
					}
					LoggingTime.i(TAG, "playSound ok ");
				}
			}
		}
	}

	public void setStartDealy(int time_ms) {
		mStartDelay = time_ms;
	}

	/**
	 * Stops any tone and the wait timer before releasing; the player cannot be used afterwards.
	 */
	public void release() {
		stopPlay();
		mMediaPlayer.release();
	}
	
	/**
	 * reset returns the player to idle so that it accepts a new source after an earlier play.
	 * prepare runs synchronously. Any exception yields false, and callers then skip playback.
	 */
	private boolean setDataSource(AssetFileDescriptor fd) {
	        try {
	            mMediaPlayer.reset();
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
	                fd.getLength());
	            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            mMediaPlayer.prepare();
	        } catch (IOException ex) {
	        	LoggingTime.e(TAG,"setDataSource error",ex);
	            return false;
	        } catch (Exception ex) {
	        	LoggingTime.e(TAG,"setDataSource error",ex);
	        	return false;
	        }
	        return true;
	    }

	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// audio resource error.
		return true;
	}

	/**
	 * 播放音频
	 * 
	 * @return 是否播放成功
	 */
	private boolean startPlay() {
		// Failures are only logged; neither caller checks the returned flag.
		boolean ret = false;
		try {
			mMediaPlayer.start();
			ret = true;
		} catch (Exception e) {
			LoggingTime.d(TAG, "start error", e);
		}
		return ret;
	}
	
	private class WaitTimer extends CountDownTimer {

		/**
		 * Nonzero while a wait tone is armed or looping; reset sets it to 0 to cancel it.
		 */
		private int mResource;
		public WaitTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		public void setResource(int res){
			mResource = res;
		}
		
		public void reset() {
			// Cancels only when armed, so repeated stopPlay calls do nothing extra.
			if(mResource != 0){
				mResource = 0;
				cancel();
			}
		}

		@Override
		public void onFinish() {
			LoggingTime.d(TAG, "WaitTimer onFinish");
			synchronized (mMediaPlayer) {
				// Checked again under the lock because stopPlay may have reset the timer after it
				// expired but before this ran.
				if(mResource == 0){
					LoggingTime.d(TAG, "WaitTimer onFinish reseted.");
					return;
				}
				AssetFileDescriptor fd;
				boolean isPrepare = false;
				try {
					fd = mContext.getResources().openRawResourceFd(mResource);
					isPrepare = setDataSource(fd);
					fd.close();
				} catch (Resources.NotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (isPrepare) {
					// Loops until stopPlay stops the player.
					mMediaPlayer.setLooping(true);
					startPlay();
					LoggingTime.i(TAG, "playSound wait ok ");
				}
			}
		}
	}
}
