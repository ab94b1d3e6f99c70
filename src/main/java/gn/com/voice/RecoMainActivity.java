/*
 * Runs the voice assistant screen. A start chime plays, then the shared RecognizerManager is asked
 * to recognize speech, and its recognizer and TTS states come back through onRecoState and
 * onTtsState. Those states are turned into Messages for mLocalMainHandler, which does the UI work.
 * A recognition result is parsed into a GNTransformResult and sent to a BaseFocus subclass picked
 * through the Focus enum; each focus is built once by reflection and cached in mFocusMap, then
 * calls back through the FocusCallBack methods. A screen-bright wake lock is held while listening
 * or speaking, and a 15-second CountDownTimer releases it after the last activity.
 */
package gn.com.voice;

import android.app.Activity;
import android.app.ThemeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import gn.voice.focus.BaseFocus;
import gn.voice.focus.FocusCallBack;
import gn.voice.focus.FocusException;
import gn.voice.item.BaseItem;
import gn.voice.item.HelpItem;
import gn.voice.item.SimpleInfoItem;
import gn.voice.item.SimpleMoreContactInfoItem;
import gn.voice.item.SimpleSmsItem;
import gn.voice.item.WelcomeHelpItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Focus;
import gn.voice.pub.Log;
import gn.voice.pub.NetWorkUtil;
import gn.voice.pub.Scene;
import gn.voice.pub.SharedData;
import gn.voice.pub.StatComponent;
import gn.voice.service.GNTransformResult;
import gn.voice.service.GNTransformResultBuilder;
import gn.voice.service.RecognizerManager;
import gn.voice.service.VoiceStateCallBack;
import gn.voice.service.WeiboService;
import gn.voice.widget.GnScrollView;
import gn.voice.widget.ViewPagerAdapter;
import gn.voice.widget.VoiceAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Serves as its own click, list-item, focus, voice-state and TTS listener. showWelcome passes this
 * object as the TtsLsn for the welcome utterance, so ttsCompleted can start recognition when that
 * utterance ends.
 */
public class RecoMainActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, FocusCallBack, VoiceStateCallBack, FocusCallBack.TtsLsn {

    public static final String VOICE_EVENT_URI = "VOICE_EVENT_URI";
    public static final String VOICE_EVENT_START = "VOICE_EVENT_START";
    public static final String VOICE_EVENT_END = "VOICE_EVENT_END";
    public static final String VOICE_EDIT_CALENDAR_EVENT = "VOICE_EDIT_CALENDAR_EVENT";

    /**
     * The codes 3 to 8 are what values for mLocalMainHandler, posted from onTtsState and
     * onRecoState so that state changes are handled on the handler's looper.
     */
    private static final int MSG_TTS_COMPLETED = 3;

    private static final int MSG_RECO_RESULT = 4;
    private static final int MSG_RECO_ERROR = 5;
    private static final int MSG_RECO_VOLUME = 6;
    private static final int MSG_RECO_SPEECH_END = 7;
    private static final int MSG_RECO_SPEECH_BEGIN = 8;

    /**
     * Local what codes share the same handler. The handler is also given to WeiboService in
     * onCreate, so any new code added here must not clash with the values already used.
     */
    private static final int MSG_LOCAL_FIRE_RECO = 16;
    private static final int MSG_LOCAL_LOGIN_DONE = 18;
    private static final int MSG_LOCAL_ASK_ADAPTER_REQUEST_ITEM_LYT = 20;
    private static final int MSG_ALERT = 21;

    /**
     * Utterance id of the welcome speech. When TTS reports completion with this id, ttsCompleted
     * calls startReco, so listening begins without a tap.
     */
    private static final String UTTER_ID_FIRE_RECO = "launch_new_reco";

    private static final boolean TEST = false;
    /**
     * getGnTheme sets these, and afterwards exactly one of the two is true. Until it runs, both
     * hold the default false. They are public static so other classes can read the chosen theme.
     */
    public static boolean mDarkTheme, mLightTheme = false;

    /**
     * Singleton recognizer and TTS front end. onResume registers this activity under the key
     * "RECOGNIZE_CALLBACK" and onPause removes it, so callbacks arrive only while the activity is
     * resumed.
     */
    private RecognizerManager mRM;
    /**
     * The three controls show three states. In standby only mStartBtn is visible; while listening
     * mVolumeBtn shows the input level; while processing mAnimView plays its animation.
     * setButtonStandby and startProcessAnim switch between these states.
     */
    private ImageButton mStartBtn, mVolumeBtn;
    private ImageView mAnimView;
    private GnScrollView mScrollView;
    private VoiceAdapter mVoiceAdapter;
    /**
     * Content observer for contacts, registered in onCreate and unregistered in onDestroy.
     */
    private WatchDog mWatchDog;
    private ViewPager viewPager;
    private View mainView;

    /**
     * Singleton shared with the focuses. It is fetched again with SharedData.getInstance() after a
     * focus is stopped or aborted.
     */
    private SharedData mSharedData;

    /**
     * Player for the current chime or URL. Each completion listener releases its player and sets
     * this field back to null, as do onStop and screen-off for a player they stop; a new playBell
     * or playUrl call replaces the reference.
     */
    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager;
    /**
     * Screen-bright lock. It is acquired when recognition or TTS starts and released by
     * mCountDownTimer's onFinish, by onStop or by onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Scene name sent with the current recognition. The value "all" makes dispatchXmlResult take
     * the focus from the result itself; any other value forces that focus.
     */
    private String mDesiredScene;

