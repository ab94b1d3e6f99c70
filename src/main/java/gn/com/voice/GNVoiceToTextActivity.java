/*
 * Runs a dialog-style speech capture screen. It starts a recognizer session through the shared
 * RecognizerManager and receives engine events in onRecoState. Each event is forwarded as a
 * message to a Handler that runs on the UI thread. The Handler updates a three-value state (INIT,
 * SPEECH, RECOGNIZE) and then calls setButtonVisible, which sets every widget's visibility from
 * that state. A non-empty result ends the activity with RESULT_OK and the raw result text in
 * RecognizerIntent.EXTRA_RESULTS, while errors drop back to INIT so the user can retry. The
 * callback is registered under appid in onCreate and removed under the same appid in onDestroy.
 */
package gn.com.voice;

import android.app.Activity;
import android.content.Context;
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
import gn.voice.service.RecognizerManager;
import gn.voice.service.VoiceStateCallBack;

import java.util.ArrayList;

/**
 * Voice Recognizer.
 * 
 */
public class GNVoiceToTextActivity extends Activity implements
        VoiceStateCallBack{

    private static final String DEFAULT_APPID = "DEFAULT_APPID";
    private static final String DEFAULT_SCENE = "all";
    private static final int ERROR_CODE_NOMATCH = 1;
    private static final int ERROR_CODE_NONETWORK = 2;
    private static final int MSG_RECO_RESULT = 4;
    private static final int MSG_RECO_ERROR = 5;
    private static final int MSG_RECO_VOLUME = 6;
    private static final int MSG_RECO_SPEECH_END = 7;
    private static final int MSG_RECO_SPEECH_BEGIN = 8;
    private static final int MSG_RECO_START_RECOGNIZE = 9;

    /**
     * These values drive setButtonVisible: INIT shows the retry controls, SPEECH shows the volume
     * meter and confirm button, and RECOGNIZE shows the processing animation.
     */
    private static final int STATE_INIT = 1;
    private static final int STATE_SPEECH = 2;
    private static final int STATE_RECOGNIZE = 3;

    private int state = STATE_INIT;

    private String appid = DEFAULT_APPID;
    private String scene = DEFAULT_SCENE;

    private RecognizerManager mRM;

    /**
     * Created in onCreate on the UI thread, so views are updated on that thread no matter which
     * thread posted the message.
     */
    private Handler mHandler;

    private ImageButton mStartBtn;
    private ImageButton mVolumeBtn;

    private ImageView mAnimView;
    private Button mRerecognizeBtn;
    private Button mSureBtn;
    private Button mCancelBtn;
    private TextView mVoiceTitleTv;
	

    public void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate and setContentView, because a window
        // feature must be requested before content is added and the theme must be set before the
        // window decor is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Holo_Dialog_NoActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.voice_to_text);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_RECO_RESULT: {
                    dispatchXmlResult((String) msg.obj);
                    break;
                }
                case MSG_RECO_ERROR: {
                    // Any session still running is aborted before returning to INIT, where
                    // setButtonVisible brings back the re-recognize button. arg1 carries the error
                    // code chosen by whoever posted the message.
                    mRM.abortRecognize();
                    state = STATE_INIT;
                    if (ERROR_CODE_NONETWORK == msg.arg1) {
                        mVoiceTitleTv
                                .setText(R.string.voice_to_text_no_network);
                    } else {
                        mVoiceTitleTv.setText(R.string.voice_to_text_no_match);
                    }
                    break;
                }
                case MSG_RECO_VOLUME: {
                    int newImageLevel = 0;
                    // Caps the level at 4, so an engine volume of 7 shows image level 4, while
                    // values from 0 to 4 pass through unchanged.
                    newImageLevel += Math.min(msg.arg1, DataKit.MIC_VOLUME_RANGE);
                    mVolumeBtn.setImageLevel(newImageLevel);
                    break;
                }
                case MSG_RECO_SPEECH_END: {
                    state = STATE_RECOGNIZE;
                    break;
                }
                case MSG_RECO_SPEECH_BEGIN: {
                    state = STATE_SPEECH;
                    break;
                }
                case MSG_RECO_START_RECOGNIZE: {
                    mVoiceTitleTv.setText(R.string.voice_to_text_please_speak);
                    // Without a network the error is queued rather than handled inline. This call
                    // therefore first finishes with state SPEECH, and the next message resets it
                    // to INIT with the no-network text.
                    if (isNetworkAvailable()) {
                        Intent intent = new Intent();
                        // cloud recognition engine
                        intent.putExtra("engine_type", 16);
                        mRM.startRecognize(appid, intent);
                    } else {
                        mHandler.obtainMessage(MSG_RECO_ERROR,
                                ERROR_CODE_NONETWORK, ERROR_CODE_NONETWORK)
                                .sendToTarget();
                    }
                    state = STATE_SPEECH;
                    break;
                }
                }
                // Runs after every message, including MSG_RECO_RESULT, so the widgets always match
                // the state left by the case above.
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
                // Goes through the Handler instead of calling startRecognize directly, so a retry
                // gets the same network check and state change as the first attempt.
                mHandler.obtainMessage(MSG_RECO_START_RECOGNIZE)
                        .sendToTarget();
            }
        });

        mSureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends audio capture and moves to RECOGNIZE to show the processing animation; the
                // activity stays open until a result or error message arrives.
                mRM.stopRecognize();
                state = STATE_RECOGNIZE;
                setButtonVisible();
            }
        });

        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRM.abortRecognize();
                // Clearing the queue drops any result or error already posted, so none of them can
                // call setResult or update the UI after finish.
                mHandler.removeCallbacksAndMessages(null);
                finish();
            }
        });


        // appid and scene are taken from the caller only when both extras are present; if either
        // is missing, both keep their defaults.
        if (getIntent() != null && getIntent().getStringExtra("appid") != null
                && getIntent().getStringExtra("scene") != null) {
            appid = getIntent().getStringExtra("appid");
            scene = getIntent().getStringExtra("scene");
        }

        mRM = RecognizerManager.getInstance(getApplicationContext());
        // Registers before the first start message so the engine's events for this appid reach
        // onRecoState. The queued start message is handled only after onCreate returns.
        mRM.setVoiceStateCallBack(appid, this);
        mHandler.obtainMessage(MSG_RECO_START_RECOGNIZE).sendToTarget();
    }

    @Override
    public void onRecoState(Bundle bundle) {
        // Translates the engine's result_type codes into Handler messages, and codes other than
        // the five handled here are ignored. Only the volume and result cases read type_value.
        int type = bundle.getInt(RecognizerManager.KEY_TYPE);
        switch (type) {
        // speech begin
        case RecognizerManager.TYPE_SPEECH_BEGIN: {
            mHandler.obtainMessage(MSG_RECO_SPEECH_BEGIN).sendToTarget();
            break;
        }
        // speech end
        case RecognizerManager.TYPE_SPEECH_END: {
            mHandler.obtainMessage(MSG_RECO_SPEECH_END).sendToTarget();
            break;
        }
        // volume change
        case RecognizerManager.TYPE_VOLUME: {
            int volum = bundle.getInt(RecognizerManager.KEY_TYPE_VALUE);
            Message msg = mHandler.obtainMessage(MSG_RECO_VOLUME);
            msg.arg1 = volum;
            msg.sendToTarget();
            break;
        }
        // recognition error
        case RecognizerManager.TYPE_ERROR: {
            mHandler.obtainMessage(MSG_RECO_ERROR, ERROR_CODE_NOMATCH,
                    ERROR_CODE_NOMATCH).sendToTarget();
            break;
        }
        // recognition result
        case RecognizerManager.TYPE_RESULT: {
            String xml = bundle
                    .getString(RecognizerManager.KEY_TYPE_VALUE);
            mHandler.obtainMessage(MSG_RECO_RESULT, xml).sendToTarget();
            break;
        }
        }
    }

    @Override
    public void onTtsState(Bundle bundle) {
    }

    /**
     * Wraps the whole result string as the single entry of the results list. An empty or null
     * result is treated as a no-match error instead of finishing.
     */
    private void dispatchXmlResult(String xmlResult) {
        if (!TextUtils.isEmpty(xmlResult)) {
            Intent suggestionIntent = new Intent();
            ArrayList<String> suggestions = new ArrayList<String>();
            suggestions.add(xmlResult);
            suggestionIntent.putStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS, suggestions);
            setResult(RESULT_OK, suggestionIntent);
            finish();
        } else {
            mHandler.obtainMessage(MSG_RECO_ERROR, ERROR_CODE_NOMATCH, ERROR_CODE_NOMATCH).sendToTarget();
        }
    }

    /**
     * Each state sets all five widgets explicitly, so the visible layout depends only on the
     * current state and not on the previous one.
     */
    private void setButtonVisible() {
        switch (state) {
        case STATE_INIT: {
            mStartBtn.setVisibility(View.VISIBLE);
            mAnimView.setVisibility(View.GONE);
            mVolumeBtn.setVisibility(View.INVISIBLE);
            mRerecognizeBtn.setVisibility(View.VISIBLE);
            mSureBtn.setVisibility(View.GONE);
            break;
        }
        case STATE_SPEECH: {
            mStartBtn.setVisibility(View.GONE);
            mAnimView.setVisibility(View.GONE);
            mVolumeBtn.setVisibility(View.VISIBLE);
            mRerecognizeBtn.setVisibility(View.GONE);
            mSureBtn.setVisibility(View.VISIBLE);
            break;
        }
        case STATE_RECOGNIZE: {
            mStartBtn.setVisibility(View.GONE);
            mAnimView.setVisibility(View.VISIBLE);
            mVolumeBtn.setVisibility(View.INVISIBLE);
            mRerecognizeBtn.setVisibility(View.GONE);
            mSureBtn.setVisibility(View.VISIBLE);
            // The animation restarts every time RECOGNIZE is shown.
            startProcessAnim();
            break;
        }
        }
    }

    private void startProcessAnim() {
        // Requires the view's background to be an AnimationDrawable, as set by the layout; any
        // other drawable makes this cast throw ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) mAnimView.getBackground();
        anim.start();
    }
    /**
     * Returns true only when the connectivity service exists, there is an active network, and that
     * network reports itself available.
     */
    private boolean isNetworkAvailable() {
        boolean isAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (null != networkInfo) {
                if (networkInfo.isAvailable()) {
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }
    
    /**
     * Returning true without calling super skips Activity's default handling, which can finish a
     * dialog-themed activity when the user touches outside its window. Every touch no view handles
     * is simply consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    protected void onPause() {
        // Leaving the screen aborts the session and resets the UI to INIT. On return the user must
        // press re-recognize, since recognition is started only from onCreate and that button.
        mRM.abortRecognize();
        state = STATE_INIT;
        setButtonVisible();
        super.onPause();
    }

    
    @Override
    protected void onDestroy() {
        // Removes the callback under the same appid used in onCreate, before the manager is torn
        // down by destory.
        mRM.removeStateCallBack(appid);
        mRM.destory();
        super.onDestroy();
    }
}
