/*
 * Wraps one speech recognizer and one speech synthesizer behind a process-wide singleton.
 * Recognition events go to whichever named VoiceStateCallBack started the current session, and TTS
 * completion goes to a TTS or recognition callback. getInstance builds the full stack: recognizer,
 * synthesizer and location updates, with recognizer lexicons filled from contacts, launcher app
 * labels and friend names, partly on background threads. getTTSInstance builds only the
 * synthesizer. Callers register a callback by name, then call startRecognize, which picks the
 * engine, scene and confidence from the intent and the network state. Location fixes are pushed
 * into VaMscConfig, and networkStateChanged repeats the contact upload while no upload has been
 * acknowledged.
 */
package gn.voice.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.aitalk.Aitalk4;
import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.client.speech.config.AitalkManager;
import com.iflytek.client.speech.config.VaMscConfig;
import com.iflytek.client.speech.impl.SpeechRecognizer;
import com.iflytek.client.speech.impl.SpeechSynthesizer;

import gn.com.voice.R;
import gn.com.voice.SettingActivity;
import gn.voice.location.GNAddress;
import gn.voice.location.LocateService;
import gn.voice.pub.DataKit;
import gn.voice.pub.Focus;
import gn.voice.pub.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements onLocateListener so that initLocate can register the instance itself as the listener
 * for location fixes.
 */
public class RecognizerManager implements LocateService.onLocateListener{
    
    private static String TAG = "RecoManager";
    
    /**
     * Shared by both factory methods, so whichever of getInstance or getTTSInstance runs first
     * decides which constructor built the object.
     */
    private static RecognizerManager sInstance = null;
    
    private SpeechRecognizer mRecognizer;
    private VoiceStateCallBack mCallback;
    private SpeechSynthesizer mTts;
    /**
     * Set by destory once resources are torn down; startRecognize checks it and rebuilds
     * everything through init before recognizing again.
     */
    private boolean mReleased = false;
    private Context mCtx = null;
    private LocateService mLocate;
    private ContactProcessor mCP;
    /**
     * Utterance id from the last speak call that actually started playback; it is echoed in the
     * TTS-finished bundle so the callback can tell which text ended.
     */
    private String mCurUtterId;
    /**
     * Cleared before each contact upload and set when the recognizer reports onUploadCustomData,
     * whatever the state code; networkStateChanged uploads again only while it is false.
     */
    private boolean mUploadDone = false;

    private ArrayList<ITtsListener> mTtsLsnList = new ArrayList<ITtsListener>();
    
    /**
     * Callbacks keyed by a caller-chosen name. Recognition events go to the entry named by
     * whoStartReco, and TTS completion goes to TTS_CALLBACK or else RECOGNIZE_CALLBACK. destory
     * does nothing while any entry remains.
     */
    private Map<String,VoiceStateCallBack> mStateCallBacks = new HashMap<String,VoiceStateCallBack> (); 
    
    public static final int ENGINE_LOCAL = 0;
    public static final int ENGINE_WEB = 1;

    // 结果类型
    public static final String KEY_TYPE = "result_type";
    // 结果值
    public static final String KEY_TYPE_VALUE = "type_value";   
    public static final String KEY_ENGINE_TYPE = "engine";
    public static final String KEY_SCENE  = "scene_name" ;
    public static final String KEY_LEXICON_ITEM = "lexicon_item";
    /**
     * Callback names used when delivering TTS completion; when both are registered, TTS_CALLBACK
     * takes precedence over RECOGNIZE_CALLBACK.
     */
    public static final String RECOGNIZE_CALLBACK = "RECOGNIZE_CALLBACK";
    public static final String RECOGNIZE_SERVICE_CALLBACK = "RECOGNIZE_SERVICE_CALLBACK";
    public static final String TTS_CALLBACK = "TTS_CALLBACK";
    /**
     * 语音识别结果
     */
    public static final int TYPE_RESULT = 0;
    
    /**
     * 语音识别开始
     */
    public static final int TYPE_SPEECH_BEGIN = 1;
    
    /**
     * 语音识别结束
     */
    public static final int TYPE_SPEECH_END = 2;
    
    /**
     * 语音识别错误
     */
    public static final int TYPE_ERROR = 3;
    /**
     * 麦风音量变化
     */
    public static final int TYPE_VOLUME = 4;
    
    /**
     * TTS朗读结束
     */
    public static final int TYPE_TTS_FINISHED = 5;
    
