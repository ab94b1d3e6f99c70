/*
 * Dialog-styled activity that runs one speech-recognition session and returns the recognized text
 * to its caller. Recognizer callbacks arrive in onRecoState, which only turns them into Handler
 * messages. handleMessage then updates the shared state field and the views on the activity's
 * thread. The state field (init, speaking, recognizing) drives setButtonVisible, which runs after
 * every message and button action. A session starts on its own from onCreate and can restart from
 * the rerecognize button. A final result ends the activity with RESULT_OK, while cancel, pause and
 * errors abort the recognizer.
 */
package gn.com.voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import gn.voice.pub.DataKit;
import gn.voice.service.GNTransformResult;
import gn.voice.service.GNTransformResultBuilder;
import gn.voice.service.RecognizerManager;
import gn.voice.service.VoiceStateCallBack;

import java.util.ArrayList;

public class VoiceToTextActivity extends Activity implements VoiceStateCallBack{

	private static final String DEFAULT_APPID = "DEFAULT_APPID";
	private static final String DEFAULT_SCENE = "all";
	private static final int ERROR_CODE_NOMATCH = 1;
	private static final int ERROR_CODE_NONETWORK = 2;
	private static final int STATE_INIT = 1;
	private static final int STATE_SPEECH = 2;
	private static final int STATE_RECOGNIZE = 3;
	
	private static final int MSG_RECO_RESULT = 4;
	private static final int MSG_RECO_ERROR = 5;
	private static final int MSG_RECO_VOLUME = 6;
	private static final int MSG_RECO_SPEECH_END = 7;
	private static final int MSG_RECO_SPEECH_BEGIN = 8;
	private static final int MSG_RECO_START_RECOGNIZE = 9;
	
	private ImageButton mStartBtn;
	private ImageButton mVolumeBtn;
	private Button mSureBtn;
	private Button mCancelBtn;
	private Button mRerecognizeBtn;
	private TextView mVoiceTitleTv;
	private ImageView mAnimView;
	private RecognizerManager mRM;
	/**
	 * Current UI phase; every write is followed by setButtonVisible so the visible buttons match
	 * it.
	 */
	private int state = STATE_INIT;
	/**
	 * Key under which this activity registers with RecognizerManager; onDestroy removes the
	 * callback by the same key, so it must not change after onCreate.
	 */
	private String appid = DEFAULT_APPID;
	private String scene = DEFAULT_SCENE;
	
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both calls come before setContentView, since the window feature and theme have to be
		// fixed before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Holo_Dialog_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_to_text);

