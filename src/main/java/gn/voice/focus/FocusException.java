/*
 * Turns speech-recognition errors, network failures and utterances that no handler took into a
 * prompt that is both shown and spoken, and then, for most prompts, restarts listening. Each entry
 * point builds a SimpleInfoItem, appends it through the FocusCallBack, and plays the same text as
 * TTS with this object as listener. ttsCompleted restarts recognition only for the
 * UTTER_ID_FIRE_FOCUS tag, and it adds a "scene_name" extra taken from mNextFocus. The SharedData
 * passed in is kept in mSharedData, and procRecoError stores it before updateSceneByError reads
 * it, so that order must stay.
 */
package gn.voice.focus;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import gn.com.voice.R;
import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Focus;
import gn.voice.pub.Log;
import gn.voice.pub.Scene;
import gn.voice.pub.SharedData;

import java.util.ArrayList;
import java.util.Random;

public class FocusException implements FocusCallBack.TtsLsn{
    private static final String TAG = "FocusException";
    /**
     * Utterance tag for prompts after which recognition should restart; ttsCompleted ignores every
     * other tag, including the empty one used by procRecoError.
     */
    private static final String UTTER_ID_FIRE_FOCUS = "exception_focus";
    private Context mCtx;
    private FocusCallBack mFCB;
    private ArrayList mIndexArray = new ArrayList();
    /**
     * Focus name sent as the "scene_name" extra on the next restart. Null or empty means no extra,
     * because TextUtils.isEmpty treats both alike. Only some branches of procUnhandledEvent assign
     * it; the other branches and dealWithException keep whatever an earlier call left.
     */
    private String mNextFocus;
    /**
     * SharedData handed in by the latest dealWithException or procRecoError call;
     * updateSceneByError writes the global scene through it.
     */
    private SharedData mSharedData;

    public FocusException(Context ctx, FocusCallBack fcb){
        mCtx = ctx;
        mFCB = fcb;
    }

    /**
     * Shows and speaks the short network-error text with the restart tag. When it finishes,
     * ttsCompleted restarts recognition using the mNextFocus left by an earlier
     * procUnhandledEvent, because this method does not touch it.
     */
    public void dealWithException(SharedData sd){
        mSharedData = sd;
        String info = mCtx.getString(R.string.rsp_network_error_short);
        SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
        mFCB.appendItem(sii);
        mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
    }

    /**
     * Re-prompts according to the current global scene and never changes that scene. A scene that
     * is not listed here produces nothing: no item, no speech and, with no TTS completion, no
     * restart of recognition.
     */
    public void procUnhandledEvent(SharedData sd){
        Scene globalScene = sd.getGlobalScene();
        Log.v("FocusException------------procUnhandledEvent,global scene: " + globalScene);
        switch (globalScene){
            case IDLE:
                String info = mCtx.getString(R.string.rsp_confuse_promp);
                SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                // Clearing the field means the idle restart carries no "scene_name" extra.
                mNextFocus = "";
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
            // This branch, like the phone-type-to-SMS branch below, leaves mNextFocus unchanged.
            case SEND_SMS_CONFIRM:
                info = mCtx.getString(R.string.rsp_ask_send_sms_promp);
                sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
            case WAIT_CHOOSE_PHONE_TYPE_TO_CALL:
                info = mCtx.getString(R.string.rsp_ask_choose_phone_type_to_call_promp);
                sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                // The telephone focus name rides on the restart intent, so the next utterance is
                // routed back to the calling flow.
                mNextFocus = Focus.TELEPHONE.getName();
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
            case WAIT_TO_CALL:
                info = mCtx.getString(R.string.rsp_ask_who_to_call_promp);
                sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                mNextFocus = Focus.TELEPHONE.getName();
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
            case WAIT_CHOOSE_SIM_TO_SMS:
                info = mCtx.getString(R.string.rsp_choose_sim_promp);
                sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                // Choosing a SIM for SMS routes the restart to the message focus; the SIM-for-call
                // case below uses telephone instead.
                mNextFocus = Focus.MESSAGE.getName();
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
            case WAIT_CHOOSE_SIM_TO_CALL:
                info = mCtx.getString(R.string.rsp_choose_sim_promp);
                sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                mNextFocus = Focus.TELEPHONE.getName();
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
            case WAIT_CHOOSE_PHONE_TYPE_TO_SMS:
                info = mCtx.getString(R.string.rsp_ask_choose_phone_type_to_sms_promp);
                sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
            // The recipient, content and new-contact input scenes all reuse the short
            // network-error text and keep the current mNextFocus.
            case SMS_WAIT_FOR_RECIPIENT_INPUT:
                info = mCtx.getString(R.string.rsp_network_error_short);
                sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
            case SMS_WAIT_FOR_CONTENT_INPUT :
                info = mCtx.getString(R.string.rsp_network_error_short);
                sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
            case CONTACT_NEW:
                info = mCtx.getString(R.string.rsp_network_error_short);
                sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
            case CONTACT_NEW_WAIT_NUMBER:
                info = mCtx.getString(R.string.rsp_network_error_short);
                sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;
        }
    }