    /**
     * Name of the callback that owns the current recognition session; empty means no owner. Every
     * recognizer event clears it when that name has no registered callback, which lets another
     * caller start.
     */
    private String whoStartReco = "";
    
    /**
     * Full constructor used by getInstance; init starts the recognizer, then the synthesizer, then
     * location updates.
     */
    private RecognizerManager(Context ctx){
        mCtx = ctx ;
        init();
    }
    
    /**
     * Collects recognized text across partial and final results until obtainPartialResult drains
     * it; for example, partials "ab" and "c" followed by a final "d" leave "abcd".
     */
    private String mPartialResult  = "";
    /**
     * One listener object is passed to every mRecognizer call, so isRecognizing, stopRecognize and
     * abortRecognize all refer to the session it started. Each event is forwarded as a Bundle
     * whose KEY_TYPE holds one of the TYPE_ constants.
     */
    private IRecognitionListener mRecoLsn = new IRecognitionListener.Stub() {
        
        @Override
        public void onVolumeChanged(int volume) throws RemoteException {
            // Forwards only when an owner is named and still registered; otherwise the event is
            // dropped and the owner cleared, so a later startRecognize from any caller is
            // accepted.
            if(!"".equals(whoStartReco) && mStateCallBacks.get(whoStartReco)!=null){
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_TYPE, TYPE_VOLUME);
                bundle.putInt(KEY_TYPE_VALUE, volume);
                mStateCallBacks.get(whoStartReco).onRecoState(bundle);
            }else{
                whoStartReco = "";
            }
            
        }
        
        @Override
        public void onUploadCustomData(String dataType, int stateCode)
                throws RemoteException {
            Log.v("RecoManager------------onUploadCustomData ----StateCode----" + stateCode);
            // Marks the upload as finished regardless of stateCode, so networkStateChanged will
            // not resend even after a non-success code.
            mUploadDone = true;
        }
        
        @Override
        public void onSearchResults(List<RecognizerResult> results, int id) throws RemoteException {
        }
        
        @Override
        public void onResults(List<RecognizerResult> results) throws RemoteException {
            Log.v("RecoManager------------onResults");
            // Only the first result is used: its text is appended to the accumulated text, while
            // the owner callback receives its XML document rather than the plain text.
            if (results.size() > 0) {
                RecognizerResult info = results.get(0);
                if (!TextUtils.isEmpty(mPartialResult)) {
                    mPartialResult += info.mContent;
                } else {
                    mPartialResult = info.mContent;
                }
                        
                Log.v("RecoManager------------Focus: " + info.mFocus + " Confidence:" + info.mConfidence + " mVersion: "
                        + info.mVersion);
               
                Log.v("RecoManager------------Xml: " + info.mXmlDoc);
                if(!"".equals(whoStartReco) && mStateCallBacks.get(whoStartReco)!=null){
                    Bundle bundle = new Bundle();
                    bundle.putInt(KEY_TYPE, TYPE_RESULT);
                    bundle.putString(KEY_TYPE_VALUE, info.mXmlDoc );
                    Log.v("RecoManager------------Xml: -----"+info.mXmlDoc);
                    mStateCallBacks.get(whoStartReco).onRecoState(bundle);
                }else{
                    whoStartReco = "";
                }
            } else {
                // An empty result list produces only a toast; the owner gets no onRecoState call
                // for this outcome.
                Toast.makeText(mCtx, R.string.no_result, Toast.LENGTH_SHORT).show();
            }
        }
        
        @Override
        public void onPartialResults(List<RecognizerResult> results)
                throws RemoteException {
            // Appends the first partial result's text; the accumulated text is reset only by
            // obtainPartialResult.
            mPartialResult += results.get(0).mContent;
        }
        
