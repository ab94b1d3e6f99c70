/*
 * Speaks an alarm message through the RecognizerManager TTS instance and stops itself when speech
 * ends, an outgoing call is placed, a different call starts ringing, or, if the
 * "stop_when_turn_phone" preference is on, the phone is flipped face down. onCreate registers the
 * call listeners, and onStartCommand reads the intent extras, checks ring volume and call state,
 * and starts speech. onTtsState and onDestroy undo that work. The ringVolume and musicVolume
 * fields carry the saved volumes from onStartCommand to setMusicVolume, which restores the music
 * stream after speech.
 */
package gn.com.voice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import gn.voice.service.RecognizerManager;
import gn.voice.service.VoiceStateCallBack;

public class TTSService extends Service implements VoiceStateCallBack {
    public static final String VBIRT_MODE_CHANGE_ACTION = "vbirtchange";
    private static final int VIBRATE_LENGTH = 1000; // ms
    private static final int PAUSE_LENGTH = 1000; // ms
    SensorManager mSensorMgr;
    
    /**
     * Counts of consecutive accelerometer readings with z near +9.8 (face up) and near -9.8 (face
     * down); any reading outside the band resets the count to 0.
     */
    int mCountUp = 0;
    int mCountDown = 0;
    float mXData = 0;
    float mYData = 0;
    boolean mIsUpsideTurn = false;
    boolean mIsDownsideTurn = false;
    boolean mIsTurnOver = false;
    boolean mIsSwung = false;
    /**
     * Level, tilted, then level again on the x axis; these are set one after another and, once
     * set, stay true until the next start or destroy, so together they mark a completed sideways
     * swing.
     */
    boolean mXLevel = false;
    boolean mXTilted = false;
    boolean mXLevelAgain = false;
    boolean mYLevel = false;
    boolean mYTilted = false;
    boolean mYLevelAgain = false;
    boolean alowTurnStopAlarm;
    
    private SharedPreferences preferences;

    TelephonyManager mTelephonyMgr;

    Vibrator mVibrator;

    VibratorThread mVibratorThread;

    /**
     * Volatile so the VibratorThread loop sees the flag cleared from the main thread.
     */
    volatile boolean mContinueVibrating;

    private RecognizerManager mRM;

    private String alarmMessage;

    private long timestamp;

    private String alarmId;

    private String alarmType;

    private int ringVolume;

    private int musicVolume;

