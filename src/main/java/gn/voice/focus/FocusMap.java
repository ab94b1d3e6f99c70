/*
 * Handles a map result the same way the flight handler does. It shows the user's raw text, then
 * shows and speaks the first "tip", and when a "url" object exists it opens that URL in the
 * browser after the speech ends. Without a URL, the tip plays with a null listener, so no
 * completion callback reaches this object. mCurScene is only set to IDLE in the constructor, and
 * the other hooks do nothing.
 */
package gn.voice.focus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import gn.voice.item.BaseItem;
import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Scene;
import gn.voice.pub.SharedData;
import gn.voice.service.GNTransformResult;

public class FocusMap extends BaseFocus implements FocusCallBack.TtsLsn{
    private static final String TAG = "FocusMap";
    private static final String UTTER_ID_FIRE_FOCUS = "map_focus";
    private static final String UTTER_ID_END_FOCUS = "map_focus_end";
    private Scene mCurScene;
    private SharedData mSharedData;
    private Context mCtx;
    private FocusCallBack mFCB;
    private GNTransformResult mXmlResult;
    private String mUrl;
    /**
     * Tag that links the tip speech to the browser launch.
     */
    private final String UTTER_START_WEB = "launch_web";
    private Intent mIntent;

    public FocusMap(Context ctx) {
        super(ctx);
        mCurScene = Scene.IDLE;
        mCtx = ctx;
    }

    @Override
    public void setFocusCallBack(FocusCallBack fcb) {
        mFCB = fcb;
    }

    @Override
    public void procXmlResult(GNTransformResult xmlResult) {
        String rawText = xmlResult.getRawText();
        BaseItem sii = new SimpleInfoItem(mCtx, rawText, DataKit.ITEM_TYPE_USER_INFO);
        mFCB.appendItem(sii);

        String[] tips = xmlResult.getResultActionData(new String[]{"tip"});
        if (tips != null){
            String tip = tips[0];
            SimpleInfoItem hostRsp = new SimpleInfoItem(mCtx, tip, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostRsp);
            String[] url = xmlResult.getResultObjectData(new String[]{"url"});
            if (url != null){
                mUrl = url[0];
                mFCB.playTts(tip, UTTER_START_WEB, this);
            } else {
                // No listener is passed, so ttsCompleted is not invoked for this playback.
                mFCB.playTts(tip, "", null);
            }

        }
    }

    @Override
    public void procOtherFocusCalling() {

    }

    @Override
    public void stopFocus() {

    }

    @Override
    public boolean procRecoError(int errorCode) {
        // False leaves error handling to the caller.
        return false;
    }

    @Override
    public void ttsCompleted(String utterId) {
        if (UTTER_START_WEB.equals(utterId)){
            // The intent targets the browser package by name with FLAG_ACTIVITY_NEW_TASK, which
            // lets it start from a context that may not be an activity.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mUrl));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setPackage("com.android.browser");
            if (intent.resolveActivity(mCtx.getPackageManager()) == null) {
                intent.setPackage(null);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);
        }
    }
}