        @Override
        public void onError(int error) throws RemoteException {
            Log.v("RecoManager------------onError code: "+error);
            if(!"".equals(whoStartReco) && mStateCallBacks.get(whoStartReco)!=null){
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_TYPE, TYPE_ERROR);
                bundle.putInt(KEY_TYPE_VALUE, error);
                mStateCallBacks.get(whoStartReco).onRecoState(bundle);
            }else{
                whoStartReco = "";
            }
        }
        
        @Override
        public void onEndOfSpeech() throws RemoteException {
            Log.v("RecoManager------------onEndOfSpeech");
            if(!"".equals(whoStartReco) && mStateCallBacks.get(whoStartReco)!=null){
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_TYPE, TYPE_SPEECH_END);
                mStateCallBacks.get(whoStartReco).onRecoState(bundle);
            }else{
                whoStartReco = "";
            }
        }
        
        /**
         * 开始说话
         */
        @Override
        public void onBeginningOfSpeech() throws RemoteException {
            Log.v("RecoManager------------onBeginningOfSpeech");
            if(!"".equals(whoStartReco) && mStateCallBacks.get(whoStartReco)!=null){
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_TYPE, TYPE_SPEECH_BEGIN);
                mStateCallBacks.get(whoStartReco).onRecoState(bundle);
            }else{
                whoStartReco = "";
            }
        }
    };
    
    /**
     * Returns the accumulated text and resets it to empty, so each call yields only the text
     * gathered since the previous call.
     */
    public String obtainPartialResult() {
        String msg = mPartialResult;
        mPartialResult = "";
        return msg;
    }


    /**
     * TTS-only constructor used by getTTSInstance. The recognizer, location service and contact
     * processor stay unset until getInstance sees mRecognizer is null and runs init on this same
     * object.
     */
    private RecognizerManager( Context ctx,String type){
        if(mCtx == null){
            mCtx = ctx;
        }
        initTTS();
    }
    
    private final int MSG_INIT_CONFIG = 0;
    
    /**
     * Bound to the looper of the thread that constructs the instance; MSG_INIT_CONFIG runs
     * setUserConfig on that thread.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_CONFIG:
                    setUserConfig();
                    break;

                default:
                    break;
                  
            }
        }
    };
    
    /**
     * Builds all engines and clears mReleased. It is called from the constructor, from getInstance
     * when the recognizer is missing, and from startRecognize after destory.
     */
    private void init(){
        Log.v("RecoManager------------init SpeechRecognizer");
        initReco();
        initTTS();
        mReleased = false;
        initLocate();
        
    }
    
    private void initTTS(){
        mTts = SpeechSynthesizer.getInstance(mCtx);
        mTts.initAisoundEngine();
    }
    

    /**
     * Creates the recognizer, starts its local and network engines, and sets default limits:
     * confidence 60, response timeout 3000 and speech timeout 20000. It also maps one resource
     * string to the local business id "weibo".
     */
    private void initReco(){
        mRecognizer = SpeechRecognizer.createInstance(mCtx);
        mRecognizer.initAitalk(4);
        mRecognizer.initMsc("APP_ID_PLACEHOLDER",15000);
        mRecognizer.setConfidence(60);
        Aitalk4.setResponseTimeout(3000);
        Aitalk4.setSpeechTimeout(20000);
        mRecognizer.addLocalBusiness(new String[] {
                mCtx.getString(R.string.weather_weibo_string)
        }, new String[] {
                "weibo"
        });
        // mCP must be assigned before loadData, because updateContactLexicon reads it on its
        // worker thread.
        mCP = ContactProcessor.getContactProcessor(mCtx);
        // Handled at once, on the cloud config the recognizer made, so the user id is set before
        // loadData's first contact upload.
        mHandler.dispatchMessage(mHandler.obtainMessage(MSG_INIT_CONFIG));
        loadData();
    }
    
    private void initLocate(){
        mLocate = LocateService.getInstance(mCtx);
        // The listener is registered before locating starts, so the first fix already reaches
        // newLocation.
        mLocate.setOnLocateLsn(this);
        mLocate.startLocate();
    }
    
    /**
     * Contact and app lexicons load on their own threads, while friend names load on the calling
     * thread, so this returns before the first two finish.
     */
    private void loadData(){
        updateContactLexicon();
        updateAppLexicon();
        updateWeiboFriendLexicon();
    }
    
    private String formatAppName(String oriName){
        // change to English space and remove it
        return oriName.replace('\u00A0', ' ').replaceAll(" ", "");
    }
    
    /**
     * Synchronized lazy singleton; the context passed on later calls is ignored. destory leaves
     * mRecognizer set, so recovery after destory happens in startRecognize rather than here.
     */
    public static synchronized RecognizerManager getInstance(Context ctx){
        if(sInstance == null){
            sInstance = new RecognizerManager(ctx);
        }else if(sInstance.mRecognizer == null){
            sInstance.init();
        }
        return sInstance;
    }
    
    /**
     * Creates the TTS-only instance only when none exists; otherwise it returns the existing
     * instance, whether full or TTS-only.
     */
    public static synchronized RecognizerManager getTTSInstance(Context ctx){
        if(sInstance == null){
            sInstance = new RecognizerManager(ctx,"tts");
        }
        return sInstance;
    }
    
    
    /**
     * Registering under an existing name replaces the earlier callback.
     */
    public void setVoiceStateCallBack(String callBackName,VoiceStateCallBack cb){
        mStateCallBacks.put(callBackName, cb);
    }
    
    public void removeStateCallBack(String callBackName){
        mStateCallBacks.remove(callBackName);
    }
    
    /**
     * Requires mRecognizer, which a TTS-only instance lacks until getInstance has run init.
     */
    public boolean isRecognizing(){
        return mRecognizer.isRecognizing(mRecoLsn);
    }
    
    /**
     * Tears down only once, and only when no callbacks remain registered, so each client must
     * remove its callback first. The fields are not nulled; mReleased makes startRecognize call
     * init again.
     */
    public void destory(){
        Log.v("RecoManager------------mReleased : " + mReleased);
        if(!mReleased && mStateCallBacks.size() == 0){
            mReleased = true;
            if(mLocate !=null){
                mLocate.stopLocate();
            }
            if(mRecognizer != null){
                mRecognizer.destory();
            }
            if(mTts != null){
                mTts.destory();
            }
        }
        
    }
    
    /**
     * Null or empty text throws NullPointerException. A request made while playback is in progress
     * is only logged and dropped, not queued. Otherwise the utterance id is stored and the voice
     * role comes from the "local_language" preference, defaulting to the language_mandarin_code
     * resource.
     */
    public void speak(final String text,final String utterId){
        Log.v("RecoManager------------text : " + text +" utterId: "+utterId);
        if(TextUtils.isEmpty(text)){
            throw new NullPointerException("text is not available!!!");
        }
        if(mTts.isSpeaking(mTtsLsn)){
            Log.v("RecoManager------------tts is speaking!!!!");
        }else{
            mCurUtterId = utterId;
            SharedPreferences sp = mCtx.getSharedPreferences(SettingActivity.PREFERENCE_NAME, Context.MODE_PRIVATE);
            String typeCode = sp.getString(SettingActivity.LOCAL_LANGUAGE_KEY, mCtx.getString(R.string.language_mandarin_code));
            // Flat key/value pairs for the synthesizer: "type" is set to "0" and "role_cn" to the
            // chosen language code.
            String[] params = {"type", Integer.toString(0), "role_cn",typeCode};
            mTts.speak(text, params, mTtsLsn);
        }
    }
    
    public boolean isSpeaking(){
        return mTts.isSpeaking(mTtsLsn);
    }
    
    public void stopTts(){
        mTts.stopSpeak(mTtsLsn);
    }
    
    /**
     * Returns false when a different name owns the session and its callback is still registered;
     * the same name, or any name after the owner's callback was removed, may start. Engine and
     * scene extras are then written into the caller's intent before it is passed on.
     */
    public boolean startRecognize(String whoStartReco,Intent dialogIntent){
        if(!this.whoStartReco.equals(whoStartReco) &&  mStateCallBacks.get(this.whoStartReco) != null){
            return false;
        }
        this.whoStartReco = whoStartReco;
        if(mReleased) {
            init();
        }
        String scene = dialogIntent.getStringExtra(KEY_SCENE);
        Log.v("RecoManager------------scene to fire:"+scene);
        // Selection scene: confidence drops to 40, and the caller's item list, when present, is
        // loaded as a lexicon and compiled into the "talktemp" grammar that this scene uses.
        if(Focus.SELECT.getName().equals(scene)){
            mRecognizer.setConfidence(40);
            String[] items = dialogIntent.getStringArrayExtra(KEY_LEXICON_ITEM);
            if(items != null){
                mRecognizer.addLexicon("<gionee>", items);
                mRecognizer.updateGrammar("talktemp");
            }
            // Uses the same engine_type value as the offline branch; only the local scene differs.
            dialogIntent.putExtra("engine_type", 1);
            dialogIntent.putExtra("local_scene", "talktemp");
            
        }else if(isNetworkAvailable()){
            mRecognizer.setConfidence(60);
            if(TextUtils.isEmpty(scene)){
                scene = "all";
            }
            int engineType = dialogIntent.getIntExtra("engine_type", 17);
            dialogIntent.putExtra("engine_type",engineType);
            if(engineType != 16){
                dialogIntent.putExtra("local_scene", "talkgo");
            }
            dialogIntent.putExtra("web_scene",scene);
        }else{
            // Offline: the general "talkgo" local grammar is used with the lower confidence of 40.
            mRecognizer.setConfidence(40);
            dialogIntent.putExtra("engine_type", 1);
            dialogIntent.putExtra("local_scene", "talkgo");
        }
        mRecognizer.startRecognize(dialogIntent, mRecoLsn);
        return true;
    }
    
    public void stopRecognize(){
        mRecognizer.stopRecognize(mRecoLsn);
    }
    
    public void abortRecognize(){
        mRecognizer.abortRecognize(mRecoLsn);
    }
   
    /**
     * Decides the engine branch in startRecognize and whether contacts are uploaded. It returns
     * false when there is no ConnectivityManager or no active network.
     */
    private boolean isNetworkAvailable() {
        boolean availabe = false;
        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            if (networkinfo != null) {
                availabe = networkinfo.isAvailable();
            }
        }
        return availabe;
    }

    /**
     * Plain listener whose asBinder returns null. It is passed to every synthesizer call, so
     * isSpeaking and stopTts refer to the playback that speak started.
     */
    private ITtsListener mTtsLsn = new ITtsListener() {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onProgressCallBack(int cbBytes) throws RemoteException {
        }

        @Override
        public void onPlayCompletedCallBack(int ret) throws RemoteException {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_TYPE, TYPE_TTS_FINISHED);
            bundle.putString(KEY_TYPE_VALUE,mCurUtterId );
            // TTS_CALLBACK wins when registered; otherwise completion goes to RECOGNIZE_CALLBACK
            // when that is registered, and with neither it goes nowhere.
            if(mStateCallBacks.get(TTS_CALLBACK) != null){
                mStateCallBacks.get(TTS_CALLBACK).onTtsState(bundle); 
            }else if(mStateCallBacks.get(RECOGNIZE_CALLBACK) != null){
                mStateCallBacks.get(RECOGNIZE_CALLBACK).onTtsState(bundle);
            }
            
        }

        @Override
        public void onPlayBeginCallBack() throws RemoteException {
        }

        @Override
        public void onInterruptedCallback() throws RemoteException {
            Log.v("RecoManager------------onInterruptedCallback");
        }
    };
    
    /**
     * Expects {"location":{"latitude","longitude","address":{...}}} and stores every value as a
     * string in "voice_pref". Each address key becomes its own preference key, so "city" and
     * "street" are available to setUserConfig. A missing field or bad JSON throws before commit,
     * so nothing is saved.
     */
    public void saveBaseStationInfo(String result){
        try {
            JSONObject jsObj = new JSONObject(result);
            JSONObject jsLoc = jsObj.getJSONObject("location");
            SharedPreferences sp = mCtx.getSharedPreferences(DataKit.PREF_FILE,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            // 经纬度
            ed.putString("latitude",jsLoc.getString("latitude"));
            ed.putString("longitude",jsLoc.getString("longitude"));
            JSONObject jsAdd = jsLoc.getJSONObject("address");
            Iterator<String> ITor =jsAdd.keys();
            while(ITor.hasNext()){
                String key = ITor.next();
                String value = jsAdd.getString(key);
                Log.v("RecoManager------------key: "+key+" value: "+value);
                ed.putString(key, value);
            }
            
            ed.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads back what saveBaseStationInfo stored, using empty strings for missing keys, and pushes
     * those values with a fixed user id into the shared VaMscConfig.
     */
    private void setUserConfig(){
        SharedPreferences sp = mCtx.getSharedPreferences(DataKit.PREF_FILE, Context.MODE_PRIVATE);
        String latitude = sp.getString("latitude", "");
        String longitude = sp.getString("longitude", "");
        String city = sp.getString("city", "");
        String street = sp.getString("street", "");
        Log.v("RecoManager------------latitude:" +latitude+" longitude :" +longitude+"city:" +city+" street:" +street );
        VaMscConfig.getInstance().setVaCity(city);
        VaMscConfig.getInstance().setVaStreet(street);
        VaMscConfig.getInstance().setVaLatitude(latitude);
        VaMscConfig.getInstance().setVaLongtitude(longitude);
        VaMscConfig.getInstance().setVaUserId("phone_Sample_No1");
    }
    
    /**
     * On a new thread, collects launcher activity labels normalized by formatAppName. When some
     * lower-cased label equals the clock name resource, the clock's tab names are appended and
     * sent as well. For example, 30 apps and 4 tabs fill indexes 0 to 29 with apps and 30 to 33
     * with tabs.
     */
    public void updateAppLexicon(){
        new Thread(){
            public void run(){
                Log.v("RecoManager------------updateAppLexicon");
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                PackageManager pm = mCtx.getPackageManager();
                final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
                final String[] tabName = mCtx.getResources().getStringArray(R.array.deskclock_tablist);
                final String name = mCtx.getResources().getString(R.string.deskclock_appname);
                String[] list;
                String[] tab_list;
                boolean isClockExist = false;
                list = new String[(apps==null)?0:apps.size()];
                // When no launcher apps are found, no room is reserved for the tab names, so
                // tab_list stays empty.
                tab_list = new String[list.length + ((list.length == 0)?0:tabName.length)];
                if(list.length > 0){
                    for(int i = 0; i < apps.size();i++){
                        String appName = apps.get(i).activityInfo.loadLabel(pm).toString();
                        appName = formatAppName(appName);
                        Log.v("RecoManager------------app launch name" +appName);
                        list[i] = appName;
                        tab_list[i] = appName;
                        // Only the label is lower-cased, so a match requires the resource name to
                        // be stored in lower case.
                        if(appName.toLowerCase().equals(name)){
                            isClockExist = true;
                        }
                    }
                    // with the desk clock installed, its tab names are recognized as apps too
                    if(isClockExist) {
                        for(int j = 0;j < tabName.length;j++){
                            tab_list[j + list.length] = tabName[j]; 
                        }
                    }
                }
                for(int i = 0;i<tab_list.length;i++){
                    Log.v("RecoManager------------app launch name" +tab_list[i]);
                }
                // Without a clock match, the trailing slots of tab_list stay null, which is why
                // the apps-only list is sent instead.
                if(isClockExist){
                    AitalkManager.updateAppLexicon(mRecognizer, tab_list);
                } else {
                    AitalkManager.updateAppLexicon(mRecognizer, list);
                }
            }
        }.start();
    }
    
    /**
     * On a new thread: refreshes contact data, loads the raw contact names into the local lexicon,
     * and when online clears mUploadDone and uploads the same names. When offline, the flag keeps
     * its value, and networkStateChanged uploads later if it is still false.
     */
    public void updateContactLexicon(){
        new Thread(){
            public void run(){
               Log.v("RecoManager------------updateContactLexicon");
               mCP.updateContactData();
               List<String> lexList = mCP.getRawContactNameList();
               String[] lexArray = new String[lexList.size()];
               lexList.toArray(lexArray);
               AitalkManager.updateContactLexicon(mRecognizer, lexArray);
               if(isNetworkAvailable()){
                
                mUploadDone = false;
                mRecognizer.uploadCustomData(lexArray, "", "", mRecoLsn);
               }
            }
        }.start();
    }
    
    /**
     * Runs on the calling thread; a null or empty friend list leaves the friend lexicon unchanged.
     */
    public void updateWeiboFriendLexicon(){
        Log.v("RecoManager------------updateWeiboFriendLexicon");
        List<String> list = WeiboService.getInstance(mCtx).getUserFriends();
        if(list != null && list.size() > 0){
            String[] items = new String[list.size()];
            list.toArray(items);
            AitalkManager.updateFriendLexicon(mRecognizer, items);
        }
    }
    
    /**
     * Delegates to the contact processor, which exists only after initReco has run.
     */
    public List<Integer> getIdListByTrimName(String curName){
        return mCP.getIdListByTrimName(curName);
    }

    @Override
    public void newLocation(GNAddress address) {
        // Each fix overwrites the position, city, street and coordinates held in the shared
        // VaMscConfig; unlike saveBaseStationInfo, nothing is written to preferences here.
        VaMscConfig.getInstance().setVaPos(address.getAddressName());
        VaMscConfig.getInstance().setVaCity(address.getCity());
        VaMscConfig.getInstance().setVaStreet(address.getStreet());
        VaMscConfig.getInstance().setVaLongtitude(address.getLongtitude());
        VaMscConfig.getInstance().setVaLatitude(address.getLatitude());
    }
    
    /**
     * Uploads contact names only when online and no upload has been acknowledged. It neither
     * clears mUploadDone nor refreshes contact data first, so it sends the names from the last
     * refresh.
     */
    public void networkStateChanged(){
        boolean networkOn = isNetworkAvailable();
        Log.v("RecoManager------------mUploadFinished: "+mUploadDone+" networkOn: "+networkOn);
        if(!mUploadDone && networkOn){
            List<String> list = mCP.getRawContactNameList(); 
            String[] lexArray = new String[list.size()];
            list.toArray(lexArray);
            mRecognizer.uploadCustomData(lexArray, "", "", mRecoLsn);
        }
    }
}