		// Created in onCreate on the main thread, so posted messages are handled there, which lets
		// recognizer callbacks become view updates on the UI thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_RECO_SPEECH_BEGIN:
					state = STATE_SPEECH;
					break;
				case MSG_RECO_SPEECH_END:
					state = STATE_RECOGNIZE;
					break;
				case MSG_RECO_VOLUME:
					// Caps the level at 4 for the volume image; for example a reported 7 shows
					// level 4, while 2 shows level 2.
					int volume = Math.min(msg.arg1, DataKit.MIC_VOLUME_RANGE);
					mVolumeBtn.setImageLevel(0 + volume);
					break;
				case MSG_RECO_ERROR:
					// Stops the recognizer and returns to the init phase, where rerecognize is
					// shown; arg1 picks the no-network text, and any other code shows the no-match
					// text.
					mRM.abortRecognize();
					state = STATE_INIT;
					if(ERROR_CODE_NONETWORK == msg.arg1)
						mVoiceTitleTv.setText(R.string.voice_to_text_no_network);
					else
						mVoiceTitleTv.setText(R.string.voice_to_text_no_match);
					break;
				case MSG_RECO_RESULT:
					dispatchXmlResult((String) msg.obj);
					break;
				case MSG_RECO_START_RECOGNIZE:
					mVoiceTitleTv.setText(R.string.voice_to_text_please_speak);
					// Without a network the recognizer is not started; the queued no-network error
					// runs after this message and moves the phase from speaking back to init.
					if(isNetworkAvailable()){
						Intent intent = new Intent();
						// engine type for voice-to-text recognition
						intent.putExtra("engine_type", 16);
						mRM.startRecognize(appid, intent);
					}else{
						mHandler.obtainMessage(MSG_RECO_ERROR,ERROR_CODE_NONETWORK, ERROR_CODE_NONETWORK).sendToTarget();
					}
					state = STATE_SPEECH;
					break;
				}
				// Runs for every message, including unknown ones, so visibility always reflects
				// state after handling.
				setButtonVisible();
			}

		};

		mStartBtn = (ImageButton) findViewById(R.id.startBtn);
		mVolumeBtn = (ImageButton) findViewById(R.id.volumeBtn);
		mAnimView = (ImageView) findViewById(R.id.motion);
		mSureBtn = (Button) findViewById(R.id.sure);
		mCancelBtn = (Button) findViewById(R.id.cancel);
		mRerecognizeBtn = (Button) findViewById(R.id.rerecognize);
		mVoiceTitleTv = (TextView) findViewById(R.id.voice_title);

		mRerecognizeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(MSG_RECO_START_RECOGNIZE).sendToTarget();
			}
		});

		mSureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ends audio capture but keeps the session, so the result still arrives later
				// through onRecoState; the phase switches to recognizing to show the progress
				// animation.
				mRM.stopRecognize();
				state = STATE_RECOGNIZE;
				setButtonVisible();
			}
		});

		mCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRM.abortRecognize();
				// Clears pending messages so a queued result or error is not handled after finish.
				mHandler.removeCallbacksAndMessages(null);
				finish();
			}
		});
		
		// The caller's appid and scene replace the defaults only when both extras are present; one
		// alone is ignored.
		if(getIntent() != null){
    		if(getIntent().getStringExtra("appid") != null 
    			&& getIntent().getStringExtra("scene") != null){
        		appid = getIntent().getStringExtra("appid");
        		scene = getIntent().getStringExtra("scene");
    		}
		}
			
		mRM = RecognizerManager.getInstance(getApplicationContext());
		// Registration happens before the first start message is handled, because that message
		// runs from the queue only after onCreate returns.
		mRM.setVoiceStateCallBack(appid, this);
		mHandler.obtainMessage(MSG_RECO_START_RECOGNIZE).sendToTarget();
	}
	
	@Override
	public void onRecoState(Bundle recoState) {
		// Called by the recognizer; each case only posts a message, leaving all view work to the
		// Handler.
		int type = recoState.getInt(RecognizerManager.KEY_TYPE);
		switch(type) {
		// recognition error
		case RecognizerManager.TYPE_ERROR:
			// Every recognizer error is reported as no match here.
			mHandler.obtainMessage(MSG_RECO_ERROR, ERROR_CODE_NOMATCH, ERROR_CODE_NOMATCH).sendToTarget();
			break;
		// speech started
		case RecognizerManager.TYPE_SPEECH_BEGIN:
			mHandler.obtainMessage(MSG_RECO_SPEECH_BEGIN).sendToTarget();
			break;
		// speech ended
		case RecognizerManager.TYPE_SPEECH_END:
			mHandler.obtainMessage(MSG_RECO_SPEECH_END).sendToTarget();
			break;
		// volume update
		case RecognizerManager.TYPE_VOLUME:
			int volume = recoState.getInt(RecognizerManager.KEY_TYPE_VALUE);
			Message msg = mHandler.obtainMessage(MSG_RECO_VOLUME);
			// The raw level travels in arg1 and is capped in handleMessage.
			msg.arg1 = volume;
			msg.sendToTarget();
			break;
		// xml result
		case RecognizerManager.TYPE_RESULT:
			String xml = recoState.getString(RecognizerManager.KEY_TYPE_VALUE);
			mHandler.obtainMessage(MSG_RECO_RESULT, xml).sendToTarget();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTtsState(Bundle ttsState) {}

	private void dispatchXmlResult(String xml) {
		GNTransformResult xmlResult = GNTransformResultBuilder.generateTransformResult(xml);
		String result = xmlResult.getRawText();
		// Emptiness is checked on the xml string, not on the extracted text; a non-empty result
		// has ASCII ',', '.', '?' and the full-width comma and full stop removed, so "Hi, there."
		// becomes "Hi there".
		if(!TextUtils.isEmpty(xml)){
			result = result.replace(",", "").replace(".", "").replace("，", "").replace("。", "").replace("?", "");
			Intent intent = new Intent();
			ArrayList<String> results = new ArrayList<String>();
			results.add(result);
			// Returns a one-element list under RecognizerIntent.EXTRA_RESULTS, the extra in which
			// the platform speech recognizer reports its results.
			intent.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results);
			setResult(RESULT_OK, intent);
			finish();
		}else {
			// An empty result is treated like a no-match error, which aborts and shows the retry
			// state.
			mHandler.obtainMessage(MSG_RECO_ERROR, ERROR_CODE_NOMATCH, ERROR_CODE_NOMATCH).sendToTarget();
		}
	}

	private void setButtonVisible() {
		// Init shows start and rerecognize, speaking shows the volume meter and sure button,
		// recognizing shows the animation and sure button; any other value changes nothing.
		switch (state) {
		case STATE_INIT:
			mStartBtn.setVisibility(View.VISIBLE);
			mAnimView.setVisibility(View.GONE);
			mVolumeBtn.setVisibility(View.INVISIBLE);
			mRerecognizeBtn.setVisibility(View.VISIBLE);
			mSureBtn.setVisibility(View.GONE);
			break;
		case STATE_SPEECH:
			mStartBtn.setVisibility(View.GONE);
			mAnimView.setVisibility(View.GONE);
			mVolumeBtn.setVisibility(View.VISIBLE);
			mRerecognizeBtn.setVisibility(View.GONE);
			mSureBtn.setVisibility(View.VISIBLE);
			break;
		case STATE_RECOGNIZE:
			mStartBtn.setVisibility(View.GONE);
			mAnimView.setVisibility(View.VISIBLE);
			mVolumeBtn.setVisibility(View.INVISIBLE);
			mRerecognizeBtn.setVisibility(View.GONE);
			mSureBtn.setVisibility(View.VISIBLE);
			startProcessAnim();
			break;
		}
	}

	private void startProcessAnim() {
		// The animation view's background must be an AnimationDrawable, or the cast fails.
		AnimationDrawable anim = (AnimationDrawable) mAnimView
				.getBackground();
		anim.start();
	}
	
	private boolean isNetworkAvailable() {
		// Stays false when there is no connectivity service, no active network, or the active
		// network is not available.
		boolean isNetwork = false;
		ConnectivityManager mgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if(mgr != null){
			NetworkInfo info = mgr.getActiveNetworkInfo();
			if(info != null && info.isAvailable())
				isNetwork = true;
		}
		return isNetwork;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Consumes every touch that reaches the activity itself instead of passing it to the
		// default handling.
		return true;
	}
	
	@Override
	protected void onPause() {
		// Aborting here means a paused session never delivers a result later; the init phase lets
		// the user restart with rerecognize on return.
		mRM.abortRecognize();
		state = STATE_INIT;
		setButtonVisible();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters by the same appid used in onCreate before releasing the manager.
		mRM.removeStateCallBack(appid);
		mRM.destory();
		super.onDestroy();
	}

	
}