    /**
     * Set when the user aborts. onRecoState then drops every callback and MSG_LOCAL_FIRE_RECO
     * skips a queued start until enableTask clears the flag.
     */
    private boolean mStopByUser = false;
    /**
     * Maps an utterance id to the listener waiting for it. An entry is removed the first time its
     * completion message is handled; anything left over is cleared in onDestroy.
     */
    private HashMap<String, FocusCallBack.TtsLsn> mTtsMap = new HashMap<String, FocusCallBack.TtsLsn>();
    /**
     * Time since boot taken in onStart. MSG_LOCAL_LOGIN_DONE uses it as the start of its 3000 ms
     * minimum.
     */
    private long mLoginStartTime = 0;
    /**
     * Maps a focus class name to its single instance. dispatchXmlResult, dispatchRecoError and
     * callNextFocus fill it lazily, so a focus keeps its state between turns until onDestroy
     * clears the map.
     */
    private HashMap<String, BaseFocus> mFocusMap = new HashMap<String, BaseFocus>();
    /**
     * Fallback handler for errors no focus consumes and for Focus.EXCEPTION.
     */
    private FocusException mFocusException;
    /**
     * Focus to resume after an activity started through startActivityForResult(Intent, Focus).
     * onActivityResult uses it once and then clears it.
     */
    private BaseFocus mReturnFocus;

    /**
     * Dirty flags set by mPackageReceiver and WatchDog. onRestart reads them and rebuilds each
     * lexicon at most once per return to the foreground.
     */
    private boolean mNeedUpdateApp = false;
    private boolean mNeedUpdateContact = false;

    private TelephonyManager mTelephonyMgr;
    /**
     * Last call state reported by mPhoneStateListener. Any state other than idle makes
     * MSG_LOCAL_FIRE_RECO refuse to start recognition.
     */
    private int mTelephonyState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Picks a style digit. When ro.gn.theme.prop is "yes", the digit is the character at index 2
     * of the ThemeManager style string for 1000; otherwise, or when that string is empty, it comes
     * from ro.gn.theme.style, defaulting to "0". The digit "1" selects VoiceWhite and the light
     * flag, and any other value selects Voice and the dark flag.
     */
    private void getGnTheme() {
        String style;
        String themePropValue = SystemProperties.get("ro.gn.theme.prop", "no");
        if (themePropValue.equals("yes")) {
            Context context = this.getApplicationContext();
            ThemeManager manager = (ThemeManager) context.getSystemService("theme");
            String prop = manager.getAppThemeStyle(1000);
            if (!TextUtils.isEmpty(prop)) {
                style = prop.substring(2,3);
            } else {
                style = SystemProperties.get("ro.gn.theme.style", "0");
            }
        } else {
            style = SystemProperties.get("ro.gn.theme.style", "0");
        }
        Log.d("RecoMainActivity------------style: " + style);
        if ("1".equals(style)) {
            mDarkTheme = false;
            mLightTheme = true;
        } else {
            mDarkTheme = true;
            mLightTheme = false;
        }
        setTheme(mLightTheme ? R.style.VoiceWhite : R.style.Voice);
    }

    /**
     * Clears the pending command name and stores the returned "slot" extra as the SIM slot, but
     * only on RESULT_OK; cancelled or failed results store -1. The focus recorded by
     * startActivityForResult(Intent, Focus) is then resumed with procOtherFocusCalling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSharedData.setCmdName(null);
        int simSlot = -1;
        if (resultCode == RESULT_OK) {
            simSlot = data.getIntExtra("slot", -1);
        }
        mSharedData.setSimSlot(simSlot);
        if (mReturnFocus != null) {
            mReturnFocus.procOtherFocusCalling();
            mReturnFocus = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restores the standby buttons and registers this activity again for recognizer callbacks,
     * undoing what onPause did.
     */
    @Override
    protected void onResume() {
        setButtonStandby();
        super.onResume();
        Log.e("WakeUpService------------activity----onResume");
        mRM.setVoiceStateCallBack(RecognizerManager.RECOGNIZE_CALLBACK, this);
    }

    /**
     * Registrations made here (telephony listener, contacts observer, two receivers, network
     * check) are each undone in onDestroy. showWelcome runs last, because its TTS completion may
     * start recognition, and that needs every listener already in place.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView so that the inflated
        // views use it.
        getGnTheme();
        super.onCreate(savedInstanceState);
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initViews();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecoMainActivity");
        mRM = RecognizerManager.getInstance(getApplicationContext());
        mSharedData = SharedData.getInstance();
        mFocusException = new FocusException(this, this);

        // The observer's Handler is created on the main thread, so onChange runs there and writes
        // mNeedUpdateContact on the same thread that reads it in onRestart.
        mWatchDog = new WatchDog(new Handler());
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mWatchDog);
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction("android.intent.action.PACKAGE_ADDED");
        pkgFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        pkgFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry package: data URIs, so without this scheme the filter would
        // match none of the three actions.
        pkgFilter.addDataScheme("package");
        registerReceiver(mPackageReceiver, pkgFilter);

        IntentFilter screenfilter = new IntentFilter();
        screenfilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Connectivity changes share the screen-off receiver; that receiver tells them apart by
        // action.
        screenfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mScreenOffReceiver, screenfilter);
        // WeiboService gets the main handler before initFriends runs, so messages it posts from
        // that point can reach mLocalMainHandler.
        WeiboService.getInstance(getApplicationContext()).setHandler(mLocalMainHandler);
        WeiboService.getInstance(getApplicationContext()).initFriends();
        showWelcome();
        NetWorkUtil.registerNetWorkCheck(RecoMainActivity.this);
        NetWorkUtil.showNetworkConnect(RecoMainActivity.this);
    }

    /**
     * Builds a two-page ViewPager. Page 0 is the conversation scroll view backed by mVoiceAdapter
     * and page 1 is the help list. appendItem always returns to page 0.
     */
    private void initViews() {
        setContentView(R.layout.voice_main_activity_lyt);
        mStartBtn = (ImageButton) findViewById(R.id.startBtn);
        mStartBtn.setOnClickListener(this);
        mVolumeBtn = (ImageButton) findViewById(R.id.volumeBtn);
        mVolumeBtn.setOnClickListener(this);
        mAnimView = (ImageView) findViewById(R.id.motion);
        mAnimView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.pager);