    @Override
    public IBinder onBind(Intent intent) {

	return null;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
	    stopSelf();
	}
    };
    private final SensorEventListener mSensorEventListener = new
            SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {

                    // Flip detection: five face-up readings in a row set mIsUpsideTurn for good;
                    // once a swing on either axis is seen, five face-down readings in a row end
                    // speech and the service. Example: z readings 9,9,9,9,9, then x readings 0, 7,
                    // 0, then z readings -9 five times end the alarm.
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        // 跌到放置
                        if (10f > event.values[2] && event.values[2] > 8f) {
                            mCountUp++;
                        } else
                            mCountUp = 0;
                        if (-12f < event.values[2] && event.values[2] < -8f) {
                            mCountDown++;
                        } else
                            mCountDown = 0;
                        if (mCountUp >= 5) {
                            mIsUpsideTurn = true;
                        }
                        // ---------------------------

                        // 碰到其他物体 放下的效果
                        mXData = event.values[0];
                        mYData = event.values[1];
                        // 右
                        if (-2f < mXData && mXData < 2f) {
                            mXLevel = true;
                        }
                        // A tilt only counts after the axis was first seen level, so a phone
                        // already held tilted does not register as swung.
                        if (true == mXLevel
                                && (10f > mXData && mXData > 6f || -10f < mXData
                                        && mXData < -6f)) {
                            mXTilted = true;
                        }
                        if (true == mXTilted && -2f < mXData && mXData < 2f) {
                            mXLevelAgain = true;
                        }
                        if (true == mXLevel && true == mXTilted && true == mXLevelAgain) {
                            mIsSwung = true;
                        }

                        // 前
                        if (-2f < mYData && mYData < 2f) {
                            mYLevel = true;
                        }
                        // The y axis accepts a smaller tilt (beyond 5) than the x axis (beyond 6).
                        if (true == mYLevel
                                && (10f > mYData && mYData > 5f || -10f < mYData
                                        && mYData < -5f)) {
                            mYTilted = true;
                        }
                        if (true == mYTilted && -2f < mYData && mYData < 2f) {
                            mYLevelAgain = true;
                        }
                        if (true == mYLevel && true == mYTilted && true == mYLevelAgain) {
                            mIsSwung = true;
                        }
                        // -----------------

                        // 手机翻转放下
                        if (mCountDown >= 5 && true == mIsUpsideTurn
                                && true == mIsSwung)
                            mIsDownsideTurn = true;
                        // ------------------

                        // 放下 停止铃声
                        if (true == mIsDownsideTurn) {
                            mIsTurnOver = true;
                            mRM.stopTts();
                            stopSelf();
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
	    super.onCallStateChanged(state, incomingNumber);
	    switch (state) {
	    // An incoming call ends a non-phone alarm; an alarm of type "phone" keeps speaking while
	    // its own call rings.
	    case TelephonyManager.CALL_STATE_RINGING:
		if (mRM != null && !"phone".equals(alarmType)) {
		    System.out.println("----onCallStateChanged---");
		    stopSelf();
		}
		break;
	    default:
		break;
	    }
	}
    };

    @Override
    public void onCreate() {
	super.onCreate();
	// Placing an outgoing call stops the service through this receiver.
	registerReceiver(receiver, new IntentFilter(
		"android.intent.action.NEW_OUTGOING_CALL"));

	mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

	mTelephonyMgr
		.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	super.onStartCommand(intent, flags, startId);

	mRM = RecognizerManager.getTTSInstance(this);

	mRM.setVoiceStateCallBack(RecognizerManager.TTS_CALLBACK, this);
	preferences = this.getSharedPreferences(SettingActivity.PREFERENCE_NAME,Context.MODE_WORLD_READABLE);
	// Gesture state is reset on every start command, so a partial flip from an earlier alarm
	// cannot finish this one.
	alowTurnStopAlarm = preferences.getBoolean("stop_when_turn_phone", false);
	if(alowTurnStopAlarm){
	    mSensorMgr = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

    	    Sensor mGravitySensor = mSensorMgr
    	            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	    // sampling period in microseconds
    	    mSensorMgr.registerListener(mSensorEventListener, mGravitySensor,
    	            12000);

    	    mIsUpsideTurn = false;
    	    mIsDownsideTurn = false;
    	    mCountUp = 0;
    	    mCountDown = 0;
    	    mIsSwung = false;
    	    mXLevel = false;
    	    mXTilted = false;
    	    mXLevelAgain = false;
    	    mYLevel = false;
    	    mYTilted = false;
    	    mYLevelAgain = false;
    	    mSensorMgr.registerListener(mSensorEventListener, mGravitySensor,
    	            12000);
	}

	String tempType = intent.getStringExtra("type");

	// A ring volume of 0 means no speech: the stop broadcast is sent at once with the incoming
	// extras, with empty strings for missing values, so its receiver can finish the alarm.
	if (!alowTTS()) {

	    // 如果声音是静音的话，向播放闹铃的广播发送停止消息
	    String tempMessage = intent.getStringExtra("message");
	    String tempId = intent.getStringExtra("id");
	    long tempTimestamp = intent.getLongExtra("timestamp", 0);

	    Intent stopTTSIntent = new Intent("gn.voice.service.TTSService.stop");
	    stopTTSIntent.putExtra("message", tempMessage == null ? "" : tempMessage);
	    stopTTSIntent.putExtra("id", tempId == null ? "" : tempId);
	    stopTTSIntent.putExtra("type", tempType == null ? "" : tempType);
	    stopTTSIntent.putExtra("timestamp", tempTimestamp);
	    sendBroadcast(stopTTSIntent);

	    stopSelf();

	} else if (!phoneIsInUse() && !"phone".equals(alarmType)
		|| "phone".equals(tempType)) {

	    alarmMessage = intent.getStringExtra("message");

	    alarmId = intent.getStringExtra("id");

	    alarmType = intent.getStringExtra("type");

	    timestamp = intent.getLongExtra("timestamp", 0);

	    if (!TextUtils.isEmpty(alarmMessage)) {

		// A message still being spoken has raised the music volume; it is put back first, so
		// the volume saved below is the user's own.
		if (mRM.isSpeaking()) {
		    setMusicVolume();
		}
		mRM.stopTts();

		// Music is raised to the ring level for speech. Example: ring 5, music 9 gives music 5
		// while speaking, and setMusicVolume later puts it back to 9.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		musicVolume =audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager
		.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolume,
				AudioManager.FLAG_SHOW_UI);
	        mRM.speak(alarmMessage, null);
		
		// Vibration runs only for "phone" alarms, when the ringer setting asks for it, and only if
		// no vibrator thread is already running.
		if (shouldVibrate() && mVibratorThread == null
			&& "phone".equals(alarmType)) {
		    mContinueVibrating = true;
		    mVibratorThread = new VibratorThread();
		    mVibratorThread.start();
		}

	    } else {

		stopSelf();

	    }
	}
	// Not sticky: if the process is killed, the service is not restarted with a null intent.
	return Service.START_NOT_STICKY;
    }

    @Override
    public void onRecoState(Bundle recoState) {

    }

    @Override
    public void onTtsState(Bundle ttsState) {
	// A bundle with no type key is treated as TYPE_ERROR.
	int result = ttsState.getInt(RecognizerManager.KEY_TYPE, RecognizerManager.TYPE_ERROR);
	// 如果服务已经停止了，发送Intent停止接收广播的铃声播放

	if (RecognizerManager.TYPE_TTS_FINISHED == result) {
	    Intent intent = new Intent(
		    "gn.voice.service.TTSService.stop");
	    intent.putExtra("message", alarmMessage);
	    intent.putExtra("id", alarmId);
	    intent.putExtra("type", alarmType);
	    intent.putExtra("timestamp", timestamp);
	    sendBroadcast(intent);

	} 
	setMusicVolume();
	
	stopSelf();
    }

    @Override
    public void onDestroy() {
	// Speech is stopped before the volume is restored, so the restore is not undone by ongoing
	// speech.
	mRM.stopTts();
	setMusicVolume();
	if (mVibratorThread != null) {
	    mContinueVibrating = false;
	    mVibratorThread = null;
	}
	unregisterReceiver(receiver);
	// Unregistering the phone listener here matches its registration in onCreate, so a stopped
	// service gets no more call events.
	mTelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	mRM.removeStateCallBack(RecognizerManager.TTS_CALLBACK);
	mRM.destory();
	if(mSensorMgr != null){
	    mSensorMgr.unregisterListener(mSensorEventListener);
	    mIsDownsideTurn = false;
	    mIsUpsideTurn = false;
	    mIsTurnOver = false;
	    mCountUp = 0;
	    mCountDown = 0;
	    mIsSwung = false;
	    mXLevel = false;
	    mXTilted = false;
	    mXLevelAgain = false;
	    mYLevel = false;
	    mYTilted = false;
	    mYLevelAgain = false;
	}
	// Cleared to empty, not null, so the next alarm's "phone" check in onStartCommand compares
	// against the empty string.
	alarmMessage = "";
	alarmType = "";
	alarmId = "";
	super.onDestroy();
    }

    private boolean phoneIsInUse() {
	return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
		.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    private boolean alowTTS() {
	return ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
		.getStreamVolume(AudioManager.STREAM_RING) != 0;
    }

    private class VibratorThread extends Thread {

	@Override
	public void run() {
	    // Vibrates for 1000 ms and then sleeps 2000 ms, giving one second on and one second off.
	    // It ends when the flag is cleared, when mRM is null, or when speech is no longer playing.
	    while (mContinueVibrating && mRM != null && mRM.isSpeaking()) {
		mVibrator.vibrate(VIBRATE_LENGTH);
		SystemClock.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
	    }
	}
    }

    private boolean isVibrating() {
	synchronized (this) {
	    return mVibratorThread != null;
	}
    }

    boolean shouldVibrate() {
	return ((AudioManager) getSystemService(AUDIO_SERVICE))
		.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
    }

    private class VbirtStateChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Clears the flag and forgets the thread; the running thread notices the flag at its next
	    // loop check and exits.
	    if (intent.getAction().equals(VBIRT_MODE_CHANGE_ACTION)
		    && mVibratorThread != null) {
		// stop vbirat thread.
		mContinueVibrating = false;
		mVibratorThread = null;
	    }
	}
    }
    
    /**
     * Restores the saved music volume only if music still equals the ring volume set for speech.
     * If the user changed the music volume meanwhile, that change is kept. Both fields are 0
     * before any speech, so with ring and music both at 0 this writes 0.
     */
    private void setMusicVolume (){
	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	int tempMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	if(tempMusicVolume==ringVolume){
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,musicVolume,
		    AudioManager.FLAG_SHOW_UI);
	}
    }
}