    /**
     * The scene is updated even when no message results. When the message is null or empty,
     * nothing is shown or spoken. Otherwise the TTS uses an empty tag, so ttsCompleted does not
     * restart recognition after an error prompt.
     */
    public void procRecoError(int errorCode, SharedData sd){
        mSharedData = sd;
        String errorMsg = getErrorMsg(errorCode);
        updateSceneByError(errorCode);
        Log.v("FocusException------------errorCode: " + errorCode + " Msg: " + errorMsg);
        // The same line is logged twice.
        Log.v("FocusException------------errorCode: " + errorCode + " Msg: " + errorMsg);
        if (!TextUtils.isEmpty(errorMsg)){
            SimpleInfoItem sii = new SimpleInfoItem(mCtx, errorMsg, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(sii);
            mFCB.playTts(errorMsg, "", this);
        }
    }

    /**
     * Every code except 800010 (logged as ERROR_NO_DATA) drops the conversation back to IDLE.
     * Getting no data therefore leaves a pending dialog step, such as waiting for an SMS
     * recipient, in place.
     */
    private void updateSceneByError(int error){
        switch (error){
            case 800010:
                //don't update
                break;
            default:
                mSharedData.setGlobalScene(Scene.IDLE);
                break;
        }
    }

    /**
     * Only 800001, 800003, 800004, 10114 and 801007 map to text. Every other listed code only logs
     * and returns null, so the user hears nothing. Any unlisted code falls to the default
     * complaint text. For example, 800008 returns null and stays silent, while an unlisted 123456
     * returns reco_error_complaint.
     */
    private String getErrorMsg(int errorCode){
        String msg = null;
        switch (errorCode){
            case 800000:
                Log.e("FocusException------------ERROR_BASE");
                break;
            case 800001:
                Log.e("FocusException------------ERROR_RECODER");
                msg = mCtx.getString(R.string.reco_recode_error);
                break;
            case 800002:
                Log.e("FocusException------------ERROR_NOT_SID");
                break;
            case 800003:
                Log.v("FocusException------------ERROR_NO_MATCH");
                // A no-match result gets one of several rotating prompts instead of a fixed
                // string.
                msg = mCtx.getString(getNoMatchMsgResId());
                break;
            case 800004:
                Log.v("FocusException------------ERROR_NET_TIMEOUT");
                msg = mCtx.getString(R.string.reco_net_timeout);
                break;
            case 800005:
                Log.e("FocusException------------ERROR_SPEECH_INIT");
                break;
            case 800006:
                Log.e("FocusException------------ERROR_SERVER_AUTHO");
                break;
            case 800007:
                Log.e("FocusException------------ERROR_STATUS");
                break;
            case 800008:
                Log.e("FocusException------------ERROR_NETWORK");
                break;
            case 800009:
                Log.e("FocusException------------ERROR_SERVER_EXPECTION");
                break;
            case 800010:
                Log.e("FocusException------------ERROR_NO_DATA");
                break;
            case 800012:
                Log.e("FocusException------------ERROR_SPEECH_TIMEOUT");
                break;
            case 800013:
                Log.e("FocusException------------ERROR_RESPONSE_TIMEOUT");
                break;
            case 800014:
                Log.e("FocusException------------ERROR_AITALK");
                break;
            case 800015:
                Log.e("FocusException------------ERROR_TOO_LONG");
                break;
            case 800016:
                Log.e("FocusException------------ERROR_AITALK_RES");
                break;
            case 800017:
                Log.e("FocusException------------ERROR_QUERY_CONTACT");
                break;
            case 800018:
                Log.e("FocusException------------ERROR_RECO_PARAM");
                break;
            case 800019:
                Log.e("FocusException------------ERROR_MSC_PARAM");
                break;
            case 800020:
                Log.e("FocusException------------ERROR_AITALK_PARAM");
                break;
            case 800021:
                Log.e("FocusException------------ERROR_MSC_RESULT");
                break;
            case 800022:
                Log.e("FocusException------------ERROR_MSC_NO_RESULT");
                break;
            case 10100:
                Log.e("FocusException------------ERROR_MSP_BASE");
                break;
            case 10114:
                Log.v("FocusException------------ERROR_MSP_TIMEOUT");
                msg = mCtx.getString(R.string.reco_error_msp_timeout);
                break;
            case 12000:
                Log.e("FocusException------------ERROR_MSP_HTTP_BASE");
                break;
            case 10118:
                Log.e("FocusException------------ERROR_MSP_NO_DATA");
                break;
            case 13000:
                Log.e("FocusException------------ERROR_MSP_NO_USER");
                break;
            case 801005:
                Log.e("FocusException------------ASRRECOGNIZER_IS_NULL");
                break;
            case 801006:
                Log.e("FocusException------------ADD_MESSAGE_FAILE");
                break;
            case 800030:
                Log.e("FocusException------------ERROR_IVW_BUSY");
                break;
            case 800031:
                Log.e("FocusException------------ERROR_IVW_UNINIT");
                break;
            case 800032:
                Log.e("FocusException------------ERROR_IVW_INTERRUPT");
                break;
            case 801009:
                Log.e("FocusException------------NETWORK_NOT_AVAILABLE");
                break;
            case 801007:
                Log.e("FocusException------------ASRRECOGNIZER_STATES_WRONG");
                // This code reuses the random no-match prompt instead of an error-specific one.
                msg = mCtx.getString(getNoMatchMsgResId());
                break;

            // Unknown codes always produce spoken text, unlike the known log-only codes above.
            default:
                msg = mCtx.getString(R.string.reco_error_complaint);
                break;
        }
        return msg;
    }

    /**
     * Every restart builds a fresh intent, so an extra from an earlier restart never carries over.
     * A missing or empty mNextFocus just leaves the "scene_name" extra off.
     */
    @Override
    public void ttsCompleted(String utterId) {
        if (utterId.equals(UTTER_ID_FIRE_FOCUS)){
            Intent reco = new Intent();
            if (!TextUtils.isEmpty(mNextFocus)){
                reco.putExtra("scene_name", mNextFocus);
            }
            mFCB.startReco(reco);
        }
    }

    // Picks one of two random "no match" prompts, depending on network availability
    private int getNoMatchMsgResId(){
        // nextInt(2) yields 0 or 1, so the modulo picks between the two strings of a pair. For
        // example, index 1 with a network gives reco_error_no_match_1, and without one it gives
        // reco_error_no_match_3.
        int tmpIndex = new Random(System.currentTimeMillis()).nextInt(2);
        if (isNetworkAvailable()) {
            return (tmpIndex % 2 == 0 ? R.string.reco_error_no_match_0 : R.string.reco_error_no_match_1);
        } else {
            return (tmpIndex % 2 == 0 ? R.string.reco_error_no_match_2 : R.string.reco_error_no_match_3);
        }
    }

    /**
     * Reports true only when the connectivity service exists, an active network is present, and
     * that network reports itself available; every other case yields false.
     */
    private boolean isNetworkAvailable() {
        boolean isAvailable = false;
        ConnectivityManager manager = (ConnectivityManager) mCtx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }
}