        // 对话界面
        mainView = this.getLayoutInflater().inflate(R.layout.main_layout, null);
        // mainView is kept so that appendItem can look up R.id.childBox, the container whose
        // measured height sets the scroll offset.
        mScrollView = (GnScrollView) mainView.findViewById(R.id.scrollView);
        mVoiceAdapter = new VoiceAdapter(this);
        mScrollView.setAdapter(mVoiceAdapter);

        // 帮助界面
        HelpItem helpItem = new HelpItem(RecoMainActivity.this);
        View helpView = helpItem.getHelpListView();

        ArrayList<View> views = new ArrayList<View>();
        views.add(mScrollView);
        views.add(helpView);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Only page 1, the help list, is counted for statistics.
            @Override
            public void onPageSelected(int position) {
                Log.i("RecoMainActivity----onPageSelected" + position);
                if (position == 1) {
                    StatComponent.setCount(StatComponent.KEYMAP.get("open_helpitem"));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Reads the theme properties again, so that mDarkTheme and mLightTheme reflect the current
     * system style.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getGnTheme();
        super.onConfigurationChanged(newConfig);
        Log.v("RecoMainActivity------------config changed: " + newConfig.toString());
    }

    /**
     * Stops TTS and ends recognition both ways, resets the buttons, then unregisters the callback
     * so that late states cannot reach a paused activity. The start button stays disabled until
     * setButtonStandby in onResume enables it again.
     */
    @Override
    protected void onPause() {
        Log.e("WakeUpService------------On pause! begin");
        mRM.stopTts();
        mRM.stopRecognize();
        mRM.abortRecognize();
        setButtonStandby();
        mRM.removeStateCallBack(RecognizerManager.RECOGNIZE_CALLBACK);
        mStartBtn.setEnabled(false);
        Log.e("WakeUpService------------On pause! end");
        super.onPause();
    }

    /**
     * The recognizer is destroyed only when the "voice_wakeup" preference is false; when it is
     * true, mRM is left alive. After that, every resource acquired in onCreate is released.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        Log.e("WakeUpService------------On destory! begin");
        SharedPreferences singlePre = this.getSharedPreferences(SettingActivity.PREFERENCE_NAME,
                Context.MODE_WORLD_READABLE);
        boolean wakeUp = singlePre.getBoolean("voice_wakeup", false);
        Log.d("RecoMainActivity------------wakeUp: " + wakeUp);
        if (!wakeUp) {
            mRM.destory();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        unregisterReceiver(mPackageReceiver);
        unregisterReceiver(mScreenOffReceiver);
        getContentResolver().unregisterContentObserver(mWatchDog);
        LinearLayout box = (LinearLayout) findViewById(R.id.childBox);
        box.removeAllViews();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mTtsMap.clear();
        mFocusMap.clear();
        mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mTelephonyMgr = null;
        NetWorkUtil.unRegisterNetWorkCheck(RecoMainActivity.this);
        Log.e("WakeUpService------------On destory! end");
        super.onDestroy();
    }

    /**
     * Stores the time since boot as the reference for the MSG_LOCAL_LOGIN_DONE wait.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mLoginStartTime = SystemClock.elapsedRealtime();
        Log.d("RecoMainActivity------------mLoginStartTime: " + mLoginStartTime);
    }

    /**
     * Stops a chime that is still playing and drops the wake lock, so the screen is no longer
     * forced on while the activity is invisible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Sends the accumulated statistics counts before the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        StatComponent.sendCount(RecoMainActivity.this.getApplicationContext());
        super.onBackPressed();
    }

    /**
     * Each dirty flag is cleared before its lexicon update, so a change that arrives while the app
     * is in the background triggers one rebuild.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mNeedUpdateApp) {
            mNeedUpdateApp = false;
            mRM.updateAppLexicon();
        }
        if (mNeedUpdateContact) {
            mNeedUpdateContact = false;
            mRM.updateContactLexicon();
        }
    }

    /**
     * The start button clears the stop flag, silences TTS, shows the volume view and plays the
     * start chime. When the chime ends, MSG_LOCAL_FIRE_RECO is posted 150 ms later with an empty
     * Intent, so the scene comes from the global scene. A tap on the animation cancels processing;
     * abortTask makes onRecoState ignore the recognizer's remaining callbacks.
     */
    @Override
    public void onClick(View v) {
        if (null == v) {
            Log.d("RecoMainActivity------------view is null");
        } else {
            Log.d("RecoMainActivity------------view id: " + v.getId());
            switch (v.getId()) {
            case R.id.startBtn:
                // The volume-button branch measures its 1000 ms threshold from this wall-clock
                // time.
                startTime = System.currentTimeMillis();
                enableTask();
                mRM.stopTts();
                mStartBtn.setVisibility(View.INVISIBLE);
                mVolumeBtn.setVisibility(View.VISIBLE);
                Message msg1 = mLocalMainHandler.obtainMessage(MSG_LOCAL_FIRE_RECO,
                        new Intent());
                playBell(R.raw.ring_start, msg1, DataKit.DELAY_LONG);
                break;
            case R.id.volumeBtn:
                // Example: start tapped at t=0 and volume tapped at t=800 gives interval 800, so
                // recognition is aborted and "click too fast" is spoken and shown. A tap at t=1500
                // instead ends speech input and waits for the result.
                long interval = System.currentTimeMillis() - startTime;
                Log.i("interval--" + interval);
                if (interval > 1000) {
                    mRM.stopRecognize();
                    // Setting isReco lets the MSG_RECO_RESULT or MSG_RECO_ERROR that follows reach
                    // its focus.
                    isReco = true;
                    mAnimView.setVisibility(View.VISIBLE);
                    mVolumeBtn.setVisibility(View.INVISIBLE);
                    mStartBtn.setEnabled(false);
                    mStartBtn.setVisibility(View.INVISIBLE);
                } else {
                    abortTask();
                    playBell(R.raw.ring_stop);
                    stopPresentFocus();
                    mRM.abortRecognize();
                    mVolumeBtn.setVisibility(View.INVISIBLE);
                    mStartBtn.setEnabled(true);
                    mStartBtn.setVisibility(View.VISIBLE);
                    mSharedData = SharedData.getInstance();
                    String clickTooFast = getString(R.string.click_too_fast);
                    SimpleInfoItem unknowHost = new SimpleInfoItem(this, clickTooFast, DataKit.ITEM_TYPE_HOST_INFO);
                    mRM.isSpeaking();
                    mRM.speak(clickTooFast, "");
                    appendItem(unknowHost);
                }
                break;
            case R.id.motion:
                abortTask();
                playBell(R.raw.ring_stop);
                stopPresentFocus();
                mRM.abortRecognize();
                mAnimView.setVisibility(View.INVISIBLE);
                mStartBtn.setEnabled(true);
                mStartBtn.setVisibility(View.VISIBLE);
                mSharedData = SharedData.getInstance();
                break;
            default:
                break;
            }
        }
    }

    /**
     * All access to mStopByUser goes through these synchronized methods, so every reader sees the
     * latest value.
     */
    private synchronized void abortTask() {
        mStopByUser = true;
    }

    private synchronized void enableTask() {
        mStopByUser = false;
    }

    private synchronized boolean isTaskStopped() {
        return mStopByUser;
    }

    /**
     * Hands the click to the adapter's item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseItem item = mVoiceAdapter.getItem(position);
        item.onClick();
    }

    /**
     * Parses the recognizer XML, picks a focus name and delivers the result to the cached or newly
     * built focus. When mDesiredScene is "all", raw text that equals the cancel command once every
     * "。" is removed selects Focus.CANCEL; otherwise the result names the focus. Example: the
     * cancel command followed by "。" still cancels.
     */
    private void dispatchXmlResult(String result) {
        GNTransformResult transformResult = GNTransformResultBuilder
                .generateTransformResult(result);
        String className = null;
        try {
            String focusName = null;
            if ("all".equals(mDesiredScene)) {
                String rawText = transformResult.getRawText();
                String cancelCmd = getString(R.string.cancel_cmd);
                if (null != cancelCmd && cancelCmd.equals(rawText.replace("。", ""))) {
                    focusName = Focus.CANCEL.getName();
                } else {
                    focusName = transformResult.getResultFocus();
                }
            } else {
                focusName = mDesiredScene;
            }
            className = getClassName(focusName);
        } catch (Exception e) {
        }
        // Any exception while picking the name, or a name with no Focus match, leaves className
        // null or empty, and the result is then dropped without a reply.
        Log.v("RecoMainActivity------------Focus Class Name: " + className);
        if (!TextUtils.isEmpty(className)) {
            BaseFocus focus = mFocusMap.get(className);
            if (focus != null) {
                focus.procXmlResult(transformResult);
            } else {
                // The focus class needs a public constructor taking a Context. It is put into
                // mFocusMap before procXmlResult runs, so callbacks made during processing, such
                // as startActivityForResult(Intent, Focus), can find it in the map.
                try {
                    Class<?> clazz = getClassLoader().loadClass(className);
                    Constructor<?> constructor = clazz.getConstructor(Context.class);
                    focus = (BaseFocus) constructor.newInstance(this);
                    focus.setFocusCallBack(this);
                    mFocusMap.put(className, focus);
                    focus.procXmlResult(transformResult);
                } catch (ClassNotFoundException e) {
                    // When construction fails, the stack trace is printed, nothing is cached and
                    // the result is lost; the next result for the same focus tries to build it
                    // again.
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Searches Focus.values() for an exact name match and returns null when nothing matches, which
     * also covers a null focusName. While counting is on, it adds to the statistic
     * "open_<lowercase name>_focus", reading "seclect" as "select"; for example, the name "Abc"
     * counts "open_abc_focus".
     */
    private String getClassName(String focusName) {
        Focus[] focusArray = Focus.values();
        for (Focus focus : focusArray) {
            if (focus.getName().equals(focusName)) {
                if (StatComponent.isOpenCount) {
                    String key = "seclect".equals(focusName.toLowerCase()) ? "select"
                            : focusName.toLowerCase();
                    StatComponent.setCount(StatComponent.KEYMAP.get("open_" + key + "_focus"));
                }
                return focus.getClassName();
            }
        }
        return null;
    }

    private void setButtonStandby() {
        if (mAnimView.getVisibility() == View.VISIBLE) {
            AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
            anim.stop();
            mAnimView.setVisibility(View.INVISIBLE);
        }
        mStartBtn.setEnabled(true);
        mStartBtn.setVisibility(View.VISIBLE);
        mVolumeBtn.setVisibility(View.INVISIBLE);
    }

    private void startProcessAnim() {
        if (mAnimView.getVisibility() == View.INVISIBLE) {
            mAnimView.setVisibility(View.VISIBLE);
            mStartBtn.setVisibility(View.INVISIBLE);
            mVolumeBtn.setVisibility(View.INVISIBLE);
        }
        AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
        anim.start();
    }

    /**
     * Plays a raw chime. The completion listener releases the player and then posts msg after
     * delay ms, so the posted action begins only after the chime has finished.
     */
    private void playBell(int songId, final Message msg, final int delay) {
        mMediaPlayer = MediaPlayer.create(this, songId);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mMediaPlayer = null;
                mLocalMainHandler.sendMessageDelayed(msg, delay);
            }
        });
        // When the music stream volume is zero, the player's own volume is set to the stream's
        // maximum value; the stream volume itself is left unchanged.
        int curVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (curVol <= 0) {
            int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setVolume(maxVol, maxVol);
        }
        mMediaPlayer.start();
        // The start button is disabled while the start chime plays, so a second tap cannot queue
        // another recognition. setButtonStandby or MSG_RECO_SPEECH_BEGIN enables it again.
        if (msg.what == MSG_LOCAL_FIRE_RECO) {
            mStartBtn.setEnabled(false);
        }
        // A pending SimpleMoreContactInfoItem loses its action icon and is removed from shared
        // data, so a new recognition turn takes it out of use once.
        SimpleMoreContactInfoItem smcItem = mSharedData.getSMCitem();
        if (null != smcItem) {
            mSharedData.setSMCitem(null);
            smcItem.disableActionIcon();
        }
    }

    /**
     * Plays a chime with nothing to do on completion except release the player.
     */
    private void playBell(int songId) {
        mMediaPlayer = MediaPlayer.create(this, songId);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mMediaPlayer = null;
            }
        });
        int curVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (curVol <= 0) {
            int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setVolume(maxVol, maxVol);
        }
        mMediaPlayer.start();
    }

    /**
     * Adds the item, then posts the scroll so that it runs after the pending layout has measured
     * the new content. Example: childBox 1200 px high in an 800 px viewport gives scrollTo(0,
     * 400); when the content fits, differ is zero or negative and the view does not scroll.
     */
    @Override
    public void appendItem(BaseItem item) {
        mVoiceAdapter.add(item);
        mLocalMainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout box = (LinearLayout) mainView.findViewById(R.id.childBox);
                int differ = box.getMeasuredHeight() - mScrollView.getHeight();
                if (differ > 0) {
                    mScrollView.scrollTo(0, differ);
                }
            }
        });
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Runs every state change on the main looper. Result, error and TTS-completion messages
     * restart mCountDownTimer, so the wake lock is released 15 s after the last of them.
     */
    private Handler mLocalMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The listener is removed from mTtsMap before it is called, so each utterance id
            // notifies at most once.
            case MSG_TTS_COMPLETED:
                mCountDownTimer.start();
                String utteranceId = (String) msg.obj;
                FocusCallBack.TtsLsn tcb = mTtsMap.remove(utteranceId);
                if (null != tcb) {
                    tcb.ttsCompleted(utteranceId);
                }
                break;
            // The result is dispatched only when isReco is set by speech end or by the
            // volume-button stop. isReco is reset afterwards, so the flag covers only one result.
            case MSG_RECO_RESULT:
                mCountDownTimer.start();
                setButtonStandby();
                Log.i("MSG_RECO_RESULT isReco--" + isReco);
                if (isReco) {
                    dispatchXmlResult((String) msg.obj);
                }
                isReco = false;
                break;
            case MSG_RECO_ERROR:
                mCountDownTimer.start();
                setButtonStandby();
                Log.i("MSG_RECO_ERROR isReco--" + isReco);
                // Error code 800001 is dispatched even when isReco is false; every other error
                // needs isReco.
                if (isReco || msg.arg1 == 800001) {
                    dispatchRecoError(msg.arg1);
                }
                isReco = false;
                break;
            case MSG_RECO_VOLUME:
                // The level is capped at 4 and not floored; for example arg1 7 gives level 4 and
                // arg1 2 gives level 2.
                int maxLevel = Math.min(msg.arg1, DataKit.MIC_VOLUME_RANGE);
                int level = 0 + maxLevel;
                mVolumeBtn.setImageLevel(level);
                break;
            // Speech has ended: the stop chime plays, the processing animation starts, and isReco
            // is set so that the coming result is dispatched.
            case MSG_RECO_SPEECH_END:
                playBell(R.raw.ring_stop);
                startProcessAnim();
                isReco = true;
                break;
            // Switches to the listening view when it is not already shown, which happens when a
            // focus starts recognition through startReco without any button change.
            case MSG_RECO_SPEECH_BEGIN:
                if (mVolumeBtn.getVisibility() != View.VISIBLE) {
                    mStartBtn.setEnabled(true);
                    mStartBtn.setVisibility(View.INVISIBLE);
                    mVolumeBtn.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_LOCAL_FIRE_RECO:
                // While a call is active, recognition is refused: throwTelephonyNotIdleException
                // stops it and shows an error item.
                if (mTelephonyState != TelephonyManager.CALL_STATE_IDLE) {
                    throwTelephonyNotIdleException();
                } else {
                    // The user may abort between the chime and this message. In that case the stop
                    // flag drops the queued start.
                    if (!isTaskStopped()) {
                        if (!mWakeLock.isHeld()) {
                            mWakeLock.acquire();
                        }
                        mCountDownTimer.cancel();
                        Log.v("RecoMainActivity------------global scene: "
                                + mSharedData.getGlobalScene());
                        Intent intent = (Intent) msg.obj;
                        // The scene comes from the "scene_name" extra. When that extra is missing,
                        // the global scene's focus to fire is used and written back into the
                        // Intent, so the recognizer always receives a scene.
                        mDesiredScene = intent.getStringExtra(RecognizerManager.KEY_SCENE);
                        if (TextUtils.isEmpty(mDesiredScene)) {
                            mDesiredScene = mSharedData.getGlobalScene().getFocusToFire();
                            intent.putExtra(RecognizerManager.KEY_SCENE, mDesiredScene);
                        }
                        // An SMS item still open for editing has its text field disabled while
                        // listening.
                        if (null != SimpleSmsItem.simpleSmsItem) {
                            SimpleSmsItem.simpleSmsItem.dissableEditText();
                        }
                        mRM.startRecognize(RecognizerManager.RECOGNIZE_CALLBACK, intent);
                    }
                }
                break;
            case MSG_LOCAL_ASK_ADAPTER_REQUEST_ITEM_LYT:
                mVoiceAdapter.requestLastItemLayout();
                break;
            // Makes sure at least 3000 ms have passed since onStart by sleeping on the handler's
            // thread for the remainder. Example: 1200 ms elapsed gives a 1800 ms sleep.
            case MSG_LOCAL_LOGIN_DONE:
                long curTime = SystemClock.elapsedRealtime();
                long timePassed = curTime - mLoginStartTime;
                Log.v("RecoMainActivity------------timeEclapsed: " + timePassed);
                if (timePassed < DataKit.MIN_DEF_LOGIN_TIME) {
                    try {
                        Thread.sleep(DataKit.MIN_DEF_LOGIN_TIME - timePassed);
                    } catch (InterruptedException e) {
                    }
                }
                break;
            // Shows the string in obj as a long toast; an empty or null string is ignored.
            case MSG_ALERT:
                String info = (String) msg.obj;
                if (!TextUtils.isEmpty(info)) {
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
                    Log.d("FocusWeibo------------toast: " + info);
                }
                break;
            }
        }
    };

    /**
     * Only marks the app lexicon as stale. The update itself waits until onRestart.
     */
    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                mNeedUpdateApp = true;
            }
        }
    };

    /**
     * On screen-off the chime stops and the buttons return to standby; recognition is not aborted
     * here. Connectivity changes are passed on to the recognizer.
     */
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.v("RecoMainActivity------------screen turned off");
                if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                setButtonStandby();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mRM.networkStateChanged();
            }
        }
    };

    /**
     * One 15-second countdown with a tick every second; ticks are ignored. It is cancelled when
     * recognition or TTS begins and restarted after results, errors, TTS completion and
     * stopPresentFocus; onFinish drops the wake lock.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(15000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    };
    /**
     * Wall-clock time of the last start-button tap, read by the volume-button branch.
     */
    private long startTime;
    /**
     * True once speech has ended or the user has stopped input; it gates one result or error
     * dispatch.
     */
    private boolean isReco = false;

    /**
     * Any change under the contacts URI, including descendants, marks the contact lexicon as stale
     * for onRestart.
     */
    private class WatchDog extends ContentObserver {
        public WatchDog(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mNeedUpdateContact = true;
        }
    }

    /**
     * Keeps mTelephonyState current; onDestroy unregisters it with LISTEN_NONE.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            mTelephonyState = state;
        }
    };

    /**
     * Callbacks are dropped entirely after a user abort. result_type 0 to 4 map to result, speech
     * begin, speech end, error and volume messages; type_value holds the XML string for a result
     * and an int for an error or volume.
     */
    @Override
    public void onRecoState(Bundle recoState) {
        if (isTaskStopped()) {
            Log.v("RecoMainActivity------------mStopByUser: " + mStopByUser);
            return;
        }
        int type = recoState.getInt(RecognizerManager.KEY_TYPE);
        int value = 0;
        switch (type) {
        case RecognizerManager.TYPE_SPEECH_END: // speech end
            mLocalMainHandler.obtainMessage(MSG_RECO_SPEECH_END).sendToTarget();
            break;
        case RecognizerManager.TYPE_SPEECH_BEGIN: // speech begin
            mLocalMainHandler.obtainMessage(MSG_RECO_SPEECH_BEGIN).sendToTarget();
            break;
        // While the global scene is SMS_WAIT_FOR_CONTENT_INPUT, the partial text is stored as SMS
        // content before the XML is posted, so the focus that handles the result can read it.
        case RecognizerManager.TYPE_RESULT: // recognizer result
            String smsContent = mRM.obtainPartialResult();
            if (Scene.SMS_WAIT_FOR_CONTENT_INPUT == mSharedData.getGlobalScene()) {
                mSharedData.setSmsContent(smsContent);
            }

            String xml = recoState.getString(RecognizerManager.KEY_TYPE_VALUE);
            Message msg2 = mLocalMainHandler.obtainMessage(MSG_RECO_RESULT);
            msg2.obj = xml;
            msg2.sendToTarget();
            break;
        case RecognizerManager.TYPE_ERROR: // error
            value = recoState.getInt(RecognizerManager.KEY_TYPE_VALUE);
            Message msg3 = mLocalMainHandler.obtainMessage(MSG_RECO_ERROR);
            msg3.arg1 = value;
            msg3.sendToTarget();
            break;
        case RecognizerManager.TYPE_VOLUME: // volume
            value = recoState.getInt(RecognizerManager.KEY_TYPE_VALUE);
            Message msg4 = mLocalMainHandler.obtainMessage(MSG_RECO_VOLUME);
            msg4.arg1 = value;
            msg4.sendToTarget();
            break;
        default:
            break;
        }
    }

    /**
     * Only completion (type 5) is handled. It is posted 150 ms later with the utterance id as obj.
     */
    @Override
    public void onTtsState(Bundle ttsState) {
        int type = ttsState.getInt(RecognizerManager.KEY_TYPE);
        switch (type) {
        case RecognizerManager.TYPE_TTS_FINISHED: // play completed
            String utteranceId = ttsState.getString(RecognizerManager.KEY_TYPE_VALUE);
            Message msg = mLocalMainHandler.obtainMessage(MSG_TTS_COMPLETED, utteranceId);
            mLocalMainHandler.sendMessageDelayed(msg, DataKit.DELAY_LONG);
            break;
        default:
            break;
        }
    }

    /**
     * Lets a focus start a new recognition turn. The stop flag is cleared first so that
     * MSG_LOCAL_FIRE_RECO is not skipped; the delay after the chime is 50 ms here, against 150 ms
     * for the start button.
     */
    @Override
    public void startReco(Intent intent) {
        enableTask();
        Message msg1 = mLocalMainHandler.obtainMessage(MSG_LOCAL_FIRE_RECO, intent);
        playBell(R.raw.ring_start, msg1, DataKit.DELAY_SHORT);
    }

    /**
     * The focus is the global scene's focus to call. When no class matches, FocusException handles
     * the error; otherwise the focus gets the first chance and FocusException handles it only when
     * procRecoError returns false or the focus cannot be built.
     */
    private void dispatchRecoError(int errorCode) {
        String focusName = mSharedData.getGlobalScene().getFocusToCall();
        String className = getClassName(focusName);
        if (TextUtils.isEmpty(className)) {
            mFocusException.procRecoError(errorCode, mSharedData);
        } else {
            boolean consumed = false;
            BaseFocus focus = mFocusMap.get(className);
            if (focus != null) {
                consumed = focus.procRecoError(errorCode);
            } else {
                try {
                    Class<?> clazz = getClassLoader().loadClass(className);
                    Constructor<?> constructor = clazz.getConstructor(Context.class);
                    focus = (BaseFocus) constructor.newInstance(this);
                    focus.setFocusCallBack(this);
                    mFocusMap.put(className, focus);
                    consumed = focus.procRecoError(errorCode);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            if (!consumed) {
                mFocusException.procRecoError(errorCode, mSharedData);
            }
        }
    }

    /**
     * Focus.EXCEPTION goes to FocusException.procUnhandledEvent. Any other focus is taken from
     * mFocusMap or built by reflection, then told with procOtherFocusCalling that another focus
     * handed over. A null focus is only logged.
     */
    @Override
    public void callNextFocus(Focus focus) {
        if (null == focus) {
            Log.e("RecoMainActivity------------focus is null");
        } else {
            if (focus.equals(Focus.EXCEPTION)) {
                mFocusException.procUnhandledEvent(mSharedData);
            } else {
                String className = focus.getClassName();
                BaseFocus nextFocus = mFocusMap.get(className);
                if (nextFocus != null) {
                    nextFocus.procOtherFocusCalling();
                } else {
                    try {
                        Class<?> clazz = getClassLoader().loadClass(className);
                        Constructor<?> constructor = clazz.getConstructor(Context.class);
                        nextFocus = (BaseFocus) constructor.newInstance(this);
                        nextFocus.setFocusCallBack(this);
                        mFocusMap.put(className, nextFocus);
                        nextFocus.procOtherFocusCalling();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Cancels the countdown and holds the wake lock for the length of the speech. A listener is
     * stored only for a non-empty utterance id, and a repeated id replaces the earlier listener.
     */
    @Override
    public void playTts(String text, String utteranceId, FocusCallBack.TtsLsn listener) {
        mCountDownTimer.cancel();
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        if (!TextUtils.isEmpty(utteranceId)) {
            mTtsMap.put(utteranceId, listener);
        }
        mRM.speak(text, utteranceId);
    }

    /**
     * Streams the URL through MediaPlayer.create and releases the player on completion; a URL
     * the player cannot open plays nothing. The music-stream setup and the volume boost of
     * playBell are not applied.
     */
    @Override
    public void playUrl(String url) {
        Log.e("RecoMainActivity------------url: " + url);
        mMediaPlayer = MediaPlayer.create(this, Uri.parse(url));
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mMediaPlayer = null;
            }
        });
        mMediaPlayer.start();
    }

    /**
     * The welcome is always shown as an item but is spoken only when the ring stream volume is
     * non-zero. Because it is spoken with UTTER_ID_FIRE_RECO, a muted ring stream also means
     * recognition does not start on its own.
     */
    private void showWelcome() {
        String welcome = getSysRadomWelcome();
        WelcomeHelpItem whi = new WelcomeHelpItem(this, welcome);
        appendItem(whi);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
            playTts(welcome, UTTER_ID_FIRE_RECO, this);
        }
        StatComponent.checkStatistics(RecoMainActivity.this);
    }

    /**
     * Only the welcome utterance id starts recognition; any other id is ignored.
     */
    @Override
    public void ttsCompleted(String utteranceId) {
        if (UTTER_ID_FIRE_RECO.equals(utteranceId)) {
            startReco(new Intent());
        }
    }

    /**
     * Seeds with the current time. An even absolute value picks a time-of-day greeting and an odd
     * value picks RADOM_WELCOME[value % 3], so that array needs at least three entries. Example: 7
     * is odd and 7 % 3 is 1, giving RADOM_WELCOME[1].
     */
    private String getSysRadomWelcome() {
        String result;
        Random rdm = new Random(System.currentTimeMillis());
        int radomNumber = rdm.nextInt();
        radomNumber = Math.abs(radomNumber);
        int type = radomNumber % 2;
        if (type == 0) {
            result = getWelcomeByTime();
        } else {
            radomNumber = radomNumber % 3;
            radomNumber = Math.abs(radomNumber);
            result = getString(DataKit.RADOM_WELCOME[radomNumber]);
        }

        return result;
    }

    /**
     * Hour buckets: 0 to 5 early morning, 6 to 11 morning, 12 noon, 13 to 17 afternoon or
     * remind-rest chosen at random, 18 to 23 evening or after-work chosen at random. Example: hour
     * 14 picks between the afternoon and remind-rest strings.
     */
    private String getWelcomeByTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String result = "";

        if (hour < 6) {
            result = getString(R.string.radom_welcome_early_morning);
        } else if (hour >= 6 && hour < 12) {
            result = getString(R.string.radom_welcome_morning);
        } else if (hour == 12) {
            result = getString(R.string.radom_welcome_noon);
        } else if (hour >= 13 && hour < 18) {
            Random rdm = new Random(System.currentTimeMillis());
            int radomNumber = rdm.nextInt();
            radomNumber = Math.abs(radomNumber);
            int type = radomNumber % 2;
            if (type == 0) {
                result = getString(R.string.radom_welcome_afternoon);
            } else {
                result = getString(R.string.radom_welcome_remind_rest);
            }
        } else if (hour >= 18 && hour <= 23) {
            Random rdm = new Random(System.currentTimeMillis());
            int radomNumber = rdm.nextInt();
            radomNumber = Math.abs(radomNumber);
            int type = radomNumber % 2;
            if (type == 0) {
                result = getString(R.string.radom_welcome_evening);
            } else {
                result = getString(R.string.radom_welcome_afer_work);
            }
        } else {
            result = getString(R.string.rsp_hello);
        }
        return result;
    }

    /**
     * Passes the lookup straight to the recognizer manager.
     */
    @Override
    public List<Integer> getIdsByName(String trimName) {
        return mRM.getIdListByTrimName(trimName);
    }

    @Override
    public void stopTts() {
        mRM.stopTts();
    }

    /**
     * Sets the stop flag first so that late recognizer callbacks are dropped, then aborts
     * recognition and resets the buttons.
     */
    @Override
    public void stopReco() {
        abortTask();
        mRM.abortRecognize();
        setButtonStandby();
    }

    @Override
    public SharedData getSharedData() {
        return mSharedData;
    }

    /**
     * Records the cached instance of returnFocus, which is null when that focus was never built,
     * then starts the activity with request code 0; onActivityResult resumes the recorded focus.
     */
    @Override
    public void startActivityForResult(Intent intent, Focus returnFocus) {
        String className = returnFocus.getClassName();
        mReturnFocus = mFocusMap.get(className);
        startActivityForResult(intent, 0);
    }

    /**
     * Finds the current focus through the global scene and stops it when an instance exists.
     */
    @Override
    public void stopPresentFocus() {
        Log.v("RecoMainActivity------------Stop present focus!");
        mCountDownTimer.start(); // restart to dismiss the wake lock
        String focusName = mSharedData.getGlobalScene().getFocusToCall();
        String className = getClassName(focusName);
        if (!TextUtils.isEmpty(className)) {
            BaseFocus presentFocus = mFocusMap.get(className);
            if (null != presentFocus) {
                presentFocus.stopFocus();
            }
        }
        mSharedData = SharedData.getInstance();
    }

    /**
     * Schedules a kill of this process 500 ms after finishing, so the whole app process ends
     * rather than only the activity.
     */
    @Override
    public void finish() {
        mLocalMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 500);
        super.finish();
    }

    /**
     * Inflates the settings menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.setting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Any menu item opens SettingActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * Despite its name, throws nothing. It stops recognition and appends the recording-error
     * message as an item.
     */
    private void throwTelephonyNotIdleException() {
        stopReco();
        String errorMsg = getString(R.string.reco_recode_error);
        SimpleInfoItem sii = new SimpleInfoItem(this, errorMsg, DataKit.ITEM_TYPE_HOST_INFO);
        appendItem(sii);
    }

    public void scrollToUpdate() {
    }

}
